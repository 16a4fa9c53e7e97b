package com.eldato.XianMo_OL;

public class PlotInfo
{
    public int cropId;
    public int type;
    public String cropName;
    public int state;
    public String iconName;
    public int growStage;
    public int growth;
    public String unitName;
    public int yieldMin;
    public int yieldMax;
    public String tag;
    final Faction faction;
    public int slotIndex;
    public int plotIndex;

    public PlotInfo(Faction me)
    {
        // The second slot starts at -1 to mark it empty, while the first slot starts at 0.
        faction = me;

        slotIndex = -1;
        plotIndex = -1;
    }

    // number of filled slots
    public int countSlots()
    {
        // The leader counts when his id is positive; the partner slot counts from 0 on (0 is a
        // summoned helper, -1 an empty slot).
        int ret = 0;
        if (cropId > 0)
        {
            ret += 1;
        }
        if (plotIndex >= 0)
        {
            ret += 1;
        }
        return ret;
    }
}
