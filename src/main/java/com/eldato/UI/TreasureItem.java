/*
 * Builds one boss entry from the static tables of FieldBossPanel, loading them first when bossIds
 * is null. The constructor finds the row whose bossIds value equals the id, copies that row's
 * texts, times and images, builds one CharacterData from spriteData, and for type 2 raises its
 * stats by the star multiplier. It then turns the time strings into millisecond offsets, lists
 * each repeating slot, copies the shared map settings and composes the weekday text. size returns
 * the id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CharacterData;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Sized;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

public class TreasureItem implements Sized {
	final FieldBossPanel owner;
	public int id;
	public int reviveCount;
	public int level;
	public boolean available;
	public int[] weekdays;
	public String[] timeSlots;
	public int[][] rules;
	public int type;
	public long cursorTime;
	public long extraMs;
	public String weeklyText;
	public long durationMs;
	public long maxTime;
	public long intervalMs;
	public long[] startTimes;
	public long[] endTimes;
	public int[] enterPositions;
	public int[] spawnArea;
	public short[] ranges;
	public int[] enemyPositions;
	public String musicName;
	public boolean canMove;
	public CharacterData[] rewards;
	public String name;
	public int price;
	public String[] timeTexts;
	public int totalCount;
	public long basePower;
	public int baseCount;
	public int baseRate;
	public int bonusCount;
	public String description;
	public String iconName;
	public String imageName;
	public String popupText;
	public String tip;
	public String tag;
	public String subtitle;
	public Texture2D normalImage;
	public Texture2D activeImage;
	public String iconPath;
	public Texture2D lockedImage;
	public String dayText;
	public int multiplier;
	public boolean pending;
	public long nextEndTime;
	public long nextStartTime;
	public long lastChangeTime;
	public boolean timerRunning;
	public boolean canBuy;
	public com.eldato.XianMo_OL.CountdownTimer startTimer;
	public com.eldato.XianMo_OL.CountdownTimer endTimer;

	public TreasureItem(FieldBossPanel fieldBossPanel, int i) {
		owner = fieldBossPanel;
		reviveCount = 0;
		id = i;
		if (FieldBossPanel.bossIds == null) {
			FieldBossPanel.loadConfig();
		}
		// index stays -1 when the id is absent; the row copy is then skipped and only the time and
		// shared fields below are set.
		int index = -1;
		for (int j = 0; (FieldBossPanel.bossIds != null && j < FieldBossPanel.bossIds.length); j++) {
			if (i == FieldBossPanel.bossIds[j]) {
				index = j;
				break;
			}
		}
		if (index >= 0) {
			name = FieldBossPanel.bossNames[index];
			price = FieldBossPanel.minLevels[index];
			level = FieldBossPanel.maxLevels[index];
			type = FieldBossPanel.bossKinds[index];
			weekdays = FieldBossPanel.linkedIds[index];
			// Days shift down by one and wrap into 1 to 7, so 1 becomes 7 and 3 becomes 2; a
			// leading 0 leaves the array untouched. The array is the one held in linkedIds, so
			// that row changes as well.
			if (weekdays != null && weekdays[0] != 0) {
				for (int j = 0; j < weekdays.length; j++) {
					weekdays[j] -= 1;
					if (weekdays[j] <= 0) {
						weekdays[j] += 7;
					}
				}
			}
			timeSlots = FieldBossPanel.extraTexts[index];
			rules = FieldBossPanel.positionGroups[index];
			description = FieldBossPanel.texts8[index];
			iconName = FieldBossPanel.texts9[index];
			imageName = FieldBossPanel.texts10[index];
			tip = FieldBossPanel.texts11[index];
			tag = FieldBossPanel.texts12[index];
			subtitle = FieldBossPanel.texts13[index];
			rewards = new CharacterData[1];

			rewards[0] = new CharacterData(FieldBossPanel.spriteData, price);

			if (rewards[0] != null) {
				// totalCount and basePower keep the unscaled force, so the type 2 scaling below
				// starts from base stats.
				basePower = totalCount = rewards[0].force;
				baseCount = rewards[0].destroy;
				baseRate = rewards[0].skillNum;
				bonusCount = rewards[0].commonDef;
			}
			iconPath = FieldBossPanel.texts14[index];
			if (!iconPath.equals("0")) {
				normalImage = ResourcePool.getTexture(iconPath, FieldBossPanel.getResourceGroup());
				activeImage = ResourcePool.getTexture(iconPath, FieldBossPanel.getResourceGroup(), true);
			}
			dayText = FieldBossPanel.texts15[index];
			if (!dayText.equals("0")) {
				lockedImage = ResourcePool.getTexture(dayText, FieldBossPanel.getResourceGroup());
			}
			// multiplier comes from the first eliteStarCounts row whose first value is this id and
			// stays 0 when none matches.
			for (int k = 0; (FieldBossPanel.eliteStarCounts != null && k < FieldBossPanel.eliteStarCounts.length); k++) {
				if (FieldBossPanel.eliteStarCounts[k] != null && FieldBossPanel.eliteStarCounts[k].length > 1) {
					if (i == FieldBossPanel.eliteStarCounts[k][0]) {
						multiplier = FieldBossPanel.eliteStarCounts[k][1];
						break;
					}
				}
			}
			// Force gains (multiplier - 1) * primaryStep, plus (multiplier - 3) * secondaryStep
			// only when that is positive; currentHp takes the result. destroy, skillNum and
			// commonDef each gain (multiplier - 1) * 3000, so multiplier 3 adds 6000.
			if (rewards[0] != null && type == 2) {
				rewards[0].force = totalCount + (multiplier - 1) * FieldBossPanel.primaryStep;
				int delta = (multiplier - 3) * FieldBossPanel.secondaryStep;
				if (delta > 0) {
					CharacterData cd = rewards[0];
					cd.force += delta;
				}
				rewards[0].currentHp = rewards[0].force;
				delta = (multiplier - 1) * 3000;
				CharacterData cd = rewards[0];
				cd.destroy = baseCount + delta;

				cd.skillNum = baseRate + delta;
				cd.commonDef = delta + bonusCount;

			}
			for (int k = 0; (FieldBossPanel.dailyStarCounts != null && k < FieldBossPanel.dailyStarCounts.length); k++) {
				if ((FieldBossPanel.dailyStarCounts[k] != null) && (FieldBossPanel.dailyStarCounts[k].length > 1)) {
					if (i == FieldBossPanel.dailyStarCounts[k][0]) {
						// A second value of 0 in the matching dailyStarCounts row marks the boss
						// available.
						available = (FieldBossPanel.dailyStarCounts[k][1] == 0);
						break;
					}
				}
			}
		}
		// Slot 0 is a clock time turned into milliseconds. Type 2 reads an end clock from slot 1
		// and minute counts for interval and slot length from slots 2 and 3; other types read only
		// the interval from slot 1. A value of 30 minutes gives 30 * 60000 = 1800000 ms.
		if (timeSlots != null) {
			durationMs = CommonUtils.parseClock(timeSlots[0]) * 1000L;
			if (type == 2) {
				if (timeSlots.length > 1) {
					maxTime = CommonUtils.parseClock(timeSlots[1]) * 1000L;
				}
				if (timeSlots.length > 2) {
					intervalMs = Tools.parseInt(timeSlots[2]) * 60000;
				}
				if (timeSlots.length > 3) {
					extraMs = Tools.parseInt(timeSlots[3]) * 60000;
				}
			} else {
				if (timeSlots.length > 1) {
					intervalMs = Tools.parseInt(timeSlots[1]) * 60000;
				}
				maxTime = cursorTime + extraMs;
			}
			cursorTime = durationMs;
		}
		endTimes = null;
		startTimes = null;
		// Collect every repeating slot that fits between the first start and the last end
		long start = cursorTime;
		long end = extraMs + start;
		// Starting at 10:00 with a 60 minute interval, 30 minute slots and maxTime 12:00, it
		// records 10:00 and 11:00 and stops because the next end, 12:30, passes maxTime; with a
		// zero interval or length nothing is recorded.
		for (; (intervalMs > 0L) && (extraMs > 0L) && (start >= durationMs) && (end <= maxTime); start += intervalMs, end = extraMs + start) {
			startTimes = CommonUtils.append2(startTimes, start);
			endTimes = CommonUtils.append2(endTimes, end);
		}
		// Type 1 ignores the loop and gets one slot from its start clock lasting intervalMs.
		if (type == 1) {
			startTimes = new long[] { cursorTime };
			endTimes = new long[] { cursorTime + intervalMs };
		}
		canMove = FieldBossPanel.canMove;
		musicName = FieldBossPanel.musicName;
		enterPositions = FieldBossPanel.enterPositions;
		spawnArea = FieldBossPanel.moveRanges;
		ranges = FieldBossPanel.ranges;
		enemyPositions = FieldBossPanel.enemyPositions;
		weeklyText = "";
		// weekdayNames is indexed by day minus one, so the shifted day 7 uses the last name; the
		// first day gets the prefix text and later days a separator.
		if (weekdays != null && weekdays[0] != 0) {
			for (int j = 0; (j < weekdays.length); j++) {
				if (weeklyText.equals("")) {
					weeklyText += "每周" + owner.weekdayNames[(weekdays[j] - 1)];
				} else {
					weeklyText += "、" + owner.weekdayNames[(weekdays[j] - 1)];
				}
			}
		}
	}

	@Override
	public int size() {
		return id;
	}
}
