/*
 * Keeps one static table of copy-map rows, parsed once from /bin/copymap.txt, and the player's
 * progress on those rows: best scores, cleared, special and unlocked ids, each city's copies done
 * today, and keyed extra values. An instance copies one row in its constructor. loadAll then reads
 * that copy's enemy areas, its start and end events and their sprites from per-copy resource
 * files. Server battle replies are stored per wave through setBattleInfo, and the getBattle*,
 * award and win methods read them back by 1-based wave number. Every static lookup goes through
 * indexOf, which calls loadData first, so the table is filled on first use.
 */
package com.eldato.XianMo_OL;

import java.util.Vector;

import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All static definition arrays are parallel: index i in each of them belongs to the same data row,
 * and indexOf finds that index.
 */
public class CopyMap {
    private static final String logTag = CopyMap.class.getSimpleName() + " ";
    /**
     * Ids kept without duplicates by markCleared; null while empty, and reset by resetAll.
     */
    private static int[] clearedIds;
    /**
     * Parallel to scores: scores[i] is the best score recorded for scoredIds[i], and getScore
     * returns -1 for any id missing here.
     */
    private static int[] scoredIds;
    private static int[] scores;
    /**
     * Ids that tryUnlock opened with a placeholder score of 0; recordScore and markReceived take
     * an id out again.
     */
    private static int[] receivedIds;
    private static int[] specialIds;
    private static int[] cityIds; // 城镇id
    /**
     * Index-aligned with cityIds: row i lists the copy ids recorded for cityIds[i], and
     * addCityCopy and removeCity always change both arrays together.
     */
    private static int[][] cityCopyIds; // 每个城市今天打过的精英副本编号
    /**
     * Rows of {key, value}, with one row per key, kept by initExtra and updateExtra and read by
     * getExtra.
     */
    private static int[][] extraValues;
    private static int[] copyMapIds;
    private static String[] names;
    private static int[] levels;
    private static String[] mapNames;
    private static String[] subTitles;
    private static String[] bgImages;
    private static String[] icons;
    private static String[] bgms;
    private static String[] dialogs;
    private static String[] taskHeads;
    /**
     * Per data row, a table whose rows each begin with a condition type; meetsConditions reads
     * column 1 for type 1 and column 2 for type 2.
     */
    private static int[][][] conditionArr;
    private static int[][][] extraRewardArr;
    private static int[][] extraIntsArr;
    private static int[][] goodsIdArr;
    private static int[][] extraIntsA;
    private static int[][] extraIntsB;
    private static String[] extraStrings;
    private static int[][] goodsIds;
    /**
     * Per data row, one int row per wave holding monster ids; enemyPosArr holds the matching row
     * of positions for the same wave.
     */
    private static int[][][] enemyIdArr;
    private static int[][][] enemyPosArr;
    private static byte[] sortOrders;
    /**
     * Server reply objects stored by setBattleInfo; the readers fetch wave n at index n - 1.
     */
    private JSONArray battleInfo;
    public boolean loaded;
    /**
     * These five arrays are filled together by loadEnemies, one entry per table row, and
     * createEnemySprites reads entry k for wave k.
     */
    private byte[] enemyDirs;
    private int[] enemyRoleIds;
    // x,y,width,height
    private short[][] enemyRects;
    private byte[] enemyAuto;
    /**
     * Wave number last passed to setBattleState, truncated to a byte.
     */
    private byte battleState;
    /**
     * Column 8 of each row. findCopyMaps matches it as a group id, and addCityCopy and
     * isCityCopyDone use it as a city id.
     */
    public static short[] bonuses;
    public static byte[] difficulties;
    private int[] enemyIds;
    /**
     * Rows of {roleId, x, y, animation index, direction} built by loadEventSprites; the *Expands
     * arrays hold one expand string per row at the same index.
     */
    private int[][] startSprites;
    private int[][] endSprites;
    private String[] startSpriteExpands;
    private String[] endSpriteExpands;
    /**
     * Wave number read by getWinExp, getWinItems and isBattleWon.
     */
    public int mapIndex;
    EscortEventData startEvent;
    EscortEventData endEvent;
    private int copyMapId;
    private String name;
    private int level;
    private String mapName;
    private String subTitle;
    private String icon;
    private String dialog;
    private String bgImage;
    private String bgm;
    private byte difficulty;
    private short bonus;
    private int[][] conditions;
    /** Column 14: the player's start position x,y in the copy map. */
    int[] extraA;
    /** Column 15: the end position x,y, where the box drops after the last wave. */
    int[] extraB;
    /** Column 16: the copy map's music file. */
    String extraC;

    private int[] goodsIdsInstance;
    /**
     * One row of monster ids per wave; its length is the wave count that getEnemyCount returns.
     */
    public int[][] enemies;
    private int[][] enemyPositions;
    int sortOrder;
    /** Left out of the next batch sweep of EliteCopyPanel when set. */
    public boolean unselected;


    /**
     * An unknown id leaves every field at its default, and getId then returns 0. An
     * exception is printed and leaves the fields set before it.
     */
    public CopyMap(int id) {
        try {
            // indexOf loads the table when needed, so constructing an instance is enough to
            // trigger the file read.
            int i = indexOf(id);
            if (i >= 0) {
                copyMapId = copyMapIds[i];
                name = names[i];
                level = levels[i];
                mapName = mapNames[i];
                subTitle = subTitles[i];
                icon = icons[i];
                dialog = dialogs[i];
                bgImage = bgImages[i];
                bgm = bgms[i];
                difficulty = difficulties[i];
                bonus = bonuses[i];
                conditions = conditionArr[i];
                extraA = extraIntsA[i];
                extraB = extraIntsB[i];
                extraC = extraStrings[i];
                goodsIdsInstance = goodsIds[i];
                enemies = enemyIdArr[i];
                enemyPositions = enemyPosArr[i];
                sortOrder = sortOrders[i];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when every condition row passes, and a null table passes. Type 1 needs the
     * id in column 1 cleared in CityScene. Type 2 needs the id in column 2 to have a score above
     * 0. Any other type is ignored. E.g. {{1,5},{2,0,7}} needs stage 5 cleared and copy 7 scored
     * above 0.
     */
    private boolean meetsConditions() {
        boolean rt = false;
        if (conditions != null) {
            for (byte k = 0; k < conditions.length; k++) {
                int type = conditions[k][0];
                if (type == 1) {
                    int copyMapId = conditions[k][1];
                    if (!CityScene.getInstance().isStageCleared(copyMapId)) {
                        return rt;
                    }
                } else if (type == 2) {
                    int copyMapId = conditions[k][2];
                    if (!CopyMap.isPassed(copyMapId)) {
                        return rt;
                    }
                }
            }
        }
        rt = true;
        return rt;
    }

    /**
     * loadData calls this before refilling because copyMapIds, names and the other append-built
     * arrays grow from whatever they hold, so they must start from null.
     */
    private static void clearStaticCache() {
        copyMapIds = null;
        names = null;
        levels = null;
        mapNames = null;
        subTitles = null;
        bgImages = null;
        bgms = null;
        difficulties = null;
        bonuses = null;
        taskHeads = null;
        conditionArr = null;
        extraRewardArr = null;
        extraIntsArr = null;
        goodsIdArr = null;
        extraIntsA = null;
        extraIntsB = null;
        extraStrings = null;
        goodsIds = null;
    }

    /**
     * Reads /bin/s<id>e.txt and keeps at most one start event (type 1) and one end event (type 2).
     * A later matching block overwrites an earlier one. A missing file leaves both null.
     */
    private void loadEvents() {
        startEvent = null;
        endEvent = null;
        String text = Tools.readTextResource("/bin/s" + getId() + "e.txt");
        if (text != null) {
            DebugLog.logCall(logTag, "readEventFile", "当前已经过的最新副本编号="
                    + GameData.getInstance().copyMapNum);
            DebugLog.logCall(logTag, "readEventFile", "当前已经过的最新副本波数="
                    + GameData.getInstance().copyMapKillTimes);
            // The count of blocks named event1: ... event1End, event2: ... event2End and so on; a
            // block that is missing is skipped.
            short eventAmount = Tools.getShortValue(text, "eventAmount");
            for (byte k = 0; k < eventAmount; k++) {
                String eventBody = Tools.substringBetween(text, "event" + (k + 1) + ":",
                        "event" + (k + 1) + "End");
                if (eventBody != null) {
                    short typeId = Tools.getShortValue(eventBody, "id");
                    byte level = Tools.getByteValue(eventBody, "type");
                    // An event is kept while CityScene is pathing. Otherwise a type 1 event is
                    // kept when copyMapNum is below this id, or equal to it with copyMapKillTimes
                    // below 0. A type 2 event is kept when copyMapNum is below this id, or equal
                    // with copyMapKillTimes no more than getBattleState(). Any other type is kept.
                    // E.g. copyMapNum 12, id 12, battleState 2: a type 2 event is kept for kill
                    // times up to 2.
                    if (CityScene.getInstance().isPathing
                            || (level == 1 ? GameData.getInstance().copyMapNum <= getId()
                                    && (GameData.getInstance().copyMapNum != getId()
                                            || GameData.getInstance().copyMapKillTimes < 0)
                                    : level != 2 || GameData.getInstance().copyMapNum <= getId()
                                            && (GameData.getInstance().copyMapNum != getId()
                                                    || GameData.getInstance().copyMapKillTimes <= getBattleState()))) {
                        String text2 = Tools.getValue(eventBody, "name");
                        short[] itemIds = Tools.getShortArray(eventBody, "area");
                        // The file keys map to differently named fields: auto sets visible, loop
                        // sets enabled, enable sets repeatable and expand sets script.
                        boolean visible = Tools.isTrueValue(eventBody, "auto");
                        boolean enabled = Tools.isTrueValue(eventBody, "loop");
                        boolean repeatable = Tools.isTrueValue(eventBody, "enable");
                        String expand = Tools.getValue(eventBody, "expand");
                        String[][] options = Tools.parseStringTableDefault(eventBody,
                                "script:", "scriptEnd", null);
                        // A block without an area is dropped, even when it passed the test above.
                        if (itemIds != null) {
                            EscortEventData data = new EscortEventData();
                            data.talkerId = typeId;
                            data.text = text2;
                            data.gender = level;
                            data.itemIds = itemIds;
                            data.visible = visible;
                            data.enabled = enabled;
                            data.repeatable = repeatable;
                            data.options = options;
                            data.script = expand;
                            // The type read into gender decides the slot; a kept block of any
                            // other type is built but not stored.
                            if (data.gender == 1) {
                                startEvent = data;
                            } else if (data.gender == 2) {
                                endEvent = data;
                            }
                        }
                    }
                }
            }
            DebugLog.logCall(logTag, "readEventFile", "当前 副本开始事件=" + startEvent
                    + ",结束事件=" + endEvent);
        }
    }

    /**
     * Reads /bin/s<id>r.txt into the start and end sprite rows. It must run after loadEvents,
     * because hasStartEvent and hasEndEvent decide which list each group joins. loadAll keeps that
     * order.
     */
    private void loadEventSprites() {
        startSprites = null;
        endSprites = null;
        endSpriteExpands = null;
        startSpriteExpands = null;
        DebugLog.logCall(logTag, "loadEventSpriteData", "副本编号=" + getId());
        String text = Tools.readTextResource("/bin/s" + getId() + "r.txt");
        short[] roleIds = Tools.getShortArray(text, "roles");
        for (byte j = 0; roleIds != null && j < roleIds.length; j++) {
            short roleId = roleIds[j];
            // Each listed role has a block role<id>: ... role<id>End, which holds amount numbered
            // groups, group1: ... group1End and so on.
            String body = Tools.substringBetween(text, "role" + roleId + ":", "role"
                    + roleId + "End");
            if (body != null) {
                byte amount = Tools.getByteValue(body, "amount");
                for (byte k = 0; k < amount; k++) {
                    String groupBody = Tools.substringBetween(body, "group" + (k + 1) + ":",
                            "group" + (k + 1) + "End");
                    if (groupBody != null) {
                        // pos supplies x, y and an animation index as data[0..2], which
                        // getEventSprites reads as columns 1 to 3.
                        short[] data = Tools.getShortArray(groupBody, "pos");
                        int[] events = Tools.getIntArray(groupBody, "preEvent");
                        String body2 = Tools.getValue(groupBody, "walk");
                        String expand = Tools.getValue(groupBody, "expand");
                        // Direction is 0 when the group has a walk key and 1 otherwise;
                        // getEventSprites makes a sprite visible only for 1.
                        byte direction = (byte) ((body2 != null) ? 0 : 1);
                        // A preEvent of exactly {0} counts as absent, so the group joins both
                        // lists, each only if its event exists.
                        if (events != null && events.length == 1 && events[0] == 0) {
                            events = null;
                        }
                        if (events != null) {
                            for (int i = 0; i < events.length; i++) {
                                // preEvent value 1 adds the group to the start list and 2 to the
                                // end list. A list such as {1,2} adds it to both, and other values
                                // are ignored.
                                if (events[i] == 1 && hasStartEvent()) {
                                    startSprites = Tools.appendIntRow(startSprites, new int[] {
                                            roleId, data[0], data[1], data[2], direction });
                                    startSpriteExpands = Tools.appendString(startSpriteExpands, expand);
                                } else if (events[i] == 2 && hasEndEvent()) {
                                    endSprites = Tools.appendIntRow(endSprites, new int[] { roleId,
                                            data[0], data[1], data[2], direction });
                                    endSpriteExpands = Tools.appendString(endSpriteExpands, expand);
                                }
                            }
                        } else {
                            if (hasStartEvent()) {
                                startSprites = Tools.appendIntRow(startSprites, new int[] { roleId,
                                        data[0], data[1], data[2], direction });
                                startSpriteExpands = Tools.appendString(startSpriteExpands, expand);
                            }
                            if (hasEndEvent()) {
                                endSprites = Tools.appendIntRow(endSprites, new int[] { roleId,
                                        data[0], data[1], data[2], direction });
                                endSpriteExpands = Tools.appendString(endSpriteExpands, expand);
                            }
                        }
                    }
                }
            }
        }
        DebugLog.logInts2D(logTag, "loadEventSpriteData", startSprites,
                "startEventSpriteData");
        DebugLog.logStrings(logTag, "loadEventSpriteData", startSpriteExpands,
                "startEventSpriteExpand");
        DebugLog.logInts2D(logTag, "loadEventSpriteData", endSprites,
                "endEventSpriteData");
        DebugLog.logStrings(logTag, "loadEventSpriteData", endSpriteExpands,
                "endEventSpriteExpand");
    }

    /**
     * Same as the three-argument form with flag false.
     */
    public static Texture2D getHeadSprite(int copyMapId, int niDu) {
        return getHeadSprite(copyMapId, niDu, false);
    }

    // 读取 /taskhead/ 下对应副本的头顶图标
    public static Texture2D getHeadSprite(int copyMapId, int niDu, boolean flag) {
        int i = indexOf(copyMapId);
        // Returns null for an unknown id; the image name is column 9 of the row, read from
        // /taskhead/.
        return i >= 0 ? ResourcePool.getTexture("/taskhead/" + taskHeads[i], niDu, flag) : null;
    }

    /** The copy's icon in the elite copy grid (its /taskhead/ image). */
    public static Texture2D getIcon(int copyMapId, int group) {
        return getHeadSprite(copyMapId, group);
    }

    /** The same icon, grayed when gray is set, for copies not open yet. */
    public static Texture2D getGrayIcon(int copyMapId, int group, boolean gray) {
        return getHeadSprite(copyMapId, group, gray);
    }

    public static String getNameById(int copyMapId) {
        int i = indexOf(copyMapId);
        // Returns an empty string for an unknown id.
        return i >= 0 ? names[i] : "";
    }

    /**
     * Turns a JSON array of {type, id, num, amount} into rows {type, num, count}, adding into an
     * earlier row with the same type and num. If type is not 6, count is the whole amount when no
     * inventory item has that id, else only the part above its max stack. For type 6, count is 1
     * when no equip has that uid. A new row is added only for count above 0. E.g. amount 25 with
     * max stack 20 gives 5. Any exception returns null.
     */
    public static int[][] getAddGoods(JSONArray addArr) {
        int[][] rtInts = null;
        try {
            if (addArr != null) {
                for (int i = 0; i < addArr.length(); i++) {
                    JSONObject jsb = (JSONObject) addArr.get(i);
                    int addType = jsb.optInt("type");
                    int UID = jsb.optInt("id");
                    int ID = jsb.optInt("num");
                    int num = jsb.optInt("amount");
                    int rt = 0;
                    if (addType != 6) {
                        if (UID != 0) {
                            InventoryItem ii = InventoryItem.findItemById(UID);
                            if (ii == null) {
                                rt += num;
                            } else {
                                int limitNum = ii.getMaxStack();
                                if (num > 0 && num > limitNum) {
                                    rt = num - limitNum;
                                }
                            }
                        }
                    } else if (UID != 0) {
                        Equip eq = Equip.findEquipByUid(UID);
                        if (eq == null) {
                            rt++;
                        }
                    }
                    int index = -1;
                    for (int j = 0; rtInts != null && j < rtInts.length; j++) {
                        // Matches on type and the num value only, so entries with different ids
                        // but the same num add into one row.
                        if (rtInts[j][0] == addType && rtInts[j][1] == ID) {
                            index = j;
                            break;
                        }
                    }
                    if (index >= 0) {
                        rtInts[index][2] += rt;
                    } else {
                        rtInts = rt > 0 ? Tools.appendIntRow(rtInts, new int[] { addType,
                                ID, rt }) : rtInts;
                    }
                }
                DebugLog.logInts2D(logTag, "getAddGoods", rtInts, "获得增加的物品数据");
            }
        } catch (Exception e) {
            e.printStackTrace();
            rtInts = null;
        }
        return rtInts;
    }

    public static short getBonusById(int id) {
        int i = indexOf(id);
        return i >= 0 ? bonuses[i] : 0;
    }

    /**
     * Returns a new instance for each row whose bonus equals groupId and whose difficulty matches,
     * in file order. Returns null when nothing matches, when the table could not be loaded, or on
     * an exception.
     */
    public static CopyMap[] findCopyMaps(int groupId, int difficulty) {
        try {
            if (bonuses == null || difficulties == null) {
                loadData();
            }
            if (bonuses != null && difficulties != null) {
                Vector vec = new Vector();
                for (int j = 0; j < bonuses.length; j++) {
                    int groupId0 = bonuses[j];
                    int difficulty0 = difficulties[j];
                    if (groupId0 == groupId && difficulty0 == difficulty) {
                        // Each constructor runs indexOf again to find this same row.
                        vec.addElement(new CopyMap(copyMapIds[j]));
                    }
                }
                CopyMap[] copyMapArr = null;
                if (vec.size() > 0) {
                    copyMapArr = new CopyMap[vec.size()];
                    vec.copyInto(copyMapArr);
                }
                return copyMapArr;
            }
            DebugLog.logCall(logTag, "getCopyMapArr", "数组为空");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds copyMapId to the city's list and ignores duplicates. A city seen for the first time is
     * appended to cityIds along with a new one-element row.
     */
    public static void addCityCopy(int cityId, int copyMapId) {
        int index0 = indexOfCity(cityId);
        if (index0 >= 0) {
            if (!Tools.containsInt(cityCopyIds[index0], copyMapId)) {
                cityCopyIds[index0] = Tools.appendInt(cityCopyIds[index0], copyMapId);
            }
        } else {
            cityIds = Tools.appendInt(cityIds, cityId);
            int[] sortedIds = Tools.appendInt(null, copyMapId);
            cityCopyIds = Tools.appendIntRow(cityCopyIds, sortedIds);
        }
    }

    public static boolean isPassed(int copyMapId) {
        // The placeholder score 0 stored by tryUnlock does not count, and the -1 for an unscored
        // id does not either.
        return getScore(copyMapId) > 0;
    }

    public static void markCleared(int copyMapId) {
        if (!Tools.containsInt(clearedIds, copyMapId)) {
            clearedIds = Tools.appendInt(clearedIds, copyMapId);
        }
    }

    /**
     * Overwrites the value of key i in place, or appends a new {i, value} row.
     */
    public static void initExtra(int i, int extraValue) {
        int index = CommonUtils.indexOfInColumn(extraValues, 0, i);
        if (index >= 0) {
            extraValues[index][1] = extraValue;
        } else {
            extraValues = Tools.appendIntRow(extraValues, new int[] { i,
                    extraValue });
        }
    }

    /**
     * Updates the first row with key i; when there is none, initExtra searches again and appends.
     */
    public static void updateExtra(int i, int v) {
        boolean matched = false;
        if (extraValues != null) {
            for (int j = 0; j < extraValues.length; j++) {
                if (extraValues[j][0] == i) {
                    extraValues[j][1] = v;
                    matched = true;
                    break;
                }
            }
        }
        if (!matched) {
            initExtra(i, v);
        }
    }

    /**
     * Ids of the cities whose copy list the server has sent (801 replies mark them with
     * markCleared), in the order they arrived.
     */
    public static int[] getOpenedCityNums() {
        // Returns the live array, so changes made by markCleared or resetAll show through it; null
        // while empty.
        return clearedIds;
    }

    public static boolean isCleared(int copyMapId) {

        return Tools.containsInt(clearedIds, copyMapId);
    }

    public static void markSpecial(int copyMapId) {
        if (!Tools.containsInt(specialIds, copyMapId)) {
            specialIds = Tools.appendInt(specialIds, copyMapId);
        }
    }

    /**
     * Keeps the highest score per id. A new id is appended to both parallel arrays, while a known
     * id changes only for a higher score. Either way the id leaves receivedIds. E.g. recording 70
     * and then 50 keeps 70.
     */
    public static void recordScore(int copyMapId, int score) {
        int index0 = CommonUtils.indexOfInt(scoredIds, copyMapId);
        if (index0 >= 0) {
            if (score > scores[index0]) {
                scores[index0] = score;
            }
        } else {
            scoredIds = Tools.appendInt(scoredIds, copyMapId);
            scores = Tools.appendInt(scores, score);
        }
        receivedIds = Tools.removeInt(receivedIds, copyMapId);
    }

    public static boolean isSpecial(int copyMapId) {
        return Tools.containsInt(specialIds, copyMapId);
    }

    public static int indexOfCity(int cityId) {
        for (int j = 0; cityIds != null && j < cityIds.length; j++) {
            if (cityIds[j] == cityId) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Removes the same index from cityIds and cityCopyIds so the two stay aligned.
     */
    public static void removeCity(int cityId) {
        int index0 = indexOfCity(cityId);
        if (index0 >= 0) {
            cityIds = Tools.removeIntAt(cityIds, index0);
            cityCopyIds = Tools.removeIntRow(cityCopyIds, index0);
        }
    }

    public static int getExtra(int i) {
        int index = CommonUtils.indexOfInColumn(extraValues, 0, i);
        // Returns 0 for an unknown key, which cannot be told apart from a stored 0.
        return index >= 0 ? extraValues[index][1] : 0;
    }

    // 未通关时返回 -1
    public static int getScore(int copyMapId) {
        int index0 = CommonUtils.indexOfInt(scoredIds, copyMapId);
        return index0 >= 0 ? scores[index0] : -1;
    }

    /**
     * Drops only the per-city lists and extra values; resetAll also drops scores and id lists.
     */
    public static void clearCityData() {
        cityIds = null;
        cityCopyIds = null;
        extraValues = null;
    }

    /**
     * Parses the tab-separated rows between data: and dataEnd once. Later calls return at once
     * while names is set. Columns 0 to 13 are id, name, level, map name, subtitle, background,
     * music, difficulty, bonus, task head image, conditions, extra rewards, extra ints and goods.
     * Columns 14 to 21 are optional. A cell of 0 (and -1 for the subtitle) leaves the entry null.
     */
    public static synchronized void loadData() {
        try {
            if (names == null) {
                String text = Tools.readTextResource("/bin/copymap.txt");
                String[][] arrs = Tools.parseStringTable(text, "data:", "dataEnd",
                        null, "\t");
                if (arrs != null) {
                    CopyMap.clearStaticCache();
                    // The per-row arrays are sized up front and written at index k; the rest are
                    // grown one entry per row with the append helpers, so both kinds end up the
                    // same length.
                    subTitles = new String[arrs.length];
                    bgImages = new String[arrs.length];
                    icons = new String[arrs.length];
                    bgms = new String[arrs.length];
                    dialogs = new String[arrs.length];
                    conditionArr = new int[arrs.length][][];
                    extraRewardArr = new int[arrs.length][][];
                    extraIntsArr = new int[arrs.length][];
                    extraIntsA = new int[arrs.length][];
                    extraIntsB = new int[arrs.length][];
                    extraStrings = new String[arrs.length];
                    goodsIds = new int[arrs.length][];
                    enemyIdArr = new int[arrs.length][][];
                    enemyPosArr = new int[arrs.length][][];
                    sortOrders = new byte[arrs.length];
                    for (int k = 0; k < arrs.length; k++) {
                        copyMapIds = Tools.appendInt(copyMapIds,
                                Tools.parseInt(arrs[k][0]));
                        names = Tools.appendString(names, arrs[k][1]);
                        levels = Tools.appendInt(levels, Tools.parseInt(arrs[k][2]));
                        mapNames = Tools.appendString(mapNames, arrs[k][3]);
                        if (!arrs[k][4].equals("-1") && !arrs[k][4].equals("0")) {
                            subTitles[k] = arrs[k][4];
                        }
                        if (!arrs[k][5].equals("0")) {
                            bgImages[k] = arrs[k][5];
                        }
                        if (!arrs[k][6].equals("0")) {
                            bgms[k] = arrs[k][6];
                        }
                        difficulties = Tools.appendByte(difficulties,
                                Tools.parseInt(arrs[k][7]));
                        bonuses = Tools.appendShort(bonuses,
                                Tools.parseInt(arrs[k][8]));
                        taskHeads = Tools.appendString(taskHeads, arrs[k][9]);
                        if (!arrs[k][10].equals("0")) {
                            conditionArr[k] = Tools.splitToIntTable(arrs[k][10],
                                    "|", ",");
                        }
                        if (!arrs[k][11].equals("0")) {
                            extraRewardArr[k] = Tools.splitToIntTable(arrs[k][11],
                                    "|", ",");
                        }
                        if (!arrs[k][12].equals("0")) {
                            extraIntsArr[k] = Tools.splitToInts(arrs[k][12], ",");
                        }
                        goodsIdArr = Tools.appendIntRow(goodsIdArr, Tools
                                .splitToInts(arrs[k][13], ","));
                        // Optional columns are checked against the row length, so a shorter row
                        // leaves those entries null, or 0 for sortOrders.
                        if (arrs[k].length >= 15 && !arrs[k][14].equals("0")) {
                            extraIntsA[k] = Tools.splitToInts(arrs[k][14], ",");
                        }
                        if (arrs[k].length >= 16 && !arrs[k][15].equals("0")) {
                            extraIntsB[k] = Tools.splitToInts(arrs[k][15], ",");
                        }
                        if (arrs[k].length >= 17 && !arrs[k][16].equals("0")) {
                            extraStrings[k] = arrs[k][16];
                        }
                        if (arrs[k].length >= 18 && !arrs[k][17].equals("0")) {
                            goodsIds[k] = Tools.splitToInts(arrs[k][17], ",");
                        }
                        if (arrs[k].length >= 19 && !arrs[k][18].equals("0")) {
                            int[][] enemyGroup = Tools.splitToIntTable(arrs[k][18],
                                    "|", ",");
                            // 成对出现: 怪物编号行, 站位行
                            for (int i2 = 0; i2 < enemyGroup.length; i2 += 2) {
                                enemyIdArr[k] = Tools.appendIntRow(enemyIdArr[k],
                                        enemyGroup[i2]);
                                enemyPosArr[k] = Tools
                                        .appendIntRow(enemyPosArr[k],
                                                enemyGroup[i2 + 1]);
                            }
                        }
                        if (arrs[k].length >= 20 && !arrs[k][19].equals("0")) {
                            icons[k] = arrs[k][19];
                        }
                        // Column 20 is parsed even when it is 0, unlike the other optional
                        // columns.
                        if (arrs[k].length >= 21) {
                            sortOrders[k] = Tools.parseByte(arrs[k][20]);
                        }
                        if (arrs[k].length >= 22 && !arrs[k][21].equals("0")) {
                            dialogs[k] = arrs[k][21];
                        }
                    }
                }
            }
        } catch (Exception e) {
            // An exception after the first row has been appended leaves names set, so later calls
            // do not parse the file again.
            e.printStackTrace();
        }
    }

    /**
     * Clears all player progress and the city and extra data, but keeps the parsed table.
     */
    public static void resetAll() {
        clearedIds = null;
        scoredIds = null;
        scores = null;
        receivedIds = null;
        specialIds = null;
        cityIds = null;
        cityCopyIds = null;
        extraValues = null;
    }

    /**
     * Returns -1 for ids of 0 or less, and when the table is absent; otherwise it searches
     * linearly for the first matching row.
     */
    private static int indexOf(int copyMapId) {
        loadData();
        for (int i = 0; copyMapId > 0 && copyMapIds != null
                && i < copyMapIds.length; i++) {
            if (copyMapIds[i] == copyMapId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Gathers the distinct column-0 ids from each listed monster's effect grid, over the distinct
     * monsters from getEnemyCounts, in first-seen order; null when there are none.
     */
    public int[] getEnemyIds() {
        int[] ids = null;
        int[][] counts = getEnemyCounts();
        for (byte k = 0; counts != null && k < counts.length; k++) {
            int enemyId = counts[k][0];
            int[][] effectIds = BattleManager2.getMonsterEffectGrid(enemyId);
            for (int pos = 0; effectIds != null && pos < effectIds.length; pos++) {
                int effectId = effectIds[pos][0];
                if (CommonUtils.indexOfInt(ids, effectId) < 0) {
                    ids = Tools.appendInt(ids, effectId);
                }
            }
        }
        return ids;
    }

    /**
     * Collects the same distinct ids as getEnemyIds, then names each as an inventory item of type
     * 2, one per line, or returns 无 when there are none.
     */
    public String describeEnemyDrops() {
        StringBuffer sb = new StringBuffer();
        int[] ids = null;
        int[][] counts = getEnemyCounts();
        for (byte k = 0; counts != null && k < counts.length; k++) {
            int enemyId = counts[k][0];
            int[][] effectIds = BattleManager2.getMonsterEffectGrid(enemyId);
            for (int pos = 0; effectIds != null && pos < effectIds.length; pos++) {
                int effectId = effectIds[pos][0];
                if (CommonUtils.indexOfInt(ids, effectId) < 0) {
                    ids = Tools.appendInt(ids, effectId);
                }
            }
        }
        if (ids != null) {
            for (byte k = 0; k < ids.length; k++) {
                InventoryItem item = new InventoryItem(2, ids[k], 1);
                sb.append(item.getName());
                if (k < ids.length - 1) {
                    sb.append("\n");
                }
            }
            String rt = "无";
            if (sb.length() > 0) {
                rt = sb.toString();
            }
            return rt;
        }
        return "无";
    }

    public int getWinExp() {
        return getBattleWinExp(mapIndex);
    }

    /**
     * Sums getMonsterField5 over every monster in every wave, counting repeats. E.g. waves
     * {{7,7},{9}} with values 10 and 30 give 50.
     */
    public int getGoldTotal() {
        int rt = 0;
        for (byte m = 0; enemies != null && m < enemies.length; m++) {
            for (byte n = 0; enemies[m] != null && n < enemies[m].length; n++) {
                int gold = BattleManager2.getMonsterField5(enemies[m][n]);
                rt += gold;
            }
        }
        return rt;
    }

    public int[][] getWinItems() {
        return getWinItemsFor(mapIndex);
    }

    /**
     * Builds reward rows from the reply of the last wave, index getEnemyCount() - 1. It adds the
     * award rows, then {3, coin} when coin is above 0, then {4, value, 1} from the scroll array,
     * then {5, gold total, 1}. The last row is added even without battleInfo.
     */
    public int[][] getAwards() {
        int[][] getArr = null;
        if (battleInfo != null) {
            int wonIndex = getEnemyCount() - 1;
            JSONObject jsb = battleInfo.optJSONObject(wonIndex);
            int[][] awards = CommonUtils.toIntMatrix(jsb, "award");
            if (awards != null) {
                for (byte k = 0; k < awards.length; k++) {
                    getArr = Tools.appendIntRow(getArr, awards[k]);
                }
            }
            int coinAmount = jsb.optInt("coin");
            if (coinAmount > 0) {
                getArr = Tools.appendIntRow(getArr, new int[] {
                        3, coinAmount });
            }
            JSONArray scrollArr = jsb.optJSONArray("scroll");
            int[][] gainArrs = getAddGoods(scrollArr);
            int panxieCount = 0;
            for (int i = 0; gainArrs != null && i < gainArrs.length; i++) {
                if (gainArrs[i][0] == 1) {
                    // Takes column 1 of the first type-1 row from getAddGoods, which holds the num
                    // value of that row.
                    panxieCount = gainArrs[i][1];
                    break;
                }
            }
            if (panxieCount > 0) {
                getArr = Tools.appendIntRow(getArr, new int[] {
                        4, panxieCount, 1 });
            }
        }
        int goldTotal = getGoldTotal();
        if (goldTotal > 0) {
            getArr = Tools.appendIntRow(getArr, new int[] { 5,
                    goldTotal, 1 });
        }
        return getArr;
    }

    /**
     * Lists the distinct goods ids from column 17 in first-seen order, each described with
     * InventoryItem.describe(1, id) and joined by a full-width comma; 无 when the row has none.
     */
    public String getGoodsDesc() {
        int[] goodsData = null;
        for (int k = 0; goodsIdsInstance != null && k < goodsIdsInstance.length; k++) {
            if (!Tools.containsInt(goodsData, goodsIdsInstance[k])) {
                goodsData = Tools.appendInt(goodsData, goodsIdsInstance[k]);
            }
        }
        if (goodsData != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (int k = 0; k < goodsData.length; k++) {
                stringBuffer.append("" + InventoryItem.describe(1, goodsData[k]));
                if (k < goodsData.length - 1) {
                    stringBuffer.append("，");
                }
            }
            return stringBuffer.toString();
        }
        return "无";
    }

    public boolean hasStartEvent() {
        return startEvent != null;
    }

    public boolean hasEndEvent() {
        return endEvent != null;
    }

    public boolean isBattleWon() {
        return isBattleWonAt(mapIndex);
    }

    /**
     * Applies getAwards by type: 1 adds money, 2 adds the read value, 3 adds gold ingots, and 5
     * gives exp to each battle role when above 0. Other types, 4 included, are not applied here.
     * Returns true when any role levels up.
     */
    public boolean giveAwards() {
        int[][] awards = getAwards();
        boolean upgrade = false;
        for (int b = 0; awards != null && b < awards.length; b++) {
            if (awards[b][0] == 1) {
                GameData.getInstance().addMoney(803, 1, awards[b][1]);
            } else if (awards[b][0] == 2) {
                GameData.getInstance().addReadValue(803, 1, awards[b][1]);
            } else if (awards[b][0] == 3) {
                GameData.getInstance().addGoldIngot(803, 1, awards[b][1]);
            } else if (awards[b][0] != 4 && awards[b][0] == 5 && awards[b][1] > 0) {
                Partner2[] activePartners = GameData.getInstance()
                        .getBattleRoles(GameData.getInstance().roles);
                for (int i = 0; activePartners != null && i < activePartners.length; i++) {
                    if (activePartners[i].addExp((long) awards[b][1], 4)) {
                        upgrade = true;
                    }
                }
            }
        }
        return upgrade;
    }

    /**
     * Applies the scroll array of the last wave's reply to goods, so setBattleInfo must already
     * hold that wave.
     */
    public void removeScroll() {
        int wonIndex = getEnemyCount() - 1;
        GoodsItem.updateGoods(803, 1, battleInfo.optJSONObject(wonIndex)
                .optJSONArray("scroll"));
    }

    public int getId() {
        return copyMapId;
    }

    /**
     * Stores the reply at index k and creates the array on first use. org.json pads any gap with
     * nulls, and a reader of a padded index gets a null object.
     */
    public void setBattleInfo(JSONObject jsb, int k) {
        try {
            if (battleInfo == null) {
                battleInfo = new JSONArray();
            }
            battleInfo.put(k, jsb);
            for (int i = 0; i < battleInfo.length(); i++) {
                DebugLog.logCall(logTag, "setBattleInfo", "i=" + i + "="
                        + battleInfo.optJSONObject(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getMapName() {
        return mapName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getBgImage() {
        return bgImage;
    }

    public String getBgm() {
        return bgm;
    }

    public String getIcon() {
        return icon;
    }

    public String getDialog() {
        return dialog;
    }

    public byte getDifficulty() {
        return difficulty;
    }

    public short getBonus() {
        return bonus;
    }

    /**
     * True only between tryUnlock opening this copy and either recordScore or markReceived taking
     * it out.
     */
    public boolean isReceived() {
        return Tools.containsInt(receivedIds, copyMapId);
    }

    public void markReceived() {
        receivedIds = Tools.removeInt(receivedIds, copyMapId);
    }

    /**
     * When the stored wave number reaches the wave count on difficulty 2, the copy is recorded for
     * today under its bonus, used as a city id. E.g. with 3 waves, passing 3 records it.
     */
    public void setBattleState(int wonIndex) {
        battleState = (byte) wonIndex;
        if (getBattleState() >= getEnemyCount() && getDifficulty() == 2) {
            CopyMap.addCityCopy(bonus, copyMapId);
        }
    }

    /**
     * Returns true when any score exists. For an unscored copy it returns false only when
     * meetsConditions fails; otherwise it stores score 0 and marks the copy received once.
     */
    public boolean tryUnlock() {
        boolean rt = true;
        int score = getScore(copyMapId);
        if (score < 0) {
            if (meetsConditions()) {
                if (!Tools.containsInt(receivedIds, copyMapId)) {
                    // recordScore removes the id from receivedIds, so the append on the next line
                    // has to come after it.
                    CopyMap.recordScore(copyMapId, 0);
                    receivedIds = Tools.appendInt(receivedIds, copyMapId);
                }
            } else {
                rt = false;
            }
        }
        return rt;
    }

    public boolean hasBattleSoul(int wonIndex) {
        return getBattleSoul(wonIndex) > 0;
    }

    /**
     * Returns -1 when no replies are stored; wonIndex is 1-based.
     */
    public int getBattleResult(int wonIndex) {
        int result = -1;
        if (battleInfo != null) {
            DebugLog.logCall(logTag, "getBattleResult", "第" + wonIndex + "波");
            JSONObject jsb = battleInfo.optJSONObject(wonIndex - 1);
            result = jsb.optInt("result");
            DebugLog.logCall(logTag, "getBattleResult", "当前第" + wonIndex
                    + "波战斗结果为" + result);
        }
        return result;
    }

    /**
     * Builds a text summary of this copy, finished and accepted tasks, scores and per-city copies,
     * separated with \r, and writes it through ActLogger.
     */
    public void printDebugInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("当前副本编号=" + copyMapId).append("，名称=" + name);
        sb.append("\r已结束的任务编号有：");
        int[] finishedIds = TaskData.manager.getFinishedIds();
        for (int i = 0; finishedIds != null && i < finishedIds.length; i++) {
            sb.append(finishedIds[i]);
            if (i != finishedIds.length - 1) {
                sb.append("，");
            }
        }
        sb.append("\r已接受的任务编号有：");
        TaskItem[] taskItems = TaskData.manager.getTasks();
        for (int i = 0; taskItems != null && i < taskItems.length; i++) {
            if (taskItems[i] != null && taskItems[i].getState() == 2) {
                // Only tasks whose state is 2 are listed.
                sb.append(taskItems[i].id + "，");
            }
        }
        sb.append("\r已通关的副本编号有：");
        for (int i = 0; scoredIds != null && i < scoredIds.length; i++) {
            sb.append("副本编号=" + scoredIds[i] + "，评分=" + scores[i]);
            if (i != scoredIds.length - 1) {
                sb.append("\r");
            }
        }
        sb.append("\r今天打过的精英副本的每个城市对应的精英副本编号有：");
        for (int i = 0; cityIds != null && i < cityIds.length; i++) {
            sb.append("城市" + cityIds[i] + "有");
            for (int j = 0; cityCopyIds[i] != null && j < cityCopyIds[i].length; j++) {
                sb.append(cityCopyIds[i][j] + "");
                if (j != cityCopyIds[i].length - 1) {
                    sb.append(",");
                }
            }
            if (i != cityIds.length - 1) {
                sb.append("\r");
            }
        }
        ActLogger.logToFile("副本bug测试", 0, 0, sb.toString(), false);
    }

    /**
     * Uses bonus as the city id, matching what setBattleState records.
     */
    public boolean isCityCopyDone() {
        int index0 = indexOfCity(bonus);
        return index0 >= 0 && Tools.containsInt(cityCopyIds[index0], copyMapId);
    }

    public int[] getBattleRandom(int wonIndex) {
        int[] itemIds = null;
        if (battleInfo != null) {
            DebugLog.logCall(logTag, "getBattleRandom", "第" + wonIndex + "波");
            JSONObject jsb = battleInfo.optJSONObject(wonIndex - 1);
            itemIds = CommonUtils.getIntArray(jsb, "random");
        }
        return itemIds;
    }

    public int getBattleWinExp(int wonIndex) {
        int winExp = 0;
        if (battleInfo != null) {
            JSONObject jsb = battleInfo.optJSONObject(wonIndex - 1);
            winExp = jsb.optInt("exp");
            DebugLog.logCall(logTag, "getBattleWinExp", "当前第" + wonIndex
                    + "波战斗经验为" + winExp);
        }
        return winExp;
    }

    /**
     * Gives 1 star for scores 1 to 59, 2 for 60 to 80 and 3 for 81 to 100. Every other score gives
     * 0, including the -1 for unscored, the placeholder 0 and anything above 100. E.g. 80 gives 2
     * and 81 gives 3.
     */
    public byte getStarRating() {
        int score = getScore(copyMapId);
        return score < 60 && score > 0 ? (byte) 1
                : score >= 60 && score <= 80 ? (byte) 2
                        : score > 80 && score <= 100 ? (byte) 3 : 0;
    }

    /**
     * Returns 0 without battleInfo; wonIndex is 1-based.
     */
    public int getBattleSoul(int wonIndex) {
        return battleInfo != null ? battleInfo.optJSONObject(wonIndex - 1)
                .optInt("soul") : 0;
    }

    /**
     * Keeps only the type-2 rows of the wave's stuff array, as {num, count}; null when there are
     * none or no replies are stored.
     */
    public int[][] getBattleStuff(int wonIndex) {
        int[][] stuffArr = null;
        if (battleInfo != null) {
            JSONArray stuffJsa = battleInfo.optJSONObject(wonIndex - 1)
                    .optJSONArray("stuff");
            int[][] strArr = null;
            strArr = getAddGoods(stuffJsa);
            for (int k = 0; strArr != null && k < strArr.length; k++) {
                if (strArr[k][0] == 2) {
                    stuffArr = Tools.appendIntRow(stuffArr, new int[] { strArr[k][1],
                            strArr[k][2] });
                }
            }
            DebugLog.logInts2D(logTag, "getBattleStuff", stuffArr, "battleStuff");
        }
        return stuffArr;
    }

    /**
     * Puts {2, soul} first when soul is above 0, then one {1, num, count} per stuff row.
     * isBattleWonAt reads type 2 back as soul. An exception is printed and returns whatever rows
     * were built before it.
     */
    public int[][] getWinItemsFor(int wonIndex) {
        int[][] winItems = null;
        try {
            int soul = getBattleSoul(wonIndex);
            if (soul > 0) {
                winItems = Tools.appendIntRow(winItems, new int[] {
                        2, soul });
            }
            int[][] stuffs = getBattleStuff(wonIndex);
            if (stuffs != null) {
                for (byte i = 0; i < stuffs.length; i++) {
                    winItems = Tools.appendIntRow(winItems, new int[] {
                            1, stuffs[i][0], stuffs[i][1] });
                }
            }
            DebugLog.logInts2D(logTag, "getBattleWinItem", winItems, "itemArr");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return winItems;
    }

    public int getBattleGrade(int wonIndex) {
        int level = 0;
        if (battleInfo != null) {
            DebugLog.logCall(logTag, "getBattleGrade", "第" + wonIndex + "波");
            JSONObject jsb = battleInfo.optJSONObject(wonIndex - 1);
            DebugLog.logCall(logTag, "getBattleGrade", "jsonObject=" + jsb);
            level = jsb.optInt("grade");
        }
        return level;
    }

    /**
     * Enemy areas come first, then events, then event sprites, which depend on the events being
     * loaded.
     */
    public void loadAll() {
        loadEnemies();
        loadEvents();
        loadEventSprites();
    }

    /**
     * Reads the scene<id>: ... scene<id>End block of /bin/enemyarea.txt as tab-separated rows.
     * Column 0 is the direction, 1 the role id, 4 a rect x,y,width,height and 5 the auto flag;
     * columns 2 and 3 are not read. The wave data in enemies and enemyPositions comes from the
     * constructor and is only logged here.
     */
    private void loadEnemies() {
        enemyIds = null;
        enemyDirs = null;
        enemyRoleIds = null;
        enemyRects = null;
        enemyAuto = null;
        String body = Tools.readTextResource("/bin/enemyarea.txt");
        String[][] table = Tools.parseStringTable(body, "scene" + copyMapId
                + ":", "scene" + copyMapId + "End", null, "\t");
        for (byte k = 0; table != null && k < table.length; k++) {
            enemyDirs = Tools.appendByte(enemyDirs, Tools.parseByte(table[k][0]));
            enemyRoleIds = Tools.appendInt(enemyRoleIds, Tools
                    .parseInt(table[k][1]));
            enemyRects = Tools.appendShortRow(enemyRects, Tools.splitToShorts(
                    table[k][4], ","));
            enemyAuto = Tools.appendByte(enemyAuto, Tools.parseByte(table[k][5]));
        }
        DebugLog.logInts2D(logTag, "loadMapEnemyData", enemies,
                "当前副本怪物");
        DebugLog.logInts2D(logTag, "loadMapEnemyData", enemyPositions,
                "当前副本怪物站位");
    }

    /**
     * 开始/结束
     */
    public Sprite2[] getEventSprites(int type) {
        int[][] spriteData = null;
        String[] spriteExpand = null;
        if (type == 1) {
            if (hasStartEvent()) {
                spriteData = startSprites;
                spriteExpand = startSpriteExpands;
            }
        } else if (type == 2 && hasEndEvent()) {
            spriteData = endSprites;
            spriteExpand = endSpriteExpands;
        }
        DebugLog.logInts2D(logTag, "loadEventSprite", spriteData, "spriteData");
        DebugLog.logStrings(logTag, "loadEventSprite", spriteExpand,
                "spriteExpand");
        Vector vec = new Vector();
        for (byte k = 0; spriteData != null && k < spriteData.length; k++) {
            int roleId = spriteData[k][0];
            int posX = spriteData[k][1];
            int posY = spriteData[k][2];
            int animIdx = spriteData[k][3];
            byte direction = (byte) spriteData[k][4];
            EventNpc sprite = null;
            // Role 1 is the current player role, whose label and role file are copied; a file name
            // without a slash is read from /role/.
            if (roleId == 1) {
                sprite = (EventNpc) CityScene.getInstance().findEntity(roleId, 4);
                if (sprite == null) {
                    sprite = new EventNpc(1, 18);
                    sprite.label = GameData.getInstance().roles[GameData.roleIndex].label;
                    sprite.label2 = GameData.getInstance().roles[GameData.roleIndex].roleFile;
                    SpriteAnimation body = new SpriteAnimation();
                    if (sprite.label2 != null && sprite.label2.indexOf("/") < 0) {
                        body.loadData("/role/" + sprite.label2, "pics", 18);
                    } else {
                        body.loadData(sprite.label2, "pics", 18);
                    }
                    sprite.setBody(body);
                }
                sprite.setAction(animIdx);
                if (spriteExpand != null
                        && !CommonUtils.isNullOrEmpty(spriteExpand[k])) {
                    Tools.split2(spriteExpand[k], ",");
                    // The current animation index is saved in actRestoreId before the body is
                    // swapped for a battle sprite.
                    sprite.actRestoreId = (byte) sprite.owner.getAnimIndex();
                    SpriteAnimation state = new SpriteAnimation();
                    state.loadData("/battle/"
                            + GameData.getInstance().roles[GameData.roleIndex]
                                    .getBattleSprite(), "pics", 18);
                    sprite.setBody(state);
                    // For role 1 the whole expand string is parsed as the action. Other roles
                    // below read it as file, flip flag and action, e.g. a,1,3.
                    sprite.setAction(Tools.parseByte(spriteExpand[k]));
                    sprite.visible2 = true;
                }
            } else {
                sprite = (EventNpc) CityScene.getInstance().findEntity(roleId, 4);
                if (sprite == null) {
                    sprite = new EventNpc(roleId, 18);
                }
                sprite.setAction(animIdx);
                if (spriteExpand != null
                        && !CommonUtils.isNullOrEmpty(spriteExpand[k])) {
                    String[] spriteParts = Tools.split2(spriteExpand[k], ",");
                    sprite.actRestoreId = (byte) sprite.owner.getAnimIndex();
                    String driveFilename = spriteParts[0];
                    sprite.owner.loadData("/battle/" + driveFilename, "pics", 18);
                    byte flipX = Tools.parseByte(spriteParts[1]);
                    sprite.owner.setFlipX(flipX == 1);
                    sprite.setAction(Tools.parseByte(spriteParts[2]));
                    sprite.visible2 = true;
                }
            }
            sprite.setPosition(posX, posY);
            // Only rows whose direction is 1, meaning no walk key, start visible.
            sprite.setVisible(direction == 1);
            vec.addElement(sprite);
        }
        Sprite2[] sprites = null;
        if (vec.size() > 0) {
            sprites = new Sprite2[vec.size()];
            vec.copyInto(sprites);
        }
        return sprites;
    }

    public byte getBattleState() {
        return battleState;
    }

    /**
     * Gives the wave's exp to every battle role and returns true when any levels up. It then adds
     * the soul from type-2 win items and applies the wave's stuff array to goods. battleInfo must
     * already hold that wave, and wonIndex is 1-based.
     */
    public boolean isBattleWonAt(int wonIndex) {
        Partner2[] roleArr = GameData.getInstance().getBattleRoles(
                GameData.getInstance().roles);
        int winExp = getBattleWinExp(wonIndex);
        boolean upgrade = false;
        for (int k = 0; roleArr != null && k < roleArr.length; k++) {
            if (roleArr[k].addExp((long) winExp, 2)) {
                upgrade = true;
            }
        }
        int[][] winItems = getWinItemsFor(wonIndex);
        for (int k = 0; winItems != null && k < winItems.length; k++) {
            if (winItems[k][0] != 1 && winItems[k][0] == 2) {
                GameData.getInstance().addSoulValue(803, 1, winItems[k][1]);
            }
        }
        GoodsItem.updateGoods(803, 1,
                battleInfo.optJSONObject(wonIndex - 1).optJSONArray("stuff"));
        return upgrade;
    }

    public byte getEnemyCount() {
        // Truncated to a byte.
        return enemies != null ? (byte) enemies.length : (byte) 0;
    }

    /**
     * Creates one AutoPathSprite per wave k, using the row-k entries that loadEnemies filled, so
     * that must have run first. The sprite stands and paths at the center of rect k: x + w/2, y +
     * h/2, e.g. {100,40,60,20} gives (130,50).
     */
    public Sprite2[] createEnemySprites() {
        Vector vec = new Vector();
        for (int k = 0; enemies != null && k < enemies.length; k++, k = (byte) k) {
            byte direction = enemyDirs[k];
            int roleId = enemyRoleIds[k];
            int[] enemyId = enemies[k];
            int[] enemyPosition = enemyPositions[k];
            short[] hitRect = enemyRects[k];
            String body = EventNpc.getBody(roleId);
            String fileName = "/role/enemy01.av";
            // /role/enemy01.av is used when EventNpc has no body for the role or the body is
            // empty.
            if (body != null && !body.equals("")) {
                fileName = "/role/" + body;
            }
            byte hasHitRect = enemyAuto[k];
            short[] rect = {
                    (short) (hitRect[0] + hitRect[2] / 2),
                    (short) (hitRect[1] + hitRect[3] / 2) };
            SpriteAnimation bodies = new SpriteAnimation();
            bodies.loadData(fileName, "pics", 12);
            AutoPathSprite sprite = new AutoPathSprite();
            // Serials start at -3 for wave 0.
            sprite.serial = (short) (k - 3);
            sprite.setBody(bodies);
            sprite.setPosition(rect[0], rect[1]);
            sprite.pathPoints = new short[] { rect[0], rect[1] };
            byte randomFlag = (byte) CommonUtils.randomInt(0, 1);
            sprite.setAction(0);
            sprite.setStep(AutoPathSprite.STEP_SIZE);
            sprite.hitRect = hitRect;
            sprite.hasHitRect = (hasHitRect == 1);
            // The wave's monster ids go into cachedPos and their positions into cachedSize.
            sprite.cachedPos = enemyId;
            sprite.cachedSize = enemyPosition;
            vec.addElement(sprite);
        }
        Sprite2[] sprites = null;
        if (vec.size() > 0) {
            sprites = new Sprite2[vec.size()];
            vec.copyInto(sprites);
        }
        return sprites;
    }

    /**
     * One line per distinct monster in the form name, level, 级 x count, taken from getEnemyCounts.
     */
    public String describeEnemies() {
        StringBuffer sb = new StringBuffer();
        int[][] counts = getEnemyCounts();
        for (byte k = 0; counts != null && k < counts.length; k++) {
            int id = counts[k][0];
            String name = BattleManager2.getMonsterName(id);
            int level = BattleManager2.getMonsterField6(id);
            sb.append(name).append(level).append("级 x" + counts[k][1]);
            if (k < counts.length - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * Counts each monster id over all waves as {id, count} rows in first-seen order. E.g.
     * {{7,7},{9}} gives {{7,2},{9,1}}; null when there are no waves.
     */
    public int[][] getEnemyCounts() {
        int[][] counts = null;
        if (enemies == null) {
            loadEnemies();
        }
        for (byte m = 0; enemies != null && m < enemies.length; m++) {
            for (byte n = 0; enemies[m] != null && n < enemies[m].length; n++) {
                int id = enemies[m][n];
                int index = CommonUtils.indexOfInColumn(counts, 0, id);
                if (index < 0) {
                    counts = Tools.appendIntRow(counts, new int[] { id, 1 });
                } else {
                    counts[index][1] = counts[index][1] + 1;
                }
            }
        }
        return counts;
    }
}
