/*
 * Draws the faction flip-card screen each frame: a 5-by-5 card grid, the rewards possible at the
 * faction's level, the player's currencies and the flip cooldown. open returns the shared instance
 * in state 0; the first draw runs initResources, which loads textures, builds the reward list,
 * sends the record and reward-info requests, and switches to state 1. Static tables filled by
 * loadConfig supply turn names, rewards, colors and per-level lists. A flip runs through flipOut,
 * then flipIn, then showResult, and touches are swallowed throughout; its end credits the reward,
 * shows a dialog and restarts the shared cooldown timer.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.SocketConnection;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Objects;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

public class FactionTurnView extends Widget
{
   static final String TAG = FactionTurnView.class.getSimpleName()+" ";
   
   /**
    * The static arrays below are parallel tables filled by loadConfig: entry i of each id array
    * pairs with entry i of the arrays after it.
    */
   private static byte[] logoIds;
   private static String[] logoNames;

   /**
    * Turn table; turnRewards[i] is a split integer row whose element 0 is the reward type (1 to 6)
    * used to pick an icon.
    */
   private static int[] turnIds;
   private static String[] turnNames;
   private static int[][] turnRewards;
   private static byte[] turnFlagA;
   private static byte[] turnFlagB;
   private static String[] turnTexts;
   private static byte[] turnTypes;

   /**
    * Color table keyed by type byte; colorValues are cast to int and used as ARGB text colors, and
    * colorNames also name the music files loaded in initResources.
    */
   private static byte[] colorIds;
   private static long[] colorValues;
   private static String[] colorNames;

   /**
    * explainValues[i] lists the turn ids shown in the reward list for the faction level stored in
    * explainIds[i].
    */
   private static int[] explainIds;
   private static int[][] explainValues;

   static FactionTurnView instance;
   
   /**
    * Rows of the form [turnId, slotIndex]; draw writes the turn's text on each listed slot, and a
    * finished flip appends pendingSlots here.
    */
   int[][] slotAssignments;
   /**
    * Same [turnId, slotIndex] shape; buildSlots uses the first row matching a slot to choose that
    * slot's icon.
    */
   int[][] slotRules;
   int[] pendingSlots;
   /**
    * Reward of the flip in progress as [type, amount]; it must be non-null when flipIn completes,
    * because buildResultMessage reads element 0 directly.
    */
   int[] pendingReward;
   boolean needsReload;
   /**
    * While true, onTouchEvent2 swallows every touch; each request method sets it before sending.
    */
   boolean requestPending;
   int[] musicHandles;
    SoundPlayer2 musicPlayer;
   
    private boolean flipIn;
    boolean flipOut;
    private boolean showResult;
    boolean inputLocked;
    
   /**
    * Scratch fill color for drawText4; the reward-text loop overwrites it per entry, so draw
    * resets it to white afterwards.
    */
   private int textColorTemp = 0xffffffff;
   private int textColor = 0xff000000;
   int selectedIndex;
   /**
    * During flipOut the card's horizontal scale is scale * scaleX and its vertical scale is
    * scaleY; flipIn draws with scale and scaleY.
    */
   float scale=1.0f;
   float scaleX=1.0f;
   float scaleY=1.0f;
   Paint paint;
   
   
   /**
    * 0 means resources are not yet loaded and the next draw calls initResources; 1 means the
    * screen is ready to draw and accept touches.
    */
   private byte state;
   private Texture2D backgroundImage;
   private Texture2D cardImage;
   Texture2D iconImageA;
   Texture2D iconImageB;
   Texture2D iconImageC;
   Texture2D iconImageD;
   Texture2D iconImageE;
   Texture2D iconImageF;
   Texture2D flipInImage;
   
    private Texture2D backButtonImage;
    private Texture2D backButtonPressedImage;
    private Button2 backButton;
    private Texture2D helpImage;
    private Texture2D helpPressedImage;
   private SpriteAnimation flipAnimation;
   
   private HelpButton helpButton;
   ItemList rewardList;
   private TextListView rewardAdapter;
   HelpButton[] slots;
   String[] rewardTexts;
   String[] slotLabels;
   private FactionPushListener dataHandler;
   private int currentTurns;
   
   //constructor
   private FactionTurnView(final Context context) {
      super(context);
      SocketConnection.getInstance().addListener(getDataHandler());
      paint = Tools.createPaint(Paint.Style.FILL, 15);
      paint.setFakeBoldText(true);
   }
   
    /**
     * Reuses the one instance, clears every flip flag and puts it in state 0 so the next draw
     * reinitialises it; currentTurns is only refreshed when hasGuildLeader is true and otherwise
     * keeps its last value.
     */
    public static FactionTurnView open(final Context context) {
        if (instance == null) {
            instance = new FactionTurnView(context);
        }
        instance.setRemoved(false);
        instance.setVisible(true);
        instance.flipOut = false;
        instance.flipIn = false;
        instance.inputLocked = false;
        instance.needsReload = false;
        instance.showResult = false;
        if (GameData.getInstance().hasGuildLeader()) {
            instance.currentTurns = GameData.getInstance().roles[GameData.roleIndex].faction.level;
        }
       instance.state = 0;
        return instance;
    }

    public static FactionTurnView getInstance() {
        return instance;
    }
   
   public static int getLoadFlags() {
      return 1559;
   }
   
   /**
    * The backgroundImage null check makes loading happen once per instance; state is still set to
    * 1 on every call.
    */
   private void initResources()
   {
      if(backgroundImage==null)
      {
         backgroundImage=ResourcePool.getTexture("/ui/fflbg01.jpg", getLoadFlags());
         cardImage=ResourcePool.getTexture("/ui/fflbg02.png", getLoadFlags());
         iconImageA=ResourcePool.getTexture("/beticon/jbp_a10.png", getLoadFlags());
         iconImageB=ResourcePool.getTexture("/beticon/jbp_a07.png", getLoadFlags());
         iconImageC=ResourcePool.getTexture("/beticon/jbp_a11.png", getLoadFlags());
         iconImageD=ResourcePool.getTexture("/beticon/jbp_a08.png", getLoadFlags());
         iconImageE=ResourcePool.getTexture("/beticon/jbp_a09.png", getLoadFlags());
         iconImageF=ResourcePool.getTexture("/beticon/jbp_a19.png", getLoadFlags());
         //animation
         flipAnimation=new SpriteAnimation();
         flipAnimation.loadData("/sys/menuef02.av", "pics", getLoadFlags());
         //init components
         backButtonImage=ResourcePool.getTexture("/btn/menu_btn_rtn.png", getLoadFlags());
         backButtonPressedImage=ResourcePool.getTexture("/btn/menu_btn_rtnpress.png", getLoadFlags());
         backButton=new Button2(getContext());
         backButton.setNormalBackground(backButtonImage);
         backButton.setFocusBackground(backButtonPressedImage);
         backButton.setClickListener(new FactionTurnCloseListener(this));
         
         helpImage=ResourcePool.getTexture("/ui/menu_help01.png", getLoadFlags());
         helpPressedImage=ResourcePool.getTexture("/ui/menu_help02.png", getLoadFlags());
         helpButton=new HelpButton(getContext());
         helpButton.setImage(helpPressedImage);
         helpButton.setTouchable(true);
         helpButton.setTouchListener(new ShopTouchHandler(this));
         // Music is loaded only when loadConfig has filled the color table, with one handle per
         // color entry, in the same order as colorIds.
         if (colorIds != null){
             musicPlayer = new SoundPlayer2(10);
             musicHandles = new int[colorIds.length];
             for (byte i = 0; i < musicHandles.length; i++) {
                 musicHandles[i] = musicPlayer.load("/music/" + getColorName(colorIds[i]));
             }

         }
         // The reward list needs the faction level and the explain table; the two requests then
         // mark the view as waiting for replies.
         buildRewardList();
         requestFlipRecord();
         requestRewardInfo();
         
      }
      state=1;
   }
   
   public FactionPushListener getDataHandler() {
      if(dataHandler==null){
         dataHandler=new FactionPushListener(this);
      }
    return dataHandler;
}
   
   /**
    * Drops the push-listener reference before recycling, so a later getDataHandler call on the
    * same instance creates a fresh one.
    */
   public static void resetInstance(){
      if(instance!=null){
         instance.dataHandler=null;
         instance.recycle();
      }
   }

   @Override
   public boolean onTouchEvent2(final MotionEvent event) {
       boolean handled = false;

       if (isShown()) {
           if (requestPending) {
               handled = true;
           } else if (flipIn || flipOut) {
               handled = true;
           } else if (showResult) {
               handled = true;
           } else if (backButton != null && backButton.onTouchEvent2(event)) {
               handled = true;
           } else if (helpButton != null && helpButton.onTouchEvent2(event)) {
               handled = true;
           } else {
               if (state == 1) {
                   if (rewardList != null && rewardList.onTouchEvent2(event)) {
                       return true;
                   }
                   if (slots != null) {
                       for (int i = 0; i < slots.length; i++) {
                           if (slots[i] != null && slots[i].onTouchEvent2(event)) {
                               return true;
                           }
                       }
                   }
               }

               handled = true;
           }
       }

       return handled;
   }
   
   @Override
   public void draw(final GL10 gl) {
       if (!isShown()) {
           return;
       }
       // Initialisation and drawing can happen in the same frame, since initResources leaves state
       // at 1.
       if(state==0){
           initResources();
       }
       if (state == 1) {
           // A reload drops the known slot data and asks the server again once; clearing the flag
           // in the same frame prevents a request every frame.
           if (needsReload) {
               slotAssignments = null;
               slotRules = null;
               requestFlipRecord();
               needsReload = false;
           }

           if (backgroundImage != null) {
               backgroundImage.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
           }
           if (backButton != null) {
               // The button's x is measured from the background's right edge, which assumes the
               // background texture loaded whenever the button exists.
               backButton.setPosition(backgroundImage.getWidth() - backButton.getWidth2() - 15, getY() + 15);

               backButton.draw(gl);

               int helpY = getY() + 17;
               helpImage.draw(gl, 536, helpY, 20);
               helpButton.setPosition(536, helpY);
               helpButton.draw(gl);
           }

           // Money, gold hammer and faction contribution are drawn at fixed x positions 100, 222
           // and 350 in the top bar.
           GlDrawer.getInstance(gl).drawText4(gl, "" + CommonUtils.formatShortNumber(GameData.getInstance().getMoney()), 100, 28, textColorTemp, textColor, 1, 3, paint);
           GlDrawer.getInstance(gl).drawText4(gl, "" + CommonUtils.formatShortNumber(GameData.getInstance().getGoldHammer()), 222, 28, textColorTemp, textColor, 1, 3, paint);
           int adNum = GameData.getInstance().roles[GameData.roleIndex].contribution;
           GlDrawer.getInstance(gl).drawText4(gl, "" + CommonUtils.formatShortNumber(adNum), 350, 28, textColorTemp, textColor, 1, 3, paint);

           if (slots != null) {
               for (int i = 0; i < slots.length; i++) {
                   if (inputLocked) {
                       slots[selectedIndex].setVisible(false);
                   } else {
                       slots[selectedIndex].setVisible(true);
                   }
                   // Slots sit in five columns with a 6-pixel gap; for example i = 7 gives column
                   // 2 and row 1, so x = 257 + 2 * (cardWidth + 6).
                   int slotX = 257 + (i % 5) * (cardImage.getWidth() + 6);
                   int slotY = 85 + (i / 5) * (cardImage.getHeight() + 6);
                   if (slots[i] != null) {
                       slots[i].setPosition(slotX, slotY);
                       slots[i].draw(gl);
                   }
                   paint.setColor(0xffffffff);
                   // Every assignment row for this slot is drawn, colored by its turn type's color
                   // value.
                   for (int j = 0; slotAssignments != null && j < slotAssignments.length; j++) {
                       if (i == slotAssignments[j][1]) {
                           int nameColor = (int) getColorValue(getTurnType(slotAssignments[j][0]));
                           GlDrawer.getInstance(gl).drawText4(gl, getTurnText(slotAssignments[j][0]), slotX + cardImage.getWidth() - 3, slotY + cardImage.getHeight() - 5, nameColor, 0xFF000000, 40, paint);
                       }
                   }
               }
           }

           paint.setColor(0xff000000);
           paint.setTextSize(17f);
           if (slotLabels != null) {
               for (int i = 0; i < slotLabels.length; i++) {
                   GlDrawer.getInstance(gl).drawText5(gl, slotLabels[i], 13, 117 + (Tools.getFontHeight(paint) + 5) * i, 20, paint);
               }
           }
           // even entries hold a turn id (for the color), odd entries the text drawn after the label
           if (rewardTexts != null) {
               for (int i = 0; i < rewardTexts.length; i++) {
                   if (i % 2 == 0) {
                       textColorTemp = (int) getColorValue(getTurnType(Integer.parseInt(rewardTexts[i])));
                   } else {
                       int nameWidth = CommonUtils.measureText(paint, slotLabels[i / 2]);
                       GlDrawer.getInstance(gl).drawText4(gl, rewardTexts[i], 13 + nameWidth, 117 + (i / 2) * (Tools.getFontHeight(paint) + 5), textColorTemp, 0xff000000, 1, 20, paint);
                   }
               }
           }
           paint.setTextSize(15f);
           paint.setColor(0xffffffff);
           textColorTemp = 0xffffffff;
           // The status line sits just below the fifth card row.
           int refreshY = 85 + (cardImage.getHeight() + 6) * 5 + 3;
           // A running cooldown shows its remaining time; with no cooldown, flipping is offered
           // only once the role has spent at least 2 days in the faction.
           if (GameData.getInstance().turnCooldown != null && !GameData.getInstance().turnCooldown.isFinished()) {
               GlDrawer.getInstance(gl).drawText5(gl, "冷却时间:" + GameData.getInstance().turnCooldown.getTimeText(0), 257, refreshY, 20, paint);
           } else if (GameData.getInstance().roles[GameData.roleIndex].getFactionDays() >= 2) {
               GlDrawer.getInstance(gl).drawText5(gl, "可以翻", 257, refreshY, 20, paint);
           } else {
               GlDrawer.getInstance(gl).drawText5(gl, "入帮当天不可以翻", 257, refreshY, 20, paint);
           }

           paint.setColor(0xffFFCC33);
           paint.setTextSize(18f);
           GlDrawer.getInstance(gl).drawText5(gl, "" + currentTurns, 702, 95, 3, paint);
           paint.setTextSize(15f);
           GlDrawer.getInstance(gl).drawText5(gl, "每日0 、8、16时刷新", 602, refreshY, 24, paint);
           if (rewardList != null) {
               GlDrawer.getInstance(gl).drawText5(gl, "帮派等级越高，可", 636, rewardList.getY() + rewardList.getHeight2() + 16, 20, paint);
               GlDrawer.getInstance(gl).drawText5(gl, "翻到的物品越好", 636, rewardList.getY() + rewardList.getHeight2() + 35, 20, paint);
           }
           paint.setColor(0xffffffff);

           if (rewardList != null) {
               rewardList.draw(gl);
           }

           if (showResult && flipAnimation != null) {
               // The result animation is centred on the flipped card and advances only on even
               // frame counts, so it plays at half the frame rate.
               flipAnimation.setPosition(slots[selectedIndex].getX() + cardImage.getWidth() / 2, slots[selectedIndex].getY() + cardImage.getHeight() / 2);
               flipAnimation.draw(gl);
               if (CityScene.frameCounter % 2 == 0) {
                   flipAnimation.advance(true);
               }

               // On the last frame the animation rewinds and the result dialog is shown; the
               // cooldown ends at the next 8-hour refresh and the timer runs for that end minus
               // the current server time.
               if (flipAnimation.getFrame() == flipAnimation.getCurrentFrameCount() - 1) {
                   flipAnimation.setFrame(0);
                   showResult = false;
                   if (pendingReward != null) {
                       String resultMsg = buildResultMessage(pendingReward, 1);
                       pendingReward = null;
                       DialogUtil.showMessage("提示", resultMsg, null);
                       GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd = getNextRefreshTime();
                       scheduleCooldown(GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
                   }
               }
           }

           // From scale 1 the card narrows by 0.1 per frame while scaleX and scaleY grow; once
           // scale reaches 0.1 the values snap to 0.1, 2 and 2 and flipIn takes over.
           if (flipOut) {
               if (scale >= 0.1) {
                   scale -= 0.1;
                   scaleX += 0.1;
                   scaleY += 0.1;
                   if (scale <= 0.1) {
                       scale = 0.1f;
                       scaleX = 2;
                       scaleY = 2;
                       flipOut = false;
                       flipIn = true;
                   }
               }
               cardImage.drawPart(gl, 0, 0, cardImage.getWidth(), cardImage.getHeight(), 0, slots[selectedIndex].getX() + cardImage.getWidth() / 2, slots[selectedIndex].getY() + cardImage.getHeight() / 2, 3, 255, scale * scaleX, scaleY);
           }
           // The revealed image widens back to scale 1 while scaleY shrinks toward 1; at the end
           // input unlocks, the reward is applied in mode 0 and the pending slot row joins
           // slotAssignments.
           if (flipIn) {
               if (scale < 1) {
                   scale += 0.1;
                   scaleY -= 0.1;
                   if (scale >= 1) {
                       scale = 1;
                       scaleY = 1;
                       flipIn = false;
                       inputLocked = false;
                       showResult = true;
                       buildResultMessage(pendingReward, 0);
                       slotAssignments = CommonUtils.appendIntRow(slotAssignments, pendingSlots);
                       pendingSlots = null;
                   }
               }
               flipInImage.drawPart(gl, 0, 0, cardImage.getWidth(), cardImage.getHeight(), 0, slots[selectedIndex].getX() + cardImage.getWidth() / 2, slots[selectedIndex].getY() + cardImage.getHeight() / 2, 3, 255, scale, scaleY);
           }
       }
   }
   
   // next 8-hour boundary (0, 8, 16 o'clock in GMT+8)
   private long getNextRefreshTime() {
        final Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        cal.setTimeInMillis(GameData.getServerTime());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        final long baseTime = cal.getTimeInMillis();
        final long nowTime = GameData.getServerTime();
        final long shifted = nowTime + 8 * 3600 * 1000L - (nowTime - baseTime) % (8 * 3600 * 1000);
        return shifted ;
   }

   //recycle method
   @Override
   public void recycle() {
      // Both the positive and negated flag groups are released and removed. Clearing instance
      // makes the next open build a fresh view, which adds its own push listener again.
      SocketConnection.getInstance().removeListener(dataHandler);
      App.getInstance().getGameView().clearGroup(getLoadFlags());
      App.getInstance().getGameView().clearGroup(-1 * getLoadFlags());
      //
      App.getInstance().getGameView().releaseTextures(getLoadFlags());
      App.getInstance().getGameView().releaseTextures(-1 * getLoadFlags());
      //
      rewardTexts = null;
      slotLabels = null;
      slotAssignments = null;
      slotRules = null;
      pendingReward = null;
      instance = null;
   }

   //close
   @SuppressWarnings("static-access")
   @Override
   public void close() {
      // The owning guild screen's panelState is set to 1 before the view releases its resources.
      instance.setRemoved(true);
      GuildActivityScreen.getSharedInstance().panelState = 1;
      recycle();

   }
   
   /**
    * Resets every static table so that loadConfig rebuilds them rather than appending to the
    * previous contents.
    */
   private static void clearData(){
      logoIds = null;
      logoNames = null;

      turnIds = null;
      turnNames = null;
      turnRewards = null;
      turnFlagA = null;
      turnFlagB = null;
      turnTexts = null;
      turnTypes = null;

      colorIds = null;
      colorValues = null;
      colorNames = null;

      explainIds = null;
      explainValues = null;
   }

   /**
    * Reads four tab-separated sections of one text resource, each running from its header to
    * "end"; a missing section leaves its tables null after clearData, so the lookups below return
    * null or 0.
    */
   public static void loadConfig()
   {
      //load data [factionturnhappy]
      String data = Tools.readTextResource("/data/factionturnhappy.txt");
      String[][] factionhappyturnTable = Tools.parseStringTable(data,"logo:", "end", null, "\t");
      String[][] factionhappyturnTable2 = Tools.parseStringTable(data, "factionturnhappy:", "end", null, "\t");
      String[][] factionhappyturnTable3 = Tools.parseStringTable(data, "color:", "end", null, "\t");
      String[][] factionhappyturnTable4 = Tools.parseStringTable(data, "explain:", "end", null, "\t");

      clearData();
      if (factionhappyturnTable != null) {
          for (int i = 0; i < factionhappyturnTable.length; i++) {
              logoIds = Tools.appendByte(logoIds,Tools.parseByte(factionhappyturnTable[i][0]));
              logoNames = Tools.appendString(logoNames, factionhappyturnTable[i][1]);
          }
      }
      //([id:name:rewardPair:flagA:flagB:text:type])
      if (factionhappyturnTable2 != null) {
          for (int i = 0; i < factionhappyturnTable2.length; i++) {
              turnIds = Tools.appendInt(turnIds, Tools.parseInt(factionhappyturnTable2[i][0]));
              turnNames = Tools.appendString(turnNames, factionhappyturnTable2[i][1]);
              turnRewards = Tools.appendIntRow(turnRewards, Tools.splitToInts(factionhappyturnTable2[i][2], ","));
              turnFlagA = Tools.appendByte(turnFlagA, Tools.parseByte(factionhappyturnTable2[i][3]));
              turnFlagB = Tools.appendByte(turnFlagB, Tools.parseByte(factionhappyturnTable2[i][4]));
              turnTexts = Tools.appendString(turnTexts, factionhappyturnTable2[i][5]);
              turnTypes = CommonUtils.appendByte(turnTypes, Tools.parseByte(factionhappyturnTable2[i][6]));
          }
      }

      if (factionhappyturnTable3 != null) {
          for (int i = 0; i < factionhappyturnTable3.length; i++) {
              colorIds = Tools.appendByte(colorIds, Tools.parseByte(factionhappyturnTable3[i][0]));
              colorValues = CommonUtils.append2(colorValues, Tools.parseLong(factionhappyturnTable3[i][1]));
              colorNames = Tools.appendString(colorNames, factionhappyturnTable3[i][2]);
          }
      }
      // explainValues is sized up front and filled by row index, while explainIds grows by
      // appending, so both stay aligned row for row.
      if (factionhappyturnTable4 != null) {
          explainValues = new int[factionhappyturnTable4.length][];
          for (int i = 0; i < factionhappyturnTable4.length; i++) {
              explainIds = Tools.appendInt(explainIds, Tools.parseInt(factionhappyturnTable4[i][0]));
              explainValues[i] = Tools.splitToInts(factionhappyturnTable4[i][1], ",");
          }
      }

   }
   
   /**
    * Each lookup below scans its id array linearly; a miss returns null, 0 or 0L, and a duplicate
    * id resolves to its first row.
    */
   final String getTurnName(final int id) {
      final int idx = CommonUtils.indexOfInt(turnIds, id);
      return idx >= 0 ? turnNames[idx] : null;
   }
   
   private String getTurnText(final int id) {
      final int idx = CommonUtils.indexOfInt(turnIds, id);
      return idx >= 0 ? turnTexts[idx] : null;
   }
   
   final int[] getTurnRewards(final int id) {
      final int idx = CommonUtils.indexOfInt(turnIds, id);
      return idx >= 0 ? turnRewards[idx] : null;
   }
   
   long getColorValue(final int id) {
      final int idx = CommonUtils.indexOfByte(colorIds, id);
      return idx >= 0 ? colorValues[idx] : 0l;
   }
   
   private String getColorName(final int id) {
      final int idx = CommonUtils.indexOfByte(colorIds, id);
      return idx >= 0 ? colorNames[idx] : null;
   }
   
   byte getTurnType(final int id){
    final int idx = CommonUtils.indexOfInt(turnIds, id);
    return idx >= 0 ? turnTypes[idx] : 0;
   }
   
   private int[] getExplainValues(final int id){
    final int idx = CommonUtils.indexOfInt(explainIds, id);
    return idx >= 0 ? explainValues[idx] : null;
   }

   /**
    * Each request writes a short request type, then the session key as UTF (an empty string when
    * there is none); requestTurn also writes the slot index as a single byte. requestPending is
    * cleared here only when building the payload fails.
    */
   public void requestFlipRecord(){
      try
      {
         requestPending = true;
         int requestType = 1924;
         final ByteArrayOutputStream bos = new ByteArrayOutputStream();
         final DataOutputStream os = new DataOutputStream(bos);
         os.writeShort(requestType);
         os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         final byte[] requestData = bos.toByteArray();
         final String message = "发送获得已翻过的格子";
         NetManager.sendRequest(requestType, requestData, new FactionNetListener(this), message, false, true);
      }
      catch (final IOException e)
      {
         requestPending = false;
         e.printStackTrace();
      }
   }
   
   public void requestRewardInfo(){
      try
      {
         requestPending = true;
         int requestType = 1925;
         final ByteArrayOutputStream bos = new ByteArrayOutputStream();
         final DataOutputStream os = new DataOutputStream(bos);
         os.writeShort(requestType);
         os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         final byte[] requestData = bos.toByteArray();
         final String message = "发送获取获奖的信息";
          NetManager.sendRequest(requestType, requestData, new FactionNetListener(this), message, false, true);
      }
      catch (final IOException e)
      {
         requestPending = false;
         e.printStackTrace();
      }
   }
   
   public void requestTurn(final int index)
   {
      try
      {
         requestPending = true;
         int requestType = 1923;
         final ByteArrayOutputStream bos = new ByteArrayOutputStream();
         final DataOutputStream os = new DataOutputStream(bos);
         os.writeShort(requestType);
         os.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
         os.writeByte(index);
         final byte[] requestData = bos.toByteArray();
         final String message = "发送获取翻翻乐的编号"+index;
         NetManager.sendRequest(requestType, requestData, new FactionNetListener(this), message, false, true);
      }
      catch (final IOException e)
      {
         requestPending = false;
         e.printStackTrace();
      }
   }

   // mode 0 applies the reward to the slot and game data, otherwise returns the result text
   private String buildResultMessage(final int[] reward, final int mode) {
       String resultMsg = null;
       switch(reward[0]) {
       case 1:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageA);
               GameData.getInstance().addMoney(1923, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"铜钱";
           }
           break;
       case 2:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageC);
               GameData.getInstance().addReputation(1923, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"声望";
           }
           break;
       case 3:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageB);
               GameData.getInstance().addGoldIngot(1923, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"金锭";
           }
           break;
       case 4:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageD);
               GameData.getInstance().addReadValue(1923, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"阅历";
           }
           break;
       case 5:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageE);
               GameData.getInstance().addPartnerUpStuff(1923, 1, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"个一元珠";
           }
           break;
       case 6:
           if (mode == 0) {
               slots[selectedIndex].setImage(iconImageF);
               GameData.getInstance().addDoubleLotteryCount(1923, 1, reward[1]);
           } else {
               resultMsg = "恭喜你翻到"+reward[1]+"个双倍符";
           }
           break;

       }
       return resultMsg;
   }
   
   /**
    * The cooldown timer lives in GameData, so it outlives this view; the first call creates and
    * registers it, and later calls restart that same timer with the new duration.
    */
   public static void scheduleCooldown(long duration) {
       if (GameData.getInstance() != null) {
           if (GameData.getInstance().turnCooldown == null) {
               GameData.getInstance().turnCooldown = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()),duration, new RoundStartNotifier());
               TimerManager.getInstance().addTimer(GameData.getInstance().turnCooldown);
           } else {
            GameData.getInstance().turnCooldown.restart(duration);
           }
       }
   }
   
   /**
    * Always rebuilds all 25 slots. A slot uses the icon of the first slotRules row whose index
    * matches, or the card back when no row matches; a matching row with an unknown reward type
    * sets no image. The reward row is dereferenced directly, so each turn id in slotRules must
    * exist in the turn table.
    */
   final void buildSlots(){
       slots = null;
       slots = new HelpButton[25];
       for (int i = 0; i < slots.length; i++) {
           slots[i] = new HelpButton(getContext());

           boolean found = false;
           if (slotRules != null) {
               for (int j = 0; j < slotRules.length; j++) {
                   if (i != slotRules[j][1]) {
                       continue;
                   }
                   switch (getTurnRewards(slotRules[j][0])[0]) {
                   case 1:
                       slots[i].setImage(iconImageA);
                       found = true;
                       break;
                   case 2:
                       slots[i].setImage(iconImageC);
                       found = true;
                       break;
                   case 3:
                       slots[i].setImage(iconImageB);
                       found = true;
                       break;
                   case 4:
                       slots[i].setImage(iconImageD);
                       found = true;
                       break;
                   case 5:
                       slots[i].setImage(iconImageE);
                       found = true;
                       break;
                   case 6:
                       slots[i].setImage(iconImageF);
                       found = true;
                       break;
                   default:
                       found = true;
                       break;
                   }
                   break;
               }
           }

           if (!found) {
               slots[i].setImage(cardImage);
           }
           slots[i].setTouchListener(new FlipTouchHandler(this));
       }
   }
   
   
   /**
    * The list is keyed by the faction level through the explain table; with no row for that level
    * or an empty row, rewardList stays unset and draw skips it. Names for unknown turn ids are
    * appended as null, and the adapter receives the names together with their ids.
    */
   public void buildRewardList(){

      String[] items = (String[])null;
      int[] explain_values = getExplainValues(GameData.getInstance().roles[GameData.roleIndex].faction.level);
      if (explain_values != null) {
          for (int i = 0; i < explain_values.length; i++) {
              items = Tools.appendString(items, getTurnName(explain_values[i]));
          }
      }

      if (items != null) {
         rewardList = new ItemList(getContext());
          rewardList.setSize(93, 250);
          rewardList.setOrientation(0);
          rewardList.setPosition(657, 152);
         rewardAdapter = new TextListView(this, getContext(), items, explain_values);
          rewardList.addChild(rewardAdapter);

          paint.setTextSize(15f);
      }
   }
}
