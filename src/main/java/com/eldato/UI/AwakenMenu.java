/*
 * Shows a popup grid of up to six equipment items of one partner, using textures and paint stored
 * on the owning EquipAwakenPanel. Each draw first runs buildSlots, which loads shared textures,
 * centers the background and fetches the items. It then runs buildViews, which needs those items
 * and creates one touchable ItemSlot2 per item plus a close button. Tapping an item passes it to
 * the EquipSlotView listener; tapping an item or the close button clears the owner's popupPanel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;

import javax.microedition.khronos.opengles.GL10;

class AwakenMenu extends Widget implements ClickListener {
   private Button2 scrollBar;
   private Partner2 source;
   final EquipAwakenPanel owner;
   private SlotCell[] slots;
   /**
    * One touch button per entry of items, same indices, built once and only after items exist.
    */
   private ItemSlot2[] itemViews;
   private EquipSlotView listener;
   private int originX;
   private int originY;
   private Equip[] items;
   private int category;
   public AwakenMenu(EquipAwakenPanel owner, Context context, Partner2 source, int category, EquipSlotView listener) {
      super(context);
      this.owner = owner;
      this.source = source;
      this.category = category;
      this.listener = listener;
   }

   private void buildViews() {
      // Each button takes the empty-slot size, so its hit area matches one grid cell.
      if(this.itemViews == null && this.items != null) {
         this.itemViews = new ItemSlot2[this.items.length];

         for(int index = 0; this.items != null && index < this.items.length; ++index) {
            this.itemViews[index] = new ItemSlot2(this.owner, this.getContext(), this.items[index]);
            this.itemViews[index].setHeight(this.owner.emptySlot.getHeight());
            this.itemViews[index].setWidth(this.owner.emptySlot.getWidth());
            this.itemViews[index].setClickListener(this);
         }
      }

      // Taps on the close button come back through handle.
      if(this.scrollBar == null) {
         this.scrollBar = new Button2(this.getContext());
         this.scrollBar.setFocusBackground(this.owner.closePressBtn);
         this.scrollBar.setNormalBackground(this.owner.closeBtn);
         this.scrollBar.setClickListener(this);
      }

   }

   private void buildSlots() {
      if(this.owner.spareImage == null) {
         this.owner.spareImage = ResourcePool.getTexture("/ui/menu_jhbg03.png", EquipAwakenPanel.imageLayer());
      }

      // Centers the background in the view: a view 800 wide with a background 400 wide gives
      // originX 200.
      this.originX = (GlDrawer.getViewWidth() - this.owner.spareImage.getWidth()) / 2;
      this.originY = (GlDrawer.getViewHeight() - this.owner.spareImage.getHeight()) / 2;
      if(this.owner.emptySlot == null) {
         this.owner.emptySlot = ResourcePool.getTexture("/ui/menu_item_empty.png", EquipAwakenPanel.imageLayer());
      }

      // Cells are filled once. Items at index readyCount or later get dimmed icons: readyCount 2
      // with four items gives cells 0-1 normal, cells 2-3 dimmed and cells 4-5 empty.
      if(this.slots == null) {
         this.items = this.owner.collectEquips(this.source, this.category);
         this.slots = new SlotCell[6];

         for(int index = 0; this.items != null && index < this.slots.length; ++index) {
            if(index < (this.items).length) {
               boolean dimmed;
               if(index < this.owner.readyCount) {
                  dimmed = false;
               } else {
                  dimmed = true;
               }

               // Icon type 0 is a static texture and 1 is an animated sprite; any other type
               // leaves the cell null, and draw skips it.
               if(this.items[index].getIconType() == 0) {
                  this.slots[index] = new SlotCell(this.owner, this.items[index].getIcon(EquipAwakenPanel.imageLayer(), dimmed));
               } else if(this.items[index].getIconType() == 1) {
                  this.slots[index] = new SlotCell(this.owner, this.items[index].getIconAni(EquipAwakenPanel.imageLayer(), dimmed));
               }
            } else {
               this.slots[index] = new SlotCell(this.owner, this.owner.emptySlot);
            }
         }
      }

   }

   @Override
   public void draw(GL10 gl) {
      this.buildSlots();
      this.buildViews();
      this.owner.spareImage.draw(gl, this.originX, this.originY, 20);
      int textX = this.originX + this.owner.spareImage.getWidth() / 2;
      int textY = this.originY + 15;
      this.owner.textPaint.setColor(-926199);
      GlDrawer.getInstance(gl).drawText5(gl, "装备觉醒", textX, textY, 3, this.owner.textPaint);
      this.owner.textPaint.setColor(-1);
      this.owner.textPaint.setColor(-65536);
      int x = this.originX + this.owner.spareImage.getWidth() / 2 + 5;
      int y = this.originY + 40;
      GlDrawer.getInstance(gl).drawText5(gl, "单击选择要觉醒的装备", x, y, 20, this.owner.textPaint);
      this.owner.textPaint.setColor(-1);
      // Centers three cells and two 30-pixel gaps: a background of 400 with cells of 60 gives
      // gridX = originX + (400 - 180 - 60) / 2 = originX + 80.
      int gridX = this.originX + (this.owner.spareImage.getWidth() - 3 * this.owner.emptySlot.getWidth() - 60) / 2;
      int gridY = this.originY + 30 + (this.owner.spareImage.getHeight() - 2 * this.owner.emptySlot.getWidth() - 30 - 30) / 2;

      for(int index = 0; this.slots != null && index < this.slots.length; ++index) {
         // Three columns, stepping by cell width plus 30: with cells of 60, index 4 is row 1,
         // column 1, at gridX + 90, gridY + 90.
         int row = index / 3;
         x = gridX + index % 3 * (this.owner.emptySlot.getWidth() + 30);
         y = gridY + row * (this.owner.emptySlot.getWidth() + 30);
         if(this.slots[index] == null || this.slots[index].getState() != this.slots[index].kindImage) {
            if(this.slots[index] != null && this.slots[index].getState() == this.slots[index].kindWidget) {
               this.slots[index].getSprite().setPosition(x, y);
               // Sprite cells advance one frame on each draw.
               this.slots[index].getSprite().advance(true);
               this.slots[index].getSprite().draw(gl);
            }
         } else {
            this.slots[index].getImage().draw(gl, x, y, 20);
         }

         if(this.items != null && index < (this.items).length) {
            String name = this.items[index].getName();
            textX = x + this.owner.emptySlot.getWidth() / 2;
            textY = y + this.owner.emptySlot.getHeight() + 5;
            this.owner.textPaint.setColor(this.items[index].getGatherValue());
            GlDrawer.getInstance(gl).drawText5(gl, name, textX, textY, 17, this.owner.textPaint);
            this.owner.textPaint.setColor(-1);
            if(this.itemViews != null && this.itemViews[index] != null) {
               // Touch buttons follow the drawn cell each frame so their hit areas stay aligned.
               this.itemViews[index].setPosition(x, y);
            }
         }
      }

      if(this.scrollBar != null) {
         x = this.originX + this.owner.spareImage.getWidth() - this.scrollBar.getWidth2();
         y = this.originY;
         this.scrollBar.setPosition(x, y);
         this.scrollBar.draw(gl);
      }

   }

   @Override
   public void recycle() {
   }

   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      // Returns true for every touch, so the popup takes all input; the item buttons get the first
      // chance, and the close button's result is ignored.
      for(int index = 0; this.itemViews != null && index < this.itemViews.length; ++index) {
         if(this.itemViews[index] != null && this.itemViews[index].onTouchEvent2(event)) {
            return true;
         }
      }

      if(this.scrollBar != null) {
         this.scrollBar.onTouchEvent2(event);
      }

      return true;
   }

   @Override
   public boolean handle(Widget view) {
      boolean handled = false;

      // Matching is by identity against the item buttons, so only this menu's own buttons are
      // recognized.
      for(int index = 0; this.itemViews != null && index < this.itemViews.length; ++index) {
         if(view == this.itemViews[index]) {
            if(this.listener != null) {
               this.listener.selectEquip(this.itemViews[index].getItem());
            }

            this.owner.popupPanel = null;
            return true;
         }
      }

      if(this.scrollBar == view) {
         this.owner.popupPanel = null;
         handled = true;
      }

      return handled;
   }

   @Override
   public void close() {
   }
}
