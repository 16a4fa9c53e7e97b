/*
 * Mount data for a Partner2: a static table read into parallel arrays indexed by row, plus
 * instances that copy one row and add their own level, exp, ride flag and ottype. loadMountTable
 * must run before any MountData is built, because the constructor finds its row by id in that
 * table; with no table or no matching id the row fields keep their defaults, so maxLevel is 0. The
 * static helpers attach an instance to a partner, set the partner's slotFlag and load its ride
 * animation. The attribute getters derive values from level and row values, with -1 marking a term
 * the row leaves out.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.util.Tools;

import org.json.JSONObject;

public class MountData {
    /**
     * Mount ids parsed as bytes; loadTableRow compares the int id against these.
     */
    public static byte[] ids;
    public static String[] names;
    public static int[] types;
    /**
     * Copied into nextId, the id of the next quality; 0 means none, which refreshStats treats as
     * no upgrade.
     */
    public static int[] values;
    public static String[] descs;
    /**
     * Copied into maxLevel, the cap on level for levelUp and the attribute getters.
     */
    public static int[] costs;
    /**
     * One int row per mount, indexed by level in getCurrentBonusA.
     */
    public static int[][] bonusA;
    public static int[][] bonusB;
    public static int[][] bonusC;
    public static int[] stepA;
    public static int[] stepB;
    public static int[] baseA;
    public static int[] growthA;
    public static int[] baseB;
    public static int[] baseC;
    public static int[] baseD;
    public static int[] extraA;
    public static int[] extraB;
    public static int[] extraC;
    private static final String TAG = MountData.class.getSimpleName() + " ";
    private int id;
    private int level;
    private String name;
    private int typeId;
    private int nextId;
    private String desc;
    private int maxLevel;
    private int[] bonusARow;
    private int[] bonusBRow;
    private int[] bonusCRow;
    private int stepAValue;
    private int stepBValue;
    private int baseAValue;
    private int growthAValue;
    private int baseBValue;
    private int baseCValue;
    private int extraBValue;
    private int baseDValue;
    private int extraAValue;
    private int extraCValue;
    /**
     * Filled from the JSON key "fail" by parseMount.
     */
    private int exp;
    private boolean rided;
    private int ottype;

    /**
     * Level and exp both start at 0; the ride flag and ottype keep their defaults until set.
     */
    public MountData(int mountId) {
        this.id = mountId;
        this.level = 0;
        loadTableRow(mountId);

        this.exp = 0;
    }

    /**
     * Replaces any existing mount with a fresh level-0 instance whose ride flag is false; the
     * mounted argument only goes to the partner, so refreshStats sets the flag afterwards.
     */
    public static void attachMount(int mountId, boolean mounted, Partner2 partner, int group) {
        partner.mount = new MountData(mountId);
        partner.slotFlag = mountId;
        partner.rideAni = partner.loadMountAni(partner.slotFlag, group);
        partner.setMounted(mounted);
    }

    public static void initMountWithTask(Partner2 partner, int group) {
        // Does nothing until the table is loaded. Otherwise it uses the first table row.
        if (ids == null) return;
        partner.mount = new MountData(ids[0]);
        partner.slotFlag = ids[0];
        // The animation load and unmounting run later on the game view's queue, so rideAni is not
        // yet set when this returns.
        App.getInstance().getGameView().queueRunnable(new MountRefreshTask(partner, group));
    }

    public static void parseMount(JSONObject json, Partner2 partner, int group) {
        DebugLog.logVerbose("坐骑", "object = " + json);
        if ((json == null) || (partner == null)) {
            return;
        }
        try {
            // optInt gives 0 for a missing key, so an absent "rided" leaves the mount unridden.
            int mountId = json.optInt("num");
            int strengthLevel = json.optInt("strelv");
            int ottype = json.optInt("ottype");
            int exp = json.optInt("fail");
            int rided = json.optInt("rided");

            partner.mount = new MountData(mountId);
            partner.mount.setLevel(strengthLevel);
            partner.mount.setOttype(ottype);
            partner.mount.setExp(exp);
            partner.mount.setRided(rided == 1);

            partner.slotFlag = partner.mount.getId();
            partner.rideAni = partner.loadMountAni(partner.slotFlag, group);
            partner.setMounted(partner.mount.isRided());
        } catch (Exception e) {
            // An exception here only prints, so the partner may keep a half-updated mount.
            e.printStackTrace();
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public static void loadMountTable() {
        String[][] table = null;
        if (null == table) {
            // Reads the tab-separated rows between the "mount:" and "end" markers.
            table = Tools.parseStringTable(Tools.readTextResource("/data/mount.txt"), "mount:", "end", null, "\t");
        }
        if (table == null) {
            // A failed parse keeps whatever arrays were loaded before.
            return;
        }
        // Clearing every array first makes a reload rebuild from scratch rather than append to the
        // old rows.
        ids = null;
        names = null;
        types = null;
        values = null;
        descs = null;
        costs = null;
        bonusA = null;
        bonusB = null;
        bonusC = null;
        stepA = null;
        stepB = null;
        baseA = null;
        growthA = null;
        baseB = null;
        baseC = null;
        baseD = null;
        extraA = null;
        extraB = null;
        extraC = null;
        for (int i = 0; i < table.length; i++) {
            ids = Tools.appendByte(ids, Tools.parseByte(table[i][0]));
            names = Tools.appendString(names, table[i][1]);
            types = Tools.appendInt(types, Tools.parseInt(table[i][2]));
            values = Tools.appendInt(values, (int) Tools.parseLong(table[i][3]));
            descs = Tools.appendString(descs, table[i][4]);
            costs = Tools.appendInt(costs, Tools.parseInt(table[i][5]));

            // Columns 6 to 8 hold comma-separated lists, one int per level.
            bonusA = Tools.appendIntRow(bonusA, Tools.splitToInts(table[i][6], ","));
            bonusB = Tools.appendIntRow(bonusB, Tools.splitToInts(table[i][7], ","));
            bonusC = Tools.appendIntRow(bonusC, Tools.splitToInts(table[i][8], ","));

            stepA = Tools.appendInt(stepA, Tools.parseInt(table[i][9]));
            stepB = Tools.appendInt(stepB, Tools.parseInt(table[i][10]));
            baseA = Tools.appendInt(baseA, Tools.parseInt(table[i][11]));
            growthA = Tools.appendInt(growthA, Tools.parseInt(table[i][12]));
            baseB = Tools.appendInt(baseB, Tools.parseInt(table[i][13]));
            baseC = Tools.appendInt(baseC, Tools.parseInt(table[i][14]));

            baseD = Tools.appendInt(baseD, Tools.parseInt(table[i][15]));
            extraA = Tools.appendInt(extraA, Tools.parseInt(table[i][16]));
            extraB = Tools.appendInt(extraB, Tools.parseInt(table[i][17]));
            extraC = Tools.appendInt(extraC, Tools.parseInt(table[i][18]));
        }
    }

    public static void checkUpgrade() {
        // Returns early while function 7 has sub-ids, or when the current role has no mount.
        if (FunctionMenu.getInstance().getFunctionSubIds(7) != null)
            return;
        if (GameData.getInstance().roles[GameData.roleIndex].mount == null) {
            return;
        }
        // Below max level, a notice is posted once the mount material covers this level's bonusA
        // entry; e.g. level 2 with row {10, 20, 30} needs 30.
        if (GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getMaxLevel()) {
            if (GameData.getInstance().mountStuff >= GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA())
                NoticeCenter.getInstance().addNotice("坐骑", "当前<0xffff0000>坐骑</>可强化升级，亲，快去对你的坐骑进行强化吧。", 32, GameData.getServerTime());
        } else if (GameData.getInstance().getGoldHammer() >= GameData.getInstance().roles[GameData.roleIndex].mount.getStepA()) {
            GameData.getInstance().roles[GameData.roleIndex].getLevel();
            GameData.getInstance().roles[GameData.roleIndex].mount.getStepA();
        }
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public void setRided(boolean rided) {
        this.rided = rided;
    }

    public boolean isRided() {
        return this.rided;
    }

    public int getExp() {
        return this.exp;
    }

    public void setOttype(int ottype) {
        this.ottype = ottype;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Types 0, 2, 4 and 6 are tested before ottype, so an ottype equal to one of them never
     * reaches getBonusAttrB; any other type gives 0.
     */
    public int getAttrByType(int type) {
        int attr = 0;
        if (type == 0) {
            attr = getBaseAttr();
        } else if (type == 4) {
            attr = getBonusAttr();
        } else if (type == 6) {
            attr = getBonusAttr();
        } else if (type == 2) {
            attr = getBonusAttr();
        } else if (type == this.ottype) {
            attr = getBonusAttrB();
        }
        return attr;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public void loadTableRow(int mountId) {
        // Linear scan where the first matching id wins. The bonus rows are shared with the static
        // table, not copied.
        for (int i = 0; (ids != null) && (i < ids.length); i++)
            if (mountId == ids[i]) {
                this.name = names[i];
                this.typeId = types[i];
                this.nextId = values[i];
                this.desc = descs[i];
                this.maxLevel = costs[i];

                this.bonusARow = bonusA[i];
                this.bonusBRow = bonusB[i];
                this.bonusCRow = bonusC[i];

                this.stepAValue = stepA[i];
                this.stepBValue = stepB[i];

                this.baseCValue = baseC[i];
                this.extraBValue = extraB[i];

                this.baseBValue = baseB[i];
                this.baseDValue = baseD[i];

                this.baseAValue = baseA[i];
                this.growthAValue = growthA[i];

                this.extraAValue = extraA[i];
                this.extraCValue = extraC[i];

                break;
            }
    }

    public int getCurrentBonusA() {
        int i = 0;
        // Levels outside 0 to maxLevel-1 give 0, so a maxed mount needs nothing; the row must hold
        // at least maxLevel entries.
        if ((this.level >= 0) && (this.level < this.maxLevel)) {
            i = this.bonusARow[this.level];
        }
        return i;
    }

    public void levelUp() {
        // Capped at maxLevel; calls at the cap are ignored.
        if (this.level < this.maxLevel) this.level += 1;
    }

    public String getName() {
        return this.name;
    }

    public int getId() {
        return this.id;
    }

    public int getNextQualityId() {
        return this.nextId;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getStepA() {
        return this.stepAValue;
    }

    public int getStepB() {
        return this.stepBValue;
    }

    public int getBaseAttr() {
        int i = 0;
        // Example: base 100, growth 15 and level 3 give 145. Levels above maxLevel, or negative,
        // give 0.
        if (this.level == 0) {
            i = this.baseAValue;
        } else if (this.level <= this.maxLevel) {
            i = this.baseAValue + this.level * this.growthAValue;
        }
        return i;
    }

    public int getBonusAttr() {
        int i = 0;
        if (this.level == 0) {
            // Any negative value counts as absent. Example at level 4: base 50 with step 5 gives
            // 70; base -1 with step 5 gives 20; base 50 with step -1 gives 50.
            if (this.baseBValue > -1) {
                i = this.baseBValue;
            }
        } else if (this.level <= this.maxLevel) {
            if (this.baseBValue > -1) {
                if (this.baseCValue > -1) {
                    i = this.baseBValue + this.level * this.baseCValue;
                } else {
                    i = this.baseBValue;
                }
            } else if (this.baseCValue > -1) {
                i = this.level * this.baseCValue;
            }
        }
        return i;
    }

    public int getBonusAttrB() {
        int i = 0;
        // Same rules as getBonusAttr, using baseD as the base and extraA as the per-level step.
        if (this.level == 0) {
            if (this.baseDValue > -1) {
                i = this.baseDValue;
            }
        } else if (this.level <= this.maxLevel) {
            if (this.baseDValue > -1) {
                if (this.extraAValue > -1) {
                    i = this.baseDValue + this.level * this.extraAValue;
                } else {
                    i = this.baseDValue;
                }
            } else if (this.extraAValue > -1) {
                i = this.level * this.extraAValue;
            }
        }
        return i;
    }

    public int getExtraBValue() {
        return this.extraBValue;
    }

    public String getOttypeName() {
        String name = null;
        // ottype is used as an index into Partner2.attrNames; an out-of-range value returns null.
        for (int i = 0; i < Partner2.attrNames.length; i++) {
            if (this.ottype == i) {
                name = Partner2.attrNames[i];
                break;
            }
        }
        return name;
    }

    /** 骑乘动画的路径 */
    public String getAnimPath() {
        return "/mount/mount" + this.id + ".av";
    }

    public int getTypeId() {
        return this.typeId;
    }

    public int getExtraCValue() {
        return this.extraCValue;
    }

    /** 名字颜色：按品质 */
    public int getNameColor() {
        // Type 3 and above, type 2, and anything lower each get one fixed ARGB colour.
        return this.typeId >= 3 ? 0xffa335ee : (this.typeId == 2 ? 0xff2e8fd4 : 0xff00ff00);
    }

    /**
     * 进阶：角色的坐骑换成 id 这一档的下一品质，骑乘状态不变。已是最高品质时不变。
     */
    public static void refreshStats(int id, int rideId, Partner2 partner, int group) {
        // Builds a throwaway instance only to read the next id, so the table must already be
        // loaded; rideId is used only in the log.
        int nextId = new MountData(id).getNextQualityId();
        if (nextId == 0 || partner == null) {
            return;
        }
        // The ride flag is read before attachMount replaces the mount, then set again on the new
        // one because it starts false.
        boolean rided = partner.mount != null && partner.mount.isRided();
        DebugLog.logInfo("坐骑", "进阶 " + rideId + " -> " + nextId);
        attachMount(nextId, rided, partner, group);
        partner.mount.setRided(rided);
    }
}
