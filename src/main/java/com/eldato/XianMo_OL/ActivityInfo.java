/*
 * Builds display data for one faction activity from the static Faction tables. The constructor
 * finds the id's row in Faction.activityIds and copies that row's name, weekdays, start text,
 * duration, icon, rewards and condition arrays. It then derives a time range string, a weekday
 * string and a mode from those values. checkCondition later tests the copied condition against the
 * current role's faction level. When the id has no row, every field keeps its default and mode
 * stays 0.
 */
package com.eldato.XianMo_OL;

import java.util.regex.Pattern;

public class ActivityInfo
{
    final Faction faction;
    public int id;
    public String title;
    public int[] weekdays;
    public int[] condition;
    public String weekText;
    public String startText;
    public int durationMinutes;
    public String icon;
    public String timeText;
    public int mode;
    public int[] rewards;
    public int[] conditions;
    public String[] lists;
    public long durationMs;
    /**
     * Weekday index of the server time at the moment of construction, from
     * CommonUtils.getWeekdayIndex.
     */
    int weekday;
    public boolean iconHelp2;

    public ActivityInfo(Faction me, int type)
    {
        faction = me;
        timeText = "";
        weekday = CommonUtils.getWeekdayIndex(GameData.getServerTime());
        id = type;

        final int level = CommonUtils.indexOfInt(Faction.activityIds, id);
        if (level >= 0)
        {
            title = Faction.activityNames[level];
            weekdays = Faction.activityTimes[level];
            startText = Faction.activityDescs[level];
            durationMinutes = Faction.activityTypes[level];
            icon = Faction.activityIcons[level];
            rewards = Faction.activityRewards[level];
            condition = Faction.activityTargets[level];
            conditions = Faction.activityConds[level];
            lists = Faction.activityLists[level];

            // A null start or the literal "0" means no fixed start, and durationMs becomes -1.
            if (startText != null && (startText == null || !startText.equals("0")))
            {
                // timeText starts as the raw start text, for example "20:30:00", and the end clock
                // is appended below.
                timeText += startText;

                // start time given as hh:mm:ss, converted to milliseconds
                final String[] time = Pattern.compile(":").split(startText);
                // Parts are read by position as hours, minutes and seconds, and durationMs starts
                // from its default 0. A part equal to "00" or not above zero adds nothing. For
                // example, "20:30:00" gives 20*3600000 + 30*60000 = 73800000.
                for (int i = 0; time != null && i < time.length; ++i)
                {
                    if (time[i] != null && !time[i].equals("00"))
                    {
                        if (i == 0)
                        {
                            if (Integer.parseInt(time[i]) > 0)
                            {
                                durationMs += Integer.parseInt(time[i]) * 60 * 60 * 1000;
                            }
                        }
                        else if (i == 1)
                        {
                            if (Integer.parseInt(time[i]) > 0)
                            {
                                durationMs += Integer.parseInt(time[i]) * 60 * 1000;
                            }
                        }
                        else if (i == 2)
                        {
                            if (Integer.parseInt(time[i]) > 0)
                            {
                                durationMs += Integer.parseInt(time[i]) * 1000;
                            }
                        }
                    }
                }
            }
            else
            {
                durationMs = -1L;
            }

            // Appends the end clock, which is the start offset plus durationMinutes in ms. With a
            // start of 73800000 and 60 minutes, formatClock gets 73800000 + 3600000 = 77400000.
            if (durationMinutes > 0)
            {
                timeText += " - " + CommonUtils.formatClock(durationMinutes * 60 * 1000 + durationMs);
            }

            // Each weekday number from 1 to 7 maps to one Chinese day character, joined by "、", so
            // {1, 3, 5} gives "星期一、三、五开放". A value outside 1–7 adds no character but still gets a
            // separator.
            if (weekdays != null)
            {
                weekText = "星期";
                for (int i = 0; i < weekdays.length; ++i)
                {
                    if (weekdays[i] == 1)
                    {
                        weekText += "一";
                    }
                    else if (weekdays[i] == 2)
                    {
                        weekText += "二";
                    }
                    else if (weekdays[i] == 3)
                    {
                        weekText += "三";
                    }
                    else if (weekdays[i] == 4)
                    {
                        weekText += "四";
                    }
                    else if (weekdays[i] == 5)
                    {
                        weekText += "五";
                    }
                    else if (weekdays[i] == 6)
                    {
                        weekText += "六";
                    }
                    else if (weekdays[i] == 7)
                    {
                        weekText += "日";
                    }

                    if (i < weekdays.length - 1)
                    {
                        weekText += "、";
                    }
                }
                weekText += "开放";
            }

            // weekText is set only when weekdays exist, so mode 2 means a weekday list. Mode 1
            // means a positive start offset with no weekday list. Mode -1 means neither: no start,
            // "0", or a start of 00:00:00.
            if (weekText == null)
            {
                if (durationMs > 0L)
                {
                    mode = 1;
                }
                else
                {
                    mode = -1;
                }
            }
            else
            {
                mode = 2;
            }
        }
    }

    /**
     * Fails only for target type 1 when the current role's faction level is below condition[1].
     * Type 2, arrays shorter than two, and a missing role or schedule all pass.
     */
    public boolean checkCondition()
    {
        boolean ret = true;
        if (condition != null && condition.length > 1)
        {
            // condition[0] selects the target type and condition[1] holds its threshold.
            if (condition[0] == 1)
            {
                if (condition != null && GameData.getInstance().roles[GameData.roleIndex] != null && GameData.getInstance().roles[GameData.roleIndex].faction != null)
                {
                    if (GameData.getInstance().roles[GameData.roleIndex].faction.level < condition[1])
                    {
                        ret = false;
                    }
                }
            }
            else if (condition[0] == 2)
            {
            }
        }
        return ret;
    }
}
