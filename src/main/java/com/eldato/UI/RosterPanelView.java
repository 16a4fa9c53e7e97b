/*
 * Widget that lays out one LineupSlot per partner in a horizontal row, draws the slots, and routes
 * touches to them. Layout sets the idle state, and the first draw switches it to ready. After
 * that, every non-null slot is drawn. Touches inside the panel bounds are offered to the slots in
 * order unless game input is locked.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;

class RosterPanelView extends Widget
{
  private LineupSlot[] slots;
  private byte stateIdle = 0;
  private byte stateReady = 1;
  private byte state;
  final BattleScene panel;

  RosterPanelView(BattleScene scene, Context context, Partner2[] partners, int roleId)
  {
    super(context);
    this.panel = scene;
    // When partners is null, no size is set and slots stays null, so draw and touch handling skip
    // the slots entirely.
    if (partners == null) {
      DebugLog.logVerbose(GameContext2.TAG, "roleArr_inAllTower==null");
    } else {
      setSize(292, 102);
      layoutRoles(partners, roleId);
    }
  }

  private void step() {
    prepareRoles();
    finishRoles();
    this.state = this.stateReady;
  }

  private void prepareRoles()
  {
  }

  private void finishRoles()
  {
  }

  @Override
  public void draw(GL10 gl) {
    if (this.state == this.stateIdle) {
      step();
    }

    if (this.state == this.stateReady)
      for (int i = 0; (this.slots != null) && (i < this.slots.length); i++)
        if (this.slots[i] != null)
          this.slots[i].draw(gl);
  }

  @Override
  public void close()
  {
  }

  @Override
  public void recycle()
  {
  }

  public void layoutRoles(Partner2[] partners, int roleId)
  {
    this.slots = new LineupSlot[partners.length];
    for (int i = 0; (partners != null) && (i < partners.length); i++)
    {
      // Without a slot frame the entry stays null, and both draw and touch handling skip null
      // entries.
      if (this.panel.slotFrame == null) {
        continue;
      }

      // Center x of slot i is the frame width plus a 32px gap per step, offset by half a frame;
      // for example, width 60 gives 30, 122 and 214.
      int j = (this.panel.slotFrame.getWidth() + 32) * i + this.panel.slotFrame.getWidth() / 2;

      LineupSlot slot = new LineupSlot(this.panel, getContext(), partners[i], (byte)3, GameData.getInstance().roles[GameData.roleIndex].getRoleId(), j, this);

      this.slots[i] = slot;
    }
    this.state = this.stateIdle;
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean bool = true;
    if (!this.panel.game.inputLocked)
    {
      if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1))
      {
        bool = false;
      }
      else
      {
        // The loop has an empty body and stops at the first slot that consumes the event. The
        // result stays true for any touch inside the panel, whether or not a slot consumed it.
        for (int i = 0; (this.slots != null) && (i < this.slots.length) && ((this.slots[i] == null) || (!this.slots[i].onTouchEvent2(event))); i++);
      }
    }

    return bool;
  }
}
