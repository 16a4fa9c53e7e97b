/*
 * Loads a tab-separated skill table once into static parallel arrays and builds per-partner skill
 * objects that copy their row by id, read their level from JSON and track unlocking by partner
 * level. loadData must run before construction. upgrade spends GameData's read value to raise a
 * skill one level, with cost and bonus growing linearly with level.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import org.json.JSONObject;

public class HeartLawSkill {
    private static final String TAG = HeartLawSkill.class.getSimpleName() + " ";

    /**
     * Parallel tables: entry i of each array describes the same table row; loadData fills them
     * together and clearData nulls them together.
     */
    public static int[] skillIds;
    private static String[] names;
    private static String[] iconNames;
    private static int[][] effects;
    private static int[] requirements;
    private static int[][] costs;

    private int level;
    private int index;

    private String name;
    private String iconName;
    private int[] bonus;
    private int requirement;
    private int[] cost;

    public boolean unlocked;

    /**
     * The index is both the row id looked up in skillIds and the JSON key suffix, e.g. index 2
     * reads "h2lv"; a missing key gives level 0. If no row matches, requirement stays 0.
     */
    public HeartLawSkill(Partner2 partner, int index, JSONObject mental) {
        this.index = index;
        applyRow(this.index);
        int value = mental.optInt("h" + this.index + "lv");
        setLevel(value);
        if (partner.getLevel() >= requirement) {
            unlocked = true;
        }
    }

    private static HeartLawSkill[] append10(HeartLawSkill[] array, HeartLawSkill item) {
        HeartLawSkill[] res;
        if (array == null) {
            res = new HeartLawSkill[]{item};
        } else {
            res = new HeartLawSkill[array.length + 1];
            System.arraycopy(array, 0, res, 0, array.length);
            res[res.length - 1] = item;
        }
        return res;
    }

    /**
     * Marks every still-locked skill whose requirement the partner's level now meets as unlocked,
     * and returns true only if at least one changed during this call.
     */
    public static boolean unlockAvailable(Partner2 partner) {
        int index = 0;
        if (partner != null && partner.mentalArts != null) {
            for (int i = 0; (i < partner.mentalArts.length); ++i) {
                if (!partner.mentalArts[i].unlocked) {
                    int pl = partner.getLevel();
                    if (pl >= partner.mentalArts[i].requirement) {
                        partner.mentalArts[i].unlocked = true;
                        index = 1;

                    }
                }
            }

        }
        return index != 0;
    }

    /**
     * Returns null rather than an empty array when the partner is null, has no skills or has none
     * unlocked; otherwise it returns the unlocked skills in their original order.
     */
    public static HeartLawSkill[] getUnlocked(Partner2 partner) {
        HeartLawSkill[] varg = null;
        if (partner != null) {
            varg = null;
            for (int i = 0; (partner.mentalArts != null && i < partner.mentalArts.length); ++i) {
                if (partner.mentalArts[i].unlocked) {
                    varg = HeartLawSkill.append10(varg, partner.mentalArts[i]);
                }
            }

        }
        return varg;
    }

    public static void loadData() {
        String[][] parsed;
        // Runs only while skillIds is null, so the table is read once until clearData; clearing
        // first keeps the other arrays aligned with skillIds.
        if (skillIds == null) {
            String input = Tools.readTextResource("/data/heartlaw.txt");
            // Rows lie between the "heartlaw:" and "end" markers; columns are id, name, icon name,
            // comma-separated effect, requirement level and comma-separated cost, so each row
            // needs six fields.
            parsed = Tools.parseStringTable(input, "heartlaw:", "end", null, "\t");
            if (parsed != null) {
                HeartLawSkill.clearData();

                int index = 0;
                while (index < parsed.length) {
                    skillIds = Tools.appendInt(skillIds, Tools.parseInt(parsed[index][0]));
                    names = Tools.appendString(names, parsed[index][1]);
                    iconNames = Tools.appendString(iconNames, parsed[index][2]);
                    effects = Tools.appendIntRow(effects, Tools.splitToInts(parsed[index][3], ","));
                    requirements = Tools.appendInt(requirements, Tools.parseInt(parsed[index][4]));
                    costs = Tools.appendIntRow(costs, Tools.splitToInts(parsed[index][5], ","));
                    index++;
                }
            }
        }
    }

    public static void clearData() {
        skillIds = null;
        names = null;
        iconNames = null;
        effects = null;
        requirements = null;
        costs = null;
    }

    private void applyRow(int skill) {
        int row = CommonUtils.indexOfInt(skillIds, skill);
        if (row >= 0) {
            name = names[row];
            iconName = iconNames[row];
            bonus = effects[row];
            requirement = requirements[row];
            cost = costs[row];
        }
    }

    public int getIndex() {
        return index;

    }

    public Texture2D loadIcon(int unicode) {
        String string = "";
        if (this.iconName != null && !this.iconName.equals(string)) {
            StringBuilder strBuilder = new StringBuilder();

            strBuilder.append("/thaumaturgyicon/");
            strBuilder.append(this.iconName);
            string = strBuilder.toString();

            return ResourcePool.getTexture(string, unicode);
        }

        return null;
    }

    /**
     * Checks the read value against the cost first, then the partner level against the next level;
     * null means the upgrade may proceed. Example: level 2 with cost {10,5} needs read value 20
     * and partner level 3.
     */
    public String getLockReason(Partner2 card) {
        int cost = 0;
        cost = getCost();
        int readCount = GameData.getInstance().getReadValue();
        if (readCount < cost) {
            return "阅历不足！";
        }

        int needLevel = 0;
        needLevel = getNextLevel();
        int curPartnerLevel = card.getLevel();

        if (curPartnerLevel < needLevel) {
            return "主角等级有待提升！";
        }

        return null;
    }

    public String getName() {
        return name;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean upgrade(Partner2 card) {
        boolean dealOK = true;
        int cost = 0;
        String lockReason = getLockReason(card);
        if (lockReason != null) {
            dealOK = false;
        } else {

            cost = getCost();
            // The cost is taken at the current level, before level++, so the example above spends
            // 20 and leaves level 3.
            GameData.getInstance().addReadValue(322, 1, -cost);
            level++;
        }
        return dealOK;
    }

    public int getLevel() {
        return level;
    }

    /**
     * The effect pair is {attribute type, amount per level}; e.g. {3,15} at level 4 gives 60 for
     * type 3 and 0 for any other type.
     */
    public int getBonus(int type) {
        return (bonus != null && bonus.length >= 2 && bonus[0] == type) ? (bonus[1] * getLevel()) : 0;
    }

    /**
     * Base plus step times level; entries past the second are ignored.
     */
    public int getCost() {
        if (cost != null && cost.length >= 2) {
            return cost[0] + cost[1] * getLevel();
        }
        return 0;
    }

    public int getNextLevel() {
        return getLevel() + 1;
    }

    public String getPerLevelText() {
        return (bonus != null && bonus.length >= 2) ? ("每级增加" + Partner2.attrNames[bonus[0]] + bonus[1]) : "";
    }

    public String getTotalText() {
        return (bonus != null && bonus.length >= 2) ? ("已增加" + Partner2.attrNames[bonus[0]] + bonus[1] * getLevel()) : "";
    }

    public int getRequirement() {
        return requirement;
    }

}
