/*
 * Builds the client-side state of one activity from the static tables of ExchangeActivityPanel.
 * The constructor finds the activity's row in timedIds and gathers every task row whose
 * activityTypes entry equals the id into parallel per-task arrays. It then starts countdown timers
 * through TimerManager. Those timers report back through StartTimerCallback, PubTimeCallback,
 * ExpiredCallback and LockTimerCallback, which set expired or available and clear their timer
 * field. The flags and timer fields are therefore shared mutable state that RewardItem reads while
 * drawing.
 */
package com.eldato.UI;

import java.util.Objects;

import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PayRequest;
import com.eldato.XianMo_OL.TimerManager;

public
class ActivityInfo
{
	/**
	 * Panel whose TYPE_ constants are compared against actId when availability is decided.
	 */
	final ExchangeActivityPanel owner;

	/**
	 * For activities listed in activeIds this is the startTimes value as read; otherwise it is
	 * that value converted from hours to milliseconds. Zero or less means no deadline, which
	 * RewardItem treats as always claimable.
	 */
	public long pubTime;

	public CountdownTimer pubTimer;
	
	public CountdownTimer startTimer;

	public CountdownTimer lockTimer;

	public boolean expired;

	public boolean available;
	
	/**
	 * Snapshot of available taken before the per-type overrides at the end of the constructor;
	 * LockTimerCallback later changes only available, so the two can differ.
	 */
	public boolean wasAvailable;

	/**
	 * Per task, a list of {type, amount} pairs; RewardItem uses element 0 as a 1-based icon index
	 * and element 1 as the amount.
	 */
	public int[][][] rewards;

	public int[] levels;
	
	public int[] taskLevels, taskCounts;

	
	public boolean timed;

	public int actId;

	public String name;

	public String description;

	public Texture2D layout;

	public int[] taskIds;

	public String[] taskNames;

	/**
	 * Per-task copies of claimedFlags and claimedCounts; a progress value of 1 or more is what
	 * lets the claim button send a request.
	 */
	boolean[] claimed;

	int[] progress;

	/**
	 * Clears the per-task arrays so the append calls in the constructor start from empty; name,
	 * timers and flags are left untouched.
	 */
	public void reset()
	{
		taskIds = null;
		taskNames = null;
		taskLevels = null;
		taskCounts = null;
		rewards = null;
		levels = null;
		description = null;
		progress = null;
		claimed = null;
		layout = null;
	}

	public ActivityInfo(ExchangeActivityPanel panel, int id)
	{
		owner = panel;

		reset();

		actId = id;
		
		int actIndex = -1;
		
		// Locates the activity's row in the parallel title, time and label tables; an id missing
		// from timedIds, or a null table, leaves actIndex at -1.
		for (int i = 0; ExchangeActivityPanel.timedIds != null && i < ExchangeActivityPanel.timedIds.length; i++)
		{
			if (ExchangeActivityPanel.timedIds[i] == id)
			{
				actIndex = i;
				break;
			}
		}
		
		// Without a row the object keeps only actId, with null name, tasks and timers.
		if (actIndex < 0)
			return;
				
		name = ExchangeActivityPanel.titles[actIndex];
		
		if(ExchangeActivityPanel.activityIds != null)
		{
			// rewards is sized to the whole table, then cut to the act slots filled (null for none):
			// one per task.
			rewards = new int[ExchangeActivityPanel.activityIds.length][][];
			int act = 0;
			for(int i = 0; i < ExchangeActivityPanel.activityIds.length; i++)
			{
				if(ExchangeActivityPanel.activityTypes[i] == id) 
				{
					taskIds = Tools.appendInt(taskIds, ExchangeActivityPanel.activityIds[i]);
					taskNames = Tools.appendString(taskNames, ExchangeActivityPanel.activityNames[i]);
					taskLevels = Tools.appendInt(taskLevels, ExchangeActivityPanel.triggerTypes[i]);
					taskCounts = Tools.appendInt(taskCounts, ExchangeActivityPanel.triggerValues[i]);
					// rewards is indexed by act, the same position the append calls give this
					// task, so all per-task arrays stay aligned.
					rewards[act] = ExchangeActivityPanel.rewardTable[i];
					progress = Tools.appendInt(progress, ExchangeActivityPanel.claimedCounts[i]);
					claimed = Tools.appendBoolean(claimed, ExchangeActivityPanel.claimedFlags[i]);
					act++;
				}
			}
			rewards = act > 0 ? java.util.Arrays.copyOf(rewards, act) : null;
		}

		description = ExchangeActivityPanel.timeRuleLabels[actIndex];

		timed = false;
		// Membership in activeIds selects absolute server-time scheduling below instead of hour
		// offsets.
		for (int i = 0; ExchangeActivityPanel.activeIds != null && i < ExchangeActivityPanel.activeIds.length; i++)
		{
			if (ExchangeActivityPanel.activeIds[i] == id)
			{
				timed = true;
				break;
			}
		}

		if (timed)
		{
			// startTimer runs until endTimes; its callback only clears startTimer.
			long delay = ExchangeActivityPanel.endTimes[actIndex] - GameData.getServerTime();
			if (delay > 0)
			{
				startTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new StartTimerCallback(this));
				TimerManager.getInstance().addTimer(startTimer);
			}
			else if (startTimer != null)
			{
				TimerManager.getInstance().cancelTimer(startTimer);
				startTimer = null;
			}
			
			
			pubTime = ExchangeActivityPanel.startTimes[actIndex];
			
			DebugLog.logVerbose(ExchangeActivityPanel.TAG, "actTimes[index] =>" + ExchangeActivityPanel.startTimes[actIndex] + " pubTime=>" + pubTime);
			
			if (pubTime > 0)
			{
				delay = pubTime - GameData.getServerTime();
				pubTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new PubTimeCallback(this));
				TimerManager.getInstance().addTimer(pubTimer);

                // The pubTimer is registered even when the deadline is already past; expired is
                // set at once here rather than waiting for the callback.
                if (delay <= 0)
				{
					expired = true;
				}
			}

			available = true;

			wasAvailable = available;
		}
		else {
			// for these activities the start value is given in hours
			pubTime = ExchangeActivityPanel.startTimes[actIndex] * 3600000L;

			if (pubTime > 0)
			{
				// today is the milliseconds elapsed since the start of the current day in GMT+8.
				long today = GameData.getServerTime() - CommonUtils.startOfDayGmt8(GameData.getServerTime());

				// Deadline counted from two days before the opening-day count. Example: 72 hours
				// gives pubTime 259200000; with 2 open days and 10 hours into today (36000000),
				// delay = 259200000 - 0 - 36000000 = 223200000 ms.
				long delay = pubTime - (GameData.getOpenDaysFromDayStart() - 2) * 24L * 3600000L - today;
				pubTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new ExpiredCallback(this));
				TimerManager.getInstance().addTimer(pubTimer);

				if (delay <= 0)
				{
					expired = true;
				}

				available = true;

				// Subtracting one day fewer puts the lock deadline exactly 24 hours after the
				// expiry deadline; in the example above it is 309600000 ms.
				delay = pubTime - (GameData.getOpenDaysFromDayStart() - 3) * 24L * 3600000L - today;
				lockTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), delay, new LockTimerCallback(this));
				TimerManager.getInstance().addTimer(lockTimer);

				if (delay <= 0)
				{
					available = false;
				}
			}

			// These overrides run after the lock check, so they win over it; the next line
			// snapshots availability before the TYPE_NOTICE_B override.
			if(PayRequest.defaultZone == 1 && actId == owner.TYPE_BUTTON_LINK)
				available = false;
			wasAvailable = available;
			
			if(actId == owner.TYPE_NOTICE_B)
				available = true;
			
			// With no hour offset no timers were started, so the activity is forced open and
			// unexpired whatever the earlier checks set.
			if(pubTime <= 0)
			{
				available = true;
				wasAvailable = available;
				expired = false;
			}
			
			if(PayRequest.defaultZone == 1)
			{
				if(actId == owner.TYPE_NOTICE_B)
				{
					wasAvailable = false;
				}
			}
		}
	}
}
