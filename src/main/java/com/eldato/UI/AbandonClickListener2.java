/*
 * Handles abandon-button clicks for a task panel: reads the daily accept count, then reports the
 * click handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class AbandonClickListener2
  implements ClickListener
{
  AbandonClickListener2(TaskPanel panel)
  {
    this.owner = panel;
  }

  final TaskPanel owner;

  public boolean handle(Widget source)
  {
    int count = GameData.getInstance().dailyAcceptCount;
    return true;
  }
}
