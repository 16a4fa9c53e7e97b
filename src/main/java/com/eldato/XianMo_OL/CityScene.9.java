package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import com.eldato.UI.ArenaScene;
import com.eldato.UI.EquipSoulPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.GameContext;
import com.eldato.UI.GuardFlowerView;
import com.eldato.UI.HeroMenu;
import com.eldato.UI.HistoryMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.LabelView2;
import com.eldato.UI.SkillUpgradeView;
import com.eldato.UI.SoulRefineScreen;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.graphics.TileMap;
import com.eldato.graphics.TileMap2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Scene controller for the city and copy maps. Each draw method below is called once per frame and
 * moves its own animation or fade forward by itself, so the order of flag changes inside each one
 * decides what the next frame shows.
 */
public class CityScene {
   static CityScene instance;
   public static boolean debugFlagA;
   public static boolean chatActive;
   public static short frameCounter;
   static final String logTag = CityScene.class.getSimpleName() + " ";
   SpriteAnimation[] effectAnims;
   byte[] buffer;
   boolean appearPlaying;
   PathMover battleData;
   boolean disappearPlaying;
   SpriteAnimation animSprite;
   boolean messageShowing;
   long lastTick;
   String copyMapName;
   public IconButton awardHolder;
   public boolean factionMapFlag;
   public int state;
   public boolean copyLogRequested;
   public boolean acceptTaskAnimPlaying;
   public boolean completeTaskAnimPlaying;
   public boolean roleLevelUp;
   public boolean busy;
   public boolean levelUpFromSitPlaying;
   boolean outlineText;
   boolean keepBlackBackground;
   private int savedX;
   private int savedY;
   private int savedRoleCode;
   boolean busyFlag;
   int loadStep;
   private int sceneParam;
   private boolean appearFading;
   private SpriteAnimation appearAnim;
   private SpriteAnimation boxAnimation;
   private boolean bossMode;
   private boolean copyAnimDone;
   public Paint paint;
   private Texture2D copyTitleBg;
   private boolean cityTitleShowing;
   private Texture2D cityTitleBg;
   private SpriteAnimation acceptTaskAnim;
   TaskData acceptedTask;
   private SpriteAnimation completeTaskAnim;
   TaskItem completedTask;
   private Texture2D btnClaimNormal;
   private Texture2D btnClaimPressed;
   private Texture2D btnClaimDisabled;
   private Texture2D btnClaimDisabledPressed;
   private CharacterData[] characters;
   public TileMap background;
   private Texture2D btnClosePressed;
   private Texture2D btnCloseNormal;
   boolean rewardPanelShowing;
   private Texture2D rewardBg1;
   private Texture2D rewardBg2;
   private Texture2D rewardTitle;
   private LabelView2 btnClaim;
   private LabelView2 btnClose;
   private SpriteAnimation levelUpAnim;
   private boolean alphaDecreasing;
   private int alpha;
   private boolean copyClosing;
   private boolean textShowing;
   private String[] copyNames;
   private long infoStartTime;
   private long infoEndTime;
   private long infoDuration;
   private long infoElapsed;
   private byte currentLine;
   private boolean blackBackground;
   private int[][] cellValues;
   public int cameraY;
   public TileMap2 enemyManager;
   public boolean bossWaiting;
   CopyMap copyMap;
   public int subState;
   ScriptRunner scriptRunner;
   boolean cityReady;
   public SceneData cityInfo;
   SpriteAnimation animation;
   short[] bossPos;
   boolean bigMapMode;
   byte appearDirection;
   short appearX;
   short appearY;
   int appearStep;
   boolean autoMove2 = true;
   long messageDuration = 1500L;
   private int frameRate = 1;
   private int[] stepValues = {1, 2, 3, 4, 5};
   public boolean animEnabled = true;
   private int alphaBgMax = 5;
   private byte textMode = 2;
   public Context context;

   /**
    * Each branch sets a loading note, opens that screen and passes it sceneParam. It then sets
    * state to the scene id and clears busyFlag. Any other id does nothing and leaves state and
    * busyFlag as they were.
    */
   private void loadSceneRes(int sceneId) {
      if(sceneId == 19) {
         App.getInstance().getLoadView().setLoadNote("加载竞技场资源");
         ArenaScene.getInstance(this.context);
         ArenaScene.getActiveInstance().setEntryParam(this.sceneParam);
         ArenaScene.getActiveInstance().loadData();
         this.state = 19;
         this.busyFlag = false;
      } else if(sceneId == 22) {
         App.getInstance().getLoadView().setLoadNote("加载极速竞猜资源");
         GameContext.create(this.context);
         GameContext.getInstance().setEntryParam(this.sceneParam);
         this.state = 22;
         this.busyFlag = false;
         // The guide check runs only after state is switched, so it sees the new scene.
         TeachGuide.checkTrigger(2, 22, 0);
      } else if(sceneId == 25) {
         App.getInstance().getLoadView().setLoadNote("加载护花资源");
         GuardFlowerView.open(this.context);
         GuardFlowerView.getInstance().setEntryParam(this.sceneParam);
         GuardFlowerView.getInstance().onEnter();
         this.state = sceneId;
         this.busyFlag = false;
         TeachGuide.checkTrigger(2, 25, 0);
      } else if(sceneId == 13) {
         App.getInstance().getLoadView().setLoadNote("加载炼魄资源");
         SoulRefineScreen.openScreen(this.context);
         SoulRefineScreen.getInstance().setEntryParam(this.sceneParam);
         this.state = sceneId;
         this.busyFlag = false;
      }

   }

   /**
    * Plays a one-shot script animation, stepping a frame on every second frame. On its last frame
    * it spawns the pending boss and tells the script runner that step (0, 4) is done.
    */
   private void playAnimation(GL10 gl) {
      if(this.animation != null) {
         this.animation.draw(gl);
         if(frameCounter % 2 == 0) {
            if(this.animation.getFrame() < this.animation.getCurrentFrameCount() - 1) {
               this.animation.advance(false);
            } else {
               this.animation = null;
               // Only a full five-value entry spawns a sprite. Clearing it afterwards makes the
               // spawn happen once per animation.
               if(this.bossPos != null && this.bossPos.length == 5) {
                  this.scriptRunner.loadSpriteByOrder2(this.bossPos[0], this.bossPos[1], this.bossPos[2], this.bossPos[3], this.bossPos[4]);
                  this.bossPos = null;
               }

               this.scriptRunner.onStepDone(0, 4);
            }
         }
      }

   }

   /**
    * Packet layout: short 323, session as writeUTF (2-byte length, then modified UTF-8, empty when
    * there is no session), then one byte of cityId. writeByte keeps only the low 8 bits, so ids
    * must fit in a byte.
    */
   private void sendChangeCity(int cityId) {
      try {
         // The entry for 323 is put before the request is built, so it exists before any reply can
         // arrive.
         this.putEntry(323, 0, null);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(323);
         out.writeUTF(GameData.sessionId != null?GameData.sessionId:"");
         out.writeByte(cityId);
         String note = "发送换城" + cityId;
         DebugLog.logCall(logTag, "sendChangeCity", note);
         NetManager.send(323, stream.toByteArray(), new HttpResultListener(this), note, false, true);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Full-screen black card showing copyMapName. It closes itself after messageDuration ms counted
    * from lastTick.
    */
   private void drawMessageBox(GL10 gl) {
      if(this.messageShowing && this.copyMapName != null) {
         this.paint.setColor(Color.BLACK);
         GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), Color.BLACK, true);
         this.paint.setColor(Color.WHITE);
         // A "|" splits the name into separate lines, each wrapped to the view width minus 40 px.
         String[] lines = Tools.wrapTextSegments(this.paint, this.copyMapName, "|", GlDrawer.getViewWidth() - 40);
         if(lines != null) {
            // Centres the block vertically. For example, a 480 px view with 3 lines of 20 px gives
            // top = 240 - 30 = 210.
            int top = GlDrawer.getViewHeight() / 2 - lines.length * Tools.getFontHeight(this.paint) / 2;

            for(byte line = 0; line < lines.length; ++line) {
               GlDrawer.getInstance(gl).drawText(gl, lines[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
            }
         }

         if(System.currentTimeMillis() - this.lastTick >= this.messageDuration) {
            this.messageShowing = false;
            this.lastTick = 0L;
            // The duration is zeroed here, so whoever shows the next message must set it again.
            // Otherwise the box closes on its first frame.
            this.messageDuration = 0L;
            this.copyMapName = null;
            // Reports script step (2, 3) only after the fields are cleared, so the runner can
            // start a new message straight away.
            this.scriptRunner.onStepDone(2, 3);
         }
      }

   }

   /**
    * Packet layout: short 808, session string, int copyId. The flag is raised before sending so
    * callers can see a request is pending.
    */
   private void sendGetCopyMapBattleLog(int copyId) {
      try {
         this.copyLogRequested = true;
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(808);
         out.writeUTF(GameData.sessionId != null?GameData.sessionId:"");
         out.writeInt(copyId);
         DebugLog.logCall(logTag, "sendGetCopyMapBattleLog", "发送获取副本日志");
         NetManager.send(808, stream.toByteArray(), new HttpResultListener(this), "发送获取副本日志", true, false, 0L);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Two-phase box animation. Anim 0 plays and then switches to anim 1. At the end of anim 1 the
    * battle-over UI opens.
    */
   private void drawCopyAnim(GL10 gl) {
      if(this.bossMode && this.boxAnimation != null) {
         this.boxAnimation.setPosition(this.copyMap.boxPos[0], this.copyMap.boxPos[1]);
         this.boxAnimation.draw(gl);
         if(frameCounter % 2 == 0) {
            this.boxAnimation.advance(true);
         }

         // This end check runs every frame, not only on frames where the animation advances.
         if(this.boxAnimation.getFrame() >= this.boxAnimation.getCurrentFrameCount() - 1) {
            if(this.boxAnimation.getAnimIndex() == 0) {
               this.boxAnimation.setAnim(1);
               this.boxAnimation.setFrame(0);
            } else if(!this.copyAnimDone) {
               this.bossMode = false;
               this.boxAnimation.setAnim(0);
               this.boxAnimation.setFrame(0);
               this.copyAnimDone = true;
               // Resource group 12 is released before the UI opens.
               ResourcePool.clearGroup(12);
               this.openBattleOverUI(3);
            }
         }
      }

   }

   private void drawMenuBg(GL10 gl) {
      // The copy title shows only while the boss is waiting, the scene is not busy and the copy is
      // not closing.
      if(this.bossWaiting && this.copyMap != null && !this.isBusy() && !this.copyClosing) {
         // The texture is only fetched on this frame. Drawing starts on the next frame.
         if(this.copyTitleBg == null) {
            this.copyTitleBg = ResourcePool.getTexture("/sys/menu_bg85.png", 10);
         } else {
            String name = this.copyMap.getName();
            this.paint.setColor(Color.WHITE);
            this.copyTitleBg.draw(gl, (GlDrawer.getViewWidth() - this.copyTitleBg.getWidth()) / 2, 0, 20);
            GlDrawer.getInstance(gl).drawText(gl, name, GlDrawer.getViewWidth() / 2, this.copyTitleBg.getHeight() / 2 + 0, 3, this.paint);
         }
      }

   }

   /**
    * City title card: it fades in up to alphaBgMax, then fades out, then resumes the scene.
    */
   private void drawTaskBg(GL10 gl) {
      if(this.cityTitleShowing) {
         String title = this.cityInfo.getTitle();
         if(title != null) {
            if(this.cityTitleBg == null) {
               this.cityTitleBg = ResourcePool.getTexture("/sys/menu_bg10.png", 10);
            }

            if(this.cityTitleBg != null) {
               if(this.stepFadeIn(this.alphaBgMax)) {
                  this.startFadeOut();
               } else if(this.stepFadeOut(this.alphaBgMax)) {
                  this.resumeScene();
               }

               if(this.cityTitleBg != null) {
                  int top = (GlDrawer.getViewHeight() - this.cityTitleBg.getHeight()) / 2;
                  this.paint.setColor(Color.WHITE);
                  // Paint alpha follows the fade and is set back to 255 afterwards, so later text
                  // is not drawn faded.
                  this.paint.setAlpha(this.alpha);
                  this.cityTitleBg.drawPart(gl, 0, 0, this.cityTitleBg.getWidth(), this.cityTitleBg.getHeight(), 0, (GlDrawer.getViewWidth() - this.cityTitleBg.getWidth()) / 2, top, 20, this.alpha, 1.0D, 1.0D);
                  GlDrawer.getInstance(gl).drawText(gl, title, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3, this.paint);
                  this.paint.setAlpha(255);
               }
            }
         }
      }

   }

   private void drawTaskAnims(GL10 gl) {
      // Accept and hand-in animations each finish the matching task step on their last frame.
      if(this.acceptTaskAnimPlaying && this.acceptTaskAnim != null) {
         this.acceptTaskAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.acceptTaskAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.acceptTaskAnim.advance(false);
         }

         if(this.acceptTaskAnim.getFrame() >= this.acceptTaskAnim.getCurrentFrameCount() - 1) {
            // The flag is cleared before the task callbacks run, so they do not see the animation
            // as still playing.
            this.acceptTaskAnimPlaying = false;
            this.acceptTaskAnim.setFrame(0);
            DebugLog.logCall(logTag, "paintAni_Task", "画完接任务动画");
            TaskData.manager.onTaskAccepted(this.acceptedTask);
            this.sendPendingFunctions();
            GameData.checkAlerts(1);
            WorldMap.updateTaskMarks(this.acceptedTask);
            TeachGuide.checkTrigger(3, this.acceptedTask.id, 0);
            // While a newly opened tutorial button is animating, the follow-up start is skipped so
            // the tutorial is not interrupted.
            if(this.awardHolder != null && this.awardHolder.animating) {
               DebugLog.logCall(logTag, "paintAni_Task", "画完接任务动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
            } else {
               this.startAcceptTaskAnim(this.acceptedTask);
            }
         }
      }

      // The hand-in animation draws only while busy is false.
      if(this.completeTaskAnimPlaying && !this.busy && this.completeTaskAnim != null) {
         this.completeTaskAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.completeTaskAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.completeTaskAnim.advance(false);
         }

         if(this.completeTaskAnim.getFrame() >= this.completeTaskAnim.getCurrentFrameCount() - 1) {
            DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画");
            TaskData.manager.onTaskCompleted(this.completedTask);
            DebugLog.logCall(logTag, "paintAni_Task", "updateTaskGuide()");
            instance.updateTaskGuide();
            this.sendPendingFunctions();
            GameData.checkAlerts(1);
            // Function 8 is unlocked only when no fight is active.
            if(!this.hasActiveFight()) {
               FunctionMenu.getInstance().setFunctionLocked(8, false);
            }

            this.completeTaskAnim.setFrame(0);
            DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画，是否有主角升级=" + this.roleLevelUp);
            // completeTaskAnimPlaying stays set on this path. drawLevelUpAnim checks it to finish
            // the hand-in after the level-up animation, including the tutorial trigger skipped
            // here.
            if(this.roleLevelUp) {
               this.roleLevelUp = false;
               this.startLevelUpAnim();
            } else {
               TeachGuide.checkTrigger(4, this.completedTask.id, 0);
               if(this.awardHolder != null && this.awardHolder.animating) {
                  this.completeTaskAnimPlaying = false;
                  this.busy = false;
                  DebugLog.logCall(logTag, "paintAni_Task", "画完交任务动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
               } else {
                  this.resumeNpcDialog();
               }
            }
         }
      }

   }

   private void drawLevelUpAnim(GL10 gl) {
      // Level-up after a task hand-in. It runs only while busy is set.
      if(this.busy && this.levelUpAnim != null) {
         this.levelUpAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
         this.levelUpAnim.draw(gl);
         if(frameCounter % 2 == 0) {
            this.levelUpAnim.advance(false);
         }

         if(this.levelUpAnim.getFrame() >= this.levelUpAnim.getCurrentFrameCount() - 1) {
            DebugLog.logCall(logTag, "paintAni_LvUp", "画完交任务后主角升级动画");
            this.levelUpAnim.setFrame(0);
            if(this.completeTaskAnimPlaying) {
               if(this.awardHolder != null && this.awardHolder.animating) {
                  this.completeTaskAnimPlaying = false;
                  this.busy = false;
                  TeachGuide.checkTrigger(4, this.completedTask.id, 0);
                  DebugLog.logCall(logTag, "paintAni_Task", "画完交任务后主角升级动画，有新开教学" + this.awardHolder.id + "，不自动寻路");
               } else {
                  this.resumeNpcDialog();
               }
            } else {
               this.busy = false;
            }
         }
      }

   }

   /**
    * Level-up from sitting shares levelUpAnim with the hand-in level-up. It does not touch busy.
    */
   private void drawLevelUpFromSitAnim(GL10 gl) {
      if(this.levelUpFromSitPlaying) {
         if(this.levelUpAnim == null) {
            this.levelUpAnim = new SpriteAnimation();
            this.levelUpAnim.loadData("/sys/menu_rolelu.av", "pics", 10);
         }

         if(this.levelUpAnim != null) {
            this.levelUpAnim.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
            this.levelUpAnim.draw(gl);
            if(frameCounter % 2 == 0) {
               this.levelUpAnim.advance(false);
            }

            if(this.levelUpAnim.getFrame() >= this.levelUpAnim.getCurrentFrameCount() - 1) {
               this.levelUpFromSitPlaying = false;
               DebugLog.logCall(logTag, "paintAni_LvUpFromSit", "主角因打坐升级的动画播放完");
               // The frame is rewound so the next level-up starts from the beginning.
               this.levelUpAnim.setFrame(0);
            }
         }
      }

   }

   // Plays the vanish animation first, then the appear animation at the entity's position.
   private void drawAppearAnim(GL10 gl) {
      if(this.appearPlaying) {
         if(this.disappearPlaying && this.animSprite != null) {
            this.animSprite.draw(gl);
            if(frameCounter % 2 == 0) {
               if(this.animSprite.getFrame() < this.animSprite.getCurrentFrameCount() - 1) {
                  this.animSprite.advance(false);
               } else {
                  this.disappearPlaying = false;
                  if(this.appearAnim == null) {
                     this.appearAnim = new SpriteAnimation();
                     this.appearAnim.loadData("/sys/appear.av", "pics", 18);
                  }

                  // The appear animation and appearX/appearY take the entity's current position.
                  this.appearAnim.setPosition(this.battleData.posX, this.battleData.posY);
                  this.appearAnim.setFrame(0);
                  this.appearX = this.battleData.posX;
                  this.appearY = this.battleData.posY;
                  this.appearDirection = 0;
                  this.autoMove2 = false;
                  this.bigMapMode = true;
               }
            }
         } else if(this.appearFading && this.appearAnim != null) {
            this.appearAnim.draw(gl);
            if(frameCounter % 2 == 0) {
               if(this.appearAnim.getFrame() < this.appearAnim.getCurrentFrameCount() - 1) {
                  this.appearAnim.advance(false);
               } else {
                  this.appearFading = false;
                  this.battleData.setVisible(true);
                  this.appearPlaying = false;
                  // The entity becomes visible only when the appear animation ends. Then script
                  // step (0, 8) is reported.
                  this.scriptRunner.onStepDone(0, 8);
               }
            }
         }
      }

   }

   // textMode 1 fades all lines in together, textMode 2 reveals them one line at a time.
   private void drawTextDialog(GL10 gl) {
      // The black background is drawn whenever the flag is set, even when no text is showing.
      if(this.blackBackground) {
         GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), Color.BLACK, true);
      }

      if(this.textShowing && this.copyNames != null) {
         if(this.copyNames != null) {
            int top = GlDrawer.getViewHeight() / 2 - this.copyNames.length * Tools.getFontHeight(this.paint) / 2;
            if(!this.outlineText) {
               // infoStartTime holds the text colour, cast to int. With outlined text, both it and
               // infoEndTime are passed to drawOutlinedText instead.
               this.paint.setColor((int)this.infoStartTime);
            }

            if(this.textMode == 1) {
               if(!this.outlineText) {
                  this.paint.setAlpha(this.alpha);
               }

               for(byte line = 0; line < this.copyNames.length; ++line) {
                  if(!this.outlineText) {
                     GlDrawer.getInstance(gl).drawText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
                  } else {
                     GlDrawer.getInstance(gl).drawOutlinedText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                  }
               }
            } else if(this.textMode == 2) {
               // During fade-out, every line shares the fading alpha.
               if(!this.outlineText && this.alphaDecreasing) {
                  this.paint.setAlpha(this.alpha);
               }

               for(byte line = 0; line < this.copyNames.length; ++line) {
                  if(!this.outlineText) {
                     if(!this.alphaDecreasing) {
                        // While revealing in mode 2, only currentLine gets the fading alpha.
                        // Earlier lines keep the colour's own alpha, or 255 when outlined. Later
                        // lines are not drawn.
                        if(line == this.currentLine) {
                           this.paint.setAlpha(this.alpha);
                        } else if(line > this.currentLine) {
                           break;
                        }
                     }

                     GlDrawer.getInstance(gl).drawText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, 17, this.paint);
                  } else if(!this.alphaDecreasing) {
                     if(line == this.currentLine) {
                        GlDrawer.getInstance(gl).drawOutlinedText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                     } else {
                        if(line > this.currentLine) {
                           break;
                        }

                        GlDrawer.getInstance(gl).drawOutlinedText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, 255);
                     }
                  } else {
                     GlDrawer.getInstance(gl).drawOutlinedText(gl, this.copyNames[line], GlDrawer.getViewWidth() / 2, top + Tools.getFontHeight(this.paint) * line, (int)this.infoStartTime, (int)this.infoEndTime, 1, 17, this.paint, this.alpha);
                  }
               }
            }
         }

         // Mode 1: fade in, hold for infoDuration ms, fade out, then finish. An infoElapsed of 0
         // means no hold is running.
         if(this.textMode == 1) {
            if(this.stepFadeIn(this.alphaBgMax)) {
               this.infoElapsed = System.currentTimeMillis();
            } else if(this.infoElapsed > 0L) {
               if(System.currentTimeMillis() - this.infoElapsed >= this.infoDuration) {
                  this.infoElapsed = 0L;
                  this.startFadeOut();
               }
            } else if(this.stepFadeOut(this.alphaBgMax)) {
               this.textShowing = false;
               this.copyNames = null;
               this.scriptRunner.onStepDone(2, 3);
               // Unless keepBlackBackground is set, the black card is dropped with the text.
               if(!this.keepBlackBackground) {
                  this.blackBackground = false;
               }
            }
         } else if(this.textMode == 2) {
            if(this.stepFadeIn(this.alphaBgMax)) {
               if(this.currentLine > this.copyNames.length - 1) {
                  this.infoElapsed = System.currentTimeMillis();
               } else {
                  this.startFadeIn();
                  ++this.currentLine;
               }
            } else if(this.infoElapsed > 0L) {
               if(System.currentTimeMillis() - this.infoElapsed >= this.infoDuration) {
                  this.infoElapsed = 0L;
                  this.startFadeOut();
               }
            } else if(this.stepFadeOut(this.alphaBgMax)) {
               this.textShowing = false;
               this.copyNames = null;
               this.scriptRunner.onStepDone(2, 3);
               if(!this.keepBlackBackground) {
                  this.blackBackground = false;
               }
            }
         }
      }

   }

   /**
    * Only reward types 1 and 3 have a background. For any other type nothing is drawn, although
    * the buttons are still created.
    */
   private void drawRewardPanel(GL10 gl) {
      if(this.rewardPanelShowing) {
         int[] rewardInfo = LiveAndChallengeData.getRewardInfo(GameData.getInstance().rewardLevel);
         if(rewardInfo != null) {
            Texture2D panelBg = null;
            if(rewardInfo[0] == 1) {
               if(this.rewardBg1 == null) {
                  this.rewardBg1 = ResourcePool.getTexture("/ui/menu_zxjlbg01.png", 10);
                  this.rewardTitle = ResourcePool.getTexture("/ui/menu_tt_26.png", 10);
               }

               panelBg = this.rewardBg1;
            } else if(rewardInfo[0] == 3) {
               // Type 3 also reloads when the title is missing. Type 1 checks only its own
               // background.
               if(this.rewardBg2 == null || this.rewardTitle == null) {
                  this.rewardBg2 = ResourcePool.getTexture("/ui/menu_zxjlbg02.png", 10);
                  this.rewardTitle = ResourcePool.getTexture("/ui/menu_tt_26.png", 10);
               }

               panelBg = this.rewardBg2;
            }

            // Buttons are created once. The claim button's images are then swapped every frame to
            // match rewardReady.
            if(this.btnClaim == null) {
               this.btnClaim = new LabelView2(this.context);
               this.btnClaim.setText("领取");
               this.btnClaim.setNormalImage(this.btnClaimNormal);
               this.btnClaim.setPressedImage(this.btnClaimPressed);
               this.btnClaim.setListener(new RewardClaimButtonListener(this));
            }

            if(this.btnClose == null) {
               this.btnClose = new LabelView2(this.context);
               this.btnClose.setNormalImage(this.btnCloseNormal);
               this.btnClose.setPressedImage(this.btnClosePressed);
               this.btnClose.setListener(new ResetBattleButtonListener(this));
            }

            if(panelBg != null) {
               int left = (GlDrawer.getViewWidth() - panelBg.getWidth()) / 2;
               int top = (GlDrawer.getViewHeight() - panelBg.getHeight()) / 2;
               panelBg.draw(gl, left, top, 20);
               this.rewardTitle.draw(gl, panelBg.getWidth() / 2 + left, top + 6, 17);
               // The close button is pinned to the panel's top-right corner.
               this.btnClose.setPosition(panelBg.getWidth() + left - this.btnClose.getWidth2(), top);
               this.btnClose.draw(gl);
               // The reward text is drawn at size 15, then the size goes back to GameData.fontSize
               // for the rest of the frame.
               this.paint.setTextSize(15.0F);
               if(!GameData.getInstance().rewardReady) {
                  this.paint.setColor(Color.RED);
                  // The countdown, reward amount and claim button sit at fixed y positions (160,
                  // 278, 310), not relative to the panel.
                  GlDrawer.getInstance(gl).drawStyledText(gl, "距下次领奖还有" + GameData.getInstance().rewardTimer.getTimeText(1), GlDrawer.getViewWidth() >> 1, 160, Color.RED, 0, 2, 17, this.paint);
               }

               this.paint.setColor(Color.WHITE);
               GlDrawer.getInstance(gl).drawText(gl, "" + rewardInfo[1], GlDrawer.getViewWidth() >> 1, 278, 17, this.paint);
               this.paint.setTextSize(GameData.fontSize);
               if(this.btnClaim != null) {
                  this.btnClaim.setPosition(GlDrawer.getViewWidth() / 2 - this.btnClaim.getWidth2() / 2, 310);
                  if(!GameData.getInstance().rewardReady) {
                     this.btnClaim.setNormalImage(this.btnClaimDisabled);
                     this.btnClaim.setPressedImage(this.btnClaimDisabledPressed);
                  } else {
                     this.btnClaim.setNormalImage(this.btnClaimNormal);
                     this.btnClaim.setPressedImage(this.btnClaimPressed);
                  }

                  this.btnClaim.draw(gl);
               }
            }
         }
      }

   }

   /**
    * Packet layout: short 349 followed by the session string.
    */
   public void sendAddRewardTaskTimes() {
      try {
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(stream);
         out.writeShort(349);
         out.writeUTF(GameData.sessionId != null?GameData.sessionId:"");
         DebugLog.logCall(logTag, "sendAddRewardTaskTimes", "发送加悬赏任务次数");
         NetManager.send(349, stream.toByteArray(), new HttpResultListener(this), "发送加悬赏任务次数", true, false, 0L);
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Closes text input and any open hero, equip soul, history or skill panels, then sets
    * FunctionMenu.sceneId back to 0.
    */
   public void releaseResources() {
      App.getInstance().getGameView().closeInput();
      if(HeroMenu.getInstance() != null) {
         HeroMenu.getInstance().close();
      }

      if(EquipSoulPanel.getInstance() != null) {
         EquipSoulPanel.getInstance().close();
      }

      if(HistoryMenu.getInstance() != null) {
         HistoryMenu.getInstance().close();
      }

      if(SkillUpgradeView.getInstance() != null) {
         SkillUpgradeView.getInstance().close();
      }

      FunctionMenu.sceneId = 0;
   }

   /**
    * Returns the first kind-1 sprite whose status and camp both match, or null when there is no
    * manager, no sprite list or no match. Only kind-1 sprites are cast to PathMover.
    */
   public PathMover findEntity(int campId, int status) {
      for(short index = 0; this.enemyManager != null && this.enemyManager.sprites != null && index < this.enemyManager.sprites.length; ++index) {
         Sprite2 sprite = this.enemyManager.sprites[index];
         if(sprite != null && sprite.kind == 1) {
            PathMover mover = (PathMover)sprite;
            if(mover.getStatus() == status && mover.getCampId() == campId) {
               return (PathMover)sprite;
            }
         }
      }

      return null;
   }

   public void enterScene(byte sceneType) {
      // The load step is reset before loading starts, so the timed listener begins from step 0.
      this.loadStep = 0;
      App.getInstance().getLoadView().startLoading(new TimedActionListener(this, sceneType));
      this.resetPlayerState();
      // On a faction map the saved position and role id are left as they were, so the values from
      // before entering it are kept.
      if(!this.factionMapFlag) {
         this.savedX = GameData.getInstance().roles[GameData.roleIndex].posX;
         this.savedY = GameData.getInstance().roles[GameData.roleIndex].posY;
         this.savedRoleCode = GameData.getInstance().roles[GameData.roleIndex].data.getId();
      }

   }
}
