/*
 * Holds one crop, either as a template read from the Farm tables or as a planted crop restored
 * from a server array and tied to a LandPlot. Template fields come from the row whose index
 * matches cropId in Farm.cropIds, and a planted crop then overwrites grow time, type and value
 * with server values. The value is either computed by computeValue from crop type, quality rate,
 * farm level and role level, or taken from the server, and origin records which one (2 computed, 1
 * server). A CountdownTimer made by setMyTime tracks time to maturity and feeds getHarvestCount
 * and getWateringStage.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;

public class Crop
{
    final Farm farm;
    /**
     * Quality starts at 1 and serves as a 1-based column into Farm.cropQualityRates.
     */
    private byte quality;
    private int cropId;
    private String name;
    private byte cropType;
    private short price;
    private String unitName;
    private String iconName;
    private int growMinutes;
    private long plantTime;
    private long matureTime;
    private long value;
    public byte origin;
    /**
     * Stays 0 when a crop is loaded with time left. It is 1 once ripe, or 2 when ripe on a plot
     * with autoSteal set at load.
     */
    byte harvestState;
    LandPlot plot;

    public CountdownTimer partner;
    public byte extraFlag;

    public Crop(Farm me)
    {
        farm = me;
        quality = 1;
    }

    /**
     * Template constructor: value is computed at once, and since no plot is set, it reads the
     * current role's farm and level.
     */
    public Crop(Farm me, int id)
    {
        farm = me;
        quality = 1;
        cropId = id;
        final int v = CommonUtils.indexOfByte(Farm.cropIds, cropId);
        if (v >= 0)
        {
            name = Farm.cropNames[v];
            cropType = Farm.cropTypes[v];
            price = Farm.cropPrices[v];
            unitName = Farm.cropUnitNames[v];
            iconName = Farm.cropIconNames[v];
            growMinutes = Farm.cropGrowMinutes[v];
            refreshValue();
        }
    }

    public Crop(Farm me, JSONArray data, int id, LandPlot p)
    {
        farm = me;
        quality = 1;
        cropId = id;

        plot = p;

        final int v = CommonUtils.indexOfByte(Farm.cropIds, cropId);
        if (v >= 0)
        {
            name = Farm.cropNames[v];
            cropType = Farm.cropTypes[v];
            price = Farm.cropPrices[v];
            unitName = Farm.cropUnitNames[v];
            iconName = Farm.cropIconNames[v];
            growMinutes = Farm.cropGrowMinutes[v];
        }

        // Server array layout: [3] quality (default 1), [4] plant time, [5] mature time, [6] grow
        // minutes, [7] type, [8] value. Elements [0]–[2] are not read here.
        quality = (byte)data.optInt(3, 1);
        plantTime = data.optLong(4);
        matureTime = data.optLong(5);
        DebugLog.logCall(Farm.LOG_TAG, "Crop", id + "开始种植时间=" + CommonUtils.formatDateTime(plantTime));
        DebugLog.logCall(Farm.LOG_TAG, "Crop", id + "成熟时间=" + CommonUtils.formatDateTime(matureTime));
        DebugLog.logCall(Farm.LOG_TAG, "Crop", id + "服务器时间=" + CommonUtils.formatDateTime(GameData.getServerTime()));

        // Time left to maturity by the server clock. A positive value starts or restarts the
        // timer; otherwise the crop is marked ripe, as 2 when the plot has autoSteal.
        final long time = matureTime - GameData.getServerTime();
        DebugLog.logCall(Farm.LOG_TAG, "Crop", id + "倒计时=" + CommonUtils.formatClock(time));
        if (time > 0L)
        {
            setMyTime(time);
        }
        else if (plot != null)
        {
            if (plot.autoSteal)
            {
                harvestState = 2;
            }
            else
            {
                harvestState = 1;
            }
        }
        // These overwrite the table values copied above, so the server's numbers win when both
        // exist.
        growMinutes = data.optInt(6);
        cropType = (byte)data.optInt(7);
        value = data.optInt(8);
        origin = 1;
    }

    private void refreshValue()
    {
        value = computeValue();
        origin = 2;
    }

    public int getCropId()
    {
        return cropId;
    }

    public int getQuality()
    {
        return quality;
    }

    /**
     * Changing quality recomputes value and marks it as computed (origin 2).
     */
    public void setQuality(int quality)
    {
        this.quality = (byte)quality;
        refreshValue();
    }

    public String getTypeName()
    {
        final int quality = getQuality();
        final int v = CommonUtils.indexOfByte(Farm.qualityIds, quality);
        if (v >= 0)
        {
            return Farm.qualityNames[v];
        }
        return "";
    }

    public byte getQualityByte()
    {
        final int quality = getQuality();
        final int v = CommonUtils.indexOfByte(Farm.qualityIds, quality);
        if (v >= 0)
        {
            return Farm.qualityBytes[v];
        }
        return 0;
    }

    public String getCropName()
    {
        return name;
    }

    public int getCropType()
    {
        return cropType;
    }

    public int getPrice()
    {
        return price;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public String getIconName()
    {
        return iconName;
    }

    public int getGrowMinutes()
    {
        return growMinutes;
    }

    public long getValue()
    {
        return value;
    }

    // value depends on crop type, quality rate, farm level and role level
    public long computeValue()
    {
        long qianLevel = 0;
        long roleLevel = 0;

        byte bonus = 0;
        // The plot's farm and its owner supply the levels when all are present; otherwise the
        // current role's farm level and role level are used.
        if (plot != null && plot.farmData != null && plot.farmData.owner != null)
        {
            qianLevel = plot.farmData.farmLevel;
            roleLevel = plot.farmData.owner.getLevel();
        }
        else
        {
            qianLevel = GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel;
            roleLevel = GameData.getInstance().roles[GameData.roleIndex].getLevel();
        }

        final int index = CommonUtils.indexOfByte(Farm.cropIds, cropId);
        if (index >= 0)
        {
            final int level = getQuality();
            // Quality must be at least 1 and within the row length, because it indexes the rate
            // column as level - 1.
            final short rate = Farm.cropQualityRates[index][level - 1];
            if (plot != null)
            {
                if (plot.flagF)
                {
                    bonus = 1;
                }
            }
            // Each step is long arithmetic with integer division, left to right. For type 1 with
            // role level 10, rate 120, farm level 5 and no bonus: 10*10*180 = 18000, *120/100 =
            // 21600, *75/100 = 16200, *100/100 = 16200. With the plot bonus the last factor is
            // 120, giving 19440.
            if (getCropType() == 1)
            {
                return roleLevel * roleLevel * 180L * rate / 100L * (70L + qianLevel) / 100L * (100 + 20 * bonus) / 100L * 1L;
            }
            if (getCropType() == 2)
            {
                return roleLevel * roleLevel * 50L * rate / 100L * (70L + qianLevel) / 100L * (100 + 20 * bonus) / 100L * 1L;
            }
            if (getCropType() == 3)
            {
                // Type 3 ignores role level. With rate 120 and farm level 4: 40*120/100 = 48, then
                // 48*(3*4/4+100 = 103)/100 = 49.
                return 40 * rate / 100 * (3L * qianLevel / 4L + 100L) / 100L * (100 + 20 * bonus) / 100L * 1L;
            }
            if (getCropType() == 4)
            {
                return 0 * rate * (100L + qianLevel) / 100L * (100 + 20 * bonus) / 100L * 1L;
            }
        }
        // An unknown crop id or a type outside 1–4 yields 1, while type 4 always yields 0.
        return 1L;
    }

    /**
     * Type 1 raises value by 20%, and any other type cuts it by 10%, with the cut rounded down. So
     * 1000 becomes 1200 or 900, and 15 becomes 14.
     */
    public void adjustValue(int type)
    {
        if (type == 1)
        {
            value = value * 120L / 100L;
        }
        else
        {
            value -= value * 10L / 100L;
        }
    }

    public int getHarvestCount()
    {
        if (partner != null)
        {
            // Counts started half hours of remaining time, doubles them, then scales by 100
            // percent plus 10 per quality step above 1. For 95 minutes left at quality 3: 95/30 =
            // 3, +1 = 4, *2 = 8, *120/100 = 9.
            return (int)((partner.remainingTime / 1000L / 60L / 30L + 1L) * 2L * ((quality - 1) * 10 + 100) / 100L);
        }
        return 0;
    }

    public void setHarvestState(int v)
    {
        harvestState = (byte)v;
    }

    public int getHarvestState()
    {
        return harvestState;
    }

    public byte getWateringStage()
    {
        if (plot != null && partner != null)
        {
            // Windows are fractions of grow time after planting: 15–30% gives 1, 35–50% gives 2
            // and 55–70% gives 3, each only when the plot's matching auto flag is off. For 100
            // grow minutes, the first window runs from 15 to 30 minutes after planting. Outside
            // the windows, or without a plot and a timer, the result is 0.
            if (plantTime + growMinutes * 60L * 1000 * 15 / 100 <= GameData.getServerTime() && GameData.getServerTime() <= plantTime + growMinutes * 60L * 1000 * 30 / 100)
            {
                if (!plot.autoWater)
                {
                    return 1;
                }
            }
            else if (plantTime + growMinutes * 60L * 1000 * 35 / 100 <= GameData.getServerTime() && GameData.getServerTime() <= plantTime + growMinutes * 60L * 1000 * 50 / 100)
            {
                if (!plot.autoHarvest)
                {
                    return 2;
                }
            }
            else if (plantTime + growMinutes * 60L * 1000 * 55 / 100 <= GameData.getServerTime() && GameData.getServerTime() <= plantTime + growMinutes * 60L * 1000 * 70 / 100)
            {
                if (!plot.autoWeed)
                {
                    return 3;
                }
            }
        }
        return 0;
    }

    public void setMyTime(long v)
    {
        DebugLog.logCall(Farm.LOG_TAG, "setMyTime", "种下作物" + cropId + "成熟倒计时=" + CommonUtils.formatClock(v));
        // Non-positive times do nothing. The timer is created and registered once, and later calls
        // restart it. Its id is 1 when the plot's farm has a positive ownerLevel and 2 when not;
        // it is left unset when there is no plot farm data.
        if (v > 0L)
        {
            if (partner == null)
            {
                partner = new CountdownTimer(TimerManager.getInstance(), v, new FarmCountdownListener(this));
                if (plot != null && plot.farmData != null)
                {
                    if (plot.farmData.ownerLevel > 0)
                    {
                        partner.setTimerId(1);
                    }
                    else
                    {
                        partner.setTimerId(2);
                    }
                }

                TimerManager.getInstance().addTimer(partner);
            }
            else
            {
                partner.restart(v);
            }
        }
    }

    public void setPlot(LandPlot v)
    {
        plot = v;
    }
}
