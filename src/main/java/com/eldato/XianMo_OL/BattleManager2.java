/*
 * Runs a turn-based battle between two sides placed on grids, driven by a fixed call order.
 * initResources must run once first, because it loads the static tables, grid sizes and position
 * arrays that the constructor uses to place every living character. startBattle opens round one.
 * After that, nextAction picks the next unit in speed order, chooseAction picks its targets and
 * action kind, and performNormalAttack, applySkillEffects and applyCounterDamage resolve hits,
 * crits and blocks. Every random draw in these routines goes through rollRandom, so a supplied
 * sequence fixes all rolls. Calculations are appended to battleLog and written to files under
 * logDirectory.
 */
package com.eldato.XianMo_OL;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;

public class BattleManager2 {
	public static Paint textPaint;
	public static Paint fillPaint;
	/**
	 * Sizes of the first and second dimension of both grids, read from the "maxHor" and "maxVer"
	 * keys; both stay 0 until parseBattleConfig runs.
	 */
	public static byte maxHorizontal;
	public static byte maxVertical;
	/**
	 * chooseAction uses the skill instead of a normal attack once stat 14 reaches this value.
	 */
	public static short maxMomentum;
	/**
	 * Added to stat 14 of both attacker and target on each landed normal attack, with the result
	 * kept at or below 150.
	 */
	public static short addMomentum;
	/**
	 * unitType values of attackers that a block may turn into a counter (attack type 3) on a
	 * 50-in-100 roll.
	 */
	public static byte[] counterProfessions;
	/**
	 * Rows parsed from tab-separated sections of battle.txt; getTableField matches an id against
	 * column 0.
	 */
	public static String[][] monsterTable;
	public static String[][] skillTable;
	public static String[][] effectTable;
	/**
	 * Parallel arrays from the profession section of partners.txt; one index refers to the same
	 * profession row in all six.
	 */
	public static int[] professionIds;
	public static String[] professionNames;
	public static byte[] professionTypes;
	public static byte[] partnerColumnZ;
	public static byte[] magicDef;
	public static byte[] magicDef2;
	public static SoundPlayer2 soundPlayer;
	public static int hurtSoundId;
	public static int deathSoundId;

	/**
	 * Every placed unit in action order; startNewRound and nextAction re-sort it, and units with
	 * stat 0 at or below zero stay in it but are skipped when choosing the next actor.
	 */
	public BattleUnit[] units;
	/**
	 * Same units gathered from the grids, drawn in this order by drawBattle and re-sorted with
	 * rankMode 1 before each action.
	 */
	public BattleUnit[] liveUnits;
	// 己方
	private BattleUnit[][] selfGrid;
	// 敌方
	private BattleUnit[][] enemyGrid;
	/**
	 * Index into units of the acting unit; nextAction sets it to -1 before re-sorting so the next
	 * increment starts the scan at 0.
	 */
	public byte currentIndex;
	private ResultCallback resultCallback;
	private ResultCallback eventHandler;
	/**
	 * Set once the result has been reported; onTouch then ignores input and drawBattle hides the
	 * panel.
	 */
	private boolean battleEnded;

	/**
	 * Panel layout fields are computed in onTouch when a unit is tapped and read only by
	 * drawSelectedPanel.
	 */
	private Texture2D menuBg, barBg, barHp, barMom;
	private int panelX, panelY, panelRight, panelBottom;
	private int nameX, valueX, levelY, hpY, hpBarY, angerY, angerBarY, skillY;
	private int panelWidth, panelHeight;
	private boolean panelVisible;

	private BattleUnit selectedUnit;
	public int screenHeight;
	/**
	 * Starts at 0 and is raised by startNewRound; tickUnits sets roundLimitReached once it reaches
	 * 40.
	 */
	public int roundCount;
	/**
	 * Set by chooseAction and read by the damage methods and by nextAction, which waits until none
	 * of these units has hitPending.
	 */
	public BattleUnit[] currentTargets;
	/**
	 * Parallel arrays, one entry per row of the position section; a position id's index in
	 * positionIds selects its coordinates, size, row and col.
	 */
	private static byte[] positionCol;
	private static byte[] positionRow;
	private static byte[] positionSize;
	private static int[][] positionCoords;
	private static int[] positionIds;
	public int battleId;
	/**
	 * Once set by forceEnd, nextAction does nothing.
	 */
	private boolean forcedEnd;
	/**
	 * When non-null, rollRandom returns these values in order instead of drawing new ones;
	 * randomIndex is the next one to use.
	 */
	private int[] presetRandoms;
	private int randomIndex;
	public JSONObject battleInfo;
	/** 特殊标志用于修改攻击排序 */
	public boolean specialEffectFlag;
	// 回合上限
	public boolean roundLimitReached;
	/** 战斗日志 */
	public StringBuffer battleLog = new StringBuffer("");
	/**
	 * Built once per instance from the creation time as twelve digits, so the record file, the log
	 * file and any later saves share one directory.
	 */
	public final String logDirectory = "/battle_log/"
			+ formatTimestamp(System.currentTimeMillis()) + "/";

	/**
	 * Builds the battle from two character lists whose indexes match their position-id arrays.
	 * Only characters with currentHp above 0 become units, but the JSON record includes every
	 * character. Requires initResources to have run: with unset grid sizes the grids have zero
	 * length and the first placement throws.
	 */
	public BattleManager2(int battleId, int screenHeight,
			CharacterData[] allyData, int[] allyPositions,
			CharacterData[] enemyData, int[] enemyPositions, boolean useClash,
			ResultCallback callback) {
		System.gc();
		this.battleId = battleId;
		this.screenHeight = screenHeight;
		this.resultCallback = callback;
		this.eventHandler = new BattleActionHandler(this);
		ArrayList units = new ArrayList();

		// The grid is indexed first by the position's row value, then by its col value.
		int[] dimensions = { maxHorizontal, maxVertical };
		selfGrid = (BattleUnit[][]) Array.newInstance(BattleUnit.class,
				dimensions);
		for (int i = 0; i < allyData.length; i++) {
			if (allyData[i].currentHp > 0) {
				CharacterData member = allyData[i];
				// allyPositions[i] is a position id; its index into the parallel position arrays
				// supplies screen x, y, size, row and col for the new unit.
				int posIndex = CommonUtils.indexOfInt(positionIds,
						allyPositions[i]);
				// Allies are built with side byte 0 and enemies with 1; getSideGrid later maps
				// side 0 to selfGrid.
				BattleUnit unit = new BattleUnit(this, (byte) 0, member, positionCoords[posIndex][0],
						positionCoords[posIndex][1], positionSize[posIndex],
						positionRow[posIndex], positionCol[posIndex],
						eventHandler);
				units.add(unit);
				// If two characters share a position id, the later one takes the cell, while both
				// remain in units.
				selfGrid[positionRow[posIndex]][positionCol[posIndex]] = unit;
			}
		}
		int[] enemyDimensions = { maxHorizontal, maxVertical };
		enemyGrid = (BattleUnit[][]) Array.newInstance(BattleUnit.class,
				enemyDimensions);
		for (int i = 0; i < enemyData.length; i++) {
			if (enemyData[i].currentHp > 0) {
				CharacterData member = enemyData[i];
				int posIndex = CommonUtils.indexOfInt(positionIds,
						enemyPositions[i]);
				BattleUnit unit = new BattleUnit(this, (byte) 1, member,
						positionCoords[posIndex][0],
						positionCoords[posIndex][1], positionSize[posIndex],
						positionRow[posIndex], positionCol[posIndex],
						eventHandler);
				units.add(unit);
				enemyGrid[positionRow[posIndex]][positionCol[posIndex]] = unit;
			}
		}
		this.units = (BattleUnit[]) units
				.toArray(new BattleUnit[units.size()]);
		// liveUnits is gathered from the grids rather than from units, so a unit displaced from
		// its cell by a shared position is acted but never drawn.
		ArrayList relived = new ArrayList();
		for (int i = 0; i < selfGrid.length; i++) {
			for (int j = 0; j < selfGrid[i].length; j++) {
				if (selfGrid[i][j] != null)
					relived.add(selfGrid[i][j]);
			}
		}
		for (int i = 0; i < enemyGrid.length; i++) {
			for (int j = 0; j < enemyGrid[i].length; j++) {
				if (enemyGrid[i][j] != null)
					relived.add(enemyGrid[i][j]);
			}
		}
		liveUnits = (BattleUnit[]) relived.toArray(new BattleUnit[relived.size()]);
		BattleUnit.preloadAssets();
		menuBg = CommonUtils.loadImage(null, "/ui/menu_bg46.png", 16, true);
		barBg = CommonUtils.loadImage(null, "/battle/bar_bg.png", 16, true);
		barHp = CommonUtils.loadImage(null, "/battle/bar_hp.png", 16, true);
		barMom = CommonUtils.loadImage(null, "/battle/bar_mom.png", 16, true);
		// Panel size comes from the background texture and is used by onTouch to place and clamp
		// the panel.
		panelWidth = menuBg.getWidth();
		panelHeight = menuBg.getHeight();
		try {
			JSONArray allyJson = new JSONArray();
			JSONArray allyPosJson = new JSONArray();
			for (int i = 0; i < allyData.length; i++) {
				allyJson.put(allyData[i].toJsonArray());
				allyPosJson.put(allyPositions[i]);
			}
			JSONArray enemyJson = new JSONArray();
			JSONArray enemyPosJson = new JSONArray();
			for (int i = 0; i < enemyData.length; i++) {
				enemyJson.put(enemyData[i].toJsonArray());
				enemyPosJson.put(enemyPositions[i]);
			}
			// Each side's power is the sum of calculateTeamPower scores over all its characters,
			// dead ones included.
			int selfPower = calculateTeamPower(allyData);
			int enemyPower = calculateTeamPower(enemyData);
			battleInfo = new JSONObject();
			battleInfo.put("selfpower", selfPower);
			battleInfo.put("selfbox", allyJson);
			battleInfo.put("selfpos", allyPosJson);
			battleInfo.put("enemypower", enemyPower);
			battleInfo.put("enemybox", enemyJson);
			battleInfo.put("enemypos", enemyPosJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Writes the readable summary of battleInfo as file 3 in logDirectory.
		saveBattleRecord(battleInfo, 3);
	}

	/**
	 * Formats local time as two digits each for year, month, day, hour, minute and second, giving
	 * twelve digits with no separators.
	 */
	public static String formatTimestamp(long timeMillis) {
		SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
		Date date = new Date(timeMillis);
		String formatted = format.format(date);
		return formatted;
	}

	/**
	 * Finds the row whose column 0 matches idx through CommonUtils.indexOfParsedColumn. On a
	 * negative index it logs the id and table length and returns null; the numeric getters below
	 * turn that null into 0.
	 */
	public static String getTableField(String[][] table, int idx, int col) {
		String value = null;
		int tIdx = CommonUtils.indexOfParsedColumn(table, 0, idx);
		if (tIdx >= 0) {
			value = table[tIdx][col];
		} else {
			TextLog.print("获取数据出错，编号错误，错误码：" + idx + " 源长度：" + table.length);
		}
		return value;
	}

	/**
	 * Must run before any BattleManager2 is built. It creates the paints, loads the static data
	 * once, and loads the hurt and death sounds into a player sized 20.
	 */
	public static void initResources(Context context) {
		textPaint = Tools.createDefaultPaint();
		fillPaint = Tools.createPaint(Paint.Style.FILL);
		loadBattleData(context);
		soundPlayer = new SoundPlayer2(20);
		hurtSoundId = soundPlayer.load("/music/hurt.mp3");
		deathSoundId = soundPlayer.load("/music/death.mp3");
	}

	/**
	 * param is "side,row,col"; for example "1,0,2" clears enemyGrid[0][2]. Only the grid cell is
	 * cleared, and nextAction's all-dead check reads the grids, so this is how a side becomes
	 * empty; the unit itself stays in units and liveUnits.
	 */
	void removeUnitAt(String param) {
		int[] indices = Tools.splitToInts(param, ",");
		int side = indices[0];
		int row = indices[1];
		int col = indices[2];
		getSideGrid(side, true)[row][col] = null;
	}

	/**
	 * Applies each effect row to each current target in turn. Column 0 picks who receives it (0
	 * the caster, 1 the target; other values leave the executor null). Columns 1 to 3 give stat,
	 * operation and duration. Column 5 sets the hit chance and column 6 whether the hit bonus is
	 * added. All lines go into one buffer that is written to battleLog at the end.
	 */
	void applySkillEffects(int[] skillData, int[][] effects, int skillMode) {
	    final StringBuffer log = new StringBuffer();
	    log.append("\r\n技能数据：\r\n");
	    for (int t = 0; t < currentTargets.length; t++) {
	        log.append("目标" + (t + 1));
	        // Reset for each target; set when that target blocks or counters the main damage, so
	        // later negative effects on the same target are skipped.
	        boolean defendBlocked = false;
	        for (int e = 0; effects != null && e < effects.length; e++) {
	            log.append("效果" + (e + 1) + " ");
	            int effectType = effects[e][5];
	            boolean hasProbability = effects[e][6] == 1;
	            boolean hit;
	            // Hit rule by column 5: -1 uses rollHit with the skill bonus, 0 always hits, and a
	            // positive value is a percent. For example, 60 with column 6 set and a bonus of 12
	            // hits on a roll of 72 or less.
	            if (effectType == -1) {
	                hit = rollHit(units[currentIndex], currentTargets[t], true);
	            } else if (effectType == 0) {
	                hit = true;
	            } else {
	                int hitRate = effectType;
	                if (hasProbability) {
	                    hitRate += calculateHitBonus(units[currentIndex], currentTargets[t]);
	                }
	                int roll = rollRandom(1, 100, "计算技能命中");
	                hit = roll <= hitRate;
	            }
	            log.append("命中：" + hit + " ");
	            int targetType = effects[e][0];
	            BattleUnit effectExecutor = null;
	            if (targetType == 0) {
	                effectExecutor = units[currentIndex];
	            } else if (targetType == 1) {
	                effectExecutor = currentTargets[t];
	            }
	            log.append("目标类型：" + (targetType == 0 ? "本体 " : "目标 "));
	            if (hit) {
	                // The last argument is true when skillData[0] is 0; total, sign and the
	                // bonusX/Y/Z parts used below come from this object.
	                StatBonus bonus = new StatBonus(this, units[currentIndex].effectSet.id, e,
	                                                effects[e], units[currentIndex], currentTargets[t],
	                                                skillData[0] == 0);
	                int statType = effects[e][1];
	                int operType = effects[e][2];
	                int duration = effects[e][3];
	                
	                if (defendBlocked && targetType == 1 && bonus.sign == -1) {
	                    log.append("主效果被格挡，此负面效果跳过\r\n");
	                    continue;
	                }
	                
	                // Stats below 17 are numeric changes. Operation 0 with a duration of 0 or less
	                // is applied once; with a positive duration it becomes a buff. Operation 1
	                // adds a bonus stat and also records the buff so it can expire.
	                if (statType < 17) {
	                    if (operType == 0) {
	                        if (duration <= 0) {
	                            // 瞬间类属性改变
	                            if (targetType == 1 && skillMode == 3 && e == 0 && statType == 0 && bonus.sign == -1) {
	                                // 绝技首个伤害效果：判定暴击、格挡与反击
	                                int finalDamage = bonus.total;
	                                // Targets holding buff type 17, 18 or 20 take the crit path
	                                // without rollCrit being called, so no random value is
	                                // consumed for the crit.
	                                boolean hasShield = currentTargets[t].hasBuffOfAnyType(new int[] { 17, 18, 20 });
	                                int attackType = 0; // 0命中 1暴击 2格挡 3反击 4躲闪
	                                if (hasShield || rollCrit(units[currentIndex], currentTargets[t])) {
	                                    finalDamage = calculateCritDamage(units[currentIndex], finalDamage);
	                                    attackType = 1;
	                                } else if (rollBlock(units[currentIndex], currentTargets[t])) {
	                                    // A counter needs a single target, opposite slots, an
	                                    // attacker unitType listed in counterProfessions, and a
	                                    // roll of 50 or less.
	                                    boolean isOpposingGroup = units[currentIndex].slot != currentTargets[t].slot;
	                                    boolean canReverse = false;
	                                    if (currentTargets.length == 1 && isOpposingGroup && 
	                                        Tools.containsByte(counterProfessions, units[currentIndex].unitType)) {
	                                        int r = rollRandom(1, 100, "判定技能反击");
	                                        log.append("判定技能反击随机数：" + r + "\r\n");
	                                        canReverse = r <= 50;
	                                    } else if (isOpposingGroup) {
	                                        log.append("同阵营无法反击\r\n");
	                                    } else {
	                                        log.append("攻击者职业无法被反击\r\n");
	                                    }
	                                    attackType = canReverse ? 3 : 2;
	                                    // A block or counter cuts the damage to 70 percent, for
	                                    // example -100 becomes -70.
	                                    finalDamage = applyArmorReduction(finalDamage);
	                                }
	                                log.append("绝技主效果最终伤害：" + finalDamage + "\r\n");
	                                currentTargets[t].performAttack((byte) attackType, finalDamage);
	                                // Marks the target so that later effects with a negative sign
	                                // on it are skipped for this cast.
	                                if (attackType == 2 || attackType == 3) {
	                                    defendBlocked = true;
	                                }
	                            } else {
	                                log.append("改变属性：" + BattleUnit.statNames[statType] + " " + bonus.total + "\r\n");
	                                effectExecutor.addBaseStat(statType, bonus.total);
	                            }
	                        } else {
	                            log.append("改变属性\r\n");
	                            effectExecutor.addBuff(bonus);
	                        }
	                    } else if (operType == 1) {
	                        log.append("附加属性：" + BattleUnit.statNames[statType] + " " + bonus.total + "\r\n");
	                        effectExecutor.addBonusStat(statType, bonus.total);
	                        effectExecutor.addBuff(bonus);
	                    }
	                    // Stat 16 is the value logged as speed each round; setting the flag makes
	                    // nextAction re-sort units before picking the next actor.
	                    if (statType == 16) {
	                        specialEffectFlag = true;
	                    }
	                } else {
	                    // Stats 17 to 20 only attach a buff, and stats 22 to 24 remove buffs
	                    // through removeBuffsOnEvent instead of changing numbers.
	                    if (statType == 17 || statType == 18 || statType == 19 || statType == 20) {
	                        log.append("特殊效果：" + BattleUnit.statNames[statType] + "\r\n");
	                        effectExecutor.addBuff(bonus);
	                    } else if (statType == 21) {
	                        // Stat 21 raises stats 2, 4 and 6 by total plus a per-stat part; total
	                        // 10 with bonusX 5 adds 15 to stat 2.
	                        int atkBonus = bonus.total + bonus.bonusX;
	                        int defBonus = bonus.total + bonus.bonusY;
	                        int magDefBonus = bonus.total + bonus.bonusZ;
	                        log.append("增加 全防：" + atkBonus + "," + defBonus + "," + magDefBonus + "\r\n");
	                        effectExecutor.addBonusStat(2, atkBonus);
	                        effectExecutor.addBonusStat(4, defBonus);
	                        effectExecutor.addBonusStat(6, magDefBonus);
	                        effectExecutor.addBuff(bonus);
	                    } else if (statType == 22 || statType == 23 || statType == 24) {
	                        log.append("特殊效果：" + BattleUnit.statNames[statType] + "\r\n");
	                        effectExecutor.removeBuffsOnEvent(statType);
	                    }
	                }
	            } else {
	                // When the first effect of a mode-3 skill misses, the remaining effects for
	                // that target are dropped, and a target-side miss plays attack type 4 with 0
	                // damage; later targets are still processed.
	                if (skillMode == 3 && e == 0) {
	                    if (targetType == 1) {
	                        currentTargets[t].performAttack((byte) 4, 0);
	                    }
	                    break;
	                }
	            }
	        }
	    }
	    TextLog.appendLine(log.toString(), battleLog);
	}


	/**
	 * Picks targets from one side's grid. candidateColumns starts at the source's posX and then
	 * alternates outward left and right; with posX 1 and a first dimension of 3 it is [1, 0, 2].
	 * Modes 1, 2, 3 and 5 scan each second-dimension index in turn, trying those first-dimension
	 * indexes nearest-first. Unknown modes log the failure and return null.
	 */
	private BattleUnit[] selectTargets(BattleUnit sourceUnit, BattleUnit[][] allUnits, int targetingType) {
	    int[] candidateColumns = Tools.appendInt((int[]) null, sourceUnit.posX);
	    int leftIdx = sourceUnit.posX - 1;
	    int rightIdx = sourceUnit.posX + 1;
	    do {
	        if (leftIdx >= 0) {
	            candidateColumns = Tools.appendInt(candidateColumns, leftIdx);
	        }
	        if (rightIdx <= allUnits.length - 1) {
	            candidateColumns = Tools.appendInt(candidateColumns, rightIdx);
	        }
	        leftIdx--;
	        rightIdx++;
	    } while (leftIdx >= 0 || rightIdx <= allUnits.length - 1);

	    // Mode 0: 随机取敌人
	    if (targetingType == 0) {
	        ArrayList<BattleUnit> enemies = new ArrayList<BattleUnit>();
	        for (int i = 0; i < allUnits.length; i++) {
	            for (int j = 0; j < allUnits[i].length; j++) {
	                if (allUnits[i][j] != null) {
	                    enemies.add(allUnits[i][j]);
	                }
	            }
	        }
	        // Mode 0 picks uniformly among every occupied cell and consumes one random value.
	        int randomIdx = rollRandom(0, enemies.size() - 1, "以随机方式取敌人");
	        return new BattleUnit[] { enemies.get(randomIdx) };
	    } 
	    // Mode 1: 普通攻击逻辑
	    else if (targetingType == 1) {
	        for (int row = 0; row < allUnits[0].length; row++) {
	            for (int colIdx = 0; colIdx < candidateColumns.length; colIdx++) {
	                // Mode 1 returns the first occupant found; if the grid is empty it falls
	                // through to the failure log and returns null.
	                BattleUnit unit = allUnits[candidateColumns[colIdx]][row];
	                if (unit != null) {
	                    return new BattleUnit[] { unit };
	                }
	            }
	        }
	    }
	    // Mode 2: 与首个目标 posX 相同的多目标
	    else if (targetingType == 2) {
	        ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
	        for (int row = 0; row < allUnits[0].length; row++) {
	            for (int colIdx = 0; colIdx < candidateColumns.length; colIdx++) {
	                BattleUnit unit = allUnits[candidateColumns[colIdx]][row];
	                if (unit != null) {
	                    // Modes 2, 3 and 5 keep the first unit found plus every later unit
	                    // matching its posX or posY; mode 5 scans the second dimension from its
	                    // last index backwards.
	                    if (targets.size() == 0) {
	                        targets.add(unit);
	                    } else {
	                        BattleUnit first = targets.get(0);
	                        if (unit.posX == first.posX) {
	                            targets.add(unit);
	                        }
	                    }
	                }
	            }
	        }
	        return targets.toArray(new BattleUnit[targets.size()]);
	    } 
	    // Mode 3: 与首个目标 posY 相同的多目标
	    else if (targetingType == 3) {
	        ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
	        for (int row = 0; row < allUnits[0].length; row++) {
	            for (int colIdx = 0; colIdx < candidateColumns.length; colIdx++) {
	                BattleUnit unit = allUnits[candidateColumns[colIdx]][row];
	                if (unit != null) {
	                    if (targets.size() == 0) {
	                        targets.add(unit);
	                    } else {
	                        BattleUnit first = targets.get(0);
	                        if (unit.posY == first.posY) {
	                            targets.add(unit);
	                        }
	                    }
	                }
	            }
	        }
	        return targets.toArray(new BattleUnit[targets.size()]);
	    }
	    // Mode 4: 全体目标
	    else if (targetingType == 4) {
	        ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
	        for (int row = 0; row < allUnits.length; row++) {
	            for (int col = 0; col < allUnits[row].length; col++) {
	                if (allUnits[row][col] != null) {
	                    targets.add(allUnits[row][col]);
	                }
	            }
	        }
	        return targets.toArray(new BattleUnit[targets.size()]);
	    } 
	    // Mode 5: 从末位起与首个目标 posY 相同的多目标
	    else if (targetingType == 5) {
	        ArrayList<BattleUnit> targets = new ArrayList<BattleUnit>();
	        for (int row = allUnits[0].length - 1; row >= 0; row--) {
	            for (int colIdx = 0; colIdx < candidateColumns.length; colIdx++) {
	                BattleUnit unit = allUnits[candidateColumns[colIdx]][row];
	                if (unit != null) {
	                    if (targets.size() == 0) {
	                        targets.add(unit);
	                    } else {
	                        BattleUnit first = targets.get(0);
	                        if (unit.posY == first.posY) {
	                            targets.add(unit);
	                        }
	                    }
	                }
	            }
	        }
	        return targets.toArray(new BattleUnit[targets.size()]);
	    } 
	    // Mode 6: 自身
	    else if (targetingType == 6) {
	        return new BattleUnit[] { sourceUnit };
	    } 
	    // Mode 7: 损失生命最多
	    else if (targetingType == 7) {
	        // Mode 7 picks the largest stat 15 minus stat 0. Because a unit also replaces the pick
	        // while advantage is still 0, when everyone is at full health the last unit scanned in
	        // grid order wins.
	        int advantage = 0;
	        int bestRow = 0;
	        int bestCol = 0;
	        for (int x1 = 0; x1 < allUnits.length; x1++) {
	            for (int x2 = 0; x2 < allUnits[x1].length; x2++) {
	                if (allUnits[x1][x2] != null) {
	                    int resetThis = allUnits[x1][x2].getStat(15) - allUnits[x1][x2].getStat(0);
	                    if (advantage == 0 || resetThis > advantage) {
	                        advantage = resetThis;
	                        bestRow = x1;
	                        bestCol = x2;
	                    }
	                }
	            }
	        }
	        return new BattleUnit[] { allUnits[bestRow][bestCol] };
	    }
	    TextLog.appendLine("获取目标失败，范围：" + targetingType, battleLog);
	    return null;
	}
	
	/**
	 * side is an actor's slot. sameSide true returns that actor's own grid and false returns the
	 * opposing one; a side other than 0 or 1 gives null.
	 */
	private BattleUnit[][] getSideGrid(int side, boolean sameSide) {
		BattleUnit[][] grid = (BattleUnit[][]) null;
		if (side == 0) {
			grid = sameSide ? selfGrid : enemyGrid;
		} else if (side == 1) {
			grid = sameSide ? enemyGrid : selfGrid;
		}
		return grid;
	}

	public static String getMonsterName(int id) {
		return getTableField(monsterTable, id, 1);
	}

	/**
	 * Runs only while positionIds is null, so later calls return at once; if the position section
	 * is missing, positionIds stays null and the whole file is parsed again on the next call.
	 */
	private static void loadBattleData(Context context) {
		if (positionIds == null) {
			String batScript = Tools.readTextResource("/data/battle.txt");
			String batConf = Tools.substringBetween(batScript, "conf:", "confEnd");
			if (batConf != null) {
				parseBattleConfig(batConf);
			} else {
				TextLog.print("读取战斗配置失败，数据为空。");
			}
			// The monster, skill, effect and position sections are each read between a start and
			// end marker as tab-separated rows; a missing section is logged and leaves its table
			// unchanged.
			String[][] batMonsters = Tools.parseStringTable(batScript, "sprite:", "spriteEnd", null, "\t");
			if (batMonsters != null) {
				monsterTable = batMonsters;
			} else {
				TextLog.print("读取怪物数据失败，数据为空。");
			}
			String[][] batSkills = Tools.parseStringTable(batScript, "skill:", "skillEnd", null, "\t");
			if (batSkills != null) {
				skillTable = batSkills;
			} else {
				TextLog.print("读取技能数据失败，数据为空。");
			}
			String[][] batEffect = Tools.parseStringTable(batScript, "effect:", "effectEnd", null, "\t");
			if (batEffect != null) {
				effectTable = batEffect;
			} else {
				TextLog.print("读取效果数据失败，数据为空。");
			}
			String[][] batPosition = Tools.parseStringTable(batScript, "position:", "positionEnd", null, "\t");
			if (batPosition != null) {
				for (int i = 0; i < batPosition.length; i++) {
					// Position rows are id, "x,y" coordinates, side (0 left, 1 right), row and col. They are kept as

					// parallel arrays that share one index.
					positionIds = Tools.appendInt(positionIds, Tools.parseInt(batPosition[i][0]));
					positionCoords = Tools.appendIntRow(positionCoords,
							Tools.splitToInts(batPosition[i][1], ","));
					// Column 2 is stored in positionSize and passed to each BattleUnit together
					// with the coordinates.
					positionSize = Tools.appendByte(positionSize, (byte) Tools.parseInt(batPosition[i][2]));
					positionRow = Tools.appendByte(positionRow, (byte) Tools.parseInt(batPosition[i][3]));
					positionCol = Tools.appendByte(positionCol, (byte) Tools.parseInt(batPosition[i][4]));
				}
			} else {
				TextLog.print("读取战斗站位数据失败，数据为空。");
			}
			String batProfessions = Tools.readTextResource("/data/partners.txt");
			String[][] professionData = Tools.parseStringTable(batProfessions, "profession:", "end", null, "\t");
			if (professionData != null) {
				for (int i = 0; i < professionData.length; i++) {
					// Profession rows must have at least 33 columns, since columns 30 to 32 are
					// read; ids are parsed as bytes and widened to int.
					professionIds = Tools.appendInt(professionIds, Tools.parseByte(professionData[i][0]));
					professionNames = Tools.appendString(professionNames, professionData[i][1]);
					professionTypes = Tools.appendByte(professionTypes, Tools.parseByte(professionData[i][2]));
					partnerColumnZ = Tools.appendByte(partnerColumnZ, Tools.parseByte(professionData[i][30]));
					magicDef = Tools.appendByte(magicDef, Tools.parseByte(professionData[i][31]));
					magicDef2 = Tools.appendByte(magicDef2, Tools.parseByte(professionData[i][32]));
				}
			} else {
				TextLog.print("partners" + "，数据为空。");
			}
		}
	}

	/**
	 * Reads the grid sizes, the momentum threshold and gain, and the counter profession list from
	 * the conf section by key.
	 */
	private static void parseBattleConfig(String batchConfig) {
		maxHorizontal = Tools.getByteValue(batchConfig, "maxHor");
		maxVertical = Tools.getByteValue(batchConfig, "maxVer");
		maxMomentum = Tools.getShortValue(batchConfig, "maxMom");
		addMomentum = Tools.getShortValue(batchConfig, "addMom");
		counterProfessions = Tools.readBytesByKey(batchConfig, "beCounterProf");
	}

	/**
	 * Draws the panel for selectedUnit at the layout onTouch computed. Each bar is the background
	 * texture with the fill drawn under a clip of proportional width; the HP ratio uses long
	 * arithmetic. For example, a 100-pixel bar at 300 of 1200 HP shows 25 pixels.
	 */
	private void drawSelectedPanel(GL10 gl) {
		long currentHp = selectedUnit.getStat(0);
		long totalHp = selectedUnit.getStat(15);
		int momentum = selectedUnit.getStat(14);

		menuBg.draw(gl, panelX, panelY, 20);
		textPaint.setColor(0xfff5feff);
		GlDrawer.getInstance(gl).drawText5(gl, selectedUnit.name, nameX, levelY, 20, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl, selectedUnit.maxHp + "级", valueX, levelY, 24, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl, "生命", nameX, hpY, 20, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl,
				formatNumber(currentHp) + "/" + formatNumber(totalHp), valueX,
				hpY, 24, textPaint);
		barBg.draw(gl, nameX, hpBarY, 20);
		barBg.draw(gl, nameX, angerBarY, 20);
		int hpWidth = (int) (barBg.getWidth() * currentHp / totalHp);
		GlDrawer.getInstance(gl).setClip(gl, nameX, hpBarY, hpWidth, barBg.getHeight());
		barHp.draw(gl, nameX, hpBarY, 20);
		GlDrawer.getInstance(gl).restoreClip(gl);
		// The momentum bar and its text both scale against 100, independent of maxMomentum.
		int angerWidth = barBg.getWidth() * momentum / 100;
		GlDrawer.getInstance(gl).setClip(gl, nameX, angerBarY, angerWidth, barBg.getHeight());
		barMom.draw(gl, nameX, angerBarY, 20);
		GlDrawer.getInstance(gl).restoreClip(gl);

		GlDrawer.getInstance(gl).drawText5(gl, "怒气", nameX, angerY, 20, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl, momentum + "/" + 100, valueX,
				angerY, 24, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl, "绝招", nameX, skillY, 20, textPaint);
		GlDrawer.getInstance(gl).drawText5(gl, selectedUnit.skillName, valueX, skillY, 24, textPaint);
	}

	/**
	 * Returns column 5 of the monster row as an int, or 0 when the id is not found.
	 */
	public static int getMonsterField5(int idx) {
		String tmp = getTableField(monsterTable, idx, 5);
		return tmp != null ? Tools.parseInt(tmp) : 0;
	}

	public static int getMonsterField6(int idx) {
		String tmp = getTableField(monsterTable, idx, 6);
		return tmp != null ? Tools.parseInt(tmp) : 0;
	}

	/**
	 * Does nothing until the actor has turnDone set and neither it nor any current target has
	 * hitPending, so it is safe to call repeatedly. It then either starts the next actor's turn or
	 * ends the battle.
	 */
	final void nextAction() {
		if (!forcedEnd) {
			boolean advanceRound = false;
			if (units[currentIndex].turnDone
					&& !units[currentIndex].hitPending) {
				advanceRound = true;
				if (currentTargets != null) {
					for (int i = 0; i < currentTargets.length; i++) {
						if (currentTargets[i].hitPending) {
							advanceRound = false;
							break;
						}
					}
				}
			}
			if (advanceRound) {
				boolean selfAllDead = true;
				// Wipe-out is judged from grid occupancy, which removeUnitAt clears, not from HP
				// values.
				for (int i = 0; i < selfGrid.length; i++) {
					for (int j = 0; j < selfGrid[i].length; j++) {
						if (selfGrid[i][j] != null) {
							selfAllDead = false;
							break;
						}
					}
				}
				boolean enemyAllDead = true;
				for (int i = 0; i < enemyGrid.length; i++) {
					for (int j = 0; j < enemyGrid[i].length; j++) {
						if (enemyGrid[i][j] != null) {
							enemyAllDead = false;
							break;
						}
					}
				}
				if (!enemyAllDead && !selfAllDead && !roundLimitReached) {
					// After a speed change, units are re-sorted and the scan restarts from index
					// 0; units that already acted are passed over through turnDone.
					if (specialEffectFlag) {
						// 重新攻击排序
						BattleUnit.rankMode = 0;
						Tools.shellSort(units, 1);
						currentIndex = -1;
						specialEffectFlag = false;
						TextLog.appendLine("技能导致了精灵速度变化，对精灵行动顺序重新排序。",
								battleLog);
					}
					// Skips units that have acted or have stat 0 at or below zero. Running past
					// the end starts a new round, which resets currentIndex to 0 so units[0] is
					// tested next.
					while (true) {
						currentIndex++;
						if (currentIndex > units.length - 1) {
							startNewRound();
						}
						if (!units[currentIndex].turnDone
								&& units[currentIndex].getStat(0) > 0) {
							break;
						}
					}
					BattleUnit.rankMode = 1;
					Tools.shellSort(liveUnits, 0);
					TextLog.appendLine(
							"\r\n--------------"
									+ units[currentIndex].sideLabel
									+ " "
									+ units[currentIndex].posXLabel
									+ " "
									+ units[currentIndex].posYLabel
									+ " "
									+ units[currentIndex].name
									+ " 开始行动",
							battleLog);
					TextLog.appendLine("------持续效果阶段", battleLog);
					// startGuard begins the chosen actor's turn, after the "持续效果阶段" marker in the
					// log.
					units[currentIndex].startGuard();
				} else {
					// Result 1 when the enemy grid is empty, checked first so a double wipe counts
					// as 1; result 2 for an empty own grid or the round limit.
					int result = 0;
					if (enemyAllDead) {
						result = 1;
					} else if (selfAllDead) {
						result = 2;
					} else if (roundLimitReached) {
						result = 2;
					}
					if (resultCallback != null) {
						// The callback gets the summed stat 0 of slot-0 units and the round count,
						// for example "850,12".
						int totalHp = 0;
						for (int i = 0; i < units.length; i++) {
							if (units[i].slot == 0) {
								totalHp += units[i].getStat(0);
							}
						}
						resultCallback.onResult(result, totalHp + "," + roundCount);
					}
					battleEnded = true;
					TextLog.appendLine("------------------结束战斗", battleLog);
					saveBattleLog();
				}
			}
		}
	}

	/**
	 * Ticks every unit's buffs by one, draws a speed adjustment from -3 to 3 for each unit in the
	 * current order, clears turnDone, then re-sorts by rankMode 0. The first call, from
	 * startBattle, logs round 0 ending and round 1 starting.
	 */
	private void startNewRound() {
		TextLog.appendLine("------------第 " + roundCount + " 回合结束", battleLog);
		int i = 0;
		while (true) {
			if (units == null || i >= units.length) {
				break;
			}
			units[i].tickBuffs(1);
			units[i].rankBonus = rollRandom(-3, 3, "浮动速度");
			units[i].turnDone = false;
			i++;
		}
		BattleUnit.rankMode = 0;
		Tools.shellSort(units, 1);
		currentIndex = 0;
		roundCount++;
		for (int i1 = 0; i1 < units.length; i1++) {
			TextLog.appendLine(units[i1].name + " " + units[i1].sideLabel
					+ " " + units[i1].posXLabel + " "
					+ units[i1].posYLabel + " HP : " + units[i1].getStat(0)
					+ " 速度：" + units[i1].getStat(16), battleLog);
		}
		TextLog.appendLine("", battleLog);
		TextLog.appendLine("------------第 " + roundCount + " 回合开始", battleLog);
	}

	/**
	 * Column 27 of a monster row is split into rows by "|" and values by ","; "0" or a missing row
	 * gives null.
	 */
	public static int[][] getMonsterEffectGrid(int idx) {
		int[][] spriteSkill = null;
		String tmp = getTableField(monsterTable, idx, 27);
		if (tmp != null && !tmp.equals("0")) {
			spriteSkill = Tools.splitToIntTable(tmp, "|", ",");
		}
		return spriteSkill;
	}

	public static String getSkillName(int idx) {
		return getTableField(skillTable, idx, 1);
	}

	/**
	 * Chooses how the actor acts and fills currentTargets. With buff 20 it hits a random other
	 * unit of its own grid, or a normal enemy target if no other ally is there. Below maxMomentum
	 * it uses a normal attack. Otherwise it casts its skill.
	 */
	final void chooseAction() {
	    StringBuffer log = new StringBuffer();
	    log.append("\r\n------行动阶段\r\n");
	    int targetMode;
	    log.append("行动方式：");
	    if (units[currentIndex].hasBuffOfAnyType(new int[] { 20 })) {
	        BattleUnit[] validTargets = selectTargets(units[currentIndex], getSideGrid(units[currentIndex].slot, true), 4);
	        if (validTargets.length >= 2) {
	            ArrayList<BattleUnit> selected = new ArrayList<BattleUnit>();
	            for (int j = 0; j < validTargets.length; j++) {
	                selected.add(validTargets[j]);
	            }
	            selected.remove(units[currentIndex]);
	            // Consumes one random value, which matters when a preset sequence is being
	            // replayed.
	            int randomIdx = rollRandom(0, selected.size() - 1, "混乱取己方队员");
	            currentTargets = new BattleUnit[] { selected.get(randomIdx) };
	        } else {
	            currentTargets = selectTargets(units[currentIndex], getSideGrid(units[currentIndex].slot, false), 1);
	        }
	        units[currentIndex].advanceAction((byte) 0);
	        log.append("普通攻击(混乱状态)");
	    } else if (units[currentIndex].getStat(14) < maxMomentum) {
	        currentTargets = selectTargets(units[currentIndex], getSideGrid(units[currentIndex].slot, false), 1);
	        units[currentIndex].advanceAction((byte) 0);
	        log.append("普通攻击");
	    } else {
	        // The momentum before casting is kept in baseValue, and stat 14 is then set to
	        // effectSet.type.
	        units[currentIndex].baseValue = units[currentIndex].getStat(14);
	        units[currentIndex].setBaseStat(14, units[currentIndex].effectSet.type);
	        // firstEffectIds[0] of 0 picks the actor's own grid, and firstEffectIds[1] is the
	        // selectTargets mode.
	        boolean sameSide = units[currentIndex].effectSet.firstEffectIds[0] == 0;
	        targetMode = units[currentIndex].effectSet.firstEffectIds[1];
	        currentTargets = selectTargets(units[currentIndex], getSideGrid(units[currentIndex].slot, sameSide), targetMode);
	        units[currentIndex].advanceAction((byte) 1);
	        log.append("释放绝技");
	    }
	    log.append("\r\n\r\n行动目标：\r\n");
	    for (int i = 0; i < currentTargets.length; i++) {
	        log.append(currentTargets[i].sideLabel + " " + currentTargets[i].posXLabel + 
	                  " " + currentTargets[i].posYLabel + " " + currentTargets[i].name + "\r\n");
	    }
	    TextLog.appendLine(log.toString(), battleLog);
	}

	public static String getSkillField5(int idx) {
		return getTableField(skillTable, idx, 5);
	}

	/**
	 * Selects its own targets from firstSkillIds instead of reusing currentTargets, and gives each
	 * one a fresh ItemData for the actor's effect set.
	 */
	final void applyStatusToTargets() {
		boolean sameSide = units[currentIndex].effectSet.firstSkillIds[0] == 0;
		int targetMode = units[currentIndex].effectSet.firstSkillIds[1];
		BattleUnit[] validTargets = selectTargets(units[currentIndex],
				getSideGrid(units[currentIndex].slot, sameSide), targetMode);
		for (int i = 0; i < validTargets.length; i++) {
			ItemData effect = new ItemData(
					units[currentIndex].effectSet.id);
			validTargets[i].startSkillOne(effect);
		}
	}

	public static String getSkillField6(int idx) {
		return getTableField(skillTable, idx, 6);
	}

	/**
	 * Unlike applyStatusToTargets, this reuses currentTargets chosen by chooseAction.
	 */
	final void applyDebuffToTargets() {
		for (int i = 0; i < currentTargets.length; i++) {
			ItemData effect = new ItemData(
					units[currentIndex].effectSet.id);
			currentTargets[i].startSkillTwo(effect);
		}
	}

	/**
	 * Returns the profession type for an id, or 0 when the id is unknown.
	 */
	public static byte getProfessionType(int idx) {
		byte pType = 0;
		int tmp = CommonUtils.indexOfInt(professionIds, idx);
		if (tmp >= 0) {
			pType = professionTypes[tmp];
		}
		return pType;
	}

	/**
	 * Resolves a normal attack on currentTargets[0] only. Random values are drawn in this order:
	 * hit, crit, block, counter. Buff 17, 18 or 20 on the target skips the hit roll and the block
	 * check but not the crit roll. Damage is computed positive and passed negated, and a miss
	 * plays type 4 with 0.
	 */
	final void performNormalAttack() {
	    boolean resistant = currentTargets[0].hasBuffOfAnyType(new int[] { 17,
	            18, 20 });
	    int damage = 0;
	    byte hitType = 0;
	    if (resistant || rollHit(units[currentIndex], currentTargets[0], false)) {
	        damage = calculatePhysicalDamage(units[currentIndex],
	                currentTargets[0]);
	        if (rollCrit(units[currentIndex], currentTargets[0])) {
	            damage = calculateCritDamage(units[currentIndex], damage);
	            hitType = 1;
	        } else if (!resistant
	                && rollBlock(units[currentIndex], currentTargets[0])) {
	            boolean canReverse = false;
	            boolean isEnemy = units[currentIndex].slot != currentTargets[0].slot;
	            if (isEnemy && Tools.containsByte(counterProfessions,
	                    units[currentIndex].unitType)) {
	                int random = rollRandom(1, 100, "判定攻击反击");
	                TextLog.appendLine("判定攻击反击随机数：" + random, battleLog);
	                canReverse = random <= 50;
	            } else if (isEnemy) {
	                TextLog.appendLine("同阵营无法反击", battleLog);
	            } else {
	                TextLog.appendLine("攻击者职业无法被反击", battleLog);
	            }
	            hitType = (byte) (canReverse ? 3 : 2);
	            damage = applyArmorReduction(damage);
	        }
	        // 怒气上限为 150
	        int aMom = units[currentIndex].getStat(14);
	        // Momentum gain is capped at 150: at 140 with addMomentum 25, the sum 165 is over 150,
	        // so only 10 is added.
	        if (aMom < 150) {
	            int thisMaxMom = aMom + addMomentum;
	            int aAddMomentum = thisMaxMom > 150 ? 150 - aMom
	                    : addMomentum;
	            units[currentIndex].addBaseStat(14, aAddMomentum);
	        }
	        // A target holding buff 19 gains no momentum from being hit.
	        if (!currentTargets[0].hasBuffOfAnyType(new int[] { 19 })) {
	            int bMom = currentTargets[0].getStat(14);
	            if (bMom < 150) {
	                int thisMaxMom = bMom + addMomentum;
	                int bAddMomentum = thisMaxMom > 150 ? 150 - bMom
	                        : addMomentum;
	                currentTargets[0].addBaseStat(14, bAddMomentum);
	            }
	        }
	    } else {
	        hitType = 4;
	    }
	    TextLog.appendLine("\r\n最终普通攻击伤害：" + -damage + "\r\n", battleLog);
	    currentTargets[0].performAttack(hitType, -damage);
	}

	/**
	 * Loads the animation named in column 1 of the effect row from the battleskill folder, or
	 * returns null for an unknown id.
	 */
	public static SpriteAnimation loadSkillEffectImage(int idx) {
		SpriteAnimation skillEffImage = null;
		String iconPath = getTableField(effectTable, idx, 1);
		if (iconPath != null) {
			skillEffImage = CommonUtils.loadAnimation(null,
					"/battleskill/" + iconPath, 16, false);
		}
		return skillEffImage;
	}

	/**
	 * The target strikes back with half its physical damage against the attacker, so 97 becomes
	 * 48; it is applied as attack type 0 with negative damage.
	 */
	final void applyCounterDamage() {
		int damage = calculatePhysicalDamage(currentTargets[0],
				units[currentIndex]) / 2;
		TextLog.appendLine("\r\n反击伤害值:" + damage, battleLog);
		units[currentIndex].performAttack((byte) 0, -damage);
	}

	/**
	 * Integer 70 percent, truncated toward zero: 100 gives 70, 15 gives 10 and -100 gives -70.
	 */
	public int applyArmorReduction(int damage) {
		int finalDamage = (7 * damage) / 10;
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算格挡伤害-- ");
		buffer.append("原始伤害：" + damage);
		buffer.append("格挡伤害：" + finalDamage);
		TextLog.appendLine(buffer.toString(), battleLog);
		return finalDamage;
	}

	/**
	 * With a preset array, min and max are not applied and the next stored value is returned as
	 * is; reading past its end throws ArrayIndexOutOfBoundsException. Without one, the value comes
	 * from CommonUtils.randomInt(min, max).
	 */
	public int rollRandom(int min, int max, String context) {
		int thisRandom;
		if (presetRandoms != null) {
			thisRandom = presetRandoms[randomIndex];
			randomIndex++;
		} else {
			thisRandom = CommonUtils.randomInt(min, max);
		}
		return thisRandom;
	}

	/**
	 * Multiplier is 150 percent plus stat 13 divided by 7: stat 13 of 70 gives 160 percent, so 200
	 * damage becomes 320.
	 */
	public int calculateCritDamage(BattleUnit attacker,
			int originalDamage) {
		int must = attacker.getStat(13);
		int critPercent = 150 + must / 7;
		int finalCritDamage = (originalDamage * critPercent) / 100;
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算暴击伤害 -- ");
		buffer.append("原始必杀：" + attacker.getStat(13) + " ");
		buffer.append("实际必杀：" + attacker.getStat(13) + " ");
		buffer.append("暴击倍率：" + critPercent + " ");
		buffer.append("原始伤害：" + originalDamage + " ");
		buffer.append("暴击伤害：" + finalCritDamage + " ");
		TextLog.appendLine(buffer.toString(), battleLog);
		return finalCritDamage;
	}

	/**
	 * Percent by which stat 3 exceeds the defender's stat 4, clamped to 0..30. For example, 100
	 * against 80 gives 20, and 100 against 50 gives 50, capped to 30.
	 */
	public int calculateHitBonus(BattleUnit attacker, BattleUnit defender) {
		int probability = 30;
		int diff = attacker.getStat(3) - defender.getStat(4);
		int rate = (diff * 100) / attacker.getStat(3);
		if (rate < 0) {
			probability = 0;
		} else if (rate <= 30) {
			probability = rate;
		}
		return probability;
	}

	/**
	 * Skill damage: group 1 attackers use stat 1 and others stat 5, plus stat 3 minus the
	 * defender's stat 4, then scaled by skillPower and bonusDamagePercent. With 200, 100 and 50 at
	 * power 150 and bonus 100, this is 250 * 150 / 100 = 375. A floor of maxHp * 10 * (maxHp + 50)
	 * / 100 applies, which is 60 for maxHp 10.
	 */
	public int calculateAbsoluteDamage(BattleUnit attacker,
			BattleUnit defender, int skillPower, int bonusDamagePercent) {
		int formula;
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算绝技伤害 -- ");
		if (attacker.group == 1) {
			formula = attacker.getStat(1);
			buffer.append("原始普攻：" + attacker.getStat(1) + " ");
			buffer.append("实际普攻：" + attacker.getStat(1) + " ");
		} else {
			formula = attacker.getStat(5);
			buffer.append("原始法攻：" + attacker.getStat(5) + " ");
			buffer.append("实际法攻：" + attacker.getStat(5) + " ");
		}
		int damage = ((((formula + attacker.getStat(3)) - defender
				.getStat(4)) * skillPower) / 100)
				* bonusDamagePercent / 100;
		buffer.append("原始绝攻：" + attacker.getStat(3) + " ");
		buffer.append("实际绝攻：" + attacker.getStat(3) + " ");
		buffer.append("原始绝防：" + defender.getStat(4) + " ");
		buffer.append("实际绝防：" + defender.getStat(4) + " ");
		buffer.append("公式伤害：" + damage + " ");
		int minDamage = ((attacker.maxHp * 10) * (attacker.maxHp + 50)) / 100;
		if (damage < minDamage) {
			damage = minDamage;
		}
		buffer.append("最小伤害：" + minDamage + " ");
		buffer.append("实际伤害：" + damage);
		TextLog.appendLine(buffer.toString(), battleLog);
		return damage;
	}

	/**
	 * Per character: force/4 + destroy + commonDef + skillNum/3 + 70 percent of (kill + skillAtk +
	 * commonAtk/3), using integer division at each step.
	 */
	public int calculateTeamPower(CharacterData[] units) {
		int totalScore = 0;
		for (int i = 0; i < units.length; i++) {
			int param0 = units[i].force / 4;
			int param1 = units[i].destroy;
			int param2 = units[i].commonDef;
			int param3 = units[i].skillNum / 3;
			totalScore += param0 + param1 + param2 + param3
					+ (units[i].kill + units[i].skillAtk + units[i].commonAtk / 3)
					* 70 / 100;
		}
		return totalScore;
	}

	/**
	 * Writes the whole battleLog to file 4 in logDirectory; both the normal end in nextAction and
	 * forceEnd call it.
	 */
	public void saveBattleLog() {
		FileAppender.appendToFile(logDirectory + 4 + ".txt", this.battleLog.toString());
	}

	/**
	 * Draws every unit in liveUnits; the panel is hidden permanently once its unit is dead or the
	 * battle has ended.
	 */
	public void drawBattle(GL10 gl) {
		for (int i = 0; i < liveUnits.length; i++) {
			liveUnits[i].drawUnit(gl);
		}
		if (panelVisible) {
			if (!selectedUnit.dead && !battleEnded) {
				drawSelectedPanel(gl);
			} else {
				panelVisible = false;
			}
		}
	}

	/**
	 * Writes one line for each side's power, one description line per member, then the position
	 * ids as "[a,b,]" with a trailing comma; the enemy block follows with no line break after its
	 * final bracket.
	 */
	public void saveBattleRecord(JSONObject jsonBattleRepresent, int fileIndex) {
		try {
			StringBuffer strBatchDesc = new StringBuffer();
			int selfPower = jsonBattleRepresent.getInt("selfpower");
			strBatchDesc.append(selfPower);
			strBatchDesc.append("\r\n");
			JSONArray selfBox = jsonBattleRepresent.getJSONArray("selfbox");
			JSONArray selfPos = jsonBattleRepresent.getJSONArray("selfpos");
			for (int i = 0; i < selfBox.length(); i++) {
				CharacterData.appendDescription(selfBox.getJSONArray(i),
						strBatchDesc);
				strBatchDesc.append("\r\n");
			}
			strBatchDesc.append("[");
			for (int i = 0; i < selfPos.length(); i++) {
				strBatchDesc.append(selfPos.getInt(i) + ",");
			}
			strBatchDesc.append("]");
			strBatchDesc.append("\r\n");
			int enemyPower = jsonBattleRepresent.getInt("enemypower");
			strBatchDesc.append(enemyPower);
			strBatchDesc.append("\r\n");
			JSONArray enemyBox = jsonBattleRepresent.getJSONArray("enemybox");
			JSONArray enemyPos = jsonBattleRepresent.getJSONArray("enemypos");
			for (int i = 0; i < enemyBox.length(); i++) {
				CharacterData.appendDescription(enemyBox.getJSONArray(i),
						strBatchDesc);
				strBatchDesc.append("\r\n");
			}
			strBatchDesc.append("[");
			for (int i = 0; i < enemyPos.length(); i++) {
				strBatchDesc.append(enemyPos.getInt(i) + ",");
			}
			strBatchDesc.append("]");
			FileAppender.appendToFile(logDirectory + fileIndex + ".txt",
					strBatchDesc.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first log line lists the preset values separated by commas, or is empty when randV is
	 * null. startNewRound then consumes one value per unit for speed, and a BattleLogTask is
	 * scheduled once, 1000 ms later, on a Timer thread.
	 */
	public void startBattle(int[] randV) {
		this.presetRandoms = randV;
		for (int j = 0; randV != null && j < randV.length; j++) {
			battleLog.append(randV[j]);
			if (j < randV.length - 1) {
				battleLog.append(",");
			}
		}
		battleLog.append("\r\n");
		TextLog.appendLine("------------------开始战斗", battleLog);
		startNewRound();
		Timer timer = new Timer();
		timer.schedule(new BattleLogTask(this), 1000L);
	}

	/**
	 * Always consumes the event. Action 0 (down) selects the first living unit in units order
	 * whose sprite quad meets the touch point, and lays out the panel beside it: to the right for
	 * side 0, otherwise to the left. Action 1 (up) hides the panel.
	 */
	public boolean onTouch(MotionEvent me) {
		if (battleEnded) {
			return true;
		}
		short touchX = (short) me.getX();
		short touchY = (short) me.getY();
		switch (me.getAction()) {
		case 0:
			BattleUnit unit;
			int i = 0;
			while (i < units.length) {
				unit = units[i];
				short[] unitRect;
				{
					unitRect = unit.sprite.getQuadsAt(0, 0, 2);
					if (unit.dead || !Tools.intersectsShortRects(unitRect,
							new short[] { touchX, touchY, 0, 0 })) {
						i++;
						continue;
					}
				}
				selectedUnit = unit;
				if (selectedUnit.side == 0) {
					panelX = unitRect[0] + unitRect[2];
					panelRight = panelX + panelWidth;
				} else {
					panelRight = unitRect[0];
					panelX = panelRight - panelWidth;
				}
				panelY = unitRect[1] + unitRect[3] / 2;
				panelBottom = panelY + panelHeight;
				// Keeps the panel 2 pixels above the screen bottom: with screenHeight 720, panelY
				// 600 and panelHeight 200, the bottom 800 becomes 718 and panelY becomes 518.
				if (panelBottom > screenHeight - 2) {
					panelY -= panelBottom - (screenHeight - 2);
					panelBottom = screenHeight - 2;
				}
				// Text rows stack from the panel top using the paint's text size plus fixed gaps,
				// with the bar textures between the HP and momentum rows.
				nameX = panelX + 22;
				valueX = panelRight - 24;
				levelY = panelY + 12;
				hpY = levelY + (int) textPaint.getTextSize() + 9;
				hpBarY = hpY + (int) textPaint.getTextSize() + 4;
				angerY = hpBarY + barBg.getHeight() + 6;
				angerBarY = angerY + (int) textPaint.getTextSize() + 4;
				skillY = angerBarY + barBg.getHeight() + 9;
				panelVisible = true;
				break;
			}
			break;
		case 1:
			panelVisible = false;
			break;
		}
		return true;
	}

	/**
	 * Defenders with isRanged set are always hit and no random value is used. Otherwise the chance
	 * is hit*99*2*attacker maxHp / (hit + evade) / (sum of both maxHp) + 15, using stats 9 and 10.
	 * Hit 100, evade 100 and both maxHp 50 give 990000 / 200 / 100 + 15 = 64. The result is then
	 * clamped to 55..99.
	 */
	public boolean rollHit(BattleUnit attacker,
			BattleUnit defender, boolean calcHitRate) {
		boolean result = true;
		int raw;
		int bonusHit = 0;
		if (!defender.isRanged) {
			int hitPercent = attacker.getStat(9);
			int evade = defender.getStat(10);
			raw = (hitPercent * 99 * attacker.maxHp * 2)
					/ (hitPercent + evade) / (defender.maxHp + attacker.maxHp) + 15;
			if (calcHitRate) {
				bonusHit = calculateHitBonus(attacker, defender);
				raw += bonusHit;
			}
			if (raw < 55) {
				raw = 55;
			} else if (raw > 99) {
				raw = 99;
			}
			// Raised to at least the defender's hitWidth, which can take it above 99.
			if (raw < defender.hitWidth) {
				raw = defender.hitWidth;
			}
			// Streak rules: unitType 2 defenders are hit at least 80 percent after three straight
			// misses and at most 20 percent after three straight hits; other defenders reach the
			// 80 percent floor after two misses.
			if (defender.unitType == 2) {
				if (defender.extraFlag >= 3) {
					raw = Math.max(80, raw);
				} else if (defender.extraCounter >= 3) {
					raw = Math.min(20, raw);
				}
			} else if (defender.extraFlag >= 2) {
				raw = Math.max(80, raw);
			}
			int hit = rollRandom(1, 100, "计算命中");
			if (hit > raw) {
				result = false;
			}
			StringBuffer buffer = new StringBuffer();
			buffer.append("计算命中 -- ");
			buffer.append("原始命中：" + attacker.getStat(9) + " ");
			buffer.append("实际命中：" + attacker.getStat(9) + " ");
			buffer.append("原始闪避：" + defender.getStat(10) + " ");
			buffer.append("实际闪避：" + defender.getStat(10) + " ");
			buffer.append("命中率：" + raw + " ");
			buffer.append("随机数：" + hit + " ");
			buffer.append("是否命中：" + result + " ");
			buffer.append("使用绝技概率：" + calcHitRate + " ");
			buffer.append("绝技概率：" + bonusHit);
			// A hit extends the defender's hit streak and clears its miss streak; a miss does the
			// reverse.
			if (result) {
				defender.extraCounter++;
				defender.extraFlag = 0;
			} else {
				defender.extraCounter = 0;
				defender.extraFlag++;
			}
			TextLog.appendLine(buffer.toString(), battleLog);
		} else {
			TextLog.appendLine("被攻击者为世界BOSS(" + defender.name
					+ ")，强制命中", battleLog);
		}
		return result;
	}

	/**
	 * Truncating short form: values of 1,000,000,000 or more are shown in units of 100,000,000, so
	 * 2,345,000,000 becomes "23亿"; values of 100,000 or more are shown in units of 10,000, so
	 * 123,456 becomes "12万".
	 */
	public String formatNumber(long val) {
		if (val >= 1000000000L) {
			long yi = val / 100000000L;
			return yi + "亿";
		}
		if (val >= 100000L) {
			long wan = val / 10000L;
			return wan + "万";
		}
		return val + "";
	}

	/**
	 * Stops all further turn progress and saves the log, without reporting a result through the
	 * callback.
	 */
	public void forceEnd() {
		forcedEnd = true;
		saveBattleLog();
	}

	/**
	 * Chance is stat7*60*2*attacker maxHp / (stat 7 + defender stat 8 + 1) / (sum of maxHp),
	 * clamped to 0..80 and then capped by the attacker's hitDepth. Stats 100 and 99 with both
	 * maxHp 50 give 600000 / 200 / 100 = 30 percent.
	 */
	public boolean rollCrit(BattleUnit attacker, BattleUnit defender) {
		int critPercent = 80;
		boolean doCrit = false;
		int raw = (((attacker.getStat(7) * 60) * attacker.maxHp * 2) / (attacker
				.getStat(7)
				+ defender.getStat(8) + 1))
				/ (attacker.maxHp + defender.maxHp);
		if (raw < 0) {
			critPercent = 0;
		} else if (raw <= 80) {
			critPercent = raw;
		}
		if (critPercent > attacker.hitDepth) {
			critPercent = attacker.hitDepth;
		}
		int r = rollRandom(1, 100, "计算暴击");
		if (r <= critPercent) {
			doCrit = true;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算暴击 -- ");
		buffer.append("原始暴击：" + attacker.getStat(7) + " ");
		buffer.append("实际暴击：" + attacker.getStat(7) + " ");
		buffer.append("原始韧性：" + defender.getStat(8) + " ");
		buffer.append("实际韧性：" + defender.getStat(8) + " ");
		buffer.append("暴击率：" + critPercent + " ");
		buffer.append("随机数：" + r + " ");
		buffer.append("是否暴击：" + doCrit + " ");
		TextLog.appendLine(buffer.toString(), battleLog);
		return doCrit;
	}

	/**
	 * Updates every unit, then flags the round limit at 40 rounds; nextAction then ends the battle
	 * with result 2.
	 */
	public void tickUnits() {
		for (int i = 0; i < units.length; i++) {
			units[i].update();
		}
		// 回合
		if (roundCount >= 40) {
			Log.d("BATTLE", "战斗异常");
			roundLimitReached = true;
		}
	}

	/**
	 * Chance is defender stat12*45*2*defender maxHp / (stat 12 + attacker stat 11 + 1) / (sum of
	 * maxHp), clamped to 0..50 and then capped by the defender's hitHeight. Stats 100 and 99 with
	 * both maxHp 50 give 22 percent.
	 */
	public boolean rollBlock(BattleUnit attacker,
			BattleUnit defender) {
		int blockPercent = 50;
		boolean doBlock = false;
		int raw = (((defender.getStat(12) * 45) * defender.maxHp * 2) / (defender
				.getStat(12)
				+ attacker.getStat(11) + 1))
				/ (defender.maxHp + attacker.maxHp);
		if (raw < 0) {
			blockPercent = 0;
		} else if (raw <= 50) {
			blockPercent = raw;
		}
		if (blockPercent > defender.hitHeight) {
			blockPercent = defender.hitHeight;
		}
		int r = rollRandom(1, 100, "计算格挡");
		if (r <= blockPercent) {
			doBlock = true;
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算格挡 -- ");
		buffer.append("原始破击：" + attacker.getStat(11) + " ");
		buffer.append("实际破击：" + attacker.getStat(11) + " ");
		buffer.append("原始挡格：" + defender.getStat(12) + " ");
		buffer.append("实际挡格：" + defender.getStat(12) + " ");
		buffer.append("挡格率：" + blockPercent + " ");
		buffer.append("随机数：" + r + " ");
		buffer.append("是否挡格：" + doBlock + " ");
		TextLog.appendLine(buffer.toString(), battleLog);
		return doBlock;
	}

	/**
	 * Group 1 attackers deal stat 1 minus the defender's stat 2, others stat 5 minus stat 6. The
	 * same floor as skill damage applies, maxHp * 10 * (maxHp + 50) / 100, so maxHp 20 guarantees
	 * 140 even when defense exceeds attack.
	 */
	public int calculatePhysicalDamage(BattleUnit attacker,
			BattleUnit defender) {
		int formula;
		StringBuffer buffer = new StringBuffer();
		buffer.append("计算普攻(法攻)伤害 -- ");
		if (attacker.group == 1) {
			formula = attacker.getStat(1)
					- defender.getStat(2);
			buffer.append("原始普攻：" + attacker.getStat(1) + " ");
			buffer.append("实际普攻：" + attacker.getStat(1) + " ");
			buffer.append("原始普防：" + defender.getStat(2) + " ");
			buffer.append("实际普防：" + defender.getStat(2) + " ");
		} else {
			formula = attacker.getStat(5)
					- defender.getStat(6);
			buffer.append("原始法攻：" + attacker.getStat(5) + " ");
			buffer.append("实际法攻：" + attacker.getStat(5) + " ");
			buffer.append("原始法防：" + defender.getStat(6) + " ");
			buffer.append("实际法防：" + defender.getStat(6) + " ");
		}
		int damage = formula;
		buffer.append("公式伤害：" + damage + " ");
		int minDamage = ((attacker.maxHp * 10) * (attacker.maxHp + 50)) / 100;
		if (damage < minDamage) {
			damage = minDamage;
		}
		buffer.append("最小伤害：" + minDamage + " ");
		buffer.append("实际伤害：" + damage);
		TextLog.appendLine(buffer.toString(), battleLog);
		return damage;
	}
}
