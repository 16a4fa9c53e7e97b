/*
 * Parses the "secretshop:" section of /data/shop.txt into groups, each covering an inclusive range
 * of IDs and holding six tables. load parses the file only while minIds is null, so later calls
 * keep the first result. The getters return nothing useful until load has run. Each getter maps an
 * ID to its group through findGroup, then returns either that group's stored table or the first
 * column of it.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

public class ShopItemTable {

	private static final String logTag = ShopItemTable.class.getSimpleName() + " ";

	/** 秘密商店信息 */
	private static int[] minIds; // ID下限
	/**
	 * minIds and maxIds come from columns 0 and 1 and bound each group inclusively.
	 */
	private static int[] maxIds; // ID上限
	/**
	 * itemIds through refreshRates come from columns 2 to 7, each split into "|"-separated entries
	 * of comma-separated ints.
	 */
	private static int[][][] itemIds;
	private static int[][][] itemRates;
	private static int[][][] priceIds;
	private static int[][][] priceRates;
	private static int[][][] refreshIds;
	private static int[][][] refreshRates;

	/** 查询ID所在的秘密商店组 */
	public static int findGroup(int id) {
		// Returns the first group whose range contains id, so overlapping ranges resolve to the
		// earlier row; it returns -1 when nothing matches or before load has run.
		byte group = -1;
		for (byte i = 0; minIds != null && i < minIds.length; i++) {
			if ((id >= minIds[i]) && (id <= maxIds[i])) {
				group = i;
				break;
			}
		}
		return group;
	}

	/** 加载秘密商店资料表 */
	public static void load() {
		if (minIds == null) {
			String[][] rows = Tools.parseStringTable(Tools
					.readTextResource("/data/shop.txt"), "secretshop:", "end",
					null, "\t");
			// Resets every table so that the appendInt calls below start from null.
			clear();
			if (rows != null) {
				itemIds = new int[rows.length][][];
				itemRates = new int[rows.length][][];
				priceIds = new int[rows.length][][];
				priceRates = new int[rows.length][][];
				refreshIds = new int[rows.length][][];
				refreshRates = new int[rows.length][][];
				for (byte i = 0; i < rows.length; i++) {
					minIds = Tools.appendInt(minIds, Tools.parseInt(rows[i][0]));
					maxIds = Tools.appendInt(maxIds, Tools.parseInt(rows[i][1]));
					itemIds[i] = Tools.splitToIntTable(rows[i][2], "|", ",");
					itemRates[i] = Tools
							.splitToIntTable(rows[i][3], "|", ",");
					priceIds[i] = Tools
							.splitToIntTable(rows[i][4], "|", ",");
					priceRates[i] = Tools.splitToIntTable(rows[i][5], "|",
							",");
					refreshIds[i] = Tools.splitToIntTable(rows[i][6], "|",
							",");
					refreshRates[i] = Tools.splitToIntTable(rows[i][7], "|",
							",");
				}
			}
		}
	}

	/** 从内存中移除秘密商店 */
	private static void clear() {
		minIds = null;
		maxIds = null;
		itemIds = null;
		itemRates = null;
		priceIds = null;
		priceRates = null;
		refreshIds = null;
		refreshRates = null;
	}

	/** 返回该商店的物品ID */
	public static int[] getItemIds(int id) {
		// Collects element 0 of each entry in the group. Example: entries {{5,1},{8,2}} yield
		// {5,8}. The method returns null when no group matches.
		int index = findGroup(id);
		int[] result = null;
		if (index >= 0 && index < itemIds.length) {
			for (int i = 0; i < itemIds[index].length; i++) {
				result = CommonUtils.appendInt(result, itemIds[index][i][0]);
			}
			return result;
		}
		return null;
	}

	public static int[] getPriceIds(int id) {
		int index = findGroup(id);
		int[] result = null;
		if (index >= 0 && index < priceIds.length) {
			for (int i = 0; i < priceIds[index].length; i++) {
				result = CommonUtils.appendInt(result, priceIds[index][i][0]);
			}
			return result;
		}
		return null;
	}

	/**
	 * The group's stored array is returned directly, so changes made by the caller alter the
	 * table; this also applies to getRefreshIds and getRefreshRates.
	 */
	public static int[][] getPriceRates(int id) {
		int index = findGroup(id);
		int[][] result = null;
		if (index >= 0) {
			result = priceRates[index];
		}
		return result;
	}

	public static int[][] getRefreshIds(int id) {
		int index = findGroup(id);
		int[][] result = null;
		if (index >= 0) {
			result = refreshIds[index];
		}
		return result;
	}

	public static int[][] getRefreshRates(int id) {
		int index = findGroup(id);
		int[][] result = null;
		if (index >= 0) {
			result = refreshRates[index];
		}
		return result;
	}
}
