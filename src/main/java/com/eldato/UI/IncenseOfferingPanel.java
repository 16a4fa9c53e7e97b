/*
 * Full-screen panel where the current role makes one of three incense offerings, with ids 1, 2 and
 * 3. Their names, costs and rewards come from a table that loadConfig parses into static arrays.
 * One shared instance comes from getOrCreate, which resets state to 0 so that the next draw builds
 * the widgets and moves state to 1. While the role's offerLevel is 0, draw lays out the three
 * offers and touches reach the offer buttons. After an offer, an effect animation plays over the
 * chosen one. Offer buttons lead through confirm dialogs to sendOffer, whose response listener
 * applies cost and rewards and clears requesting.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

public class IncenseOfferingPanel
  extends Widget
{
  /**
   * Set by sendOffer and cleared on every path of the response listener; while it is true,
   * onTouchEvent2 swallows each touch, so a second offer cannot start mid-request.
   */
  boolean requesting;
  /**
   * Shared panel; recycle sets it back to null, so the next getOrCreate builds a fresh one.
   */
  private static IncenseOfferingPanel instance;
  private Button2 backButton;
  private Texture2D backImage;
  private Texture2D backPressImage;
  private Texture2D bgImage;
  private Texture2D helpImage1;
  private Texture2D helpImage2;
  
  private Texture2D btnImage;
  private Texture2D btnImageDisabled;
  private Texture2D btnPressImage;
  private Texture2D itemBgImage, btnPressImageDisabled;
  private Texture2D dataBgImage, ybIcon, ylIcon;
  private HelpButton helpInfoPanel, helpPanel;
  private Button2 offerButton1, offerButton2, offerButton3;
  private SpriteAnimation effectAnim;
  /**
   * One paint is reused for every label, and draw sets its colour and size before each group of
   * text, so the order of those calls decides how each label looks.
   */
  private Paint textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
  
  /**
   * Offer chosen by a confirm callback (1, 2 or 3) just before sendOffer; the response listener
   * reads it to pick which cost to charge and which rewards to add.
   */
  int selectedLevel;
  
  /**
   * 0 means the widgets are not built yet, and draw then calls initWidgets, which sets it to 1;
   * getOrCreate puts it back to 0 on every open.
   */
  private byte state;
  
  /**
   * ids, names and extras are parallel arrays indexed by config row; each lookup finds the row
   * whose id matches and reads the same index here.
   */
  private static String[] names;
  private static String[] extras;
  private static int[] ids;
  /**
   * Per-row numbers from column 4, null when the cell is 0; element 1 is shown as the offer's cost
   * and is what is charged.
   */
  private static int[][] attrs;
  /**
   * Per-row pairs from column 5, null when the cell is 0; each pair is a type and an amount, and
   * the response listener handles types 1 and 2.
   */
  private static int[][][] bonuses;
  
  /**
   * Parses the tab-separated rows between the shangxiang: marker and end in the faction activity
   * resource; if no such table is found, the previously loaded data stays as it was.
   */
  public static void loadConfig()
  {
    String str = Tools.readTextResource("/data/factionactivity.txt");
    String[][] arrayOfString1 = Tools.parseStringTable(str, "shangxiang:", "end", null, "\t");
    if (arrayOfString1 != null)
    {
      // Old data is dropped first because ids, names and extras grow by appending and would
      // otherwise keep rows from an earlier load in front of the new ones.
      clearData();
      attrs = new int[arrayOfString1.length][];
      bonuses = new int[arrayOfString1.length][][];
      for (int i = 0; i < arrayOfString1.length; i++)
      {
        ids = Tools.appendInt(ids, Tools.parseInt(arrayOfString1[i][0]));
        names = Tools.appendString(names, arrayOfString1[i][1]);
        extras = Tools.appendString(extras, arrayOfString1[i][2]);
        // A cell of exactly 0 means no values, so that row's entry stays null and getAttrs or
        // getBonuses can return null even for a known id.
        if (!arrayOfString1[i][3].equals("0")) {
          attrs[i] = Tools.splitToInts(arrayOfString1[i][3], ",");
        }
        if (!arrayOfString1[i][4].equals("0")) {
          // The cell is split on | into rows and on commas within each row, giving one type and
          // amount pair per row.
          bonuses[i] = Tools.splitToIntTable(arrayOfString1[i][4], "|", ",");
        }
      }
    }
  }
  
  private static void clearData()
  {
    ids = null;
    names = null;
    extras = null;
    attrs = null;
    bonuses = null;
  }
  static final String TAG = IncenseOfferingPanel.class.getSimpleName() + " ";
  
  /**
   * Reuses the shared panel if there is one, and on every call makes it visible and not removed,
   * with state at 0; initWidgets loads only while bgImage is null, so a reused panel keeps its
   * textures.
   */
  public static IncenseOfferingPanel getOrCreate(Context context)
  {
    if (instance == null) {
      instance = new IncenseOfferingPanel(context);
    }
    instance.setRemoved(false);
    instance.setVisible(true);
    
    instance.state = ((byte) 0);
    
    return instance;
  }
  
  private IncenseOfferingPanel(Context context)
  {
    super(context);
    this.textPaint.setFakeBoldText(true);
  }
  
  /**
   * Finds the row whose id equals the argument and returns its name, or null when no row matches.
   */
  String getName(int gold)
  {
    int idx = CommonUtils.indexOfInt(ids, gold);
    return idx >= 0 ? names[idx] : null;
  }
  
  /**
   * Same id lookup as getName; the result is also null when that row's attrs cell was 0.
   */
  final int[] getAttrs(int gold)
  {
    int idx = CommonUtils.indexOfInt(ids, gold);
    return idx >= 0 ? attrs[idx] : null;
  }
  
  /**
   * Same id lookup as getName; the result is also null when that row's bonus cell was 0.
   */
  final int[][] getBonuses(int gold)
  {
    int idx = CommonUtils.indexOfInt(ids, gold);
    return idx >= 0 ? bonuses[idx] : null;
  }
  
  public static IncenseOfferingPanel getInstance()
  {
    return instance;
  }
  
  /**
   * Sets requesting before building the packet, so touches are blocked from this point; the packet
   * is command 1919 as a short, the session key as UTF (an empty string when none is set), and the
   * offer number as one byte.
   */
  final void sendOffer(int num)
  {
    try
    {
      this.requesting = true;
      
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(bos);
      
      dos.writeShort(1919);
      dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      
      dos.writeByte(num);
      String desc = "\u53d1\u9001\u4e0a\u9999 num = " + num;
      DebugLog.logCall(TAG, "sendShangxiang", desc);
      
      // The response goes to OfferResponseListener, which checks for the same 1919 code as act
      // before applying the offer.
      NetManager.send(1919, bos.toByteArray(), new OfferResponseListener(this), desc, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Fixed id used as the resource group for every texture and animation this panel loads; recycle
   * clears this group and its negative.
   */
  public static int getActivityId()
  {
    return 1557;
  }
  
  /**
   * Frees the shared panel through recycle, which also sets instance to null; if no panel exists,
   * nothing happens.
   */
  public static void releaseInstance()
  {
    if (instance != null) {
      instance.recycle();
    }
  }
  
  /**
   * Loads every texture and builds the buttons only while bgImage is null, then sets state to 1
   * whether or not anything was loaded.
   */
  private void initWidgets()
  {
    if (this.bgImage == null)
    {
      this.bgImage = ResourcePool.getTexture("/ui/sxbg01.jpg", getActivityId());
      
      this.itemBgImage = ResourcePool.getTexture("/ui/sxbg02.png", getActivityId());
      
      this.ylIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png", getActivityId());
      this.ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getActivityId());
      this.dataBgImage = ResourcePool.getTexture("/ui/menu_databg.png", getActivityId());
      
      this.backImage = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getActivityId());
      this.backPressImage = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getActivityId());
      
      this.effectAnim = new SpriteAnimation();
      this.effectAnim.loadData("/sys/sx_ef01.av", "pics", getActivityId());
      
      this.backButton = new Button2(getContext());
      this.backButton.setNormalBackground(this.backImage);
      this.backButton.setFocusBackground(this.backPressImage);
      this.backButton.setClickListener(new CloseClickListener5(this));
      
      this.helpImage1 = ResourcePool.getTexture("/ui/menu_help01.png", getActivityId());
      this.helpImage2 = ResourcePool.getTexture("/ui/menu_help02.png", getActivityId());
      this.helpPanel = new HelpButton(getContext());
      
      this.helpPanel.setImage(this.helpImage2);
      this.helpPanel.setTouchable(true);
      this.helpPanel.setClickListener(new OpenStoreListener(this));
      
      this.helpInfoPanel = new HelpButton(getContext());
      this.helpInfoPanel.setImage(this.helpImage1);
      
      this.btnImage = ResourcePool.getTexture("/btn/menu_btn01.png", getActivityId());
      // The extra true argument loads a second variant of the same image, used as the look of
      // offer buttons whose VIP privilege is 0.
      this.btnImageDisabled = ResourcePool.getTexture("/btn/menu_btn01.png", getActivityId(), true);
      this.btnPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getActivityId());
      this.btnPressImageDisabled = ResourcePool.getTexture("/btn/menu_btn01press.png", getActivityId(), true);
      
      this.offerButton1 = new Button2(getContext());
      this.offerButton1.setNormalBackground(this.btnImage);
      this.offerButton1.setFocusBackground(this.btnPressImage);
      
      this.offerButton1.setText("\u4e0a\u9999");
      this.offerButton1.setClickListener(new OfferClickListener1(this));
      
      // Offer 2 depends on VIP privilege 0 and offer 3 on privilege 1; the look is fixed here when
      // the panel is built, while the click listeners check the privilege again on each press.
      this.offerButton2 = new Button2(getContext());
      if (VipPayView.getVipPrivilege(0) == 0)
      {
        this.offerButton2.setNormalBackground(this.btnImageDisabled);
        this.offerButton2.setFocusBackground(this.btnPressImageDisabled);
      }
      else
      {
        this.offerButton2.setNormalBackground(this.btnImage);
        this.offerButton2.setFocusBackground(this.btnPressImage);
      }
      this.offerButton2.setText("\u4e0a\u9999");
      this.offerButton2.setClickListener(new OfferClickListener2(this));
      
      this.offerButton3 = new Button2(getContext());
      if (VipPayView.getVipPrivilege(1) == 0)
      {
        this.offerButton3.setNormalBackground(this.btnImageDisabled);
        this.offerButton3.setFocusBackground(this.btnPressImageDisabled);
      }
      else
      {
        this.offerButton3.setNormalBackground(this.btnImage);
        this.offerButton3.setFocusBackground(this.btnPressImage);
      }
      this.offerButton3.setText("\u4e0a\u9999");
      this.offerButton3.setClickListener(new OfferClickListener3(this));
    }
    this.state = 1;
  }
  
  @Override
  public void draw(GL10 gl)
  {
    // Nothing is drawn while the panel is hidden, and widgets are built on the first visible frame
    // after getOrCreate.
    if (!isShown()) {
      return;
    }
    if (this.state == 0) {
      initWidgets();
    }
    if (this.bgImage != null) {
      this.bgImage.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
    }
    // Places the back button inside the top-right of the centred background: view centre plus half
    // the background width, minus the button's getWidth2 and 12, and 17 below the background's top
    // edge.
    this.backButton.setPosition(GlDrawer.getViewWidth() / 2 + this.bgImage.getWidth() / 2 - this.backButton.getWidth2() - 12, GlDrawer.getViewHeight() / 2 - this.bgImage.getHeight() / 2 + 17);
    this.backButton.draw(gl);
    
    // The help button and the help info image share one position; the info image is drawn second,
    // on top.
    this.helpPanel.setPosition(GlDrawer.getViewWidth() - this.bgImage.getWidth() / 5 * 2 + 100, GlDrawer.getViewHeight() / 2 - this.bgImage.getHeight() / 2 + 17 + 4);
    
    this.helpPanel.draw(gl);
    
    this.helpInfoPanel.setPosition(GlDrawer.getViewWidth() - this.bgImage.getWidth() / 5 * 2 + 100, GlDrawer.getViewHeight() / 2 - this.bgImage.getHeight() / 2 + 17 + 4);
    
    this.helpInfoPanel.draw(gl);
    
    // Top bar: money icon at x 30, then a value box 6 further right with the money label centred
    // in it, then after a 9 gap the same icon-and-box pattern for gold.
    this.ylIcon.draw(gl, 30, 20, 20);
    int xx = 30 + this.ylIcon.getWidth() + 6;
    this.dataBgImage.draw(gl, xx, 20, 20);
    GameData.getInstance().moneyLabel.draw(gl, this.dataBgImage.getWidth() / 2 + xx, 20, 17);
    
    xx += this.dataBgImage.getWidth() + 9;
    this.ybIcon.draw(gl, xx, 20, 20);
    this.dataBgImage.draw(gl, xx + this.ybIcon.getWidth() + 6, 20, 20);
    GameData.getInstance().goldLabel.draw(gl, xx + this.ybIcon.getWidth() + this.dataBgImage.getWidth() / 2 + 6, 20, 17);
    if (this.state == 1)
    {
      // While offerLevel is 0, the three offers are laid out at x 115, 375 and 655, each with its
      // name, two bonus lines, an offer button and its cost.
      if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 0)
      {
        this.textPaint.setColor(-16777216);
        this.textPaint.setTextSize(18.0F);
        this.itemBgImage.draw(gl, 115, 285, 20);
        GlDrawer.getInstance(gl).drawText5(gl, getName(1), this.itemBgImage.getWidth() / 2 + 115, 300, 17, this.textPaint);
        this.textPaint.setColor(-872436);
        this.textPaint.setTextSize(16.0F);
        
        int[][] newResultList = getBonuses(1);
        // Bonus lines read pairs 0 and 1 by position, so each offer's bonus cell must hold at
        // least two pairs.
        GlDrawer.getInstance(gl).drawText4(gl, "\u58f0\u671b+" + newResultList[0][1], this.itemBgImage.getWidth() / 2 + 115, 330, -872436, -16777216, 17, this.textPaint);
        
        GlDrawer.getInstance(gl).drawText4(gl, "\u529f\u52cb+" + newResultList[1][1], this.itemBgImage.getWidth() / 2 + 115, 350, -872436, -16777216, 17, this.textPaint);
        
        this.offerButton1.setPosition(this.itemBgImage.getWidth() / 2 + 115 - this.offerButton1.getWidth2() / 2, 375);
        this.offerButton1.draw(gl);
        this.textPaint.setColor(-16777216);
        // Offer 1's cost is shown with the money icon, while offers 2 and 3 use the gold icon;
        // these match the balances the confirm callbacks check.
        GlDrawer.getInstance(gl).drawText5(gl, "\u8d39\u7528", 133, this.offerButton1.getHeight2() + 375 + 5, 20, this.textPaint);
        this.ylIcon.draw(gl, 165, this.offerButton1.getHeight2() + 378, 20);
        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder().append(getAttrs(1)[1]).toString(), this.ylIcon.getWidth() + 165, this.offerButton1.getHeight2() + 375 + 5, 20, this.textPaint);
        
        this.textPaint.setTextSize(18.0F);
        this.itemBgImage.draw(gl, 375, 285, 20);
        GlDrawer.getInstance(gl).drawText5(gl, getName(2), this.itemBgImage.getWidth() / 2 + 375, 300, 17, this.textPaint);
        this.textPaint.setColor(-872436);
        this.textPaint.setTextSize(16.0F);
        newResultList = getBonuses(2);
        GlDrawer.getInstance(gl).drawText4(gl, "\u58f0\u671b+" + newResultList[0][1], this.itemBgImage.getWidth() / 2 + 375, 330, -872436, -16777216, 17, this.textPaint);
        
        GlDrawer.getInstance(gl).drawText4(gl, "\u529f\u52cb+" + newResultList[1][1], this.itemBgImage.getWidth() / 2 + 375, 350, -872436, -16777216, 17, this.textPaint);
        
        this.offerButton2.setPosition(this.itemBgImage.getWidth() / 2 + 375 - this.offerButton2.getWidth2() / 2, 375);
        this.offerButton2.draw(gl);
        this.textPaint.setColor(-16777216);
        // For offers 2 and 3, the label ends left of a centred gold icon and the amount starts
        // right of it, at the same height as under offer 1.
        GlDrawer.getInstance(gl).drawText5(gl, "\u8d39\u7528", this.itemBgImage.getWidth() / 2 + 375 - this.ybIcon.getWidth() / 2 - 3, this.offerButton1.getHeight2() + 375 + 5, 24, this.textPaint);
        
        this.ybIcon.draw(gl, this.itemBgImage.getWidth() / 2 + 375, this.offerButton1.getHeight2() + 375 + 5, 17);
        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder().append(getAttrs(2)[1]).toString(), this.itemBgImage.getWidth() / 2 + 375 + 3 + this.ybIcon.getWidth() / 2, this.offerButton1.getHeight2() + 375 + 5, 20, this.textPaint);
        
        this.textPaint.setTextSize(18.0F);
        this.itemBgImage.draw(gl, 655, 285, 20);
        GlDrawer.getInstance(gl).drawText5(gl, getName(3), this.itemBgImage.getWidth() / 2 + 655, 300, 17, this.textPaint);
        this.textPaint.setColor(-872436);
        this.textPaint.setTextSize(16.0F);
        
        newResultList = getBonuses(3);
        GlDrawer.getInstance(gl).drawText4(gl, "\u58f0\u671b+" + newResultList[0][1], this.itemBgImage.getWidth() / 2 + 655, 330, -872436, -16777216, 17, this.textPaint);
        
        GlDrawer.getInstance(gl).drawText4(gl, "\u529f\u52cb+" + newResultList[1][1], this.itemBgImage.getWidth() / 2 + 655, 350, -872436, -16777216, 17, this.textPaint);
        
        this.offerButton3.setPosition(this.itemBgImage.getWidth() / 2 + 655 - this.offerButton3.getWidth2() / 2, 375);
        this.offerButton3.draw(gl);
        this.textPaint.setColor(-16777216);
        GlDrawer.getInstance(gl).drawText5(gl, "\u8d39\u7528", this.itemBgImage.getWidth() / 2 + 655 - this.ybIcon.getWidth() / 2 - 3, this.offerButton1.getHeight2() + 375 + 5, 24, this.textPaint);
        
        this.ybIcon.draw(gl, this.itemBgImage.getWidth() / 2 + 655, this.offerButton1.getHeight2() + 375 + 5, 17);
        GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder().append(getAttrs(3)[1]).toString(), this.itemBgImage.getWidth() / 2 + 655 + 3 + this.ybIcon.getWidth() / 2, this.offerButton1.getHeight2() + 375 + 5, 20, this.textPaint);
      }
      else
      {
        // Already offered today: play the effect over the chosen incense
        if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 1)
        {
          // Each offer level has its own fixed spot for the effect; any other nonzero offerLevel
          // draws no effect.
          this.effectAnim.setPosition(65, 345);
          this.effectAnim.draw(gl);
        }
        else if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 2)
        {
          this.effectAnim.setPosition(320, 330);
          this.effectAnim.draw(gl);
        }
        else if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 3)
        {
          this.effectAnim.setPosition(585, 305);
          this.effectAnim.draw(gl);
        }
        // The animation steps one frame every 8 scene frames counted by CityScene.frameCounter, so
        // it plays at an eighth of the draw rate.
        if (CityScene.frameCounter % 8 == 0) {
          this.effectAnim.advance(true);
        }
      }
    }
  }
  
  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    if (!isShown()) {
      return false;
    }
    if (this.requesting) {
      return true;
    }
    if ((this.backButton != null) && (this.backButton.onTouchEvent2(event))) {
      return true;
    }
    if ((this.helpPanel != null) && (this.helpPanel.onTouchEvent2(event))) {
      return true;
    }
    if (this.state == 1)
    {
      if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 0)
      {
        this.offerButton1.onTouchEvent2(event);
        this.offerButton2.onTouchEvent2(event);
        this.offerButton3.onTouchEvent2(event);
      }
    }
    return true;
  }
  
  @Override
  public void recycle()
  {
    App.getInstance().getGameView().clearGroup(getActivityId());
    App.getInstance().getGameView().clearGroup(-getActivityId());
    App.getInstance().getGameView().releaseTextures(getActivityId());
    App.getInstance().getGameView().releaseTextures(-getActivityId());
    
    instance = null;
  }
  
  @Override
  public void close()
  {
    // Works on the static instance, so it must run before recycle sets that to null; panelState 1
    // is handed back to the guild activity screen.
    instance.setRemoved(true);
    GuildActivityScreen.getSharedInstance().panelState = 1;
    recycle();
  }
}
