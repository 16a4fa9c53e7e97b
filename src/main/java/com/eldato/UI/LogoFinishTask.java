package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class LogoFinishTask
  implements Runnable
{
  final LogoScreen logoScreen;

  LogoFinishTask(LogoScreen paramLogoScreen)
  {
    this.logoScreen = paramLogoScreen;
  }

  @Override
  public void run()
  {
    App.getInstance().playIntroVideo();
  }
}
