/*
 * Click handler for a task panel's pathfind button: closes the AccountMenu singleton, then asks
 * the city scene to find a path for that task.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TaskData;

class PathfindClickListener
  implements ClickListener
{
  PathfindClickListener(TaskDetailView owner)
  {
    this.owner = owner;
  }
  
  final TaskDetailView owner;
  
  @Override
  public boolean handle(Widget sender) {
    AccountMenu.instance.close();
    CityScene.getInstance().findPathByTask((TaskData)owner.task);
    return true;
  }
}
