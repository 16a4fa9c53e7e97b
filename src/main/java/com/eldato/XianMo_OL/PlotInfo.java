package com.eldato.XianMo_OL;

public class PlotInfo
{
    public int id;
    public int firstId;
    public String firstName;
    public int firstLevel;
    public String secondName;
    public int secondLevel;
    public int thirdId;
    public String thirdName;
    public int thirdLevel;
    public int extraId;
    public String extraName;
    final Faction faction;
    public int secondIndex;
    public int secondId;

    public PlotInfo(Faction me)
    {
        // The second slot starts at -1 to mark it empty, while the first slot starts at 0.
        faction = me;

        secondIndex = -1;
        secondId = -1;
    }

    // number of filled slots
    public int getFilledCount()
    {
        // Only the first and second slots count, each when its id is positive. The third and extra
        // slots are never counted.
        int ret = 0;
        if (firstId > 0)
        {
            ret += 1;
        }
        if (secondId > 0)
        {
            ret += 1;
        }
        return ret;
    }
}
