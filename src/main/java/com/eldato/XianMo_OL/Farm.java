/*
 * Keeps one farm's level, experience, twelve land plots and anima countdown, plus the static crop,
 * farmland and quality tables that Crop reads. loadConfig fills those tables once from a
 * tab-separated resource as parallel arrays indexed by row, so a crop's id, name, type, price and
 * rates share one index. Server JSON reaches the plots through loadFarmInfo or loadPlots, which
 * route each plot array to the plot of the same kind. notifyFarmEvents scans the current role's
 * farm to post notices and highlight function 32 in FunctionMenu. startGrowTimer arms a countdown
 * whose WaterCallback posts the anima notice and clears the timer.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.UI.ExchangeActivityPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.util.Tools;

public class Farm
{
    /**
     * The static tables are parallel: entry i of each crop array describes the crop whose id is
     * cropIds[i], and the farmland and quality arrays work the same way.
     */
    private static byte[] farmlandIds;
    private static short[][][] farmlandSteps;
    static byte[] cropIds;

    static String[] cropNames;
    static byte[] cropTypes;
    static short[] cropPrices;
    static String[] cropUnitNames;
    static String[] cropIconNames;
    static int[] cropGrowMinutes;
    static short[][] cropQualityRates;
    static byte[] qualityIds;
    static String[] qualityNames;
    static byte[] qualityBytes;
    private static byte[] qualityExtras;

    private static long[] qualityValues;
    static final String LOG_TAG = Farm.class.getSimpleName() + " ";

    public int farmLevel = 1;
    public int farmExp;
    public byte flagF = 1;
    public byte flagG = 1;
    public byte flagH = 1;
    public byte flagI = 1;
    public CountdownTimer growTimer;
    public long lastHarvestTime;
    /**
     * Compared against 10 to decide whether anima notices are posted.
     */
    public int expCap;

    /**
     * Holds the owner's role id once bindOwner runs. A positive value gives timers id 1 instead of
     * 2.
     */
    public int ownerLevel;
    public Partner2 owner;
    public LandPlot[] plots = new LandPlot[12];
    /** Server time at which the anima (注灵) cooldown ends ("animacooltime"). */
    public long animaCoolTime;
    /** Anima given to friends' farms today ("animaed"), at most 10. */
    public int animaCount;
    /** Plots opened so far; the farm has 12. */
    public int plotCount;

    public Farm()
    {
        byte i = 0;
        while (plots != null && i < plots.length)
        {
            // Each of the 12 plots is built with number i + 1, so the plots are numbered 1 to 12.
            plots[i] = new LandPlot(this, i + 1, this);
            ++i;
        }
    }

    /**
     * Returns the step table for a farmland id, or null when the id is unknown or its row was
     * "-1".
     */
    public static short[][] getFarmlandSteps(int id)
    {
        final int v = CommonUtils.indexOfByte(farmlandIds, id);
        if (v >= 0)
        {
            return farmlandSteps[v];
        }
        return null;
    }

    public byte[] getCropIds()
    {
        return cropIds;
    }

    public String[] getCropNames()
    {
        return cropNames;
    }

    public String[] getQualityNames()
    {
        return qualityNames;
    }

    public long[] getQualityValues()
    {
        return qualityValues;
    }

    public static void loadConfig()
    {
        // farmlandIds doubles as the loaded flag, so the file is parsed only once while it stays
        // non-null.
        if (farmlandIds != null)
        {
            return;
        }

        final String data = Tools.readTextResource("/data/farm.txt");
        // Each section runs from its header to "end", and its rows are split on tabs.
        final String[][] farmlands = Tools.parseStringTable(data, "farmland:", "end", null, "\t");
        final String[][] crops = Tools.parseStringTable(data, "crop:", "end", null, "\t");
        final String[][] qualities = Tools.parseStringTable(data, "cropquality:", "end", null, "\t");

        // The tables are built by appending to their current arrays, so they are reset first to
        // start from empty.
        clearConfig();

        if (farmlands != null)
        {
            farmlandSteps = new short[farmlands.length][][];
            for (byte i = 0; i < farmlands.length; ++i)
            {
                farmlandIds = Tools.appendByte(farmlandIds, Tools.parseByte(farmlands[i][0]));
                // Farmland columns: an id, then either "-1" for no steps or rows split on "|" with
                // values split on ",".
                if (!farmlands[i][1].equals("-1"))
                {
                    farmlandSteps[i] = Tools.splitToShortTable(farmlands[i][1], "|", ",");
                }
            }
        }

        if (crops != null)
        {
            for (byte i = 0; i < crops.length; ++i)
            {
                // Crop columns: id, name, type, price, unit name, icon name, grow minutes, and a
                // comma list of per-quality rates.
                cropIds = Tools.appendByte(cropIds, Tools.parseByte(crops[i][0]));
                cropNames = Tools.appendString(cropNames, crops[i][1]);
                cropTypes = Tools.appendByte(cropTypes, Tools.parseByte(crops[i][2]));
                cropPrices = Tools.appendShort(cropPrices, Tools.parseShort(crops[i][3]));
                cropUnitNames = Tools.appendString(cropUnitNames, crops[i][4]);
                cropIconNames = Tools.appendString(cropIconNames, crops[i][5]);
                cropGrowMinutes = Tools.appendInt(cropGrowMinutes, Tools.parseInt(crops[i][6]));
                cropQualityRates = Tools.appendShortRow(cropQualityRates, Tools.splitToShorts(crops[i][7], ","));
            }
        }

        if (qualities != null)
        {
            for (byte i = 0; i < qualities.length; ++i)
            {
                // Quality columns: id, name, value, a byte, and an extra byte.
                qualityIds = Tools.appendByte(qualityIds, Tools.parseByte(qualities[i][0]));
                qualityNames = Tools.appendString(qualityNames, qualities[i][1]);
                qualityValues = CommonUtils.append2(qualityValues, Tools.parseLong(qualities[i][2]));
                qualityBytes = Tools.appendByte(qualityBytes, Tools.parseByte(qualities[i][3]));
                qualityExtras = Tools.appendByte(qualityExtras, Tools.parseByte(qualities[i][4]));
            }
        }
    }

    private static void clearConfig()
    {
        farmlandIds = null;
        farmlandSteps = null;
        cropIds = null;
        cropNames = null;
        cropTypes = null;
        cropPrices = null;
        cropUnitNames = null;
        cropIconNames = null;
        cropGrowMinutes = null;
        cropQualityRates = null;
        qualityIds = null;
        qualityNames = null;
        qualityValues = null;
        qualityBytes = null;
        qualityExtras = null;
    }

    public int getExpNeeded()
    {
        // Integer division pairs up levels: level 1 needs 15, levels 2 and 3 need 18, and level 5
        // needs 21.
        return farmLevel / 2 * 3 + 15;
    }

    public void setOwnerLevel(int v)
    {
        ownerLevel = v;
    }

    public void startGrowTimer(long remaining)
    {
        // Ignores non-positive times. It creates and registers the timer once, then restarts it on
        // later calls. The id is 1 when ownerLevel is positive and 2 otherwise, which
        // WaterCallback checks.
        if (remaining > 0L)
        {
            if (growTimer == null)
            {
                growTimer = new CountdownTimer(TimerManager.getInstance(), remaining, new WaterCallback(this));
                if (ownerLevel > 0)
                {
                    growTimer.setTimerId(1);
                }
                else
                {
                    growTimer.setTimerId(2);
                }

                TimerManager.getInstance().addTimer(growTimer);
            }
            else
            {
                growTimer.restart(remaining);
            }
        }
    }

    public static void notifyFarmEvents()
    {
        if (GameData.getInstance().roles != null && GameData.getInstance().roles[GameData.roleIndex] != null)
        {
            if (GameData.getInstance().roles[GameData.roleIndex].farm != null && GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10)
            {
                // The anima notice goes out when expCap is below 10 and no cooldown timer is
                // running. Its text and category (32 or 43) depend on whether a partner list
                // exists.
                if (GameData.getInstance().roles[GameData.roleIndex].farm.growTimer == null || GameData.getInstance().roles[GameData.roleIndex].farm.growTimer != null && GameData.getInstance().roles[GameData.roleIndex].farm.growTimer.isFinished())
                {
                    if (GameData.getInstance().partnerList != null)
                    {
                        NoticeCenter.getInstance().addNotice("仙草园注灵", "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，快去好友的仙草园注灵吧。", 32, GameData.getServerTime());
                    }
                    else
                    {
                        NoticeCenter.getInstance().addNotice("仙草园注灵", "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，可惜您还没有任何好友，赶紧去添加好友吧", 43, GameData.getServerTime());
                    }
                }
            }

            if (GameData.getInstance().roles[GameData.roleIndex].farm != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots != null)
            {
                byte i = 0;
                // Stops at the first plot whose crop is either ripe (state 1) with its timer
                // missing or finished, or in state 2, and highlights function 32.
                while (i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length)
                {
                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null)
                    {
                        if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getHarvestState() == 1)
                        {
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.partner == null || GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.partner != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.partner.isFinished())
                            {
                                FunctionMenu.getInstance().setFunctionSelected(32, true);
                                break;
                            }
                        }
                        else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getHarvestState() == 2)
                        {
                            FunctionMenu.getInstance().setFunctionSelected(32, true);
                            break;
                        }
                    }
                    ++i;
                }

                i = 0;
                // Also highlights function 32 for the first plot in state 1 that holds no crop.
                while (i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length)
                {
                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i] != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].state == 1 && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task == null)
                    {
                        FunctionMenu.getInstance().setFunctionSelected(32, true);
                        break;
                    }

                    ++i;
                }

                i = 0;
                // Posts a notice that crops were taken when a plot in state 2 holds a ripe crop
                // and has autoSteal set.
                while (i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length)
                {
                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i] != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].state == 2 && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getHarvestState() == 1 && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoSteal)
                    {
                        NoticeCenter.getInstance().addNotice("仙草园", "您<0xff9afc00>仙草园</>的作物被<0xffff0000>蹭取</>了，快去收获掉吧。", 32, GameData.getServerTime());
                        break;
                    }

                    ++i;
                }
            }
        }
    }

    public void bindOwner(Partner2 v)
    {
        owner = v;
        if (owner != null)
        {
            // ownerLevel receives the owner's role id, not a level.
            ownerLevel = owner.getRoleId();
        }
    }

    public void loadFarmInfo(JSONObject obj)
    {
        // A missing "farmlv" sets the level to 0.
        farmLevel = obj.optInt("farmlv");
        final JSONArray farmArr = obj.optJSONArray("farmarr");

        byte i = 0;
        while (farmArr != null && i < farmArr.length())
        {
            final JSONArray plot = farmArr.optJSONArray(i);
            if (plot != null)
            {
                // Element 0 of each plot array is matched against plot kinds. The first matching
                // plot parses the array, and arrays with no match are skipped.
                final int code = plot.optInt(0);
                byte j = 0;
                while (plots != null && j < plots.length)
                {
                    if (code == plots[j].getKind())
                    {
                        plots[j].parse(plot);
                        break;
                    }
                    ++j;
                }
            }
            ++i;
        }
    }

    public void loadPlots(JSONObject obj)
    {
        // Uses the same routing as loadFarmInfo but leaves farmLevel untouched.
        final JSONArray farmArr = obj.optJSONArray("farmarr");

        byte i = 0;
        while (farmArr != null && i < farmArr.length())
        {
            final JSONArray plot = farmArr.optJSONArray(i);
            if (plot != null)
            {
                final int code = plot.optInt(0);
                byte j = 0;
                while (plots != null && j < plots.length)
                {
                    if (code == plots[j].getKind())
                    {
                        plots[j].parse(plot);
                        break;
                    }
                    ++j;
                }
            }
            ++i;
        }
    }

    public int getCropStage(int farmland)
    {
        int i = 0;
        while (plots != null && i < plots.length)
        {
            // Returns the state of the plot with this kind, or -1 when no plot matches.
            if (plots[i] != null && farmland == plots[i].getKind())
            {
                return plots[i].getState();
            }
            ++i;
        }
        return -1;
    }

    public boolean hasStageTypeTwo(int farmland)
    {
        int i = 0;
        while (plots != null && i < plots.length)
        {
            if (plots[i] != null && farmland == plots[i].getKind())
            {
                final short[][] matrix = plots[i].getMatrix();
                int j = 0;
                while (matrix != null && j < matrix.length)
                {
                    // True when any row of the matching plot's matrix starts with 2.
                    if (matrix[j][0] == 2)
                    {
                        return true;
                    }
                    ++j;
                }
            }
            ++i;
        }
        return false;
    }

    public void addExp(int v)
    {
        // At most one level is gained per call, and leftover experience carries over. At level 1
        // with 10 exp, adding 10 gives 20; minus 15 leaves 5 at level 2. The panel is told the
        // level on every call.
        farmExp += v;
        if (farmExp >= getExpNeeded())
        {
            farmExp -= getExpNeeded();
            ++farmLevel;
        }
        ExchangeActivityPanel.reserved2(farmLevel);
    }
}
