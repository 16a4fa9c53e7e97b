/*
 * Computes one stat change from an int parameter row. params[0] controls negation, params[1]
 * selects the kind, and params[4] is a sprite id where 0 means none. From index 8 onward the row
 * holds triples of (source, stat index, amount). Kinds below 17 and kind 21 sum the triples, while
 * kinds 17 to 20 leave total at 0. sign ends as -1 or 0, depending on the kind and the sums.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.SpriteAnimation;

public class StatBonus
{
	public int kind;
	public int level;
	public int[] params;
	public BattleUnit owner;
	public BattleUnit target;
	public int total;
	public int bonusX;
	public int bonusY;
	public int bonusZ;
	public int bonusValue;
	public byte sign;
	public SpriteAnimation image;
	
	public StatBonus(BattleManager2 screen, int kind, int level, int[] params,
			BattleUnit attacker, BattleUnit defender, boolean keepSign)
	{
		this.kind = kind;
		this.level = level;
		this.params = params;
		if(params[4] != 0)
		{
			this.image = BattleManager2.loadSkillEffectImage(params[4]);
		}
		this.owner = attacker;
		this.target = defender;
		if(params[1] < 17 || params[1] == 21)
		{
			// The bound stops before a triple that would run past the end, so a row of length 11
			// has one triple at 8. Sources are: 0 adds calculateAbsoluteDamage, 1 adds a percent
			// of an attacker stat, 2 adds a constant, and 3 adds a percent of a defender stat. For
			// example, triple (1, 3, 50) with attacker stat 3 at 200 adds 200*50/100 = 100, and
			// the integer division truncates toward zero.
			for(int i=8; i<params.length-2; i+=3)
			{
				if(params[i] == 0)
				{
					total += screen.calculateAbsoluteDamage(attacker, defender, params[i + 2], attacker.baseValue);
				}
				else if(params[i] == 1)
				{
					if(params[1] != 21)
					{
						total += attacker.getStat(params[i+1])*params[i + 2] / 100;
					}
					else
					{
						// For kind 21, stat-scaled amounts go to stats 2, 4 and 6 as bonusX,
						// bonusY and bonusZ, and the stat index in the triple is not read.
						bonusX += attacker.getStat(2)*params[i + 2] / 100;
						bonusY += attacker.getStat(4)*params[i + 2] / 100;
						bonusZ += attacker.getStat(6)*params[i + 2] / 100;
					}
				}
				else if(params[i] == 2)
				{
					total += params[i + 2];
				}
				else if(params[i] == 3)
				{
					if(params[1] != 21)
					{
						total += defender.getStat(params[i+1])*params[i + 2] / 100;
					}
					else
					{
						bonusX += defender.getStat(2)*params[i + 2] / 100;
						bonusY += defender.getStat(4)*params[i + 2] / 100;
						bonusZ += defender.getStat(6)*params[i + 2] / 100;
					}
				}
			}
			// params[0] == 1 negates total unless keepSign is set; bonusX, bonusY and bonusZ are
			// never negated here.
			if(params[0] == 1)
			{
				if(!keepSign)
				{
					total = -total;
				}
			}
		}
		if(params[1] < 17)
		{
			this.sign = total >= 0 ? (byte)0 : (byte)-1;
		}
		else if(params[1] == 21)
		{
			// Kind 21 counts as negative only when total and all three bonuses are below zero.
			this.sign = total < 0&&bonusX < 0&&bonusY < 0&&bonusZ < 0 ? (byte)-1 : (byte)0;
		}
		else if(params[1] == 19)
		{
			this.sign = 0;
		}
		else if(params[1] == 17 || params[1] == 18 || params[1] == 20)
		{
			this.sign = -1;
		}
	}
}
