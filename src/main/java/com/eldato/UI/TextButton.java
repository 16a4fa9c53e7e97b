/*
 * Draws a toggle button made of an optional image and a text label, and flips its checked state on
 * a release inside its bounds. When checked it shows the icon, and when unchecked the background.
 * Either image pushes the label right by minWidth, the width of the widest image set so far. Label
 * colour depends on isEnabled(), while a second flag set through setEnabled4 blocks touches
 * without changing colour. Width and height come from the image offset, the measured text and the
 * icon or text size, and they also bound touches.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class TextButton extends Widget {
    private Texture2D icon;
    private boolean checked;
    private String text;
    /**
     * Text offset used when an image is drawn. It only grows, because each image setter keeps the
     * larger width.
     */
    private int minWidth;
    private int enabledColor = 0xFFFFFFFF;

    private int disabledColor = Color.LTGRAY;

    /**
     * Fixed at 17 for drawing, measuring and height, since no setter here changes it.
     */
    private int textSize = 17;

    /**
     * Touch gate separate from isEnabled(), and it does not affect colour.
     */
    private boolean enabled6 = true;

    /**
     * The button's own paint. Its colour, size and fake bold are set before each label draw.
     */
    private Paint paint;
    private Texture2D background;

    public TextButton(Context context) {
        super(context);
        paint = Tools.createDefaultPaint();
    }

    public void setEnabledColor(int color) {
        enabledColor = color;
    }

    public void setBackground(Texture2D background) {
        this.background = background;
        // The texture must be non-null, since its width is read.
        if (this.minWidth < this.background.getWidth()) {
            this.minWidth = this.background.getWidth();
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void recycle() {

    }

    @Override
    public void close() {

    }

    @Override
    public void draw(GL10 gl) {
        if (this.isShown()) {
            // Checked shows only the icon and unchecked only the background. When the matching
            // image is missing, the label is drawn alone at getX(), centred on getHeight2().
            if (checked) {
                if (icon != null) {
                    icon.draw(gl, getX(), getY(), 20);
                    if (this.text != null && !this.text.equals("")) {
                        if (this.isEnabled()) {
                            this.paint.setColor(this.enabledColor);
                        } else {
                            this.paint.setColor(this.disabledColor);
                        }
                        this.paint.setTextSize(this.textSize);
                        this.paint.setFakeBoldText(true);

                        // The label starts minWidth right of the image and is centred on the
                        // image's height, with anchor 6.
                        GlDrawer.getInstance(gl).drawText5(
                                gl,
                                this.text,
                                getX() + this.minWidth,
                                getY() + this.icon.getHeight() / 2,
                                6,
                                this.paint);
                    }
                } else if (this.text != null && !this.text.equals("")) {
                    if (this.isEnabled()) {
                        this.paint.setColor(this.enabledColor);
                    } else {
                        this.paint.setColor(this.disabledColor);
                    }
                    this.paint.setTextSize(this.textSize);
                    this.paint.setFakeBoldText(true);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            getX(),
                            getY() + this.getHeight2() / 2, 6,
                            this.paint);
                }
            } else {
                if (this.background != null) {
                    background.draw(gl, getX(), getY(), 20);

                    if (this.text != null && !this.text.equals("")) {
                        if (this.isEnabled()) {
                            this.paint.setColor(this.enabledColor);
                        } else {
                            this.paint.setColor(this.disabledColor);
                        }
                        this.paint.setTextSize(this.textSize);
                        this.paint.setFakeBoldText(true);

                        GlDrawer.getInstance(gl).drawText5(
                                gl,
                                this.text,
                                getX() + this.minWidth,
                                getY() + this.background.getHeight() / 2,
                                6,
                                this.paint);
                    }
                } else if (this.text != null && !this.text.equals("")) {
                    if (this.isEnabled()) {
                        this.paint.setColor(this.enabledColor);
                    } else {
                        this.paint.setColor(this.disabledColor);
                    }
                    this.paint.setTextSize(this.textSize);
                    this.paint.setFakeBoldText(true);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            getX(),
                            getY() + this.getHeight2() / 2,
                            6,
                            this.paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean val = false;
        if (this.isShown()) {
            // Both flags must be true for touches to count.
            if (this.isEnabled() && this.enabled6) {
                float x = event.getX();
                float y = event.getY();
                // The bounds are inclusive on all four edges.
                if (!(x < getX() || y < getY()
                        || x > getX() + this.getWidth2()
                        || y > getY() + this.getHeight2())) {
                    // A release counts only while isPressed() is true. checked flips before the
                    // click listener runs, so the listener sees the new state.
                    if (event.getAction() == MotionEvent.ACTION_UP && this.isPressed()) {
                        this.checked = !this.checked;
                        if (this.getClickListener() != null) {
                            // When a listener is set, its result is returned and the inherited
                            // handler does not see this release.
                            return this.getClickListener().handle(this);
                        }
                    }
                    // Other events, and releases when no listener is set, go to the inherited
                    // handler, whose result is returned.
                    val = super.onTouchEvent2(event);
                }
            }
        }
        return val;
    }

    public void setIcon(Texture2D icon) {
        this.icon = icon;
        // The icon must be non-null, since its width is read.
        if (this.minWidth < this.icon.getWidth()) {
            this.minWidth = this.icon.getWidth();
        }
    }

    public void setChecked(boolean b) {
        this.checked = b;
    }

    public void setEnabled4(boolean b) {
        this.enabled6 = b;
    }

    /**
     * Text offset (the wider of icon and background) + text width + 2. For example,
     * 32 + 60 + 2 = 94. It is 0 when none is set.
     * This also sets the bounds for touches.
     */
    @Override
    public int getWidth2() {
        int result = 0;
        if (this.icon != null || this.background != null) {
            result += this.minWidth;
        }
        if (this.text != null) {
            this.paint.setTextSize(this.textSize);
            result += Tools.measureText(this.paint, this.text) + 2;
        }
        return result;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int getHeight2() {
        // Height is the icon's height, raised to textSize when text is set. The background's
        // height is not used. An icon of 24 with text size 17 gives 24, and text alone gives 17.
        int height = 0;
        if (this.icon != null) {
            height = this.icon.getHeight();
        }
        if (this.text != null) {
            if (this.textSize > height) {
                height = this.textSize;
            }
        }
        return height;
    }
}
