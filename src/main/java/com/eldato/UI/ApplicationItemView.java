/*
 * Draws one pending faction application as a row in the panel's list and routes touches for that
 * row. Each frame draws the member background, an optional rank icon, the name, count, type and
 * time since applying, then places and draws the accept and reject buttons. Touches go to the two
 * buttons first. A press and release inside the row's hit box selects the row on the panel and
 * opens the member menu.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RewardInfo;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class ApplicationItemView extends Widget {
   final FactionPanel panel;
   int index = 0;
   RewardInfo application = null;
   Button2 acceptButton;
   Button2 rejectButton;
   /**
    * Set to this row's index by a press inside the row and checked on release, so a release only
    * counts after a press on this same row.
    */
   int pressedIndex = -1;

   public ApplicationItemView(FactionPanel panel, Context context, RewardInfo application, int index) {
      super(context);
      this.panel = panel;
      this.application = application;
      this.index = index;
      if(this.acceptButton == null) {
         this.acceptButton = new Button2(this.getContext());
         this.acceptButton.setFocusBackground(panel.btnApplySsPressed);
         this.acceptButton.setNormalBackground(panel.btnApplySs);
         this.acceptButton.setClickListener(new AcceptApplicationListener(this, index, application));
      }

      if(this.rejectButton == null) {
         this.rejectButton = new Button2(this.getContext());
         this.rejectButton.setFocusBackground(panel.btnReturnSsPressed);
         this.rejectButton.setNormalBackground(panel.btnReturnSs);
         this.rejectButton.setClickListener(new RejectApplicationListener(this, index, application));
      }

      this.setSize(panel.bgMember.getWidth(), panel.bgMember.getHeight());
   }

   @Override
   public void close() {}

   @Override
   public void draw(GL10 gl) {
      int left = this.getX() + 27;
      int top = this.getY() + 78;
      int halfHeight = this.panel.bgMember.getHeight() / 2;
      // Rows stack by position within a page: offset = index % pageSize * (background height + 3).
      // With pageSize 5 and height 40, index 7 lands 2 * 43 = 86 pixels down. Each draw call and
      // the touch hit box repeat this offset.
      this.panel.bgMember.draw(gl, left, top + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 20);
      // The icon is drawn only when type is positive and rankIcons holds a non-null entry at type
      // - 1. The name is drawn at the same x either way.
      if(this.application.type > 0 && this.panel.rankIcons[this.application.type - 1] != null) {
         this.panel.rankIcons[this.application.type - 1].draw(gl, left + 3, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 6);
         GlDrawer.getInstance(gl).drawText5(gl, this.application.name, left + 75, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 3, this.panel.paint);
      } else {
         GlDrawer.getInstance(gl).drawText5(gl, this.application.name, left + 75, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 3, this.panel.paint);
      }

      GlDrawer.getInstance(gl).drawText5(gl, (new StringBuilder(String.valueOf(this.application.count))).toString(), left + 140, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 3, this.panel.paint);
      GlDrawer.getInstance(gl).drawText5(gl, (new StringBuilder(String.valueOf(this.application.type))).toString(), left + 211, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 3, this.panel.paint);
      // Age is server time minus the application's time, formatted by CommonUtils.formatTimeAgo.
      GlDrawer.getInstance(gl).drawText5(gl, (new StringBuilder(String.valueOf(CommonUtils.formatTimeAgo(GameData.getServerTime() - this.application.time)))).toString(), left + 296, top + halfHeight + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3), 3, this.panel.paint);
      if(this.acceptButton != null) {
         // Accept sits 3.5 of its widths in from the row's right edge, a quarter of the row height
         // below the row top.
         this.acceptButton.setPosition(this.panel.bgMember.getWidth() + left - this.acceptButton.getWidth2() * 7 / 2, halfHeight / 2 + top + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3));
         this.acceptButton.draw(gl);
      }

      if(this.rejectButton != null) {
         // Reject's x also uses the accept button's width, placing it 2 widths in from the right
         // edge, 1.5 widths right of accept.
         this.rejectButton.setPosition(this.panel.bgMember.getWidth() + left - this.acceptButton.getWidth2() * 2, halfHeight / 2 + top + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3));
         this.rejectButton.draw(gl);
      }

   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean handled = true;
      int touchX = (int)event.getX();
      int touchY = (int)event.getY();
      // If either button consumes the event, the row does nothing further and returns true.
      if((this.acceptButton == null || !this.acceptButton.onTouchEvent2(event)) && (this.rejectButton == null || !this.rejectButton.onTouchEvent2(event))) {
         switch(event.getAction()) {
         case 0:
            // The hit box runs from the row's x to its width minus 100. Vertically it runs from y
            // + row offset + 78 down by the row height, the same 78 that draw uses.
            if(this.getX() <= touchX && this.getX() + this.getWidth2() - 100 >= touchX && this.getY() + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3) + 78 <= touchY && this.getY() + this.getHeight2() + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3) + 78 >= touchY) {
               this.pressedIndex = this.index;
            }
            break;
         case 1:
            if(this.getX() <= touchX && this.getX() + this.getWidth2() - 100 >= touchX && this.getY() + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3) + 78 <= touchY && this.getY() + this.getHeight2() + this.index % this.panel.pageSize * (this.panel.bgMember.getHeight() + 3) + 78 >= touchY && this.pressedIndex == this.index) {
               this.panel.selectedIndex = this.index;
               // The menu opens only when the application id differs from the current role's
               // roleId.
               if(this.panel.applyViews[this.panel.selectedIndex].application.id != GameData.getInstance().roles[GameData.roleIndex].roleId) {
                  this.panel.memberMenuOpen = true;
               }
            }
         }

         // False is returned whenever neither button took the event, whether or not the row
         // reacted.
         handled = false;
      }

      return handled;
   }

   @Override
   public void recycle() {}
}
