/*
 * Draws one row of the bag grid and handles taps on it, reading items, images and selection state
 * from the shared BagScreen panel. A row covers item indexes pageIndex * cols up to pageIndex *
 * cols + cols - 1. A slot holding an item shows its icon or looping animation, plus new-item,
 * upgrade-notice and count badges. Other slots below GoodsItem.iconPadding show the empty image,
 * and the rest show the locked image. A tap writes the selection into the panel. A tap on a locked
 * slot stores a price in panel.pageIndex and opens a confirm dialog, whose listener sends the
 * unlock.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class CellGridView extends Widget {

  /**
   * Row number within the grid; multiplied by panel.cols, it gives the item index of this row's
   * first slot.
   */
  int pageIndex;

  /**
   * Horizontal pitch of one slot: the empty-slot image width plus a 19-pixel gap. Drawing and tap
   * hit-testing both step by it.
   */
  int cellWidth;

  /**
   * Direction of the badge pulse; draw() flips it at the alpha bounds.
   */
  private boolean fadeUp;

  /**
   * Shared panel whose selection fields (selRow, selCol, selIndex, scrollRow, scrollCol,
   * pageIndex) this row both reads and writes.
   */
  final BagScreen panel;

  /**
   * Current alpha of the upgrade-notice badge, changed by fadeStep once per draw.
   */
  private int alpha;

  private int fadeStep;

  public CellGridView(BagScreen bagScreen, Context context, int index) {
    super(context);
    this.panel = bagScreen;
    this.cellWidth = (19 + this.panel.emptyItemImage.getWidth());
    this.pageIndex = 0;
    this.alpha = 255;
    this.fadeStep = 10;

    this.pageIndex = index;

    // Width spans all slots of the row; height is one slot image, so touch bounds match exactly
    // one row.
    setSize(this.cellWidth * panel.cols, this.panel.emptyItemImage.getHeight());
  }

  @Override
  public void draw(GL10 gl) {
    // Alpha pulses between 145 and 255: from 255 it falls by 10 to 145, then (145 <= 150) turns
    // and rises back to 255.
    if (this.alpha >= 255) {
      this.fadeUp = false;
    }

    if (this.alpha <= 150) {
      this.fadeUp = true;
    }

    if (this.fadeUp) {
      this.alpha += this.fadeStep;
      if (this.alpha > 255) {
        this.alpha = 255;
      }
    } else {
      this.alpha -= this.fadeStep;
      if (this.alpha <= 0) {
        this.alpha = 0;
      }
    }

    int x = getX();
    int y = getY();

    // Slot coordinates are shifted by half the empty-slot image. The mark and badge later subtract
    // or add that half again to reach the slot's edges.
    x += this.panel.emptyItemImage.getWidth() / 2;
    y += this.panel.emptyItemImage.getHeight() / 2;

    for (int counter = 0; counter < this.panel.cols; counter++) {
      Texture2D noticeTexture = null; // 升级提示

      Texture2D markTexture = null; // 新物品标记

      int j = 0;
      int currIndex = 0;
      SpriteAnimation animation = null;

      if (this.panel.warehouseItems != null) {
        currIndex = this.pageIndex * this.panel.cols;
        int currRow = currIndex;

        // Indexes inside the item array draw the item; past its end, the index is compared with
        // GoodsItem.iconPadding to choose the open or locked image.
        if (currRow + counter < this.panel.warehouseItems.length) {
          String str = this.panel.warehouseItems[(currRow + counter)].getIconName();

          // Only icon names ending in ".av" become animations. Each is loaded once and cached on
          // the item, so later frames reuse it.
          if ((!CommonUtils.isNullOrEmpty(str)) && (str.endsWith(".av"))) {
            if (this.panel.warehouseItems[(currRow + counter)].iconAnimation == null) {
              this.panel.warehouseItems[(currRow + counter)].iconAnimation = new SpriteAnimation();
              this.panel.warehouseItems[(currRow + counter)].iconAnimation.loadData(str, "pics",
                  BagScreen.getLayer3());
            }
            animation = this.panel.warehouseItems[(currRow + counter)].iconAnimation;
          }
          Texture2D iconTexture = null;
          // A static icon is fetched only when there is no animation, so a slot never draws both.
          if (animation == null) iconTexture = this.panel.warehouseItems[(currRow + counter)].getIcon();

          if (this.panel.warehouseItems[(currRow + counter)].added) markTexture = this.panel.newItemImage;

          // For type 6 the upgrade notice needs both an owned scroll for the equip and a current
          // role level at least Equip.getEquipJob of the equip's group.
          if (this.panel.warehouseItems[(currRow + counter)].getType() == 6) {
            Equip equip = (Equip) this.panel.warehouseItems[(currRow + counter)];
            if ((InventoryItem.totalAmount(1, equip.getScrollId()) > 0)
                && (GameData.getInstance().roles[GameData.roleIndex].getLevel() >= Equip.getEquipJob(Equip
                    .getEquipGroup(equip.getEquipId())))) noticeTexture = this.panel.updateNoticeImage;
          }

          // Types 2, 3 and 9 carry a stack count; other types keep j at 0, so no number is drawn.
          if (this.panel.warehouseItems[(currRow + counter)].getType() == 3
              || this.panel.warehouseItems[(currRow + counter)].getType() == 2) {
            j = this.panel.warehouseItems[(currRow + counter)].getCount();
          } else if ((this.panel.warehouseItems[(currRow + counter)].getType() == 9)) {
            j = this.panel.warehouseItems[(currRow + counter)].getCount();
          } else if (this.panel.warehouseItems[(currRow + counter)].getType() == 1) {

            // Type 1 gets the upgrade notice whenever GameData finds a better equip for it.
            if (GameData.getInstance().findBestEquip(this.panel.warehouseItems[(currRow + counter)]) != null) {

              noticeTexture = this.panel.updateNoticeImage;
            }
          }

          if (animation != null) {
            // 绘制物品背景
            this.panel.emptyItemImage.draw(gl, x + this.cellWidth * counter, y, 3);
            animation.setPosition(x + this.cellWidth * counter, y);
            animation.draw(gl);
            // The item animation advances on even frames only when its centred rectangle misses
            // either the selection animation or the selected row widget (child selIndex / 4).
            // Quads need at least four entries because indexes 2 and 3 give width and height.
            if ((this.panel.eqpAnim != null)
                && (this.panel.eqpAnim.getCurrentQuads() != null)
                && (this.panel.eqpAnim.getCurrentQuads().length >= 4)
                && (animation.getCurrentQuads() != null)
                && (animation.getCurrentQuads().length >= 4)
                && ((!Tools.rectIntersects(animation.posX - animation.getCurrentQuads()[2] / 2, animation.posY
                    - animation.getCurrentQuads()[3] / 2, animation.getCurrentQuads()[2], animation
                    .getCurrentQuads()[3], this.panel.eqpAnim.posX - this.panel.eqpAnim.getCurrentQuads()[2] / 2,
                    this.panel.eqpAnim.posY - this.panel.eqpAnim.getCurrentQuads()[3] / 2, this.panel.eqpAnim
                        .getCurrentQuads()[2], this.panel.eqpAnim.getCurrentQuads()[3]))
                    || (!Tools.rectIntersects(animation.posX - animation.getCurrentQuads()[2] / 2, animation.posY
                        - animation.getCurrentQuads()[3] / 2, animation.getCurrentQuads()[2], animation
                        .getCurrentQuads()[3], this.panel.warehouseList.getChild(this.panel.selIndex / 4).getX(),
                        this.panel.warehouseList.getChild(this.panel.selIndex / 4).getY(), this.panel.warehouseList.getChild(
                            this.panel.selIndex / 4).getWidth2(), this.panel.warehouseList.getChild(this.panel.selIndex / 4)
                            .getHeight2())))
                && (CityScene.frameCounter % 2 == 0)) {
              animation.advance(true);
            }
          } else if (iconTexture != null) {
            iconTexture.draw(gl, x + this.cellWidth * counter, y, 3);
          }

          if (markTexture != null) {
            markTexture.draw(gl, x + this.cellWidth * counter - this.panel.emptyItemImage.getWidth() / 2, y
                - this.panel.emptyItemImage.getHeight() / 2, 20);
          }

          if (noticeTexture != null) {
            // The notice sits at the slot's far corner, inset by its own size, and uses the
            // pulsing alpha.
            noticeTexture.drawScaled(gl, x + this.cellWidth * counter + this.panel.emptyItemImage.getWidth() / 2
                - this.panel.updateNoticeImage.getWidth(), y + this.panel.emptyItemImage.getHeight() / 2
                - this.panel.updateNoticeImage.getHeight(), 20, this.alpha, 1.0D, 1.0D);
          }

          // Counts of 0 or 1 are not shown; larger counts are drawn with as many digits as
          // Tools.countDigits reports.
          if (j > 1) {
            GlDrawer.getInstance(gl).drawNumber(gl, j, x + this.cellWidth * counter
                + this.panel.emptyItemImage.getWidth() / 2 - 3,
                y + this.panel.emptyItemImage.getHeight() / 2 - 3, this.panel.numberFont, this.panel.cellWidth,
                this.panel.cellHeight, 0, Tools.countDigits(j), 40);
          }

        } else if (currRow + counter < GoodsItem.iconPadding) {
          // 已开启的空格子
          this.panel.emptyItemImage.draw(gl, x + this.cellWidth * counter, y, 3);
        } else {
          // 未开启的格子
          this.panel.lockedItemImage.draw(gl, x + this.cellWidth * counter, y, 3);
        }

      } else if (this.pageIndex * this.panel.cols + counter < GoodsItem.iconPadding) {
        // With no item array, the row uses only the GoodsItem.iconPadding rule to choose between
        // open and locked.
        this.panel.emptyItemImage.draw(gl, x + this.cellWidth * counter, y, 3);
      } else {
        this.panel.lockedItemImage.draw(gl, x + this.cellWidth * counter, y, 3);
      }

    }

    // The selection animation is drawn after all slots so it lies on top. It appears only on the
    // row matching panel.selRow, at column selCol, and only while selIndex points at an existing
    // item.
    if (((this.panel.eqpAnim != null) && (this.panel.selRow == this.pageIndex)))
    {
      if (this.panel.warehouseItems != null && this.panel.selIndex < this.panel.warehouseItems.length) {
        this.panel.eqpAnim.setPosition(x + this.panel.selCol * this.cellWidth, y);
        this.panel.eqpAnim.draw(gl);
        if (CityScene.frameCounter % 2 == 0) {
          this.panel.eqpAnim.advance(true);
        }
      }

    }

  }

  @Override
  public boolean onTouchEvent2(MotionEvent event) {
    // Only finger release is handled, so a slot is chosen once per tap.
    switch (event.getAction()) {

    case android.view.MotionEvent.ACTION_UP:
      // flag1: 无物品列表时选中了格子；flag2: 有物品列表时选中了格子
      boolean flag1 = false;
      boolean flag2 = false;

      int playerX = (int) event.getX();
      int playerY = (int) event.getY();

      // A release after a press distance of 10 or more counts as a list drag and selects nothing.
      if (panel.warehouseList.getPressDistance() >= 10) {
        return false;
      }
      // Row bounds are inclusive, but the column test below uses strict comparisons, so a tap
      // exactly on a slot boundary matches no column.
      if ((getX() <= playerX) && (getX() + getWidth2() >= playerX) && (getY() <= playerY)
          && (getY() + getHeight2() >= playerY)) {
        for (int i = 0; i < panel.cols; i++)

          if ((playerX < (i + 1) * cellWidth + getX()) && (playerX > i * cellWidth + getX())) {

            // Without an item array, the tapped index goes into scrollRow rather than selIndex,
            // and flag1 drives the unlock check.
            if (panel.warehouseItems == null) {
              flag1 = true;
              this.panel.selRow = pageIndex;
              this.panel.selCol = i;

              this.panel.scrollRow = (pageIndex * panel.cols + i);
              break;

            } else {
              // An empty but open slot is ignored: the loop stops without setting flag2.
              if ((pageIndex * panel.cols + i >= panel.warehouseItems.length)
                  && (pageIndex * panel.cols + i <= GoodsItem.iconPadding - 1)) {
                break;
              }
              flag2 = true;
              panel.selRow = pageIndex;
              panel.selCol = i;

              panel.selIndex = (i + pageIndex * panel.cols);
              break;
            }
          }
      }

      // flag2 with an index past the item array can only mean a locked slot, because open empty
      // slots were skipped above. A tap on an existing item instead asks the panel to refresh.
      if (flag2)
        if ((panel.warehouseItems == null) || (panel.selIndex >= panel.warehouseItems.length)) {
          if (panel.selIndex + 1 > GoodsItem.iconPadding) {
            panel.scrollCol = (panel.selIndex - GoodsItem.iconPadding + 1);
            panel.pageIndex = 0;
            for (int i = GoodsItem.iconPadding + 1; i <= GoodsItem.iconPadding + panel.scrollCol; i++) {
              // The shift binds after the addition, so each newly opened index i costs 4 * ((i -
              // 20) / 10 + 1). With iconPadding 24, a tap on index 25 gives scrollCol 2, and i =
              // 25 and 26 add 4 each, for 8. The total stays in panel.pageIndex for the listener
              // to check.
              panel.pageIndex += (i - 20) / 10 + 1 << 2;
            }

            DialogUtil.showConfirm("开启格子", "开启" + panel.scrollCol + "个格子需要" + panel.pageIndex + "金锭|是否确定？",
                new UnlockCellAtCursorListener(this), null);
          }
        } else {
          panel.needRefresh = true;
        }

      // Same price calculation for the no-item-array path, based on scrollRow; its listener
      // unlocks scrollRow + 1.
      if (flag1)
        if (this.panel.scrollRow + 1 > GoodsItem.iconPadding) {
          this.panel.scrollCol = (this.panel.scrollRow - GoodsItem.iconPadding + 1);

          this.panel.pageIndex = 0;
          for (int i = GoodsItem.iconPadding + 1; i <= GoodsItem.iconPadding + this.panel.scrollCol; i++) {
            this.panel.pageIndex += (i - 20) / 10 + 1 << 2;
          }

          DialogUtil.showConfirm("开启格子", "开启" + panel.scrollCol + "个格子需要" + panel.pageIndex + "金锭|是否确定？",
              new UnlockCellAtSelectedListener(this), null);
        }
      break;
    default:
      break;
    }
    // Always reports the event as unhandled, including after a selection.
    return false;
  }

  @Override
  public void recycle() {
  }

  @Override
  public void close() {
  }
}
