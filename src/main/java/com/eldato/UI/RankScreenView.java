/*
 * Full-screen ranking view drawn with OpenGL ES. Construction only stores the entries and enters
 * the loading state. The first draw loads textures into the shared GameContext2 owner, builds a
 * close button and a list with one RankingItemView per non-null entry, and then switches to ready.
 * Each ready frame draws the backgrounds, a countdown or time-up line, and either the list or an
 * empty-list message, and places the close and action buttons. Touches go to the close button,
 * then the action button, then the list when they land inside it, and are reported as consumed
 * every time.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class RankScreenView extends Widget implements ClickListener {
   /**
    * State codes compared against state; resetState returns to loading, which forces a full
    * rebuild on the next draw.
    */
   private byte STATE_LOADING = 0;
   private byte STATE_READY = 1;
   private byte state;
   private Texture2D closeNormal;
   private Texture2D closePressed;
   private Button2 closeBar;
   private ItemGroup[] rankEntries;
   private ItemList rankList;
   RankingItemView listHolder;
   final GameContext2 owner;

   RankScreenView(GameContext2 owner, Context context, ItemGroup[] rankEntries) {
      super(context);
      this.owner = owner;
      this.rankEntries = rankEntries;
      this.resetState();
   }

   /**
    * Order matters: textures are loaded before buildWidgets hands the close images to the button,
    * and the state becomes ready only after both have run.
    */
   private void init() {
      this.loadImages();
      this.buildWidgets();
      this.state = this.STATE_READY;
   }

   private void loadImages() {
      // Shared textures live on the owner and are loaded only while still null, so they survive
      // rebuilds of this view.
      if(this.owner.background == null) {
         this.owner.background = ResourcePool.getTexture("/ui/zstbg02.jpg", -GameContext2.getResOffset());
      }

      if(this.owner.menuBgTexture == null) {
         this.owner.menuBgTexture = ResourcePool.getTexture("/ui/menu_bg39.png", GameContext2.getResOffset());
      }

      if(this.owner.menuBgTexture != null) {
         // Centres the menu frame; for example, a 400-wide texture in an 800-wide view gives an x
         // offset of 200. Later positions are measured from these offsets.
         this.owner.bgOffsetX = (GlDrawer.getViewWidth() - this.owner.menuBgTexture.getWidth()) / 2;
         this.owner.bgOffsetY = (GlDrawer.getViewHeight() - this.owner.menuBgTexture.getHeight()) / 2;
      }

      this.closeNormal = ResourcePool.getTexture("/btn/menu_close.png", GameContext2.getResOffset());
      this.closePressed = ResourcePool.getTexture("/btn/menu_closepress.png", GameContext2.getResOffset());
   }

   private void buildWidgets() {
      this.closeBar = new Button2(this.getContext());
      this.closeBar.setFocusBackground(this.closePressed);
      this.closeBar.setNormalBackground(this.closeNormal);
      this.closeBar.setClickListener(this);
      this.rankList = new ItemList(this.getContext());

      // A null array or a null entry is skipped, so the list can end up with no children.
      for(int index = 0; this.rankEntries != null && index < this.rankEntries.length; ++index) {
         ItemGroup entry = this.rankEntries[index];
         if(entry != null) {
            RankingItemView item = new RankingItemView(this, this.getContext(), entry);
            this.rankList.addChild(item);
         }
      }

      // Sized from the owner's frame texture: one frame wide plus 10, and four frames tall plus
      // 12, which equals three of the 4-pixel gaps set below.
      this.rankList.setSize(this.owner.frame.getWidth() + 10, this.owner.frame.getHeight() * 4 + 12);
      this.rankList.setSpacing(4);
      this.rankList.setOrientation(0);
      this.rankList.setScrollPolicy(0);
      this.rankList.setPosition(this.owner.bgOffsetX + 16, this.owner.bgOffsetY + 82);
   }

   /**
    * Called by the constructor; calling it later makes the next draw reload textures and build a
    * fresh close button and list.
    */
   public void resetState() {
      this.state = this.STATE_LOADING;
   }

   @Override
   public void draw(GL10 gl) {
      // Images and widgets are built on the first frame after a reset.
      if(this.state == this.STATE_LOADING) {
         this.init();
      }

      // This is checked separately from the loading test so that the frame that ran init also
      // draws.
      if(this.state == this.STATE_READY) {
         if(this.owner.background != null && this.owner.menuBgTexture != null) {
            this.owner.background.draw(gl, 0, 0, 20);
            this.owner.menuBgTexture.draw(gl, this.owner.bgOffsetX, this.owner.bgOffsetY, 20);
         }

         int textY = this.owner.bgOffsetY + 50;
         // Zero shows the time-up text, a positive value shows a day countdown, and a negative
         // value shows no line at all.
         int days = this.owner.getRemainingDays();
         if(days == 0) {
            int textX = this.owner.bgOffsetX + 20;
            GameContext2.drawRankTimeUp(this.owner, gl, textX, textY);
         } else if(days > 0) {
            int textX = this.owner.bgOffsetX + 20;
            String text = "距离比赛还有：" + days + " 天";
            // textPaint belongs to the owner, so its colour is set only for this text and then put
            // back to -1.
            this.owner.textPaint.setColor(-2216954);
            GlDrawer.getInstance(gl).drawText5(gl, text, textX, textY, 20, this.owner.textPaint);
            this.owner.textPaint.setColor(-1);
         }

         if(this.rankList != null) {
            this.rankList.draw(gl);
            // With no entries, a centred message is drawn at text size 30; the size then returns
            // to 15 for other users of the shared paint.
            if(this.rankList.getChildCount() <= 0) {
               int centerX = this.owner.bgOffsetX + this.owner.menuBgTexture.getWidth() / 2;
               int centerY = this.owner.bgOffsetY + this.owner.menuBgTexture.getHeight() / 2;
               this.owner.textPaint.setTextSize(30.0F);
               GlDrawer.getInstance(gl).drawText4(gl, "没有排名信息！", centerX, centerY, -1586612, this.owner.outlineColor, 3, this.owner.textPaint);
               this.owner.textPaint.setTextSize(15.0F);
            }
         }

         if(this.owner.menuBgTexture != null) {
            // The close button sits at the frame's top-right corner, and the action button and its
            // icon sit 50 pixels to its left. Both are repositioned every frame.
            int closeX = this.owner.bgOffsetX + this.owner.menuBgTexture.getWidth() - this.closeNormal.getWidth();
            this.closeBar.setPosition(closeX, this.owner.bgOffsetY);
            this.closeBar.draw(gl);
            this.owner.actionButton.setPosition(closeX - 50, this.owner.bgOffsetY);
            this.owner.actionButton.draw(gl);
            this.owner.actionIcon.draw(gl, closeX - 50 + this.owner.actionIcon.getWidth() / 2, this.owner.bgOffsetY, 17);
         }
      }

   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      // While the owner's inputLocked is set, no child receives the event.
      if(!this.owner.inputLocked) {
         if(this.closeBar != null && this.closeBar.onTouchEvent2(event)) {
            return true;
         }

         if(this.owner.actionButton != null && this.owner.actionButton.onTouchEvent2(event)) {
            return true;
         }

         // A zero-size rectangle at the touch point tests whether the touch falls inside the list,
         // so touches outside the list never reach it.
         if(this.rankList != null && Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, this.rankList.getX(), this.rankList.getY(), this.rankList.getWidth2(), this.rankList.getHeight2()) && this.rankList.onTouchEvent2(event)) {
            return true;
         }
      }

      // Returns true whether or not a child handled the event, so every touch is reported as
      // consumed.
      return true;
   }

   @Override
   public void recycle() {
   }

   @Override
   public boolean handle(Widget widget) {
      // Only closeBar registers this view as its click listener; any other widget returns false.
      if(widget == this.closeBar) {
         this.close();
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void close() {
      // Closes through the static GameContext2.current rather than through the owner field.
      GameContext2.current.close();
   }
}
