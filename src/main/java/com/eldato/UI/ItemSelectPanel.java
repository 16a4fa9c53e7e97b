/*
 * Holds a 458x340 panel with a title texture over a list holding one EquipSlotView per role in
 * GameData. The constructor and reset put it in the new state. The next draw then runs setup,
 * which builds the list and switches to ready, so calling reset rebuilds the list from the current
 * role data. The panel also keeps the currently selected EquipSlotView.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class ItemSelectPanel extends Widget {
   private EquipSlotView selected;
   private byte state;
   private int mode;
   final EquipAwakenPanel owner;
   private ItemList list;
   private Texture2D titleBar;
   /**
    * stateNew means the list must be rebuilt on the next draw; stateReady means it can be drawn.
    */
   private byte stateNew = 0;
   private byte stateReady = 1;

   ItemSelectPanel(EquipAwakenPanel owner, Context context, int mode, Texture2D titleBar) {
      super(context);
      this.owner = owner;
      this.mode = mode;
      this.titleBar = titleBar;
      this.setSize(458, 340);
      this.reset();
   }

   private void setup() {
      this.prepare();
      this.buildList();
      this.state = this.stateReady;
   }

   private void prepare() {
   }

   private void buildList() {
      this.list = new ItemList(this.getContext());
      this.list.setSpacing(15);
      this.list.setSize(458, 325);
      this.list.setOrientation(0);

      // One child per role, each given this panel's mode.
      for(int index = 0; index < GameData.getInstance().roles.length; ++index) {
         EquipSlotView slotView = new EquipSlotView(this.owner, this.getContext(), GameData.getInstance().roles[index], this.mode);
         this.list.addChild(slotView);
      }

   }

   public void setSelected(EquipSlotView selected) {
      this.selected = selected;
   }

   @Override
   public void draw(GL10 gl) {
      if(this.state == this.stateNew) {
         this.setup();
      }

      if(this.state == this.stateReady) {
         // The list sits 3 pixels below the title texture, and the title is drawn at a fixed
         // offset of 205.
         this.list.setPosition(this.getX(), this.getY() + this.titleBar.getHeight() + 3);
         int titleX = this.getX() + 205;
         if(this.titleBar != null) {
            this.titleBar.draw(gl, titleX, this.getY(), 17);
         }

         if(this.list != null) {
            this.list.draw(gl);
         }

      }
   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean handled = true;
      // Touches outside the panel return false so other widgets can take them; the list gets only
      // touches that fall inside its own rectangle.
      if(!Tools.rectIntersects(this.getX(), this.getY(), this.getWidth2(), this.getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)) {
         handled = false;
      } else if(this.list != null && Tools.rectIntersects(this.list.getX(), this.list.getY(), this.list.getWidth2(), this.list.getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)) {
         // any touch inside the panel counts as handled, whatever the list does with it
         this.list.onTouchEvent2(event);
      }

      return handled;
   }

   @Override
   public void recycle() {
   }

   @Override
   public void close() {
   }

   public EquipSlotView getSelected() {
      return this.selected;
   }

   public void reset() {
      this.state = this.stateNew;
   }
}
