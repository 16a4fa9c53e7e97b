/*
 * Handles refresh-button clicks by asking the player to confirm a paid refresh, passing itself to
 * the confirmation callback.
 */
package com.eldato.UI;

class RefreshClickListener5
  implements ClickListener
{
  RefreshClickListener5(TaskPanel panel)
  {
    this.owner = panel;
  }

  final TaskPanel owner;

  public boolean handle(Widget source)
  {
    String reminder = this.owner.formatRemaining(this.owner.cooldownEnd);

    DialogUtil.showConfirm("提示", "任务刷新尚在冷却中|消耗10金锭进行金锭刷新|是否确定？", new RefreshConfirmListener(this), null);
    return true;
  }
}
