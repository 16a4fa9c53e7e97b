package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics library's EasyTracker, which is not part of this project: it keeps
 * the context and the started activities and sends nothing anywhere.
 */
public class EasyTracker
{
	private static final EasyTracker instance = new EasyTracker();
	private static final Tracker tracker = new Tracker();

	private Context context;
	private int activitiesStarted;

	public static EasyTracker getInstance()
	{
		return instance;
	}

	public static Tracker getTracker()
	{
		return tracker;
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	public void activityStart(Activity activity)
	{
		activitiesStarted++;
	}

	public void activityStop(Activity activity)
	{
		activitiesStarted--;
	}

	public static class Tracker
	{
		public String getTrackingId()
		{
			return null;
		}
	}
}
