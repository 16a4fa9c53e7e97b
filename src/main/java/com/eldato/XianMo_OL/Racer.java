/*
 * Holds one lane's state and its movement on each tick. The constructor draws four letter grades
 * and matching attribute values from RaceTrack's tables for the race's mode. It also draws a
 * status bonus, driven by stability, that turns negative below midPoint. Each call to advance adds
 * base, status, burst and item speed to distance. It also takes bursts at jittered points, picks
 * up items it owns from the race's shared cursor, and records the lane's finishing rank.
 */
package com.eldato.XianMo_OL;

/** 竞速系统的赛车功能. */
public abstract class Racer {

	/** 评级字符 */
	public static String[] gradeNames = {"-", "D", "C", "B", "A", "S"};
	
	/** 已运行的回合数 */
	public int tickCount;

	/** 爆发加速所剩回合数. */
	public int boostRemaining;

	/** 下次爆发的距离. */
	public int nextBurstDistance;

	/** Count of burst since start . */
	public int burstCount;

	/** 道具加速所剩回合数. */
	public int itemBoostRemaining;
	
	/** 道具给予的速度 */
	public double itemSpeedBonus;

	/** 道具归属的运气区间起点. */
	public int rangeStart;

	/** 道具归属的运气区间终点. */
	public int rangeEnd;

	/** 当前速度. */
	public double currentSpeed;
	
	/** 行进距离(取整). */
	public int intPosition;
	
	/** 行进距离. */
	public double distance;

	/** 比赛是否结束. */ 
	public boolean finished;

	/** 名次 */
	public int finishRank;

	/** 选手槽序号. 1开始 */
	public int slotNumber;

	/** 速度评级 */
	public String speedGrade;

	/** 爆发评级 */
	public String powerGrade;

	/** 稳定评级 */
	public String stableGrade;

	/** 运气评级 */
	public String luckGrade;

	/** 基本速度 */
	public double baseSpeed;

	/** 基本爆发 */
	public int basePower;

	/** 基本稳定性 */
	public int stability;

	/** 基本运气 */
	public int luckValue;

	/** 状态速度 */
	public double statusSpeed;

	/** 状态爆发 */
	public int statusBurst;

	/** Parent data structure reference. 所属的赛道. */
	public RaceView race;

	public Racer(RaceView track, int slotNumber) {
		this.race = track;
		this.slotNumber = slotNumber;
		
		// Grades 1 to 5 index gradeNames, so 1 shows as D and 5 as S. The constructor makes ten
		// nextRoll calls, always in this order.
		int speedGrade = race.nextRoll(1, 5, "属性下标1");
		int powerGrade = race.nextRoll(1, 5, "属性下标2");
		int stableGrade = race.nextRoll(1, 5, "属性下标3");
		int luckGrade = race.nextRoll(1, 5, "属性下标4");

		this.speedGrade = gradeNames[speedGrade];
		this.powerGrade = gradeNames[powerGrade];
		this.stableGrade = gradeNames[stableGrade];
		this.luckGrade = gradeNames[luckGrade];

		// Adding mode*6 selects the mode's six boundary rows. Example: mode 1 with speed grade 3
		// gives index 9, a roll between attrSpeedRanges[8] and [9], divided by 100.
		speedGrade += race.mode * 6;
		powerGrade += race.mode * 6;
		stableGrade += race.mode * 6;
		luckGrade += race.mode * 6;

		this.baseSpeed = race.nextRoll(RaceTrack.attrSpeedRanges[speedGrade
				- 1], RaceTrack.attrSpeedRanges[speedGrade], "属性1") / 100.0f;
		this.basePower = race.nextRoll(RaceTrack.attrPowerRanges[powerGrade
				- 1], RaceTrack.attrPowerRanges[powerGrade], "属性2");
		this.stability = race.nextRoll(RaceTrack.attrStableRanges[stableGrade
				- 1], RaceTrack.attrStableRanges[stableGrade], "属性3");
		this.luckValue = race.nextRoll(RaceTrack.attrLuckRanges[luckGrade
				- 1], RaceTrack.attrLuckRanges[luckGrade], "属性4");
		
		TextLog.appendLine((slotNumber) + "号位 " + "四项基础属性："
				+ race.formatter.format(this.baseSpeed) + ","
				+ this.basePower + "," + this.stability + ","
				+ this.luckValue, race.logBuffer);
		
		// 稳定性低于对比值时状态为负面
		this.statusSpeed = race.nextRoll(0, (100 - this.stability) / 5
				+ 5, "状态速度") / 100.0f;
		if (this.stability < race.midPoint) {
			this.statusSpeed = -this.statusSpeed;
		}

		this.statusBurst = race.nextRoll(0, (100 - this.stability) / 5
				+ 5, "状态爆发");
		if (this.stability < race.midPoint) {
			this.statusBurst = -this.statusBurst;
		}
		TextLog.appendLine((slotNumber) + "号位 " + "状态值：" + this.stability + " 对比值："
				+ race.midPoint + " 状态：" + (this.stability > race.midPoint)
				+ " 影响速度：" + race.formatter.format(this.statusSpeed) + " 影响爆发："
				+ this.statusBurst, race.logBuffer);
	}

	/**
	 * 一回合的逻辑.
	 */
	public void advance() {
		if (!this.finished) {
			++this.tickCount;
			//基本速度 + 状态速度(稳定影响)
			this.currentSpeed = (this.baseSpeed + this.statusSpeed);
			//爆发次数未用完且已越过下次爆发距离
			if (this.burstCount < RaceTrack.maxForce && nextBurstDistance < this.distance) {
				// nextBurstDistance starts at 0, so the first pass only schedules the first point
				// once distance is positive, without rolling for a burst.
				if (nextBurstDistance > 0) {
					//计算爆发
					int burstKey = race.nextRoll(1, 100, "计算爆发1");
					// A burst succeeds when a 1..100 roll is at most power plus status burst. It
					// adds oneForceFrame ticks to any boost still remaining.
					if (burstKey <= this.basePower + this.statusBurst) {//有爆发
						boostRemaining += RaceTrack.oneForceFrame;
					}
					burstCount++;
					TextLog.appendLine((slotNumber) + "号位 " + nextBurstDistance + "距离处 爆发 结果："
							+ burstKey + "/" + (this.basePower + this.statusBurst) + " "
							+ (burstKey < this.basePower) + " 加速："
							+ race.formatter.format(RaceTrack.forceAddSpeed / 10f), race.logBuffer);
				}
				// 下次爆发距离: 等分赛道 + 随机偏移
				nextBurstDistance = RaceTrack.trackLength
						/ (RaceTrack.maxForce + 1)
						* (burstCount + 1)
						+ race.nextRoll(-RaceTrack.forceRandomRange, RaceTrack.forceRandomRange, "计算爆发2");
			}

			// 爆发加速
			if (this.boostRemaining > 0) {
				// Each boosted tick adds forceAddSpeed tenths.
				currentSpeed += RaceTrack.forceAddSpeed / 10f;
				boostRemaining--;
			}
			// 拾取属于本赛车的道具
			if (this.race.trackIndex < this.race.itemPositions.length
					&& this.race.itemPositions[race.trackIndex] < this.distance
					&& this.slotNumber == this.race.itemOwners[this.race.trackIndex]) {
				this.itemSpeedBonus = RaceTrack.itemSpeedBoosts[this.race.itemIndices[this.race.trackIndex]] / 10f;
				// A new item replaces any remaining item boost instead of adding to it.
				this.itemBoostRemaining = RaceTrack.oneItemFrame;

				TextLog.appendLine((slotNumber) + "号位 "
						+ this.race.itemPositions[this.race.trackIndex] + "距离处 道具 结果："
						+ " 速度影响："
						+ race.formatter.format(this.itemSpeedBonus),
						this.race.logBuffer);

				race.trackIndex++;
			}
			// 道具加速
			if (this.itemBoostRemaining > 0) {
				this.currentSpeed += this.itemSpeedBonus;
				this.itemBoostRemaining--;
			}
			
			this.distance += this.currentSpeed;
			// Distance is clamped to the track length. finishedRacers after the increment is this
			// lane's rank, so the first finisher gets 1.
			if(this.distance >= RaceTrack.trackLength){
				this.distance = RaceTrack.trackLength;
				this.race.finishedRacers++;
		        this.finishRank = this.race.finishedRacers;
				//重置加速系统
		        this.boostRemaining = 0;
				this.itemBoostRemaining = 0;
				this.currentSpeed = this.baseSpeed + this.statusSpeed;
				this.finished = true;
				TextLog.appendLine("到达终点 编号：" + this.slotNumber + " 名次：" + this.finishRank,
						this.race.logBuffer);
			}
			// The truncated position updates the race's maximum progress.
			this.intPosition = (int) this.distance;
			this.race.recordProgress(this.intPosition);
		}
	}
}
