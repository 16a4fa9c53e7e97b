/*
 * Runs a singleton meridian screen: it draws one pulse marker per pulse down the left side, plus
 * the selected pulse's nine points on a circle with a skill orb at index 9, and it lets the player
 * select, activate and level points. Touches go through onTouchEvent2 to handlePointTap (markers)
 * and handlePulseTap (circle), which update the shared selection pulseIndex/pitchState. The
 * request methods send codes 1301, 1302 or 1303, each with a SkillResponseHandler, and set busy.
 * While state is 0 the next draw loads textures and computes the selection, then sets state to -1;
 * recycle sets it back to 0. effectState, scaleX/scaleY, effectPlaying and effectFading carry the
 * per-frame activation and skill-learning animations across draw calls.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Meridian;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

public class MeridianPanel
  extends Widget
{
  /**
   * Default typeface taken from the shared paint once; the circle labels switch to
   * Tools.getFontTypeface and restore this afterwards.
   */
  private Typeface typeface;
  
  /**
   * Draws the skill-learning overlay in two phases over many frames. While effectPlaying is set,
   * the sprite animation advances one frame every fourth draw; on its last frame the phase
   * switches to effectFading. While fading, the skill image rises 4 px per draw until effectY
   * reaches the y of circle point 0. For example, a start of 240 with a target of 120 ends after
   * 30 draws. At the end a message is shown and busy is released, either at once when locked or
   * later through effectStartTime, which draw checks.
   */
  private void drawUnlockEffect(GL10 gl, Meridian effect)
  {
    if (effect == null) {
      return;
    }
    // Dims the whole panel with a translucent full-size rectangle behind the effect.
    this.textRenderer.drawRect(gl, getX(), getY(), getWidth2(), getHeight2(), -1627389952, true, 1);
    // Loaded once per effect; draw nulls effectImage when a new point-8 activation starts, so the
    // next skill's image is fetched.
    if (this.effectImage == null) {
      this.effectImage = ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(effect.getBaseAttr()), getWindowId());
    }
    this.effectImage.draw(gl, getX() + getWidth2() / 2, getY() + this.effectY, 3);
    if (this.effectPlaying)
    {
      if (this.animation != null)
      {
        this.animation.setPosition(getX() + getWidth2() / 2, getY() + getHeight2() / 2);
        this.animation.draw(gl);
        // Slows the sprite to a quarter of the frame rate; it is still drawn every frame.
        if (CityScene.frameCounter % 4 == 0) {
          this.animation.advance(true);
        }
        // Frame is reset to 0 so the next effect starts from the beginning.
        if (this.animation.getFrame() >= this.animation.getCurrentFrameCount() - 1)
        {
          this.effectPlaying = false;
          this.effectFading = true;
          this.animation.setFrame(0);
        }
      }
    }
    else if ((this.effectFading) && 
      (CityScene.frameCounter % 1 == 0))
    {
      // Moves the skill image up 4 px per draw toward the circle's first point.
      this.effectY -= 4;
      if (this.effectY <= this.pulsePoints[0][1])
      {
        DialogUtil.showMessage("经脉", "习得绝招 <0xff9afc00>" + effect.getDescription() + "</>", null, 10);
        
        // Puts effectY back to the vertical centre, the start position used by draw when the next
        // effect begins.
        this.effectY = (getHeight2() / 2);
        this.effectFading = false;
        // In locked mode busy is released immediately; otherwise draw releases it 1750 ms after
        // effectStartTime.
        if (this.locked) {
          this.busy = false;
        } else {
          this.effectStartTime = System.currentTimeMillis();
        }
      }
    }
  }
  
  private Texture2D helpIcon;
  private Texture2D helpIconAlt;
  int pressState;
  /**
   * Singleton created by getInstance and dropped by release.
   */
  public static MeridianPanel instance;
  /**
   * Help icon alpha, swept between 25 and 255 in steps of 10 each draw.
   */
  private int alpha = 255;
  private Texture2D slotNormalImage;
  private Texture2D slotLitImage;
  private Texture2D slotSelectedImage;
  /**
   * Rotation of the selection rings, decreased by 4 degrees at each ring drawn and wrapped from 0
   * back to 360; both the marker ring and the circle ring step it, so it turns 8 degrees per frame
   * when both are drawn.
   */
  private float angle = 360.0F;
  /**
   * Scale of the selected circle point during effectState 1 or 2, kept between 0.1 and 1.0 in
   * steps of 0.05.
   */
  private double scaleX = 1.0D;
  private double scaleY = 1.0D;
  /**
   * One name image per pulse (eight loaded), drawn for pulseIndex at the circle centre.
   */
  private Texture2D[] nameImages;
  /**
   * Locked or unlocked marker image per pulse, refreshed by updateSelection(false).
   */
  private Texture2D[] pointImages;
  /**
   * One image per circle point, nine in all, filled by updateSlotImages.
   */
  private Texture2D[] slotImages;
  private Texture2D optionOkImage;
  private Texture2D optionNoImage;
  private Texture2D backgroundImage;
  private Texture2D orbImageAlt;
  private Texture2D orbImage;
  private Texture2D arrowImage;
  /**
   * Vertical offset of the hint arrow; it moves 1 px every third frame between -2 and 2, and
   * bobDirection says whether it is falling.
   */
  private int bobOffset;
  private boolean bobDirection;
  Texture2D skillListBg;
  private Texture2D switchButtonImage;
  private Button2 closeButton;
  private ItemList skillList;
  Button2 backButton;
  Button2 switchButton;
  Button2 levelUpButton;
  /**
   * Top-left corner of the background, which is centred in the GL view; every hit box and draw
   * position is offset from it.
   */
  private int originX;
  private int originY;
  /**
   * A nonzero flashColor makes the soul value blend toward it for flashDuration draws (24), after
   * which flashColor goes back to 0.
   */
  private int flashDuration = 24;
  public int flashColor = 0;
  private int flashTimer = 0;
  
  /**
   * Returns the singleton, building it on first use. If the screen was already loaded (state !=
   * 0), it reselects the first pulse that still needs work. Pulse 0 is chosen when it is not
   * activated. Otherwise it takes the first pulse i whose predecessor is activated and whose point
   * 0 is unleveled. If the predecessor's point 8 is leveled, it selects pulse i at point 0;
   * otherwise it selects the predecessor at its first unleveled point that follows a leveled one.
   * If nothing matches, the previous selection is kept.
   */
  public static MeridianPanel getInstance(Context c)
  {
    if (instance == null) {
      instance = new MeridianPanel(c);
    }
    if (instance.state != 0)
    {
      // select the first pulse and point that still wait for activation
      for (int i = 0; (instance.pulses != null) && (i < instance.pulses.length); i++) {
        if ((i == 0) && 
          (!instance.pulses[0].isActivated()))
        {
          instance.pulseIndex = i;
          instance.pitchState = 0;
          break;
        }
        if ((i > 0) && (instance.pulses[(i - 1)].isActivated()) && (instance.pulses[i].getLevel(0) <= 0))
        {
          if (instance.pulses[(i - 1)].getLevel(8) > 0)
          {
            instance.pulseIndex = i;
            instance.pitchState = 0;
            break;
          }
          // Example: pulse 0 has points 0 to 3 leveled and pulse 1 has none; l=4 has level(3) > 0
          // and level(4) <= 0, so pulse 0, point 4 is selected.
          for (int l = 0; l < 9; l++) {
            if ((l == 0) && 
              (instance.pulses[(i - 1)].getLevel(l) <= 0))
            {
              instance.pulseIndex = (i - 1);
              instance.pitchState = l;
              break;
            }
            if ((l != 0) && 
              (instance.pulses[(i - 1)].getLevel(l - 1) > 0) && (instance.pulses[(i - 1)].getLevel(l) <= 0))
            {
              instance.pulseIndex = (i - 1);
              instance.pitchState = l;
              break;
            }
          }
          // Stops at the first qualifying pulse, even if the inner scan found no point.
          break;
        }
      }
      // Uses pulseIndex from the scan or from the previous session; the switch button gets the
      // level-up tiled textures when the level cost or soul threshold is not met.
      if ((instance.pulses[instance.pulseIndex].getCost() > instance.player.getLevel()) || (instance.pulses[instance.pulseIndex].getThreshold() > GameData.getInstance().getSoulValue()))
      {
        instance.switchButton.setNormalBackground(instance.levelUpNormalTiled);
        instance.switchButton.setFocusBackground(instance.levelUpPressTiled);
      }
      // Slot images must follow the new pulseIndex before the next draw.
      instance.updateSlotImages(instance.pulseIndex);
    }
    instance.setRemoved(false);
    instance.setVisible(true);
    return instance;
  }
  
  /**
   * Shared paint for all text; the size is reset to 15 after each larger label.
   */
  Paint paint;
  /**
   * Level checks use roles[0], while the pulses come from the role at GameData.roleIndex.
   */
  Partner2 player;
  Meridian[] pulses;
  private Context context3;
  
  /**
   * Private; it is only reached through getInstance. state 0 makes the first draw load all
   * resources, because textures and the GlDrawer need the GL context that draw provides.
   */
  private MeridianPanel(Context context)
  {
    super(context);
    this.context3 = context;
    setRemoved(false);
    setVisible(true);
    this.paint = CommonUtils.createPaint();
    this.paint.setAntiAlias(true);
    this.paint.setFakeBoldText(true);
    this.paint.setTextSize(15.0F);
    if (this.typeface == null) {
      this.typeface = this.paint.getTypeface();
    }
    this.player = GameData.getInstance().roles[0];
    this.pulses = GameData.getInstance().roles[GameData.roleIndex].meridians;
    
    this.viewState = 0;
    this.state = 0;
  }
  
  /**
   * Asks to switch the active skill to entry pos. The packet holds the act code 1303 as a short,
   * the session key as UTF (empty when null) and pos as one byte. busy is set first, so touches
   * are swallowed until something clears it.
   */
  void switchSkill(int pos)
  {
    try
    {
      this.busy = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream dout = new DataOutputStream(bytes);
      
      dout.writeShort(1303);
      dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      dout.writeByte(pos);
      NetManager.send(1303, bytes.toByteArray(), new SkillResponseHandler(this), "发送经脉请求--->切换技能 act = 1303 经脉编号：" + pos, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Every texture of this screen is registered under this id, so recycle can release them
   * together.
   */
  public static int getWindowId()
  {
    return 1007;
  }
  
  /**
   * 0 is the main view; 2 shows the skill-switch overlay drawn by drawSwitchButton.
   */
  int viewState;
  /**
   * Only drops the static reference; a later getInstance builds a fresh panel in state 0.
   */
  public static void release()
  {
    if (instance != null)
    {
      instance = null;
    }
  }
  
  /**
   * 0 means resources must be (re)loaded on the next draw; draw sets -1 after loading.
   */
  public int state;
  
  /**
   * Loads every texture and the sprite animation for this window, then fixes the layout. The
   * layout covers the marker positions, the panel size and origin taken from the background, and
   * the ten circle positions, followed by buttons and listeners. It runs on each draw while state
   * is 0, so after recycle it rebuilds everything, including new buttons.
   */
  private void loadImages()
  {
    this.backIcon = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getWindowId());
    this.backPressIcon = ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getWindowId());
    this.menuButton = ResourcePool.getTexture("/btn/menu_btn01.png", getWindowId());
    this.menuButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getWindowId());
    
    this.switchButtonIcon = ResourcePool.getTexture("/btn/menu_btn_act.png", getWindowId());
    this.switchButtonPress = ResourcePool.getTexture("/btn/menu_btn_actpress.png", getWindowId());
    this.switchNormalTiled = ResourcePool.getTexture("/btn/menu_btn_act.png", getWindowId(), true);
    this.switchPressTiled = ResourcePool.getTexture("/btn/menu_btn_actpress.png", getWindowId(), true);
    this.levelUpNormal = ResourcePool.getTexture("/btn/menu_btn_upd02.png", getWindowId());
    this.levelUpNormalTiled = ResourcePool.getTexture("/btn/menu_btn_upd02.png", getWindowId(), true);
    this.levelUpPress = ResourcePool.getTexture("/btn/menu_btn_upd02press.png", getWindowId());
    this.levelUpPressTiled = ResourcePool.getTexture("/btn/menu_btn_upd02press.png", getWindowId(), true);
    this.orbImage = ResourcePool.getTexture("/ui/menu_mer_ball06.png", getWindowId());
    this.orbImageAlt = ResourcePool.getTexture("/ui/menu_mer_ball07.png", getWindowId());
    this.closeIcon = ResourcePool.getTexture("/btn/menu_close.png", getWindowId());
    this.closePressIcon = ResourcePool.getTexture("/btn/menu_closepress.png", getWindowId());
    
    // The background depends on the current role's profession; its size becomes the panel size and
    // origin below.
    this.jmbgImage = ResourcePool.getTexture("/ui/jmbg0" + GameData.getInstance().roles[GameData.roleIndex].getProfession() + ".jpg", getWindowId());
    this.selectionRing = ResourcePool.getTexture("/ui/menu_mer_on.png", getWindowId());
    this.helpIcon = ResourcePool.getTexture("/ui/menu_help02.png", getWindowId());
    this.helpIconAlt = ResourcePool.getTexture("/ui/menu_help01.png", getWindowId());
    this.pointLockedImage = ResourcePool.getTexture("/ui/menu_mer_point02.png", getWindowId());
    
    this.pointUnlockedImage = ResourcePool.getTexture("/ui/menu_mer_point01.png", getWindowId());
    this.slotNormalImage = ResourcePool.getTexture("/ui/menu_mer_ball03.png", getWindowId());
    this.slotLitImage = ResourcePool.getTexture("/ui/menu_mer_ball02.png", getWindowId());
    this.slotSelectedImage = ResourcePool.getTexture("/ui/menu_mer_ball01.png", getWindowId());
    this.arrowImage = ResourcePool.getTexture("/ui/login_arw.png", getWindowId());
    
    this.optionOkImage = ResourcePool.getTexture("/ui/menu_opt01.png", getWindowId());
    this.optionNoImage = ResourcePool.getTexture("/ui/menu_opt02.png", getWindowId());
    this.skillListBg = ResourcePool.getTexture("/ui/menu_jmbg01.png", getWindowId());
    
    this.backgroundImage = ResourcePool.getTexture("/ui/menu_bg33.png", getWindowId());
    // The overlay frame in view 2 reuses the same texture as backgroundImage.
    this.switchButtonImage = this.backgroundImage;
    
    this.animation = new SpriteAnimation();
    this.animation.loadData("/sys/menuef02.av", "pics", getWindowId());
    
    this.nameImages = new Texture2D[8];
    // Builds the name paths menu_mer_name01 to menu_mer_name08.
    for (int i = 0; i < 8; i++) {
      this.nameImages[i] = ResourcePool.getTexture("/ui/menu_mer_name0" + (i + 1) + ".png", getWindowId());
    }
    // These arrays are allocated once and reused across reloads.
    if (this.slotImages == null) {
      this.slotImages = new Texture2D[9];
    }
    if (this.pointImages == null) {
      this.pointImages = new Texture2D[8];
    }
    // fixed positions of the pulse markers on the left side
    this.pointPoints = ((int[][])Array.newInstance(Integer.TYPE, new int[] { this.pulses.length, 2 }));
    for (int j = 0; (this.pointPoints != null) && (j < this.pointPoints.length); j++)
    {
      if (j == 0)
      {
        this.pointPoints[j][0] = 116;
        this.pointPoints[j][1] = 55;
      }
      if (j == 1)
      {
        this.pointPoints[j][0] = 80;
        this.pointPoints[j][1] = 105;
      }
      if (j == 2)
      {
        this.pointPoints[j][0] = 116;
        this.pointPoints[j][1] = 168;
      }
      if (j == 3)
      {
        this.pointPoints[j][0] = 108;
        this.pointPoints[j][1] = 224;
      }
      if (j == 4)
      {
        this.pointPoints[j][0] = 75;
        this.pointPoints[j][1] = 265;
      }
      if (j == 5)
      {
        this.pointPoints[j][0] = 144;
        this.pointPoints[j][1] = 315;
      }
      if (j == 6)
      {
        this.pointPoints[j][0] = 88;
        this.pointPoints[j][1] = 353;
      }
      if (j == 7)
      {
        this.pointPoints[j][0] = 132;
        this.pointPoints[j][1] = 425;
      }
    }
    // Centres the background; for example, a view 854 wide with an 800-wide image gives originX
    // 27.
    this.originX = ((GlDrawer.getViewWidth() - this.jmbgImage.getWidth()) / 2);
    this.originY = ((GlDrawer.getViewHeight() - this.jmbgImage.getHeight()) / 2);
    
    setSize(this.jmbgImage.getWidth(), this.jmbgImage.getHeight());
    setPosition(this.originX, this.originY);
    
    // pulsePoints, like pointPoints, hold offsets relative to the background.
    this.pulsePoints = CommonUtils.buildPoints(400, 258, 150, 270, 360, 10);
    // reverse the direction of the circle, keeping the first point in place
    for (int i = 0; (this.pulsePoints != null) && (i < this.pulsePoints.length); i++) {
      if ((i > 0) && (i < 5))
      {
        int x = this.pulsePoints[i][0];
        int y = this.pulsePoints[i][1];
        this.pulsePoints[i][0] = this.pulsePoints[(this.pulsePoints.length - i)][0];
        this.pulsePoints[i][1] = this.pulsePoints[(this.pulsePoints.length - i)][1];
        this.pulsePoints[(this.pulsePoints.length - i)][0] = x;
        this.pulsePoints[(this.pulsePoints.length - i)][1] = y;
      }
    }
    // the first point becomes the last one (the skill orb)
    int[][] newPulsePoints = (int[][])Array.newInstance(Integer.TYPE, new int[] { 10, 2 });
    for (int j = 0; (this.pulsePoints != null) && (j < this.pulsePoints.length); j++) {
      if (j == 0) {
        newPulsePoints[9] = this.pulsePoints[j];
      } else {
        newPulsePoints[(j - 1)] = this.pulsePoints[j];
      }
    }
    this.pulsePoints = newPulsePoints;
    
    // Buttons are built after their textures are loaded above, and listeners are bound only once
    // the buttons exist.
    initButtons();
    bindListeners();
  }
  
  /**
   * Builds the back, activate (switch), level-up and close buttons, each with its normal and
   * pressed texture.
   */
  private void initButtons()
  {
    this.backButton = CommonUtils.createLabelAt(this.context3, this.backButton, "", this.backIcon, this.backPressIcon);
    
    this.switchButton = CommonUtils.createLabelAt(this.context3, this.switchButton, "", this.switchButtonIcon, this.switchButtonPress);
    
    this.levelUpButton = CommonUtils.createLabelAt(this.context3, this.levelUpButton, "", this.levelUpNormal, this.levelUpPress);
    
    this.closeButton = CommonUtils.createLabelAt(getContext(), this.closeButton, "", this.closeIcon, this.closePressIcon);
  }
  
  /**
   * Each listener receives this panel; null checks skip buttons that were not created.
   */
  private void bindListeners()
  {
    if (this.closeButton != null) {
      this.closeButton.setClickListener(new ResetStateListener(this));
    }
    if (this.backButton != null) {
      this.backButton.setClickListener(new CloseDialogListener3(this));
    }
    if (this.switchButton != null) {
      this.switchButton.setClickListener(new ActivateMeridianListener(this));
    }
    if (this.levelUpButton != null) {
      this.levelUpButton.setClickListener(new UpgradeMeridianListener(this));
    }
  }
  
  /**
   * Marks pulses as activated on the client. Pulse 0 opens once its cost is within the player
   * level. Pulse i opens once point 8 of pulse i-1 has a level, with no cost check. Each newly
   * opened pulse becomes pulseIndex, and pulses after the first also show a congratulation
   * message. Only pulses that are not yet activated are touched, so repeated calls do not repeat
   * messages.
   */
  private void unlockAvailablePulses()
  {
    for (int i = 0; i < instance.pulses.length; i++)
    {
      if ((i == 0) && 
        (instance.pulses[0].getCost() <= instance.player.getLevel()) && (!instance.pulses[0].isActivated()))
      {
        instance.pulses[0].setActivated(true);
        this.pulseIndex = i;
      }
      if ((i > 0) && (instance.pulses[(i - 1)].getLevel(8) > 0) && (!instance.pulses[i].isActivated()))
      {
        this.pulseIndex = i;
        instance.pulses[i].setActivated(true);
        DialogUtil.showMessage("经脉", "恭喜您， " + this.pulses[i].getName() + " 已成功开启", null, 9);
      }
    }
  }
  
  /**
   * Rebuilds the skill list on every load, with one SkillEntryView per pulse (its base attribute,
   * description and id). It is sized one background wide plus 10 px and four backgrounds tall plus
   * 18 px, so about four entries are visible at a time.
   */
  private void initSkillList()
  {
    this.skillList = new ItemList(this.context3);
    for (int i = 0; (this.pulses != null) && (i < this.pulses.length); i++)
    {
      SkillEntryView view = new SkillEntryView(this, getContext(), this.pulses[i].getBaseAttr(), this.pulses[i].getDescription(), this.pulses[i].getId());
      
      this.skillList.addChild(view);
    }
    this.skillList.setSize(this.skillListBg.getWidth() + 10, this.skillListBg.getHeight() * 4 + 18);
    this.skillList.setSpacing(5);
    this.skillList.setOrientation(0);
    this.skillList.setScrollPolicy(0);
  }
  
  /**
   * Requests the pulse data: act code 1301 as a short followed by the session key. busy stays set
   * until something clears it.
   */
  final void requestPulseList()
  {
    try
    {
      this.busy = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream dout = new DataOutputStream(bytes);
      
      dout.writeShort(1301);
      dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      NetManager.send(1301, bytes.toByteArray(), new SkillResponseHandler(this), "发送经脉请求 act = " + 1301, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Levels the selected point locally and reports its new level. The level-up button is switched
   * to its tiled textures first, and the slot images are refreshed for the new level.
   */
  final void levelUpPulse()
  {
    this.levelUpButton.setFocusBackground(this.levelUpPressTiled);
    this.levelUpButton.setNormalBackground(this.levelUpNormalTiled);
    
    DebugLog.logVerbose("经脉", "升级间隔 " + this.pulses[this.pulseIndex].getDuration(this.pitchState));
    this.pulses[this.pulseIndex].levelUp(this.pitchState);
    
    DialogUtil.showMessage("经脉", this.pulses[this.pulseIndex].getName() + this.pulses[this.pulseIndex].getEffectLabel(this.pitchState) + "穴 升到 " + this.pulses[this.pulseIndex].getLevel(this.pitchState) + " 级", null);
    
    updateSelection(true);
    updateSlotImages(this.pulseIndex);
    
    DebugLog.logVerbose("经脉", "curPulseIndex 2  = " + this.pulseIndex);
  }
  
  /**
   * Obtained from the GL instance on the first loading draw.
   */
  GlDrawer textRenderer;
  private boolean pulseAlphaUp;
  private Texture2D backIcon;
  private Texture2D backPressIcon;
  Texture2D menuButton;
  Texture2D menuButtonPressed;
  private Texture2D closeIcon;
  private Texture2D closePressIcon;
  private Texture2D selectionRing;
  private Texture2D pointLockedImage;
  private Texture2D pointUnlockedImage;
  private Texture2D switchButtonIcon;
  private Texture2D switchButtonPress;
  private Texture2D switchNormalTiled;
  private Texture2D switchPressTiled;
  private Texture2D levelUpNormal;
  private Texture2D levelUpPress;
  private Texture2D levelUpNormalTiled;
  private Texture2D levelUpPressTiled;
  private Texture2D tipText;
  /**
   * Ten circle offsets from the origin: nine points, then the orb at index 9.
   */
  private int[][] pulsePoints;
  private int[][] pointPoints;
  private Texture2D effectImage;
  /**
   * 0 is idle; 1 runs the activation shrink-and-grow, which levels the point or starts the skill
   * effect; 2 runs the same shrink-and-grow without changing anything. effectGrowing gives the
   * current direction.
   */
  int effectState;
  private boolean effectGrowing;
  /**
   * Press and release times; a tap held longer than 1000 ms is ignored.
   */
  private long pulseTouchDownTime;
  private long pulseTouchUpTime;
  private long pointTouchDownTime;
  private long pointTouchUpTime;
  /**
   * pulseIndex selects the pulse; pitchState selects its point, from 0 to 8.
   */
  int pulseIndex;
  int pitchState;
  /**
   * Top-left of the help icon, recomputed on each draw and used by the next touch.
   */
  private int helpX;
  private int helpY;
  private Texture2D jmbgImage;
  /**
   * While set, onTouchEvent2 consumes every event without acting.
   */
  boolean busy;
  private long effectStartTime;
  private SpriteAnimation animation;
  private boolean effectPlaying;
  private boolean effectFading;
  /**
   * When set, the back, activate, level-up and help controls and marker taps are ignored, and
   * guide arrows are drawn.
   */
  boolean locked;
  /**
   * Shows the guide arrow at marker 1 while pulse 0 is selected; tapping an activated marker
   * clears it.
   */
  boolean hintVisible;
  boolean guidePending;
  /**
   * Separate press flags for the marker column (pulseTaped) and the circle (pulseTouched).
   */
  boolean pulseTaped;
  boolean pulseTouched;
  int effectY;
  
  /**
   * With quick false, the method refreshes the marker images and picks the selection; with quick
   * true it changes nothing. The pulse becomes the last activated one in the chain: the last
   * marker's pulse if that one is activated, otherwise the activated pulse just before the first
   * unactivated one. For example, with pulses 0 to 2 activated and 3 not, pulseIndex becomes 2;
   * with none activated it is unchanged. The point becomes the first unleveled point after a
   * leveled one if the pulse is started but not complete, otherwise 0.
   */
  private void updateSelection(boolean quick)
  {
    if ((instance.pulses == null) || (this.pointImages == null)) {
      return;
    }
    if (!quick)
    {
      // Assumes at least as many pulses as marker images, since pulses[i] is read for each marker.
      for (int i = 0; (this.pointImages != null) && (i < this.pointImages.length); i++)
      {
        if (this.pulses[i].isActivated()) {
          this.pointImages[i] = this.pointUnlockedImage;
        } else {
          this.pointImages[i] = this.pointLockedImage;
        }
        if (i != 0)
        {
          if (this.pulses[(this.pointImages.length - 1)].isActivated())
          {
            this.pulseIndex = this.pointImages.length - 1;
          }
          else if ((this.pulses[(i - 1)].isActivated()) && (!this.pulses[i].isActivated()))
          {
            this.pulseIndex = i - 1;
          }
        }
      }
    }
    if (!quick)
    {
      Meridian curPulse = this.pulses[this.pulseIndex];
      for (int pointIndex = 0; pointIndex < this.slotImages.length; pointIndex++) {
        // Example: levels [3,2,0,...] with point 8 at 0 gives pitchState 2; an untouched pulse or
        // a finished one (point 8 leveled) gives 0.
        if ((curPulse.getLevel(0) > 0) && (curPulse.getLevel(this.slotImages.length - 1) <= 0))
        {
          if ((pointIndex > 0) && (curPulse.getLevel(pointIndex) <= 0) && (curPulse.getLevel(pointIndex - 1) > 0))
          {
            this.pitchState = pointIndex;
            break;
          }
        }
        else
        {
          this.pitchState = 0;
          break;
        }
      }
    }
  }
  
  /**
   * Handles touches in a fixed order; the first handler that accepts the event wins. busy swallows
   * the event, while a hidden panel or a different function menu scene returns false. View 0 tries
   * back, activate and level-up, then help on release, then the marker column, then the circle.
   * View 2 tries close, then the skill list. Anything left over is still consumed by the final
   * return true, so touches never pass through the open panel.
   */
  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    
    // The circle area is 467 by 367 px; pitchRect below is the 100-px-wide marker column on the
    // left.
    Rect rect = new Rect(this.originX + 216, this.originY + 75, this.originX + 683, this.originY + 442);
    
    Rect pitchRect = new Rect(this.originX + 57, this.originY + 33, this.originX + 157, this.originY + 444);
    if (this.busy) {
      return true;
    }
    if (!isShown()) {
      return false;
    }
    if (FunctionMenu.sceneId != 7) {
      return false;
    }
    if (this.viewState == 0)
    {
      if ((!this.locked) && (this.backButton != null) && (this.backButton.onTouchEvent2(event))) {
        return true;
      }
      if ((!this.locked) && (this.switchButton != null) && (this.switchButton.isShown()) && (this.switchButton.onTouchEvent2(event))) {
        return true;
      }
      if ((!this.locked) && (this.levelUpButton != null) && (this.levelUpButton.isShown()) && (this.levelUpButton.onTouchEvent2(event))) {
        return true;
      }
      // Action 1 is ACTION_UP, so help opens on release inside the icon's last drawn bounds.
      if ((!this.locked) && (event.getAction() == 1))
      {
        if ((x >= this.helpX) && (x <= this.helpX + this.helpIcon.getWidth()) && (y >= this.helpY) && (y <= this.helpY + this.helpIcon.getHeight()))
        {
          App.getInstance().getGameView().showHelp(GameData.getInstance().getHelpTitle(17), GameData.getInstance().getHelpText(17));
          
          return true;
        }
      }
      if ((!this.locked) && (pitchRect.contains(x, y)) && (handlePointTap(event))) {
        return true;
      }
      // Circle taps are not blocked by locked here; handlePulseTap ignores point changes when
      // locked but still opens the skill overlay from the orb.
      if ((rect.contains(x, y)) && (handlePulseTap(event))) {
        return true;
      }
    }
    else if (this.viewState == 2)
    {
      if ((!this.locked) && (this.closeButton != null) && (this.closeButton.onTouchEvent2(event))) {
        return true;
      }
      // Drag is re-enabled or disabled after each accepted list touch, according to locked.
      if ((this.skillList != null) && 
        (Tools.rectIntersects(x, y, 0, 0, this.skillList.getX(), this.skillList.getY(), this.skillList.getWidth2(), this.skillList.getHeight2())) && 
        (this.skillList.onTouchEvent2(event)))
      {
        if (this.locked) {
          this.skillList.setEnableDrag(false);
        } else {
          this.skillList.setEnableDrag(true);
        }
        return true;
      }
    }
    return true;
  }
  
  /**
   * Turns a press and release shorter than a second into a tap on one of the ten circle positions.
   * Each hit box is the size of slotLitImage, centred on the point. A point is selectable when it
   * is leveled or is the next one after a leveled point. Point 0 needs the selected pulse to be
   * pulse 0, or the previous pulse to be complete. The orb switches to view 2. Afterwards the
   * level-up textures show whether an upgrade is possible now.
   */
  private boolean handlePulseTap(MotionEvent event)
  {
    // Action 0 is ACTION_DOWN; it records the press even if the release later misses every point.
    if (event.getAction() == 0)
    {
      this.pulseTouched = true;
      this.pulseTouchDownTime = System.currentTimeMillis();
    }
    if ((event.getAction() != 1) || (!this.pulseTouched)) {
      return false;
    }
    int x = (int)event.getX();
    int y = (int)event.getY();
    
    this.pulseTouchUpTime = System.currentTimeMillis();
    if (this.pulseTouchUpTime - this.pulseTouchDownTime > 1000L) {
      return false;
    }
    for (int i = 0; (this.pulsePoints != null) && (i < this.pulsePoints.length); i++)
    {
      int minX = this.originX + this.pulsePoints[i][0] - this.slotLitImage.getWidth() / 2;
      int maxX = this.originX + this.pulsePoints[i][0] + this.slotLitImage.getWidth() / 2;
      int minY = this.originY + this.pulsePoints[i][1] - this.slotLitImage.getHeight() / 2;
      int maxY = this.originY + this.pulsePoints[i][1] + this.slotLitImage.getHeight() / 2;
      if ((x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY))
      {
        if (i < 9)
        {
          if (!this.locked)
          {
            if (i <= 0)
            {
              if (this.pulseIndex == 0) {
                this.pitchState = i;
              } else if (this.pulses[(this.pulseIndex - 1)].getLevel(8) > 0) {
                this.pitchState = i;
              }
            }
            else if ((this.pulses[this.pulseIndex].getLevel(i - 1) <= 0) && (this.pulses[this.pulseIndex].getLevel(i) <= 0))
            {
              for (int k = 0; k < i; k++) {
                if (this.pulses[this.pulseIndex].getLevel(k) < 1)
                {
                  DialogUtil.showMessage("经脉", this.pulses[this.pulseIndex].getEffectLabel(k) + "未激活", null);
                  break;
                }
              }
            }
            else
            {
              this.pitchState = i;
            }
            // Normal textures only when the selected point is below max level and the upgrade
            // timer has finished; otherwise the tiled variants are used.
            if ((this.pulses[this.pulseIndex].getLevel(this.pitchState) != this.pulses[this.pulseIndex].getMaxLevel()) && (GameData.getInstance().upgradeTimer.isFinished()))
            {
              this.levelUpButton.setNormalBackground(this.levelUpNormal);
              this.levelUpButton.setFocusBackground(this.levelUpPress);
            }
            else
            {
              this.levelUpButton.setNormalBackground(this.levelUpNormalTiled);
              this.levelUpButton.setFocusBackground(this.levelUpPressTiled);
            }
            updateSlotImages(this.pulseIndex);
          }
        }
        else
        {
          // Only index 9, the orb, reaches here; it opens the skill-switch overlay.
          this.viewState = 2;
        }
        // The press flag is cleared only on a hit, so a release that misses leaves it set.
        this.pulseTouched = false;
        
        return true;
      }
    }
    return false;
  }
  
  /**
   * Same tap detection as handlePulseTap, for the pulse markers. Tapping a pulse that is not
   * activated first reruns unlockAvailablePulses and updateSelection, which may open it. An
   * activated pulse becomes selected and its point is chosen as follows: 0 when point 0 is
   * unleveled or point 8 is leveled; otherwise the first unleveled point after a leveled one. For
   * example, levels [1,1,1,0,...] select point 3. A pulse that is still closed shows a not-open
   * message.
   */
  private boolean handlePointTap(MotionEvent event)
  {
    if (event.getAction() == 0)
    {
      this.pulseTaped = true;
      this.pointTouchDownTime = System.currentTimeMillis();
    }
    if ((event.getAction() != 1) || (!this.pulseTaped)) {
      return false;
    }
    int x = (int)event.getX();
    int y = (int)event.getY();
    
    this.pointTouchUpTime = System.currentTimeMillis();
    if (this.pointTouchUpTime - this.pointTouchDownTime > 1000L) {
      return false;
    }
    for (int i = 0; (this.pointPoints != null) && (i < this.pointPoints.length); i++)
    {
      int minX = this.originX + this.pointPoints[i][0] - this.slotLitImage.getWidth() / 2;
      int maxX = this.originX + this.pointPoints[i][0] + this.slotLitImage.getWidth() / 2;
      int minY = this.originY + this.pointPoints[i][1] - this.slotLitImage.getHeight() / 2;
      int maxY = this.originY + this.pointPoints[i][1] + this.slotLitImage.getHeight() / 2;
      if ((x >= minX) && (x <= maxX) && (y >= minY) && (y <= maxY))
      {
        DebugLog.logVerbose("经脉", "点经脉 i = " + i + "      " + GameData.getInstance().roles[GameData.roleIndex].meridians[i].getName());
        if (!this.pulses[i].isActivated())
        {
          unlockAvailablePulses();
          updateSelection(false);
        }
        if (this.pulses[i].isActivated())
        {
          int j;
          this.pulseIndex = i;
          for (j = 0; j < 9; j++)
          {
            if ((j == 0) && (this.pulses[i].getLevel(j) == 0))
            {
              this.pitchState = 0;
              
              break;
            }
            if ((j == 8) && (this.pulses[i].getLevel(j) > 0))
            {
              this.pitchState = 0;
              
              break;
            }
            if ((j != 0) && (this.pulses[i].getLevel(j - 1) > 0) && (this.pulses[i].getLevel(j) <= 0))
            {
              this.pitchState = j;
              
              break;
            }
          }
          updateSlotImages(i);
          if (this.hintVisible) {
            this.hintVisible = false;
          }
        }
        else
        {
          DialogUtil.showMessage("经脉", 
            GameData.getInstance().roles[GameData.roleIndex].meridians[i].getName() + " 未开启", null);
        }
        this.pulseTaped = false;
        
        return true;
      }
    }
    return false;
  }
  
  /**
   * Lights each leveled point and also the first unleveled point right after a leveled one,
   * marking the next point to activate. For example, levels [2,1,0,0,...] light slots 0 to 2 and
   * leave 3 to 8 normal. Point 0 is lit only once it has a level.
   */
  private void updateSlotImages(int pulseIndex)
  {
    if ((this.slotImages == null) || (this.pulses == null)) {
      return;
    }
    Meridian curPulse = this.pulses[pulseIndex];
    for (int i = 0; i < this.slotImages.length; i++) {
      if (curPulse.getLevel(i) > 0) {
        this.slotImages[i] = this.slotLitImage;
      } else if ((i != 0) && (curPulse.getLevel(i - 1) > 0) && (curPulse.getLevel(i) <= 0)) {
        this.slotImages[i] = this.slotLitImage;
      } else {
        this.slotImages[i] = this.slotNormalImage;
      }
    }
  }
  
  /**
   * Requests activation of point pitch on pulse selectedPulse: act code 1302 as a short, then the
   * session key, then both indices as single bytes, of which writeByte keeps only the low 8 bits.
   */
  final void sendPulseRequest(int selectedPulse, int pitch)
  {
    DebugLog.logVerbose("经脉", "职业编号：" + (int)GameData.getInstance().roles[GameData.roleIndex].getProfession() + "经脉编号：" + selectedPulse + "穴位编号：" + pitch);
    try
    {
      this.busy = true;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream dout = new DataOutputStream(bytes);
      
      dout.writeShort(1302);
      
      dout.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      dout.writeByte(selectedPulse);
      dout.writeByte(pitch);
      NetManager.send(1302, bytes.toByteArray(), new SkillResponseHandler(this), "发送经脉请求 act = " + 1302 + " pulseNum = " + selectedPulse + " pointNum = " + pitch, true);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Draws the view-2 overlay: a centred frame with its title 17 px below the top, the close button
   * at the frame's top-right corner, and the skill list at offset (158, 118) from the panel.
   */
  private void drawSwitchButton(GL10 gl)
  {
    if (this.switchButtonImage == null) {
      return;
    }
    int x = getX() + (getWidth2() - this.switchButtonImage.getWidth()) / 2;
    int y = getY() + (getHeight2() - this.switchButtonImage.getHeight()) / 2;
    this.switchButtonImage.draw(gl, x, y, 20);
    this.textRenderer.drawText4(gl, "切换绝招", x + this.switchButtonImage.getWidth() / 2, y + 17, 
      -1393348, -16777216, 1, 3, this.paint);
    if (this.closeButton != null)
    {
      this.closeButton.setPosition(this.switchButtonImage.getWidth() + x - this.closeIcon.getWidth(), y);
      this.closeButton.draw(gl);
    }
    if (this.skillList != null)
    {
      this.skillList.setPosition(getX() + 158, getY() + 118);
      this.skillList.draw(gl);
    }
  }
  
  /**
   * While state is 0, one draw does the loading. It gets the renderer, rereads the role's pulses,
   * loads images and picks the selection. It also sets button textures and builds the tip text and
   * skill list; on that frame only the background is drawn. Every later draw with state -1 paints
   * the full screen and steps all animations by one frame, so animation speed follows the frame
   * rate.
   */
  @Override
  public void draw(GL10 gl)
  {
    if (!isShown()) {
      return;
    }
    if (this.state == 0)
    {
      if (this.textRenderer == null) {
        this.textRenderer = GlDrawer.getInstance(gl);
      }
      // Reread so that a change of GameData.roleIndex is picked up on reload.
      this.pulses = GameData.getInstance().roles[GameData.roleIndex].meridians;
      loadImages();
      this.jmbgImage.draw(gl, this.originX, this.originY, 20);
      unlockAvailablePulses();
      updateSelection(false);
      updateSlotImages(this.pulseIndex);
      if ((this.pulses[this.pulseIndex].getCost() > this.player.getLevel()) || (this.pulses[this.pulseIndex].getThreshold() > GameData.getInstance().getSoulValue()))
      {
        this.switchButton.setNormalBackground(this.switchNormalTiled);
        this.switchButton.setFocusBackground(this.switchPressTiled);
      }
      // Tiled level-up textures while the upgrade timer runs or the selected point is at level 9.
      if ((this.levelUpButton != null) && ((!GameData.getInstance().upgradeTimer.isFinished()) || (this.pulses[this.pulseIndex].getLevel(this.pitchState) == 9)))
      {
        this.levelUpButton.setNormalBackground(this.levelUpNormalTiled);
        this.levelUpButton.setFocusBackground(this.levelUpPressTiled);
      }
      // Kept across draws; recycle nulls it so that it is recreated after reload.
      if (this.tipText == null) {
        this.tipText = GlDrawer.createStrokedText("点我", -9758963, -5741, 1, 255, this.paint, getWindowId());
      }
      initSkillList();
      this.state = -1;
    }
    else if (this.state < 0)
    {
      if (this.jmbgImage == null)
      {
        // Reloads the background and back icon if they were released while the panel stayed in
        // state -1.
        this.jmbgImage = ResourcePool.getTexture("/ui/jmbg0" + GameData.getInstance().roles[GameData.roleIndex].getProfession() + ".jpg", getWindowId());
        this.backIcon = ResourcePool.getTexture("/btn/menu_btn_rtn.png", getWindowId());
      }
      if (this.jmbgImage != null) {
        this.jmbgImage.draw(gl, this.originX, this.originY, 20);
      }
      // Header line: once points 0 and 8 are both leveled, it shows either that the pulse's skill
      // is in use (the role's skillNum equals its base attribute) or a switch prompt. Before that,
      // it names point 8 and the skill it teaches.
      if ((this.pulses != null) && (this.pulses[this.pulseIndex] != null))
      {
        if ((this.pulses[this.pulseIndex].getLevel(0) > 0) && (this.pulses[this.pulseIndex].getLevel(8) > 0)) {
          if (GameData.getInstance().roles[GameData.roleIndex].skillNum == this.pulses[this.pulseIndex].getBaseAttr()) {
            this.textRenderer.drawText4(gl, new StringBuilder("已启用").append(this.pulses[this.pulseIndex].getDescription()).append(",点此可切换主角绝招").toString(), getX() + 400, getY() + 30, -331462, -16777216, 17, this.paint);
          } else {
            this.textRenderer.drawText4(gl, "切换主角绝招", getX() + 400, getY() + 30, -331462, -16777216, 17, this.paint);
          }
        } else {
          this.textRenderer.drawText4(gl, "激活 " + this.pulses[this.pulseIndex].getEffectLabel(8) + " 穴可习得 " + this.pulses[this.pulseIndex].getDescription(), getX() + 400, getY() + 30, -331462, -16777216, 17, this.paint);
        }
      }
      this.arrowImage.draw(gl, getX() + 400, getY() + 51 + this.bobOffset, 17);
      if (CityScene.frameCounter % 3 == 0) {
        // Changes the offset by 1 px every third frame and reverses at +2 and -2, a five-pixel
        // bob.
        if (!this.bobDirection)
        {
          this.bobOffset += 1;
          if (this.bobOffset >= 2) {
            this.bobDirection = true;
          }
        }
        else
        {
          this.bobOffset -= 1;
          if (this.bobOffset <= -2) {
            this.bobDirection = false;
          }
        }
      }
      int x1 = this.originX + 236;
      int y1 = this.originY + 35;
      int clr = -256;
      // Blends the soul value colour toward flashColor for 24 draws, then returns to the base
      // colour.
      if (this.flashColor != 0)
      {
        this.flashTimer += 1;
        clr = CommonUtils.pickColor(-256, this.flashColor);
        if (this.flashTimer >= this.flashDuration)
        {
          this.flashTimer = 0;
          this.flashColor = 0;
        }
      }
      this.paint.setColor(clr);
      
      // The soul value is drawn in the shortened number format at panel offset (690, 87).
      this.textRenderer.drawText5(gl, new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long)GameData.getInstance().getSoulValue()))).toString(), 
        getX() + 690, getY() + 87, 3, this.paint);
      
      int x = this.originX + 587;
      int y = this.originY + 39;
      if (this.helpIcon != null)
      {
        // The help icon fades in and out through alpha, and helpIconAlt is drawn on top at full
        // opacity. helpX/helpY convert the centre anchor into a top-left for hit testing.
        this.helpIcon.drawPart(gl, 0, 0, this.helpIcon.getWidth(), this.helpIcon.getHeight(), 0, 
          x, y, 3, this.alpha, 1.0D, 1.0D);
        
        this.helpX = (x - this.helpIcon.getWidth() / 2);
        this.helpY = (y - this.helpIcon.getHeight() / 2);
        if (this.pulseAlphaUp)
        {
          this.alpha += 10;
          if (this.alpha >= 255) {
            this.pulseAlphaUp = false;
          }
        }
        else
        {
          this.alpha -= 10;
          if (this.alpha <= 25) {
            this.pulseAlphaUp = true;
          }
        }
      }
      if (this.helpIconAlt != null) {
        this.helpIconAlt.draw(gl, x, y, 3);
      }
      // Back button placed 21 px inside the right edge and 17 px below the top.
      int closeX = this.originX + getWidth2() - 21 - this.backIcon.getWidth();
      int closeY = this.originY + 17;
      if (this.backButton != null)
      {
        this.backButton.setPosition(closeX, closeY);
        this.backButton.draw(gl);
      }
      this.nameImages[this.pulseIndex].draw(gl, this.originX + 401, this.originY + 258, 3);
      // Draws every marker, with a rotating ring around the selected pulse. While pulse 0 is
      // selected and hintVisible is set, a guide arrow points at marker 1.
      if ((this.pointImages != null) && (this.pointPoints != null))
      {
        for (int i = 0; i < this.pointImages.length; i++)
        {
          if (this.pointImages[i] != null) {
            this.pointImages[i].draw(gl, this.originX + this.pointPoints[i][0], this.originY + this.pointPoints[i][1], 3);
          }
          if ((this.selectionRing != null) && (this.pulseIndex == i))
          {
            this.selectionRing.drawPartRotated(gl, 0, 0, this.selectionRing.getWidth(), this.selectionRing.getHeight(), 0, this.originX + this.pointPoints[i][0], this.originY + this.pointPoints[i][1], 3, 255, 1.0D, 1.0D, (int)this.angle);
            
            this.angle -= 4.0F;
            if (this.angle <= 0.0F) {
              this.angle = 360.0F;
            }
            if ((i == 0) && (this.hintVisible) && (this.viewState != 2)) {
              TeachGuide.drawArrow(gl, 4, this.originX + this.pointPoints[(i + 1)][0] - this.selectionRing.getWidth() / 2, this.originY + this.pointPoints[(i + 1)][1] - this.selectionRing.getHeight() / 2, this.selectionRing.getWidth(), this.selectionRing.getHeight(), this.tipText);
            }
          }
        }
      }
      this.paint.setColor(-1);
      this.paint.setTextSize(17.0F);
      // Width of a fixed two-character sample plus 3 px; the "Lv." text is placed that far right
      // of the point label.
      int nameLength = Tools.measureText(this.paint, "天突") + 3;
      
      int fontHeight = this.originY + 115 + Tools.getFontHeight(this.paint);
      
      this.textRenderer.drawText5(gl, new StringBuilder(String.valueOf(this.pulses[this.pulseIndex].getEffectLabel(this.pitchState))).toString(), this.originX + 630, 
        fontHeight, 36, this.paint);
      
      this.paint.setTextSize(15.0F);
      this.textRenderer.drawText5(gl, " Lv." + this.pulses[this.pulseIndex].getLevel(this.pitchState), this.originX + 630 + nameLength, fontHeight, 36, this.paint);
      
      this.paint.setTextSize(15.0F);
      
      int fontHeight2 = Tools.getFontHeight(this.paint);
      int textY = this.originY + 160;
      int textX = this.originX + 630;
      // An unleveled point shows "--" for now and its effect at level 1. A leveled point shows its
      // effect at the current and next level, and a line is skipped when describeEffect returns
      // null. Each drawn line moves textY down by the font height plus 10.
      if (this.pulses[this.pulseIndex].getLevel(this.pitchState) <= 0)
      {
        if (this.pulses[this.pulseIndex].describeEffect(this.pitchState, 1) != null)
        {
          this.paint.setColor(-1);
          this.textRenderer.drawText5(gl, "当    前  --", textX, textY, 20, this.paint);
          
          textY += fontHeight2 + 10;
          this.paint.setColor(-789201);
          this.textRenderer.drawText5(gl, "激活后  " + this.pulses[this.pulseIndex].describeEffect(this.pitchState, 1), textX, textY, 20, this.paint);
          
          textY += fontHeight2 + 10;
        }
      }
      else
      {
        if (this.pulses[this.pulseIndex].describeEffect(this.pitchState, this.pulses[this.pulseIndex].getLevel(this.pitchState)) != null)
        {
          this.paint.setColor(-1);
          this.textRenderer.drawText5(gl, "当    前  " + this.pulses[this.pulseIndex].describeEffect(this.pitchState, this.pulses[this.pulseIndex].getLevel(this.pitchState)), textX, textY, 20, this.paint);
          
          textY += fontHeight2 + 10;
        }
        if (this.pulses[this.pulseIndex].describeEffect(this.pitchState, this.pulses[this.pulseIndex].getLevel(this.pitchState) + 1) != null)
        {
          this.paint.setColor(-789201);
          this.textRenderer.drawText5(gl, "下一级  " + this.pulses[this.pulseIndex].describeEffect(this.pitchState, this.pulses[this.pulseIndex].getLevel(this.pitchState) + 1), textX, textY, 20, this.paint);
          
          textY += fontHeight2 + 10;
        }
      }
      if ((this.pulses[this.pulseIndex].getLevel(this.pitchState) > 0) && (this.pulses[this.pulseIndex].getLevel(this.pitchState) < this.pulses[this.pulseIndex].getMaxLevel()))
      {
        // The duration is divided by 60 and shown in whole minutes; for example, 5400 shows 90.
        this.textRenderer.drawText5(gl, "升级将冷却：" + this.pulses[this.pulseIndex].getDuration(this.pitchState) / 60L + "分钟", textX, textY, 20, this.paint);
        
        textY += fontHeight2 + 10;
      }
      else if (this.pulses[this.pulseIndex].getLevel(this.pitchState) == this.pulses[this.pulseIndex].getMaxLevel())
      {
        this.paint.setColor(-262144);
        this.textRenderer.drawText4(gl, new StringBuilder(String.valueOf(this.pulses[this.pulseIndex].getEffectLabel(this.pitchState))).append("穴 已升到顶峰").toString(), textX, textY, -262144, -16777216, 20, this.paint);
        
        textY += fontHeight2 + 10;
      }
      // Activation conditions appear only for an unleveled point. The soul threshold and the
      // required level each get an ok or a no icon, and the colour depends on whether the player
      // meets it. lineY ends below the last line drawn, where the cooldown text goes.
      int popupY = getY() + 240;
      Texture2D icon;
      if (GameData.getInstance().getSoulValue() >= this.pulses[this.pulseIndex].getThreshold())
      {
        this.paint.setColor(-1);
        icon = this.optionOkImage;
      }
      else
      {
        this.paint.setColor(-262144);
        icon = this.optionNoImage;
      }
      int lineY;
      if ((icon != null) && (this.pulses[this.pulseIndex].getLevel(this.pitchState) == 0))
      {
        this.textRenderer.drawText5(gl, "激活条件", getX() + 630, popupY, 20, this.paint);
        
        // The icon row starts two icon heights plus 4 px below the heading; a 20-px icon gives
        // popupY + 44.
        int iconY = popupY + (icon.getHeight() * 2 + 4);
        icon.draw(gl, this.originX + 630, iconY, 36);
        
        int nextX = this.originX + 630 + icon.getWidth() + 8;
        
        this.textRenderer.drawText5(gl, "武魂  " + this.pulses[this.pulseIndex].getThreshold(), nextX, iconY - icon.getHeight() / 2, 6, this.paint);
        
        lineY = iconY + 10;
        int pp = this.originX + 630;
        Texture2D levelIcon;
        if (this.player.getLevel() >= this.pulses[this.pulseIndex].getCost())
        {
          levelIcon = this.optionOkImage;
          this.paint.setColor(-1);
        }
        else
        {
          this.paint.setColor(-262144);
          levelIcon = this.optionNoImage;
        }
        if (levelIcon != null)
        {
          levelIcon.draw(gl, pp, lineY, 20);
          
          int levelX = pp + (icon.getWidth() + 8);
          int levelY = lineY + icon.getHeight() / 2;
          this.textRenderer.drawText5(gl, "等级  " + this.pulses[this.pulseIndex].getCost(), levelX, levelY, 6, this.paint);
          lineY = levelY + (icon.getHeight() / 2 + 20);
        }
      }
      else
      {
        // With no condition block, the cooldown text goes one text line below popupY.
        lineY = popupY + (Tools.getFontHeight(this.paint) + 10);
      }
      this.paint.setColor(-262144);
      
      int px = this.originX + 630;
      int pcx = this.originX + 635 + this.switchButtonIcon.getWidth() / 2;
      // The cooldown countdown is shown whenever the upgrade timer is running, whatever point is
      // selected.
      if (!GameData.getInstance().upgradeTimer.isFinished())
      {
        this.paint.setColor(-262144);
        
        CommonUtils.drawGlTextScaled(gl, "升级冷却时间： " + GameData.getInstance().upgradeTimer.getTimeText(0), pcx, lineY, -65536, -16777216, 33, this.paint);
      }
      // An unleveled point shows the activate button and a leveled one the level-up button; both
      // take the same position. Pressed textures are used only when the action is possible;
      // otherwise the tiled textures are used.
      if (this.pulses[this.pulseIndex].getLevel(this.pitchState) <= 0)
      {
        this.levelUpButton.setVisible(false);
        this.switchButton.setVisible(true);
        if ((this.pulses[this.pulseIndex].getCost() <= this.player.getLevel()) && (this.pulses[this.pulseIndex].getThreshold() <= GameData.getInstance().getSoulValue()))
        {
          this.switchButton.setNormalBackground(this.switchButtonIcon);
          this.switchButton.setFocusBackground(this.switchButtonPress);
        }
        else
        {
          this.switchButton.setNormalBackground(this.switchNormalTiled);
          this.switchButton.setFocusBackground(this.switchNormalTiled);
        }
      }
      else
      {
        this.levelUpButton.setVisible(true);
        this.switchButton.setVisible(false);
        if ((GameData.getInstance().upgradeTimer.isFinished()) && (this.pulses[this.pulseIndex].getLevel(this.pitchState) < this.pulses[this.pulseIndex].getMaxLevel()))
        {
          this.levelUpButton.setFocusBackground(this.levelUpPress);
          this.levelUpButton.setNormalBackground(this.levelUpNormal);
        }
        else
        {
          this.levelUpButton.setFocusBackground(this.levelUpPressTiled);
          this.levelUpButton.setNormalBackground(this.levelUpNormalTiled);
        }
      }
      if ((this.switchButton != null) && (this.switchButton.isShown()))
      {
        this.switchButton.setPosition(this.originX + 635, this.originY + 360);
        this.switchButton.draw(gl);
      }
      if ((this.levelUpButton != null) && (this.levelUpButton.isShown()))
      {
        int px2 = this.originX + 695 - this.levelUpNormal.getWidth() / 2;
        int py2 = this.originY + 395 - this.levelUpNormal.getHeight() / 2;
        this.levelUpButton.setPosition(this.originX + 635, this.originY + 360);
        this.levelUpButton.draw(gl);
      }
      if ((this.pulsePoints != null) && (this.slotImages != null))
      {
        // Index 9 draws the orb: orbImage once point 8 is leveled, orbImageAlt before that. A ring
        // marks the orb when the role's skillNum equals this pulse's base attribute, and in locked
        // mode a guide arrow is drawn while no effect runs. Indices 0 to 8 draw the points.
        for (int i = 0; i < this.pulsePoints.length; i++)
        {
          Texture2D img = null;
          if (i >= 9)
          {
            if ((this.pulses != null) && (this.pulses[this.pulseIndex] != null))
            {
              if (this.pulses[this.pulseIndex].getLevel(8) > 0) {
                this.orbImage.draw(gl, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3);
              } else {
                this.orbImageAlt.draw(gl, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3);
              }
              if (GameData.getInstance().roles[GameData.roleIndex].skillNum == this.pulses[this.pulseIndex].getBaseAttr()) {
                this.selectionRing.drawPartRotated(gl, 0, 0, this.selectionRing.getWidth(), this.selectionRing.getHeight(), 0, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3, 255, 1.0D, 1.0D, (int)this.angle);
              }
            }
            if ((this.effectState == 0) && (this.locked) && (this.viewState != 2) && (!this.effectPlaying) && (!this.effectFading)) {
              TeachGuide.drawArrow(gl, 1, getX() + 368, getY() + 92, this.selectionRing.getWidth(), this.selectionRing.getHeight(), this.tipText);
            }
          }
          else
          {
            if (i != this.pitchState)
            {
              if (this.pulses[this.pulseIndex].getLevel(i) > 0) {
                img = this.slotLitImage;
              } else {
                img = this.slotNormalImage;
              }
              // While growing back, the point just before the selection scales with it; after
              // activation, updateSelection has moved the selection one point on, so this is the
              // point that was just activated.
              if ((i == this.pitchState - 1) && (this.effectState == 1) && (this.effectGrowing)) {
                img.drawPart(gl, 0, 0, img.getWidth(), img.getHeight(), 0, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3, 255, this.scaleX, this.scaleY);
              } else {
                img.draw(gl, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3);
              }
            }
            else
            {
              // The selected point always uses slotSelectedImage at the current scale; the effect
              // below changes that scale by 0.05 per frame.
              this.slotSelectedImage.drawPart(gl, 0, 0, this.slotSelectedImage.getWidth(), this.slotSelectedImage.getHeight(), 0, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3, 255, this.scaleX, this.scaleY);
              if (this.effectState == 1)
              {
                if (this.effectGrowing)
                {
                  this.scaleX += 0.05D;
                  this.scaleY += 0.05D;
                  if (this.scaleX >= 1.0D)
                  {
                    this.scaleX = 1.0D;
                    this.scaleY = 1.0D;
                    this.effectGrowing = false;
                    this.effectState = 0;
                    if (this.busy) {
                      this.busy = false;
                    }
                  }
                }
                else
                {
                  // Shrinking from 1.0 to 0.1 takes about 18 frames, and the activation below
                  // happens at the smallest size.
                  this.scaleX -= 0.05D;
                  this.scaleY -= 0.05D;
                  if (this.scaleX <= 0.1D) {
                    // For points 0 to 7 the point is leveled on the client if still at 0, a
                    // message is shown, and the marker flash starts. The selection is then
                    // recomputed, and the new point grows back to full size. At full size,
                    // effectState returns to 0 and busy is cleared.
                    if (this.pitchState != 8)
                    {
                      this.scaleX = 0.1D;
                      this.scaleY = 0.1D;
                      this.effectGrowing = true;
                      if (this.pulses[this.pulseIndex].getLevel(this.pitchState) == 0) {
                        this.pulses[this.pulseIndex].levelUp(this.pitchState);
                      }
                      if (this.pitchState == 8) {
                        DialogUtil.showMessage("经脉", new StringBuilder(String.valueOf(this.pulses[this.pulseIndex].getName())).append("的").append(this.pulses[this.pulseIndex].getEffectLabel(this.pitchState)).append("穴成功激活").append("成功习得 ").append(this.pulses[this.pulseIndex].getDescription()).toString(), null, 12);
                      } else {
                        DialogUtil.showMessage("经脉", this.pulses[this.pulseIndex].getName() + " 的 " + this.pulses[this.pulseIndex].getEffectLabel(this.pitchState) + "穴 成功激活", null, 9);
                      }
                      // Restarts the upgrade timer with 0 when pulse 0 has just reached point 0 at
                      // level 1 with point 1 still unleveled, that is, right after the very first
                      // activation.
                      if ((GameData.getInstance().upgradeTimer != null) && (this.pulses[0].getLevel(0) == 1) && (this.pulses[0].getLevel(1) <= 0)) {
                        GameData.getInstance().upgradeTimer.restart(0L);
                      }
                      this.flashColor = -1;
                      updateSelection(false);
                      updateSlotImages(this.pulseIndex);
                      
                      TeachGuide.checkTrigger(8, 0, 0);
                    }
                    else
                    {
                      // last point: activate it and start the skill learning effect
                      if (this.pulses[this.pulseIndex].getLevel(this.pitchState) == 0)
                      {
                        this.pulses[this.pulseIndex].levelUp(this.pitchState);
                        DialogUtil.showMessage("经脉", this.pulses[this.pulseIndex].getName() + " 的 " + this.pulses[this.pulseIndex].getEffectLabel(this.pitchState) + "穴 成功激活", null, 9);
                        this.flashColor = -1;
                      }
                      this.effectPlaying = true;
                      if (this.effectImage != null) {
                        this.effectImage = null;
                      }
                      this.scaleX = 1.0D;
                      this.scaleY = 1.0D;
                      this.effectY = (getHeight2() / 2);
                      
                      this.effectState = 0;
                    }
                  }
                }
              }
              else if (this.effectState == 2)
              {
                // Runs the same shrink-and-grow as effectState 1, but levels nothing and leaves
                // busy as it is.
                if (this.effectGrowing)
                {
                  this.scaleX += 0.05D;
                  this.scaleY += 0.05D;
                  if (this.scaleX >= 1.0D)
                  {
                    this.scaleX = 1.0D;
                    this.scaleY = 1.0D;
                    this.effectGrowing = false;
                    this.effectState = 0;
                  }
                }
                else
                {
                  this.scaleX -= 0.05D;
                  this.scaleY -= 0.05D;
                  if (this.scaleX <= 0.1D)
                  {
                    this.scaleX = 0.1D;
                    this.scaleY = 0.1D;
                    this.effectGrowing = true;
                  }
                }
              }
            }
            // Disables the activate and level-up buttons while any effect runs. The check repeats
            // for each point, so the buttons are re-enabled on the first draw after effectState
            // returns to 0.
            if (this.effectState != 0)
            {
              if (this.switchButton != null) {
                this.switchButton.setEnabled(false);
              }
              if (this.levelUpButton != null) {
                this.levelUpButton.setEnabled(false);
              }
            }
            else
            {
              if (this.switchButton != null) {
                this.switchButton.setEnabled(true);
              }
              if (this.levelUpButton != null) {
                this.levelUpButton.setEnabled(true);
              }
            }
            this.paint.setTypeface(Tools.getFontTypeface());
            // Unleveled points that are not next in line get one colour; leveled points and the
            // next point to activate share another.
            if (this.pulses[this.pulseIndex].getLevel(i) == 0)
            {
              if ((i != 0) && (this.pulses[this.pulseIndex].getLevel(i - 1) > 0)) {
                this.paint.setColor(-771);
              } else {
                this.paint.setColor(-4661768);
              }
            }
            else {
              this.paint.setColor(-771);
            }
            // The selected point gets a rotating ring and a larger stroked label; other labels are
            // drawn at 17 pt.
            if (this.pitchState == i)
            {
              this.selectionRing.drawPartRotated(gl, 0, 0, this.selectionRing.getWidth(), this.selectionRing.getHeight(), 0, this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3, 255, 1.0D, 1.0D, (int)this.angle);
              
              this.angle -= 4.0F;
              if (this.angle <= 0.0F) {
                this.angle = 360.0F;
              }
              this.paint.setTextSize(24.0F);
              
              this.textRenderer.drawText4(gl, this.pulses[this.pulseIndex].getEffectLabel(i), this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], -467095, -10012125, 3, this.paint);
            }
            else
            {
              this.paint.setTextSize(17.0F);
              this.textRenderer.drawText5(gl, this.pulses[this.pulseIndex].getEffectLabel(i), this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1], 3, this.paint);
            }
            this.paint.setTextSize(15.0F);
            this.paint.setTypeface(this.typeface);
            // Shows the level under each leveled point, provided the pulse is activated or the
            // previous pulse is complete.
            if (((this.pulses[this.pulseIndex].isActivated()) || ((this.pulseIndex != 0) && (this.pulses[(this.pulseIndex - 1)].isActivated()) && (this.pulses[(this.pulseIndex - 1)].getLevel(8) > 0))) && (i >= 0) && (this.pulses[this.pulseIndex].getLevel(i) > 0)) {
              this.textRenderer.drawText5(gl, "Lv." + this.pulses[this.pulseIndex].getLevel(i), this.originX + this.pulsePoints[i][0], this.originY + this.pulsePoints[i][1] + Tools.getFontHeight(this.paint) + 2, 3, this.paint);
            }
          }
        }
      }
      // The overlay is drawn after the circle so it covers it; in locked mode a guide arrow points
      // into the list.
      if (this.viewState == 2)
      {
        drawSwitchButton(gl);
        if (this.locked)
        {
          TeachGuide.drawArrow(gl, 1, getX() + 492, getY() + 124, this.selectionRing.getWidth(), this.selectionRing.getHeight(), this.tipText);
        }
      }
      // The skill effect is drawn last, on top of the overlay and the circle.
      if ((this.effectFading) || (this.effectPlaying)) {
        drawUnlockEffect(gl, this.pulses[this.pulseIndex]);
      }
      // After a non-locked skill effect ends, busy is held for another 1750 ms; then the guide
      // trigger fires and touches are accepted again.
      if ((this.viewState != 2) && (this.effectStartTime > 0L) && (!this.locked))
      {
        long delta = System.currentTimeMillis() - this.effectStartTime;
        if (delta > 1750L)
        {
          TeachGuide.checkTrigger(8, 0, 0);
          
          this.busy = false;
          this.effectStartTime = 0L;
        }
      }
    }
  }
  
  /**
   * Releases every texture registered under this window id and puts state back to 0, so the next
   * draw reloads everything, including buttons and the skill list.
   */
  @Override
  public void recycle()
  {
    App.getInstance().getGameView().releaseTextures(getWindowId());
    this.tipText = null;
    this.state = 0;
  }
  
  /**
   * Hides the singleton without dropping it: it restores the function menu scene from getGravity,
   * deselects menu entry 7, releases the textures and asks the menu to refresh. A later
   * getInstance shows the same panel again.
   */
  @Override
  public void close()
  {
    instance.setRemoved(true);
    FunctionMenu.sceneId = getGravity();
    FunctionMenu.getInstance().setFunctionSelected(7, false);
    
    recycle();
    FunctionMenu.needsRefresh = true;
  }
}
