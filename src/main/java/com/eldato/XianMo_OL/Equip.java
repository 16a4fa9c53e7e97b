/*
 * Models equipment items and the static game tables behind them. loadEquipData, loadStrengthenData
 * and loadSoulData read tab-separated text resources into parallel arrays, where one index means
 * one table row. Instances find their row with CommonUtils.indexOfInt on the equipment id, copy
 * that row's stats in init, and then work out attributes, price and strengthening cost from
 * level2. Static helpers move equipment between partners' equips arrays and GameData.bagItems, and
 * build equipment lists for menus. Checks that fail, and a successful strengthen, leave their text
 * in the shared static message.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.HeroMenu;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.util.Vector;

import org.json.JSONArray;

public class Equip extends GoodsItem {
   /**
    * Prefix for DebugLog calls; the static block at the end of the class sets it to the simple
    * class name plus a space.
    */
   private static final String tag;
   /**
    * Twelve tier names, picked by (level - 1) / 10 in getLevelName and getLevelString; maxLevel
    * 120 gives the highest index, 11.
    */
   public static String[] qualityNames = new String[]{"初阶", "一阶", "二阶", "三阶", "四阶", "五阶", "六阶", "七阶", "八阶", "九阶", "十阶", "十一阶"};
   /**
    * One name per slot value, six entries.
    */
   public static String[] slotNames;
   /**
    * Strengthening cap for level2, set to 120 in the static block; strengthen, canStrengthen and
    * the step counters all check against it.
    */
   public static int maxLevel;
   public static int maxQuality;
   /**
    * Values for equipType, passed as the type argument of init; typeReal sets isTrueEquip and
    * TYPE_ANCIENT halves requirements.
    */
   public static byte typeNormal = 0;
   public static byte typeReal = 1;
   public static byte TYPE_ANCIENT = 2;
   /**
    * True only when init got typeReal; it makes init read the true-equip name, attribute and icon
    * columns.
    */
   private boolean isTrueEquip;
   private int requiredLevel;
   /**
    * Strengthening level, starting at 1 in each constructor; attribute growth, price, cost and the
    * level name all use level2 - 1 or level2.
    */
   private int level2;
   private int bonusValue;
   private byte equipType;
   /**
    * Value from equipSlotKinds, used as the index into a partner's equips array and as the key for
    * soul open levels and strengthen rows.
    */
   private int slot;
   /**
    * Profession ids allowed to wear this item; an entry of 0 lets any profession wear it.
    */
   private byte[] jobs;
   /**
    * Text left by the last check that failed or by a successful strengthen; callers read it after
    * a false return.
    */
   public static String message;
   /**
    * One-based group number: strengthenCost reads cost column strengthenGroup - 1, and
    * getQualityAttrs looks up strengthenGroups for strengthenGroup - 1.
    */
   private int strengthenGroup;
   private int sellPriceBase;
   private int baseValue;
   private int growthValue;
   private int gatherIndex;
   /**
    * Role id of the partner wearing this item, or -1 while it sits in the bag; equipItem uses a
    * negative value to know it must remove the item from the bag.
    */
   private int ownerIndex;
   /**
    * Gates every soul bonus; set from the main role's level against the slot's open level, or read
    * from a saved row.
    */
   public boolean bound;
   /** 图标：iconType 0 为图片，1 为动画，各有正常和灰色两份 */
   private Texture2D icon2;
   private Texture2D iconGray;
   private SpriteAnimation iconAni;
   public SpriteAnimation iconAniGray;
   private boolean grayed;
   /**
    * -1 until getIconType has seen iconName; getIcon and getIconAni return null until then.
    */
   private int iconType;
   private String iconName;
   /**
    * Rows of {attribute type, base value, growth per level} shared with the loaded table row.
    */
   private int[][] attrs;
   /**
    * Up to three soul rows of {attribute type, soul level}, allocated lazily by setAttr.
    */
   private int[][] bonusAttrs;
   /**
    * Output buffer that getSoulAttrs fills and returns, so each call overwrites what the previous
    * caller got.
    */
   public int[][] resultAttrs;
   /**
    * This instance's own copy of its requirement rows {type, amount}, which init may halve;
    * isEnoughAttr checks them.
    */
   private int[][] levelAttrs;
   /**
    * Soul value table: soulAttrIds[i] is an attribute id and soulAttrN[i] is its value at soul
    * level N, for N from 1 to 12.
    */
   private static byte[] soulAttrIds;
   private static int[] soulAttr1;
   private static int[] soulAttr2;
   private static int[] soulAttr3;
   private static int[] soulAttr4;
   private static int[] soulAttr5;
   private static int[] soulAttr6;
   private static int[] soulAttr7;
   private static int[] soulAttr8;
   private static int[] soulAttr9;
   private static int[] soulAttr10;
   private static int[] soulAttr11;
   private static int[] soulAttr12;
   /**
    * Rows of the gather section in equipsoul.txt: id, name, item id list, count list and price.
    */
   private static byte[] soulGatherIds;
   private static String[] soulGatherNames;
   private static int[][] soulGatherItems;
   private static int[][] soulGatherCounts;
   private static int[] soulGatherPrices;
   /**
    * Rows of the soulstone section: id, name, info text, value and icon; their count also sizes
    * GameData.equipSoulStuff.
    */
   private static byte[] soulStoneIds;
   private static String[] soulStoneNames;
   private static String[] soulStoneInfos;
   private static long[] soulStoneValues;
   private static byte[] soulStoneIcons;
   /**
    * soulInfoIds and soulInfoAttrs are filled from the soulinfo section and read by
    * getSoulStoneAttrs.
    */
   private static byte[] soulInfoIds;
   private static int[][] soulInfoAttrs;
   private static int[] soulInfoLevels;
   private static int[] soulInfoPrices;
   private static int[][] soulInfoExtra;
   private static int[] soulInfoCounts;
   /**
    * Rows of {slot, role level}, read by getSoulOpenLevel.
    */
   public static int[][] soulOpenLevels;
   /**
    * Rows of the quality section in equip.txt; getGatherValue finds gatherIndex in gatherQualities
    * and returns the matching gatherValues entry.
    */
   private static byte[] gatherQualities;
   private static String[] gatherNames;
   private static long[] gatherValues;
   /**
    * Parallel per-equipment arrays from the equip section; index i in each of them belongs to the
    * row whose id is equipIds[i].
    */
   private static int[] equipIds;
   private static byte[] gatherIds;
   private static int[] equipGroups;
   private static String[] equipNames;
   private static byte[] equipSlotKinds;
   /**
    * Per-row attribute tables split on "|" into rows and on "," into values: baseAttrs from column
    * 3, equipBaseAttrs from 14, trueEquipAttrs from 15, qualityAttrs from 16.
    */
   private static int[][][] baseAttrs;
   private static int[][][] equipBaseAttrs;
   private static int[][][] trueEquipAttrs;
   private static int[][][] qualityAttrs;
   private static String[] equipTypes;
   private static String[] trueEquipTypes;
   private static int[] reqLevels;
   private static byte[][] equipAttrs;
   private static int[] minLevels;
   private static int[] strengthenGroups;
   private static int[] equipSlots;
   private static int[] sellPrices;
   private static int[] growthValues;
   private static byte[] strengthenLevels;
   private static int[] strengthenIds;
   private static int[][] strengthenCosts;


   /**
    * Builds an item from the loaded tables with soul rows at level 1; the id, count and owner are
    * left at their defaults.
    */
   public Equip(int id, byte type) {
      this.level2 = 1;
      this.ownerIndex = -1;
      this.iconType = -1;
      // Type 6 is the value every bag filter in this class uses to find equipment before casting
      // to Equip.
      this.setType(6);
      this.init(id, type);
      this.initForLevel(id);
   }

   /**
    * Same as the two-argument constructor, but also gives the item its unique id and a count of 1.
    */
   public Equip(int uid, int equipId, byte type) {
      this.level2 = 1;
      this.ownerIndex = -1;
      this.iconType = -1;
      this.setType(6);
      this.init(equipId, type);
      this.initForLevel(equipId);
      this.setId(uid);
      this.setCount(1);
   }

   /**
    * Restores an item from a saved row laid out as: 0 uid, 1 equipment id, 2 level2, 3 bound flag,
    * 4 to 6 soul types, 7 to 9 soul levels, 10 type.
    */
   public Equip(JSONArray data, int unusedA, int unusedB) {
      this.level2 = 1;
      this.ownerIndex = -1;
      this.iconType = -1;
      int uid = data.optInt(0);
      int equipId = data.optInt(1);
      // Defaults to getLevel2(), which is the 1 set two lines earlier.
      this.level2 = data.optInt(2, this.getLevel2());
      this.setType(6);
      this.setId(uid);
      this.setCount(1);
      // Soul rows start empty so that setAttr allocates fresh arrays below.
      this.bonusAttrs = null;
      this.bound = data.optInt(3) == 1;
      // The default of -1 stays negative after the byte cast, which is what picks the default-soul
      // branch.
      byte firstSoulType = (byte)data.optInt(4, -1);
      int firstSoulLevel = data.optInt(7);
      // init has to run before the branch because it sets this.slot, which getSoulOpenLevel reads.
      this.init(equipId, (byte)data.optInt(10));
      if(firstSoulType < 0) {
         // no soul types stored: use the equip's default soul attributes
         int[][] attr = getEquipAttrs(equipId);
         // The default table row needs at least three rows; fewer would throw when rows 1 or 2 are
         // read.
         if(attr != null) {
            this.setAttr(0, attr[0][0], firstSoulLevel);
            int secondSoulLevel = data.optInt(8);
            this.setAttr(1, attr[1][0], secondSoulLevel);
            int thirdSoulLevel = data.optInt(9);
            this.setAttr(2, attr[2][0], thirdSoulLevel);
         }
         int openLevel = getSoulOpenLevel(this.slot);
         // This replaces the bound flag read from index 3, so saved rows without soul types always
         // get bound recomputed from the main role's level.
         this.bound = GameData.getInstance().roles[GameData.roleIndex].getLevel() >= openLevel;
      } else {
         this.setAttr(0, firstSoulType, firstSoulLevel);
         // A missing type defaults to -1, and setAttr ignores negative types, so that soul row
         // stays null.
         this.setAttr(1, (byte)data.optInt(5, -1), data.optInt(8));
         this.setAttr(2, (byte)data.optInt(6, -1), data.optInt(9));
      }
   }


   /**
    * Used by the id-based constructors: gives positive ids their default soul types at level 1 and
    * sets bound from the level of the main role at GameData.roleIndex.
    */
   private void initForLevel(int equipId) {
      if(equipId > 0) {
         int[][] attr = getEquipAttrs(equipId);
         if(attr != null) {
            this.setAttr(0, attr[0][0], 1);
            this.setAttr(1, attr[1][0], 1);
            this.setAttr(2, attr[2][0], 1);
         }
         int openLevel = getSoulOpenLevel(this.slot);
         Partner2 partner = GameData.getInstance().roles[GameData.roleIndex];
         this.bound = partner.getLevel() >= openLevel;
      }
   }

   /**
    * Adds up the cost of every level from level2 + 1 to level2 + levelDiff. For each target level
    * it takes the first strengthen row whose strengthenLevels entry equals this.slot and whose
    * strengthenIds entry equals that level, and adds that row's cost from this group's column.
    * Example: level2 10 and levelDiff 2 add the rows for levels 11 and 12; a level with no row
    * adds 0. It returns 0 once level2 has reached maxLevel.
    */
   private int strengthenCost(int levelDiff) {
      if(this.level2 < maxLevel) {
         // strengthenGroup must be between 1 and the number of cost columns, or this index is out
         // of range.
         int[] costArray = strengthenCosts[this.strengthenGroup - 1];
         int totalCost = 0;

         for(int i = this.level2 + 1; i <= this.level2 + levelDiff; ++i) {
            for(int j = 0; strengthenLevels != null && j < strengthenLevels.length; ++j) {
               if(strengthenLevels[j] == this.slot && strengthenIds[j] == i) {
                  totalCost += costArray[j];
                  // Only the first matching row counts for each level.
                  break;
               }
            }
         }

         return totalCost;
      }

      return 0;
   }

   /**
    * Returns the index of the first qualityAttrs row whose first value equals id, looking only at
    * rows with at least two sub-rows whose first sub-row has at least two values; returns -1 when
    * nothing matches.
    */
   private static int findIndexById(int id) {
      int index = -1;

      for(int i = 0; qualityAttrs != null && i < qualityAttrs.length; ++i) {
         if(qualityAttrs[i] != null && qualityAttrs[i].length > 1 && qualityAttrs[i][0].length > 1 && qualityAttrs[i][0][0] == id) {
            index = i;
            // Setting i to the length ends the loop after the first match.
            i = qualityAttrs.length;
         }
      }

      return index;
   }

   /**
    * Loads equip.txt once; the null check on equipIds skips the work after that until reloadAll
    * clears the tables. The equip section gives one row per item with 18 tab-separated columns,
    * and the quality section gives {quality id, name, value}.
    */
   public static void loadEquipData() {
      int index = 0;
      if(equipIds == null) {
         String equipStr = Tools.readTextResource("/data/equip.txt");
         String[][] qualityStr = Tools.parseStringTable(equipStr, "equip:", "end", null, "\t");
         String[][] gatherStr = Tools.parseStringTable(equipStr, "quality:", "end", null, "\t");
         // The tables are cleared after parsing, so the append calls below start from null arrays
         // and their indexes line up with the row index.
         clearEquipData();
         if(qualityStr != null) {
            // The four 2D tables are sized to the row count so that baseAttrs[index] and the
            // others line up with the appended arrays.
            baseAttrs = new int[qualityStr.length][][];
            trueEquipAttrs = new int[qualityStr.length][][];
            equipBaseAttrs = new int[qualityStr.length][][];
            qualityAttrs = new int[qualityStr.length][][];
            index = 0;

            while(index < qualityStr.length) {
               equipIds = Tools.appendInt(equipIds, Tools.parseInt(qualityStr[index][0]));
               equipNames = Tools.appendString(equipNames, qualityStr[index][1]);
               equipSlotKinds = Tools.appendByte(equipSlotKinds, Tools.parseByte(qualityStr[index][2]));
               baseAttrs[index] = Tools.splitToIntTable(qualityStr[index][3], "|", ",");
               equipTypes = Tools.appendString(equipTypes, qualityStr[index][4]);
               reqLevels = Tools.appendInt(reqLevels, Tools.parseInt(qualityStr[index][5]));
               equipAttrs = Tools.appendBytes(equipAttrs, Tools.getByteArray(qualityStr[index][6], ","));
               minLevels = Tools.appendInt(minLevels, Tools.parseInt(qualityStr[index][7]));
               equipGroups = Tools.appendInt(equipGroups, Tools.parseInt(qualityStr[index][8]));
               strengthenGroups = Tools.appendInt(strengthenGroups, Tools.parseInt(qualityStr[index][9]));
               equipSlots = Tools.appendInt(equipSlots, Tools.parseInt(qualityStr[index][10]));
               sellPrices = Tools.appendInt(sellPrices, Tools.parseInt(qualityStr[index][11]));
               gatherIds = Tools.appendByte(gatherIds, Tools.parseByte(qualityStr[index][12]));
               growthValues = Tools.appendInt(growthValues, Tools.parseInt(qualityStr[index][13]));
               equipBaseAttrs[index] = Tools.splitToIntTable(qualityStr[index][14], "|", ",");
               trueEquipAttrs[index] = Tools.splitToIntTable(qualityStr[index][15], "|", ",");
               qualityAttrs[index] = Tools.splitToIntTable(qualityStr[index][16], "|", ",");
               trueEquipTypes = Tools.appendString(trueEquipTypes, qualityStr[index][17]);
               ++index;
            }
         }

         if(gatherStr != null) {
            for(index = 0; index < gatherStr.length; ++index, index = (byte)index) {
               gatherQualities = Tools.appendByte(gatherQualities, Tools.parseByte(gatherStr[index][0]));
               gatherNames = Tools.appendString(gatherNames, gatherStr[index][1]);
               gatherValues = CommonUtils.append2(gatherValues, Tools.parseLong(gatherStr[index][2]));
            }
         }
      }

   }

   /**
    * Loads strengthen.txt once. Column 0 is matched against a slot, column 1 is the target level,
    * and each column from 2 on holds the costs for one strengthen group. The number of groups
    * comes from the first row, so a row of 5 columns gives 3 groups.
    */
   public static void loadStrengthenData() {
      int index = 0;
      int strengthenLevel = 0;
      if(strengthenLevels == null) {
         String strengthenStr = Tools.readTextResource("/data/strengthen.txt");
         String[][] strengthenTable = Tools.parseStringTable(strengthenStr, "strengthen:", "end", null, "\t");
         clearStrengthenData();
         if(strengthenTable != null) {
            strengthenCosts = new int[strengthenTable[0].length - 2][];

             for (String[] strings : strengthenTable) {
                 strengthenLevels = Tools.appendByte(strengthenLevels, Tools.parseByte(strings[0]));
                 strengthenIds = Tools.appendInt(strengthenIds, Tools.parseInt(strings[1]));
             }

            // strengthenCosts[g] gets column g + 2 of every row in row order, so
            // strengthenCosts[g][j] pairs with strengthenLevels[j] and strengthenIds[j], which is
            // how strengthenCost reads it.
            for(index = 0; strengthenCosts != null && index < strengthenCosts.length; ++index, index = (byte)index) {
               for(strengthenLevel = 0; strengthenLevel < strengthenTable.length; ++strengthenLevel) {
                  strengthenCosts[index] = Tools.appendInt(strengthenCosts[index], Tools.parseInt(strengthenTable[strengthenLevel][index + 2]));
               }
            }
         }
      }

   }

   /**
    * Nulls all three table groups, so the next load call reads its file again; instances keep the
    * arrays they already hold.
    */
   public static void reloadAll() {
      clearEquipData();
      clearSoulData();
      clearStrengthenData();
   }

   /**
    * Only ancient items have quality rows here: it returns the shared qualityAttrs row whose
    * strengthenGroups entry equals strengthenGroup - 1, not this instance's halved copy, and null
    * for every other type.
    */
   private int[][] getQualityAttrs() {
      int[][] attrs = (int[][])null;
      if(this.equipType == TYPE_ANCIENT) {
         int group = this.strengthenGroup - 1;
         int index = CommonUtils.indexOfInt(strengthenGroups, group);
         if(index != -1 && index < qualityAttrs.length) {
            attrs = qualityAttrs[index];
         }
      }

      return attrs;
   }

   private static void clearSoulData() {
      soulAttrIds = null;
      soulAttr1 = null;
      soulAttr2 = null;
      soulAttr3 = null;
      soulAttr4 = null;
      soulAttr5 = null;
      soulAttr6 = null;
      soulAttr7 = null;
      soulAttr8 = null;
      soulAttr9 = null;
      soulAttr10 = null;
      soulAttr11 = null;
      soulAttr12 = null;
      soulGatherIds = null;
      soulGatherNames = null;
      soulGatherItems = null;
      soulGatherCounts = null;
      soulGatherPrices = null;
      soulStoneIds = null;
      soulStoneNames = null;
      soulStoneInfos = null;
      soulStoneValues = null;
      soulStoneIcons = null;
      soulInfoIds = null;
      soulInfoAttrs = null;
      soulInfoLevels = null;
      soulInfoPrices = null;
      soulInfoExtra = null;
      soulInfoCounts = null;
      soulOpenLevels = null;
   }

   private static void clearEquipData() {
      equipIds = null;
      equipNames = null;
      equipSlotKinds = null;
      baseAttrs = null;
      trueEquipAttrs = null;
      qualityAttrs = null;
      equipTypes = null;
      trueEquipTypes = null;
      reqLevels = null;
      equipAttrs = null;
      minLevels = null;
      equipGroups = null;
      strengthenGroups = null;
      equipSlots = null;
      sellPrices = null;
      gatherIds = null;
      growthValues = null;
      gatherQualities = null;
      gatherNames = null;
      gatherValues = null;
   }

   private static void clearStrengthenData() {
      strengthenLevels = null;
      strengthenIds = null;
      strengthenCosts = null;
   }

   /**
    * Counts how many levels in a row the player can afford and reach from level2. Each pass checks
    * the total cost from level2 + 1 up to steps against the money, and stops once level2 + count
    * would reach the main role's level. Example: level2 5, role level 8, enough money: count goes
    * to 1, 2 and 3, then 3 + 5 reaches 8 and the loop stops, giving 3. It returns at least 1 for
    * any item and 0 for null.
    */
   public static int countAffordableLevels(Equip equip) {
      int count = 0;
      if(equip != null) {
         for(int steps = equip.getLevel2() + 1; steps <= getMaxLevelCap(); ++steps) {
            int strengthenCost = equip.getLevelCost(steps - equip.getLevel2());
            if (GameData.getInstance().getMoney() < strengthenCost || count + equip.getLevel2() < 0 || equip.getLevel2() >= maxLevel || count + equip.getLevel2() >= GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
               // Moving steps past the cap ends the loop at the first failed check.
               steps = 1 + maxLevel;
               continue;
            }

            ++count;
         }

         if(count == 0) {
            count = 1;
         }
      }

      return count;
   }

   /**
    * Returns how many of the levels 1 to baseLevel can be bought. At the first count that is too
    * expensive or would pass the main role's level it returns count - 1, but never less than 1.
    * Example: baseLevel 5, level2 10, role level 12: counts 1 and 2 fit, count 3 needs level 13,
    * so it returns 2. It returns baseLevel when every count fits, and 0 for a null item or a
    * negative baseLevel.
    */
   public static int countUpgradeSteps(Equip equip, int baseLevel) {
      int count = 0;
      if(equip != null && baseLevel >= 0) {
         for(count = 1; count <= baseLevel; ++count) {
            int upgradeCost = equip.getLevelCost(count);
            if(GameData.getInstance().getMoney() < upgradeCost) {
               if(count > 1) {
                  --count;
               }
               return count;
            }

            if(count + equip.getLevel2() < 0 && equip.getLevel2() >= maxLevel) {
               return count;
            }

            if(count + equip.getLevel2() > GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
               if(count > 1) {
                  --count;
               }
               return count;
            }
         }

         return baseLevel;
      }

      return count;
   }

   public static int getMaxQuality() {
      return maxQuality;
   }

   /**
    * Needs a free bag slot even when the slot is empty, and returns true in that case without
    * doing anything. A worn item loses its owner, gets the added mark and goes to
    * GoodsItem.prependMarked.
    */
   public static boolean unequipSlot(Partner2 partner, int slot) {
      boolean success = true;
      if(GameData.getInstance().getBagFreeSlots() > 0) {
         Equip equip = partner.equips[slot];
         if(equip != null) {
            equip.setOwnerIndex(-1);
            equip.added = true;
            GameData.getInstance().bagItems = GoodsItem.prependMarked(GameData.getInstance().bagItems, equip);
            partner.equips[slot] = null;
         }
      } else {
         message = "包袱已满";
         success = false;
      }

      return success;
   }

   /**
    * Puts the item in the partner's slot after canEquip passes; canEquip sets message when it
    * fails. The slot's previous reference is overwritten, not moved to the bag, so callers clear
    * it first, as swapEquip does. The item leaves the bag only when it had no owner.
    */
   public static boolean equipItem(Partner2 partner, Equip equip) {
      boolean equipSuccess = false;
      if(equip.canEquip(partner)) {
         partner.equips[equip.getPosition()] = equip;
         if(equip.getOwnerIndex() < 0) {
            GameData.getInstance().bagItems = GoodsItem.remove(GameData.getInstance().bagItems, equip);
         }

         partner.equips[equip.getPosition()].setOwnerIndex(partner.getRoleId());
         equipSuccess = true;
      }

      return equipSuccess;
   }

   /**
    * Moves the source partner's item in this slot to the target partner. The source slot must hold
    * an item, since it is dereferenced on both paths. When the target's slot is taken, the
    * target's item goes to the bag first, so the move fails when the bag is full or the job or
    * level check fails.
    */
   public static boolean swapEquip(Partner2 targetPartner, Partner2 sourcePartner, int slot) {
      boolean swapSuccess = false;
      if(targetPartner.equips[slot] != null) {
         DebugLog.logCall(tag, "interchangeEquip", "pos=" + slot);
         // canEquip is checked before unequipping so that a failed check leaves the target's
         // current item in place.
         if(sourcePartner.equips[slot].canEquip(targetPartner)) {
             boolean b = unequipSlot(targetPartner, slot);
             if (b) {
                 equipItem(targetPartner, sourcePartner.equips[slot]);
                 sourcePartner.equips[slot] = null;
                 swapSuccess = true;
             }
         }
      } else if(equipItem(targetPartner, sourcePartner.equips[slot])) {
         sourcePartner.equips[slot] = null;
         swapSuccess = true;
      }

      return swapSuccess;
   }

   /**
    * Builds the choices for one slot. The hero at HeroMenu.selectedIndex comes first and is not
    * filtered by job, then other roles' items for jobType or job 0, then locked bag items of type
    * 6 that fit this slot and job. Worn items get their ownerIndex refreshed as they are gathered.
    * Returns null when there are no choices.
    */
   public static Equip[] getEquipsBySlot(int slot, int jobType) {
      Vector equipVector = new Vector();
      Equip[] result = (Equip[])null;
      Partner2 partner = GameData.getInstance().roles[HeroMenu.selectedIndex];
      if(partner.equips[slot] != null) {
         partner.equips[slot].setOwnerIndex(partner.getRoleId());
         equipVector.addElement(partner.equips[slot]);
      }

      for(int i = 0; i < GameData.getInstance().roles.length; ++i) {
         Partner2 other = GameData.getInstance().roles[i];
         if(other.equips[slot] != null && HeroMenu.selectedIndex != i && (CommonUtils.containsByte(other.equips[slot].getJobs(), jobType) || CommonUtils.containsByte(other.equips[slot].getJobs(), 0))) {
            other.equips[slot].setOwnerIndex(other.getRoleId());
            equipVector.addElement(other.equips[slot]);
         }
      }

      for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
         if(GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].locked && GameData.getInstance().bagItems[i].getType() == 6) {
            Equip equip = (Equip)GameData.getInstance().bagItems[i];
            if(equip.getPosition() == slot && (CommonUtils.containsByte(equip.getJobs(), jobType) || CommonUtils.containsByte(equip.getJobs(), 0))) {
               equipVector.addElement(equip);
            }
         }
      }

      if(equipVector.size() > 0) {
         result = new Equip[equipVector.size()];
         equipVector.copyInto(result);
      }

      return result;
   }

   public byte getType2() {
      return this.equipType;
   }

   /**
    * Default soul rows of {type, ...} from column 14 for an equipment id, as a shared array; null
    * when the id is not loaded.
    */
   public static int[][] getEquipAttrs(int equipId) {
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      return index >= 0?equipBaseAttrs[index]:null;
   }

   /**
    * Returns the id of the first row whose equipSlotKinds value equals equipType and whose job
    * list has targetJob or 0, or -1 when no row matches.
    */
   public static int findEquipIdByType(int equipType, int targetJob) {
      int targetIndex = -1;

      for(int i = 0; equipSlotKinds != null && i < equipSlotKinds.length; ++i) {
         if(equipSlotKinds[i] == equipType && (CommonUtils.containsByte(equipAttrs[i], targetJob) || CommonUtils.containsByte(equipAttrs[i], 0))) {
            targetIndex = i;
            break;
         }
      }

      return targetIndex >= 0?equipIds[targetIndex]:targetIndex;
   }

   /**
    * Example: level 25 gives qualityNames[2] followed by 5 and "级", and level 30 gives
    * qualityNames[2] followed by 10, because a multiple of ten shows as 10 of the lower tier.
    * Returns "" above maxLevel.
    */
   public static String getLevelName(int level) {
      return level > maxLevel?"":qualityNames[(level - 1) / 10] + (level % 10 == 0?10:level % 10) + "级";
   }

   public static void addToBag(Equip equip) {
      GameData.getInstance().bagItems = GoodsItem.prependMarked(GameData.getInstance().bagItems, equip);
   }

   /**
    * Checks money first, then the maxLevel cap, then that the new level does not pass the main
    * role's level, and sets message for each result. On success it takes the cost through
    * GameData.addMoney with the two source arguments and adds levelCount to level2. Example:
    * level2 118 plus 3 is 121, which is over 120, so nothing is charged.
    */
   public boolean strengthen(int source, int targetSource, int levelCount) {
      boolean success = false;
      int cost = this.getLevelCost(levelCount);
      if(GameData.getInstance().getMoney() >= cost) {
         if(this.level2 + levelCount > maxLevel) {
            message = "已到最高等级";
         } else if(this.level2 + levelCount <= GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
               GameData.getInstance().addMoney(source, targetSource, -cost);
               this.level2 += levelCount;
               message = "强化成功！";
               success = true;
         } else {
               message = "主角等级有待提升";
         }
      } else {
         message = "铜钱不够";
      }

      return success;
   }

   /**
    * Column 11 of the row, or 0 for an unknown id.
    */
   public static int getSellPrice(int equipId) {
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      return index >= 0?sellPrices[index]:0;
   }

   /**
    * Counts equipment in the bag only, matching getNum, which init sets to the equipment id; worn
    * items are not counted.
    */
   public static int countEquipsById(int equipId) {
      int count = 0;

      for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
         if(GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() == 6) {
            Equip equip = (Equip)GameData.getInstance().bagItems[i];
            if(equip.getNum() == equipId) {
               ++count;
            }
         }
      }

      return count;
   }

   /**
    * Selects by equipType: 0 gives everything, 2 gives worn items only, 1 gives locked bag
    * equipment and 3 unlocked bag equipment. With 0 the order is worn items, then locked, then
    * unlocked. Any other value, or no matches, returns null.
    */
   public static Equip[] getEquipsByType(int equipType) {
      Vector equipVector = new Vector();
      Equip[] result = (Equip[])null;
      if(equipType == 0 || equipType == 2) {

            for (Partner2 partner2 : GameData.getInstance().roles) {
                if (partner2 != null && partner2.equips != null) {
                    Equip[] equips = partner2.equips;

                    for (Equip equip : equips) {
                        if (equip != null) {
                            equipVector.add(equip);
                        }
                    }
                }
            }
      }

      if(equipType == 0 || equipType == 1) {
         for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
            if(GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].locked && GameData.getInstance().bagItems[i].getType() == 6) {
               equipVector.addElement(GameData.getInstance().bagItems[i]);
            }
         }
      }

      if(equipType == 0 || equipType == 3) {
         for(int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
            if(GameData.getInstance().bagItems[i] != null && !GameData.getInstance().bagItems[i].locked && GameData.getInstance().bagItems[i].getType() == 6) {
               equipVector.addElement(GameData.getInstance().bagItems[i]);
            }
         }
      }

      if(equipVector.size() > 0) {
         result = new Equip[equipVector.size()];
         equipVector.copyInto(result);
      }

      return result;
   }

   /**
    * Returns column 5 of the row, the same value init stores as requiredLevel, or 0 for an unknown
    * id.
    */
   public static int getEquipJob(int equipId) {
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      return index >= 0?reqLevels[index]:0;
   }

   /**
    * Column 8 of the row, or 0 for an unknown id.
    */
   public static int getEquipGroup(int equipId) {
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      return index >= 0?equipGroups[index]:0;
   }

   public static String getEquipName(int equipId) {
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      return index >= 0?equipNames[index]:"";
   }

   /**
    * Every bag entry of type 6, locked or not; null when there are none.
    */
   public static Equip[] getAllBagEquips() {
      Vector equipVector = new Vector();
      Equip[] result = (Equip[])null;

       for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
           if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() == 6) {
               equipVector.addElement((Equip) GameData.getInstance().bagItems[i]);
           }
       }

      if(equipVector.size() > 0) {
         result = new Equip[equipVector.size()];
         equipVector.copyInto(result);
      }

      return result;
   }

   /**
    * Searches the bag only, by unique id from getId, so a worn item returns null.
    */
   public static Equip findEquipByUid(int uid) {
      Equip[] bagEquips = getAllBagEquips();
      Equip result = null;

      if (bagEquips != null) {
         for (Equip bagEquip : bagEquips) {
            if (bagEquip.getId() == uid) {
               result = bagEquip;
               return result;
            }
         }
      }

      return result;
   }

   /**
    * Only locked bag entries of type 6; null when there are none.
    */
   public static Equip[] getEquippedBagEquips() {
      Vector equipVector = new Vector();
      Equip[] result = (Equip[])null;

       for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
           if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].locked && GameData.getInstance().bagItems[i].getType() == 6) {
               equipVector.addElement((Equip) GameData.getInstance().bagItems[i]);
           }
       }

      if(equipVector.size() > 0) {
         result = new Equip[equipVector.size()];
         equipVector.copyInto(result);
      }

      return result;
   }

   /**
    * Returns the level from the first row for this slot. It returns 0 when the slot has no row or
    * the soul data is not loaded, and then any role level of 0 or more counts as bound.
    */
   public static int getSoulOpenLevel(int slot) {
      int level;
      level = 0;

       for (byte i = 0; soulOpenLevels != null && i < soulOpenLevels.length; ++i) {
         if(soulOpenLevels[i][0] == slot) {
            level = soulOpenLevels[i][1];
            break;
         }
      }

      return level;
   }

   /**
    * Finds the quality row through findIndexById and returns the equipment id at the same index,
    * or -1.
    */
   public static int getEquipIdByStrengthen(int strengthenId) {
      int index = findIndexById(strengthenId);
      return index != -1 && equipIds != null && index < equipIds.length?equipIds[index]:-1;
   }

   /**
    * Target 0 clears the cached icons of all worn equipment and 1 clears those of bag equipment;
    * other values do nothing. Nulling them makes getIcon and getIconAni load them again on their
    * next call.
    */
   public static void resetIcons(int target) {
      if(target == 0) {
         for(int partnerIndex = 0; partnerIndex < GameData.getInstance().roles.length; ++partnerIndex) {
            for(int equipIndex = 0; GameData.getInstance().roles[partnerIndex].equips != null && equipIndex < GameData.getInstance().roles[partnerIndex].equips.length; ++equipIndex) {
               Equip equip = GameData.getInstance().roles[partnerIndex].equips[equipIndex];
               if(equip != null) {
                  equip.setIcon((Texture2D)null, true);
                  equip.setIcon((Texture2D)null, false);
                  equip.setIconAni((SpriteAnimation)null, true);
                  equip.setIconAni((SpriteAnimation)null, false);
               }
            }
         }
      } else if(target == 1) {
         for(int index = 0; GameData.getInstance().bagItems != null && index < GameData.getInstance().bagItems.length; ++index) {
            if(GameData.getInstance().bagItems[index] != null && GameData.getInstance().bagItems[index].getType() == 6) {
               Equip equip = (Equip)GameData.getInstance().bagItems[index];
               if(equip != null) {
                  equip.setIcon((Texture2D)null, true);
                  equip.setIcon((Texture2D)null, false);
                  equip.setIconAni((SpriteAnimation)null, true);
                  equip.setIconAni((SpriteAnimation)null, false);
               }
            }
         }
      }

   }

   public static int getMaxLevelCap() {
      return maxLevel;
   }

   public boolean isGrayed() {
      return this.grayed;
   }

   /**
    * A single requirement row counts as none here, in line with init, which leaves such items
    * un-grayed.
    */
   public int[][] getLevelAttrs() {
      return this.levelAttrs != null && this.levelAttrs.length > 1?this.levelAttrs:null;
   }

   public boolean isTrue() {
      return this.isTrueEquip;
   }

   /**
    * Adds base + growth * (level2 - 1) for every attribute row of this type; example: row {type,
    * 100, 5} at level2 11 gives 150. The soul bonus is added only when the partner's leader
    * extraCounts has 4 and the item is bound.
    */
   public int getBonusAttr(int targetType, Partner2 partner) {
      int value = 0;

      for(int i = 0; this.attrs != null && i < this.attrs.length; ++i) {
         if(this.attrs[i] != null && this.attrs[i][0] == targetType) {
            value += this.attrs[i][1] + this.attrs[i][2] * (this.getLevel2() - 1);
         }
      }

      if(FunctionMenu.getInstance().containsInt(partner.leader.extraCounts, 4) && this.bound) {
         value += this.getSoulBonus(targetType);
      }

      return value;
   }

   /**
    * Works only after getIconType has set iconType to 1; otherwise it logs and returns null. The
    * grayed flag picks which cached animation CommonUtils.loadAnimation refreshes, in the same
    * pairing setIconAni uses.
    */
   public SpriteAnimation getIconAni(int drawType, boolean grayed) {
      SpriteAnimation icon = null;
      if(this.iconType == 1) {
         if(grayed) {
            this.iconAni = CommonUtils.loadAnimation(this.iconAni, this.getIconName(), drawType, true, grayed);
            icon = this.iconAni;
         } else {
            iconAniGray = CommonUtils.loadAnimation(iconAniGray, this.getIconName(), drawType, true, grayed);
            icon = iconAniGray;
         }
      } else {
         DebugLog.logVerbose(tag, "getEquipIconAni(int int_poolId,boolean boolean_gray) 状态标记不为动画");
      }

      return icon;
   }

   public void setEquipType(byte type) {
      this.equipType = type;
   }

   /**
    * Copies the stats of the row for equipId into this instance. If the id is not loaded, only
    * equipType, isTrueEquip and the number are set. The row's qualityAttrs entry must not be null,
    * because its length is read without a check.
    */
   public void init(int equipId, byte type) {
      if (type == typeReal) {
         this.isTrueEquip = true;
      } else {
         this.isTrueEquip = false;
      }

      this.equipType = type;
      this.setNum(equipId);
      int index = CommonUtils.indexOfInt(equipIds, equipId);
      if(index >= 0) {
         this.slot = equipSlotKinds[index];
         if(!this.isTrueEquip) {
            this.attrs = baseAttrs[index];
            this.setName(equipNames[index]);
            this.setIconName(equipTypes[index]);
            // A quality row with exactly one sub-row leaves the item un-grayed, and more than one
            // grays it; true items are never grayed.
            if(qualityAttrs != null && index < qualityAttrs.length && qualityAttrs[index].length == 1) {
               this.setGray(false);
            } else if(qualityAttrs != null && index < qualityAttrs.length && qualityAttrs[index].length > 1) {
               this.setGray(true);
            }
         } else {
            this.setName("真*" + equipNames[index]);
            this.attrs = trueEquipAttrs[index];
            this.setIconName(trueEquipTypes[index]);
            this.setGray(false);
         }

         this.levelAttrs = null;
         // The rows are copied one by one so that halving the ancient requirements below does not
         // change the shared table.
         this.levelAttrs = new int[qualityAttrs[index].length][];

         for(int attr = 0; this.levelAttrs != null && attr < this.levelAttrs.length; ++attr) {
            if(qualityAttrs[index][attr] != null) {
               int[] attrCopy = new int[qualityAttrs[index][attr].length];
               System.arraycopy(qualityAttrs[index][attr], 0, attrCopy, 0, attrCopy.length);
               this.levelAttrs[attr] = attrCopy;
            }
         }

         if(type == TYPE_ANCIENT) {
            // halve every requirement except attribute 77
            for(int attr = 0; this.levelAttrs != null && attr < this.levelAttrs.length; ++attr) {
               if(this.levelAttrs[attr] != null && this.levelAttrs[attr].length > 1 && this.levelAttrs[attr][0] != 77) {
                  // Integer division rounds down, so 15 becomes 7.
                  this.levelAttrs[attr][1] = this.levelAttrs[attr][1] / 2;
               }
            }
         }

         this.requiredLevel = reqLevels[index];
         this.jobs = equipAttrs[index];
         this.sellPriceBase = minLevels[index];
         this.bonusValue = equipGroups[index];
         this.strengthenGroup = strengthenGroups[index];
         // The value set through setValue comes from equipSlots and the one set through setLevel
         // comes from sellPrices; sellPrices also becomes baseValue for getPrice.
         this.setValue(equipSlots[index]);
         this.baseValue = sellPrices[index];
         this.setLevel(sellPrices[index]);
         this.growthValue = growthValues[index];
         this.gatherIndex = gatherIds[index];
      }

   }

   public int getStrengthenGroup() {
      return this.strengthenGroup;
   }

   /**
    * true stores into iconAni and false into iconAniGray, matching how getIconAni picks its cache.
    */
   public void setIconAni(SpriteAnimation sprite, boolean grayed) {
      if(grayed) {
         this.iconAni = sprite;
      } else {
         iconAniGray = sprite;
      }

   }

   /**
    * true stores into icon2 and false into iconGray, matching how getIcon picks its cache.
    */
   public void setIcon(Texture2D texture, boolean grayed) {
      if(grayed) {
         this.icon2 = texture;
      } else {
         iconGray = texture;
      }

   }

   public void setIconName(String iconName) {
      this.iconName = iconName;
   }

   public void setGray(boolean isGrayed) {
      this.grayed = isGrayed;
   }

   public int getPosition() {
      return this.slot;
   }

   public int getLevel2() {
      return this.level2;
   }

   public void setLevel2(int level) {
      this.level2 = level;
   }

   public int getLevelCost(int levelDiff) {
      return this.strengthenCost(levelDiff);
   }

   public int[][] getAttrList() {
      return this.getLevelledAttrs();
   }

   // base value plus per-level growth for each attribute
   public int[][] getLevelledAttrs() {
      int[][] result = (int[][])null;

      for(int i = 0; this.attrs != null && i < this.attrs.length; ++i) {
         if(this.attrs[i] != null) {
            // Example: base 100, growth 5, level2 11 gives {type, 150}. The result is null when
            // there are no rows.
            int value = this.attrs[i][1] + this.attrs[i][2] * (this.getLevel2() - 1);
            result = Tools.appendIntRow(result, new int[]{this.attrs[i][0], value});
         }
      }

      return result;
   }

   public int getRequiredLevel() {
      return this.requiredLevel;
   }

   public byte[] getJobs() {
      return this.jobs;
   }

   public int getScrollId() {
      return this.sellPriceBase;
   }

   public int getForgeTargetNumber() {
      return this.bonusValue;
   }

   /**
    * Looks gatherIndex up in the quality rows and narrows the long value to int; returns 0 when
    * there is no such quality.
    */
   public int getGatherValue() {
      int index = CommonUtils.indexOfByte(gatherQualities, this.gatherIndex);
      return index >= 0?(int)gatherValues[index]:0;
   }

   /** 铸造阶段：聚灵品质的序号 */
   public int getStage() {
      return this.gatherIndex;
   }

   /** 排序用的品阶：装备种类（普通、真、远古） */
   private int getSortRank() {
      return this.equipType;
   }

   @Override
   public int getPrice() {
      // Example: baseValue 200, growthValue 20, level2 5 gives 200 + 20 * 4 = 280.
      return this.baseValue + this.growthValue * (this.getLevel2() - 1);
   }

   @Override
   public int size() {
      // Sort key in decimal fields: 1,000,000 for added, type times 100,000, number times 100,
      // then sort rank plus level2. Example: added, type 6, number 12, rank 1, level 30 gives
      // 1,601,231. Numbers of 1000 or more, or rank plus level of 100 or more, run into the next
      // field.
      return (this.added ? 1 : 0) * 1000000 + this.getType() * 100000 + this.getNum() * 100 + this.getSortRank() + this.level2;
   }

   @Override
   public String getIconName() {
      return "/equipicon/" + this.iconName;
   }

   /**
    * Runs the same money, cap and role level checks as strengthen in the same order and sets
    * message the same way, but changes nothing.
    */
   public boolean canStrengthen(int levelDiff) {
      boolean success = false;
      int cost = this.getLevelCost(levelDiff);
      if(GameData.getInstance().getMoney() >= cost) {
         if(this.level2 == maxLevel) {
            message = "已到最高等级";
         } else if(this.level2 + levelDiff > maxLevel) {
            message = "已到最高等级";
         } else if(this.level2 + levelDiff <= GameData.getInstance().roles[GameData.roleIndex].getLevel()) {
            success = true;
         } else {
            message = "主角等级有待提升";
         }
      } else {
         message = "铜钱不够";
      }

      return success;
   }

   /**
    * Loads equipsoul.txt once; the null check on soulAttrIds skips it after that. It reads five
    * sections: openlv {slot, level}, equipsoulattr {id and 12 level values}, gather, soulstone and
    * soulinfo.
    */
   public static void loadSoulData() {
      int index = 0;
      if(soulAttrIds == null) {
         String soulStr = Tools.readTextResource("/data/equipsoul.txt");
         String[][] soulOpenLevelsStr = Tools.parseStringTable(soulStr, "openlv:", "end", null, "\t");
         String[][] soulGatherStr = Tools.parseStringTable(soulStr, "equipsoulattr:", "end", null, "\t");
         String[][] gatherStr = Tools.parseStringTable(soulStr, "gather:", "end", null, "\t");
         String[][] soulStoneStr = Tools.parseStringTable(soulStr, "soulstone:", "end", null, "\t");
         String[][] soulInfoStr = Tools.parseStringTable(soulStr, "soulinfo:", "end", null, "\t");
         clearSoulData();
         if(soulOpenLevelsStr != null) {
            for(index = 0; index < soulOpenLevelsStr.length; ++index, index = (byte)index) {
               soulOpenLevels = Tools.appendIntRow(soulOpenLevels, new int[]{Tools.parseInt(soulOpenLevelsStr[index][0]), Tools.parseInt(soulOpenLevelsStr[index][1])});
            }
         }

         if(soulGatherStr != null) {
            for(index = 0; index < soulGatherStr.length; ++index) {
               soulAttrIds = Tools.appendByte(soulAttrIds, Tools.parseByte(soulGatherStr[index][0]));
               soulAttr1 = Tools.appendInt(soulAttr1, Tools.parseInt(soulGatherStr[index][1]));
               soulAttr2 = Tools.appendInt(soulAttr2, Tools.parseInt(soulGatherStr[index][2]));
               soulAttr3 = Tools.appendInt(soulAttr3, Tools.parseInt(soulGatherStr[index][3]));
               soulAttr4 = Tools.appendInt(soulAttr4, Tools.parseInt(soulGatherStr[index][4]));
               soulAttr5 = Tools.appendInt(soulAttr5, Tools.parseInt(soulGatherStr[index][5]));
               soulAttr6 = Tools.appendInt(soulAttr6, Tools.parseInt(soulGatherStr[index][6]));
               soulAttr7 = Tools.appendInt(soulAttr7, Tools.parseInt(soulGatherStr[index][7]));
               soulAttr8 = Tools.appendInt(soulAttr8, Tools.parseInt(soulGatherStr[index][8]));
               soulAttr9 = Tools.appendInt(soulAttr9, Tools.parseInt(soulGatherStr[index][9]));
               soulAttr10 = Tools.appendInt(soulAttr10, Tools.parseInt(soulGatherStr[index][10]));
               soulAttr11 = Tools.appendInt(soulAttr11, Tools.parseInt(soulGatherStr[index][11]));
               soulAttr12 = Tools.appendInt(soulAttr12, Tools.parseInt(soulGatherStr[index][12]));
            }
         }

         if(gatherStr != null) {
            soulGatherItems = new int[gatherStr.length][];
            soulGatherCounts = new int[gatherStr.length][];

            for(index = 0; index < gatherStr.length; ++index) {
               soulGatherIds = Tools.appendByte(soulGatherIds, Tools.parseByte(gatherStr[index][0]));
               soulGatherNames = Tools.appendString(soulGatherNames, gatherStr[index][1]);
               soulGatherItems[index] = Tools.splitToInts(gatherStr[index][2], ",");
               soulGatherCounts[index] = Tools.splitToInts(gatherStr[index][3], ",");
               soulGatherPrices = Tools.appendInt(soulGatherPrices, Tools.parseInt(gatherStr[index][4]));
            }
         }

         if(soulStoneStr != null) {
            for(index = 0; index < soulStoneStr.length; ++index) {
               soulStoneIds = Tools.appendByte(soulStoneIds, Tools.parseByte(soulStoneStr[index][0]));
               soulStoneNames = Tools.appendString(soulStoneNames, soulStoneStr[index][1]);
               soulStoneInfos = Tools.appendString(soulStoneInfos, soulStoneStr[index][2]);
               soulStoneValues = CommonUtils.append2(soulStoneValues, Tools.parseLong(soulStoneStr[index][3]));
               soulStoneIcons = Tools.appendByte(soulStoneIcons, Tools.parseByte(soulStoneStr[index][4]));
            }

            // Each load of the soulstone section replaces GameData.equipSoulStuff with a new
            // zeroed array, one entry per soul stone.
            GameData.getInstance().equipSoulStuff = new int[soulStoneIds.length];
         }

         if(soulInfoStr != null) {
            soulInfoAttrs = new int[soulInfoStr.length][];

            for(index = 0; index < soulInfoStr.length; ++index) {
               soulInfoIds = Tools.appendByte(soulInfoIds, Tools.parseByte(soulInfoStr[index][0]));
               soulInfoAttrs[index] = Tools.splitToInts(soulInfoStr[index][1], ",");
            }
         }
      }

   }

   /**
    * Checks the profession first, so a wrong job reports that even when the level is also too low;
    * job 0 in the list lets anyone pass.
    */
   public boolean canEquip(Partner2 partner) {
      boolean success = false;
      if(!CommonUtils.containsByte(this.getJobs(), partner.getProfession()) && !CommonUtils.containsByte(this.getJobs(), 0)) {
         message = "职业不符合";
      } else if(partner.getLevel() >= this.getRequiredLevel()) {
         success = true;
      } else {
         message = "需要等级" + this.getRequiredLevel();
      }

      return success;
   }

   /**
    * State 0 passes when FunctionMenu has no sub ids for function 4, and state 1 passes when
    * equipState has 4. The item also has to be bound and have soul rows. Each soul row writes
    * {type, current soul value} into the same index of resultAttrs, and null rows keep whatever
    * that index held before.
    */
   public int[][] getSoulAttrs(int state, int[] equipState) {
      boolean condition = false;
      if(state == 0) {
         condition = FunctionMenu.getInstance().getFunctionSubIds(4) == null;
      } else if(state == 1 && equipState != null) {
         condition = FunctionMenu.getInstance().containsInt(equipState, 4);
      }

      if(condition && this.bound) {
         int[][] attrs = this.getSoulAttrsList();
         if(attrs != null && this.resultAttrs != null) {
            for(int attrIndex = 0; attrIndex < attrs.length; ++attrIndex) {
               if(attrs[attrIndex] == null) {
                  continue;
               }
               int type = attrs[attrIndex][0];
               int value = this.getSoulValue(attrIndex);
               this.resultAttrs[attrIndex] = new int[]{type, value};
            }

            return this.resultAttrs;
         }
      }

      return null;
   }

   /**
    * Cost of one more level; 0 once level2 has reached maxLevel.
    */
   public int getNextLevelCost() {
      return this.strengthenCost(1);
   }

   public int[][] getSoulAttrsList() {
      return this.bonusAttrs;
   }

   /**
    * Attribute list of the soulinfo row with this id, or null.
    */
   public int[] getSoulStoneAttrs(int infoId) {
      int index = CommonUtils.indexOfByte(soulInfoIds, infoId);
      return index >= 0?soulInfoAttrs[index]:null;
   }

   /**
    * Works only after getIconType has set iconType to 0. It reloads the cached texture from
    * ResourcePool when it is null or released; the grayed flag picks the cache and the loader
    * overload.
    */
   public Texture2D getIcon(int drawType, boolean grayed) {
      Texture2D icon = null;
      if(this.iconType == 0) {
         if(grayed) {
            if(this.icon2 == null || this.icon2.isReleased()) {
               this.icon2 = ResourcePool.getTexture(this.getIconName(), drawType, grayed);
            }

            icon = this.icon2;
         } else {
            if(iconGray == null || iconGray.isReleased()) {
               iconGray = ResourcePool.getTexture(this.getIconName(), drawType);
            }

            icon = iconGray;
         }
      } else {
         DebugLog.logVerbose(tag, "getEquipIconAni(int int_poolId,boolean boolean_gray) 状态标记不为图片");
      }

      return icon;
   }

   /**
    * Negative types are ignored, and so are indexes of 3 or more. A new type sets the level to
    * value, or to 1 when value is 0 or less; the same type takes value as it is. Example: {5, 3}
    * with (7, 0) becomes {7, 1}, but with (5, 0) it becomes {5, 0}.
    */
   public void setAttr(int equipAttrIndex, int type, int value) {
      if(type >= 0) {
         if(this.bonusAttrs == null) {
            this.bonusAttrs = new int[3][];
         }

         if(this.resultAttrs == null) {
            this.resultAttrs = new int[3][];
         }

         if(equipAttrIndex < this.bonusAttrs.length) {
            if(this.bonusAttrs[equipAttrIndex] == null) {
               this.bonusAttrs[equipAttrIndex] = new int[]{-1, 0};
            }

            if(type != this.bonusAttrs[equipAttrIndex][0]) {
               this.bonusAttrs[equipAttrIndex][0] = type;
               if(value > 0) {
                  this.bonusAttrs[equipAttrIndex][1] = value;
               } else {
                  this.bonusAttrs[equipAttrIndex][1] = 1;
               }
            } else {
               this.bonusAttrs[equipAttrIndex][1] = value;
            }
         }

      }
   }

   /**
    * Same naming rule as getLevelName, applied to this item's level2.
    */
   public String getLevelString() {
      return this.getLevel2() > maxLevel?"":qualityNames[(this.getLevel2() - 1) / 10] + (this.getLevel2() % 10 == 0?10:this.getLevel2() % 10) + "级";
   }

   /**
    * Uses the first soul row with this attribute type; 0 when no row matches.
    */
   public int getSoulBonus(int soulAttribute) {
      int bonus = 0;
      int[][] attrs = this.bonusAttrs;

      for(int i = 0; attrs != null && i < attrs.length; ++i) {
         if(attrs[i] != null && attrs[i][0] == soulAttribute) {
            bonus = this.getSoulValue(i);
            break;
         }
      }

      return bonus;
   }

   /**
    * The soul row's level picks the column: level 1 reads soulAttr1 and level 12 reads soulAttr12.
    * An unknown attribute id or a level outside 1 to 12 gives 0. bonusAttrs and the row at
    * soulAttr must not be null.
    */
   public int getSoulValue(int soulAttr) {
      int base = 0;
      int index = CommonUtils.indexOfByte(soulAttrIds, bonusAttrs[soulAttr][0]);
      if(index >= 0) {
         if(bonusAttrs[soulAttr][1] == 1) {
            base = soulAttr1[index];
         } else if(bonusAttrs[soulAttr][1] == 2) {
            base = soulAttr2[index];
         } else if(bonusAttrs[soulAttr][1] == 3) {
            base = soulAttr3[index];
         } else if(bonusAttrs[soulAttr][1] == 4) {
            base = soulAttr4[index];
         } else if(bonusAttrs[soulAttr][1] == 5) {
            base = soulAttr5[index];
         } else if(bonusAttrs[soulAttr][1] == 6) {
            base = soulAttr6[index];
         } else if(bonusAttrs[soulAttr][1] == 7) {
            base = soulAttr7[index];
         } else if(bonusAttrs[soulAttr][1] == 8) {
            base = soulAttr8[index];
         } else if(bonusAttrs[soulAttr][1] == 9) {
            base = soulAttr9[index];
         } else if(bonusAttrs[soulAttr][1] == 10) {
            base = soulAttr10[index];
         } else if(bonusAttrs[soulAttr][1] == 11) {
            base = soulAttr11[index];
         } else if(bonusAttrs[soulAttr][1] == 12) {
            base = soulAttr12[index];
         }
      }

      return base;
   }

   /**
    * Value at the soul row's level plus one; 0 once the level is 12 or more, or when the attribute
    * id is unknown.
    */
   public int getNextSoulValue(int soulAttr) {
      int nextValue = 0;
      int index = CommonUtils.indexOfByte(soulAttrIds, bonusAttrs[soulAttr][0]);
      if(index >= 0) {
         int level = bonusAttrs[soulAttr][1] + 1;
         if(level <= 12) {
            if(level == 1) {
               nextValue = soulAttr1[index];
            } else if(level == 2) {
               nextValue = soulAttr2[index];
            } else if(level == 3) {
               nextValue = soulAttr3[index];
            } else if(level == 4) {
               nextValue = soulAttr4[index];
            } else if(level == 5) {
               nextValue = soulAttr5[index];
            } else if(level == 6) {
               nextValue = soulAttr6[index];
            } else if(level == 7) {
               nextValue = soulAttr7[index];
            } else if(level == 8) {
               nextValue = soulAttr8[index];
            } else if(level == 9) {
               nextValue = soulAttr9[index];
            } else if(level == 10) {
               nextValue = soulAttr10[index];
            } else if(level == 11) {
               nextValue = soulAttr11[index];
            } else if(level == 12) {
               nextValue = soulAttr12[index];
            }
         }
      }

      return nextValue;
   }

   /**
    * Returns the amount of the first attribute 77 row in the ancient quality row, or 0 for other
    * types or when there is no such row.
    */
   public int getSoulBonusLevel() {
      int bonus;
      int[][] attrs;
      bonus = 0;
      attrs = this.getQualityAttrs();

      for(int i = 0; attrs != null && i < attrs.length; ++i) {
         if(attrs[i] != null && attrs[i].length > 1 && attrs[i][0] == 77) {
            bonus = 0 + attrs[i][1];
            break;
         }
      }

      return bonus;
   }

   /**
    * Only grayed items with two or more requirement rows are checked; every other item passes.
    * Each requirement is compared with InventoryItem.totalAmount(2, type), and type 77 also counts
    * getSoulBonusLevel. Example: need 10, hold 6, bonus 4 passes.
    */
   public boolean isEnoughAttr() {
      int[][] attrs = this.getLevelAttrs();
      if(this.isGrayed() && attrs != null && attrs.length > 1) {
         for(int i = 0; attrs != null && i < attrs.length; ++i) {
            int bagValue = InventoryItem.totalAmount(2, attrs[i][0]);
            if(attrs[i][0] == 77) {
               bagValue += this.getSoulBonusLevel();
            }

            if(bagValue < attrs[i][1]) {
               return false;
            }
         }
      }

      return true;
   }

   /** 名字的颜色：按聚灵品质 */
   public int getNameColor() {
      return getGatherValue();
   }

   public int getOwnerId() {
      return getOwnerIndex();
   }

   public int getEquipId() {
      return getNum();
   }

   public int getNumber() {
      return getNum();
   }

   public int getUid() {
      return getId();
   }

   public int getSlot() {
      return getPosition();
   }

   public int getOwnerIndex() {
      return this.ownerIndex;
   }

   public void setOwnerIndex(int index) {
      this.ownerIndex = index;
   }

   public int getIconType() {
      // Stores 1 for names ending in ".av" and 0 for others; iconType stays as it was when no name
      // is set.
      if(this.iconName != null) {
         if(this.iconName.endsWith(".av")) {
            this.iconType = 1;
         } else {
            this.iconType = 0;
         }
      }

      return this.iconType;
   }

   static {
      // maxLevel 120 with ten levels per name uses exactly the twelve qualityNames entries.
      tag = Equip.class.getSimpleName() + " ";
      slotNames = new String[]{"手镯", "武器", "项链", "帽子", "衣服", "鞋子"};
      maxLevel = 120;
      maxQuality = 12;
   }
}
