/*
 * Scrolls a column (orientation 0) or a row (orientation 1) of Widget children inside a fixed
 * rectangle. The scroll state is a single negative offset per axis, which draw applies when it
 * repositions every child each frame. Dragging, fling velocity and scrollTo animations all change
 * that offset before clampOffset pulls it back inside the content. Touches first update the drag
 * state here and are then offered to each child in order. With auto width or height, the size is
 * measured from the children and stored until the children change.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

public class ItemList extends Widget
{
  /**
   * True between a down inside the list and the matching up or cancel. While it is true, draw does
   * not apply the fling velocity.
   */
  private boolean dragging;
  /**
   * Position of the previous event, used to turn each move into a drag delta.
   */
  private float downX2;
  private float downY2;
  /**
   * 1 always shows the scroll bar, 0 shows it only when the content is longer than the view, and
   * any other value hides it. Any value other than -1 also adds 4 pixels of cross-axis room when
   * the size is measured.
   */
  private byte scrollPolicy;
  private ArrayList children;
  private int orientation;
  private int spacing;
  private float speed;
  /**
   * Scroll offsets are zero or negative: -100 means the content is shifted 100 pixels up or left.
   * clampOffset keeps them between the view size minus the content size and 0.
   */
  private float offsetY;
  private float offsetX;
  private boolean animating;
  private ScrollListener listener;
  /**
   * Target of a scrollTo animation as a positive distance from the start, the opposite sign of
   * offsetY and offsetX.
   */
  private int targetOffset;
  private float friction = 0.15F;
  /**
   * Fling speed in pixels per frame. Each draw adds it to the offset and friction reduces it
   * toward zero.
   */
  private float velocity;
  private boolean enableDrag = true;
  private float startX;
  private float startY;
  /**
   * Distance along the scroll axis from the down point to the latest move or up, readable through
   * getPressDistance.
   */
  private int pressDistance;
  private long downTime;
  private boolean enableScroll = true;
  private ScrollBar scrollBar = new ScrollBar();

  public ItemList(Context context) {
    super(context);
  }

  @Override
  public void recycle()
  {
  }

  @Override
  public void close()
  {
  }

  /**
   * Pulls the offset of the current axis back into range and reports whether it changed anything.
   * With a 246-high view, no margins and 400 pixels of content, the lowest allowed offsetY is
   * -154. When the content is shorter than the view, the lower bound is positive and the second
   * test pins the offset at 0, so short content always starts at the top or left.
   */
  private boolean clampOffset()
  {
    boolean i = false;

    if (this.orientation == 0) {
      if (this.offsetY < getHeight2() - getMarginTop() - getMarginBottom() - getContentSize()) {
        this.offsetY = (getHeight2() - getMarginTop() - getMarginBottom() - getContentSize());
        i = true;
      }
      if (this.offsetY > 0.0F) {
        this.offsetY = 0.0F;
        i = true;
      }
    }
    else if (this.orientation == 1) {
      if (this.offsetX < getWidth2() - getMarginLeft() - getMarginRight() - getContentSize()) {
        this.offsetX = (getWidth2() - getMarginLeft() - getMarginRight() - getContentSize());
        i = true;
      }
      if (this.offsetX > 0.0F) {
        this.offsetX = 0.0F;
        i = true;
      }

    }

    return i;
  }

  // Moves the offset toward targetOffset by speed each frame and notifies the listener once it stops.
  private void updateScrollAnimation() {
    // Stays true unless a step moved without reaching the target. The listener therefore runs once
    // the animation ends, or when clamping stops it.
    boolean i = true;

    if (this.animating) {
      if (this.orientation == 0) {
        float j = -this.offsetY;
        if (this.targetOffset != j) {
          boolean reached;
          // Steps by speed until the remaining distance is within one step, then snaps to the
          // target. Going from 0 toward 100 at speed 30, the list stops at 30, 60 and 90 and lands
          // on 100 on the fourth frame.
          if (Math.abs(this.targetOffset - j) > this.speed)
          {
            this.offsetY = -(j + (this.targetOffset > j ? this.speed : -this.speed));
            reached = false;
          } else {
            this.offsetY = (-this.targetOffset);
            this.animating = false;
            reached = true;
          }

          if (clampOffset())
            this.animating = false;
          else {
            i = reached;
          }
        }
        else {
          this.animating = false;
        }

        if ((i) && (this.listener != null))
          this.listener.onScroll(this, getScrollOffset());
      }
      else if (this.orientation == 1) {
        float j = -this.offsetX;
        if (this.targetOffset != j) {
          boolean reached;
          if (Math.abs(this.targetOffset - j) > this.speed)
          {
            this.offsetX = -(j + (this.targetOffset > j ? this.speed : -this.speed));
            reached = false;
          } else {
            this.offsetX = (-this.targetOffset);
            this.animating = false;
            reached = true;
          }

          if (clampOffset())
            this.animating = false;
          else {
            i = reached;
          }
        }
        else {
          this.animating = false;
        }

        if ((i) && (this.listener != null))
          this.listener.onScroll(this, getScrollOffset());
      }
    }
  }

  public void setVelocity(int velocity)
  {
    this.velocity = velocity;
  }

  public void scrollTo(int offset, float speed) {
    // A new animation starts only when none is running, and not when the list is already at 0 and
    // asked to go to a negative distance. Any previous listener is dropped.
    if ((getScrollOffset() != 0) || (offset >= 0)) {
      if (!this.animating) {
        this.animating = true;
        this.speed = speed;
        this.targetOffset = offset;
        this.listener = null;
      }
    }
  }

  /**
   * Puts the list at once at this positive distance from its start (0 is the top or left end),
   * clamped to the content.
   */
  public void scrollTo(int offset) {
    setOffset(offset);
  }

  public void scrollTo(int offset, float speed, ScrollListener listener) {
    // The listener is set after the two-argument call because that call clears it.
    scrollTo(offset, speed);
    this.listener = listener;
  }

  /**
   * A child already in the list is not added again, and the index is ignored when this call
   * creates the list. Adding resets a stored auto size to -1 so the next getWidth2 or getHeight2
   * measures the children again. autoWidth and autoHeight are then turned back on.
   */
  public void addChild(int index, Widget child) {
    if (this.children == null) {
      this.children = new ArrayList();
      this.children.add(child);
    } else if (!this.children.contains(child)) {
      this.children.add(index, child);
    }
    if (isAutoWidth()) {
      setWidth(-1);
      setAutoWidth(true);
    }
    if (isAutoHeight()) {
      setHeight(-1);
      setAutoHeight(true);
    }
  }

  /**
   * Appends a child, with the same duplicate and auto-size rules as the indexed version.
   */
  public void addChild(Widget child) {
    if (this.children == null) {
      this.children = new ArrayList();
      this.children.add(child);
    } else if (!this.children.contains(child)) {
      this.children.add(child);
    }
    if (isAutoWidth()) {
      setWidth(-1);
      setAutoWidth(true);
    }
    if (isAutoHeight()) {
      setHeight(-1);
      setAutoHeight(true);
    }
  }

  /**
   * index indexes the list after the child has been removed.
   */
  public void moveChild(Widget child, int index) {
    // For example, moveChild(A, 2) on [A, B, C] removes A to get [B, C] and inserts it at 2,
    // giving [B, C, A].
    int i = indexOf(child);
    if ((i >= 0) && (i != index)) {
      this.children.remove(child);
      this.children.add(index, child);
    }
  }

  /**
   * Lays out, draws and advances the list for one frame. Every child is repositioned from the
   * offset even when it is not drawn, so touch tests see current positions. Only children
   * overlapping the view are drawn, inside a clip. The fling and any scrollTo animation then move
   * the offset, and the final clampOffset keeps it in range for the next frame.
   */
  @Override
  public void draw(GL10 gl) {
    int length = 0;
    boolean i = false;

    if (!isShown()) {
      return;
    }

    if (this.orientation == 0) {
      if ((this.children != null) && (this.children.size() > 0)) {
        GlDrawer.getInstance(gl).setClip(gl, getX(), getY(), getWidth2(), getHeight2());

        int k = 0;
        for (int m = 0; m < this.children.size(); m++) {
          Widget child = (Widget)this.children.get(m);
          // Children are stacked from the top margin. With 82-high children and spacing 6, the
          // third one sits 176 pixels below the first at offset 0.
          child.setPosition(getX() + getMarginLeft(), (int)(this.offsetY + getY() + getMarginTop() + k));
          if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), child.getX(), child.getY(), child.getWidth2(), child.getHeight2())) {
            child.draw(gl);
          }
          k += child.getHeight2();
          if (m < this.children.size() - 1) {
            k += this.spacing;
          }
        }
        GlDrawer.getInstance(gl).restoreClip(gl);

        // k now holds the total content height including spacing. It decides whether the bar shows
        // under policy 0 and feeds the bar's ratio.
        if ((this.scrollPolicy == 1) || ((this.scrollPolicy == 0) && (getHeight2() - getMarginTop() - getMarginBottom() < k)))
        {
          i = true;
        }

        if (i)
        {
          this.scrollBar.setPosition(getX() + getWidth2() - 5, getY());
          this.scrollBar.setLength(getHeight2());
          this.scrollBar.setContentLength(getMarginTop() + k + getMarginBottom());
          this.scrollBar.setScrollRatio(-this.offsetY / (getMarginTop() + k + getMarginBottom()));
          this.scrollBar.draw(gl);
        }
        // Friction brings the velocity to 0 without crossing it, since length is 0. A velocity of
        // 3 with friction 0.15 keeps the list moving for about 20 frames.
        if ((!this.dragging) && (this.velocity != 0.0F)) {
          this.offsetY += this.velocity;
          if (this.velocity > 0.0F) {
            this.velocity -= this.friction;
            if (this.velocity < 0.0F)
              this.velocity = length;
          }
          else if (this.velocity < 0.0F) {
            this.velocity += this.friction;
            if (this.velocity > 0.0F)
              this.velocity = length;
          }
        }
      }
    }
    else if ((this.orientation == 1) && (this.children != null) && (this.children.size() > 0)) {
      // The horizontal clip and visibility test use the area inside the margins, whereas the
      // vertical case uses the whole rectangle.
      GlDrawer.getInstance(gl).setClip(gl, getX() + getMarginLeft(), getY() + getMarginTop(), getWidth2() - getMarginLeft() - getMarginRight(), getHeight2() - getMarginTop() - getMarginBottom());

      int k = 0;
      for (int n = 0; n < this.children.size(); n++) {
        Widget child = (Widget)this.children.get(n);
        child.setPosition((int)(this.offsetX + getX() + getMarginLeft() + k), getY() + getMarginTop());
        if (Tools.rectIntersects(getX() + getMarginLeft(), getY() + getMarginTop(), getWidth2() - getMarginLeft() - getMarginRight(), getHeight2() - getMarginTop() - getMarginBottom(), child.getX(), child.getY(), child.getWidth2(), child.getHeight2()))
        {
          child.draw(gl);
        }
        k += child.getWidth2();
        if (n < this.children.size() - 1) {
          k += this.spacing;
        }
      }
      GlDrawer.getInstance(gl).restoreClip(gl);

      if (this.scrollPolicy == 1)
      {
        i = true;
      }
      else if ((this.scrollPolicy == 0) && (getWidth2() - getMarginLeft() - getMarginRight() < k)) {
        i = true;
      }

      if (i)
      {
        this.scrollBar.setPosition(getX(), getY() + getHeight2() - this.scrollBar.getThickness() + 2);
        this.scrollBar.setLength(getWidth2());
        this.scrollBar.setContentLength(getMarginLeft() + k + getMarginRight());
        this.scrollBar.setScrollRatio(-this.offsetX / (getMarginLeft() + k + getMarginRight()));
        this.scrollBar.draw(gl);
      }
      if ((!this.dragging) && (this.velocity != 0.0F)) {
        this.offsetX += this.velocity;
        if (this.velocity > 0.0F) {
          this.velocity -= this.friction;
          if (this.velocity < 0.0F)
            this.velocity = length;
        }
        else if (this.velocity < 0.0F) {
          this.velocity += this.friction;
          if (this.velocity > 0.0F)
            this.velocity = length;
        }
      }
    }
    updateScrollAnimation();

    clampOffset();
  }

  /**
   * Tracks a drag on the scroll axis, then offers the event to each child in order, stopping at
   * the first that handles it, and finally to Widget. While a scrollTo animation runs, or when the
   * list is hidden or disabled, it returns false without passing the event to the children.
   */
  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    boolean bool = false;

    if ((isShown()) && (isEnabled())) {
      if (this.animating) {
        return false;
      }
      // Action 0 is a down. A drag starts only when the down falls inside the list, and it also
      // stops any fling in progress.
      if (event.getAction() == 0) {
        if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)) {
          this.dragging = true;
          this.downX2 = event.getX();
          this.downY2 = event.getY();
          this.startX = this.downX2;
          this.startY = this.downY2;
          this.pressDistance = 0;
          this.velocity = 0.0F;
          this.downTime = System.currentTimeMillis();
        }
      } else if (event.getAction() == 1) {
        if (this.dragging) {
          this.enableDrag = true;
          this.dragging = false;
          if (this.orientation == 0) {
            // On release, the fling velocity is the drag distance per 30 ms of press time. A
            // 150-pixel drag in 300 ms gives f = 10 and a velocity of 15 pixels per frame.
            float f = (float)(System.currentTimeMillis() - this.downTime) / 30.0F;
            int i = (int)(event.getY() - this.startY);
            if ((f > 0.0F) && (this.enableScroll)) {
              this.velocity = (i / f);
            }
            this.pressDistance = Math.abs(i);
          } else if (this.orientation == 1) {
            float f = (float)(System.currentTimeMillis() - this.downTime) / 30.0F;
            int i = (int)(event.getX() - this.startX);
            if ((f > 0.0F) && (this.enableScroll)) {
              this.velocity = ((event.getX() - this.startX) / f);
            }
            this.pressDistance = Math.abs(i);
          }
          this.downX2 = event.getX();
          this.downY2 = event.getY();
        }
      } else if ((event.getAction() == 3) || (event.getAction() == 4)) {
        // Cancel and outside events end the drag without a fling.
        this.dragging = false;
        this.enableDrag = true;
      }
      else if (event.getAction() == 2) {
        if (this.dragging) {
          if (this.orientation == 0) {
            if ((this.enableDrag) && (this.enableScroll)) {
              // Each move shifts the offset by the distance since the previous event and clamps at
              // once, so a drag stops at either end.
              this.offsetY += event.getY() - this.downY2;
              clampOffset();
            }
            this.pressDistance = (int)Math.abs(event.getY() - this.startY);
          }
          else if (this.orientation == 1) {
            if ((this.enableDrag) && (this.enableScroll)) {
              this.offsetX += event.getX() - this.downX2;
              clampOffset();
            }
            this.pressDistance = (int)Math.abs(event.getX() - this.startX);
          }
        }
        this.downX2 = event.getX();
        this.downY2 = event.getY();
      } else {
        this.dragging = false;
        this.enableDrag = true;
      }

      for (int i = 0; (this.children != null) && (i < this.children.size()); i++) {
        if (((Widget)this.children.get(i)).onTouchEvent2(event)) {
          return true;
        }
      }

      return super.onTouchEvent2(event);
    }return bool;
  }

  public int indexOf(Widget child)
  {
    int i = -1;

    for (int j = 0; (this.children != null) && (j < this.children.size()); j++) {
      if (this.children.get(j) == child) {
        i = j;
        break;
      }
    }

    return i;
  }

  /**
   * Returns null when index is at or past the end, or when there are no children.
   */
  public Widget getChild(int index)
  {
    if ((this.children != null) && (this.children.size() > index)) {
      return (Widget)this.children.get(index);
    }
    return null;
  }

  /**
   * Turning dragging off also stops a running fling. Every up, cancel or outside event turns it
   * back on, so the setting lasts only for the current gesture.
   */
  public void setEnableDrag(boolean enabled) {
    this.enableDrag = enabled;
    if (!this.enableDrag)
      this.velocity = 0.0F;
  }

  /**
   * With auto width and no stored width, measures the children and stores the result. A column is
   * as wide as its widest child plus margins, plus 4 unless the scroll policy is -1. A row's width
   * is the sum of child widths and spacing plus margins. Later calls return the stored width until
   * addChild, removeChild or clearChildren resets it.
   */
  @Override
  public int getWidth2() {
    int i = 0;
    if (isAutoWidth()) {
      if (super.getWidth2() < 0) {
        if (this.orientation == 0) {
          for (int k = 0; (this.children != null) && (k < this.children.size()); k++) {
            Widget child = (Widget)this.children.get(k);
            int m = child.getWidth2() + getMarginLeft() + getMarginRight();
            if (i < m + (this.scrollPolicy != -1 ? 4 : 0))
              i = child.getWidth2() + getMarginLeft() + getMarginRight() + (this.scrollPolicy != -1 ? 4 : 0);
          }
          setWidth(i);
        }
        else if (this.orientation == 1) {
          for (int m = 0; (this.children != null) && (m < this.children.size()); m++) {
            Widget child = (Widget)this.children.get(m);
            i += child.getWidth2();
            if (m < this.children.size() - 1) {
              i += this.spacing;
            }
          }

          i += getMarginLeft() + getMarginRight();
          setWidth(i);
        }
        setAutoWidth(true);
      }
      else {
        i = super.getWidth2();
      }
    }
    else
    {
      i = super.getWidth2();
    }

    return i;
  }

  /**
   * Jumps to a positive distance from the start without animation. The offset is stored negated
   * and clamped, so a distance past the end stops at the end.
   */
  public void setOffset(int offset) {
    if (this.orientation == 0) {
      this.offsetY = (-offset);
      clampOffset();
    }
    else if (this.orientation == 1) {
      this.offsetX = (-offset);
      clampOffset();
    }
  }

  /**
   * Removing resets a stored auto size the same way addChild does.
   */
  public void removeChild(Widget child) {
    if (this.children != null) {
      this.children.remove(child);
    }
    if (isAutoWidth()) {
      setWidth(-1);
      setAutoWidth(true);
    }
    if (isAutoHeight()) {
      setHeight(-1);
      setAutoHeight(true);
    }
  }

  public void setEnableScroll(boolean enabled) {
    this.enableScroll = enabled;
  }

  /**
   * The scroll bar is switched to the same orientation.
   */
  public void setOrientation(int orientation) {
    this.orientation = orientation;
    this.scrollBar.setMode(orientation);
  }

  public void setScrollPolicy(int policy) {
    this.scrollPolicy = ((byte)policy);
  }

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  /**
   * Deceleration of a fling, subtracted from the velocity on every drawn frame.
   */
  public void setFriction(float friction) {
    this.friction = friction;
  }

  public int getPressDistance() {
    return this.pressDistance;
  }

  public ArrayList getChildren() {
    return this.children;
  }

  public int getChildCount() {
    return (this.children != null) && (this.children.size() > 0) ? this.children.size() : 0;
  }

  /**
   * The current positive scroll distance, or 0 for an orientation other than 0 or 1.
   */
  public int getScrollOffset() {
    return this.orientation == 0 ? (int)-this.offsetY : this.orientation == 1 ? (int)-this.offsetX : 0;
  }

  /**
   * Uses the same storing as getWidth2. A column's height is the sum of child heights and spacing
   * plus margins. A row's height is its tallest child plus margins, plus 4 unless the scroll
   * policy is -1.
   */
  @Override
  public int getHeight2()
  {
    int i = 0;
    if (isAutoHeight()) {
      if (super.getHeight2() < 0) {
        if (this.orientation == 0) {
          for (int j = 0; (this.children != null) && (j < this.children.size()); j++) {
            i += ((Widget)this.children.get(j)).getHeight2();
            if (j < this.children.size() - 1) {
              i += this.spacing;
            }
          }
          i += getMarginTop() + getMarginBottom();
          setHeight(i);
        }
        else if (this.orientation == 1){
          for (int j = 0; (this.children != null) && (j < this.children.size()); j++) {
            Widget child = (Widget)this.children.get(j);
            int k = child.getHeight2() + getMarginTop() + getMarginBottom();
            if (i < k + (this.scrollPolicy != -1 ? 4 : 0))
              i = child.getHeight2() + getMarginTop() + getMarginBottom() + (this.scrollPolicy != -1 ? 4 : 0);
          }
          setHeight(i);
        }
        setAutoHeight(true);
      } else {
        i = super.getHeight2();
      }
    } else {
      i = super.getHeight2();
    }
    return i;
  }

  public int getSpacing() {
    return this.spacing;
  }

  /**
   * Total length of the children along the scroll axis, with spacing between neighbours but no
   * margins. Three 82-high children with spacing 6 give 258.
   */
  public int getContentSize() {
    int j = 0;

    if (this.orientation == 0) {
      for (int i = 0; (this.children != null) && (i < this.children.size()); i++) {
        j += ((Widget)this.children.get(i)).getHeight2();
        if (i > 0)
          j += this.spacing;
      }
    }
    else if (this.orientation == 1) {
      for (int i = 0; (this.children != null) && (i < this.children.size()); i++) {
        j += ((Widget)this.children.get(i)).getWidth2();
        if (i > 0) {
          j += this.spacing;
        }
      }
    }

    return j;
  }

  /**
   * Dropping the list also resets the auto sizes and the vertical offset.
   */
  public void clearChildren() {
    this.children = null;
    if (isAutoWidth()) {
      setWidth(-1);
      setAutoWidth(true);
    }
    if (isAutoHeight()) {
      setHeight(-1);
      setAutoHeight(true);
    }
    this.offsetY = 0.0F;
  }

  /**
   * Scrolls to the far end when the content overflows the view. 400 pixels of content in a
   * 246-high view gives offsetY -154, showing the last part. Content that fits leaves the offset
   * as it is.
   */
  public void keepContentInView()
  {
    int i = getContentSize();
    if (this.orientation == 0) {
      if (i > getHeight2() - getMarginTop() - getMarginBottom())
        this.offsetY = (getHeight2() - getMarginTop() - getMarginBottom() - i);
    }
    else if ((this.orientation == 1) && 
      (i > getWidth2() - getMarginLeft() - getMarginRight()))
      this.offsetX = (getWidth2() - getMarginLeft() - getMarginRight() - i);
  }
}
