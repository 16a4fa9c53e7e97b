/*
 * Keeps two keyed tables as parallel arrays, one entry per row of each section of the resource.
 * Getters find a row from its byte key with CommonUtils.indexOfByte and return null or 0 when the
 * key is absent, so load must run before any lookup returns data. Two helpers derive level counts
 * and totals from Partner2 skill effects.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

/**
 * 进升表, loaded from the "shen:" and "stuff:" sections of /data/partnerup.txt.
 */
public class PartnerUpTable {

    private static byte[] keys;
    private static String[] names;
    private static String[] descs;
    private static short[] values;
    private static short[][] parts;
    private static String[] texts;

    private static final String TAG = PartnerUpTable.class.getSimpleName() + " ";

    /**
     * Adds element [0][1] of each level's skill effects from level 2 up to count. Missing levels
     * add nothing, and a count below 2 gives 0. Example: values 5 and 7 at levels 2 and 3, none at
     * 4, count 4 gives 12.
     */
    public static int totalCount(int grade, int count) {
        int sum = 0;
        for (int i = 2; i <= count; ++i) {
            if (Partner2.getSkillEffects(grade, i) != null) {
                sum += Partner2.getSkillEffects(grade, i)[0][1];
            }
        }
        return sum;
    }

    /**
     * Returns the last level before the first gap in 2..9: a gap at level 2 gives 1, a gap at 5
     * gives 4, and no gap gives 9.
     */
    public static byte countLevels(int grade) {
        for (byte i = 2; i <= 9; ++i)
            if (Partner2.getSkillEffects(grade, i) == null)
                return (byte) (i - 1);
        return 9;
    }

    /**
     * Each getter turns a key into its row index. A key that is not present yields null, or 0 for
     * the numeric getters.
     */
    public static String getName(int index) {
        int i = CommonUtils.indexOfByte(keys, index);
        return (i >= 0) ? names[i] : null;
    }

    public static String getDesc(int index) {
        int i = CommonUtils.indexOfByte(keys, index);
        return (i >= 0) ? descs[i] : null;
    }

    public static int getValue(int index) {
        int i = CommonUtils.indexOfByte(keys, index);
        return (i >= 0) ? values[i] : 0;
    }

    public static short[] getParts(int index) {
        int i = CommonUtils.indexOfByte(keys, index);
        return (i >= 0) ? parts[i] : null;
    }

    public static String getTexts(int index) {
        int i = CommonUtils.indexOfByte(keys, index);
        return (i >= 0) ? texts[i] : null;
    }

    /**
     * Second table, from the stuff: section, looked up through keys2 in the same way.
     */
    private static byte[] keys2;
    private static short[][] lists;
    private static int[] ints;
    private static int[] ints2;
    private static String[] names2;
    private static String[] texts2;

    public static String getNameByKey2(int index) {
        int i = CommonUtils.indexOfByte(keys2, index);
        return (i >= 0) ? names2[i] : null;
    }

    public static int getInt(int index) {
        int i = CommonUtils.indexOfByte(keys2, index);
        return (i >= 0) ? ints[i] : 0;
    }

    public static String getText2(int index) {
        int i = CommonUtils.indexOfByte(keys2, index);
        return (i >= 0) ? texts2[i] : null;
    }

    public static short[] getLists(int index) {
        int i = CommonUtils.indexOfByte(keys2, index);
        return (i >= 0) ? lists[i] : null;
    }

    public static int getInt2(int index) {
        int i = CommonUtils.indexOfByte(keys2, index);
        return (i >= 0) ? ints2[i] : 0;
    }

    /**
     * Returns the array itself, so callers see the loaded keys and can change them.
     */
    public static byte[] getKeys2() {
        return keys2;
    }

    public static byte[] getKeys() {
        return keys;
    }

    public static void load() {
        // The file is parsed only while keys is still null. A missing or empty shen: section
        // leaves keys null, so the next call parses again.
        if (keys == null) {
            String data = Tools.readTextResource("/data/partnerup.txt");
            String[][] shenDatas = Tools.parseStringTable(data, "shen:", "end", null, "\t");
            String[][] stuffDatas = Tools.parseStringTable(data, "stuff:", "end", null, "\t");
            // Clears every array so the append helpers below start empty instead of adding to
            // earlier rows.
            reset();
            if (shenDatas != null) {
                // parts and descs are sized up front because rows marked "0" leave their slot
                // null. The other arrays grow by one entry per row, which keeps all arrays aligned
                // by row.
                parts = new short[shenDatas.length][];
                descs = new String[shenDatas.length];
                // Each row needs at least six tab-separated columns: key, name, description, comma
                // list, text and short value. The byte counter limits a section to 127 rows.
                for (byte i = 0; i < shenDatas.length; ++i) {
                    keys = Tools.appendByte(keys, Tools.parseByte(shenDatas[i][0]));
                    names = Tools.appendString(names, shenDatas[i][1]);
                    if (!shenDatas[i][2].equals("0"))
                        descs[i] = shenDatas[i][2];
                    if (!shenDatas[i][3].equals("0"))
                        parts[i] = Tools.splitToShorts(shenDatas[i][3], ",");
                    texts = Tools.appendString(texts, shenDatas[i][4]);
                    values = Tools.appendShort(values, Tools.parseShort(shenDatas[i][5]));
                }
            }
            if (stuffDatas != null) {
                // Same layout for stuff: rows, except that "-1" marks an empty list instead of
                // "0".
                lists = new short[stuffDatas.length][];
                for (byte i = 0; i < stuffDatas.length; ++i) {
                    keys2 = Tools.appendByte(keys2, Tools.parseByte(stuffDatas[i][0]));
                    names2 = Tools.appendString(names2, stuffDatas[i][1]);
                    texts2 = Tools.appendString(texts2, stuffDatas[i][2]);
                    if (!stuffDatas[i][3].equals("-1"))
                        lists[i] = Tools.splitToShorts(stuffDatas[i][3], ",");
                    ints = Tools.appendInt(ints, Tools.parseInt(stuffDatas[i][4]));
                    ints2 = Tools.appendInt(ints2, Tools.parseInt(stuffDatas[i][5]));
                }
                // GameData is sized by the number of stuff rows, here after parsing and again on
                // each later call once keys is loaded.
                GameData.getInstance().initPartnerUpStuff(keys2.length);
                return;
            }
        } else {
            // Already loaded, so only GameData is re-initialised, using keys2 from the earlier
            // parse.
            GameData.getInstance().initPartnerUpStuff(keys2.length);
        }
    }

    private static byte[] spare;

    private static void reset() {
        keys = null;
        names = null;
        descs = null;
        values = null;
        parts = null;
        texts = null;
        keys2 = null;
        names2 = null;
        texts2 = null;
        lists = null;
        ints = null;
        ints2 = null;
        spare = null;
    }
}
