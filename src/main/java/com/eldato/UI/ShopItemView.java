/*
 * One row of the shop list showing an item's icon, its name as a prepared text image and its
 * description lines. The icon is animated when its name ends in .av; otherwise a static texture is
 * used. All assets are prepared in the constructor, so draw only paints them and steps the
 * animation.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class ShopItemView extends Widget {
    final SecretShop owner;
    Texture2D image = null;
    SpriteAnimation animation = null;
    Texture2D titleImage = null;
    String[] descLines = null;
    InventoryItem item;

    public ShopItemView(SecretShop owner, Context context, InventoryItem item) {
        super(context);
        this.owner = owner;
        this.item = item;

        String imageName = item.getIconName();
        if (!CommonUtils.isNullOrEmpty(imageName)
                && imageName.endsWith(".av")) {
            // The animation is cached on the InventoryItem, so views of the same item share one
            // instance; ShopResponseHandler clears it after a type-9 .av purchase so the next view
            // loads a new one.
            if (item.iconAnimation == null) {
                item.iconAnimation = new SpriteAnimation();
                item.iconAnimation.loadData(imageName, "pics", SecretShop.getMenuId());
            }
            animation = item.iconAnimation;
        }

        // image is still null at this point, so this runs whenever no animation was set.
        if (animation == null && image == null) {
            image = item.getIcon();
        }

        titleImage = GlDrawer.createText(item.getName(), owner.paint,
                SecretShop.getMenuId());
        String[] lines = Tools.split2(item.getDescription(), "|");
        if (lines != null) {
            int count = lines.length;
            // For type 2, every piece but the last is joined into line one and the last piece
            // becomes line two. A separator follows only pieces 1 to count-2, so pieces 0 and 1
            // run together: A|B|C|D gives count 3, line one "AB、C" and line two "D". A single
            // piece gives an empty line one.
            if (item.getType() == 2) {
                count--;
                descLines = new String[2];
                descLines[0] = "";
                for (int i = 0; i < count; ++i) {
                    descLines[0] += lines[i];
                    if (i != 0 && i < count - 1) {
                        descLines[0] += "、";
                    }
                }

                descLines[1] = lines[count];
            } else {
                descLines = lines;
            }

        }

        // Fixed row height of 65; the width follows the dialog background.
        setSize(owner.dialogBackground.getWidth(), 65);
    }

    @Override
    public void draw(GL10 gl) {
        int xOfset = getX();
        int yOfset = getY();
        int xOfset1 = xOfset + 5;
        int yOfset1 = yOfset;
        if (animation != null) {
            if (owner.lockedSlot != null) {
                // The locked-slot frame is drawn first, behind the animation, at the same center
                // point.
                owner.lockedSlot.draw(gl, xOfset1 + 32, yOfset1 + 32,
                        3);
            }
            animation.setPosition(xOfset1 + 32, yOfset1 + 32);
            animation.draw(gl);
            // The animation steps only on even frames, so it runs at half the frame rate.
            if (CityScene.frameCounter % 2 == 0) {
                animation.advance(true);
            }
        } else if (image != null) {
            image.draw(gl, xOfset1, yOfset1, 20);
        }

        // The text column starts after statIcon's width plus 6, whichever icon was drawn.
        xOfset1 += owner.statIcon.getWidth() + 6;
        yOfset1 += 3;
        if (titleImage != null) {
            titleImage.draw(gl, xOfset1, yOfset1, 20);
        }

        if (descLines != null) {

            for (int i = 0; i < descLines.length; ++i) {
                // Lines are 21 px apart, starting 4 px below the bottom of titleImage.
                GlDrawer.getInstance(gl).drawText5(gl, descLines[i],
                        xOfset1,
                        yOfset1 + titleImage.getHeight() + i * 21 + 4,
                        20,
                        owner.paint);
            }

        }
    }

    @Override
    public void close() {

    }

    @Override
    public void recycle() {

    }
}
