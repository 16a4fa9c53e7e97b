/*
 * Quest built from static tables that are looked up by task id. The constructor copies a row's
 * name, level range, condition rows and reward rows, creates one progress counter per condition,
 * and builds a reward summary string. Each condition row is an int array whose first element is a
 * type code; checkCondition compares progress, or the inventory for type 1, with that row's
 * threshold, and allConditionsMet requires every row. Counted types 6 to 17 advance through the
 * static updateProgress, which reaches the state-2 tasks of the shared manager.
 */
package com.eldato.XianMo_OL;

import android.text.SpannableStringBuilder;

public class Task extends TaskItem {
   private static String[] taskNames;
   public int maxLevel;
   public int minLevel;
   public String rewardText;
   public int category;
   private String description2;
   public static TaskManager manager = new TaskManager();
   static int[] taskIds;
   static int[] minLevels;
   static int[] maxLevels;
   private static int[][][] conditionTable;
   private static int[][][] rewardTable;
   private static String[] descriptions;
   private static int[] categories;

   public Task(int taskId) {
      // An unknown id only logs, and the object keeps its default fields.
      int index = CommonUtils.indexOfInt(taskIds, taskId);
      if(index >= 0) {
         this.id = taskIds[index];
         this.name = taskNames[index];
         this.maxLevel = maxLevels[index];
         this.minLevel = minLevels[index];
         this.conditions = conditionTable[index];
         // One counter per condition row, parallel to conditions.
         this.progress = new int[this.conditions.length];
         this.actions = rewardTable[index];
         this.description2 = descriptions[index];
         this.category = categories[index];
         this.rewardText = "";

         // Reward rows are [type, amount]. Types 1, 2 and 3 each add a fixed label and the amount,
         // with a separator after every row except the last, so {{1,100},{2,50}} yields the first
         // label with 100, a separator, then the second label with 50.
         for(int i = 0; this.actions != null && i < this.actions.length; ++i) {
            if(this.actions[i][0] == 1) {
               this.rewardText = new StringBuilder(String.valueOf(this.rewardText)).append("\u7ecf\u9a8c").append(this.actions[i][1])
                     .append(i == this.actions.length - 1 ? "" : "\uff0c").toString();
            } else if(this.actions[i][0] == 2) {
               this.rewardText = new StringBuilder(String.valueOf(this.rewardText)).append("\u94dc\u94b1").append(this.actions[i][1])
                     .append(i == this.actions.length - 1 ? "" : "\uff0c").toString();
            } else if(this.actions[i][0] == 3) {
               this.rewardText = new StringBuilder(String.valueOf(this.rewardText)).append("\u58f0\u671b").append(this.actions[i][1])
                     .append(i == this.actions.length - 1 ? "" : "\uff0c").toString();
            }
         }
      } else {
         TextLog.print("\u6307\u5b9a\u4efb\u52a1\u7f16\u53f7\u4e0d\u5b58\u5728\uff0c\u9519\u8bef\u7801\uff1a" + taskId);
      }
   }

   /**
    * Feeds counted progress to tasks in state 2 whose leading condition type equals conditionType,
    * and ignores types below 6; for example, updateProgress(8, 3) adds 3 to each matching task.
    */
   public static void updateProgress(int conditionType, int amount) {
      Task[] tasks = manager.filterByState((byte)2);

      for(int i = 0; tasks != null && i < tasks.length; ++i) {
         if(conditionType == tasks[i].getConditionType() && conditionType >= 6) {
            tasks[i].addProgress(amount);
         }
      }
   }

   @Override
   public void setState(byte state) {
      super.setState(state);
   }

   @Override
   public void setDone(boolean done) {
      super.setDone(done);
   }

   /**
    * Type 1 compares the inventory total for fields 3 and 4 with field 5. Type 2 compares progress
    * with field 4, and types 3 and 6 to 17 compare progress with field 1. Types 4 and 5 need
    * progress of exactly 1, and any other type counts as met.
    */
   @Override
   public boolean checkCondition(int index) {
      boolean met = true;
      int[] condition = this.conditions[index];
      if(condition[0] == 1) {
         if(InventoryItem.totalAmount(condition[3], condition[4]) < condition[5]) {
            met = false;
         }
      } else if(condition[0] == 2) {
         if(this.progress[index] < condition[4]) {
            met = false;
         }
      } else if(condition[0] == 3) {
         if(this.progress[index] < condition[1]) {
            met = false;
         }
      } else if(condition[0] == 4 || condition[0] == 5) {
         if(this.progress[index] != 1) {
            met = false;
         }
      } else if(condition[0] >= 6 && condition[0] <= 17) {
         if(this.progress[index] < condition[1]) {
            met = false;
         }
      }

      return met;
   }

   public String getDescription() {
      return this.description2;
   }

   /**
    * Only the first condition typed 6 to 17 advances per call: with types {1, 8, 9},
    * addProgress(5) adds 5 to progress[1] and leaves progress[2] alone.
    */
   public void addProgress(int amount) {
      int i = 0;

      while(this.conditions != null && i < this.conditions.length) {
         if(this.conditions[i][0] < 6 || this.conditions[i][0] > 17) {
            ++i;
            continue;
         }

         // type 8 counts by amount, the other counted types by one
         if(this.conditions[i][0] == 8) {
            this.progress[i] += amount;
         } else {
            ++this.progress[i];
         }
         break;
      }
   }

   public SpannableStringBuilder toSpannable() {
      return new SpannableStringBuilder(this.name);
   }

   /**
    * Only type 1 rows lead to a call here, which passes the amount to
    * GameData.addExpToBattleRoles.
    */
   @Override
   public void applyActions() {
      for(int i = 0; this.actions != null && i < this.actions.length; ++i) {
         if(this.actions[i][0] == 1) {
            GameData.getInstance().addExpToBattleRoles(this.actions[i][1], 0);
         } else if(this.actions[i][0] != 2) {
            int type = this.actions[i][0];
         }
      }
   }

   @Override
   public int size() {
      if(this.state != 2) {
      }

      return super.size();
   }

   /**
    * Null or empty conditions count as all met.
    */
   @Override
   public boolean allConditionsMet() {
      for(int i = 0; this.conditions != null && i < this.conditions.length; ++i) {
         if(!this.checkCondition(i)) {
            return false;
         }
      }

      return true;
   }

   public String getRewardText() {
      return this.rewardText;
   }

   /**
    * Returns 0 when no condition has a type from 1 to 17, and updateProgress never matches 0.
    */
   public int getConditionType() {
      int type = 0;
      int i = 0;

      // the first condition with a known type (1 to 17) decides
      while(this.conditions != null && i < this.conditions.length) {
         int[] condition = this.conditions[i];
         if(condition[0] >= 1 && condition[0] <= 17) {
            type = condition[0];
            break;
         }

         ++i;
      }

      return type;
   }
}
