/*
 * Draws one row of the task list and turns a press on any drawn row into a selection change on the
 * panel. Each draw inside the list's visible area writes the row's screen position into the
 * panel's shared cellPositions table, which touch handling scans, so a row can be hit only after
 * it has been drawn there.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.TaskItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class TaskItemCell extends Widget
{
  final TaskPanel owner;
  private TaskItem item;
  private int index;
  private Texture2D background;
  private Texture2D accedImage;
  /**
   * Star count for the row, copied from the task's category; zero or less draws no stars.
   */
  private int conditionCount;

  TaskItemCell(TaskPanel panel, Context context, TaskItem item, int index)
  {
    super(context);

    this.owner = panel;
    this.item = item;
    this.index = index;

    // State 2 gets the highlighted background and the accepted marker; other states get the plain
    // background and no marker.
    if (this.item.state == 2) {
      this.background = panel.itemBg;
      this.accedImage = panel.accedImage;
    } else {
      this.background = panel.itemBgUnselected;
      this.accedImage = null;
    }

    // The item must be a Task, or this cast throws.
    this.conditionCount = ((Task)this.item).category;

    // Sized from the unselected background, so every row has one size whichever background it
    // uses.
    setSize(panel.itemBgUnselected.getWidth(), panel.itemBgUnselected.getHeight());
  }

  private void drawItem(GL10 gl, TaskItem item, int itemX, int itemY, int itemIndex) {
    // Rows outside the list's visible rectangle are skipped and keep their last recorded position,
    // zero if never drawn.
    if (Tools.rectIntersects(
      this.owner.taskList.getX(),
      this.owner.taskList.getY(),
      this.owner.taskList
      .getWidth2(), 
      this.owner.taskList
      .getHeight2(), 
      itemX, 
      itemY, 
      getWidth2(), 
      getHeight2()) && 
      item != null)
    {
      this.owner.paint.setColor(-1);
      this.owner.cellPositions[itemIndex][0] = itemX;
      this.owner.cellPositions[itemIndex][1] = itemY;
      this.background.drawPart(gl, 0, 0, 
        this.owner.itemBgUnselected.getWidth(), 
        this.owner.itemBgUnselected.getHeight(), 0, itemX, itemY, 20, 
        255, 1.0D, 1.0D);
      if (TaskPanel.selected[itemIndex]) {
        Texture2D image = this.owner.itemBgSelected;
        image.drawPart(gl, 0, 0, this.owner.itemBgUnselected.getWidth(), this.owner.itemBgUnselected.getHeight(), 0, itemX, itemY, 20, 
          170, 1.0D, 1.0D);
      }
      int textY = itemY + this.owner.itemBgUnselected.getHeight() / 2;

      int textX = itemX + 10;
      int icondr = 15;

      GlDrawer.getInstance(gl).drawText5(gl, 
        new StringBuilder(String.valueOf(item.name)).toString(), 
        textX, textY, 6, this.owner.paint);
        // Name width plus a 15-pixel gap puts the accepted marker just after the name.
        textX += Tools.measureText(this.owner.paint, new StringBuilder(String.valueOf(item.name)).toString()) + icondr;

      if (this.accedImage != null) {
        this.accedImage.drawPart(gl, 0, 0, this.accedImage.getWidth(), this.accedImage.getHeight(), 0, textX, 
        textY, 6, 255, 1.0D, 1.0D);
      }
      // Stars run right to left from 15 pixels inside the row's right edge: with 3 stars 20 wide,
      // they land at that x, then 30 and 60 pixels further left.
      int failY = itemX + this.owner.itemBgSelected.getWidth() - 15;

      for (int i = 0; i < this.conditionCount; i++) {
        this.owner.starImage.drawPart(gl, 0, 0, this.owner.starImage.getWidth(), this.owner.starImage.getHeight(), 0, failY, 
          textY, 10, 255, 1.0D, 1.0D);
        failY -= this.owner.starImage.getWidth() + 10;
      }
    }
  }

  public void draw(GL10 gl) {
    drawItem(gl, this.item, getX(), getY(), this.index);
  }

  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean ret = false;

    if ((this.background != null) && (this.owner.cellPositions != null)) {
      int eventX = (int)event.getX();
      int eventY = (int)event.getY();

      // Move (action 2): a finger outside the list's horizontal span turns off list dragging, and
      // the move is consumed.
      if (event.getAction() == 2)
      {
        if ((event.getX() < this.owner.taskList
          .getX()) || 
          (event.getX() > this.owner.taskList
          .getX() + this.owner.taskList
          .getWidth2())) {
          this.owner.taskList.setEnableDrag(false);
        }
        ret = true;
      } else if (event.getAction() == 0) {
        // Press (action 0): each recorded row rectangle, sized by this cell's background, is
        // tested; a hit on another task selects it, resets the details and sets only its flag,
        // while the press itself stays unconsumed.
        for (int i = 0; i < this.owner.cellPositions.length; i++) {
          if ((this.owner.cellPositions[i][0] <= eventX) && (eventX <= this.owner.cellPositions[i][0] + this.background.getWidth()) && (this.owner.cellPositions[i][1] <= eventY) && (eventY <= this.owner.cellPositions[i][1] + this.background.getHeight())) {
            if (TaskPanel.tasks[i].equals(this.owner.selectedTask))
              continue;
            this.owner.selectedTask = TaskPanel.tasks[i];

            this.owner.clearDetails();

            for (int j = 0; j < TaskPanel.selected.length; j++)
              if (j == i) {
                this.owner.selectedIndex = i;

                TaskPanel.selected[j] = true;
              } else {
                TaskPanel.selected[j] = false;
              }
          }
        }
      }
    }
    return ret;
  }

  public void recycle()
  {
  }

  public void close()
  {
  }
}
