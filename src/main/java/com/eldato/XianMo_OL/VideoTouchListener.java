/*
 * Lets a tap skip the login video. On ACTION_UP (action 1), if the login screen is in STATE_VIDEO
 * and both the overlay and the video view exist and are VISIBLE (0), it stops playback and calls
 * onVideoFinished. Every touch is consumed, whether or not it ends the video.
 */
package com.eldato.XianMo_OL;

import android.view.MotionEvent;
import android.view.View;

import com.eldato.UI.LoginScreen;

class VideoTouchListener implements View.OnTouchListener {
   final App owner;

   VideoTouchListener(App app) {
      this.owner = app;
   }

   @Override
   public boolean onTouch(View view, MotionEvent event) {
      if (event.getAction() == 1 && LoginScreen.getInstance().videoOverlay.getVisibility() == 0 && LoginScreen.state == LoginScreen.STATE_VIDEO && LoginScreen.getInstance().videoView != null && LoginScreen.getInstance().videoView.getVisibility() == 0) {
         LoginScreen.getInstance().videoView.stopPlayback();
         LoginScreen.getInstance().onVideoFinished();
      }

      return true;
   }
}
