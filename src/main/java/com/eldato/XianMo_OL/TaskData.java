/*
 * Loads a tab-separated task table once into parallel static arrays, one slot per row, and builds
 * each task object by copying one row's values out of them. loadTaskData must run before any
 * constructor, parseConfig or TaskManager2.onTasksChanged call, since they all look tasks up in
 * allIds. Each condition is an int row whose element 0 picks its kind (1 items, 2 kills, 3 tavern
 * recruits, 4 and 5 target defeats), and progress[i] counts toward row i. checkCondition, the text
 * builders and getNextTarget all branch on that kind code. In state 1 the count/target pair names
 * the start scene and NPC, while time/index name the finish scene and NPC.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.FunctionMenu;
import com.eldato.util.Tools;

import org.json.JSONArray;

public class TaskData extends TaskItem {
	static int[] allIds;
	private static String[] allNames;
	static byte[] allTypes;
	private static int[] allCounts;
	private static int[] allTargets;// 目标id
	private static int[] allTimes;
	private static int[] allIndexes;// 完成任务时获取的NPC
	private static int[] allLimits;
	static int[][][] allPrerequisites;
	private static int[][][] allConditions;
	private static int[][][] allActions;
	private static String[][] allRewardNames;
	private static String[][] allTags;
	private static String[] allTitles;
	private static String[] allDescriptions;
	private static String[] allIconPaths;
	private static String[] allTargetNames;
	private static String[] allExtras;
	private static String[] allHeadPaths;
	private static String[] allUndoneHeadPaths;
	private static String[] allDoneHeadPaths;
	private static String[] allHeadIcons;
	private static String[] allUndoneHeadIcons;
	private static String[] allDoneHeadIcons;
	private static int[] allGroups;
	public static TaskManager2 manager = new TaskManager2();
	private String headPath, undoneHeadPath, doneHeadPath;
	private String headIcon, undoneHeadIcon, doneHeadIcon;
	public int group;

	public TaskData(int id) {
		// A missing id logs the error and leaves every copied field at its default.
		int index = CommonUtils.indexOfInt(allIds, id);
		if (index >= 0) {
			this.id = allIds[index];
			name = allNames[index];
			type = allTypes[index];
			count = allCounts[index];
			target = allTargets[index];
			time = allTimes[index];
			this.index = allIndexes[index];
			limit = allLimits[index];
			conditions = allConditions[index];
			// Sized to match conditions (zero when there are none) so that every loop over
			// conditions can index progress in step.
			progress = new int[conditions != null ? conditions.length : 0];
			actions = allActions[index];
			rewardNames = allRewardNames[index];
			tags = allTags[index];
			title = allTitles[index];
			description = allDescriptions[index];
			iconPath = allIconPaths[index];
			targetName = allTargetNames[index];
			extra = allExtras[index];
			headPath = allHeadPaths[index];
			undoneHeadPath = allUndoneHeadPaths[index];
			doneHeadPath = allDoneHeadPaths[index];
			headIcon = allHeadIcons[index];
			undoneHeadIcon = allUndoneHeadIcons[index];
			doneHeadIcon = allDoneHeadIcons[index];
			group = allGroups[index];
		} else {
			TextLog.print("指定任务编号不存在，错误码：" + id);
		}
	}

	/**
	 * Expects saved JSON shaped as [[[id, [progress...]], ...], [finishedId, ...]]: active tasks
	 * with their counters, then ids already finished.
	 */
	public static void parseConfig(String data) {
		if (data != null && !data.equals("")) {
			try {
				JSONArray array = new JSONArray(data);
				JSONArray array2 = array.optJSONArray(0);
				for (int i = 0; array2 != null && i < array2.length(); i++) {
					JSONArray array3 = array2.optJSONArray(i);
					TaskData task = new TaskData(array3.optInt(0));
					TaskData.manager.tasks = manager.appendTask(manager.tasks, task);
					JSONArray array4 = array3.optJSONArray(1);
					for (int j = 0; array4 != null && j < array4.length(); j++) {
						// Saved counters are restored in the same order as the condition rows.
						task.progress[j] = array4.getInt(j);
					}
					// Restored tasks enter state 2 and are marked done at once if their counters
					// already satisfy every condition.
					task.setState((byte) 2);
					if (task.allConditionsMet()) {
						task.setDone(true);
					}
				}
				array2 = array.optJSONArray(1);
				if (array2 != null) {
					TaskData.manager.finishedIds = new int[array2.length()];
					for (int i = 0; i < array2.length(); i++) {
						TaskData.manager.finishedIds[i] = array2.getInt(i);
					}
				}
			} catch (Exception e) {
				// Any parse error stops restoring at that point, but the tasks restored before it
				// stay in the list.
				e.printStackTrace();
			}
		}
		// Runs even for null or empty data, so a fresh game still gets its acceptable tasks
		// offered.
		manager.onTasksChanged();
	}

	/**
	 * Runs only while allIds is null, so repeated calls keep the first load.
	 */
	public static void loadTaskData() {
		if (allIds == null) {
			String data = Tools.readTextResource("/data/task.txt");
			String[][] array = Tools.parseStringTable(data, "data:", "dataEnd", null, "\t");
			if (array != null) {
				// These three tables are pre-sized to the row count while the others grow by
				// appending; both end with one slot per row, which keeps every table aligned with
				// allIds.
				allPrerequisites = new int[array.length][][];
				allConditions = new int[array.length][][];
				allActions = new int[array.length][][];
				for (int i = 0; i < array.length; i++) {
					allIds = Tools.appendInt(allIds, Tools.parseInt(array[i][0]));
					allNames = Tools.appendString(allNames, array[i][1]);
					allTypes = Tools.appendByte(allTypes, Tools.parseByte(array[i][2]));
					allCounts = Tools.appendInt(allCounts, Tools.parseInt(array[i][3]));
					allTargets = Tools.appendInt(allTargets, Tools.parseInt(array[i][4]));
					allTimes = Tools.appendInt(allTimes, Tools.parseInt(array[i][5]));
					allIndexes = Tools.appendInt(allIndexes, Tools.parseInt(array[i][6]));
					allLimits = Tools.appendInt(allLimits, Tools.parseInt(array[i][7]));
					// A cell of "0" means no entries and leaves the slot null; the prerequisite,
					// condition and action loops all check for null.
					if (!array[i][8].equals("0")) {
						allPrerequisites[i] = Tools.splitToIntTable(array[i][8], "|", ",");
					}
					if (!array[i][9].equals("0")) {
						allConditions[i] = Tools.splitToIntTable(array[i][9], "|", ",");
					}
					if (!array[i][10].equals("0")) {
						allActions[i] = Tools.splitToIntTable(array[i][10], "|", ",");
					}
					allRewardNames = Tools.appendStringRow(allRewardNames, Tools.split2(array[i][11], "|"));
					allTags = Tools.appendStringRow(allTags, Tools.split2(array[i][12], "|"));
					allTitles = Tools.appendString(allTitles, array[i][13]);
					allDescriptions = Tools.appendString(allDescriptions, array[i][14]);
					allIconPaths = Tools.appendString(allIconPaths, array[i][15]);
					allTargetNames = Tools.appendString(allTargetNames, array[i][16]);
					allExtras = Tools.appendString(allExtras, array[i][17]);
					allHeadPaths = Tools.appendString(allHeadPaths, array[i][18]);
					allUndoneHeadPaths = Tools.appendString(allUndoneHeadPaths, array[i][19]);
					allDoneHeadPaths = Tools.appendString(allDoneHeadPaths, array[i][20]);
					allHeadIcons = Tools.appendString(allHeadIcons, array[i][21]);
					allUndoneHeadIcons = Tools.appendString(allUndoneHeadIcons, array[i][22]);
					allDoneHeadIcons = Tools.appendString(allDoneHeadIcons, array[i][23]);
					allGroups = Tools.appendInt(allGroups, Tools.parseInt(array[i][24]));
				}
			} else {
				TextLog.print("读取任务数据失败，数据为空。");
			}
		}
	}

	@Override
	public void setState(byte state) {
		super.setState(state);
		// Every state change tells the listener, so the UI refreshes after parseConfig and after
		// acceptance.
		TaskData.manager.notifyListener();
	}

	@Override
	public void setDone(boolean state) {
		if (state) {
			// Locks menu function 8 only when a task becomes done; clearing done leaves it alone.
			FunctionMenu.getInstance().setFunctionLocked(8, true);
		}
		super.setDone(state);
		TaskData.manager.notifyListener();
	}

	/**
	 * Only kind 2 rows count, matching cond[3] against each reported id and capping at cond[4].
	 * E.g. cond {2,_,_,7,3}, progress 2, points {7,7}: the first 7 raises progress to 3, and the
	 * cap blocks the second.
	 */
	public void updateProgress(int[] points) {
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if (conditions[i][0] == 2) {
				for (int j = 0; points != null && j < points.length; j++) {
					if (conditions[i][3] == points[j] && progress[i] < conditions[i][4]) {
						progress[i]++;
					}
				}
			}
		}
	}

	@Override
	public boolean checkCondition(int index) {
		// Condition kinds not listed below count as met.
		boolean b = true;
		int[] cond = conditions[index];
		if (cond[0] == 1) {
			// Kind 1 reads the live inventory total rather than progress, so handing items over
			// can undo the condition.
			int count = InventoryItem.totalAmount(cond[3], cond[4]);
			if (count < cond[5]) {
				b = false;
			}
		} else if (cond[0] == 2) {
			if (progress[index] < cond[4]) {
				b = false;
			}
		} else if (cond[0] == 3) {
			if (progress[index] < cond[1]) {
				b = false;
			}
		} else if (cond[0] == 4) {
			// Kinds 4 and 5 are set to exactly 1 by completeByTarget.
			if (progress[index] != 1) {
				b = false;
			}
		} else if (cond[0] == 5) {
			if (progress[index] != 1) {
				b = false;
			}
		}
		return b;
	}

	public String getHeadPath() {
		String headPath = null;
		// State picks the start, unfinished or finished head column; a stored "0" means no head
		// image and gives null.
		if (state == 1) {
			headPath = this.headPath;
		} else if (state == 2) {
			if (done) {
				headPath = doneHeadPath;
			} else {
				headPath = undoneHeadPath;
			}
		}
		return !headPath.equals("0") ? "/taskhead/" + headPath : null;
	}

	/**
	 * Marks only the first kind 4 or 5 row whose cond[2] equals id, so each call completes at most
	 * one row.
	 */
	public void completeByTarget(int id) {
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			if ((conditions[i][0] == 4 || conditions[i][0] == 5) && conditions[i][2] == id) {
				progress[i] = 1;
				break;
			}
		}
	}

	public String getHeadName() {
		String headIcon = null;
		if (state == 1) {
			headIcon = this.headIcon;
		} else if (state == 2) {
			if (done) {
				headIcon = doneHeadIcon;
			} else {
				headIcon = undoneHeadIcon;
			}
		}
		return !headIcon.equals("0") ? headIcon : null;
	}

	public String getDisplayTitle() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		// Types outside 1 to 4 give an empty "()" before the name.
		if (type == 1) {
			sb.append("主");
		} else if (type == 2) {
			sb.append("支");
		} else if (type == 3) {
			sb.append("精");
		} else if (type == 4) {
			sb.append("悬");
		}
		sb.append(")");
		sb.append(name);
		return sb.toString();
	}

	public String getDescriptionText() {
		StringBuffer sb = new StringBuffer();
		if (state == 1) {
			sb.append("去" + SceneData.nameOf(count) + "找" + CityNpc.getNpcName(target) + "对话");
		} else if (state == 2) {
			if (conditions != null) {
				for (int i = 0; i < conditions.length; i++) {
					if (conditions[i][0] == 1) {
						int value = InventoryItem.totalAmount(conditions[i][3], conditions[i][4]);
						// Clamps the shown count to the requirement, e.g. holding 12 of a needed
						// 10 shows "(10/10)".
						if (value > conditions[i][5]) {
							value = conditions[i][5];
						}
						sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "寻找" + InventoryItem.describe(conditions[i][3], conditions[i][4]) + "(" + value + "/" + conditions[i][5] + ")");
					} else if (conditions[i][0] == 2) {
						sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "击杀" + BattleManager2.getMonsterName(conditions[i][3]) + "(" + progress[i] + "/" + conditions[i][4] + ")");
					} else if (conditions[i][0] == 3) {
						sb.append("去酒馆招募伙伴(" + progress[i] + "/" + conditions[i][1] + ")");
					} else if (conditions[i][0] == 4) {
						sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "击败" + BattleManager2.getMonsterName(conditions[i][3]));
					} else if (conditions[i][0] == 5) {
						sb.append("去击败" + BattleManager2.getMonsterName(conditions[i][3]));
					}
					// Parts are joined with a full-width comma, with none after the last.
					if (i < conditions.length - 1) {
						sb.append("，");
					}
				}
			} else {
				// With no conditions, points straight to the finish scene and NPC.
				sb.append("去" + SceneData.nameOf(time) + "找" + CityNpc.getNpcName(index) + "对话");
			}
		}
		return sb.toString();
	}

	/**
	 * Lists the requirement amounts only, without current progress.
	 */
	public String getConditionText() {
		StringBuffer sb = new StringBuffer();
		if (conditions != null) {
			for (int i = 0; i < conditions.length; i++) {
				if (conditions[i][0] == 1) {
					sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "寻找" + conditions[i][5] + "个" + InventoryItem.describe(conditions[i][3], conditions[i][4]));
				} else if (conditions[i][0] == 2) {
					sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "击杀" + conditions[i][4] + "个" + BattleManager2.getMonsterName(conditions[i][3]));
				} else if (conditions[i][0] == 3) {
					sb.append("去酒馆招募" + conditions[i][1] + "个伙伴");
				} else if (conditions[i][0] == 4) {
					sb.append("去" + CopyMap.getNameById(conditions[i][2]) + "击败" + BattleManager2.getMonsterName(conditions[i][3]));
				} else if (conditions[i][0] == 5) {
					sb.append("去击败" + BattleManager2.getMonsterName(conditions[i][3]));
				}
				if (i < conditions.length - 1) {
					sb.append("，");
				}
			}
		} else {
			sb.append("去" + SceneData.nameOf(count) + "找" + CityNpc.getNpcName(index) + "对话");
		}
		return sb.toString();
	}

	public String getRewardText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; actions != null && i < actions.length; i++) {
			if (actions[i][0] == 1) {
				sb.append("经验" + actions[i][1]);
			} else if (actions[i][0] == 2) {
				sb.append("铜钱" + actions[i][1]);
			} else if (actions[i][0] == 3) {
				// Kinds 3 and 4 embed inline image tags for the text renderer; unknown kinds add
				// nothing except the separator.
				sb.append("<img>/ui/menu_icon_sw.png</>声望" + actions[i][1]);
			} else if (actions[i][0] == 4) {
				sb.append("<img>/ui/menu_icon_yb.png</>金锭" + actions[i][1]);
			}
			if (i < actions.length - 1) {
				sb.append("，");
			}
		}
		return sb.toString();
	}

	/**
	 * Returns a route code array: {5} for a type 4 task when starting or finishing, {1, scene,
	 * npc} for the start or finish NPC, and for the first unmet condition {2, cond[1], cond[2]}
	 * for kinds 1, 2 and 4, {3, ...} for kind 5, and {4} for kind 3.
	 */
	public int[] getNextTarget() {
		int[] data = (int[]) null;
		if (state == 1) {
			if (type == 4) {
				data = new int[] { 5 };
			} else {
				data = new int[] { 1, count, target };
			}
		} else if (state == 2) {
			if (!done) {
				for (int i = 0; i < conditions.length; i++) {
					if (!checkCondition(i)) {
						if (conditions[i][0] == 1) {
							data = new int[] { 2, conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 2) {
							data = new int[] { 2, conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 3) {
							data = new int[] { 4 };
						} else if (conditions[i][0] == 4) {
							data = new int[] { 2, conditions[i][1], conditions[i][2] };
						} else if (conditions[i][0] == 5) {
							data = new int[] { 3, conditions[i][1], conditions[i][2] };
						}
						break;
					}
				}
				// Null here means every condition passes while done is still false; states other
				// than 1 and 2 also return null.
				if (data == null) {
					TextLog.print("任务获取寻路数据为空，错误码：" + id);
				}
			} else {
				if (type == 4) {
					data = new int[] { 5 };
				} else {
					data = new int[] { 1, time, index };
				}
			}
		}
		return data;
	}

	public void recordTavern() {
		for (int i = 0; conditions != null && i < conditions.length; i++) {
			// Advances only the first kind 3 row still below its target cond[1].
			if (conditions[i][0] == 3 && progress[i] < conditions[i][1]) {
				progress[i]++;
				break;
			}
		}
	}

	public boolean isLevelMet() {
		GameData data = GameData.getInstance();
		// limit is the minimum level, checked against the currently selected role.
		return limit <= data.roles[GameData.roleIndex].getLevel();
	}
}
