/*
 * Shows a reward table for tower levels over a centered background, with a close button. Textures
 * and the close button are created lazily on the first draw after construction or reset(). reset()
 * moves the state back to STATE_INIT, so the next draw reloads them. Each draw lays out one row
 * per entry of GameContext2.towerLevels and highlights the selected level and the last level. It
 * then lists each row's rewards as an icon and an amount. Touches go to the close button, whose
 * click removes and hides the panel through handle.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

/**
 * 众生塔奖励信息
 */
class TowerRewardPanel extends Widget implements ClickListener {
  private byte STATE_INIT = 0;
  private byte STATE_READY = 1;

  final BattleScene parent;

  private Texture2D background;
  private Texture2D closeButton;
  private Texture2D closePressButton;
  private Texture2D iconYl;//银两图标
  private Texture2D iconSw;//声望图标
  private Button2 menu;

  /**
   * Moves from STATE_INIT to STATE_READY only inside init(). Before that, draw shows nothing.
   */
  private byte state;
  private int backgroundX;
  private int backgroundY;

  TowerRewardPanel(BattleScene scene, Context context) {
    super(context);

    this.parent = scene;
    reset();
  }

  private void init() {
    loadImages();
    createMenu();
    state = STATE_READY;
  }

  private void loadImages() {
    background = ResourcePool.getTexture("/ui/bpzbg05.png", -GameContext2.getScale());
    closeButton = ResourcePool.getTexture("/btn/menu_close.png", GameContext2.getScale());
    closePressButton = ResourcePool.getTexture("/btn/menu_closepress.png", GameContext2.getScale());

    iconYl = ResourcePool.getTexture("/ui/menu_icon_yl.png", GameContext2.getScale());
    iconSw = ResourcePool.getTexture("/ui/menu_icon_sw.png", GameContext2.getScale());

    // Centers the background in the view. With a null background the offsets stay 0, and draw
    // returns before using them.
    if (background != null) {
      backgroundX = (GlDrawer.getViewWidth() - background.getWidth()) / 2;
      backgroundY = (GlDrawer.getViewHeight() - background.getHeight()) / 2;
    }
  }

  private void createMenu() {
    menu = new Button2(getContext());
    menu.setFocusBackground(closePressButton);
    menu.setNormalBackground(closeButton);
    menu.setClickListener(this);
  }

  public void reset() {
    state = STATE_INIT;
  }

  @Override
  public void draw(GL10 gl) {
    if (state == STATE_INIT)
      init();

    if (state != STATE_READY || background == null)
      return;

    background.draw(gl, backgroundX, backgroundY, 0x14);

    int x = backgroundX + background.getWidth() / 2;
    int y = backgroundY + 16;
    // The title sits at the background's horizontal center, 16 px below its top edge.
    GlDrawer.getInstance(gl).drawText4(gl, "众生塔奖励", x, y, 0xffffff00,
      parent.game.outlineColor, 3, parent.game.textPaint);

    // The close button is placed against the background's top-right corner. It is repositioned
    // every frame, so it follows any change to backgroundX or backgroundY.
    x = backgroundX + background.getWidth() - closeButton.getWidth();
    y = backgroundY;
    menu.setPosition(x, y);
    menu.draw(gl);

    int index = 0;
    // Column widths come from measured sample strings. The label column fits "第10层" plus 15 px.
    // The first reward column fits a nine-digit amount plus 15 px and the silver icon.
    int rewardWidth = CommonUtils.measureText(parent.game.textPaint, "第10层") + 15;

    int itemWidth = CommonUtils.measureText(parent.game.textPaint, "100000000") + 15
      + iconYl.getWidth();

    x = backgroundX + 50;
    int newX = 0;
    int newY = 0;


    int color;
    String reward;
    int[][] item;

    while (GameContext2.towerLevels != null && index < GameContext2.towerLevels.length) {
      // Rows start 70 px below the background top and are spaced by fontHeight + 15. With
      // fontHeight 20, the second row (index 1) sits at backgroundY + 105.
      y = backgroundY + 70 + index * (parent.game.fontHeight + 15);
      newX = x;
      newY = y;
      reward = "第" + (index + 1) + "层      ";
      color = 0xffffffff;
      // selectedLevel is 1-based, so level 3 highlights index 2 in red. The last row is yellow
      // unless it is also the selected one.
      if (index == (parent.game.selectedLevel - 1)) {
        color = 0xffd70802;
      } else if (index == GameContext2.towerLevels.length - 1) {
        color = 0xffeef60a;
      }

      parent.game.textPaint.setColor(color);

      GlDrawer.getInstance(gl).drawText5(gl, reward, newX, newY,
          20, parent.game.textPaint);

      // Only the last row resets the paint here. For other rows, the label color stays set until a
      // reward entry sets its own.
      if (index == (GameContext2.towerLevels.length - 1)) {
        parent.game.textPaint.setColor(0xffffffff);
      }


      item = GameContext2.towerLevels[index];

      int j = 0;
      while (item != null && j < item.length) {
        int[] reward1 = item[j];
        // Each reward entry is [type, amount]. Null entries or ones shorter than two values are
        // skipped but still advance j, so later entries keep their column.
        if (reward1 != null && reward1.length > 1) {
          // 0 是 类型，1是数量
          int t1 = reward1[0];
          int t2 = reward1[1];

          // The first entry goes in the column after the label, and the second one a column
          // further. Any entry from the third on is placed at x, the label's own column.
          if (j == 0)
            newX = x + rewardWidth;
          else if (j == 1)
            newX = x + rewardWidth + itemWidth;
          else
            newX = x;

          // Type 1 draws iconYl and type 2 draws iconSw; other types draw nothing. The icon is
          // centered on the line at y + fontHeight / 2. The amount starts 5 px after the icon in
          // yellow, and then the paint returns to white.
          if (t1 == 1) {
            newY = y + parent.game.fontHeight / 2;
            {
              iconYl.draw(gl, newX, newY, 6);
            }

            newX += iconYl.getWidth() + 5;						// 画银两
            parent.game.textPaint.setColor(0xffffff00);
            GlDrawer.getInstance(gl).drawText5(gl, t2 + "", newX, y,
                20, parent.game.textPaint);

            parent.game.textPaint.setColor(0xffffffff);
          } else if (t1 == 2) {
            newY = y + parent.game.fontHeight / 2;
            {
              iconSw.draw(gl, newX, newY, 6);
            }

            newX += iconSw.getWidth() + 5;						// 画声望
            parent.game.textPaint.setColor(0xffffff00);
            GlDrawer.getInstance(gl).drawText5(gl, t2 + "", newX, y,
                20, parent.game.textPaint);

            parent.game.textPaint.setColor(0xffffffff);
          }
        }

        j++;
      }

      index++;
    }
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event) {
    // While parent.game.inputLocked is set, touches reach no button.
    if (!parent.game.inputLocked && menu != null) {
      menu.onTouchEvent2(event);
    }
    // Every touch is reported as consumed, whether or not it hits the close button.
    return true;
  }

  @Override
  public boolean handle(Widget button) {
    // Only the close button closes the panel. The click handler returns false in every case.
    if (button == menu) {
      // 关闭菜单
      setRemoved(true);
      setVisible(false);
    }
    return false;
  }

  @Override
  public void recycle() {
  }

  @Override
  public void close() {

  }
}
