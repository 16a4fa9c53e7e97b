package com.eldato.XianMo_OL;

import org.json.JSONArray;

import com.eldato.util.Sized;

public class FarmStatus implements Sized
{
    final Faction faction;
    public int id;
    public long time;
    public String name;
    public int level;
    public int rank;
    public int kind;
    public boolean online;
    public int points;
    public int amount;
    public boolean flagged;
    public int count;
    public int total;
    public int score;
    public int state;
    public int mark;

    public FarmStatus(Faction me)
    {
        faction = me;
    }

    /**
     * Reads a positional row. Rows with fewer than 14 entries leave every field at its default. A
     * row of exactly 14 entries gives mark 0 through optInt.
     */
    public FarmStatus(Faction me, JSONArray arr)
    {
        faction = me;
        if (arr != null && arr.length() >= 14)
        {
            id = arr.optInt(0);
            time = arr.optLong(1);
            name = arr.optString(2);
            level = arr.optInt(3);
            rank = arr.optInt(4);
            kind = arr.optInt(5);
            online = arr.optInt(6) == 1;
            points = arr.optInt(7);
            amount = arr.optInt(8);
            flagged = arr.optInt(9) == 1;
            count = arr.optInt(10);
            total = arr.optInt(11);
            score = arr.optInt(12);
            state = arr.optInt(13);
            mark = arr.optInt(14);
        }
    }

    // sort key combining rank, the flag and points
    @Override
    public int size()
    {
        // Rank outweighs the online bonus, which outweighs points. For example, rank 2, online,
        // with 500 points gives 2000000000 + 100000000 + 500 = 2100000500. Keys past the int
        // range are capped at its limits.
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE,
                rank * 1000000000L + points + (online ? 100000000L : 0L)));
    }
}
