/*
 * Holds one partner parsed from a JSON array, plus static helpers over the shared GameData
 * partnerList. The helpers look partners up by id, read, set and count the visible flag, add a
 * partner without duplicating an id, and remove one by rebuilding the list a slot shorter.
 * addIfAbsent and removeElement work on a passed array instead. size serves the Sized interface
 * with power, raised for visible partners in mode 1. getRank turns exp, which addExp caps at 1000,
 * into a rank from 0 to 5.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.util.Sized;
import com.eldato.util.Tools;

import org.json.JSONArray;

public class Partner implements Sized {
   private String name;
   private boolean active;
   private int id;
   private int power;
   private int exp;
   public int stars;
   private boolean visible;
   /**
    * Stores the value written by setLevel and returned by getLevel.
    */
   private int cost;
   /**
    * Static, so a single setting decides how size is computed for every partner.
    */
   private static byte mode;
   /**
    * Function ids that useItem has already recorded; it starts null and grows through
    * Tools.appendInt.
    */
   private int[] flags;
   private boolean locked;
   public int sortOrder;

   public Partner() {
   }

   /**
    * Reads fields by position: 0 id, 1 name, 2 power, 3 stars, 4 visible, 5 locked, 6 exp, 7
    * level, 8 active, 9 sortOrder. Flags count as set only when equal to 1, and a null array
    * leaves every field at its default.
    */
   public Partner(JSONArray array) {
      if (array != null) {
         this.setId(array.optInt(0));
         this.setName(array.optString(1));
         this.setPower(array.optInt(2));
         this.setStars(array.optInt(3));
         this.setVisible(array.optInt(4) == 1);
         this.setLocked(array.optInt(5) == 1);
         this.setExp(array.optInt(6));
         this.setLevel(array.optInt(7));
         this.setActive(array.optInt(8) == 1);
         this.sortOrder = array.optInt(9);
      }
   }

   /**
    * Sets visible on the first partner with that id. An unknown id or a null list changes nothing.
    */
   public static void setFlagById(int partnerId, boolean flag) {
      if (GameData.getInstance().partnerList != null && containsId(partnerId)) {
         for(int i = 0; i < GameData.getInstance().partnerList.length; ++i) {
            if (GameData.getInstance().partnerList[i].getId() == partnerId) {
               GameData.getInstance().partnerList[i].setVisible(flag);
               break;
            }
         }
      }

   }

   /**
    * Appends to the shared list, creating it if it is null. It refuses null and ids already
    * present, returning false in those cases.
    */
   public static boolean addPartner(Partner partner) {
      boolean added = true;
      if (partner == null || containsId(partner.getId())) {
         added = false;
      }

      if (added) {
         if (GameData.getInstance().partnerList == null) {
            GameData.getInstance().partnerList = new Partner[1];
            GameData.getInstance().partnerList[0] = partner;
         } else {
            Partner[] grown = new Partner[GameData.getInstance().partnerList.length + 1];
            System.arraycopy(GameData.getInstance().partnerList, 0, grown, 0, GameData.getInstance().partnerList.length);
            grown[GameData.getInstance().partnerList.length] = partner;
            GameData.getInstance().partnerList = grown;
         }
      }

      return added;
   }

   /**
    * Returns the passed array itself when partner is null or its id is already present. Otherwise
    * it returns a new array with partner at the end, and a null array becomes a one-element array.
    */
   public static Partner[] addIfAbsent(Partner[] partners, Partner partner) {
      if (partner == null) {
         return partners;
      } else {
         boolean found = false;

         for(byte i = 0; partners != null && i < partners.length; i = (byte)(i + 1)) {
            if (partners[i].getId() == partner.getId()) {
               found = true;
               break;
            }
         }

         Partner[] result;
         if (!found) {
            if (partners == null) {
               result = new Partner[1];
            } else {
               result = new Partner[partners.length + 1];
               System.arraycopy(partners, 0, result, 0, partners.length);
            }

            result[result.length - 1] = partner;
         } else {
            result = partners;
         }

         return result;
      }
   }

   /**
    * Matches by reference and shifts later entries left over the match, then copies all but the
    * last slot into a new array. A match in the last slot needs no shift, because the shrink drops
    * it. Without a match the array is returned as it is.
    */
   public static Partner[] removeElement(Partner[] partners, Partner partner) {
      if (partner != null) {
         boolean shifting = false;

         for(byte i = 0; partners != null && i < partners.length; i = (byte)(i + 1)) {
            if (shifting) {
               // While shifting, each slot takes its right neighbour and the last slot becomes
               // null. For example, removing A from [A,B,C] gives [B,C,null], which the shrink
               // turns into [B,C].
               if (i < partners.length - 1) {
                  partners[i] = partners[i + 1];
               } else {
                  partners[i] = null;
               }
            } else if (partners[i] == partner && i < partners.length - 1) {
               partners[i] = partners[i + 1];
               shifting = true;
            }
         }

         // The passed array has already been shifted in place at this point, so callers still
         // holding it see the change.
         if (shifting || partners != null && partners.length > 0 && partners[partners.length - 1] == partner) {
            Partner[] shrunk = new Partner[partners.length - 1];
            System.arraycopy(partners, 0, shrunk, 0, partners.length - 1);
            partners = shrunk;
         }
      }

      return partners;
   }

   public static void setMode(int value) {
      mode = (byte)value;
   }

   /**
    * Returns the name of the first partner with that id, or null when the list is null or the id
    * is absent.
    */
   public static String getNameById(int partnerId) {
      if (GameData.getInstance().partnerList != null && containsId(partnerId)) {
         for(int i = 0; i < GameData.getInstance().partnerList.length; ++i) {
            if (GameData.getInstance().partnerList[i].getId() == partnerId) {
               return GameData.getInstance().partnerList[i].getName();
            }
         }
      }

      return null;
   }

   /**
    * Returns the visible flag of the first partner with that id, or false for an unknown id or a
    * null list.
    */
   public static boolean isFlagById(int partnerId) {
      boolean flag = false;
      if (GameData.getInstance().partnerList != null && containsId(partnerId)) {
         for(int i = 0; i < GameData.getInstance().partnerList.length; ++i) {
            if (GameData.getInstance().partnerList[i].getId() == partnerId) {
               return GameData.getInstance().partnerList[i].isVisible();
            }
         }
      }

      return flag;
   }

   /**
    * Counts visible partners in the shared list, returning 0 when the list is null.
    */
   public static int countFlagged() {
      int result = 0;
      if (GameData.getInstance().partnerList != null) {
         int count = 0;

         for(int i = 0; GameData.getInstance().partnerList != null && i < GameData.getInstance().partnerList.length; ++i) {
            if (GameData.getInstance().partnerList[i].isVisible()) {
               ++count;
            }
         }

         result = count;
      }

      return result;
   }

   /**
    * Returns the first partner with that id, or null.
    */
   public static Partner findById(int partnerId) {
      if (GameData.getInstance().partnerList != null) {
         for(int i = 0; i < GameData.getInstance().partnerList.length; ++i) {
            if (GameData.getInstance().partnerList[i].getId() == partnerId) {
               return GameData.getInstance().partnerList[i];
            }
         }
      }

      return null;
   }

   /**
    * Rebuilds the shared list one slot shorter without the first partner that has that id. For
    * index 1 of 4, slot 0 is copied, then slots 2 and 3 move to positions 1 and 2. Returns false
    * when no partner matches.
    */
   public static boolean removeById(int partnerId) {
      boolean removed = false;
      if (GameData.getInstance().partnerList != null && containsId(partnerId)) {
         int i = 0;

         int index;
         while(true) {
            if (i >= GameData.getInstance().partnerList.length) {
               index = -1;
               break;
            }

            if (GameData.getInstance().partnerList[i].getId() == partnerId) {
               index = i;
               break;
            }

            ++i;
         }

         if (index >= 0) {
            Partner[] shrunk;
            if (index == 0) {
               shrunk = new Partner[GameData.getInstance().partnerList.length - 1];
               System.arraycopy(GameData.getInstance().partnerList, 1, shrunk, 0, GameData.getInstance().partnerList.length - 1);
               GameData.getInstance().partnerList = shrunk;
            } else if (index == GameData.getInstance().partnerList.length - 1) {
               shrunk = new Partner[GameData.getInstance().partnerList.length - 1];
               System.arraycopy(GameData.getInstance().partnerList, 0, shrunk, 0, GameData.getInstance().partnerList.length - 1);
               GameData.getInstance().partnerList = shrunk;
            } else {
               shrunk = new Partner[GameData.getInstance().partnerList.length - 1];
               System.arraycopy(GameData.getInstance().partnerList, 0, shrunk, 0, index);
               System.arraycopy(GameData.getInstance().partnerList, index + 1, shrunk, index, GameData.getInstance().partnerList.length - index - 1);
               GameData.getInstance().partnerList = shrunk;
            }

            removed = true;
         }
      }

      return removed;
   }

   /**
    * Null entries in the list are skipped rather than compared.
    */
   public static boolean containsId(int partnerId) {
      boolean found = false;
      if (GameData.getInstance().partnerList != null) {
         for(int i = 0; i < GameData.getInstance().partnerList.length; ++i) {
            Partner partner = GameData.getInstance().partnerList[i];
            if (partner != null && partner.getId() == partnerId) {
               return true;
            }
         }
      }

      return found;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setActive(boolean active) {
      this.active = active;
   }

   public void setLocked(boolean locked) {
      this.locked = locked;
   }

   public int getLevel() {
      return this.cost;
   }

   public void setVisible(boolean visible) {
      this.visible = visible;
   }

   public boolean isActive() {
      return this.active;
   }

   /**
    * Returns true at once if functionId is already in flags. Otherwise it finds the function's
    * conditions in FunctionMenu, and any type-1 condition whose value exceeds power returns false
    * without recording anything. If nothing blocks, or the function has no conditions, the id is
    * appended and true is returned.
    */
   public boolean useItem(int functionId) {
      boolean result = false;
      if (Tools.containsInt(this.flags, functionId)) {
         result = true;
      } else {
         int index = CommonUtils.indexOfInt(FunctionMenu.functionIds, functionId);
         if (index >= 0) {
            int[][] conditions = FunctionMenu.subFunctionIds[index];
            if (conditions != null) {
               for(int i = 0; i < conditions.length; i = (byte)(i + 1)) {
                  if (conditions[i][0] == 1 && this.power < conditions[i][1]) {
                     return result;
                  }
               }
            }
         }

         if (!Tools.containsInt(this.flags, functionId)) {
            this.flags = Tools.appendInt(this.flags, functionId);
         }

         result = true;
      }

      return result;
   }

   @Override
   public int size() {
      // In mode 1, a visible partner gets 1000 added, so power 400 visible sizes to 1400 against
      // 900 for a hidden partner. Every other mode gives plain power.
      if (mode == 0) {
         return this.power;
      } else {
         return mode == 1 ? this.power + (this.visible ? 1000 : 0) : this.power;
      }
   }

   public void setLevel(int level) {
      this.cost = level;
   }

   public boolean isLocked() {
      return this.locked;
   }

   public int getStars() {
      return this.stars;
   }

   public void setExp(int exp) {
      this.exp = exp;
   }

   public void setId(int id) {
      this.id = id;
   }

   public boolean isVisible() {
      return this.visible;
   }

   public int getId() {
      return this.id;
   }

   public void setStars(int stars) {
      this.stars = stars;
   }

   public String getName() {
      return this.name;
   }

   public void setPower(int power) {
      this.power = power;
   }

   public int getPower() {
      return this.power;
   }

   /**
    * Caps exp at 1000 but sets no lower bound.
    */
   public void addExp(int amount) {
      this.exp += amount;
      if (this.exp > 1000) {
         this.exp = 1000;
      }

   }

   public int getExp() {
      return this.exp;
   }

   /**
    * The thresholds 50, 150, 300, 500 and 1000 give ranks 1 to 5. For example, exp 320 gives 3,
    * and anything below 50 gives 0.
    */
   public byte getRank() {
      byte rank = 0;
      if (this.exp >= 1000) {
         rank = 5;
      } else if (this.exp >= 500 && this.exp < 1000) {
         rank = 4;
      } else if (this.exp >= 300 && this.exp < 500) {
         rank = 3;
      } else if (this.exp >= 150 && this.exp < 300) {
         rank = 2;
      } else if (this.exp >= 50 && this.exp < 150) {
         rank = 1;
      } else {
         rank = 0;
      }

      return rank;
   }
}
