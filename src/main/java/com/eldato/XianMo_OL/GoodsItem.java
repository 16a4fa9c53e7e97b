/*
 * Base type for bag goods, covering both equipment and other items, plus static code that applies
 * server goods updates to GameData.getInstance().bagItems. The updateGoods overloads log the bag,
 * then handle each JSON entry in one of three ways. An id-0 entry flagged add 2 is sold for level
 * times count. An existing Equip or InventoryItem has its count overwritten. Otherwise a new one
 * is created and added, and lockFlag is applied. Entries whose count fell to zero or below are
 * then removed with removeAt, and the free-slot counts before and after go to ActLogger. The array
 * helpers return new arrays, which callers must assign back, as updateGoods does with bagItems.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.BagScreen;
import com.eldato.util.Sized;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GoodsItem implements Sized {
	/**
	 * The simple class name plus a trailing space, "GoodsItem ", used as the DebugLog tag.
	 */
	private static final String LOG_TAG;
	public static int slotWidth;
	public static int slotHeight;
	/**
	 * Holds slotHeight as set in the static block (40); later changes to slotHeight do not change
	 * it.
	 */
	public static int slotHeightBase;
	public static int iconWidth;
	public static int iconSize;
	/**
	 * Initialised from iconSize, so it starts at 20.
	 */
	public static int iconPadding;
	public static int iconSizeSmall;
	/** 背包和仓库的格子数，由服务器的bagzone和storzone给出 */
	public static int bagCapacity;
	public static int storeZone;
	private int id;
	private int num;
	private String name;
	private int value;
	private String description;
	private int level;
	private int count;
	private int type;
	/**
	 * Filled lazily by getIcon; selectedIcon is filled the same way by getSelectedIcon.
	 */
	public Texture2D icon;
	public SpriteAnimation iconAnimation;
	public Texture2D selectedIcon;
	public SpriteAnimation selectedAnimation;
	/**
	 * Cached by createPopup, which builds each of these two views at most once.
	 */
	SpriteView popupNormal;
	SpriteView popupSelected;
	/**
	 * Set to true by prependMarked.
	 */
	public boolean added;
	/**
	 * Starts true from the constructor; updateGoods sets it with lockFlag 1 and clears it with
	 * lockFlag 2.
	 */
	public boolean locked;
	/** 在奖励列表中被选中 */
	public boolean selected;

	static {
		LOG_TAG = new StringBuilder(String.valueOf(GoodsItem.class.getSimpleName())).append(" ").toString();
		slotWidth = 120;
		slotHeight = 40;
		slotHeightBase = slotHeight;
		iconWidth = 120;
		iconSize = 20;
		iconPadding = iconSize;
		iconSizeSmall = 16;
	}

	/**
	 * Every goods item starts with a count of 1 and locked.
	 */
	public GoodsItem() {
		count = 1;
		locked = true;
	}

	/**
	 * Passes lockFlag 0, which matches neither 1 nor 2, so lock states stay as they are.
	 */
	public static void updateGoods(int posId, int posLv, JSONArray jSONArray) {
		updateGoods(posId, posLv, jSONArray, 0);
	}

	/**
	 * Applies each JSON entry to the bag in order; posId and posLv are only forwarded to addMoney
	 * and ActLogger.logEvent. lockFlag 1 locks and 2 unlocks each new entry and each kept entry
	 * touched; any other value leaves locks alone. A null array does nothing.
	 */
	public static void updateGoods(int posId, int posLv, JSONArray updateArr, int lockFlag) {
		try {
			if (updateArr != null) {
				// Collects one line per change, reported through ActLogger at the end.
				StringBuffer logSb = new StringBuffer();
				// Dumps the bag before changes; the null check in the loop condition lets an empty
				// bag skip the loop.
				for (int i = 0; GameData.getInstance().bagItems != null
						&& i < GameData.getInstance().bagItems.length; i++) {
					DebugLog.logCall(LOG_TAG, "updataGoodsById",
							new StringBuilder("更新前物品").append(i).append(",id=")
									.append(GameData.getInstance().bagItems[i].getId()).append(",type=")
									.append(GameData.getInstance().bagItems[i].type).append(",num=")
									.append(GameData.getInstance().bagItems[i].getNum())
									.append(",name=").append(GameData.getInstance().bagItems[i].name).append(",count=")
									.append(GameData.getInstance().bagItems[i].count).toString());
				}
				// Free slots before the update, paired with the value after it in the final event
				// log.
				String beforeSlots = new StringBuilder("背包剩余格子：").append(GameData.getInstance().getBagFreeSlots())
						.toString();
				// Zero-count entries are only flagged here, so bagItems is not shrunk while
				// entries are still being processed.
				boolean isHaveCount0 = false;
				for (int j = 0; j < updateArr.length(); j++) {
					JSONObject goodsJson = (JSONObject) updateArr.get(j);
					int itemType = goodsJson.optInt("type");
					int itemId = goodsJson.optInt("id");
					// The num field is passed as the second constructor argument when a new Equip
					// is built.
					int baseId = goodsJson.optInt("num");
					int amount = goodsJson.optInt("amount");
					InventoryItem item;
					Equip equip;
					// type 6 is equipment, every other type is an item
					if (itemType == 6) {
						// An id of 0 never stays in the bag: the entry is either sold here or
						// skipped.
						if (itemId == 0) {
							// add == 2: the bag is full and the goods are sold right away
							if (goodsJson.optInt("add") != 2)
								continue;

							equip = new Equip(itemId, baseId, Equip.typeNormal);
							// The sale price is level times count; for example, level 5 and count
							// 3 credit 15 through addMoney.
							int posisIntValue = equip.getLevel() * equip.getCount();
							GameData.getInstance().addMoney(posId, posLv, posisIntValue);
							logSb.append(new StringBuilder("获得装备").append(equip.getName()).append("，包空间不足，被迫卖出得铜钱")
									.append(posisIntValue).append("\r\n").toString());
						} else {
							// For known equipment, the count is overwritten with amount, not
							// incremented.
							equip = Equip.findEquipByUid(itemId);
							DebugLog.logCall(LOG_TAG, "updataGoodsById",
									new StringBuilder("找id=").append(itemId).append("的装备为").append(equip).toString());
							if (equip != null) {
								logSb.append(new StringBuilder("装备").append(equip.getName()).append("数量：")
										.append(equip.getCount()).append("->").append(amount).append("\r\n").toString());
								equip.setCount(amount);
								// A count of zero or below leaves locked untouched and only flags
								// the entry for removal.
								if (amount <= 0) {
									isHaveCount0 = true;
								} else if (lockFlag == 1) {
									equip.locked = true;
								} else if (lockFlag == 2) {
									equip.locked = false;
								}
							} else {
								// For an unknown uid, a new Equip is added without applying
								// amount, so its count is whatever the constructor gives.
								equip = new Equip(itemId, baseId, Equip.typeNormal);
								Equip.addToBag(equip);
								logSb.append(
										new StringBuilder("获得新装备").append(equip.getName()).append("数量：").append(equip.getCount())
												.append("\r\n").toString());
								if (lockFlag == 1) {
									equip.locked = true;
								} else if (lockFlag == 2) {
									equip.locked = false;
								}
							}
						}
					} else if (itemId == 0) {
						if (goodsJson.optInt("add") != 2)
							continue;

						item = new InventoryItem(goodsJson);
						int priceInt = item.getLevel() * item.getCount();
						GameData.getInstance().addMoney(posId, posLv, priceInt);
						logSb.append(new StringBuilder("获得物品").append(item.getName()).append("，包空间不足，被迫卖出得铜钱")
								.append(priceInt).append("\r\n").toString());
					} else {
						// Existing items follow the same overwrite, removal-flag and lock rules as
						// equipment.
						item = InventoryItem.findItemById(itemId);
						DebugLog.logCall(LOG_TAG, "updataGoodsById",
								new StringBuilder("找id=").append(itemId).append("的道具为").append(item).toString());
						if (item != null) {
							logSb.append(new StringBuilder("物品").append(item.getName()).append("数量：")
									.append(item.getCount()).append("->").append(amount).append("\r\n").toString());
							item.setCount(amount);
							if (amount <= 0) {
								isHaveCount0 = true;
							} else if (lockFlag == 1) {
								item.locked = true;
							} else if (lockFlag == 2) {
								item.locked = false;
							}
						} else {
							// New items are built from the whole JSON entry and added with
							// InventoryItem.addItem.
							item = new InventoryItem(goodsJson);
							InventoryItem.addItem(item);
							logSb.append(new StringBuilder("获得新物品").append(item.getName()).append("数量：")
									.append(item.getCount()).append("\r\n").toString());
							if (lockFlag == 1) {
								item.locked = true;
							} else if (lockFlag == 2) {
								item.locked = false;
							}
						}
					}
				}
				DebugLog.logCall(LOG_TAG, "updataGoodsById",
						new StringBuilder("isHaveCount0=").append(isHaveCount0).toString());
				int i = 0;
				if (isHaveCount0) {
					// Walks backwards because removeAt shifts later entries left; for example,
					// counts [0,0,2] keep index 2, then remove index 1 and index 0, leaving [2].
					for (i = GameData.getInstance().bagItems.length - 1; i >= 0; i--) {
						if (GameData.getInstance().bagItems[i].getCount() <= 0) {
							GameData.getInstance().bagItems = removeAt(GameData.getInstance().bagItems, i);
						}
					}
				}
				// Dumps the bag after changes; bagItems is null here if removeAt took its last
				// entry.
				for (i = 0; GameData.getInstance().bagItems != null
						&& i < GameData.getInstance().bagItems.length; i++) {
					DebugLog.logCall(LOG_TAG, "updataGoodsById",
							new StringBuilder("更新后物品").append(i).append(",id=")
									.append(GameData.getInstance().bagItems[i].getId()).append(",type=")
									.append(GameData.getInstance().bagItems[i].type).append(",num=")
									.append(GameData.getInstance().bagItems[i].getNum())
									.append(",name=").append(GameData.getInstance().bagItems[i].name).append(",count=")
									.append(GameData.getInstance().bagItems[i].count).toString());
				}
				// Reports the collected change lines followed by the free-slot count before and
				// after, such as 5->3.
				ActLogger.logEvent(posId, posLv, new StringBuilder(
						String.valueOf(logSb.append(new StringBuilder(String.valueOf(beforeSlots)).append("->")
								.append(GameData.getInstance().getBagFreeSlots()).toString()))).toString());
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Single-entry form of the array overload with the same rules, except that an id-0 entry
	 * without add 2 is simply ignored. A null object does nothing.
	 */
	public static void updateGoods(int posId, int posLv, JSONObject updateObj, int lockFlag) {
		try {
			if (updateObj != null) {
				StringBuffer logSb = new StringBuffer();
				int i = 0;
				for (i = 0; GameData.getInstance().bagItems != null
						&& i < GameData.getInstance().bagItems.length; i++) {
					DebugLog.logCall(LOG_TAG, "updataGoodsById",
							new StringBuilder("更新前物品").append(i).append(",id=")
									.append(GameData.getInstance().bagItems[i].getId()).append(",type=")
									.append(GameData.getInstance().bagItems[i].type).append(",num=")
									.append(GameData.getInstance().bagItems[i].getNum())
									.append(",name=").append(GameData.getInstance().bagItems[i].name).append(",count=")
									.append(GameData.getInstance().bagItems[i].count).toString());
				}
				String beforeSlots = new StringBuilder("背包剩余格子：").append(GameData.getInstance().getBagFreeSlots())
						.toString();
				boolean isHaveCount0 = false;
				int itemType = updateObj.optInt("type");
				int itemId = updateObj.optInt("id");
				int baseId = updateObj.optInt("num");
				int amount = updateObj.optInt("amount");
				InventoryItem item;
				Equip equip;
				// type 6 is equipment, every other type is an item
				if (itemType == 6) {
					if (itemId == 0) {
						// add == 2: the bag is full and the goods are sold right away
						if (updateObj.optInt("add") == 2) {
							equip = new Equip(itemId, baseId, Equip.typeNormal);
							int priceInt = equip.getLevel() * equip.getCount();
							GameData.getInstance().addMoney(posId, posLv, priceInt);
							logSb.append(new StringBuilder("获得装备").append(equip.getName()).append("，包空间不足，被迫卖出得铜钱")
									.append(priceInt).append("\r\n").toString());
						}
					} else {
						equip = Equip.findEquipByUid(itemId);
						DebugLog.logCall(LOG_TAG, "updataGoodsById",
								new StringBuilder("找id=").append(itemId).append("的装备为").append(equip).toString());
						if (equip != null) {
							logSb.append(new StringBuilder("装备").append(equip.getName()).append("数量：")
									.append(equip.getCount()).append("->").append(amount).append("\r\n").toString());
							equip.setCount(amount);
							if (amount <= 0) {
								isHaveCount0 = true;
							} else if (lockFlag == 1) {
								equip.locked = true;
							} else if (lockFlag == 2) {
								equip.locked = false;
							}
						} else {
							equip = new Equip(itemId, baseId, Equip.typeNormal);
							Equip.addToBag(equip);
							logSb.append(
									new StringBuilder("获得新装备").append(equip.getName()).append("数量：").append(equip.getCount())
											.append("\r\n").toString());
							if (lockFlag == 1) {
								equip.locked = true;
							} else if (lockFlag == 2) {
								equip.locked = false;
							}
						}
					}
				} else if (itemId == 0) {
					if (updateObj.optInt("add") == 2) {
						item = new InventoryItem(updateObj);
						int priceInt = item.getLevel() * item.getCount();
						GameData.getInstance().addMoney(posId, posLv, priceInt);
						logSb.append(new StringBuilder("获得物品").append(item.getName()).append("，包空间不足，被迫卖出得铜钱")
								.append(priceInt).append("\r\n").toString());
					}
				} else {
					item = InventoryItem.findItemById(itemId);
					DebugLog.logCall(LOG_TAG, "updataGoodsById",
							new StringBuilder("找id=").append(itemId).append("的道具为").append(item).toString());
					if (item != null) {
						logSb.append(new StringBuilder("物品").append(item.getName()).append("数量：")
								.append(item.getCount()).append("->").append(amount).append("\r\n").toString());
						item.setCount(amount);
						if (amount <= 0) {
							isHaveCount0 = true;
						} else if (lockFlag == 1) {
							item.locked = true;
						} else if (lockFlag == 2) {
							item.locked = false;
						}
					} else {
						item = new InventoryItem(updateObj);
						InventoryItem.addItem(item);
						logSb.append(new StringBuilder("获得新物品").append(item.getName()).append("数量：")
								.append(item.getCount()).append("\r\n").toString());
						if (lockFlag == 1) {
							item.locked = true;
						} else if (lockFlag == 2) {
							item.locked = false;
						}
					}
				}
				DebugLog.logCall(LOG_TAG, "updataGoodsById",
						new StringBuilder("isHaveCount0=").append(isHaveCount0).toString());
				// Same backward removal as the array overload, since removeAt shifts entries left.
				if (isHaveCount0) {
					for (i = GameData.getInstance().bagItems.length - 1; i >= 0; --i) {
						if (GameData.getInstance().bagItems[i].getCount() <= 0) {
							GameData.getInstance().bagItems = removeAt(GameData.getInstance().bagItems, i);
						}
					}
				}
				for (i = 0; GameData.getInstance().bagItems != null
						&& i < GameData.getInstance().bagItems.length; ++i) {
					DebugLog.logCall(LOG_TAG, "updataGoodsById",
							new StringBuilder("更新后物品").append(i).append(",id=")
									.append(GameData.getInstance().bagItems[i].getId()).append(",type=")
									.append(GameData.getInstance().bagItems[i].type).append(",num=")
									.append(GameData.getInstance().bagItems[i].getNum())
									.append(",name=").append(GameData.getInstance().bagItems[i].name).append(",count=")
									.append(GameData.getInstance().bagItems[i].count).toString());
				}
				ActLogger.logEvent(posId, posLv, new StringBuilder(
						String.valueOf(logSb.append(new StringBuilder(String.valueOf(beforeSlots)).append("->")
								.append(GameData.getInstance().getBagFreeSlots()).toString()))).toString());
			}
		} catch (Exception e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Shifts the entries after index left inside the passed array, then copies all but its last
	 * slot into a new array. For example, [A,B,C] with index 1 becomes [A,C,C] in place, and [A,C]
	 * is returned. A null or one-element array yields null, whatever the index.
	 */
	public static GoodsItem[] removeAt(GoodsItem[] goodsItemArr, int index) {
		GoodsItem[] newArr;
		if (goodsItemArr == null || goodsItemArr.length == 1) {
			newArr = null;
		} else {
			for (int i = index; i < goodsItemArr.length - 1; i++) {
				goodsItemArr[i] = goodsItemArr[i + 1];
			}
			newArr = new GoodsItem[goodsItemArr.length - 1];
			System.arraycopy(goodsItemArr, 0, newArr, 0, goodsItemArr.length - 1);
		}
		return newArr;
	}

	/**
	 * Removes the matching entry by getId, shifting the passed array in place and returning a
	 * shorter copy. With no match, or a single non-matching element, the same array comes back. A
	 * null array, or a single matching element, returns null.
	 */
	public static GoodsItem[] remove(GoodsItem[] goodsItemArr, GoodsItem goodsItem) {
		if (goodsItemArr == null) {
			goodsItemArr = null;
		} else if (goodsItemArr.length == 1) {
			if (goodsItemArr[0].getId() == goodsItem.getId()) {
				goodsItemArr = null;
			}
		} else {
			int targetPos = -1;
			// The loop has no break, so with duplicate ids the last match is the one removed.
			for (int i = 0; i < goodsItemArr.length; i++) {
				if (goodsItem.getId() == goodsItemArr[i].getId()) {
					targetPos = i;
				}
			}
			if (targetPos >= 0) {
				for (int j = targetPos; j < goodsItemArr.length - 1; j++) {
					goodsItemArr[j] = goodsItemArr[j + 1];
				}
				GoodsItem[] newArr = new GoodsItem[goodsItemArr.length - 1];
				System.arraycopy(goodsItemArr, 0, newArr, 0, goodsItemArr.length - 1);
				goodsItemArr = newArr;
			}
		}
		return goodsItemArr;
	}

	/**
	 * Returns a new array with goodsItem first and the old entries after it; for example, [A,B]
	 * plus X gives [X,A,B]. The passed array is left unchanged, and a null array gives a
	 * one-element array.
	 */
	public static GoodsItem[] prepend(GoodsItem[] goodsItemArr, GoodsItem goodsItem, boolean logLock) {
		GoodsItem[] newArr;
		if (goodsItemArr == null) {
			newArr = new GoodsItem[] { goodsItem };
		} else {
			newArr = new GoodsItem[goodsItemArr.length + 1];
			newArr[0] = goodsItem;
			System.arraycopy(goodsItemArr, 0, newArr, 1, goodsItemArr.length);
		}
		return newArr;
	}

	/**
	 * Same result as prepend, but it first sets added on the item.
	 */
	public static GoodsItem[] prependMarked(GoodsItem[] goodsItemArr, GoodsItem goodsItem) {
		goodsItem.added = true;
		GoodsItem[] newArr;
		if (goodsItemArr == null) {
			newArr = new GoodsItem[] { goodsItem };
		} else {
			newArr = new GoodsItem[goodsItemArr.length + 1];
			newArr[0] = goodsItem;
			System.arraycopy(goodsItemArr, 0, newArr, 1, goodsItemArr.length);
		}
		return newArr;
	}

	public int getId() {
		return id;
	}

	public int getNum() {
		return num;
	}

	public String getName() {
		return name;
	}

	/** 价格 */
	public int getPrice() {
		return value;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public int getCount() {
		return count;
	}

	public abstract String getIconName();

	/**
	 * Returns the icon name unchanged.
	 */
	public String getIconPath() {
		return getIconName();
	}

	/**
	 * On first use, loads the texture from ResourcePool on BagScreen layer 3 and caches it. While
	 * getIconName returns null, nothing is loaded and null is returned.
	 */
	public Texture2D getIcon() {
		if (icon == null && getIconName() != null) {
			setIcon(ResourcePool.getTexture(getIconName(), BagScreen.getLayer3()));
		}
		return icon;
	}

	/**
	 * Cached like getIcon, but loaded through the three-argument getTexture with true.
	 */
	public Texture2D getSelectedIcon() {
		if (selectedIcon == null) {
			selectedIcon = ResourcePool.getTexture(getIconName(), BagScreen.getLayer3(), true);
		}
		return selectedIcon;
	}

	public int getType() {
		return type;
	}

	/**
	 * Builds at most one SpriteView per variant: hasType true fills popupSelected and false fills
	 * popupNormal. Only the call that creates a view returns it; once that variant exists, later
	 * calls return null.
	 */
	public SpriteView createPopup(Context context, String resourceName, int id, Boolean hasType) {
		SpriteView v = null;
		if (hasType && popupSelected == null) {
			popupSelected = new SpriteView(context, resourceName, id, hasType);
			v = popupSelected;
		} else if (!hasType && popupNormal == null) {
			popupNormal = new SpriteView(context, resourceName, id, hasType);
			v = popupNormal;
		}
		return v;
	}

	public void setIcon(Texture2D texture2D) {
		icon = texture2D;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}
}
