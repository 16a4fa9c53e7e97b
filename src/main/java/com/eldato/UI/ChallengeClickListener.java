package com.eldato.UI;

class ChallengeClickListener implements ClickListener {
   final BattleScreen3 screen;

   ChallengeClickListener(BattleScreen3 screen) {
      this.screen = screen;
   }

   /**
    * Requires swapView. Sets the replay request and extraFlag, which drawFrame consumes in state
    * 1.
    */
   @Override
   public boolean handle(Widget widget) {
      this.screen.context.swapView.replayRequested = true;
      this.screen.context.extraFlag = true;
      this.screen.context.state = 5;
      this.screen.context.swapView.replayMode = 1;
      return true;
   }
}
