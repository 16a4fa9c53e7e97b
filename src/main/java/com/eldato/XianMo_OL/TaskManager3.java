/*
 * Keeps tasks in an array that the helpers return resized copies of, so callers must store the
 * returned array. initTask puts a task in state 1 and activateTask in state 2, marking it done if
 * its conditions already hold; refreshTaskStates recomputes done only for state-2 tasks.
 * Subclasses learn of changes through onTasksChanged.
 */
package com.eldato.XianMo_OL;

public abstract class TaskManager3
{
	public TaskItem[] tasks;

	public abstract void onTasksChanged();

	/**
	 * Applies the task's rewards, takes it out of tasks, then notifies; a task not in the list
	 * still gets its rewards.
	 */
	public void addTask(TaskItem task)
	{
		task.applyActions();

		this.tasks = removeTask(this.tasks, task);

		onTasksChanged();
	}

	//移除任务
	public TaskItem[] removeTaskAt(TaskItem[] tasks, int index)
	{
		// A null array or an index past the end only logs and returns the input. The passed array
		// is shifted in place before copying, so [A,B,C] at index 0 leaves the original as [B,C,C]
		// and returns [B,C].
		if (tasks == null)
		{
			DebugLog.print("移除任务失败，任务数组为空");
		}
		else if (index > tasks.length - 1) {
			DebugLog.print("要移除的任务下标超出数组范围，错误码：" + index);
		} else {
			for (int i = index; i < tasks.length - 1; i++) {
				tasks[i] = tasks[(i + 1)];
			}
			TaskItem[] buffer = new TaskItem[tasks.length - 1];
			System.arraycopy(tasks, 0, buffer, 0, tasks.length - 1);
			tasks = buffer;
		}
		return tasks;
	}

	public TaskItem[] appendTask(TaskItem[] tasks, TaskItem task)
	{
		if (task == null)
		{
			DebugLog.print("加入任务失败，要加入的任务为空");
		}
		else
		{
			// A null array becomes a one-element array; otherwise a copy one longer with the task
			// last. A null task returns the input unchanged.
			if (tasks == null)
			{
				tasks = new TaskItem[1];
				tasks[0] = task;
			}
			else
			{
				TaskItem[] buffer = new TaskItem[tasks.length + 1];
				System.arraycopy(tasks, 0, buffer, 0, tasks.length);
				buffer[(buffer.length - 1)] = task;
				tasks = buffer;
			}
		}
		return tasks;
	}

	/**
	 * 初始化任务状态和进度
	 */
	public void initTask(TaskItem task)
	{
		task.setState((byte)1);
		task.setDone(false);
		// progress gets one slot per condition, or none when conditions is null.
		task.progress = new int[task.conditions != null ? task.conditions.length : 0];
	}

	public TaskItem[] removeTask(TaskItem[] tasks, TaskItem task)
	{
		if (task == null)
		{
			DebugLog.print("移除任务失败，要移除的任务为空");
		} else {
			int i = indexOfTask(tasks, task);
			if (i >= 0)
			{
				tasks = removeTaskAt(tasks, i);
			}
			else DebugLog.print("移除任务失败");

		}
		return tasks;
	}

	public boolean hasTaskWithId(TaskItem[] tasks, int actId)
	{
		for (int i = 0; (tasks != null) && (i < tasks.length); i++) {
			if (tasks[i].id == actId)
			{
				return true;
			}
		}
		return false;
	}

	public TaskItem[] getTasksByState(byte state)
	{
		// Returns null, not an empty array, when no task has the state.
		TaskItem[] find = null;
		for (int i = 0; (this.tasks != null) && (i < this.tasks.length); i++)
		{
			if (this.tasks[i].state == state)
			{
				find = appendTask(find, this.tasks[i]);
			}
		}
		return find;
	}

	/**
	 * 激活：
	 */
	public void activateTask(TaskItem task)
	{
		task.setState((byte)2);
		if (task.allConditionsMet()) {
			task.setDone(true);
		}
	}

	public int indexOfTask(TaskItem[] tasks, TaskItem task)
	{
		for (int i = 0; (tasks != null) && (i < tasks.length); i++) {
			// Matches with equals; TaskItem itself keeps Object identity, so the same object must
			// be passed.
			if (tasks[i].equals(task))
			{
				return i;
			}
		}
		return -1;
	}

	public TaskItem getTaskById(int id)
	{
		for (int i = 0; (this.tasks != null) && (i < this.tasks.length); i++) {
			if (this.tasks[i].id == id) {
				return this.tasks[i];
			}
		}
		return null;
	}

	public void refreshTaskStates()
	{
		for (int i = 0; (this.tasks != null) && (i < this.tasks.length); i++)
		{
			if (this.tasks[i].state == 2)
			{
				boolean done = this.tasks[i].allConditionsMet();
				if (this.tasks[i].done != done) {
					this.tasks[i].setDone(done);
				}
			}
		}
	}

	public TaskItem[] getTasks()
	{
		return this.tasks;
	}
}
