/*
 * Scrolling content of the partner list. It lays out one row per partner from GameData, skipping
 * partners that are not visible when the owner's filter is on. It draws and hit-tests rows at the
 * same offsets: content top plus shown-row count times row height (font height plus padding).
 * Touch down and move set the highlight through selectedIndex; a short tap lifted inside the list
 * sets selectedItem; other events go to the base widget's handler. The shared paint, icons and
 * selection live on the owning ItemListView.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;

class ItemListContent extends Widget {
    final ItemListView owner;

    public ItemListContent(ItemListView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public int getWidth2() {
        return owner.getWidth2();
    }

    @Override
    public int getHeight2() {
        // Rows times row height, e.g. font height 20 plus padding 5 with 8 partners gives 200.
        // With the filter on, the row count comes from Partner.countFlagged. The height is 0
        // without a partner list.
        return GameData.getInstance().partnerList != null ? owner.filterEnabled ? (Tools.getFontHeight(owner.paint) + owner.padding) * Partner.countFlagged() : (Tools.getFontHeight(owner.paint) + owner.padding) * GameData.getInstance().partnerList.length : 0;
    }

    @Override
    public boolean onTouchEvent2(MotionEvent motionEvent) {
        boolean b = false;
        // ACTION_DOWN or ACTION_MOVE only update the highlight; this branch returns false without
        // calling the base handler.
        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
            if (Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, owner.getX(), owner.getY(), owner.getWidth2(), owner.getHeight2()) && GameData.getInstance().partnerList != null) {
                int h = 0;
                // h counts only shown rows, so hidden partners leave no gap and offsets match
                // draw.
                for (int n = 0; GameData.getInstance().partnerList != null && n < GameData.getInstance().partnerList.length; ++n) {
                    boolean b2 = true;
                    if (owner.filterEnabled && !GameData.getInstance().partnerList[n].isVisible()) {
                        b2 = false;
                    }
                    if (!b2) {
                        continue;
                    }
                    // With content y 100 and 25-high rows, row h 2 starts at 150 and ends at 175.
                    final int n2 = this.getY() + h * (Tools.getFontHeight(owner.paint) + owner.padding);
                    final int x = (int) motionEvent.getX();
                    final int y = (int) motionEvent.getY();
                    final int n3 = owner.getX();
                    final int width2 = owner.getWidth2();
                    final int fontHeight = Tools.getFontHeight(owner.paint);
                    final int padding = owner.padding;
                    if (Tools.rectIntersects(x, y, 0, 0, n3, n2, width2, fontHeight + padding)) {
                        // Stores the partner array index, not the row number, because draw
                        // compares it against the array index.
                        owner.selectedIndex = n;
                        break;
                    }
                    ++h;
                }
            }
        } else if (motionEvent.getAction() != 1 || owner.getPressDistance() >= 10) {
            b = super.onTouchEvent2(motionEvent);
        } else if (!Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, owner.getX(), owner.getY(), owner.getWidth2(), owner.getHeight2())) {
            b = super.onTouchEvent2(motionEvent);
        } else {
            // A tap inside the list clears selectedItem first, so a tap below the last row leaves
            // it null.
            if (GameData.getInstance().partnerList != null) {
                owner.selectedItem = null;
                int n4 = 0;
                for (int n5 = 0; GameData.getInstance().partnerList != null && n5 < GameData.getInstance().partnerList.length; ++n5) {
                    boolean b3 = true;
                    if (owner.filterEnabled && !GameData.getInstance().partnerList[n5].isVisible()) {
                        b3 = false;
                    }
                    if (!b3) {
                        continue;
                    }
                    final int n6 = this.getY() + n4 * (Tools.getFontHeight(owner.paint) + owner.padding);
                    final int x2 = (int) motionEvent.getX();
                    final int y2 = (int) motionEvent.getY();
                    final int n7 = owner.getX();
                    final int width3 = owner.getWidth2();
                    final int fontHeight2 = Tools.getFontHeight(owner.paint);
                    final int padding2 = owner.padding;
                    if (Tools.rectIntersects(x2, y2, 0, 0, n7, n6, width3, fontHeight2 + padding2)) {
                        owner.selectedItem = GameData.getInstance().partnerList[n5];
                        break;
                    }
                    ++n4;
                }
            }
            // The tap still reaches the base handler after the selection is made.
            b = super.onTouchEvent2(motionEvent);
        }
        return b;
    }

    @Override
    public void draw(GL10 gl) {
        // Loads the icons once, on the first draw; only manIcon is checked, and the Dim fields
        // load the same images with an extra true flag.
        if (owner.manIcon == null) {
            owner.manIcon = ResourcePool.getTexture("/ui/icon_man.png", 2);
            owner.manIconDim = ResourcePool.getTexture("/ui/icon_man.png", 2, true);
            owner.womanIcon = ResourcePool.getTexture("/ui/icon_woman.png", 2);
            owner.womanIconDim = ResourcePool.getTexture("/ui/icon_woman.png", 2, true);
        }
        owner.paint.setTextSize((float) owner.textSize);
        // Opaque black text, as an ARGB colour int.
        owner.paint.setColor(-16777216);
        final int n = Tools.getFontHeight(owner.paint) + owner.padding;
        if (GameData.getInstance().partnerList != null) {
            // Sorts the shared partner array in place on every draw, so row order and the indices
            // kept in selectedIndex follow the sorted order.
            Tools.shellSort(GameData.getInstance().partnerList, 1);
            int h = 0;
            for (int i = 0; GameData.getInstance().partnerList != null && i < GameData.getInstance().partnerList.length; ++i) {
                final Partner partner = GameData.getInstance().partnerList[i];
                // Null entries are skipped without taking a row.
                if (partner != null) {
                    boolean b = true;
                    if (owner.filterEnabled && !partner.isVisible()) {
                        b = false;
                    }
                    if (b) {
                        final int n2 = this.getY() + h * n;
                        // Rows outside the owner's visible rectangle are not drawn, but h still
                        // advances so later rows keep their offsets.
                        if (Tools.rectIntersects(this.getX(), n2, this.getWidth2(), n, owner.getX(), owner.getY(), owner.getWidth2(), owner.getHeight2())) {
                            if (i == owner.selectedIndex) {
                                // Highlight bar for the row at selectedIndex, drawn 2 above the
                                // row top.
                                GlDrawer.getInstance(gl).drawRect(gl, owner.getX(), n2 - 2, owner.getWidth2(), n, 1593835520, true);
                            }
                            int n3 = 0;
                            // Partners whose getStars equals TYPE_VIP get the woman icons and all
                            // others the man icons. The dim icon marks a partner that is not
                            // visible, which only appears with the filter off.
                            if (partner.getStars() == ItemListView.TYPE_VIP) {
                                if (partner.isVisible()) {
                                    owner.womanIcon.draw(gl, this.getX() + 0, n2, 20);
                                }
                                else {
                                    owner.womanIconDim.draw(gl, this.getX() + 0, n2, 20);
                                }
                                // n3 is the text indent: icon width plus a gap of 2.
                                n3 += owner.womanIcon.getWidth() + 2;
                            }
                            else {
                                if (partner.isVisible()) {
                                    owner.manIcon.draw(gl, this.getX() + 0, n2, 20);
                                }
                                else {
                                    owner.manIconDim.draw(gl, this.getX() + 0, n2, 20);
                                }
                                n3 += owner.manIcon.getWidth() + 2;
                            }
                            GlDrawer.getInstance(gl).drawText5(gl, partner.getName(), this.getX() + n3 + 0, n2 + 2, 20, owner.paint);
                            GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(partner.getPower())).append("\u7ea7").toString(), this.getX() + this.getWidth2() - 7, n2 + 2, 24, owner.paint);
                        }
                        ++h;
                    }
                }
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
