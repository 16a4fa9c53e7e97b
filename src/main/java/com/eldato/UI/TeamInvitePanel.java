/*
 * Draws and handles the team panel, which holds a team list, a refresh button, and a name field
 * with a link that opens a friend picker. It also has invite and create buttons. The panel builds
 * itself lazily: enter sets the init state, and the next draw loads textures and builds widgets
 * before switching to the ready state. An invite goes through owner.sendInvite only for a name
 * that matches a friend from setFriends, and while inviteRequest holds a countdown the invite
 * button shows the time left. Touches are offered to the child widgets in a fixed order, and the
 * first that consumes one wins.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

class TeamInvitePanel extends Widget implements ClickListener {
    /**
     * Hit rectangle of the friend-list link as x, y, width and height. It is computed once on the
     * first ready draw and reused for touch tests.
     */
    int[] buttonBounds;
    /**
     * Holds either stateInit or stateReady; when draw sees stateInit, it builds the panel.
     */
    private byte state;

    ItemList teamList;

    HelpButton refreshButton;

    private byte stateInit = 0;

    private byte stateReady = 1;
    /**
     * True while a touch is on the friend-list link, which is then drawn in its highlight color.
     */
    boolean selected = false;

    /**
     * Friends offered for invitation, set by setFriends. While this is null the picker cannot open
     * and no name matches.
     */
    private CardItem[] friends;
    /**
     * Friend picker overlay. While it is non-null it is drawn last and gets touches before the
     * rest of the panel.
     */
    FriendPanel friendPanel;
    /**
     * Countdown of a sent invite. While it is non-null, new invites are refused and the invite
     * button shows the countdown.
     */
    public CountdownTimer inviteRequest;
    final GameContext2 owner;
    private GLEditText nameInput;
    private Button2 inviteButton;
    private Button2 createButton;
    private Texture2D btnImage;
    private Texture2D btnPressImage;
    private Texture2D btnTiledImage;
    private Texture2D btnPressTiledImage;

    /**
     * The constructor calls enter, so a new panel plays the enter sound and starts in the init
     * state.
     */
    TeamInvitePanel(GameContext2 gameContext2, Context context) {
        super(context);
        this.owner = gameContext2;
        enter();
    }

    /**
     * Linear search for the first friend whose name equals name exactly. It returns null for a
     * null list, for a null or empty name, or when nothing matches.
     */
    private CardItem findFriendByName(String name) {
        int index = 0;
        while (true) {
            CardItem[] cardItemArr = this.friends;
            if (cardItemArr == null || name == null || name.equals("") || index >= this.friends.length) {
                return null;
            }
            CardItem cardItem = this.friends[index];
            if (cardItem != null && cardItem.getName() != null && name.equals(cardItem.getName())) {
                return cardItem;
            }
            index++;
        }
    }

    /**
     * A duration of zero or less is ignored and leaves inviteRequest unchanged; otherwise a
     * countdown with a ReleaseCallback is registered with the TimerManager.
     */
    void createInvite(long duration) {
        if (duration > 0) {
            this.inviteRequest = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), duration, new ReleaseCallback(this));
            TimerManager.getInstance().addTimer(this.inviteRequest);
        }
    }

    /**
     * Puts the picked name into the field and drops the friend picker, so the picker stops drawing
     * and taking touches.
     */
    final void setNameInput(String name, int index) {
        this.nameInput.setText(name);
        this.friendPanel = null;
    }

    /**
     * The order matters: the widgets use the loaded textures, and the state flips to ready only
     * after both steps.
     */
    private void init() {
        loadImages();
        initWidgets();
        this.state = this.stateReady;
    }

    private void loadImages() {
        // The background is shared through owner and loaded only once. It is centered in the view:
        // for example, an 800-wide view and a 600-wide image give bgX = (800 - 600) / 2 = 100.
        if (this.owner.background == null) {
            this.owner.background = ResourcePool.getTexture("/ui/zstbg02.jpg", -GameContext2.getTextureFlag());
        }
        if (this.owner.background != null) {
            this.owner.bgX = (GlDrawer.getViewWidth() - this.owner.background.getWidth()) / 2;
            this.owner.bgY = (GlDrawer.getViewHeight() - this.owner.background.getHeight()) / 2;
        }
        this.btnImage = ResourcePool.getTexture("/btn/menu_btn02.png", GameContext2.getTextureFlag());
        this.btnPressImage = ResourcePool.getTexture("/btn/menu_btn02press.png", GameContext2.getTextureFlag());
        // Tiled variants of the same images, used for the invite button while a countdown runs.
        this.btnTiledImage = ResourcePool.getTexture("/btn/menu_btn02.png", GameContext2.getTextureFlag(), true);
        this.btnPressTiledImage = ResourcePool.getTexture("/btn/menu_btn02press.png", GameContext2.getTextureFlag(), true);
    }

    private void initWidgets() {
        // The current refreshButton is passed in. It is null on the first build and holds the
        // previous button on a rebuild after enter.
        this.refreshButton = CommonUtils.createImageVisible(getContext(), this.refreshButton, this.owner.refreshIcon);
        this.refreshButton.setTouchListener(new RefreshTouchListener(this));
        this.nameInput = new GLEditText(getContext());
        this.nameInput.setHint("输入昵称");
        this.nameInput.setMargins(10);
        this.nameInput.setBackground(this.owner.inputBackground);
        this.nameInput.setMaxLength(10);
        this.createButton = new Button2(getContext());
        this.createButton.setText("创建");
        this.createButton.setFocusBackground(this.owner.buttonPressImage);
        this.createButton.setNormalBackground(this.owner.buttonImage);
        this.createButton.setClickListener(this);
        this.inviteButton = new Button2(getContext());
        this.inviteButton.setClickListener(this);
    }

    @Override // com.eldato.UI.Widget
    public void close() {
    }

    @Override // com.eldato.UI.Widget
    public void draw(GL10 gl) {
        // Resources and widgets are created lazily on the first frame
        if (this.state == this.stateInit) {
            init();
        }
        if (this.state == this.stateReady) {
            if (this.owner.background == null) {
                // Without a background nothing is drawn, not even the friend picker, because the
                // method returns here.
                return;
            }
            this.owner.background.draw(gl, this.owner.bgX, this.owner.bgY, 20);
            // The list is drawn while holding owner.teamListLock, and it is not drawn at all while
            // that lock is null.
            if (this.owner.teamListLock != null) {
                synchronized (this.owner.teamListLock) {
                    if (this.teamList != null) {
                        this.teamList.draw(gl);
                    }
                }
            }
            // All positions are offsets from the centered background, so the layout moves with it.
            int headerX = this.owner.bgX + 188;
            int headerY = this.owner.bgY + 439 - this.owner.fontHeight / 2;
            this.owner.drawTeamHeader(gl, headerX, headerY);
            if (this.refreshButton != null) {
                int refreshX = this.owner.bgX + 27;
                int refreshY = this.owner.bgY + 420;
                this.refreshButton.setPosition(refreshX, refreshY);
                this.refreshButton.draw(gl);
                int refreshTextX = refreshX + this.refreshButton.getWidth2() + 5;
                GlDrawer.getInstance(gl).drawText4(gl, "点击刷新队伍", refreshTextX, headerY + 5, -16158781, this.owner.outlineColor, 20, this.owner.textPaint);
            }
            int inputX = this.owner.bgX + 467;
            int inputY = this.owner.bgY + 176;
            this.nameInput.setPosition(inputX, inputY);
            this.nameInput.draw(gl);
            int linkX = inputX + this.nameInput.getWidth2() + 6;
            int linkY = inputY + this.nameInput.getHeight2() / 2;
            // The rectangle is centered vertically on the link text, 7 characters wide and two
            // lines tall. For example, with fontHeight 20 and charWidth 20 it spans linkY - 20 to
            // linkY + 20 and is 140 wide, while the underline is drawn 8 characters wide.
            if (this.buttonBounds == null) {
                this.buttonBounds = new int[4];
                this.buttonBounds[0] = linkX;
                this.buttonBounds[1] = linkY - this.owner.fontHeight;
                this.buttonBounds[2] = this.owner.charWidth * 7;
                this.buttonBounds[3] = this.owner.fontHeight * 2;
            }
            int linkColor;
            if (this.selected) {
                linkColor = -2555876;
            } else {
                linkColor = -16158781;
            }
            GlDrawer.getInstance(gl).drawText4(gl, "从好友列表中选择", linkX, linkY, linkColor, this.owner.outlineColor, 6, this.owner.textPaint);
            GlDrawer.getInstance(gl).drawLine(gl, linkX, linkY + this.owner.fontHeight / 2, linkX + this.owner.charWidth * 8, linkY + this.owner.fontHeight / 2, linkColor);
            if (this.inviteButton != null) {
                Texture2D pressImage;
                Texture2D image;
                String label;
                // While an invite is pending, the label is the countdown text from getTimeText(1),
                // drawn in grey on the tiled images.
                if (this.inviteRequest != null) {
                    pressImage = this.btnPressTiledImage;
                    image = this.btnTiledImage;
                    label = "" + this.inviteRequest.getTimeText(1);
                    this.inviteButton.setTextColor(0xffc0c0c0);
                } else {
                    pressImage = this.btnPressImage;
                    image = this.btnImage;
                    label = "邀请好友";
                    this.inviteButton.setTextColor(this.owner.textColor);
                }
                this.inviteButton.setText(label);
                this.inviteButton.setFocusBackground(pressImage);
                this.inviteButton.setNormalBackground(image);
                int buttonX = this.owner.bgX + 469;
                // The buttons sit 20 pixels below the name field, and the create button is placed
                // 10 pixels to the right of the invite button.
                int buttonY = this.nameInput.getHeight2() + inputY + 20;
                this.inviteButton.setPosition(buttonX, buttonY);
                this.inviteButton.draw(gl);
                if (this.createButton != null) {
                    int createX = buttonX + this.inviteButton.getWidth2() + 10;
                    this.createButton.setPosition(createX, buttonY);
                    this.createButton.draw(gl);
                }
            }
            // The hint embeds GameContext2.maxLevelGap, so it always shows the current level
            // limit.
            String hint = "如果邀请好友，创建队伍则出现在左边的列表！容许任意玩家【等级相差不超过"
                    + GameContext2.maxLevelGap + "】加入！";
            int hintY = this.owner.bgY + 300;
            CommonUtils.drawGlTextLines(gl, hint, this.owner.bgX + 473, hintY, null, 10, 267, -1586612, this.owner.textPaint);
        }
        // The picker is drawn last so that it overlays the panel.
        if (this.friendPanel != null) {
            this.friendPanel.draw(gl);
        }
    }

    /**
     * Resets to the init state, so textures and widgets are loaded again on the next draw.
     */
    public void enter() {
        this.owner.playSound(this.owner.enterSound);
        this.owner.onPanelShown();
        this.state = this.stateInit;
    }

    @Override // com.eldato.UI.ClickListener
    public boolean handle(Widget widget) {
        // An invite needs a non-empty name, no pending invite, and a friend with exactly that
        // name, and each failure shows its own message.
        if (widget == this.inviteButton) {
            GLEditText numberInput = this.nameInput;
            if (numberInput != null) {
                if (numberInput.getText() != null && !this.nameInput.getText().equals("")) {
                    if (this.inviteRequest != null) {
                        DialogUtil.showMessage("提示", "邀请已发送，请等待！", null);
                    } else {
                        CardItem findFriendByName = findFriendByName(this.nameInput.getText());
                        if (findFriendByName != null) {
                            this.owner.sendInvite(findFriendByName.getId());
                        } else {
                            DialogUtil.showMessage("提示", "不是满足邀请条件的好友！", null);
                        }
                    }
                } else {
                    DialogUtil.showMessage("提示", "请填写玩家姓名！", null);
                }
            }
        } else if (widget == this.createButton) {
            this.owner.createTeam();
        }
        return true;
    }

    @Override // com.eldato.UI.Widget
    public boolean onTouchEvent2(MotionEvent motionEvent) {
        boolean hitLink = true;
        // While the owner locks input, every touch is swallowed.
        if (this.owner.inputLocked) {
            return true;
        }
        FriendPanel friendPanel = this.friendPanel;
        if (friendPanel != null && friendPanel.onTouchEvent2(motionEvent)) {
            return true;
        }
        ItemList itemList = this.teamList;
        // The list gets the event only when the touch point lies inside its bounds.
        if (itemList != null && Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, this.teamList.getX(), this.teamList.getY(), this.teamList.getWidth2(), this.teamList.getHeight2()) && this.teamList.onTouchEvent2(motionEvent)) {
            return true;
        }
        HelpButton actionButton = this.refreshButton;
        if (actionButton != null && actionButton.onTouchEvent2(motionEvent)) {
            return true;
        }
        int[] iArr = this.buttonBounds;
        // buttonBounds is null until the first ready draw, so the link ignores touches before
        // then.
        if (iArr == null || !Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, iArr[0], iArr[1], iArr[2], iArr[3])) {
            hitLink = false;
        } else {
            this.selected = true;
            // Action 1 is MotionEvent.ACTION_UP: lifting the finger on the link plays the click
            // sound, clears the highlight and opens the friend picker.
            if (motionEvent.getAction() == 1) {
                this.owner.playSound(this.owner.clickSound);
                this.selected = false;
                refreshFriends();
            }
        }
        if (hitLink) {
            return true;
        }
        Button2 button2 = this.inviteButton;
        if (button2 != null && button2.onTouchEvent2(motionEvent)) {
            return true;
        }
        Button2 button22 = this.createButton;
        if (button22 != null && button22.onTouchEvent2(motionEvent)) {
            return true;
        }
        GLEditText numberInput = this.nameInput;
        if (numberInput != null && numberInput.onTouchEvent2(motionEvent)) {
            return true;
        }
        HelpButton actionButton2 = this.refreshButton;
        // No child took the touch, so the highlights are cleared and false lets the event pass on.
        if (actionButton2 != null) {
            actionButton2.setHighlighted(false);
        }
        this.selected = false;
        return false;
    }

    public void refreshFriends() {
        // With no friend list set, nothing opens.
        if (this.friends != null) {
            this.friendPanel = new FriendPanel(this, getContext(), this.friends);
        }
    }

    @Override // com.eldato.UI.Widget
    public void recycle() {
    }

    /**
     * A new list closes any open picker, which was built on the old list.
     */
    public void setFriends(CardItem[] cardItemArr) {
        this.friendPanel = null;
        this.friends = cardItemArr;
    }
}
