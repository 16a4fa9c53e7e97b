/*
 * Reads named entries from a pack whose bytes are split across numbered segment files. Parallel
 * arrays, indexed together, give each entry's name, total length, first segment number and byte
 * offset inside that first segment. readEntry walks consecutive segments, optionally caching each
 * segment's bytes by path; contains only checks the name list.
 */
package com.eldato.util;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * 从分段的包文件中读取资源.
 */
public final class PackedAssets {

    private static String filePrefix;

    private static String basePath;

    private static String[] fileNames;

    private static int[] fileLengths;

    private static short[] segmentStarts;

    private static int[] segmentOffsets;

    /**
     * Maps a segment path to its bytes; created on first store and consulted only while
     * cacheEnabled is true.
     */
    private static Hashtable cache;
    private static boolean cacheEnabled;

    /**
     * Returns null when the name is unknown or any segment fails to load, discarding bytes already
     * gathered; a leading slash is ignored when matching.
     */
    public synchronized static byte[] readEntry(String path){
    	if(path.startsWith("/")){
    		path = path.substring(1);
    	}
        if(fileNames!=null)
        for (int i = 0; i < fileNames.length; i++) {
            if (path.equals(fileNames[i])) {
                short startSegment = segmentStarts[i];

                int remaining = fileLengths[i];
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int seg = 0;

                while (remaining > 0) {
                    String segPath = basePath + "/" + filePrefix + (startSegment + seg);

                    byte[] data = null;
                    if (cacheEnabled && cache != null) {
                        data = (byte[]) cache.get(segPath);
                    }

                    if (data == null) {
                        data = Tools.loadResource(segPath, false);
                        if (data == null) {
                            System.out.println("读取包文件" +segPath+"失败");
                            return null;
                        }
                        if (cacheEnabled) {
                            if (cache == null) {
                                cache = new Hashtable();
                            }
                            cache.put(segPath, data);
                        }
                    }

                    // The first segment is read from the entry's offset and later ones from byte
                    // 0, each up to what is still needed. Length 50 at offset 30 in 64-byte
                    // segments takes 34 bytes, then 16 from the next.
                    if (seg == 0) {
                        int len = remaining <= data.length - segmentOffsets[i] ?
                                remaining : data.length - segmentOffsets[i];
                        bos.write(data, segmentOffsets[i], len);
                        remaining -= len;
                    } else {
                        int len = remaining <= data.length ? remaining : data.length;
                        bos.write(data, 0, len);
                        remaining -= len;
                    }
                    seg++;
                }

                return bos.toByteArray();
            }
        }
        return null;
    }




    public static boolean contains(String path) {
        boolean contains = false;
        if (path == null) {
            return contains;
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        if(fileNames!=null)
        for (int i = 0; i < fileNames.length; i++) {
            if (path.equals(fileNames[i])) {
                contains = true;
                break;
            }
        }

        return contains;
    }

}
