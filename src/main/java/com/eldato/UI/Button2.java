/*
 * Image button drawn in GL. Each frame picks a background by state (pressed and enabled, enabled,
 * disabled) and then draws the text. With an icon, the icon sits at iconX and the text starts
 * after it; without one, the text is centred. Every text is drawn twice: a light copy, then a
 * coloured copy 2 px higher. The normal, disabled and non-null focus background setters also
 * resize the widget to that texture, so the last one called decides the size. The paint is built
 * on the first draw and reused afterwards.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class Button2 extends Widget {
    private Texture2D icon;
    private Typeface typeface;
    /**
     * Left inset of the icon; the text starts at iconX + icon width + iconGap.
     */
    private int iconX = 15;
    private int iconGap = 5;
    private Texture2D disabledIcon;
    private String text;
    /**
     * Read only when draw first creates the paint.
     */
    private int textSize = 25;
    private int focusTextColor = 0xFF000000;
    private int textColor = 0xFF000000;
    private Paint paint;
    private Texture2D focusBackground;
    private Texture2D normalBackground;
    private Texture2D disabledBackground;
    /**
     * textBaseline and textOffsetY are added to every text y in all states.
     */
    private int textBaseline = 0;
    private int textOffsetY;

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Button2(Context context) {
        super(context);
    }

    public void setNormalBackground(Texture2D normalBackground) {
        this.normalBackground = normalBackground;
        // The widget takes the texture's size; a null texture throws here.
        setSize(this.normalBackground.getWidth(),
                this.normalBackground.getHeight());
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void recycle() {

    }

    public void setDisabledBackground(Texture2D disabledBackground) {
        this.disabledBackground = disabledBackground;
        // Resizes the same way as the normal background.
        setSize(this.disabledBackground.getWidth(),
                this.disabledBackground.getHeight());

    }

    @Override
    public void close() {

    }

    @Override
    public void draw(GL10 gl) {
        if (this.isShown()) {
            // Moves the origin to the widget so everything below draws in local coordinates; the
            // last step of draw undoes this.
            gl.glTranslatef(getX(), getY(), 0);
            // Built once with textSize; later frames reuse this paint.
            if (this.paint == null) {
                this.paint = Tools
                        .createPaint(Paint.Style.FILL, this.textSize);
            }
            // Applied every frame, so a setTypeface call shows on the next draw.
            if (typeface != null) {
                paint.setTypeface(typeface);
            } else {
                paint.setTypeface(defaultTypeface);
            }

            // Pressed counts only while enabled; a pressed disabled button takes the disabled
            // branch.
            if (this.isPressed() && this.isEnabled()) {
                if (focusBackground != null) {
                    focusBackground.draw(gl, 0, 0, 20);
                } else if (normalBackground != null) {
                    // Without a focus image, the pressed look is the normal background moved 2 px
                    // down.
                    normalBackground.draw(gl, 0, 2, 20);
                }
                int x = 0;
                if (this.icon != null) {
                    // The icon is vertically centred on half the height, 1 px lower here than in
                    // the other states.
                    this.icon.draw(gl, iconX,
                            this.getHeight2() / 2 + 1,
                            6);
                    // Example: iconX 15, a 30 px wide icon and iconGap 5 start the text at x = 50.
                    x = 0 + this.iconX + this.icon.getWidth() + this.iconGap;

                    // The light copy goes at half height; the textColor copy is drawn over it 2 px
                    // higher.
                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + this.textOffsetY + this.textBaseline,
                            6, this.paint);

                    this.paint.setColor(textColor);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 - 2 + this.textOffsetY + this.textBaseline,
                            6, this.paint);

                } else {
                    // With no icon, anchor 3 centres both copies on the middle of the widget.
                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 + this.textOffsetY + this.textBaseline,
                            3, this.paint);

                    this.paint.setColor(textColor);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 - 2 + this.textOffsetY + this.textBaseline,
                            3, this.paint);
                }

            } else if (this.isEnabled()) {
                // No focus image is used here; only the normal background.
                if (normalBackground != null) {
                    normalBackground.draw(gl, 0, 0, 20);
                }
                int x = 0;
                if (this.icon != null) {
                    // The icon sits 2 px above half height, 3 px higher than in the pressed state.
                    this.icon.draw(gl, iconX,
                            this.getHeight2() / 2 - 2,
                            6);
                    x = 0 + this.iconX + this.icon.getWidth() + this.iconGap;

                    // Here the light copy lands at h/2 - 3 and the coloured one at h/2 - 5 (plus
                    // offsets). That is the same 2 px gap as when pressed, but 3 px higher.
                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + 2
                                    + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);

                    this.paint.setColor(focusTextColor);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);
                } else {
                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 + 2
                                    + this.textOffsetY - 5 + this.textBaseline,
                            3, this.paint);

                    this.paint.setColor(focusTextColor);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 + this.textOffsetY - 5 + this.textBaseline,
                            3, this.paint);
                }

            } else {
                // disabled: draw the text desaturated
                ColorMatrix cm = new ColorMatrix();
                // Saturation 0 greys whatever colour the paint is set to. The filter stays on the
                // shared paint until it is reset below.
                cm.setSaturation(0);
                ColorMatrixColorFilter f = new ColorMatrixColorFilter(
                        cm);
                this.paint.setColorFilter(f);

                // Falls back to the normal background when no disabled one was set.
                if (disabledBackground != null) {
                    disabledBackground.draw(gl, 0, 0, 20);
                } else if (normalBackground != null) {
                    normalBackground.draw(gl, 0, 0, 20);
                }
                int x = 0;

                // The disabled icon is preferred and the normal icon is the fallback; both use the
                // same layout.
                if (this.disabledIcon != null) {
                    this.disabledIcon.draw(gl, this.iconX, this.getHeight2() / 2
                            - 2, 6);
                    x = 0 + this.iconX
                            + this.disabledIcon.getWidth() + this.iconGap;

                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + 2 + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);

                    this.paint.setColor(focusTextColor);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);
                    // Clearing the filter keeps the next frame's enabled or pressed text in
                    // colour, since the paint is shared.
                    this.paint.setColorFilter(null);
                } else if (this.icon != null) {
                    this.icon.draw(gl, iconX,
                            this.getHeight2() / 2 - 2,
                            6);
                    x = 0 + this.iconX + this.icon.getWidth() + this.iconGap;

                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + 2 + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);

                    this.paint.setColor(focusTextColor);

                    GlDrawer.getInstance(gl).drawText5(
                            gl,
                            this.text,
                            x,
                            this.getHeight2() / 2 + this.textOffsetY - 5 + this.textBaseline,
                            6, this.paint);
                    this.paint.setColorFilter(null);
                } else {
                    this.paint.setColor(0xFFFFFDC9);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 + 2 + this.textOffsetY - 5 + this.textBaseline,
                            3, this.paint);

                    this.paint.setColor(focusTextColor);

                    GlDrawer.getInstance(gl).drawText5(gl, this.text,
                            this.getWidth2() / 2,
                            this.getHeight2() / 2 + this.textOffsetY - 5 + this.textBaseline,
                            3, this.paint);

                    this.paint.setColorFilter(null);
                }

            }
            // Undoes the translation so widgets drawn after this one are not shifted.
            gl.glTranslatef(-getX(), -getY(), 0);
        }
    }

    public void setFocusBackground(Texture2D focusBackground) {
        this.focusBackground = focusBackground;
        // An empty pressed image (the task log's buttons) keeps the size; draw() skips it.
        if (focusBackground != null) {
            setSize(this.focusBackground.getWidth(),
                    this.focusBackground.getHeight());
        }
    }

    public String getText() {
        return text;
    }

    /**
     * Colour of the text in every state: pressed (textColor) as well as enabled and disabled
     * (focusTextColor).
     */
    public void setTextColor(int color) {
        this.textColor = color;
        this.focusTextColor = color;
    }

    public void setIcon(Texture2D icon) {
        this.icon = icon;
    }

    public void setDisabledIcon(Texture2D disabledIcon) {
        this.disabledIcon = disabledIcon;
    }

    /**
     * Field initialisers run before the constructor body, so this is set before any draw.
     */
    private Typeface defaultTypeface = Tools.getFontTypeface();
}
