/*
 * One row in the expedition reward list: either a header reading the Nth attempt (kind -1) or a
 * reward row with icon, rich text and an open/harvest button. The constructors only record data
 * and call reset. The first draw after a reset builds the text, icon and button through load. A
 * button click comes back to handle, which checks bag space and has the owning GameData2 send an
 * open-box or harvest request, or defers the request to OpenBoxCallback or ReceiveItemCallback
 * after a confirm dialog. onSelect credits a result per kind and marks the row done; the next draw
 * relabels the button from status.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * 探险界面中的一条奖励，带打开/收获按钮
 */
public class ExpeditionRewardView extends Widget implements ClickListener {
    int level;
    /**
     * Reference to this row, read by OpenBoxCallback and ReceiveItemCallback when they send
     * requests on its behalf.
     */
    ExpeditionRewardView self;
    private byte STATE_IDLE = 0;
    private byte STATE_READY = 1;
    /**
     * reset puts state at STATE_IDLE (0); draw calls load while idle, which moves it to
     * STATE_READY (1), so the row is built only once per reset.
     */
    private byte state;
    /**
     * Stays null when kind matches no branch in prepareText; draw then skips the icon and starts
     * the text 10 px from the row's left edge.
     */
    private Texture2D icon;
    /**
     * Rich text built by prepareText; when it is null or empty, draw shows neither text nor
     * button.
     */
    private String text;
    /**
     * For header rows, the attempt number shown as "第N次"; it is filled from the stage argument.
     */
    private int index;
    /**
     * Looked up in GameData2.sceneIds to choose a scene-name prefix for the text.
     */
    private int itemId;
    /**
     * Stays -1 unless set; 0 selects the normal button backgrounds, and 1 means the reward was
     * already opened or harvested.
     */
    int status = -1;
    private boolean opened;
    /**
     * Built once from text on the first draw that has text, then reused every frame.
     */
    private TextLayout detailView;
    ExplorePanel group;
    /**
     * Stays null for header rows (kind -1), and draw and touch handling then skip it.
     */
    Button2 button;
    /**
     * -1 header, 1 chest item, 2 copper coins, 3 阅历, 4 item, 5 gold ingots, 6 reputation, as the
     * icons and names in prepareText show.
     */
    int kind;
    int slot;
    int quantity;
    /**
     * Passed with quantity to InventoryItem; it is also the count written into the text and the
     * value credited in onSelect.
     */
    int amount;

    /**
     * Provides the shared textures, text paint and flash-state fields, and sends the open-box and
     * harvest requests.
     */
    final GameData2 owner;

    /**
     * Header-row constructor: the index argument is stored in kind and stage in index, so a header
     * needs -1 here because the prepare methods and draw branch on kind == -1.
     */
    ExpeditionRewardView(GameData2 owner, Context context, int index, int stage) {
        super(context);
        this.owner = owner;
        this.setSize(owner.bgTop.getWidth(), 65);
        this.kind = index;
        this.index = stage;
        this.reset();
        this.self = this;
    }

    /**
     * Reward-row constructor; type is stored as itemId for the scene-name lookup in prepareText.
     */
    ExpeditionRewardView(GameData2 owner, Context context, int kind, int quantity, int amount, int type, int status, int slot, int level, ExplorePanel group) {
        super(context);
        this.owner = owner;
        this.kind = kind;
        this.status = status;
        this.itemId = type;
        this.amount = amount;
        this.slot = slot;
        this.quantity = quantity;
        this.level = level;
        this.group = group;
        this.setSize(owner.bgTop.getWidth(), 65);
        this.reset();
        this.self = this;
    }

    /**
     * Text and icon are built before the button, and the state then moves to ready so later frames
     * skip the rebuild.
     */
    private void load() {
        this.prepareText();
        this.prepareButton();
        this.state = this.STATE_READY;
    }

    private void prepareText() {
        if (this.kind != -1) {
            // A matching scene ID adds the scene name and a tag as a prefix. Every kind except 1
            // also appends amount, so kind 2 with amount 200 reads scene name, tag, "200", "铜钱",
            // "</>".
            int sceneIndex = CommonUtils.indexOfInt(GameData2.sceneIds, this.itemId);
            if (sceneIndex != -1) {
                this.text = new StringBuilder(String.valueOf(GameData2.sceneNames[sceneIndex])).append("<0xfff0c71f>").toString();
                if (this.kind != 1) {
                    this.text = new StringBuilder(String.valueOf(this.text)).append(this.amount).toString();
                }
            }
            // Gives the text a non-null base so the appends below never write "null" into it.
            if (this.text == null) {
                this.text = "";
            }
            // Kinds 1 and 4 take their icon and name from an InventoryItem whose first argument is
            // 10 or 2; the other kinds use fixed textures and fixed names.
            if (this.kind == 1) {
                InventoryItem item = new InventoryItem(10, this.quantity, this.amount);
                this.icon = ResourcePool
                        .getTexture(item.getIconName(), GameData2.getOverlayId());
                this.text = new StringBuilder(String.valueOf(this.text)).append(item.getName()).append("</>").toString();
            } else if (this.kind == 2) {
                this.icon = ResourcePool.getTexture("/ui/battleovermoney.png", GameData2.getOverlayId
                        ());
                this.text = new StringBuilder(String.valueOf(this.text)).append("铜钱").append("</>").toString();
            } else if (this.kind == 3) {
                this.icon = ResourcePool.getTexture("/ui/battleoversee.png", GameData2.getOverlayId
                        ());
                this.text = new StringBuilder(String.valueOf(this.text)).append("阅历").append("</>").toString();
            } else if (this.kind == 4) {
                InventoryItem item = new InventoryItem(2, this.quantity, amount);
                this.icon = ResourcePool
                        .getTexture(item.getIconName(), GameData2.getOverlayId());
                this.text = new StringBuilder(String.valueOf(this.text)).append(item.getName()).append("</>").toString();
            } else if (this.kind == 5) {
                this.icon = ResourcePool.getTexture("/ui/battleovergold.png", GameData2.getOverlayId
                        ());
                this.text = new StringBuilder(String.valueOf(this.text)).append("金锭").append("</>").toString();
            } else if (this.kind == 6) {
                this.icon = ResourcePool.getTexture("/beticon/jbp_a11.png", GameData2.getOverlayId
                        ());
                this.text = new StringBuilder(String.valueOf(this.text)).append("声望").append("</>").toString();
            }
        }
    }

    private void prepareButton() {
        if (this.kind != -1) {
            Texture2D normalBg;
            Texture2D pressedBg;
            // Status 0 gets the normal backgrounds; any other status, including the default -1,
            // gets the stretch variants. draw sets them again on every frame.
            if (this.status == 0) {
                normalBg = this.owner.btnPrimary;
                pressedBg = this.owner.btnPrimaryPressed;
            } else {
                normalBg = this.owner.btnPrimaryStretch;
                pressedBg = this.owner.btnPrimaryPressedStretch;
            }
            // On the first load the current button is still null.
            this.button = CommonUtils.createLabelAt(this.getContext(), this.button, "", normalBg, pressedBg);
            this.button.setClickListener(this);
        }
    }

    /**
     * Kinds 2, 3, 5 and 6 credit amount to the matching GameData total, with act as the first
     * argument, and kinds 2, 3 and 5 also set a flash-state field to -1. Kind 1 is marked done
     * only when confirmed is true; kind 4 is always marked done.
     */
    public void onSelect(int act, boolean confirmed) {
        if (this.kind == 1) {
            if (confirmed) {
                this.setStatus(1);
            }
        } else if (this.kind == 2) {

            GameData.getInstance().addMoney(act, 1, amount);
            this.owner.primaryFlashState = -1;
            this.setStatus(1);
        } else if (this.kind == 3) {

            GameData.getInstance().addReadValue(act, 1, amount);
            this.owner.tertiaryFlashState = -1;
            this.setStatus(1);
        } else if (this.kind == 4) {
            this.setStatus(1);
        } else if (this.kind == 5) {
            GameData.getInstance().addGoldIngot(act, 1, amount);
            this.owner.secondaryFlashState = -1;
            this.setStatus(1);
        } else if (this.kind == 6) {
            GameData.getInstance().addReputation(act, 1, amount);
            this.setStatus(1);
        }
    }

    @Override
    public void draw(GL10 gl) {
        // Builds the row lazily on the first frame after a reset.
        if (this.state == this.STATE_IDLE) {
            this.load();
        }

        if (this.state == STATE_READY) {
            int x = this.getX();
            int y = this.getY();
            // Centres the background vertically within the row: a 65-px row with a 55-px
            // background gives sy = y + 5.
            int sy = y + (this.getHeight2() - owner.bgTop.getHeight()) / 2;
            owner.bgTop.draw(gl, x, sy, 20);

            if (this.kind == -1) {
                String header = "第" + this.index + "次";
                GlDrawer.getInstance(gl).drawText4(gl, header,
                        (owner.bgTop.getWidth() / 2) + x,
                        (y + (owner.bgTop.getHeight() / 2)), 0xfff0c71f,
                        owner.textColor,
                        3, owner.textPaint);
            } else {
                if (this.icon != null) {
                    this.icon.draw(gl, x, y, 20);
                }

                // The text column starts 10 px after the icon, or 10 px from the row's left edge
                // when there is no icon.
                x = x + (this.icon != null ? this.icon.getWidth() : 0) + 10;
                if (this.text != null) {
                    if (!this.text.equals("")) {
                        int y2;

                        // Text wider than the 263-px layout is placed 8 px below sy; shorter text
                        // is centred using textHeight.
                        if (CommonUtils.measureText(owner.textPaint, this.text) > 263) {
                            y2 = sy + 8;
                        } else {
                            y2 = sy + (owner.bgTop.getHeight() - owner.textHeight) / 2;
                        }
                        // "|" is passed to addText with the text when the layout is first built.
                        if (this.detailView == null) {
                            this.detailView = new TextLayout(this.getContext(), owner.textPaint, GameData2.getOverlayId());
                            this.detailView.setSize(263, 500);
                            this.detailView.setSpacing(10);
                            this.detailView.addText(this.text, "|", -1);
                        }

                        this.detailView.setPosition2(x, y2);
                        if (this.detailView != null) {
                            this.detailView.drawLayout(gl, 0, 0, 255);
                        }

                        if (this.button != null) {
                            // The button sits 7 px to the right of the 263-px text column.
                            int x3 = x + 263 + 7;
                            int y3 = sy + (owner.bgTop.getHeight() - this.button.getHeight2()) / 2;
                            String d = "";
                            // Chest rows read 打开 until status is 1 and then 已打开; other rows read
                            // 收获 and then 已收获. A row with status 1 switches to the stretch
                            // backgrounds. For a chest with opened true and status other than 1,
                            // the label is empty and the backgrounds keep their last values.
                            if (this.kind == 1) {
                                if (this.opened) {
                                    if (this.status == 1) {
                                        d = "已收货";
                                        this.button.setNormalBackground(owner.btnPrimaryStretch);
                                        this.button.setFocusBackground(owner.btnPrimaryPressedStretch);
                                    }
                                } else {
                                    if (this.status == 1) {
                                        d = "已打开";
                                        this.button.setNormalBackground(owner.btnPrimaryStretch);
                                        this.button.setFocusBackground(owner.btnPrimaryPressedStretch);
                                    } else {
                                        d = "打开";
                                        this.button.setNormalBackground(owner.btnPrimary);
                                        this.button.setFocusBackground(owner.btnPrimaryPressed);
                                    }
                                }
                            } else {
                                if (this.status == 1) {
                                    d = "已收获";
                                    this.button.setNormalBackground(owner.btnPrimaryStretch);
                                    this.button.setFocusBackground(owner.btnPrimaryPressedStretch);
                                } else {
                                    d = "收获";
                                    this.button.setNormalBackground(owner.btnPrimary);
                                    this.button.setFocusBackground(owner.btnPrimaryPressed);
                                }
                            }
                            this.button.setText(d);
                            this.button.setPosition(x3, y3);
                            this.button.draw(gl);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void recycle() {

    }

    /**
     * Makes the next draw rebuild the text, icon and button through load.
     */
    public void reset() {
        this.state = this.STATE_IDLE;
    }

    @Override
    public void close() {

    }

    /**
     * Any touch inside the row's bounds, tested as a 1x1 rectangle at the pointer, returns true.
     * The button sees the event only while GameData2.requestPending is false.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent ev) {
        boolean consumed = false;
        int pointerX = (int) ev.getX();
        int pointerY = (int) ev.getY();
        if (Tools.rectIntersects(this.getX(), this.getY(), this.getWidth2(), this.getHeight2(), pointerX, pointerY, 1, 1)) {
            if (!GameData2.requestPending) {
                if (this.button != null) {
                    if (this.button.onTouchEvent2(ev)) {
                        consumed = true;
                    }
                }
            }
            consumed = true;
        }
        return consumed;
    }

    @Override
    public boolean handle(Widget v) {
        if (v == this.button) {
            InventoryItem item;
            InventoryItem[] items = null;
            int i;
            int j = 0;
            // A chest sends the open request directly when getBagFreeSlots returns 0 or more;
            // otherwise a confirm dialog lets OpenBoxCallback send the same request.
            if (this.kind == 1) {
                if (this.status == 1) {
                    DialogUtil.showMessage("提示", "宝箱已打开！", null);
                } else {
                    i = GameData.getInstance().getBagFreeSlots();
                    DebugLog.logVerbose(GameData2.logTag, "背包的剩余个数：" + i);
                    if (i >= 0) {
                        DebugLog.logVerbose(GameData2.logTag, "打开宝箱");
                        this.owner.sendOpenBox(this, 0, this.slot, -1);
                    } else {
                        DialogUtil.showConfirm("提示", "背包剩余空间不足，可能被出售，请清理背包！" + "|" + "是否确定？", new OpenBoxCallback(this), null);
                    }
                }
            } else {
                if (this.status == 1) {
                    DialogUtil.showMessage("提示", "物品已收获！", null);
                } else {
                    // For kind 4, j is the number of bag slots needed: the count divided by
                    // getCost, rounded up. A count of 25 with cost 10 leaves 25 % 10 = 5, so j =
                    // 3; a cost of 0 or less needs 0.
                    if (this.kind == 4) {
                        item = new InventoryItem(2, this.quantity, this.amount);
                        if (item.getCost() > 0) {
                            if (item.getCount() % item.getCost() > 0) {
                                j = item.getCount() / item.getCost() + 1;
                            } else {
                                j = item.getCount() / item.getCost();
                            }
                        } else {
                            j = 0;
                        }
                        items = new InventoryItem[]{item};
                    }

                    // Other kinds pass null items and need 0 slots, so they harvest whenever
                    // getBagSpace returns 0 or more.
                    i = GameData.getInstance().getBagSpace(items);
                    DebugLog.logVerbose(GameData2.logTag, "背包的剩余个数：" + i + "需要的背包数：" + j);
                    if (i >= j) {
                        DebugLog.logVerbose(GameData2.logTag, "收获物品");
                        this.owner.sendHarvestTreasure(this.group, this, this.slot);
                    } else {
                        DialogUtil.showConfirm("提示", "背包剩余空间不足，可能被出售，请清理背包！" + "|" + "是否确定？", new ReceiveItemCallback(this), null);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Only the field changes; the button label and backgrounds follow on the next draw.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getSlot() {
        return this.slot;
    }

    public ExplorePanel getGroup() {
        return this.group;
    }
}
