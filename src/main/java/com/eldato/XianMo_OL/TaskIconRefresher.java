/*
 * Refreshes task icons over city NPCs. For each sprite of kind 1 whose status is 3, it picks a
 * task for that NPC. It then loads the icon animation the first time one is needed and sets its
 * animation, or drops the icon and hit box when no task applies.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.NpcDialog;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;

class TaskIconRefresher implements ResultCallback {
   final CityScene owner;

   TaskIconRefresher(CityScene scene) {
      this.owner = scene;
   }

   @Override
   public void onResult(int value, String text) {
      for(short i = 0; this.owner.enemyManager != null && this.owner.enemyManager.sprites != null && i < this.owner.enemyManager.sprites.length; ++i) {
         Sprite2 sprite = this.owner.enemyManager.sprites[i];
         if (sprite != null && sprite.kind == 1 && ((PathMover)sprite).getStatus() == 3) {
            CityNpc npc = (CityNpc)sprite;
            TaskItem task;
            // The reward-task NPC shows the dialog's current task unless that task's state is 1.
            // Other NPCs get the manager's best task for their level and camp id.
            if (npc.getCampId() == GameData.rewardTaskNpc) {
               TaskData current = NpcDialog.getCurrentTask();
               if (current != null && current.getState() != 1) {
                  task = current;
               } else {
                  task = null;
               }
            } else {
               task = TaskData.manager.findBestTask(npc.getLevel(), npc.getCampId());
            }

            if (task != null) {
               if (npc.animation == null) {
                  npc.animation = new SpriteAnimation();
                  npc.animation.loadData("/sys/taskicon.av", "pics", 10);
               }

               // State 1 selects animation 2, and state 2 selects 0 when the task is done and 1
               // otherwise. Any other state keeps the animation already set.
               if (task.getState() == 1) {
                  npc.animation.setAnim(2);
               } else if (task.getState() == 2) {
                  if (task.isDone()) {
                     npc.animation.setAnim(0);
                  } else {
                     npc.animation.setAnim(1);
                  }
               }
            } else {
               npc.animation = null;
               npc.hitBox = null;
            }
         }
      }

   }
}
