/*
 * Shows the current role's mount in a single shared OpenGL panel. show() creates or revives that
 * one instance, and the first draw() while visible loads textures, centers the panel and builds
 * the star row and buttons. After that, each frame draws the two balances, the mount's name, type,
 * animation, stats and the feed or advance cost. The buttons hand clicks to listener objects that
 * get this panel, and sendRequest1601/1602/1604 post a command through NetManager and set
 * requestPending, which makes onTouchEvent2 ignore input. close() marks the panel removed and
 * calls recycle(), which frees the background and clears the singleton.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MountData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.khronos.opengles.GL10;

public class MountPanel extends Widget
{
   /**
    * The single panel returned by show(); recycle() sets it to null so the next show() builds a
    * fresh panel.
    */
   public static MountPanel instance;
   /**
    * Loading stage: 0 means textures and buttons are not loaded yet, and 1 means draw() renders
    * the panel; draw() moves it from 0 to 1 on the GL thread.
    */
   private int state;
   Context context2;
   private Texture2D panelBg;
   private Texture2D btnNormal;
   private Texture2D btnNormalSelected;
   private Texture2D btnPressed;
   private Texture2D btnPressedSelected;
   Texture2D closeImage;
   Texture2D closePressImage;
   private Texture2D helpImage;
   private Texture2D helpPressImage;
   private Texture2D ingotIcon;
   private Texture2D xianDouIcon;
   private Texture2D dataBg;
   private Texture2D titleImage;
   private Texture2D starIcon;
   private Texture2D starIconLit;
   private Texture2D optionIconA;
   private Texture2D optionIconB;
   Texture2D[] starImages;
   /**
    * Top-left corner of the centered panel, set in loadImages; the balance bar, close and help
    * buttons are laid out from it.
    */
   private int posX;
   private int posY;
   Texture2D background;
   private MountPanel2 dialog;
   private GlDrawer textRenderer;
   private Paint paint;
   /**
    * Alpha that bounces between 10 and 255 in steps of 10 each frame, with pulseUp giving the
    * direction.
    */
   private int pulseAlpha = 255;
   private boolean pulseUp;
   /**
    * View mode: 1 draws the panel and routes touches to its buttons; 2 also draws the panel but
    * overlays dialog and sends touches only to it; other values draw nothing.
    */
   public int mode;
   /**
    * While true, onTouchEvent2 consumes every touch without passing it on; each sendRequest method
    * sets it before sending.
    */
   boolean requestPending;
   public String label;
   private Button2 feedButton;
   Button2 upgradeButton;
   private HelpButton helpButton;
   TextButton rideButton;
   public boolean dirty;
   private Button2 closeButton;
   /**
    * Number of frames a balance flash lasts before flashCounter resets it.
    */
   private int flashDuration = 24;
   /**
    * When nonzero, the hammer balance text is drawn in a colour from CommonUtils.pickColor with
    * this value instead of the default -256; flashTicksB does the same for the mountStuff balance.
    */
   public int flashTicksA = 0;
   int flashTicksB;
   /**
    * Frame count shared by both flashes; if both are active, it goes up twice per frame, so each
    * flash ends sooner.
    */
   private int flashCounter = 0;
   /**
    * Set from outside to make the next draw() call onRefresh() once.
    */
   boolean needsRefresh;
   /**
    * When true, the next frame runs refreshButtonStates() and then clears the flag; draw() sets it
    * right after loading.
    */
   boolean needsStatRefresh;
   SpriteAnimation mountAnimation;


   /**
    * Private so instances come only from show(); mode starts at 1 and state at 0, so nothing is
    * loaded until the first draw.
    */
   private MountPanel(Context context)
   {
      super(context);
      this.context2 = context;
      // Debug output of the current role's movement step, truncated to int.
      DebugLog.print("人物移动速度 =" + (int)GameData.getInstance().roles[GameData.roleIndex].getStep());
      this.state = 0;
      this.paint = Tools.createDefaultPaint();
      this.paint.setAntiAlias(true);
      this.paint.setFakeBoldText(true);
      this.paint.setTextSize(14.0F);
      this.mode = 1;
   }

   /**
    * Returns the singleton and builds it on first use with the given context; later calls ignore
    * the context and only reset the removed and visible flags, so a closed panel shows again.
    */
   public static MountPanel show(Context context)
   {
      if(instance == null)
      {
         instance = new MountPanel(context);
      }

      instance.setRemoved(false);
      instance.setVisible(true);
      return instance;
   }

   /**
    * Builds one star texture per mount level up to getMaxLevel(), using starIcon for the first
    * getLevel() slots and starIconLit for the rest; for example, level 3 of 5 gives [starIcon,
    * starIcon, starIcon, starIconLit, starIconLit]. It returns null for a null mount, and draw()
    * treats a null array as no stars.
    */
   Texture2D[] buildStarImages(MountData mountData)
   {
      Texture2D[] images = (Texture2D[])null;
      if(mountData != null)
      {
         images = new Texture2D[mountData.getMaxLevel()];

         for(int i = 0; images != null && i < images.length; ++i)
         {
            if(i < mountData.getLevel())
            {
               images[i] = this.starIcon;
            }
            else
            {
               images[i] = this.starIconLit;
            }
         }
      }

      return images;
   }

   /**
    * Fixed size argument passed with every texture this panel asks ResourcePool for.
    */
   public static int getImageSize()
   {
      return 1024;
   }

   /**
    * Drops the singleton reference without releasing textures, unlike recycle().
    */
   public static void clearInstance()
   {
      if(instance != null)
      {
         instance = null;
      }

   }

   /**
    * Runs on the first visible draw. It fetches every texture, then sizes the panel to panelBg and
    * centers it, so createButtons, which places the ride button from getX()/getY(), must come
    * after setPosition.
    */
   private void loadImages()
   {
      this.btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png", getImageSize());
      this.btnNormalSelected = ResourcePool.getTexture("/btn/menu_btn01.png", getImageSize(), true);
      this.btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", getImageSize());
      this.btnPressedSelected = ResourcePool.getTexture("/btn/menu_btn01press.png", getImageSize(), true);
      this.closeImage = ResourcePool.getTexture("/btn/menu_close.png", getImageSize());
      this.closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getImageSize());
      this.optionIconA = ResourcePool.getTexture("/ui/menu_opt01.png", getImageSize());
      this.optionIconB = ResourcePool.getTexture("/ui/menu_opt02.png", getImageSize());
      // The panel background, the dialog background and the mount animation are loaded only while
      // null, so they survive a repeated call; the other textures are fetched again each time.
      if(this.panelBg == null)
      {
         this.panelBg = ResourcePool.getTexture("/ui/zqbg01.png", getImageSize());
      }

      this.starIcon = ResourcePool.getTexture("/ui/menu_stg_star.png", getImageSize());
      this.starIconLit = ResourcePool.getTexture("/ui/menu_stg_star02.png", getImageSize());
      this.titleImage = ResourcePool.getTexture("/ui/menu_zq_tt01.png", getImageSize());
      this.ingotIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getImageSize());
      this.xianDouIcon = ResourcePool.getTexture("/ui/menu_icon_xd.png", getImageSize());
      this.dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getImageSize());
      this.helpImage = ResourcePool.getTexture("/ui/menu_help01.png", getImageSize());
      this.helpPressImage = ResourcePool.getTexture("/ui/menu_help02.png", getImageSize());
      if(this.background == null)
      {
         this.background = ResourcePool.getTexture("/ui/menu_bg33.png", getImageSize());
      }

      // The animation is chosen by the current role's mount id and starts at animation 0; this
      // line needs a mount on the current role.
      if(this.mountAnimation == null)
      {
         this.mountAnimation = GameData.getInstance().roles[GameData.roleIndex].loadMountAni(GameData.getInstance().roles[GameData.roleIndex].mount.getId(), getImageSize());
         DebugLog.logInfo("坐骑", "ani_mount = " + this.mountAnimation);
         this.mountAnimation.setAnim(0);
      }

      // Centering example: a 800-wide view and a 500-wide panel give posX = (800 - 500) / 2 = 150.
      instance.setSize(this.panelBg.getWidth(), this.panelBg.getHeight());
      this.posX = (GlDrawer.getViewWidth() - this.getWidth2()) / 2;
      this.posY = (GlDrawer.getViewHeight() - this.getHeight2()) / 2;
      this.setPosition(this.posX, this.posY);
      // The star row is built only while starImages is null, so it reflects the mount's level at
      // that moment.
      if(this.starImages == null)
      {
         this.starImages = this.buildStarImages(GameData.getInstance().roles[GameData.roleIndex].mount);
      }

      this.createButtons();
      this.bindListeners();
   }

   /**
    * Each button is created only while its field is null, so calling loadImages again keeps the
    * existing buttons.
    */
   private void createButtons()
   {
      if(this.feedButton == null)
      {
         this.feedButton = CommonUtils.createLabelAt(this.context2, this.feedButton, "喂食", this.btnNormal, this.btnPressed);
         // A mount already at its maximum level starts with the feed button hidden.
         if(GameData.getInstance().roles[GameData.roleIndex].mount != null && GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() >= GameData.getInstance().roles[GameData.roleIndex].mount.getMaxLevel())
         {
            this.feedButton.setVisible(false);
         }
      }

      if(this.upgradeButton == null)
      {
         this.upgradeButton = CommonUtils.createLabelAt(this.context2, this.upgradeButton, "进阶", this.btnNormal, this.btnPressed);
         // A next-quality id of 0 hides the advance button from the start.
         if(GameData.getInstance().roles[GameData.roleIndex].mount != null && GameData.getInstance().roles[GameData.roleIndex].mount.getNextQualityId() == 0)
         {
            this.upgradeButton.setVisible(false);
         }
      }

      if(this.closeButton == null)
      {
         this.closeButton = CommonUtils.createLabelAt(this.context2, this.upgradeButton, "", this.closeImage, this.closePressImage);
      }

      if(this.helpButton == null)
      {
         this.helpButton = CommonUtils.createImage(this.getContext(), this.helpButton, this.helpPressImage);
      }

      // The ride toggle starts checked if the mount is ridden and sits at a fixed offset (202, 86)
      // from the panel's corner.
      if(this.rideButton == null)
      {
         this.rideButton = new TextButton(this.getContext());
         this.rideButton.setIcon(this.optionIconA);
         this.rideButton.setBackground(this.optionIconB);
         this.rideButton.setChecked(GameData.getInstance().roles[GameData.roleIndex].mount.isRided());
         this.rideButton.setText("骑乘");
         this.rideButton.setPosition(this.getX() + 202, this.getY() + 86);
      }

   }

   /**
    * Attaches a listener to each existing button, each given this panel; it runs on every
    * loadImages call, so the listeners are replaced then.
    */
   private void bindListeners()
   {
      if(this.feedButton != null)
      {
         this.feedButton.setClickListener(new MountUpgradeListener(this));
      }

      if(this.upgradeButton != null)
      {
         this.upgradeButton.setClickListener(new MountAdvanceListener(this));
      }

      if(this.closeButton != null)
      {
         this.closeButton.setClickListener(new PanelCloseListener(this));
      }

      if(this.helpButton != null)
      {
         this.helpButton.setClickListener(new MapCenterListener(this));
      }

      if(this.rideButton != null)
      {
         this.rideButton.setClickListener(new RefreshListener(this));
      }

   }

   /**
    * Swaps a button to its selected textures when the player cannot afford the action: feed when
    * mountStuff is below getCurrentBonusA(), advance when the role's level is below getStepB() or
    * the hammer balance is below getStepA(). It never swaps back, so a button stays in its
    * selected look once switched.
    */
   private void refreshButtonStates()
   {
       //喂食==可否喂食
      if(this.feedButton != null && GameData.getInstance().roles[GameData.roleIndex].mount != null && GameData.getInstance().mountStuff < GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA())
      {
         this.feedButton.setNormalBackground(this.btnNormalSelected);
         this.feedButton.setFocusBackground(this.btnPressedSelected);
      }
      //进阶==可否进阶
      if(this.upgradeButton != null && GameData.getInstance().roles[GameData.roleIndex].mount != null && (GameData.getInstance().roles[GameData.roleIndex].getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getStepB() || GameData.getInstance().getGoldHammer() < GameData.getInstance().roles[GameData.roleIndex].mount.getStepA()))
      {
         this.upgradeButton.setNormalBackground(this.btnNormalSelected);
         this.upgradeButton.setFocusBackground(this.btnPressedSelected);
      }

   }

   /**
    * The request body is a short command id followed by the session key as writeUTF data, a 2-byte
    * length plus modified UTF-8, with an empty string when there is no key; replies go to a
    * MountUpgradeListener2 bound to this panel.
    */
   final void sendRequest1601()
   {
      try
      {
         // The flag is set before the packet is built, so an exception caught below still leaves
         // touches blocked.
         this.requestPending = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(1601);
         out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         NetManager.send(1601, stream.toByteArray(), new MountUpgradeListener2(this), "发送经脉请求 act = " + 1601, true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Same layout as sendRequest1601 with command id 1602.
    */
   final void sendRequest1602()
   {
      try
      {
         this.requestPending = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(1602);
         out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         NetManager.send(1602, stream.toByteArray(), new MountUpgradeListener2(this), "发送经脉请求 act = " + 1602, true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Same layout as sendRequest1601 with command id 1604; it also logs the name
    * NetManager.cmdNames holds for that id.
    */
   final void sendRequest1604()
   {
      try
      {
         this.requestPending = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(1604);
         out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         DebugLog.logInfo("坐骑", String.valueOf((String)NetManager.cmdNames.get(Short.valueOf((short)1604))));
         NetManager.send(1604, stream.toByteArray(), new MountUpgradeListener2(this), "发送经脉请求 act = " + 1604, true);
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

   }

   @Override
   public void draw(GL10 gl)
   {
      // Runs the onRefresh hook at most once per frame, whatever the mode or visibility.
      if(this.needsRefresh)
      {
         this.onRefresh();
         this.needsRefresh = false;
      }

      if((this.mode == 1 || this.mode == 2) && this.isShown())
      {
         // Lazy load happens here rather than in show() because GlDrawer.getInstance needs the GL
         // handle passed to draw.
         if(this.state == 0)
         {
            this.loadImages();
            if(this.textRenderer == null)
            {
               this.textRenderer = GlDrawer.getInstance(gl);
            }

            this.needsStatRefresh = true;
            this.state = 1;
         }

         if(this.state == 1)
         {
            if(this.dirty)
            {
               this.dirty = false;
            }

            if(this.needsStatRefresh)
            {
               this.refreshButtonStates();
               this.needsStatRefresh = false;
            }

            int x = this.posX;
            int y = this.posY;
            if(this.panelBg != null)
            {
               this.panelBg.draw(gl, this.posX, this.posY, 20);
            }

            // Balance bar layout: with posX 150 and a 30-wide ingot icon, the icon draws at x 231
            // and x becomes 167 + 64 + 40 = 271, where the hammer balance box starts.
            x += 17;
            y += 17;
            this.ingotIcon.draw(gl, x + 64, y, 6);
            x += 64 + (this.ingotIcon.getWidth() + 10);
            this.dataBg.draw(gl, x, y, 6);
            // -256 is opaque yellow as an Android ARGB colour int, and it is the default balance
            // colour.
            int color = -256;
            if(this.flashTicksA != 0)
            {
               ++this.flashCounter;
               color = CommonUtils.pickColor(-256, this.flashTicksA);
               // Once flashCounter reaches flashDuration (24 frames), the flash ends and the
               // counter resets for the next one.
               if(this.flashCounter >= this.flashDuration)
               {
                  this.flashCounter = 0;
                  this.flashTicksA = 0;
               }
            }

            this.paint.setColor(color);
            this.textRenderer.drawText5(gl, new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long)GameData.getInstance().getGoldHammer()))).toString(), x + this.dataBg.getWidth() / 2, y, 3, this.paint);
            x += this.dataBg.getWidth() + 10;
            this.xianDouIcon.draw(gl, x, y, 6);
            x += this.xianDouIcon.getWidth() + 10;
            this.dataBg.draw(gl, x, y, 6);
            color = -256;
            if(this.flashTicksB != 0)
            {
               ++this.flashCounter;
               color = CommonUtils.pickColor(-256, this.flashTicksB);
               if(this.flashCounter >= this.flashDuration)
               {
                  this.flashCounter = 0;
                  this.flashTicksB = 0;
               }
            }

            this.paint.setColor(color);
            this.textRenderer.drawText5(gl, new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long)GameData.getInstance().mountStuff))).toString(), this.dataBg.getWidth() / 2 + x, y, 3, this.paint);
            // The close button is pinned to the panel's top-right corner, and the help button sits
            // one help-icon width plus 10 to its left.
            x = this.posX + this.getWidth2() - this.closeImage.getWidth();
            if(this.closeButton != null)
            {
               this.closeButton.setPosition(x, this.posY);
               this.closeButton.draw(gl);
            }

            x -= this.helpPressImage.getWidth() + 10;
            if(this.helpButton != null)
            {
               this.helpButton.setPosition(x, y - this.helpButton.getHeight2() / 2);
               this.helpButton.draw(gl);
            }

            // Example: alpha falls 255, 245, …, 15, then 5 is clamped to 10 and the direction
            // flips; it rises 10, 20, …, 250, then 260 is clamped to 255 and flips back.
            if(this.pulseUp)
            {
               this.pulseAlpha += 10;
               if(this.pulseAlpha > 255)
               {
                  this.pulseAlpha = 255;
                  this.pulseUp = false;
               }
            }
            else
            {
               this.pulseAlpha -= 10;
               if(this.pulseAlpha < 10)
               {
                  this.pulseAlpha = 10;
                  this.pulseUp = true;
               }
            }

            if(this.rideButton != null)
            {
               this.rideButton.draw(gl);
               // The ride colour is set after the button has drawn, so a change in riding state
               // shows on the next frame: yellow when ridden, red (-65536) otherwise.
               if(GameData.getInstance().roles[GameData.roleIndex].mount.isRided())
               {
                  this.rideButton.setEnabledColor(-256);
               }
               else
               {
                  this.rideButton.setEnabledColor(-65536);
               }
            }

            this.helpImage.draw(gl, x + this.helpPressImage.getWidth() / 2, y, 3);
            x = this.getX() + 132;
            y = this.getY() + 70;
            this.paint.setColor(-1330362);
            this.paint.setTextSize(18.0F);
            // The mount name is drawn at a fixed point, and x then moves half the name's measured
            // width plus 8 to the right so the type tag follows it.
            this.textRenderer.drawText4(gl, GameData.getInstance().roles[GameData.roleIndex].mount.getName(), x, y, -1330362, -16777216, 33, this.paint);
            x += Tools.measureText(this.paint, GameData.getInstance().roles[GameData.roleIndex].mount.getName()) / 2 + 8;
            this.paint.setTextSize(14.0F);
            this.paint.setColor(GameData.getInstance().roles[GameData.roleIndex].mount.getNameColor());
            // Type ids 1, 2 and 3 each get a bracketed quality tag; any other id draws no tag.
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getTypeId() == 1)
            {
               this.textRenderer.drawText4(gl, "(普通)", x, y, -65536, -16777216, 36, this.paint);
            }
            else if(GameData.getInstance().roles[GameData.roleIndex].mount.getTypeId() == 2)
            {
               this.textRenderer.drawText4(gl, "(优质)", x, y, -65536, -16777216, 36, this.paint);
            }
            else if(GameData.getInstance().roles[GameData.roleIndex].mount.getTypeId() == 3)
            {
               this.textRenderer.drawText4(gl, "(传说)", x, y, -65536, -16777216, 36, this.paint);
            }

            x = this.getX() + 16;
            y = this.getY() + 258;
            this.paint.setColor(-1);
            this.textRenderer.drawText5(gl, "星级", x, y, 20, this.paint);
            y += Tools.getFontHeight(this.paint) + 6;
            y += this.starIcon.getHeight() / 2;

            // Stars are laid out left to right, each one starIcon width plus 4 apart, whatever
            // texture the slot holds.
            for(int i = 0; this.starImages != null && i < this.starImages.length; ++i)
            {
               this.starImages[i].draw(gl, x, y, 6);
               x += this.starIcon.getWidth() + 4;
            }

            y += this.starIcon.getHeight() + 10;
            if(this.mountAnimation != null)
            {
               this.mountAnimation.setAlpha(255);
               this.mountAnimation.setPosition(this.getX() + 132, this.getY() + 228);
               this.mountAnimation.draw(gl);
               // Advancing only on even frame counts plays the mount animation at half the frame
               // rate.
               if(CityScene.frameCounter % 2 == 0)
               {
                  this.mountAnimation.advance(true);
               }
            }

            x = this.getX() + 276;
            y = this.getY() + 50;
            this.titleImage.draw(gl, x, y, 20);

            // Attribute rows: a row is drawn only when its value is above 0, and y moves down by
            // one font height plus 8 only after a drawn row, so the shown rows pack with no gaps.
            x = getX() + 282;
            y = y + this.titleImage.getHeight() + 12;

            String text;
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getBaseAttr() > 0)
            {
               text = "生命";

               // A two-character label is split into two halves, with the second half
               // right-aligned at the width of the four-character label "普通防御", so short labels
               // line up with long ones; the values all start 50 pixels past that width.
               String firstHalf = text.substring(0, text.length() / 2);
               String secondHalf = text.substring(text.length() / 2, text.length());

               textRenderer.drawText5(gl, firstHalf, x, y, 20, paint);
               textRenderer.drawText5(gl, secondHalf, x + Tools.measureText(paint, "普通防御"), y, 24, paint);

               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getBaseAttr(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr() > 0)
            {
               text = "普通防御";
               this.textRenderer.drawText5(gl, text, x, y, 20, this.paint);
               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            // This row and the next test and show getBonusAttr(), like the row above.
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr() > 0)
            {
               text = "绝技防御";
               this.textRenderer.drawText5(gl, text, x, y, 20, this.paint);
               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr() > 0)
            {
               text = "法术防御";
               this.textRenderer.drawText5(gl, text, x, y, 20, this.paint);
               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttr(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttrB() > 0)
            {
               // Names longer than two characters are drawn whole; shorter ones are split like
               // "生命", and a one-character name gives an empty first half (1 / 2 = 0), so the
               // character sits only at the right.
               if(GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName().length() > 2)
               {
                  this.textRenderer.drawText5(gl, GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName(), x, y, 20, this.paint);
               }
               else
               {
                  String firstHalf = GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName().substring(0, GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName()
                        .length() / 2);
                  String secondHalf = GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName().substring(GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName()
                        .length() / 2, GameData.getInstance().roles[GameData.roleIndex].mount.getOttypeName()
                        .length());
                  textRenderer.drawText5(gl, firstHalf, x, y, 20, paint);
                  textRenderer.drawText5(gl, secondHalf, x + Tools.measureText(paint, "普通防御"), y, 24, paint);

               }

               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getBonusAttrB(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getExtraCValue() > 0)
            {
               text = "移动速度";
               this.textRenderer.drawText5(gl, text, x, y, 20, this.paint);
               this.paint.setColor(-14124885);
               this.textRenderer.drawText5(gl, "+" + GameData.getInstance().roles[GameData.roleIndex].mount.getExtraCValue(), x + Tools.measureText(paint, "普通防御") + 50, y, 20, this.paint);
               y += Tools.getFontHeight(this.paint) + 8;
            }

            this.paint.setColor(-1);
            // The cost block starts at a fixed height but keeps the column's x (getX() + 282) from
            // the attribute rows.
            y = this.getY() + 200;
            // Below the maximum level, the block shows the feed cost, in red when mountStuff is
            // below getCurrentBonusA() and in yellow otherwise.
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getMaxLevel())
            {
               this.paint.setTextSize(14.0F);
               this.paint.setColor(-256);
               this.textRenderer.drawText5(gl, "所需仙豆", x, y, 20, this.paint);
               int midY = y + Tools.getFontHeight(this.paint) / 2;
               x += Tools.measureText(this.paint, "所需仙豆") + 8;
               this.xianDouIcon.draw(gl, x, midY + 2, 6);
               x += this.ingotIcon.getWidth() + 8;
               this.dataBg.draw(gl, x, midY, 6);
               if(GameData.getInstance().mountStuff < GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA())
               {
                  this.paint.setColor(-65536);
               }
               else
               {
                  this.paint.setColor(-256);
               }

               this.textRenderer.drawText5(gl, new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].mount.getCurrentBonusA())).toString(), x + this.dataBg.getWidth() / 2, midY, 3, this.paint);
            }
            else if(GameData.getInstance().roles[GameData.roleIndex].mount.getNextQualityId() != 0)
            {
               this.paint.setTextSize(14.0F);
               this.paint.setColor(-256);
               this.textRenderer.drawText5(gl, "进阶需求", x, y, 20, this.paint);
               int midY = y + Tools.getFontHeight(this.paint) / 2;
               x += Tools.measureText(this.paint, "进阶需求") + 8;
               this.textRenderer.drawText5(gl, "等级", x, midY, 6, this.paint);
               this.ingotIcon.draw(gl, x, Tools.getFontHeight(this.paint) + midY + 10, 6);
               x += Tools.measureText(this.paint, "等级") + 8;
               this.dataBg.draw(gl, x, midY, 6);
               this.dataBg.draw(gl, x, Tools.getFontHeight(this.paint) + midY + 10, 6);
               if(GameData.getInstance().roles[GameData.roleIndex].getLevel() >= GameData.getInstance().roles[GameData.roleIndex].mount.getStepB())
               {
                  this.paint.setColor(-256);
               }
               else
               {
                  this.paint.setColor(-65536);
               }

               this.textRenderer.drawText5(gl, String.valueOf(GameData.getInstance().roles[GameData.roleIndex].mount.getStepB()), x + this.dataBg.getWidth() / 2, midY, 3, this.paint);
               if(GameData.getInstance().getGoldHammer() >= GameData.getInstance().roles[GameData.roleIndex].mount.getStepA())
               {
                  this.paint.setColor(-256);
               }
               else
               {
                  this.paint.setColor(-65536);
               }

               this.textRenderer.drawText5(gl, String.valueOf(GameData.getInstance().roles[GameData.roleIndex].mount.getStepA()), x + this.dataBg.getWidth() / 2, Tools.getFontHeight(this.paint) + midY + 10, 3, this.paint);
            }

            x = this.getX() + 332;
            y = this.getY() + 262;
            // The action slot shows exactly one thing: the feed button below the maximum level,
            // otherwise the advance button, or a "highest quality reached" message when
            // getNextQualityId() is 0.
            if(GameData.getInstance().roles[GameData.roleIndex].mount.getLevel() < GameData.getInstance().roles[GameData.roleIndex].mount.getMaxLevel())
            {
               if(this.feedButton != null)
               {
                  this.upgradeButton.setVisible(false);
                  this.feedButton.setVisible(true);
                  this.feedButton.setPosition(x, y);
                  this.feedButton.draw(gl);
               }
            }
            else if(this.upgradeButton != null)
            {
               this.feedButton.setVisible(false);
               this.upgradeButton.setPosition(x, y);
               if(GameData.getInstance().roles[GameData.roleIndex].mount.getNextQualityId() != 0)
               {
                  this.upgradeButton.setVisible(true);
                  this.upgradeButton.draw(gl);
               }
               else
               {
                  this.paint.setTextSize(16.0F);
                  this.textRenderer.drawText4(gl, "已升至最高品质", x + this.upgradeButton.getWidth2() / 2, y, -65536, 1, 1, 17, this.paint);
                  this.paint.setTextSize(14.0F);
               }
            }
         }

         // In mode 2 the dialog draws on top of the panel, centered by the size of the background
         // texture rather than its own.
         if(this.mode == 2 && this.dialog != null)
         {
            this.dialog.setPosition((GlDrawer.getViewWidth() - this.background.getWidth()) / 2, (GlDrawer.getViewHeight() - this.background.getHeight()) / 2);
            this.dialog.draw(gl);
         }
      }

   }

   /**
    * Every touch is reported as handled except in mode 1 while the panel is hidden. Children are
    * tried in order, close, feed, advance, help, ride, and the first that takes the event stops
    * the chain; which child took it does not change the return value.
    */
   @Override
   public boolean onTouchEvent2(MotionEvent event)
   {
      boolean handled = true;
      if(!this.requestPending)
      {
         if(this.mode == 1)
         {
            if(!this.isShown())
            {
               handled = false;
            }
            else if(this.closeButton == null || !this.closeButton.onTouchEvent2(event))
            {
               // Hidden feed, advance, help and ride buttons are skipped through isShown(), so a
               // button this panel has hidden gets no taps.
               if(this.feedButton == null || !this.feedButton.isShown() || !this.feedButton.onTouchEvent2(event))
               {
                  if(this.upgradeButton == null || !this.upgradeButton.isShown() || !this.upgradeButton.onTouchEvent2(event))
                  {
                     if(this.helpButton == null || !this.helpButton.isShown() || !this.helpButton.onTouchEvent2(event))
                     {
                        if(this.rideButton != null && this.rideButton.isShown() && this.rideButton.onTouchEvent2(event))
                           ;
                     }
                  }
               }
            }
         }
         else if(this.mode == 2 && this.dialog != null && this.dialog.onTouchEvent2(event))
            ;
      }

      return handled;
   }

   /**
    * Releases only the panel background texture through the game view, and drops the dialog
    * background and the singleton; the other textures stay referenced by this object.
    */
   @Override
   public void recycle()
   {
      App.getInstance().getGameView().releaseTexture(this.panelBg);
      this.panelBg = null;
      this.background = null;
      instance = null;
   }

   @Override
   public void close()
   {
      // The instance field is used before recycle() sets it to null; reversing these two calls
      // would throw a NullPointerException.
      instance.setRemoved(true);
      this.recycle();
      // The panel's gravity value is narrowed to a byte, keeping its low 8 bits, and stored as
      // FarmGardenView's view state.
      FarmGardenView.viewState = (byte)this.getGravity();
   }

   /**
    * Empty hook that draw() calls once whenever needsRefresh is set.
    */
   public void onRefresh()
   {
   }
}
