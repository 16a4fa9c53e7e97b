/*
 * Shows one gift's details: its remark text, start and optional end time, and one row per reward
 * with an icon and a "name x count" label. The reward table in gift.rewards is turned into three
 * parallel arrays (names, counts, icons) the first time draw runs, and the same pass sets the
 * widget height. Reward rows of type 7 are drawn with one of the owner's five stone animations
 * instead of a texture, and the other rows use textures owned by the GiftBagPanel or loaded from
 * the resource pool.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class GiftDetailView extends Widget {
    /**
     * Parallel to giftNames, giftCounts and gift.rewards: index i in each array describes reward
     * row i, and all three are built together in layoutPanel.
     */
    Texture2D[] giftIcons;
    String[] giftNames;
    int[] giftCounts;
    TextLabel infoPanel;

    final GiftBagPanel owner;

    /**
     * Scratch reference reused for each type 7 row while drawing; it keeps the last animation
     * chosen between rows and frames.
     */
    SpriteAnimation selectedIcon;

    GiftInfo gift;

    public GiftDetailView(GiftBagPanel owner, Context context, GiftInfo gift) {

        super(context);
        this.owner = owner;
        this.gift = gift;

        setVisible(true);
        setRemoved(false);

        // Placeholder height; layoutPanel replaces it on the first draw once the reward rows are
        // known.
        setSize(276, 280);


    }

    @Override // com.eldato.UI.Widget
    public void recycle() {
    }

    /**
     * Maps each reward row's type in slot 0 to a display name, with a null entry for null rows and
     * unknown types. Type 7 picks a stone name by tier 1 to 5 in slot 1, and types 11 to 14 look
     * up an inventory item name using slot 1 as the item id, e.g. {12, 88, 2} asks for item 88
     * with category argument 3.
     */
    private String[] buildNames(int[][] rewards) {
        String[] result = (String[]) null;

        if (rewards == null) {
            return result;
        }

        result = new String[rewards.length];

        for (int i = 0; i < result.length; i++) {

            if (rewards[i] == null) {
                continue;
            }
            switch (rewards[i][0]) {
                case 1:
                    result[i] = "铜钱";
                    break;

                case 2:
                    result[i] = "声望";
                    break;

                case 3:
                    result[i] = "阅历";
                    break;

                case 4:
                    result[i] = "金锭";
                    break;

                case 5:
                    result[i] = "体力";
                    break;

                case 6:
                    result[i] = "双倍符";
                    break;

                case 7:
                    if (rewards[i][1] == 1) {
                        result[i] = "一元珠";
                    } else if (rewards[i][1] == 2) {
                        result[i] = "两仪石";
                    } else if (rewards[i][1] == 3) {
                        result[i] = "三才宝珠";
                    } else if (rewards[i][1] == 4) {
                        result[i] = "四象宝玉";
                    } else if (rewards[i][1] == 5) {
                        result[i] = "五行神石";
                    }
                    break;

                case 8:
                    result[i] = "精魄碎片";
                    break;

                case 9:
                    result[i] = "印魂石";
                    break;

                case 10:
                    result[i] = "魄池经验";
                    break;
                case 11:
                    result[i] = InventoryItem.getItemName(rewards[i][1], 1);
                    break;
                case 12:
                    result[i] = InventoryItem.getItemName(rewards[i][1], 3);
                    break;
                case 13:
                    result[i] = InventoryItem.getItemName(rewards[i][1], 2);
                    break;
                case 14:
                    result[i] = InventoryItem.getItemName(rewards[i][1], 4);
                    break;


            }


        }

        return result;
    }

    /**
     * Same type switch as buildNames, but yields textures; rows with type 7, null rows and unknown
     * types get null, and draw skips any non-stone row whose icon is null.
     */
    private Texture2D[] buildIcons(int[][] rewards) {
        Texture2D[] result = (Texture2D[]) null;

        if (rewards == null) {
            return result;
        }

        result = new Texture2D[rewards.length];

        for (int i = 0; i < result.length; i++) {

            if (rewards[i] == null) {
                continue;
            }

            switch (rewards[i][0]) {
                case 1:
                    result[i] = owner.menuIconYl;
                    break;

                case 2:
                    result[i] = owner.menuIconSw;
                    break;

                case 3:
                    result[i] = owner.menuIconYuel;
                    break;

                case 4:
                    result[i] = owner.menuIconYb;
                    break;

                case 5:
                    result[i] = owner.menuIconTl;
                    break;

                case 6:
                    result[i] = owner.menuIconSbf;
                    break;

                case 7:
                    // stones are drawn as animations, not textures
                    result[i] = null;
                    break;

                case 8:
                    result[i] = owner.menuIconPy;
                    break;

                case 9:
                    result[i] = owner.xdIconTexture;
                    break;

                case 10:
                    result[i] = owner.menuIconPc;
                    break;
                case 11:
                    DebugLog.logInfo("礼包图标", "11 ——>" + InventoryItem.getItemIcon(rewards[i][1], 1));
                    // Item icons are fetched from the resource pool under the panel's key, so they
                    // share the panel's resource lifetime rather than this widget's.
                    result[i] = ResourcePool.getTexture(InventoryItem.getItemIcon(rewards[i][1], 1), GiftBagPanel.getPanelKey());
                    break;
                case 12:
                    DebugLog.logInfo("礼包图标", "12 ——>" + InventoryItem.getItemIcon(rewards[i][1], 3));
                    result[i] = ResourcePool.getTexture(InventoryItem.getItemIcon(rewards[i][1], 3), GiftBagPanel.getPanelKey());
                    break;
                case 13:
                    DebugLog.logInfo("礼包图标", "13 ——>" + InventoryItem.getItemIcon(rewards[i][1], 2));
                    result[i] = ResourcePool.getTexture(InventoryItem.getItemIcon(rewards[i][1], 2), GiftBagPanel.getPanelKey());
                    break;
                case 14:

                    result[i] = ResourcePool.getTexture(InventoryItem.getItemIcon(rewards[i][1], 4), GiftBagPanel.getPanelKey());
                    break;
            }
        }

        return result;
    }

    /**
     * Builds the remark label and the reward arrays, then sums the same vertical spacing that draw
     * uses to get the widget height.
     */
    private void layoutPanel() {
        infoPanel = new TextLabel(getContext());
        infoPanel.setSize(260, Tools.getFontHeight(owner.paint));
        owner.paint.setColor(-1);
        infoPanel.setTextColor(-1);
        infoPanel.setText(gift.remark, owner.paint);
        infoPanel.setPosition(getX() + 6, getY() + 6);
        int py = 0;
        py += 6;
        py += infoPanel.getHeight2() + 8;
        // Always reserves two text lines for the start and end time (font height + 6 and font
        // height + 8), even when draw later skips the end time because endTime is 0.
        py += Tools.getFontHeight(owner.paint) * 2 + 14;
        giftNames = buildNames(gift.rewards);
        giftCounts = extractValues(gift.rewards);
        giftIcons = buildIcons(gift.rewards);
        for (int i = 0; giftIcons != null && i < giftIcons.length; i++) {
            // Must mirror draw: non-stone rows add icon height + 6 only when they have an icon,
            // and stone rows add a fixed 66.
            if (gift.rewards[i] == null || gift.rewards[i][0] != 7) {
                if (giftIcons[i] != null) {
                    py += giftIcons[i].getHeight() + 6;
                }
            } else {
                // stone rows have a fixed height
                py += 66;
            }
        }
        setSize(276, py);
    }

    /**
     * Gives the amount shown after "x" for each row, 0 for null rows. For example {1, 500} yields
     * 500 from slot 1, while stone {7, 3, 10} and item {12, 88, 2} yield 10 and 2 from their last
     * slot.
     */
    public int[] extractValues(int[][] rewards) {
        int[] result = (int[]) null;
        if (rewards == null) {
            return result;
        }
        result = new int[rewards.length];
        for (int i = 0; i < result.length; i++) {
            if (rewards[i] != null) {
                // plain rewards carry the amount in slot 1, stones and items in the last slot
                if (rewards[i][0] < 11) {
                    if (rewards[i][0] != 7) {
                        result[i] = rewards[i][1];
                    } else {
                        result[i] = rewards[i][rewards[i].length - 1];
                    }
                } else {
                    result[i] = rewards[i][rewards[i].length - 1];
                }
            }
        }
        return result;
    }

    /**
     * Lazy layout: the first frame builds everything; if gift.rewards is null, giftIcons stays
     * null, so layout is retried every frame and nothing is drawn.
     */
    @Override
    public void draw(GL10 gl) {
        if (giftIcons == null) {
            layoutPanel();
        }
        if (giftIcons == null || infoPanel == null) {
            return;
        }

        owner.paint.setColor(-1);

        // The label is repositioned every frame so it follows the widget if its position changed
        // after layout.
        infoPanel.setPosition(getX() + 6, getY() + 6);
        infoPanel.draw(gl);

        int px = infoPanel.getX();
        int py = infoPanel.getY() + infoPanel.getHeight2() + 8;

        // Colours are ARGB ints: -65536 is opaque red text and -16777216 opaque black for the
        // second colour argument.
        GlDrawer.getInstance(gl).drawText4(gl, "开始时间：" + gift.startTimeText, px, py, -65536, -16777216, 20, owner.paint);
        {
            py += Tools.getFontHeight(owner.paint) + 6;
        }

        // An endTime of 0 means no deadline, so the end line and its spacing are left out.
        if (gift.endTime != 0) {

            GlDrawer.getInstance(gl).drawText4(gl, "截止时间：" + gift.endTimeText, px, py, -65536, -16777216, 20, owner.paint);
            {
                py += Tools.getFontHeight(owner.paint) + 8;
            }

        }

        // The three arrays come from the same rewards table, so they are null or non-null together
        // and share one length.
        for (int i = 0; giftCounts != null && giftNames != null && i < giftIcons.length; i++) {

            if (gift.rewards[i] == null || gift.rewards[i][0] != 7) {
                if (giftIcons[i] != null) {

                    giftIcons[i].draw(gl, px, py, 20);

                    owner.paint.setColor(-1);
                    GlDrawer.getInstance(gl).drawText5(gl, "" + giftNames[i] + " x " + giftCounts[i], px + (giftIcons[i].getWidth() + 6), py + (giftIcons[i].getHeight() / 2), 6, owner.paint);
                    {
                        py += giftIcons[i].getHeight() + 6;
                    }
                }
            } else {
                // Slot 1 holds the stone tier; the animation sits in a 50-pixel box, with its
                // position set 25 pixels in, the label starts 6 pixels right of that box, and the
                // row takes 66 pixels.
                if (gift.rewards[i][1] == 1) {
                    selectedIcon = owner.iconAnim1;
                } else if (gift.rewards[i][1] == 2) {
                    selectedIcon = owner.iconAnim2;
                } else if (gift.rewards[i][1] == 3) {
                    selectedIcon = owner.iconAnim3;
                } else if (gift.rewards[i][1] == 4) {
                    selectedIcon = owner.iconAnim4;
                } else if (gift.rewards[i][1] == 5) {
                    selectedIcon = owner.iconAnim5;
                }
                if (selectedIcon != null) {
                    int cX = px + 25;
                    int cY = py + 25;
                    selectedIcon.setPosition(cX, cY);
                    selectedIcon.draw(gl);


                    owner.paint.setColor(-1);
                    GlDrawer.getInstance(gl).drawText5(
                            gl, "" + giftNames[i] + " x " + giftCounts[i],
                            px + 50 + 6, py + 25, 6,
                            owner.paint
                    );
                    py += 66;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {

        // The touch point is tested as a zero-size rectangle against the widget bounds, and any
        // touch inside is consumed by returning true.
        DebugLog.logInfo("GIFT", Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2()) + "");
        if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2()))
            return true;

        return false;

    }

    @Override
    public void close() {

    }
}
