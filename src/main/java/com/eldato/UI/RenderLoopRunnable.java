/*
 * Background loop that asks the view to render about every 30 ms while loopRunning holds. It skips
 * requests while pendingFlag is set and blocks on the shared waitLock while waitFlag is set.
 */
package com.eldato.UI;

class RenderLoopRunnable
  implements Runnable
{
  final GLLoadView view;

  RenderLoopRunnable(GLLoadView view)
  {
    this.view = view;
  }

  @Override
  public void run()
  {
    while (this.view.loopRunning)
    {
      if (!this.view.pendingFlag) {
        this.view.requestRender();
      }
      try
      {
        if (this.view.waitFlag) {
          synchronized (GLLoadView.waitLock) {
            GLLoadView.waitLock.wait();
          }
        }
        Thread.sleep(30L);
      }
      catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
