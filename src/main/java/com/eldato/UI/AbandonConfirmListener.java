/*
 * When the abandon dialog answers and the owning AccountMenu is not busy, records the task as its
 * selected item and sends a task request with the task's id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ResultCallback;

class AbandonConfirmListener
  implements ResultCallback
{
  AbandonConfirmListener(AbandonClickListener owner)
  {
    this.owner = owner;
  }
  
  final AbandonClickListener owner;
  
  @Override
  public void onResult(int which, String text) {
    if (!owner.owner.owner.busy) {
      owner.owner.owner.selectedItem = owner.owner.task;
      owner.owner.owner.sendTaskRequest(owner.owner.task.getId());
    }
  }
}
