/*
 * Builds one battle log entry and, while it is constructed, picks a random description template
 * for its battle type and factor from the shared tables GameContext2.descKeys and descTexts.
 * findIndices collects the key rows whose first two values match, countMatches turns them into a
 * count of variants, and lookupDesc fetches the text whose three-value key adds the chosen variant
 * number. The placeholders (1), (2) and (3) are then replaced with the team name, win count and
 * adjusted floor. Apart from the getters, everything runs once, inside the constructor.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;

class BattleRecord
{
	private int battleType;
	/**
	 * 战斗描述
	 */
	private String battleDesc;
	/**
	 * 战斗记录ID
	 */
	private long battleLogId;
	/**
	 * 队伍名称
	 */
	private String teamName;
	/**
	 * 层数
	 */
	private int floor;
	/**
	 * 连续胜利次数
	 */
	private int winCount;
	/**
	 * 为 2 时描述中的层数加一，为 1 时减一
	 */
	private int factor;

	final GameContext2 owner;

	/**
	 * The fields are assigned before buildBattleDesc runs because it reads teamName, winCount and
	 * floor to fill the placeholders.
	 */
	public BattleRecord(GameContext2 owner, int battleType, long battleLogId,
			String teamName, int floor, int winCount, int factor)
	{
		super();
		this.owner = owner;
		
		this.battleLogId = battleLogId;
		this.teamName = teamName;
		this.floor = floor;
		this.winCount = winCount;
		this.factor = factor;
		this.battleType = battleType;

		DebugLog.logVerbose(GameContext2.TAG, "====================================开始");
		DebugLog.logVerbose(GameContext2.TAG, "==>long_batLogId:" + battleLogId+ "==>str_teamName:"+teamName+"==>int_floor:"+floor+"==>int_winCount:"+winCount);

		buildBattleDesc(battleType,factor);
		
		DebugLog.logVerbose(GameContext2.TAG, "====================================结束");
	}

	/**
	 * 按战斗类型和 factor 随机选取一条战斗描述并替换其中的占位符
	 */
	private void buildBattleDesc(int battleTypeIndex, int factor)
	{
		// If no template matches, battleDesc is left null rather than set to an empty string.
		int intArr_index[] = null;
		int int_amount = 0;

		int intArr_factor[] = new int[2];
		intArr_factor[0] = battleTypeIndex;
		intArr_factor[1] = factor;
		DebugLog.printInts(intArr_factor, "intArr_factor");

		// 匹配的描述的【对应索引】记录数组
		intArr_index = findIndices(intArr_factor);
		DebugLog.printInts(intArr_index, "intArr_index");

		// Only matched rows that also have an entry in descTexts are counted, so the random
		// variant number stays within texts that exist.
		int_amount = countMatches(intArr_index);
		DebugLog.logVerbose(GameContext2.TAG ,"这种的数量："+ int_amount);

		// 随机描述
		if (int_amount > 0)
		{
			// The random number becomes the third key value, so variants are looked up by number
			// rather than by row position.
			int randomIndex = CommonUtils.randomInt(1,int_amount);
			
			DebugLog.logVerbose(GameContext2.TAG, "随机的编号："+randomIndex);

			battleDesc = lookupDesc(new int[]{battleTypeIndex,factor,randomIndex});

			DebugLog.logVerbose(GameContext2.TAG, "==>str_battledes:"+battleDesc);
			
			battleDesc = Tools
					.replaceAllLiteral(battleDesc, "(1)",teamName);

			battleDesc = Tools
					.replaceAllLiteral(battleDesc, "(2)", winCount + "");

			// The floor is shifted only for factor 1 or 2, so any other factor prints the stored
			// floor. For example, floor 5 with factor 2 shows 6, and with factor 1 shows 4.
			int int_destFloor = floor;

			if (factor == 2)
			{
				int_destFloor = int_destFloor + 1;
			}
			else if (factor == 1) {
				int_destFloor = int_destFloor - 1;
			}

			battleDesc = Tools.replaceAllLiteral(battleDesc, "(3)", int_destFloor + "");
		}
	}
	
	/**
	 * @param anyKeyPattern 要匹配的数组
	 * @return 返回查询出的【全部展开对应索引】记录数组
	 */
	private int[] findIndices(int[] anyKeyPattern)
	{
		// Gives null for a null pattern or one whose length is not 2, and also when no row
		// matches; countMatches treats null as zero.
		int[] keyPattern = null;
		
		if (anyKeyPattern != null && anyKeyPattern.length == 2)
		{
			keyPattern = anyKeyPattern;
		}
		
		if (keyPattern == null)
			return null;

		int[] intResult = null;

		for (int row = 0; GameContext2.descKeys != null && row < GameContext2.descKeys.length; row++)
		{
			int[] currentKey;
			currentKey = GameContext2.descKeys[row];

			// Key rows may be longer than two values, and only their first two are compared, so
			// rows of every variant number for the pair are collected.
			if (currentKey != null && currentKey.length > 1
					&& keyPattern[0] == currentKey[0]
					&& keyPattern[1] == currentKey[1])
			{
				intResult = CommonUtils.appendInt(intResult, row);
			}
		}

		return intResult;
	}
	
	/**
	 * @param anyTest
	 *            要查询的索引数组
	 * @return 返回匹配的次数
	 */
	private int countMatches(int[] anyTest)
	{
		// For each descTexts position, counts one if it appears anywhere in anyTest. The break
		// keeps a repeated index from being counted twice.
		int count = 0;

		if (anyTest != null)
		{

			for (int colume = 0; GameContext2.descTexts != null
					&& colume < GameContext2.descTexts.length; colume++)
			{
				for (int i = 0; anyTest != null && i < anyTest.length; i++)
				{
					if (colume == anyTest[i])
					{
						count++;
						break;
					}
				}
			}
		}

		return count;
	}
	
	/**
	 * @param keyPattern
	 *            要查询的数组
	 * @return 返回查询出的战斗描述信息
	 */
	private String lookupDesc(int[] keyPattern)
	{
		if (keyPattern != null && keyPattern.length==3) {

			int keyMatch = -1;
			// The loop stops at the first row whose full three-value key matches, so the earliest
			// duplicate key wins.
			for (int row = 0; GameContext2.descKeys != null
					&& row < GameContext2.descKeys.length && keyMatch==-1; row++)
			{
				int[] currentKey;
				currentKey = GameContext2.descKeys[row];
	
				if (currentKey != null
						&& currentKey.length == 3
						&& keyPattern[0] == currentKey[0]
						&& keyPattern[1] == currentKey[1] 
						&& keyPattern[2] == currentKey[2]) {
					
					keyMatch = row;
					
				}
	
			}
	
	
			// The matched key row is used directly as the index into descTexts; both tables must
			// be aligned row for row.
			if (keyMatch >= 0 && keyMatch < GameContext2.descTexts.length) {
	
							return GameContext2.descTexts[keyMatch];
			}
		}

		return "";
	}

	public int getBattleType()
	{
		return battleType;
	}

	public String getBattleDesc()
	{
		return battleDesc;
	}

	public long getBattleLogId()
	{
		return battleLogId;
	}

	public String getTeamName()
	{
		return teamName;
	}

	public int getFloor()
	{
		return floor;
	}

	public int getWinCount()
	{
		return winCount;
	}

	public int getFactor()
	{
		return factor;
	}
}
