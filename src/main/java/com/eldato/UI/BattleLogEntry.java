/*
 * Renders one row of a battle-record list on a GL surface in one of two modes. The floor
 * constructor makes a label mode that shows a floor number between two arrow images. The record
 * constructor makes a text mode that shows the record's wrapped description under a HelpButton
 * covering the whole row. Setup is lazy: reset marks the entry idle, and the next draw runs
 * prepare, which builds any missing views and marks it ready. A touch inside the row makes the
 * parent's focus holder point at this entry and is passed to the button, whose click reaches
 * handle and asks to confirm a replay. Font height, paint, colours, arrow image, input lock and
 * focus holder all come from the parent GameContext2.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

public class BattleLogEntry extends Widget implements ClickListener {
   /**
    * These are state values: idle means views still have to be built, and ready means draw may
    * render them.
    */
   private byte stateIdle = 0;
   private byte stateReady = 1;
   private byte state;
   /**
    * The mode starts at -1. An entry built from a null record or from a record with a null
    * description therefore stays in neither mode, and draw renders nothing for it.
    */
   int mode = -1;
   int modeLabel = 1;
   private int modeText = 2;
   /**
    * This button is sized to the whole entry; it takes the forwarded touches and reports clicks
    * back to handle.
    */
   private HelpButton detailPanel;
   private int floor;
   private TextLayout textRenderer;
   /**
    * This record is shown in text mode, and handle reads its team name; while it is null, handle
    * opens no dialog.
    */
   BattleRecord logInfo;
   private String desc;
   final GameContext2 parent;

   /**
    * A label-mode entry is 310 px wide and one font height tall, and it shows the given floor
    * number.
    */
   public BattleLogEntry(GameContext2 parent, Context context, int floor) {
      super(context);
      this.parent = parent;
      this.setSize(310, parent.fontHeight);
      this.mode = this.modeLabel;
      this.floor = floor;
      this.reset();
   }

   /**
    * A text-mode entry whose height depends on how many 310 px lines the description needs. If the
    * record or its description is null, the constructor only logs, leaving the mode at -1 and the
    * size unset.
    */
   BattleLogEntry(GameContext2 parent, Context context, BattleRecord record) {
      super(context);
      this.parent = parent;
      if(record == null) {
         DebugLog.logVerbose(GameContext2.TAG, "batLogInfor==null");
      } else {
         this.logInfo = record;
         this.desc = record.getBattleDesc();
         if(this.desc == null) {
            DebugLog.logVerbose(GameContext2.TAG, "str_des==null");
         } else {
            this.mode = this.modeText;
            DebugLog.logVerbose(GameContext2.TAG, "最终的到的描述:" + this.desc);
            // The width of the tag string is subtracted three times, so up to three such tag pairs
            // in the description do not count toward the visible width.
            int textWidth = CommonUtils.measureText(parent.textPaint, this.desc) - CommonUtils.measureText(parent.textPaint, "<0xffff0000></>") * 3;
            DebugLog.logVerbose(GameContext2.TAG, "描述字符串的长度：" + textWidth);
            // number of 310-px lines the description wraps into
            int lines;
            // This is ceiling division: a width of 620 gives 2 lines, 621 gives 3, and 0 gives 0.
            if(textWidth % 310 == 0) {
               lines = textWidth / 310;
            } else {
               lines = textWidth / 310 + 1;
            }

            DebugLog.logVerbose(GameContext2.TAG, "高度数：" + lines);
            // Each line is one font height, with a 2 px gap between lines; for example, a font
            // height of 16 and 3 lines give 16*3 + 2*2 = 52.
            int itemHeight = parent.fontHeight * lines + (lines - 1) * 2;
            DebugLog.logVerbose(GameContext2.TAG, "item的高：" + itemHeight);
            this.setSize(310, itemHeight);
            // Marking the entry idle makes the first draw build its views at this final size.
            this.reset();
         }
      }
   }

   /**
    * Builds the current mode's views and marks the entry ready. draw calls it only while idle, so
    * it runs once after construction and once after each reset.
    */
   private void prepare() {
      this.onPrepareEmpty();
      this.buildTextViews();
      this.state = this.stateReady;
   }

   private void onPrepareEmpty() {
   }

   /**
    * Creates the text layout and the button only in text mode and only when they are absent, so a
    * rebuild after reset reuses the existing ones.
    */
   private void buildTextViews() {
      if(this.mode == this.modeText) {
         if(this.textRenderer == null) {
            Paint paint = Tools.createDefaultPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(15.0F);
            paint.setFakeBoldText(true);
            paint.setColor(-1);
            this.textRenderer = new TextLayout(this.getContext(), paint, -GameContext2.getScale());
            // The layout gets the entry's own size, which is the 310 px width the constructor
            // measured the line count against.
            this.textRenderer.setSize(this.getWidth2(), this.getHeight2());
            this.textRenderer.addText(this.desc, "\r\n", -1);
         }

         if(this.detailPanel == null) {
            this.detailPanel = new HelpButton(this.getContext());
            this.detailPanel.setHeight(this.getHeight2());
            this.detailPanel.setWidth(this.getWidth2());
            this.detailPanel.setClickListener(this);
         }
      }

   }

   /**
    * Makes the next draw run prepare again; the existing text layout and button are kept, because
    * buildTextViews only creates missing ones.
    */
   public void reset() {
      this.state = this.stateIdle;
   }

   @Override
   public void draw(GL10 gl) {
      // The first draw after construction or reset builds the views before anything is rendered.
      if(this.state == this.stateIdle) {
         this.prepare();
      }

      if(this.state == this.stateReady) {
         String label;
         if(this.mode == this.modeText) {
            // The rounded outline is drawn only when the parent's focus holder points at this
            // entry.
            if(this.parent.focusedEntry != null && this.parent.focusedEntry.focused == this) {
               GlDrawer.getInstance(gl).drawRoundRect(gl, this.getX(), this.getY(), this.getWidth2(), this.getHeight2(), 10, -16777216, true, 2);
            }

            if(this.textRenderer != null) {
               int x = this.getX();
               int y = this.getY();
               this.textRenderer.setPosition2(x, y);
               this.textRenderer.drawPart(gl, 2);
            }

            // The button is positioned but never drawn, so it only serves as a hit area that
            // follows the entry.
            if(this.detailPanel != null) {
               this.detailPanel.setPosition(this.getX(), this.getY());
            }
         } else if(this.mode == this.modeLabel && this.parent.arrowImage != null) {
            // The label and both arrows are placed around the entry's centre point.
            int centerX = this.getX() + this.getWidth2() / 2;
            int centerY = this.getY() + this.getHeight2() / 2;
            label = "第" + this.floor + "层";
            GlDrawer.getInstance(gl).drawText4(gl, label, centerX, centerY, this.parent.textColor, this.parent.outlineColor, 1 | 1 << 1, this.parent.textPaint);
            int labelWidth = CommonUtils.measureText(this.parent.textPaint, label);
            // arrows on both sides of the floor label
            int leftX = centerX - labelWidth / 2 - 5;
            // Each arrow sits 5 px beyond the label's half-width. For example, a centre of 155 and
            // a label width of 40 put the left arrow at 130 and the right arrow at 180.
            this.parent.arrowImage.drawPart(gl, 0, 0, this.parent.arrowImage.getWidth(), this.parent.arrowImage.getHeight(), 1 << 1, leftX, centerY, 10, 255, 1.0D, 1.0D);
            int rightX = centerX + labelWidth / 2 + 5;
            this.parent.arrowImage.drawPart(gl, 0, 0, this.parent.arrowImage.getWidth(), this.parent.arrowImage.getHeight(), 0, rightX, centerY, 6, 255, 1.0D, 1.0D);
         }
      }

   }

   /**
    * Returns true when input is locked or the touch lands inside the entry, and false only for an
    * unlocked touch outside it; while input is locked, every event is consumed without any effect.
    */
   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      boolean handled = true;
      if(!this.parent.inputLocked) {
         // The hit test treats the touch as a 1x1 rectangle at its integer coordinates.
         if(!Tools.rectIntersects(this.getX(), this.getY(), this.getWidth2(), this.getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)) {
            handled = false;
         } else {
            if(this.parent.focusedEntry != null) {
               this.parent.focusedEntry.focused = this;
            }

            // In text mode the event goes on to the button, but the button's result does not
            // change what this method returns.
            if(this.mode == this.modeText && this.detailPanel != null && this.detailPanel.onTouchEvent2(event)) {
            }
         }
      }

      return handled;
   }

   /**
    * Responds only to this entry's own button, and only when a record is present, by asking to
    * confirm a replay against the record's team. The confirmation goes to a
    * FactionRefreshListener, and the method always returns false.
    */
   @Override
   public boolean handle(Widget widget) {
      if(widget == this.detailPanel && this.logInfo != null) {
         DialogUtil.showConfirm("众生塔战斗记录", "观看与<0xfff31618> " + this.logInfo.getTeamName() + "</> 战斗回放|是否确定？", new FactionRefreshListener(this), null);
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
