/*
 * Click handler for a task panel's abandon button. It asks for confirmation, naming the task, and
 * passes the answer to AbandonConfirmListener.
 */
package com.eldato.UI;

class AbandonClickListener
  implements ClickListener
{
  AbandonClickListener(TaskDetailView owner)
  {
    this.owner = owner;
  }
  
  final TaskDetailView owner;
  
  @Override
  public boolean handle(Widget sender) {
    DialogUtil.showConfirm("任务", new StringBuilder("放弃 ").append(owner.task.name).append(" 任务|是否确定？").toString(), new AbandonConfirmListener(this), null);
    return true;
  }
}
