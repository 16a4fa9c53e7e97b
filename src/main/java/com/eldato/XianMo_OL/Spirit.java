/*
 * Models a spirit item built from the "spirit_soul:" and "qualitycolor:" sections of
 * /data/spirit.txt, plus a static odds table from "spirit_odds:". The parsed row tables are cached
 * in static fields and reused. loadById fills an instance from the soul row whose ID matches, then
 * from the colour row that matches its type ID. loadAll builds spirits for IDs 1, 2, 3 and so on,
 * and collects the catalogue, the quality groups and the animations. Star level scales the derived
 * attributes, growth and bonus. An instance can also be restored from a JSON array of [quality,
 * id, star].
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.SoulRefineScreen;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.util.Sized;
import com.eldato.util.Tools;

import java.lang.reflect.Array;

import org.json.JSONArray;

public class Spirit implements Sized {
   private static final String logTag = Spirit.class.getSimpleName() + " ";
   /**
    * soulRows, colorRows and oddsRows are each parsed once and kept, and the loaders skip reading
    * the file once the tables they need are set.
    */
   private static String[][] soulRows;
   private static String[][] colorRows;
   private static String[][] oddsRows;
   /**
    * ids, values, costs, extras and names run parallel, one entry per odds row, and findIndex
    * gives the shared position.
    */
   private static int[] ids;
   private static int[] values;
   private static int[] costs;
   private static int[][] extras;
   public static String[] names;
   /**
    * Indexed by spirit ID minus one, so getAnimation needs loadAll to have run first.
    */
   private static SpriteAnimation[] animations;
   /**
    * Holds the spirits from loadAll whose first attribute pair has a positive type, sorted after
    * loading.
    */
   public static Spirit[] spirits;
   /**
    * Eight lists of spirit IDs, where list j holds the IDs whose category is j + 1.
    */
   private static int[][] qualityGroups;
   private String label;
   private int spiritId;
   /**
    * Taken from column 2 of the matching colour row and multiplied by star in getScaledBonus.
    */
   private int perLevelBonus;
   private String title;
   private String icon;
   private int typeId;
   /**
    * Built from soul-row columns 4 to 7; getAttrs reads element 0 as the attribute type, element 1
    * as the base value and element 2 as the per-star step.
    */
   private int[][] baseAttrs;
   private int secondValue;
   /**
    * Pairs from soul-row column 9; type 1 supplies getBaseLevel and type 2 supplies
    * getSecondValue.
    */
   private int[][] attributes;
   private int bonusA;
   private int growth;
   private int baseValue;
   private int capValue;
   private int star;
   private int quality;
   private int category;
   /**
    * Parsed from the same colour-row column that also fills label.
    */
   private long timeStamp;
   public static int MAX_LEVEL = 10;

   private void setTimeStamp(long tick) {
      this.timeStamp = tick;
   }

   /**
    * A negative index leaves every field at its default; otherwise star starts at 1 before the row
    * is loaded.
    */
   public Spirit(int index) {
      if(index >= 0) {
         this.setStar(1);
         this.loadById(index);
      }
   }

   /**
    * Any parse exception is printed and swallowed, so the instance may be only partly filled.
    */
   public Spirit(JSONArray data) {
      try {
         this.readFromJson(data);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void setTitle(String s) {
      this.title = s;
   }

   private void setBaseAttrs(int[][] arr) {
      this.baseAttrs = arr;
   }

   /**
    * Returns true when any non-null entry other than the one at exclude has an attribute type in
    * common with target. A null target, or a target with no attributes (including categories 6 and
    * 7), yields false.
    */
   public static boolean hasSharedAttribute(Spirit[] array, Spirit target, int exclude) {
      boolean shared = false;
      DebugLog.logCall(logTag, "isHaveSameAttri", "index =>" + exclude);
      int[][] targetAttrs = target == null?null:target.getAttrs();

      for(int i = 0; targetAttrs != null && i < array.length; ++i) {
         if(i != exclude && array[i] != null) {
            int[][] otherAttrs = array[i].getAttrs();

            for(int j = 0; otherAttrs != null && j < otherAttrs.length; ++j) {
               for(int k = 0; k < targetAttrs.length; ++k) {
                  if(otherAttrs[j][0] == targetAttrs[k][0]) {
                     return true;
                  }
               }
            }
         }
      }

      return shared;
   }

   /**
    * Always allocates a new array one element longer; a null array yields a single-element array.
    */
   public static Spirit[] appendSpirit(Spirit[] array, Spirit addition) {
      Spirit[] result;
      if(array == null) {
         result = new Spirit[]{addition};
      } else {
         result = new Spirit[array.length + 1];
         System.arraycopy(array, 0, result, 0, array.length);
         result[result.length - 1] = addition;
      }

      return result;
   }

   /**
    * Moves the loading view to 73% and then 75%. Columns 4 onward of each odds row are parsed as
    * bytes into that row's extras list.
    */
   public static void loadTable() {
      String text;
      if(oddsRows == null) {
         text = Tools.readTextResource("/data/spirit.txt");
      } else {
         text = null;
      }

      App.getInstance().getLoadView().setLoadingPercent(73);
      if(text != null) {
         if(oddsRows == null) {
            oddsRows = Tools.parseStringTable(text, "spirit_odds:", "end", (String)null, "\t");
         }
      }

      App.getInstance().getLoadView().setLoadingPercent(75);
      if(oddsRows != null) {
         extras = new int[oddsRows.length][];

         for(int row = 0; row < oddsRows.length; ++row) {
            ids = Tools.appendInt(ids, Tools.parseInt(oddsRows[row][0]));
            names = Tools.appendString(names, oddsRows[row][1]);
            values = Tools.appendInt(values, Tools.parseInt(oddsRows[row][2]));
            costs = Tools.appendInt(costs, Tools.parseInt(oddsRows[row][3]));

            for(int col = 4; col < oddsRows[row].length; ++col) {
               extras[row] = Tools.appendInt(extras[row], Tools.parseByte(oddsRows[row][col]));
            }
         }

      }
   }

   private void setIcon(String iconName) {
      this.icon = iconName;
   }

   private void setAttributes(int[][] attrs) {
      this.attributes = attrs;
   }

   /**
    * Matches by reference, not by equality. A null list or any one-element list yields null, and a
    * list without the element is returned unchanged. Otherwise the input array is shifted in
    * place, so [A,B,C] minus B becomes [A,C,C], and the first length - 1 slots are returned as
    * [A,C].
    */
   public static Spirit[] removeSpirit(Spirit[] list, Spirit toRemove) {
      if(list != null && list.length != 1) {
         int index = 0;

         int pos;
         while(true) {
            if(index >= list.length) {
               return list;
            }

            if(list[index] == toRemove) {
               pos = index;
               break;
            }

            ++index;
         }

         while(pos < list.length - 1) {
            list[pos] = list[pos + 1];
            ++pos;
         }

         Spirit[] result = new Spirit[list.length - 1];
         System.arraycopy(list, 0, result, 0, list.length - 1);
         return result;
      } else {
         return null;
      }
   }

   private void setLabel(String name) {
      this.label = name;
   }

   /**
    * Loads the odds table on first use, then searches linearly and returns -1 for an unknown ID.
    */
   public static int findIndex(int id) {
      if(ids == null) {
         loadTable();
      }

      for(int i = 0; i < ids.length; ++i) {
         if(ids[i] == id) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Returns an empty string for an unknown ID.
    */
   public static String getName(int id) {
      int index = findIndex(id);
      int check = findIndex(id);
      return check < 0?"":names[index];
   }

   public static int getValue(int id) {
      int index = findIndex(id);
      int check = findIndex(id);
      return check < 0?0:values[index];
   }

   /**
    * IDs are 1-based here, and an ID beyond the loaded animations throws.
    */
   public static SpriteAnimation getAnimation(int id) {
      return animations[id - 1];
   }

   private void setSpiritId(int spiritId) {
      this.spiritId = spiritId;
   }

   private void setTypeId(int id) {
      this.typeId = id;
   }

   private void setSecondValue(int v) {
      this.secondValue = v;
   }

   private void setBonusA(int val) {
      this.bonusA = val;
   }

   private void setGrowth(int v) {
      this.growth = v;
   }

   private void setBaseValue(int val) {
      this.baseValue = val;
   }

   private void setCapValue(int val) {
      this.capValue = val;
   }

   private void setCategory(int c) {
      this.category = c;
   }

   private void setPerLevelBonus(int bonus) {
      this.perLevelBonus = bonus;
   }

   /**
    * Returns the value of the last odds row, or 0 before the table is loaded.
    */
   public static int getLastValue() {
      return ids == null?0:values[ids.length - 1];
   }

   /**
    * Clears the catalogue and the quality groups first, so each call rebuilds them instead of
    * appending to old data.
    */
   public static void loadAll() {
      clearCache();

      String text;
      if(soulRows == null || colorRows == null) {
         text = Tools.readTextResource("/data/spirit.txt");
      } else {
         text = null;
      }

      if(text != null) {
         if(soulRows == null) {
            soulRows = Tools.parseStringTable(text, "spirit_soul:", "end", null, "\t");
         }

         if(colorRows == null) {
            colorRows = Tools.parseStringTable(text, "qualitycolor:", "end", null, "\t");
         }
      }

      if(soulRows != null) {
         qualityGroups = new int[8][];
         int count = 0;
         int grouped = 0;
         animations = new SpriteAnimation[soulRows.length];

         // ids are tried in ascending order until as many spirits as rows have a quality group
         while(grouped < soulRows.length) {
            // Because grouped only grows for categories 1 to 8, the loop ends only once that many
            // IDs have such a category.
            ++count;
            Spirit newSpirit = new Spirit(count);
            int[][] attrs = newSpirit.getAttributes();

            // A spirit enters the catalogue only when it has attributes and the type of its first
            // pair is positive.
            if(attrs != null && attrs[0][0] > 0) {
               spirits = appendSpirit(spirits, newSpirit);
            }

            if(newSpirit.getCategory() > 0) {
               for(int j = 0; j < qualityGroups.length; ++j) {
                  if(newSpirit.getCategory() == j + 1) {
                     qualityGroups[j] = Tools.appendInt(qualityGroups[j], count);
                     ++grouped;
                  }
               }
            }

            // An animation object is stored for every ID, even an empty one, so slot ID - 1 always
            // lines up with its ID.
            SpriteAnimation anim = new SpriteAnimation();
            if (newSpirit.getIcon() != null && !newSpirit.getIcon().equals("0")) {
                anim.loadData("/refineanim/" + newSpirit.getIcon(), "pics", SoulRefineScreen.getResourceLayer());
            }

            // Grows the array when IDs run past the row count. Example: with 5 rows, reaching ID 7
            // grows the array to length 7.
            if(count - 1 < animations.length) {
               animations[count - 1] = anim;
            } else {
               SpriteAnimation[] old = animations;
               animations = new SpriteAnimation[count];
               System.arraycopy(old, 0, animations, 0, old.length);
               animations[count - 1] = anim;
            }
         }

         if(spirits != null) {
            Tools.shellSort(spirits, 0);
         }

      }
   }

   public static void clearCache() {
      qualityGroups = null;
      spirits = null;
   }

   private int getBaseValue() {
      return this.baseValue;
   }

   /**
    * If no soul row matches, the fields from the soul row keep their previous values, but the
    * colour lookup and category still run using the current typeId.
    */
   public void loadById(int targetId) {
      // Load the spirit data table
      String text;
      if(soulRows == null || colorRows == null) {
         text = Tools.readTextResource("/data/spirit.txt");
      } else {
         text = null;
      }

      if(text != null) {
         if(soulRows == null) {
            soulRows = Tools.parseStringTable(text, "spirit_soul:", "end", null, "\t");
         }

         if(colorRows == null) {
            colorRows = Tools.parseStringTable(text, "qualitycolor:", "end", null, "\t");
         }
      }

      // Load main spirit attributes
      if(soulRows != null) {
         String[] row = null;

         for(int i = 0; i < soulRows.length; ++i) {
            if(targetId == Tools.parseInt(soulRows[i][0])) {
               row = soulRows[i];
               break;
            }
         }

         if(row != null) {
            this.setSpiritId(targetId);
            this.setTitle(row[1]);
            this.setIcon(row[2]);
            this.setTypeId(Tools.parseInt(row[3]));
            // Joins columns 4 to 7 into one table string, skipping "-1" and starting a new "|"
            // entry at column 6. Example: "3", "10", "5", "2" gives "3,10|5,2".
            String baseText = "";

            for(int col = 4; col < 8; ++col) {
               if(!row[col].equals("-1")) {
                  if(col == 6) {
                     baseText = baseText + "|" + row[col];
                  } else {
                     if(col != 4) {
                        baseText = baseText + ",";
                     }

                     baseText = baseText + row[col];
                  }
               }
            }

            this.setBaseAttrs(Tools.splitToIntTable(baseText, "|", ","));
            this.setSecondValue(Tools.parseInt(row[8]));
            this.setAttributes(Tools.splitToIntTable(row[9], "|", ","));
            this.setBonusA(Tools.parseInt(row[10]));
            this.setGrowth(Tools.parseInt(row[11]));
            this.setBaseValue(Tools.parseInt(row[12]));
            this.setCapValue(Tools.parseInt(row[13]));
         }
      }

      // Load spirit color/quality table
      if(colorRows != null) {
         String[] colorRow = null;
         int typeId = this.getTypeId();

         for(int i = 0; i < colorRows.length; ++i) {
            if(typeId == Tools.parseInt(colorRows[i][0])) {
               colorRow = colorRows[i];
               break;
            }
         }

         // Category is set to the type ID whether or not a colour row matches.
         this.setCategory(typeId);
         if(colorRow != null) {
            this.setTimeStamp(Tools.parseLong(colorRow[1]));
            this.setLabel(colorRow[1]);
            this.setPerLevelBonus(Tools.parseInt(colorRow[2]));
         }
      }

   }

   /**
    * Reads quality from index 0, the spirit ID from index 1 and star from index 2, setting star
    * after loadById. optInt yields 0 for a missing index.
    */
   public void readFromJson(JSONArray data) {
      this.setQuality(data.optInt(0));
      this.loadById(data.optInt(1));
      this.setStar(data.optInt(2));
   }

   public void setQuality(int quality) {
      this.quality = quality;
   }

   public int getQuality() {
      return this.quality;
   }

   public void setStar(int star) {
      this.star = star;
   }

   public int getStar() {
      return this.star;
   }

   /**
    * Reports the base level from attributes as this object's Sized size.
    */
   @Override
   public int size() {
      return this.getBaseLevel();
   }

   public int getSpiritId() {
      return this.spiritId;
   }

   public String getTitle() {
      return this.title;
   }

   public String getIcon(){
      return icon;
   }

   public int getTypeId() {
      return this.typeId;
   }

   /**
    * Returns the value of the first attribute of the given type, or 0 if there is none.
    */
   public int getAttrValue(int type) {
      int value = 0;
      int[][] attrs = this.getAttrs();

      for(int i = 0; attrs != null && i < attrs.length; ++i) {
         if(attrs[i][0] == type) {
            value = attrs[i][1];
            break;
         }
      }

      return value;
   }

   /**
    * Builds a new array on each call; categories 6 and 7 have no attributes. Example: base 10,
    * step 3, star 4 gives 10 + 3 × 3 = 19.
    */
   public int[][] getAttrs() {
      int[][] attrs;
      if(this.getCategory() != 6 && this.getCategory() != 7) {
         attrs = null;
         if(this.baseAttrs != null) {
            attrs = (int[][])Array.newInstance(Integer.TYPE, new int[]{this.baseAttrs.length, 2});

            for(int i = 0; i < this.baseAttrs.length; ++i) {
               attrs[i][0] = this.baseAttrs[i][0];
               attrs[i][1] = this.baseAttrs[i][1] + this.baseAttrs[i][2] * (this.getStar() - 1);
            }
         }
      } else {
         attrs = null;
      }

      return attrs;
   }

   public int[][] getAttributes() {
      return this.attributes;
   }

   /**
    * Reads the type-2 pair from attributes rather than the secondValue field, and returns -1 if
    * there is no such pair.
    */
   public int getSecondValue() {
      if(this.attributes != null) {
         for(int i = 0; i < this.attributes.length; ++i) {
            if(this.attributes[i][0] == 2) {
               return this.attributes[i][1];
            }
         }
      }

      return -1;
   }

   /**
    * Defaults to 1 when there is no type-1 pair.
    */
   public int getBaseLevel() {
      if(this.attributes != null) {
         for(int i = 0; i < this.attributes.length; ++i) {
            if(this.attributes[i][0] == 1) {
               return this.attributes[i][1];
            }
         }
      }

      return 1;
   }

   /**
    * Equals growth × 2^(star − 1). Example: growth 5 at star 3 gives 20; star 1 or lower returns
    * growth unchanged.
    */
   public int getScaledGrowth() {
      int value = this.growth;

      for(int i = 0; i < this.getStar() - 1; ++i) {
         value *= 2;
      }

      return value;
   }

   /**
    * Adds growth × 2^(level − 1) for each level below star. Example: base 100, growth 5, star 4
    * gives 100 + 5 + 10 + 20 = 135.
    */
   public int getTotalValue() {
      int total = this.getBaseValue();

      for(int level = 1; level < this.getStar(); ++level) {
         int step = this.growth;

         for(int j = 0; j < level - 1; ++j) {
            step *= 2;
         }

         total += step;
      }

      return total;
   }

   public int getCategory() {
      return this.category;
   }

   public long getTimeStamp() {
      return this.timeStamp;
   }

   public String getLabel() {
      return this.label;
   }

   /**
    * Scales linearly with star, unlike the doubling used for growth.
    */
   public int getScaledBonus() {
      return this.perLevelBonus * this.star;
   }
}
