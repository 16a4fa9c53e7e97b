/*
 * Draws the bottom strip of the city screen: a status panel with the role's avatar, level ring,
 * VIP badge, energy, money, gold, reputation and combat power, plus a fold button that, when
 * expanded, slides out a horizontal row (CityScene.awardsD) and a vertical column
 * (CityScene.awardsE) of function icons. The single instance comes from obtain, loads its textures
 * on its first draw and is torn down by release, which also drops the static function table that
 * loadFunctionConfig reads from /data/function.txt and initFunctions turns into CityScene.awardsA.
 * refreshMenus sorts awardsA into the four CityScene icon groups by direction, and the set and
 * find helpers change icon flags and pass them on to parent icons. Touches on the panel's hit
 * rectangles show tip dialogs or the power and quick-add panels, and the open methods launch
 * sub-screens while sceneId tracks the screen now on top.
 */
package com.eldato.UI;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.HeartLawSkill;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

/**
 * At most one live instance: the constructor stores itself in instance and obtain reuses it, so
 * the static helpers reach the menu through getInstance.
 */
public class FunctionMenu extends Widget {
    /**
     * Id of the sub-screen last opened through this menu; the open methods hand the previous value
     * to the new screen's setGravity before overwriting it. While it is above zero, onTouchEvent2
     * skips the panel hit rectangles and consumes every touch.
     */
    public static int sceneId;
    /**
     * Static function table filled by loadFunctionConfig; each array is indexed like functionIds,
     * one entry per row of the config file.
     */
    static String[] functionNames;
    static String[] iconPaths;
    static byte[] functionFlags;
    static int[] functionGroups;
    static int[] functionOrders;
    /**
     * Appended only for rows that have an eighth column, so its indexes match functionIds only
     * when every row has one.
     */
    static byte[][] functionExtraBytes;
    /**
     * Preallocated to the row count; rows whose ninth column is absent or "0" keep a null entry.
     */
    static String[][] functionNotes;
    /**
     * Function ids in file order; null until loadFunctionConfig runs, and being null again after
     * release is what makes the next load parse the file anew.
     */
    public static int[] functionIds;
    /**
     * Per row, the sixth column split into rows by "|" and cells by ","; null where that column is
     * "0".
     */
    public static int[][][] subFunctionIds;
    private static FunctionMenu instance;
    private static final String logTag = String.valueOf(FunctionMenu.class.getSimpleName()) + " ";
    /**
     * Static so any code can ask for new panel values; drawPanel recomputes the combat power text
     * and clears the hit rectangles while it is set, then lowers it.
     */
    public static boolean needsRefresh = true;
    /**
     * Added to menuSpacing to give the 65 pixel slot gap used by the icon rows.
     */
    public static byte stepSize = 5;
    static byte cellSize = 10;
    /**
     * Width of all status items with their gaps, measured once while it is zero; clearHitRects
     * sets it back to zero so drawPanel measures again.
     */
    private int totalWidth;
    private String combatPowerText;
    /**
     * 0 until loadImages has run, -1 afterwards; draw does nothing else while it is not negative.
     */
    private byte stage;
    /**
     * Modal panels; while either one is shown, onTouchEvent2 consumes every touch its own controls
     * do not take.
     */
    boolean showPowerPanel;
    private Button2 closeButton;
    private Texture2D powerPanelBg;
    boolean showQuickAddPanel;
    private Button2 quickAddCloseButton;
    /**
     * Absolute bounds of the quick-add window on the same scale as GameData.getServerTime, which
     * updateQuickAddTimer compares them with; built by parseQuickAddTimes.
     */
    private long quickAddStartTime;
    private long quickAddEndTime;
    private String quickAddStartText;
    private String quickAddEndText;
    private String quickAddTitle;
    private String quickAddNote;
    private TextLayout noteView;
    private ItemList noteScroll;
    /**
     * Direction of the level ring's alpha pulse: true while the alpha rises.
     */
    private boolean flashFadeUp;
    private Texture2D avatarImage;
    private Texture2D vipIcon;
    private Texture2D menuBgImage;
    private Texture2D tlIcon;
    private Texture2D ylIcon;
    private Texture2D ybIcon;
    private Texture2D swIcon;
    private Texture2D vip02Icon;
    private HelpButton vipAnimation;
    /**
     * Drawing state for the experience ring, created on the first render; arcImage caches the
     * rendered ring as a texture until the angle changes.
     */
    private RectF arcRect;
    private Paint arcPaint;
    private Texture2D arcImage;
    /**
     * expandedMenu carries the fold image and is drawn in mode 2, collapsedMenu the unfold image
     * and is drawn in mode 1; both sit at baseX, baseY.
     */
    private HelpButton expandedMenu;
    private HelpButton collapsedMenu;
    private Texture2D foldButtonImage;
    private Texture2D unfoldButtonImage;
    /**
     * Slide position of the icon rows: resetLayout puts it at the fold button and drawExpandedMenu
     * moves it each frame until it settles 650 pixels left of and above the button.
     */
    private int menuX;
    private int menuY;
    /**
     * Frames counted after the slide settles while a row update is pending; the reveal animation
     * of a row starts once its counter reaches 10, where it stays until resetLayout.
     */
    private byte leftIdleTicks;
    private byte rightIdleTicks;
    /**
     * 1 shows the collapsed button, 2 the expanded button and both icon rows, 3 (setModeHidden)
     * neither; the status panel is drawn in modes 1 and 2.
     */
    public int mode;
    /**
     * While true, the status panel is neither drawn nor hit-tested.
     */
    public boolean paused;
    /**
     * Repeating quick-add timer, non-null only while updateQuickAddTimer keeps it; drawPanel picks
     * the quick-add title color by whether it exists.
     */
    public CountdownTimer countdownTimer;
    public FlashEffect quickAddPanel;
    float lastArcAngle;
    /**
     * Per-frame displacement added to menuX and menuY; it grows by scrollSpeed every frame, and
     * both are zero once the slide has settled, which is how the draw and touch code tell that the
     * slide is over.
     */
    public int scrollOffset;
    public int scrollSpeed;
    /**
     * While set and the slide has settled, the matching row runs its reveal animation;
     * drawExpandedMenu and drawCollapsedMenu clear it once no icon there is new or sparkling.
     */
    public boolean leftNeedsUpdate;
    public boolean rightNeedsUpdate;
    private Paint textPaint;
    /**
     * Touch rectangles {x, y, width, height} of the panel items, built by drawPanel the first time
     * each item is drawn: 0 avatar, 1 VIP badge, 2 money, 3 gold, 4 reputation, 5 energy, 6 combat
     * power, 7 quick-add title.
     */
    private int[][] hitRects;
    /**
     * Start value of scrollOffset; with a speed of 24 the rows first swing 816 pixels out and then
     * come back to 650 (traced in drawExpandedMenu).
     */
    private int scrollStart = -210;
    /**
     * Number of slots across the slide span: the settle distance is the slot gap times this, and
     * the icons fill its last entries.
     */
    private int stepHeight = 10;
    /**
     * Divided by stepHeight in resetLayout: 240 / 10 gives a scrollSpeed of 24.
     */
    private int totalHeight = 240;
    private int textColor = -1;
    private int shadowColor = -16777216;
    /**
     * Length of hitRects: 7, or 8 when the quick-add entry is present.
     */
    private int buttonCount = 7;
    private boolean hasQuickAdd = false;
    /**
     * Milliseconds between quick-add timer ticks, 300000 unless the "spacetime" config value
     * overwrites it.
     */
    private long quickAddInterval = 300000;
    /**
     * Current alpha of the level ring, starting at 200 and moved by flashStep on every panel draw.
     */
    private int flashAlpha = 200;
    private int flashStep = 10;
    /**
     * On the first ring draw the angle is only recorded, so there is no cached texture to release
     * yet.
     */
    boolean firstFrame = true;
    float arcAngle = 0.0f;
    /**
     * Fold button position, 72 pixels in from the right and bottom edges; resetLayout refreshes
     * baseX from the current view width but leaves baseY as set here.
     */
    private int baseX = GlDrawer.getViewWidth() - 72;
    private int baseY = GlDrawer.getViewHeight() - 72;
    private byte menuSpacing = 60;

    /**
     * Registers itself as the singleton and covers a full-width strip 70 pixels high at the bottom
     * of the view; textures are loaded later, on the first draw.
     */
    private FunctionMenu(Context context) {
        super(context);
        instance = this;
        setPosition(0, GlDrawer.getViewHeight() - 70);
        setSize(GlDrawer.getViewWidth(), 70);
    }

    /**
     * Runs its body once per instance, on the first visible draw: the guard amounts to stage == 0,
     * and stage becomes -1 at the end.
     */
    private void loadImages() {
        if (this.stage >= 0 && this.stage == 0) {
            // Fold images must be loaded before initMenuState, whose createMenuButtons builds the
            // two buttons from them.
            loadFoldImages();
            vipIcon = ResourcePool.getTexture("/ui/menu_icon_vip.png", getLayer2());
            menuBgImage = ResourcePool.getTexture("/ui/menu_bg58.png", getLayer2());
            tlIcon = ResourcePool.getTexture("/ui/menu_icon_tl.png", getLayer2());
            ylIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getLayer2());
            ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getLayer2());
            swIcon = ResourcePool.getTexture("/ui/menu_icon_sw.png", getLayer2());
            // The avatar is the head image of the role at GameData.roleIndex at load time; a later
            // role change does not reload it here.
            avatarImage = GameData.getInstance().roles[GameData.roleIndex].loadHeadImage(getLayer2());
            vip02Icon = ResourcePool.getTexture("/ui/menu_icon_vip02.png", getLayer2());
            // VIP badge overlay that blinks with a period of 2500; drawPanel positions and draws
            // it over the avatar.
            this.vipAnimation = new HelpButton(App.getInstance().getAppContext());
            this.vipAnimation.setImage(vip02Icon);
            this.vipAnimation.setBlink(true);
            this.vipAnimation.setBlinkPeriod(2500L);
            // instance is this object here, as the constructor assigned it.
            instance.initMenuState();
            instance.initPanels();
            this.stage = -1;
        }
    }

    /**
     * Builds the bold text paint of size 15, the hitRects array and the power panel's close
     * button; the quick-add close button, flash effect and config exist only when hasQuickAdd is
     * set, which also gives hitRects its eighth slot.
     */
    private void initPanels() {
        this.textPaint = Tools.createDefaultPaint();
        this.textPaint.setTextSize(15.0f);
        this.textPaint.setColor(-1);
        this.textPaint.setFakeBoldText(true);
        if (this.hasQuickAdd) {
            this.buttonCount = 8;
        }
        this.hitRects = new int[this.buttonCount][];
        this.powerPanelBg = ResourcePool.getTexture("/ui/menu_jhbg03.png", getLayer2());
        this.closeButton = CommonUtils.createLabel(getContext(), this.closeButton, "", ResourcePool.getTexture("/btn/menu_close.png", getLayer2()), ResourcePool.getTexture("/btn/menu_closepress.png", getLayer2()));
        this.closeButton.setClickListener(new CloseDialogListener(this));
        if (this.hasQuickAdd) {
            this.quickAddCloseButton = CommonUtils.createLabel(getContext(), this.quickAddCloseButton, "", ResourcePool.getTexture("/btn/menu_close.png", getLayer2()), ResourcePool.getTexture("/btn/menu_closepress.png", getLayer2()));
            this.quickAddCloseButton.setClickListener(new ResetFlagListener(this));
            this.quickAddPanel = new FlashEffect(this);
            loadQuickAddConfig();
        }
    }

    /**
     * Starts in collapsed mode and creates and wires the fold buttons; it needs the fold images
     * already loaded.
     */
    private void initMenuState() {
        this.mode = 1;
        createMenuButtons();
        bindMenuButtons();
    }

    private void createMenuButtons() {
        // expandedMenu gets the fold image and collapsedMenu the unfold image, matching the mode
        // each is drawn in.
        this.expandedMenu = CommonUtils.createImageVisible(getContext(), this.expandedMenu, this.foldButtonImage);
        this.collapsedMenu = CommonUtils.createImageVisible(getContext(), this.collapsedMenu, this.unfoldButtonImage);
    }

    private void bindMenuButtons() {
        this.expandedMenu.setTouchListener(new TouchStartListener(this));
        this.collapsedMenu.setTouchListener(new TouchRefreshListener(this));
    }

    private void loadFoldImages() {
        this.foldButtonImage = ResourcePool.getTexture("/ui/menu_foldbtn.png", getLayer2());
        this.unfoldButtonImage = ResourcePool.getTexture("/ui/menu_unfoldbtn.png", getLayer2());
    }

    /**
     * Prepares a new slide-out: scrollOffset starts at -210 with speed 24, both rows start at the
     * fold button, and the idle counters restart. setModeExpanded calls it before switching to
     * mode 2.
     */
    private void resetLayout() {
        this.baseX = GlDrawer.getViewWidth() - 72;
        this.scrollSpeed = this.totalHeight / this.stepHeight;
        this.scrollOffset = this.scrollStart;
        this.menuX = this.baseX;
        this.menuY = this.baseY;
        this.leftIdleTicks = 0;
        this.rightIdleTicks = 0;
    }

    /**
     * Reads the quick-add settings only while no start text is known; the resource holds key-value
     * entries read with Tools.getValue, and parseQuickAddTimes turns the two times into absolute
     * values.
     */
    private void loadQuickAddConfig() {
        if (CommonUtils.isNullOrEmpty(this.quickAddStartText)) {
            String data = Tools.readTextResource("/data/quickaddpower.txt");
            this.quickAddStartText = Tools.getValue(data, "starttime");
            this.quickAddEndText = Tools.getValue(data, "endtime");
            this.quickAddInterval = Tools.parseLong(Tools.getValue(data, "spacetime"));
            this.quickAddTitle = Tools.getValue(data, "title");
            this.quickAddNote = Tools.getValue(data, "note");
            parseQuickAddTimes();
        }
    }

    /**
     * Nulls every static table array, including functionIds, so the next loadFunctionConfig parses
     * again.
     */
    private static void clearStaticData() {
        functionIds = null;
        functionNames = null;
        iconPaths = null;
        functionFlags = null;
        functionGroups = null;
        subFunctionIds = null;
        functionOrders = null;
        functionExtraBytes = null;
        functionNotes = null;
    }

    /**
     * Returns the single instance, creating it on first use or after release, and marks it not
     * removed and visible on every call so a reused instance shows again.
     */
    public static FunctionMenu obtain(Context context) {
        if (instance == null) {
            instance = new FunctionMenu(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * Draws the status panel at x, y and records each item's hit rectangle the first time it is
     * laid out. Items are chained left to right, each starting 15 pixels after the previous
     * rectangle's right edge: energy, the optional quick-add title, money, gold, reputation and
     * combat power; the avatar, level, VIP badge and level ring sit at the left.
     */
    private void drawPanel(GL10 gl, int x, int y) {
        this.textPaint.setTextSize(15.0f);
        // Info items start 20 pixels before the avatar's right edge, so they overlap it slightly.
        int infoX = (this.avatarImage.getWidth() + x) - 20;
        int midY = y + 3 + (this.menuBgImage.getHeight() / 2);
        int panelHeight = this.menuBgImage.getHeight() + 3;
        String str = GameData.getInstance().getEnergy() + "/" + GameData.energyLimit;
        // Combat power is formatted only on refresh or first draw; clearing the hit rectangles
        // here makes every item be measured and placed again, since the label widths may change
        // with the new values.
        if (needsRefresh || this.combatPowerText == null) {
            getInstance().clearHitRects();
            this.combatPowerText = CommonUtils.formatShortNumber((long) GameData.getInstance().getBattlePower(GameData.getInstance().roles));
            needsRefresh = false;
        }
        // The sum of item widths and gaps is measured once, and the background is placed at its
        // right end plus 30; it stays until clearHitRects sets it to zero.
        if (this.totalWidth == 0) {
            this.totalWidth = this.tlIcon.getWidth() + 10 + Tools.measureText(this.textPaint, str);
            if (this.hasQuickAdd) {
                this.totalWidth += Tools.measureText(this.textPaint, this.quickAddTitle) + 10;
            }
            this.totalWidth += this.ylIcon.getWidth() + 15 + 10 + GameData.getInstance().moneyLabel.getWidth();
            this.totalWidth += this.ybIcon.getWidth() + 15 + 10 + GameData.getInstance().goldLabel.getWidth();
            this.totalWidth += this.swIcon.getWidth() + 15 + 10 + GameData.getInstance().reputationLabel.getWidth();
            this.totalWidth += Tools.measureText(this.textPaint, "总战力") + 15 + 10 + Tools.measureText(this.textPaint, this.combatPowerText);
        }
        this.menuBgImage.draw(gl, this.totalWidth + infoX + 30, midY, 10);
        this.tlIcon.draw(gl, infoX, midY, 6);
        int iconX = this.tlIcon.getWidth() + infoX + 10;
        GlDrawer.getInstance(gl).drawText4(gl, str, iconX, midY, this.textColor, this.shadowColor, 1, 6, this.textPaint);
        // The energy rectangle is the anchor of the chain: every later item's x is derived from
        // it.
        if (this.hitRects[5] == null) {
            int[][] iArr = this.hitRects;
            int[] iArr2 = new int[4];
            iArr2[0] = infoX;
            iArr2[1] = y;
            iArr2[2] = Tools.measureText(this.textPaint, str) + this.tlIcon.getWidth() + 10;
            iArr2[3] = panelHeight;
            iArr[5] = iArr2;
        }
        if (this.hasQuickAdd) {
            // The quick-add title follows the energy item 10 pixels after its right edge, in one
            // color while the timer runs and another otherwise.
            int quickAddX = this.hitRects[5][0] + this.hitRects[5][2] + 10;
            if (this.countdownTimer != null) {
                this.textPaint.setColor(-65536);
            } else {
                this.textPaint.setColor(-6450035);
            }
            GlDrawer.getInstance(gl).drawText5(gl, this.quickAddTitle, quickAddX, midY - 1, 6, this.textPaint);
            if (this.hitRects[7] == null) {
                this.hitRects[7] = new int[]{quickAddX, y, Tools.measureText(this.textPaint, this.quickAddTitle), panelHeight};
            }
            if (this.quickAddPanel != null) {
                this.quickAddPanel.draw(gl, iconX + 15, midY + 15);
            }
        }
        // Money follows the quick-add title when there is one, otherwise the energy item.
        int nextIconX = this.hitRects[5][0] + this.hitRects[5][2] + 15;
        if (this.hasQuickAdd) {
            nextIconX = this.hitRects[7][0] + this.hitRects[7][2] + 15;
        }
        this.ylIcon.draw(gl, nextIconX, midY, 6);
        GameData.getInstance().moneyLabel.draw(gl, this.ylIcon.getWidth() + nextIconX + 10, midY, 6);
        if (this.hitRects[2] == null) {
            this.hitRects[2] = new int[]{nextIconX, y, this.ylIcon.getWidth() + 10 + GameData.getInstance().moneyLabel.getWidth(), panelHeight};
        }
        int nextIconX2 = this.hitRects[2][0] + this.hitRects[2][2] + 15;
        this.ybIcon.draw(gl, nextIconX2, midY, 6);
        GameData.getInstance().goldLabel.draw(gl, this.ybIcon.getWidth() + nextIconX2 + 10, midY, 6);
        if (this.hitRects[3] == null) {
            this.hitRects[3] = new int[]{nextIconX2, y, this.ybIcon.getWidth() + 10 + GameData.getInstance().goldLabel.getWidth(), panelHeight};
        }
        int nextIconX3 = this.hitRects[3][0] + this.hitRects[3][2] + 15;
        this.swIcon.draw(gl, nextIconX3, midY, 6);
        GameData.getInstance().reputationLabel.draw(gl, this.swIcon.getWidth() + nextIconX3 + 10, midY, 6);
        if (this.hitRects[4] == null) {
            this.hitRects[4] = new int[]{nextIconX3, y, this.swIcon.getWidth() + 10 + GameData.getInstance().reputationLabel.getWidth(), panelHeight};
        }
        int combatX = this.hitRects[4][0] + this.hitRects[4][2] + 15;
        this.textPaint.setColor(-256);
        GlDrawer.getInstance(gl).drawText5(gl, "总战力", combatX, midY, 6, this.textPaint);
        GlDrawer.getInstance(gl).drawText5(gl, this.combatPowerText, Tools.measureText(this.textPaint, "总战力") + combatX + 10, midY, 6, this.textPaint);
        if (this.hitRects[6] == null) {
            this.hitRects[6] = new int[]{combatX, y, Tools.measureText(this.textPaint, "总战力") + 10 + Tools.measureText(this.textPaint, this.combatPowerText), panelHeight};
        }
        this.avatarImage.draw(gl, x, y, 20);
        int levelX = (this.avatarImage.getWidth() + x) - 27;
        int levelY = y + 64;
        // The level number is drawn near the avatar's lower right corner, where drawPowerRing also
        // puts the experience ring.
        GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].getLevel())).toString(), levelX, levelY, this.textColor, this.shadowColor, 1, 3, this.textPaint);
        int vipX = (this.avatarImage.getWidth() / 2) + x - 10;
        int vipY = (this.avatarImage.getHeight() + y) - 10;
        this.vipIcon.draw(gl, vipX, vipY, 3);
        // The VIP level is drawn over the badge, offset 20 pixels left of its centre.
        GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder(String.valueOf(GameData.getInstance().vipLevel)).toString(), (vipX + (this.vipIcon.getWidth() / 2)) - 20, vipY, -898, this.shadowColor, 1, 3, this.textPaint);
        this.vipAnimation.setPosition(x + 1, (vipY - (this.vip02Icon.getHeight() / 2)) - 8);
        this.vipAnimation.draw(gl);
        if (this.hitRects[0] == null) {
            // The avatar's touch area is a fixed 95 by 74 box rather than the image size.
            this.hitRects[0] = new int[]{x, y, 95, 74};
        }
        if (this.hitRects[1] == null) {
            this.hitRects[1] = new int[]{vipX - (this.vipIcon.getWidth() / 2), vipY - (this.vipIcon.getHeight() / 2), this.vipIcon.getWidth(), this.vipIcon.getHeight()};
        }
        // the level ring pulses its alpha between 100 and 255
        if (this.flashAlpha <= 100) {
            this.flashAlpha = 100;
            this.flashFadeUp = true;
        }
        if (this.flashAlpha >= 255) {
            this.flashAlpha = 255;
            this.flashFadeUp = false;
        }
        // The clamp runs before the step, so the alpha handed to drawPowerRing goes from 100 up to
        // 260 for one frame: from 200 it falls by 10 to 100, flips, rises through 250 to 260, then
        // is clamped to 255 and falls to 245.
        if (this.flashFadeUp) {
            this.flashAlpha += this.flashStep;
        } else {
            this.flashAlpha -= this.flashStep;
        }
        drawPowerRing(gl, levelX, levelY, this.flashAlpha);
    }

    /**
     * Draws the experience ring around the level number with a sweep of exp / nextExp * 360
     * degrees, e.g. 50 of 200 gives 90 degrees; a non-positive nextExp gives an empty ring, and a
     * positive exp whose sweep still comes out as 0 gets 1 degree so some progress shows.
     */
    private void drawPowerRing(GL10 gl, int x, int y, int alpha) {
        if (GameData.getInstance().roles[GameData.roleIndex].getNextExp() <= 0) {
            this.arcAngle = 0.0f;
        } else {
            this.arcAngle = (((float) GameData.getInstance().roles[GameData.roleIndex].getExp()) / ((float) GameData.getInstance().roles[GameData.roleIndex].getNextExp())) * 360.0f;
            if (this.arcAngle == 0.0f && GameData.getInstance().roles[GameData.roleIndex].getExp() > 0) {
                this.arcAngle = 1.0f;
            }
        }
        // The rendered ring is cached and released and rebuilt only when the angle differs from
        // the previous frame's. After the first frame a full 360 degrees is turned into 0, so a
        // completed level shows an empty ring.
        if (this.firstFrame) {
            this.lastArcAngle = this.arcAngle;
            this.firstFrame = false;
        } else {
            if (this.arcAngle >= 360.0f) {
                this.arcAngle = 0.0f;
            }
            if (this.lastArcAngle != this.arcAngle) {
                this.lastArcAngle = this.arcAngle;
                if (this.arcImage != null) {
                    this.arcImage.release(gl);
                }
                this.arcImage = null;
            }
        }
        if (this.arcImage == null) {
            // Renders into a 50 by 50 bitmap; the integer divisions (50 - 40) / 2 and (50 + 42) /
            // 2 make the arc rectangle span 5 to 46 on both axes.
            Bitmap bitmap = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_4444);
            Canvas c = new Canvas(bitmap);
            c.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
            if (this.arcRect == null) {
                this.arcRect = new RectF((bitmap.getWidth() - 40) / 2, (bitmap.getHeight() - 40) / 2, (bitmap.getWidth() + 42) / 2, (bitmap.getHeight() + 42) / 2);
                this.arcPaint = new Paint();
                this.arcPaint.setAntiAlias(true);
                this.arcPaint.setDither(true);
                this.arcPaint.setColor(2013200384);
                this.arcPaint.setStyle(Paint.Style.STROKE);
                this.arcPaint.setStrokeJoin(Paint.Join.ROUND);
                this.arcPaint.setStrokeCap(Paint.Cap.ROUND);
                this.arcPaint.setStrokeWidth(3.0f);
            }
            this.arcPaint.setColor(-10947303);
            // On an Android canvas 270 degrees is twelve o'clock and sweeps run clockwise, so
            // progress grows clockwise from the top.
            c.drawArc(this.arcRect, 270.0f, this.arcAngle, false, this.arcPaint);
            this.arcImage = GlDrawer.newTexture(bitmap);
        }
        // The pulsing alpha is applied when drawing, so the pulse itself never forces the texture
        // to be rebuilt.
        this.arcImage.drawScaled(gl, x, y, 3, alpha, 1.0d, 1.0d);
    }

    /**
     * Returns the unlocked buttons whose direction equals type, sorted with Tools.shellSort; null
     * when the input is null or nothing matches, never an empty array. Every element of all must
     * be non-null.
     */
    public static IconButton[] filterByType(IconButton[] all, int type) {
        IconButton[] result = null;
        if (all != null) {
            Vector<IconButton> list = new Vector<>();
            for (int i = 0; i < all.length; i++) {
                if (all[i].direction == type && all[i].unlocked) {
                    list.addElement(all[i]);
                }
            }
            result = null;
            if (list.size() > 0) {
                result = new IconButton[list.size()];
                list.copyInto(result);
                Tools.shellSort(result, 0);
            }
            return result;
        }
        return result;
    }

    /**
     * Adds f unless the same object is already in list (compared by identity, not id). A null list
     * becomes a one-element array; otherwise a new array one longer is built and re-sorted, so the
     * input is left as it was and callers must use the returned array.
     */
    public static IconButton[] appendFunction(IconButton[] list, IconButton f) {
        int idx = -1;
        int i = 0;
        while (true) {
            if (list == null || i >= list.length) {
                break;
            }
            if (list[i] == f) {
                idx = i;
                break;
            }
            i++;
        }
        if (idx < 0) {
            if (list == null) {
                list = new IconButton[]{f};
            } else {
                IconButton[] result = new IconButton[list.length + 1];
                System.arraycopy(list, 0, result, 0, list.length);
                result[result.length - 1] = f;
                Tools.shellSort(result, 0);
                list = result;
            }
        }
        return list;
    }

    /**
     * Advances the slide shared by both icon rows and draws the horizontal row (awardsD) along
     * baseY. It must run before drawCollapsedMenu each frame, because only this method moves menuX
     * and menuY. While sliding or with nothing new, icons are packed at the right end; once
     * settled with leftNeedsUpdate set, older icons slide left one slot at a time and new icons
     * appear in the gaps.
     */
    private void drawExpandedMenu(GL10 gl) {
        if (CityScene.getInstance().awardsD != null) {
            // Slot gap 60 + 5 = 65 pixels, so the rows settle 65 * 10 = 650 pixels from the fold
            // button.
            int slotGap = this.menuSpacing + stepSize;
            int slotStartX = this.menuSpacing + stepSize;
            int xRestoreMax = this.baseX - (slotGap * this.stepHeight);
            int yRestoreMax = this.baseY - (slotStartX * this.stepHeight);
            // With scrollOffset starting at -210 and speed 24 the per-frame moves are -186, -162,
            // ... -18, then 6, 30, 54, 78: menuX swings out to baseX - 816 after eight frames and
            // passes back over baseX - 650 on the twelfth, where it is snapped to the limit.
            this.scrollOffset += this.scrollSpeed;
            this.menuX += this.scrollOffset;
            this.menuY += this.scrollOffset;
            // The scrollOffset > 0 test stops the first frames, when menuX is still right of the
            // limit but moving out, from ending the slide. This block runs only on the frame the
            // slide settles, since the offset stays zero afterwards.
            if (this.menuX >= xRestoreMax && this.scrollOffset > 0) {
                this.menuX = xRestoreMax;
                this.menuY = yRestoreMax;
                this.scrollSpeed = 0;
                this.scrollOffset = 0;
                // Each icon that is not new gets as gridIndex the number of new icons after it,
                // which is how many slots it still has to move left. Example: new flags F, T, F, T
                // give 2 for icon 0 and 1 for icon 2.
                for (int i2 = 0; i2 < CityScene.getInstance().awardsD.length; i2++) {
                    if (!CityScene.getInstance().awardsD[i2].animating) {
                        CityScene.getInstance().awardsD[i2].gridIndex = 0;
                        for (int j = i2 + 1; j < CityScene.getInstance().awardsD.length; j++) {
                            if (CityScene.getInstance().awardsD[j].animating) {
                                CityScene.getInstance().awardsD[i2].gridIndex++;
                            }
                        }
                    }
                }
                for (int j2 = 0; j2 < CityScene.getInstance().awardsD.length; j2++) {
                    DebugLog.logCall(logTag, "paintDownMenu", "下面功能num=" + CityScene.getInstance().awardsD[j2].id + "," + CityScene.getInstance().awardsD[j2] + ",isopen=" + CityScene.getInstance().awardsD[j2].unlocked + ",new=" + CityScene.getInstance().awardsD[j2].animating + ",newOpenCountAfterSelfIcon=" + CityScene.getInstance().awardsD[j2].gridIndex);
                }
                for (int i3 = 0; i3 < CityScene.getInstance().awardsE.length; i3++) {
                    if (!CityScene.getInstance().awardsE[i3].animating) {
                        CityScene.getInstance().awardsE[i3].gridIndex = 0;
                        for (int j3 = i3 + 1; j3 < CityScene.getInstance().awardsE.length; j3++) {
                            if (CityScene.getInstance().awardsE[j3].animating) {
                                CityScene.getInstance().awardsE[i3].gridIndex++;
                            }
                        }
                    }
                }
                for (int i4 = 0; i4 < CityScene.getInstance().awardsE.length; i4++) {
                    DebugLog.logCall(logTag, "paintDownMenu", "右面功能num=" + CityScene.getInstance().awardsE[i4].id + "," + CityScene.getInstance().awardsE[i4] + ",isopen=" + CityScene.getInstance().awardsE[i4].unlocked + ",new=" + CityScene.getInstance().awardsE[i4].animating + ",newOpenCountAfterSelfIcon=" + CityScene.getInstance().awardsE[i4].gridIndex);
                }
                // A pending teaching step whose holder is in state 2 or 5 and whose parent lives
                // in one of the two rows drawn here marks both as selected, then either starts its
                // guide or drops the holder, and ends any row updates.
                if (CityScene.getInstance().awardHolder != null && CityScene.getInstance().teachPending && (CityScene.getInstance().awardHolder.getState() == 2 || CityScene.getInstance().awardHolder.getState() == 5)) {
                    IconButton f = getInstance().findFunction(CityScene.getInstance().awardHolder.parentId);
                    if (f != null && (f.direction == 0 || f.direction == 3)) {
                        getInstance().setFunctionSelected(CityScene.getInstance().awardHolder.id, true);
                        getInstance().setFunctionSelected(CityScene.getInstance().awardHolder.parentId, true);
                        if (CityScene.getInstance().awardHolder.hasTeach) {
                            DebugLog.logCall(logTag, "checkStartTeachIng", "有教学，打开教学c");
                            TeachGuide.start(CityScene.getInstance().awardHolder.id);
                            CityScene.getInstance().awardHolder.animating = false;
                            CityScene.getInstance().functionPending = true;
                        } else {
                            CityScene.getInstance().awardHolder = null;
                        }
                        this.leftNeedsUpdate = false;
                        this.rightNeedsUpdate = false;
                        CityScene.getInstance().teachPending = false;
                    }
                }
            }
            // loop ends up equal to the row length.
            int loop = 0;
            for (int i5 = 0; i5 < CityScene.getInstance().awardsD.length; i5++) {
                loop++;
            }
            // Icons fill the last loop of the ten slots between menuX and the fold button: with
            // the button at baseX, menuX at baseX - 650 and four icons, startX = baseX - 650 + 650
            // * 6 / 10 = baseX - 260 and distance = 260 / 4 = 65.
            int startX = this.menuX + (((this.expandedMenu.getX() - this.menuX) * (this.stepHeight - loop)) / this.stepHeight);
            int distance = (this.expandedMenu.getX() - startX) / loop;
            boolean allOk = true;
            // The packed layout is used while no update is pending, while still sliding, or for
            // the first nine settled frames; from the tenth settled frame on the reveal animation
            // runs.
            if (!this.leftNeedsUpdate) {
                allOk = true;
            } else if (this.scrollOffset == 0 && this.scrollSpeed == 0) {
                this.leftIdleTicks++;
                if (this.leftIdleTicks < 10) {
                    allOk = true;
                } else {
                    this.leftIdleTicks = 10;
                    allOk = false;
                }
            } else {
                allOk = true;
            }
            if (allOk) {
                int i6 = 0;
                for (int i7 = 0; i7 < CityScene.getInstance().awardsD.length; i7++) {
                    if (!CityScene.getInstance().awardsD[i7].animating) {
                        i6++;
                    }
                }
                // New icons are left out and the rest are packed against the button: with four
                // icons of which two are new, drawing starts two slots in, at startX + 2 *
                // distance.
                int x = startX + ((loop - i6) * distance);
                for (int i8 = 0; i8 < CityScene.getInstance().awardsD.length; i8++) {
                    if (!CityScene.getInstance().awardsD[i8].animating) {
                        CityScene.getInstance().awardsD[i8].draw(gl, x, this.baseY);
                        x += distance;
                    }
                }
                return;
            }
            for (int i9 = 0; i9 < CityScene.getInstance().awardsD.length; i9++) {
                int NewOpenTaget = startX + (i9 * distance);
                if (!CityScene.getInstance().awardsD[i9].animating) {
                    if (CityScene.getInstance().awardsD[i9].gridIndex > 0) {
                        // An older icon with gridIndex > 0 is drawn at slot i9 + gridIndex, its
                        // packed position, minus rowIndex, which grows 10 pixels a frame; with the
                        // 65 pixel gap it moves one slot every 7 frames, after which gridIndex
                        // drops by one and rowIndex restarts.
                        int targetX = (((CityScene.getInstance().awardsD[i9].gridIndex + i9) * distance) + startX) - CityScene.getInstance().awardsD[i9].rowIndex;
                        CityScene.getInstance().awardsD[i9].rowIndex += 10;
                        if (CityScene.getInstance().awardsD[i9].rowIndex >= distance) {
                            // When the next icon is already in place and the slot just left behind
                            // belongs to a new icon, that icon starts its opening animation, so
                            // new icons appear as space opens up.
                            if (i9 + 1 < CityScene.getInstance().awardsD.length && CityScene.getInstance().awardsD[i9 + 1].gridIndex <= 0 && CityScene.getInstance().awardsD[i9].gridIndex + i9 < CityScene.getInstance().awardsD.length && CityScene.getInstance().awardsD[CityScene.getInstance().awardsD[i9].gridIndex + i9].animating) {
                                DebugLog.logCall(logTag, "paintMenu", "aaanum=" + CityScene.getInstance().awardsD[CityScene.getInstance().awardsD[i9].gridIndex + i9].id);
                                CityScene.getInstance().awardsD[CityScene.getInstance().awardsD[i9].gridIndex + i9].playingAnimation = true;
                            }
                            CityScene.getInstance().awardsD[i9].gridIndex--;
                            CityScene.getInstance().awardsD[i9].rowIndex = 0;
                            if (CityScene.getInstance().awardsD[i9].gridIndex <= 0) {
                                CityScene.getInstance().awardsD[i9].gridIndex = 0;
                            }
                        }
                        CityScene.getInstance().awardsD[i9].draw(gl, targetX, this.baseY);
                    } else {
                        CityScene.getInstance().awardsD[i9].draw(gl, NewOpenTaget, this.baseY);
                    }
                } else {
                    if (i9 == 0) {
                        // the first new icon starts once no later icon is still new
                        boolean othersOpened = true;
                        for (int j4 = 1; j4 < CityScene.getInstance().awardsD.length; j4++) {
                            if (CityScene.getInstance().awardsD[j4].animating) {
                                othersOpened = false;
                                break;
                            }
                        }
                        if (othersOpened) {
                            CityScene.getInstance().awardsD[i9].playingAnimation = true;
                        }
                    }
                    // A new icon is drawn only after its animation has started, and then at its
                    // own final slot.
                    if (CityScene.getInstance().awardsD[i9].playingAnimation) {
                        CityScene.getInstance().awardsD[i9].draw(gl, NewOpenTaget, this.baseY);
                    }
                }
            }
            // Once no icon is new and none still has a sparkle effect, the pending flag drops and
            // the next frame uses the packed layout again.
            boolean showNewLightAll = true;
            int i10 = 0;
            while (true) {
                if (i10 >= CityScene.getInstance().awardsD.length) {
                    break;
                } else if (CityScene.getInstance().awardsD[i10].animating) {
                    showNewLightAll = false;
                    break;
                } else if (CityScene.getInstance().awardsD[i10].sparkle != null) {
                    showNewLightAll = false;
                    break;
                } else {
                    i10++;
                }
            }
            if (showNewLightAll) {
                this.leftNeedsUpdate = false;
            }
        } else {
            // Without a horizontal row the slide still runs so the vertical column can use menuY;
            // here both axes use the same 650 pixel limit.
            int slotGap = this.menuSpacing + stepSize;
            this.scrollOffset += this.scrollSpeed;
            this.menuX += this.scrollOffset;
            this.menuY += this.scrollOffset;
            if (this.menuX >= this.baseX - (slotGap * this.stepHeight) && this.scrollOffset > 0) {
                this.menuX = this.baseX - (slotGap * this.stepHeight);
                this.menuY = this.baseY - (slotGap * this.stepHeight);
                this.scrollSpeed = 0;
                this.scrollOffset = 0;
            }
        }
    }

    /**
     * Returns arr with the function targetId added when no element has that id: the button comes
     * from CityScene.awardsA via findFunction and goes through appendFunction, so the result is a
     * new sorted array. An id missing from awardsA leaves arr as it is.
     */
    public static IconButton[] ensureFunctionPresent(IconButton[] arr, int targetId) {
        int foundXIndex = -1;
        int fIdx = 0;
        while (true) {
            if (arr == null || fIdx >= arr.length) {
                break;
            } else if (arr[fIdx].id == targetId) {
                foundXIndex = fIdx;
                break;
            } else {
                fIdx++;
            }
        }
        if (foundXIndex < 0) {
            IconButton F = getInstance().findFunction(targetId);
            if (F != null) {
                return appendFunction(arr, F);
            }
            return arr;
        }
        return arr;
    }

    /**
     * Looks up the icon file of function num in the static table and returns an empty string when
     * num is not configured or has no icon. Function 1 uses the current role's icon instead, e.g.
     * icon index 2 gives /ui/menu_icon01_02.png; other functions get "/ui/" put before the
     * configured name.
     */
    public static String getIconPath(int num) {
        String iconPath = "";
        DebugLog.logCall(logTag, "getIcon", "num=" + num);
        int idx = CommonUtils.indexOfInt(functionIds, num);
        if (idx >= 0 && !CommonUtils.isNullOrEmpty(iconPaths[idx])) {
            if (num == 1 && GameData.getInstance().roles != null) {
                iconPath = "/ui/menu_icon01_0" + GameData.getInstance().roles[GameData.roleIndex].getIconIndex() + ".png";
            } else {
                iconPath = "/ui/" + iconPaths[idx];
            }
            DebugLog.logCall(logTag, "getIcon", "icon=" + iconPath);
        }
        return iconPath;
    }

    /**
     * Draws the vertical column (awardsE) above the fold button at baseX with the same packed and
     * reveal layouts as the horizontal row, but along y. It does not move the slide; it reads
     * menuY as drawExpandedMenu left it this frame, and its gridIndex values are also set there
     * when the slide settles.
     */
    private void drawCollapsedMenu(GL10 gl) {
        if (CityScene.getInstance().awardsE != null) {
            int loop = 0;
            for (int i = 0; i < CityScene.getInstance().awardsE.length; i++) {
                loop++;
            }
            // startY and distance follow the same ten-slot rule as the horizontal row, using the
            // button's y and menuY.
            int startY = this.menuY + (((this.expandedMenu.getY() - this.menuY) * (this.stepHeight - loop)) / this.stepHeight);
            int distance = (this.expandedMenu.getY() - startY) / loop;
            boolean allOk = true;
            if (!this.rightNeedsUpdate) {
                allOk = true;
            } else if (this.scrollOffset == 0 && this.scrollSpeed == 0) {
                this.rightIdleTicks++;
                if (this.rightIdleTicks < 10) {
                    allOk = true;
                } else {
                    this.rightIdleTicks = 10;
                    allOk = false;
                }
            } else {
                allOk = true;
            }
            if (allOk) {
                int i2 = 0;
                for (int i3 = 0; i3 < CityScene.getInstance().awardsE.length; i3++) {
                    if (!CityScene.getInstance().awardsE[i3].animating) {
                        i2++;
                    }
                }
                int y = startY + ((loop - i2) * distance);
                for (int i4 = 0; i4 < CityScene.getInstance().awardsE.length; i4++) {
                    if (!CityScene.getInstance().awardsE[i4].animating) {
                        CityScene.getInstance().awardsE[i4].draw(gl, this.baseX, y);
                        y += distance;
                    }
                }
                return;
            }
            for (int i5 = 0; i5 < CityScene.getInstance().awardsE.length; i5++) {
                int NewOpenTaget = startY + (i5 * distance);
                if (!CityScene.getInstance().awardsE[i5].animating) {
                    if (CityScene.getInstance().awardsE[i5].gridIndex > 0) {
                        int targetY = (((CityScene.getInstance().awardsE[i5].gridIndex + i5) * distance) + startY) - CityScene.getInstance().awardsE[i5].rowIndex;
                        // Here rowIndex grows by 1 pixel a frame, so with a 65 pixel gap an icon
                        // needs 65 frames per slot, ten times slower than the horizontal row.
                        CityScene.getInstance().awardsE[i5].rowIndex++;
                        if (CityScene.getInstance().awardsE[i5].rowIndex >= distance) {
                            // As in the horizontal row, finishing a slot can start the opening
                            // animation of the new icon at index gridIndex + i5.
                            if (i5 + 1 < CityScene.getInstance().awardsE.length && CityScene.getInstance().awardsE[i5 + 1].gridIndex <= 0 && CityScene.getInstance().awardsE[i5].gridIndex + 1 < CityScene.getInstance().awardsE.length && CityScene.getInstance().awardsE[CityScene.getInstance().awardsE[i5].gridIndex + i5].animating) {
                                CityScene.getInstance().awardsE[CityScene.getInstance().awardsE[i5].gridIndex + i5].playingAnimation = true;
                            }
                            CityScene.getInstance().awardsE[i5].gridIndex--;
                            CityScene.getInstance().awardsE[i5].rowIndex = 0;
                            if (CityScene.getInstance().awardsE[i5].gridIndex <= 0) {
                                CityScene.getInstance().awardsE[i5].gridIndex = 0;
                            }
                        }
                        CityScene.getInstance().awardsE[i5].draw(gl, this.baseX, targetY);
                    } else {
                        CityScene.getInstance().awardsE[i5].draw(gl, this.baseX, NewOpenTaget);
                    }
                } else {
                    if (i5 == 0) {
                        // the first new icon starts once no later icon is still new
                        boolean othersOpened = true;
                        for (int j = 1; j < CityScene.getInstance().awardsE.length; j++) {
                            if (CityScene.getInstance().awardsE[j].animating) {
                                othersOpened = false;
                                break;
                            }
                        }
                        if (othersOpened) {
                            CityScene.getInstance().awardsE[i5].playingAnimation = true;
                        }
                    }
                    if (CityScene.getInstance().awardsE[i5].playingAnimation) {
                        CityScene.getInstance().awardsE[i5].draw(gl, this.baseX, NewOpenTaget);
                    }
                }
            }
            // Once no icon in the column is new or sparkling, rightNeedsUpdate drops and the
            // packed layout returns.
            boolean showNewLightAll = true;
            int i6 = 0;
            while (true) {
                if (i6 >= CityScene.getInstance().awardsE.length) {
                    break;
                } else if (CityScene.getInstance().awardsE[i6].animating) {
                    showNewLightAll = false;
                    break;
                } else if (CityScene.getInstance().awardsE[i6].sparkle != null) {
                    showNewLightAll = false;
                    break;
                } else {
                    i6++;
                }
            }
            if (showNewLightAll) {
                this.rightNeedsUpdate = false;
            }
        }
    }

    /**
     * Removes the first button whose id matches; null input gives null and a missing id returns
     * arr itself. When a match is found, removeAt also shifts the elements of arr in place.
     */
    public static IconButton[] removeFunctionById(IconButton[] arr, int id) {
        IconButton[] result;
        if (arr != null) {
            int idx = -1;
            int i = 0;
            while (true) {
                if (arr == null || i >= arr.length) {
                    break;
                }
                if (arr[i].id == id) {
                    idx = i;
                    break;
                }
                i++;
            }
            result = arr;
            if (idx >= 0) {
                result = removeAt(arr, idx);
            }
        } else {
            result = null;
        }
        return result;
    }

    public static FunctionMenu getInstance() {
        return instance;
    }

    /**
     * Shifts the elements after idx one place left inside arr, then copies the first length - 1
     * into a new array: removing index 1 from [a, b, c] leaves arr as [a, c, c] and returns [a,
     * c].
     */
    private static IconButton[] removeAt(IconButton[] arr, int idx) {
        IconButton[] iconButtonArr = null;
        if (arr != null) {
            for (int i = idx; idx >= 0 && i < arr.length - 1; i++) {
                arr[i] = arr[i + 1];
            }
            iconButtonArr = new IconButton[(arr.length - 1)];
            System.arraycopy(arr, 0, iconButtonArr, 0, arr.length - 1);
        }
        return iconButtonArr;
    }

    /**
     * Resource group key for every texture and text layout this menu creates; release frees this
     * key and its negative.
     */
    public static int getLayer2() {
        return 1000;
    }

    /**
     * Parses /data/function.txt once: the block between "function:" and "end" is split into
     * tab-separated rows, and each row fills the static table at its index. CityScene.awardsA is
     * allocated here with one empty slot per row for initFunctions to fill, so the two must run in
     * that order.
     */
    public static void loadFunctionConfig() {
        if (functionIds == null) {
            String[][] data = Tools.parseStringTable(Tools.readTextResource("/data/function.txt"), "function:", "end", null, "\t");
            clearStaticData();
            if (data != null) {
                iconPaths = new String[data.length];
                subFunctionIds = new int[data.length][][];
                functionNotes = new String[data.length][];
                CityScene.getInstance().awardsA = new IconButton[data.length];
                for (int i = 0; i < data.length; i++) {
                    // Columns: 0 id, 1 name, 2 icon file, 3 flag byte, 4 group, 5 sub-id table, 6
                    // order, then an optional 7 of comma-separated bytes and 8 of "|"-separated
                    // notes; "0" in 2, 5 or 8 means none.
                    functionIds = Tools.appendInt(functionIds, Tools.parseInt(data[i][0]));
                    functionNames = Tools.appendString(functionNames, data[i][1]);
                    if (!data[i][2].equals("0")) {
                        iconPaths[i] = data[i][2];
                    }
                    functionFlags = Tools.appendByte(functionFlags, Tools.parseByte(data[i][3]));
                    functionGroups = Tools.appendInt(functionGroups, Tools.parseInt(data[i][4]));
                    if (!data[i][5].equals("0")) {
                        subFunctionIds[i] = Tools.splitToIntTable(data[i][5], "|", ",");
                    }
                    functionOrders = Tools.appendInt(functionOrders, Tools.parseInt(data[i][6]));
                    if (data[i].length > 7) {
                        functionExtraBytes = Tools.appendBytes(functionExtraBytes, Tools.getByteArray(data[i][7], ","));
                    }
                    if (data[i].length > 8 && !data[i][8].equals("0")) {
                        functionNotes[i] = Tools.split2(data[i][8], "|");
                    }
                }
            }
        }
    }

    /**
     * Frees the textures and groups under the menu's resource key and its negative, drops the
     * singleton and clears the static table, so the next obtain builds a new instance and
     * loadFunctionConfig parses the file again.
     */
    public static void release() {
        App.getInstance().getGameView().releaseTextures(getLayer2());
        App.getInstance().getGameView().releaseTextures(-getLayer2());
        App.getInstance().getGameView().clearGroup(getLayer2());
        App.getInstance().getGameView().clearGroup(-getLayer2());
        instance = null;
        clearStaticData();
    }

    /**
     * Opens the equip soul panel for weapon on page num; the panel gets the previous sceneId
     * before sceneId becomes num, the same order the other open methods keep.
     */
    public void openFunction(int num, Equip weapon) {
        EquipSoulPanel.open(getContext(), weapon, num).setGravity(sceneId);
        App.getInstance().getGameView().queueRunnable(EquipSoulPanel.getInstance());
        sceneId = num;
    }

    /**
     * Like openFunction, with a partner passed to the panel as well.
     */
    public void openFunctionWith(int num, Equip weapon, Partner2 item) {
        EquipSoulPanel.open(getContext(), weapon, item, num).setGravity(sceneId);
        App.getInstance().getGameView().queueRunnable(EquipSoulPanel.getInstance());
        sceneId = num;
    }

    /**
     * Sets animationDone on function id and mirrors it on its parent: true always goes up one
     * level, while false clears the parent only when no other child in CityScene.awardsA still has
     * it set (the child itself was just cleared, so it never counts). Unknown ids are ignored.
     */
    public void setFunctionSelected(int id, boolean flag) {
        IconButton f = findFunction(id);
        if (f != null) {
            f.animationDone = flag;
            IconButton pf = getInstance().findFunction(f.parentId);
            if (pf != null) {
                if (flag) {
                    pf.animationDone = flag;
                    return;
                }
                boolean hasShow = false;
                int i = 0;
                while (true) {
                    if (CityScene.getInstance().awardsA == null || i >= CityScene.getInstance().awardsA.length) {
                        break;
                    } else if (CityScene.getInstance().awardsA[i].parentId == pf.id && CityScene.getInstance().awardsA[i].parentId != id && CityScene.getInstance().awardsA[i].animationDone) {
                        hasShow = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!hasShow) {
                    pf.animationDone = flag;
                }
            }
        }
    }

    /**
     * Opens the forge menu for weapon and records scene 14.
     */
    public void openPanel(Equip weapon) {
        ForgeMenu.open(getContext(), weapon).setGravity(sceneId);
        App.getInstance().getGameView().queueRunnable(ForgeMenu.instance);
        sceneId = 14;
    }

    /**
     * Opens the refine dialog for item i and records scene 16.
     */
    public void openPanelFor(InventoryItem i) {
        RefineDialog.show(getContext(), i).setGravity(sceneId);
        App.getInstance().getGameView().queueRunnable(RefineDialog.instance);
        sceneId = 16;
    }

    /**
     * Per-frame entry: the first visible call loads textures and carries on in the same frame,
     * then each call updates the quick-add timer, draws the status panel in modes 1 and 2 unless
     * paused, the fold button and, in mode 2, both icon rows, and finally any open modal panel on
     * top.
     */
    @Override
    public void draw(GL10 gl) {
        if (isShown()) {
            loadImages();
            if (this.stage < 0) {
                updateQuickAddTimer();
                CityScene.getInstance().paint.setColor(-1);
                if (!this.paused && (this.mode == 1 || this.mode == 2)) {
                    drawPanel(gl, 0, 0);
                }
                if (this.mode == 1) {
                    this.collapsedMenu.setPosition(this.baseX, this.baseY);
                    this.collapsedMenu.draw(gl);
                } else if (this.mode == 2) {
                    this.expandedMenu.setPosition(this.baseX, this.baseY);
                    this.expandedMenu.draw(gl);
                    // Order matters: drawExpandedMenu moves the shared slide position that
                    // drawCollapsedMenu reads.
                    drawExpandedMenu(gl);
                    drawCollapsedMenu(gl);
                }
                // The power panel lists each battle partner's power and share of the total with
                // one decimal, e.g. 300 of 1200 shows 25.0%.
                if (this.showPowerPanel) {
                    this.textPaint.setTextSize(15.0f);
                    int panelX = (GlDrawer.getViewWidth() - this.powerPanelBg.getWidth()) / 2;
                    int panelY = (GlDrawer.getViewHeight() - this.powerPanelBg.getHeight()) / 2;
                    this.powerPanelBg.draw(gl, panelX, panelY, 20);
                    int totalPower = GameData.getInstance().getBattlePower(GameData.getInstance().roles);
                    String title = "总战力：" + totalPower;
                    GlDrawer.getInstance(gl).drawText4(gl, title, (this.powerPanelBg.getWidth() / 2) + panelX, panelY + 16, -256, -16777216, 1, 3, this.textPaint);
                    this.textPaint.setColor(-1);
                    int nameX = panelX + (this.powerPanelBg.getWidth() / 2);
                    int recordY = panelY + 56;
                    Partner2[] partners = GameData.getInstance().getBattleRoles(GameData.getInstance().roles);
                    for (int i = 0; i < partners.length; i++) {
                        // Each label starts left of the centre by the width of a fixed sample
                        // label, so the values line up at nameX + 5.
                        GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(partners[i].name) + "战力：", nameX - Tools.measureText(this.textPaint, "仙魔九界游战力："), recordY, 20, this.textPaint);
                        int combatPower = partners[i].getPower();
                        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(combatPower)).toString(), nameX + 5, recordY, 20, this.textPaint);
                        GlDrawer.getInstance(gl).drawText5(gl, "（" + Tools.formatDecimal(combatPower * 100.0f / totalPower, 1) + "%）", Tools.measureText(this.textPaint, new StringBuilder(String.valueOf(combatPower)).toString()) + nameX + 5, recordY, 20, this.textPaint);
                        // Rows step down by the font height plus 6 pixels.
                        recordY += Tools.getFontHeight(this.textPaint) + 6;
                    }
                    this.closeButton.setPosition((this.powerPanelBg.getWidth() + panelX) - this.closeButton.getWidth2(), panelY);
                    this.closeButton.draw(gl);
                }
                if (this.showQuickAddPanel) {
                    int panelX2 = (GlDrawer.getViewWidth() - this.powerPanelBg.getWidth()) / 2;
                    int panelY2 = (GlDrawer.getViewHeight() - this.powerPanelBg.getHeight()) / 2;
                    this.powerPanelBg.draw(gl, panelX2, panelY2, 20);
                    this.textPaint.setTextSize(15.0f);
                    GlDrawer.getInstance(gl).drawText4(gl, this.quickAddTitle, (this.powerPanelBg.getWidth() / 2) + panelX2, panelY2 + 16, -256, -16777216, 1, 3, this.textPaint);
                    // The countdown line shows only while the timer is running, repeating and has
                    // at least one interval left; the time to the next tick is interval minus the
                    // time since the last fire, e.g. 300000 - 60000 = 240000 ms.
                    if (!(this.countdownTimer == null || this.countdownTimer.isFinished() || !this.countdownTimer.repeating || this.countdownTimer.interval > this.countdownTimer.remainingTime)) {
                        String _str = CommonUtils.formatDuration(this.countdownTimer.interval - (System.currentTimeMillis() - this.countdownTimer.lastFire));
                        this.textPaint.setColor(-256);
                        if (CommonUtils.isNullOrEmpty(_str)) {
                            _str = "0秒";
                        }
                        GlDrawer.getInstance(gl).drawText5(gl, String.valueOf(_str) + "后加5点体力", (this.powerPanelBg.getWidth() / 2) + panelX2, panelY2 + 45, 17, this.textPaint);
                    }
                    // The note area is built once: a text layout sized to the full height of the
                    // note, wrapped in a scroll list whose height is the panel space from y + 80
                    // down to 30 pixels above the bottom.
                    if (this.noteView == null) {
                        this.textPaint.setTextSize(17.0f);
                        int cx = this.powerPanelBg.getWidth() - 40;
                        int cy = panelY2 + 80;
                        int ch = (this.powerPanelBg.getHeight() + panelY2) - cy - 30;
                        this.noteView = new TextLayout(getContext(), this.textPaint, getLayer2());
                        this.noteView.setSize(cx - 10, ch);
                        this.noteView.addText(this.quickAddNote, "|", -1);
                        this.noteView.setSize(cx - 10, this.noteView.getTotalHeight());
                        this.noteScroll = new ItemList(getContext());
                        this.noteScroll.setSize(cx, ch);
                        this.noteScroll.setScrollPolicy(0);
                        this.noteScroll.setPosition(panelX2 + 20, cy);
                        this.noteScroll.addChild(this.noteView);
                        this.noteView.setClipArea(this.noteScroll);
                    }
                    if (this.noteScroll != null) {
                        this.noteScroll.draw(gl);
                    }
                    this.quickAddCloseButton.setPosition((this.powerPanelBg.getWidth() + panelX2) - this.quickAddCloseButton.getWidth2(), panelY2);
                    this.quickAddCloseButton.draw(gl);
                }
            }
        }
    }

    /**
     * Opens the wipe-copy panel for maps and records scene 27.
     */
    public void openSelectPanel(CopyMap[] maps, boolean onlyPractice, int cleanEnergy) {
        WipeCopyPanel.open(getContext(), maps, onlyPractice, cleanEnergy);
        WipeCopyPanel.getInstance().setGravity(sceneId);
        App.getInstance().getGameView().queueRunnable(WipeCopyPanel.getInstance());
        sceneId = 27;
    }

    /**
     * Opens the screen of function id and returns whether it did: false for unknown ids and when a
     * check fails, namely no unlocked heart law for 6, an arena rank outside 1 to 500 for 70, or
     * no gift for 73. On channel "999", id 45 opens nothing yet returns true, and 75 starts a
     * separate activity without changing sceneId.
     */
    public boolean openFunctionByType(int id) {
        int baseHeight = 3;
        boolean ok = true;
        if (id == 1) {
            HeroMenu.open(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(HeroMenu.getInstance());
            sceneId = 1;
        } else if (id == 2) {
            BagScreen.show(getContext()).setGravity(sceneId);
            if (TeachGuide.getInstance() != null && TeachGuide.getInstance().featureId == 2) {
                // While the teaching guide runs for the bag, the bag selects good id 5 with a
                // value picked from the profession: 1 and 2 map to themselves, 3 keeps the initial
                // 3 and anything else gives 0.
                byte b = GameData.getInstance().roles[GameData.roleIndex].getProfession();
                if (b == 1) {
                    baseHeight = 1;
                } else if (b == 2) {
                    baseHeight = 2;
                } else if (b != 3) {
                    baseHeight = 0;
                }
                BagScreen.getInstance().selectItemByGoodId(5, baseHeight);
            }
            App.getInstance().getGameView().queueRunnable(BagScreen.getInstance());
            sceneId = 2;
        } else if (id == 5) {
            FormationScreen.show(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(FormationScreen.instance);
            sceneId = 5;
        } else if (id == 6) {
            if (HeartLawSkill.getUnlocked(GameData.getInstance().roles[GameData.roleIndex]) == null) {
                DialogUtil.showMessage("提示", "当前无心法", null);
                ok = false;
            } else {
                SkillUpgradeView.getInstance(getContext()).setGravity(sceneId);
                App.getInstance().getGameView().queueRunnable(SkillUpgradeView.instance);
                sceneId = 6;
            }
        } else if (id == 7) {
            MeridianPanel.getInstance(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(MeridianPanel.instance);
            sceneId = 7;
        } else if (id == 23) {
            FeedbackMenu.getInstance(getContext());
            FeedbackMenu.getCurrent().initPaint();
            FeedbackMenu.getCurrent().setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(FeedbackMenu.getCurrent());
            sceneId = 23;
        } else if (id == 8) {
            AccountMenu.show(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(AccountMenu.instance);
            sceneId = 8;
        } else if (id == 12) {
            RecruitScreen.getInstance(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(RecruitScreen.instance);
            sceneId = 12;
        } else if (id == 11) {
            SecretShop.show(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(SecretShop.instance());
            sceneId = 11;
        } else if (id == 51) {
            FriendNoticeMenu.obtain(getContext()).setGravity(sceneId);
            Vector _list = NoticeCenter.getInstance().getMessages(2);
            // Friend notices open on tab 1 when there is no type 2 message.
            if (_list == null || (_list != null && _list.size() == 0)) {
                FriendNoticeMenu.setTabMode(1);
            }
            App.getInstance().getGameView().queueRunnable(FriendNoticeMenu.getInstance());
            sceneId = 51;
        } else if (id == 54) {
            FactionShop.getInstance(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(FactionShop.getCurrent());
            sceneId = 54;
        } else if (id == 61) {
            HistoryMenu.show(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(HistoryMenu.getInstance());
            sceneId = 61;
        } else if (id == 65) {
            EquipConvertPanel.obtain(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(EquipConvertPanel.peekInstance());
            sceneId = 65;
        } else if (id == 45) {
            if (!App.channelId.equals("999")) {
                VipPayView.obtainInstance(getContext()).setGravity(sceneId);
                App.getInstance().getGameView().queueRunnable(VipPayView.getInstance());
                sceneId = 45;
            }
        } else if (id == 68) {
            EquipAwakenPanel.open(getContext()).setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(EquipAwakenPanel.getInstance());
            sceneId = 68;
        } else if (id == 69 || id == 70) {
            if (id == 70 && (GameData.getInstance().betaArenaRank <= 0 || GameData.getInstance().betaArenaRank > 500)) {
                ok = false;
            } else {
                GiftBagUI.show(getContext(), id).setGravity(sceneId);
                App.getInstance().getGameView().queueRunnable(GiftBagUI.getInstance());
                sceneId = id;
            }
        } else if (id == 59) {
            ExchangeActivityPanel.obtain(getContext());
            ExchangeActivityPanel.getInstance().setGravity(sceneId);
            App.getInstance().getGameView().queueRunnable(ExchangeActivityPanel.getInstance());
            sceneId = id;
        } else if (id == 73) {
            if (!GameData.getInstance().hasGift) {
                ok = false;
            } else {
                GiftBagPanel.obtain(getContext()).setGravity(sceneId);
                App.getInstance().getGameView().queueRunnable(GiftBagPanel.getInstance());
                sceneId = id;
            }
        } else if (id == 75) {
            Intent intent = new Intent();
            intent.setClass(getContext(), ActitivitisesWap.class);
            App.getInstance().getActivity().startActivity(intent);
        } else {
            ok = false;
        }
        return ok;
    }

    /**
     * Ignores every touch while the city scene is in state -1 or a boss is ready. Otherwise the
     * status panel items are tested first, then open modal panels and sub-screens consume the
     * touch, and last the fold button or icon rows take it depending on mode.
     */
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        boolean handled = false;
        if (CityScene.getInstance().state == -1 || CityScene.getInstance().isBossReady()) {
            return false;
        }
        // Panel items respond only with no sub-screen open, after the first draw has built
        // hitRects, and while not paused.
        if (sceneId <= 0 && this.hitRects != null && !this.paused) {
            if (this.showPowerPanel && this.closeButton != null && this.closeButton.onTouchEvent2(event)) {
                return true;
            }
            if (this.showQuickAddPanel) {
                if (this.quickAddCloseButton != null && this.quickAddCloseButton.onTouchEvent2(event)) {
                    return true;
                }
                if (this.noteScroll != null && this.noteScroll.onTouchEvent2(event)) {
                    return true;
                }
            }
            // A touch on an open modal panel that its controls did not take is still consumed, so
            // nothing beneath it reacts.
            if (this.showPowerPanel || this.showQuickAddPanel) {
                return true;
            }
            for (int i = 0; i < this.hitRects.length; i++) {
                // The touch point is tested as a zero-size rectangle.
                if (this.hitRects[i] != null && Tools.rectIntersects(this.hitRects[i][0], this.hitRects[i][1], this.hitRects[i][2], this.hitRects[i][3], (int) event.getX(), (int) event.getY(), 0, 0)) {
                    // ACTION_DOWN and ACTION_MOVE on an item are consumed so the gesture stays
                    // with the panel; the item acts only on ACTION_UP.
                    if (event.getAction() == 0 || event.getAction() == 2) {
                        return true;
                    }
                    if (event.getAction() == 1) {
                        // index is the slot plus one: 1 avatar and 2 VIP open UI 45, 7 combat
                        // power opens the power panel, 8 the quick-add panel, and 3 to 6 show a
                        // brief tip with money, gold, reputation or energy.
                        int index = i + 1;
                        String _str = "";
                        if (index == 1) {
                            CityScene.getInstance().openUI(45, 0, 0);
                        } else if (index == 2) {
                            CityScene.getInstance().openUI(45, 0, 0);
                        } else if (index == 7) {
                            this.showPowerPanel = true;
                        } else if (index == 8) {
                            this.showQuickAddPanel = true;
                        } else {
                            if (index == 3) {
                                _str = "铜钱：" + GameData.getInstance().getMoney();
                            } else if (index == 4) {
                                _str = "金锭：" + GameData.getInstance().getGoldHammer();
                            } else if (index == 5) {
                                _str = "声望：" + GameData.getInstance().getReputation();
                            } else if (index == 6) {
                                // For energy, a running refill timer replaces the numbers with the
                                // time left until the next refill.
                                _str = "当前体力：" + GameData.getInstance().getEnergy() + "，最大体力：" + ((int) GameData.energyLimit);
                                if (!(GameData.getInstance().powerTimer == null || GameData.getInstance().powerTimer.isFinished())) {
                                    _str = String.valueOf(CommonUtils.formatDuration(GameData.getInstance().powerTimer.remainingTime)) + "后加5点体力";
                                }
                            }
                            DialogUtil.showTimed("提示", _str, null, 0, 1000L, 0, 0);
                        }
                        return true;
                    }
                }
            }
        }
        // An open sub-screen or power panel takes every remaining touch.
        if (sceneId > 0 || this.showPowerPanel) {
            handled = true;
        } else if (this.mode == 1) {
            if (this.collapsedMenu != null && this.collapsedMenu.onTouchEvent2(event)) {
                handled = true;
            }
        } else if (this.mode == 2) {
            // Icons react only once the slide has settled; until then touches are consumed.
            if (this.scrollOffset == 0 && this.scrollSpeed == 0) {
                int fid = 0;
                if (CityScene.getInstance().awardsD != null) {
                    int i2 = 0;
                    while (true) {
                        if (i2 >= CityScene.getInstance().awardsD.length) {
                            break;
                        } else if (CityScene.getInstance().awardsD[i2].handleTouch(event)) {
                            fid = CityScene.getInstance().awardsD[i2].id;
                            break;
                        } else {
                            i2++;
                        }
                    }
                    // A button in the row that takes the touch hides every other button of that
                    // row; only a positive id counts as a hit.
                    if (fid > 0) {
                        for (int i3 = 0; i3 < CityScene.getInstance().awardsD.length; i3++) {
                            if (CityScene.getInstance().awardsD[i3].id != fid) {
                                CityScene.getInstance().awardsD[i3].hide();
                            }
                        }
                        return true;
                    }
                }
                // fid is still 0 here when the horizontal row took nothing.
                if (CityScene.getInstance().awardsE != null) {
                    int i4 = 0;
                    while (true) {
                        if (i4 >= CityScene.getInstance().awardsE.length) {
                            break;
                        } else if (CityScene.getInstance().awardsE[i4].handleTouch(event)) {
                            fid = CityScene.getInstance().awardsE[i4].id;
                            break;
                        } else {
                            i4++;
                        }
                    }
                    if (fid > 0) {
                        for (int i5 = 0; i5 < CityScene.getInstance().awardsE.length; i5++) {
                            if (CityScene.getInstance().awardsE[i5].id != fid) {
                                CityScene.getInstance().awardsE[i5].hide();
                            }
                        }
                        return true;
                    }
                }
                if (this.expandedMenu != null && this.expandedMenu.onTouchEvent2(event)) {
                    handled = true;
                }
            } else {
                handled = true;
            }
        }
        return handled;
    }

    public boolean containsInt(int[] array, int value) {
        return Tools.containsInt(array, value);
    }

    /**
     * Rebuilds the four CityScene icon groups for page index from CityScene.awardsA: unlocked
     * buttons of direction 0 go to awardsD, 3 to awardsE, 1 to topButtons and 2 to awardButtons,
     * each kept only if its extraData holds index, and a group with no match is set to null rather
     * than an empty array.
     */
    public void refreshMenus(int index) {
        IconButton[] _A = filterByType(CityScene.getInstance().awardsA, 0);
        Vector<IconButton> _tList = new Vector<>();
        for (int i = 0; _A != null && i < _A.length; i++) {
            if (Tools.containsByte(_A[i].extraData, index)) {
                _tList.addElement(_A[i]);
            }
        }
        if (_tList.size() > 0) {
            CityScene.getInstance().awardsD = new IconButton[_tList.size()];
            _tList.copyInto(CityScene.getInstance().awardsD);
        } else {
            CityScene.getInstance().awardsD = null;
        }
        Tools.shellSort(CityScene.getInstance().awardsD, 0);
        IconButton[] _C = filterByType(CityScene.getInstance().awardsA, 3);
        Vector<IconButton> _tList2 = new Vector<>();
        for (int i2 = 0; _C != null && i2 < _C.length; i2++) {
            if (Tools.containsByte(_C[i2].extraData, index)) {
                _tList2.addElement(_C[i2]);
            }
        }
        if (_tList2.size() > 0) {
            CityScene.getInstance().awardsE = new IconButton[_tList2.size()];
            _tList2.copyInto(CityScene.getInstance().awardsE);
        } else {
            CityScene.getInstance().awardsE = null;
        }
        Tools.shellSort(CityScene.getInstance().awardsE, 0);
        IconButton[] _B = filterByType(CityScene.getInstance().awardsA, 1);
        Vector<IconButton> _tList3 = new Vector<>();
        for (int i3 = 0; _B != null && i3 < _B.length; i3++) {
            if (Tools.containsByte(_B[i3].extraData, index)) {
                _tList3.addElement(_B[i3]);
            }
        }
        if (_tList3.size() > 0) {
            CityScene.getInstance().topButtons = new IconButton[_tList3.size()];
            _tList3.copyInto(CityScene.getInstance().topButtons);
        } else {
            CityScene.getInstance().topButtons = null;
        }
        Tools.shellSort(CityScene.getInstance().topButtons, 0);
        IconButton[] _A2 = filterByType(CityScene.getInstance().awardsA, 2);
        Vector<IconButton> _tList4 = new Vector<>();
        for (int i4 = 0; _A2 != null && i4 < _A2.length; i4++) {
            if (Tools.containsByte(_A2[i4].extraData, index)) {
                _tList4.addElement(_A2[i4]);
            }
        }
        if (_tList4.size() > 0) {
            CityScene.getInstance().awardButtons = new IconButton[_tList4.size()];
            _tList4.copyInto(CityScene.getInstance().awardButtons);
        } else {
            CityScene.getInstance().awardButtons = null;
        }
        Tools.shellSort(CityScene.getInstance().awardButtons, 0);
        // Function 33 is then dropped from awardButtons: when getFunctionSubIds(33) is null, only
        // if both hide checks pass and the role's privilege time is reached or hiding is forced
        // (the test reduces to reached or forced); otherwise whenever hiding is allowed.
        if (getInstance().getFunctionSubIds(33) == null) {
            if (GameData.getInstance().hideCheckReady && GameData.getInstance().hideIconAllowed) {
                if (GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime) || (!GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime) && GameData.getInstance().hideIconForced)) {
                    CityScene.getInstance().awardButtons = removeFunctionById(CityScene.getInstance().awardButtons, 33);
                }
            }
        } else if (GameData.getInstance().hideIconAllowed) {
            CityScene.getInstance().awardButtons = removeFunctionById(CityScene.getInstance().awardButtons, 33);
        }
    }

    /**
     * Same propagation as setFunctionSelected, applied to the hinted flag.
     */
    public void setFunctionNew(int id, boolean flag) {
        IconButton f = findFunction(id);
        if (f != null) {
            f.hinted = flag;
            IconButton pf = getInstance().findFunction(f.parentId);
            if (pf != null) {
                if (flag) {
                    pf.hinted = flag;
                    return;
                }
                boolean hasShow = false;
                int i = 0;
                while (true) {
                    if (CityScene.getInstance().awardsA == null || i >= CityScene.getInstance().awardsA.length) {
                        break;
                    } else if (CityScene.getInstance().awardsA[i].parentId == pf.id && CityScene.getInstance().awardsA[i].parentId != id && CityScene.getInstance().awardsA[i].hinted) {
                        hasShow = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!hasShow) {
                    pf.hinted = flag;
                }
            }
        }
    }

    @Override
    public void recycle() {
    }

    /**
     * Same propagation as setFunctionSelected, applied to the blinking flag.
     */
    public void setFunctionLocked(int id, boolean flag) {
        IconButton f = findFunction(id);
        if (f != null) {
            f.blinking = flag;
            IconButton pf = getInstance().findFunction(f.parentId);
            if (pf != null) {
                if (flag) {
                    pf.blinking = flag;
                    return;
                }
                boolean hasShow = false;
                int i = 0;
                while (true) {
                    if (CityScene.getInstance().awardsA == null || i >= CityScene.getInstance().awardsA.length) {
                        break;
                    } else if (CityScene.getInstance().awardsA[i].parentId == pf.id && CityScene.getInstance().awardsA[i].parentId != id && CityScene.getInstance().awardsA[i].blinking) {
                        hasShow = true;
                        break;
                    } else {
                        i++;
                    }
                }
                if (!hasShow) {
                    pf.blinking = flag;
                }
            }
        }
    }

    @Override
    public void close() {
    }

    /**
     * Linear search of CityScene.awardsA by id; null when the scene, the array or the id is
     * missing, and the first match wins if ids repeat.
     */
    public IconButton findFunction(int id) {
        for (int i = 0; CityScene.getInstance() != null && CityScene.getInstance().awardsA != null && i < CityScene.getInstance().awardsA.length; i++) {
            if (CityScene.getInstance().awardsA[i].id == id) {
                return CityScene.getInstance().awardsA[i];
            }
        }
        return null;
    }

    /**
     * Returns the requirements of a function still locked for the current role; null when the
     * role's extraCounts already lists id, when id is unknown, or when the function is unlocked.
     */
    public int[][] getFunctionSubIds(int id) {
        IconButton f;
        if (Tools.containsInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, id) || (f = getInstance().findFunction(id)) == null || f.unlocked) {
            return null;
        }
        return f.requirements;
    }

    /**
     * Makes drawPanel measure and place every item again on its next call by zeroing totalWidth
     * and emptying each rectangle slot.
     */
    public void clearHitRects() {
        int i = 0;
        this.totalWidth = 0;
        if (this.hitRects != null) {
            while (true) {
                int i2 = i;
                if (i2 >= this.hitRects.length) {
                    break;
                }
                this.hitRects[i2] = null;
                i = (byte) (i2 + 1);
            }
        }
    }

    /**
     * Mode 3 draws neither fold button nor icon rows.
     */
    public void setModeHidden() {
        this.mode = 3;
    }

    /**
     * Collapsing also sets the scene's flags so CityScene sees the menu as folded.
     */
    public void setModeCollapsed() {
        this.mode = 1;
        CityScene.getInstance().flagAn = true;
        CityScene.getInstance().menuExpanded = false;
    }

    /**
     * Restarts the slide via resetLayout before entering mode 2 and tells CityScene the menu is
     * expanded.
     */
    public void setModeExpanded() {
        resetLayout();
        this.mode = 2;
        CityScene.getInstance().flagAn = false;
        CityScene.getInstance().menuExpanded = true;
    }

    /**
     * Turns the "H:M:S" start and end texts into absolute times by adding their millisecond
     * offsets to CommonUtils.startOfDayInGmt8 of the server time; e.g. "12:30:00" adds 12 *
     * 3600000 + 30 * 60000 = 45000000. A text without exactly three parts leaves the previous
     * value.
     */
    public void parseQuickAddTimes() {
        if (!CommonUtils.isNullOrEmpty(this.quickAddStartText)) {
            long timeNow = CommonUtils.startOfDayInGmt8(GameData.getServerTime());
            int[] startParts = Tools.splitToInts(this.quickAddStartText, ":");
            DebugLog.logInts(logTag, "setQuickAddPowerData", startParts, "start");
            if (startParts != null && startParts.length == 3) {
                this.quickAddStartTime = timeNow + ((long) (startParts[0] * 60 * 60 * 1000)) + ((long) (startParts[1] * 60 * 1000)) + ((long) (startParts[2] * 1000));
            }
            DebugLog.logCall(logTag, "setQuickAddPowerData", "快速加体力开始时间=" + CommonUtils.formatDateTime(this.quickAddStartTime));
            int[] endParts = Tools.splitToInts(this.quickAddEndText, ":");
            DebugLog.logInts(logTag, "setQuickAddPowerData", endParts, "end");
            if (endParts != null && endParts.length == 3) {
                this.quickAddEndTime = ((long) (endParts[0] * 60 * 60 * 1000)) + timeNow + ((long) (endParts[1] * 60 * 1000)) + ((long) (endParts[2] * 1000));
            }
            DebugLog.logCall(logTag, "setQuickAddPowerData", "快速加体力结束时间=" + CommonUtils.formatDateTime(this.quickAddEndTime));
        }
    }

    /**
     * Posts the quick-add title and note as a notice stamped with the server time, only once the
     * config is loaded.
     */
    public void saveQuickAddRecord() {
        if (!CommonUtils.isNullOrEmpty(this.quickAddStartText)) {
            NoticeCenter.getInstance().addNotice(this.quickAddTitle, this.quickAddNote, 0, GameData.getServerTime());
        }
    }

    /**
     * Keeps at most one repeating quick-add timer: one is created while energy is below the limit,
     * the server time lies in [start, end) and none exists, lasting end - now so it stops with the
     * window and ticking every quickAddInterval; once energy is full it is marked finished and
     * dropped. Exceptions are swallowed.
     */
    public void updateQuickAddTimer() {
        boolean noTime = CommonUtils.isNullOrEmpty(this.quickAddStartText);
        try {
            if (!noTime) {
                if (GameData.getInstance().getEnergy() < GameData.energyLimit) {
                    if (GameData.getServerTime() >= this.quickAddStartTime && GameData.getServerTime() < this.quickAddEndTime && this.countdownTimer == null) {
                        DebugLog.logCall(logTag, "setQuickAddPowerTime", "体力未满，在时间段内，开启5分钟加体力时间倒计时");
                        this.countdownTimer = new CountdownTimer(TimerManager.getInstance(), this.quickAddEndTime - GameData.getServerTime(), this.quickAddInterval, new ScrollCloseListener(this));
                        TimerManager.getInstance().addTimer(this.countdownTimer);
                    }
                } else if (this.countdownTimer != null) {
                    DebugLog.logCall(logTag, "setQuickAddPowerTime", "体力已满关闭5分钟加体力时间倒计时");
                    this.countdownTimer.setFinished(true);
                    this.countdownTimer = null;
                }
            }
        } catch (Exception e) {
        }
    }

    public void initFunctions() {
        for (int i = 0; functionIds != null && i < functionIds.length; i++) {
            // Fills the slots loadFunctionConfig allocated, one button per function id in file
            // order; obtain makes sure the menu instance exists to own them.
            CityScene.getInstance().awardsA[i] = new IconButton(obtain(App.getInstance().getAppContext()), functionIds[i]);
        }
    }

    /**
     * Re-evaluates each button's unlock state through recordCompleted, then locks parent functions
     * 41 and 63 and removes them from the role's extraCounts when none of their children is
     * unlocked, and finally lets CityScene send its pending functions.
     */
    public void checkFunctionUnlocks() {
        int i = 0;
        while (true) {
            if (CityScene.getInstance().awardsA == null || i >= CityScene.getInstance().awardsA.length) {
                break;
            }
            CityScene.getInstance().awardsA[i].recordCompleted();
            DebugLog.logCall(logTag, "checkAllFunctionNumOpen", "检测所有的功能模块的开启条件，功能" + CityScene.getInstance().awardsA[i].id + ",isOpen=" + CityScene.getInstance().awardsA[i].unlocked);
            i++;
        }
        int j = 0;
        boolean isHaveSonOpen = false;
        while (true) {
            if (CityScene.getInstance().awardsA == null || j >= CityScene.getInstance().awardsA.length) {
                break;
            } else if (CityScene.getInstance().awardsA[j].parentId == 41 && CityScene.getInstance().awardsA[j].unlocked) {
                isHaveSonOpen = true;
                break;
            } else {
                j++;
            }
        }
        DebugLog.logCall(logTag, "checkAllFunctionNumOpen", "111isHaveSonOpen=" + isHaveSonOpen);
        if (!isHaveSonOpen) {
            IconButton fff = getInstance().findFunction(41);
            if (fff != null) {
                fff.unlocked = false;
                GameData.getInstance().roles[GameData.roleIndex].extraCounts = Tools.removeInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, 41);
            }
        }
        int k = 0;
        boolean isHaveSonOpen2 = false;
        while (true) {
            if (CityScene.getInstance().awardsA == null || k >= CityScene.getInstance().awardsA.length) {
                break;
            } else if (CityScene.getInstance().awardsA[k].parentId == 63 && CityScene.getInstance().awardsA[k].unlocked) {
                isHaveSonOpen2 = true;
                break;
            } else {
                k++;
            }
        }
        DebugLog.logCall(logTag, "checkAllFunctionNumOpen", "222isHaveSonOpen=" + isHaveSonOpen2);
        if (!isHaveSonOpen2) {
            IconButton fff2 = getInstance().findFunction(63);
            if (fff2 != null) {
                fff2.unlocked = false;
                GameData.getInstance().roles[GameData.roleIndex].extraCounts = Tools.removeInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, 63);
            }
        }
        CityScene.getInstance().sendPendingFunctions();
    }

    /**
     * Makes the next draw re-read the status panel values (money, gold, reputation, energy and
     * combat power) after one of them changed.
     */
    public void refresh() {
        needsRefresh = true;
    }

    public void refreshFunctions() {

        for (int i = 0; CityScene.getInstance().awardsA != null && i < CityScene.getInstance().awardsA.length; i++) {
            CityScene.getInstance().awardsA[i].show();
            CityScene.getInstance().awardsA[i].hide();
        }
    }

    public void updateFunctions() {
        for (int i = 0; CityScene.getInstance().awardsA != null && i < CityScene.getInstance().awardsA.length; i++) {
            CityScene.getInstance().awardsA[i].hide();
        }
    }
}
