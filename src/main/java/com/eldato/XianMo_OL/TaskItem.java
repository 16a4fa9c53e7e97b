/*
 * Holds one task's data; subclasses judge each condition through checkCondition, while
 * allConditionsMet and applyActions walk the conditions and actions tables. size() folds type,
 * done and id into one number.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Sized;

public abstract class TaskItem implements Sized
{
	public int[] progress;
	public int index;
	public byte type;

	public int time;

	public int limit;

	public int id;

	public String name;

	public String extra;

	public String[] tags;

	public String title;

	public String iconPath;

	public String description;

	public int count;

	public int target;

	public String targetName;

	public byte state;

	public boolean done;

	public int[][] conditions;

	public int[][] actions;

	public String[] rewardNames;

	public void setState(byte state)
	{
		this.state = state;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public abstract boolean checkCondition(int i);

	public void applyActions()
	{
		// Each actions row is {kind, amount}: 1 adds experience to battle roles, 2 money, 3
		// reputation, 4 gold ingots; other kinds are skipped.
		for (int i = 0; (this.actions != null) && (i < this.actions.length); i++)
		{
			if (this.actions[i][0] == 1) {
				GameData.getInstance().addExpToBattleRoles(this.actions[i][1], 1);
			}
			else if (this.actions[i][0] == 2) {
				GameData.getInstance().addMoney(703, 1, this.actions[i][1]);
			}
			else if (this.actions[i][0] == 3) {
				GameData.getInstance().addReputation(703, 1, this.actions[i][1]);
			}
			else if (this.actions[i][0] == 4) {
				GameData.getInstance().addGoldIngot(703, 1, this.actions[i][1]);
			}
		}
	}

	@Override
	public int size() {
		// E.g. type 2, id 35 gives 2100035 while not done and 2000035 once done; type outweighs
		// done, which outweighs id while id stays below 100000.
		int priority = this.type * 1000000;

		return (this.done ? 0 : 100000) + priority + this.id;
	}

	public boolean allConditionsMet()
	{
		// Null conditions count as all met; the loop stops at the first failing index.
		for (int i = 0; (this.conditions != null) && (i < this.conditions.length); i++)
		{
			if (!checkCondition(i)) {
				return false;
			}
		}
		return true;
	}

	public int getId() {
		return this.id;
	}

	public byte getState() {
		return this.state;
	}

	public boolean isDone() {
		return this.done;
	}
}
