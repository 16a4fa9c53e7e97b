/*
 * Appends text as UTF-8 to a path under the parent folder of the base file, creating any missing
 * folders and the file first. A file created here starts with a byte order mark. Nothing is
 * written when runMode is 3 unless ActLogger debugging is on.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileAppender {
    public static void appendToFile(String path, String text) {
        FileOutputStream stream = null;
        if (App.runMode != 3 || ActLogger.debugEnabled) {
            boolean isNewFile = false;

            try {
                // The folder part runs up to and including the last slash, so "/log/a.txt" gives
                // "/log/". A path without a slash gives an empty folder part.
                String filePath = Tools.getBaseFile().getParent() + path.substring(0, path.lastIndexOf("/") + 1);
                File dir = new File(filePath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                filePath = Tools.getBaseFile().getParent() + path;
                File file = new File(filePath);
                if (!file.exists()) {
                    file.createNewFile();
                    isNewFile = true;
                }

                stream = new FileOutputStream(file, true);
                // The mark goes out only with a new file's first bytes, so later appends never
                // repeat it.
                if (isNewFile) {
                    // UTF-8 byte order mark
                    stream.write(new byte[]{-17, -69, -65});
                }

                stream.write(text.getBytes("UTF-8"));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }

    }
}
