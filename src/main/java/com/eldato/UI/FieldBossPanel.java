/*
 * Runs the field boss window: it loads static boss tables from a tab-separated config resource,
 * builds daily (type 1) and elite boss items from a server JSON array, and draws a tabbed panel
 * that lists them, shows a footer for the selected elite boss and routes touches. Most state is
 * static and is shared by the single panel instance that open() returns. loadConfig must run
 * before loadStarData, because the items are created from bossIds. refreshBoss turns each item's
 * daily time slots into start and end CountdownTimers, and canEnter and getAvailableType read
 * those timers to decide whether a boss can be fought. Views are built lazily: open() sets phase
 * to 0, and the next draw() calls initViews, which picks phase 1 (daily list) or phase 2 (elite
 * list).
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

public class FieldBossPanel extends Widget {
    private static final String TAG = ExchangeActivityPanel.class.getSimpleName() + " ";

    /**
     * Filled by loadConfig, one entry per config row. bossIds, bossNames, minLevels, maxLevels,
     * bossKinds and texts8 to texts15 are parallel arrays indexed by row. linkedIds, extraTexts
     * and positionGroups hold the split list columns of the same row.
     */
    static String[][] spriteData;
    static int[] bossIds;
    static String[] bossNames;
    static int[] minLevels;
    static int[] maxLevels;
    static int[] bossKinds;
    static int[][] linkedIds;
    static String[][] extraTexts;
    static int[][][] positionGroups;
    static String[] texts8;
    static String[] texts9;
    static String[] texts10;
    static String[] texts11;
    static String[] texts12;
    static String[] texts13;
    static String[] texts14;
    static String[] texts15;
    static boolean canMove;
    static String musicName;
    static int[] enterPositions;
    static int[] moveRanges;
    static short[] ranges;
    static int[] enemyPositions;
    /**
     * Each row is {bossId, starCount}. Rows are built for every configured boss, and the counts
     * come from JSON element 0 in loadStarData. eliteStarCounts uses the same layout but only for
     * rows whose bossKinds entry is 2.
     */
    static int[][] dailyStarCounts;
    /**
     * Rebuilt from scratch by loadStarData: items whose type is 1 go to stageBosses, and every
     * other type goes to eliteBosses.
     */
    public static TreasureItem[] eliteBosses;
    public static int[][] eliteStarCounts;
    public static TreasureItem[] stageBosses;
    static CountdownTimer countdownTimer;
    /**
     * Steps used by refreshRewards to raise an elite boss's force for each multiplier level above
     * 1, with secondaryStep added again for each level above 3.
     */
    static int primaryStep = 10000000;
    static int secondaryStep = 20000000;
    /**
     * A participation entry whose first number is at least this value sets
     * GameData.hasQualifiedHero in loadStarData.
     */
    public static int minRewardLevel = 4;
    /**
     * Read by initViews: 0 or below picks the tab from getAvailableType, 1 forces phase 1, and any
     * other value forces phase 2. recycle and reset set it back to 0.
     */
    public static int activeTab = 0;
    private Texture2D background;
    private Texture2D backIcon;
    private Texture2D backIconPressed;
    Texture2D enterIcon;
    Texture2D enterIconPressed;
    Texture2D tabOffImage;
    Texture2D tabOnImage;
    private Texture2D starFrame;
    Texture2D listBackground;
    Texture2D bottomFrame;
    Texture2D starSparkle;
    private Texture2D footerBackground;
    Texture2D skillIcon;
    private Button2 backButton;
    private Button2 enterButton;
    Button2 dailyTab;
    Button2 eliteTab;
    /**
     * Vertical gap in pixels between elite list rows. It also sets how far above the list the star
     * header frame is drawn.
     */
    int lineSpacing = 5;
    String[] weekdayNames = {"一", "二", "三", "四", "五", "六", "日"};
    /**
     * Grows on every loadStarData call and is sent whole to ActLogger each time. Nothing in this
     * class trims it.
     */
    static StringBuffer logBuffer;
    private boolean firstLoad = true;
    /**
     * Set when the hit point request is sent. While it is true, onTouchEvent2 consumes every touch
     * without acting on it. This class itself never sets it back to false.
     */
    public boolean requesting;
    private int touchStartX;
    private int touchStartY;
    /**
     * 1 while a tab is pressed, 0 otherwise. draw() subtracts it from the tab's y, so a pressed
     * tab moves up one pixel.
     */
    private int dailyTabPressed = 0;
    private int eliteTabPressed = 0;
    private String bossStatusTitle = "BOSS状态";
    private String[] rewardHints = {"本轮日常BOSS", "您已获得过奖励，", "再次参与将无法", "获得其它奖励"};
    /**
     * Single shared panel. It is created by open() and set to null by recycle().
     */
    private static FieldBossPanel instance;
    Paint paint = Tools.createPaint(Paint.Style.FILL, 15.0f);
    private ItemList stageList;
    private TreasureItemWidget[] stageBossItems;
    private ItemList eliteList;
    BossEntryRow[] eliteBossItems;
    /**
     * Index into eliteBosses of the boss shown in the footer. open() resets it to 0.
     */
    int selectedIndex;
    /**
     * Built once, on the first draw of phase 2, for whichever boss selectedIndex points to at that
     * moment. initViews sets both to null so they are built again.
     */
    SpriteAnimation bossSprite;
    TextLayout tipPanel;
    /**
     * Fires at the next midnight (GMT+8 day boundary) after initViews runs. recycle cancels it.
     */
    CountdownTimer startTimer;
    /**
     * 0 = views not built yet, 1 = daily boss list, 2 = elite boss list with its footer.
     */
    byte phase;

    public FieldBossPanel(Context context) {
        super(context);
        paint.setFakeBoldText(true);
    }

    public static FieldBossPanel getInstance() {
        return instance;
    }

    /**
     * Reuses the existing instance if there is one. Resetting firstLoad and phase makes the next
     * draw() rebuild the views and send a new hit point request.
     */
    public static FieldBossPanel open(Context context) {
        if (instance == null) {
            instance = new FieldBossPanel(context);
        }
        instance.firstLoad = true;
        instance.phase = 0;
        instance.selectedIndex = 0;
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    // 刷新某个组
    private static void refreshGroup(int type) {
        // Type 1 refreshes the daily bosses. Any other value refreshes the elite bosses. A null
        // array is skipped.
        if (type == 1) {
            for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
                refreshBoss(stageBosses[i]);
            }
        } else {
            for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
                refreshBoss(eliteBosses[i]);
            }
        }
    }

    // 刷新
    public static void refreshBoss(TreasureItem item) {
        if (item != null) {
            // now is the time elapsed since the start of the current day in GMT+8, in the same
            // unit as the server time. startTimes and endTimes are compared against it, so they
            // are treated as offsets within a day.
            long now = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());

            item.cursorTime = 0;
            item.nextStartTime = 0;
            if (item.startTimes != null) {
                // Type 2 picks the time slot that is current or comes next. For example, with
                // startTimes {36000000, 72000000}, endTimes {39600000, 75600000} and now 50000000,
                // slot 0 neither lies ahead nor contains now, so the last slot (72000000 to
                // 75600000) is chosen. If now were 80000000, past every slot, the code wraps to
                // slot 0.
                if (item.type == 2) {
                    for (int i = 0; i < item.startTimes.length; i++) {
                        if (i == 0 && now <= item.startTimes[i]) {
                            item.cursorTime = item.startTimes[i];
                            item.nextStartTime = item.endTimes[i];
                            break;
                        } else if (i == item.startTimes.length - 1) {
                            if (now <= item.endTimes[i]) {
                                item.cursorTime = item.startTimes[i];
                                item.nextStartTime = item.endTimes[i];
                            } else {
                                item.cursorTime = item.startTimes[0];
                                item.nextStartTime = item.endTimes[0];
                            }
                        } else {
                            // now is in the gap between the previous slot's end and this slot's
                            // start, so this slot is the next one.
                            if (i > 0 && now >= item.endTimes[i - 1] && now <= item.startTimes[i]) {
                                item.cursorTime = item.startTimes[i];
                                item.nextStartTime = item.endTimes[i];
                                break;
                            } else if (now >= item.startTimes[i] && now <= item.endTimes[i]) {
                                item.cursorTime = item.startTimes[i];
                                item.nextStartTime = item.endTimes[i];
                                break;
                            }
                        }
                    }
                } else {
                    // Types other than 2 use only the first slot. This assumes endTimes has at
                    // least one entry whenever startTimes does.
                    item.cursorTime = item.startTimes[0];
                    item.nextStartTime = item.endTimes[0];
                    DebugLog.logVerbose(TAG, "boss.startTime =>" + item.cursorTime + " boss.endTime =>" + item.nextStartTime);
                }
            }

            // 开始计时器
            item.nextEndTime = item.cursorTime - now;
            if (item.nextEndTime > 0) {
                if (item.startTimer != null) {
                    TimerManager.getInstance().cancelTimer(item.startTimer);
                }
                item.startTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), item.nextEndTime, new ResetPopupListener(item));
                TimerManager.getInstance().addTimer(item.startTimer);
            }
            // Once the slot has started (the start time is zero or in the past), startTimer is
            // cleared. canEnter and getAvailableType treat a null startTimer as started.
            if (item.nextEndTime <= 0 && item.startTimer != null) {
                TimerManager.getInstance().cancelTimer(item.startTimer);
                item.startTimer = null;
            }

            // 结束计时器
            item.lastChangeTime = item.nextStartTime - now;
            if (item.lastChangeTime > 0) {
                if (item.endTimer != null) {
                    TimerManager.getInstance().cancelTimer(item.endTimer);
                }
                item.endTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), item.lastChangeTime, new TimerStartListener(item));
                TimerManager.getInstance().addTimer(item.endTimer);
            }
        }
    }

    public static void loadStarData(JSONArray json) {
        // Created on first use, so the log keeps the responses of earlier calls.
        if (logBuffer == null) {
            logBuffer = new StringBuffer();
        }
        logBuffer.append("|" + GameData.getServerTime() + "获取日常BOSS星数数据:" + json + ",");
        ActLogger.logToFile("获取日常BOSS星数数据", 0, 0, logBuffer.toString(), false);
        // At least two elements are needed to start parsing, yet indices up to 5 are read later. A
        // missing element throws, and the catch leaves any arrays already rebuilt in place.
        if (json != null && json.length() > 1) {
            try {
                // Element 0 maps each boss id, written as a decimal string, to a star count.
                // optInt yields 0 for ids that are missing.
                JSONObject infoObj = json.getJSONObject(0);
                if (infoObj != null) {
                    dailyStarCounts = null;
                    for (int i = 0; bossIds != null && i < bossIds.length; i++) {
                        int[] row = new int[2];
                        row[0] = bossIds[i];
                        dailyStarCounts = Tools.appendIntRow(dailyStarCounts, row);
                    }
                    for (int i = 0; dailyStarCounts != null && i < dailyStarCounts.length; i++) {
                        dailyStarCounts[i][1] = infoObj.optInt(dailyStarCounts[i][0] + "");
                    }
                }
                // Element 1 has the same layout, but only bosses whose bossKinds entry is 2 get a
                // row.
                infoObj = json.getJSONObject(1);
                if (infoObj != null) {
                    eliteStarCounts = null;
                    for (int i = 0; bossIds != null && i < bossIds.length; i++) {
                        if (bossKinds[i] == 2) {
                            int[] row = new int[2];
                            row[0] = bossIds[i];
                            eliteStarCounts = Tools.appendIntRow(eliteStarCounts, row);
                        }
                    }
                    for (int i = 0; eliteStarCounts != null && i < eliteStarCounts.length; i++) {
                        eliteStarCounts[i][1] = infoObj.optInt(eliteStarCounts[i][0] + "");
                    }
                }
                // Both lists are built again from every configured id, so items from an earlier
                // call are dropped along with their timers' owning items.
                eliteBosses = null;
                stageBosses = null;
                for (int i = 0; bossIds != null && i < bossIds.length; i++) {
                    // Each construction goes through open(), which creates the panel if needed and
                    // also resets its phase, selection and visibility.
                    TreasureItem item = new TreasureItem(Objects.requireNonNull(FieldBossPanel.open(App.getInstance().getAppContext())), bossIds[i]);
                    if (item.type == 1) {
                        stageBosses = appendBoss(stageBosses, item);
                    } else {
                        eliteBosses = appendBoss(eliteBosses, item);
                    }
                }
                // Element 3 maps each elite boss id to its popupText.
                JSONObject descObj = json.getJSONObject(3);
                if (descObj != null) {
                    for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
                        eliteBosses[i].popupText = descObj.optString(eliteBosses[i].id + "");
                    }
                }
                // Element 4 lists participation entries. The flag becomes true if any entry's
                // first number reaches minRewardLevel.
                JSONArray partInfoList = json.getJSONArray(4);
                GameData.getInstance().hasQualifiedHero = false;
                for (int i = 0; partInfoList != null && i < partInfoList.length(); i++) {
                    JSONArray item = partInfoList.optJSONArray(i);
                    if (item != null && item.optInt(0) >= minRewardLevel) {
                        GameData.getInstance().hasQualifiedHero = true;
                        break;
                    }
                }
                // Called with false, so canBuy and popupText survive the reward recalculation.
                // popupText was set just above.
                refreshRewards(false);
                // Element 5 holds the id of the daily boss already damaged. Only the first stage
                // boss with a matching id is marked pending, which canEnter uses to lock the other
                // daily bosses.
                int defeatedid = json.optInt(5);
                for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
                    if (stageBosses[i].id == defeatedid) {
                        stageBosses[i].pending = true;
                        break;
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        // A multiplier of 0 or below on the first elite boss means no star levels have been
        // applied yet, so a separate star query is sent. This line throws if eliteBosses is empty
        // but not null.
        if (eliteBosses != null && eliteBosses[0].multiplier <= 0) {
            DebugLog.logVerbose(FieldBossPanel.TAG, "进游戏---手动获取活动星级");
            CityScene.getInstance().sendFieldBossStarQuery();
        }
        // 刷新
        refreshGroup(1);
        refreshGroup(2);
        updateBossAvailability();
        FunctionMenu.getInstance().setFunctionNew(72, getAvailableType() != 0);
    }

    // 应用Boss星数等加层信息
    public static void applyBossLevels(JSONObject obj) {
        if (obj != null) {
            for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
                // Each elite boss's multiplier is read from the object under its id string.
                // Missing ids get 0, which makes the next force calculation negative or base-only.
                eliteBosses[i].multiplier = obj.optInt(eliteBosses[i].id + "");
            }
            //加层后更改伤害奖励
            refreshRewards(true);
        }
        // The elite list rows are rebuilt only when the panel exists and the menu scene is 72, so
        // they show the recalculated rewards and order.
        if (FieldBossPanel.getInstance() != null && FunctionMenu.sceneId == 72) {
            FieldBossPanel.getInstance().initEliteList();
        }
    }

    /**
     * Returns a new array one element longer. Calling it in a loop copies the array each time,
     * which is quadratic in the number of bosses.
     */
    private static TreasureItem[] appendBoss(TreasureItem[] list, TreasureItem item) {
        TreasureItem[] newArr;
        if (list == null) {
            newArr = new TreasureItem[]{item};
        } else {
            newArr = new TreasureItem[list.length + 1];
            System.arraycopy(list, 0, newArr, 0, list.length);
            newArr[newArr.length - 1] = item;
        }
        return newArr;
    }

    private void initViews() {
        bossSprite = null;
        tipPanel = null;
        // The background is loaded in the negative resource group, which recycle releases
        // separately. The panel is centred on the view and sized to the background.
        background = ResourcePool.getTexture("/ui/jybossbg01.jpg", -getResourceGroup());
        if (background != null) {
            setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2, (GlDrawer.getViewHeight() - background.getHeight()) / 2);
            setSize(background.getWidth(), background.getHeight());
        }
        backIcon = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getResourceGroup());
        backIconPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getResourceGroup());
        tabOffImage = ResourcePool.getTexture("/ui/menu_bg76.png", getResourceGroup());
        tabOnImage = ResourcePool.getTexture("/ui/menu_bg76slt.png", getResourceGroup());
        enterIcon = ResourcePool.getTexture("/btn/menu_btn01.png", getResourceGroup());
        enterIconPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getResourceGroup());
        starFrame = ResourcePool.getTexture("/ui/bpbg04.png", getResourceGroup());
        listBackground = ResourcePool.getTexture("/ui/bpbg05.png", getResourceGroup());
        bottomFrame = ResourcePool.getTexture("/ui/bpbg06.png", getResourceGroup());
        starSparkle = ResourcePool.getTexture("/ui/menu_pat_star01.png", getResourceGroup());
        footerBackground = ResourcePool.getTexture("/ui/jybossbg02.png", getResourceGroup());
        skillIcon = ResourcePool.getTexture("/ui/edbosskill01.png", getResourceGroup());

        // 到次日零点的计时器
        if (startTimer != null) {
            TimerManager.getInstance().cancelTimer(startTimer);
            startTimer = null;
        }
        // Milliseconds left until the next day boundary. For example, at 18:00 diff is 64,800,000,
        // so the timer fires after 21,600,000 ms, which is 6 hours.
        long diff = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());
        startTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 24 * 60 * 60 * 1000 - diff, new DialogCloseListener(this));
        TimerManager.getInstance().addTimer(startTimer);

        backButton = CommonUtils.createLabel(getContext(), backButton, "", backIcon, backIconPressed);
        // Placed 72 px from the right edge and 17 px below the top of the background.
        backButton.setPosition(getX() + background.getWidth() - 72, getY() + 17);
        backButton.setClickListener(new CloseButtonListener2(this));

        dailyTab = CommonUtils.createLabel(getContext(), dailyTab, "", tabOnImage, tabOnImage);
        dailyTab.setClickListener(new SwitchToTabTwoListener(this));

        eliteTab = CommonUtils.createLabel(getContext(), eliteTab, "", tabOffImage, tabOffImage);
        eliteTab.setClickListener(new SwitchToTabOneListener(this));

        enterButton = CommonUtils.createLabel(getContext(), enterButton, "进入", enterIcon, enterIconPressed);
        enterButton.setClickListener(new PurchaseListener(this));

        // An iconPath of "0" means no icon. In that case normalImage stays unset, and
        // initStageList reads stageBosses[0].normalImage. dayText is also used as a texture path
        // for the locked image.
        for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
            if (!stageBosses[i].iconPath.equals("0")) {
                stageBosses[i].normalImage = ResourcePool.getTexture(stageBosses[i].iconPath, getResourceGroup());
                stageBosses[i].activeImage = ResourcePool.getTexture(stageBosses[i].iconPath, getResourceGroup(), true);
            }
            if (!stageBosses[i].dayText.equals("0")) {
                stageBosses[i].lockedImage = ResourcePool.getTexture(stageBosses[i].dayText, getResourceGroup());
            }
        }
        for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
            if (!eliteBosses[i].iconPath.equals("0")) {
                eliteBosses[i].normalImage = ResourcePool.getTexture(eliteBosses[i].iconPath, getResourceGroup());
                eliteBosses[i].activeImage = ResourcePool.getTexture(eliteBosses[i].iconPath, getResourceGroup(), true);
            }
            if (!eliteBosses[i].dayText.equals("0")) {
                eliteBosses[i].lockedImage = ResourcePool.getTexture(eliteBosses[i].dayText, getResourceGroup());
            }
        }

        // Both lists are built after the textures, because initStageList sizes itself from the
        // first boss's normalImage.
        initStageList();
        initEliteList();
        // The hit point request is sent only on the first build after open(). Later rebuilds skip
        // it.
        if (firstLoad) {
            firstLoad = false;
            requestBossHp();
        }

        // With no forced tab, the panel opens on phase 1 only when getAvailableType reports an
        // enterable daily boss. In every other case it opens on phase 2. Phase 1 shows tabOnImage
        // on eliteTab, and phase 2 shows it on dailyTab.
        if (activeTab <= 0) {
            if (getAvailableType() == 0) {
                phase = 2;
                dailyTab.setNormalBackground(tabOnImage);
                dailyTab.setFocusBackground(tabOnImage);
                eliteTab.setNormalBackground(tabOffImage);
                eliteTab.setFocusBackground(tabOffImage);
            } else if (getAvailableType() == 1) {
                phase = 1;
                dailyTab.setNormalBackground(tabOffImage);
                dailyTab.setFocusBackground(tabOffImage);
                eliteTab.setNormalBackground(tabOnImage);
                eliteTab.setFocusBackground(tabOnImage);
            } else {
                phase = 2;
                dailyTab.setNormalBackground(tabOnImage);
                dailyTab.setFocusBackground(tabOnImage);
                eliteTab.setNormalBackground(tabOffImage);
                eliteTab.setFocusBackground(tabOffImage);
            }
        } else if (activeTab == 1) {
            phase = 1;
            dailyTab.setNormalBackground(tabOffImage);
            dailyTab.setFocusBackground(tabOffImage);
            eliteTab.setNormalBackground(tabOnImage);
            eliteTab.setFocusBackground(tabOnImage);
        } else {
            phase = 2;
            dailyTab.setNormalBackground(tabOnImage);
            dailyTab.setFocusBackground(tabOnImage);
            eliteTab.setNormalBackground(tabOffImage);
            eliteTab.setFocusBackground(tabOffImage);
        }
    }

    private void initStageList() {
        if (stageBosses != null) {
            stageList = new ItemList(getContext());
            stageBossItems = new TreasureItemWidget[stageBosses.length];
            for (int i = 0; i < stageBossItems.length; i++) {
                stageBossItems[i] = new TreasureItemWidget(this, getContext(), stageBosses[i]);
                stageList.addChild(stageBossItems[i]);
            }
            // The list is three icons wide and centred. For example, a background 800 px wide and
            // an icon 200 px wide give startX = x + 400 − 300 = x + 100 and a width of 600. The
            // height adds 130 px below the icons.
            int startX = getX() + background.getWidth() / 2 - stageBosses[0].normalImage.getWidth() * 3 / 2;
            stageList.setPosition(startX, getY() + 70);
            stageList.setSize(stageBosses[0].normalImage.getWidth() * 3, stageBosses[0].normalImage.getHeight() + 130);
            stageList.setOrientation(1);
        }
    }

    // 清除数据
    private static void clearData() {
        // Clears only the config tables. Boss items and star counts are cleared by reset.
        spriteData = null;
        bossIds = null;
        bossNames = null;
        minLevels = null;
        maxLevels = null;
        bossKinds = null;
        linkedIds = null;
        extraTexts = null;
        positionGroups = null;
        texts8 = null;
        texts9 = null;
        texts10 = null;
        texts11 = null;
        texts12 = null;
        texts13 = null;
        texts14 = null;
        texts15 = null;
    }

    // 请求所有野外Boss的血量
    private void requestBossHp() {
        try {
            requesting = true;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream stream = new DataOutputStream(output);
            // The request body is the short 2809 followed by the session key as UTF, or an empty
            // string when there is no key. NetResponseHandler2 receives the reply.
            stream.writeShort(2809);
            stream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            String act = "发送获取所有野外BOSS的血量act" + 2809;
            DebugLog.logCall(FieldBossPanel.TAG, "sendFieldBossGetStar2", act);
            NetManager.send(2809, output.toByteArray(), new NetResponseHandler2(this), act, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 更新Boss激活状态
    private static void updateBossAvailability() {
        // Bosses are updated only when both the daily and the elite arrays exist. If either one is
        // null, neither is touched.
        int currentDay = CommonUtils.getWeekday(GameData.getServerTime());
        if (stageBosses != null && eliteBosses != null) {
            for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
                boolean match = false;
                // A null weekday list, or one whose first entry is 0, means every day. Otherwise
                // the boss is available only if today's weekday is listed. For example, {1,3,5}
                // with currentDay 3 gives available = true.
                if (stageBosses[i].weekdays != null && stageBosses[i].weekdays[0] != 0) {
                    for (int j = 0; j < stageBosses[i].weekdays.length; j++) {
                        if (stageBosses[i].weekdays[j] == currentDay) {
                            match = true;
                            break;
                        }
                    }
                }
                if (stageBosses[i].weekdays == null || stageBosses[i].weekdays[0] == 0) {
                    match = true;
                }
                if (match) {
                    stageBosses[i].available = true;
                } else {
                    stageBosses[i].available = false;
                }
            }
            for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
                boolean match = false;
                if (eliteBosses[i].weekdays != null && eliteBosses[i].weekdays[0] != 0) {
                    for (int j = 0; j < eliteBosses[i].weekdays.length; j++) {
                        if (eliteBosses[i].weekdays[j] == currentDay) {
                            match = true;
                            break;
                        }
                    }
                }
                if (eliteBosses[i].weekdays == null || eliteBosses[i].weekdays[0] == 0) {
                    match = true;
                }
                if (match) {
                    eliteBosses[i].available = true;
                } else {
                    eliteBosses[i].available = false;
                }
            }
        }
    }

    /**
     * The positive id holds the panel's textures, and the negative id holds the background.
     * recycle releases both.
     */
    public static int getResourceGroup() {
        return 1072;
    }

    // 刷新奖励
    private static void refreshRewards(boolean minOneHour) {
        for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
            // true comes from applyBossLevels and also resets canBuy and popupText. loadStarData
            // passes false so it keeps them.
            if (minOneHour) {
                eliteBosses[i].canBuy = false;
                eliteBosses[i].popupText = "";
            }
            eliteBosses[i].timerRunning = false;
            // force = totalCount + (multiplier − 1) × 10,000,000, plus (multiplier − 3) ×
            // 20,000,000 when the multiplier is above 3. For example, multiplier 5 with totalCount
            // 5,000,000 gives 5M + 40M + 40M = 85,000,000. The products are int, so the first one
            // overflows once the multiplier reaches 216.
            eliteBosses[i].rewards[0].force = (eliteBosses[i].totalCount) + ((eliteBosses[i].multiplier - 1) * primaryStep);
            if ((eliteBosses[i].multiplier - 3) * secondaryStep > 0) {
                eliteBosses[i].rewards[0].force = (eliteBosses[i].rewards[0].force + ((eliteBosses[i].multiplier - 3) * secondaryStep));
            }
            eliteBosses[i].rewards[0].currentHp = eliteBosses[i].rewards[0].force;

            // Every level above 1 adds 3000 to the destroy, skill and defence values. For example,
            // multiplier 4 adds 9000 to each.
            int hpTemp = (eliteBosses[i].multiplier - 1) * 3000;
            eliteBosses[i].rewards[0].destroy = (eliteBosses[i].baseCount + hpTemp);
            eliteBosses[i].rewards[0].skillNum = (eliteBosses[i].baseRate + hpTemp);
            eliteBosses[i].rewards[0].commonDef = (eliteBosses[i].bonusCount + hpTemp);
            eliteBosses[i].basePower = eliteBosses[i].rewards[0].force;
            eliteBosses[i].reviveCount = 0;

            int[] rule = eliteBosses[i].rules[0];
            // rules[0] is {goldPerLevel, goldBase, repPerLevel, repBase}. For example, {1000,
            // 5000, 10, 20} at multiplier 5 gives gold 10000, raised by 2/5 to 14000, and
            // reputation 70 + 10 = 80.
            int goldCount = eliteBosses[i].multiplier * rule[0] + rule[1];
            int reputation = eliteBosses[i].multiplier * rule[2] + rule[3];
            if (eliteBosses[i].multiplier >= 5) {
                goldCount = (goldCount + (goldCount * 2 / 5));
                reputation = reputation + rule[2];
            }

            eliteBosses[i].timeTexts = new String[4];
            eliteBosses[i].timeTexts[0] = "伤害第一奖励：";
            eliteBosses[i].timeTexts[1] = "（帮派参与成员）";
            eliteBosses[i].timeTexts[2] = "声望:" + reputation;
            eliteBosses[i].timeTexts[3] = "铜钱:" + CommonUtils.formatShortNumber((long) goldCount);
            refreshBoss(eliteBosses[i]);
        }
        // The sort runs only after every boss's stats, texts and timers are refreshed. Indexes
        // into eliteBosses, such as selectedIndex and the list rows, refer to the array after it.
        Tools.shellSort(eliteBosses, 0);
    }

    boolean canEnter(TreasureItem item) {
        if (item != null) {
            // Checks run in a fixed order, and only the first failure is shown: no faction,
            // faction level too low, today's window over (no endTimer), wrong weekday, already
            // killed, not started yet. Every failure returns false.
            if (GameData.getInstance().roles[GameData.roleIndex].faction == null) {
                DialogUtil.showMessage("提示", "您还没有帮派不能进入！", null);
            } else if (GameData.getInstance().roles[GameData.roleIndex].faction.level < item.level) {
                DialogUtil.showMessage("提示", "您的帮派等级太低了！", null);
            } else if (item.endTimer == null) {
                DialogUtil.showMessage("提示", "今日活动已结束！", null);
            } else if (!item.available) {
                DialogUtil.showMessage("提示", "活动将在" + item.weeklyText + "开启！", null);
            } else if (item.canBuy && item.startTimer == null) {
                DialogUtil.showMessage("提示", "已被击杀", null);
            } else if (item.startTimer != null) {
                DialogUtil.showMessage("提示", item.startTimer.getTimeText(0) + "后开始！", null);
            } else {
                // A daily boss that already took damage from the player can always be entered. Any
                // other daily boss is refused while some daily boss is pending. For example, if A
                // is pending, choosing B shows the message naming A.
                if (item.type == 1) {
                    if (item.pending) {
                        return true;
                    }
                    for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
                        if (stageBosses[i].pending) {
                            DialogUtil.showMessage("提示", "您已经对" + stageBosses[i].name + "造成伤害了，无法进入击杀" + item.name, null);
                            return false;
                        }
                    }
                    if (item.pending) {
                        return true;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 加载配置数据
     */
    public static void loadConfig() {
        // If the resource cannot be read, the previous tables are kept. Otherwise clearData runs
        // first, so the append calls below start from null.
        String resource = Tools.readTextResource("/data/fieldboss.txt");
        if (resource != null) {
            clearData();
            // Rows come from the sections between the "sprite:"/"spriteEnd" and "list:"/"listEnd"
            // markers, with tab-separated columns.
            spriteData = Tools.parseStringTable(resource, "sprite:", "spriteEnd", null, "\t");
            String[][] dataArr = Tools.parseStringTable(resource, "list:", "listEnd", null, "\t");
            if (dataArr != null) {
                int size = dataArr.length;
                linkedIds = new int[size][];
                extraTexts = new String[size][];
                positionGroups = new int[size][][];
                for (int i = 0; i < size; i++) {
                    // Each list row must have at least 16 columns (0 to 15), or indexing throws.
                    // Column 5 is split by commas, and column 7 by "|" then by commas.
                    bossIds = Tools.appendInt(bossIds, Tools.parseInt(dataArr[i][0]));
                    bossNames = Tools.appendString(bossNames, dataArr[i][1]);
                    minLevels = Tools.appendInt(minLevels, Tools.parseInt(dataArr[i][2]));
                    maxLevels = Tools.appendInt(maxLevels, Tools.parseInt(dataArr[i][3]));
                    bossKinds = Tools.appendInt(bossKinds, Tools.parseInt(dataArr[i][4]));
                    linkedIds[i] = Tools.splitToInts(dataArr[i][5], ",");
                    extraTexts[i] = Tools.split2(dataArr[i][6], ",");
                    positionGroups[i] = Tools.splitToIntTable(dataArr[i][7], "|", ",");
                    texts8 = Tools.appendString(texts8, dataArr[i][8]);
                    texts9 = Tools.appendString(texts9, dataArr[i][9]);
                    texts10 = Tools.appendString(texts10, dataArr[i][10]);
                    texts11 = Tools.appendString(texts11, dataArr[i][11]);
                    texts12 = Tools.appendString(texts12, dataArr[i][12]);
                    texts13 = Tools.appendString(texts13, dataArr[i][13]);
                    texts14 = Tools.appendString(texts14, dataArr[i][14]);
                    texts15 = Tools.appendString(texts15, dataArr[i][15]);
                }
                // These global keys are read only when the list section parsed.
                canMove = Tools.isTrueValue(resource, "move");
                musicName = Tools.getValue(resource, "music");
                enterPositions = Tools.getIntArray(resource, "enterpos");
                moveRanges = Tools.getIntArray(resource, "moverange");
                ranges = Tools.getShortArray(resource, "range");
                enemyPositions = Tools.getIntArray(resource, "enemypos");
            }
        }
    }

    public static void reset() {
        // Drops the config, both boss lists and the elite star counts, then recycles the panel,
        // which also sets instance to null.
        clearData();
        eliteStarCounts = null;
        eliteBosses = null;
        stageBosses = null;
        activeTab = 0;
        if (instance != null) {
            instance.recycle();
        }
    }

    // 0点刷新
    public static void refreshAll() {
        // 获取活动星级
        if (eliteBosses != null && eliteBosses[0].multiplier <= 0) {
            DebugLog.logVerbose(FieldBossPanel.TAG, "0点时---手动获取活动星级");
            CityScene.getInstance().sendFieldBossStarQuery();
        }
        // Midnight refresh. It recomputes every boss's slot timers and weekday availability for
        // the new day.
        refreshGroup(1);
        refreshGroup(2);
        updateBossAvailability();
        // Kill and timer flags start fresh each day.
        for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
            stageBosses[i].canBuy = false;
            stageBosses[i].timerRunning = false;
        }
        for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
            eliteBosses[i].canBuy = false;
            eliteBosses[i].timerRunning = false;
        }
        FunctionMenu.getInstance().setFunctionNew(72, getAvailableType() != 0);
    }

    public static int getAvailableType() {
        // Returns 0 without a faction. Daily bosses are checked first, so 1 wins over 2 whenever
        // both kinds are enterable.
        if (GameData.getInstance().roles[GameData.roleIndex].faction == null) {
            return 0;
        }
        for (int i = 0; stageBosses != null && i < stageBosses.length; i++) {
            // Enterable means available today, level within the faction level, started (no
            // startTimer), not ended (an endTimer exists) and not killed (canBuy false).
            if (stageBosses[i].available && stageBosses[i].level <= GameData.getInstance().roles[GameData.roleIndex].faction.level && stageBosses[i].startTimer == null && stageBosses[i].endTimer != null && !stageBosses[i].canBuy) {
                return 1;
            }
        }
        for (int i = 0; eliteBosses != null && i < eliteBosses.length; i++) {
            // Same test as for daily bosses, except that weekday availability is not checked for
            // elite bosses.
            if (eliteBosses[i].level <= GameData.getInstance().roles[GameData.roleIndex].faction.level && eliteBosses[i].startTimer == null && eliteBosses[i].endTimer != null && !eliteBosses[i].canBuy) {
                return 2;
            }
        }
        return 0;
    }

    // 绘制
    @Override
    public void draw(GL10 gl) {
        // The first draw after open() builds the views, which sets phase to 1 or 2, so the panel
        // also draws in that same frame.
        if (phase == 0) {
            initViews();
        }
        if (phase == 1 || phase == 2) {
            background.draw(gl, getX(), getY(), 20);
        }

        if (phase == 1) {
            if (stageList != null) {
                stageList.draw(gl);
            }
            paint.setTextSize(17);
            paint.setColor(Color.YELLOW);
            // The banner uses the first daily boss's weekday text and first time slot. It is
            // centred 26 px above the bottom edge. The text size is set back to 15 afterwards for
            // the other labels.
            GlDrawer.getInstance(gl).drawText5(gl, stageBosses[0].weeklyText + " " + stageBosses[0].timeSlots[0] + "开启（对一BOSS造成伤害后，将无法再选择其它BOSS）。", getX() + background.getWidth() / 2, getY() + background.getHeight() - 26, 3, paint);
            paint.setTextSize(15);
            paint.setColor(Color.WHITE);
        } else if (phase == 2) {
            if (eliteList != null) {
                eliteList.draw(gl);
                int x = eliteList.getX();
                int y = eliteList.getY() - lineSpacing;
                // The header frame sits just above the list. The column titles start 43 px in and
                // are spaced 108, 108 and 130 px apart.
                starFrame.draw(gl, x, y, 36);
                y = y - starFrame.getHeight() / 2;
                x += 43;
                paint.setColor(Color.WHITE);
                GlDrawer.getInstance(gl).drawText5(gl, "BOSS名称", x, y, 6, paint);
                x += 108;
                GlDrawer.getInstance(gl).drawText5(gl, "帮派等级", x, y, 6, paint);
                x += 108;
                GlDrawer.getInstance(gl).drawText5(gl, bossStatusTitle, x, y, 6, paint);
                x += 130;
                GlDrawer.getInstance(gl).drawText5(gl, "击杀奖励", x, y, 6, paint);
            }

            // panelX is the footer's horizontal centre, 15 px in from the right edge. panelY is
            // its top, 11 px above the bottom edge.
            int panelX = getX() + background.getWidth() - 15 - footerBackground.getWidth() / 2;
            int panelY = getY() + background.getHeight() - 11 - footerBackground.getHeight();
            footerBackground.draw(gl, panelX, panelY, 17);
            TreasureItem item = eliteBosses[selectedIndex];

            paint.setColor(Color.YELLOW);
            GlDrawer.getInstance(gl).drawText5(gl, item.name, panelX, panelY + 15, 3, paint);
            if (bossSprite == null) {
                bossSprite = new SpriteAnimation();
                bossSprite.loadData(item.tag, "pics", getResourceGroup());
                bossSprite.setPosition(panelX + 50, panelY + 205);
            }
            if (bossSprite != null) {
                bossSprite.draw(gl);
                // Advancing on every second frame plays the sprite at half the frame rate.
                if (CityScene.frameCounter % 2 == 0) {
                    bossSprite.advance(true);
                }
            }

            // 有参与信息也有资格的 显示提示
            if (GameData.getInstance().hasQualifiedHero && !item.canBuy && GameData.getInstance().roles[GameData.roleIndex].faction != null && item.level <= GameData.getInstance().roles[GameData.roleIndex].faction.level) {
                // Reached when the player has qualifying participation, the boss is not killed and
                // the faction level is high enough. The warning lines replace the reward lines and
                // start three rows below the footer's text origin.
                paint.setColor(Color.RED);
                for (int i = 0; rewardHints != null && i < rewardHints.length; i++) {
                    GlDrawer.getInstance(gl).drawText5(gl, rewardHints[i], panelX - footerBackground.getWidth() / 2 + 15, panelY + 50 + (Tools.getFontHeight(paint) + 2) * (i + 3), 20, paint);
                }
            } else {
                // 否则让显示奖励文字
                paint.setColor(Color.YELLOW);
                for (int i = 0; item.timeTexts != null && i < item.timeTexts.length; i++) {
                    GlDrawer.getInstance(gl).drawText5(gl, item.timeTexts[i], panelX - footerBackground.getWidth() / 2 + 15, panelY + 50 + (Tools.getFontHeight(paint) + 2) * (i + 3), 20, paint);
                }
            }
            // Built once and cached. "|" separates lines, and the <0xffffff00> tag colours the
            // last line.
            if (tipPanel == null) {
                int wrapWidth = footerBackground.getWidth() - 32;
                int height = (Tools.getFontHeight(paint) + 5) * 5;
                tipPanel = new TextLayout(getContext(), paint, getResourceGroup());
                tipPanel.setPosition2(panelX - wrapWidth / 2, panelY + 240);
                tipPanel.setSpacing(5);
                tipPanel.setSize(wrapWidth, height);
                tipPanel.addText(item.description + "|伤害前三的帮派成员皆可获得奖励" + "|<0xffffff00>（同一时间只能获得一次奖励）" + "</>", "|", Color.WHITE);
            }
            if (tipPanel != null) {
                tipPanel.drawLayout(gl, 0, 0, 255);
            }
            if (enterButton != null) {
                // Repositioned every frame and centred 35 px above the footer's bottom edge.
                enterButton.setPosition(panelX - enterButton.getWidth2() / 2, panelY + footerBackground.getHeight() - 35 - enterButton.getHeight2() / 2);
                enterButton.draw(gl);
            }
        }
        if (phase == 1 || phase == 2) {
            int textY = getY() + 11;
            paint.setColor(Color.WHITE);
            if (backButton != null) {
                backButton.draw(gl);
            }
            if (dailyTab != null) {
                int x = getX() + 11;
                // A pressed tab is drawn one pixel higher.
                int y = getY() + 11 - dailyTabPressed;
                dailyTab.setPosition(x, y);
                dailyTab.draw(gl);
                GlDrawer.getInstance(gl).drawText5(gl, "日常BOSS", x + dailyTab.getWidth2() / 2, y + dailyTab.getHeight2() / 2, 3, paint);
            }
            if (eliteTab != null) {
                int x = getX() + dailyTab.getWidth2() + 15;
                int y = getY() + 11 - eliteTabPressed;
                eliteTab.setPosition(x, y);
                eliteTab.draw(gl);
                GlDrawer.getInstance(gl).drawText5(gl, "精英BOSS", x + eliteTab.getWidth2() / 2, y + eliteTab.getHeight2() / 2, 3, paint);
                // The status text is aligned with the vertical middle of the tabs.
                textY = textY + eliteTab.getHeight2() / 2;
            }
            int contentStartX = getX() + 300;
            // In phase 2, when the first elite boss is available, its start countdown is shown, or
            // else its end countdown. When it has neither, the midnight countdown is shown,
            // provided countdownTimer is null.
            if (phase == 2 && eliteBosses != null && eliteBosses[0] != null && eliteBosses[0].available) {
                if (eliteBosses[0].startTimer != null) {
                    GlDrawer.getInstance(gl).drawText5(gl, "开始时间:" + eliteBosses[0].startTimer.getTimeText(0), contentStartX, textY, 6, paint);
                } else if (eliteBosses[0].endTimer != null) {
                    GlDrawer.getInstance(gl).drawText5(gl, "活动时间:" + eliteBosses[0].endTimer.getTimeText(0), contentStartX, textY, 6, paint);
                } else if (startTimer != null && countdownTimer == null) {
                    paint.setColor(Color.YELLOW);
                    GlDrawer.getInstance(gl).drawText5(gl, "距离活动开启时间：" + startTimer.getTimeText(0), contentStartX, textY, 6, paint);
                    paint.setColor(Color.WHITE);
                }
            } else {
                // This branch also runs in phase 1, and it reads eliteBosses[0] without a null
                // check.
                GlDrawer.getInstance(gl).drawText5(gl, eliteBosses[0].weeklyText, contentStartX, textY, 6, paint);
            }
        }
    }

    // 触摸事件
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean consumed = false;
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();
        if (isShown()) {
            // While a request is pending, every touch is swallowed.
            if (requesting) {
                consumed = true;
            } else {
                if (dailyTab != null && eliteTab != null) {
                    // Touch points are tested as 0×0 rectangles against each tab. Down or move
                    // highlights the tab, and up turns it off.
                    if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, dailyTab.getX(), dailyTab.getY(), dailyTab.getWidth2(), dailyTab.getHeight2())) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            dailyTabPressed = 1;
                            dailyTab.setNormalBackground(tabOnImage);
                            dailyTab.setFocusBackground(tabOnImage);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            dailyTabPressed = 0;
                            dailyTab.setNormalBackground(tabOffImage);
                            dailyTab.setFocusBackground(tabOffImage);
                        }
                    } else if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, eliteTab.getX(), eliteTab.getY(), eliteTab.getWidth2(), eliteTab.getHeight2())) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                            eliteTabPressed = 1;
                            eliteTab.setNormalBackground(tabOnImage);
                            eliteTab.setFocusBackground(tabOnImage);
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            eliteTabPressed = 0;
                            eliteTab.setNormalBackground(tabOffImage);
                            eliteTab.setFocusBackground(tabOffImage);
                        }
                    } else {
                        // A touch outside both tabs restores the highlight that the current phase
                        // uses.
                        if (phase == 2) {
                            eliteTab.setNormalBackground(tabOffImage);
                            eliteTab.setFocusBackground(tabOffImage);
                            dailyTab.setNormalBackground(tabOnImage);
                            dailyTab.setFocusBackground(tabOnImage);
                        } else if (phase == 1) {
                            dailyTab.setNormalBackground(tabOffImage);
                            dailyTab.setFocusBackground(tabOffImage);
                            eliteTab.setNormalBackground(tabOnImage);
                            eliteTab.setFocusBackground(tabOnImage);
                        }
                    }
                }
                // The back button gets the event first, then the two tabs. The lists see the event
                // only when none of them takes it.
                if (backButton != null && backButton.onTouchEvent2(event)) {
                    consumed = true;
                } else if (dailyTab != null && dailyTab.onTouchEvent2(event)) {
                    consumed = true;
                } else if (eliteTab != null && eliteTab.onTouchEvent2(event)) {
                    consumed = true;
                } else {
                    if (phase == 1) {
                        // Inside the icon row of the daily list, a down records x and is passed to
                        // the list. Move and up are passed only after more than 10 px of
                        // horizontal drag. Any touch in this row is consumed.
                        if (stageBosses != null && stageList != null && stageBosses[0].normalImage != null && Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, stageList.getX(), stageList.getY(), stageBosses[0].normalImage.getWidth() * 3, stageBosses[0].normalImage.getHeight())) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchStartX = touchX;
                                if (stageList != null && stageList.onTouchEvent2(event)) {
                                    return true;
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                                if (Math.abs(touchX - touchStartX) > 10) {
                                    if (stageList != null && stageList.onTouchEvent2(event)) {
                                        return true;
                                    }
                                }
                            }
                            return true;
                        }
                        // Touches outside the icon row go to the daily boss widgets.
                        for (int i = 0; stageBossItems != null && i < stageBossItems.length; i++) {
                            if (stageBossItems[i].onTouchEvent2(event)) {
                                return true;
                            }
                        }
                    } else if (phase == 2) {
                        if (enterButton != null && enterButton.onTouchEvent2(event)) {
                            return true;
                        }
                        // Inside the elite list, vertical drags of more than 10 px scroll it. An
                        // up within 10 px of the down is a tap and goes to the rows. For example,
                        // a down at y 300 and an up at y 305 is a tap.
                        if (Tools.rectIntersects((int) event.getX(), (int) event.getY(), 0, 0, eliteList.getX(), eliteList.getY(), eliteList.getWidth2(), eliteList.getHeight2())) {
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                touchStartY = touchY;
                                if (eliteList != null && eliteList.onTouchEvent2(event)) {
                                    return true;
                                }
                            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) {
                                if (Math.abs(touchY - touchStartY) > 10) {
                                    if (eliteList != null && eliteList.onTouchEvent2(event)) {
                                        return true;
                                    }
                                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                    for (int i = 0; eliteBossItems != null && i < eliteBossItems.length; i++) {
                                        if (eliteBossItems[i].onTouchEvent2(event)) {
                                            return true;
                                        }
                                    }
                                    return true;
                                }
                            }
                            return true;
                        }
                    }
                    // Any touch on a shown panel that reaches here is consumed, so touches never
                    // pass through to the scene below.
                    consumed = true;
                }
            }
        }
        return consumed;
    }

    @Override
    public void recycle() {
        // Both texture groups are released and cleared, so the next open() followed by draw() must
        // load everything again.
        App.getInstance().getGameView().releaseTextures(getResourceGroup());
        App.getInstance().getGameView().releaseTextures(-getResourceGroup());
        App.getInstance().getGameView().clearGroup(getResourceGroup());
        App.getInstance().getGameView().clearGroup(-getResourceGroup());
        if (startTimer != null) {
            TimerManager.getInstance().cancelTimer(startTimer);
            startTimer = null;
        }
        background = null;
        // The singleton is dropped, so getInstance() returns null until open() is called again.
        activeTab = 0;
        instance = null;
    }

    @Override
    public void close() {
        // After recycle the instance is null, and the menu badge is refreshed from the static boss
        // data.
        instance.setRemoved(true);
        CityScene.getInstance().state = getGravity();
        recycle();
        FunctionMenu.getInstance().setFunctionNew(72, getAvailableType() != 0);
    }

    // 初始化列表
    public void initEliteList() {
        if (eliteBosses != null) {
            // Each row gets its index into eliteBosses, so rows built before a re-sort may point
            // at different bosses. applyBossLevels therefore calls this again.
            eliteList = new ItemList(getContext());
            eliteBossItems = new BossEntryRow[eliteBosses.length];
            for (int i = 0; i < eliteBossItems.length; i++) {
                eliteBossItems[i] = new BossEntryRow(this, getContext(), eliteBosses[i], i);
                eliteList.addChild(eliteBossItems[i]);
            }
            eliteList.setPosition(getX() + 26, getY() + 82);
            // The height fits nine rows with gaps between them but not after the last one. For
            // example, rows 40 px high give 45 × 9 − 5 = 400 px.
            eliteList.setSize(listBackground.getWidth() + 16, (listBackground.getHeight() + lineSpacing) * 9 - lineSpacing);
            eliteList.setOrientation(0);
        }
    }
}
