/*
 * Parses the shop tables from /data/shop.txt into static arrays and answers lookups and paging
 * over them. loadShop fills shopIds, shopCities, shopItems and shopLimits from the "shop:"
 * section, and the secret* arrays from the "secretshop:" section, with each row split on tabs.
 * Every call replaces the arrays, and every Shop constructor calls it, so all instances share one
 * copy. findCityOf maps a shop ID to the row whose ID list contains it. findEquipIndex and
 * findItemSlot then search that row's equipment list or item entries. buildPage cuts a row into
 * pages of GoodsItem objects.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

public class Shop {

	private static final String logTag = Shop.class.getSimpleName() + " ";

	/** 商店信息 */
	public static int[] shopIds; // 商店ID表
	/**
	 * Row i holds the comma-separated shop IDs from column 1; findCityOf returns the row index
	 * where a shop ID appears.
	 */
	public static int[][] shopCities; // 每个商店位于的区域城市
	/**
	 * Column 2 holds "|"-separated entries, each a comma list; findItemSlot matches elements 0 and
	 * 1, and buildPage passes elements 0, 1 and 2 to InventoryItem.
	 */
	public static int[][][] shopItems; // 每个商店的物品列表
	/**
	 * Column 3 holds the comma-separated equipment IDs that findEquipIndex searches and buildPage
	 * turns into Equip objects.
	 */
	public static int[][] shopLimits; // 每个商店的装备ID

	/** 秘密商店信息 */
	public static int[] secretIds;
	/**
	 * secretQualities, secretCities and secretItems come from columns 1, 2 and 3 of the
	 * "secretshop:" rows, in the same order as secretIds.
	 */
	public static int[] secretQualities;
	public static int[][] secretCities;
	public static int[][] secretItems;

	/**
	 * Every construction reparses the resource and replaces all static tables.
	 */
	public Shop() {
		// 加载商店
		loadShop();
	}

	/** 返回所求的商店ID位于的城市 */
	public static int findCityOf(int shopId) {
		// The scan does not stop at a match, so if an ID appears in several rows, the last such
		// row wins; the method returns -1 when no row contains it.
		int city = -1;
		for (int i = 0; i < shopCities.length; i++) {
			for (int j = 0; j < shopCities[i].length; j++) {
				city = (shopId == shopCities[i][j]) ? i : city;
			}
		}
		return city;
	}

	/** 查找商店中指定装备的索引位置编号 */
	public static int findEquipIndex(int shopId, int equipId) {
		// Returns the position of the first matching equipment ID in the row found for the shop,
		// or -1 if the shop is unknown, its row index is outside shopLimits, or the ID is absent.
		int city = findCityOf(shopId);
		DebugLog.print(logTag + "返回对应的城市索引：" + city);
		int index = -1;
		if (city != -1 && city < shopLimits.length) {
			for (int i = 0; shopLimits[city] != null
					&& i < shopLimits[city].length; i++) {
				if (equipId == shopLimits[city][i]) {
					index = i;
					break;
				}
			}
		}
		DebugLog.print(logTag + "返回对应的装备索引：" + index);
		return index;
	}

	/** 查找商店中指定物品的索引位置编号 */
	public static int findItemSlot(int shopId, int specificId, int itemId) {
		// An entry matches only when element 0 equals itemId and element 1 equals specificId; the
		// first such position is returned.
		int city = findCityOf(shopId);
		if (city != -1 && city < shopItems.length) {
			for (int i = 0; shopItems[city] != null
					&& i < shopItems[city].length; i++) {
				if (itemId == shopItems[city][i][0]) {
					if (specificId == shopItems[city][i][1]) {
						return i;
					}
				}
			}
		}
		DebugLog.print(logTag + "返回对应的装备索引：" + -1);
		return -1;
	}

	/** 加载资讯表，分析供应商店、贩卖装备与物品 */
	public static void loadShop() {
		// Both tables start null, so the condition below holds on every call and the resource is
		// read and parsed each time.
		String planning = null;
		String[][] shops = null;
		String[][] secrets = null;
		if ((shops == null) || (secrets == null)) {
			planning = Tools.readTextResource("/data/shop.txt");
			shops = Tools.parseStringTable(planning, "shop:", "end", (String) null,
					"\t");
			secrets = Tools.parseStringTable(planning, "secretshop:", "end",
					(String) null, "\t");
		}

		if (shops != null) {
			// 加载一般商店资料
			shopCities = new int[shops.length][];
			shopItems = new int[shops.length][][];
			shopLimits = new int[shops.length][];
			// shopIds is reset so that appendInt builds the list from scratch rather than
			// extending a previous load.
			shopIds = null;
			for (byte i = 0; i < shops.length; i++) {
				// 加载商店资料（ID，城市，出售物品）
				shopIds = Tools.appendInt(shopIds, Tools.parseInt(shops[i][0]));
				shopCities[i] = Tools.splitToInts(shops[i][1], ",");
				shopItems[i] = Tools.splitToIntTable(shops[i][2], "|", ",");
				shopLimits[i] = Tools.splitToInts(shops[i][3], ",");
			}
		}

		if (secrets != null) {
			// 加载秘密商店资料
			secretCities = new int[secrets.length][];
			secretItems = new int[secrets.length][];
			secretIds = null;
			secretQualities = null;
			for (byte i = 0; i < secrets.length; i++) {
				secretIds = Tools
						.appendInt(secretIds, Tools.parseInt(secrets[i][0]));
				secretQualities = Tools.appendInt(secretQualities, Tools
						.parseInt(secrets[i][1]));
				secretCities[i] = Tools.splitToInts(secrets[i][2], ",");
				secretItems[i] = Tools.splitToInts(secrets[i][3], ",");
			}
		}
	}

	/** 建立商店清单 */
	public GoodsItem[] buildPage(int offsetX, int nObjsPerPage, int state,
			int offsetY, int shopId) {
		// offsetX is the total entry count, state is the zero-based page, offsetY is the row
		// index, and shopId selects equipment (10) or items (9). Example: offsetX 23, nObjsPerPage
		// 10, state 2 gives offset 20 and length 3, so the last three entries are copied. Any
		// other shopId value returns null.
		GoodsItem[] objs = null;
		int offset = nObjsPerPage * state;
		int length = offsetX - state * nObjsPerPage;

		if (shopId == 10) { // 商店装备
			int[] _items = length >= nObjsPerPage ? new int[nObjsPerPage]
					: new int[length];
			System.arraycopy(getShopLimits(offsetY), offset, _items, 0,
					_items.length);
			// 创建商店组件
			objs = null;
			if (_items != null) {
				objs = new GoodsItem[_items.length];
				for (byte i = 0; i < _items.length; i++) {
					objs[i] = new Equip(_items[i], Equip.typeNormal);
				}
			}
		} else if (shopId == 9) { // 商店物品
			int[][] _items = length >= nObjsPerPage ? new int[nObjsPerPage][]
					: new int[length][];
			System.arraycopy(getShopItems(offsetY), offset, _items, 0,
					_items.length);
			objs = null;
			if (_items != null) {
				objs = new GoodsItem[_items.length];
				for (byte i = 0; i < _items.length; i++) {
					objs[i] = new InventoryItem(_items[i][0], _items[i][1], _items[i][2]);
				}
			}
		}
		return objs;
	}

	/** 计算该商店提供的物品数量 */
	public int countItems(int shopId, int shopLib) {
		// shopId here is a row index, and shopLib uses the same 10/9 codes as buildPage; any other
		// code yields 0.
		int itemsCount = 0;
		if (shopLib == 10) { // 商店装备
			itemsCount = getShopLimits(shopId).length;
		} else if (shopLib == 9) { // 商店物品
			itemsCount = getShopItems(shopId).length;
		}
		return itemsCount;
	}

	/**
	 * The row array itself is returned, and the index is not range-checked.
	 */
	public int[][] getShopItems(int index) {
		return shopItems[index];
	}

	public int[] getShopLimits(int index) {
		return shopLimits[index];
	}
}
