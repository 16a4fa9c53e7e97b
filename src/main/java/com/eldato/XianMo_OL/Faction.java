/*
 * Holds one guild's state, filled either from a short server info array or from a full JSON object
 * with members, applicants, activities and team battles. It also owns static configuration tables
 * that loadConfig reads once from three data resources. loadConfig must run first: initActivities
 * reads activityIds, and getLvUpExp returns 0 until the level-cost table exists. contribute spends
 * the current role's guild exp to raise the guild level and then starts several UI countdowns.
 * parseJson parses members before team battles because team entries are resolved against the
 * member list.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FactionBattlePanel;
import com.eldato.UI.FactionCleanDialog;
import com.eldato.UI.FactionTurnView;
import com.eldato.UI.GuildActivityScreen;
import com.eldato.UI.WorldBossUI;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class Faction {

	/**
	 * The argument is a level key looked up in lvUpExpKeys, and the cost at the same index is
	 * returned; an unknown key or an unloaded table gives 0.
	 */
	public static int getLvUpExp(int status) {
		int i = CommonUtils.indexOfByte(lvUpExpKeys, status);
		return i >= 0 ? lvUpExpValues[i] : 0;
	}

	/**
	 * Sets the iconHelp2 flag on every activity of the current role's guild whose checkCondition
	 * holds; the flag is never cleared here.
	 */
	public static void refreshMembers() {
		if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
			for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].faction.activityList != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.activityList.length; i++) {
				if (GameData.getInstance().roles[GameData.roleIndex].faction.activityList[i] != null) {
					if (GameData.getInstance().roles[GameData.roleIndex].faction.activityList[i].checkCondition()) {
						GameData.getInstance().roles[GameData.roleIndex].faction.activityList[i].iconHelp2 = true;
					}
				}
			}
		}
	}

	/**
	 * The argument is a level key, not an amount. For example, if key 3 costs 500 and the guild
	 * has 700 exp, exp becomes 200, the level rises by one and true is returned. A zero cost or
	 * too little exp changes nothing and returns false.
	 */
	public static boolean contribute(int needExp) {
		boolean ret = false;
		int exp = getLvUpExp(needExp);
		if (exp > 0) {
			int curExp = GameData.getInstance().roles[GameData.roleIndex].faction.exp;
			if (curExp >= exp) {
				GameData.getInstance().roles[GameData.roleIndex].faction.exp = (curExp - exp);
				Faction f = GameData.getInstance().roles[GameData.roleIndex].faction;
				int lv = GameData.getInstance().roles[GameData.roleIndex].faction.level + 1;
				f.level = lv;
				ret = true;
				// Each countdown is given its remaining time as an end time minus the current
				// server time. The three battle countdowns start only while the reward window has
				// not yet closed.
				if (GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2) {
					WorldBossUI.scheduleRevivalTimers();
					FactionCleanDialog.startCooldown(GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
					FactionTurnView.scheduleCooldown(GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
					if (GuildActivityScreen.rewardWindowEnd > GameData.getServerTime()) {
						FactionBattlePanel.startCountdown(GuildActivityScreen.eventStartTime - GameData.getServerTime());
						FactionBattlePanel.startBattleCountdown(GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
						FactionBattlePanel.startRankCountdown(GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Runs only while mapName is null or empty, so later calls do nothing once the map name has
	 * loaded.
	 */
	public static void loadConfig() {
		if (CommonUtils.isNullOrEmpty(mapName)) {
			String t = Tools.readTextResource("/data/factionmap.txt");
			mapName = Tools.getValue(t, "map");
			musicName = Tools.getValue(t, "music");
			enterPos = Tools.getIntArray(t, "enterpos");
			npcPositions = Tools.parseIntTable(t, "npcpos:", "end", null);
			String[][] handle = Tools.parseStringTable(t, "lvupexp:", "end", null, "\t");
			if (handle != null) {
				lvUpExpKeys = null;
				lvUpExpValues = null;
				for (int i = 0; i < handle.length; i++) {
					// Keys are parsed as bytes and kept in file order, parallel to lvUpExpValues.
					lvUpExpKeys = Tools.appendByte(lvUpExpKeys, Tools.parseByte(handle[i][0]));
					lvUpExpValues = Tools.appendInt(lvUpExpValues, Tools.parseInt(handle[i][1]));
				}
			}
			t = Tools.readTextResource("/data/factionactivity.txt");
			handle = Tools.parseStringTable(t, "activity:", "end", null, "\t");
			if (handle != null) {
				// The per-row arrays are indexed by row, so a column holding "0" leaves that row's
				// entry null instead of an empty list.
				activityTimes = new int[handle.length][];
				activityTargets = new int[handle.length][];
				activityConds = new int[handle.length][];
				activityLists = new String[handle.length][];
				for (int i = 0; i < handle.length; i++) {
					activityIds = Tools.appendInt(activityIds, Tools.parseInt(handle[i][0]));
					activityNames = Tools.appendString(activityNames, handle[i][1]);
					if (!handle[i][2].equals("0")) {
						activityTimes[i] = Tools.splitToInts(handle[i][2], ",");
					}
					activityDescs = Tools.appendString(activityDescs, handle[i][3]);
					activityTypes = Tools.appendInt(activityTypes, Tools.parseInt(handle[i][4]));
					activityIcons = Tools.appendString(activityIcons, handle[i][5]);
					activityRewards = Tools.appendIntRow(activityRewards, Tools.splitToInts(handle[i][6], ","));
					if (!handle[i][7].equals("0")) {
						activityTargets[i] = Tools.splitToInts(handle[i][7], ",");
					}
					if (!handle[i][8].equals("0")) {
						activityConds[i] = Tools.splitToInts(handle[i][8], ",");
					}
					if (!handle[i][9].equals("0")) {
						activityLists[i] = Tools.split2(handle[i][9], "|");
					}
				}
			}
			// This still reads the activity resource text, because t is only replaced afterwards.
			handle = Tools.parseStringTable(t, "teambattle:", "end", null, "\t");
			if (handle != null) {
				teamRanges = new int[handle.length][][];
				// Rows are read backwards, so the appended arrays are in reverse file order.
				// teamRanges is filled at length-1-i to match: with 3 rows, row 2 is handled first
				// and lands at index 0, alongside teamIds[0].
				for (int i = teamRanges.length - 1; i >= 0; i--) {
					teamIds = Tools.appendInt(teamIds, Tools.parseInt(handle[i][0]));
					teamNames = Tools.appendString(teamNames, handle[i][1]);
					teamLevels = Tools.appendInt(teamLevels, Tools.parseInt(handle[i][2]));
					teamCounts = Tools.appendInt(teamCounts, Tools.parseInt(handle[i][3]));
					teamTexts = Tools.appendString(teamTexts, handle[i][4]);
					teamValues = Tools.appendInt(teamValues, Tools.parseInt(handle[i][5]));
					teamRanges[teamRanges.length - 1 - i] = Tools.splitToIntTable(handle[i][6], "|", ",");
					teamTextsX = Tools.appendString(teamTextsX, handle[i][7]);
					teamTextsY = Tools.appendString(teamTextsY, handle[i][8]);
					teamTextsZ = Tools.appendString(teamTextsZ, handle[i][9]);
					teamBattleTextA = Tools.appendString(teamBattleTextA, handle[i][10]);
					teamBattleTextB = Tools.appendString(teamBattleTextB, handle[i][11]);
				}
			}
			t = Tools.readTextResource("/data/facteambattle.txt");
			// spriteData keeps file order, but the loop below appends rows backwards, so
			// spriteIds[0] belongs to the last row of spriteData.
			spriteData = Tools.parseStringTable(t, "sprite:", "spriteEnd", null, "\t");
			if (spriteData != null) {
				spriteIds = null;
				spriteNames = null;
				spriteLevels = null;
				spriteImages = null;
				spriteHp = null;
				spriteAtk = null;
				spriteDef = null;
				spriteSpeed = null;
				spriteRange = null;
				spriteCost = null;
				spriteCooldown = null;
				spriteRadius = null;
				spritePos = null;
				spriteGroup = null;
				spriteRank = null;
				spriteSlot = null;
				spriteTier = null;
				spriteX = null;
				spriteTimeout = null;
				spriteY = null;
				spriteScale = null;
				spriteAlpha = null;
				spriteDelay = null;
				spriteBonus = null;
				spriteLimit = null;
				spriteExtra1 = null;
				spriteExtra2 = null;
				spriteExtra3 = null;
				for (int i = spriteData.length - 1; i >= 0; i--) {
					spriteIds = Tools.appendInt(spriteIds, Tools.parseInt(spriteData[i][0]));
					spriteNames = Tools.appendString(spriteNames, spriteData[i][1]);
					spriteLevels = Tools.appendInt(spriteLevels, Tools.parseInt(spriteData[i][2]));
					spriteImages = Tools.appendString(spriteImages, spriteData[i][3]);
					spriteHp = Tools.appendInt(spriteHp, Tools.parseInt(spriteData[i][4]));
					spriteAtk = Tools.appendInt(spriteAtk, Tools.parseInt(spriteData[i][5]));
					spriteDef = Tools.appendInt(spriteDef, Tools.parseInt(spriteData[i][6]));
					spriteSpeed = Tools.appendInt(spriteSpeed, Tools.parseInt(spriteData[i][7]));
					spriteRange = Tools.appendInt(spriteRange, Tools.parseInt(spriteData[i][8]));
					spriteCost = Tools.appendInt(spriteCost, Tools.parseInt(spriteData[i][9]));
					spriteCooldown = Tools.appendInt(spriteCooldown, Tools.parseInt(spriteData[i][10]));
					spriteRadius = Tools.appendInt(spriteRadius, Tools.parseInt(spriteData[i][11]));
					spritePos = Tools.appendInt(spritePos, Tools.parseInt(spriteData[i][12]));
					spriteGroup = Tools.appendInt(spriteGroup, Tools.parseInt(spriteData[i][13]));
					spriteRank = Tools.appendInt(spriteRank, Tools.parseInt(spriteData[i][14]));
					spriteSlot = Tools.appendInt(spriteSlot, Tools.parseInt(spriteData[i][15]));
					spriteTier = Tools.appendInt(spriteTier, Tools.parseInt(spriteData[i][16]));
					spriteTimeout = Tools.appendInt(spriteTimeout, Tools.parseInt(spriteData[i][17]));
					spriteX = Tools.appendInt(spriteX, Tools.parseInt(spriteData[i][18]));
					spriteY = Tools.appendInt(spriteY, Tools.parseInt(spriteData[i][19]));
					spriteScale = Tools.appendInt(spriteScale, Tools.parseInt(spriteData[i][20]));
					spriteAlpha = Tools.appendInt(spriteAlpha, Tools.parseInt(spriteData[i][21]));
					spriteDelay = Tools.appendInt(spriteDelay, Tools.parseInt(spriteData[i][22]));
					spriteBonus = Tools.appendInt(spriteBonus, Tools.parseInt(spriteData[i][23]));
					spriteLimit = Tools.appendInt(spriteLimit, Tools.parseInt(spriteData[i][24]));
					spriteExtra1 = Tools.appendInt(spriteExtra1, Tools.parseInt(spriteData[i][25]));
					spriteExtra2 = Tools.appendInt(spriteExtra2, Tools.parseInt(spriteData[i][26]));
					spriteExtra3 = Tools.appendInt(spriteExtra3, Tools.parseInt(spriteData[i][27]));
				}
			}
		}
	}

	/**
	 * Skips null entries and returns the first index whose id matches, or -1 if none does.
	 */
	public int indexOfMember(FarmStatus[] mems, int roleId) {
		for (int i = 0; mems != null && i < mems.length; i++) {
			if (mems[i] != null && mems[i].id == roleId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first member with the given id, or null when members is unset or no member
	 * matches.
	 */
	public FarmStatus findMember(int roleId) {
		if (members != null) {
			for (int i = 0; i < members.length; i++) {
				if (members[i].id == roleId) {
					return members[i];
				}
			}
		}
		return null;
	}
	/**
	 * Parallel to lvUpExpValues: the key at index i has the cost at index i.
	 */
	public static byte[] lvUpExpKeys;
	public static int[] lvUpExpValues;
	/**
	 * All sprite arrays are parallel and indexed in reverse order of the rows in spriteData.
	 */
	public static int[] spriteIds;
	public static String[] spriteNames;
	public static int[] spriteLevels;
	public static String[] spriteImages;
	public static int[] spriteHp;
	public static int[] spriteAtk;
	public static int[] spriteDef;
	public static int[] spriteSpeed;
	public static int[] spriteRange;
	public static int[] spriteCost;
	public static int[] spriteCooldown;
	public static int[] spriteRadius;
	public static int[] spritePos;
	public static int[] spriteGroup;
	public static int[] spriteRank;
	public static int[] spriteSlot;
	public static int[] spriteTier;
	public static int[] spriteTimeout;
	public static int[] spriteX;
	public static int[] spriteY;
	public static int[] spriteScale;
	public static int[] spriteAlpha;
	public static int[] spriteDelay;
	public static int[] spriteBonus;
	public static int[] spriteLimit;
	public static int[] spriteExtra1;
	public static int[] spriteExtra2;
	public static int[] spriteExtra3;
	/**
	 * The activity arrays are parallel and indexed by row of the activity section.
	 */
	static int[] activityIds;
	static String[] activityNames;
	static int[][] activityTimes;
	static String[] activityDescs;
	static int[] activityTypes;
	static String[] activityIcons;
	static int[][] activityRewards;
	static int[][] activityTargets;
	static int[][] activityConds;
	static String[][] activityLists;
	public static String mapName;
	public static String musicName;
	public static int[] enterPos;
	public static int[][] npcPositions;
	/**
	 * The team arrays are parallel, in reverse file order, and are searched by id in parseJson.
	 */
	public static int[] teamIds;
	public static String[] teamNames;
	public static int[] teamLevels;
	public static int[] teamCounts;
	public static String[] teamTexts;
	public static int[] teamValues;
	public static int[][][] teamRanges;
	public static String[] teamTextsX;
	public static String[] teamTextsY;
	public static String[] teamTextsZ;
	public static String[][] spriteData;
	public static String[] teamBattleTextA;
	public static String[] teamBattleTextB;
	public int factionId;
	public String name;
	public int level;
	public int exp;
	public String notice;
	public String declaration;
	public int signupStatus;
	public FarmStatus[] members;
	public String leaderName;
	public RewardInfo[] applicants;
	public ActivityInfo[] activityList;
	public PlotInfo[] teamBattles;
	/**
	 * Member count from the info array; getMemberCount prefers it whenever it is positive.
	 */
	private int reserveMemberCount;

	/**
	 * Creates one ActivityInfo for each configured activity id and replaces any earlier list;
	 * activityIds must already be loaded.
	 */
	public void initActivities() {
		activityList = new ActivityInfo[activityIds.length];
		for (int i = 0; i < activityList.length; i++) {
			activityList[i] = new ActivityInfo(this, activityIds[i]);
		}
	}

	/**
	 * Reads fields by position 0 to 5 and leaves exp, members and the other fields unchanged.
	 */
	public void parseArray(JSONArray array) {
		if (array != null) {
			factionId = array.optInt(0);
			name = array.optString(1);
			leaderName = array.optString(2);
			level = array.optInt(3);
			reserveMemberCount = array.optInt(4);
			declaration = array.optString(5);
		}
	}

	/**
	 * If a list key is missing, the earlier members, applicants or team battles are kept, but the
	 * activity list is always rebuilt.
	 */
	public void parseJson(JSONObject object) {
		if (object != null) {
			name = object.optString("name");
			level = object.optInt("lv");
			exp = object.optInt("exp");
			notice = object.optString("in");
			declaration = object.optString("out");
			signupStatus = object.optInt("signup");
			JSONArray mems = object.optJSONArray("mem");
			if (mems != null) {
				members = new FarmStatus[mems.length()];
				for (int i = 0; i < members.length; i++) {
					members[i] = new FarmStatus(this, mems.optJSONArray(i));
					// The leader name is taken from the member with rank 2; if several have that
					// rank, the last one wins.
					if (members[i].rank == 2) {
						leaderName = members[i].name;
					}
				}
			}
			JSONArray apply = object.optJSONArray("beapply");
			if (apply != null) {
				applicants = new RewardInfo[apply.length()];
				for (int i = 0; i < applicants.length; i++) {
					applicants[i] = new RewardInfo(this, apply.optJSONArray(i));
				}
			}
			initActivities();
			JSONArray teamObject = object.optJSONArray("tbteam");
			if (teamObject != null && teamObject.length() > 0) {
				teamBattles = new PlotInfo[teamObject.length()];
				for (int i = 0; i < teamBattles.length; i++) {
					JSONArray team = teamObject.optJSONArray(i);
					teamBattles[i] = new PlotInfo(this);
					teamBattles[i].tag = "降妖除魔";
					teamBattles[i].yieldMax = 1;
					// Each team array holds a first member id, an optional second member id used
					// only when positive, and a team config id. The member ids copy that member's
					// rank, name and level, and the config id copies the team's name and level.
					for (int j = 0; team != null && j < team.length(); j++) {
						if (j == 0) {
							teamBattles[i].cropId = team.optInt(j);
							if (members != null) {
								if (indexOfMember(members, teamBattles[i].cropId) != -1) {
									teamBattles[i].type = members[indexOfMember(members, teamBattles[i].cropId)].rank;
									teamBattles[i].cropName = members[indexOfMember(members, teamBattles[i].cropId)].name;
									teamBattles[i].state = members[indexOfMember(members, teamBattles[i].cropId)].level;
								}
							}
						} else if (j == 1) {
							if (team.optInt(j) > 0) {
								teamBattles[i].plotIndex = team.optInt(j);
								if (teamBattles[i].plotIndex != 0) {
									if (members != null && indexOfMember(members, teamBattles[i].plotIndex) != -1 && members[indexOfMember(members, teamBattles[i].plotIndex)] != null) {
										teamBattles[i].slotIndex = members[indexOfMember(members, teamBattles[i].plotIndex)].rank;
										teamBattles[i].iconName = members[indexOfMember(members, teamBattles[i].plotIndex)].name;
										teamBattles[i].growStage = members[indexOfMember(members, teamBattles[i].plotIndex)].level;
									}
								}
							}
						} else if (j == 2) {
							teamBattles[i].growth = team.optInt(j);
							for (int k = 0; teamIds != null && k < teamIds.length; k++) {
								if (teamIds[k] == teamBattles[i].growth) {
									if (teamNames != null && teamLevels != null) {
										if (teamNames[k] != null) {
											teamBattles[i].unitName = teamNames[k];
										} else {
											teamBattles[i].unitName = "";
										}
										teamBattles[i].yieldMin = teamLevels[k];
									}
									break;
								}
							}
						}
					}
				}
			}
			DebugLog.logVerbose("帮派组队战", "teamObject = " + teamObject);
		}
	}

	/**
	 * For example, with reserveMemberCount 0 and 12 parsed members the result is 12, while a
	 * reserve count of 15 gives 15.
	 */
	public int getMemberCount() {
		return reserveMemberCount > 0 ? reserveMemberCount : (members != null ? members.length : 0);
	}

	/**
	 * A fixed cap that does not depend on the guild's level.
	 */
	public int getMaxMembers() {
		return 20;
	}
}
