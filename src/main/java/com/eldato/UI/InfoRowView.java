/*
 * Draws one row of the help menu: a shared background, an icon, a short teaching text and, when
 * the entry is unlocked, an enter button. The constructor picks the row size, and either the
 * button or a locked image, from the IconButton state. draw lays everything out relative to the
 * owner's menuIcon and builds the text layout on the first draw. Touches go to the button first,
 * then to the icon.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class InfoRowView extends Widget {
    final HelpMenuView parentScreen;
    IconButton info;
    InfoRowView selfRef=this;
    private Texture2D iconImage;
    private Texture2D altImage;
    private Button2 enterBtn;
    private TextLayout textView;

    public InfoRowView(HelpMenuView owner, Context parent, IconButton info) {
        super(parent);
        this.parentScreen = owner;
        this.info = info;
        if (info != null) {
            String name = "/ui/" + info.iconName;
            // Row height is the taller of the icon and the shared background; width follows the
            // background.
            this.iconImage = ResourcePool.getTexture(name, HelpMenuView.getZOrder());
            if (this.iconImage.getHeight() > owner.menuIcon.getHeight()) {
                this.setSize(owner.menuIcon.getWidth(), this.iconImage.getHeight());
            } else {
                this.setSize(owner.menuIcon.getWidth(), owner.menuIcon.getHeight());
            }
            if (info.unlocked) {
                this.enterBtn = new Button2(this.getContext());
                this.enterBtn.setNormalBackground(this.parentScreen.menuButton);
                this.enterBtn.setFocusBackground(this.parentScreen.menuButtonPressed);
                this.enterBtn.setText("进入");
                this.enterBtn.setClickListener(new ActionButtonListener(this));
            } else {
                // Locked entries draw this second copy of the icon instead of the IconButton
                // itself.
                this.altImage = ResourcePool.getTexture(name, HelpMenuView.getZOrder(), true);
            }
        }
    }

    @Override
    public void draw(GL10 gl) {
        int pos = getX();
        int posy =getY();
        int w = getWidth2();
        int h = getHeight2();

        // Centers the background vertically: a 100 px row with an 80 px background shifts it down
        // 10.
        posy+=(h-this.parentScreen.menuIcon.getHeight())/2;
        this.parentScreen.menuIcon.draw(gl,pos, posy, 20);
        if (enterBtn != null) {
            // Right-aligns the button 8 px inside the row and centers it vertically.
            enterBtn.setPosition(w + pos - enterBtn.getWidth2() - 8, (h - enterBtn.getHeight2()) / 2 + getY());
            this.enterBtn.draw(gl);
        }
        if (this.info != null) {
            if (!info.unlocked) {
                this.altImage.draw(gl,pos, (h - this.altImage.getHeight()) / 2 + getY(), 20);
            } else {
                this.info.draw(gl,pos,(h-this.info.getHeight())/2+getY());
            }
            int posX = pos + this.info.getWidth() + 10;
            if (!info.unlocked) {
                posX = pos + this.altImage.getWidth() + 10;
            }
            // Text width runs from the icon's right edge plus 10 to 5 px before the background's
            // right end, or to 5 px before the button when one exists.
            int width2 = pos + this.parentScreen.menuIcon.getWidth() - 5 - posX;
            if (enterBtn != null) {
                width2 = enterBtn.getX() - posX - 5;
            }
            int height2 = Tools.getFontHeight(parentScreen.textPaint) * 3;
            int posY2 =posy+ (this.parentScreen.menuIcon.getHeight() - height2) / 2;
            // Created once on the first draw, with room for three lines of the owner's font.
            // Locked rows show teachTexts[0] and unlocked rows show teachTexts[1]; a later change
            // to unlocked does not rebuild it.
            if (this.textView == null&&info.teachTexts!=null) {
                this.textView = new TextLayout(getContext(), this.parentScreen.textPaint, HelpMenuView.getZOrder());
                this.textView.setSize(width2, height2);
                String text = "";
                if (!info.unlocked) {
                    text = info.teachTexts[0];
                } else {
                    text = info.teachTexts[1];
                }
                this.textView.addText(text, "#", -1);
            }
            if (this.textView != null) {
                int textHeight = this.textView.getTotalHeight();
                int textPosY =posy+ (this.parentScreen.menuIcon.getHeight() - textHeight) / 2;
                this.textView.setPosition2(posX, textPosY);
                this.textView.drawPart(gl,0);
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // The button gets the event first; the icon sees it only when the entry is unlocked and
        // the button did not consume it.
        return this.enterBtn != null && enterBtn.onTouchEvent2(event) || this.info != null && this.info.unlocked && info.handleTouch(event);
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
