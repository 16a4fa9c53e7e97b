/*
 * Runs one battle replay inside a ChatRoomView and keeps most of its data in that view's fields.
 * applyBattleData copies server JSON into the view and raises flagBA. drawFrame runs every frame:
 * in state 1 it shows a loading screen, sends the requests flagged by swapping or extraFlag, and
 * on flagBA builds a BattleManager2 and moves to state 2. That battle uses the server's own teams
 * when autoBattle is set, or the local role's team through loadBattle3 otherwise. State 2 plays
 * the start animation, state 3 runs the battle, and the result callback picks state 4 or 5, where
 * drawOverlay and handleTouch drive the result panel.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Objects;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;

public class BattleScreen3 {
   /**
    * The view that holds the shared battle data, textures, buttons and request methods; every
    * listener class reaches it through this field.
    */
   final ChatRoomView context;

   /**
    * Null until drawFrame builds it in state 1, and reset to null each time flagBA brings new
    * data.
    */
   BattleManager2 battle;
   /**
    * One BattleResultListener, passed to every BattleManager2 and also called directly by the skip
    * button.
    */
   ResultCallback battleListener;
   /**
    * Screen phase: 1 loading and requests, 2 start animation, 3 battle running, 4 win panel, 5
    * loss panel. Other values, including the default 0, draw nothing.
    */
   byte state;
   /** 为真时直接使用服务器下发的双方队伍数据，结算时不显示炫耀/公告选项 */
   public boolean autoBattle;
   /** 为真时战斗结束总按失败结算 */
   public boolean spectate;
   /**
    * When true, drawFrame rebuilds buttons and textures once during state 1 and then clears the
    * flag.
    */
   boolean needInit;
   public int rank;
   /**
    * The skip button is drawn and accepts touches only in state 3.
    */
   private Button2 skipButton;
   private Button2 confirmButton;
   private Button2 compareButton;
   // 公告天下选项
   TextButton challengeOption;
   // 向对方炫耀挑衅
   TextButton publishOption;

   /**
    * No buttons are made here; initButtons creates them on first need, from drawOverlay, drawFrame
    * or the needInit flag.
    */
   public BattleScreen3(ChatRoomView context, boolean autoBattle, boolean spectate) {
      this.context = context;
      this.battleListener = new BattleResultListener(this);
      this.autoBattle = autoBattle;
      this.spectate = spectate;
   }

   /**
    * Returns the name of the first entry whose number is at most 6. A null array, an empty array
    * or no match gives "". For example, numbers {8, 3, 5} give the second entry's name.
    */
   private String pickFirstName(CharacterData[] entries) {
      String name = "";

      for(int i = 0; entries != null && i < entries.length; ++i) {
         if (entries[i].number <= 6) {
            name = entries[i].name;
            break;
         }
      }

      return name;
   }

   /**
    * Any exception is caught and printed. A missing "initdata" object or box array stops the copy
    * before flagBA is set, so drawFrame never builds a battle from half-read data.
    */
   void applyBattleData(JSONObject data) {
      try {
         // When an old record is present, its fields are cleared first. A parse failure below then
         // leaves them null instead of showing the previous opponent.
         if (this.context.rankItems != null || this.context.rankColors != null) {
            this.context.rankColors = null;
            this.context.rankItems = null;
            this.context.playerEntries = null;
            this.context.extraP = 0;
            this.context.unusedString = null;
            this.context.rowWidthsC = null;
            this.context.unusedIndex = 0;
            this.context.unusedInt = 0;
            this.context.unusedText = null;
         }

         // 战斗播放随机数
         this.context.rankColors = CommonUtils.getIntArray(data, "random");
         JSONObject initData = data.getJSONObject("initdata");
         // pflv代表玩家等级
         this.context.extraP = data.optInt("pflv");
         // pfnum玩家阵型
         this.context.unusedString = (new Formation(data.optInt("pfnum"))).getName();
         // Enemy and own boxes become CharacterData arrays. In autoBattle mode these arrays are
         // the teams handed straight to BattleManager2.
         this.context.rankItems = MapEvent.parseBoxes(initData.getJSONArray("enemybox"), ChatRoomView.getPageId());
         this.context.playerEntries = MapEvent.parseBoxes(initData.getJSONArray("selfbox"), ChatRoomView.getPageId());
         // The team titles drawn in states 3–5 are the first name with number at most 6 on each
         // side.
         this.context.extraText = this.pickFirstName(this.context.playerEntries);
         this.context.extraText2 = this.pickFirstName(this.context.rankItems);

         // 敌方入战人物位置
         this.context.rowWidthsC = CommonUtils.getIntArray(initData, "enemypos");
         // 我方入战人物位置
         this.context.rowWidthsA = CommonUtils.getIntArray(initData, "selfpos");
         // bfnum敌方阵型
         this.context.unusedIndex = data.optInt("bfnum");
         // bflv代表敌方等级
         this.context.unusedInt = data.optInt("bflv");
         // pflv代表玩家等级
         this.context.extraP = data.optInt("pflv");
         // result战斗结果
         this.context.extraQ = data.optInt("result");
         // bfnum代表敌方阵型
         this.context.unusedText = (new Formation(this.context.unusedIndex)).getName();

         // Every enemy position is raised by 9, so 3 becomes 12. Own positions keep the slot
         // numbers 1–9 that loadBattle3 also uses.
         for(int i = 0; this.context.rowWidthsC != null && i < this.context.rowWidthsC.length; ++i) {
            this.context.rowWidthsC[i] += 9;
         }

         // 用作判断是否需要加载服务器战斗数据
         this.context.flagBA = true;

         // Only a positive logid replaces extraR. A missing or zero logid keeps the earlier id,
         // which the replay fetch, share and leave-message requests use.
         if (data.optInt("logid") > 0) {
            this.context.extraR = data.optInt("logid");
         }

         DebugLog.print("logId ==>" + this.context.extraR);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Loads the panel and background textures into the view and builds every button with its
    * listener. Each call creates fresh buttons, replacing the earlier ones.
    */
   private void initButtons() {
      // 战斗背景图
      this.context.iconLargeA = ResourcePool.getTexture("/ui/competebg.jpg", ChatRoomView.getPageId());
      this.context.iconLargeB = ResourcePool.getTexture("/ui/hhbg02.jpg", ChatRoomView.getPageId());
      this.context.btnIconA = ResourcePool.getTexture("/ui/menu_bg70.png", ChatRoomView.getPageId());
      this.context.btnIconB = ResourcePool.getTexture("/ui/menu_bg71.png", ChatRoomView.getPageId());
      this.context.btnIconC = ResourcePool.getTexture("/ui/hhbg.jpg", ChatRoomView.getPageId());
      this.context.btnIconD = ResourcePool.getTexture("/ui/menu_bg67.png", ChatRoomView.getPageId());
      this.context.btnIconE = ResourcePool.getTexture("/ui/menu_bg68.png", ChatRoomView.getPageId());
      // 跳过战斗
      this.skipButton = new Button2(this.context.getContext());
      this.skipButton.setText("跳过");
      this.skipButton.setNormalBackground(ResourcePool.getTexture("/btn/menu_btn01.png", 2));
      this.skipButton.setFocusBackground(ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
      this.skipButton.setClickListener(new BattleStartClickListener(this));
      this.confirmButton = CommonUtils.createLabel(this.context.getContext(), this.confirmButton, "确定", ResourcePool.getTexture("/btn/menu_btn01.png", 2), ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
      this.confirmButton.setClickListener(new BattleConfirmClickListener(this));
      this.context.bcButton = CommonUtils.createLabel(this.context.getContext(), this.context.bcButton, "", ResourcePool.getTexture("/btn/menu_btn_repup.png", 2), ResourcePool.getTexture("/btn/menu_btn_reppress.png", 2));
      this.context.bcButton.setClickListener(new ChallengeClickListener(this));
      this.compareButton = CommonUtils.createLabel(this.context.getContext(), this.compareButton, "对比", ResourcePool.getTexture("/btn/menu_btn01.png", 2), ResourcePool.getTexture("/btn/menu_btn01press.png", 2));
      this.compareButton.setClickListener(new ShowPanelClickListener(this));
      Texture2D optionIcon = ResourcePool.getTexture("/ui/menu_opt01.png", ChatRoomView.getPageId());
      Texture2D optionBackground = ResourcePool.getTexture("/ui/menu_opt02.png", ChatRoomView.getPageId());
      this.publishOption = new TextButton(context.getContext());
      this.publishOption.setIcon(optionIcon);
      this.publishOption.setBackground(optionBackground);
      this.publishOption.setText("向对方炫耀挑衅");
      // This listener only takes the tap. BattleConfirmClickListener and ConfirmDialogListener
      // read the option's checked state later.
      this.publishOption.setClickListener(new NoopClickListener(this));
      this.challengeOption = new TextButton(this.context.getContext());
      this.challengeOption.setIcon(optionIcon);
      this.challengeOption.setBackground(optionBackground);
      // The cost in the label is read from cacheLimit when the buttons are built; a later change
      // shows only after initButtons runs again.
      this.challengeOption.setText("公告天下（需要" + this.context.cacheLimit + "金锭）");
      this.challengeOption.setClickListener(new GoldShortageGuard(this));
   }

   /** 加载自己的队伍信息开始战斗 */
   public void loadBattle3() {
      // 根据所选出战卡牌加载队伍信息
      // 我的战斗卡牌
      Partner2[] partners = null;
      // Here the own team's title is the current role's name, not a pick from the entries.
      this.context.extraText = GameData.getInstance().roles[GameData.roleIndex].name;
      this.context.playerEntries = null;
      // rowWidthsA holds the formation's active slot ids and rowWidthsB the matching values, at
      // the same indexes.
      this.context.rowWidthsA = Formation.getActiveAttributeIds(GameData.getInstance().roles[GameData.roleIndex]);
      this.context.rowWidthsB = Formation.getActiveAttributeValues(GameData.getInstance().roles[GameData.roleIndex]);
      // Both arrays are indexed by slot minus 1, for slots 1–9.
      int[] occupied = new int[9];
      int[] values = new int[9];

      // 队伍位置编号为1-9，occupied记录哪个位置有数据，values记录数据
      for(int pos = 1; pos <= 9; ++pos) {

         // For each slot the first matching id wins, and ids outside 1–9 are dropped. For example,
         // ids {5, 2} with values {a, b} mark slots 2 and 5.
         for(int index = 0; index < this.context.rowWidthsA.length; ++index) {
            if (pos == this.context.rowWidthsA[index]) {
               occupied[pos - 1] = 1;
               values[pos - 1] = this.context.rowWidthsB[index];
               break;
            }
         }

      }

      // 清空我方入战位置
      this.context.rowWidthsA = null;
      this.context.rowWidthsB = null;

      // 遍历occupied重新记录入战位置与数据
      for(int pos = 1; pos <= 9; ++pos) {
         if (occupied[pos - 1] == 1) {
            this.context.rowWidthsA = Tools.appendInt(this.context.rowWidthsA, pos);
            this.context.rowWidthsB = Tools.appendInt(this.context.rowWidthsB, values[pos - 1]);
         }
      }

      // 我方入战人物
      partners = GameData.getInstance().getBattleRoleByIdArr(GameData.getInstance().roles, this.context.rowWidthsB);

      // With no partners, playerEntries stays null and the loop is skipped, so BattleManager2
      // receives a null own team.
      if (partners != null) {
         this.context.playerEntries = new CharacterData[partners.length];
      }

      for(int i = 0; this.context.playerEntries != null && i < this.context.playerEntries.length; ++i) {
         Partner2 partner = partners[i];
         // A null partner leaves a null element at that index in playerEntries.
         if (partner != null) {
            this.context.playerEntries[i] = new CharacterData();
            this.context.playerEntries[i].number = partner.getTypeId();
            this.context.playerEntries[i].name = partner.name;
            this.context.playerEntries[i].profession = partner.getProfession();
            this.context.playerEntries[i].skillName = partner.getBattleSprite();
            this.context.playerEntries[i].isNpc = false;
            this.context.playerEntries[i].hp = partner.getLevel();
            this.context.playerEntries[i].maxHp = 0;
            this.context.playerEntries[i].force = partner.getForce(true, false);
            this.context.playerEntries[i].currentHp = partner.getCurrentHp(false);
            this.context.playerEntries[i].skill = partner.getSkill();
            this.context.playerEntries[i].magic = partner.getMagic();
            this.context.playerEntries[i].speed = partner.getSpeed();
            this.context.playerEntries[i].mom = partner.getSpeed(true);
            this.context.playerEntries[i].tough = partner.getCrit();
            this.context.playerEntries[i].hit = partner.getTough(true);
            this.context.playerEntries[i].dodge = partner.getHit(true);
            this.context.playerEntries[i].blocking = partner.getDodge(true);
            this.context.playerEntries[i].magicAtk = partner.getBlocking(true);
            this.context.playerEntries[i].commonAtk = partner.getSkillDef(true);
            this.context.playerEntries[i].commonDef = partner.getMagicAtk(true);
            this.context.playerEntries[i].skillAtk = partner.getMagicDef(true);
            this.context.playerEntries[i].skillDef = partner.getDestroy(true);
            this.context.playerEntries[i].magicDef = partner.getKill(true);
            this.context.playerEntries[i].destroy = partner.getCommonAtk(true);
            this.context.playerEntries[i].kill = partner.getCommonDef(true);
            this.context.playerEntries[i].skillNum = partner.getSkillAtk(true);
            this.context.playerEntries[i].magicDef2 = partner.skillNum;
            this.context.playerEntries[i].equipIds = null;

            // uid gets every stat detail line followed by CRLF, so {"A","B"} gives "A\r\nB\r\n";
            // with no details it is "".
            String info = "";
            if (partner.statDetails != null) {
               for(int line = 0; line < partner.statDetails.length; ++line) {
                  info = info + partner.statDetails[line] + "\r\n";
               }
            }

            this.context.playerEntries[i].uid = info;
         }
      }

      DebugLog.print("loadBattle() 我方入战人物selfBox=" + this.context.playerEntries);
      DebugLog.print("loadBattle() 我方入战人物battleSelfPos=" + this.context.rowWidthsA);
      DebugLog.print("loadBattle() 敌方enemyBox=" + this.context.rankItems);
      DebugLog.print("loadBattle() 敌方enemyPos=" + this.context.rowWidthsC);
      // Uses the same constructor as the autoBattle path, but with the rebuilt own team and slots;
      // the enemy side still comes from applyBattleData. State 2 starts the entry animation.
      this.battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), this.context.playerEntries, this.context.rowWidthsA, this.context.rankItems, this.context.rowWidthsC, false, this.battleListener);
      this.state = 2;
   }

   /**
    * Draws the result panel for states 4 and 5, then any dialog held in ahnHolder. Buttons are
    * built on the first call, because confirmButton is null until then.
    */
   public void drawOverlay(int x, int y, GL10 gl) {
      if (this.confirmButton == null) {
         this.initButtons();
      }

      if (this.state == 4) {
         // Centres the win panel inside btnIconC: a 800-wide btnIconC and a 600-wide btnIconD
         // shift x by 100.
         x += (this.context.btnIconC.getWidth() - this.context.btnIconD.getWidth()) / 2;
         y += (this.context.btnIconC.getHeight() - this.context.btnIconD.getHeight()) / 2;
         this.context.btnIconD.draw(gl, x, y, 20);
         // Without autoBattle: confirm in the centre, compare on the left, bcButton on the right,
         // and both option toggles 200 px down. With autoBattle: only confirm on the right and
         // compare on the left.
         if (!this.autoBattle) {
            this.confirmButton.setPosition(x + this.context.btnIconD.getWidth() / 2 - this.confirmButton.getWidth2() / 2, y + this.context.btnIconD.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
            this.confirmButton.draw(gl);
            this.compareButton.setPosition(x + 30, y + this.context.btnIconD.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
            this.compareButton.draw(gl);
            this.context.bcButton.setPosition(x + this.context.btnIconD.getWidth() - 30 - this.context.bcButton.getWidth2(), y + this.context.btnIconD.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
            this.context.bcButton.draw(gl);
            this.publishOption.setPosition(x + 80, y + 200);
            this.publishOption.draw(gl);
            this.challengeOption.setPosition(x + this.context.btnIconD.getWidth() / 2 + 20, y + 200);
            this.challengeOption.draw(gl);
         } else {
            this.confirmButton.setPosition(x + this.context.btnIconD.getWidth() - this.confirmButton.getWidth2() - 40, y + this.context.btnIconD.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
            this.confirmButton.draw(gl);
            this.compareButton.setPosition(x + 40, y + this.context.btnIconD.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
            this.compareButton.draw(gl);
         }
      } else if (this.state == 5) {
         x += (this.context.btnIconC.getWidth() - this.context.btnIconE.getWidth()) / 2;
         y += (this.context.btnIconC.getHeight() - this.context.btnIconE.getHeight()) / 2;
         this.context.btnIconE.draw(gl, x, y, 20);
         this.context.bcButton.setPosition(x + this.context.btnIconE.getWidth() - 30 - this.context.bcButton.getWidth2(), y + this.context.btnIconE.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
         this.context.bcButton.draw(gl);
         this.compareButton.setPosition(x + 30, y + this.context.btnIconE.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
         this.compareButton.draw(gl);
         this.confirmButton.setPosition(x + this.context.btnIconE.getWidth() / 2 - this.confirmButton.getWidth2() / 2, y + this.context.btnIconE.getHeight() - this.confirmButton.getHeight2() / 2 - 36);
         this.confirmButton.draw(gl);
      }

      // The dialog is drawn last so it sits on top, and the reference is dropped once the dialog
      // reports it was removed.
      if (this.context.ahnHolder != null) {
         this.context.ahnHolder.draw(gl);
         if (this.context.ahnHolder.isRemoved()) {
            this.context.ahnHolder = null;
         }
      }

   }

   /**
    * Always returns true, so this screen takes every touch. An open dialog gets the touch first.
    */
   public boolean handleTouch(MotionEvent event) {
      if (this.context.ahnHolder != null && this.context.ahnHolder.onTouchEvent2(event)) {
         return true;
      } else {
         if (this.state == 4 || this.state == 5) {
            // In states 4 and 5 the touch goes to confirm, then bcButton, then compare, and stops
            // at the first that takes it. The battle gets no touches here.
            if ((this.confirmButton == null || !this.confirmButton.onTouchEvent2(event)) && (this.context.bcButton == null || !this.context.bcButton.onTouchEvent2(event)))
               // 处理对比按钮
               if (this.compareButton != null && this.compareButton.onTouchEvent2(event)) {
               } else {
                  // The option toggles take touches only in state 4, after all three buttons have
                  // passed.
                  if (this.state == 4) {
                     // 向对方炫耀挑衅选择
                     if (this.publishOption != null && this.publishOption.onTouchEvent2(event)) {
                        return true;
                     }

                     // 公告天下选择
                     if (this.challengeOption != null && this.challengeOption.onTouchEvent2(event)) {
                        return true;
                     }
                  }
               }
          } else if (this.state == 3 && this.skipButton != null && this.skipButton.onTouchEvent2(event) || this.battle != null && this.battle.onTouch(event)) {
          }

         return true;
      }
   }
   
   /**
    * Renders one frame and advances the screen phase. State 1 loads and requests data, state 2
    * animates the start, and states 3–5 draw the battle.
    */
   public void drawFrame(int x, int y, GL10 gl) {
      if (this.state == 1) {
         // 初始化按钮
         if (this.needInit) {
            this.needInit = false;
            this.initButtons();
         }

         // The loading animation and background image are created once and stored on the CityScene
         // singleton, and later frames reuse them.
         if (CityScene.getInstance().loadingAnim == null) {
            CityScene.getInstance().loadingAnim = new SpriteAnimation();
            CityScene.getInstance().loadingAnim.loadData("/sys/btstart.av", "pics", 10);
            CityScene.getInstance().loadingAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         }

         if (CityScene.getInstance().cachedImage == null) {
            CityScene.getInstance().cachedImage = CommonUtils.loadImage((Texture2D)null, "/sys/menu_bg10.png", 10, false);
         }

         if (CityScene.getInstance().loadingAnim != null) {
            // In state 1 the animation stays on frame 0, stretched to the whole view using the
            // quad's width and height at indexes 2 and 3. A 480-wide quad on a 960 view gives
            // scaleX 2.0.
            CityScene.getInstance().loadingAnim.setFrame(0);
            short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
            if (quads != null) {
               float scaleX = (float) GlDrawer.getViewWidth() / (float)quads[2];
               float scaleY = (float) GlDrawer.getViewHeight() / (float)quads[3];
               CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
            } else {
               CityScene.getInstance().loadingAnim.draw(gl);
            }

            CityScene.getInstance().drawLoadingText(gl, "加载中", false);
         }

         // swapping is a one-shot flag. It sends request 355 with the session key ("" when null)
         // and targetId, then starts a 500 ms timer whose BattleWaitListener shows the connecting
         // view. A failure while writing or sending hides the loading view and is not retried.
         if (this.context.swapping) {
            this.context.swapping = false;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
               out.writeShort(355);
               out.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
               out.writeInt(this.context.targetId);
               NetManager.send(355, bytes.toByteArray(), this.context.responseHandler);
               this.context.extraHolder = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), 500L, new BattleWaitListener(this));
               TimerManager.getInstance().addTimer(this.context.extraHolder);
            } catch (Exception e) {
               App.getInstance().getLoadView().hide();
               e.printStackTrace();
            }
         } else if (this.context.extraFlag) {
            this.context.extraFlag = false;
            if (this.context.extraR > 0) {
               if (this.context.swapView != null) {
                  this.context.swapView.rank = this.context.extraR;
               }

               this.context.sendPlayerPkGetBattleData(this.context.extraR);
            } else if (this.context.swapView != null && this.context.swapView.rank > 0) {
               this.context.sendPlayerPkGetBattleData(this.context.swapView.rank);
            } else {
               this.context.sendPlayerPkGetBattleData(this.context.extraR);
            }
         }

         // 根据加载battle内容开始战斗
         if (this.context.flagBA) {
            // The flag is cleared before building, so each data arrival builds only one battle.
            this.context.flagBA = false;
            // 此处将 battle 置空，将在加载battle3后赋值
            this.battle = null;

            // The battle is null from here until the chosen branch assigns it. Either branch
            // leaves the screen in state 2.
            if (!this.autoBattle) {
               // 加载自己的队伍信息开始战斗
               this.loadBattle3();
            } else {
               // autoBattle uses both teams and both position arrays exactly as applyBattleData
               // stored them.
               this.battle = new BattleManager2(GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), this.context.playerEntries, this.context.rowWidthsA, this.context.rankItems, this.context.rowWidthsC, false, this.battleListener);
               this.state = 2;
            }
         }
      } else {
         // 加载战斗中
         if (this.state == 2) {
            // State 2 advances only while the loading animation exists, and the battle starts only
            // from inside this block.
            if (CityScene.getInstance().loadingAnim != null) {
               short[] quads = CityScene.getInstance().loadingAnim.getCurrentQuads();
               if (quads != null) {
                  float scaleX = (float) GlDrawer.getViewWidth() / (float)quads[2];
                  float scaleY = (float) GlDrawer.getViewHeight() / (float)quads[3];
                  CityScene.getInstance().loadingAnim.drawScaled(gl, scaleX, scaleY);
               } else {
                  CityScene.getInstance().loadingAnim.draw(gl);
               }

               CityScene.getInstance().loadingAnim.advance(true);
               // On the animation's last frame the battle starts with the "random" array, the
               // loading view is hidden, and the screen moves to state 3.
               if (CityScene.getInstance().loadingAnim.getFrame() >= CityScene.getInstance().loadingAnim.getCurrentFrameCount() - 1) {
                  this.battle.startBattle(this.context.rankColors);
                  App.getInstance().getLoadView().hide();
                  this.state = 3;
               }

               CityScene.getInstance().drawLoadingText(gl, "加载中", true);
            }
            //开始绘制战斗界面
         } else if (this.state == 3 || this.state == 4 || this.state == 5) {
            // The backdrop is placed at the centre of iconLargeB's size, offset from x and y.
            if (this.context.iconLargeA != null) {
               this.context.iconLargeA.draw(gl, x + this.context.iconLargeB.getWidth() / 2, y + this.context.iconLargeB.getHeight() / 2, 3);
            }

            if (this.battle != null) {
               // Textures may be missing when the battle was built without drawOverlay running
               // first, so they are loaded here.
               if (this.context.btnIconA == null) {
                  this.initButtons();
               }

               this.context.btnIconA.draw(gl, 0, 0, 20);
               this.context.titlePaint.setColor(-1);
               int viewWidth = GlDrawer.getViewWidth();
               this.context.btnIconB.draw(gl, viewWidth, 0, 24);
               this.context.titlePaint.setTextSize(13.0F);
               this.context.titlePaint.setColor(-1447870);
               // 绘制双方队伍名称
               GlDrawer.getInstance(gl).drawText5(gl, this.context.extraText, this.context.getX() + 63, this.context.getY() + this.context.btnIconA.getHeight() / 2 - 7, 6, this.context.titlePaint);
               GlDrawer.getInstance(gl).drawText5(gl, this.context.extraText2, viewWidth - 63, this.context.getY() + this.context.btnIconA.getHeight() / 2 - 7, 10, this.context.titlePaint);
               this.context.titlePaint.setTextSize(12.0F);
               this.context.titlePaint.setColor(-2442679);
               int fontHeight = Tools.getFontHeight(this.context.titlePaint);
               // 绘制双方阵型与等级
               GlDrawer.getInstance(gl).drawText5(gl, this.context.unusedString + this.context.extraP + "级", this.context.getX() + 63, this.context.getY() + this.context.btnIconA.getHeight() / 2 + fontHeight - 5, 6, this.context.titlePaint);
               GlDrawer.getInstance(gl).drawText5(gl, this.context.unusedText + this.context.unusedInt + "级", viewWidth - 63, this.context.getY() + this.context.btnIconA.getHeight() / 2 + fontHeight - 5, 10, this.context.titlePaint);
               // 绘制战斗
               this.battle.drawBattle(gl);
               // Units update every second frame while drawing runs every frame, so unit ticks go
               // at half the frame rate.
               if (CityScene.frameCounter % 2 == 0) {
                  this.battle.tickUnits();
               }

               // The skip button is drawn only while the battle runs, in the view's bottom-right
               // corner.
               if (this.state == 3 && this.skipButton != null) {
                  this.skipButton.setPosition(GlDrawer.getViewWidth() - this.skipButton.getWidth2(), GlDrawer.getViewHeight() - this.skipButton.getHeight2());
                  this.skipButton.draw(gl);
               }
            }
         }
      }

   }
}
