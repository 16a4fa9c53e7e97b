/*
 * Draws and handles touches for a list of entries held in the parent FriendList's visible array,
 * showing rows only while GameData reports a guild leader. Each row shows a gender icon, greyed
 * while offline, then the name and the level. Rows are stacked one font height plus lineGap apart.
 * The player's own role is skipped, and with onlineOnly set so are offline entries, so row
 * positions count only the rows that are shown. Touch down or move sets selectedIndex, and a short
 * tap release sets the panel's selected entry; both repeat draw's row arithmetic to find the row
 * under the finger.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;

import javax.microedition.khronos.opengles.GL10;

class FriendPanel2 extends Widget {
    final FriendList panel;
    /**
     * Draw resets this paint's size and colour every frame, and the touch code measures row height
     * with it, so touch rows match draw only once draw has set the size.
     */
    Paint paint = Tools.createDefaultPaint();

    public FriendPanel2(FriendList friendList, Context android) {
        super(android);
        this.panel = friendList;
    }

    @Override // com.eldato.UI.Widget
    public void draw(GL10 gl) {
        int i;
        if (GameData.getInstance().hasGuildLeader()) {
            // The visible list is rebuilt every frame before it is sorted and drawn.
            this.panel.refreshVisible();
            // The icons load once, on the first draw, into fields on the panel's owner where they
            // persist across frames.
            if (this.panel.owner.manIcon == null) {
                this.panel.owner.manIcon = ResourcePool.getTexture("/ui/icon_man.png", 2);
                this.panel.owner.manIconGray = ResourcePool.getTexture("/ui/icon_man.png", 2, true);
                this.panel.owner.womanIcon = ResourcePool.getTexture("/ui/icon_woman.png", 2);
                this.panel.owner.womanIconGray = ResourcePool.getTexture("/ui/icon_woman.png", 2, true);
            }
            this.paint.setTextSize(17.0f);
            // 0xFF000000, opaque black.
            this.paint.setColor(-16777216);
            int fontHeight = Tools.getFontHeight(this.paint) + this.panel.owner.lineGap;
            // The sort happens in place each frame, so touch handlers that index visible see the
            // order last drawn.
            Tools.shellSort(this.panel.visible, 1);
            if (GameData.getInstance().hasGuildLeader()) {
                // i2 counts only the rows actually shown and sets each row's y, so skipped entries
                // take no space.
                int i2 = 0;
                for (int i3 = 0; this.panel.visible != null && i3 < this.panel.visible.length; i3++) {
                    FarmStatus entry = this.panel.visible[i3];
                    // This skips null entries and the player's own role.
                    if (entry != null && entry.id != GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
                        // i serves first as a shown flag and later as the text x offset after the
                        // icon.
                        if (this.panel.onlineOnly && !entry.online) {
                            i = 0;
                        } else {
                            i = 1;
                        }
                        if (i != 0) {
                            int y = (fontHeight * i2) + getY();
                            // Only rows that overlap the panel's rectangle are drawn, but i2 still
                            // advances for clipped rows so later rows keep their place; with
                            // fontHeight 22, the third shown row sits at getY() + 44.
                            if (Tools.rectIntersects(getX(), y, this.panel.getWidth2(), fontHeight, this.panel.getX(), this.panel.getY(), this.panel.getWidth2(), this.panel.getHeight2())) {
                                // selectedIndex indexes visible, not the shown-row count.
                                if (i3 == this.panel.selectedIndex) {
                                    GlDrawer.getInstance(gl).drawRect(gl, this.panel.getX(), y - 2, this.panel.getWidth2(), fontHeight, 1593835520, true);
                                }
                                // Gender icon, greyed out while the friend is offline
                                if (entry.kind == ChatRoomView.sexFemale) {
                                    if (entry.online) {
                                        this.panel.owner.womanIcon.draw(gl, getX() + 0, y, 20);
                                    } else {
                                        this.panel.owner.womanIconGray.draw(gl, getX() + 0, y, 20);
                                    }
                                    // The name starts 2 pixels past the icon's width.
                                    i = this.panel.owner.womanIcon.getWidth() + 2 + 0;
                                } else {
                                    if (entry.online) {
                                        this.panel.owner.manIcon.draw(gl, getX() + 0, y, 20);
                                    } else {
                                        this.panel.owner.manIconGray.draw(gl, getX() + 0, y, 20);
                                    }
                                    i = this.panel.owner.manIcon.getWidth() + 2 + 0;
                                }
                                GlDrawer.getInstance(gl).drawText5(gl, entry.name, getX() + i, y + 2, 20, this.paint);
                                // The level text is placed 7 pixels in from the widget's right
                                // edge.
                                GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(entry.level)).append("级").toString(), (getX() + getWidth2()) - 7, y + 2, 24, this.paint);
                            }
                            i2++;
                        }
                    }
                }
            }
        }
    }

    @Override // com.eldato.UI.Widget
    public boolean onTouchEvent2(MotionEvent event) {
        boolean z = false;
        boolean shown;
        // ACTION_DOWN (0) or ACTION_MOVE (2) only updates the highlight and does not consume the
        // event.
        if (event.getAction() == 0 || event.getAction() == 2) {
            if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.panel.getX(), this.panel.getY(), this.panel.getWidth2(), this.panel.getHeight2()) && this.panel.visible != null) {
                int i = 0;
                for (int i2 = 0; this.panel.visible != null && i2 < this.panel.visible.length; i2++) {
                    // This filter must match draw's, so the i-th shown row here is the row draw
                    // placed at that y.
                    if ((this.panel.onlineOnly && !this.panel.visible[i2].online) || this.panel.visible[i2].id == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
                        shown = false;
                    } else {
                        shown = true;
                    }
                    if (shown) {
                        if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.panel.getX(), getY() + (Tools.getFontHeight(this.paint) + this.panel.owner.lineGap) * i, this.panel.getWidth2(), Tools.getFontHeight(this.paint) + this.panel.owner.lineGap)) {
                            this.panel.selectedIndex = i2;
                            // z is still false here, so the event is reported as not consumed.
                            return z;
                        }
                        i++;
                    }
                }
            }
        } else {
            // ACTION_UP (1) counts as a tap only when the panel's press distance is under 10; a
            // drag goes straight to the base handler.
            if (event.getAction() == 1 && this.panel.getPressDistance() < 10) {
                // A release outside the panel goes to the base handler without changing the
                // selection.
                if (!Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.panel.getX(), this.panel.getY(), this.panel.getWidth2(), this.panel.getHeight2())) {
                    return super.onTouchEvent2(event);
                }
                if (this.panel.visible != null) {
                    // The selection is cleared first, so a tap on empty space below the rows
                    // leaves selected null.
                    this.panel.selected = null;
                    int i3 = 0;
                    int i4 = 0;
                    while (this.panel.visible != null && i3 < this.panel.visible.length) {
                        if ((this.panel.onlineOnly && !this.panel.visible[i3].online) || this.panel.visible[i3].id == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
                            shown = false;
                        } else {
                            shown = true;
                        }
                        if (shown) {
                            if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, this.panel.getX(), getY() + (Tools.getFontHeight(this.paint) + this.panel.owner.lineGap) * i4, this.panel.getWidth2(), Tools.getFontHeight(this.paint) + this.panel.owner.lineGap) && GameData.getInstance().roles[GameData.roleIndex].getRoleId() != this.panel.visible[i3].id) {
                                this.panel.selected = this.panel.visible[i3];
                                break;
                            }
                            i4++;
                        }
                        i3++;
                    }
                }
            }
            // Every event other than down or move also reaches the base handler, and its result is
            // returned.
            z = super.onTouchEvent2(event);
        }
        return z;
    }

    @Override // com.eldato.UI.Widget
    public int getWidth2() {
        return this.panel.getWidth2();
    }

    @Override // com.eldato.UI.Widget
    public void recycle() {
    }

    @Override // com.eldato.UI.Widget
    public void close() {
    }

    @Override // com.eldato.UI.Widget
    public int getHeight2() {
        // The height is zero without a guild leader or a member list.
        if (!GameData.getInstance().hasGuildLeader() || GameData.getInstance().roles[GameData.roleIndex].faction.members == null) {
            return 0;
        }
        // With onlineOnly set, the height is the row height times countUnread(); otherwise it is
        // members minus one, leaving out the player, so 10 members with 22-pixel rows give 198.
        return this.panel.onlineOnly ? (Tools.getFontHeight(this.paint) + this.panel.owner.lineGap) * this.panel.countUnread() : (Tools.getFontHeight(this.paint) + this.panel.owner.lineGap) * (GameData.getInstance().roles[GameData.roleIndex].faction.members.length - 1);
    }
}
