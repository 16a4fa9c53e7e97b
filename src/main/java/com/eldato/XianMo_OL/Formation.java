/*
 * Loads formation definitions from a tab-separated text resource into parallel static arrays,
 * where row i of every table describes the formation whose id is ids[i]. Each instance looks its
 * row up by id and keeps references to that row's arrays, plus its own per-instance slot
 * assignments and level. A hero owns one instance per loaded row through initFormations, so
 * loadFormationData must run first or the hero gets no formations. Only one formation per hero is
 * meant to be equipped, and the active attribute queries read just the first equipped one.
 * Upgrades check three level-dependent costs taken from the stat formula rows and report the
 * outcome through the shared lastMessage.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FormationScreen;
import com.eldato.util.Tools;

public class Formation {
    private static final String TAG = Formation.class.getSimpleName() + " ";
    /**
     * Static tables are filled together by loadFormationData and stay aligned by row index; ids is
     * searched to find a row.
     */
    private static int[] ids;
    private static String[] names;
    private static int[][] attributeIdsTable;
    private static int[][][] attributeLabelTable;
    private static int[][] growthRatesTable;
    private static int[] levelCapTable;
    private static int[][][] statFormulaTable;
    private static String[] descriptions;
    private static int[] basePrices;
    private int formationId;
    private String name;
    private int[] attributeIds;
    /**
     * One entry per attributeIds entry holding the assigned slot id, or -1 while unassigned; this
     * array is created per instance, while the others are shared with the static tables.
     */
    private int[] slotAssignments;
    private int[][] attributeLabels;
    private int[] growthRates;
    private int levelCap;
    private int[][] statFormulas;
    private String description;
    private int basePrice;
    private int level = 1;
    public boolean equipped;
    public boolean selected;
    /**
     * Shared by every instance and overwritten by each upgrade call that fails or actually levels
     * up.
     */
    public static String lastMessage;

    public Formation(int idx) {
        this.formationId = idx;
        // A negative index means the id is not in the table, and every row field then keeps its
        // default, including a null slotAssignments and name.
        int i = CommonUtils.indexOfInt(ids, idx);
        if (i >= 0) {
            this.name = names[i];
            this.attributeIds = attributeIdsTable[i];
            this.slotAssignments = new int[this.attributeIds.length];
            // Every entry starts at -1, so a new formation has no active attributes.
            for (byte b1 = 0; b1 < this.slotAssignments.length; b1++) {
                this.slotAssignments[b1] = -1;
            }
            this.attributeLabels = attributeLabelTable[i];
            this.growthRates = growthRatesTable[i];
            this.levelCap = levelCapTable[i];
            this.statFormulas = statFormulaTable[i];
            this.description = descriptions[i];
            this.basePrice = basePrices[i];
            setEquipped(false);
        }
    }

    public static void initFormations(Partner2 hero) {
        if (ids != null) {
            hero.formations = new Formation[ids.length];
            for (int i = 0; i < ids.length; i++) {
                hero.formations[i] = new Formation(ids[i]);
            }
        }
    }

    /**
     * An argument of -1 matches any formation that still has an unassigned entry.
     */
    public static boolean containsHero(Partner2 hero, int slotId) {
        boolean found = false;
        for (byte b = 0; hero.formations != null && b < hero.formations.length; b++) {
            if (hero.formations[b].hasSlot(slotId)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static Formation findById(Partner2 hero, int idx) {
        if (hero.formations != null) {
            for (byte b = 0; b < hero.formations.length; b++) {
                if (hero.formations[b].formationId == idx) {
                    return hero.formations[b];
                }
            }
        }
        return null;
    }

    private void setEquipped(boolean equipped) {
        this.equipped = equipped;
    }

    public static Formation getEquipped(Partner2 hero) {
        if (hero.formations != null) {
            for (int i = 0; i < hero.formations.length; i++) {
                if (hero.formations[i].equipped) {
                    return hero.formations[i];
                }
            }
        }
        return null;
    }

    /**
     * The result runs parallel to getActiveAttributeValues because both apply the same filter in
     * the same order; for attributeIds {5,7,9} and slotAssignments {-1,3,4} this returns {7,9} and
     * the other returns {3,4}.
     */
    public static int[] getActiveAttributeIds(Partner2 hero) {
        int[] ids = null;
        if (hero.formations != null) {
            for (byte b = 0; b < hero.formations.length; b++) {
                if (hero.formations[b].equipped) {
                    // Null is returned when nothing is equipped or no entry has a slot above zero,
                    // so a slot id of 0 counts as unassigned here.
                    ids = null;
                    for (byte b1 = 0; hero.formations[b].slotAssignments != null && b1 < hero.formations[b].slotAssignments.length; b1++) {
                        if (hero.formations[b].slotAssignments[b1] > 0) {
                            ids = Tools.appendInt(ids, hero.formations[b].attributeIds[b1]);
                        }
                    }
                    break;
                }
            }
        }
        return ids;
    }

    public static int[] getActiveAttributeValues(Partner2 hero) {
        int[] values = null;
        if (hero.formations != null) {
            for (byte b = 0; b < hero.formations.length; b++) {
                if (hero.formations[b].equipped) {
                    values = null;
                    for (byte b1 = 0; hero.formations[b].slotAssignments != null && b1 < hero.formations[b].slotAssignments.length; b1++) {
                        if (hero.formations[b].slotAssignments[b1] > 0) {
                            values = Tools.appendInt(values, hero.formations[b].slotAssignments[b1]);
                        }
                    }
                    break;
                }
            }
        }
        return values;
    }

    public static void loadFormationData() {
        // The loop below grows ids, names, levelCapTable, basePrices and descriptions by
        // appending, so without this reset a second load would leave the previous rows in front
        // and break the row alignment.
        clearData();

        String[][] data = null;
        if (data == null) {
            // Rows are read between the "formation:" and "end" markers and split on tabs. Columns
            // are id, name, attribute ids, label pairs, growth rates, level cap, stat formulas,
            // base price and an optional description.
            data = Tools.parseStringTable(Tools.readTextResource("/data/formation.txt"), "formation:", "end", null, "\t");
        }
        if (data != null) {
            // The nested tables are sized from the row count up front and filled by index, while
            // the scalar columns are built by appending.
            attributeIdsTable = new int[data.length][];
            attributeLabelTable = new int[data.length][][];
            growthRatesTable = new int[data.length][];
            statFormulaTable = new int[data.length][][];
            for (int i = 0; i < data.length; i++) {
                ids = Tools.appendInt(ids, Tools.parseByte(data[i][0]));
                names = Tools.appendString(names, data[i][1]);
                attributeIdsTable[i] = Tools.splitToInts(data[i][2], ",");
                // Split first on "|" and then on ",", so each label becomes a small int array
                // whose element 0 indexes Partner2.attrNames and whose element 1 is the base
                // percentage.
                attributeLabelTable[i] = Tools.splitToIntTable(data[i][3], "|", ",");
                growthRatesTable[i] = Tools.splitToInts(data[i][4], ",");
                levelCapTable = Tools.appendInt(levelCapTable, Tools.parseByte(data[i][5]));
                statFormulaTable[i] = Tools.splitToIntTable(data[i][6], "|", ",");
                basePrices = Tools.appendInt(basePrices, Tools.parseByte(data[i][7]));
                // A row without a ninth column gets an empty description so descriptions[i]
                // stays lined up with ids[i].
                if (data[i].length >= 9) {
                    descriptions = Tools.appendString(descriptions, data[i][8]);
                } else {
                    descriptions = Tools.appendString(descriptions, "");
                }
            }
        }
    }

    private static void clearData() {
        ids = null;
        names = null;
        attributeIdsTable = null;
        attributeLabelTable = null;
        growthRatesTable = null;
        levelCapTable = null;
        statFormulaTable = null;
        descriptions = null;
        basePrices = null;
    }

    public int getFormationId() {
        return this.formationId;
    }

    public String describeBonus(int attrId, boolean forceShow) {
        String desc = "";
        // Uses level-1 for the bonus now in effect and level when forceShow is set. With level 3,
        // growth 2 and base 5 that gives 5+2*2=9, or 11 with forceShow.
        int val = this.level - 1;
        if (forceShow) {
            val = this.level;
        }
        // An empty string is returned for attrId of zero or less, or for an attribute this
        // formation lacks.
        if (attrId > 0) {
            for (byte b = 0; this.attributeIds != null && b < this.attributeIds.length; b++) {
                if (this.attributeIds[b] == attrId) {
                    if (this.attributeLabels != null) {
                        desc = Partner2.attrNames[this.attributeLabels[b][0]] + "+" + (val * this.growthRates[b] + this.attributeLabels[b][1]) + "%";
                    }
                    break;
                }
            }
        }
        return desc;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Writes slotId into the entry for attrId only; any other entry already holding that slot id
     * keeps it.
     */
    public void assignSlot(int slotId, int attrId) {
        if (this.slotAssignments != null) {
            for (byte b = 0; this.attributeIds != null && b < this.attributeIds.length; b++) {
                if (this.attributeIds[b] == attrId) {
                    this.slotAssignments[b] = slotId;
                    break;
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: the level requirement from getAttack against the role's level,
     * then the money cost from getDefense, then the reading cost from getHealth. The first check
     * that fails sets lastMessage and returns false.
     */
    public boolean upgrade(boolean dryRun) {
        int cost;
        boolean result = false;
        // Once level reaches levelCap no cost is evaluated.
        if (this.level < this.levelCap) {
            if (getAttack() > GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
                lastMessage = "主角等级有待提升！";
            } else {
                cost = getDefense();
                if (cost > GameData.getInstance().getMoney()) {
                    lastMessage = "当前铜钱不足！";
                } else {
                    int readCost = getHealth();
                    if (readCost > GameData.getInstance().getReadValue()) {
                        lastMessage = "当前阅历不足！";
                    } else {
                        // A dry run returns true when all three costs are affordable but spends
                        // nothing and leaves lastMessage unchanged.
                        if (!dryRun) {
                            GameData.getInstance().addMoney(1005, 1, -cost);
                            GameData.getInstance().addReadValue(1005, 1, -readCost);
                            FormationScreen.flashTimer = -1;
                            // Both costs are computed from the level before this increment.
                            this.level++;
                            lastMessage = this.name + " 升级成功！";
                        }
                        result = true;
                    }
                }
            }
        } else {
            lastMessage = this.name + "已经达到最高境界！";
        }
        return result;
    }

    public int getSlotValue(int attrId) {
        // Returns -2 when attrId is not part of this formation, -1 when it is present but
        // unassigned, and otherwise the assigned slot id.
        int value = -2;
        for (byte b = 0; this.attributeIds != null && b < this.attributeIds.length; b++) {
            if (this.attributeIds[b] == attrId) {
                value = this.slotAssignments[b];
                break;
            }
        }
        return value;
    }

    /**
     * The first argument is compared with slotAssignments and the second with the label's
     * attribute index. For base 4, growth 3 and level 2 the bonus is 4+3*1=7.
     */
    public int getAttributeBonus(int attrId, int slotId) {
        int bonus = 0;
        if (attrId > -1) {
            for (byte b = 0; this.slotAssignments != null && b < this.slotAssignments.length; b++) {
                if (this.slotAssignments[b] == attrId) {
                    if (this.attributeLabels != null && this.attributeLabels[b][0] == slotId) {
                        bonus = this.attributeLabels[b][1] + this.growthRates[b] * (this.level - 1);
                    }
                    // The search stops at the first entry assigned to that slot even when its
                    // label does not match, which leaves the result at 0.
                    break;
                }
            }
        }
        return bonus;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Sets this formation before clearing the others, so it stays equipped whether or not it is in
     * hero.formations.
     */
    public void equip(Partner2 hero) {
        setEquipped(true);
        if (hero.formations != null) {
            for (int i = 0; i < hero.formations.length; i++) {
                if (hero.formations[i] != this) {
                    hero.formations[i].setEquipped(false);
                }
            }
        }
    }

    public int getLevelCap() {
        return this.levelCap;
    }

    public boolean hasSlot(int slotId) {
        boolean found = false;
        for (byte b = 0; this.slotAssignments != null && b < this.slotAssignments.length; b++) {
            if (this.slotAssignments[b] == slotId) {
                found = true;
                break;
            }
        }
        return found;
    }

    public int getBasePrice() {
        return this.basePrice;
    }

    public String getDescription() {
        return this.description;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Takes the formula row tagged 1 and returns row[1]+row[2]*level; for {1,10,5} at level 3 that
     * is 25. The result is 0 when there is no such row. upgrade uses it as the required role
     * level.
     */
    public int getAttack() {
        int cost = 0;
        if (this.statFormulas != null) {
            for (int i = 0; i < this.statFormulas.length; i++) {
                if (this.statFormulas[i][0] == 1) {
                    cost = this.statFormulas[i][1] + this.statFormulas[i][2] * this.level;
                    break;
                }
            }
        }
        return cost;
    }

    /**
     * Uses the same formula with the row tagged 2 and serves as the money cost in upgrade; for
     * {2,100,50} at level 3 it is 250.
     */
    public int getDefense() {
        int cost = 0;
        if (this.statFormulas != null) {
            for (int i = 0; i < this.statFormulas.length; i++) {
                if (this.statFormulas[i][0] == 2) {
                    cost = this.statFormulas[i][1] + this.statFormulas[i][2] * this.level;
                    break;
                }
            }
        }
        return cost;
    }

    /**
     * Uses the same formula with the row tagged 3 and serves as the reading cost in upgrade, or 0
     * when the row is absent.
     */
    public int getHealth() {
        int cost = 0;
        if (this.statFormulas != null) {
            for (int i = 0; i < this.statFormulas.length; i++) {
                if (this.statFormulas[i][0] == 3) {
                    cost = this.statFormulas[i][1] + this.statFormulas[i][2] * this.level;
                    break;
                }
            }
        }
        return cost;
    }

    public boolean isEquipped() {
        return this.equipped;
    }
}
