/*
 * Models one combatant on the battle screen. It copies a CharacterData record into two stat
 * arrays, loads its sprite and HUD textures, and runs a per-frame state machine through update(),
 * with drawUnit() rendering it. The owning BattleManager2 starts actions through advanceAction,
 * performAttack, startGuard and the two skill starters. update() then advances the animations and
 * reports progress to the ResultCallback as numbered codes, most finished sequences sending code
 * 6. Effective stats are baseStats plus bonusStats, and timed StatBonus entries in buffs adjust
 * them. size() returns a rank value chosen by the shared static rankMode.
 */
package com.eldato.XianMo_OL;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Sized;
import com.eldato.util.Tools;

public class BattleUnit implements Sized {
   /**
    * Shared by every unit. moveTo sets it to 1 each time a unit repositions, so screen-order
    * ranking stays in force until other code resets it.
    */
   public static byte rankMode; // 排序方式：0-按速度，其他-按屏幕位置
   /**
    * Indexed by the stat numbers used across this class. Entries 0 to 16 name the slots of
    * baseStats and bonusStats, while 17 and above name buff types and dispel events that are not
    * stored in those arrays. tickBuffs builds its log lines from these names.
    */
   public static final String[] statNames = new String[]{
           "生命", "普通攻击", "普通防御", "绝技攻击", "绝技防御", "法术攻击", "法术防御", "暴击", "韧性", "命中", "闪避", "破击", "格挡", "必杀", "怒气", "生命上限", "速度", "晕眩", "睡眠", "绝对防御", "混乱", "所有防御", "驱散正面效果", "驱散负面效果", "驱散所有效果"
   };
   BattleManager2 battle;
   /**
    * Permanent values, clamped at zero by setBaseStat. Slot 0 is current HP and is also capped at
    * getStat(15), the max-HP slot.
    */
   public int[] baseStats = new int[17];
   public int unitId;
   public String name;
   public byte unitType;
   public byte group;
   public String spriteName;
   public boolean isElite;
   public int maxHp;
   public int attackPower;
   public int speed;
   public int defense;
   public int magic;
   public int skillSet;
   public int[][] skillTable;
   public boolean isRanged;
   public byte slot;
   public byte side; // 左右方定义：0-左方，1-右方
   public byte posX, posY;
   public String sideLabel;
   public String posXLabel, posYLabel;
   public byte hitWidth, hitHeight, hitDepth;
   public String skillName;
   public SpriteAnimation sprite;
   public int spriteWidth;
   public byte state; // 0-待机，1-攻击，2-施法，3-受击，4-反击，5-死亡，6-结算持续效果
   public int rankBonus;
   public int baseValue;
   private int homeX, homeY;
   /**
    * Temporary additions from buffs, clamped at zero by addBonusStat. getStat adds these to
    * baseStats.
    */
   public int[] bonusStats = new int[17];
   /**
    * StatBonus entries. addBuff replaces a match, so each (kind, level) pair appears at most once.
    */
   public ArrayList buffs = new ArrayList();
   private SpriteAnimation ultimateAnim;
   public boolean turnDone;
   private boolean skipNext;
   private boolean hasOverlay;
   private SpriteAnimation overlay;
   private Texture2D hpBarBg;
   private Texture2D hpBarFill;
   private boolean skillOneActive;
   private boolean skillTwoActive;
   /**
    * Pixels moved per frame during hit recoil. The sign follows side: +5 for the right side, -5
    * for the left.
    */
   public byte stepX;

   public boolean hitPending;          // 本轮是否有待应用的受击
   /**
    * moveDistance is the number of recoil steps, and moveStep is the current offset in steps.
    * atPeak marks the turnaround, and holdFrames and holdCounter time the pause at the peak.
    */
   public byte lastHitType, moveDistance, moveStep;
   public boolean atPeak;
   public byte holdFrames, holdCounter;
   public byte extraCounter, extraFlag;

   private boolean missPlaying;
   private FloatEffect missEffect;
   private boolean critPlaying;
   private FloatEffect critEffect;
   private boolean blockPlaying;
   private SpriteAnimation blockAnim;
   private boolean attackPlaying;
   private SpriteAnimation attackAnim;
   private boolean deathPlaying;
   private SpriteAnimation deathAnim;
   private boolean skillPlaying1;
   private SpriteAnimation skillAnim1;
   private boolean skillPlaying2;
   private SpriteAnimation skillAnim2;
   private boolean textFading;
   private boolean textFadeOut;
   private boolean textPeaked;
   /**
    * Opacity of the skill-name text as a percent from 0 to 100, stepped by 25 per update.
    */
   private byte textAlpha;
   private boolean counterPlaying;
   private FloatEffect counterEffect;
   private boolean numberPlaying;
   private DamageNumber numberText;

   private ResultCallback callback;
   public ItemData effectSet;
   /**
    * True while a unit whose type is in counterProfessions stands forward at its target and still
    * has to walk back to homeX/homeY.
    */
   private boolean returningHome;

   public BattleUnit(BattleManager2 manager, byte index, CharacterData data, int x, int y,
                     byte side, byte posX, byte posY, ResultCallback callback) {
      this.battle = manager;
      this.unitId = data.number;
      this.name = data.name;
      this.unitType = data.profession;
      this.group = BattleManager2.getProfessionType(this.unitType);
      this.spriteName = data.skillName;
      this.isElite = data.isNpc;
      this.maxHp = data.hp;
      this.attackPower = data.maxHp;
      this.speed = data.skill;
      this.defense = data.magic;
      this.magic = data.speed;
      this.skillSet = data.magicDef2;
      this.skillTable = data.equipIds;
      this.isRanged = data.isBoss;
      this.baseStats[14] = data.crit;
      this.baseStats[1] = data.destroy;
      this.baseStats[2] = data.kill;
      this.baseStats[3] = data.skillNum;
      this.baseStats[4] = data.commonAtk;
      this.baseStats[5] = data.commonDef;
      this.baseStats[6] = data.skillAtk;
      this.baseStats[7] = data.tough;
      this.baseStats[8] = data.hit;
      this.baseStats[9] = data.dodge;
      this.baseStats[10] = data.blocking;
      this.baseStats[11] = data.skillDef;
      this.baseStats[12] = data.magicAtk;
      this.baseStats[13] = data.magicDef;
      this.baseStats[0] = data.currentHp;
      this.baseStats[15] = data.force;
      this.baseStats[16] = data.mom;
      this.slot = index;
      this.side = side;
      this.posX = posX;
      this.posY = posY;
      this.sideLabel = side == 0 ? "左方" : "右方";
      this.posXLabel = "横向：" + posX;
      this.posYLabel = "纵向：" + posY;
      // Hit box sizes come from three BattleManager2 tables, indexed in parallel with
      // professionIds by this unit's type.
      int professionIndex = CommonUtils.indexOfInt(BattleManager2.professionIds, this.unitType);
      this.hitWidth = BattleManager2.partnerColumnZ[professionIndex];
      this.hitHeight = BattleManager2.magicDef[professionIndex];
      this.hitDepth = BattleManager2.magicDef2[professionIndex];
      this.skillName = BattleManager2.getSkillName(this.skillSet);
      this.sprite = CommonUtils.loadAnimation((SpriteAnimation)null,
              "/battlesprite/" + this.spriteName, data.level, false);
      // Uses rect 3 of the sprite when it exists, otherwise the quad of frame 0. spriteWidth is
      // entry 0 plus entry 2 of that rect, and update() uses it to space a forward-moving attacker
      // from its target.
      short[] rect = this.sprite.getRect(3);
      if(rect == null) {
         rect = this.sprite.getFrameQuads(0, 0);
      }

      short left = rect[0];
      this.spriteWidth = left + rect[2];
      this.homeX = x;
      this.homeY = y;
      // Right-side units are drawn mirrored.
      this.sprite.setFlipX(side == 1);
      this.sprite.setPosition(x, y);
      this.setState((byte)0);
      this.ultimateAnim = CommonUtils.loadAnimation((SpriteAnimation)null,
              "/battle/maxmom.av", 16, false);
      this.ultimateAnim.setPosition(this.sprite.posX, this.sprite.posY);
      this.hpBarBg = CommonUtils.loadImage((Texture2D)null, "/battle/bar_bg_mini.png", 16, true);
      this.hpBarFill = CommonUtils.loadImage((Texture2D)null, "/battle/bar_hp_mini.png", 16, true);
      // Recoil pushes right-side units toward +x and left-side units toward -x.
      this.stepX = (byte)(side == 1 ? 5 : -5);
      this.callback = callback;
      // Built from skillSet. Its name is the text faded in while casting, and its two images drive
      // the casting branch of update().
      this.effectSet = new ItemData(this.skillSet);
   }

   /**
    * Effective value is base plus bonus. For example, a base max HP of 1000 with a bonus of 200
    * makes getStat(15) return 1200.
    */
   public int getStat(int index) {
      return this.baseStats[index] + this.bonusStats[index];
   }

   public int getBaseStat(int index) {
      return this.baseStats[index];
   }

   /**
    * Picks the body animation: state 0 uses 0, states 1 and 4 use 1, and state 2 uses 2. State 4
    * also spawns the counter badge, state 2 starts the skill-name fade-in, and state 5 loads the
    * death animation and plays the death sound. States 3 and 6 only change the field and leave the
    * current animation running.
    */
   private void setState(byte newState) {
      this.state = newState;
      byte animIndex;
      if(this.state == 0 || this.state == 1 || this.state == 2 || this.state == 4) {
         if(this.state == 0) {
            animIndex = 0;
         } else if(this.state != 1 && this.state != 4) {
            animIndex = (byte)(this.state == 2 ? 2 : 0);
         } else {
            animIndex = 1;
            if(this.state == 4) {
               this.counterEffect = new FloatEffect(this, "/battle/counter.png",
                       this.sprite.posX, this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3], 10);
               this.counterPlaying = true;
            }
         }

         this.sprite.setAnim(animIndex);
         this.sprite.setFrame(0);
         if(this.state == 2) {
            this.textFading = true;
         }
      } else if(this.state == 5) {
         this.deathAnim = CommonUtils.loadAnimation(this.deathAnim,
                 "/battle/pea_death.av", 16, true);
         this.deathAnim.setPosition(this.sprite.posX, this.sprite.posY);
         this.deathAnim.setFrame(0);
         this.deathPlaying = true;
         BattleManager2.soundPlayer.play(BattleManager2.deathSoundId, 1);
      }
   }

   /**
    * Loads the effect images and animations that performAttack, setState and FloatEffect open
    * later. The returned objects are discarded.
    */
   public static void preloadAssets() {
      CommonUtils.loadImage((Texture2D)null, "/battle/miss.png", 16, false);
      CommonUtils.loadImage((Texture2D)null, "/battle/crit.png", 16, false);
      CommonUtils.loadAnimation((SpriteAnimation)null, "/battle/blocking.av", 16, false);
      CommonUtils.loadAnimation((SpriteAnimation)null, "/battle/beatk.av", 16, false);
      CommonUtils.loadAnimation((SpriteAnimation)null, "/battle/beatk2.av", 16, false);
      CommonUtils.loadAnimation((SpriteAnimation)null, "/battle/pea_death.av", 16, false);
      CommonUtils.loadImage((Texture2D)null, "/battle/counter.png", 16, false);
      CommonUtils.loadImage((Texture2D)null, "/battle/num.png", 16, false);
   }

   /**
    * Moves the sprite, every buff image and the rage animation together. It then sets rankMode to
    * 1 and shell-sorts the manager's liveUnits.
    */
   private void moveTo(int x, int y) {
      this.sprite.setPosition(x, y);

      for(int i = 0; i < this.buffs.size(); ++i) {
         StatBonus buff = (StatBonus)this.buffs.get(i);
         if(buff.image != null) {
            buff.image.setPosition(x, y);
         }
      }

      this.ultimateAnim.setPosition(x, y);
      rankMode = 1;
      Tools.shellSort(this.battle.liveUnits, 0);
   }

   /**
    * Runs once the death fade ends. If HP is at or below zero, it clears buffs and reports code 7
    * with "slot,posX,posY", for example "3,1,2".
    */
   private void checkDeath() {
      if(this.getStat(0) <= 0) {
         this.buffs.clear();
         this.callback.onResult(7, "" + this.slot + "," + this.posX + "," + this.posY);
      }
   }

   /**
    * op 0 starts a normal attack (state 1) and op 1 starts casting (state 2). Any other value does
    * nothing.
    */
   public void advanceAction(byte op) {
      if(op == 0) {
         this.setState((byte)1);
      } else if(op == 1) {
         this.setState((byte)2);
      }
   }

   /**
    * Applies one incoming hit. Types 0 to 3 change HP and play a hit animation, and type 4 is a
    * miss that shows a badge and recoils longer. Any other type only records the hit. In every
    * case the unit enters state 3, where update() plays the recoil.
    */
   public void performAttack(byte hitType, int hpChange) {
      int index = 0;

      // 受击时移除标记为受击解除的持续效果
      while(index < this.buffs.size()) {
         if(((StatBonus)this.buffs.get(index)).params[7] == 1) {
            this.buffs.remove(index);
         } else {
            ++index;
         }
      }

      if(hitType != 0 && hitType != 1 && hitType != 2 && hitType != 3) {
         if(hitType == 4) {
            this.missEffect = new FloatEffect(this, "/battle/miss.png",
                    this.sprite.posX, this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3], 3);
            this.missPlaying = true;
            // A miss moves 3 steps out, holds 5 frames and moves 3 steps back, so 11 updates in
            // total. A hit uses moveDistance 1 with no hold, so 2 updates.
            this.moveDistance = 3;
            this.holdFrames = 5;
         }
      } else {
         // If any buff has params[1] equal to 19, the index statNames names as absolute defense,
         // the change is forced to -1 whatever hpChange is.
         int amount = this.hasBuffOfAnyType(new int[]{19}) ? -1 : hpChange;
         this.addBaseStat(0, amount);
         this.attackAnim = CommonUtils.loadAnimation((SpriteAnimation)null,
                 hitType == 1 ? "/battle/beatk2.av" : "/battle/beatk.av", 16, true);
         this.attackAnim.setPosition(this.sprite.posX, this.sprite.posY - 50);
         this.attackAnim.setFrame(0);
         this.attackPlaying = true;
         if(hitType == 1) {
            this.critEffect = new FloatEffect(this, "/battle/crit.png",
                    this.sprite.posX, this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3], 10);
            // numberText was just created by the addBaseStat call above, so this must follow it.
            // The number is shifted by the crit badge width, and the badge is then aligned to the
            // number's new x.
            this.numberText.move(this.critEffect.image.getWidth());
            this.critEffect.screenX = this.numberText.posX;
            this.critPlaying = true;
         } else if(hitType == 2 || hitType == 3) {
            this.blockAnim = CommonUtils.loadAnimation(this.blockAnim, "/battle/blocking.av", 16, true);
            // The width is entry 2 minus entry 0 of the block animation's first quad. The
            // animation is centred on the shifted number, so a width of 60 and a number x of 200
            // place it at 170.
            int blockWidth = this.blockAnim.getFrameQuads(0, 0)[2] - this.blockAnim.getFrameQuads(0, 0)[0];
            this.numberText.move(blockWidth);
            this.blockAnim.setPosition(this.numberText.posX - blockWidth / 2,
                    this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3]);
            this.blockAnim.setFrame(0);
            this.blockPlaying = true;
         }

         this.moveDistance = 1;
         BattleManager2.soundPlayer.play(BattleManager2.hurtSoundId, 1);
      }

      // Stays true until the unit goes idle after recoil, finishes a counter, or completes its
      // death.
      this.hitPending = true;
      this.lastHitType = hitType;
      this.setState((byte)3);
   }

   /**
    * The delta goes through setBaseStat, so clamping applies. For HP the DamageNumber receives the
    * requested delta, not the clamped change: HP 30 with delta -50 stores 0 and passes -50.
    */
   public void addBaseStat(int index, int amount) {
      this.setBaseStat(index, this.baseStats[index] + amount);
      if(index == 0) {
         this.numberText = new DamageNumber(this, amount, this.sprite.posX,
                 this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3]);
         this.numberPlaying = true;
      }
   }

   /**
    * Clamps every stat at zero. Only HP is also capped, at getStat(15): a value of 1300 with a cap
    * of 1200 stores 1200.
    */
   public void setBaseStat(int index, int value) {
      this.baseStats[index] = value;
      if(this.baseStats[index] < 0) {
         this.baseStats[index] = 0;
      }

      if(index == 0 && this.baseStats[0] > this.getStat(15)) {
         this.baseStats[0] = this.getStat(15);
      }

   }

   /**
    * Mirrors by the side of the unit currently acting (battle.units[currentIndex]), not by this
    * unit's side. The animation object is the item's own firstSkillImage, and update() drops the
    * reference on its last frame.
    */
   public void startSkillOne(ItemData item) {
      this.skillAnim1 = item.firstSkillImage;
      this.skillAnim1.setFlipX(this.battle.units[this.battle.currentIndex].side == 1);
      this.skillAnim1.setPosition(this.sprite.posX, this.sprite.posY);
      this.skillPlaying1 = true;
   }

   /**
    * Same as startSkillOne but for the item's effectImage. update() keeps the unit in recoil until
    * this animation ends.
    */
   public void startSkillTwo(ItemData item) {
      this.skillAnim2 = item.effectImage;
      this.skillAnim2.setFlipX(this.battle.units[this.battle.currentIndex].side == 1);
      this.skillAnim2.setPosition(this.sprite.posX, this.sprite.posY);
      this.skillPlaying2 = true;
   }

   /**
    * Places the buff image on the sprite and mirrors it for right-side units. An existing buff
    * with the same kind and level is replaced in its list position; otherwise the buff is
    * appended. Both outcomes are written to battleLog.
    */
   public void addBuff(StatBonus buff) {
      if(buff.image != null) {
         buff.image.setPosition(this.sprite.posX, this.sprite.posY);
         boolean flip = this.side == 1;
         buff.image.setFlipX(flip);
      }

      int found = -1;

      for(int i = 0; i < this.buffs.size(); ++i) {
         if(((StatBonus)this.buffs.get(i)).kind == buff.kind && ((StatBonus)this.buffs.get(i)).level == buff.level) {
            found = i;
            break;
         }
      }

      if(found >= 0) {
         this.buffs.set(found, buff);
         TextLog.appendLine("有相同的技能效果(技能编号" + buff.kind + "，效果下标：" + buff.level + ")执行替换", this.battle.battleLog);
      } else {
         this.buffs.add(buff);
         TextLog.appendLine("加入持续效果(技能编号" + buff.kind + "，效果下标：" + buff.level + ")", this.battle.battleLog);
      }

   }

   public void startGuard() {
      this.setState((byte)6);
   }

   /**
    * phase selects which buffs count a tick this call. Only phase-0 buffs apply an effect here,
    * adding total to a base stat each tick. Example: phase 0, total -20, duration 3 costs 20 HP on
    * each of three calls, then is removed. Phase-1 buffs only count ticks; on expiry their total
    * is subtracted from bonusStats.
    */
   public void tickBuffs(int phase) {
      StringBuffer log = new StringBuffer();
      log.append("更新持续效果：\r\n");
      int index = 0;

      while(index < this.buffs.size()) {
         StatBonus buff = (StatBonus)this.buffs.get(index);
         int buffPhase = buff.params[2];
         int statIndex = buff.params[1];
         int duration = buff.params[3];
         if(buffPhase == phase) {
            if(buffPhase == 0) {
               if(statIndex < 17) {
                  this.addBaseStat(statIndex, buff.total);
                  log.append("持续改变属性：" + statNames[statIndex] + " " + buff.total);
               } else if(statIndex == 21) {
                  // Type 21 spreads total over defence slots 2, 4 and 6, with the per-slot extras
                  // bonusX, bonusY and bonusZ. For example, total 10 with bonusY 5 adds 15 to slot
                  // 4.
                  int normalDef = buff.total + buff.bonusX;
                  int skillDef = buff.total + buff.bonusY;
                  int magicDef = buff.total + buff.bonusZ;
                  this.addBonusStat(2, normalDef);
                  this.addBonusStat(4, skillDef);
                  this.addBonusStat(6, magicDef);
                  log.append("持续改变属性：" + statNames[statIndex] + " " + normalDef + "," + skillDef + "," + magicDef);
               } else {
                  TextLog.print("有错误的持续技能效果，信息：" + buff.kind + "," + buff.level);
               }
            }

            ++buff.bonusValue;
         }

         // Expiry is checked for every buff, including those whose phase did not match this call.
         if(buff.bonusValue >= duration) {
            if(buffPhase == 1) {
               if(statIndex < 17) {
                  this.addBonusStat(statIndex, -buff.total);
                  log.append("还原附加属性：" + statNames[statIndex] + " " + -buff.total);
               } else if(statIndex == 21) {
                  int normalDef = buff.total + buff.bonusX;
                  int skillDef = buff.total + buff.bonusY;
                  int magicDef = buff.total + buff.bonusZ;
                  this.addBonusStat(2, -normalDef);
                  this.addBonusStat(4, -skillDef);
                  this.addBonusStat(6, -magicDef);
                  log.append("还原附加属性：" + statNames[statIndex] + " " + -normalDef + "," + -skillDef + "," + -magicDef);
               }
            }

            // index is not advanced, because the next entry slides into the removed position.
            this.buffs.remove(index);
         } else {
            ++index;
         }
      }

      TextLog.appendLine(log.toString(), this.battle.battleLog);
   }

   /**
    * Clamps the bonus at zero, so a slot never stores a negative bonus. When the max-HP bonus
    * (slot 15) changes, current HP is pulled down to the new cap.
    */
   public void addBonusStat(int index, int amount) {
      this.bonusStats[index] += amount;
      if(this.bonusStats[index] < 0) {
         this.bonusStats[index] = 0;
      }

      if(index == 15 && this.baseStats[0] > this.getStat(15)) {
         this.baseStats[0] = this.getStat(15);
      }

   }

   /**
    * Event 22 drops buffs with sign 0, event 23 those with sign -1, and event 24 clears all.
    * statNames names these events as dispelling positive, negative and all effects.
    */
   public void removeBuffsOnEvent(int event) {
      int index;
      if(event == 22 || event == 23) {
         for(index = 0; index < this.buffs.size(); ++index) {
            StatBonus buff = (StatBonus)this.buffs.get(index);
            // After a removal index is stepped back, so the element that shifts into its place is
            // still examined.
            if(buff.sign == 0 && event == 22 || buff.sign == -1 && event == 23) {
               this.buffs.remove(index);
               --index;
            }
         }
      } else if(event == 24) {
         this.buffs.clear();
      }

   }

   /**
    * Compares each buff's params[1] with every listed type and returns at the first match. Returns
    * false for an empty buff list or an empty types array.
    */
   public boolean hasBuffOfAnyType(int[] types) {
      boolean found = false;

      for(int i = 0; i < this.buffs.size(); ++i) {
         StatBonus buff = (StatBonus)this.buffs.get(i);

         for(int j = 0; j < types.length; ++j) {
            if(buff.params[1] == types[j]) {
               return true;
            }
         }
      }

      return found;
   }

   /**
    * Draws in this order: body, rage animation once stat 14 reaches 100, HP bar, buff images, hit,
    * skill and death effects, then the skill name, counter badge and damage number on top. After
    * the unit is dead only the overlay draws, and only if hasOverlay is set.
    */
   public void drawUnit(GL10 gl) {
      if(!this.dead) {
         this.sprite.draw(gl);
         if(this.getStat(14) >= 100 && this.state != 5) {
            this.ultimateAnim.draw(gl);
         }

         if(this.state != 5) {
            Texture2D.setSmooth(false);
            this.hpBarBg.draw(gl, this.sprite.posX,
                    this.sprite.posY + this.sprite.getFrameQuads(0, 0)[1], 33);
            Texture2D.setSmooth(true);
            // The fill is clipped to bar width × HP / max HP, computed in long to keep the product
            // from overflowing. A 40 px bar at 300 of 1200 HP shows 10 px.
            GlDrawer.getInstance(gl).setClip(gl, this.sprite.posX - this.hpBarBg.getWidth() / 2,
                    this.sprite.posY + this.sprite.getFrameQuads(0, 0)[1] - this.hpBarBg.getHeight(),
                    (int)((long)this.hpBarBg.getWidth() * (long)this.getStat(0) / (long)this.getStat(15)),
                    this.hpBarBg.getHeight());
            this.hpBarFill.draw(gl, this.sprite.posX,
                    this.sprite.posY + this.sprite.getFrameQuads(0, 0)[1], 33);
            GlDrawer.getInstance(gl).restoreClip(gl);
         }

         for(int i = 0; i < this.buffs.size(); ++i) {
            StatBonus buff = (StatBonus)this.buffs.get(i);
            if(buff.image != null) {
               // Buff images fade with the body during death: fadeLevel 40 gives alpha 153.
               if(this.fadeLevel > 0) {
                  buff.image.setAlpha((100 - this.fadeLevel) * 255 / 100);
               }

               buff.image.draw(gl);
            }
         }

         if(this.missPlaying) {
            this.missEffect.draw(gl);
         }

         if(this.critPlaying) {
            this.critEffect.draw(gl);
         }

         if(this.blockPlaying) {
            this.blockAnim.draw(gl);
         }

         if(this.attackPlaying) {
            this.attackAnim.draw(gl);
         }

         if(this.skillPlaying1) {
            this.skillAnim1.draw(gl);
         }

         if(this.skillPlaying2) {
            this.skillAnim2.draw(gl);
         }

         if(this.deathPlaying) {
            this.deathAnim.draw(gl);
         }

         if(this.textFading) {
            // Converts the percent to 0–255 and places it in the top byte: 100 gives 255 and 50
            // gives 127. It is combined with a yellow fill and a red outline.
            int alphaBits = this.textAlpha * 255 / 100 << 24;
            int fillColor = 0xffef00 | alphaBits;
            int outlineColor = 0xff0000 | alphaBits;
            // textPaint is a shared static, so its size is saved and restored around this draw.
            float oldTextSize = BattleManager2.textPaint.getTextSize();
            BattleManager2.textPaint.setTextSize(23.0F);
            GlDrawer.getInstance(gl).drawText4(gl, this.effectSet.name, this.sprite.posX,
                    this.sprite.posY - this.sprite.getFrameQuads(0, 0)[3], fillColor, outlineColor, 33,
                    BattleManager2.textPaint);
            BattleManager2.textPaint.setTextSize(oldTextSize);
         }

         if(this.counterPlaying) {
            this.counterEffect.draw(gl);
         }

         if(this.numberPlaying) {
            this.numberText.draw(gl);
         }
      } else if(this.hasOverlay) {
         this.overlay.draw(gl);
      }
   }

   public byte fadeLevel;
   public boolean dead;

   /**
    * Called once per frame. The state branch runs first, then each overlay effect ticks on its
    * own, so effects keep playing across state changes.
    */
   public void update() {
      if(this.state == 0) {
         if(this.getStat(0) > 0) {
            this.sprite.advance(true);
         } else {
            this.turnDone = true;
            this.setState((byte)5);
         }
      } else if(this.state == 1) {
         if(this.sprite.getRect(1) != null) {
            this.callback.onResult(4, null);
         }

         // On the last frame, a forward-moving unit spends one update clearing skipNext, one
         // walking home, and one going idle with code 6. If the target took hit type 3 (it
         // counters) and is alive, the unit goes idle in place without code 6, and state 3 walks
         // it home after the counter.
         if(this.sprite.getFrame() >= this.sprite.getCurrentFrameCount() - 1) {
            if(!this.skipNext) {
               if(this.returningHome && (this.battle.currentTargets[0].lastHitType != 3 || this.battle.currentTargets[0].getStat(0) <= 0)) {
                  this.moveTo(this.homeX, this.homeY);
                  this.returningHome = false;
               } else {
                  this.setState((byte)0);
                  this.turnDone = true;
                  if(!this.returningHome) {
                     this.callback.onResult(6, null);
                  }
               }
            } else {
               this.skipNext = false;
            }
         } else if(Tools.containsByte(BattleManager2.counterProfessions, this.unitType) && !this.returningHome) {
            // 近身职业先移动到目标身前再出手
            BattleUnit target = this.battle.currentTargets[0];
            byte direction = (byte)(this.side == 0 ? -1 : 1);
            // The unit stands the two sprite widths away from the target. Widths 30 and 25 put a
            // left-side attacker 55 px left of the target's x.
            int distance = this.spriteWidth + target.spriteWidth;
            this.moveTo(direction * distance + target.sprite.posX, target.sprite.posY);
            this.returningHome = true;
         } else if(this.returningHome && this.sprite.getFrame() == 0 && !this.skipNext) {
            this.skipNext = true;
         } else {
            this.sprite.advance(false);
         }
      } else if(this.state == 2) {
         // The first skill image starts on body frame 0 when the skill set has firstSkillIds (code
         // 0). The main effect starts once a body frame has rect 1 (code 1). Codes 2 and 3 report
         // frames of those images that carry rect 1. The body stays frozen while the first image
         // plays.
         if(this.effectSet.firstSkillIds != null && this.sprite.getFrame() == 0) {
            this.callback.onResult(0, null);
            this.skillOneActive = true;
         }

         if(this.sprite.getRect(1) != null) {
            this.callback.onResult(1, null);
            this.skillTwoActive = true;
         }

         if(this.skillOneActive) {
            if(this.effectSet.firstSkillImage.getRect(1) != null) {
               this.callback.onResult(2, null);
            }

            if(this.effectSet.firstSkillImage.getFrame() >= this.effectSet.firstSkillImage.getCurrentFrameCount() - 1) {
               this.effectSet.firstSkillImage.setFrame(0);
               this.skillOneActive = false;
            }
         }

         if(this.skillTwoActive && this.effectSet.effectImage.getRect(1) != null) {
            this.callback.onResult(3, null);
         }

         // Casting ends only when the body and the main effect image are both on their last
         // frames. The effect image is rewound, and textFadeOut begins fading the skill name.
         if(this.sprite.getFrame() >= this.sprite.getCurrentFrameCount() - 1 && this.effectSet.effectImage.getFrame() >= this.effectSet.effectImage.getCurrentFrameCount() - 1) {
            this.setState((byte)0);
            this.effectSet.effectImage.setFrame(0);
            this.skillTwoActive = false;
            this.textFadeOut = true;
            this.turnDone = true;
            this.callback.onResult(6, null);
         } else {
            if(this.skillOneActive) {
               this.effectSet.firstSkillImage.advance(false);
            }

            if(this.skillTwoActive) {
               this.effectSet.effectImage.advance(false);
            }

            if(!this.skillOneActive) {
               this.sprite.advance(false);
            }
         }
      } else if(this.state == 3) {
         // 受击后退再回位
         if(this.moveDistance > 0) {
            if(!this.atPeak) {
               this.sprite.posX += this.stepX;
               ++this.moveStep;
               if(this.moveStep >= this.moveDistance) {
                  this.moveStep = this.moveDistance;
                  this.atPeak = true;
               }
            } else if(this.holdFrames <= 0 || this.holdCounter >= this.holdFrames) {
               this.sprite.posX -= this.stepX;
               --this.moveStep;
               if(this.moveStep <= 0) {
                  this.moveStep = 0;
                  this.moveDistance = 0;
                  this.atPeak = false;
                  this.holdFrames = 0;
                  this.holdCounter = 0;
               }
            } else {
               ++this.holdCounter;
            }
         }

         // Continues only once the recoil is finished and the hit and skill-effect animations have
         // ended.
         if(this.moveDistance == 0 && !this.attackPlaying && !this.skillPlaying2) {
            if(this.returningHome && this.battle.currentTargets[0].lastHitType == 3) {
               if(this.battle.currentTargets[0].state != 4) {
                  if(this.getStat(0) > 0) {
                     this.moveTo(this.homeX, this.homeY);
                     this.setState((byte)0);
                     this.hitPending = false;
                  }

                  this.returningHome = false;
                  this.callback.onResult(6, null);
               }
            } else if(this.getStat(0) > 0) {
               // Waits for the block, crit and miss badges. A hit of type 3 then answers with a
               // counter (state 4) instead of going idle.
               if(!this.blockPlaying && !this.critPlaying && !this.missPlaying) {
                  if(this.lastHitType == 3) {
                     this.setState((byte)4);
                  } else {
                     this.setState((byte)0);
                     this.hitPending = false;
                     this.callback.onResult(6, null);
                  }
               }
            } else {
               // Out of HP: the unit enters state 5, and code 6 is sent only when the fade
               // completes.
               this.setState((byte)5);
            }
         }
      } else if(this.state == 4) {
         if(this.sprite.getRect(1) != null) {
            this.callback.onResult(5, null);
         }

         // The counter waits for both its last body frame and the end of the counter badge.
         if(this.sprite.getFrame() >= this.sprite.getCurrentFrameCount() - 1 && !this.counterPlaying) {
            this.setState((byte)0);
            this.hitPending = false;
            this.callback.onResult(6, null);
         } else {
            this.sprite.advance(false);
         }
      } else if(this.state == 5) {
         // fadeLevel rises 10 per update, so the body is transparent after 10 updates; fadeLevel
         // 30 gives alpha 178. The unit is marked dead only once the fade is full and the death
         // animation has ended.
         if(!this.dead) {
            if(this.fadeLevel < 100) {
               this.fadeLevel += 10;
               this.sprite.setAlpha((100 - this.fadeLevel) * 255 / 100);
            }

            if(!this.deathPlaying && this.fadeLevel >= 100) {
               this.checkDeath();
               this.hitPending = false;
               this.dead = true;
               this.callback.onResult(6, null);
            } else {
               this.sprite.advance(false);
            }
         }
      } else if(this.state == 6) {
         // Start-of-turn step: phase-0 buffs apply first. With buff type 17 or 18 (stun or sleep
         // in statNames) the turn is skipped with code 6; otherwise code 8 is sent. Buff damage
         // that leaves HP at zero goes to death.
         this.tickBuffs(0);
         if(this.getStat(0) > 0) {
            if(this.hasBuffOfAnyType(new int[]{17, 18})) {
               this.setState((byte)0);
               this.turnDone = true;
               this.callback.onResult(6, null);
            } else {
               this.callback.onResult(8, null);
            }
         } else {
            this.turnDone = true;
            this.setState((byte)5);
         }
      }

      // The rage animation only animates, and in drawUnit only draws, while stat 14 is at least
      // 100.
      if(this.getStat(14) >= 100) {
         this.ultimateAnim.advance(true);
      }

      for(int i = 0; i < this.buffs.size(); ++i) {
         if(((StatBonus)this.buffs.get(i)).image != null) {
            ((StatBonus)this.buffs.get(i)).image.advance(true);
         }
      }

      if(this.blockPlaying) {
         if(this.blockAnim.getFrame() >= this.blockAnim.getCurrentFrameCount() - 1) {
            this.blockPlaying = false;
         } else {
            this.blockAnim.advance(false);
         }
      }

      if(this.attackPlaying) {
         if(this.attackAnim.getFrame() >= this.attackAnim.getCurrentFrameCount() - 1) {
            this.attackPlaying = false;
         } else {
            this.attackAnim.advance(false);
         }
      }

      if(this.missPlaying) {
         if(this.missEffect.isFinished()) {
            this.missPlaying = false;
         } else {
            this.missEffect.update();
         }
      }

      if(this.critPlaying) {
         if(this.critEffect.isFinished()) {
            this.critPlaying = false;
         } else {
            this.critEffect.update();
         }
      }

      if(this.skillPlaying1) {
         if(this.skillAnim1.getFrame() >= this.skillAnim1.getCurrentFrameCount() - 1) {
            this.skillAnim1 = null;
            this.skillPlaying1 = false;
         } else {
            this.skillAnim1.advance(false);
         }
      }

      if(this.skillPlaying2) {
         if(this.skillAnim2.getFrame() >= this.skillAnim2.getCurrentFrameCount() - 1) {
            this.skillAnim2 = null;
            this.skillPlaying2 = false;
         } else {
            this.skillAnim2.advance(false);
         }
      }

      if(this.deathPlaying) {
         if(this.deathAnim.getFrame() >= this.deathAnim.getCurrentFrameCount() - 1) {
            this.deathPlaying = false;
         } else {
            this.deathAnim.advance(false);
         }
      }

      // Rises 25 per update to 100, holds until casting sets textFadeOut, then falls 25 per
      // update. Going 0, 25, 50, 75, 100 takes four updates each way.
      if(this.textFading) {
         if(!this.textPeaked) {
            this.textAlpha = (byte)(this.textAlpha + 25);
            if(this.textAlpha >= 100) {
               this.textPeaked = true;
            }
         } else if(this.textFadeOut) {
            this.textAlpha = (byte)(this.textAlpha - 25);
            if(this.textAlpha <= 0) {
               this.textFadeOut = false;
               this.textFading = false;
               this.textPeaked = false;
            }
         }
      }

      if(this.counterPlaying) {
         if(this.counterEffect.isFinished()) {
            this.counterPlaying = false;
         } else {
            this.counterEffect.update();
         }
      }

      if(this.numberPlaying) {
         if(this.numberText.isExpired()) {
            this.numberPlaying = false;
         } else {
            this.numberText.tick();
         }
      }

      if(this.dead && this.hasOverlay) {
         this.overlay.advance(true);
      }

   }

   /**
    * rankMode 0 returns speed (stat 16) plus rankBonus. Otherwise it returns posY × 100000, plus
    * 10000 for the acting unit, plus the distance from battleId/2. Example: posY 200, acting, posX
    * 300, battleId 480 gives 20000000 + 10000 + 60 = 20010060.
    */
   @Override
   public int size() {
      return rankMode == 0 ? this.getStat(16) + this.rankBonus : this.sprite.posY * 10000 * 10 + (this.slot == this.battle.units[this.battle.currentIndex].slot ? 1 : 0) * 10000 + Math.abs(this.battle.battleId / 2 - this.sprite.posX);
   }
}
