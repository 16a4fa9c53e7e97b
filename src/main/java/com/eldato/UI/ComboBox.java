/*
 * Draws a text field with an arrow icon and, when open, a drop-down panel of choices below it, and
 * routes touches between the text editor, the arrow and the panel. A two-value state field picks
 * the branch in both draw and onTouchEvent2. In the collapsed state, touches either go to the
 * inherited text editor or open the panel. In the open state, touches either collapse it or are
 * forwarded to the ItemList that holds the ComboList. The panel's position and width are set
 * during each open draw, so the drop-down hit test relies on an earlier draw.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class ComboBox extends GLEditText {
    /**
     * Holds the items. It reads back into this box for its paint, gap, lock and listeners, and
     * writes the chosen item's text with setText.
     */
    private ComboList listView;
    private ComboOpenListener openListener;
    /**
     * True between a press and its release on the arrow, or on the whole field when text is not
     * editable. While it is true, draw moves the arrow 2 pixels down.
     */
    private boolean arrowPressed;
    /**
     * Width of the touch zone at the right edge that opens the list when text is editable. With
     * getX() 100 and width 300, text touches fall from 100 to below 360 and arrow touches from 360
     * to below 400.
     */
    private int arrowAreaWidth = 40;
    private Texture2D arrowIcon;
    /**
     * Guards ComboList.draw, which iterates the items while holding it.
     */
    Object lock;
    private boolean textEditable;
    /**
     * Inset of the drop-down panel from each side of the field. With a width of 300 the panel is
     * 300 - 24 = 276 wide.
     */
    private int padding = 12;
    private static byte STATE_COLLAPSED = 0;
    private static byte STATE_OPEN = 1;
    /**
     * Holds STATE_COLLAPSED or STATE_OPEN, and starts collapsed because an int defaults to 0.
     */
    private int state;
    /**
     * Container for the ComboList. draw positions it below the field, and its height sets the
     * panel's height.
     */
    ItemList dropList;
    /**
     * Vertical space that ComboList adds between rows, used for both drawing and hit testing.
     */
    int itemGap = 5;

    public ComboBox(Context context) {
        super(context);
        dropList = new ItemList(context);
        dropList.setOrientation(0);
        dropList.setMargins(5);
        this.listView = new ComboList(this, context);
        dropList.addChild(this.listView);
        lock = new Object();
    }

    @Override
    public void setTextSize(float textSize) {
        super.setTextSize(textSize);
    }

    public void setOpenListener(ComboOpenListener listener) {
        this.openListener = listener;
    }

    ComboSelectListener selectListener;

    public void setSelectListener(ComboSelectListener listener) {
        this.selectListener = listener;
    }

    public void setArrowIcon(Texture2D arrowIcon) {
        this.arrowIcon = arrowIcon;
    }

    public void addItem(Object item) {
        listView.addItem(item);
    }

    @Override
    public void draw(GL10 gl) {
        if (this.isShown()) {
            super.draw(gl);
            // The arrow's centre sits half the field height in from the right edge and is
            // vertically centred, drawn with anchor 3. While pressed it shifts 2 pixels down.
            if (this.state == STATE_COLLAPSED) {
                if (this.arrowIcon != null) {
                    if (!this.arrowPressed) {
                        this.arrowIcon
                                .draw(gl, getX() + this.getWidth2() - this.getHeight2() / 2,
                                        getY() + this.getHeight2() / 2,
                                        3);
                    } else {
                        this.arrowIcon
                                .draw(gl, getX() + this.getWidth2() - this.getHeight2() / 2,
                                        getY() + this.getHeight2() / 2 + 2,
                                        3);
                    }
                }
            } else if (this.state == STATE_OPEN) {
                if (this.arrowIcon != null) {
                    if (!this.arrowPressed) {
                        // When open, the arrow is drawn through drawPart over its full texture
                        // size, with the extra arguments as given, at the same place as in the
                        // collapsed branch.
                        this.arrowIcon.drawPart(gl, 0, 0,
                                this.arrowIcon.getWidth(), this.arrowIcon
                                        .getHeight(), 1, getX() + this.getWidth2() - this.getHeight2() / 2, getY()
                                                + this.getHeight2() / 2, 3,
                                255, 1.0, 1.0);
                    } else {
                        this.arrowIcon.drawPart(gl, 0, 0,
                                this.arrowIcon.getWidth(), this.arrowIcon
                                        .getHeight(), 1, getX() + this.getWidth2() - this.getHeight2() / 2, getY()
                                                + this.getHeight2() / 2 + 2, 3,
                                255, 1.0, 1.0);
                    }
                }
                // drop-down background and its left, right and bottom borders
                GlDrawer.getInstance(gl).drawRect(
                        gl,
                        getX() + this.padding,
                        getY() + this.getHeight2(),
                        this.getWidth2() - this.padding * 2,
                        this.dropList.getHeight2(), 0xDF303030, true);
                GlDrawer.getInstance(gl).drawLine(
                        gl,
                        getX() + this.padding,
                        getY() + this.getHeight2(),
                        getX() + this.padding,
                        getY() + this.getHeight2()
                                + this.dropList.getHeight2(), 0xFF6E6E6E);
                // The right border's x is getX() + padding + width - 2*padding. With getX() 100,
                // width 300 and padding 12, that is 388.
                GlDrawer.getInstance(gl).drawLine(
                        gl,
                        getX() + this.padding + this.getWidth2()
                                - this.padding * 2,
                        getY() + this.getHeight2(),
                        getX() + this.padding + this.getWidth2()
                                - this.padding * 2,
                        getY() + this.getHeight2()
                                + this.dropList.getHeight2(), 0xFF6E6E6E);
                GlDrawer.getInstance(gl).drawLine(
                        gl,
                        getX() + this.padding,
                        getY() + this.getHeight2()
                                + this.dropList.getHeight2(),
                        getX() + this.padding + this.getWidth2()
                                - this.padding * 2,
                        getY() + this.getHeight2()
                                + this.dropList.getHeight2(), 0xFF6E6E6E);
                // The list is placed and sized just before it draws, so touch handling in the open
                // state uses the geometry from the most recent open draw.
                this.dropList.setPosition(getX() + this.padding, getY()
                        + this.getHeight2());
                this.dropList.setWidth(this.getWidth2() - this.padding * 2);
                this.dropList.draw(gl);
            }
        }
    }

    public void setListItemSize(int itemSize) {
    	// Stores the value as the ItemList's height. The panel's drawn height comes from
    	// dropList.getHeight2(), while rows are spaced by text size plus gap.
    	this.dropList.setHeight(itemSize);
    }

    /**
     * Stores textEditable. When true, the part left of the arrow area edits text and only the arrow
     * opens the list. When false, any touch on the field opens it.
     */
    @Override
    public void setEnabled3(boolean b) {
        this.textEditable = b;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Starts true, so a touch on any region this box handles is consumed. Each outside branch
        // sets it to false so the event can go elsewhere.
        boolean returnFlag = true;
        if (this.isShown() && this.isEnabled()) {
            float x = event.getX();
            float y = event.getY();

            if (this.state == STATE_COLLAPSED) {
                if (this.textEditable) {
                    if (x >= getX()
                            && y >= getY()
                            && x < getX() + this.getWidth2()
                                    - this.arrowAreaWidth
                            && y <= getY() + this.getHeight2()) {
                        // Touches left of the arrow zone go to the inherited text editing.
                        returnFlag = super.onTouchEvent2(event);

                    } else if (x >= getX() + this.getWidth2()
                            - this.arrowAreaWidth
                            && y >= getY()
                            && x < getX() + this.getWidth2()
                            && y <= getY() + this.getHeight2()) {
                        // The cursor is hidden on any touch in the arrow zone.
                        this.setCursorVisible(false);

                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            this.arrowPressed = true;

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            this.arrowPressed = true;

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Opening on release clears the highlight, so no row shows as selected
                            // until a new press lands on one. The open listener's boolean result
                            // is ignored.
                            this.arrowPressed = false;
                            listView.selectedIndex = -1;
                            this.state = STATE_OPEN;
                            if (this.openListener != null) {
                                this.openListener.onActivate(this);
                            }

                        } else {
                            // Other actions, such as a cancel, drop the pressed look without
                            // opening.
                            this.arrowPressed = false;
                        }
                    } else {
                        this.setCursorVisible(false);
                        returnFlag = false;
                    }
                } else {
                    this.setCursorVisible(false);
                    // Here the right edge is inclusive (<=), unlike the < used when text is
                    // editable.
                    if (x >= getX() && y >= getY()&& x <= getX() + this.getWidth2() && y <= getY() + this.getHeight2()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            this.arrowPressed = true;

                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            this.arrowPressed = true;

                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            this.arrowPressed = false;
                            listView.selectedIndex = -1;
                            this.state = STATE_OPEN;
                            if (this.openListener != null) {
                                this.openListener.onActivate(this);
                            }

                        } else {
                            this.arrowPressed = false;
                        }
                    } else {
                        returnFlag = false;
                    }
                }
            } else if (this.state == STATE_OPEN) {
                this.setCursorVisible(false);
                // In the open state the field itself acts as the close toggle: a press marks it
                // pressed and the release collapses it. Moves are ignored.
                if (x >= getX() && y >= getY() && x < getX() + this.getWidth2() && y <= getY() + this.getHeight2()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        this.arrowPressed = true;
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        this.arrowPressed = false;
                        this.state = STATE_COLLAPSED;
                    }
                } else if (x >= getX() && y >= getY() + this.getHeight2() && x < getX() + this.getWidth2() && y <= getY() + this.getHeight2() + this.dropList.getHeight2()) {

                    // The drop region is tested over the full field width, not the padded panel.
                    // The ItemList returns true when a release lands on a row, and only then does
                    // the box collapse, so presses and moves keep it open.
                    if (dropList.onTouchEvent2(event)) {
                        this.state = STATE_COLLAPSED;
                    }
                } else {
                    returnFlag = false;
                }
            } else {
                returnFlag = false;
            }
        } else {
            returnFlag = false;
        }
        return returnFlag;
    }

    /**
     * Switches state directly. Unlike an open by touch, it neither resets the highlighted row nor
     * calls the open listener.
     */
    public void setExpanded(boolean b) {
        if (b) {
            this.state = STATE_OPEN;
        } else {
            this.state = STATE_COLLAPSED;
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public void close() {

    }

    public int getItemGap() {
        return this.itemGap;
    }

    /**
     * Empties the items but leaves the field's text and the highlighted index unchanged.
     */
    public void clearItems() {
        if(this.listView != null){
            if(this.listView.items != null){
                this.listView.items.removeAllElements();
            }
        }

    }

}
