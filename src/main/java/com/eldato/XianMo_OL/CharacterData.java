/*
 * Holds one combatant's battle stats and converts them between three forms. The first is a row of
 * a string table, matched by the number in column 0. The second is a positional JSONArray that
 * toJsonArray writes and fromJsonArray reads back at the same indices. The third is a readable
 * text line built by appendDescription. The JSON pair carries uid, number, name, profession and
 * the numeric stats, but not maxHp, level, skillName, isNpc, isBoss or equipIds.
 */
package com.eldato.XianMo_OL;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.util.Tools;

public class CharacterData
{
	public String uid;
	
	public int number;
	public String name;
	public boolean isNpc;
	public boolean isBoss;
	
	public byte profession;
	/**
	 * None of the constructors assign it, so it stays 16 unless a caller changes it.
	 */
	public int level = 16;
	public String skillName;
	
	public int hp;
	public int maxHp;
	public int force;
	
	// special attribute
	public int skill;
	public int magic;
	public int speed;
	public int mom;
	public int crit;
	public int tough;
	public int hit;
	public int dodge;
	public int destroy;
	public int blocking;
	public int kill;
	public int skillNum;
	
	// normal attack attribute
	public int commonAtk;
	public int commonDef;
	
	// skill attack attribute
	public int skillAtk;
	public int skillDef;
	// magic attack attribute
	public int magicAtk;
	public int magicDef;
	public int magicDef2;
	
	public int currentHp;
	
	/**
	 * Stays null when the table's equipment column is "0".
	 */
	public int[][] equipIds;
	
	public CharacterData()
	{
		
	}
	
	/**
	 * Looks the number up in BattleManager2.monsterTable.
	 */
	public CharacterData(int n)
	{
		this(BattleManager2.monsterTable, n);
	}
	
	/**
	 * Scans rows in order, fills fields from the first row whose column 0 parses to number, then
	 * stops. A null table or no matching row leaves every field at its default, with level 16 and
	 * strings null. A matching row needs at least 28 columns, indices 0 to 27.
	 */
	public CharacterData(String[][] players, int number)
	{
		for(int i=0; players != null && i<players.length; ++i)
		{
			if(Tools.parseInt(players[i][0]) != number)
			{
				continue;
			}
			this.number = Tools.parseInt(players[i][0]);
			this.name = players[i][1];
			this.profession = Tools.parseByte(players[i][2]);
			this.skillName = players[i][3];
			this.isNpc = Tools.isOneString(players[i][4]);
			this.hp = Tools.parseInt(players[i][5]);
			this.maxHp = Tools.parseInt(players[i][6]);
			this.force = Tools.parseInt(players[i][7]);
			this.currentHp = this.force;
			this.skill = Tools.parseInt(players[i][8]);
			this.magic = Tools.parseInt(players[i][9]);
			this.speed = Tools.parseInt(players[i][10]);
			this.mom = Tools.parseInt(players[i][11]);
			this.crit = Tools.parseInt(players[i][12]);
			this.destroy = Tools.parseInt(players[i][13]);
			this.kill = Tools.parseInt(players[i][14]);
			this.skillNum = Tools.parseInt(players[i][15]);
			this.commonAtk = Tools.parseInt(players[i][16]);
			this.commonDef = Tools.parseInt(players[i][17]);
			this.skillAtk = Tools.parseInt(players[i][18]);
			this.tough = Tools.parseInt(players[i][19]);
			this.hit = Tools.parseInt(players[i][20]);
			this.dodge = Tools.parseInt(players[i][21]);
			this.blocking = Tools.parseInt(players[i][22]);
			this.skillDef = Tools.parseInt(players[i][23]);
			this.magicAtk = Tools.parseInt(players[i][24]);
			this.magicDef = Tools.parseInt(players[i][25]);
			this.magicDef2 = Tools.parseInt(players[i][26]);
			// Column 27 equal to "0" means no equipment and leaves equipIds null; any other value
			// goes to Tools.splitToIntTable with "|" and "," as separators.
			if(!players[i][27].equals("0"))
			{
				this.equipIds = Tools.splitToIntTable(players[i][27], "|", ",");
			}
			break;
		}
	}
	
	/**
	 * Appends element 0 through optString, which yields an empty string when absent, with no
	 * separator after it. It then appends labelled values for indices 1 to 25, reading level at 4
	 * and maxHp at 6. get throws JSONException if any of indices 1 to 25 is missing.
	 */
	public static void appendDescription(JSONArray array, StringBuffer buffer) throws JSONException
	{
		buffer.append(array.optString(0));
		buffer.append("number:"+array.get(1)+" ");
		buffer.append("name:"+array.get(2)+" ");
		buffer.append("prof:"+array.get(3)+" ");
		buffer.append("level:"+array.get(4)+" ");
		buffer.append("hp:"+array.get(5)+" ");
		buffer.append("maxHp:"+array.get(6)+" ");
		buffer.append("force:"+array.get(7)+" ");
		buffer.append("skill:"+array.get(8)+" ");
		buffer.append("magic:"+array.get(9)+" ");
		buffer.append("speed:"+array.get(10)+" ");
		buffer.append("mom:"+array.get(11)+" ");
		buffer.append("crit:"+array.get(12)+" ");
		buffer.append("tough:"+array.get(13)+" ");
		buffer.append("hit:"+array.get(14)+" ");
		buffer.append("dodge:"+array.get(15)+" ");
		buffer.append("destroy:"+array.get(16)+" ");
		buffer.append("blocking:"+array.get(17)+" ");
		buffer.append("kill:"+array.get(18)+" ");
		buffer.append("skillNum:"+array.get(19)+" ");
		buffer.append("commonAtk:"+array.get(20)+" ");
		buffer.append("commonDef:"+array.get(21)+" ");
		buffer.append("skillAtk:"+array.get(22)+" ");
		buffer.append("skillDef:"+array.get(23)+" ");
		buffer.append("magicAtk:"+array.get(24)+" ");
		buffer.append("magicDef:"+array.get(25)+" ");
	}
	
	/**
	 * Writes 26 values at fixed indices 0 to 25, and fromJsonArray reads the same positions.
	 * Adding or reordering a field needs the same change in both methods.
	 */
	public JSONArray toJsonArray()
	{
		JSONArray array = new JSONArray();
		array.put(uid);
		array.put(number);
		array.put(name);
		array.put(profession);
		array.put(hp);
		array.put(currentHp);
		array.put(force);
		array.put(skill);
		array.put(magic);
		array.put(speed);
		array.put(mom);
		array.put(crit);
		array.put(tough);
		array.put(hit);
		array.put(dodge);
		array.put(blocking);
		array.put(skillDef);
		array.put(magicAtk);
		array.put(magicDef);
		array.put(magicDef2);
		array.put(destroy);
		array.put(kill);
		array.put(skillNum);
		array.put(commonAtk);
		array.put(commonDef);
		array.put(skillAtk);
		return array;
	}
	
	/**
	 * Uses opt getters, so a missing entry yields 0 for numbers and an empty string for uid and
	 * name instead of throwing. profession is narrowed to a byte that keeps only the low 8 bits,
	 * so 300 becomes 44.
	 */
	public void fromJsonArray(JSONArray array)
	{
		this.uid = array.optString(0);
		this.number = array.optInt(1);
		this.name = array.optString(2);
		this.profession = (byte)array.optInt(3);
		this.hp = array.optInt(4);
		this.currentHp = array.optInt(5);
		this.force = array.optInt(6);
		this.skill = array.optInt(7);
		this.magic = array.optInt(8);
		this.speed = array.optInt(9);
		this.mom = array.optInt(10);
		this.crit = array.optInt(11);
		this.tough = array.optInt(12);
		this.hit = array.optInt(13);
		this.dodge = array.optInt(14);
		this.blocking = array.optInt(15);
		this.skillDef = array.optInt(16);
		this.magicAtk = array.optInt(17);
		this.magicDef = array.optInt(18);
		this.magicDef2 = array.optInt(19);
		this.destroy = array.optInt(20);
		this.kill = array.optInt(21);
		this.skillNum = array.optInt(22);
		this.commonAtk = array.optInt(23);
		this.commonDef = array.optInt(24);
		this.skillAtk = array.optInt(25);
	}
}
