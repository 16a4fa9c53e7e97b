/*
 * Shows the exploration window: a list with one panel per configured copy, a top bar with three
 * currency values and the bag fill, help and return buttons, and an optional popup. loadConfig
 * fills static parallel arrays from /data/exploration.txt, and setServerData, addServerData and
 * setState record the server's progress. obtain returns the single instance and calls show, which
 * sets state to 0. The next draw then runs init, which loads textures and builds the list. The
 * send methods write binary requests that ExploreRequestHandler answers; each sets requestPending,
 * which blocks touch input. release recycles the window and clears the static state.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single window instance; most data is static so it is shared with panels and handlers before and
 * after the window exists. It listens for clicks on its own return button.
 */
public class GameData2 extends Widget implements ClickListener {
    /**
     * Set by setState and addServerData; buildLayout falls back to it only when it is positive and
     * serverData has no entries.
     */
    static int fallbackCopyId = -1;         //显示副本ID
    /**
     * -1 means no copy is in progress; resetState restores -1, and buildLayout keeps the previous
     * value when neither serverData nor fallbackCopyId supplies one.
     */
    static int selectedCopyId = -1;         //当前选中副本ID
    /**
     * Config arrays are parallel: position i here matches copyNames[i], copyIcons[i],
     * unlockConditions[i], both cooldown arrays, dropRules[i], conditionGroups[i] and
     * extraTexts[i]; indexOfCopy maps a copy id to that position.
     */
    private static int[] copyIds;
    static String[] copyNames;
    static String[] copyIcons;
    /**
     * Each row should be two ints [type, value]: type 1 compares value with the role level, type 2
     * asks CityScene whether that stage is replayable; any other shape counts as locked.
     */
    private static int[][] unlockConditions;
    static String[] extraTexts;
    static int[] selectedIds;               //选择副本ID
    /**
     * Milliseconds, because loadConfig multiplies the configured minutes by 60000.
     */
    static long[] firstRoundCooldowns;      //一轮的冷却时间
    static long[] everyRoundCooldowns;      //每轮的冷却时间
    static String[] copyTitles;
    static int[] sceneIds;
    static String[] sceneNames;
    static int maxOtCount;                  //最大的额外次数
    /**
     * One table per exinfor row; loadConfig allocates it anew rather than appending.
     */
    static int[][][] dropRules;
    /**
     * buildLayout reads element 0 as the copy id whose exploration is running.
     */
    static JSONArray serverData;                 /*副本原有的数据*/
    /**
     * Sized by scheduleRounds to the remaining round count; scheduleCopyTimer fills only the slot
     * at currentIndex.
     */
    static CountdownTimer[] timerTasks = null;
    static CountdownTimer pendingTimer;
    static int currentIndex;
    static int pendingCopyNum;
    /**
     * Each non-null addServerData call appends one array; scheduleRounds and resetState set it
     * back to null.
     */
    static JSONArray[] serverDataArrays;        /*在前一个数据的基础不断添加*/
    static GameData2 instance;
    static int[][] conditionGroups;
    /**
     * draw nulls this once the popup is hidden or removed, so touches go back to the window.
     */
    static PopupPanel popup;
    /**
     * Set to true by every send method; while it is true, onTouchEvent2 ignores all input.
     */
    static boolean requestPending;
    static final String logTag = GameData2.class.getSimpleName() + " ";
    /**
     * Panel whose details draw shows, and which gets touches that nothing else claims.
     */
    static ExplorePanel selectedCopy;
    private Texture2D bgMain;              //背景资源
    Texture2D bgTop;                      //顶部资源
    Texture2D btnPrimary;                 //按钮资源
    Texture2D btnPrimaryPressed;             //按钮点击底图
    Texture2D btnPrimaryStretch;                //伸缩按钮底图
    Texture2D btnPrimaryPressedStretch;            //伸缩按钮点击底图
    Texture2D btnSecondary;                //第二按钮资源
    Texture2D btnSecondaryPressed;            //第二按钮点击底图
    Texture2D btnSecondaryStretch;               //第二伸缩按钮底图
    Texture2D btnSecondaryPressedStretch;           //第二伸缩按钮点击底图
    Texture2D bgSecondary;                //第二背景资源
    Texture2D bgRoundBox;
    private Texture2D btnReturn;               //返回按钮资源
    private Texture2D btnReturnPressed;           //返回按钮点击底图
    private Texture2D btnHelp;                 //帮助
    private Texture2D iconHelp;                //帮助定位符
    private Texture2D iconSecondary;             //第二图标资源
    private Texture2D iconPrimary;             //主图标资源
    private Texture2D iconItems;                 //物品资源
    private Texture2D valueBackground;            //资源数值背景
    private Texture2D iconTertiaryBg;            //第三图标背景
    int textColor;               //文字颜色
    /**
     * -1 as an ARGB int is opaque white.
     */
    private int countColor = -1;              //显示数值颜色
    /**
     * Counted in draw calls: a flash state set to nonzero lasts 24 draws, then resets to 0.
     */
    private int flashFrames = 24;             //更新数值的闪烁时间
    int primaryFlashState;                   /*主要值的闪烁：正数->积极 负数->消极*/
    /**
     * Advanced once per draw while primaryFlashState is nonzero, then reset together with it.
     */
    private int primaryFlashTimer;                 /*主要值的闪动计时*/
    int secondaryFlashState;                 /*次要值的闪烁：正数->积极 负数->消极*/
    private int secondaryFlashTimer;               /*次要值的计时*/
    int tertiaryFlashState;                  /*第三值的闪烁：正数->积极 负数->消极*/
    private int tertiaryFlashTimer;                /*第三值的计时*/
    private ItemList copyList;                //列表数据
    private Button2 returnMenu;           //返回按钮
    private HelpButton helpPanel;               //帮助按钮
    /**
     * 0 means init must run on the next draw, 1 means ready; show writes 0 and init writes 1, and
     * draw renders nothing for any other value.
     */
    private byte state;
    Paint textPaint;
    /**
     * Offsets that center bgMain in the view; every layout position in buildLayout and draw is
     * relative to them, and they stay 0 if bgMain failed to load.
     */
    int offsetX;
    int offsetY;
    int charWidth;     //中文文字宽度
    int textHeight;

    /**
     * Only obtain calls this; textures and children are not created here but on the first draw,
     * through init.
     */
    private GameData2(Context ctx) {
        super(ctx);

        textColor = Color.BLACK;
    }

    /**
     * Every texture is requested under getOverlayId(), so recycle can free them all by that one
     * group id; the calls that pass true build the stretch variants of the same images.
     */
    private void loadResources() {
        bgTop = ResourcePool.getTexture("/ui/txbg03.png", getOverlayId());

        bgMain = ResourcePool.getTexture("/ui/txbg01.jpg", getOverlayId());              //背景图片

        btnPrimary = ResourcePool.getTexture("/btn/menu_btn01.png", getOverlayId());                 //创建显示图片

        btnPrimaryPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getOverlayId());             //创建点击图片

        btnPrimaryStretch = ResourcePool.getTexture("/btn/menu_btn01.png", getOverlayId(), true);             //创建伸缩显示图片

        btnPrimaryPressedStretch = ResourcePool.getTexture("/btn/menu_btn01press.png", getOverlayId(), true);        //创建伸缩点击图片

        btnSecondary = ResourcePool.getTexture("/btn/menu_btn02.png", getOverlayId());                //第二按钮显示图片

        btnSecondaryPressed = ResourcePool.getTexture("/btn/menu_btn02press.png", getOverlayId());            //第二按钮点击图片

        btnSecondaryStretch = ResourcePool.getTexture("/btn/menu_btn02.png", getOverlayId(), true);              //创建第二伸缩显示图片

        btnSecondaryPressedStretch = ResourcePool.getTexture("/btn/menu_btn02press.png", getOverlayId(), true);          //创建第二伸缩点击图片

        btnReturn = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getOverlayId());                 //创建返回按钮显示图片

        btnReturnPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getOverlayId());             //创建返回按钮点击图片

        bgSecondary = ResourcePool.getTexture("/ui/txbg02.png", getOverlayId());                 //第二背景资源

        bgRoundBox = ResourcePool.getTexture("/ui/menu_bg55.png", getOverlayId());

        this.iconHelp = ResourcePool.getTexture("/ui/menu_help01.png", getOverlayId());    //帮助定位符

        this.btnHelp = ResourcePool.getTexture("/ui/menu_help02.png", getOverlayId());    //帮助

        this.iconItems = ResourcePool.getTexture("/ui/menu_icon_it.png", getOverlayId());//物品

        this.iconSecondary = ResourcePool.getTexture("/ui/menu_icon_yb.png", getOverlayId());

        this.iconPrimary = ResourcePool.getTexture("/ui/menu_icon_yl.png", getOverlayId());

        this.valueBackground = ResourcePool.getTexture("/ui/menu_databg.png", getOverlayId());

        this.iconTertiaryBg = ResourcePool.getTexture("/ui/menu_icon_yuel.png", getOverlayId());

        if (bgMain != null) {
            // Example: a view 800 wide with a 760-wide background gives offsetX (800 - 760) / 2 =
            // 20.
            offsetX = (GlDrawer.getViewWidth() - bgMain.getWidth()) / 2;
            offsetY = (GlDrawer.getViewHeight() - bgMain.getHeight()) / 2;
        }

        textPaint = Tools.createDefaultPaint();

        textPaint.setAntiAlias(true);
        textPaint.setTextSize(15);
        textPaint.setFakeBoldText(true);

        textPaint.setColor(Color.WHITE);             //字体颜色

        textHeight = Tools.getFontHeight(textPaint);        //得到字体高度

        // Width of one CJK glyph at this paint's size, kept for layouts that measure in whole
        // characters.
        charWidth = Tools.measureText(textPaint, "日");
    }

    /**
     * Builds the copy list with one ExplorePanel per configured copy and chooses selectedCopy; it
     * needs loadConfig to have run and loadResources to have set the offsets and button textures.
     */
    private void buildLayout() {
        copyList = new ItemList(getContext());

        // The list sits 24,71 from the background corner, is 252 by 400, and spaces its children
        // 10 apart.
        int listX = offsetX + 24;
        int listY = offsetY + 71;
        copyList.setPosition(listX, listY);
        copyList.setSpacing(10);
        copyList.setSize(252, 400);
        copyList.setOrientation(0);

        // A running copy named by the server wins over fallbackCopyId.
        if (serverData != null && serverData.length() > 0) {
            selectedCopyId = serverData.optInt(0);
        } else if (fallbackCopyId > 0) {
            selectedCopyId = fallbackCopyId;
        }
        DebugLog.logVerbose(logTag, "《==》当前进行探险的副本编号：" + selectedCopyId);
        ExplorePanel copyPanel;
        int firstUnlockedIndex = findFirstUnlockedIndex();
        selectedCopy = null;
        // With copyIds null (no config loaded) the loop does not run, so the list stays empty and
        // nothing is selected.
        for (int i = 0; copyIds != null && i < copyIds.length; i++) {
            if (copyIds[i] == selectedCopyId) {
                // Only the in-progress copy gets the server data arrays and starts in treasure
                // mode; it becomes the selection regardless of lock state.
                copyPanel = new ExplorePanel(this, getContext(), copyIds[i], serverData, serverDataArrays);
                copyPanel.setMode(copyPanel.MODE_TREASURE);
                copyList.addChild(copyPanel);
                selectedCopy = copyPanel;
            } else {
                // Every other panel is built without server data.
                copyPanel = new ExplorePanel(this, getContext(), copyIds[i], null, null);
                copyList.addChild(copyPanel);
                // With no copy in progress, the default selection is the last panel in the leading
                // run of unlocked copies. If the first copy is locked, nothing is selected.
                if ((selectedCopyId == -1) && (firstUnlockedIndex != -1) && (firstUnlockedIndex == i)) {
                    selectedCopy = copyPanel;
                }
            }
        }

        // Clicks on this button reach handle, which closes the window.
        this.returnMenu = new Button2(getContext());       //返回按钮

        this.returnMenu.setFocusBackground(btnReturnPressed);       //返回点击按钮

        this.returnMenu.setNormalBackground(btnReturn);           //返回显示图片

        this.returnMenu.setClickListener(this);

        // The help image's touches go to a ShareTouchListener bound to this window.
        this.helpPanel = CommonUtils.createImage(getContext(), this.helpPanel, this.btnHelp);//帮助按钮

        this.helpPanel.setEnabled(true);

        this.helpPanel.setTouchListener(new ShareTouchListener(this));
    }

    /*返回最后一个连续解锁的副本的下标*/
    private int findFirstUnlockedIndex() {
        // Walks from 0 while copies are unlocked and stops one before the first locked copy.
        // Trace: unlocked, unlocked, locked gives 1; a locked first copy gives -1; all three
        // unlocked reaches the end and gives 2.
        int idx = 0;
        while (true) {
            if (copyIds != null && idx < copyIds.length) {
                if (!this.isCopyUnlocked(this.indexOfCopy(copyIds[idx]))) {
                    --idx;
                    break;
                } else {
                    idx++;
                }
            } else {
                // -2 marks that the walk ran past the end of copyIds, or that copyIds is null.
                idx = -2;
                break;
            }
        }

        // Converts running off the end into the last index; an empty copyIds therefore gives -1,
        // while a null copyIds leaves -2.
        if (idx == -2 && copyIds != null) {
            idx = copyIds.length - 1;
        }
        return idx;
    }

    /**
     * Fixed group id for this window's textures; recycle clears both this id and its negative.
     */
    static int getOverlayId() {
        return 1067;
    }

    /**
     * 清空探险数据
     */
    private static void resetState() {
        copyIds = null;
        copyNames = null;
        copyIcons = null;
        unlockConditions = null;
        firstRoundCooldowns = null;
        everyRoundCooldowns = null;
        copyTitles = null;
        sceneIds = null;
        sceneNames = null;
        serverDataArrays = null;
        popup = null;
        selectedCopyId = -1;
        pendingTimer = null;
        timerTasks = null;
        pendingCopyNum = 0;
        serverData = null;
        selectedIds = null;
        instance = null;
        selectedIds = null;
    }

    /*得到探险的时间*/
    public static long getCooldown(int style, int copyNum) {
        long longTime;
        longTime = -1;
        int index = indexOfCopy(copyNum);
        if (style == 1) {
            if (index != -1 && firstRoundCooldowns != null && index < firstRoundCooldowns.length) {
                longTime = firstRoundCooldowns[index];
            } else {
                DebugLog.logError(logTag, "getLongTime(int int_style,int int_copyNum) 得到一轮的冷去时间不符合要求");
            }
        } else if (style == 2) {
            if (index != -1 && everyRoundCooldowns != null && index < everyRoundCooldowns.length) {
                longTime = everyRoundCooldowns[index];
            } else {
                DebugLog.logError(logTag, "getLongTime(int int_style,int int_copyNum) 得到每轮的一次的冷去时间不符合要求");
            }
        }
        return longTime;
    }

    /**
     * Creates the instance lazily. Every call runs show, so even a reused instance reloads its
     * resources and rebuilds its list on the next draw.
     */
    public static GameData2 obtain(Context ctx) {
        if (instance == null) {
            instance = new GameData2(ctx);
        }
        instance.show();
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * The copy an exploration is running in, as the server's explore data reports it; used while
     * no other server data for it has arrived.
     */
    public static void setState(int copyId) {
        // addServerData also overwrites this value with its index argument.
        fallbackCopyId = copyId;
    }

    public static void addSelectedId(int copyId) {
        selectedIds = CommonUtils.appendInt(selectedIds, copyId);
    }

    /*启动冷却计时*/
    public static void startTimer(long time) {

        if (VipPayView.getVipPrivilege(7) == 0 && time > 0) {

            pendingTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), time, new ResetCallback3());
            TimerManager.getInstance().addTimer(pendingTimer);
        }
    }

    /**
     * Drops the accumulated server arrays, then makes one timer slot per remaining round and
     * schedules only slot 0. Example: num 3 gives a 3-slot array with slot 0 started. index may be
     * -1 for an unknown copy, and num 0 leaves timerTasks unchanged.
     */
    public static void scheduleRounds(long time, int num, int copyNum) {
        DebugLog.logVerbose(logTag, "剩余的次数：" + num);
        serverDataArrays = null;
        if (num > 0) {
            int index = indexOfCopy(copyNum);
            currentIndex = 0;
            timerTasks = new CountdownTimer[num];
            // timerTasks[0] is still null here; scheduleCopyTimer creates the timer and stores it.
            scheduleCopyTimer(timerTasks[currentIndex], time, index, copyNum);
        }
    }

    /*发送开始探险请求*/
    void sendStartExplore(ExplorePanel panel, int copyNum, int times, int option) {
        // Set before sending so touches are blocked until the request finishes; the IOException
        // branch can only come from the in-memory stream.
        requestPending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(2552);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(copyNum);
            out.writeInt(times);
            ExploreRequestHandler handler = new ExploreRequestHandler();
            handler.setGroup(panel);
            handler.setTimes(times);
            handler.setCost(option);
            NetManager.send(2552, bytes.toByteArray(), handler,
                    "发送开始探险请求:==>副本编号:" + copyNum + "==>发送探险的次数：" + times, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*发送收获某个宝贝的请求*/
    void sendHarvestTreasure(ExplorePanel panel, ExpeditionRewardView treasure, int index) {
        int copyNum = 1;
        requestPending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(2554);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(index);
            if (panel != null) {
                copyNum = panel.getCopyNum();
            }
            out.writeInt(copyNum);
            ExploreRequestHandler handler = new ExploreRequestHandler();
            handler.setItem(treasure);
            handler.setGroup(panel);
            NetManager.send(2554, bytes.toByteArray(), handler,
                    "发送收获某个宝贝,对应的索引(从0开始)：" + index + "探险的副本编号：" + copyNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*发送打开宝箱请求*/
    void sendOpenBox(ExpeditionRewardView treasure, int openMode, int boxIndex, int boxId) {
        int copyNum = 1;
        requestPending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(2556);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(openMode);
            out.writeInt(boxIndex);
            out.writeInt(boxId);
            if (treasure != null) {
                copyNum = treasure.group != null ? treasure.group.getCopyNum() : copyNum;
            }
            out.writeInt(copyNum);
            ExploreRequestHandler handler = new ExploreRequestHandler();
            handler.setItem(treasure);
            NetManager.send(2556, bytes.toByteArray(), handler,
                    "发送打开宝箱请求 宝箱的id：" + boxId + "==》宝箱的索引：" + boxIndex
                    + "==》打开的方式：" + openMode + "副本编号：" + copyNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * buildLayout reads this on the next init, so it must be set before the first draw after
     * obtain for the panel to show progress.
     */
    public static void setServerData(JSONArray arr) {
        serverData = arr;
    }

    /**
     * A null array changes nothing. Otherwise idx becomes fallbackCopyId and the array is
     * appended; logDebug discards its messages.
     */
    public static void addServerData(JSONArray array, int idx) {
        if (serverDataArrays != null) {
            logDebug("<==添加前的jsonArrayArr的长度：" + serverDataArrays.length + "==>");
        }
        if (array != null) {
            fallbackCopyId = idx;
            serverDataArrays = appendArray(serverDataArrays, array);
        }
        if (serverDataArrays != null) {
            logDebug("<==添加后的jsonArrayArr长度：" + serverDataArrays.length + "==>");
        }
    }

    /**
     * Copies into a new array one longer on every call. Example: null gives [value]; a 2-element
     * array gives 3 elements with value last.
     */
    private static JSONArray[] appendArray(JSONArray[] array, JSONArray value) {
        JSONArray[] array2;
        if (array == null) {
            array2 = new JSONArray[]{value};
        } else {
            array2 = new JSONArray[array.length + 1];
            System.arraycopy(array, 0, array2, 0, array.length);
            array2[array2.length - 1] = value;
        }

        return array2;
    }

    public static void setPendingCopyNum(int num) {
        pendingCopyNum = num;
    }

    /**
     * 更新探索得到物品数量
     */
    static void applyLoot(int copyNum, JSONArray array) {
        //每项为物品JSON对象的数组，对象含type、id、num、amount、add

        if (array != null) {
            DebugLog.logVerbose(logTag, "======服务器的到的东西的长度：" + array.length());
        } else {
            DebugLog.logVerbose(logTag, "======jsonArray==null");
        }
        // Collects a text log of every change; bag contents and free slots before the update are
        // recorded so the final ActLogger entry shows free slots before -> after.
        StringBuffer content = new StringBuffer();
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; ++i) {
            DebugLog.logCall(logTag, "updataGoodsById", "更新前物品" + i + ",id=" + GameData.getInstance().bagItems[i].getId() + ",type=" + GameData.getInstance().bagItems[i].getType() + ",num=" + GameData.getInstance().bagItems[i].getNum() + ",name=" + GameData.getInstance().bagItems[i].getName() + ",count=" + GameData.getInstance().bagItems[i].getCount());
        }
        String before = "背包剩余格子：" + GameData.getInstance().getBagFreeSlots();
        try {
            if (array != null) {
                // The outer array holds groups of item objects; null or empty groups are logged
                // and skipped.
                for (int count = 0; count < array.length(); ++count) {
                    JSONArray jsoArr = array.optJSONArray(count);
                    if (jsoArr == null || jsoArr != null && jsoArr.length() <= 0) {
                        DebugLog.logVerbose(logTag, "jsoArr == null || jsoArr != null && jsoArr.length() <= 0");
                    } else {
                        InventoryItem item;
                        for (int arr2dIdx = 0; jsoArr != null && arr2dIdx < jsoArr.length(); ++arr2dIdx) {
                            int money = 0;
                            JSONObject jsoObj = jsoArr.optJSONObject(arr2dIdx);   //得到物品的JSON
                            int type = jsoObj.optInt("type");
                            int id = jsoObj.optInt("id");
                            int num = jsoObj.optInt("num");
                            int amount = jsoObj.optInt("amount");
                            int addAction = jsoObj.optInt("add");
                            // add 0 puts the item in the bag, and type 6 entries are ignored.
                            // amount is the new total: an existing item's count is raised only
                            // when amount is higher, e.g. old 3, amount 5 gives 5, while a lower
                            // amount leaves it. An unknown id creates and adds a new item.
                            if (addAction == 0) {
                                if (type != 6) {
                                    item = InventoryItem.findItemById(id);
                                    if (item != null) {
                                        int int_oldcount = item.getCount();
                                        if (amount > 0) {
                                            if (amount > int_oldcount) {
                                                money = money + amount - int_oldcount;
                                                item.setCount(amount);
                                            }
                                        } else {
                                            // Exits only the inner loop, so the remaining objects
                                            // of this group are skipped but later groups still
                                            // run.
                                            break;
                                        }
                                        content.append("物品" + item.getName() + "数量：" + int_oldcount + "->" + amount + "\r\n");//统计日志
                                    } else {
                                        money += amount;
                                        InventoryItem newItem = new InventoryItem(type, num, amount);
                                        newItem.setId(id);
                                        InventoryItem.addItem(newItem);        //增加物品
                                        content.append("获得新物品" + newItem.getName() + "数量：" + amount + "\r\n");//统计日志
                                    }
                                }
                            }//end if
                            else if (addAction == 2) {     //背包空间不足时按单价卖出
                                int int_addmoney = 0;
                                if (type != 6) {
                                    item = InventoryItem.findItemById(id);
                                    if (item != null) {
                                        int int_oldcount = item.getCount();
                                        if (amount > 0) {
                                            if (amount > int_oldcount) {
                                                money += amount - int_oldcount;
                                            }
                                        } else {
                                            break;
                                        }
                                    } else {
                                        money += amount;
                                    }
                                    // A throwaway item built only to read its sell price and name;
                                    // it is never added.
                                    InventoryItem newItem = new InventoryItem(type, num, amount);
                                    int_addmoney = money * newItem.getSellPrice();
                                    content.append("获得物品" + newItem.getName() + "，包空间不足，被迫卖出得铜钱" + int_addmoney + "\r\n");//统计日志
                                }
                                // This is credited even for type 6, where the sum stays 0. The
                                // flash below needs instance and is skipped while the window is
                                // not open.
                                GameData.getInstance().addMoney(805, 1, int_addmoney);
                                if (instance != null) {
                                    instance.primaryFlashState = -1;
                                }
                            }
                        }
                    }
                }
            }
            before += "->" + GameData.getInstance().getBagFreeSlots();
            content.append("" + before);
            ActLogger.logEvent(copyNum, 1, content.toString());
        } catch (Exception e) {
            e.printStackTrace();
            before = before + "出现异常";
            content.append("" + before + "->" + GameData.getInstance().getBagFreeSlots());
            ActLogger.logEvent(copyNum, 1, content.toString());
        }
    }

    /*发送获得全部宝贝的请求*/
    void sendHarvestAll(ExplorePanel panel) {
        int copyNum = 1;
        requestPending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(2555);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            if (panel != null) {
                copyNum = panel.getCopyNum();
            }
            out.writeInt(copyNum);
            ExploreRequestHandler handler = new ExploreRequestHandler();
            handler.setGroup(panel);
            NetManager.send(2555, bytes.toByteArray(), handler,
                    "获得探险的全部宝贝！副本的编号：" + copyNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*发送获得一次探险宝贝的请求*/
    static void sendFetchTreasure(ExplorePanel panel, int copyNum) {
        requestPending = true;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(2553);
            out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            out.writeInt(copyNum);
            ExploreRequestHandler handler = new ExploreRequestHandler();
            handler.setGroup(panel);
            handler.setCopyNo(copyNum);
            NetManager.send(2553, bytes.toByteArray(), handler,
                    "获得一次的探险宝贝副本编号：" + copyNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The timer argument is replaced, not used. Needs timerTasks allocated and currentIndex within
     * it; a time of 0 or less schedules nothing and leaves the slot null. QueueStepCallback
     * receives the copy number and its config index.
     */
    static void scheduleCopyTimer(CountdownTimer timer, long time, int index, int copyNum) {
        if (time > 0) {
            timer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), time, new QueueStepCallback(copyNum, index));
            timerTasks[currentIndex] = timer;
            TimerManager.getInstance().addTimer(timer);
        }
    }

    /**
     * Empty body, so debug messages passed here are discarded.
     */
    static void logDebug(String msg) {
    }

    /**
     * Position of copyId in the config arrays; callers treat -1 as not found.
     */
    static int indexOfCopy(int copyId) {
        return CommonUtils.indexOfInt(copyIds, copyId);
    }

    /**
     * Does not create the window; null before obtain and after release.
     */
    public static GameData2 getInstance() {
        return instance;
    }

    /**
     * Reads tab-separated sections from the text resource: exinfor, copyinfor and sceneinfor rows
     * up to "end", plus an otmaxcount value between conf: and confEnd. Each call appends to the
     * existing arrays. exinfor columns used: 0 id, 1 name, 2 icon under /sys/, 3 unlock pair, 4
     * and 5 minutes, 6 drop table, 9 condition group, 10 extra text.
     */
    public static void loadConfig() {
        String raw = Tools.readTextResource("/data/exploration.txt");

        String[][] exInfo = null;
        if (raw != null) {
            exInfo = Tools.parseStringTable(raw, "exinfor:", "end", null, "\t");
        }
        if (exInfo != null && exInfo.length > 0) {
            // Allocated only when rows exist; with no rows the previous tables remain.
            dropRules = new int[exInfo.length][][];
        }
        for (int i = 0; exInfo != null && i < exInfo.length; ++i) {
            copyIds = Tools.appendInt(copyIds, Tools.parseInt(exInfo[i][0]));
            copyNames = Tools.appendString(copyNames, exInfo[i][1]);

            copyIcons = Tools.appendString(copyIcons, "/sys/" + exInfo[i][2]);

            unlockConditions = Tools.appendIntRow(unlockConditions, Tools.splitToInts(exInfo[i][3], ","));

            // Minutes to milliseconds, e.g. 30 -> 1,800,000.
            firstRoundCooldowns = CommonUtils.append2(firstRoundCooldowns, Tools.parseInt(exInfo[i][4]) * 60000);   //探索时间

            everyRoundCooldowns = CommonUtils.append2(everyRoundCooldowns, Tools.parseInt(exInfo[i][5]) * 60000);

            dropRules[i] = CommonUtils.splitToIntTable(exInfo[i][6], "|", ",");

            conditionGroups = CommonUtils.appendIntRow(conditionGroups, Tools.splitToInts(exInfo[i][9], ","));

            extraTexts = CommonUtils.appendString(extraTexts, exInfo[i][10]);
        }
        String[][] copyInfo = null;
        if (raw != null) {
            copyInfo = Tools.parseStringTable(raw, "copyinfor:", "end", null, "\t");
        }
        for (int i = 0; copyInfo != null && i < copyInfo.length; ++i) {
            // Only column 1 of each copyinfor row is kept; copyTitles is not keyed by id, only by
            // row order.
            copyTitles = CommonUtils.appendString(copyTitles, copyInfo[i][1]);
        }
        String[][] sceneInfo = null;
        if (raw != null) {
            sceneInfo = Tools.parseStringTable(raw, "sceneinfor:", "end", null, "\t");
        }
        for (int i = 0; sceneInfo != null && i < sceneInfo.length; ++i) {
            // Scene ids come from column 0 and names from column 2.
            sceneIds = CommonUtils.appendInt(sceneIds, Tools.parseInt(sceneInfo[i][0]));
            sceneNames = CommonUtils.appendString(sceneNames, sceneInfo[i][2]);
        }

        String confSection = raw != null ? Tools.substringBetween(raw, "conf:", "confEnd") : "";
        maxOtCount = Tools.getIntValue(confSection, "otmaxcount");
    }

    /**
     * Frees the window's textures and drops the singleton before clearing static state, so the
     * next obtain builds a fresh instance.
     */
    public static void release() {
        if (instance != null) {
            instance.recycle();
            instance = null;
        }
        resetState();

    }

    /**
     * copyIndex comes from indexOfCopy; -1 counts as locked. Example: condition [1, 20] with the
     * current role at level 25 is unlocked, and at level 15 it is locked.
     */
    boolean isCopyUnlocked(int copyIndex) {
        boolean unlocked = false;
        if (copyIndex != -1) {
            int[] condition = unlockConditions[copyIndex];
            if (condition != null && condition.length == 2) {
                int conditionType = condition[0];
                int conditionValue = condition[1];
                if (conditionType == 1) {
                    unlocked = conditionValue <= GameData.getInstance().roles[GameData.roleIndex].getLevel();
                } else if (conditionType == 2) {
                    unlocked = CityScene.getInstance().isStageReplayable(conditionValue);
                }
            }
        }
        return unlocked;
    }

    /**
     * loadResources must run first: it sets the offsets and the return button textures that
     * buildLayout uses.
     */
    private void init() {
        loadResources();
        buildLayout();
        state = 1;
    }

    @Override
    public void draw(GL10 gl) {
        if (state == 0) {
            this.init();
        }
        if (state == 1) {
            bgMain.draw(gl, offsetX, offsetY, 20);
            int primaryColor = -1;
            // pickColor gets the base color and the sign of the state. Example: applyLoot's forced
            // sale sets -1, which shows the alternate color for 24 draws and then returns to
            // white.
            if (primaryFlashState != 0) {
                ++primaryFlashTimer;
                primaryColor = CommonUtils.pickColor(-1, primaryFlashState);
                if (primaryFlashTimer >= flashFrames) {
                    primaryFlashTimer = 0;
                    primaryFlashState = 0;
                }
            }
            // -256 is opaque yellow, the base color of the second value.
            int secondaryColor = -256;
            if (secondaryFlashState != 0) {
                ++secondaryFlashTimer;
                secondaryColor = CommonUtils.pickColor(-256, secondaryFlashState);
                if (secondaryFlashTimer >= flashFrames) {
                    secondaryFlashTimer = 0;
                    secondaryFlashState = 0;
                }
            }
            int tertiaryColor = -1;
            if (tertiaryFlashState != 0) {
                ++tertiaryFlashTimer;
                tertiaryColor = CommonUtils.pickColor(-1, tertiaryFlashState);
                if (tertiaryFlashTimer >= flashFrames) {
                    tertiaryFlashTimer = 0;
                    tertiaryFlashState = 0;
                }
            }
            // The top bar starts 25,28 from the background corner. Each slot is an icon, a 7-pixel
            // gap, a value box with centered text, then a 15-pixel gap.
            int x = offsetX + 25;
            int y = offsetY + 28;
            iconPrimary.draw(gl, x, y, 6);
            int posX = x + iconPrimary.getWidth() + 7;
            valueBackground.draw(gl, posX, y, 6);
            long value = GameData.getInstance().getMoney();

            GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber(value) + "", posX + valueBackground.getWidth() / 2, y, primaryColor, textColor, 1, 3, textPaint);

            posX = posX + valueBackground.getWidth() + 15;
            iconSecondary.draw(gl, posX, y, 6);
            posX = posX + iconSecondary.getWidth() + 7;
            valueBackground.draw(gl, posX, y, 6);

            value = GameData.getInstance().getGoldHammer();

            GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber(value) + "", posX + valueBackground.getWidth() / 2, y, secondaryColor, textColor, 1, 3, textPaint);

            posX = posX + valueBackground.getWidth() + 15;
            iconTertiaryBg.draw(gl, posX, y, 6);
            posX = posX + iconSecondary.getWidth() + 7;
            valueBackground.draw(gl, posX, y, 6);

            value = GameData.getInstance().getReadValue();

            GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber(value) + "", posX + valueBackground.getWidth() / 2, y, tertiaryColor, textColor, 1, 3, textPaint);

            posX = posX + valueBackground.getWidth() + 15;
            iconItems.draw(gl, posX, y, 6);

            posX = posX + iconSecondary.getWidth() + 7;

            valueBackground.draw(gl, posX, y, 6);

            // Shows used/total slots as slotHeightBase minus free slots. Example: base 60 with 45
            // free gives "15/60"; without bag data it shows 0 used.
            String slotText = GameData.getInstance().bagItems != null ? GoodsItem.slotHeightBase - GameData.getInstance().getBagFreeSlots() + "/" + GoodsItem.slotHeightBase : "0/" + GoodsItem.slotHeightBase;
            GlDrawer.getInstance(gl).drawText4(gl, slotText, valueBackground.getWidth() / 2 + posX, y, countColor, textColor, 1, 3, textPaint);
            if (copyList != null) {
                copyList.draw(gl);
            }

            // Explore mode draws the panel's info and treasure mode draws its status; other modes
            // draw nothing here.
            if (selectedCopy != null) {
                if (selectedCopy.mode == selectedCopy.MODE_EXPLORE) {
                    selectedCopy.drawInfo(gl);
                } else if (selectedCopy.mode == selectedCopy.MODE_TREASURE) {
                    selectedCopy.drawStatus(gl);
                }
            }

            // The help button is centered on 610,40 relative to the widget's own position, unlike
            // the return button, which is placed from the background offsets.
            x = this.getX() + 610 - this.btnHelp.getWidth() / 2;                    //计算位置
            y = this.getY() + 40 - this.btnHelp.getHeight() / 2;
            this.helpPanel.setPosition(x, y);                          //帮助按钮显示图片位置
            this.helpPanel.draw(gl);                           //帮助显示图片
            this.iconHelp.draw(gl, 610 + this.getX(), 40 + this.getY(), 3);     //显示帮助定位符

            x = this.offsetX + 729;
            y = this.offsetY + 15;
            this.returnMenu.setPosition(x, y);
            this.returnMenu.draw(gl);                            //返回按钮显示图片
            // Dropping a finished popup here makes touch routing fall through to the other
            // controls.
            if (popup != null && popup.isShown() && !popup.isRemoved()) {
                popup.draw(gl);                                     //显示弹出框
            } else {
                popup = null;
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (!requestPending) {

            if (popup != null && popup.isShown() && !popup.isRemoved()) {
                popup.onTouchEvent2(event);                              //弹框处理

            } else if (this.copyList != null && Tools.rectIntersects(this.copyList.getX(), this.copyList.getY(), this.copyList.getWidth2(), this.copyList.getHeight2(), (int) (event.getX()), (int) (event.getY()), 1, 1)
                    && copyList.onTouchEvent2(event)) {

            } else if (this.helpPanel != null && this.helpPanel.onTouchEvent2(event)) {

            } else if (this.returnMenu != null && this.returnMenu.onTouchEvent2(event)) {

            } else if (selectedCopy != null) {
                selectedCopy.onTouchTreasure(event);
            }
        }
        return true;
    }

    @Override
    public boolean handle(Widget widget) {
        if (widget == returnMenu) {
            this.close();
        }
        return false;
    }

    @Override
    public void recycle() {
        App.getInstance().getGameView().clearGroup(this.getOverlayId());
        App.getInstance().getGameView().clearGroup(-this.getOverlayId());
        App.getInstance().getGameView().releaseTextures(this.getOverlayId());
        App.getInstance().getGameView().releaseTextures(-this.getOverlayId());
    }

    @Override
    public void close() {
        recycle();
        CityScene.getInstance().state = getGravity();
        FunctionMenu.getInstance().setFunctionSelected(67, false);
    }

    /**
     * Clears the new marker on menu function 67; state 0 makes the next draw reload resources and
     * rebuild the list.
     */
    public void show() {
        FunctionMenu.getInstance().setFunctionNew(67, false);
        state = 0;
    }

}
