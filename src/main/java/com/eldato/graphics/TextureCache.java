/*
 * A process-wide cache mapping a string plus five integers to a Texture2D, held in parallel arrays
 * where one index means one entry. All access goes through a single lock. find scans linearly for
 * an exact match, add appends only unseen keys by growing every array by one, and releaseAll drops
 * everything once the cache is large.
 */
package com.eldato.graphics;

import javax.microedition.khronos.opengles.GL10;

public class TextureCache {

	private static Texture2D[] textures;
	private static String[] keys;
	private static int[] keyA;
	private static int[] keyB;
	private static int[] keyC;
	private static int[] keyD;
	private static int[] keyE;

	private static Object lock = new Object();

	/**
	 * Returns null when the cache is empty or no entry matches all six parts.
	 */
	public static Texture2D find(String key, int a, int b, int c, int d, int e) {

		synchronized (TextureCache.lock) {
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (keys[i].equals(key) && keyA[i] == a && keyB[i] == b && keyC[i] == c && keyD[i] == d && keyE[i] == e)
					return textures[i];
			}
		}

		return null;
	}

	public static void releaseAll(GL10 gl) {
		synchronized (TextureCache.lock) {
			// Does nothing unless more than 50 entries are held; then every texture is released
			// and the cache emptied.
			if (textures != null && textures.length > 50) {
				for (int i = 0; textures != null && i < textures.length; i++) {
					textures[i].release(gl);
				}
				textures = null;

				keys = null;
				keyA = null;
				keyB = null;
				keyC = null;
				keyD = null;
				keyE = null;
			}
		}
	}

	/**
	 * Returns false, leaving the cache unchanged, if the same six-part key is already present.
	 * Otherwise the new entry goes at the end and true is returned.
	 */
	public static boolean add(Texture2D texture, String key, int a, int b, int c, int d, int e) {
		synchronized (TextureCache.lock) {
			for (int i = 0; keys != null && i < keys.length; i++) {
				if (keys[i].equals(key) && keyA[i] == a && keyB[i] == b && keyC[i] == c && keyD[i] == d && keyE[i] == e)
					return false;
			}

			if (keys == null) {
				textures = new Texture2D[1];
				keys = new String[1];
				keyA = new int[1];
				keyB = new int[1];
				keyC = new int[1];
				keyD = new int[1];
				keyE = new int[1];
			} else {
				// Each add copies all seven arrays, so adding n entries costs time quadratic in n.
				Texture2D[] newTextures = new Texture2D[textures.length + 1];
				String[] newKeys = new String[keys.length + 1];
				int[] newKeyA = new int[keyA.length + 1];
				int[] newKeyB = new int[keyB.length + 1];
				int[] newKeyC = new int[keyC.length + 1];
				int[] newKeyD = new int[keyD.length + 1];
				int[] newKeyE = new int[keyE.length + 1];

				System.arraycopy(textures, 0, newTextures, 0, textures.length);
				System.arraycopy(keys, 0, newKeys, 0, keys.length);
				System.arraycopy(keyA, 0, newKeyA, 0, keyA.length);
				System.arraycopy(keyB, 0, newKeyB, 0, keyB.length);
				System.arraycopy(keyC, 0, newKeyC, 0, keyC.length);
				System.arraycopy(keyD, 0, newKeyD, 0, keyD.length);
				System.arraycopy(keyE, 0, newKeyE, 0, keyE.length);

				textures = newTextures;
				keys = newKeys;
				keyA = newKeyA;
				keyB = newKeyB;
				keyC = newKeyC;
				keyD = newKeyD;
				keyE = newKeyE;
			}
			textures[textures.length - 1] = texture;
			keys[keys.length - 1] = key;
			keyA[keyA.length - 1] = a;
			keyB[keyB.length - 1] = b;
			keyC[keyC.length - 1] = c;
			keyD[keyD.length - 1] = d;
			keyE[keyE.length - 1] = e;
		}
		return true;
	}
}
