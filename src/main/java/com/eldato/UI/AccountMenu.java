/*
 * Shows one lazily built menu of task items with two tabs, each listing tasks fetched from
 * TaskData.manager by state. The instance is created by show and kept in the static instance
 * field. The first draw loads textures, builds the tabs and close button, centers the frame and
 * builds the item list, after which stage stays -1. Later changes come through refreshItems or the
 * tab listeners, which set needsRebuild and queue a RefreshTask so that draw rebuilds the list on
 * the next frame. Abandoning a task goes out through sendTaskRequest; touches are ignored while
 * busy, and TaskResponseHandler applies the result and clears busy.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Menu with two tabs listing task items.
 */
public class AccountMenu extends Widget {
    com.eldato.graphics.Texture2D tipSprite;
    com.eldato.graphics.Texture2D selectedImage;
    com.eldato.graphics.Texture2D normalImage;
    /**
     * 0 until initTabs has run once, then -1; draw uses it to run initialization on the first
     * frame only.
     */
    private byte stage;
    private int posY;
    private int posX;
    private int frameWidth;
    private Context context;
    HelpButton tabTwo;
    HelpButton tabOne;
    com.eldato.graphics.Texture2D buttonImage;
    com.eldato.graphics.Texture2D backgroundImage;
    com.eldato.graphics.Texture2D emptyImage;
    private com.eldato.graphics.Texture2D closeImage;
    private com.eldato.graphics.Texture2D closePressImage;
    com.eldato.graphics.Texture2D listSprite;
    private ItemList itemList;
    private com.eldato.graphics.Texture2D iconImage;
    /**
     * Set by sendTaskRequest and cleared by TaskResponseHandler; while it is set, onTouchEvent2
     * swallows every touch.
     */
    boolean busy;
    private com.eldato.graphics.Texture2D frameImage;
    private Button2 closeButton;
    private int frameHeight;
    public static AccountMenu instance;
    /**
     * Tells draw to rebuild itemList from the current arrays on its next frame.
     */
    boolean needsRebuild;
    Paint paint;
    /**
     * True shows typeTwoItems with tab one selected; false shows typeOneItems with tab two
     * selected.
     */
    boolean showingList = true;
    /**
     * Tasks in state 2 and state 1, reloaded from TaskData.manager by refreshItems.
     */
    private com.eldato.XianMo_OL.TaskItem[] typeTwoItems;
    private com.eldato.XianMo_OL.TaskItem[] typeOneItems;
    /**
     * The task that TaskResponseHandler passes to useItem after a successful 704 reply, so it has
     * to be set before sendTaskRequest.
     */
    com.eldato.XianMo_OL.TaskItem selectedItem;

    private AccountMenu(Context context) {
        super(context);
        this.context = context;
        typeTwoItems = com.eldato.XianMo_OL.TaskData.manager.getTasksByState((byte) 2);
        typeOneItems = com.eldato.XianMo_OL.TaskData.manager.getTasksByState((byte) 1);
        paint = com.eldato.XianMo_OL.CommonUtils.createPaint();
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setTextSize(15);
        stage = 0;
    }

    /**
     * Reuses the existing instance, so the context from the first call is kept until recycle or
     * dismiss clears the singleton.
     */
    public static AccountMenu show(Context context) {
        if (instance == null) {
            instance = new AccountMenu(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }

    /**
     * The payload is the short act code 704, then the session key as modified UTF-8 (empty when
     * absent), then the task number; TaskResponseHandler is the callback.
     */
    void sendTaskRequest(int taskNum) {
        try {
            busy = true;
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeShort(704);
            dos.writeUTF(com.eldato.XianMo_OL.GameData.sessionKey != null ? com.eldato.XianMo_OL.GameData.sessionKey : "");
            dos.writeInt(taskNum);
            com.eldato.XianMo_OL.NetManager.send(704, bos.toByteArray(), new TaskResponseHandler(this), "发送任务请求类型 act = 704 放弃任务的编号 taskNum = " + taskNum, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the task and marks it state 1, appends type-4 tasks to the manager's array and
     * requests a reward when reward times remain, then resets the player and refreshes both lists.
     */
    void useItem(com.eldato.XianMo_OL.TaskItem taskItem) {
        com.eldato.XianMo_OL.TaskData.manager.initTask(taskItem);
        taskItem.setState((byte) 1);
        if (taskItem.type == 4) {
            com.eldato.XianMo_OL.TaskData.manager.tasks = com.eldato.XianMo_OL.TaskData.manager.appendTask(com.eldato.XianMo_OL.TaskData.manager.tasks, taskItem);
            if (taskItem.type == 4 && com.eldato.XianMo_OL.GameData.getInstance().rewardTaskTimes > 0) {
                com.eldato.XianMo_OL.CityScene.getInstance().requestReward(true);
            }
        }
        com.eldato.XianMo_OL.CityScene.getInstance().resetPlayerState();
        refreshItems();
    }

    /**
     * True builds TaskDetailView entries in mode 1 from typeTwoItems, false builds them in mode 2
     * from typeOneItems; it reads normalImage, so loadImages must have run.
     */
    private void buildItemList(boolean isTypeTwo) {
        itemList = new ItemList(context);
        if (isTypeTwo) {
            if (typeTwoItems != null) {
                for (int i = 0; i < typeTwoItems.length; i++) {
                    TaskDetailView detailView = new TaskDetailView(this, context, 1, typeTwoItems[i]);
                    itemList.addChild(detailView);
                }
            }
        } else if (typeOneItems != null) {
            for (int i = 0; i < typeOneItems.length; i++) {
                TaskDetailView detailView = new TaskDetailView(this, context, 2, typeOneItems[i]);
                itemList.addChild(detailView);
            }
        }
        if (itemList != null) {
            itemList.setSpacing(8);
            // Width is one entry plus 20 and height is three entries plus 20; a 300x80 entry image
            // gives a 320x260 list at (posX+15, posY+75).
            itemList.setSize(normalImage.getWidth() + 20, normalImage.getHeight() * 3 + 20);
            itemList.setPosition(posX + 15, posY + 75);
            itemList.setOrientation(0);
            itemList.setScrollPolicy(0);
        }
    }

    /**
     * Does nothing when no menu exists; otherwise the rebuild happens on the next draw, not here.
     */
    public static void refreshItems() {
        if (instance != null) {
            instance.typeTwoItems = com.eldato.XianMo_OL.TaskData.manager.getTasksByState((byte) 2);
            instance.typeOneItems = com.eldato.XianMo_OL.TaskData.manager.getTasksByState((byte) 1);
            instance.needsRebuild = true;
            instance.queueTask();
        }
    }

    /**
     * Only drops the singleton reference; unlike recycle, it releases no textures.
     */
    public static void dismiss() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Runs once, because it ends by setting stage to -1; images load first because the sizes below
     * come from them.
     */
    private void initTabs() {
        if (stage >= 0) {
            loadImages();
            tabOne = new HelpButton(context);
            int backWidth = backgroundImage.getWidth();
            int backHeight = backgroundImage.getHeight();
            tabOne.setSize(backWidth, backHeight);
            tabOne.setImage(backgroundImage);
            tabTwo = new HelpButton(context);
            tabTwo.setImage(backgroundImage);
            tabTwo.setSize(backWidth, backHeight);
            if (closeButton == null) {
                closeButton = com.eldato.XianMo_OL.CommonUtils.createLabelAt(context, closeButton, "", closeImage, closePressImage);
            }
            paint.setFakeBoldText(true);
            paint.setAntiAlias(true);
            if (frameImage != null) {
                frameWidth = frameImage.getWidth();
                frameHeight = frameImage.getHeight();
                // Centers the frame in the view, so an 800-wide view and a 600-wide frame give
                // posX 100; without frameImage, position and size stay 0.
                posX = (com.eldato.graphics.GlDrawer.getViewWidth() - frameWidth) / 2;
                posY = (com.eldato.graphics.GlDrawer.getViewHeight() - frameHeight) / 2;
            }
            setSize(frameWidth, frameHeight);
            bindListeners();
            // With no state-2 tasks, the menu opens on tab two's list instead of an empty one.
            if (typeTwoItems == null || (typeTwoItems != null && typeTwoItems.length == 0)) {
                com.eldato.XianMo_OL.DebugLog.logVerbose("", "gotList = " + typeTwoItems);
                tabOne.setImage(backgroundImage);
                tabTwo.setImage(selectedImage);
                showingList = false;
            } else {
                tabTwo.setImage(backgroundImage);
                tabOne.setImage(selectedImage);
                showingList = true;
            }
            buildItemList(showingList);
            stage = -1;
        }
    }

    private void loadImages() {
        backgroundImage = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg30.png", getScreenId());
        selectedImage = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg31.png", getScreenId());
        iconImage = com.eldato.graphics.ResourcePool.getTexture("", getScreenId());
        normalImage = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg52.png", getScreenId());
        closeImage = com.eldato.graphics.ResourcePool.getTexture("/btn/menu_close.png", getScreenId());
        closePressImage = com.eldato.graphics.ResourcePool.getTexture("/btn/menu_closepress.png", getScreenId());
        buttonImage = com.eldato.graphics.ResourcePool.getTexture("/btn/menu_btn01.png", getScreenId());
        emptyImage = com.eldato.graphics.ResourcePool.getTexture("", getScreenId());
        if (frameImage == null) {
            frameImage = com.eldato.graphics.ResourcePool.getTexture("/ui/menu_bg39.png", getScreenId());
        }
    }

    /**
     * Every texture of this menu is loaded under this id, so recycle and RefreshTask can release
     * them as one group.
     */
    final int getScreenId() {
        return 1008;
    }

    private void bindListeners() {
        if (tabOne != null) {
            tabOne.setClickListener(new OnTabOneClick(this));
        }
        if (tabTwo != null) {
            tabTwo.setClickListener(new OnTabTwoClick(this));
        }
        closeButton.setClickListener(new OnCloseClick(this));
    }

    /**
     * The refresh goes through the game view's event queue rather than running on the caller's
     * thread.
     */
    final void queueTask() {
        App.getInstance().getGameView().queueEvent(new RefreshTask(this));
    }

    @Override
    public void draw(GL10 gl) {
        // stage is 0 on the first frame, so initialization and drawing happen in the same call.
        if (stage >= 0) {
            initTabs();
        }
        if (stage <= 0) {
            // A rebuild replaces itemList with a new instance for the current tab.
            if (needsRebuild) {
                buildItemList(showingList);
                needsRebuild = false;
            }
            int drawX = posX;
            int drawY = posY;
            if (frameImage != null) {
                frameImage.drawPart(gl, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, drawX, drawY, 20, 255, 1.0, 1.0);
                drawX += 15;
                int subX = drawX;
                int subY = drawY + 17;
                iconImage.drawPart(gl, 0, 0, iconImage.getWidth(), iconImage.getHeight(), 0, subX, subY, 6, 255, 1.0, 1.0);
                // The close button sits at the frame's top-right corner.
                closeButton.setPosition(posX + frameWidth - closeImage.getWidth(), posY);
                closeButton.draw(gl);
                int tabY = posY + 41;
                paint.setColor(-1);
                tabOne.setPosition(drawX, tabY);
                tabOne.draw(gl);
                int textSize = 15;
                paint.setTextSize(textSize);
                com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, "", drawX + backgroundImage.getWidth() / 2, tabY + backgroundImage.getHeight() / 2, 3, paint);
                // Tab two starts 3 pixels past the first tab, using selectedImage's width for the
                // spacing.
                int tabTwoX = drawX + (selectedImage.getWidth() + 3);
                tabTwo.setPosition(tabTwoX, tabY);
                tabTwo.draw(gl);
                com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, "", tabTwoX + backgroundImage.getWidth() / 2, tabY + backgroundImage.getHeight() / 2, 3, paint);
                if (itemList != null) {
                    itemList.draw(gl);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent e) {
        // Touches go to the close button, then the tabs, then the list, and the first one that
        // consumes a touch stops the chain; while shown, the menu reports every touch as handled
        // so nothing underneath receives it.
        if (busy) {
            // touches are swallowed while a request is pending
        } else if (!isShown()) {
            return false;
        } else if (closeButton != null && closeButton.onTouchEvent2(e)) {
        } else if (tabOne != null && tabOne.onTouchEvent2(e)) {
        } else if (tabTwo != null && tabTwo.onTouchEvent2(e)) {
        } else if (itemList.onTouchEvent2(e)) {
        }
        return true;
    }

    @Override
    public void recycle() {
        // Frees everything under this screen id and clears the singleton, so the next show builds
        // a fresh menu.
        App.getInstance().getGameView().releaseTextures(getScreenId());
        App.getInstance().getGameView().clearGroup(getScreenId());
        frameImage = null;
        instance = null;
    }

    @Override
    public void close() {
        // Works through the static instance, then hands this menu's gravity to
        // FunctionMenu.sceneId before recycle clears state.
        instance.setRemoved(true);
        FunctionMenu.sceneId = this.getGravity();
        recycle();
    }
}
