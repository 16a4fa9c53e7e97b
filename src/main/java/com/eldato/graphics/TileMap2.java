package com.eldato.graphics;

import com.eldato.util.AppConfig;
import com.eldato.util.Tools;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * 2D tile map with three tile layers (tile cells, top layer, over layer),
 * three sprite lists, viewport culling and Y-ordered drawing of sprites
 * between the tile cells.
 */
public final class TileMap2 {
    public static byte unitSize = 10;
    
    /** Tile graphics, indexed by the first entry of each layer entry. */
    public Sprite[] tiles;
    
    /** Tile cells: [tileIndex, x, y]. */
    public short[][] tileCells;
    
    /** Per-cell visibility flags (computed from the flag groups). */
    boolean[] tileVisible;
    /** Per-top-layer-entry visibility flags. */
    boolean[] topVisible;
    /** Per-over-layer-entry visibility flags. */
    boolean[] overVisible;
    
    /** Sprites drawn Y-ordered among the tile cells. */
    public Sprite2[] sprites;
    /** Sprites drawn by {@link #draw(GL10)} and {@link #drawOverlays(GL10, int, int)}. */
    public Sprite2[] overlaySprites;
    /** Sprites drawn before the tile cells. */
    public Sprite2[] frontSprites;
    
    /** Frame data for each tile, read from the map file. */
    short[][] tileFrames;
    /** Sprite list set by {@link #setExtraSprites(Sprite2[])}. */
    Sprite2[] extraSprites;
    
    /* View port position and size in world coordinates. */
    private short viewX;
    private short viewY;
    private short viewWidth;
    private short viewHeight;
    
    /* Tile layers: [tileIndex, x, y]. */
    private short[][] topLayer;
    private short[][] overLayer;
    
    /* Per-layer lists [entry index, allowed values...] compared with currentFlag. */
    private short[][] hideIdsA;
    private short[][] hideIdsB;
    private short[][] hideIdsC;
    
    /* File paths and directory resolution. */
    private String filePath;
    private String basePath;
    private String baseDir;
    private String[] tileNames;
    private int currentFlag;
    private boolean enabled;
    
    private static int[] flagMapA = { 0, 1, 4, 5 };
    private static int[] flagMapB = { 1, 0, 5, 4 };
    
    /** Flags checked by the flag groups. */
    private int[] flags;
    /* Per-layer flag groups [entry index, flag conditions...]. */
    private int[][] flagGroupsA;
    private int[][] flagGroupsB;
    private int[][] flagGroupsC;
    
    /**
     * The most recently created TileMap2 instance.
     */
    static TileMap2 instance;

    /**
     * Creates an empty tile map and registers it as the current instance.
     */
    public TileMap2() {
        enabled = true;
        // Each new map replaces the static instance.
        instance = this;
    }
    
    /**
     * Resolves the base directory used for loading tile textures.
     *
     * @param resDir an absolute directory, a directory relative to the folder of basePath, or null
     */
    private void resolveBaseDir(String resDir) {
        // With no resDir an already resolved baseDir is kept; otherwise it becomes the folder of
        // basePath including its slash. Example: basePath "res/map/a" gives "res/map/", and resDir
        // "tex" then gives "res/map/tex/".
        if (resDir == null) {
            if (baseDir == null) {
                int lastSlash = basePath.lastIndexOf('/');
                baseDir = basePath.substring(0, lastSlash + 1);
            }
        } else if (resDir.startsWith("/")) {
            baseDir = resDir;
        } else {
            int lastSlash = basePath.lastIndexOf('/');
            baseDir = basePath.substring(0, lastSlash + 1) + resDir;
        }
        // A trailing slash lets file names be appended directly.
        if (!baseDir.endsWith("/")) {
            baseDir += "/";
        }
    }
    
    /**
     * Loads tile graphics from the tile name list (.gf/.png images and
     * .av animations).
     *
     * @param registeredObjects file names to look tile names up in
     * @param resolvedFiles files matching registeredObjects (same indices)
     * @param registeredIds passed on to animation loading
     * @param registeredClasses passed on to animation loading
     * @param si unused
     * @param flag flag passed on to texture and animation loading
     */
    private void loadTiles(String[] registeredObjects, String[] resolvedFiles, int[] registeredIds, int[] registeredClasses, int si, int flag) {
        // With no tile names, tiles keeps whatever it held before.
        if (tileNames == null || tileNames.length <= 0) {
            tileNames = null;
            tileFrames = null;
        } else {
            // One slot per name; empty names and other extensions leave their slot null, and every
            // draw path skips null tiles.
            tiles = new Sprite[tileNames.length];
            for (int i = 0; tileNames != null && i < tileNames.length; i++) {
                if (tileNames[i] != null && !tileNames[i].equals("")) {
                    String pngPath = tileNames[i];
                    // The extension check ignores case.
                    if (tileNames[i].toLowerCase().endsWith(".gf") || tileNames[i].toLowerCase().endsWith(".png")) {
                        if (registeredObjects != null) {
                            for (int j = 0; registeredObjects != null && j < registeredObjects.length; j++) {
                                if (registeredObjects[j].equals(tileNames[i])) {
                                    pngPath = resolvedFiles[j];
                                    break;
                                }
                            }
                        } else if (resolvedFiles != null && i < resolvedFiles.length && resolvedFiles[i] != null) {
                            pngPath = resolvedFiles[i];
                        }
                        // Textures are loaded from basePath plus the mapped file, or the tile name.
                        String texPath = this.basePath + pngPath;
                        Texture2D tex = ResourcePool.getTexture(texPath, flag);
                        // tileFrames is indexed by tile, so the file must hold at least as many
                        // frame entries as names.
                        tiles[i] = new Sprite(tex, tileFrames[i]);
                    } else if (tileNames[i].toLowerCase().endsWith(".av")) {
                        SpriteAnimation av = new SpriteAnimation();
                        av.loadData(this.basePath + tileNames[i], baseDir, registeredObjects, resolvedFiles, registeredIds, registeredClasses, flag);
                        tiles[i] = new Sprite(av, tileFrames[i]);
                    }
                }
            }
            // Names and frames are only needed while loading and are dropped afterwards.
            tileNames = null;
            tileFrames = null;
        }
    }
    /**
     * Parses the binary tile map file. Reads tile names, frame data,
     * tile cells, top/over layer positions, and the visibility flag groups
     * and id lists.
     *
     * @param tmxPath path to the tile map file
     * @param dataDir prefix for tile file names
     * @param resDir resource directory, resolved by resolveBaseDir
     * @return true if parsing succeeded
     */
    private boolean loadMap(String tmxPath, String dataDir, String resDir) {
        // basePath must be set before resolveBaseDir, which derives the directory from it.
        this.filePath = tmxPath;
        this.basePath = dataDir;
        resolveBaseDir(resDir);
        // Clearing the layers and visibility arrays makes updateVisibility recompute them for the
        // new map.
        tileNames = null;
        tileFrames = null;
        tileCells = null;
        topLayer = null;
        overLayer = null;
        tileVisible = null;
        topVisible = null;
        overVisible = null;
        byte[] data;
        // Reads from the resource pack when AppConfig.usePack is set, otherwise straight from the
        // file.
        if (AppConfig.usePack) {
            data = ResourcePool.loadBytes(tmxPath, AppConfig.retryCount);
        } else {
            data = Tools.loadBytes(tmxPath);
        }
        // Missing data leaves the cleared fields null, so no tiles are drawn.
        if (data == null) {
            return false;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // DataInputStream reads big-endian values. Counts are signed 16-bit, so a count above
            // 32767 reads negative: for names and frames the array creation then throws and the
            // method returns false, for the later sections a count of zero or less skips the
            // section.
            int tileCount = dis.readShort();

            tileNames = new String[tileCount];
            int i;
            for (i = 0; i < tileCount; i++) {
                tileNames[i] = dis.readUTF();
            }
            int frameCount = dis.readShort();
            tileFrames = new short[frameCount][];
            for (i = 0; i < frameCount; i++) {
                // Frame length is one signed byte, at most 127; zero or less leaves this entry
                // null and reads nothing more for it.
                byte fc = dis.readByte();
                if (fc > 0) {
                    tileFrames[i] = new short[fc];
                    for (int j = 0; j < fc; j++) {
                        tileFrames[i][j] = dis.readShort();
                    }
                }
            }
            // Each cell, and each top and over layer entry, is three shorts: tile index, x, y. The
            // tile index selects from tiles, so it must be below the tile name count.
            int numCells = dis.readShort();
            if (numCells > 0) {
                tileCells = new short[numCells][];
                for (i = 0; i < numCells; i++) {
                    tileCells[i] = new short[3];
                    for (int j = 0; j < 3; j++) {
                        tileCells[i][j] = dis.readShort();
                    }
                }
                
            }
            int n1 = dis.readShort();
            if (n1 > 0) {
                topLayer = new short[n1][];
                for (i = 0; i < n1; i++) {
                    topLayer[i] = new short[3];
                    for (int j = 0; j < 3; j++) {
                        topLayer[i][j] = dis.readShort();
                    }
                    
                }
            }
            int n2 = dis.readShort();
            if (n2 > 0) {
                overLayer = new short[n2][];
                for (i = 0; i < n2; i++) {
                    overLayer[i] = new short[3];
                    for (int j = 0; j < 3; j++) {
                        overLayer[i][j] = dis.readShort();
                    }
                    
                }
            }
            int n3 = dis.readShort();
            if (n3 > 0) {
                // Each row is built value by value; column 0 is the layer entry index and the rest
                // are the signed conditions used by updateVisibility.
                flagGroupsA = new int[n3][];
                for (i = 0; i < n3; i++) {
                    int n4 = dis.readShort();
                    for (int j = 0; j < n4; j++) {
                        flagGroupsA[i] = Tools.appendInt(flagGroupsA[i], dis.readInt());
                    }
                }
            }
            int n5 = dis.readShort();
            if (n5 > 0) {
                flagGroupsB = new int[n5][];
                for (i = 0; i < n5; i++) {
                    int n6 = dis.readShort();
                    for (int j = 0; j < n6; j++) {
                        flagGroupsB[i] = Tools.appendInt(flagGroupsB[i], dis.readInt());
                    }
                }
            }
            int n7 = dis.readShort();
            if (n7 > 0) {
                flagGroupsC = new int[n7][];
                for (i = 0; i < n7; i++) {
                    int n8 = dis.readShort();
                    for (int j = 0; j < n8; j++) {
                        flagGroupsC[i] = Tools.appendInt(flagGroupsC[i], dis.readInt());
                    }
                }
            }
            int n9 = dis.readShort();
            if (n9 > 0) {
                // Id rows have the same shape: entry index, then the ids that keep the entry
                // visible.
                hideIdsA = new short[n9][];
                for (i = 0; i < n9; i++) {
                    int n10 = dis.readShort();
                    for (int j = 0; j < n10; j++) {
                        hideIdsA[i] = Tools.appendShort(hideIdsA[i], dis.readShort());
                    }
                }
            }
            int n11 = dis.readShort();
            if (n11 > 0) {
                hideIdsB = new short[n11][];
                for (i = 0; i < n11; i++) {
                    int n12 = dis.readShort();
                    for (int j = 0; j < n12; j++) {
                        hideIdsB[i] = Tools.appendShort(hideIdsB[i], dis.readShort());
                    }
                }
            }
            int n13 = dis.readShort();
            if (n13 > 0) {
                hideIdsC = new short[n13][];
                for (i = 0; i < n13; i++) {
                    int n14 = dis.readShort();
                    for (int j = 0; j < n14; j++) {
                        hideIdsC[i] = Tools.appendShort(hideIdsC[i], dis.readShort());
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Computes the visibility arrays of the three tile layers once. An entry
     * is hidden if a positive flag of its group is missing from the flags,
     * a negative flag's value is present, or its id list lacks currentFlag.
     */
    private void updateVisibility() {
        /* Visibility for tile cells. */
        if (this.tileVisible == null && tileCells != null) {
            // Computed only while the array is null, so later changes to flags or currentFlag take
            // effect only after load or reset clears it.
            this.tileVisible = new boolean[tileCells.length];
            for (int i = 0; i < this.tileVisible.length; i++) {
                this.tileVisible[i] = true;
            }
            // Each group row is [entry index, conditions...]. A positive condition requires that
            // value in flags, a negative one requires its absolute value to be absent; the first
            // failing condition hides the entry. Example: row {3, 2, -5} hides cell 3 unless flags
            // holds 2 and not 5.
            for (int i = 0; this.flagGroupsA != null && i < this.flagGroupsA.length; i++) {
                for (int j = 1; j < this.flagGroupsA[i].length; j++) {
                    if ((this.flagGroupsA[i][j] > 0 && !Tools.containsInt(this.flags, this.flagGroupsA[i][j])) ||
                            (this.flagGroupsA[i][j] < 0 && Tools.containsInt(this.flags, -this.flagGroupsA[i][j]))) {
                        // The index in column 0 must be below the layer length or this throws.
                        this.tileVisible[this.flagGroupsA[i][0]] = false;
                        break;
                    }
                }
            }
            // Each id row is [entry index, ids...]; the entry stays visible only when currentFlag
            // is one of the ids. Example: row {3, 7, 9} hides cell 3 unless currentFlag is 7 or 9,
            // and a row with no ids always hides it.
            for (int i = 0; this.hideIdsA != null && i < this.hideIdsA.length; i++) {
                boolean found = false;
                for (int j = 1; j < this.hideIdsA[i].length; j++) {
                    if (this.hideIdsA[i][j] == this.currentFlag) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.tileVisible[this.hideIdsA[i][0]] = false;
                }
            }
        }
        /* Visibility for top layer. */
        if (this.topVisible == null && topLayer != null) {
            this.topVisible = new boolean[topLayer.length];
            for (int i = 0; i < this.topVisible.length; i++) {
                this.topVisible[i] = true;
            }
            // Same rules as for the tile cells, using flagGroupsB and hideIdsB on the top layer.
            for (int i = 0; this.flagGroupsB != null && i < this.flagGroupsB.length; i++) {
                for (int j = 1; j < this.flagGroupsB[i].length; j++) {
                    if ((this.flagGroupsB[i][j] > 0 && !Tools.containsInt(this.flags, this.flagGroupsB[i][j])) ||
                            (this.flagGroupsB[i][j] < 0 && Tools.containsInt(this.flags, -this.flagGroupsB[i][j]))) {
                        this.topVisible[this.flagGroupsB[i][0]] = false;
                        break;
                    }
                }
            }
            for (int i = 0; this.hideIdsB != null && i < this.hideIdsB.length; i++) {
                boolean found = false;
                for (int j = 1; j < this.hideIdsB[i].length; j++) {
                    if (this.hideIdsB[i][j] == this.currentFlag) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.topVisible[this.hideIdsB[i][0]] = false;
                }
            }
        }
        /* Visibility for over layer. */
        if (this.overVisible == null && overLayer != null) {
            this.overVisible = new boolean[overLayer.length];
            for (int i = 0; i < this.overVisible.length; i++) {
                this.overVisible[i] = true;
            }
            // Same rules as for the tile cells, using flagGroupsC and hideIdsC on the over layer.
            for (int i = 0; this.flagGroupsC != null && i < this.flagGroupsC.length; i++) {
                for (int j = 1; j < this.flagGroupsC[i].length; j++) {
                    if ((this.flagGroupsC[i][j] > 0 && !Tools.containsInt(this.flags, this.flagGroupsC[i][j])) ||
                            (this.flagGroupsC[i][j] < 0 && Tools.containsInt(this.flags, -this.flagGroupsC[i][j]))) {
                        this.overVisible[this.flagGroupsC[i][0]] = false;
                        break;
                    }
                }
            }
            for (int i = 0; this.hideIdsC != null && i < this.hideIdsC.length; i++) {
                boolean found = false;
                for (int j = 1; j < this.hideIdsC[i].length; j++) {
                    if (this.hideIdsC[i][j] == this.currentFlag) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    this.overVisible[this.hideIdsC[i][0]] = false;
                }
            }
        }
    }
    /**
     * Tests whether a set of rectangles collides with any visible, enabled sprite.
     *
     * @param rect rectangles to test, four values each
     * @param ignore list of sprites to skip
     * @param mode value passed to the sprites' getRect
     * @return the first colliding sprite, or null
     */
    public Sprite2 findHitSprite(short[] rect, Sprite2[] ignore, int mode) {
        if (rect == null) {
            return null;
        }
        // The first hit in array order is returned.
        for (int i = 0; this.sprites != null && i < this.sprites.length; i++) {
            if ((this.sprites[i] != null) && (this.sprites[i].isVisible()) && (this.sprites[i].enabled)) {
                boolean match = true;
                for (int j = 0; (ignore != null) && (j < ignore.length); j++) {
                    if (ignore[j] == this.sprites[i]) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    // Sprites without bounds are skipped even if getRect would return rectangles.
                    if (this.sprites[i].getBounds() != null) {
                        short[] rt = this.sprites[i].getRect(mode);
                        if (rt != null) {
                            // rect and rt hold x, y, width, height quadruples; rect must be a
                            // multiple of four long.
                            for (int j = 0; j < rect.length; j += 4) {
                                for (int k = 0; k < rt.length; k += 4) {
                                    if (Tools.rectIntersects(rect[j], rect[j + 1], rect[j + 2], rect[j + 3], rt[k], rt[k + 1], rt[k + 2], rt[k + 3])) {
                                        return this.sprites[i];
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }
    /**
     * Sorts each sprite array (null entries go last) and trims its
     * trailing null entries; an array of only nulls becomes null.
     */
    /**
     * Advances every animated tile by one frame. CityScene calls it every third frame, which sets
     * the pace of the map's animated tiles.
     */
    public void update() {
        for (int i = 0; tiles != null && i < tiles.length; i++) {
            if (tiles[i] != null) {
                tiles[i].refresh();
            }
        }
    }

    public void compactSprites() {

        if (this.overlaySprites != null) {
            // Sorting moves nulls to the end, so trimming from the back removes them. Example: [A
            // at Y 5, null, B at Y 2] becomes [B, A].
            sortSpriteArray(this.overlaySprites);
            for (int i = this.overlaySprites.length - 1; i >= 0; i--) {
                if (this.overlaySprites[i] != null) {
                    Sprite2[] newArr = new Sprite2[i + 1];
                    System.arraycopy(this.overlaySprites, 0, newArr, 0, newArr.length);
                    this.overlaySprites = newArr;
                    break;
                }
                // Reached only when every slot is null.
                if (i == 0) {
                    this.overlaySprites = null;
                }
            }
        }
        if (this.sprites != null) {
            sortSpriteArray(this.sprites);
            for (int i = this.sprites.length - 1; i >= 0; i--) {
                if (this.sprites[i] != null) {
                    Sprite2[] newArr = new Sprite2[i + 1];
                    System.arraycopy(this.sprites, 0, newArr, 0, newArr.length);
                    this.sprites = newArr;
                    break;
                }
                if (i == 0) {
                    this.sprites = null;
                }
            }
        }
        if (this.frontSprites != null) {
            sortSpriteArray(this.frontSprites);
            for (int i = this.frontSprites.length - 1; i >= 0; i--) {
                if (this.frontSprites[i] != null) {
                    Sprite2[] newArr = new Sprite2[i + 1];
                    System.arraycopy(this.frontSprites, 0, newArr, 0, newArr.length);
                    this.frontSprites = newArr;
                    break;
                }
                if (i == 0) {
                    this.frontSprites = null;
                }
            }
        }
    }
    
    /**
     * Sets the visible viewport in world coordinates.
     * Culling uses this to skip off-screen tiles.
     *
     * @param x left edge
     * @param y top edge
     * @param w width
     * @param h height
     */
    public void setViewport(int x, int y, int w, int h) {
        // Values are cast to short, so anything outside -32768..32767 wraps; 40000 becomes -25536.
        this.viewX = (short) x;
        this.viewY = (short) y;
        this.viewWidth = (short) w;
        this.viewHeight = (short) h;
    }
    
    /**
     * Adds a dynamic sprite to the scene.
     * @param sprite the sprite to add
     */
    public void addSprite(Sprite2 sprite) {
        // The array grows by one per call and keeps insertion order until a sort reorders it.
        if (sprites == null) {
            sprites = new Sprite2[1];
        } else {
            Sprite2[] copy = new Sprite2[sprites.length + 1];
            System.arraycopy(sprites, 0, copy, 0, sprites.length);
            sprites = copy;
        }
        sprites[sprites.length - 1] = sprite;
    }
    
    public void load(String filePath, String dataDir, String resDir) {
        // Passes no registries, si -1 and flag 1.
        loadWithOptions(filePath, dataDir, resDir, null, null, null, null, -1, 1);
    }
    
    public void loadWithOptions(String filePath, String dataDir, String resDir, String[] registeredObjects, String[] resolvedFiles, int[] registeredIds, int[] registeredClasses, int si, int flag) {
        // Tiles load only after the map parsed, since loadTiles needs the names and frames it
        // reads.
        if (loadMap(filePath, dataDir, resDir)) {
            loadTiles(registeredObjects, resolvedFiles, registeredIds, registeredClasses, si, flag);
        }
    }
    
    /**
     * Draws the visible tile cells inside the viewport, then all visible
     * sprites and overlay sprites without culling.
     *
     * @param gl OpenGL ES 1.0 graphics context
     */
    public void draw(GL10 gl) {
        // Unlike the other draw methods this ignores enabled and takes no screen offset; sprites
        // are drawn with their own draw.

        gl.glTranslatef(-this.viewX, -this.viewY, 0.0f);
        for (int i = 0; tileCells != null && i < tileCells.length; i++) {
            if (tileCells[i] != null) {
                if (isTileVisible(i)) {
                    if (tiles[tileCells[i][0]] != null) {
                        short[] bounds = tiles[tileCells[i][0]].getBounds();
                        if (bounds != null && Tools.rectIntersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, tileCells[i][1] + bounds[0], tileCells[i][2] + bounds[1], bounds[2], bounds[3])) {
                            tiles[tileCells[i][0]].drawRects(gl, tileCells[i][1], tileCells[i][2]);
                        }
                    }
                }
            }
        }
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (sprites[i] != null && sprites[i].isVisible()) {
                sprites[i].draw(gl);
            }
        }
        for (int i = 0; overlaySprites != null && i < overlaySprites.length; i++) {
            if (overlaySprites[i] != null && overlaySprites[i].isVisible()) {
                overlaySprites[i].draw(gl);
            }
        }
        // Reverses the opening translate so the caller's matrix is restored.
        gl.glTranslatef(this.viewX, this.viewY, 0.0f);
    }
    
    /**
     * Draws the top layer and the tile cells inside the viewport, without sprites.
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     */
    public void drawLayers(GL10 gl, int sx, int sy) {
        if (!enabled) {
            return;
        }
        // Must run before the loops, which index topVisible directly.
        updateVisibility();
        gl.glTranslatef(-this.viewX + sx, -this.viewY + sy, 0.0f);
        for (int i = 0; topLayer != null && i < topLayer.length; i++) {
            if (this.topVisible[i]) {
                // tiles must be loaded whenever layers exist, or this throws.
                if (tiles[topLayer[i][0]] != null) {
                    short[] bounds = tiles[topLayer[i][0]].getBounds();
                    if (bounds != null && Tools.rectIntersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, topLayer[i][1] + bounds[0], topLayer[i][2] + bounds[1], bounds[2], bounds[3])) {
                        tiles[topLayer[i][0]].draw(gl, topLayer[i][1], topLayer[i][2]);
                    }
                }
            }
        }
        // Cells are drawn after the top layer, so they cover it.
        for (int i = 0; tileCells != null && i < tileCells.length; i++) {
            if (isTileVisible(i)) {
                if (tiles[tileCells[i][0]] != null) {
                    short[] bounds = tiles[tileCells[i][0]].getBounds();
                    if (bounds != null && Tools.rectIntersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, tileCells[i][1] + bounds[0], tileCells[i][2] + bounds[1], bounds[2], bounds[3])) {
                        tiles[tileCells[i][0]].draw(gl, tileCells[i][1], tileCells[i][2]);
                    }
                }
            }
        }
        gl.glTranslatef(this.viewX - sx, this.viewY - sy, 0.0f);
    }
    
    /**
     * Full scene render: top layer, front sprites, then tile cells and
     * sprites interleaved by Y position.
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     * @param filter unused
     * @param overlay unused
     */
    public void drawSorted(GL10 gl, int sx, int sy, short[] filter, boolean overlay) {
        if (enabled) {
            updateVisibility();
            // Sorting every frame keeps sprites in ascending posY with nulls last, which the
            // cursor loops below depend on to stop at the first null or at the first sprite past a
            // cell.
            sortSpriteArray(sprites);
            sortSpriteArray(frontSprites);

            // Shifts world coordinates by the viewport origin and the screen offset; the matching
            // translate at the end undoes it, so the caller's matrix is restored only if both run.
            gl.glTranslatef(-viewX + sx, -viewY + sy, 0f);

            // Draw top layer tiles
            for (int i = 0; topLayer != null && i < topLayer.length; i++) {
                if (topVisible[i] && tiles[topLayer[i][0]] != null) {
                    short[] b = tiles[topLayer[i][0]].getBounds();
                    if (b != null) {
                        if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, topLayer[i][1] + b[0], topLayer[i][2] + b[1], b[2], b[3])) {
                            tiles[topLayer[i][0]].draw(gl, topLayer[i][1], topLayer[i][2]);
                        }
                    }
                }
            }

            /* Draw front layer sprites. */
            for (int i = 0; this.frontSprites != null && i < this.frontSprites.length; i++) {
                // Front sprites are drawn after the top layer and before any tile cell, so cells
                // and sprites cover them.
                if (this.frontSprites[i] != null && this.frontSprites[i].isVisible()) {
                    short[] bounds = this.frontSprites[i].getBounds();
                    if (bounds != null) {
                        if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, (this.frontSprites[i]).posX + bounds[0], (this.frontSprites[i]).posY + bounds[1], bounds[2], bounds[3])) {
                            this.frontSprites[i].draw(gl);
                        }
                    }
                }
            }

            /* Depth-sorted rendering of tiles and sprites.
             * Tiles and sprites are interleaved by Y position
             * to depict overlap. */
            int spriteIdx = 0;
            if (tileCells == null) {
                for (int i = 0; sprites != null && i < sprites.length; i++) {
                    if (sprites[i] == null) {
                        break;
                    }
                    if (sprites[i].isVisible()) {
                        short[] bounds = sprites[i].getBounds();
                        if (bounds != null) {
                            if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, sprites[i].posX + bounds[0], sprites[i].posY + bounds[1], bounds[2], bounds[3])) {
                                sprites[i].draw(gl);
                                spriteIdx = sprites.length;
                            }
                        }
                    }
                }
            }
            else {
                // Relies on tileCells being in ascending Y order and on sprites having just been
                // sorted ascending with nulls last. Sprites at or above the first cell's Y are
                // drawn before any cell; spriteIdx is the cursor the later passes resume from.
                int firstTileY = this.tileCells[0][2];
                for (int i = 0; this.sprites != null && i < this.sprites.length && this.sprites[i] != null; i++) {
                    if (this.sprites[i].isVisible()) {
                        short[] bounds = this.sprites[i].getBounds();
                        if (bounds != null) {
                            // Because of the sort, every later sprite is also below the first
                            // cell, so the loop can stop here and leave the cursor at this sprite.
                            if (this.sprites[i].posY > firstTileY) {
                                break;
                            }
                            if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, (this.sprites[i]).posX + bounds[0], (this.sprites[i]).posY + bounds[1], bounds[2], bounds[3])) {
                                this.sprites[i].draw(gl);
                            }
                            spriteIdx = i + 1;
                        }
                    }
                    else {
                        spriteIdx = i + 1;
                    }
                }
            }
            /* Interleave tiles and sprites by depth. */
            for (int i = 0; tileCells != null && i < tileCells.length; i++) {
                if (i > 0 && i < tileCells.length) {
                    // Before each cell, draws the sprites whose posY lies in (previous cell Y,
                    // this cell Y], so a sprite level with a cell is drawn before it and the cell
                    // covers it. Example: with cells at Y 10 and 20, sprites at Y 15 and 20 both
                    // go between the two cells, and a sprite at Y 25 waits for the final pass.
                    for (int j = spriteIdx; this.sprites != null && j < this.sprites.length && this.sprites[j] != null; j++) {
                        if (this.sprites[j].isVisible()) {
                            short[] b = this.sprites[j].getBounds();
                            if (b != null && sprites[j].posY > tileCells[i - 1][2]) {
                                if (sprites[j].posY > tileCells[i][2])
                                    break;
                                if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, sprites[j].posX + b[0], sprites[j].posY + b[1], b[2], b[3])) {
                                    sprites[j].draw(gl);
                                }

                                // Culled sprites are counted as handled too, so the cursor moves
                                // past everything already considered.
                                spriteIdx = j + 1;
                            }
                        } else {
                            // Invisible sprites are consumed without drawing so the cursor keeps
                            // moving.
                            spriteIdx = j + 1;
                        }
                    }
                }
                if (isTileVisible(i)) {
                    if (tiles[tileCells[i][0]] != null) {
                        short[] bounds = this.tiles[this.tileCells[i][0]].getBounds();
                        if (bounds != null && Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, this.tileCells[i][1] + bounds[0], this.tileCells[i][2] + bounds[1], bounds[2], bounds[3])) {
                            tiles[tileCells[i][0]].draw(gl, tileCells[i][1], tileCells[i][2]);
                        }
                    }
                }
            }
            /* Draw remaining sprites after all tiles. */
            if (this.tileCells != null) {
                // Only sprites strictly below the last cell are drawn here; any at or above it
                // that the cursor did not pass are not drawn in this call.
                int lastTileY = this.tileCells[this.tileCells.length - 1][2];
                for (int i = spriteIdx; this.sprites != null && i < this.sprites.length && this.sprites[i] != null; i++) {
                    if (this.sprites[i].isVisible()) {
                        short[] bounds = this.sprites[i].getBounds();
                        if (bounds != null) {
                            if (this.sprites[i].posY > lastTileY) {
                                if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, (this.sprites[i]).posX + bounds[0], (this.sprites[i]).posY + bounds[1], bounds[2], bounds[3])) {
                                    this.sprites[i].draw(gl);
                                }
                            }
                        }
                    }
                }
            }
            gl.glTranslatef(viewX - sx, viewY - sy, 0.0f);
        }
    }
    public void setExtraSprites(Sprite2[] sprites2) {
        this.extraSprites = sprites2;
    }
    /**
     * Shell-sorts a sprite array by posY; null entries count as the
     * largest value.
     *
     * @param sprites array of sprites to sort
     * @param order 0 for ascending Y, any other value for descending
     */
    public void sortSprites(Sprite2[] sprites, int order) {
        if (sprites == null) {
            return;
        }
        int sortCount = sprites.length;
        // Shell sort with halving gaps; for 10 entries the gaps are 5, 2, 1. Sprites with equal
        // posY may swap order between calls.
        for (int step = sortCount / 2; step != 0; step /= 2) {
            for (int i = step; i < sortCount; i++) {
                Sprite2 tmp = null;
                short tmpY;
                // A null slot sorts as Short.MAX_VALUE, so nulls gather at the end for ascending
                // order and at the front for descending order.
                if (sprites[i] == null) {
                    tmpY = Short.MAX_VALUE;
                } else {
                    tmp = sprites[i];
                    tmpY = tmp.posY;
                }
                int k = i - step;
                short cmpY;
                if (sprites[k] == null) {
                    cmpY = Short.MAX_VALUE;
                } else {
                    cmpY = sprites[k].posY;
                }
                if (order == 0) {
                    for (; tmpY < cmpY && k >= 0; cmpY = sprites[k] == null ? Short.MAX_VALUE : sprites[k].posY) {
                        if (k >= sortCount) {
                            break;
                        }
                        sprites[k + step] = sprites[k];
                        k -= step;
                        if (k < 0) {
                            break;
                        }
                        if (k >= sortCount) {
                            break;
                        }
                    }
                } else {
                    for (; tmpY > cmpY && k >= 0 && k < sortCount; cmpY = sprites[k] == null ? Short.MAX_VALUE : sprites[k].posY) {
                        sprites[k + step] = sprites[k];
                        k -= step;
                        if (k < 0) {
                            break;
                        }
                        if (k >= sortCount) {
                            break;
                        }
                    }
                }
                // tmp is null when the moved slot was null, so the null itself is carried to its
                // new place.
                sprites[k + step] = tmp;
            }
        }
    }
    /**
     * Determines if a tile cell at the given index is visible.
     * Visibility is computed on first use.
     *
     * @param index the tile cell index
     * @return true if the tile is visible
     */
    public boolean isTileVisible(int index) {
        updateVisibility();
        // Without tile cells every index counts as visible. The index is not range checked.
        if (tileVisible != null) {
            return tileVisible[index];
        }
        return true;
    }
    /**
     * Collects the rectangles of all sprites as a flat array of four
     * values per rectangle.
     *
     * @param rect optional clipping rect; null = collect all rectangles
     * @param id value passed to the sprites' getRect
     * @param ignore sprites to exclude from collection
     * @return flat rectangle array, or null if none
     */
    public short[] collectSpriteBounds(short[] rect, int id, Sprite2[] ignore) {
        short[] data = null;
        for (int i = 0; sprites != null && i < sprites.length; i++) {
            if (!Tools.containsRef(ignore, sprites[i])) {
                short[] rt = sprites[i].getRect(id);
                if (rt != null) {
                    if (rect != null) {
                        // Only complete quadruples are tested, and only against the first
                        // quadruple of rect.
                        for (int j = 0; j < rt.length - 3; j += 4) {
                            if (Tools.rectIntersects(rect[0], rect[1], rect[2], rect[3], rt[j], rt[j + 1], rt[j + 2], rt[j + 3])) {
                                data = Tools.appendShort(data, rt[j]);
                                data = Tools.appendShort(data, rt[j + 1]);
                                data = Tools.appendShort(data, rt[j + 2]);
                                data = Tools.appendShort(data, rt[j + 3]);
                            }
                        }
                    } else {
                        // Without a clip rect the sprite's array is appended as is.
                        data = Tools.concatShorts(data, rt);
                    }
                }
            }
        }
        return data;
    }
    /**
     * Refreshes every loaded tile.
     */
    public void releaseTiles() {
        for (int i = 0; this.tiles != null && i < this.tiles.length; i++) {
            if (this.tiles[i] != null) {
                this.tiles[i].refresh();
            }
        }
    }
    /**
     * Removes all sprites with a matching serial ID.
     *
     * @param serial the sprite serial number to match
     */
    public void removeSpritesById(int serial) {
        if (this.sprites != null) {
            for (int i = 0; this.sprites != null && i < this.sprites.length; i++) {
                if (this.sprites != null && this.sprites[i] != null) {
                    if ((this.sprites[i]).serial == serial) {
                        this.sprites[i] = null;
                    }
                }
            }
            // Compaction also re-sorts and trims overlaySprites and frontSprites.
            compactSprites();
        }
    }
    public void removeOverlay(Sprite2 sprite) {
        if (sprite == null) {
            return;
        }
        if (this.overlaySprites == null) {
            return;
        }
        // Only the first matching slot is cleared.
        int index = -1;
        for (int i = 0; this.overlaySprites != null && i < this.overlaySprites.length; i++) {
            if (this.overlaySprites[i] == sprite) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            this.overlaySprites[index] = null;
        }
        // Runs even when nothing was removed, and also re-sorts and trims sprites and
        // frontSprites.
        compactSprites();
    }
    /**
     * Same as {@link #drawSorted(GL10, int, int, short[], boolean)} with
     * no filter.
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     */
    public void drawFrontLayer(GL10 gl, int sx, int sy) {
        if (enabled) {
            // The filter and overlay arguments have no effect in drawSorted.
            drawSorted(gl, sx, sy, null, true);
        }
    }
    
    /**
     * Sorts a sprite array by ascending Y (convenience wrapper).
     * @param sprites the array to sort
     */
    public void sortSpriteArray(Sprite2[] sprites) {
        sortSprites(sprites, 0);
    }

    /**
     * Resets all tile map data and releases tile references.
     */
    public void reset() {
        // Sprite arrays, flag groups, id lists and paths are kept; visibility arrays are
        // recomputed once new layers are loaded.
        tileNames = null;
        tileFrames = null;
        tileCells = null;
        topLayer = null;
        overLayer = null;
        tileVisible = null;
        topVisible = null;
        overVisible = null;
        tiles = null;
    }

    /**
     * Removes a specific sprite from the scene.
     *
     * @param sprite the sprite to remove
     */
    public void removeSprite(Sprite2 sprite) {
        if (sprite == null) {
            return;
        }
        if (this.sprites == null) {
            return;
        }
        int index = -1;
        for (int i = 0; this.sprites != null && i < this.sprites.length; i++) {
            if (this.sprites[i] == sprite) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            this.sprites[index] = null;
        }
        // Runs even when nothing was removed, and also re-sorts and trims overlaySprites and
        // frontSprites.
        compactSprites();
    }

    /**
     * Renders only the front sprites and sprites (no tile layers).
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     */
    public void drawSpritesOnly(GL10 gl, int sx, int sy) {
        if (enabled) {
            sortSpriteArray(sprites);
            sortSpriteArray(frontSprites);
            gl.glTranslatef(-viewX + sx, -viewY + sy, 0f);

            for (int i = 0; frontSprites != null && i < frontSprites.length; i++) {
                if (frontSprites[i] != null && frontSprites[i].isVisible()) {
                    short[] b = frontSprites[i].getBounds();
                    if (b != null) {
                        if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, frontSprites[i].posX + b[0], frontSprites[i].posY + b[1], b[2], b[3])) {
                            frontSprites[i].draw(gl);
                        }
                    }
                }
            }
            // Stops at the first null, relying on the sort above; front sprites are checked slot
            // by slot instead.
            for (int i = 0; sprites != null && i < sprites.length && sprites[i] != null; i++) {
                if (sprites[i].isVisible()) {
                    short[] b = sprites[i].getBounds();
                    if (b != null) {
                        if (Tools.rectIntersects(viewX, viewY, viewWidth, viewHeight, sprites[i].posX + b[0], sprites[i].posY + b[1], b[2], b[3])) {
                            sprites[i].draw(gl);
                        }
                    }
                }
            }

            gl.glTranslatef(viewX - sx, viewY - sy, 0f);
        }
    }

    /**
     * Depth-sorts all sprite arrays.
     */
    public void clearSprites() {
        // Only sorts; array lengths and their null slots stay, with nulls moved to the end.
        sortSpriteArray(this.sprites);
        sortSpriteArray(this.overlaySprites);
        sortSpriteArray(this.frontSprites);
    }

    /**
     * Renders only the overlay sprites, with viewport culling.
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     */
    public void drawOverlays(GL10 gl, int sx, int sy) {
        if (!enabled) {
            return;
        }
        sortSpriteArray(this.overlaySprites);
        gl.glTranslatef(-this.viewX + sx, -this.viewY + sy, 0.0f);
        for (int i = 0; overlaySprites != null && i < overlaySprites.length; i++) {
            if (overlaySprites[i] != null) {
                if (overlaySprites[i].isVisible()) {
                    short[] bounds = overlaySprites[i].getBounds();
                    if (bounds != null) {
                        if (Tools.rectIntersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, (this.overlaySprites[i]).posX + bounds[0], (this.overlaySprites[i]).posY + bounds[1], bounds[2], bounds[3])) {
                            overlaySprites[i].draw(gl);
                        }
                    }
                }
            } else {
                // Stops at the first null; the sort above has moved all nulls to the end.
                break;
            }
        }
        gl.glTranslatef(this.viewX - sx, this.viewY - sy, 0.0f);
    }

    /**
     * Renders only the over tile layer.
     *
     * @param gl OpenGL ES 1.0 graphics context
     * @param sx screen X offset
     * @param sy screen Y offset
     */
    public void drawOverLayer(GL10 gl, int sx, int sy) {
        if (!enabled) {
            return;
        }
        // overVisible is not computed here; when the over layer has entries it must already exist
        // from drawLayers, drawSorted or isTileVisible.
        gl.glTranslatef(-this.viewX + sx, -this.viewY + sy, 0.0f);
        for (int i = 0; overLayer != null && i < overLayer.length; i++) {
            if (this.overVisible[i]) {
                if (tiles[overLayer[i][0]] != null) {
                    short[] bounds = tiles[overLayer[i][0]].getBounds();
                    if (bounds != null) {
                        if (Tools.rectIntersects(this.viewX, this.viewY, this.viewWidth, this.viewHeight, overLayer[i][1] + bounds[0], overLayer[i][2] + bounds[1], bounds[2], bounds[3])) {
                            tiles[overLayer[i][0]].draw(gl, overLayer[i][1], overLayer[i][2]);
                        }
                    }
                }
            }
        }
        gl.glTranslatef(this.viewX - sx, this.viewY - sy, 0.0f);
    }
}
