/*
 * Holds the task list tasks2 and rebuilds it from the static tables in Task. Every append goes
 * through appendTask, which copies the tasks into a new array one slot longer. filterByState,
 * which also serves getTasksByState, returns null rather than an empty array.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.TaskPanel;

public class TaskManager extends TaskManager3 {
   public Task[] tasks2;

   /**
    * Rebuilds tasks2 from the tasks already in state 2, then appends a new state-1 Task for each
    * table id that isAvailable accepts. Without task tables it only logs and leaves tasks2
    * unchanged.
    */
   @Override
   public void onTasksChanged() {
      if(Task.taskIds != null) {
         this.tasks2 = this.filterByState((byte)2);
         for(int i = 0; i < Task.taskIds.length; ++i) {
            if(this.isAvailable(Task.taskIds[i])) {
               Task task = new Task(Task.taskIds[i]);
               task.setState((byte)1);
               this.tasks2 = this.appendTask(this.tasks2, task);
            }
         }
      } else {
         TextLog.print("\u521d\u59cb\u5316\u4efb\u52a1\u6570\u636e\u5931\u8d25\uff0c\u4efb\u52a1\u6570\u636e\u4e3a\u7a7a\u3002");
      }
   }

   /**
    * The level range is inclusive: with min 10 and max 20, level 20 passes and level 21 fails. An
    * id found among TaskPanel.sideTasks returns false, and an unknown id logs and returns true.
    */
   public boolean isAvailable(int taskId) {
      boolean available = false;
      int index = CommonUtils.indexOfInt(Task.taskIds, taskId);
      if(index >= 0) {
         int rank = GameData.getInstance().roles[GameData.roleIndex].getLevel();
         boolean inRange;
         if(index >= 0 && (Task.minLevels[index] > rank || Task.maxLevels[index] < rank)) {
            inRange = false;
         } else {
            inRange = true;
         }

         if(inRange) {
            int i = 0;

            // a task already listed as a side task is not offered again
            while(TaskPanel.sideTasks != null) {
               if(i >= TaskPanel.sideTasks.length) {
                  return inRange;
               }

               if(taskId == TaskPanel.sideTasks[i].id) {
                  return available;
               }

               ++i;
            }
         }

         available = inRange;
      } else {
         TextLog.print("\u68c0\u6d4b\u53ef\u63a5\u4efb\u52a1\u51fa\u9519\uff0c\u4e0d\u5b58\u5728\u7684\u4efb\u52a1\u7f16\u53f7\uff1a" + taskId);
         available = true;
      }

      return available;
   }

   /**
    * Returns a new array of the matching tasks, or null when none match or tasks2 is null.
    */
   public Task[] filterByState(byte state) {
      Task[] result = (Task[])null;

      for(int i = 0; this.tasks2 != null && i < this.tasks2.length; ++i) {
         if(this.tasks2[i].state == state) {
            result = this.appendTask(result, this.tasks2[i]);
         }
      }

      return result;
   }

   /**
    * Copies into an array one slot longer; a null task only logs, and the input array is returned
    * unchanged.
    */
   public Task[] appendTask(Task[] tasks, Task task) {
      if(task == null) {
         TextLog.print("\u52a0\u5165\u4efb\u52a1\u5931\u8d25\uff0c\u8981\u52a0\u5165\u7684\u4efb\u52a1\u4e3a\u7a7a");
      } else {
         Task[] grown;
         if(tasks == null) {
            grown = new Task[]{task};
         } else {
            grown = new Task[tasks.length + 1];
            System.arraycopy(tasks, 0, grown, 0, tasks.length);
            grown[grown.length - 1] = task;
         }

         tasks = grown;
      }

      return tasks;
   }

   @Override
   public TaskItem[] getTasksByState(byte state) {
      return this.filterByState(state);
   }
}
