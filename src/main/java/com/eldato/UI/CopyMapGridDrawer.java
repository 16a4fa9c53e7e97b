/*
 * Draws one page of up to three elite copy maps from the owning panel and turns touches on them
 * into a selection. draw paints each unlocked map's icon, name, optional slot button, pulsing
 * selection frame and stars, and stores the icon bounds in the panel's copyRects; handleTouch
 * hit-tests those stored bounds. Apart from pageIndex, the state used here lives in the panel and
 * is shared with the other drawers and listeners.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class CopyMapGridDrawer extends Widget {
    /**
     * This drawer covers copyMaps indices pageIndex*3 to pageIndex*3+2; page 1 shows 3, 4 and 5.
     */
    private int pageIndex;
    final EliteCopyPanel parent;

    public CopyMapGridDrawer(EliteCopyPanel eliteCopyPanel, Context context, int index) {
        super( context);
        this.parent = eliteCopyPanel;
        this.pageIndex = index;
        if (eliteCopyPanel.copyIcons != null && eliteCopyPanel.copyIcons[0] != null) {
            // Three icons with padding between them but not after the last: icon width 100 and
            // itemPadX 10 give 3*110-10 = 320. Size stays unset when the first icon is missing.
            setSize((eliteCopyPanel.copyIcons[0].getWidth()  + eliteCopyPanel.itemPadX) * 3 - eliteCopyPanel.itemPadX,
                    (eliteCopyPanel.copyIcons[0].getHeight() + eliteCopyPanel.itemPadY));
        }
    }

    public void draw(GL10 gl) {
        int x = getX();
        int y = getY()+15;
        int px;
        int py;
        int sx;
        if ( parent.copyMaps != null) {
            // c counts only icons actually placed, so a map without an icon leaves no empty
            // column.
            int c = 0;
            // three copy maps per page
            for (int i = pageIndex * 3; i < (pageIndex * 3) + 3 && i <  parent.copyMaps.length; i++) {
                if ( parent.copyIcons != null && i <  parent.copyIcons.length &&  parent.copyIcons[i] != null) {
                    px = x + ( parent.copyIcons[i].getWidth()  + parent.itemPadX) * c;
                    c++;
                    if ( parent.copyMaps[i].tryUnlock()) {
                        Texture2D cp = parent.copyIcons[i];
                        int textColor = -256;
                        if ( parent.copyMaps[i].isCityCopyDone()) {
                            cp = parent.copyIconsDisabled[i];
                            textColor = -6381934;
                        }
                        cp.draw(gl, px, y, 20);
                         // Rewritten on every frame with the icon's current position; handleTouch
                         // reads these bounds.
                         parent.copyRects[i] = new int[]{px, y,  parent.copyIcons[i].getWidth(),  parent.copyIcons[i].getHeight()};
                        // Centres the name under the icon, then moves it 5 left: px 0, icon width
                        // 100 and a 40-wide name give 50-20-5 = 25.
                        sx = ((px +  parent.copyIcons[i].getWidth() / 2) - (Tools.measureText(EliteCopyPanel.paint,  parent.copyMaps[i].getName())) / 2) - 5;
                        py = (( parent.copyIcons[i].getHeight() + y) + 10) + Tools.getFontHeight(EliteCopyPanel.paint) / 2;
                        // Slot buttons are created once per index and kept in the panel; they
                        // start checked.
                        if ( parent.copyItemSlots[i] == null) {
                            parent.copyItemSlots[i] = new TextButton(getContext());
                             parent.copyItemSlots[i].setIcon( parent.opt01);
                             parent.copyItemSlots[i].setBackground( parent.opt02);
                             parent.copyItemSlots[i].setText("");
                             parent.copyItemSlots[i].setChecked(true);
                             parent.copyItemSlots[i].setClickListener(new SelectToggleListener(this, i));
                        }
                        // Shown only for maps passed before and not done today; the slot is
                        // centred on the label start and the label then moves past it, overlapping
                        // by 5.
                        if ( parent.copyItemSlots != null &&  parent.copyItemSlots[i] != null && CopyMap.isPassed( parent.copyMaps[i].getId())
                                && ! parent.copyMaps[i].isCityCopyDone()) {
                            int slotX = sx -  parent.copyItemSlots[i].getWidth2() / 2;
                             parent.copyItemSlots[i].setPosition(slotX, py -  parent.copyItemSlots[i].getHeight2() / 2);
                             parent.copyItemSlots[i].draw(gl);
                            sx = slotX + ( parent.copyItemSlots[i].getWidth2() - 5);
                        }
                        GlDrawer.getInstance(gl).drawText4(gl,  parent.copyMaps[i].getName(), sx, py, textColor,  parent.BLACK_COLOR, 1, 6, EliteCopyPanel.paint);
                        if (i ==  parent.selectedIndex) {
                            // pulse the selection frame between alpha 20 and 255
                            if ( parent.alphaMax >= 255) {
                                 parent.ready = false;
                            }
                            if ( parent.alphaMax <= 20) {
                                 parent.ready = true;
                            }
                            // With fadeStep 30, alpha climbs from 20 through 50, 80 and up to 260,
                            // which is clamped to 255. ready then turns false and alpha falls by
                            // 30 each frame until it is 20 or below, and then it climbs again.
                            if ( parent.ready) {
                                 parent.alphaMax +=  parent.fadeStep;
                                if ( parent.alphaMax > 255) {
                                     parent.alphaMax = 255;
                                }
                            } else {
                                 parent.alphaMax -=  parent.fadeStep;
                            }
                             parent.stageFrame.drawScaled(gl, (px +  parent.copyIcons[i].getWidth() / 2), (y +  parent.copyIcons[i].getHeight() / 2), 3,  parent.alphaMax, 1.0d, 1.0d);
                        }
                         parent.aceStageIcon.draw(gl, ( parent.copyIcons[i].getWidth() / 2) + px, ( parent.aceStageIcon.getHeight() / 2) + y, 36);
                        if (CopyMap.isPassed( parent.copyMaps[i].getId())) {
                            int level =  parent.copyMaps[i].getStarRating();
                            int starY = ( parent.copyIcons[i].getHeight() + y) - 5;
                            // Three stars with two 12-pixel gaps: star width 20 gives 84, so starX
                            // starts 42 left of the icon centre, and a rating of 2 draws two
                            // filled stars and one empty.
                            int totalWidth = ( parent.starIcon.getWidth() * 3) + 24;
                            int starX = (( parent.copyIcons[i].getWidth() / 2) + px) - (totalWidth / 2);
                            for (int s = 0; s < 3; s++) {
                                if (s < level) {
                                     parent.starIcon.draw(gl, starX, starY, 36);
                                } else {
                                     parent.starIcon02.draw(gl, starX, starY, 36);
                                }
                                starX += ( parent.starIcon.getWidth() + 12);
                            }
                        }
                    } else {
                        // Locked maps get no stored rect, and handleTouch also rejects them
                        // through tryUnlock.
                        parent.lockedStageIcon.draw(gl, px, y, 20);
                        parent.aceStageIconMirror.draw(gl, ( parent.copyIcons[i].getWidth() / 2) + px, ( parent.aceStageIcon.getHeight() / 2) + y, 36);
                    }
                }
            }
        }
    }

    /**
     * Scans the stored rects from the highest index down and treats the touch point as a zero-size
     * rect. It acts on the first unlocked map that is hit, and every path returns true.
     */
    public boolean handleTouch(MotionEvent event) {
        int i;
        if ( parent.copyRects != null) {
            for (i =  parent.copyRects.length - 1; i >= 0; i--) {
                DebugLog.logDebug(EliteCopyPanel.TAG, "i ==>", new StringBuilder(String.valueOf(i)).toString());
                if ( parent.copyRects[i] != null && Tools.rectIntersects(parent.copyRects[i][0],parent.copyRects[i][1],parent.copyRects[i][2],parent.copyRects[i][3], (int) event.getX(), (int) event.getY(), 0, 0)
                        &&  parent.copyMaps != null &&  parent.copyMaps[i] != null &&  parent.copyMaps[i].tryUnlock()) {
                    // A map already done today disables the enter button; any other unlocked map
                    // enables it.
                    if ( parent.copyMaps[i].isCityCopyDone()) {
                         parent.enterButton.setEnabled(false);
                    } else {
                         parent.enterButton.setEnabled(true);
                    }
                     parent.selectedIndex = i;
                    DebugLog.logDebug(EliteCopyPanel.TAG, "selectCopyMap ==>", new StringBuilder(String.valueOf( parent.selectedIndex)).toString());
                     parent.selectedCopy =  parent.copyMaps[ parent.selectedIndex];
                     // Releasing and clearing loadingIcon makes TextLinesDrawer rebuild the
                     // drop-list text on its next draw.
                     parent.initDropList();
                    App.getInstance().getGameView().releaseTexture( parent.loadingIcon);
                     parent.loadingIcon = null;
                    if ( parent.copyItemSlots != null && i <  parent.copyItemSlots.length &&  parent.copyItemSlots[i] != null) {
                         // The touch also flips the slot, and loaded becomes the inverse of the
                         // new checked state, as in SelectToggleListener.
                         parent.copyItemSlots[i].setChecked(! parent.copyItemSlots[i].isChecked());
                        if ( parent.copyItemSlots[i].isChecked()) {
                             parent.selectedCopy.loaded = false;
                            return true;
                        }
                         parent.selectedCopy.loaded = true;
                    }
                    return true;
                }
            }
            return true;
        }
        return true;
    }

    public void recycle() {
    }

    public void close() {
    }
}
