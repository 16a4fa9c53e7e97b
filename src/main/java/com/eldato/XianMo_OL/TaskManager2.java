/*
 * Keeps the task list inherited from TaskManager3 and the list of finished ids, and fills the list
 * from TaskData's static tables. onTasksChanged offers every non-type-4 task that is neither held
 * nor finished and passes canAccept, then sorts. Type 4 tasks enter only through acceptRewardTask.
 * Kill, tavern and target events are passed to tasks in state 2 only. The listener gets
 * onResult(0, null) after changes, including the setState and setDone calls made inside TaskData.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import com.eldato.util.Tools;

public class TaskManager2 extends TaskManager3 {
	public ResultCallback listener;
	public int[] finishedIds;

	@Override
	public void onTasksChanged() {
		if (TaskData.allIds != null) {
			for (int i = 0; i < TaskData.allIds.length; i++) {
				if (TaskData.allTypes[i] != 4) {
					if (!hasTaskWithId(tasks, TaskData.allIds[i]) && !Tools.containsInt(finishedIds, TaskData.allIds[i])) {
						if (canAccept(TaskData.allIds[i])) {
							TaskItem task = new TaskData(TaskData.allIds[i]);
							tasks = appendTask(tasks, task);
							// New offers enter state 1, which also notifies the listener.
							task.setState((byte) 1);
						}
					}
				}
			}
			Tools.shellSort(tasks, 0);
		} else {
			TextLog.print("初始化任务数据失败，任务数据为空。");
		}
	}

	// 添加地图监听器
	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}

	@Override
	public void addTask(TaskItem task) {
		// Recording the id here keeps onTasksChanged from offering the same task again.
		finishedIds = Tools.appendInt(finishedIds, task.id);
		super.addTask(task);
		Tools.shellSort(tasks, 0);
		notifyListener();
	}

	public void updateAllProgress(int[] points) {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].state == 2) {
				((TaskData) tasks[i]).updateProgress(points);
			}
		}
	}

	/**
	 * Only kind 1 prerequisites are checked, each requiring id prerequisites[i][1] in finishedIds;
	 * an unknown task id is logged and still returns true.
	 */
	public boolean canAccept(int id) {
		boolean b = true;
		int index = CommonUtils.indexOfInt(TaskData.allIds, id);
		if (index >= 0) {
			int[][] prerequisites = TaskData.allPrerequisites[index];
			for (int i = 0; prerequisites != null && i < prerequisites.length; i++) {
				if (prerequisites[i][0] == 1) {
					if (!Tools.containsInt(finishedIds, prerequisites[i][1])) {
						b = false;
						break;
					}
				}
			}
		} else {
			TextLog.print("检测可接任务出错，不存在的任务编号：" + id);
		}
		return b;
	}

	// 筛选指定类型的任务
	public TaskItem[] filterByType(byte type) {
		// Returns null, not an empty array, when nothing matches.
		TaskItem[] array = (TaskItem[]) null;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].type == type) {
				array = appendTask(array, tasks[i]);
			}
		}
		return array;
	}

	// 查找目标地图进行的任务
	public TaskItem[] findTasks(int mapId, int monsterId) {
		TaskItem[] array = (TaskItem[]) null;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			// State 1 tasks match on their start pair (count, target), state 2 tasks on their
			// finish pair (time, index).
			boolean b1 = tasks[i].state == 1 && tasks[i].count == mapId && tasks[i].target == monsterId;
			boolean b2 = tasks[i].state == 2 && tasks[i].time == mapId && tasks[i].index == monsterId;
			if (b1 || b2) {
				array = appendTask(array, tasks[i]);
			}
		}
		return array;
	}

	// 查找到目标npc最优先的任务
	public TaskItem findBestTask(int mapId, int monsterId) {
		TaskItem task = null;
		int value = 0;
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			boolean b1 = tasks[i].state == 1 && tasks[i].count == mapId && tasks[i].target == monsterId;
			boolean b2 = tasks[i].state == 2 && tasks[i].time == mapId && tasks[i].index == monsterId;
			if (b1 || b2) {
				// Rank: done in-progress 3, offered 2, unfinished in-progress 1. Ties keep the
				// earliest, and a 3 stops the scan; e.g. [unfinished, offered, offered] picks the
				// first offered task.
				int key = 0;
				if (tasks[i].state == 2) {
					if (tasks[i].done) {
						key = 3;
					} else {
						key = 1;
					}
				}
				if (tasks[i].state == 1) {
					key = 2;
				}
				if (key > value) {
					task = tasks[i];
					value = key;
					if (key == 3) {
						break;
					}
				}
			}
		}
		return task;
	}

	// 酒馆招募
	public void advanceTavernTasks() {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].state == 2) {
				((TaskData) tasks[i]).recordTavern();
			}
		}
	}

	// 接悬赏
	public void acceptRewardTask(int id) {
		TaskItem task = new TaskData(id);
		if (task.type == 4) {
			tasks = appendTask(tasks, task);
			task.setState((byte) 1);
		} else {
			Log.d("TASK", "不是悬赏任务 " + id);
		}
	}

	@Override
	public void initTask(TaskItem task) {
		if (task.type != 4) {
			super.initTask(task);
		} else {
			// Type 4 tasks leave the list instead of going through the base reset.
			tasks = removeTask(tasks, task);
			notifyListener();
		}
	}

	public void completeByTargets(int id) {
		for (int i = 0; tasks != null && i < tasks.length; i++) {
			if (tasks[i].state == 2) {
				((TaskData) tasks[i]).completeByTarget(id);
			}
		}
	}

	public int[] getFinishedIds() {
		// Returns the live array, so callers' changes alter the manager's record.
		return finishedIds;
	}

	public void notifyListener() {
		if (listener != null) {
			listener.onResult(0, null);
		}
	}
}
