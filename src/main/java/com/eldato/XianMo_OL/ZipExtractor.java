/*
 * Unpacks a zip archive into a folder on a background thread and reports progress through a
 * MessageCallback. It sends code 0 with the entry count, code 1 with the running entry number,
 * code 2 when done, or code 3 with the exception message on failure. The archive is read twice,
 * once to count entries and once to extract them. Files whose names end in ver.txt or ver.bin are
 * held back and written after every other file.
 */
package com.eldato.XianMo_OL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipExtractor implements Runnable
{
	private String sourcePath;
	private String destDir;
	private MessageCallback callback;
	private ArrayList<ZipEntry> versionEntries;
	
	/**
	 * Stores the arguments in fields that the new thread reads, then returns at once. Callbacks
	 * arrive on that worker thread, so a second call should wait until the first reports 2 or 3.
	 */
	public void extract(String sourcePath, String targetDir, MessageCallback callback)
	{
		this.versionEntries = new ArrayList<ZipEntry>();
		this.sourcePath = sourcePath;
		this.destDir = targetDir;
		this.callback = callback;
		new Thread(this).start();
	}

	@Override
	public void run()
	{
		try
		{
			long totalEntries = 0;
			Enumeration<? extends ZipEntry> entries = new ZipFile(new File(sourcePath)).entries();
			while(entries.hasMoreElements())
			{
				++totalEntries;
				entries.nextElement();
			}
			callback.onResult(0, totalEntries+"");
			
			ZipFile zipFile = new ZipFile(new File(sourcePath));
			Enumeration<? extends ZipEntry> entries2 = zipFile.entries();
			
			byte[] buffer = new byte[4096];
			long currentEntries = 0;
			// The canonical root ends in a separator, so a sibling folder like dest2 fails the
			// prefix test against dest, and an entry named ../x resolves outside and is skipped.
			String destRoot = new File(destDir).getCanonicalPath() + File.separator;
			
			while (entries2.hasMoreElements())
			{
				++currentEntries;
				// Counts every entry, including directories and skipped ones, so the last value
				// equals the total sent with code 0.
				callback.onResult(1, currentEntries+"");
				
				ZipEntry entry = entries2.nextElement();
				if(!entry.isDirectory())
				{ 
					String destPath = destDir + "/" + entry.getName();
					
					File file = new File(destPath);
					// skip entries that would land outside the target folder
					if(!file.getCanonicalPath().startsWith(destRoot))
					{
						continue;
					}
					// Parent folders are made before version files are set aside, so the later
					// pass can write them directly.
					if(!file.getParentFile().exists())
					{
						file.getParentFile().mkdirs();
					}
					
					// version files are all written last
					if(entry.getName().endsWith("ver.txt") || entry.getName().endsWith("ver.bin"))
					{
						versionEntries.add(entry);
						continue;
					}

					OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
					InputStream in = new BufferedInputStream(zipFile.getInputStream(entry));
					while(true)
					{
						int readCount = in.read(buffer);
						if(readCount == -1)
						{
							break;
						}
						os.write(buffer, 0, readCount);
					}
					in.close();
					os.close();
				}
			}
			// Version entries already passed the destRoot check in the first loop.
			for(ZipEntry versionEntry : versionEntries)
			{
				String destPath = destDir + "/" + versionEntry.getName();
				
				File file = new File(destPath);
				OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
				InputStream in = new BufferedInputStream(zipFile.getInputStream(versionEntry));
				while(true)
				{
					int readCount = in.read(buffer);
					if(readCount == -1)
					{
						break;
					}
					os.write(buffer, 0, readCount);
				}
				in.close();
				os.close();
			}
			
			zipFile.close();
			callback.onResult(2, "解压完成");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// getMessage() can return null, so code 3 may arrive with a null string.
			callback.onResult(3, e.getMessage());
		}
	}

}
