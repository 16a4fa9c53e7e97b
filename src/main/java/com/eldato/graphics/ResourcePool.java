/*
 * Caches bitmaps, sprite animations (SpriteData), GL textures and raw file bytes in static
 * parallel arrays, tagging each entry with integer groups so that one scene's resources can be
 * dropped together. The bitmap, animation and texture getters first search entries of the
 * requested group, then entries of other groups, and otherwise load from disk and append a new
 * entry unless the group is 0. When an animation or texture is found under another group, the
 * requesting group is added to it; a bitmap found that way keeps its one group. The clear methods
 * remove a group from each entry, drop entries left without groups, release GL textures with the
 * given GL10 and compact every parallel array together. clearAll, clearGroup and clearTextureGroup
 * do nothing while pooling is enabled and Tools.isMemoryLow(poolThreshold) is false, and setGl
 * must be called before textures can be bound on creation or cleared through
 * clearTextureGroup(int).
 */
package com.eldato.graphics;

import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.util.Log;

import com.eldato.util.AppConfig;
import com.eldato.util.PackedAssets;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public final class ResourcePool {
    /**
     * Anim pool: avItems, avPaths, avGroups, avGray, avFlags, avNoCache and avBrightness are
     * parallel arrays with one slot per cached SpriteData. They grow by one on each insert and are
     * compacted together in clearGroup, so they must always have the same length; a slot may list
     * several groups in avGroups.
     */
    private static SpriteData[] avItems;
    private static String[] avPaths;
    private static int[][] avGroups;
    private static boolean[] avGray;
    private static boolean[] avFlags;
    /**
     * Bitmap pool: bitmaps, bitmapPaths, bitmapGroups, bitmapGray and bitmapBrightness are
     * parallel arrays, and each bitmap belongs to exactly one group, the one it was loaded with.
     */
    private static Bitmap[] bitmaps;
    private static String[] bitmapPaths;
    private static int[] bitmapGroups;
    private static boolean[] bitmapGray;
    private static short[] bitmapBrightness;
    /**
     * When false, the memory-gated clear methods clear every time; when true they clear only if
     * Tools.isMemoryLow(poolThreshold) reports low memory.
     */
    private static boolean poolEnabled = true;
    private static boolean debugLog;
    private static boolean[] avNoCache;
    private static short[] avBrightness;

    /**
     * Brightness 255 together with gray false means the loaded bitmap is used without adjustment.
     */
    public static Bitmap getBitmap(String itemFileName, int group, boolean gray) {
        return getBitmap(itemFileName, group, gray, 255);
    }

    /**
     * Resolves the path, then tries two lookup passes over the bitmap pool and finally loads from
     * disk; a match needs the path (extension ignored), gray flag and brightness all to agree.
     * Returns null only when nothing is cached and Tools.loadBitmap fails.
     */
    public static Bitmap getBitmap(String itemFileName, int group, boolean gray, int brightness) {
        Bitmap returnValue = null;
        String pubPath = "/pub/" + Tools.getFileName(itemFileName);
        // When the given path does not exist, the name from Tools.getFileName is looked up under
        // /pub/ instead, and that resolved path is what gets compared and cached.
        if (!Tools.resourceExistsAlt(itemFileName)) {
            itemFileName = pubPath;
        }
        boolean objectFound = false;
        int lenI = bitmapPaths != null ? bitmapPaths.length : 0;
        for (int i = 0; i < lenI; i++) {
            // First pass: only bitmaps cached under the requested group.
            if (bitmapGroups[i] == group) {
                if ((bitmapPaths[i] != null) && (Tools.equalsIgnoreExtension(bitmapPaths[i], itemFileName))) {
                    if ((bitmapGray[i] == gray) && (bitmapBrightness[i] == brightness)) {
                        objectFound = true;
                        returnValue = bitmaps[i];
                        break;
                    }
                }
            }
        }
        // Second pass: a bitmap cached under another group is reused as is, without adding this
        // group, so clearing that other group removes it from the pool while this caller still
        // holds it.
        if (!objectFound) {
            lenI = bitmapPaths != null ? bitmapPaths.length : 0;
            for (int i = 0; i < lenI; i++) {
                if (bitmapGroups[i] != group) {
                    if ((bitmapPaths[i] != null) && (Tools.equalsIgnoreExtension(bitmapPaths[i], itemFileName))) {
                        if ((bitmapGray[i] == gray) && (bitmapBrightness[i] == brightness)) {
                            objectFound = true;
                            returnValue = bitmaps[i];
                            break;
                        }
                    }
                }
            }
        }
        if (!objectFound) {
            Bitmap object = Tools.loadBitmap(itemFileName);
            if (object == null) {
                return null;
            }
            // Gray or any brightness other than 255 produces a derived bitmap through
            // Tools.adjustBitmap; the pool stores the adjusted result, not the original.
            if (gray || brightness != 255) {
                object = Tools.adjustBitmap(object, brightness, gray);
            }
            returnValue = object;
            // Group 0 bitmaps are returned without being pooled, so no clear method ever reaches
            // them and the caller owns them.
            if (group != 0) {
                if (bitmaps == null) {
                    bitmaps = new Bitmap[1];
                } else {
                    Bitmap[] array = new Bitmap[bitmaps.length + 1];
                    System.arraycopy(bitmaps, 0, array, 0, bitmaps.length);
                    bitmaps = array;
                }
                bitmaps[bitmaps.length - 1] = returnValue;
                bitmapPaths = Tools.appendString(bitmapPaths, itemFileName);
                bitmapGroups = Tools.appendInt(bitmapGroups, group);
                bitmapGray = Tools.appendBoolean(bitmapGray, gray);
                bitmapBrightness = Tools.appendShort(bitmapBrightness, brightness);
                // Adds the pixel count, not a byte size: a 64x32 bitmap adds 2048, and clearGroup
                // subtracts the same product when it frees the entry.
                bitmapBytes += returnValue.getWidth() * returnValue.getHeight();
            }
        }
        return returnValue;
    }

    /**
     * Same as the full overload with noCache false.
     */
    public static SpriteData getAnim(String itemFileName, String prefix, String[] imagesName, String[] replaceString, int[] xOffset, int[] yOffset, int minBright, boolean gray, boolean cheat, int group) {
        return getAnim(itemFileName, prefix, imagesName, replaceString, xOffset, yOffset, minBright, gray, cheat, false, group);
    }

    /**
     * Looks for a pooled anim in two passes, discarding matches whose images are not all loaded,
     * and otherwise creates and loads a new SpriteData. A pooled result is shared, so callers must
     * not assume they own it.
     */
    public static SpriteData getAnim(String itemFileName, String prefix, String[] imagesName, String[] replaceString, int[] xOffset, int[] yOffset, int minBright, boolean gray, boolean cheat, boolean noCache, int group) {
        SpriteData returnValue = null;
        boolean objectFound = false;
        String pubPath = "/pub/" + Tools.getFileName(itemFileName);
        if (!Tools.resourceExistsAlt(itemFileName)) {
            itemFileName = pubPath;
        }
        int lenI = 0;
        // Slots cleared by release keep a null item until clearGroup compacts the arrays, which is
        // why null items are skipped below.
        lenI = avItems != null ? avItems.length : 0;
        for (int i = 0; i < lenI; i++) {
            if (Tools.containsInt(avGroups[i], group)) {
                // In this first pass noCache and brightness must match exactly, but the gray and
                // cheat flags are not compared.
                if (avNoCache[i] != noCache) {
                    continue;
                }
                if (avBrightness[i] != minBright) {
                    continue;
                }
                if (avItems[i] == null) {
                    continue;
                }
                // Anim names are compared exactly, unlike bitmap and texture paths, which ignore
                // the extension.
                if (avItems[i].fileName.equals(itemFileName)) {
                    // Frame selection is checked through matches only when imagesName or
                    // replaceString narrows it; otherwise any slot for the same file matches.
                    if ((imagesName != null) || (replaceString != null)) {
                        if (avItems[i].matches(itemFileName, imagesName, replaceString)) {
                            // A hit whose images are not all loaded is released and the loop stops
                            // with objectFound still false, so the second pass and possibly a
                            // fresh load follow.
                            if (!avItems[i].allImagesLoaded()) {
                                release(avItems[i]);
                                break;
                            }
                            returnValue = avItems[i];
                            objectFound = true;
                            break;
                        }
                    } else if (!avItems[i].allImagesLoaded()) {
                        release(avItems[i]);
                        break;
                    } else {
                        returnValue = avItems[i];
                        objectFound = true;
                        break;
                    }
                }
            }
        }

        if (!objectFound) {
            // Second pass over slots that do not yet list the requested group.
            lenI = avItems != null ? avItems.length : 0;
            for (int i = 0; i < lenI; i++) {
                if (!Tools.containsInt(avGroups[i], group)) {
                    if (avNoCache[i] != noCache) {
                        continue;
                    }
                    if (avBrightness[i] != minBright) {
                        continue;
                    }
                    if (avItems[i] == null) {
                        continue;
                    }
                    // Across groups, gray and cheat must also match, but only while
                    // AppConfig.smoothLevel is above 0; at level 0 the file name alone decides.
                    if ((avItems[i].fileName.equals(itemFileName))
                            && (((AppConfig.smoothLevel > 0) && (gray == avGray[i]) && (cheat == avFlags[i]))
                            || (AppConfig.smoothLevel == 0))) {
                        if ((imagesName != null) || (replaceString != null)) {
                            if (avItems[i].matches(itemFileName, imagesName, replaceString)) {
                                if (!avItems[i].allImagesLoaded()) {
                                    release(avItems[i]);
                                    break;
                                }
                                returnValue = avItems[i];
                                objectFound = true;
                                // Sharing: the requesting group is added to the slot and, through
                                // addTextureGroup, to the matching pooled textures, so clearing
                                // either group alone keeps what the other still uses.
                                avGroups[i] = Tools.appendInt(avGroups[i], group);
                                addTextureGroup(returnValue.getImages(), noCache, minBright, group);
                                break;
                            }
                        } else if (!avItems[i].allImagesLoaded()) {
                            release(avItems[i]);
                            break;
                        } else {
                            returnValue = avItems[i];
                            objectFound = true;
                            avGroups[i] = Tools.appendInt(avGroups[i], group);
                            addTextureGroup(returnValue.getImages(), noCache, minBright, group);
                            break;
                        }
                    }
                }
            }
        }

        if (!objectFound) {
            if (debugLog) {
                Log.v("Pool", "Pool创建新的av" + itemFileName + ",组=" + group);
            }
            returnValue = new SpriteData();
            // If loadFile fails, the fresh, unloaded SpriteData is still returned but is never
            // pooled.
            if (returnValue.loadFile(itemFileName)) {
                returnValue.loadImages(prefix, imagesName, replaceString, xOffset, yOffset, minBright, gray, cheat, noCache, group);
                // Only a successfully loaded anim with a nonzero group is pooled, and none at all
                // while AppConfig.verbose is set.
                if ((group != 0) && (!AppConfig.verbose)) {
                    if (avItems == null) {
                        avItems = new SpriteData[1];
                    } else {
                        SpriteData[] array = new SpriteData[avItems.length + 1];
                        System.arraycopy(avItems, 0, array, 0, avItems.length);
                        avItems = array;
                    }
                    avItems[avItems.length - 1] = returnValue;
                    avPaths = Tools.appendString(avPaths, itemFileName);
                    avGray = Tools.appendBoolean(avGray, gray);
                    avFlags = Tools.appendBoolean(avFlags, cheat);
                    // A new slot starts with a one-element group list; later cross-group hits
                    // extend it.
                    int[] add = new int[1];
                    add[0] = group;
                    avGroups = Tools.appendIntRow(avGroups, add);
                    avNoCache = Tools.appendBoolean(avNoCache, noCache);
                    avBrightness = Tools.appendShort(avBrightness, minBright);
                }
            }
        }

        return returnValue;
    }

    /**
     * Uses brightness 255, no frame selection and cheat false.
     */
    public static SpriteData getAnim(String itemFileName, boolean gray, int group) {
        return getAnim(itemFileName, (String) null, (String[]) null, (String[]) null, (int[]) null, (int[]) null, 255, gray, false, group);
    }

    public static SpriteData getAnim(String itemFileName, String prefix, boolean gray, int group) {
        return getAnim(itemFileName, prefix, (String[]) null, (String[]) null, (int[]) null, (int[]) null, 255, gray, false, group);
    }

    public static SpriteData getAnim(String itemFileName, String prefix, int group) {
        return getAnim(itemFileName, prefix, (String[]) null, (String[]) null, (int[]) null, (int[]) null, 255, false, false, group);
    }

    /**
     * The trailing boolean named gray is passed in the noCache position, while gray and cheat
     * themselves stay false.
     */
    public static SpriteData getAnim(String itemFileName, String prefix, int group, boolean gray) {
        return getAnim(itemFileName, prefix, (String[]) null, (String[]) null, (int[]) null, (int[]) null, 255, false, false, gray, group);
    }

    /**
     * Unless pooling is enabled and memory is not low, this drops every anim, bitmap, file and
     * text entry at once without checking groups. The texture arrays and the addTexture list are
     * left alone, so GL textures are freed only through the texture clear methods.
     */
    public static void clearAll() {
        if (poolEnabled && !Tools.isMemoryLow(poolThreshold)) {
            if (debugLog) {
                Log.v("Pool", "内存足够不清除全部组纹理对象");
            }
        } else {
            if (debugLog) {
                Log.v("Pool", "Pool清除全部对象");
            }
            avItems = null;
            avGray = null;
            avFlags = null;
            avGroups = null;
            avPaths = null;
            avNoCache = null;
            avBrightness = null;
            bitmaps = null;
            bitmapPaths = null;
            bitmapGroups = null;
            bitmapGray = null;
            bitmapBrightness = null;
            bitmapBytes = 0;
            fileData = null;
            filePaths = null;
            fileGroups = null;
            textPaths = null;
            textNames = null;
            textGroups = null;
        }
    }

    /**
     * Removes one group from every pool except the textures, freeing entries no other group still
     * uses and compacting each set of parallel arrays. It is skipped under the same memory gate as
     * clearAll.
     */
    public static synchronized void clearGroup(int group) {
        if (poolEnabled && !Tools.isMemoryLow(poolThreshold)) {
            if (debugLog) {
                Log.v("Pool", "内存足够不清除" + group + "组纹理对象");
            }
        } else {
            if (debugLog) {
                Log.v("Pool", "Pool清除" + group + "组对象");
            }
            int count = 0;
            int len = avItems != null ? avItems.length : 0;
            for (int i = 0; i < len; i++) {
                try {
                    // Only this group is removed from the slot's list; the slot is emptied when
                    // the list ends up null, which also covers slots already cleared by release.
                    if (Tools.containsInt(avGroups[i], group)) {
                        avGroups[i] = Tools.removeInt(avGroups[i], group);
                    }
                    if (avGroups[i] == null) {
                        avItems[i] = null;
                        avPaths[i] = null;
                        avGray[i] = false;
                        avFlags[i] = false;
                        avNoCache[i] = false;
                        // These reset values keep the parallel arrays consistent until compaction
                        // drops the slot.
                        avBrightness[i] = 255;
                    } else {
                        count++;
                    }
                } catch (Exception e) {
                    // A failure on one slot is printed and the loop moves on to the next slot.
                    e.printStackTrace();
                }
            }

            // count is the number of slots still holding a group. For example, if three slots
            // remain and only one still has a group, every anim array is rebuilt with length 1,
            // keeping the original order.
            if (avItems != null) {
                if (count < avItems.length) {
                    if (count == 0) {
                        avItems = null;
                        avPaths = null;
                        avGray = null;
                        avFlags = null;
                        avGroups = null;
                        avNoCache = null;
                        avBrightness = null;
                    } else {
                        SpriteData[] avItems_ = new SpriteData[count];
                        String[] avPaths_ = new String[count];
                        int[][] avGroups_ = new int[count][];
                        boolean[] avGray_ = new boolean[count];
                        boolean[] avFlags_ = new boolean[count];
                        boolean[] avNoCache_ = new boolean[count];
                        short[] avBrightness_ = new short[count];
                        int index = 0;
                        len = avItems != null ? avItems.length : 0;
                        for (int i = 0; i < len; i++) {
                            if (avItems[i] != null) {
                                avItems_[index] = avItems[i];
                                avPaths_[index] = avPaths[i];
                                avGroups_[index] = avGroups[i];
                                avGray_[index] = avGray[i];
                                avFlags_[index] = avFlags[i];
                                avNoCache_[index] = avNoCache[i];
                                avBrightness_[index] = avBrightness[i];
                                index++;
                            }
                        }
                        avItems = avItems_;
                        avPaths = avPaths_;
                        avGroups = avGroups_;
                        avGray = avGray_;
                        avFlags = avFlags_;
                        avNoCache = avNoCache_;
                        avBrightness = avBrightness_;
                    }

                }
            }

            count = 0;
            len = bitmaps != null ? bitmaps.length : 0;

            for (int i = 0; i < len; i++) {
                // Each bitmap has one group, so a match frees it outright and subtracts its width
                // times height from bitmapBytes.
                if (bitmapGroups[i] == group) {
                    if (bitmaps[i] != null) {
                        bitmapBytes = bitmapBytes - (bitmaps[i].getWidth() * bitmaps[i].getHeight());
                        bitmaps[i] = null;
                    }
                    bitmapPaths[i] = null;
                }
                if (bitmaps[i] != null) {
                    count++;
                }
            }

            // compactBitmaps relies on count being exactly the number of non-null bitmaps left.
            compactBitmaps(count);
            count = 0;
            len = fileData != null ? fileData.length : 0;
            for (int i = 0; i < len; i++) {
                // File entries, like bitmaps, carry one group each and are dropped outright on a
                // match.
                if (fileGroups[i] == group) {
                    fileData[i] = null;
                    filePaths[i] = null;
                }
                if (fileData[i] != null) {
                    count++;
                }
            }

            // Same compaction scheme as the anims: nothing happens when no entry was freed, all
            // arrays become null when none remain, and otherwise the survivors are copied in
            // order.
            if (fileData != null) {
                if (count < fileData.length) {
                    if (count == 0) {
                        fileData = null;
                        filePaths = null;
                        fileGroups = null;
                    } else {
                        byte[][] fileData_ = new byte[count][];
                        String[] filePaths_ = new String[count];
                        int[] fileGroups_ = new int[count];
                        int index = 0;
                        len = fileData != null ? fileData.length : 0;
                        for (int i = 0; i < len; i++) {
                            if (fileData[i] != null) {
                                fileData_[index] = fileData[i];
                                filePaths_[index] = filePaths[i];
                                fileGroups_[index] = fileGroups[i];
                                index++;
                            }
                        }
                        fileData = fileData_;
                        filePaths = filePaths_;
                        fileGroups = fileGroups_;
                    }
                }
            }

            count = 0;
            len = textPaths != null ? textPaths.length : 0;
            for (int i = 0; i < len; i++) {
                // Text entries follow the single-group scheme and are compacted by compactTexts.
                if (textGroups[i] == group) {
                    textPaths[i] = null;
                    textNames[i] = null;
                }
                if (textPaths[i] != null) {
                    count++;
                }
            }
            compactTexts(count);
        }
    }

    /**
     * Same as release(item, false, false).
     */
    public synchronized static void release(SpriteData item) {
        release(item, false);
    }

    public synchronized static void release(SpriteData item, boolean gameMod) {
        release(item, gameMod, false);
    }

    /**
     * Finds the anim by identity, not by name, and clears its object, path and group list. The
     * slot itself stays until the next clearGroup compacts it, since a null group list counts as
     * unused there.
     */
    public synchronized static void release(SpriteData item, boolean gameMod, boolean noCache) {
        int len = avItems != null ? avItems.length : 0;
        for (int i = 0; i < len; i++) {
            if (avItems[i] == item) {
                avItems[i] = null;
                avPaths[i] = null;
                avGroups[i] = null;
            }
        }
    }

    /**
     * Passed unchanged to Tools.isMemoryLow by every memory-gated clear method.
     */
    private static int poolThreshold = 300;
    /**
     * A second texture list with per-texture group lists, filled only by addTexture and emptied by
     * clearGlGroup. It is separate from the textures pool used by getTexture.
     */
    private static Texture2D[] glTextures;
    private static int[][] textureGroups;
    /**
     * Set by setGl; getTexture binds new textures with it and clearTextureGroup(int) releases with
     * it. While it is null, both steps are skipped.
     */
    private static GL10 gl;
    /**
     * Registers a texture by identity: one already present only gains the group if it lacks it, so
     * the same object never gets a second slot.
     */
    public static void addTexture(Texture2D texture, int group) {
        int len = glTextures != null ? glTextures.length : 0;
        for (int i = 0; i < len; i++) {
            if (glTextures[i] == texture) {
                if (!Tools.containsInt(textureGroups[i], group)) {
                    textureGroups[i] = Tools.appendInt(textureGroups[i], group);
                }
                return;
            }
        }
        if (glTextures == null) {
            glTextures = new Texture2D[1];
            textureGroups = new int[1][];
        } else {
            Texture2D[] array = new Texture2D[glTextures.length + 1];
            System.arraycopy(glTextures, 0, array, 0, glTextures.length);
            glTextures = array;
            int[][] groups = new int[textureGroups.length + 1][];
            System.arraycopy(textureGroups, 0, groups, 0, textureGroups.length);
            textureGroups = groups;
        }
        glTextures[glTextures.length - 1] = texture;
        textureGroups[textureGroups.length - 1] = new int[1];
        textureGroups[textureGroups.length - 1][0] = group;
    }

    public static void setGl(GL10 glInstance) {
        gl = glInstance;
    }

    /**
     * Unlike the memory-gated clear methods, this always runs. It removes the group from every
     * slot and releases, through gl1, each texture left without groups.
     */
    public static void clearGlGroup(GL10 gl1, int group) {
        int count = 0;
        int len = glTextures != null ? glTextures.length : 0;
        for (int i = 0; i < len; i++) {
            try {
                if (textureGroups[i] != null) {
                    if (Tools.containsInt(textureGroups[i], group)) {
                        textureGroups[i] = Tools.removeInt(textureGroups[i], group);
                    }
                    if (textureGroups[i] == null) {
                        glTextures[i].release(gl1);
                        glTextures[i] = null;
                    } else {
                        count++;
                    }
                } else {
                    glTextures[i].release(gl1);
                    glTextures[i] = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Survivors are copied in order into arrays sized to count; when count is 0, both arrays
        // become null.
        if (glTextures != null) {
            if (count < glTextures.length) {
                if (count == 0) {
                    glTextures = null;
                    textureGroups = null;
                } else {
                    Texture2D[] glTextures_ = new Texture2D[count];
                    int[][] textureGroups_ = new int[count][];
                    int index = 0;
                    len = glTextures != null ? glTextures.length : 0;
                    for (int i = 0; i < len; i++) {
                        if (glTextures[i] != null) {
                            glTextures_[index] = glTextures[i];
                            textureGroups_[index] = textureGroups[i];
                            index++;
                        }
                    }
                    glTextures = glTextures_;
                    textureGroups = textureGroups_;
                }
            }
        }
    }

    public static void setDebug(boolean debug) {
        debugLog = debug;
    }

    /**
     * For each image of a shared anim, finds the identical object in the textures pool and appends
     * Group when that texture's gray flag and brightness equal the passed values and Group is
     * missing. The inner loop stops after the first append, and images that are not pooled are
     * skipped.
     */
    private static void addTextureGroup(Texture2D[] images, boolean gray, int minBright, int Group) {
        int lenI = images != null ? images.length : 0;
        for (int i = 0; i < lenI; i++) {
            int lenJ = textures != null ? textures.length : 0;
            for (int j = 0; j < lenJ; j++) {
                if (images[i] == textures[j]) {
                    if ((gray == textureGray[j]) && (minBright == textureBrightness[j])
                            && !Tools.containsInt(textureGroupIds[j], Group)) {
                        textureGroupIds[j] = Tools.appendInt(textureGroupIds[j], Group);
                        break;
                    }
                }
            }
        }
    }

    private static byte[][] fileData;
    private static String[] filePaths;
    private static int[] fileGroups;

    /**
     * Returns a cached copy when any entry has the same path (extension ignored), whatever its
     * group; otherwise it loads the bytes and caches them under a nonzero group. Returns null when
     * loading fails.
     */
    public static byte[] loadBytes(String fileName, int group) {
        byte[] data = null;
        boolean cached = false;
        int len = filePaths != null ? filePaths.length : 0;
        for (int i = 0; i < len; i++) {
            if ((filePaths[i] != null) && (Tools.equalsIgnoreExtension(filePaths[i], fileName))) {
                // The copy lets callers change the returned array without touching the cached
                // bytes.
                data = new byte[fileData[i].length];
                System.arraycopy(fileData[i], 0, data, 0, fileData[i].length);
                cached = true;
                break;
            }
        }
        if (!cached) {
            // Names ending in these four extensions, in any case, go through
            // Tools.loadResourceBytes; every other name goes through Tools.loadBytes.
            if ((fileName.toLowerCase().endsWith(".gf")) || (fileName.toLowerCase().endsWith(".jp")) || (fileName.toLowerCase().endsWith(".png")) || (fileName.toLowerCase().endsWith(".jpg"))) {
                data = Tools.loadResourceBytes(fileName);
            } else {
                data = Tools.loadBytes(fileName);
            }
            if (data == null) {
                return null;
            }
            // Only nonzero groups are cached. The first caller receives the very array stored in
            // the pool, while later hits receive copies.
            if (group != 0) {
                if (fileData == null) {
                    fileData = new byte[1][];
                } else {
                    byte[][] array = new byte[fileData.length + 1][];
                    System.arraycopy(fileData, 0, array, 0, fileData.length);
                    fileData = array;
                }
                fileData[fileData.length - 1] = data;
                filePaths = Tools.appendString(filePaths, fileName);
                fileGroups = Tools.appendInt(fileGroups, group);
            }
        }
        return data;
    }

    public static Bitmap getBitmap(String itemFileName, int group) {
        return getBitmap(itemFileName, group, false);
    }

    /**
     * Running pixel total of the pooled bitmaps, reset to 0 by clearAll.
     */
    private static int bitmapBytes;

    /**
     * Same as the full overload with brightness 255.
     */
    public static synchronized Texture2D getTexture(String itemFileName, int group, boolean gray) {
        return getTexture(itemFileName, group, gray, 255);
    }

    /**
     * Resolves the path through up to two fallbacks, reuses a live pooled texture that matches in
     * group pass order, and otherwise creates, binds and (for a nonzero group) pools a new
     * Texture2D. Returns null when the bitmap cannot be loaded.
     */
    public static synchronized Texture2D getTexture(String itemFileName, int group, boolean gray, int minBright) {
        Texture2D returnValue = null;
        boolean objectFound = false;

        String fileName = Tools.getFileName(itemFileName);
        String pubPath = "/pub/" + fileName;
        String picsPath = "/pub/pics/" + fileName;
        // 原路径不存在时依次尝试 /pub/ 与 /pub/pics/
        if (!Tools.resourceExistsAlt(itemFileName)) {
            // If neither the given path nor the /pub/ path exists, the /pub/pics/ path is used
            // without checking it; a missing file then shows up as a null bitmap below.
            if (!Tools.resourceExistsAlt(pubPath)) {
                itemFileName = picsPath;
            } else {
                itemFileName = pubPath;
            }
        }
        // Group 0 skips both lookups and the cache: each call creates a new texture that only the
        // caller holds.
        if (group != 0) {
            int lenI = texturePaths != null ? texturePaths.length : 0;
            for (int i = 0; i < lenI; i++) {
                // First pass: textures already tagged with the group, with equal gray flag and
                // brightness.
                if (!Tools.containsInt(textureGroupIds[i], group)) {
                    continue;
                }
                if (textureGray[i] != gray) {
                    continue;
                }

                if (textureBrightness[i] != minBright) {
                    continue;
                }

                // Released textures are skipped, so a fresh one gets loaded rather than returning
                // a dead texture.
                if (textures[i].isReleased()) {
                    continue;
                }

                if (texturePaths[i] != null) {
                    if (Tools.equalsIgnoreExtension(texturePaths[i], itemFileName)) {
                        returnValue = textures[i];
                        objectFound = true;
                        break;
                    }
                }
            }

            // Second pass: a matching texture from another group is shared by adding this group to
            // its list.
            if (!objectFound) {
                lenI = texturePaths != null ? texturePaths.length : 0;
                for (int i = 0; i < lenI; i++) {
                    if (Tools.containsInt(textureGroupIds[i], group)) {
                        continue;
                    }

                    if (textureGray[i] != gray) {
                        continue;
                    }

                    if (textureBrightness[i] != minBright) {
                        continue;
                    }

                    if (textures[i].isReleased()) {
                        continue;
                    }

                    if (texturePaths[i] != null) {
                        if (Tools.equalsIgnoreExtension(texturePaths[i], itemFileName)) {
                            returnValue = textures[i];
                            objectFound = true;
                            textureGroupIds[i] = Tools.appendInt(textureGroupIds[i], group);
                            break;
                        }
                    }
                }
            }
        }

        if (!objectFound) {
            Bitmap bitmap = Tools.loadBitmap(itemFileName);
            if (bitmap == null) {
                if (debugLog) {
                    Log.v("Pool", "纹理所需" + itemFileName + "不存在");
                }
                return null;
            }
            // The texture is named with the bare file name, while the pool records the resolved
            // path.
            returnValue = new Texture2D(bitmap, gray, minBright);
            returnValue.setName(fileName);

            // 创建纹理对象后立刻尝试绑定
            if (gl != null) {
                returnValue.bind(gl);
            }

            // A texture id of 0 means it was not bound, for example because setGl has not been
            // called yet; only bound textures are logged.
            if (returnValue.getTextureId() != 0) {
                if (debugLog) {
                    Log.v("Pool", "Pool创建纹理:" + fileName + " id=" + returnValue.getTextureId() + " group=" + group);
                }
            }

            // Only nonzero groups are pooled, with a one-element group list that later cross-group
            // hits extend.
            if (group != 0) {
                if (textures == null) {
                    textures = new Texture2D[1];
                } else {
                    Texture2D[] array = new Texture2D[textures.length + 1];
                    System.arraycopy(textures, 0, array, 0, textures.length);
                    textures = array;
                }
                textures[textures.length - 1] = returnValue;
                texturePaths = Tools.appendString(texturePaths, itemFileName);
                int[] add = new int[1];
                add[0] = group;
                textureGroupIds = Tools.appendIntRow(textureGroupIds, add);
                textureGray = Tools.appendBoolean(textureGray, gray);
                textureBrightness = Tools.appendShort(textureBrightness, minBright);
            }
        }
        return returnValue;
    }

    /**
     * Texture pool: textures, texturePaths, textureGroupIds, textureGray and textureBrightness are
     * parallel arrays. A texture may carry several groups, and gray flag and brightness are part
     * of its identity.
     */
    private static Texture2D[] textures;
    private static String[] texturePaths;
    private static int[][] textureGroupIds;
    private static boolean[] textureGray;
    private static short[] textureBrightness;
    /**
     * Text entries: parallel arrays with one group per entry, cleared by clearAll and clearGroup.
     */
    private static String[] textPaths;
    private static String[] textNames;
    private static int[] textGroups;

    /**
     * Reads an entry of the packed resource files, trying again up to retries more times when a
     * segment fails to load. Null when every try fails.
     */
    public static byte[] readPackedData(String path, byte retries) {
        // With retries 2 there can be up to three reads in total; zero or a negative value allows
        // only one.
        byte[] data = PackedAssets.readEntry(path);
        for (int i = 0; data == null && i < retries; i++) {
            data = PackedAssets.readEntry(path);
        }
        return data;
    }

    public static GL10 getGl() {
        return gl;
    }

    /**
     * Does nothing until setGl has provided a GL10.
     */
    public static synchronized void clearTextureGroup(int group) {
        if (gl != null) {
            clearTextureGroup(gl, group);
        }
    }

    /**
     * Under the memory gate, removes the group from every pooled texture, releases through gl1
     * each texture left without groups, compacts the texture arrays, and then clears the same
     * group from the addTexture list.
     */
    public static synchronized void clearTextureGroup(GL10 gl1, int group) {
        if (poolEnabled && !Tools.isMemoryLow(poolThreshold)) {
            if (debugLog) {
                Log.v("Pool", "内存足够不清除" + group + "组纹理对象");
            }
        } else {
            if (debugLog) {
                Log.v("Pool", "Pool清除" + group + "组纹理对象");
            }
            int count = 0;
            int len = textures != null ? textures.length : 0;
            for (int i = 0; i < len; i++) {
                try {
                    // A slot with no group list is released as well, matching clearGlGroup.
                    if (textureGroupIds[i] != null) {
                        if (Tools.containsInt(textureGroupIds[i], group)) {
                            textureGroupIds[i] = Tools.removeInt(textureGroupIds[i], group);
                        }
                        if (textureGroupIds[i] == null) {
                            textures[i].release(gl1);
                            textures[i] = null;
                            texturePaths[i] = null;
                        } else {
                            count++;
                        }
                    } else {
                        textures[i].release(gl1);
                        textures[i] = null;
                        texturePaths[i] = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // count covers only slots that still hold groups, and the copy loop keeps exactly the
            // slots whose texture was not nulled above.
            if (textures != null) {
                if (count < textures.length) {
                    if (count == 0) {
                        textures = null;
                        texturePaths = null;
                        textureGroupIds = null;
                        textureGray = null;
                        textureBrightness = null;
                    } else {
                        Texture2D[] textures_ = new Texture2D[count];
                        String[] texturePaths_ = new String[count];
                        int[][] textureGroupIds_ = new int[count][];
                        boolean[] textureGray_ = new boolean[count];
                        short[] textureBrightness_ = new short[count];
                        int index = 0;
                        len = textures != null ? textures.length : 0;
                        for (int i = 0; i < len; i++) {
                            if (textures[i] != null) {
                                textures_[index] = textures[i];
                                texturePaths_[index] = texturePaths[i];
                                textureGroupIds_[index] = textureGroupIds[i];
                                textureGray_[index] = textureGray[i];
                                textureBrightness_[index] = textureBrightness[i];
                                index++;
                            }

                        }
                        textures = textures_;
                        texturePaths = texturePaths_;
                        textureGroupIds = textureGroupIds_;
                        textureGray = textureGray_;
                        textureBrightness = textureBrightness_;
                    }
                }
            }
            // The addTexture list is cleared only when this method actually clears, so it follows
            // the same memory gate.
            clearGlGroup(gl1, group);
        }
    }

    public static void setPoolEnabled(boolean enabled) {
        poolEnabled = enabled;
    }

    public static Texture2D getTexture(String itemFileName, int group) {
        return getTexture(itemFileName, group, false);
    }

    public static void logAnims() {
        // Prints the slot count, then one line per anim slot with its joined group list, flag and
        // brightness.
        Log.v("Pool", "已缓存av数量：" + (avPaths != null ? avPaths.length : 0));
        Log.v("Pool", "已缓存av路径清单：");
        int len = avPaths != null ? avPaths.length : 0;
        for (int i = 0; i < len; i++) {
            Log.v("Pool", "av=" + avPaths[i] + ",group=" + Tools.joinInts(avGroups[i]) + ",gray=" + avNoCache[i] + ",brightness=" + avBrightness[i]);
        }
        Log.v("Pool", "--------------------");
    }

    // 将内存中的Bitmap数组进行压缩 移除已清理的空对象
    private static synchronized void compactBitmaps(int targetCount) {
        // targetCount must equal the number of non-null bitmaps: a larger value leaves empty
        // trailing slots, and a smaller one overflows the new arrays.
        int index = 0;
        if (bitmaps != null) {
            // Nothing changes when no slot was freed; 0 drops all five arrays.
            if (targetCount < bitmaps.length) {
                if (targetCount == 0) {
                    bitmaps = null;
                    bitmapPaths = null;
                    bitmapGroups = null;
                    bitmapGray = null;
                    bitmapBrightness = null;
                } else {
                    Bitmap[] bitmaps_ = new Bitmap[targetCount]; // 创建新数组 count为目标值
                    String[] bitmapPaths_ = new String[targetCount];
                    int[] bitmapGroups_ = new int[targetCount];
                    boolean[] bitmapGray_ = new boolean[targetCount];
                    short[] bitmapBrightness_ = new short[targetCount];

                    int len = bitmaps != null ? bitmaps.length : 0;
                    for (int i = 0; i < len; i++) {
                        if (bitmaps[i] != null) {
                            bitmaps_[index] = bitmaps[i];
                            bitmapPaths_[index] = bitmapPaths[i];
                            bitmapGroups_[index] = bitmapGroups[i];
                            bitmapGray_[index] = bitmapGray[i];
                            bitmapBrightness_[index] = bitmapBrightness[i];
                            index++;
                        }
                    }
                    bitmaps = bitmaps_;
                    bitmapPaths = bitmapPaths_;
                    bitmapGroups = bitmapGroups_;
                    bitmapGray = bitmapGray_;
                    bitmapBrightness = bitmapBrightness_;
                }
            }
        }
    }

    public static void logBitmaps() {
        Log.v("Pool", "已缓存图数量：" + (bitmapPaths != null ? bitmapPaths.length : 0));
        Log.v("Pool", "已缓存图路径清单：");
        int len = bitmapPaths != null ? bitmapPaths.length : 0;
        for (int i = 0; i < len; i++) {
            Log.v("Pool", "path=" + bitmapPaths[i] + ",group=" + bitmapGroups[i] + ",gray=" + bitmapGray[i] + ",brightness=" + bitmapBrightness[i]);
        }
        Log.v("Pool", "--------------------");
    }

    private static synchronized void compactTexts(int targetCount) {
        // Same scheme as compactBitmaps, but keyed on non-null textPaths; targetCount must equal
        // their number.
        int index = 0;
        if (textPaths != null) {
            if (targetCount < textPaths.length) {
                if (targetCount == 0) {
                    textPaths = null;
                    textNames = null;
                    textGroups = null;
                } else {
                    String[] textPaths_ = new String[targetCount];
                    String[] textNames_ = new String[targetCount];
                    int[] textGroups_ = new int[targetCount];

                    int len = textPaths != null ? textPaths.length : 0;
                    for (int i = 0; i < len; i++) {
                        if (textPaths[i] != null) {
                            textPaths_[index] = textPaths[i];
                            textNames_[index] = textNames[i];
                            textGroups_[index] = textGroups[i];
                            index++;
                        }
                    }
                    textPaths = textPaths_;
                    textNames = textNames_;
                    textGroups = textGroups_;
                }
            }
        }
    }

    public static void logTextures() {
        // Sums getByteSize over all pooled textures and prints each one's groups, id, original and
        // expanded sizes and memory. The sizes are formatted with Formatter.formatFileSize using
        // the context from Tools.getContext.
        long size = 0L;
        Log.v("Pool", "已缓存纹理数量：" + (texturePaths != null ? texturePaths.length : 0));
        Log.v("Pool", "已缓存纹理路径清单：");
        int len = texturePaths != null ? texturePaths.length : 0;
        for (int i = 0; i < len; i++) {
            long _size = textures[i].getByteSize();
            size += _size;
            Log.v("Pool", texturePaths[i] + " 分组:" + Tools.joinInts(textureGroupIds[i]) + " id=" + textures[i].getTextureId() + " 原尺寸:" + textures[i].getWidth() + "x" + textures[i].getHeight() + " 扩展尺寸:" + textures[i].getTexWidth() + "x" + textures[i].getTexHeight() + " 占内存:" + Formatter.formatFileSize(Tools.getContext(), _size) + ",gray=" + textureGray[i]);
        }
        Log.v("Pool", "纹理占用内存总数=" + Formatter.formatFileSize(Tools.getContext(), size));
        Log.v("Pool", "--------------------");
    }

}
