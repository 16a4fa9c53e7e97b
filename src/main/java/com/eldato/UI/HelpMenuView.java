/*
 * Singleton panel whose background and list of function buttons depend on the static mode.
 * getOrCreate resets state to 0, and the next draw builds the views in initViews, loading textures
 * into z-order group 1041 and listing the CityScene awards whose parentId equals mode. While
 * shown, it draws the background, a server-time line in mode 41, the back button, an optional help
 * button and the list, and it consumes every touch. close clears selection flags, recycles the
 * texture groups and nulls the singleton.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

/**
 * 按 mode 显示不同背景与功能列表的活动面板
 */
public class HelpMenuView extends Widget {

    private static final String TAG = HelpMenuView.class.getSimpleName() + " ";

    /**
     * Set by getOrCreate and nulled by recycle, so getInstance returns null once the panel is
     * closed.
     */
    static HelpMenuView instance;

    private Texture2D background;

    private Texture2D backIcon, backIconPressed;
    private Button2 backButton;

    private Texture2D helpIcon, helpIconPressed;
    private HelpButton helpButton;

    /**
     * Here only its width is read, to size the item list at icon width plus 5.
     */
    Texture2D menuIcon;

    private ItemList itemList;
    Texture2D menuButtonPressed, menuButton;
    /**
     * Static, so it must be set with setMode before the first draw after getOrCreate. 41, 63 and
     * 76 each pick a background, 63 also adds the help button, and the value filters which awards
     * are listed.
     */
    static int mode;
    /**
     * 0 means the views still need building and 1 means initViews has run; draw and touch only use
     * the list in state 1.
     */
    private byte state;

    /**
     * When set, close copies this widget's gravity into CityScene's state.
     */
    boolean needSave;
    Paint textPaint = Tools.createPaint(Paint.Style.FILL, 15.0f);

    private HelpMenuView(Context context) {
        super(context);
        this.textPaint.setFakeBoldText(true);
    }

    public static HelpMenuView getInstance() {
        return instance;
    }

    /**
     * An existing instance is reused, but state always goes back to 0, so the next draw rebuilds
     * the views with the current mode.
     */
    public static HelpMenuView getOrCreate(Context context) {
        if (instance == null) {
            instance = new HelpMenuView(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        instance.state = (byte) 0;
        return instance;
    }

    public static void setMode(int more) {
        mode = more;
    }

    /**
     * Texture group for everything this panel loads; recycle clears both this id and its negative.
     */
    public static int getZOrder() {
        return 1041;
    }

    public static void destroyInstance() {
        if (instance != null) {
            instance.recycle();
        }
    }

    private void initViews() {
        int i = 0;
        if (mode == 41) {
            this.background = ResourcePool.getTexture("/ui/hdbg.jpg", getZOrder());
        } else if (mode == 63) {
            this.background = ResourcePool.getTexture("/ui/rcbg01.jpg", getZOrder());
        } else if (mode == 76) {
            this.background = ResourcePool.getTexture("/ui/kfhdbg.jpg", getZOrder());
        }
        // Centers the panel on screen: an 800-wide view and a 600-wide background give x = (800 -
        // 600) / 2 = 100.
        setPosition((GlDrawer.getViewWidth() - background.getWidth()) / 2, (GlDrawer.getViewHeight() - this.background.getHeight()) / 2);
        setSize(this.background.getWidth(), this.background.getHeight());
        this.backIcon = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getZOrder());
        this.backIconPressed = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getZOrder());
        this.backButton = new Button2(getContext());
        this.backButton.setNormalBackground(this.backIcon);
        this.backButton.setFocusBackground(this.backIconPressed);
        this.backButton.setClickListener(new DialogCloseClickListener(this));
        this.menuButton = ResourcePool.getTexture("/btn/menu_btn01.png", getZOrder());
        this.menuButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getZOrder());
        this.menuIcon = ResourcePool.getTexture("/ui/menu_hd01.png", getZOrder());
        // Only mode 63 gets a help toggle; elsewhere helpButton stays null, and draw and touch
        // skip it.
        if (mode == 63) {
            this.helpIcon = ResourcePool.getTexture("/ui/menu_help01.png", getZOrder());
            this.helpIconPressed = ResourcePool.getTexture("/ui/menu_help02.png", getZOrder());
            this.helpButton = new HelpButton(getContext());
            this.helpButton.setImage(this.helpIconPressed);
            this.helpButton.setToggle(true);
            this.helpButton.setClickListener(new LocateListener(this));
        }
        this.itemList = new ItemList(getContext());
        this.itemList.setSpacing(0);
        this.itemList.setMarginLeft(9);
        this.itemList.setMarginTop(9);
        this.itemList.setMarginBottom(9);
        // Height is the panel height minus a 70-pixel top offset and 15 more at the bottom: a
        // 480-high panel gives (480 - 70) - 15 = 395.
        this.itemList.setSize(this.menuIcon.getWidth() + 5, (getHeight2() - 70) - 15);
        // Right-aligned 28 pixels from the panel's right side: a 600-wide panel and a 200-wide
        // list give x = 372, with y fixed at 70.
        this.itemList.setPosition((getWidth2() - 28) - this.itemList.getWidth2(), 70);
        this.itemList.setOrientation(0);
        IconButton[] icons = null;
        // With no awards the loop does not run, icons stays null and the list stays empty; each
        // match replaces icons with the array appendFunction returns.
        for (int index = 0; CityScene.getInstance().awardsA != null && index < CityScene.getInstance().awardsA.length; index++) {
            if (mode == CityScene.getInstance().awardsA[index].parentId) {
                icons = FunctionMenu.appendFunction(icons, CityScene.getInstance().awardsA[index]);
            }
        }
        if (icons != null) {
            while (i < icons.length) {
                this.itemList.addChild(new InfoRowView(this, getContext(), icons[i]));
                i++;
            }
        }
        // Marks the views as built, so later draws skip initViews.
        this.state = (byte) 1;
    }

    @Override
    public void draw(GL10 gl) {
        if (!isShown()) {
            return;
        }
        // Building happens on the GL draw path, at the first draw after getOrCreate.
        if (this.state == 0) {
            initViews();
        }
        if (this.background != null) {
            this.background.draw(gl, getX(), getY(), 20);
        }
        if (mode == 41) {
            CommonUtils.drawGlTextScaled(gl, "服务器时间: " + CommonUtils.formatDateTime(GameData.getServerTime()), GlDrawer.getViewWidth() / 2, 35, -256, -16777216, 17, this.textPaint);
        }
        if (this.backButton != null) {
            // Buttons are repositioned every frame from the panel's current position, the back
            // button 18 pixels in from the top-right corner.
            this.backButton.setPosition((getX() + getWidth2()) - 18 - this.backButton.getWidth2(), getY() + 18);

            this.backButton.draw(gl);
            if (this.helpButton != null) {
                // The help button sits 125 pixels left of the back button and 22 below the panel
                // top; its icon is drawn at the same spot just before the button.
                int x = (this.backButton.getX() - 125) - this.helpButton.getWidth2();
                int y = getY() + 22;
                this.helpIcon.draw(gl, x, y, 20);
                this.helpButton.setPosition(x, y);
                this.helpButton.draw(gl);
            }
        }
        if (this.state == 1 && this.itemList != null) {
            this.itemList.draw(gl);
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (!isShown()) {
            return false;
        }
        // The back button gets the event first, then the help button; the first one that handles
        // it ends dispatch, and only after that does the list see the event.
        if (this.backButton != null && this.backButton.onTouchEvent2(event)) {
            return true;
        }
        if (this.helpButton != null && this.helpButton.onTouchEvent2(event)) {
            return true;
        }
        if (this.state == 1 && this.itemList != null) {
            this.itemList.onTouchEvent2(event);
        }
        // 面板可见时吞掉所有触摸事件
        return true;
    }

    @Override
    public void recycle() {
        // Removes both the 1041 group and its negative from the game view and releases their
        // textures, then drops the singleton.
        App.getInstance().getGameView().clearGroup(getZOrder());
        App.getInstance().getGameView().clearGroup(-getZOrder());
        App.getInstance().getGameView().releaseTextures(getZOrder());
        App.getInstance().getGameView().releaseTextures(-getZOrder());
        instance = null;
    }

    @Override
    public void close() {
        if (this.needSave) {
            CityScene.getInstance().state = getGravity();
        }
        // Clears the selected flag on the mode's own function and on the function id of every row
        // in the list.
        FunctionMenu.getInstance().setFunctionSelected(mode, false);
        if (this.itemList != null) {
            // The cast relies on initViews adding only InfoRowView children.
            for (int i = 0; i < this.itemList.getChildCount(); i++) {
                FunctionMenu.getInstance().setFunctionSelected(((InfoRowView) this.itemList.getChild(i)).info.id, false);
            }
        }
        recycle();
        // Runs after recycle has nulled the singleton, using the static mode, which is still set.
        TeachGuide.checkStep(1, mode);
    }
}
