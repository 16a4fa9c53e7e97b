/*
 * Close-button handler that closes the owning task panel and reports the click handled.
 */
package com.eldato.UI;

class TaskPanelCloseListener
  implements ClickListener
{
  TaskPanelCloseListener(TaskPanel panel)
  {
    this.owner = panel;
  }

  final TaskPanel owner;

  public boolean handle(Widget source)
  {
    this.owner.close();
    return true;
  }
}
