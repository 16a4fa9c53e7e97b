/*
 * Runs a six-lane race. loadConfig fills static tables from a resource once, and the constructor
 * builds the lanes and rolls item drops. updateRace then advances every lane on each tick until
 * all have finished, reports through the callback and writes the log. Every random draw goes
 * through nextRoll, which replays server-supplied values in call order when presetRolls is set. So
 * the exact order of calls here and in the lanes decides the outcome. The lanes share trackIndex,
 * finishedRacers and maxProgress with this object.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;
import java.text.DecimalFormat;

/** 竞速系统的赛道功能. */
public abstract class RaceTrack {
		
	public static int oneForceFrame;
	
	public static int forceAddSpeed;
	
	public static int forceRandomRange;

	public static int maxItem;
	
	public static int itemPosiPerc;
	
	public static int oneItemFrame;

	public static int itemRandomRange;

	public static byte[] attrIds;
	
	public static String[] attrNames;

	public static short[] attrSpeedRanges;

	public static byte[] attrPowerRanges;

	public static byte[] attrStableRanges;

	public static byte[] attrLuckRanges;
	
	public static byte[] itemIds;
	
	public static String[] itemNames;
	
	public static byte[] itemEffectA;
	
	public static byte[] itemSpeedBoosts;
	
	public static String[] itemDescriptions;
	
	public static int trackLength;
	
	public static int maxForce;
	
	/**
	 * Fixed when the class loads, so every race in one run logs into the same timestamped folder.
	 */
	public static String logDirectory = "/rac_log/" + (BattleManager2.formatTimestamp(System.currentTimeMillis()) + "/");
	
	/** 写入竞速日志文件. */
	public static void writeLogFile(int step, String text) {
		FileAppender.appendToFile((logDirectory + step) + ".txt", text);
	}	
	
	public static void loadConfig() {
		// Runs only while attrIds is null, so if the attribute table fails to load, a later call
		// reads the whole file again.
		if (attrIds == null) {
			String fileStr = Tools.readTextResource("/data/rac.txt");
			String string = Tools.substringBetween(fileStr, "conf:", "confEnd");
			if (string != null) {
				trackLength = Tools.getIntValue(string, "length");
				maxForce = Tools.getIntValue(string, "maxforce");
				oneForceFrame = Tools.getIntValue(string, "oneforceframe");
				forceAddSpeed = Tools.getIntValue(string, "forceaddspeed");
				// Burst points are jittered by up to this amount. Example: length 10000 and
				// maxforce 4 give 10000 / 50 = 200.
				forceRandomRange = trackLength / ((maxForce + 1) * 10);
				maxItem = Tools.getIntValue(string, "maxitem");
				itemPosiPerc = Tools.getIntValue(string, "itemposiperc");
				oneItemFrame = Tools.getIntValue(string, "oneitemframe");
				// Item positions are jittered the same way, using maxitem.
				itemRandomRange = trackLength / ((maxItem + 1) * 10);
			} else {
				TextLog.print("读取竞速配置失败，数据为空。");
			}
			
			String[][] cells = Tools.parseStringTable(fileStr, "attr:", "attrEnd", null, "\t");
			if (cells != null) {
				for (int j = 0; j < cells.length; j ++) {
					// Attribute rows are grade boundaries. Each mode uses six consecutive rows,
					// and grade g rolls between rows g-1 and g.
					attrIds = Tools.appendByte(attrIds, Tools.parseByte(cells[j][0]));// 0
					attrNames = Tools.appendString(attrNames, cells[j][1]);// 1
					attrSpeedRanges = Tools.appendShort(attrSpeedRanges, Tools.parseShort(cells[j][2]));// 2
					attrPowerRanges = Tools.appendByte(attrPowerRanges, Tools.parseByte(cells[j][3]));// 3
					attrStableRanges = Tools.appendByte(attrStableRanges, Tools.parseByte(cells[j][4]));// 4
					attrLuckRanges = Tools.appendByte(attrLuckRanges, Tools.parseByte(cells[j][5]));// 5
				}
			} else {
				TextLog.print("读取竞速属性数据失败，数据为空。");
			}
			
			cells = Tools.parseStringTable(fileStr, "item:", "itemEnd", null, "\t");
			if (cells != null) {
				for (int i = 0; i < cells.length; i++) {
					itemIds = Tools.appendByte(itemIds, Tools.parseByte(cells[i][0]));// 0
					itemNames = Tools.appendString(itemNames, cells[i][1]);// 1
					itemEffectA = Tools.appendByte(itemEffectA, Tools.parseByte(cells[i][2]));// 2
					// Speed boosts are stored in tenths; Racer divides them by 10.
					itemSpeedBoosts = Tools.appendByte(itemSpeedBoosts, Tools.parseByte(cells[i][3]));// 3
					itemDescriptions = Tools.appendString(itemDescriptions, cells[i][4]);// 4
				}
			} else {
				TextLog.print("读取竞速道具数据失败，数据为空。");
			}
		}
	}
	
	/** paName 参数名称 */
	public int nextRoll(int min, int max, String paName) {
		int value;
		// Preset values are consumed in call order, ignoring min, max and paName. Reading past the
		// end of the array throws ArrayIndexOutOfBoundsException.
		if (presetRolls != null) {
			value = presetRolls[randIndex];
			randIndex++;
		} else {
			value = CommonUtils.randomInt(min, max);
		}
		return value;	
	}

	//--------------------------------------------------数据使用-------------------------------------------------			
	
	public DecimalFormat formatter = new DecimalFormat("###0.00");

	public StringBuffer logBuffer = new StringBuffer();
		
	/** 计算逻辑依赖的随机数数组. 为空时改用随机数。每个竞速实例各拥有之。*/
	public int[] presetRolls;
		
	/** 本竞速实例的级别. */
	public byte mode;
	
	public int randIndex;

	public int trackIndex;
	
	public int maxProgress;
	
	public int finishedRacers;
	
	public boolean finished;

	public int midPoint;

	public RaceRow[] lanes;

	public ResultCallback callback;
	
	/** 道具出现的坐标 */
	public int[] itemPositions;//道具
	
	/** 道具下标 */
	public int[] itemIndices;
	
	/** 所在轨道号 */
	public int[] itemOwners;
		
	/** Initialize the race track. 
	 * @param presetRolls  预定的随机数列表（由服务端返回）。为空时改用随机数。
	 * @param gradeIndex 　　　本竞速实例应使用的级别。
	 * @param callback 　　　比赛结束后的回调入口。
	 * */
	public RaceTrack(int[] presetRolls, byte gradeIndex, ResultCallback callback) {
		this.presetRolls = presetRolls;
		this.mode = gradeIndex;
		// A quarter of the way from the mode's lowest to its highest stability boundary. Example:
		// 20 and 80 give 20 + 60/4 = 35.
		this.midPoint = attrStableRanges[(this.mode) * 6 + 0]
				+ (attrStableRanges[(this.mode) * 6 + 5] - attrStableRanges[(this.mode) * 6 + 0]) / 4;
		
		this.lanes = new RaceRow[6];
		// 按各赛车的运气值划分道具归属区间
		int luckTotal = 0;
		for (int i = 0; i < this.lanes.length; i++) {
			// The cast requires the concrete object to be a RaceView. Lanes get slot numbers 1 to
			// 6.
			this.lanes[i] = new RaceRow((RaceView) this, i + 1);
			// Each lane's luck forms a consecutive (start, end] interval. Example: luck 10 then 20
			// gives (0,10] and (10,30].
			this.lanes[i].rangeStart = luckTotal;
			luckTotal += this.lanes[i].luckValue;
			this.lanes[i].rangeEnd = luckTotal;
		}
		this.callback = callback;
		this.itemPositions = new int[RaceTrack.maxItem];
		this.itemIndices = new int[RaceTrack.maxItem];
		this.itemOwners = new int[RaceTrack.maxItem];// 标示道具作用赛道号

		int dropRate;
		for (int i = 0; i < RaceTrack.maxItem; i++) {
			// Evenly spaced, plus jitter, with the integer division done first. Example: length
			// 10000 with 4 items gives 2000*(i+1) ± itemRandomRange.
			this.itemPositions[i] = RaceTrack.trackLength / (RaceTrack.maxItem + 1) * (i + 1)
					+ this.nextRoll(-RaceTrack.itemRandomRange, RaceTrack.itemRandomRange, "竞速道具1");
			int itemGroup;
			// A 1..100 roll at or below itemPosiPerc picks from item indexes 0 to 2; otherwise the
			// pick comes from 3 to 5.
			if (this.nextRoll(1, 100, "竞速道具2") <= RaceTrack.itemPosiPerc) {
				itemGroup = 0;
			} else {
				itemGroup = 1;
			}
			this.itemIndices[i] = nextRoll(itemGroup * 3 + 0, itemGroup * 3 + 2, "竞速道具3");
			dropRate = this.nextRoll(1, luckTotal, "竞速道具4");
			
			// The lane whose interval holds the roll owns the item. If no interval holds it, the
			// owner stays 0, which matches no slot.
			for (int j = 0; j < this.lanes.length; j++) {
				if ((dropRate > this.lanes[j].rangeStart) && (dropRate <= this.lanes[j].rangeEnd)) {
					this.itemOwners[i] = this.lanes[j].slotNumber;
					break;
				}
			}
			TextLog.appendLine("道具 " + i + " 出现位置:" + this.itemPositions[i]
					+ " 道具下标：" + this.itemIndices[i] + " 使用到：" + this.itemOwners[i], this.logBuffer);
		}
	}
	
	
	/** 一切逻辑的引擎入口，需tick方法定频调用. */
	public void updateRace() {
		if (!this.finished) {
			// Lanes advance in slot order. That order decides ties in rank, which lane uses rolls
			// first, and which lane reaches the shared item cursor first.
			for (int i = 0; i < this.lanes.length; i++) {
				this.lanes[i].advance();
			}
			if (this.finishedRacers >= this.lanes.length) {
				// Fires only once, because finished makes later calls do nothing.
				this.callback.onResult(0, null);
				this.finished = true;
				
				// The preset rolls are added to the log before it is written as 2.txt in
				// logDirectory.
				for (int p = 0; this.presetRolls != null && p < this.presetRolls.length; p++) {
					TextLog.appendTo(this.presetRolls[p] + ",", this.logBuffer);
				}
				TextLog.appendLine("", this.logBuffer);
				writeLogFile(2, this.logBuffer.toString());
			}
		}
	}

	/** 记录赛车跑道的最高进度 */
	public void recordProgress(int progress) {
		if (progress > this.maxProgress)
			this.maxProgress = progress;
	}
	
}
