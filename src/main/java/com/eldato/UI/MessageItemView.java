/*
 * Row for one pending request in the friend notice panel, built from a MenuEntry. The entry's
 * count holds the request code, and its data JSON supplies the icon number, names and button
 * captions. The constructor loads the icon and creates each button only when its caption is
 * non-empty, wiring them to LeftButtonClick and RightButtonClick. draw lays out the background,
 * icon and a coloured message built per code, then places the buttons from the right edge
 * leftwards. Touches go only to the buttons.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MenuEntry;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

class MessageItemView extends Widget
{
    private Texture2D icon;
    MenuEntry info;
    /**
     * Built on first draw and reused for codes 2204, 2202 and 1711; code 2859 rebuilds it every
     * frame.
     */
    private TextLayout nameText;
    private Button2 leftButton;
    private Button2 rightButton;
    final FriendNoticeMenu panel;
    /**
     * Points to this row, for the click handlers to store as the panel's selected or deleting
     * request.
     */
    MessageItemView self;
    
    public MessageItemView(final FriendNoticeMenu panel, final Context context, final MenuEntry info) {
        super(context);
        this.self = this;
        this.panel = panel;
        this.info = info;
        // A null info leaves the row at its default size with no icon or buttons.
        if (this.info != null) {
            if (this.info.data != null) {
                // The icon path comes from iconNum, which MessageSocketListener sets to 43, 25 or
                // 74. An empty path leaves icon null.
                final String iconPath = FunctionMenu.getIconPath(this.info.data.optInt("iconNum"));
                if (!CommonUtils.isNullOrEmpty(iconPath)) {
                    this.icon = ResourcePool.getTexture(iconPath, FriendNoticeMenu.getMenuId());
                }
                final String optString = this.info.data.optString("leftBtn");
                if (!CommonUtils.isNullOrEmpty(optString)) {
                    (this.leftButton = new Button2(this.getContext())).setNormalBackground(panel.enterImage);
                    this.leftButton.setFocusBackground(panel.enterPressedImage);
                    this.leftButton.setText(optString);
                    this.leftButton.setClickListener(new LeftButtonClick(this));
                }
                // A missing or empty caption means no right button. 2204 requests from
                // MessageSocketListener set rightBtn empty, so they get only a left button.
                final String optString2 = this.info.data.optString("rightBtn");
                if (!CommonUtils.isNullOrEmpty(optString2)) {
                    (this.rightButton = new Button2(this.getContext())).setNormalBackground(panel.deleteImage);
                    this.rightButton.setFocusBackground(panel.deletePressedImage);
                    this.rightButton.setText(optString2);
                    this.rightButton.setClickListener(new RightButtonClick(this));
                }
            }
            // Width is always the background's, and height is the larger of the background and
            // icon heights. For example, a 70-high background and an 80-high icon give an 80-high
            // row.
            if (this.icon != null) {
                if (panel.itemBgImage.getHeight() >= this.icon.getHeight()) {
                    this.setSize(panel.itemBgImage.getWidth(), panel.itemBgImage.getHeight());
                }
                else {
                    this.setSize(panel.itemBgImage.getWidth(), this.icon.getHeight());
                }
            }
            else {
                this.setSize(panel.itemBgImage.getWidth(), panel.itemBgImage.getHeight());
            }
        }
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
        // The background is centred vertically in the row. With a row height of 80 and a
        // background of 70, it starts 5 below the row top.
        final int n5 = n2 + (n4 - this.panel.itemBgImage.getHeight()) / 2;
        this.panel.itemBgImage.draw(gl, n, n5, 20);
        if (this.icon != null) {
            this.icon.draw(gl, n + 1, n2 + n4 / 2, 6);
        }
        // The message text column starts 85 to the right of the row's left edge.
        final int n6 = n + 85;
        final StringBuffer sb = new StringBuffer();
        sb.append("");
        this.panel.textPaint.setTextSize(15.0f);
        if (this.info != null) {
            if (this.info.count == 2204) {
                if (this.info.data != null) {
                    final int n7 = n5 + 8;
                    if (this.nameText == null) {
                        sb.append("\u597d\u53cb").append("<0xff9afc00>").append(this.info.data.opt("friendName")).append("</>").append("\u795d\u798f\u4e86\u4f60");
                        final int fontHeight = Tools.getFontHeight(this.panel.textPaint);
                        (this.nameText = new TextLayout(this.getContext(), this.panel.textPaint, FriendNoticeMenu.getMenuId())).setSize(300, fontHeight);
                        this.nameText.addText(sb.toString(), "|", -1);
                    }
                    if (this.nameText != null) {
                        this.nameText.setPosition2(n6, n7);
                        this.nameText.drawPart(gl, 0);
                    }
                    // The send-time caption uses the request's age, server time minus startTime,
                    // drawn 33 below the background top.
                    CommonUtils.drawGlText(gl, "\u53d1\u9001\u65f6\u95f4\uff1a" + CommonUtils.formatTimeAgo(GameData.getServerTime() - this.info.startTime), n6, n5 + 33, 20, this.panel.textPaint);
                }
            }
            else if (this.info.count == 2202) {
                if (this.info.data != null) {
                    final int n8 = n5 + 8;
                    if (this.nameText == null) {
                        sb.append("<0xff9afc00>").append(this.info.data.opt("friendName")).append("</>").append("\u52a0\u4f60\u4e3a\u597d\u53cb\uff0c\u662f\u5426\u52a0TA\u4e3a\u597d\u53cb\uff1f");
                        final int fontHeight2 = Tools.getFontHeight(this.panel.textPaint);
                        (this.nameText = new TextLayout(this.getContext(), this.panel.textPaint, FriendNoticeMenu.getMenuId())).setSize(300, fontHeight2);
                        this.nameText.addText(sb.toString(), "|", -1);
                    }
                    if (this.nameText != null) {
                        this.nameText.setPosition2(n6, n8);
                        this.nameText.drawPart(gl, 0);
                    }
                    CommonUtils.drawGlText(gl, "\u53d1\u9001\u65f6\u95f4\uff1a" + CommonUtils.formatTimeAgo(GameData.getServerTime() - this.info.startTime), n6, n5 + 33, 20, this.panel.textPaint);
                }
            }
            else if (this.info.count == 1711) {
                if (this.info.data != null) {
                    final int n9 = n5 + 8;
                    if (this.nameText == null) {
                        sb.append("<0xffff0000>");
                        sb.append(this.info.data.opt("friendName"));
                        sb.append("</>");
                        // escortName is present only when the 1711 event carried an escort id, and
                        // it selects the escort-specific wording.
                        if (this.info.data.opt("escortName") != null) {
                            sb.append("\u5411\u4f60\u53d1\u9001\u534f\u52a9\u62a4\u9001<0xffff0000>" + this.info.data.opt("escortName") + "</>\u8bf7\u6c42\uff0c\u662f\u5426\u63a5\u53d7\uff1f");
                        }
                        else {
                            sb.append("\u5411\u4f60\u53d1\u9001\u534f\u52a9\u62a4\u82b1\u8bf7\u6c42\uff0c\u662f\u5426\u63a5\u53d7\uff1f");
                        }
                        final int fontHeight3 = Tools.getFontHeight(this.panel.textPaint);
                        (this.nameText = new TextLayout(this.getContext(), this.panel.textPaint, FriendNoticeMenu.getMenuId())).setSize(300, fontHeight3 * 2);
                        this.nameText.addText(sb.toString(), "|", -1);
                    }
                    if (this.nameText != null) {
                        this.nameText.setPosition2(n6, n9);
                        this.nameText.drawPart(gl, 0);
                    }
                }
            }
            else if (this.info.count == 2859 && this.info.data != null) {
                // rebuilt every frame so the remaining invitation time stays current
                final int n10 = n5 + 8;
                sb.append("<0xff16eb0f>");
                sb.append(this.info.data.opt("friendName"));
                sb.append("</>");
                sb.append("\u9080\u8bf7\u4f60\u4e00\u540c\u95ef\u8361\u4f17\u751f\u5854\uff0c\u662f\u5426\u63a5\u53d7\uff1f");
                // The extra line is added only while GameContext2 holds a tower invite; the "|"
                // matches the separator passed to addText.
                if (GameContext2.getTowerInvite() != null) {
                    sb.append("|" + GameContext2.getTowerInvite().getTimeText(1) + "\u540e<0xffde2c06>\u9080\u8bf7\u65e0\u6548</>\uff01");
                }
                // Two font lines tall, to fit the optional extra line.
                final int n11 = Tools.getFontHeight(this.panel.textPaint) * 2;
                (this.nameText = new TextLayout(this.getContext(), this.panel.textPaint, FriendNoticeMenu.getMenuId())).setSize(300, n11);
                this.nameText.addText(sb.toString(), "|", -1);
                if (this.nameText != null) {
                    this.nameText.setPosition2(n6, n10);
                    this.nameText.drawPart(gl, 0);
                }
            }
        }
        // Buttons go right to left, starting 5 in from the right edge and centred vertically, with
        // an 18 gap when both exist. For example, with x 0, width 500 and 60-wide buttons, the
        // right button sits at 435 and the left at 435 - 18 - 60 = 357.
        int n12 = n + n3 - 5;
        if (this.rightButton != null) {
            n12 -= this.rightButton.getWidth2();
            this.rightButton.setPosition(n12, (n4 - this.rightButton.getHeight2()) / 2 + n2);
            this.rightButton.draw(gl);
        }
        if (this.leftButton != null) {
            if (this.rightButton != null) {
                n12 -= 18;
            }
            final int n13 = n12 - this.leftButton.getWidth2();
            this.leftButton.setPosition(n13, (n4 - this.leftButton.getHeight2()) / 2 + n2);
            this.leftButton.draw(gl);
        }
    }
    
    @Override
    public boolean onTouchEvent2(final MotionEvent motionEvent) {
        // The left button gets the event first; the right one is asked only when the left does not
        // consume it.
        return (this.leftButton != null && this.leftButton.onTouchEvent2(motionEvent)) || (this.rightButton != null && this.rightButton.onTouchEvent2(motionEvent));
    }
    
    @Override
    public void recycle() {
    }
}
