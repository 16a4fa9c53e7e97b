/*
 * Runs an in-game activity panel: a scrollable list of activities on the left, and for the
 * selected one its description, a reward list, countdowns, tappable prompts and an optional
 * downloaded image. Static parallel tables are filled from the bundled text resource by loadConfig
 * and from server JSON by loadActivityData. rebuildActivities turns the time rows into the
 * activities array, and applyServerState plus the check*Trigger methods update the claim counters
 * and the "new" badge of function-menu entry 59. A single widget instance is handed out by obtain.
 * Its first draw after obtain builds textures and child lists, and close or release frees them
 * through recycle.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Downloader;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PayRequest;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared widget instance displays the static tables; the tables outlive the instance and are
 * only emptied by clearData or release.
 */
public class ExchangeActivityPanel extends Widget
{
    Paint paint;

    /**
     * Ends with a space so that log text appended after it stays separated from the class name.
     */
    static final String TAG = new StringBuilder(String.valueOf(ExchangeActivityPanel.class.getSimpleName())).append(" ").toString();
    /**
     * Set by obtain and cleared by recycle, so a panel opened after recycling gets a fresh object.
     */
    private static ExchangeActivityPanel instance;

    /**
     * 0 means the next draw must run initUi first; 1 means the widgets exist and draw renders
     * them. obtain sets it back to 0.
     */
    private byte uiState;
    private Texture2D background;
    Texture2D titleBackground;
    Texture2D contentBackground;
    Texture2D footerBackground;
    Texture2D menuButton;
    Texture2D menuButtonPressed;
    Texture2D menuButtonFrame;
    Texture2D menuButtonFramePressed;
    private Texture2D closeButton;
    private Texture2D closeButtonPressed;

    /**
     * Index into activities that chooses what draw, showActivity and onTouchEvent2 display. initUi
     * resets it to 0, then rebuildActivities(false) may move it to the first activity with an
     * unclaimed reward.
     */
    static int selectedIndex;
    /**
     * Built by rebuildActivities(true); holds only activities whose available flag was true when
     * they were built.
     */
    static ActivityInfo[] activities;

    /**
     * The arrays from here through startTimes run parallel to timedIds: entry i of each describes
     * the same time row, appended in the same pass.
     */
    static String[] titles;
    private static String[] timeLabels;
    static String[] timeRuleLabels;
    static int[] timedIds;
    static long[] startTimes;

    /**
     * The arrays from here through endTimes hold one entry per "vantages" row of the config. The
     * trigger checks index the claim arrays by row, while markClaimed and applyServerState index
     * them by activity id minus one.
     */
    static int[] activityTypes;
    static int[] activityIds;
    static String[] activityNames;
    static int[] triggerTypes;
    static int[] triggerValues;
    static int[] claimedCounts;
    static int[][][] rewardTable;
    static boolean[] claimedFlags;
    static long[] endTimes;

    /**
     * Codes matched against activityTypes to decide which trigger check reacts to which row.
     */
    public static int TYPE_DAILY = 1;
    public static int TYPE_ON_RECHARGE = 3;
    public static int TYPE_ON_CONSUME = 4;
    public static int TYPE_ON_LEVEL = 5;
    public static int TYPE_ON_PURCHASE = 6;
    public static int TYPE_ON_ONLINE_TIME = 7;
    public static int TYPE_ON_LOGIN = 0;

    private Texture2D coinIcon;
    private Texture2D goldIngotIcon;
    private Texture2D tlIcon;
    private Texture2D swIcon;
    private Texture2D yuelIcon;
    private Texture2D pyIcon;
    private Texture2D sbfIcon;
    private Texture2D yyzIcon;
    private Texture2D vipBackground;
    Texture2D[] menuIcons;
    private Texture2D[] vipBackgrounds;

    /**
     * Codes compared with ActivityInfo.actId to choose a layout. TYPE_PLAIN and TYPE_NOTICE_B are
     * both 1, so an actId of 1 gets both the VIP-card layout and the recharge prompt.
     */
    private int TYPE_PLAIN = 1;
    int TYPE_VIP = 2;
    int TYPE_NOTICE_A = 0;
    int TYPE_NOTICE_B = 1;
    private int TYPE_NOTICE_C = 4;
    int TYPE_BUTTON_LINK = 2;
    private int TYPE_SERVICE_LINK = 8;
    /**
     * The link text grows by one ">" every fourth frame and resets after linkBlinkLimit appends,
     * giving an animated arrow.
     */
    private String linkText = "点击跳转到活动咨询";
    private int linkBlinkCount = 0;
    private int linkBlinkLimit = 7;
    String exchangeImagePath = "/exchange/";
    /**
     * One row of strings per server activity; column 0 is the id, which is also collected into
     * activeIds.
     */
    public static String[][] rawActivityData;
    public static int[] activeIds;
    /**
     * Read only by isDataInvalid, where true disables every trigger check.
     */
    private static boolean invalidFlag;
    ChapterItem[] listItems;
    private RewardItem[] rewardItems;
    private ItemList listPanel;
    private ItemList rewardPanel;
    TextLayout detailPanel;
    private TextLayout[] vipTextPanels;
    private Texture2D headerBackground;
    private Button2 buttonBar;
    /**
     * Vertical gap in pixels between rows, used both to size the lists and to compute scroll
     * offsets.
     */
    int itemSpacing = 5;
    /**
     * Widest task-name width among the selected activity's rewards, recomputed by each
     * showActivity call.
     */
    int maxTextWidth = 0;
    int selectedReward;

    /**
     * Animated the same way as linkText, via drawPrompt.
     */
    private String promptText = "点击跳转到充值界面进行充值";
    private int promptBlinkCount = 0;
    private int promptBlinkLimit = 7;

    @Override
    public void draw(GL10 gl) {
        // Lazy setup: the first frame after obtain loads textures and builds the lists before
        // anything is drawn.
        if (uiState == 0) {
            initUi();
        }
        if (uiState == 1) {
            background.draw(gl, getX(), getY(), 20);
            if (buttonBar != null) {
                buttonBar.draw(gl);
            }
            if (activities != null) {
                // The content column starts 172 px right of the panel origin; showActivity places
                // the reward list at the same x.
                int startX = getX() + 172;
                int startY = getY() + 55;
                int availableWidth = contentBackground.getWidth();
                int availableHeight;
                // VIP activities need room for three cards under the text, so their text box is
                // 300 px tall instead of 88.
                if (activities[selectedIndex].actId == TYPE_VIP) {
                    availableHeight = 300;
                } else {
                    availableHeight = 88;
                }
                // The description layout is built once and cached, so later frames only redraw it.
                if (detailPanel == null) {
                    detailPanel = new TextLayout(getContext(), paint, ExchangeActivityPanel.getDefaultSize());
                    detailPanel.setPosition2(startX, startY);
                    detailPanel.setSize(availableWidth, availableHeight);
                    detailPanel.setSpacing(10);
                    // "|" acts as the line separator, and -256 is the ARGB int for opaque yellow
                    // text.
                    detailPanel.addText(activities[selectedIndex].description, "|", -256);
                }
                int detailHeight;
                if (detailPanel != null) {
                    detailPanel.drawLayout(gl, 0, 0, 255);
                    // The recharge prompt sits on the first text line, 8 px right of the
                    // activity's time label, and is vertically centred on that line.
                    if (activities[selectedIndex].actId == TYPE_NOTICE_A || activities[selectedIndex].actId == TYPE_NOTICE_B || activities[selectedIndex].actId == TYPE_NOTICE_C) {
                        drawPrompt(gl, Tools.measureText(paint, timeLabelFor(activities[selectedIndex].actId)) + startX + 8, Tools.getFontHeight(paint) / 2 + startY-3);
                    }
                    // The height of the laid-out description sets the y where the VIP cards,
                    // countdowns and custom image start.
                    detailHeight = detailPanel.getTotalHeight();
                } else {
                    detailHeight = 0;
                }
                float itemScale;
                // Cards are scaled by 0.65 when the activity is unavailable and by 0.6 otherwise.
                if (activities[selectedIndex].actId == TYPE_PLAIN) {
                    if (activities[selectedIndex].available == false) {
                        itemScale = 0.65F;
                    } else {
                        itemScale = 0.6F;
                    }
                    // One card per VIP level, laid out left to right below the description
                    for (int i = 0; vipBackgrounds != null && i < vipBackgrounds.length; i++) {
                        // Scaled card size: for example a 200 px wide background at 0.6 gives
                        // offsetX 120, so card i starts at startX - 5 + 127*i.
                        int offsetX = (int) ((vipBackground.getWidth() * itemScale));
                        int offsetY = (int) ((vipBackground.getHeight() * itemScale));
                        int cardX = (offsetX + 7) * i + startX - 5;
                        int cardY = startY + detailHeight;
                        vipBackground.drawPart(gl, 0, 0, vipBackground.getWidth(), vipBackground.getHeight(), 0, cardX, cardY, 20, 255, itemScale, itemScale);
                        vipBackgrounds[i].drawPart(gl, 0, 0, vipBackgrounds[i].getWidth(), vipBackgrounds[i].getHeight(), 0, cardX + offsetX / 2, cardY + 9, 17, 255, 0.6, 0.6);
                        // Each card's note text is laid out once, at a 12 px font, and then cached
                        // in vipTextPanels.
                        if (vipTextPanels[i] == null) {
                            paint.setTextSize(12.0F);
                            vipTextPanels[i] = new TextLayout(getContext(), paint, getDefaultSize());
                            vipTextPanels[i].setPosition2(10 + cardX, cardY + 36);
                            vipTextPanels[i].setSize(offsetX - 20, 140);
                            // Notes and prices are read at i + 1, so level entry 0 of VipPayView's
                            // tables is never shown here.
                            vipTextPanels[i].addText(VipPayView.vipNotes[i + 1], "|", -16777216);
                        }
                        if (vipTextPanels[i] != null) {
                            vipTextPanels[i].drawLayout(gl, 0, 0, 255);
                        }
                        int priceX = cardX + offsetX - 20;
                        int priceY = cardY + offsetY - 20;
                        paint.setTextSize(15.0F);
                        paint.setColor(-16777216);

                        GlDrawer.getInstance(gl).drawText5(gl, "所需", priceX, priceY, 33, paint);
                        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(VipPayView.vipValues[i + 1])).append("元").toString(), priceX, priceY, 17, paint);
                        // The tap area is recorded once from the first card and spans three card
                        // widths plus two 7 px gaps, matching the three badges loaded in initUi.
                        if (i == 0 && footerHitRect == null) {
                            footerHitRect = new int[]{cardX, cardY, (offsetX + 7) * 3 - 7, offsetY};
                        }
                    }
                    // Restores the 15 px size after the 12 px used for card notes, because paint
                    // is shared by all later text.
                    paint.setTextSize(15.0F);
                } else {
                    itemScale = 0.6F;
                }
                // rewardPanel exists only when showActivity found rewards for the selected
                // activity.
                if (rewardPanel != null) {
                    if (activities[selectedIndex].available) {
                        // The countdown normally sits 5 px above the reward list; actId 1 moves it
                        // up by a scaled card height plus 10, and the button-link type places it
                        // just under the description.
                        int invalidY = rewardPanel.getY()-5;
                        if (activities[selectedIndex].actId == TYPE_NOTICE_B) {
                            invalidY = (int) (invalidY - (vipBackground.getHeight() * itemScale + 10.0F));
                        } else if (activities[selectedIndex].actId == TYPE_BUTTON_LINK && detailPanel != null) {
                            invalidY = startY + detailHeight - 10;
                        }
                        // A running end timer wins; without one, a positive pubTime shows the
                        // expiry notice instead.
                        if (activities != null && activities[selectedIndex] != null && activities[selectedIndex].startTimer != null) {
                            int countdownRight = startX + availableWidth;
                            int countdownBottom = availableHeight + 5 + startY;
                            paint.setColor(-16711681);
                            String countdownText = activities[selectedIndex].startTimer.formatTime(0, true);
                            if (countdownText != null) {
                                GlDrawer.getInstance(gl).drawText5(gl, "活动结束倒计时：" + countdownText, rewardPanel.getX() + rewardPanel.getWidth2() - 10, invalidY, 40, paint);
                            }
                        } else if (activities[selectedIndex].pubTime > 0L) {
                            paint.setColor(-16711681);
                            GlDrawer.getInstance(gl).drawText5(gl, "一天后不显示此过期活动", rewardPanel.getX() + rewardPanel.getWidth2() - 10, invalidY, 40, paint);
                        }
                    } else if (activities[selectedIndex].actId == TYPE_NOTICE_B && PayRequest.defaultZone == 2) {
                        paint.setColor(-16711681);
                        GlDrawer.getInstance(gl).drawText5(gl, "领取活动已结束", rewardPanel.getX() + rewardPanel.getWidth2() - 10, startY + detailHeight - 10, 40, paint);
                    }
                } else if (activities[selectedIndex].timed && activities[selectedIndex].available) {
                    paint.setColor(-16711681);
                    int countdownX = detailPanel.posX + detailPanel.getTotalWidth();
                    int countdownY = detailPanel.posY + detailPanel.getTotalHeight() + 10;
                    if (activities[selectedIndex].pubTimer == null) {
                        if (activities[selectedIndex].startTimer != null) {
                            int countdownRight = startX + availableWidth;
                            int countdownBottom = availableHeight + 5 + startY;
                            String countdownText = activities[selectedIndex].startTimer.formatTime(0, true);
                            if (countdownText != null) {
                                GlDrawer.getInstance(gl).drawText5(gl, "活动结束倒计时：" + countdownText, countdownX, countdownY, 40, paint);
                            }
                        } else {
                            GlDrawer.getInstance(gl).drawText5(gl, "活动已结束", countdownX, countdownY, 40, paint);
                        }
                    } else {
                        String countdownText = activities[selectedIndex].pubTimer.formatTime(0, true);
                        if (countdownText != null) {
                            GlDrawer.getInstance(gl).drawText5(gl, "活动开始倒计时：" + countdownText, countdownX, countdownY, 40, paint);
                        }
                    }
                }
                listPanel.draw(gl);
                // Rewards are hidden for VIP activities and for activities that are no longer
                // available.
                if (activities[selectedIndex].actId != TYPE_VIP && activities[selectedIndex].available && rewardPanel != null) {
                    rewardPanel.draw(gl);
                }
                if (activities[selectedIndex].actId == TYPE_SERVICE_LINK) {
                    int linkX = detailPanel.posX + detailPanel.getTotalWidth();
                    int linkY = detailPanel.posY + detailPanel.getTotalHeight() + 10;
                    // Same four-frame arrow animation as drawPrompt, kept in linkText and
                    // linkBlinkCount.
                    if (CityScene.frameCounter % 4 == 0) {
                        linkText = new StringBuilder(String.valueOf(linkText)).append(">").toString();
                        linkBlinkCount++;
                        if (linkBlinkCount >= linkBlinkLimit) {
                            linkText = "点击跳转到活动咨询";
                            linkBlinkCount = 0;
                        }
                    }
                    int linkColor = -16711681;
                    if (linkHighlightRed) {
                        linkColor = -65536;
                    }
                    paint.setColor(linkColor);
                    // The x is computed from the longest possible text, with seven arrows, so the
                    // left edge stays fixed while arrows are added.
                    int linkDrawX = linkX - Tools.measureText(paint, "点击跳转到活动咨询<<<<<<<");
                    GlDrawer.getInstance(gl).drawText5(gl, linkText, linkDrawX, linkY, 36, paint);
                    // The underline covers only the base text, not the arrows.
                    GlDrawer.getInstance(gl).drawLine(gl, linkDrawX, linkY + 1, linkDrawX + Tools.measureText(paint, "点击跳转到活动咨询"), linkY + 1, linkColor);
                    // The link's tap rectangle is captured on its first draw and reused by
                    // onTouchEvent2.
                    if (linkHitRect == null) {
                        linkHitRect = new int[]{linkDrawX - 2, linkY - Tools.getFontHeight(paint) - 2, Tools.measureText(paint, "点击跳转到活动咨询") + 4, Tools.getFontHeight(paint) + 2};
                    }
                }
                // Custom activities show an image, read from local storage or downloaded once
                if (activities[selectedIndex].timed && activities[selectedIndex].layout == null && needsInit) {
                    needsInit = false;
                    if (CommonUtils.fileExists(new StringBuilder(String.valueOf(exchangeImagePath)).append(activities[selectedIndex].actId).append(".png").toString())) {
                        DebugLog.logVerbose(TAG, "从内存卡中读取：" + exchangeImagePath + activities[selectedIndex].actId + ".png");
                        byte[] imageData = CommonUtils.loadFileBytes(new StringBuilder(String.valueOf(exchangeImagePath)).append(activities[selectedIndex].actId).append(".png").toString());
                        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                        activities[selectedIndex].layout = new Texture2D(bitmap);
                    } else {
                        DebugLog.logVerbose(TAG, "从服务器上下载");
                        this.downloadTexture(new StringBuilder(String.valueOf(activities[selectedIndex].actId)).toString(), new StringBuilder(String.valueOf(NetManager.getBaseUrl())).append("/download/customacti/").append(activities[selectedIndex].actId).append(".png").toString());
                    }
                }
                // The image is centred horizontally under the description, one font height plus 20
                // px below it.
                if (activities[selectedIndex].layout != null) {
                    int imageX = detailPanel.posX + detailPanel.getTotalWidth() / 2;
                    int imageY = detailPanel.posY + detailPanel.getTotalHeight() + 20 + Tools.getFontHeight(paint);
                    activities[selectedIndex].layout.draw(gl, imageX, imageY, 17);
                }
            }
        }
    }

    /**
     * True while the vantages tables are not loaded or invalidFlag is set; every trigger check
     * returns without doing anything in that case.
     */
    private static boolean isDataInvalid() {
        return activityIds == null || activityTypes == null || invalidFlag;
    }

    /**
     * Linear search of timedIds, stopping at the shorter of the two parallel arrays; returns ""
     * when the id has no time row, which puts the prompt right at the text start.
     */
    private static String timeLabelFor(int actId) {
        for (int i = 0; timedIds != null && timeLabels != null && i < timedIds.length && i < timeLabels.length; i++) {
            if (timedIds[i] == actId) {
                return timeLabels[i];
            }
        }
        return "";
    }

    /**
     * Creates the instance on first use and always marks it visible and not removed, with uiState
     * 0, so the next draw rebuilds the UI. rebuildActivities(true) also calls this for every
     * activity it builds.
     */
    public static ExchangeActivityPanel obtain(Context context) {
        if (instance == null) {
            instance = new ExchangeActivityPanel(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        instance.uiState = 0;
        return instance;
    }

    /**
     * Keeps the leading digits above a 10^8 or 10^4 unit, with no rounding. 1234567 has 7 digits
     * and becomes "123万"; 123456789 has 9 digits, which is not over 9, so it becomes "12345万";
     * 12345678901 becomes "123亿".
     */
    public static String formatAmount(long amount) {
        String amountStr = new StringBuilder(String.valueOf(amount)).toString();
        if (CommonUtils.countDigits(amount) > 9) {
            amountStr = new StringBuilder(String.valueOf(amountStr.substring(0, CommonUtils.countDigits(amount) - 8))).append("亿").toString();
        } else if (CommonUtils.countDigits(amount) > 4) {
            amountStr = new StringBuilder(String.valueOf(amountStr.substring(0, CommonUtils.countDigits(amount) - 4))).append("万").toString();
        }
        return amountStr;
    }

    /**
     * Takes an activity id in the range 1..claimedFlags.length and uses id - 1 as the index. Only
     * an unflagged id is counted. Counts here are only ever set to 0 or 1 or incremented, so the
     * ">= 1" test passes after any increment, and the menu badge turns on if a non-expired
     * activity's actId equals that row's type.
     */
    public static void markClaimed(int type) {
        if (!claimedFlags[type - 1]) {
            claimedCounts[type - 1]++;
            if (claimedCounts[type - 1] >= 1) {
                for (int i = 0; activities != null && i < activities.length; i++) {
                    if (activities[i] != null && !activities[i].expired && activities[i].actId == activityTypes[type - 1]) {
                        FunctionMenu.getInstance().setFunctionNew(59, true);
                    }
                }
            }
        }
    }

    /**
     * Looks only at online-time rows whose count is zero or whose flag is unset. Rows with trigger
     * type 12 respond to triggerType 2, other rows to triggerType 3, once value reaches the row's
     * threshold. The loop stops after the first row it marks.
     */
    public static void checkTimedTrigger(int triggerType, int value) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_ON_ONLINE_TIME && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (triggerTypes[i] == 12) {
                        if (value >= triggerValues[i] && triggerType == 2) {
                            markClaimed(activityIds[i]);
                            break;
                        }
                    } else if (value >= triggerValues[i] && triggerType == 3) {
                        markClaimed(activityIds[i]);
                        break;
                    }
                }
            }
        }
    }

    public static void onAction(Equip equip) {
    }

    /**
     * Marks the first purchase-type row whose trigger value equals the partner's id.
     */
    public static void checkEventTrigger(Partner2 partner) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_ON_PURCHASE && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (partner.getId() == triggerValues[i]) {
                        markClaimed(activityIds[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Request type 1 through Downloader; ImageDownloadListener receives the result together with
     * this panel.
     */
    private void downloadTexture(String textureName, String texturePath) {
        DebugLog.print(new StringBuilder(String.valueOf(ExchangeActivityPanel.TAG)).append("textureName =>").append(textureName).append(" texturePath =>").append(texturePath).toString());
        new Downloader().downloadWithCallback(1, textureName, texturePath, new ImageDownloadListener(this));
    }

    /**
     * drawColor turns red while onTouchEvent2 reports the prompt pressed. The tap rectangle is
     * captured on the first call, with the width of the prompt text as it was in that frame.
     */
    private void drawPrompt(GL10 gl, int x, int y) {
        if (CityScene.frameCounter % 4 == 0) {
            this.promptText = new StringBuilder(String.valueOf(promptText)).append(">").toString();
            promptBlinkCount++;
            if (promptBlinkCount >= promptBlinkLimit) {
                this.promptText = "点击跳转到充值界面进行充值";
                promptBlinkCount = 0;
            }
        }
        int drawColor;
        if (highlightRed) {
            drawColor = -65536;
        } else {
            drawColor = -16022292;
        }
        paint.setColor(drawColor);
        GlDrawer.getInstance(gl).drawText5(gl, promptText, x, y, 6, paint);
        GlDrawer.getInstance(gl).drawLine(gl, x, y + Tools.getFontHeight(paint) / 2 + 1, x + Tools.measureText(paint, "点击跳转到充值界面进行充值"), y + Tools.getFontHeight(paint) / 2 + 1, drawColor);
        if (detailHitRect == null) {
            detailHitRect = new int[]{x, y - Tools.getFontHeight(paint) / 2 - 2, Tools.measureText(paint, promptText), Tools.getFontHeight(paint) + 4};
        }
    }

    /**
     * For each activity id, the JSON objects are scanned for a key equal to the id as a string. -1
     * resets the count to 0 and 1 sets the flag, each ending the scan; 0 sets the count to 1 and
     * keeps scanning. optInt returns 0 for a missing key, so an id absent from every object ends
     * with count 1.
     */
    public static void applyServerState(JSONArray rewardStates) {
        try {
            if (rewardStates != null) {
                int i = 0;
                while (activityIds != null && i < activityIds.length) {
                    int j = 0;
                    while (true) {
                        if (j >= rewardStates.length()) {
                            break;
                        }
                        JSONObject rewardObj = (JSONObject) rewardStates.get(j);
                        if (rewardObj.optInt(new StringBuilder(String.valueOf(activityIds[i])).toString(), 0) == -1) {
                            claimedCounts[activityIds[i] - 1] = 0;
                            break;
                        }
                        if (rewardObj.optInt(new StringBuilder(String.valueOf(activityIds[i])).toString(), 0) == 1) {
                            claimedFlags[activityIds[i] - 1] = true;
                            break;
                        }
                        if (rewardObj.optInt(new StringBuilder(String.valueOf(activityIds[i])).toString(), 0) == 0) {
                            claimedCounts[activityIds[i] - 1] = 1;
                        }
                        j++;

                    }
                    i++;
                }
            }
            // Any non-expired activity with a reward that has progress but is not claimed turns
            // the menu-59 badge on; this method never turns it off.
            boolean hasUnclaimedReward = false;
            for (int i = 0; activities != null && i < activities.length; i++) {
                for (int j = 0; activities[i].rewards != null && j < activities[i].rewards.length; j++) {
                    if (!activities[i].expired && activities[i].progress[j] > 0 && !activities[i].claimed[j]) {
                        hasUnclaimedReward = true;
                        break;
                    }
                }
                if (hasUnclaimedReward) break;
            }
            if (hasUnclaimedReward) {
                FunctionMenu.getInstance().setFunctionNew(59, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new array one slot longer with the activity at the end; a null list yields a
     * one-element array. The input array is not modified.
     */
    private static ActivityInfo[] appendActivity(ActivityInfo[] list, ActivityInfo activity) {
        ActivityInfo[] newList;
        if (list == null) {
            newList = new ActivityInfo[]{activity};
        } else {
            newList = new ActivityInfo[list.length + 1];
            System.arraycopy(list, 0, newList, 0, list.length);
            newList[newList.length - 1] = activity;
        }
        return newList;
    }

    /**
     * Unlike the threshold checks, a recharge row matches only an exact amount, and only the first
     * matching row is marked.
     */
    public static void checkPurchaseTrigger(int amount) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_ON_RECHARGE && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (amount == triggerValues[i]) {
                        markClaimed(activityIds[i]);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Each JSON row is an array of strings: id, title, time text, rule text, end time, start time.
     * The per-row values are appended to the time tables without clearing them, so they follow any
     * rows loadConfig already added. A null list reuses whatever rawActivityData already holds.
     */
    public static void loadActivityData(JSONArray activityList) {
        DebugLog.logVerbose(TAG, "getExchangeActiviteData----jsonArray ==>" + activityList);
        if (activityList != null) {
            rawActivityData = new String[activityList.length()][];
            activeIds = null;
            for (int i = 0; i < activityList.length(); i++) {
                JSONArray row = activityList.optJSONArray(i);
                for (int j = 0; row != null && j < row.length(); j++) {
                    DebugLog.logVerbose(TAG, "array.optString(j) ==>" + row.optString(j));
                    rawActivityData[i] = Tools.appendString(rawActivityData[i], row.optString(j));
                }
                // Column 0 of every row is collected into activeIds, whose non-emptiness later
                // switches rebuildActivities to its sorted ordering.
                activeIds = Tools.appendInt(activeIds, Tools.parseInt(rawActivityData[i][0]));
            }
        }
        if (rawActivityData != null) {
            for (int i = 0; i < rawActivityData.length; i++) {
                timedIds = Tools.appendInt(timedIds, Tools.parseInt(rawActivityData[i][0]));
                titles = Tools.appendString(titles, rawActivityData[i][1]);
                timeLabels = Tools.appendString(timeLabels, "活动时间：" + rawActivityData[i][2]);
                timeRuleLabels = Tools.appendString(timeRuleLabels, new StringBuilder("活动时间：" + rawActivityData[i][2] + "|").append("活动规则：").append(rawActivityData[i][3]).toString());
                endTimes = CommonUtils.append2(endTimes, Tools.parseLong(rawActivityData[i][4]));
                startTimes = CommonUtils.append2(startTimes, Tools.parseLong(rawActivityData[i][5]));
            }
        }
        // Reset mode rebuilds the activities array from the time tables just extended.
        rebuildActivities(true);
    }

    /**
     * With reset false, only the selection changes: it moves to the first activity with an
     * unexpired, unclaimed reward that has progress. With reset true, one ActivityInfo is built
     * per timedIds entry, and only available ones are kept.
     */
    private static void rebuildActivities(boolean reset) {
        if (!reset) {
            // Select the first activity that still has an unclaimed reward
            for (int i = 0; activities != null && i < activities.length; i++) {
                boolean found = false;
                ActivityInfo activity = activities[i];
                for (int j = 0; activity.progress != null && j < activities[i].progress.length; j++) {
                    if (activities[i].progress[j] > 0 && !activity.expired && !activities[i].claimed[j]) {
                        selectedIndex = i;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        } else {
            activities = null;
            ActivityInfo[] tempActivities = (ActivityInfo[]) null;
            for (int i = 0; timedIds != null && i < timedIds.length; i++) {
                // ActivityInfo is built against the panel instance; obtain creates one when
                // needed, so requireNonNull never fails here.
                ActivityInfo activity = new ActivityInfo(Objects.requireNonNull(ExchangeActivityPanel.obtain((App.getInstance().getAppContext()))), timedIds[i]);
                if (activity.available) {
                    tempActivities = ExchangeActivityPanel.appendActivity(tempActivities, activity);
                }
            }
            // With no server rows, activities keep their config order.
            if (activeIds == null || activeIds.length <= 0) {
                activities = tempActivities;
            } else {
                // Running custom activities first, then upcoming ones, then ended and standard ones
                for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                    if (tempActivities[i].timed && !tempActivities[i].expired && tempActivities[i].pubTimer == null) {
                        activities = ExchangeActivityPanel.appendActivity(activities, tempActivities[i]);
                    }
                }
                for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                    if (tempActivities[i].timed && !tempActivities[i].expired && tempActivities[i].pubTimer != null) {
                        activities = ExchangeActivityPanel.appendActivity(activities, tempActivities[i]);
                    }
                }
                for (int i = 0; tempActivities != null && i < tempActivities.length; i++) {
                    if (!tempActivities[i].timed) {
                        activities = ExchangeActivityPanel.appendActivity(activities, tempActivities[i]);
                    } else if (tempActivities[i].expired) {
                        activities = ExchangeActivityPanel.appendActivity(activities, tempActivities[i]);
                    }
                }
            }
        }
    }

    /**
     * No break here: every level row whose threshold the level has reached is marked in one call.
     */
    public static void checkLevelTrigger(int level) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_ON_LEVEL && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (level >= triggerValues[i]) {
                        markClaimed(activityIds[i]);
                    }
                }
            }
        }
    }

    public static ExchangeActivityPanel getInstance() {
        return instance;
    }

    /**
     * Consume rows fire when the value reaches their threshold; login rows fire for any positive
     * value. Every matching row is marked in one call.
     */
    public static void checkConsumeTrigger(int consumeType) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_ON_CONSUME && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (consumeType >= triggerValues[i]) {
                        markClaimed(activityIds[i]);
                    }
                }
                if (activityTypes[i] == TYPE_ON_LOGIN && (claimedCounts[i] <= 0 || !claimedFlags[i]) && consumeType > 0) {
                    markClaimed(activityIds[i]);
                }
            }
        }
    }

    /**
     * Serves both as the texture group key and as the size argument to TextLayout. The background
     * uses the negated key, and recycle frees both groups.
     */
    public static int getDefaultSize() {
        return 1059;
    }

    /**
     * Marks every daily row whose threshold dailyValue reaches, without stopping at the first.
     */
    public static void checkDailyTrigger(int dailyValue) {
        if (!isDataInvalid()) {
            for (int i = 0; i < activityIds.length; i++) {
                if (activityTypes[i] == TYPE_DAILY && (claimedCounts[i] <= 0 || !claimedFlags[i])) {
                    if (dailyValue >= triggerValues[i]) {
                        markClaimed(activityIds[i]);
                    }
                }
            }
        }
    }

    /**
     * Parses the bundled config only while activityIds is null, so it runs once until release or
     * clearData. Sections run from "vantages:" or "info:" to "end", with tab-separated columns.
     * Vantages rows hold id, type, name, trigger type, trigger value and a reward string such as
     * "a,b|c,d" split into an int table.
     */
    public static void loadConfig() {
        String configText = Tools.readTextResource("/data/exchange.txt");
        if (configText != null && activityIds == null) {
            String[][] vantagesData = Tools.parseStringTable(configText, "vantages:", "end", null, "\t");
            DebugLog.printStrings2D(vantagesData, "vantagesData ==>");
            String[][] infoData = Tools.parseStringTable(configText, "info:", "end", null, "\t");
            // Clearing first empties the time tables too, which keeps timeLabels[i] aligned with
            // info row i when the rule label is built below.
            ExchangeActivityPanel.clearData();
            if (vantagesData != null) {
                rewardTable = new int[vantagesData.length][][];
                for (int i = 0; i < vantagesData.length; i++) {
                    activityIds = Tools.appendInt(activityIds, Tools.parseInt(vantagesData[i][0]));
                    activityTypes = Tools.appendInt(activityTypes, Tools.parseInt(vantagesData[i][1]));
                    activityNames = Tools.appendString(activityNames, vantagesData[i][2]);
                    triggerTypes = Tools.appendInt(triggerTypes, Tools.parseInt(vantagesData[i][3]));
                    triggerValues = Tools.appendInt(triggerValues, Tools.parseInt(vantagesData[i][4]));
                    rewardTable[i] = Tools.splitToIntTable(vantagesData[i][5], "|", ",");
                }
            }
            if (infoData != null) {
                for (int i = 0; i < infoData.length; i++) {
                    timedIds = Tools.appendInt(timedIds, Tools.parseInt(infoData[i][0]));
                    timeLabels = Tools.appendString(timeLabels, "活动时间：" + infoData[i][1]);
                    timeRuleLabels = Tools.appendString(timeRuleLabels, new StringBuilder(String.valueOf(ExchangeActivityPanel.timeLabels[i])).append("|").append("活动规则：").append(infoData[i][2]).toString());
                    startTimes = CommonUtils.append2(startTimes, Tools.parseLong(infoData[i][3]));
                    titles = Tools.appendString(titles, infoData[i][4]);
                }
                // Config rows carry a single time, so endTimes becomes the same array object as
                // startTimes.
                endTimes = startTimes;
            }
            // One counter and one flag per vantages row, all starting at 0 and false.
            if (activityIds != null) {
                claimedCounts = new int[activityIds.length];
                claimedFlags = new boolean[activityIds.length];
            }
        }
    }

    public static void reserved(int parameter) {
    }

    /**
     * Drops every static table and the activity list, then frees the instance's textures; recycle
     * also clears instance.
     */
    public static void release() {
        ExchangeActivityPanel.clearData();
        activities = null;
        rawActivityData = null;
        activeIds = null;
        if (instance != null) {
            instance.recycle();
        }
    }

    public static void reserved2(int parameter) {
    }

    /**
     * All text in the panel shares this 15 px bold fill paint; draw changes its size and colour as
     * it goes.
     */
    public ExchangeActivityPanel(Context context) {
        super(context);
        this.paint = Tools.createPaint(Paint.Style.FILL, 15.0F);
        this.paint.setFakeBoldText(true);
    }

    /**
     * Rebuilds the reward list for the given index. Each RewardItem receives its index, and the
     * last one is flagged. The progress and claimed arrays must be at least as long as rewards.
     */
    final void showActivity(int selectedActivityIndex) {
        this.rewardPanel = null;
        this.rewardItems = null;
        if (activities != null && activities[selectedActivityIndex].rewards != null) {
            this.rewardPanel = new ItemList(getContext());
            this.rewardItems = new RewardItem[activities[selectedActivityIndex].rewards.length];
            this.maxTextWidth = 0;
            for (int i = 0; i < activities[selectedActivityIndex].rewards.length; i++) {
                int textWidth = Tools.measureText(this.paint, activities[selectedActivityIndex].taskNames[i]);
                if (this.maxTextWidth < textWidth) {
                    this.maxTextWidth = textWidth;
                }
                this.rewardItems[i] = new RewardItem(this, getContext(), i, i == activities[selectedActivityIndex].rewards.length - 1);
                this.rewardPanel.addChild(this.rewardItems[i]);
            }
            // The list sits 150 px below the panel top, except for actId 1, where it sits 70 px
            // above the panel bottom to leave room for the VIP cards.
            int panelY = getY() + 150;
            if (activities[selectedActivityIndex].actId == TYPE_PLAIN) {
                panelY = getY() + getHeight2() - 70;
            }
            this.rewardPanel.setPosition(getX() + 172, panelY);
            // Four rows tall without a trailing gap: with 60 px rows and 5 px spacing that is 65*4
            // - 5 = 255 px.
            this.rewardPanel.setSize(contentBackground.getWidth() + 10, (contentBackground.getHeight() + this.itemSpacing) * 4 - this.itemSpacing);
            this.rewardPanel.setOrientation(0);
            // Scroll to the first reward that can be claimed
            for (int i = 0; i < activities[selectedActivityIndex].rewards.length; i++) {
                if (activities[selectedActivityIndex].progress[i] > 0 && !activities[selectedActivityIndex].claimed[i]) {
                    this.rewardPanel.setOffset(i * (contentBackground.getHeight() + this.itemSpacing));
                    break;
                }
            }
        }
    }

    /**
     * Set true by initUi and consumed by the first draw that tries to load a custom image.
     */
    public boolean needsInit;
    /**
     * Tap rectangles stored as {x, y, width, height}, filled on the frame that first draws each
     * element.
     */
    private int[] footerHitRect;
    private boolean highlightRed;
    private boolean linkHighlightRed;
    private int[] linkHitRect;
    int[] detailHitRect;

    /**
     * Sends request 2651: the opcode as a short, the session key as UTF (empty when absent), then
     * the activity id. pendingRefresh makes onTouchEvent2 swallow all input while it stays true;
     * RewardResultListener receives the reply.
     */
    final void requestActivityDetail(int activityId) {
        try {
            pendingRefresh = true;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            dataOutputStream.writeShort(2651);
            dataOutputStream.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
            dataOutputStream.writeInt(activityId);
            NetManager.send(2651, outputStream.toByteArray(), new RewardResultListener(this), new StringBuilder("发送公测活动信息请求编号 act = 2651  编号 =》").append(activityId).toString(), true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads all textures, centres the panel on the GL view and sizes it to the background. It then
     * picks the selection, builds the activity list and the reward list, and places the close
     * button at the top-right. uiState becomes 1 last, so a failure part way leaves setup to be
     * retried on the next frame.
     */
    private void initUi() {
        this.needsInit = true;
        // The background alone goes into the negated group key; recycle releases that group
        // separately.
        this.background = ResourcePool.getTexture("/ui/gchdbg03.png", -getDefaultSize());
        this.setPosition((GlDrawer.getViewWidth() - this.background.getWidth()) / 2, (GlDrawer.getViewHeight() - this.background.getHeight()) / 2);
        this.setSize(this.background.getWidth(), this.background.getHeight());
        this.menuButton = ResourcePool.getTexture("/btn/menu_btn01.png", getDefaultSize());
        this.menuButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getDefaultSize());
        this.menuButtonFrame = ResourcePool.getTexture("/btn/menu_btn01.png", ExchangeActivityPanel.getDefaultSize(), true);
        this.menuButtonFramePressed = ResourcePool.getTexture("/btn/menu_btn01press.png", ExchangeActivityPanel.getDefaultSize(), true);
        this.closeButton = ResourcePool.getTexture("/btn/menu_close.png", getDefaultSize());
        this.closeButtonPressed = ResourcePool.getTexture("/btn/menu_closepress.png", getDefaultSize());
        this.titleBackground = ResourcePool.getTexture("/ui/sysbg03.png", getDefaultSize());
        this.contentBackground = ResourcePool.getTexture("/ui/gchdbg01.png", getDefaultSize());
        this.footerBackground = ResourcePool.getTexture("/ui/gchdbg02.png", getDefaultSize());
        this.vipBackground = ResourcePool.getTexture("/ui/vipbg06.png", getDefaultSize());
        this.vipBackgrounds = new Texture2D[3];
        this.vipTextPanels = new TextLayout[3];
        for (int i = 0; i < this.vipBackgrounds.length; i++) {
            // Badges are loaded in descending file order, vipbg05 down to vipbg03.
            this.vipBackgrounds[i] = ResourcePool.getTexture(new StringBuilder("/ui/vipbg0").append(5 - i).append(".png").toString(), getDefaultSize());
        }
        this.coinIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getDefaultSize());
        this.goldIngotIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getDefaultSize());
        this.tlIcon = ResourcePool.getTexture("/ui/menu_icon_tl.png", getDefaultSize());
        this.swIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png", getDefaultSize());
        this.yuelIcon = ResourcePool.getTexture("/ui/menu_icon_yuel.png", getDefaultSize());
        this.pyIcon = ResourcePool.getTexture("/ui/menu_icon_py.png", getDefaultSize());
        this.sbfIcon = ResourcePool.getTexture("/ui/menu_icon_sbf.png", getDefaultSize());
        this.yyzIcon = ResourcePool.getTexture("/ui/menu_icon_yyz.png", getDefaultSize());
        // The order of this array fixes the index each icon has within menuIcons.
        this.menuIcons = new Texture2D[]{this.coinIcon, this.swIcon, this.goldIngotIcon, this.pyIcon, this.tlIcon, this.sbfIcon, this.yuelIcon, this.yyzIcon};
        this.headerBackground = ResourcePool.getTexture("/ui/gchdbg04.png", getDefaultSize());
        selectedIndex = 0;
        ExchangeActivityPanel.rebuildActivities(false);
        initActivityList();
        showActivity(selectedIndex);
        // The close button is recreated on each open and positioned flush with the panel's
        // top-right corner.
        this.buttonBar = CommonUtils.createLabel(this.getContext(), this.buttonBar, "", this.closeButton, this.closeButtonPressed);
        this.buttonBar.setPosition(this.getX() + this.background.getWidth() - this.buttonBar.getWidth2(), this.getY());
        this.buttonBar.setClickListener(new CloseOnClickListener(this));
        this.uiState = 1;
    }

    /**
     * One ChapterItem per activity, with the last one flagged. The list is 129 px wide and eight
     * title rows tall, including spacing, at the panel's left edge.
     */
    private void initActivityList() {
        if (activities != null) {
            this.listPanel = new ItemList(this.getContext());
            this.listItems = new ChapterItem[activities.length];
            for (int i = 0; activities != null && i < activities.length; i++) {
                this.listItems[i] = new ChapterItem(this, this.getContext(), i, i == activities.length - 1);
                this.listPanel.addChild(this.listItems[i]);
            }
            this.listPanel.setPosition(getX() + 12, this.getY() + 44);
            this.listPanel.setSize(129, (this.titleBackground.getHeight() + this.itemSpacing) * 8);
            this.listPanel.setOrientation(0);
        }
    }

    /**
     * Empties only the config and time tables; activities, rawActivityData and activeIds are
     * cleared separately by release.
     */
    private static void clearData() {
        activityIds = null;
        activityTypes = null;
        activityNames = null;
        triggerTypes = null;
        triggerValues = null;
        rewardTable = null;
        timedIds = null;
        timeLabels = null;
        timeRuleLabels = null;
        startTimes = null;
        titles = null;
        claimedCounts = null;
        claimedFlags = null;
        endTimes = null;
    }

    /**
     * Set by requestActivityDetail; while true, every touch is consumed without reaching any
     * child.
     */
    boolean pendingRefresh;

    /**
     * While the panel is shown, every event is consumed. Priority order: pending request, close
     * button, activity list, reward list (only when the point is inside it), then the prompt, the
     * VIP cards and the service link. Actions 0, 1 and 2 are the MotionEvent down, up and move
     * codes.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent motionEvent) {
        boolean handled = false;
        if (isShown()) {
            if (pendingRefresh) {
                handled = true;
            } else if (buttonBar != null && buttonBar.onTouchEvent2(motionEvent)) {
                handled = true;
            } else if (listPanel != null && listPanel.onTouchEvent2(motionEvent)) {
                handled = true;
            } else if (rewardPanel != null && Tools.rectIntersects(rewardPanel.getX(), rewardPanel.getY(), rewardPanel.getWidth2(), rewardPanel.getHeight2(), (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0) && rewardPanel.onTouchEvent2(motionEvent)) {
                handled = true;
            } else if (activities == null) {
                handled = true;
            } else {
                // Down or move over the recharge prompt only highlights it; lifting the finger
                // opens UI 45 and clears the highlight.
                if ((activities[selectedIndex].actId == TYPE_NOTICE_A || activities[selectedIndex].actId == TYPE_NOTICE_B || activities[selectedIndex].actId == TYPE_NOTICE_C) && detailHitRect != null && Tools.rectIntersects(detailHitRect[0], detailHitRect[1], detailHitRect[2], detailHitRect[3], (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                    if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
                        highlightRed = true;
                        return true;
                    }
                    if (motionEvent.getAction() == 1) {
                        CityScene.getInstance().openUI(45, 0, 0);
                        highlightRed = false;
                        return true;
                    }
                }
                // Any action over the VIP cards of an actId-1 activity opens UI 45. Because actId
                // 1 is also TYPE_NOTICE_B, the prompt check above runs first.
                if (activities[selectedIndex].actId == TYPE_PLAIN && Tools.rectIntersects(footerHitRect[0], footerHitRect[1], footerHitRect[2], footerHitRect[3], (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                    CityScene.getInstance().openUI(45, 0, 0);
                    handled = true;
                } else {
                    if (activities[selectedIndex].actId == TYPE_SERVICE_LINK && linkHitRect != null && Tools.rectIntersects(linkHitRect[0], linkHitRect[1], linkHitRect[2], linkHitRect[3], (int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0)) {
                        if (motionEvent.getAction() == 0 || motionEvent.getAction() == 2) {
                            linkHighlightRed = true;
                            return true;
                        }
                        if (motionEvent.getAction() == 1) {
                            FunctionMenu.getInstance().openFunctionByType(75);
                            linkHighlightRed = false;
                            return true;
                        }
                    }
                    // A touch that hits nothing clears both pressed highlights.
                    highlightRed = false;
                    linkHighlightRed = false;
                    handled = true;
                }
            }
        }
        return handled;
    }

    /**
     * Frees both texture groups under the panel's key and drops the singleton, so the next obtain
     * builds a new widget.
     */
    @Override
    public void recycle() {
        App.getInstance().getGameView().releaseTextures(ExchangeActivityPanel.getDefaultSize());
        App.getInstance().getGameView().releaseTextures(-ExchangeActivityPanel.getDefaultSize());
        App.getInstance().getGameView().clearGroup(ExchangeActivityPanel.getDefaultSize());
        App.getInstance().getGameView().clearGroup(-ExchangeActivityPanel.getDefaultSize());
        instance = null;
    }

    /**
     * Hides the panel and clears menu entry 59's selection and badge. The badge is then turned
     * back on if any unexpired activity still has an unclaimed reward with progress. The textures
     * are released last, through recycle.
     */
    @Override
    public void close() {
        instance.setRemoved(true);
        // The panel's gravity value is handed to FunctionMenu as its scene id.
        FunctionMenu.sceneId = getGravity();
        FunctionMenu.getInstance().setFunctionSelected(59, false);
        FunctionMenu.getInstance().setFunctionNew(59, false);
        boolean found = false;
        for (int i = 0; activities != null && i < activities.length; i++) {
            for (int j = 0; activities[i].rewards != null && j < activities[i].rewards.length; j++) {
                if (!activities[i].expired && activities[i].progress[j] > 0 && !activities[i].claimed[j]) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
        }
        if (found) {
            FunctionMenu.getInstance().setFunctionNew(59, true);
        }
        if (activeIds != null) {
            for (int i = 0; activities != null && i < activities.length; i++) {
                if (activities[i].timed && activities[i].layout == null) {
                    activities[i].layout = null;
                }
            }
        }
        recycle();
    }

}
