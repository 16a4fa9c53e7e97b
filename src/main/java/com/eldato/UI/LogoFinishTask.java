/*
 * Runnable that starts the intro video; LogoScreen posts it to the game view after the last logo.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class LogoFinishTask
  implements Runnable
{
  final LogoScreen logoScreen;

  LogoFinishTask(LogoScreen logoScreen)
  {
    this.logoScreen = logoScreen;
  }

  @Override
  public void run()
  {
    App.getInstance().playIntroVideo();
  }
}
