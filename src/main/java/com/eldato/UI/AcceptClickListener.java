/*
 * Handles accept-button clicks for the panel's selected task, warning when ten tasks have already
 * been accepted today.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AcceptClickListener
  implements ClickListener
{
  AcceptClickListener(TaskPanel panel)
  {
    this.owner = panel;
  }

  final TaskPanel owner;

  public boolean handle(Widget source)
  {
    com.eldato.XianMo_OL.Task tsk = (com.eldato.XianMo_OL.Task)this.owner.selectedTask;

    // State 1 already differs from 2, so this reduces to state 1 with ten or more accepts today.
    if ((!tsk.allConditionsMet() || tsk.getState() != 2) && (tsk.getState() == 1) && (GameData.getInstance().dailyAcceptCount >= 10))
    {
      DialogUtil.showMessage("提示", "每日最多只能接 10 个任务", null);
    }

    return true;
  }
}
