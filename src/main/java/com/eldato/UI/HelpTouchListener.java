/*
 * Touch handler for the skill upgrade panel's help button: on release it shows help entry 23 from
 * GameData and consumes every touch.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class HelpTouchListener
  implements TouchListener
{
  HelpTouchListener(SkillUpgradeView owner)
  {
    this.owner = owner;
  }
  
  final SkillUpgradeView owner;
  
  @Override
  public boolean onTouch(Widget sender, MotionEvent motion) {
    // Action 1 is MotionEvent.ACTION_UP, so help opens only when the finger lifts.
    if (motion.getAction() == 1) {
      String helpTitle = GameData.getInstance().getHelpTitle(23);
      String helpText = GameData.getInstance().getHelpText(23);
      App.getInstance().getGameView().showHelp(helpTitle, helpText);
    }
    return true;
  }
}
