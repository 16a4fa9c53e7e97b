/*
 * Immutable ranking row: the constructor sets the owner and five values once, and every field is
 * final, so a changed ranking needs new entries.
 */
package com.eldato.UI;

/**
 * 天梯连斗排行的一行：SuperBattle重新打开时用它重建排行榜（KillRankingItem），各字段按KillRankingItem构造参数的顺序保存。
 */
class RankEntry {
	final SuperBattle owner;
	/** 玩家编号 */
	final int a;
	/** 英雄类型（头像） */
	final int b;
	/** 玩家等级 */
	final int c;
	/** 玩家名字 */
	final String d;
	/** 杀的人数 */
	final int e;

	RankEntry(SuperBattle owner, int id, int level, int count, String name, int kills) {
		this.owner = owner;
		this.a = id;
		this.b = level;
		this.c = count;
		this.d = name;
		this.e = kills;
	}
}
