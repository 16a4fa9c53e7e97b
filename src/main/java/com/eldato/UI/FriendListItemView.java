/*
 * List row for a single notice entry, drawn with GL using the panel's images and text paint. Its
 * size comes from messageBg3Image. The panel's selectedNotice decides which background the row
 * draws. A touch release inside the row selects it, clears the panel's detail label and marks the
 * entry finished, which switches its status icon from thirdBgImage to fourthBgImage.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MenuEntry;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

class FriendListItemView extends Widget
{
    MenuEntry friendInfo;
    final FriendNoticeMenu panel;
    
    public FriendListItemView(final FriendNoticeMenu panel, final Context context, final MenuEntry friendInfo) {
        super(context);
        this.panel = panel;
        this.friendInfo = friendInfo;
        this.setSize(panel.messageBg3Image.getWidth(), panel.messageBg3Image.getHeight());
    }
    
    @Override
    public void close() {
    }
    
    @Override
    public void draw(final GL10 gl) {
        final int n = this.getX();
        final int n2 = this.getY();
        final int n3 = this.getWidth2();
        final int n4 = this.getHeight2();
        if (this.panel.selectedNotice != this) {
            this.panel.messageBg3Image.draw(gl, n, n2, 20);
        }
        else {
            this.panel.messageBg4Image.draw(gl, n, n2, 20);
        }
        // Icon and label start 7 in from the left edge, and the label follows the icon with
        // another 7 gap. Both are placed at the row's mid height, n2 + n4 / 2.
        final int n5 = n + 7;
        if (this.friendInfo != null) {
            if (!this.friendInfo.finished) {
                this.panel.thirdBgImage.draw(gl, n5, n2 + n4 / 2, 6);
            }
            else {
                this.panel.fourthBgImage.draw(gl, n5, n2 + n4 / 2, 6);
            }
            this.panel.textPaint.setTextSize(15.0f);
            this.panel.textPaint.setColor(-1);
            GlDrawer.getInstance(gl).drawText5(gl, this.friendInfo.label, n5 + this.panel.thirdBgImage.getWidth() + 7, n2 + n4 / 2, 6, this.panel.textPaint);
            // The age shown is server time minus the entry's startTime, drawn 10 in from the right
            // edge.
            CommonUtils.drawGlText(gl, "" + CommonUtils.formatTimeAgo(GameData.getServerTime() - this.friendInfo.startTime), n + n3 - 10, n2 + n4 / 2, 10, this.panel.textPaint);
        }
    }
    
    @Override
    public boolean onTouchEvent2(final MotionEvent motionEvent) {
        // Action 1 is MotionEvent.ACTION_UP. The touch point is tested as a 1x1 rectangle against
        // the row bounds.
        if (motionEvent.getAction() == 1 && Tools.rectIntersects(this.getX(), this.getY(), this.getWidth2(), this.getHeight2(), (int)motionEvent.getX(), (int)motionEvent.getY(), 1, 1)) {
            this.panel.detailLabel = null;
            this.panel.selectedNotice = this;
            if (this.friendInfo != null) {
                this.friendInfo.finished = true;
            }
        }
        // Returns false even on a hit, so the touch is never reported as consumed.
        return false;
    }
    
    @Override
    public void recycle() {
    }
}
