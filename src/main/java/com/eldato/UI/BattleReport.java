/*
 * Stores one ladder battle record as final values; the constructor keeps each argument unchanged,
 * with no checks, so any result code or a null name stays as given.
 */
package com.eldato.UI;

/**
 * 天梯的一条战斗记录：SuperBattle重新打开时用它重建战斗日志（BattleRecordItem），各字段按BattleRecordItem构造参数的顺序保存。
 */
class BattleReport {
	final SuperBattle owner;
	/** 战斗时间 */
	final long a;
	/** 战斗结果：1胜，2负 */
	final int b;
	/** 对手名字 */
	final String c;
	/** 这场之后的连胜场次 */
	final int d;
	/** 获得的声望 */
	final int e;
	/** 获得的银两 */
	final int f;
	/** 战斗编号 */
	final int g;

	/**
	 * Arguments fill the fields in order, time into a through pk into g; reordering them would
	 * shift the BattleRecordItem fields they are rebuilt into.
	 */
	BattleReport(SuperBattle owner, long time, int result, String name, int winStreak, int reputation, int money, int pk) {
		this.owner = owner;
		this.a = time;
		this.b = result;
		this.c = name;
		this.d = winStreak;
		this.e = reputation;
		this.f = money;
		this.g = pk;
	}
}
