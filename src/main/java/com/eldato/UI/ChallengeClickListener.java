package com.eldato.UI;

class ChallengeClickListener implements ClickListener {
   final BattleScreen3 screen;

   ChallengeClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   /**
    * Requires swapView. Sets extraFlag, which drawFrame consumes in state 1 to load the replay.
    */
   @Override
   public boolean handle(Widget widget) {

      this.screen.context.extraFlag = true;
      this.screen.context.state = 5;

      return true;
   }
}
