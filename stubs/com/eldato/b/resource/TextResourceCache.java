package com.eldato.b.resource;

import com.eldato.util.Tools;

/**
 * Stand-in for the resource library's text cache, which is not part of this project. It decodes
 * nothing: it returns the named file's bytes as UTF-8 text, or null when the file can't be read.
 */
public class TextResourceCache
{
	public static String loadText(String name, boolean needEncode, int maxDepth)
	{
		byte[] data = Tools.loadBytes(name);
		return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}
}
