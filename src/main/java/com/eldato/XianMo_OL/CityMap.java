/*
 * Loads the city table lazily into two parallel static arrays, where index i of cityNums and
 * cityTypes describes the same row.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

/**
 * 大地图上的城市表：城市编号和城市类型（类型2的城市有精英副本），读自/data/bigmap.txt的city表。
 */
public class CityMap
{
	private static final String logTag = CityMap.class.getSimpleName() + " ";

	/** 城市编号，city表第1列 */
	public static int[] cityNums;
	/** 城市类型，city表第4列 */
	public static int[] cityTypes;

	/** 读取城市表，已读过时不再读 */
	public static void loadData() {
		// A null cityNums means not yet loaded; an empty or failed read leaves it null, so the
		// next call reads again.
		if (cityNums == null) {
			String[][] out_paras = Tools.parseStringTable(Tools.readTextResource("/data/bigmap.txt"), "city:", "cityEnd", null, "\t");
			for (int i = 0; out_paras != null && i < out_paras.length; i++) {
				cityNums = Tools.appendInt(cityNums, Tools.parseInt(out_paras[i][0]));
				cityTypes = Tools.appendInt(cityTypes, Tools.parseInt(out_paras[i][3]));
			}
			if (cityNums == null) {
				DebugLog.logCall(logTag, "loadData", "读取城市表失败，数据为空！");
			}
		}
	}
}
