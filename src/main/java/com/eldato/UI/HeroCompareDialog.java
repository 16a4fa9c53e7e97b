/*
 * A single shared widget that shows two heroes side by side with their formation data. show()
 * reuses the one instance and calls loadCompare, which builds the left side from local GameData
 * when it is the selected role and otherwise asks the server through act 325. It also asks the
 * server for the right side. FighterInfoCallback later fills leftSlot and rightSlot. draw loads
 * textures and buttons on the first frame after loadCompare resets state to 0, and draws the
 * comparison once both slots exist. Touches are ignored while requesting is set, and recycle drops
 * the texture groups and slot data. loadData fills static lookup tables from a text resource.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * 对比奇侠信息：
 * 负责英雄的信息的对比！
 * 英雄A(选中的，对比的主英雄)
 * 英雄B(要对比的奇侠)
 */
public class HeroCompareDialog extends Widget
        implements ClickListener {

    /**
     * Log prefix, also used by FighterInfoCallback.
     */
    final static String logTag = HeroCompareDialog.class.getSimpleName() + " ";//日志标示

    /**
     * show() creates this once and then reuses it, so later calls keep the first Context.
     */
    private static HeroCompareDialog instance;//奇侠信息对比对话框

    /**
     * Set to 0 by loadCompare; the next draw loads resources and sets it to 1, and only state 1
     * draws anything.
     */
    private byte state;//当前状态 0预加载 1正式显示
    /**
     * Set either by loadCompare from local data or later by FighterInfoCallback; draw shows the
     * comparison only when both slots are non-null.
     */
    TeamAttributes leftSlot; // 槽位1，当前玩家的英雄数据。
    TeamAttributes rightSlot; // 槽位2，要对比的英雄的数据信息。
    /**
     * Set by requestPlayerInfo and cleared by FighterInfoCallback; while true, onTouchEvent2
     * swallows every touch. With two requests in flight, the first reply to finish clears it.
     */
    boolean requesting;//是否正在发送联网请求

    /** 面板 */
    private PlayerPhotoPanel dialog; // 玩家的形象面板。

    /** 界面的资源 */
    private Texture2D bgImage; // 英雄对比面板，大的背景图像。
    /**
     * Its width and height set the size of the tab list built in draw.
     */
    Texture2D bgImageBack;//小页签，背景图片
    private Texture2D closeImage;//叉子 图片
    private Texture2D closePressImage;
    private Texture2D menuImage;
    private Texture2D menuPressImage;

    /** 按钮 */
    private Button2 closeButton; // 关闭对话框。
    private Button2 backButton;//返回按钮，返回到对比界面
    private HelpButton leftDetailButton; // 英雄A的详细信息。
    private HelpButton rightDetailButton; // 英雄B的详细信息。

    /** 面板的资源分组，位置 */
    private int panelSize;
    private int panelX;//中间的大的背景图片的起始坐标
    private int panelY;//中间的大的背景图片的起始坐标

    /**
     * Built once in draw with one CompareRowItem per tab name, and set to null again by recycle.
     */
    private ItemList headList;

    /** 字体 */
    Paint textPaint;
    private int lineHeight;
    private int charWidth;
    /**
     * Colors are ARGB ints; the left column uses color1 and the right column uses color2.
     */
    int shadowColor = 0xff000000; // 描边的颜色。
    int color1 = 0xffdb0100; // 第 1 列的颜色。文本字体的颜色。
    int color2 = 0xff1c9fe3; // 第 2 列的颜色。-- 文本字体的颜色

    /** 标签名称 */
    String[] tabNames = new String[]{"等级", "伙伴", "装备", "印魂", "丹药", "培养", "心法", "精魄"};
    private int selectedIndex = -1;//当前选中的哪一项。


    /** 槽位编号 */
    int slotLeft = 1; // 左槽位的别名。
    int slotRight = 2; // 右槽位的别名。

    /**
     * Private, so the dialog is only reached through show().
     */
    private HeroCompareDialog(Context context) {
        super(context);
    }

    /**
     * 显示对比界面
     *
     * @param context      Android上下文
     * @param playerID1ToA 玩家ID1，显示到A界面中！==当前的主英雄，一般认为是选中的英雄！
     * @param playerID2ToB 玩家ID2，显示到B界面中！==要对比的奇侠的ＩＤ。
     * @param parseState   未使用
     * @return 英雄对比界面。
     */
    public static HeroCompareDialog show(Context context, int playerID1ToA, int playerID2ToB, int parseState) {
        if (instance == null) {
            instance = new HeroCompareDialog(context);//创建本对话框
        }
        // Loads the data before the dialog becomes visible; loadCompare also resets state so the
        // next frame reloads textures that recycle released.
        instance.loadCompare(playerID1ToA, playerID2ToB);
        instance.setRemoved(false);//是否是移除
        instance.setVisible(true);//可见。

        return instance;
    }

    /**
     * 显示照片的对话框
     *
     * @param playerID 玩家ID
     */
    private void showDialog(int playerID) {
        // Opens the photo panel centered on screen; touch routing and drawing then go to it until
        // the back button clears dialog.
        dialog = PlayerPhotoPanel.show(getContext(), playerID, null, 0, 0);//创建玩家形象界面
        dialog.setPosition(GlDrawer.getViewWidth() / 2 - (dialog.getWidth2() / 2), GlDrawer.getViewHeight() / 2 - (dialog.getHeight2() / 2));//设置玩家形象显示在屏幕中间。
        int x = GlDrawer.getViewWidth() / 2 - (backButton.getWidth2() / 2);//返回按钮的位置
        // Puts the back button near the panel's bottom edge. For example, a 480 view height, 300
        // panel height and 40 button height give y = 240 + 150 - 20 - 30 = 340.
        int y = GlDrawer.getViewHeight() / 2 + (dialog.getHeight2() / 2) - (backButton.getHeight2() / 2) - 30;//返回按钮的位置
        backButton.setPosition(x, y);//设置位置
    }

    /**
     * 显示玩家形象面板
     *
     * @param gl 高级渲染器
     */
    private void drawDialog(GL10 gl) {
        if (dialog != null) {
            dialog.draw(gl);//显示面板。
            // The back button is drawn only while the panel reports state 2.
            if (dialog.state == 2) {//2，状态
                if (backButton != null && backButton.isShown()) {//如果返回按钮有效
                    backButton.draw(gl);//显示返回按钮
                }
            }
        }
    }

    /**
     * 获取指定的玩家的基础信息。
     *
     * @param playerID 玩家的ＩＤ。
     * @param slot     槽位， 1 代表左边的槽位，2代表右边的槽位（表示要对比的玩家的面板）
     */
    private void requestPlayerInfo(int playerID, int slot) {
        // A negative id sends nothing and leaves requesting unchanged.
        if (playerID >= 0) {//如果玩家ID有效
            try {
                requesting = true; // 正在请求数据,标示正在请求数据。
                { // 请求玩家的基础信息。
                    // Request body: the short act code 325, the session key as modified UTF (an
                    // empty string when null), then the int player id, all big-endian as written
                    // by DataOutputStream.
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    DataOutputStream doss = new DataOutputStream(bao);
                    doss.writeShort(325);//查看玩家的基础信息
                    doss.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : ""); // 账户名称。
                    doss.writeInt(playerID); // 要查看的玩家 ID。


                    // A new callback is made for each request, so the left and right replies each
                    // carry their own slot and id.
                    FighterInfoCallback callback = new FighterInfoCallback(this); // 创建回调类。
                    callback.setTarget(slot, playerID); // 设置目标参数
                    DebugLog.logVerbose("获取玩家的基础信息", "发送请求编号 act = 325,玩家ID  = " + playerID);//发送请求编号
                    NetManager.send(325, bao.toByteArray(),
                            callback, "发送请求编号 act = 325,玩家ID  = " + playerID, true); // 发送请求。
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static HeroCompareDialog getInstance() {
        return instance;//获取本对话框
    }

    /**
     * 预先加载回合英雄对比的 TXT 资源
     */
    public static void loadData() {
        // Each block below pulls the rows between a tag line and "end" and splits them on tabs.
        // Rows with the wrong column count are skipped, and good rows are appended to the matching
        // static table.
        String strData = Tools.readTextResource("/data/procon.txt");//从文件中读取文件内容

        String[][] strArr2_mytrain = null;//培养
        if (null != strData) {
            // Two-column rows become {int, int}.
            strArr2_mytrain = Tools.parseStringTable(strData, "traininfor:", "end", null, "\t");//解析出“traininfor:”开头的段落
        }
        if (null != strArr2_mytrain) {
            for (int i = 0; null != strArr2_mytrain && i < strArr2_mytrain.length; i++) {
                String[] strArr = strArr2_mytrain[i];
                if (null != strArr && strArr.length == 2) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1])};
                    trainInfo = CommonUtils.appendIntRow(trainInfo, intArr);//加载到成员变量中
                }
            }
        }


        String[][] strArr2_myax = null;
        if (null != strData) {
            strArr2_myax = Tools.parseStringTable(strData, "myaxinfor:", "end", null, "\t");//解析出“myaxinfor:”开头的段落
        }
        if (null != strArr2_myax) {
            for (int i = 0; null != strArr2_myax && i < strArr2_myax.length; i++) {
                String[] strArr = strArr2_myax[i];
                if (null != strArr && strArr.length == 2) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1])};
                    axInfo = CommonUtils.appendIntRow(axInfo, intArr);//加载到成员变量中
                }
            }
        }

        String[][] strArr2_myequip = null;
        if (null != strData) {
            strArr2_myequip = Tools.parseStringTable(strData, "equipinfor:", "end", null, "\t");//解析出“equipinfor:”开头的段落
        }
        if (null != strArr2_myequip) {
            for (int i = 0; null != strArr2_myequip && i < strArr2_myequip.length; i++) {
                String[] strArr = strArr2_myequip[i];
                // Three-column rows become {int, int, int}.
                if (null != strArr && strArr.length == 3) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1]), CommonUtils.parseInt(strArr[2])};
                    equipInfo = CommonUtils.appendIntRow(equipInfo, intArr);//加载到成员变量中
                }
            }
        }


        String[][] strArr2_mysoul = null;
        if (null != strData) {
            strArr2_mysoul = Tools.parseStringTable(strData, "equipsoulinfor:", "end", null, "\t");//解析出“equipsoulinfor:”开头的段落
        }
        if (null != strArr2_mysoul) {
            for (int i = 0; null != strArr2_mysoul && i < strArr2_mysoul.length; i++) {
                String[] strArr = strArr2_mysoul[i];
                if (null != strArr && strArr.length == 2) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1])};
                    soulInfo = CommonUtils.appendIntRow(soulInfo, intArr);//加载到成员变量中
                }
            }
        }


        String[][] strArr2_mypar = null;
        if (null != strData) {
            strArr2_mypar = Tools.parseStringTable(strData, "parinfor:", "end", null, "\t");//解析出“parinfor:”开头的段落
        }
        if (null != strArr2_mypar) {
            for (int i = 0; null != strArr2_mypar && i < strArr2_mypar.length; i++) {
                String[] strArr = strArr2_mypar[i];
                if (null != strArr && strArr.length == 3) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1]), CommonUtils.parseInt(strArr[2])};
                    parInfo = CommonUtils.appendIntRow(parInfo, intArr);//加载到成员变量中
                }
            }
        }

        String[][] strArr2_thum = null;
        if (null != strData) {
            strArr2_thum = Tools.parseStringTable(strData, "thuminfor:", "end", null, "\t");//解析出“thuminfor:”开头的段落
        }
        DebugLog.printStrings2D(strArr2_thum, logTag + "心法本地：+ strArr2_thum");
        if (null != strArr2_thum) {
            // Sized to the raw row count, so a row with the wrong column count leaves a null entry
            // at its index. Each kept row becomes {ints from column 0 split on commas, {column
            // 1}}; for example, "3,5,7" and "12" become {{3,5,7},{12}}.
            thumInfo = new int[strArr2_thum.length][][];//分类数组：
            for (int i = 0; null != strArr2_thum && i < strArr2_thum.length; i++) {
                String[] strArr = strArr2_thum[i];
                if (null != strArr && strArr.length == 2) {
                    int[] intArr_one = CommonUtils.splitToInts(strArr[0], ",");
                    DebugLog.printInts(intArr_one, "intArr_one");
                    int[] intArr_two = new int[]{CommonUtils.parseInt(strArr[1])};
                    DebugLog.printInts(intArr_one, "intArr_two");
                    int[][] intArr3_temp = new int[][]{intArr_one, intArr_two};
                    thumInfo[i] = intArr3_temp;//加载到成员变量中
                    DebugLog.printInts2D(thumInfo[i], "第：" + i + "个==intArr3_thumInfor[i]");
                }
            }
        }

        String[][] strArr2_myrefin = null;
        if (null != strData) {
            strArr2_myrefin = Tools.parseStringTable(strData, "refininfor:", "end", null, "\t");//解析出“refininfor:”开头的段落
        }
        if (null != strArr2_myrefin) {
            for (int i = 0; null != strArr2_myrefin && i < strArr2_myrefin.length; i++) {
                String[] strArr = strArr2_myrefin[i];
                if (null != strArr && strArr.length == 2) {
                    int[] intArr = new int[]{CommonUtils.parseInt(strArr[0]), CommonUtils.parseInt(strArr[1])};
                    refinInfo = CommonUtils.appendIntRow(refinInfo, intArr);//加载到成员变量中
                }
            }
        }


    }

    /**
     * Static tables shared by every instance; each stays null until loadData finds at least one
     * row for it.
     */
    static int trainInfo[][], axInfo[][], equipInfo[][], soulInfo[][], parInfo[][], thumInfo[][][], refinInfo[][];

    /**
     * 初始化各种资源文件。
     */
    private void initResources() {
        // Textures load before buttons because createButtons uses the close and menu images.
        loadAssets();
        createButtons();//创建按钮
        state = 1;//说明已经加载好了。
    }

    private void loadAssets() {
        // Background textures go in the negative panel-size group and button textures in the
        // positive group; recycle releases both.
        bgImage = ResourcePool.getTexture("/ui/zldbbg01.png", -getPanelSize()); // 英雄对比面板，大的背景图像。
        bgImageBack = ResourcePool.getTexture("/ui/zldbbg02.png", -getPanelSize());
        closeImage = ResourcePool.getTexture("/btn/menu_close.png", getPanelSize());
        closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getPanelSize());
        menuImage = ResourcePool.getTexture("/btn/menu_btn01.png", getPanelSize()); // 返回按钮的正常图像。
        menuPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getPanelSize()); // 返回按钮的按下时的效果
        if (bgImage != null) {
            // Centers the panel. For example, an 800 view width and a 600 background width give
            // panelX = 100.
            panelX = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2;//确定背景图片的起始坐标
            panelY = (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2;
        }
        // 初始化字体。
        textPaint = Tools.createDefaultPaint();
        textPaint.setAntiAlias(true);//抗锯齿
        textPaint.setTextSize(15f);
        textPaint.setFakeBoldText(true);
        textPaint.setColor(android.graphics.Color.WHITE);//白色
        // Measured after size and bold are set, so these values match the paint used for drawing.
        lineHeight = Tools.getFontHeight(textPaint);//行高
        charWidth = Tools.measureText(textPaint, "日");//字宽
    }

    private void createButtons() {
        closeButton = CommonUtils.createLabelAt(getContext(), closeButton, "", closeImage, closePressImage);
        closeButton.setClickListener(this);

        // Created here but placed only in showDialog, once the photo panel's size is known.
        backButton = new Button2(getContext()); // 返回按钮。
        backButton.setFocusBackground(menuPressImage);
        backButton.setNormalBackground(menuImage);
        backButton.setText("返回");
        backButton.setClickListener(this);
    }

    final int getPanelSize() {
        return panelSize;
    }

    @Override
    public void draw(GL10 gl) {
        // Runs on the first frame after loadCompare, so resources are loaded on the GL drawing
        // path.
        if (state == 0) {
            initResources();//初始化各种资源文件。
        } // 第一次绘图之前的工作：加载资源文件，例如矩形的背景图片，标签按钮的背景图片。

        if (state == 1) {
            bgImage.draw(gl, panelX, panelY, 20);//绘制背景图片

            // 绘制文字的时候，使用 GlDrawer 的方法绘制字体。
            if (leftSlot != null
                    && rightSlot != null) {
                // 绘制基础数据的共用资源。
                Texture2D model = leftSlot.getRenderModel();
                // Left header: avatar at panel offset (50, 33), with name and level drawn in a row
                // 10 pixels under it.
                if (model != null) {
                    // ------------------------------------------------- 绘制左边的头像。
                    int x = panelX + 50;//起始坐标
                    int y = panelY + 33;//起始坐标
                    model.draw(gl, x, y, 20);
                    // Built once and laid over the avatar, so a tap on the avatar reaches handle
                    // as leftDetailButton.
                    if (leftDetailButton == null) {
                        leftDetailButton = //通过ImageButton 创建可以按钮
                                CommonUtils.createImage(
                                        getContext(),
                                        leftDetailButton,
                                        null);
                        leftDetailButton.setHeight(model.getHeight());
                        leftDetailButton.setWidth(model.getWidth());
                        leftDetailButton.setClickListener(this);
                        leftDetailButton.setPosition(x, y);
                    }

                    // 绘制左边的基础数据文字。
                    y = model.getHeight() + y + 10;
                    x = panelX + 40;
                    GlDrawer.getInstance(gl).drawText4(gl, leftSlot
                                    .getRoleName(), x, y, color1, shadowColor,
                            20, textPaint);
                    /** 等级。 */
                    x = panelX + 131;// 等级的坐标。
                    GlDrawer.getInstance(gl).drawText4(gl,
                            leftSlot.getStage() + "级", x, y, color1, shadowColor,
                            20, textPaint);
                }
                // 绘制基础数据的共用资源。(右侧奇侠的头像模型)
                model = rightSlot.getRenderModel();
                if (model != null) {
                    // ------------------------------------------------- 绘制右边的头像。
                    int x = panelX + 335;//显示头像的开始坐标
                    int y = panelY + 33;//开始坐标
                    model.draw(gl, x, y, 20);

                    if (rightDetailButton == null) {//显示右侧的头像
                        // 查看对方奇侠信息按钮（显示对方奇侠详细信息）
                        rightDetailButton =
                                CommonUtils.createImage(
                                        getContext(),
                                        leftDetailButton,
                                        null);
                        // Laid over the right avatar, so a tap there opens the photo panel for
                        // rightSlot.
                        rightDetailButton.setHeight(model.getHeight());
                        rightDetailButton.setWidth(model.getWidth());
                        rightDetailButton.setClickListener(this);
                        rightDetailButton.setPosition(x, y);
                    }


                    // 绘制右边的基础数据文字。
                    y = model.getHeight() + y + 10;
                    x = panelX + 330;
                    GlDrawer.getInstance(gl).drawText4(gl, rightSlot
                                    .getRoleName(), x, y, color2, shadowColor,
                            20, textPaint);
                    /** 等级。 */
                    x = panelX + 420;// 等级的坐标。
                    GlDrawer.getInstance(gl).drawText4(gl,
                            rightSlot.getStage() + "级", x, y, color2, shadowColor,
                            20, textPaint);
                }

                // 绘制左边的标签文字部分
                if (headList == null) {
                    // Height is four tab backgrounds plus 12 and width is one tab background plus
                    // 15; for example, a 120x40 tab gives a list of 135x172.
                    headList = new ItemList(getContext()); // 绘制左侧的标签列表的容器。
                    int height = bgImageBack.getHeight() * 4 + 12,//列表的高度
                            width = bgImageBack.getWidth() + 15;//列表的宽度
                    headList.setSize(width, height);//设置列表的宽和高
                    headList.setSpacing(4);
                    headList.setOrientation(0);
                    headList.setPosition(panelX + 25, panelY + 140);//x y坐标
                    // 设置数据，为每个标签名称添加一个标签按钮。
                    for (int i = 0; null != tabNames && i < tabNames.length; i++) {
                        DebugLog.logVerbose(logTag, "第" + i + "个名字：" + tabNames[i]);
                        // Each row gets its index into tabNames.
                        CompareRowItem compareRowItem =
                                new CompareRowItem(this, getContext(), i);
                        headList.addChild(compareRowItem); // 添加一个
                    }
                }
                //绘制左侧的标签列表
                if (headList != null) {
                    headList.draw(gl);
                }
                int x =
                        panelX + 40,//x坐标
                        y = panelY + 10;//y坐标
                GlDrawer.getInstance(gl).drawText4(gl,
                        "点击头像获得详细信息，点击对比内容进入模块！", x, y, 0xff9afc00,
                        shadowColor, 1, 20, textPaint);
                /** 提示： */
                x = panelX + bgImage.getWidth() / 2; // 文本在中间的位置。
                y = panelY + 100; // 文本提示的字体。
                textPaint.setColor(0xff9afc00);
                GlDrawer.getInstance(gl).drawText5(gl, "（仅供参考）", x, y,
                        0x00000001 | 0x00000010, textPaint);
                textPaint.setColor(android.graphics.Color.WHITE);
            }
            //叉子按钮
            if (closeButton != null) {
                // Repositioned every frame at the panel's top-right corner.
                int x = panelX + bgImage.getWidth() - closeButton.getWidth2();//x坐标
                closeButton.setPosition(x, panelY);//设置坐标
                closeButton.draw(gl);
            }

            // Drawn last so the photo panel sits on top of the comparison.
            drawDialog(gl);//显示玩家形象面板
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // While a request is pending, touches are still consumed but do nothing.
        if (!requesting) {
            // With the photo panel open, only the back button and then the panel get the touch;
            // the close button and avatars are blocked.
            if (dialog != null) {
                // 注意返回按键的按下的效果。
                if (backButton != null && backButton.onTouchEvent2(event)) {
                } else {
                    if (dialog != null) {
                        if (dialog.onTouchEvent2(event)) {
                        }
                    }
                }
            } else {
                // Otherwise the close button goes first, then, if both slots are loaded, the right
                // avatar, the left avatar and the tab list, with the first consumer ending the
                // chain.
                if (closeButton != null
                        && closeButton.onTouchEvent2(event)) {
                } else {
                    // 依次交给右侧头像按钮、左侧头像按钮和左侧的标签列表处理。
                    if (leftSlot != null && rightSlot != null
                            && (rightDetailButton != null && rightDetailButton.onTouchEvent2(event)
                            || leftDetailButton != null && leftDetailButton.onTouchEvent2(event)
                            || headList != null && headList.onTouchEvent2(event))) {
                    } else {
                        // A touch that nothing consumed releases the pressed look on every tab
                        // row.
                        for (int i = 0; headList != null
                                && i < headList.getChildCount(); i++) {
                            CompareRowItem item =
                                    (CompareRowItem) headList
                                            .getChild(i);
                            if (item != null) {
                                // 取消按钮的按下。
                                item.setPressed2(false);
                            }
                        }
                    }
                }

            }
        }
        // Always true, so touches never reach widgets under the dialog.
        return true;
    }

    @Override
    public boolean handle(Widget sender) {
        // Returns false for senders this dialog does not own, leaving them to other handlers.
        boolean ret = true;

        if (closeButton == sender) {
            close();
        } else if (sender == backButton) {
            // Recycles the photo panel and clears it, which sends touch routing back to the
            // comparison view.
            dialog.recycle();
            dialog = null;
        } else if (leftDetailButton == sender) {
            if (leftSlot != null) {
                // The slot's training value is used as the player id for the photo panel.
                int playerID = leftSlot.getTrainingValue();
                showDialog(playerID);
            }
        } else if (rightDetailButton == sender) {
            if (rightSlot != null) {
                int playerID = rightSlot.getTrainingValue();
                showDialog(playerID);
            }


        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * 设置对比的目标玩家。
     *
     * @param playerID_A 当前选中的玩家的 ID。
     * @param playerID_B 当前要查看的玩家的 ID。
     *                   1.若 A 是当前选中的伙伴，直接用本地数据创建左侧槽位，否则向后台发送 325 请求。
     *                   2.向后台发送 325 请求，获取 B 的信息。
     */
    public void loadCompare(int playerID_A, int playerID_B) {
        // Compares with the currently selected role; the roles entry at roleIndex must be
        // non-null. When it matches, no request is sent for the left side.
        if (playerID_A == (GameData.getInstance().roles[GameData.roleIndex].getRoleId())) {
            // 当前就是当前选中的英雄，直接从当前的数据中读取它的阵型。
            int[] fromIds =
                    Formation.getActiveAttributeValues(GameData.getInstance().roles[GameData.roleIndex]);
            Partner2[] partners =// 阵型中的伙伴。
                    null;
            for (int m = 0; null != fromIds && m < fromIds.length; m++) {
                int id = fromIds[m];
                for (int n = 0; null != GameData.getInstance().roles &&
                        n < GameData.getInstance().roles.length; n++) {
                    Partner2 p = GameData.getInstance().roles[n];
                    if (p != null) {
                        if (p.getRoleId() == id) { // 是阵位中的英雄。
                            partners = CommonUtils.append5(partners, p);
                        }
                    }
                }
            }
            leftSlot = new TeamAttributes(this, partners, GameData
                    .getInstance().roles[GameData.roleIndex]);
        } else {
            // 向后台请求当前指定的玩家的详细信息。
            requestPlayerInfo(playerID_A, slotLeft);
        }
        // The right side is always fetched from the server, even when both ids are equal.
        requestPlayerInfo(playerID_B, slotRight);

        // Makes the next draw reload textures and buttons.
        state = 0; // 状态回退。重新进入就绪状态。
    }

    @Override
    public void recycle() {
        // Clears and releases both the button group and the background group.
        App.getInstance().getGameView().clearGroup(getPanelSize());
        App.getInstance().getGameView().clearGroup(-getPanelSize());
        App.getInstance().getGameView().releaseTextures(getPanelSize());
        App.getInstance().getGameView().releaseTextures(-getPanelSize());
        // 清空当前的面板。手动释放相关的资源。
        leftSlot = null;
        rightSlot = null;
        dialog = null;
        // 回收按钮。
        leftDetailButton = null;
        rightDetailButton = null;
        headList = null;
    }

    @Override
    public void close() {
        // The instance stays in the static field, so the next show() reuses it.
        recycle(); // 这一步进行最终的回收。
        setRemoved(true);
        setVisible(false);
    }
}
