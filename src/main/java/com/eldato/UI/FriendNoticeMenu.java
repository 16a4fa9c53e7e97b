/*
 * Provides a single shared two-tab menu. The notice tab lists NoticeCenter group 1 with a detail
 * panel for the selected entry, and the request tab lists group 2. obtain() resets tabState to 0,
 * so the next draw() loads textures, builds buttons and fills both lists through initViews(),
 * which then sets tabState to 1 or 2 from the static tabMode. Click listeners only flag deletions;
 * draw() removes the flagged view while holding the list's lock, and the static refresh methods
 * rebuild the lists under the same lock. close() clears the shared instance and releases every
 * texture filed under the menu id.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MenuEntry;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Objects;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

public class FriendNoticeMenu extends Widget {
    /**
     * The notice entry shown in the right-hand detail panel; it is set to the first item whenever
     * the notice list is filled, and to a neighbour after a deletion.
     */
    FriendListItemView selectedNotice;
    /**
     * The request entry whose data sendFriendAction reads; close() clears it.
     */
    MessageItemView selectedRequest;

    /**
     * Set by NoticeDeleteListener and consumed by draw() on tab 1, so the list only changes inside
     * the draw pass while the list lock is held.
     */
    boolean pendingNoticeDelete;
    boolean pendingRequestDelete;
    /**
     * The view that draw() removes when pendingNoticeDelete is handled; draw() then clears its
     * friendInfo and nulls this field.
     */
    FriendListItemView deletingNotice;
    MessageItemView deletingRequest;
    /**
     * While overlayShown is true and this is non-null, it is drawn above everything else and
     * receives every touch instead of the menu's own controls.
     */
    public BattleScreen3 overlay;
    public boolean overlayShown;

    /**
     * 0 means the views are not built yet and the next draw() calls initViews(); 1 shows the
     * notice tab and 2 shows the request tab.
     */
    byte tabState;
    private Texture2D backgroundImage,
            closeImage,
            closePressedImage;
    private Button2 closeButton;
    ItemList noticeList;
    private ItemList requestList;
    Texture2D itemBgImage, enterImage, enterPressedImage,
            deleteImage, deletePressedImage,
            noticeTabImage, requestTabImage;
    HelpButton noticeTab, requestTab;
    Texture2D thirdBgImage, fourthBgImage;
    Texture2D messageBg3Image, messageBg4Image;
    private Texture2D detailBgImage;
    private Texture2D extraImage;
    private HelpButton extraView;
    TextLayout detailLabel;
    Paint textPaint;
    private Button2 deleteButton, oneKeyDeleteButton, enterButton;
    private MessageSocketListener helper;

    static final String TAG = FriendNoticeMenu.class.getSimpleName()
            + " ";
    /**
     * The one shared menu; obtain() creates it, recycle() sets it to null, and the static refresh
     * and reset methods act on it only while it exists.
     */
    static FriendNoticeMenu instance;
    /**
     * Set at the start of sendFriendAction and cleared there only on an early return or an
     * exception; while it is true, onTouchEvent2 consumes touches without passing them on.
     */
    boolean sending;
    private Texture2D oneKeyDeleteImagePressed;
    private Texture2D oneKeyDeleteImage;
    private ItemList detailList;
    /**
     * Static, so it must be set through setTabMode before the next draw() after obtain();
     * initViews() reads it, with 1 selecting the notice tab and 2 the request tab.
     */
    private static int tabMode;

    /**
     * Private, so menus are only made through obtain(); the bold fill paint of size 15 draws the
     * tab labels, and its size is raised to 17 for the detail text.
     */
    private FriendNoticeMenu(Context context) {
        super(context);
        textPaint = Tools.createPaint(Paint.Style.FILL, 15);
        textPaint.setFakeBoldText(true);
    }

    /**
     * Reuses the existing menu when there is one. Resetting tabState to 0 makes the next draw()
     * refill both lists from NoticeCenter and reapply tabMode.
     */
    public static FriendNoticeMenu obtain(Context context) {
        if (instance == null) {
            instance = new FriendNoticeMenu(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        instance.tabState = 0;
        return instance;
    }

    public static void setTabMode(int i) {
        tabMode = i;
    }

    /**
     * 发送朋友请求动作
     */
    final void sendFriendAction(int actionId) {
        // Builds the body as a short action id and a UTF session key, then for the four known ids
        // the selected request's friendId, with the reply state added for 2859. The body goes to
        // NetManager with a FriendHttpListener. An unknown id sends an empty body with an empty
        // description; with no selected request, only the id and the key are written.
        try {
            // Set before anything is written so that input is blocked; every early return below
            // and the catch clear it again.
            sending = true;
            String desc = "";
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bao);
            // 为好友祝福
            if (actionId == 2204) {
                dos.writeShort(actionId);
                // writeUTF cannot take null, so a missing session key is written as an empty
                // string.
                dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
                if (selectedRequest != null && selectedRequest.info != null
                        && selectedRequest.info.data != null) {
                    dos.writeInt(selectedRequest.info.data.optInt("friendId"));
                    desc = "发送祝福好友"
                            + selectedRequest.info.data.optString("friendName");
                }
            }
            // 添加好友
            else if (actionId == 2202) {
                dos.writeShort(actionId);
                dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
                if (selectedRequest != null && selectedRequest.info != null
                        && selectedRequest.info.data != null) {
                    dos.writeInt(selectedRequest.info.data.optInt("friendId"));
                    desc = "发送添加"
                            + selectedRequest.info.data.optString("friendName")
                            + "为好友";
                }
            }
            // 接受好友护送邀请
            else if (actionId == 1711) {
                dos.writeShort(actionId);
                dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
                if (selectedRequest != null && selectedRequest.info != null
                        && selectedRequest.info.data != null) {
                    int friendId = selectedRequest.info.data.optInt("friendId");
                    // Escort acceptance is refused locally without sending anything, either when
                    // bellLoaded is already set or when friendId matches a role in escortRoles;
                    // each dialog receives a callback built on this menu.
                    if (GuardFlowerView.bellLoaded) {
                        DialogUtil.showMessage("提示",
                                "您已接受别的玩家的护送请求了！", new SelectedFriendCallback(this));
                        sending = false;
                        return;
                    }
                    // The null check runs on every pass, so a null escortRoles array simply means
                    // no match.
                    for (int i = 0; GameData.getInstance().escortRoles != null
                            && i < GameData.getInstance().escortRoles.length; i++) {
                        if (GameData.getInstance().escortRoles[i].getId() == friendId) {
                            DialogUtil.showMessage("提示", "该好友已经开始护花了！",
                                    new SelectedFriendCallbackAlt(this));
                            sending = false;
                            return;
                        }
                    }
                    dos.writeInt(friendId);
                    desc = "发送接受好友“"
                            + selectedRequest.info.data
                                    .optString("friendName") + "”护花邀请";
                }
            }
            // 回复护送邀请（同意，拒绝）
            else if (actionId == 2859) {
                dos.writeShort(actionId);
                dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
                if (selectedRequest != null && selectedRequest.info != null
                        && selectedRequest.info.data != null) {
                    dos.writeInt(selectedRequest.info.data.optInt("friendId"));
                    // The reply state is written after friendId; the log text treats 0 as a
                    // refusal and any other value as acceptance.
                    int actState = selectedRequest.info.data.optInt("actstate");
                    dos.writeInt(actState);
                    DebugLog.logVerbose(TAG, "接受的状态：" + actState
                            + "邀请者的id："
                            + selectedRequest.info.data.optInt("friendId"));
                    desc = selectedRequest.info.data
                            .optString("friendName")
                            + "的邀请！"
                            + (actState == 0 ? "==》拒绝" : "==》接受");
                }
            }
            DebugLog.logCall(TAG, "sendData", desc);

            FriendHttpListener listener = new FriendHttpListener(this);
            // The item is captured now, so changing the selection before the reply arrives does
            // not change which request view the listener holds.
            listener.itemView = selectedRequest;
            NetManager
                    .send(actionId, bao.toByteArray(), listener, desc, false, true);
        } catch (Exception e) {
            // Any failure while writing or sending clears the flag, so the menu accepts touches
            // again.
            sending = false;
            e.printStackTrace();
        }
    }

    public static FriendNoticeMenu getInstance() {
        return instance;
    }

    /**
     * The group id under which this menu's ResourcePool textures are filed; recycle() releases
     * both this id and its negation.
     */
    public static int getMenuId() {
        return 1051;
    }

    /**
     * Does nothing before the lists exist. Otherwise it refills the notice list from group 1 under
     * the same lock that draw() uses for deletions.
     */
    public static void refreshNotices() {
        if (instance != null && instance.noticeList != null) {
            synchronized (instance.noticeList) {
                instance.noticeList.clearChildren();
                instance.selectedNotice = null;
                // Clearing the detail layout makes draw() rebuild it for the new first item on the
                // next frame.
                instance.detailLabel = null;
                instance.detailList = null;
                Vector list = NoticeCenter.getInstance().getMessages(1);
                for (int i = 0; list != null && i < list.size(); i++) {
                    FriendListItemView item = new FriendListItemView(Objects
                            .requireNonNull(instance),
                            instance.getContext(), (MenuEntry) list.elementAt(i));
                    instance.noticeList.addChild(item);
                    if (i == 0) {
                        instance.selectedNotice = item;
                    }
                }
            }
        }
    }

    /**
     * Refills the request list from group 2 under the lock that draw() takes for request
     * deletions; selectedRequest is left as it is.
     */
    public static void refreshRequests() {
        if (instance != null && instance.requestList != null) {
            synchronized (instance.requestList) {
                instance.requestList.clearChildren();
                Vector list = NoticeCenter.getInstance().getMessages(2);
                for (int i = 0; list != null && i < list.size(); i++) {
                    MessageItemView item = new MessageItemView(Objects
                            .requireNonNull(instance),
                            instance.getContext(), (MenuEntry) list.elementAt(i));
                    instance.requestList.addChild(item);
                }
            }
        }
    }

    /**
     * Drops the socket helper and recycles the menu, which sets instance to null. NoticeCenter is
     * emptied even when no menu exists.
     */
    public static void resetAll() {
        if (instance != null) {
            instance.helper = null;
            instance.recycle();
        }
        NoticeCenter.getInstance().clearAll();
    }

    private void initViews() {
        // Textures and buttons are created only once per menu, guarded by backgroundImage, while
        // the lists below are refilled on every call.
        if (backgroundImage == null) {
            backgroundImage = ResourcePool.getTexture(
                    "/ui/menu_mesbg01.png", getMenuId());
            // Centers the menu on the view; for example, an 800-wide view and a 600-wide
            // background give x = 100.
            setPosition(
                    (GlDrawer.getViewWidth() - backgroundImage.getWidth()) / 2,
                    (GlDrawer.getViewHeight() - backgroundImage
                            .getHeight()) / 2);
            setSize(backgroundImage.getWidth(), backgroundImage.getHeight());

            closeImage = ResourcePool.getTexture("/btn/menu_close.png",
                    getMenuId());
            closePressedImage = ResourcePool.getTexture(
                    "/btn/menu_closepress.png", getMenuId());
            closeButton = new Button2(getContext());
            closeButton.setNormalBackground(closeImage);
            closeButton.setFocusBackground(closePressedImage);
            closeButton.setClickListener(new CloseListener2(this));

            itemBgImage = ResourcePool.getTexture(
                    "/ui/menu_mesbg05.png", getMenuId());

            enterImage = ResourcePool.getTexture(
                    "/btn/menu_btn01.png", getMenuId());
            enterPressedImage = ResourcePool.getTexture(
                    "/btn/menu_btn01press.png", getMenuId());
            deleteImage = ResourcePool.getTexture(
                    "/btn/menu_btn04r.png", getMenuId());
            deletePressedImage = ResourcePool.getTexture(
                    "/btn/menu_btn04rpress.png", getMenuId());

            noticeTabImage = ResourcePool.getTexture("/ui/menu_bg30.png",
                    getMenuId());
            requestTabImage = ResourcePool.getTexture(
                    "/ui/menu_bg31.png", getMenuId());
            noticeTab = new HelpButton(getContext());
            noticeTab.setImage(noticeTabImage);
            noticeTab.setTouchListener(new NoticeTabTouchListener(this));
            requestTab = new HelpButton(getContext());
            requestTab.setImage(requestTabImage);
            requestTab.setTouchListener(new RequestTabTouchListener(this));

            thirdBgImage = ResourcePool.getTexture(
                    "/ui/menu_mesico01.png", getMenuId());
            fourthBgImage = ResourcePool.getTexture(
                    "/ui/menu_mesico02.png", getMenuId());
            messageBg3Image = ResourcePool.getTexture(
                    "/ui/menu_mesbg03.png", getMenuId());
            messageBg4Image = ResourcePool.getTexture(
                    "/ui/menu_mesbg04.png", getMenuId());
            detailBgImage = ResourcePool.getTexture(
                    "/ui/menu_mesbg02.png", getMenuId());

            deleteButton = new Button2(getContext());
            deleteButton.setNormalBackground(deleteImage);
            deleteButton.setFocusBackground(deletePressedImage);
            deleteButton.setText("删除");
            deleteButton.setClickListener(new NoticeDeleteListener(this));

            enterButton = new Button2(getContext());
            enterButton.setNormalBackground(enterImage);
            enterButton.setFocusBackground(enterPressedImage);
            enterButton.setText("进入");
            enterButton.setClickListener(new NoticeEnterListener(this));

            oneKeyDeleteImage = ResourcePool.getTexture(
                    "/btn/menu_btn03.png", getMenuId());
            oneKeyDeleteImagePressed = ResourcePool.getTexture(
                    "/btn/menu_btn03press.png", getMenuId());
            if (oneKeyDeleteButton == null) {
                oneKeyDeleteButton = new Button2(getContext());
                oneKeyDeleteButton.setNormalBackground(oneKeyDeleteImage);
                oneKeyDeleteButton.setFocusBackground(oneKeyDeleteImagePressed);
                oneKeyDeleteButton.setText("一键删除");
                oneKeyDeleteButton.setClickListener(new DeleteAllNoticeClick(
                        this));
            }
        }
        // The list sizes depend on getWidth2/getHeight2 and on oneKeyDeleteImage, so the lists
        // must be filled after the block above has set the size and loaded the textures.
        initNoticeList();
        initRequestList();
        // 根据传来的标签来显示通知还是请求
        if (tabMode == 1) {
            // requestTabImage is the look of whichever tab is active and noticeTabImage the look
            // of the inactive one, matching the tab touch listeners. For any other tabMode,
            // tabState stays 0 and draw() calls this method again on the next frame.
            noticeTab.setImage(requestTabImage);
            requestTab.setImage(noticeTabImage);
            tabState = 1;
        } else if (tabMode == 2) {
            requestTab.setImage(requestTabImage);
            noticeTab.setImage(noticeTabImage);
            tabState = 2;
        }
    }

    private void initNoticeList() {
        if (noticeList == null) {
            noticeList = new ItemList(getContext());
            // The list sits 15 px in and 50 px down from the menu's corner.
            noticeList.setPosition(getX() + 15, getY() + 50);
            noticeList.setSpacing(5);
            // The list takes half of the inner width; for example, a 600-wide menu gives (600 - 30
            // - 8) / 2 = 281. The height leaves 5 px plus the one-key delete button and a 20 px
            // margin below the list.
            noticeList.setSize((getWidth2() - 15 * 2 - 8) / 2, getHeight2()
                    - 50 - 20 - oneKeyDeleteImage.getHeight() - 5);
            noticeList.setOrientation(0);
        } else {
            noticeList.clearChildren();
        }
        Vector list = NoticeCenter.getInstance().getMessages(1);
        for (int i = 0; list != null && i < list.size(); i++) {
            FriendListItemView item = new FriendListItemView(this,
                    getContext(), (MenuEntry) list.elementAt(i));
            noticeList.addChild(item);
            if (i == 0) {
                selectedNotice = item;
            }
        }
    }

    private void initRequestList() {
        if (requestList == null) {
            requestList = new ItemList(getContext());
            requestList.setPosition(getX() + 15, getY() + 60);
            // The request list spans the full inner width, for example 600 - 30 = 570, and leaves
            // 95 px for its top offset and bottom margin.
            requestList.setSize(getWidth2() - 15 * 2,
                    getHeight2() - 60 - 35);
            requestList.setOrientation(0);
        } else {
            requestList.clearChildren();
        }
        Vector list = NoticeCenter.getInstance().getMessages(2);
        for (int i = 0; list != null && i < list.size(); i++) {
            MessageItemView item = new MessageItemView(this, getContext(),
                    (MenuEntry) list.elementAt(i));
            requestList.addChild(item);
        }
    }

    /**
     * Each frame, draws in this order: the background, the close button, both tabs with their
     * counts, the active tab's content and finally any overlay. Positions are recomputed on every
     * frame from getX/getY.
     */
    @Override
    public void draw(GL10 gl) {
        if (isShown()) {
            // True on the first frame after obtain(), and on every frame while tabMode is not 1 or
            // 2.
            if (tabState == 0) {
                initViews();
            }
            if (backgroundImage != null) {
                backgroundImage.draw(gl, getX(), getY(), 20);
            }
            if (closeButton != null) {
                // The close button is pinned to the top-right corner of the menu.
                closeButton.setPosition(
                        getX() + getWidth2() - closeButton.getWidth2(),
                        getY());
                closeButton.draw(gl);
                if (extraView != null) {
                    int tempX = closeButton.getX() - 20
                            - extraView.getWidth2();
                    int tempY = closeButton.getY() + 7;
                    extraImage.draw(gl, tempX, tempY, 20);
                    extraView.setPosition(tempX, tempY);
                    extraView.draw(gl);
                }
            }
            if (noticeTab != null && requestTab != null) {
                // The notice tab sits at the menu's corner plus (15, 12), and the request tab 5 px
                // to its right.
                int _X = getX() + 15;
                int _Y = getY() + 12;
                noticeTab.setPosition(_X, _Y);
                noticeTab.draw(gl);
                textPaint.setColor(-1);
                textPaint.setTextSize(15f);
                // When the group has entries the label carries the count, for example "通知(3)";
                // otherwise only the plain name is drawn, centered on the tab.
                Vector vector = NoticeCenter.getInstance().getMessages(1);
                if (vector != null && vector.size() > 0) {
                    String label1 = "通知(" + vector.size() + ")";
                    GlDrawer.getInstance(gl).drawText5(gl, label1,
                            _X + noticeTab.getWidth2() / 2,
                            _Y + noticeTab.getHeight2() / 2,
                            3, textPaint);
                } else {
                    GlDrawer.getInstance(gl).drawText5(gl, "通知",
                            _X + noticeTab.getWidth2() / 2,
                            _Y + noticeTab.getHeight2() / 2,
                            3, textPaint);
                }
                int request5th_X = (noticeTab.getX() + noticeTab.getWidth2())
                        + 5;
                int request5th_Y = noticeTab.getY();
                requestTab.setPosition(request5th_X, request5th_Y);
                requestTab.draw(gl);
                Vector vector1 = NoticeCenter.getInstance().getMessages(2);
                if (vector1 != null && vector1.size() > 0) {
                    String label2 = "请求" + "(" + vector1.size() + ")";
                    GlDrawer.getInstance(gl).drawText5(gl, label2,
                            request5th_X + requestTab.getWidth2() / 2,
                            request5th_Y + requestTab.getHeight2() / 2,
                            3, textPaint);
                } else {
                    String label2 = "请求";
                    GlDrawer.getInstance(gl).drawText5(gl, label2,
                            request5th_X + requestTab.getWidth2() / 2,
                            request5th_Y + requestTab.getHeight2() / 2,
                            3, textPaint);
                }
            }
            if (tabState == 1) {
                // The lock is the one refreshNotices takes, so a rebuild cannot interleave with
                // the removal and reselection below.
                synchronized (noticeList) {
                    if (pendingNoticeDelete) {
                        // 删除通知后选中相邻的一条
                        if (noticeList != null) {
                            // The index is found before the removal so that a neighbour can be
                            // chosen afterwards.
                            int index = -1;
                            for (int i = 0; i < noticeList.getChildCount(); i++) {
                                if (deletingNotice == noticeList.getChild(i)) {
                                    index = i;
                                    break;
                                }
                            }
                            noticeList.removeChild(deletingNotice);
                            // The removed view no longer refers to the entry that NoticeCenter
                            // already dropped.
                            deletingNotice.friendInfo = null;
                            deletingNotice = null;
                            // Clearing the layout makes the detail panel rebuild its text for the
                            // new selection.
                            detailLabel = null;
                            // For example, removing C at index 2 from [A, B, C] selects B, and
                            // removing A at index 0 selects the new first child, B. When the
                            // previous slot is empty, index + 1 is tried instead.
                            if (index - 1 >= 0) {
                                Widget ob = noticeList.getChild(index - 1);
                                if (ob != null) {
                                    selectedNotice = (FriendListItemView) ob;
                                } else {
                                    ob = noticeList.getChild(index + 1);
                                    if (ob != null) {
                                        selectedNotice = (FriendListItemView) ob;
                                    }
                                }
                            } else if (index - 1 == -1) {
                                Widget ob = noticeList.getChild(0);
                                if (ob != null) {
                                    selectedNotice = (FriendListItemView) ob;
                                }
                            }
                        }
                        pendingNoticeDelete = false;
                    }
                }
                if (noticeList != null) {
                    noticeList.draw(gl);
                    if (oneKeyDeleteButton != null) {
                        // The one-key delete button is centered under the notice list, 5 px below
                        // it.
                        int x = noticeList.getX() + noticeList.getWidth2()
                                / 2 - oneKeyDeleteButton.getWidth2() / 2;
                        int y = noticeList.getY() + noticeList.getHeight2() + 5;
                        oneKeyDeleteButton.setPosition(x, y);
                        oneKeyDeleteButton.draw(gl);
                    }

                    if (detailBgImage != null) {
                        // The detail panel is right-aligned with a 15 px margin, 45 px below the
                        // menu's top.
                        int detailBg_x = getX() + getWidth2() - 15
                                - detailBgImage.getWidth();
                        int detailBg_y = getY() + 45;
                        detailBgImage.draw(gl, detailBg_x, detailBg_y,
                                20);
                        if (selectedNotice != null) {
                            int third_x = detailBg_x + 20;
                            int third_y = detailBg_y + 15;
                            // Panel contents are drawn only for an entry whose finished flag is
                            // set.
                            if (selectedNotice.friendInfo != null
                                    && selectedNotice.friendInfo.finished) {
                                fourthBgImage.draw(gl, third_x,
                                        third_y, 20);
                                textPaint.setColor(-1);
                                GlDrawer.getInstance(gl).drawText5(gl,
                                        selectedNotice.friendInfo.label,
                                        third_x + thirdBgImage.getWidth() + 7,
                                        third_y + thirdBgImage.getHeight() / 2,
                                        6,
                                        textPaint);
                                // The age is the server time minus the entry's startTime,
                                // formatted by formatTimeAgo and placed near the panel's right
                                // edge.
                                CommonUtils.drawGlText(
                                        gl,
                                        ""
                                                + CommonUtils
                                                        .formatTimeAgo(GameData
                                                                .getServerTime()
                                                                - selectedNotice.friendInfo.startTime),
                                        detailBgImage.getWidth() + detailBg_x
                                                - 20, third_y
                                                + thirdBgImage.getHeight() / 2,
                                        10,
                                        textPaint);
                                if (!CommonUtils
                                        .isNullOrEmpty(selectedNotice.friendInfo.text)) {
                                    // The layout is built once per selection. It is first sized to
                                    // the visible area so the text can be laid out, then resized
                                    // to the text's total height and placed in a list of the
                                    // visible size that clips it. For example, a 400-high panel
                                    // with a 40-high icon gives a height of 400 - 30 - 40 - 80 =
                                    // 250.
                                    if (detailLabel == null) {
                                        textPaint.setTextSize(17f);
                                        int fourth_y = third_y
                                                + fourthBgImage.getHeight() + 15;
                                        int notice_w = detailBgImage.getWidth()
                                                - 40;
                                        int notice_h = detailBg_y
                                                + detailBgImage.getHeight()
                                                - fourth_y - 80;
                                        detailLabel = new TextLayout(
                                                getContext(), textPaint,
                                                getMenuId());
                                        detailLabel.setSize(notice_w - 10,
                                                notice_h);
                                        detailLabel
                                                .addText(
                                                        selectedNotice.friendInfo.text,
                                                        "|", -1);
                                        detailLabel
                                                .setSize(notice_w - 10,
                                                        detailLabel
                                                                .getTotalHeight());

                                        detailList = new ItemList(
                                                getContext());
                                        detailList.setSize(notice_w, notice_h);
                                        detailList.setOrientation(0);
                                        detailList.setPosition(third_x,
                                                fourth_y);
                                        detailList.addChild(detailLabel);
                                        detailLabel.setClipArea(detailList);
                                    }
                                    if (detailList != null) {
                                        detailList.draw(gl);
                                    }
                                }
                                if (deleteButton != null) {
                                    // The button row sits 15 px above the panel's bottom. The
                                    // delete button is centered when it is alone.
                                    int buttonY = detailBg_y
                                            + detailBgImage.getHeight() - 15
                                            - deleteButton.getHeight2();
                                    int buttonX = detailBg_x
                                            + detailBgImage.getWidth() / 2
                                            - deleteButton.getWidth2() / 2;

                                    // When a second button is shown (the entry's own menuButton,
                                    // or the enter button for a positive rank with no sub-id
                                    // table), the pair splits around the center with 10 px on each
                                    // side. For example, a center of 440 puts the left button's
                                    // right edge at 430 and the delete button at 450.
                                    int nRank = (selectedNotice.friendInfo.rank);
                                    if (selectedNotice.friendInfo.menuButton != null) {
                                        int leftX = detailBg_x
                                                + detailBgImage.getWidth() / 2
                                                - 10
                                                - selectedNotice.friendInfo.menuButton
                                                        .getWidth2();
                                        buttonX = detailBg_x
                                                + detailBgImage.getWidth() / 2
                                                + 10;
                                        selectedNotice.friendInfo.menuButton
                                                .setVisible(true);
                                        selectedNotice.friendInfo.menuButton
                                                .setPosition(leftX, buttonY);
                                        selectedNotice.friendInfo.menuButton
                                                .draw(gl);
                                    } else if (nRank > 0) {
                                        // A non-null sub-id table hides the enter button; with no
                                        // such table it is shown beside the delete button.
                                        int[][] nRank2 = FunctionMenu
                                                .getInstance()
                                                .getFunctionSubIds(nRank);
                                        if (nRank2 == null) {
                                            int leftX = detailBg_x
                                                    + detailBgImage.getWidth()
                                                    / 2
                                                    - 10
                                                    - enterButton.getWidth2();
                                            buttonX = detailBg_x
                                                    + detailBgImage.getWidth()
                                                    / 2 + 10;
                                            enterButton.setVisible(true);
                                            enterButton.setPosition(leftX, buttonY);
                                            enterButton.draw(gl);
                                        } else {
                                            enterButton.setVisible(false);
                                        }
                                    } else {
                                        enterButton.setVisible(false);
                                    }
                                    deleteButton.setPosition(buttonX, buttonY);
                                    deleteButton.draw(gl);
                                }
                            }
                        }
                    }
                }
            } else if (tabState == 2) {
                // Request deletions are applied under the lock that refreshRequests takes; no
                // replacement selection is made.
                synchronized (requestList) {
                    if (pendingRequestDelete) {
                        if (requestList != null) {
                            requestList.removeChild(deletingRequest);
                            deletingRequest.info = null;
                            deletingRequest = null;
                        }
                        pendingRequestDelete = false;
                    }
                }
                if (requestList != null) {
                    requestList.draw(gl);
                }
            }

            // Drawn last so that it covers the menu.
            if (overlayShown && overlay != null) {
                overlay.drawOverlay(0, 0, gl);
                overlay.drawFrame(0, 0, gl);
            }
        }

    }

    /**
     * Returns false only while the menu is hidden; otherwise it consumes every event. Each control
     * sees the event only when every control checked before it declined it.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (!isShown()) {
            return false;
        }
        if (!sending) {
            // While the overlay is shown it alone receives touches.
            if (overlayShown) {
                if (overlay != null && overlay.handleTouch(event)) {
                }
            } else {
                // The order is: close button, extra view, notice tab, request tab, then the active
                // tab's own controls.
                if ((closeButton == null || !closeButton.onTouchEvent2(event))
                        && (extraView == null || !extraView
                                .onTouchEvent2(event))) {
                    if (noticeTab == null || !noticeTab.onTouchEvent2(event)) {
                        if (requestTab == null
                                || !requestTab.onTouchEvent2(event)) {
                            if (tabState == 1) {
                                if (oneKeyDeleteButton == null
                                        || !oneKeyDeleteButton.onTouchEvent2(event)) {
                                    // The notice list receives the event only when the touch point
                                    // falls inside its rectangle, tested as a 1 × 1 rectangle.
                                    if (noticeList != null
                                            && Tools.rectIntersects(
                                                    noticeList.getX(),
                                                    noticeList.getY(),
                                                    noticeList.getWidth2(),
                                                    noticeList.getHeight2(),
                                                    (int) event.getX(),
                                                    (int) event.getY(), 1, 1)) {
                                        noticeList.onTouchEvent2(event);
                                    }
                                    // As in draw(), the detail buttons respond only for a finished
                                    // entry. The entry's menuButton, when present, takes the place
                                    // of the enter button, and the detail list gets whatever the
                                    // buttons decline.
                                    if (selectedNotice != null
                                            && selectedNotice.friendInfo != null
                                            && selectedNotice.friendInfo.finished) {
                                        if (deleteButton == null
                                                || !deleteButton
                                                        .onTouchEvent2(event)) {
                                            if (selectedNotice.friendInfo.menuButton != null
                                                    ? !selectedNotice.friendInfo.menuButton
                                                            .onTouchEvent2(event)
                                                    : enterButton == null
                                                            || !enterButton
                                                                    .onTouchEvent2(event)) {
                                                if (detailList != null) {
                                                    detailList.onTouchEvent2(event);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (tabState == 2 && requestList != null) {
                                requestList.onTouchEvent2(event);
                            }
                        }
                    }
                }
            }
            return true;
        }
        return true;
    }

    @Override
    public void recycle() {
        // Releases textures and clears groups for both the menu id and its negation, then drops
        // the shared instance so that the next obtain() builds a fresh menu.
        App.getInstance().getGameView().releaseTextures(getMenuId());
        App.getInstance().getGameView().releaseTextures(-getMenuId());
        App.getInstance().getGameView().clearGroup(getMenuId());
        App.getInstance().getGameView().clearGroup(-getMenuId());
        instance = null;
    }

    @Override
    public void close() {
        // Works on the static instance. Clearing the lists and selections before recycle() leaves
        // nothing that points at the released views.
        instance.setRemoved(true);
        FunctionMenu.sceneId = getGravity();
        instance.selectedRequest = null;
        instance.selectedNotice = null;
        instance.noticeList = null;
        instance.requestList = null;
        instance.pendingNoticeDelete = false;
        instance.pendingRequestDelete = false;
        instance.deletingNotice = null;
        instance.deletingRequest = null;
        recycle();
        // The same function id is looked up below to update its icon.
        FunctionMenu.getInstance().setFunctionLocked(51, false);
        Vector vector = NoticeCenter.getInstance().getMessages(1);
        boolean isHave = false;
        // Every entry's running flag is cleared. isHave becomes true when any notice is unfinished
        // or when any request exists.
        for (int i = 0; vector != null && i < vector.size(); i++) {
            ((MenuEntry) vector.elementAt(i)).running = false;
            DebugLog.logVerbose(TAG, "vector.elementAt(" + i + ")=>"
                    + ((MenuEntry) vector.elementAt(i)).finished);
            if (!((MenuEntry) vector.elementAt(i)).finished) {
                isHave = true;
            }
        }
        if (vector != null) {
            DebugLog.logVerbose(TAG, "isHave 1=>" + isHave);
        }

        Vector vector1 = NoticeCenter.getInstance().getMessages(2);
        if (vector1 != null) {
            DebugLog.logVerbose(TAG, "vector.size() 2=>" + vector1.size());
        }
        for (int i = 0; vector1 != null && i < vector1.size(); i++) {
            ((MenuEntry) vector1.elementAt(i)).running = false;
        }

        if (vector1 != null) {
            DebugLog.logVerbose(TAG, "isHave 3=>" + isHave);
        }

        if (vector1 != null && vector1.size() > 0) {
            isHave = true;
        }
        DebugLog.logVerbose(TAG, "isHave =>" + isHave);

        // When nothing is left to act on, the function icon is marked as not unlocked.
        if (!isHave) {
            IconButton iconButton = FunctionMenu.getInstance().findFunction(51);
            if (iconButton != null) {
                iconButton.unlocked = false;
            }
        }
    }

    /**
     * Creates one MessageSocketListener bound to this menu on first use; resetAll() drops it.
     */
    public MessageSocketListener getHelper() {
        if (helper == null) {
            helper = new MessageSocketListener(this);
        }
        return helper;
    }
}
