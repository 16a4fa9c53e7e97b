/*
 * Posted task that logs the view's draw types. It then either shows the view (0 is View.VISIBLE)
 * and clears waiting, or hides it (4 is INVISIBLE) and sets waiting. A hide request is ignored
 * while drawTypes is non-null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class VisibilityRunnable
  implements Runnable
{
  private final boolean visible;
  final GLLoadView view;

  VisibilityRunnable(GLLoadView view, boolean visible)
  {
    this.view = view;
    this.visible = visible;
  }

  @Override
  public void run() {
    DebugLog.logCall(GLLoadView.tag, "post", "isVisible=" + this.visible);
    DebugLog.logBytes(GLLoadView.tag, "post", this.view.drawTypes, "drawTypeArr");
    if (this.visible) {
      this.view.setVisibility(0);
      this.view.setWait(!this.visible ? true : false);
    } else if (this.view.drawTypes == null) {
      this.view.setVisibility(4);
      this.view.setWait(!this.visible ? true : false);
    }
  }
}
