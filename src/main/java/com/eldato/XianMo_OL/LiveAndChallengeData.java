/*
 * Holds the reward and progress tables for online time rewards, login-day rewards, daily liveness
 * modules and their milestone awards, daily challenges, condition texts, salary and achievements,
 * all kept as static parallel arrays indexed alongside an id array. loadConfig fills them from the
 * sections of a tab-separated text resource, and loadFromJson then replays server progress through
 * addLiveProgress and marks the award ids the server reports as received. Progress lives in the
 * last column of each condition row and is clamped at its target. The per-entry state bytes drive
 * the lock and selection flags of function menus 26 and 39. Lookups go through
 * CommonUtils.indexOfByte, and an unknown id yields 0, "", -1 or null instead of throwing.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveAndChallengeData {
	private static byte[] awardAchievementIds;
	private static int[] awardConditionValues;
	/**
	 * One table per achievement_award row, parsed from "|"-separated rows of ","-separated ints
	 * and kept parallel to awardAchievementIds.
	 */
	private static int[][][] awardConditionArrays;
	private static byte[] onlineIds;
	private static byte[] onlineAwards;
	/**
	 * Condition row per online reward: column 0 is the kind; kind 1 uses columns 1 and 2 as base
	 * and per-two-minute step, and kind 3 uses column 1 as a fixed value.
	 */
	private static int[][] onlineConditions;
	private static byte[] loginWealIds;
	private static int[][][] loginWealAwards;
	private static byte[] liveModuleIds;
	private static String[] liveModuleNames;
	private static String[] liveModuleDescs;
	private static int[] liveModuleValues;
	/**
	 * Rows are [kind, target, progress]; progress starts at 0 on load and addLiveProgress clamps
	 * it at the target.
	 */
	private static int[][] liveModuleConditions;
	private static int[] liveModuleAwards;
	private static byte[] liveAwardIds;
	private static short[] liveAwardCounts;
	private static int[][][] liveAwardRewards;
	public static byte[] challengeIds;
	private static String[] challengeNames;
	/**
	 * Per challenge, a list of [kind, target, progress] rows; the progress column is appended as 0
	 * in loadConfig.
	 */
	private static int[][][] challengeConditions;
	private static int[][][] challengeAwards;
	private static byte[] conditionIds;
	private static String[] conditionDescs;
	private static int[] salaryIds;
	private static int[] salaryAmounts;
	private static int[] salaryBonuses;
	/**
	 * Login-day states: 0 later day, 1 today's claimable one, 2 received, 3 passed without being
	 * received.
	 */
	private static byte[] loginWealStates;
	/**
	 * Live award states: 1 once liveness reaches the award's threshold, 2 once received;
	 * refreshLiveAwardTips never turns 2 back into 1.
	 */
	private static byte[] liveAwardStates;
	/**
	 * Challenge states: 1 when every condition row is at target, 2 once received.
	 */
	private static byte[] challengeStates;
	private static byte[] achievementIds;
	private static String[] achievementNames;
	/**
	 * Rows of four ints built in loadConfig: three parsed values, or the first value, 0 and the
	 * second value, followed by a trailing 0.
	 */
	private static int[][] achievementConditions;
	private static int[] achievementTargets;
	private static byte[] achievementFlags;
	private static String[] achievementDescs;
	private static byte[] achievementParentIds;
	private static String[] achievementParentNames;
	/**
	 * Prefix passed to every DebugLog call: the simple class name plus one space.
	 */
	private static final String logTag;

	static {
		logTag = String.valueOf(LiveAndChallengeData.class.getSimpleName()) + " ";
	}

	/**
	 * Looks up the position of the id in onlineIds and returns the matching award byte, or 0 if
	 * the id is not there.
	 */
	public static byte getOnlineAward(int id) {
		int idx = CommonUtils.indexOfByte(onlineIds, id);
		if (idx >= 0) {
			return onlineAwards[idx];
		}
		return 0;
	}

	/**
	 * An id that is not configured is ignored without error; the state is narrowed to a byte.
	 */
	public static void setLoginWealState(int id, int state) {
		int idx = CommonUtils.indexOfByte(loginWealIds, id);
		if (idx >= 0) {
			loginWealStates[idx] = (byte) state;
		}
	}

	// type 1: activity modules, type 2: daily challenges
	public static void addLiveProgress(int kind, int offset, int type, boolean needTip) {
		if (type == 1) {
			byte i = 0;
			while (liveModuleIds != null && i < liveModuleIds.length) {
				if (liveModuleConditions[i][0] == kind) {
					// Whether the row was already full is read before adding, so the liveness
					// award fires only on the call that first reaches the target. Example: target
					// 5, progress 3, offset 4 gives 7, clamped to 5, and the award is added once;
					// any later call only clamps.
					boolean isSubFull = liveModuleConditions[i][2] >= liveModuleConditions[i][1];
					int[] arr = liveModuleConditions[i];
					arr[2] += offset;
					if (liveModuleConditions[i][2] >= liveModuleConditions[i][1]) {
						liveModuleConditions[i][2] = liveModuleConditions[i][1];
						// With needTip false, as in loadFromJson, progress still clamps, but
						// liveness is not increased and the award states are not refreshed here.
						if (!isSubFull && needTip) {
							byte id = liveModuleIds[i];
							GameData gameData = GameData.getInstance();
							gameData.liveness += getLiveModuleAward(id);
							refreshLiveAwardTips();
						}
					}
				}
				i = (byte) (i + 1);
			}
			// Runs after the module loop whether or not any row matched.
			refreshLoginWealTip(false);
		}
		if (type == 2) {
			byte i2 = 0;
			while (challengeIds != null && i2 < challengeIds.length) {
				boolean isFull = true;
				byte i3 = 0;
				// Only rows whose kind matches get the offset, but every row is checked, so a
				// challenge counts as full only when all of its rows have reached their targets.
				while (challengeConditions[i2] != null && i3 < challengeConditions[i2].length) {
					if (challengeConditions[i2][i3][0] == kind) {
						int[] cond = challengeConditions[i2][i3];
						cond[2] += offset;
					}
					if (challengeConditions[i2][i3][2] < challengeConditions[i2][i3][1]) {
						isFull = false;
					} else {
						challengeConditions[i2][i3][2] = challengeConditions[i2][i3][1];
					}
					i3 = (byte) (i3 + 1);
				}
				// A received challenge (state 2) keeps its state. Otherwise it becomes claimable,
				// and menu 26 is flagged only while function 40 has no sub ids.
				if (isFull && challengeStates[i2] != 2) {
					challengeStates[i2] = 1;
					if (FunctionMenu.getInstance().getFunctionSubIds(40) == null) {
						FunctionMenu.getInstance().setFunctionLocked(26, true);
					}
				}
				i2 = (byte) (i2 + 1);
			}
		}
	}

	/**
	 * Expects a four-element array: [0] liveness progress object and [1] challenge progress
	 * object, both keyed by the condition kind as a string, then [2] received live award ids and
	 * [3] received challenge ids. liveModuleIds and challengeIds are dereferenced directly, so
	 * loadConfig must have filled them first.
	 */
	public static void loadFromJson(JSONArray actAndCha) {
		String logMethodName = "initLiveAndChallengeData";
		JSONObject liveJo = actAndCha.optJSONObject(0);
		DebugLog.logCall(logTag, logMethodName, "每日活跃度数据：" + liveJo);
		if (liveJo != null) {
			// Gathers one row for each distinct kind (compared on column 0), so a kind shared by
			// several modules is sent to addLiveProgress once, and that call then updates all of
			// them.
			int[][] allConditions = (int[][]) null;
			for (int i = 0; i < liveModuleIds.length; i++) {
				int[] condition = getLiveModuleCondition(liveModuleIds[i]);
				if (CommonUtils.indexOfInColumn(allConditions, 0, condition[0]) < 0) {
					allConditions = Tools.appendIntRow(allConditions, condition);
				}
			}
			DebugLog.logInts2D(logTag, logMethodName, allConditions, "活跃度所有条件类型数组");
			if (allConditions != null) {
				for (int i = 0; i < allConditions.length; i++) {
					int kind = allConditions[i][0];
					// A missing key gives -1, and the row's target is added instead, so an absent
					// kind is treated as complete. Example: kind 7 with target 10 missing from the
					// object adds 10 and clamps to full. Values are added to the current progress
					// rather than assigned over it.
					int rightValue = liveJo.optInt(new StringBuilder().append(kind).toString(), -1);
					if (rightValue == -1) {
						addLiveProgress(kind, allConditions[i][1], 1, false);
					} else {
						addLiveProgress(kind, rightValue, 1, false);
					}
				}
			}
			DebugLog.logInts2D(logTag, logMethodName, liveModuleConditions, "活跃度所有条件完成情况");
		}
		JSONObject challengeJo = actAndCha.optJSONObject(1);
		DebugLog.logCall(logTag, logMethodName, "每日挑战数据" + challengeJo);
		if (challengeJo != null) {
			// Same gathering as for the liveness modules, but over every condition row of every
			// challenge.
			int[][] allConditions2 = (int[][]) null;
			for (int i = 0; i < challengeIds.length; i++) {
				int[][] conditions = getChallengeConditions(challengeIds[i]);
				for (int j = 0; j < conditions.length; j++) {
					if (CommonUtils.indexOfInColumn(allConditions2, 0, conditions[j][0]) < 0) {
						allConditions2 = Tools.appendIntRow(allConditions2, conditions[j]);
					}
				}
			}
			DebugLog.logInts2D(logTag, logMethodName, allConditions2, "每日挑战所有条件类型数组");
			if (allConditions2 != null) {
				for (int i = 0; i < allConditions2.length; i++) {
					int kind2 = allConditions2[i][0];
					int value = challengeJo.optInt(new StringBuilder().append(kind2).toString(), -1);
					if (value == -1) {
						addLiveProgress(kind2, allConditions2[i][1], 2, false);
					} else {
						addLiveProgress(kind2, value, 2, false);
					}
				}
			}
			DebugLog.logInts3D(logTag, logMethodName, challengeConditions, "每日挑战所有条件完成情况");
		}
		// With progress replayed, each live award whose threshold the current liveness meets
		// becomes claimable. The received ids below then overwrite those entries with 2.
		refreshLiveAwardTips();
		// getIntArray may return null; both loops below check for it before reading the length.
		int[] receivedLiveAwardIds = CommonUtils.getIntArray(actAndCha, 2);
		DebugLog.logInts(logTag, logMethodName, receivedLiveAwardIds, "网络已领取的活跃度奖励编号");
		int i8 = 0;
		while (receivedLiveAwardIds != null && i8 < receivedLiveAwardIds.length) {
			setLiveAwardState(receivedLiveAwardIds[i8], 2);
			i8++;
		}
		int[] receivedChallengeIds = CommonUtils.getIntArray(actAndCha, 3);
		DebugLog.logInts(logTag, logMethodName, receivedChallengeIds, "网络已领取的每日挑战奖励编号");
		int i9 = 0;
		while (receivedChallengeIds != null && i9 < receivedChallengeIds.length) {
			setChallengeState(receivedChallengeIds[i9], 2);
			i9++;
		}
		// Recomputes the menu 26 flag from all three state arrays once they are final.
		resetTipState();
		String logMethodName2 = "initLiveAndChallengeData";
		DebugLog.logCall(logTag, logMethodName2, "--------------------------------------------------------");
		DebugLog.logBytes(logTag, logMethodName2, loginWealStates, "state_loginWeal");
		DebugLog.logBytes(logTag, logMethodName2, liveAwardStates, "state_liveAward");
		DebugLog.logBytes(logTag, logMethodName2, challengeStates, "state_challenge");
	}

	/**
	 * Despite the parameter, this reads only the live award states: while function 39 has no sub
	 * ids, the first claimable live award marks function 39 selected and ends the scan.
	 */
	public static void refreshLoginWealTip(boolean needTip) {
		if (FunctionMenu.getInstance().getFunctionSubIds(39) == null) {
			byte[] liveAwardIds2 = getLiveAwardIds();
			for (int i = 0; i < liveAwardIds2.length; i++) {
				if (getLiveAwardState(liveAwardIds2[i]) == 1) {
					FunctionMenu.getInstance().setFunctionSelected(39, true);
					return;
				}
			}
		}
	}

	/**
	 * States set here are 2 for received, 3 for an id before loginDay that was not
	 * received, 1 for the current one (which also sets menu 26), and 0 for later ids.
	 */
	public static void updateLoginWealStates(int[] receivedIds) {
		byte[] loginWealIds = getLoginWealIds();
		byte i = 0;
		while (loginWealIds != null && i < loginWealIds.length) {
			// Being received takes precedence over the day comparison. Example: loginDay 3 with
			// ids 1 to 5 and received {1} gives states 2, 3, 1, 0, 0.
			if (Tools.containsInt(receivedIds, loginWealIds[i])) {
				setLoginWealState(loginWealIds[i], 2);
			} else if (loginWealIds[i] < GameData.getInstance().loginDay) {
				setLoginWealState(loginWealIds[i], 3);
			} else if (loginWealIds[i] == GameData.getInstance().loginDay) {
				setLoginWealState(loginWealIds[i], 1);
				FunctionMenu.getInstance().setFunctionLocked(26, true);
			} else if (loginWealIds[i] > GameData.getInstance().loginDay) {
				setLoginWealState(loginWealIds[i], 0);
			}
			i = (byte) (i + 1);
		}
	}

	public static byte[] getOnlineIds() {
		return onlineIds;
	}

	public static void setLiveAwardState(int id, int state) {
		int idx = CommonUtils.indexOfByte(liveAwardIds, id);
		if (idx >= 0) {
			liveAwardStates[idx] = (byte) state;
		}
	}

	public static byte[] getLoginWealIds() {
		return loginWealIds;
	}

	/**
	 * Returns {kind, value}, or null for an unknown id. Kind 1 caps online minutes at 60 and adds
	 * t for every full two minutes on top of s: s=100, t=5 and 75 minutes give 30*5+100=250. Kind
	 * 3 returns the fixed column 1, and any other kind gives value 0.
	 */
	public static int[] getOnlineReward(int id) {
		int[] rt = (int[]) null;
		int idx = CommonUtils.indexOfByte(onlineIds, id);
		if (idx >= 0) {
			int[] tmp = onlineConditions[idx];
			int kind = tmp[0];
			int value = 0;
			if (kind == 1) {
				int s = tmp[1];
				int t = tmp[2];
				int min = GameData.getOnlineMinutes();
				if (min >= 60) {
					min = 60;
				}
				value = ((min / 2) * t) + s;
			} else if (kind == 3) {
				value = tmp[1];
			}
			rt = new int[] { kind, value };
		}
		return rt;
	}

	public static void setChallengeState(int id, int state) {
		int idx = CommonUtils.indexOfByte(challengeIds, id);
		if (idx >= 0) {
			challengeStates[idx] = (byte) state;
		}
	}

	public static byte[] getLiveModuleIds() {
		return liveModuleIds;
	}

	/**
	 * Kinds 1, 2, 4 and 6 scale the base by the day number (base 50 on day 4 gives 200). Kinds 3
	 * and 5 use the base as it is. Other kinds and non-positive results are dropped, and null
	 * means nothing remained or the day is unknown.
	 */
	public static int[][] getLoginWealRewards(int day) {
		int[][] rt = (int[][]) null;
		int idx = CommonUtils.indexOfByte(loginWealIds, day);
		if (idx >= 0) {
			DebugLog.logInts2D(logTag, "getAward_LoginWeal", loginWealAwards[idx], "index=" + idx + ",awardArr_loginWeal[index]");
			byte i = 0;
			while (loginWealAwards[idx] != null && i < loginWealAwards[idx].length) {
				int kind = loginWealAwards[idx][i][0];
				int value = 0;
				if (kind == 1 || kind == 2 || kind == 4 || kind == 6) {
					value = loginWealAwards[idx][i][1] * day;
				} else if (kind == 3 || kind == 5) {
					value = loginWealAwards[idx][i][1];
				}
				if (value > 0) {
					rt = Tools.appendIntRow(rt, new int[] { kind, value });
				}
				i = (byte) (i + 1);
			}
		}
		return rt;
	}

	/**
	 * Zeros the module progress and every live award state; GameData.liveness and the configured
	 * targets are left as they are.
	 */
	public static void resetLiveProgress() {
		int i = 0;
		while (liveModuleConditions != null && i < liveModuleConditions.length) {
			liveModuleConditions[i][2] = 0;
			i++;
		}
		int i2 = 0;
		while (liveAwardStates != null && i2 < liveAwardStates.length) {
			liveAwardStates[i2] = 0;
			i2++;
		}
	}

	/**
	 * An unknown id reads as 0, the same value as a later day.
	 */
	public static int getLoginWealState(int id) {
		int idx = CommonUtils.indexOfByte(loginWealIds, id);
		if (idx >= 0) {
			return loginWealStates[idx];
		}
		return 0;
	}

	public static String getLiveModuleName(int id) {
		int idx = CommonUtils.indexOfByte(liveModuleIds, id);
		if (idx >= 0) {
			return liveModuleNames[idx];
		}
		return "";
	}

	public static byte[] getLiveAwardIds() {
		return liveAwardIds;
	}

	public static String getLiveModuleDesc(int id) {
		int idx = CommonUtils.indexOfByte(liveModuleIds, id);
		if (idx >= 0) {
			return liveModuleDescs[idx];
		}
		return "";
	}

	public static byte[] getChallengeIds() {
		return challengeIds;
	}

	public static int getLiveModuleValue(int id) {
		int idx = CommonUtils.indexOfByte(liveModuleIds, id);
		if (idx >= 0) {
			return liveModuleValues[idx];
		}
		return 0;
	}

	/**
	 * Zeros the progress column of every challenge condition row and every challenge state;
	 * targets and awards stay.
	 */
	public static void resetChallengeProgress() {
		int i = 0;
		while (challengeConditions != null && i < challengeConditions.length) {
			int i2 = 0;
			while (challengeConditions[i] != null && i2 < challengeConditions[i].length) {
				challengeConditions[i][i2][2] = 0;
				i2++;
			}
			i++;
		}
		int i3 = 0;
		while (challengeStates != null && i3 < challengeStates.length) {
			challengeStates[i3] = 0;
			i3++;
		}
	}

	/**
	 * Menu 26 is unlocked only when no login day is claimable, no live award is claimable while
	 * function 39 has no sub ids, and no challenge is claimable while function 40 has no sub ids.
	 * Any one of these keeps it locked, and a claimable login day does so regardless of the menu
	 * sub ids.
	 */
	public static void resetTipState() {
		boolean isNeedTipInDay;
		if (Tools.containsByte(loginWealStates, 1)) {
			isNeedTipInDay = false;
		} else {
			isNeedTipInDay = true;
		}
		if (isNeedTipInDay && Tools.containsByte(liveAwardStates, 1) && FunctionMenu.getInstance().getFunctionSubIds(39) == null) {
			isNeedTipInDay = false;
		}
		if (isNeedTipInDay && Tools.containsByte(challengeStates, 1) && FunctionMenu.getInstance().getFunctionSubIds(40) == null) {
			isNeedTipInDay = false;
		}
		if (isNeedTipInDay) {
			FunctionMenu.getInstance().setFunctionLocked(26, false);
		} else {
			FunctionMenu.getInstance().setFunctionLocked(26, true);
		}
	}

	/**
	 * Returns the stored row itself, not a copy, so a caller writing to it changes the live
	 * progress; null for an unknown id.
	 */
	public static int[] getLiveModuleCondition(int id) {
		int idx = CommonUtils.indexOfByte(liveModuleIds, id);
		if (idx >= 0) {
			return liveModuleConditions[idx];
		}
		return null;
	}

	public static int getLiveModuleAward(int id) {
		int idx = CommonUtils.indexOfByte(liveModuleIds, id);
		if (idx >= 0) {
			return liveModuleAwards[idx];
		}
		return 0;
	}

	/**
	 * Parses only while loginWealIds is null, so it runs once per clearData or resetAll. Each
	 * section is read from its "name:" line up to "end", with tab-separated columns.
	 */
	public static void loadConfig() {
		if (loginWealIds == null) {
			String allStr = Tools.readTextResource("/data/weal.txt");
			String[][] online = Tools.parseStringTable(allStr, "online:", "end", null, "\t");
			String[][] loginWeal = Tools.parseStringTable(allStr, "loginweal:", "end", null, "\t");
			String[][] liveModule = Tools.parseStringTable(allStr, "livemodule:", "end", null, "\t");
			String[][] liveAward = Tools.parseStringTable(allStr, "liveaward:", "end", null, "\t");
			String[][] challenge = Tools.parseStringTable(allStr, "challenge:", "end", null, "\t");
			String[][] condition = Tools.parseStringTable(allStr, "condition:", "end", null, "\t");
			String[][] salary = Tools.parseStringTable(allStr, "salary:", "end", null, "\t");
			String[][] achievement = Tools.parseStringTable(allStr, "achievement:", "end", null, "\t");
			String[][] achievementParent = Tools.parseStringTable(allStr, "achievement_parent:", "end", null, "\t");
			String[][] achievementAwardCondition = Tools.parseStringTable(allStr, "achievement_award:", "end", null, "\t");
			// Clears only after every section is parsed, so the append helpers below start from
			// null arrays. The achievement tables are not cleared here and are reset inside their
			// own blocks.
			clearData();
			if (online != null) {
				byte i = 0;
				while (i < online.length) {
					int n0 = Tools.parseByte(online[i][0]);
					onlineIds = Tools.appendByte(onlineIds, n0);
					int n1 = Tools.parseByte(online[i][1]);
					onlineAwards = Tools.appendByte(onlineAwards, n1);
					// Column 2 is a comma list that is stored whole as the online condition row.
					int[] nn = Tools.splitToInts(online[i][2], ",");
					onlineConditions = Tools.appendIntRow(onlineConditions, nn);
					i = (byte) (i + 1);
				}
			}
			if (loginWeal != null) {
				loginWealAwards = new int[loginWeal.length][][];
				byte i2 = 0;
				while (i2 < loginWeal.length) {
					int n02 = Tools.parseByte(loginWeal[i2][0]);
					loginWealIds = Tools.appendByte(loginWealIds, n02);
					// Column 1 holds "|"-separated reward rows of ","-separated ints such as
					// kind,base; getLoginWealRewards multiplies some kinds by the day.
					loginWealAwards[i2] = Tools.splitToIntTable(loginWeal[i2][1], "|", ",");
					i2 = (byte) (i2 + 1);
				}
				// State arrays are allocated fresh at the id count, so any earlier states are lost
				// on reload.
				loginWealStates = new byte[loginWealIds.length];
			}
			if (liveModule != null) {
				byte i3 = 0;
				while (i3 < liveModule.length) {
					int n03 = Tools.parseByte(liveModule[i3][0]);
					liveModuleIds = Tools.appendByte(liveModuleIds, n03);
					String s = liveModule[i3][1];
					liveModuleNames = Tools.appendString(liveModuleNames, s);
					int n1 = Tools.parseInt(liveModule[i3][2]);
					liveModuleValues = Tools.appendInt(liveModuleValues, n1);
					int[] nn2 = Tools.splitToInts(liveModule[i3][3], ",");
					// Column 3 gives kind,target, and a third slot of 0 is added for progress.
					liveModuleConditions = Tools.appendIntRow(liveModuleConditions, new int[] { nn2[0], nn2[1], 0 });
					int n2 = Tools.parseInt(liveModule[i3][4]);
					liveModuleAwards = Tools.appendInt(liveModuleAwards, n2);
					String s2 = liveModule[i3][5];
					liveModuleDescs = Tools.appendString(liveModuleDescs, s2);
					i3 = (byte) (i3 + 1);
				}
			}
			if (liveAward != null) {
				liveAwardRewards = new int[liveAward.length][][];
				byte i4 = 0;
				while (i4 < liveAward.length) {
					int n04 = Tools.parseByte(liveAward[i4][0]);
					liveAwardIds = Tools.appendByte(liveAwardIds, n04);
					// Column 1 is the liveness threshold; column 2 holds reward rows of base and
					// per-level step that getLiveAwardRewards reads.
					short n3 = Tools.parseShort(liveAward[i4][1]);
					liveAwardCounts = Tools.appendShort(liveAwardCounts, n3);
					liveAwardRewards[i4] = Tools.splitToIntTable(liveAward[i4][2], "|", ",");
					i4 = (byte) (i4 + 1);
				}
				liveAwardStates = new byte[liveAwardIds.length];
			}
			if (challenge != null) {
				challengeConditions = new int[challenge.length][][];
				challengeAwards = new int[challenge.length][][];
				byte i5 = 0;
				while (i5 < challenge.length) {
					int n05 = Tools.parseByte(challenge[i5][0]);
					challengeIds = Tools.appendByte(challengeIds, n05);
					String s3 = challenge[i5][1];
					challengeNames = Tools.appendString(challengeNames, s3);
					challengeConditions[i5] = Tools.splitToIntTable(challenge[i5][2], "|", ",");
					byte i2 = 0;
					while (i2 < challengeConditions[i5].length) {
						// Appends a 0 progress column, turning each [kind, target] row into [kind,
						// target, progress].
						challengeConditions[i5][i2] = Tools.appendInt(challengeConditions[i5][i2], 0);
						i2 = (byte) (i2 + 1);
					}
					challengeAwards[i5] = Tools.splitToIntTable(challenge[i5][3], "|", ",");
					i5 = (byte) (i5 + 1);
				}
				challengeStates = new byte[challengeIds.length];
			}
			if (condition != null) {
				byte i6 = 0;
				while (i6 < condition.length) {
					int n06 = Tools.parseByte(condition[i6][0]);
					conditionIds = Tools.appendByte(conditionIds, n06);
					// A description of "0" is stored as an empty string, which keeps
					// conditionDescs the same length as conditionIds.
					if (!condition[i6][1].equals("0")) {
						String s4 = condition[i6][1];
						conditionDescs = Tools.appendString(conditionDescs, s4);
					} else {
						conditionDescs = Tools.appendString(conditionDescs, "");
					}
					i6 = (byte) (i6 + 1);
				}
			}
			// Columns are rank, amount and bonus, looked up through getSalaryPair.
			if (salary != null) {
				byte i7 = 0;
				while (i7 < salary.length) {
					int n1 = Tools.parseInt(salary[i7][0]);
					salaryIds = Tools.appendInt(salaryIds, n1);
					int n21 = Tools.parseInt(salary[i7][1]);
					salaryAmounts = Tools.appendInt(salaryAmounts, n21);
					int n22 = Tools.parseInt(salary[i7][2]);
					salaryBonuses = Tools.appendInt(salaryBonuses, n22);
					i7 = (byte) (i7 + 1);
				}
			}
			if (achievement != null) {
				achievementConditions = (int[][]) null;
				achievementIds = (byte[]) null;
				achievementNames = (String[]) null;
				achievementTargets = (int[]) null;
				achievementFlags = (byte[]) null;
				achievementDescs = (String[]) null;
				byte i8 = 0;
				while (i8 < achievement.length) {
					int n07 = Tools.parseByte(achievement[i8][0]);
					achievementIds = Tools.appendByte(achievementIds, n07);
					String s5 = achievement[i8][1];
					achievementNames = Tools.appendString(achievementNames, s5);
					int[] nn3 = Tools.splitToInts(achievement[i8][2], ",");
					int[] newAchievementConditions = (int[]) null;
					// If splitToInts yields null, newAchievementConditions stays null and is
					// appended as it is.
					if (nn3 != null) {
						if (nn3.length > 2) {
							newAchievementConditions = new int[] { nn3[0], nn3[1], nn3[2], 0 };
						} else {
							newAchievementConditions = new int[] { nn3[0], 0, nn3[1], 0 };
						}
					}
					achievementConditions = Tools.appendIntRow(achievementConditions, newAchievementConditions);
					int n23 = Tools.parseInt(achievement[i8][3]);
					achievementTargets = Tools.appendInt(achievementTargets, n23);
					int n3 = Tools.parseInt(achievement[i8][4]);
					achievementFlags = Tools.appendByte(achievementFlags, n3);
					String s6 = achievement[i8][5];
					achievementDescs = Tools.appendString(achievementDescs, s6);
					i8 = (byte) (i8 + 1);
				}
			}
			if (achievementParent != null) {
				achievementParentIds = (byte[]) null;
				achievementParentNames = (String[]) null;
				byte i9 = 0;
				while (i9 < achievementParent.length) {
					int n08 = Tools.parseByte(achievementParent[i9][0]);
					achievementParentIds = Tools.appendByte(achievementParentIds, n08);
					String s7 = achievementParent[i9][1];
					achievementParentNames = Tools.appendString(achievementParentNames, s7);
					i9 = (byte) (i9 + 1);
				}
			}
			if (achievementAwardCondition != null) {
				awardConditionArrays = (int[][][]) null;
				awardAchievementIds = (byte[]) null;
				awardConditionValues = (int[]) null;
				// Allocated at the row count so that row i10 fills slot i10, parallel to
				// awardAchievementIds.
				awardConditionArrays = new int[achievementAwardCondition.length][][];
				int i10 = 0;
				while (i10 < achievementAwardCondition.length) {
					int n09 = Tools.parseByte(achievementAwardCondition[i10][0]);
					awardAchievementIds = Tools.appendByte(awardAchievementIds, n09);
					int n24 = Tools.parseInt(achievementAwardCondition[i10][1]);
					awardConditionValues = Tools.appendInt(awardConditionValues, n24);
					awardConditionArrays[i10] = Tools.splitToIntTable(achievementAwardCondition[i10][2], "|", ",");
					i10++;
				}
			}
		}
	}

	/**
	 * Threshold that GameData.liveness must reach; 0 for an unknown id.
	 */
	public static int getLiveAwardCount(int id) {
		int idx = CommonUtils.indexOfByte(liveAwardIds, id);
		if (idx >= 0) {
			return liveAwardCounts[idx];
		}
		return 0;
	}

	/**
	 * Returns the stored array itself or null; the achievement getters below behave the same way.
	 */
	public static byte[] getAchievementParentIds() {
		if (achievementParentIds != null) {
			return achievementParentIds;
		}
		return null;
	}

	public static String[] getAchievementParentNames() {
		if (achievementParentNames != null) {
			return achievementParentNames;
		}
		return null;
	}

	/**
	 * The parameter is the award id. Each reward value is base plus per-level step times the
	 * current role's level: base 100, step 10 at level 12 gives 220. Non-positive values are
	 * dropped, and null means none remained or the id is unknown.
	 */
	public static int[][] getLiveAwardRewards(int count) {
		int[][] rt = (int[][]) null;
		int idx = CommonUtils.indexOfByte(liveAwardIds, count);
		if (idx >= 0) {
			byte i = 0;
			while (liveAwardRewards[idx] != null && i < liveAwardRewards[idx].length) {
				int kind = liveAwardRewards[idx][i][0];
				int value = liveAwardRewards[idx][i][1] + (liveAwardRewards[idx][i][2] * GameData.getInstance().roles[GameData.roleIndex].getLevel());
				if (value > 0) {
					rt = Tools.appendIntRow(rt, new int[] { kind, value });
				}
				i = (byte) (i + 1);
			}
		}
		return rt;
	}

	public static int getLiveAwardState(int count) {
		int idx = CommonUtils.indexOfByte(liveAwardIds, count);
		if (idx >= 0) {
			return liveAwardStates[idx];
		}
		return 0;
	}

	public static byte[] getAchievementIds() {
		if (achievementIds != null) {
			return achievementIds;
		}
		return null;
	}

	public static String getChallengeName(int id) {
		int idx = CommonUtils.indexOfByte(challengeIds, id);
		if (idx >= 0) {
			return challengeNames[idx];
		}
		return "";
	}

	public static byte[] getAchievementFlags() {
		if (achievementFlags != null) {
			return achievementFlags;
		}
		return null;
	}

	public static String[] getAchievementNames() {
		if (achievementNames != null) {
			return achievementNames;
		}
		return null;
	}

	/**
	 * Returns the stored rows themselves, progress column included; null for an unknown id.
	 */
	public static int[][] getChallengeConditions(int id) {
		int idx = CommonUtils.indexOfByte(challengeIds, id);
		if (idx >= 0) {
			return challengeConditions[idx];
		}
		return null;
	}

	public static String[] getAchievementDescs() {
		if (achievementDescs != null) {
			return achievementDescs;
		}
		return null;
	}

	/**
	 * Uses the same base plus step times role level formula as getLiveAwardRewards.
	 */
	public static int[][] getChallengeAwards(int id) {
		int[][] rt = (int[][]) null;
		int idx = CommonUtils.indexOfByte(challengeIds, id);
		if (idx >= 0) {
			byte i = 0;
			while (challengeAwards[idx] != null && i < challengeAwards[idx].length) {
				int kind = challengeAwards[idx][i][0];
				int value = challengeAwards[idx][i][1] + (challengeAwards[idx][i][2] * GameData.getInstance().roles[GameData.roleIndex].getLevel());
				if (value > 0) {
					rt = Tools.appendIntRow(rt, new int[] { kind, value });
				}
				i = (byte) (i + 1);
			}
		}
		return rt;
	}

	public static int getChallengeState(int id) {
		int idx = CommonUtils.indexOfByte(challengeIds, id);
		if (idx >= 0) {
			return challengeStates[idx];
		}
		return 0;
	}

	public static int[] getAchievementTargets() {
		if (achievementTargets != null) {
			return achievementTargets;
		}
		return null;
	}

	public static String getConditionDesc(int id) {
		int idx = CommonUtils.indexOfByte(conditionIds, id);
		if (idx >= 0) {
			return conditionDescs[idx];
		}
		return "";
	}

	/**
	 * Besides clearData, drops the three state arrays; the achievement tables stay. Because
	 * loginWealIds becomes null, the next loadConfig parses again.
	 */
	public static void resetAll() {
		clearData();
		loginWealStates = (byte[]) null;
		liveAwardStates = (byte[]) null;
		challengeStates = (byte[]) null;
	}

	/**
	 * Marks each not-yet-received live award whose threshold the current liveness meets as
	 * claimable, and flags menu 26 while function 39 has no sub ids. A state is never lowered back
	 * to 0 here.
	 */
	private static void refreshLiveAwardTips() {
		int i = 0;
		while (liveAwardIds != null && i < liveAwardIds.length) {
			int minActPoint = getLiveAwardCount(liveAwardIds[i]);
			if (GameData.getInstance().liveness >= minActPoint && liveAwardStates[i] != 2) {
				liveAwardStates[i] = 1;
				if (FunctionMenu.getInstance().getFunctionSubIds(39) == null) {
					FunctionMenu.getInstance().setFunctionLocked(26, true);
				}
			}
			i++;
		}
	}

	/**
	 * Looks up the rank in the int id array and returns {amount, bonus}, or null when the rank is
	 * absent.
	 */
	public static int[] getSalaryPair(int rank) {
		int[] rt = (int[]) null;
		int idx = CommonUtils.indexOfInt(salaryIds, rank);
		if (idx >= 0) {
			rt = new int[] { salaryAmounts[idx], salaryBonuses[idx] };
		}
		return rt;
	}

	/**
	 * Leaves the achievement tables and the state arrays untouched; resetAll clears the states
	 * separately.
	 */
	private static void clearData() {
		onlineIds = (byte[]) null;
		onlineAwards = (byte[]) null;
		onlineConditions = (int[][]) null;
		loginWealIds = (byte[]) null;
		loginWealAwards = (int[][][]) null;
		liveModuleIds = (byte[]) null;
		liveModuleNames = (String[]) null;
		liveModuleDescs = (String[]) null;
		liveModuleValues = (int[]) null;
		liveModuleConditions = (int[][]) null;
		liveModuleAwards = (int[]) null;
		liveAwardIds = (byte[]) null;
		liveAwardCounts = (short[]) null;
		liveAwardRewards = (int[][][]) null;
		challengeIds = (byte[]) null;
		challengeNames = (String[]) null;
		challengeConditions = (int[][][]) null;
		challengeAwards = (int[][][]) null;
		conditionIds = (byte[]) null;
		conditionDescs = (String[]) null;
		salaryIds = (int[]) null;
		salaryAmounts = (int[]) null;
		salaryBonuses = (int[]) null;
	}

	/**
	 * Null when the award id is unknown or the achievement_award section was absent.
	 */
	public static int[][] getAwardConditions(int curAwardID) {
		int idx = CommonUtils.indexOfByte(awardAchievementIds, curAwardID);
		if (idx < 0 || awardConditionArrays == null) {
			return null;
		}
		return awardConditionArrays[idx];
	}

	/**
	 * Returns -1 when the id is unknown or the section was not loaded.
	 */
	public static int getAwardConditionValue(int curAwardID) {
		DebugLog.logCall(logTag, "getAwardConditionByCurAwardNum", "成就： 当前成就奖励编号：" + curAwardID);
		int idx = CommonUtils.indexOfByte(awardAchievementIds, curAwardID);
		if (idx < 0 || awardConditionValues == null) {
			return -1;
		}
		return awardConditionValues[idx];
	}
}
