/*
 * Runnable posted by clearDetails that frees the panel's layer textures and drops its cached text
 * views so the next draw rebuilds them.
 */
package com.eldato.UI;

import com.eldato.graphics.ResourcePool;

class ResetDetailsTask
  implements Runnable
{
  ResetDetailsTask(TaskPanel panel)
  {
    this.owner = panel;
  }

  final TaskPanel owner;

  public void run()
  {
    ResourcePool.clearTextureGroup(this.owner.getDrawLayer());

    this.owner.descView = null;
    this.owner.rewardView = null;
    this.owner.detailsDirty = true;
  }
}
