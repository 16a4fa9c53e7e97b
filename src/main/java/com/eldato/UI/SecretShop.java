/*
 * Runs a single shared shop window drawn with OpenGL. show() creates or reuses the static instance
 * and resets it. Each draw() call first loads textures and buttons (state 0), then in state 1 asks
 * the server once for shop data and paints the header counters, a six-slot grid, the selected
 * item's details, the buy, list and refresh controls, and an optional refresh-list dialog. Three
 * packets go through NetManager with a ShopResponseHandler: 651 fetches the stock, 652 asks for a
 * refresh and 653 buys a slot index; each sets requestPending, which makes onTouchEvent2 swallow
 * every touch. parseShopData fills the parallel arrays shopItems and shopItemTypes and restarts
 * the refresh countdown kept in GameData, while release() and close() free the texture groups
 * keyed by getMenuId() and drop the static instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.ShopItemTable;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Includes item refresh panel (buildRefreshList + refreshItems), selection frame (selectionFrame),
 * slot frame (slotFrame), vipMark, copper/gold price icons (copperIcon/goldIcon), refresh countdown
 * timer, and digit font rendering.
 */
public class SecretShop extends Widget
{
    /**
     * Appended to debug messages so their source can be picked out in the log.
     */
    private final static String logTag = SecretShop.class.getSimpleName() + " ";

    /**
     * Load stage read by draw() and onTouchEvent2(): 0 means loadImages() has yet to run, and 1
     * means textures and buttons exist and the panel is drawn and touchable. resetState() puts it
     * back to 0.
     */
    private byte state = 0;
    /**
     * Shared window. show() creates it on first use and release() sets it back to null, so
     * requestShopData() and resetState() depend on it being set.
     */
    static SecretShop instance;
    private Texture2D helpPage1;
    private Texture2D helpPage2;
    private Texture2D panelBackground;
    Texture2D refreshIconGray;
    private Texture2D titleIcon;
    /**
     * slotFrame and lockedSlot double as size references: their widths and heights place counts,
     * names, the vipMark and the description text.
     */
    Texture2D slotFrame;
    Texture2D lockedSlot;
    private Texture2D vipMark;
    private Texture2D copperIcon;
    private Texture2D goldIcon;
    private Texture2D slotOverlay;
    private Texture2D numberBox;
    private Texture2D numberBoxRight;
    Texture2D statIcon;
    Texture2D dialogBackground;
    private Texture2D refreshHintText;
    private Texture2D vipUnlockText;
    private Texture2D buyButtonBg;
    private Texture2D buyButtonPressed;
    private Texture2D copperBuyButtonBg;
    private Texture2D copperBuyButtonPressed;
    private Texture2D itemListBg;
    private Texture2D itemListPressed;
    private Texture2D closeBg;
    private Texture2D closePressed;
    private Texture2D digitFont;
    private Texture2D descriptionText;
    /**
     * Per-selection caches that drawDetails() rebuilds after selectionChanged is set, so text and
     * icon textures are not recreated every frame.
     */
    private SpriteAnimation detailAnim = null;
    private Texture2D detailIcon = null;
    private Texture2D detailNameText = null;
    private Texture2D detailCountText = null;
    /**
     * Set by each of the three send methods before the packet goes out. While it is true,
     * onTouchEvent2() consumes every touch without acting on it.
     */
    boolean requestPending;
    /**
     * True after resetState(). The next state-1 draw() calls requestShopData() and clears it, so
     * data is fetched once per show().
     */
    boolean dataPending;

    /**
     * Parallel to shopItemTypes: index k of both arrays describes slot k, as filled by
     * parseShopData() from alternating JSON entries.
     */
    InventoryItem[] shopItems;
    /**
     * Per-slot type from the server. A value of 1 selects the selected-icon variant, the extra
     * load flag for animations and the second buy-button textures.
     */
    int[] shopItemTypes;
    /**
     * Server time at which the stock next changes, read from refreshtime. scheduleRefresh() is
     * given this value minus GameData.getServerTime().
     */
    long refreshTime;
    /**
     * Candidates listed in the refresh dialog. buildRefreshItems() fills it and drawRefreshPanel()
     * turns it into views.
     */
    InventoryItem[] refreshItems = null;
    int pendingIndex = -1;
    /**
     * Set when a slot is tapped and by resetState(). drawDetails() then drops its cached textures
     * so the new slot's name, price and description are rendered afresh.
     */
    boolean selectionChanged;
    /**
     * Index into slotBounds, shopItems and shopItemTypes of the highlighted slot. onTouchEvent2()
     * sets it only to a slot whose bounds were hit.
     */
    int selectedSlot = 0;
    /**
     * While true, draw() paints the refresh dialog on top, and touches go only to the dialog's
     * close button and list.
     */
    boolean showRefreshPanel;
    /**
     * One-shot request for drawRefreshPanel() to rebuild refreshItemList from refreshItems. That
     * method clears the flag after building.
     */
    boolean buildRefreshList = false;
    Paint paint;
    private int textColor = 0xFFFFFFFF;
    private int shadowColor = 0xFF000000;
    /**
     * Width of one glyph cell in digitFont, which loadImages() splits into 11 equal columns; a
     * 220-pixel-wide strip gives 20.
     */
    private int digitWidth;
    private int digitHeight;

    private Button2 closeButton;
    private Button2 buyButton;
    private Button2 dialogCloseButton;
    private Button2 itemListButton;
    private HelpButton helpToggle;
    private HelpButton helpCloseToggle;
    public HelpButton autoRefreshToggle;
    private ItemList refreshItemList;

    public SpriteAnimation selectionFrame;
    public Texture2D refreshIcon;

    /**
     * Grid spacing in pixels, used only to build slotBounds.
     */
    private int columnGap = 92;
    private int rowGap = 18;
    private int slotSize = 65;
    /**
     * Read from getX()/getY() while the object is being constructed, so slotBounds is fixed at
     * that position; the later setPosition() in loadImages() does not move it.
     */
    private int gridLeft = this.getX() + 90;
    /**
     * Worked bounds: slot 0 spans x from gridLeft to gridLeft+65 and y from gridTop to gridTop+65.
     * Slot 1 starts at gridLeft+157 (65+92) and ends at gridLeft+249. The three rows start at
     * gridTop, gridTop+83 and gridTop+166, and each is 65 tall.
     */
    private int gridTop = this.getY() + 80;
    // Touch and draw bounds of the six slots: {left, right, top, bottom}
    private int[][] slotBounds = {
            {gridLeft, gridLeft + slotSize, gridTop, gridTop + slotSize},
            {gridLeft + slotSize + columnGap, gridLeft + (columnGap * 2) + slotSize, gridTop, gridTop + slotSize},
            {gridLeft, gridLeft + slotSize, gridTop + slotSize + rowGap, gridTop + (slotSize * 2) + rowGap},
            {gridLeft + slotSize + columnGap, gridLeft + (columnGap * 2) + slotSize, gridTop + slotSize + rowGap, gridTop + (slotSize * 2) + rowGap},
            {gridLeft, gridLeft + slotSize, gridTop + (slotSize * 2) + (rowGap * 2), gridTop + (slotSize * 3) + (rowGap * 2)},
            {gridLeft + slotSize + columnGap, gridLeft + (columnGap * 2) + slotSize, gridTop + (slotSize * 2) + (rowGap * 2), gridTop + (slotSize * 3) + (rowGap * 2)}
    };

    /**
     * Private, so the window is obtained only through show(), which keeps one instance in the
     * static field.
     */
    private SecretShop(Context context)
    {
        super(context);
    }

    private int drawDescription(GL10 gl, GoodsItem goodsItem, int x, int y)
    {
        String[] lines = Tools.wrapTextSegments(paint, goodsItem.getDescription(), "|", 245);
        if (descriptionText == null)
        {
            // Runs only when the cache is empty, which is the first draw after each selection
            // change.
            System.gc();
            Bitmap bitmap = Bitmap.createBitmap(280, 215, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            if (lines != null)
            {
                for (int i = 0; i < lines.length; i++)
                    canvas.drawText(lines[i], 0, (i + 1) * 25, paint);
            }
            descriptionText = GlDrawer.newTexture(bitmap);
        }
        descriptionText.draw(gl, x, lockedSlot.getHeight() + y, 20);
        return (lines != null) ? lines.length : 0;
    }

    /**
     * Returns the shared window after marking it visible and not removed. resetState() makes the
     * next draw() pass through loadImages() again and request fresh data, even when the instance
     * is reused.
     */
    public static SecretShop show(Context context)
    {
        if (instance == null)
        {
            instance = new SecretShop(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        instance.resetState();
        return instance;
    }

    /**
     * Builds a label for what a bought item grants, and when mode is 1 also applies the grant to
     * GameData. recipeIds[0] picks the resource kind (1 to 13), and the amount is recipeIds[1]
     * times the item count. So {3, 100} with count 2 yields the exp-pool label with 200 and, in
     * mode 1, addExpPool(..., 200). Returns null for a null item or a recipe shorter than two
     * entries, and an empty string for a kind outside 1-13. A goodsItem that is not an
     * InventoryItem makes the cast throw ClassCastException.
     */
    String describeEffect(GoodsItem goodsItem, int mode)
    {
        String effect = null;
        if (goodsItem == null)
        {
            return null;
        }
        int[] recipe = ((InventoryItem) goodsItem).recipeIds;
        if ((recipe != null) && (recipe.length >= 2))
        {
            effect = "";
            if (recipe[0] == 1)
            {
                // The 653 passed to every GameData call here is the same value sendBuyRequest()
                // writes as its command code.
                effect = "体力增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addPower(653, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 2)
            {
                effect = "阅历增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addReadValue(653, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 3)
            {
                effect = "经验池增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addExpPool(653, 1, (long) (recipe[1] * goodsItem.getCount()));
            }
            else if (recipe[0] == 4)
            {
                effect = "魂魄经验增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addSoulPoolExp(653, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 5)
            {
                effect = "一元珠增加" + recipe[1] * goodsItem.getCount();
                // Kinds 5 and 10 to 13 all use addRewardItem and differ only in its third
                // argument, 1 through 5.
                if (mode == 1)
                    GameData.getInstance().addRewardItem(653, 1, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 6)
            {
                effect = "魂石增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addEquipSoulStuff(653, 1, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 7)
            {
                effect = "仙豆增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().mountStuff = GameData.getInstance().mountStuff + recipe[1] * goodsItem.getCount();
            }
            else if (recipe[0] == 8)
            {
                effect = "精魄碎片增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().fragmentCount = GameData.getInstance().fragmentCount + recipe[1] * goodsItem.getCount();
            }
            else if (recipe[0] == 9)
            {
                effect = "双倍符增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addDoubleLotteryCount(653, 1, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 10)
            {
                effect = "两仪石增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addRewardItem(653, 1, 2, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 11)
            {
                effect = "三才宝珠增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addRewardItem(653, 1, 3, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 12)
            {
                effect = "四象宝玉增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addRewardItem(653, 1, 4, recipe[1] * goodsItem.getCount());
            }
            else if (recipe[0] == 13)
            {
                effect = "五行神石增加" + recipe[1] * goodsItem.getCount();
                if (mode == 1)
                    GameData.getInstance().addRewardItem(653, 1, 5, recipe[1] * goodsItem.getCount());
            }
        }
        return effect;
    }

    /**
     * Sends command 652 with the session key (an empty string when absent) and the refresh mode as
     * one byte. DataOutputStream.writeByte keeps only the low 8 bits, so larger values are
     * truncated. The handler records the same action in actionKind for the response. An
     * IOException from the in-memory stream is only printed.
     */
    void sendRefreshRequest(int action)
    {
        try
        {
            // Set first, so touches are blocked from the moment the request is being built.
            requestPending = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(652);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeByte(action);
            ShopResponseHandler handler = new ShopResponseHandler(this);
            handler.actionKind = action;
            NetManager.send(652, baos.toByteArray(), handler, "神秘商店的刷新方式==> " + action, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Points the countdown held in GameData at delay. The first call creates it with a
     * MysteryShopNoticeListener and registers it with TimerManager; later calls restart the same
     * timer, so this method registers at most one. The timer belongs to GameData, so release()
     * does not affect it. Nothing happens when GameData has no instance.
     */
    void scheduleRefresh(long delay)
    {
        if (GameData.getInstance() != null)
        {
            if (GameData.getInstance().refreshTimer == null)
            {
                // requireNonNull throws NullPointerException here if TimerManager has no instance,
                // before any timer is built.
                GameData.getInstance().refreshTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new MysteryShopNoticeListener(this));
                TimerManager.getInstance().addTimer(GameData.getInstance().refreshTimer);
            }
            else
            {
                GameData.getInstance().refreshTimer.restart(delay);
            }
        }
    }

    /**
     * Expects an object with refreshtime and an item array of alternating entries: a
     * comma-separated definition string, then an integer type. For ["2,1005,1,2,50", 1], the slot
     * gets InventoryItem(2,1005,1), extraCount 2 (so it is priced in gold), value 50 as the price,
     * and type 1. Both arrays are replaced wholesale and sized to half the entry count. Any
     * exception is printed and leaves them filled only as far as parsing got.
     */
    void parseShopData(String data)
    {
        try
        {
            JSONObject jo = new JSONObject(data);
            // optLong yields 0 when the key is missing.
            refreshTime = jo.optLong("refreshtime");
            scheduleRefresh(refreshTime - GameData.getServerTime());
            DebugLog.print(refreshTime + "神秘商店的刷新时间" + logTag);
            JSONArray ja = jo.getJSONArray("item");
            shopItems = new InventoryItem[ja.length() / 2];
            shopItemTypes = new int[ja.length() / 2];
            // Entries alternate: item definition string, then item type
            for (int i = 0; i < ja.length(); i++)
            {
                if (i % 2 == 0)
                {
                    // A null split, or one with two or fewer numbers, leaves that slot null.
                    int[] in = Tools.splitToInts(ja.getString(i), ",");
                    if ((in != null) && (in.length > 2))
                    {
                        shopItems[i / 2] = new InventoryItem(in[0], in[1], in[2]);
                        shopItems[i / 2].extraCount = in[3];
                        shopItems[i / 2].setValue(in[4]);
                    }
                }
                else
                {
                    shopItemTypes[i / 2] = ja.getInt(i);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Paints one stock slot: the frame, an icon or animation, the stack count and the name beside
     * it. Names ending in .av get a SpriteAnimation created once and stored on the item, which
     * drawDetails() later reuses; type-1 slots load it with the extra flag set. Other items use
     * the selected icon for type 1 and the normal icon otherwise. Callers must pass only indices
     * that have a non-null shopItems entry and a shopItemTypes entry.
     */
    private void drawSlot(GL10 gl, int slotIndex)
    {
        Texture2D icon = null;
        SpriteAnimation animIcon = null;
        int count = shopItems[slotIndex].getCount();
        String iconName = shopItems[slotIndex].getIconName();
        if ((!CommonUtils.isNullOrEmpty(iconName)) && (iconName.endsWith(".av")))
        {
            if (shopItems[slotIndex].iconAnimation == null)
            {
                shopItems[slotIndex].iconAnimation = new SpriteAnimation();
                if (shopItemTypes[slotIndex] == 1)
                {
                    shopItems[slotIndex].iconAnimation.loadData(iconName, "pics", getMenuId(), true);
                }
                else
                {
                    shopItems[slotIndex].iconAnimation.loadData(iconName, "pics", getMenuId());
                }
            }
            animIcon = shopItems[slotIndex].iconAnimation;
        }
        // Slot 4 gets an extra background centred on the slot, drawn first so the frame and icon
        // cover it.
        if (slotIndex == 4)
        {
            slotOverlay.draw(gl, slotBounds[slotIndex][0] + lockedSlot.getWidth() / 2, slotBounds[slotIndex][2] + lockedSlot.getHeight() / 2, 3);
        }
        if ((animIcon == null) && (icon == null))
        {
            if (shopItemTypes[slotIndex] == 1)
            {
                icon = shopItems[slotIndex].getSelectedIcon();
            }
            else if (shopItems[slotIndex].getIcon() != null)
            {
                icon = shopItems[slotIndex].getIcon();
            }
        }
        slotFrame.draw(gl, slotBounds[slotIndex][0], slotBounds[slotIndex][2], 20);
        if (animIcon != null)
        {
            // The last of the six slots, the one gated by VIP level in draw(), gets vipMark 13
            // pixels to its left, matching the mark shown while it is locked.
            if (slotIndex == 5)
            {
                vipMark.draw(gl, slotBounds[slotIndex][0] - 13, slotBounds[slotIndex][2] + lockedSlot.getHeight() / 2, 6);
            }
            // Offset by 32, about half the 65-pixel slot, the same offset draw() uses for
            // selectionFrame.
            animIcon.setPosition(slotBounds[slotIndex][0] + 32, slotBounds[slotIndex][2] + 32);
            animIcon.draw(gl);
            // Advancing only on even frame counts runs the animation at half the frame rate.
            if (CityScene.frameCounter % 2 == 0)
            {
                animIcon.advance(true);
            }
        }
        else if (icon != null)
        {
            if (slotIndex == 5)
            {
                vipMark.draw(gl, slotBounds[slotIndex][0] - 13, slotBounds[slotIndex][2] + lockedSlot.getHeight() / 2, 6);
            }
            icon.draw(gl, slotBounds[slotIndex][0], slotBounds[slotIndex][2] + 1, 20);
        }
        // Only stacks above 1 get a number. It is placed 3 pixels in from the slot's bottom-right
        // corner, using countDigits(count) glyphs from digitFont.
        if (count > 1)
        {
            GlDrawer.getInstance(gl).drawNumber(gl, count, slotBounds[slotIndex][0] + lockedSlot.getWidth() - 3, slotBounds[slotIndex][2] + lockedSlot.getHeight() - 3, digitFont, digitWidth, digitHeight, 0, Tools.countDigits(count), 40);
        }
        paint.setColor(0xFFFFFFFF);
        // A name containing a full-width opening parenthesis is drawn as two lines split at that
        // character, and the code re-adds the parenthesis to the second piece. The lines are 17
        // pixels apart, to the right of the frame.
        if (shopItems[slotIndex].getName().contains("（"))
        {
            String[] items = Tools.split2(shopItems[slotIndex].getName(), "（");
            if (items != null)
            {
                for (int i = 0; i < items.length; i++)
                {
                    String str = items[i];
                    if (i == 1)
                    {
                        str = "（" + items[i];
                    }
                    GlDrawer.getInstance(gl).drawText5(gl, str, slotBounds[slotIndex][0] + slotFrame.getWidth() + 6, slotBounds[slotIndex][2] + lockedSlot.getHeight() / 4 + i * 17, 20, paint);
                }
            }
        }
        else
        {
            // Other names wrap to the pixel width of a fixed four-character sample string, with 17
            // pixels per line.
            int maxWidth = Tools.measureText(paint, "诛仙法杖");
            String[] details = Tools.wrapText(paint, shopItems[slotIndex].getName(), maxWidth);
            if (details != null)
            {
                for (int j = 0; j < details.length; j++)
                {
                    GlDrawer.getInstance(gl).drawText5(gl, details[j], slotBounds[slotIndex][0] + slotFrame.getWidth() + 6, slotBounds[slotIndex][2] + lockedSlot.getHeight() / 4 + j * 17, 20, paint);
                }
            }
        }
    }

    /**
     * Sends command 653 with the session key and the slot index as one byte. action goes to the
     * handler's actionKind, as in sendRefreshRequest(), and setting requestPending first makes
     * onTouchEvent2() ignore input from this point.
     */
    void sendBuyRequest(int item, int action)
    {
        try
        {
            requestPending = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(653);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dos.writeByte(item);
            DebugLog.logCall(logTag, "sendBuyGoods()", "发送购物物品的序号==> " + item);
            ShopResponseHandler handler = new ShopResponseHandler(this);
            handler.actionKind = action;
            NetManager.send(653, baos.toByteArray(), handler, "发送购买物品的序号==> " + item, true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the centred refresh dialog with its close button at the top right and a cached title
     * text. When buildRefreshList is set, it also builds refreshItemList with one ShopItemView per
     * non-null refreshItems entry. draw() draws the list after this returns, so the list sits
     * above the dialog. The flag is cleared once the list is built, so later frames reuse the same
     * list until the flag is set again.
     */
    private void drawRefreshPanel(GL10 gl)
    {
        int panelX = (GlDrawer.getScreenWidth() - dialogBackground.getWidth()) / 2;
        int panelY = (GlDrawer.getScreenHeight() - dialogBackground.getHeight()) / 2;
        dialogBackground.draw(gl, panelX, panelY, 20);
        dialogCloseButton.setPosition(panelX + dialogBackground.getWidth() - dialogCloseButton.getWidth2(), panelY);
        dialogCloseButton.setVisible(true);
        dialogCloseButton.draw(gl);
        if (refreshHintText == null)
        {
            // The gold text colour is switched in only while the texture is created, then restored
            // to white for the other drawing that shares paint.
            paint.setColor(0xFFD39F39);
            refreshHintText = GlDrawer.createText("可刷新物品", paint, getMenuId());
            paint.setColor(0xFFFFFFFF);
        }
        refreshHintText.draw(gl, panelX + dialogBackground.getWidth() / 2, panelY + 15, 3);
        if ((buildRefreshList) && (refreshItems != null))
        {
            int listX = panelX + 18;
            // The list's y comes from the window position rather than panelY, while its x follows
            // the dialog.
            int listY = this.getY() + 92;
            refreshItemList = new ItemList(this.getContext());
            for (int i = 0; i < refreshItems.length; i++)
            {
                if (refreshItems[i] != null)
                {
                    ShopItemView view = new ShopItemView(this, this.getContext(), refreshItems[i]);
                    refreshItemList.addChild(view);
                }
            }
            // The list area is the dialog's width plus 8 minus the close button's height, and the
            // dialog's height minus 1.5 times that height.
            refreshItemList.setSize(dialogBackground.getWidth() + 8 - dialogCloseButton.getHeight2(), dialogBackground.getHeight() - dialogCloseButton.getHeight2() * 3 / 2);
            refreshItemList.setOffset(0);
            refreshItemList.setSpacing(6);
            refreshItemList.setPosition(listX, listY);
            buildRefreshList = false;
        }
    }

    /**
     * Fills the right-hand detail area for slotIndex: the icon at (475,85), the name, the price
     * beside a gold or copper icon, the owned amount when it is above zero, the description, and
     * for type-4 items the required materials. Textures are cached across frames and discarded
     * when selectionChanged is set. Nothing item-specific is drawn when shopItems is null.
     */
    private void drawDetails(GL10 gl, int slotIndex)
    {
        int textBaseX = 555;
        int iconX = 475;
        int iconY = 85;
        paint.setColor(0xFFFFFFFF);
        if (selectionChanged)
        {
            descriptionText = null;
            detailNameText = null;
            detailCountText = null;
            detailAnim = null;
            detailIcon = null;
            selectionChanged = false;
        }
        if ((shopItems != null) && (slotIndex < slotBounds.length))
        {
            int count = shopItems[slotIndex].getCount();
            int totalCount;
            // When drawSlot() has not yet created the item's animation, both fields stay null and
            // the lookup is retried on the next frame.
            if ((detailAnim == null) && (detailIcon == null))
            {
                String iconName = shopItems[slotIndex].getIconName();
                if (!CommonUtils.isNullOrEmpty(iconName))
                {
                    if (iconName.endsWith(".av"))
                    {
                        detailAnim = shopItems[slotIndex].iconAnimation;
                    }
                    else if (shopItemTypes[slotIndex] == 1)
                    {
                        detailIcon = shopItems[slotIndex].getSelectedIcon();
                    }
                    else
                    {
                        detailIcon = shopItems[slotIndex].getIcon();
                    }
                }
            }
            if (detailAnim != null)
            {
                this.slotFrame.draw(gl, iconX, iconY, 20);
                detailAnim.setPosition(iconX + 32, iconY + 32);
                detailAnim.draw(gl);
                if (CityScene.frameCounter % 2 == 0)
                {
                    detailAnim.advance(true);
                }
            }
            else if (detailIcon != null)
            {
                detailIcon.draw(gl, iconX, iconY, 20);
            }
            if (count > 1)
            {
                GlDrawer.getInstance(gl).drawNumber(gl, count, iconX + this.slotFrame.getWidth(), iconY + this.slotFrame.getHeight(), digitFont, digitWidth, digitHeight, 0, Tools.countDigits(count), 40);
            }
            if (detailNameText == null)
            {
                detailNameText = GlDrawer.createText(shopItems[slotIndex].getName(), paint, getMenuId());
            }
            detailNameText.draw(gl, textBaseX, iconY, 20);
            // extraCount 2 means a gold price and any other value means copper, the same rule
            // confirmBuy() applies.
            if (shopItems[slotIndex].extraCount == 2)
            {
                this.goldIcon.draw(gl, textBaseX, iconY + detailNameText.getHeight() + 5, 20);
            }
            else
            {
                this.copperIcon.draw(gl, textBaseX, iconY + detailNameText.getHeight() + 5, 20);
            }
            // Both number boxes are placed using copperIcon's width, so they line up whichever
            // currency icon is shown.
            this.numberBox.draw(gl, textBaseX + 10 + this.copperIcon.getWidth(), iconY + detailNameText.getHeight() + 5, 20);
            // Owned amount for the item's type and id. The second row with statIcon appears only
            // when this is above zero.
            totalCount = InventoryItem.totalAmount(shopItems[slotIndex].getType(), shopItems[slotIndex].getNum());
            if (totalCount > 0)
            {
                this.statIcon.draw(gl, textBaseX, iconY + detailNameText.getHeight() + this.copperIcon.getHeight() + 10, 20);
                this.numberBoxRight.draw(gl, textBaseX + 10 + this.copperIcon.getWidth(), iconY + detailNameText.getHeight() + this.copperIcon.getHeight() + 10, 20);
                GlDrawer.getInstance(gl).drawText5(gl, totalCount + "", textBaseX + 10 + this.copperIcon.getWidth() + this.numberBoxRight.getWidth() / 2, iconY + detailNameText.getHeight() + this.numberBox.getHeight() + this.numberBoxRight.getHeight() / 2 + 9, 3, paint);
            }
            if (detailCountText == null)
            {
                // The price comes from getValue(), which parseShopData() sets from the fifth
                // number of the definition.
                int goldAmount = shopItems[slotIndex].getValue();
                detailCountText = GlDrawer.createText(goldAmount + "", paint, getMenuId());
            }
            detailCountText.draw(gl, textBaseX + 10 + this.copperIcon.getWidth() + this.numberBox.getWidth() / 2, iconY + detailNameText.getHeight() + this.numberBox.getHeight() / 2 + 6, 3);
            // The returned line count positions the materials list below the description.
            int descLines = drawDescription(gl, shopItems[slotIndex], iconX, iconY);
            if (shopItems[slotIndex].getType() == 4)
            {
                // Each row is {item id, required count}, and the owned count comes from
                // totalAmount(2, id). So {301, 5} with 3 owned is shown as the name followed by "(
                // 3/5 )".
                int[][] materials = shopItems[slotIndex].getExtraEffects();
                if (materials != null)
                {
                    // Starts halfway down the description texture, plus 30 pixels per extra line.
                    // For a texture 215 high and 3 lines: 85 + 107 + 60 - 10 = 242. Each material
                    // line then sits 23 pixels lower than the one before.
                    int extraY = iconY + descriptionText.getHeight() / 2 + (descLines - 1) * 30 - 10;
                    paint.setColor(0xFFFFFF00);
                    GlDrawer.getInstance(gl).drawText5(gl, "所需材料:", iconX, extraY, 20, paint);
                    paint.setColor(0xFF18A1E9);
                    for (int i = 0; i < materials.length; i++)
                    {
                        String matName = InventoryItem.describe(2, materials[i][0]);
                        String matCount = InventoryItem.totalAmount(2, materials[i][0]) + "";
                        String line = matName + "( " + matCount + "/" + materials[i][1] + " )";
                        GlDrawer.getInstance(gl).drawText5(gl, line, iconX, extraY + (i + 1) * 23, 20, paint);
                    }
                    paint.setColor(0xFFFFFFFF);
                }
            }
        }
    }

    /**
     * Returns null before the first show() and after release().
     */
    public static SecretShop instance()
    {
        return instance;
    }

    /**
     * Group key under which every texture and animation of this window is loaded. release() frees
     * both this key and its negative.
     */
    public static int getMenuId()
    {
        return 1011;
    }

    /**
     * Frees the texture groups for getMenuId() and its negative, drops the stock, and clears the
     * static instance so the next show() builds a fresh window. GameData's refresh countdown is
     * not touched here.
     */
    public static void release()
    {
        App.getInstance().getGameView().releaseTextures(getMenuId());
        App.getInstance().getGameView().releaseTextures(-getMenuId());
        App.getInstance().getGameView().clearGroup(getMenuId());
        App.getInstance().getGameView().clearGroup(-getMenuId());
        if ((instance != null) && (instance.shopItems != null))
        {
            instance.shopItems = null;
        }
        instance = null;
    }

    /**
     * Sends command 651 with only the session key to fetch the stock. The static instance must
     * exist, because both the requestPending write and requireNonNull throw NullPointerException
     * otherwise. draw() calls this once per show() through dataPending.
     */
    public static void requestShopData()
    {
        try
        {
            instance.requestPending = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(651);
            dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            ShopResponseHandler handler = new ShopResponseHandler(Objects.requireNonNull(SecretShop.instance));
            NetManager.send(651, baos.toByteArray(), handler, "获取神秘商店的数据", true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Acts on the static instance rather than this; show() calls it only on that same object. It
     * closes the refresh dialog and arms both the data request and the detail rebuild.
     */
    private void resetState()
    {
        instance.showRefreshPanel = false;
        instance.dataPending = true;
        instance.selectionChanged = true;
        state = 0;
    }

    /**
     * Loads every texture, the selection animation, the paint and the buttons only when
     * panelBackground is null, so calls after show() keep the existing ones. Either way it ends in
     * state 1. The window is sized to and centred on the main background texture.
     */
    private void loadImages()
    {
        if (panelBackground == null)
        {
            panelBackground = ResourcePool.getTexture("/ui/menu_bg34.png", getMenuId());
            setSize(panelBackground.getWidth(), panelBackground.getHeight());
            setPosition((GlDrawer.getScreenWidth() - panelBackground.getWidth()) / 2, (GlDrawer.getScreenHeight() - panelBackground.getHeight()) / 2);
            lockedSlot = ResourcePool.getTexture("/ui/menu_item_locked.png", getMenuId());
            vipMark = ResourcePool.getTexture("/ui/menu_ssfr.png", getMenuId());
            numberBox = ResourcePool.getTexture("/ui/menu_databg.png", getMenuId());
            numberBoxRight = ResourcePool.getTexture("/ui/menu_bg55.png", getMenuId());
            statIcon = ResourcePool.getTexture("/ui/menu_icon_it.png", getMenuId());
            copperIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getMenuId());
            goldIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getMenuId());
            refreshIcon = ResourcePool.getTexture("/ui/menu_hhref.png", getMenuId());
            // getTexture with the extra true argument supplies second variants of the refresh and
            // buy images. createButtons() and draw() choose between the variants by refresh count
            // and slot type.
            refreshIconGray = ResourcePool.getTexture("/ui/menu_hhref.png", getMenuId(), true);
            buyButtonBg = ResourcePool.getTexture("/btn/menu_btn01.png", getMenuId());
            buyButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getMenuId());
            copperBuyButtonBg = ResourcePool.getTexture("/btn/menu_btn01.png", getMenuId(), true);
            copperBuyButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getMenuId(), true);
            itemListBg = ResourcePool.getTexture("/btn/menu_btn02.png", getMenuId());
            itemListPressed = ResourcePool.getTexture("/btn/menu_btn02press.png", getMenuId());
            closeBg = ResourcePool.getTexture("/btn/menu_close.png", getMenuId());
            closePressed = ResourcePool.getTexture("/btn/menu_closepress.png", getMenuId());
            helpPage1 = ResourcePool.getTexture("/ui/menu_help01.png", getMenuId());
            helpPage2 = ResourcePool.getTexture("/ui/menu_help02.png", getMenuId());
            titleIcon = ResourcePool.getTexture("/ui/menu_tt_28.png", getMenuId());
            dialogBackground = ResourcePool.getTexture("/ui/menu_bg33.png", getMenuId());
            slotOverlay = ResourcePool.getTexture("/ui/menu_bg23.png", getMenuId());
            slotFrame = ResourcePool.getTexture("/ui/menu_eqp_check01.png", getMenuId());
            digitFont = ResourcePool.getTexture("/ui/num02.png", getMenuId());
            digitWidth = digitFont.getWidth() / 11;
            digitHeight = digitFont.getHeight();
            if (selectionFrame == null)
            {
                selectionFrame = new SpriteAnimation();
                selectionFrame.loadData("/sys/eqpslt.av", "pics", getMenuId());
            }
            // Shared paint: the drawing helpers change its colour and most set it back to white
            // afterwards.
            paint = Tools.createDefaultPaint();
            paint.setAntiAlias(true);
            paint.setTextSize(16.0F);
            paint.setFakeBoldText(true);
            paint.setColor(0xFFFFFFFF);
            // Buttons are built after the textures because they are handed these textures at
            // creation.
            createButtons();
        }
        state = 1;
    }

    /**
     * Builds each control once and leaves existing ones intact. The refresh button gets the second
     * refresh image when dailyRefreshCount has reached VipPayView.getVipPrivilege(6); this is
     * checked only at creation. It starts hidden until draw() shows it. helpCloseToggle is a
     * toggle with no click listener.
     */
    private void createButtons()
    {
        if (closeButton == null)
        {
            closeButton = new Button2(this.getContext());
            closeButton.setFocusBackground(closePressed);
            closeButton.setNormalBackground(closeBg);
            closeButton.setText("");
            closeButton.setClickListener(new CloseListener4(this));
        }
        if (dialogCloseButton == null)
        {
            dialogCloseButton = new Button2(this.getContext());
            dialogCloseButton.setFocusBackground(closePressed);
            dialogCloseButton.setNormalBackground(closeBg);
            dialogCloseButton.setText("");
            dialogCloseButton.setClickListener(new ClearFlagListener(this));
        }
        if (helpToggle == null)
        {
            helpToggle = new HelpButton(this.getContext());
            helpToggle.setImage(helpPage1);
            helpToggle.setClickListener(new SendItemListener(this));
        }
        if (helpCloseToggle == null)
        {
            helpCloseToggle = new HelpButton(this.getContext());
            helpCloseToggle.setImage(helpPage2);
            helpCloseToggle.setToggle(true);
        }
        if (autoRefreshToggle == null)
        {
            autoRefreshToggle = new HelpButton(this.getContext());
            if (GameData.getInstance().dailyRefreshCount >= VipPayView.getVipPrivilege(6))
            {
                autoRefreshToggle.setImage(this.refreshIconGray);
            }
            else
            {
                autoRefreshToggle.setImage(this.refreshIcon);
            }
            autoRefreshToggle.setVisible(false);
            autoRefreshToggle.setClickListener(new RefreshClickListener(this));
        }
        if (buyButton == null)
        {
            buyButton = new Button2(this.getContext());
            buyButton.setFocusBackground(buyButtonPressed);
            buyButton.setNormalBackground(buyButtonBg);
            buyButton.setText("购买");
            buyButton.setClickListener(new BuyClickListener(this));
        }
        if (itemListButton == null)
        {
            itemListButton = new Button2(this.getContext());
            itemListButton.setFocusBackground(itemListPressed);
            itemListButton.setNormalBackground(itemListBg);
            itemListButton.setText("物品列表");
            itemListButton.setClickListener(new SelectClickListener(this));
        }
    }

    /**
     * Checks the selected slot's price against the matching balance, then asks for confirmation or
     * reports the shortfall. A gold price of 50 with 30 held shows the shortage message; with 60
     * held, a confirm dialog quotes 50 and passes NextItemCallback as the accept action. Copper
     * prices are compared with getMoney() and use AdvanceCallback. Requires
     * shopItems[selectedSlot] to be non-null.
     */
    final void confirmBuy()
    {
        if (shopItems[selectedSlot].extraCount == 2)
        {
            int goldPrice = shopItems[selectedSlot].getValue();
            if (GameData.getInstance().getGoldHammer() >= goldPrice)
            {
                DialogUtil.showConfirm("提示", "购买需要<img>/ui/menu_icon_yb.png</>" + goldPrice + "金锭，是否确定？", new NextItemCallback(this), null);
            }
            else
            {
                DialogUtil.showMessage("提示", "金锭不足，无法购买！", null);
            }
        }
        else
        {
            int copperPrice = shopItems[selectedSlot].getValue();
            if (GameData.getInstance().getMoney() >= copperPrice)
            {
                DialogUtil.showConfirm("提示", "购买需要<img>/ui/menu_icon_yl.png</>" + copperPrice + "铜钱|是否确定？", new AdvanceCallback(this), null);
            }
            else
            {
                DialogUtil.showMessage("提示", "铜钱不足，无法购买！", null);
            }
        }
    }

    /**
     * Builds refreshItems for the current role's level from ShopItemTable. Ids from getItemIds
     * become type-2 items and ids from getPriceIds become type-4 items. The first columns of the
     * three int[][] tables are merged, de-duplicated and become type-9 items. Every item has count
     * 1. If roles or any table is null, refreshItems keeps its previous value.
     */
    final void buildRefreshItems()
    {
        if (GameData.getInstance().roles == null)
        {
            return;
        }
        // currentRoleIndex must be a valid index into roles.
        // The shop table's groups are level ranges of the current role.
        ShopItemTable.load();
        int currentRoleGroupId = GameData.getInstance().roles[GameData.roleIndex].getLevel();
        int[] equipmentIds = ShopItemTable.getItemIds(currentRoleGroupId);
        int[] petIds = ShopItemTable.getPriceIds(currentRoleGroupId);
        int[][] hammerIds = ShopItemTable.getPriceRates(currentRoleGroupId);
        int[][] gemIds = ShopItemTable.getRefreshIds(currentRoleGroupId);
        int[][] charmIds = ShopItemTable.getRefreshRates(currentRoleGroupId);
        if ((equipmentIds != null) && (petIds != null) && (hammerIds != null) && (gemIds != null) && (charmIds != null))
        {
            // Concatenates the first column of each table in order: the getPriceRates rows, then
            // getRefreshIds, then getRefreshRates.
            int[] allIds = new int[hammerIds.length + gemIds.length + charmIds.length];
            for (int i = 0; i < hammerIds.length; i++)
            {
                allIds[i] = hammerIds[i][0];
            }
            int countHammers = hammerIds.length;
            for (int i = 0; i < gemIds.length; i++)
            {
                allIds[i + countHammers] = gemIds[i][0];
            }
            int countHammersGems = countHammers + gemIds.length;
            for (int i = 0; i < charmIds.length; i++)
            {
                allIds[i + countHammersGems] = charmIds[i][0];
            }
            // Mark duplicate ids with -1
            for (int i = 0; i < allIds.length; i++)
            {
                // Every later copy of an id is overwritten with -1 and the first copy is kept, so
                // {7, 9, 7} becomes {7, 9, -1}. Index 0 is never overwritten because j starts at
                // 1, and the filter below removes any entry equal to -1.
                for (int j = 1; j < allIds.length; j++)
                {
                    if (i != j)
                    {
                        if (allIds[i] == allIds[j])
                        {
                            allIds[j] = -1;
                        }
                    }
                }
            }
            // appendInt grows the array one element at a time. uniqueIds stays null when every
            // entry was -1, and then refreshItems is not rebuilt.
            int[] uniqueIds = null;
            for (int i = 0; i < allIds.length; i++)
            {
                if (allIds[i] != -1)
                {
                    uniqueIds = CommonUtils.appendInt(uniqueIds, allIds[i]);
                }
            }
            if (uniqueIds != null)
            {
                // Layout: type-2 items first, then type-4, then type-9, sized to the sum of the
                // three counts.
                refreshItems = new InventoryItem[equipmentIds.length + petIds.length + uniqueIds.length];
                for (int i = 0; i < equipmentIds.length; i++)
                {
                    if ((refreshItems != null) && (i < refreshItems.length))
                    {
                        refreshItems[i] = new InventoryItem(2, equipmentIds[i], 1);
                    }
                }
                int countEquipments = equipmentIds.length;
                for (int i = 0; i < petIds.length; i++)
                {
                    if ((refreshItems != null) && (i + countEquipments < refreshItems.length))
                    {
                        refreshItems[i + countEquipments] = new InventoryItem(4, petIds[i], 1);
                    }
                }
                int countEquipmentsPets = countEquipments + petIds.length;
                for (int i = 0; i < uniqueIds.length; i++)
                {
                    if ((refreshItems != null) && (i + countEquipmentsPets < refreshItems.length))
                    {
                        refreshItems[i + countEquipmentsPets] = new InventoryItem(9, uniqueIds[i], 1);
                    }
                }
            }
            DebugLog.print(refreshItems.length + "==============");
        }
    }

    /**
     * Per-frame entry point. In state 0 it runs loadImages(), which switches to state 1 in the
     * same call, so drawing starts immediately. State 1 fires the pending data request, then
     * paints in order: the background, close and help buttons, header counters, slots and
     * selection frame, details, bottom controls with the countdown, and last the refresh dialog so
     * it covers the rest.
     */
    @Override
    public void draw(GL10 gl)
    {
        if (!isShown())
        {
            return;
        }
        if (state == 0)
        {
            loadImages();
        }
        if (state == 1)
        {
            if (dataPending)
            {
                // Cleared right after sending, so later frames do not repeat the request.
                SecretShop.requestShopData();
                dataPending = false;
            }
            int panelX = (GlDrawer.getScreenWidth() - panelBackground.getWidth()) / 2;
            int panelY = (GlDrawer.getScreenHeight() - panelBackground.getHeight()) / 2;
            panelBackground.draw(gl, panelX, panelY, 20);
            closeButton.setPosition(panelX + panelBackground.getWidth() - closeButton.getWidth2(), panelY);
            closeButton.draw(gl);
            // Both help toggles are given the same position, so they are drawn on top of each
            // other with helpToggle last.
            helpCloseToggle.setPosition(panelX + panelBackground.getWidth() - closeButton.getWidth2() - 18 - helpCloseToggle.getWidth2(), panelY - 3);
            helpCloseToggle.draw(gl);
            helpToggle.setPosition(panelX + panelBackground.getWidth() - closeButton.getWidth2() - 18 - helpCloseToggle.getWidth2(), panelY - 3);
            helpToggle.draw(gl);
            this.titleIcon.draw(gl, panelX + 11, panelY + 7, 20);
            this.statIcon.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18, panelY + 7, 20);
            this.numberBox.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + 7 + this.statIcon.getWidth(), panelY + 7, 20);
            // The header shows used bag slots as capacity minus free slots, over capacity; 40
            // capacity with 12 free reads 28/40. It reads 0/capacity when bagItems is null.
            if (GameData.getInstance().bagItems != null)
            {
                GlDrawer.getInstance(gl).drawText4(gl, (GoodsItem.bagCapacity - GameData.getInstance().getBagFreeSlots()) + "/" + GoodsItem.bagCapacity, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() / 2, panelY + 7 + this.numberBox.getHeight() / 2, textColor, shadowColor, 1, 3, paint);
            }
            else
            {
                GlDrawer.getInstance(gl).drawText4(gl, "0/" + GoodsItem.bagCapacity, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() / 2, panelY + 7 + this.numberBox.getHeight() / 2, textColor, shadowColor, 1, 3, paint);
            }
            // Each header group adds its icon width and a 7-pixel gap to its number box, then 18
            // pixels before the next group.
            this.copperIcon.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18, panelY + 7, 20);
            this.numberBox.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18 + 7 + this.copperIcon.getWidth(), panelY + 7, 20);
            GameData.getInstance().moneyLabel.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18 + 7 + this.copperIcon.getWidth() + this.numberBox.getWidth() / 2, panelY + 7 + this.numberBox.getHeight() / 2, 3);
            this.goldIcon.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18 + this.copperIcon.getWidth() + 7 + this.numberBox.getWidth() + 18, panelY + 7, 20);
            this.numberBox.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18 + 7 + this.copperIcon.getWidth() + this.numberBox.getWidth() + 18 + 7 + this.goldIcon.getWidth(), panelY + 7, 20);
            GameData.getInstance().goldLabel.draw(gl, panelX + 11 + this.titleIcon.getWidth() + 18 + this.statIcon.getWidth() + 7 + this.numberBox.getWidth() + 18 + 7 + this.copperIcon.getWidth() + this.numberBox.getWidth() + 18 + 7 + this.goldIcon.getWidth() + this.numberBox.getWidth() / 2, panelY + 7 + this.numberBox.getHeight() / 2, 3);
            if (shopItems != null)
            {
                for (int i = 0; i < shopItems.length; i++)
                {
                    // Every slot except the last is drawn normally. The last needs vipLevel 3 or
                    // more; otherwise the lock image, vipMark and a cached unlock label are shown
                    // instead.
                    if (i != shopItems.length - 1)
                    {
                        drawSlot(gl, i);
                    }
                    else if (GameData.getInstance().vipLevel >= 3)
                    {
                        drawSlot(gl, i);
                    }
                    else
                    {
                        // The last slot stays locked below VIP3
                        if (this.lockedSlot != null)
                        {
                            vipMark.draw(gl, slotBounds[i][0] - 13, slotBounds[i][2] + lockedSlot.getHeight() / 2, 6);
                            this.lockedSlot.draw(gl, slotBounds[i][0], slotBounds[i][2], 20);
                        }
                        if (vipUnlockText == null)
                        {
                            paint.setColor(0xFFFFFFFF);
                            vipUnlockText = GlDrawer.createText("VIP3开启", paint, getMenuId());
                        }
                        vipUnlockText.draw(gl, slotBounds[i][0] + this.slotFrame.getWidth() + 6, slotBounds[i][2] + this.slotFrame.getHeight() / 2, 6);
                    }
                }
                // The frame follows selectedSlot using the same +32 offset as the slot animations.
                if (selectionFrame != null)
                {
                    selectionFrame.setPosition(slotBounds[selectedSlot][0] + 32, slotBounds[selectedSlot][2] + 32);
                    selectionFrame.draw(gl);
                    if (CityScene.frameCounter % 2 == 0)
                    {
                        selectionFrame.advance(true);
                    }
                }
            }
            // Called even when there is no stock, because drawDetails() checks shopItems itself.
            drawDetails(gl, selectedSlot);
            if (shopItems != null)
            {
                itemListButton.setPosition(this.getX() + 54, this.getY() + panelBackground.getHeight() + 6 - itemListButton.getHeight2() * 3 / 2);
                itemListButton.draw(gl);
                // When App.channelId ends in 999, the refresh button is hidden and its cost line
                // skipped.
                if (!App.channelId.endsWith("999"))
                {
                    autoRefreshToggle.setPosition(this.getX() + 36 + itemListButton.getWidth2() * 5 / 3, this.getY() - itemListButton.getHeight2() * 3 / 2 + panelBackground.getHeight() * 6 / 7 + 18 + 6);
                    autoRefreshToggle.setVisible(true);
                    autoRefreshToggle.draw(gl);
                }
                else
                {
                    autoRefreshToggle.setVisible(false);
                }
                if ((shopItemTypes != null) && (selectedSlot < shopItemTypes.length))
                {
                    // Type-1 slots switch the buy button to the second texture variants loaded
                    // with the true flag.
                    if (shopItemTypes[selectedSlot] == 1)
                    {
                        buyButton.setFocusBackground(copperBuyButtonPressed);
                        buyButton.setNormalBackground(copperBuyButtonBg);
                    }
                    else
                    {
                        buyButton.setFocusBackground(buyButtonPressed);
                        buyButton.setNormalBackground(buyButtonBg);
                    }
                }
                buyButton.setPosition(getX() - buyButton.getWidth2() / 3 + panelBackground.getWidth() * 3 / 4, panelY + panelBackground.getHeight() - buyButton.getHeight2() * 3 / 2);
                buyButton.draw(gl);
                if (!App.channelId.endsWith("999"))
                {
                    int refreshBtnX = autoRefreshToggle.getX() + autoRefreshToggle.getWidth2() / 2;
                    int refreshBtnY = autoRefreshToggle.getY() + autoRefreshToggle.getHeight2() + 18;
                    // Remaining gold refreshes are the VIP allowance minus those used today. An
                    // allowance of 5 with 2 used shows the cost plus 3 remaining. Exactly 0
                    // replaces the text with the used-up notice, and a negative result leaves only
                    // the cost.
                    int remainingRefreshes = VipPayView.getVipPrivilege(6) - GameData.getInstance().dailyRefreshCount;
                    String refreshCostText = "50金锭";
                    if (remainingRefreshes > 0)
                    {
                        refreshCostText += "  剩余" + remainingRefreshes + "次";
                    }
                    else if (remainingRefreshes == 0)
                    {
                        refreshCostText = "金锭刷新次数已用完";
                    }
                    paint.setColor(0xFFD39F39);
                    GlDrawer.getInstance(gl).drawText5(gl, refreshCostText, refreshBtnX, refreshBtnY - 3, 3, paint);
                }
                paint.setColor(0xFFFFFFFF);
                // Reads GameData.refreshTimer directly; scheduleRefresh() creates it when the
                // stock is parsed.
                GlDrawer.getInstance(gl).drawText5(gl, "距离下次刷新还有  " + GameData.getInstance().refreshTimer.getTimeText(0), this.itemListButton.getX() - 6, this.itemListButton.getY() - this.itemListButton.getHeight2() / 2 - 10, 20, paint);
            }
            if (showRefreshPanel)
            {
                drawRefreshPanel(gl);
                if (refreshItemList != null)
                {
                    this.refreshItemList.draw(gl);
                }
            }
        }
    }

    /**
     * Returns false only when the window is hidden, so touches pass on; otherwise it always
     * returns true and consumes the event. Nothing reacts while a request is pending. With the
     * refresh dialog open, only its close button and list receive the event. Otherwise an
     * ACTION_UP inside a slot's bounds selects that slot and marks the details for rebuilding, and
     * the event then goes to each main button.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event)
    {
        if (!isShown())
        {
            return false;
        }
        else if (requestPending)
        {
            return true;
        }
        else if (state == 1)
        {
            if (showRefreshPanel)
            {
                dialogCloseButton.onTouchEvent2(event);
                if (refreshItemList != null)
                {
                    this.refreshItemList.onTouchEvent2(event);
                }
            }
            else
            {
                // Marked invisible whenever the dialog is closed; drawRefreshPanel() makes it
                // visible again.
                dialogCloseButton.setVisible(false);
            }
            if (!showRefreshPanel)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_UP:
                        int touchX = (int) event.getX();
                        int touchY = (int) event.getY();
                        if (slotBounds != null)
                        {
                            // Below VIP3 the last slot is left out of the hit test, so a locked
                            // slot cannot become selectedSlot; with six bounds this means slots 0
                            // to 4.
                            int selectableSlotCount;
                            if (GameData.getInstance().vipLevel >= 3)
                            {
                                selectableSlotCount = slotBounds.length;
                            }
                            else
                            {
                                selectableSlotCount = slotBounds.length - 1;
                            }
                            for (int i = 0; i < selectableSlotCount; i++)
                            {
                                // Edges count as inside, and the first slot hit wins.
                                if (((slotBounds[i][0] <= touchX) && (touchX <= slotBounds[i][1])) && ((slotBounds[i][2] <= touchY) && (touchY <= slotBounds[i][3])))
                                {
                                    selectedSlot = i;
                                    selectionChanged = true;
                                    break;
                                }
                            }
                        }
                        break;
                }
                closeButton.onTouchEvent2(event);
                buyButton.onTouchEvent2(event);
                itemListButton.onTouchEvent2(event);
                helpToggle.onTouchEvent2(event);
                this.autoRefreshToggle.onTouchEvent2(event);
            }
        }
        return true;
    }

    /**
     * Releases the three per-selection text textures and nulls panelBackground so a later
     * loadImages() call reloads every texture. It then queues a ReloadTask on the game view.
     */
    @Override
    public void recycle()
    {
        panelBackground = null;
        App.getInstance().getGameView().releaseTexture(descriptionText);
        App.getInstance().getGameView().releaseTexture(detailNameText);
        App.getInstance().getGameView().releaseTexture(detailCountText);
        descriptionText = null;
        detailNameText = null;
        detailCountText = null;
        App.getInstance().getGameView().queueRunnable(new ReloadTask(this));
    }

    /**
     * Marks the static instance removed and stores this widget's gravity into
     * FunctionMenu.sceneId. release() then clears the instance, so the window must be obtained
     * again through show().
     */
    @Override
    public void close()
    {
        instance.setRemoved(true);
        FunctionMenu.sceneId = this.getGravity();
        SecretShop.release();
    }
}
