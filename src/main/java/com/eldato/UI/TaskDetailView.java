/*
 * Draws one task entry inside an AccountMenu as a panel with a status line, a description, a
 * reward line and one or two buttons. The owning AccountMenu supplies the paint, the panel and
 * button textures and two shared label sprites, which the first draw creates and caches on it.
 * Mode 1 adds an abandon button wired to AbandonClickListener, and every mode has a pathfind
 * button wired to PathfindClickListener. Text layouts are built on the first draw and reused
 * afterwards.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TaskItem;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class TaskDetailView
  extends Widget
{
  private Context context;
  
  /**
   * draw and PathfindClickListener cast this to TaskData, so it must be one.
   */
  TaskItem task;
  private int mode;
  private Button2 abandonButton;
  private Button2 pathfindButton;
  final AccountMenu owner;
  private TextLayout statusText;
  private TextLayout descriptionText;
  private TextLayout rewardText;
  
  @Override
  public void recycle() {}
  
  /**
   * Panel size comes from owner.normalImage, which must already be loaded; the touch test uses
   * this size.
   */
  public TaskDetailView(AccountMenu owner, Context context, int mode, TaskItem item)
  {
    super(context);
    this.owner = owner;
    task = item;
    this.mode = mode;
    this.context = context;
    
    initButtons();
    setSize(owner.normalImage.getWidth(), owner.normalImage.getHeight());
  }
  
  /**
   * The abandon button exists only in mode 1; both labels use owner's button and empty images.
   */
  private void initButtons() {
    if ((mode == 1) && (abandonButton == null)) {
      abandonButton = CommonUtils.createLabelAt(context, abandonButton, "放弃", owner.buttonImage, owner.emptyImage);
      abandonButton.setClickListener(new AbandonClickListener(this));
    }
    if (pathfindButton == null) {
      pathfindButton = CommonUtils.createLabelAt(context, pathfindButton, "寻路", owner.buttonImage, owner.emptyImage);
      pathfindButton.setClickListener(new PathfindClickListener(this));
    }
  }
  
  @Override
  public void draw(GL10 gl) {
    // The shared label sprites are created once in this colour and kept on owner, so every task
    // panel reuses them.
    owner.paint.setTextSize(15.0F);
    if (owner.listSprite == null) {
      owner.paint.setColor(-2898365);
      owner.listSprite = GlDrawer.createText("任务详情：", owner.paint, owner.getScreenId());
    }
    if (owner.tipSprite == null) {
      owner.paint.setColor(-2898365);
      owner.tipSprite = GlDrawer.createText("任务奖励：", owner.paint, owner.getScreenId());
    }
    if (statusText == null) {
      owner.paint.setColor(-16020248);
      statusText = new TextLayout(getContext(), owner.paint, owner.getScreenId());
      // Wide enough for the title plus the completed suffix plus 30 pixels, and one line plus 10
      // pixels high.
      statusText.setSize(Tools.measureText(owner.paint, new StringBuilder(String.valueOf(((TaskData)task).getDisplayTitle())).append("(已完成)").toString()) + 30, 
        Tools.getFontHeight(owner.paint) + 10);
      // In mode 1 the title gets a completed suffix once all conditions are met; in other modes a
      // suffix with the required level appears while the level is not met.
      if (mode == 1) {
        if (task.allConditionsMet()) {
          statusText.addText(new StringBuilder(String.valueOf(((TaskData)task).getDisplayTitle())).append("<").append("0xff00ff00").append(">(已完成)</>").toString(), "\r\n", -16020248);
        }
        else {
          statusText.addText(((TaskData)task).getDisplayTitle(), "\r\n", -16020248);
        }
      }
      else if (!((TaskData)task).isLevelMet())
      {
        statusText.addText(new StringBuilder(String.valueOf(((TaskData)task).getDisplayTitle())).append("<").append("0xffff0000").append(">(需要").append(((TaskData)task).limit).append("级)</>").toString(), "\r\n", -16020248);
      }
      else
        statusText.addText(((TaskData)task).getDisplayTitle(), "\r\n", -16020248);
    }
    if (descriptionText == null) {
      descriptionText = new TextLayout(getContext(), owner.paint, owner.getScreenId());
      // The description gets 310 pixels and two lines plus 5 pixels; the reward gets one line.
      descriptionText.setSize(310, Tools.getFontHeight(owner.paint) * 2 + 5);
      descriptionText.addText(((TaskData)task).getDescriptionText().toString(), "\r\n", -1);
    }
    if (rewardText == null) {
      rewardText = new TextLayout(getContext(), owner.paint, owner.getScreenId());
      rewardText.setSize(310, Tools.getFontHeight(owner.paint));
      rewardText.addText(((TaskData)task).getRewardText(), "\r\n", -1);
    }
    
    // Rows stack from the top with a 15 pixel indent and 7 pixels between the status, description
    // and reward rows.
    int leftX = getX();int currentY = getY();
    if (owner.normalImage != null) {
      owner.normalImage.draw(gl, getX(), getY(), 20);
    }
    leftX += 15;
    currentY += 5;
    if (statusText != null) {
      statusText.setPosition2(leftX, currentY);
      statusText.drawPart(gl, 0);
    }
    currentY += statusText.getTotalHeight() + 7;
    if (owner.listSprite != null) {
      owner.listSprite.draw(gl, leftX, currentY, 20);
    }
    if (descriptionText != null) {
      // Description and reward both start after the width of listSprite plus 4 pixels, so they
      // line up.
      descriptionText.setPosition2(leftX + owner.listSprite.getWidth() + 4, currentY);
      descriptionText.drawPart(gl, 0);
    }
    currentY += descriptionText.getTotalHeight() + 7;
    if (owner.tipSprite != null) {
      owner.tipSprite.draw(gl, leftX, currentY, 20);
    }
    if (rewardText != null) {
      rewardText.setPosition2(leftX + owner.listSprite.getWidth() + 4, currentY);
      rewardText.drawPart(gl, 0);
    }
    // Buttons are laid out right to left, vertically centred on the panel
    int buttonY = getY() + owner.normalImage.getHeight() / 2 - owner.buttonImage.getHeight() / 2;
    // The rightmost button is inset 15 pixels from the panel's right edge.
    leftX = getX() + owner.normalImage.getWidth() - owner.buttonImage.getWidth() - 15;
    if (mode == 1) {
      if (abandonButton != null) {
        // Abandon is hidden for finished tasks and type 1 tasks; the pathfind button then takes
        // its spot instead of moving left.
        if ((task.isDone()) || (task.type == 1)) {
          abandonButton.setVisible(false);
        } else {
          abandonButton.setVisible(true);
          abandonButton.setPosition(leftX, buttonY);
          abandonButton.draw(gl);
          // The next button goes one button width plus 10 pixels further left.
          leftX -= owner.buttonImage.getWidth() + 10;
        }
      }
      if (pathfindButton != null) {
        pathfindButton.setPosition(leftX, buttonY);
        pathfindButton.draw(gl);
      }
    }
    else if (pathfindButton != null) {
      pathfindButton.setPosition(leftX, buttonY);
      pathfindButton.draw(gl);
    }
  }
  
  @Override
  public void close()
  {
    recycle();
  }
  
  @Override
  public boolean onTouchEvent2(MotionEvent event) {
    // Any touch inside the panel is consumed, even when neither button takes it; touches elsewhere
    // return false.
    if ((isShown()) && (Tools.rectIntersects((int)event.getX(), (int)event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2()))) {
      if ((abandonButton != null) && 
        (abandonButton.isShown()) && (abandonButton.onTouchEvent2(event))) {
        return true;
      }
      if ((pathfindButton != null) && 
        (pathfindButton.isShown()) && (pathfindButton.onTouchEvent2(event))) {
        return true;
      }
      return true;
    }
    return false;
  }
}
