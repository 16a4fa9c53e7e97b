/*
 * Draws one row of the panel's role list: a partner's head icon, name and level, or a placeholder
 * icon when no partner is given, over a selected or plain background. A tap released on the row
 * makes it the panel's selectedSoulItem, lays out the equipment list again, and recomputes the
 * upgrade steps and details for the selected equipment.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class RoleHeadView extends Widget
{
  final EquipSoulPanel screen;
  Partner2 role;
  boolean showBadge;
  Texture2D icon;

  public RoleHeadView(EquipSoulPanel panel, Context context, Partner2 role, boolean showBadge)
  {
    super(context);
    this.screen = panel;
    this.role = role;
    this.showBadge = showBadge;
    if (this.icon == null)
      if (role != null)
        this.icon = ResourcePool.getTexture("/rolehead/" + Partner2.getRoleHeadAliasById(role.getTypeId()), EquipSoulPanel.getLayerId());
      else
        this.icon = ResourcePool.getTexture("/ui/menu_tt_06new.png", EquipSoulPanel.getLayerId());
    // The row takes the size of the selected-slot image, which draw also uses as its highlight
    // background.
    setSize(panel.btnSlotSelected.getWidth(), panel.btnSlotSelected.getHeight());
  }

  @Override
  public void draw(GL10 gl)
  {
    int i = getX();
    int j = getY();
    if (this.screen.selectedSoulItem == this)
      this.screen.btnSlotSelected.draw(gl, i, j, 20);
    else
      this.screen.iconC.draw(gl, i, j, 20);
    if (this.icon != null)
    {
      i += 5;
      // Centres the icon vertically: a 60 px row with a 50 px icon draws it 5 px below the top,
      // and the text then starts 5 px right of the icon.
      int k = j + (getHeight2() - this.icon.getHeight()) / 2;
      this.icon.draw(gl, i, k, 20);
      i += this.icon.getWidth() + 5;
      if (this.role != null)
      {
        // Name, level and the optional badge are stacked 20 px apart, starting 5 px below the icon
        // top.
        GlDrawer.getInstance(gl).drawText5(gl, this.role.name, i, k + 5, 20, this.screen.paint);
        GlDrawer.getInstance(gl).drawText5(gl, this.role.getLevel() + "级", i, k + 25, 20, this.screen.paint);
      }
      if (this.showBadge)
        this.screen.btnSlotSelected.draw(gl, i, k + 45, 20);
    }
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean handled = true;
    switch (event.getAction())
    {
    // Action 1 is a release. It only selects this row after a drag of less than 10 px and when
    // the point lies within the bounds, edges included.
    case 1:
      {
        int x = (int)event.getX();
        int y = (int)event.getY();
        if ((this.screen.soulListView.getPressDistance() < 10) && (getX() <= x) && (getX() + getWidth2() >= x) && (getY() <= y) && (getY() + getHeight2() >= y))
        {
          this.screen.selectedSoulItem = this;
          this.screen.layoutEquipList();
          // A zero extraLevel is raised to 1 before countUpgradeSteps recomputes it for the
          // selected equipment.
          if (this.screen.extraLevel == 0)
            this.screen.extraLevel = 1;
          this.screen.extraLevel = Equip.countUpgradeSteps(this.screen.selectedEquipItem.item, this.screen.extraLevel);
          this.screen.refreshEquipData(this.screen.selectedEquipItem.item);
          break;
        }
      }
      // a release outside the view is not handled
    default:
      handled = false;
      break;
    }
    return handled;
  }

  /**
   * No cleanup is done; the icon texture is not released by this view.
   */
  @Override
  public void recycle()
  {
  }

  @Override
  public void close()
  {
  }
}
