/*
 * Shows a single refining panel for one scroll item: the product with its quantity and
 * description, six material slots with owned/required counts, the player's gold, and refine,
 * gold-refine and close buttons. show() stores the scroll and resets the shared init state. The
 * next draw() then loads textures, builds the material items, computes the gold cost through
 * refreshMaterials() and binds the button listeners. Those listeners call sendRefineRequest(),
 * which keeps requestPending set until RefineNetCallback clears it, and onTouchEvent2 ignores
 * input meanwhile. draw() rewrites the slot hit boxes on each frame, and handleMaterialTap() reads
 * them to offer routing through RouteListener.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class RefineDialog extends Widget {

    /**
     * The one shared dialog. show() creates it only when absent, and recycle() or release() clears
     * it, so the next show() builds a fresh one.
     */
    public static RefineDialog instance;
    /**
     * Shared load state: 0 means loadAssets() must run on the next draw, and -1 means it has run.
     * show() resets it to 0.
     */
    private static byte initState;

    private Context context;
    private int panelX;
    private int panelY;
    /**
     * Refine method written as the request's last byte. 0 spends materials and 3 lets gold cover
     * missing materials. It stays -1 until a button sets it.
     */
    int refineMode;
    /**
     * Set from sendRefineRequest() until RefineNetCallback handles the reply. While it is set,
     * onTouchEvent2 skips the buttons and slots.
     */
    boolean requestPending;
    /**
     * Scratch counts for one material at a time. draw() rewrites them per slot, and
     * RefineClickListener rewrites them while checking.
     */
    int requiredCount;
    int ownedCount;

    /**
     * Point of the last press. handleMaterialTap tests this point, not the release point.
     */
    private int touchX;
    private int touchY;

    com.eldato.XianMo_OL.InventoryItem refineItem;    // 丹药卷轴物品
    com.eldato.XianMo_OL.InventoryItem resultItem;         // 产出物品
    com.eldato.XianMo_OL.InventoryItem[] materialItems;    // 材料列表

    /**
     * Rows from the scroll's getExtraEffects(). Each row's first two values become the arguments
     * of one material item.
     */
    private int[][] materialData;
    /**
     * Each row is left, top, right, bottom, rewritten by draw() for every slot holding a material.
     */
    private int[][] hitRects;       // 材料槽碰撞框

    int availableTotal;    // 可用材料总数
    int requiredTotal;     // 所需材料总数
    /**
     * Full gold price of the refine, taken from the scroll's sell price. goldNeeded is the part of
     * it matching the missing materials.
     */
    int goldHeld;
    int goldNeeded;         // 需要金锭
    public boolean useGoldFlag;            // 是否启用金锭替代
    /**
     * Set by RouteListener before path-finding, so that draw() recounts materials once the dialog
     * is back on scene 16.
     */
    public boolean materialCancelFlag = false;

    /**
     * Rebuilt on the first draw after loadAssets() sets it to null, then only redrawn.
     */
    private TextLabel descPanel;
    private Paint paint;
    private SpriteAnimation effectAnim;

    private Texture2D panelBg;
    private Texture2D[] closeFrames;
    private Texture2D[] normalButtons;
    private Texture2D[] goldButtons;
    private Texture2D ybIcon;           // 元宝图标
    private Texture2D titleBg;
    private Texture2D dataBg;
    private Texture2D resultIcon;       // 产出物品图标
    private Texture2D bgSmall;
    private Texture2D nameBg;
    private Texture2D[] slotIcons;      // 材料槽（动态）
    private Texture2D emptySlot;

    private Button2 closeButton;
    private Button2 refineButton;
    private Button2 goldRefineButton;

    // ---- 通用对话框单例接口 ----

    public static RefineDialog show(Context ctx,
                                           com.eldato.XianMo_OL.InventoryItem scrollItem) {
        // Reuses an existing instance, but resetting initState makes the next draw() rerun
        // loadAssets() for the newly stored scroll.
        if (instance == null) {
            instance = new RefineDialog(ctx);
        }
        initState = 0;
        instance.refineItem = scrollItem;
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    private RefineDialog(Context ctx) {
        super(ctx);
        refineMode = -1;
        context = ctx;
    }

    /**
     * Sets requestPending before building the packet so further taps are ignored. The body is act
     * code 507, the session key (an empty string when null), the scroll id as an int and the mode
     * as a byte. RefineNetCallback receives the reply.
     */
    final void sendRefineRequest(int refineScrollNum, int i1) {
        try {
            this.requestPending = true;
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(s);

            os.writeShort(507);
            os.writeUTF(com.eldato.XianMo_OL.GameData.sessionKey == null ? "" : com.eldato.XianMo_OL.GameData.sessionKey);
            os.writeInt(refineScrollNum);
            os.writeByte(i1);

            com.eldato.XianMo_OL.NetManager.send(507, s.toByteArray(), new RefineNetCallback(this),
                    "发送合成丹药请求类型 act = 507， 丹药卷轴编号 itemNum = " + refineScrollNum + "，方式  madeType = " + i1, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a release counts as a tap, and it is matched against the point saved at the press. A
     * drag that ends elsewhere therefore still selects the slot where it began. A hit treats the
     * material's rank as a copy map id and asks, via RouteListener, whether to route there.
     */
    private boolean handleMaterialTap(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchX = (int) event.getX();
            touchY = (int) event.getY();
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (hitRects != null) {
            for (int i = 0; i < hitRects.length; i++) {
                if (hitRects[i][0] <= touchX && touchX <= hitRects[i][2]
                        && hitRects[i][1] <= touchY && touchY <= hitRects[i][3]) {
                    int copyId = materialItems[i].getRank();
                    com.eldato.XianMo_OL.CopyMap copyMap = new CopyMap(copyId);
                    com.eldato.UI.DialogUtil.showConfirm(
                            materialItems[i].getName(),
                            "是否自动寻路至掉落该材料的副本？",
                            new RouteListener(this, copyMap, i),
                            null);
                    touchX = -1;
                    touchY = -1;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only drops the singleton reference. Textures are released by recycle().
     */
    public static void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * The body runs only while initState is 0 and ends by setting it to -1, so after each show()
     * it runs on the first draw alone.
     */
    private void loadAssets() {
        if (initState < 0) return;
        if (initState != 0) return;

        // 按钮帧
        normalButtons = new Texture2D[2];
        normalButtons[0] = ResourcePool.getTexture("/btn/menu_btn01.png", getWindowId());
        normalButtons[1] = ResourcePool.getTexture("/btn/menu_btn01press.png", getWindowId());

        closeFrames = new Texture2D[2];
        closeFrames[0] = ResourcePool.getTexture("/btn/menu_close.png", getWindowId());
        closeFrames[1] = ResourcePool.getTexture("/btn/menu_closepress.png", getWindowId());

        goldButtons = new Texture2D[2];
        goldButtons[0] = ResourcePool.getTexture("/btn/menu_btn02.png", getWindowId());
        goldButtons[1] = ResourcePool.getTexture("/btn/menu_btn02press.png", getWindowId());

        // 面板背景图
        panelBg = ResourcePool.getTexture("/ui/menu_bg33.png", getWindowId());
        ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getWindowId());
        titleBg = ResourcePool.getTexture("/ui/menu_tt_19new.png", getWindowId());
        dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getWindowId());
        bgSmall = ResourcePool.getTexture("/ui/menu_bg23.png", getWindowId());
        nameBg = ResourcePool.getTexture("/ui/menu_bg22new.png", getWindowId());
        emptySlot = ResourcePool.getTexture("/ui/menu_item_empty.png", getWindowId());

        // 画笔
        paint = Tools.createDefaultPaint();
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);

        // 特效动画
        if (effectAnim == null) {
            effectAnim = new SpriteAnimation();
            effectAnim.loadData("/sys/eqpslt.av", "pics", getWindowId());
        }

        // 产出物品
        resultItem = new com.eldato.XianMo_OL.InventoryItem(3, refineItem.getAttributes()[0], 0);
        // The product item comes from the scroll's first attribute, and the scroll's second
        // attribute is the quantity drawn and announced. Clearing descPanel makes draw() lay out
        // this product's description again.
        descPanel = null;
        resultIcon = ResourcePool.getTexture(resultItem.getIconPath(), getWindowId());

        // 窗口位置
        setSize(panelBg.getWidth(), panelBg.getHeight());
        // Centres the panel in the GL view using the background texture's size.
        panelX = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
        panelY = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;

        // 构建材料列表
        if (materialData == null && refineItem != null) {
            // Built only while materialData is null, that is, once per instance. slotIcons always
            // has six entries. Slots past the last material get the empty-slot texture, and at
            // most six materials receive items and icons.
            materialData = refineItem.getExtraEffects();
            slotIcons = new Texture2D[6];
            materialItems = new com.eldato.XianMo_OL.InventoryItem[materialData.length];
            hitRects = new int[materialItems.length][4];
            for (int i = 0; i < 6 && materialItems != null; i++) {
                if (i < materialItems.length) {
                    materialItems[i] = new com.eldato.XianMo_OL.InventoryItem(2, materialData[i][0], materialData[i][1]);
                    slotIcons[i] = ResourcePool.getTexture(materialItems[i].getIconPath(), getWindowId());
                } else {
                    slotIcons[i] = emptySlot;
                }
            }
        }

        // Computes the material totals and gold cost that the cost text and the gold button read.
        refreshMaterials();
        bindButtons();
        initState = -1;
    }

    // ---- 按钮初始化 ----

    private void bindButtons() {
        // Both refine buttons are created together, and the close button once, but all three
        // listeners are re-attached on every call.
        if (normalButtons != null && goldButtons != null) {
            if (refineButton == null && goldRefineButton == null) {
                refineButton = CommonUtils.createLabel(context, refineButton, "炼丹",
                        normalButtons[0], normalButtons[1]);
                goldRefineButton = CommonUtils.createLabel(context, goldRefineButton, "金锭炼丹",
                        goldButtons[0], goldButtons[1]);
            }
        }
        if (closeButton == null && closeFrames != null) {
            closeButton = CommonUtils.createLabel(context, closeButton, "", closeFrames[0], closeFrames[1]);
        }

        if (closeButton != null) {
            closeButton.setClickListener(new RefineCloseListener(this));
        }
        if (refineButton != null) {
            refineButton.setClickListener(new RefineClickListener(this));
        }
        if (goldRefineButton != null) {
            goldRefineButton.setClickListener(new GoldRefineListener(this));
        }
    }

    /**
     * Fixed id under which every texture and the effect animation of this dialog are loaded, so
     * recycle() can release them as a group.
     */
    final int getWindowId() {
        return 1016;
    }

    // ---- 绘制 ----

    @Override
    public void draw(GL10 gl) {
        // Nothing is laid out until loadAssets() has set initState to -1 and panelBg is still
        // present. All positions derive from the panel's top-left corner.
        if (!isShown()) return;

        loadAssets();   // 初始化（只执行一次）

        if (initState < 0 && panelBg != null) {

            // RouteListener sets materialCancelFlag before path-finding. Back on scene 16,
            // materials and the gold cost are recounted once and the flag is cleared.
            if (FunctionMenu.sceneId == 16 && materialCancelFlag) {
                refreshMaterials();
                materialCancelFlag = false;
            }

            // 绘制面板背景
            int drawX = panelX;
            int drawY = panelY;
            if (panelBg != null) {
                panelBg.drawPart(gl, 0, 0, panelBg.getWidth(), panelBg.getHeight(), 0, drawX, drawY, 20, 255, 1.0, 1.0);
            }

            drawX += 15;
            drawY += 15;

            // 标题栏 + 元宝 + 金锭数量
            int titleAndGoldX = drawX;
            // Title, ingot icon and data box share one row, each 10 pixels after the previous one.
            // The player's gold count is drawn at the data box's midpoint.
            titleAndGoldX += titleBg.getWidth() + 10;
            titleBg.drawPart(gl, 0, 0, titleBg.getWidth(), titleBg.getHeight(), 0, drawX, drawY, 6, 255, 1.0, 1.0);
            ybIcon.drawPart(gl, 0, 0, ybIcon.getWidth(), ybIcon.getHeight(), 0, titleAndGoldX, drawY, 6, 255, 1.0, 1.0);
            titleAndGoldX += ybIcon.getWidth() + 10;
            dataBg.drawPart(gl, 0, 0, dataBg.getWidth(), dataBg.getHeight(), 0, titleAndGoldX, drawY, 6, 255, 1.0, 1.0);
            titleAndGoldX += dataBg.getWidth() / 2;
            paint.setColor(-1511417);
            GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getGoldHammer()))).toString(), titleAndGoldX, drawY, 3, paint);

            // 关闭按钮
            int closeX = panelX + getWidth2() - closeFrames[0].getWidth();
            // The close button sits flush with the panel's top-right corner.
            int closeY = panelY;
            if (closeButton != null) {
                closeButton.setPosition(closeX, closeY);
                closeButton.draw(gl);
            }

            // 产出物品展示区
            int iconX = panelX + 80;
            int iconY = panelY + 55;

            bgSmall.drawPart(gl, 0, 0, bgSmall.getWidth(), bgSmall.getHeight(), 0, iconX, iconY, 20,255, 1.0, 1.0);

            // The icon, quantity badge and effect animation are placed relative to the centre of
            // the small background.
            iconX += bgSmall.getWidth() / 2;
            iconY += bgSmall.getHeight() / 2;

            if (resultIcon != null) {
                resultIcon.drawPart(gl, 0, 0, resultIcon.getWidth(), resultIcon.getHeight(), 0, iconX, iconY, 3, 255, 1.0, 1.0);

                // 产出数量（右下角）
                paint.setTextSize(12.0f);
                // The quantity badge appears only when the refine yields more than one item.
                if (refineItem.getAttributes()[1] > 1) {
                    GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder(String.valueOf(refineItem.getAttributes()[1])).toString(), (resultIcon.getWidth() / 2) + iconX - 3, (resultIcon.getHeight() / 2) + iconY - 2, -256, -16777216, 1, 40, paint);
                }
                paint.setTextSize(14.0f);

                effectAnim.setPosition(iconX, iconY);
                effectAnim.draw(gl);

                // Advancing only on even frames runs the effect at half the frame rate.
                if (CityScene.frameCounter % 2 == 0) {
                    effectAnim.advance(true);
                }
            }

            // 名称背景条
            iconY = iconY + (bgSmall.getHeight() / 2) + 13;
            // The name strip is drawn 13 pixels below the small background and is centred on the
            // same x.
            nameBg.drawPart(gl, 0, 0, nameBg.getWidth(), nameBg.getHeight(), 0, iconX, iconY, 17, 255, 1.0, 1.0);
            iconY += nameBg.getHeight() / 2;

            // 产出物品名称
            paint.setColor(-1);
            // Saved so that the size can be restored after the description and again after the
            // cost text.
            float origTextSize = paint.getTextSize();
            paint.setTextSize(14.0f);
            GlDrawer.getInstance(gl).drawText4(gl, resultItem.getName(), iconX, iconY, -1, -16777216, 1, 3, paint);
            iconY = iconY + (nameBg.getHeight() / 2) + 18;

            // 产出物品描述
            iconX = panelX + 33 + 7;   // panelX + 0x21 + 7
            // The description label is laid out once per load and then only redrawn.
            if (descPanel == null) {
                TextLabel label = descPanel = new TextLabel(getContext());
                String desc = resultItem.getDescription();
                CommonUtils.drawText(label, desc, iconX, iconY, 170, -1, 0, false, true, paint);
            }
            if (descPanel != null) {
                descPanel.draw(gl);
            }
            paint.setTextSize(origTextSize);

            // 材料区标签
            iconX = panelX + 244;
            // The material area starts 244 pixels right of the panel edge, level with the product
            // background.
            iconY = panelY + 55;
            paint.setColor(-1511417);
            GlDrawer.getInstance(gl).drawText5(gl, "所需材料", iconX, iconY, 20, paint);
            paint.setColor(-65536);
            GlDrawer.getInstance(gl).drawText5(gl, "(单击材料自动寻路)", iconX + 10 + Tools.measureText(paint, "所需材料"), iconY, 20, paint);
            iconY = iconY + Tools.getFontHeight(paint) + 15;
            paint.setTextSize(13.0f);

            // 材料槽列表
            int slotX = iconX;
            // Six slots in two rows of three. Slots 0 and 3 start at the label's x, and slot 3
            // also drops by one icon height plus 15. Every other slot moves right by one icon
            // width plus 15. With 40-pixel icons, slot 2 sits 110 pixels right of slot 0.
            for (int i = 0; slotIcons != null && i < slotIcons.length; i++) {
                if (i == 0 || i == 3) {
                    if (i == 3) {
                        slotX = iconX;
                        iconY = iconY + slotIcons[0].getHeight() + 15;
                    } else {
                        slotX = iconX;
                    }
                } else {
                    slotX = slotX + slotIcons[0].getWidth() + 15;
                }
                slotIcons[i].drawPart(gl, 0, 0, slotIcons[i].getWidth(), slotIcons[i].getHeight(), 0, slotX, iconY, 20, 255, 1.0, 1.0);

                // Only slots holding a material get a hit box and an owned/required label. The
                // label's colour changes when owned is below required.
                if (hitRects != null && i < hitRects.length) {
                    hitRects[i][0] = slotX;
                    hitRects[i][1] = iconY;
                    hitRects[i][2] = slotIcons[i].getWidth() + slotX;
                    hitRects[i][3] = slotIcons[i].getHeight() + iconY;

                    ownedCount = InventoryItem.totalAmount(materialItems[i].getType(), materialItems[i].getNum());
                    requiredCount = materialItems[i].getCount();

                    if (ownedCount >= requiredCount) {
                        paint.setColor(-1511417);
                    } else {
                        paint.setColor(-65536);
                    }
                    GlDrawer.getInstance(gl).drawText5(gl, ownedCount + "/" + requiredCount, slotIcons[i].getWidth() + slotX - 2, slotIcons[i].getHeight() + iconY - 2, 40, paint);
                }
            }

            // 底部按钮：炼丹 + 金锭炼丹
            int btnY = panelY + getHeight2() - 15 - goldButtons[0].getHeight();
            // Buttons sit 15 pixels above the panel's bottom edge. The gold button is 30 pixels
            // right of the refine button, and the cost text is 15 past it, centred vertically on
            // the gold button.
            int btnX = panelX + 27;
            if (refineButton != null && goldRefineButton != null) {
                refineButton.setPosition(btnX, btnY);
                refineButton.draw(gl);

                btnX = btnX + normalButtons[0].getWidth() + 30;
                goldRefineButton.setPosition(btnX, btnY);
                goldRefineButton.draw(gl);

                btnX = btnX + goldButtons[0].getWidth() + 15;
                btnY = btnY + goldButtons[0].getHeight() / 2;

                paint.setColor(-1511417);
                paint.setTextSize(14.0f);
                String cost;
                // The empty text covers a shortfall whose cost is 0. That happens only when the
                // scroll's sell price is 0, since any positive price with a shortfall yields at
                // least 1.
                if (useGoldFlag) {
                    if (goldNeeded != 0) {
                        cost = new StringBuilder(String.valueOf(goldNeeded)).append("金锭，替代不足材料").toString();
                    } else {
                        cost = "";
                    }
                } else {
                    cost = "不消耗金锭，消耗材料";
                }
                GlDrawer.getInstance(gl).drawText5(gl, cost, btnX, btnY, 6, paint);
                paint.setTextSize(origTextSize);
            }
        }
    }

    // ---- 触屏 ----

    @Override
    public boolean onTouchEvent2(android.view.MotionEvent event) {
        // Returns true for every event while the dialog is shown. Buttons and slots react only on
        // scene 16 with no request pending, tried in the order refine, gold, close, slot.
        if (!isShown()) return false;
        if (FunctionMenu.sceneId == 16 && !requestPending) {
            if (refineButton != null && refineButton.onTouchEvent2(event)) return true;
            if (goldRefineButton != null && goldRefineButton.onTouchEvent2(event)) return true;
            if (closeButton != null && closeButton.onTouchEvent2(event)) return true;
            if (hitRects != null && handleMaterialTap(event)) return true;
        }
        return true;
    }

    /**
     * Releases every texture under this window id and clears the singleton. Nulling panelBg stops
     * draw() from laying out if it is called again.
     */
    @Override
    public void recycle() {
        App.getInstance().getGameView().releaseTextures(getWindowId());
        panelBg = null;
        instance = null;
    }

    /**
     * Marks the instance removed, sets FunctionMenu.sceneId to this widget's getGravity() value
     * and recycles. If a bag screen exists, it then has that screen refresh its bag and warehouse
     * lists and selection.
     */
    @Override
    public void close() {
        instance.setRemoved(true);
        FunctionMenu.sceneId = getGravity();
        recycle();
        if (BagScreen.getInstance() != null) {
            BagScreen.getInstance().needRefresh = true;
            BagScreen.getInstance().refreshBagItems();
            BagScreen.getInstance().refreshWarehouseItems();
            BagScreen.getInstance().moveBagSelection();
        }
    }

    // ---- 刷新材料数量 ----

    public void refreshMaterials() {
        // Every total is reset first so each call recomputes from the current inventory.
        useGoldFlag = false;
        goldHeld = 0;
        availableTotal = 0;
        requiredTotal = 0;
        goldNeeded = 0;

        // Each material adds the smaller of its required and owned counts to availableTotal, and
        // its required count to requiredTotal.
        if (materialItems != null) {
            for (int i = 0; i < materialItems.length; i++) {
                if (materialItems[i] != null) {
                    if (materialItems[i].getCount() <= InventoryItem.totalAmount(materialItems[i].getType(), materialItems[i].getNum())) {
                        availableTotal += materialItems[i].getCount();
                    } else {
                        availableTotal += InventoryItem.totalAmount(materialItems[i].getType(), materialItems[i].getNum());
                    }
                    requiredTotal += materialItems[i].getCount();
                }
            }
        }

        // goldHeld stays 0 when no scroll is set.
        if (refineItem != null) {
            goldHeld = refineItem.getSellPrice();
        }

        // 按缺少材料所占比例折算需要的金锭
        if (requiredTotal > 0) {
            // Example: price 100, 10 required, 4 available gives 100 - (int) 40.0 = 60 gold, with
            // useGoldFlag set. With nothing required, the cost is the full price but useGoldFlag
            // stays false, so the gold button sends a plain request.
            if (requiredTotal > availableTotal) {
                goldNeeded = goldHeld - (int) (goldHeld * availableTotal * 1.0 / requiredTotal);
                useGoldFlag = true;
            }
        } else {
            goldNeeded = goldHeld;
        }
    }
}
