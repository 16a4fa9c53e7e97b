/*
 * Holds one reward entry parsed by position from a server array as id, name, type, count, time and
 * state. Through Sized it reports time as its size, and the int cast keeps only the low 32 bits.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;

import com.eldato.util.Sized;

public class RewardInfo implements Sized
{
    final Faction faction;
    public int id;
    public String name;
    public int type;
    public int count;
    public long time;
    public int state;

    public RewardInfo(Faction me, JSONArray arr)
    {
        faction = me;
        if (arr != null)
        {
            id = arr.optInt(0);
            name = arr.optString(1);
            type = arr.optInt(2);
            count = arr.optInt(3);
            time = arr.optLong(4);
            state = arr.optInt(5);
        }
    }

    @Override
    public int size()
    {
        return (int)time;
    }
}
