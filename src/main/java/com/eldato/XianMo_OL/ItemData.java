/*
 * Builds a skill from the row of BattleManager2.skillTable whose column 0 equals id. Column 3 is
 * parsed into skill rows, where "0" means none, and column 4 into effect rows. The first row of
 * each table is split off as firstSkillIds or firstEffectIds. Its value at index 2 picks the
 * sprite loaded through loadSkillEffectImage, and the remaining rows stay in skillRows and
 * effectRows.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.SpriteAnimation;
import com.eldato.util.Tools;

public class ItemData
{
	public int id;
	public String name;
	public int type;
	public int[] firstSkillIds;
	public int[][] skillRows;
	public int[] firstEffectIds;
	public int[][] effectRows;
	public String description;
	public SpriteAnimation effectImage;
	public SpriteAnimation firstSkillImage;
	
	public ItemData(int id)
	{
		for(int i=0; i<BattleManager2.skillTable.length; ++i)
		{
			if(Tools.parseInt(BattleManager2.skillTable[i][0]) != id)
			{
				continue;
			}
			this.id = Tools.parseInt(BattleManager2.skillTable[i][0]);
			this.name = BattleManager2.skillTable[i][1];
			this.type = Tools.parseInt(BattleManager2.skillTable[i][2]);
			if(!BattleManager2.skillTable[i][3].equals("0"))
			{
				skillRows = Tools.splitToIntTable(BattleManager2.skillTable[i][3], "|", ",");
			}
			this.effectRows = Tools.splitToIntTable(BattleManager2.skillTable[i][4], "|", ",");
			
			description = BattleManager2.skillTable[i][5];
			break;
		}
		if(skillRows != null)
		{
			firstSkillIds = skillRows[0];
			skillRows = Tools.removeIntRow(skillRows, 0);
			
			firstSkillImage = BattleManager2.loadSkillEffectImage(firstSkillIds[2]);
		}
		// Column 4 has no "0" case, so a matched skill needs at least one effect row with three or
		// more values.
		firstEffectIds = effectRows[0];
		effectRows = Tools.removeIntRow(effectRows, 0);
		
		effectImage = BattleManager2.loadSkillEffectImage(firstEffectIds[2]);
	}
}
