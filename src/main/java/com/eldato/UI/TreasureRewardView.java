/*
 * One reward cell in a PopupPanel, built from a four-element JSON array (type, itemId, amount,
 * borderFlag) and a two-element screen position. The first draw loads the visuals and label by
 * type: types 1 and 3 become inventory items of kinds 2 and 1, and type 2 a currency amount with a
 * fixed icon. It also creates a 60x60 tap area. Later draws render the icon or animation, the
 * amount and, for borderFlag 0, a rounded frame. Tapping while the owner is idle shows the label
 * in a message dialog. For type-1 materials other than itemId 77, the matching equipment name is
 * appended.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

class TreasureRewardView extends Widget implements ClickListener {
    private byte stateInit;
    private byte stateReady;
    private byte state;
    private String text;
    /**
     * Package-visible so MaterialListView and the owner can read the reward's type, item, amount
     * and border flag.
     */
    int type;
    int itemId;
    int amount;
    int borderFlag;
    int posX;
    int posY;
    private int level;
    private SpriteAnimation animation;
    /**
     * Created on the first draw; stays null before that, which is why onTouchEvent2 checks it.
     */
    private HelpButton tapArea;
    private Texture2D icon;
    final PopupPanel owner;

    TreasureRewardView(PopupPanel popupPanel, Context context, JSONArray reward,
                          int position[], int trLvl) {
        super(context);
        stateInit = 0;
        stateReady = 1;
        text = "";
        owner = popupPanel;
        // Invalid input is only logged. The fields keep their defaults (type 0, borderFlag 0), so
        // no label or icon is loaded, yet draw still places the tap area and draws the border
        // frame.
        if (reward == null || position == null || reward.length() != 4 || position.length != 2) {
            DebugLog.logVerbose(owner.LOG_TAG, "Treasure \u6784\u9020\u7684\u7684\u65f6\u5019\u4e0d\u7b26\u5408\u8981\u6c42");
        } else {
            type = reward.optInt(0);
            itemId = reward.optInt(1);
            amount = reward.optInt(2);
            borderFlag = reward.optInt(3);
            posX = position[0];
            posY = position[1];
            level = trLvl;
        }
        // Puts the view in its init state so the first draw loads the icon and tap area.
        resetState();
    }

    private void initRewardDisplay() {
        loadRewardIcon();
        createClickArea();
        state = stateReady;
    }

    /**
     * text starts empty and is appended to here, so the label is built from what each type adds.
     */
    private void loadRewardIcon() {
        if (type == 1) {
            InventoryItem item = new InventoryItem(2, itemId, amount);
            if (item.getIconPath().endsWith(".av"))
                animation = CommonUtils.loadAnimation(animation, item.getIconPath(),
                        owner.displayId, false);
            else
                icon = ResourcePool.getTexture(item.getIconPath(), owner.getDisplayId());
            text += item.getName();
        } else if (type == 2) {
            // Type 2 shows the amount followed by a fixed suffix and uses a fixed money texture.
            text += (new StringBuilder(String.valueOf(amount))).append("\u94dc\u94b1").toString();
            icon = ResourcePool.getTexture("/ui/battleovermoney.png", owner.getDisplayId());
        } else if (type == 3) {
            InventoryItem item = new InventoryItem(1, itemId, amount);
            if (item.getIconPath().endsWith(".av"))
                animation = CommonUtils.loadAnimation(animation, item.getIconPath(),
                        owner.displayId, true);
            else
                icon = ResourcePool.getTexture(item.getIconPath(), owner.getDisplayId());
            text += item.getName();
            // Type 3 appends "x" and the amount to the item name; type 1 shows the name only.
            text += "x" + amount;
        }
    }

    private void createClickArea() {
        tapArea = new HelpButton(getContext());
        tapArea.setWidth(60);
        tapArea.setHeight(60);
        // The view listens to its own tap area; handle tells it apart by comparing the sender.
        tapArea.setClickListener(this);
    }

    @Override
    public void close() {
    }

    @Override
    public void recycle() {
    }

    public void resetState() {
        state = stateInit;
    }

    public int getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    /**
     * Type 1 does nothing; type 2 calls addCurrency(money, 1, amount) and sets owner.gainFlag to
     * -1; other types only log.
     */
    public void addGoldReward(int money) {
        DebugLog.logVerbose(owner.LOG_TAG, getText() + "\u52a0\u94b1\u4e86==\u7c7b\u578b\uff1a" + type);
        if (type == 1)
            return;
        if (type == 2) {
            GameData.getInstance().addCurrency(money, 1, amount);
            owner.gainFlag = -1;
            DebugLog.logVerbose(owner.LOG_TAG, getText() + "\u52a0\u94b1\u4e86");
        }
    }

    @Override
    public void draw(GL10 gl) {
        if (state == stateInit)
            initRewardDisplay();
        if (state == stateReady) {
            if (icon != null) {
                icon.draw(gl, posX, posY, 3);
                // The amount label is offset by half the icon's width and height from posX/posY;
                // the animation branch uses a fixed 30 px offset instead.
                int x = posX + icon.getWidth() / 2;
                int y = posY + icon.getHeight() / 2;
                GlDrawer.getInstance(gl).drawText5(gl,new StringBuilder(String.valueOf(amount)).toString(), x, y, 40, owner.paint);
            } else if (animation != null) {
                animation.setPosition(posX, posY);
                animation.draw(gl);
                // The animation steps only on even frame counts, so it runs at half the render
                // rate.
                if (CityScene.frameCounter % 2 == 0)
                    animation.advance(true);
                int x = posX + 30;
                int y = posY + 30;
                GlDrawer.getInstance(gl).drawText5(gl,new StringBuilder(String.valueOf(amount)).toString(), x, y, 40, owner.paint);
            }
            // The 60x60 tap area starts 30 px left of and above posX/posY, so it is centred there;
            // e.g. posX 100 gives a span of 70..130.
            int x = posX - 30;
            int y = posY - 30;
            tapArea.setPosition(x, y);
            if (borderFlag == 0) {
                GlDrawer drawer = GlDrawer.getInstance(gl);
                // The frame is a owner-cell-sized rounded rect centred on posX/posY with radius
                // 10.
                x = posX - owner.cellWidth / 2;
                y = posY - owner.cellHeight / 2;
                int w = owner.cellWidth;
                int h = owner.cellHeight;
                int rad = 10;
                int clr = -1356849634;
                drawer.drawRoundRect(gl, x, y, w, h, rad, clr, true, 2);
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Consumes touches while a request is pending; otherwise only the tap area can claim them.
        if (owner.requesting)
            return true;
        else
            return tapArea != null && tapArea.onTouchEvent2(event);
    }

    @Override
    public boolean handle(Widget sender) {
        // Taps are reported as handled but ignored while the owner is stopping or running.
        if (owner.stopping || owner.running)
            return true;
        if (sender == tapArea) {
            String message = text;
            if (type == 1 && itemId != 77) {
                // -1 means no equipment uses this material, so no name is appended.
                int id = Equip.getEquipIdByStrengthen(itemId);
                if (id != -1) {
                    Equip item = new Equip(id, Equip.typeNormal);
                    if (item != null)
                        message += "\uff0c\u7528\u4e8e\u89c9\u9192\uff1a" + item.getName();
                }
            }
            DialogUtil.showMessage("\u63d0\u793a", message, null);
            return true;
        } else {
            return false;
        }
    }

    public void setBorderFlag(int flag) {
        borderFlag = flag;
    }
}
