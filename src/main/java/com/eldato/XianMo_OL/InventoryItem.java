/*
 * Describes game items using tab-separated tables read from /data/item.txt, one section per item
 * kind, kept in static String tables shared by every instance. Each constructor sets type and num,
 * then calls loadItem, which picks a table by type, triggers loadItemData if that table is still
 * null, finds the row whose first column equals num and copies its columns into fields; the column
 * layout differs per type. Static helpers scan GameData.getInstance().bagItems for stacks by type
 * and num, id or equipment key. Other helpers build lazy lookup caches from the medicine and
 * medicine-scroll tables on first use. Neither the tables nor the caches are ever cleared here.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;
import java.util.Vector;
import org.json.JSONObject;

public class InventoryItem extends GoodsItem {
    private static final String TAG = InventoryItem.class.getSimpleName() + " ";
    public int extraCount;
    private int rank;
    private int[][] extraEffects;
    private int maxStack;
    private int itemId;
    private int[] bonuses;
    private int[] attributes;
    private int[][] attributeRanges;
    private int category;
    private int cost;
    private int effect;
    /** 特殊物品可在背包里使用（1） */
    public int useType;
    private String icon3;
    public int[] recipeIds;
    public int recipeCount;
    private int quality;
    /** 第二个等级：使用等级 */
    private int level2;
    /**
     * Rows of ints parsed from column 6 of a treasure-box row, split on "|" and then ",". loadItem
     * sets it only for type 10.
     */
    private int[][] levelTable;
    /**
     * One table per section of item.txt. Each row is a String array whose column 0 holds the
     * numeric id matched by loadItem and the lookup helpers.
     */
    private static String[][] equipScrollTable;
    private static String[][] stuffTable;
    private static String[][] medicineTable;
    private static String[][] medicineScrollTable;
    private static String[][] giftTable;
    private static String[][] specialTable;
    private static String[][] treasureBoxTable;
    /**
     * Length of valueByType. loadItemData builds one type-3 item per slot, nums 1 to slotCount.
     */
    public static int slotCount = 6;
    public static int[] valueByType;
    /**
     * Parallel caches indexed by medicineTable row: id from column 0, level from column 4, and
     * comma-split params from column 5. findMedicineIndex builds them once, when medicineIds is
     * null.
     */
    private static int[] medicineIds;
    private static int[] medicineLevels;
    private static int[][] medicineParams;
    private static int[] medicineScrollIds;
    private static int[][] medicineScrollParams;

    /**
     * type and num must be set before loadItem reads them back. A negative count is replaced by
     * the cost that loadItem just read from the row. Only types 2, 3 and 9 set a cost, so other
     * types get 0.
     */
    public InventoryItem(int type, int num, int count) {
        setType(type);
        setNum(num);
        loadItem(getType(), getNum());
        setCount(count < 0 ? getCost() : count);
    }

    /**
     * optInt yields 0 for a missing key. A missing type therefore matches no table, and the item
     * keeps only its id, num and count.
     */
    public InventoryItem(JSONObject json) {
        int id = json.optInt("id");
        int type = json.optInt("type");
        int num = json.optInt("num");
        int amount = json.optInt("amount");
        setId(id);
        setType(type);
        setNum(num);
        loadItem(getType(), getNum());
        setCount(amount);
    }

    public static void addItem(InventoryItem item) {
        // The bag field is reassigned to the array that prependMarked returns, so it is read fresh
        // each time through GameData.getInstance().
        GameData.getInstance().bagItems = GoodsItem.prependMarked(GameData.getInstance().bagItems, item);
    }

    /**
     * Returns null, not an empty array, when nothing matches. Null slots in GameData items are
     * skipped, and so are the warehouse's goods (not locked): only the bag's count.
     */
    public static InventoryItem[] findItems(int type, int num) {
        Vector<InventoryItem> result = new Vector<InventoryItem>();
        InventoryItem[] items = null;
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            // Only non-null entries with the locked flag set and matching type and num are
            // collected. Each match is cast to InventoryItem, so a matching entry of another
            // GoodsItem subclass would throw ClassCastException.
            if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].locked && GameData.getInstance().bagItems[i].getType() == type && GameData.getInstance().bagItems[i].getNum() == num) {
                result.addElement((InventoryItem) GameData.getInstance().bagItems[i]);
            }
        }
        // With no matches, items stays null rather than becoming an empty array.
        if (result.size() > 0) {
            items = new InventoryItem[result.size()];
            result.copyInto(items);
        }
        return items;
    }

    /**
     * Sums counts over every bag stack with this type and num; 0 when there is none.
     */
    public static int totalAmount(int type, int num) {
        // Adds getCount over the stacks findItems returns. For example, two matching stacks of 3
        // and 5 give 8, and a null result gives 0.
        int total = 0;
        InventoryItem[] items = findItems(type, num);
        for (int i = 0; items != null && i < items.length; i++) {
            total += items[i].getCount();
        }
        return total;
    }

    private void setLevelTable(int[][] table) {
        this.levelTable = table;
    }

    public static String describe(int type, int num) {
        // A throwaway item with count 1 exists only so that loadItem fills in the name from the
        // table row.
        InventoryItem item = new InventoryItem(type, num, 1);
        return item.getName();
    }

    public static GoodsItem findEquipment(int key, int itemId) {
        GoodsItem result = null;
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            // The first bag entry of type 3 matches when bonuses[0] equals key and itemId equals
            // itemId. For type 3, loadItem takes bonuses from column 5 and itemId from column 4 of
            // medicineTable.
            if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() == 3 && ((InventoryItem) GameData.getInstance().bagItems[i]).getBonuses()[0] == key && ((InventoryItem) GameData.getInstance().bagItems[i]).getItemId() == itemId) {
                result = GameData.getInstance().bagItems[i];
                break;
            }
        }
        if (result != null) {
            // The result is replaced by the first element after Tools.shellSort of all locked
            // stacks with the same type and num. If there are none, the entry found by the scan is
            // kept.
            InventoryItem[] items = findItems(result.getType(), result.getNum());
            if (items != null) {
                Tools.shellSort(items, 0);
                result = items[0];
            }
        }
        return result;
    }

    public static int findMedicineIndex(int value, int level) {
        // Returns -1 for a negative value or level, or when no row matches.
        int result = -1;
        if (value >= 0 && level >= 0) {
            if (medicineTable == null) {
                // Constructing a type-3 item runs loadItem, which calls loadItemData because
                // medicineTable is still null.
                new InventoryItem(3, 1, 1);
            }
            // The cache is keyed on medicineIds being null, so it is built once. medicineIds and
            // medicineLevels grow one element per row through appendInt.
            if (medicineTable != null && medicineIds == null) {
                medicineLevels = null;
                medicineParams = null;
                int rows = medicineTable.length;
                medicineParams = new int[rows][];
                for (int i = 0; i < rows; i++) {
                    medicineIds = Tools.appendInt(medicineIds, Tools.parseInt(medicineTable[i][0]));
                    medicineLevels = Tools.appendInt(medicineLevels, Tools.parseInt(medicineTable[i][4]));
                    medicineParams[i] = Tools.splitToInts(medicineTable[i][5], ",");
                }
            }
            if (medicineIds != null) {
                for (int i = 0; i < medicineIds.length; i++) {
                    // A row matches when its level equals level and the first number of its params
                    // equals value. For example, a row with id 12, level 3 and params "40,5" gives
                    // findMedicineIndex(40, 3) == 12.
                    if (medicineLevels[i] == level && medicineParams[i][0] == value) {
                        result = medicineIds[i];
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getItemIcon(int type, int itemType) {
        String iconPath = "";
        String[][] table = (String[][]) null;
        // itemType 1 maps to equipScrollTable, 2 to medicineTable, 3 to stuffTable and 4 to
        // medicineScrollTable. Any other itemType leaves table null and returns "". This method
        // does not load the tables itself.
        switch (itemType) {
            case 1:
                table = equipScrollTable;
                break;
            case 2:
                table = medicineTable;
                break;
            case 3:
                table = stuffTable;
                break;
            case 4:
                table = medicineScrollTable;
                break;
        }
        for (int i = 0; table != null && i < table.length; i++) {
            if (Tools.parseInt(table[i][0]) == type) {
                // Column 2 holds the icon file name, and the result gets the same "/itemicon/"
                // prefix that getIconName adds.
                iconPath = "/itemicon/" + table[i][2];
                break;
            }
        }
        return iconPath;
    }

    public static InventoryItem findItemById(int id) {
        InventoryItem item = null;
        // The search runs over getInventoryItems, so type-6 entries are never found. The id comes
        // from the JSON constructor or setId. Returns null when nothing matches.
        InventoryItem[] items = getInventoryItems();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].getId() == id) {
                item = items[i];
                break;
            }
        }
        return item;
    }

    public static String getItemName(int type, int itemType) {
        String name = "";
        String[][] table = (String[][]) null;
        switch (itemType) {
            case 1:
                table = equipScrollTable;
                break;
            case 2:
                table = medicineTable;
                break;
            case 3:
                table = stuffTable;
                break;
            case 4:
                table = medicineScrollTable;
                break;
        }
        for (int i = 0; table != null && i < table.length; i++) {
            if (Tools.parseInt(table[i][0]) == type) {
                // Column 1 holds the name. An unmatched type or an unloaded table yields "".
                name = table[i][1];
                break;
            }
        }
        return name;
    }

    public static int getItemValue(int type, int itemType) {
        String[][] table = (String[][]) null;
        switch (itemType) {
            case 1:
                table = equipScrollTable;
                break;
            case 2:
                table = medicineTable;
                break;
            case 3:
                table = stuffTable;
                break;
            case 4:
                table = medicineScrollTable;
                break;
        }
        int value = 0;
        int i = 0;
        while (table != null && i < table.length) {
            if (Tools.parseInt(table[i][0]) == type) {
                // A matching row in the equip-scroll or medicine-scroll table always yields 1. The
                // medicine table uses column 3 and the stuff table column 4. A negative entry
                // keeps 0, so a stuff row with column 4 "-1" gives 0. No match also gives 0.
                if (itemType != 1 && itemType != 4) {
                    if (itemType == 2) {
                        if (Tools.parseInt(table[i][3]) >= 0) {
                            value = Tools.parseInt(table[i][3]);
                        }
                    } else if (Tools.parseInt(table[i][4]) >= 0) {
                        value = Tools.parseInt(table[i][4]);
                    }
                } else {
                    value = 1;
                }
                break;
            }
            i++;
        }
        return value;
    }

    public static void loadItemData() {
        // The resource text is read on every call, but each section is parsed only while its table
        // is still null.
        String data = Tools.readTextResource("/data/item.txt");
        if (equipScrollTable == null) {
            equipScrollTable = Tools.parseStringTable(data, "equip_scroll:", "end", null, "\t");
        }
        if (stuffTable == null) {
            stuffTable = Tools.parseStringTable(data, "stuff:", "end", null, "\t");
        }
        if (medicineTable == null) {
            medicineTable = Tools.parseStringTable(data, "medicine:", "end", null, "\t");
        }
        if (medicineScrollTable == null) {
            medicineScrollTable = Tools.parseStringTable(data, "medicine_scroll:", "end", null, "\t");
        }
        if (giftTable == null) {
            giftTable = Tools.parseStringTable(data, "gift:", "end", null, "\t");
        }
        if (specialTable == null) {
            specialTable = Tools.parseStringTable(data, "special:", "end", null, "\t");
        }
        if (treasureBoxTable == null) {
            treasureBoxTable = Tools.parseStringTable(data, "treasurebox:", "end", null, "\t");
        }
        // valueByType is rebuilt on every call, unlike the tables.
        valueByType = new int[slotCount];
        for (int i = 0; i < valueByType.length; i++) {
            // By this point medicineTable has been assigned, so this constructor's loadItem goes
            // straight to its row lookup. Each type-3 item with num 1 to slotCount writes
            // bonuses[1] into slot itemId - 1. Those rows therefore need an itemId from 1 to
            // slotCount and at least two bonus numbers.
            InventoryItem item = new InventoryItem(3, i + 1, 0);
            valueByType[item.getItemId() - 1] = item.getBonuses()[1];
        }
    }

    public static int[] getScrollValues(int level) {
        // Returns null for a negative level. Otherwise it returns a two-element array whose
        // unmatched slots stay -1.
        if (level < 0) {
            return null;
        }
        int firstId = -1;
        int secondId = -1;
        if (medicineScrollTable == null) {
            // Constructing a type-4 item forces loadItemData through loadItem when the scroll
            // table is still null.
            new InventoryItem(4, 1, 1);
        }
        // Built once, while medicineScrollIds is null. Ids come from column 0 and comma-split
        // params from column 4.
        if (medicineScrollTable != null && medicineScrollIds == null) {
            medicineScrollParams = null;
            int rows = medicineScrollTable.length;
            medicineScrollParams = new int[rows][];
            for (int i = 0; i < rows; i++) {
                medicineScrollIds = Tools.appendInt(medicineScrollIds, Tools.parseInt(medicineScrollTable[i][0]));
                medicineScrollParams[i] = Tools.splitToInts(medicineScrollTable[i][4], ",");
            }
        }
        if (medicineScrollIds != null) {
            for (int i = 0; i < medicineScrollIds.length; i++) {
                // A row matches when params[0] equals level. Rows with params[1] of at most 1 fill
                // the first slot and the rest fill the second, and later matches overwrite earlier
                // ones. For example, with level 2, rows id 7 "2,1" and id 9 "2,3" give {7, 9}.
                if (medicineScrollParams[i][0] == level) {
                    if (medicineScrollParams[i][1] <= 1) {
                        firstId = medicineScrollIds[i];
                    } else {
                        secondId = medicineScrollIds[i];
                    }
                }
                // The scan stops early only once both ids are positive.
                if (firstId > 0 && secondId > 0) break;
            }
        }
        return new int[]{firstId, secondId};
    }

    public static InventoryItem[] getInventoryItems() {
        Vector<InventoryItem> result = new Vector<InventoryItem>();
        InventoryItem[] items = null;
        for (int i = 0; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
            // Unlike findItems, the locked flag is ignored here. Every non-null entry except those
            // of type 6 is returned, or null when there are none.
            if (GameData.getInstance().bagItems[i] != null && GameData.getInstance().bagItems[i].getType() != 6) {
                result.addElement((InventoryItem) GameData.getInstance().bagItems[i]);
            }
        }
        if (result.size() > 0) {
            items = new InventoryItem[result.size()];
            result.copyInto(items);
        }
        return items;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void loadItem(int type, int id) {
        String[][] table = (String[][]) null;
        // Types 1 to 5, 9 and 10 each have a table, and any other type leaves the item unchanged.
        // loadItemData fills every still-null table, not just the one needed here.
        switch (type) {
            case 1:
                if (equipScrollTable == null) {
                    loadItemData();
                }
                table = equipScrollTable;
                break;
            case 2:
                if (stuffTable == null) {
                    loadItemData();
                }
                table = stuffTable;
                break;
            case 3:
                if (medicineTable == null) {
                    loadItemData();
                }
                table = medicineTable;
                break;
            case 4:
                if (medicineScrollTable == null) {
                    loadItemData();
                }
                table = medicineScrollTable;
                break;
            case 5:
                if (giftTable == null) {
                    loadItemData();
                }
                table = giftTable;
                break;
            case 9:
                if (specialTable == null) {
                    loadItemData();
                }
                table = specialTable;
                break;
            case 10:
                if (treasureBoxTable == null) {
                    loadItemData();
                }
                table = treasureBoxTable;
                break;
        }
        if (table != null) {
            String[] row = (String[]) null;
            for (int i = 0; i < table.length; i++) {
                // Only the first row whose column 0 equals id is used. When no row matches, no
                // field is touched.
                if (id == Tools.parseInt(table[i][0])) {
                    row = table[i];
                    break;
                }
            }
            if (row != null) {
                setName(row[1]);
                setIcon(row[2]);
                switch (type) {
                    case 1:
                        setCategory(Tools.parseInt(row[3]));
                        // The text "0" in this column means no extra effects, so extraEffects
                        // stays null.
                        if (!row[4].equals("0")) {
                            setExtraEffects(Tools.splitToIntTable(row[4], "|", ","));
                        }
                        setQuality(Tools.parseInt(row[5]));
                        setLevel(Tools.parseInt(row[6]));
                        setLevel2(Tools.parseInt(row[7]));
                        setSellPrice(Tools.parseInt(row[8]));
                        // For this type, rank and maxStack sit in the last two columns, so rows
                        // may vary in width before them.
                        setRank(Tools.parseInt(row[row.length - 2]));
                        setMaxStack(Tools.parseInt(row[row.length - 1]));
                        break;
                    case 2:
                        setRank(Tools.parseInt(row[3]));
                        setCost(Tools.parseInt(row[4]));
                        setLevel(Tools.parseInt(row[5]));
                        setLevel2(Tools.parseInt(row[6]));
                        break;
                    case 3:
                        setCost(Tools.parseInt(row[3]));
                        setItemId(Tools.parseInt(row[4]));
                        setBonuses(Tools.splitToInts(row[5], ","));
                        setLevel(Tools.parseInt(row[6]));
                        setLevel2(Tools.parseInt(row[7]));
                        break;
                    case 4:
                        if (!row[3].equals("0")) {
                            setExtraEffects(Tools.splitToIntTable(row[3], "|", ","));
                        }
                        setAttributes(Tools.splitToInts(row[4], ","));
                        setLevel(Tools.parseInt(row[5]));
                        setLevel2(Tools.parseInt(row[6]));
                        setSellPrice(Tools.parseInt(row[7]));
                        break;
                    case 5:
                        setEffect(Tools.parseInt(row[3]));
                        setAttributeRanges(Tools.splitToIntTable(row[4], "|", ","));
                        break;
                    case 9:
                        // Column 3 feeds both cost and useType.
                        setCost(Tools.parseInt(row[3]));
                        this.useType = Tools.parseInt(row[3]);
                        this.recipeIds = Tools.splitToInts(row[4], ",");
                        setDescription(row[5]);
                        this.recipeCount = Tools.parseInt(row[row.length - 1]);
                        break;
                    case 10:
                        setLevelTable(Tools.splitToIntTable(row[6], "|", ","));
                        setLevel2(Tools.parseInt(row[3]));
                        setDescription(row[7]);
                        break;
                }
                // Types 9 and 10 already took their description inside the switch. Type 1 reads it
                // from the third-to-last column, type 5 from the second-to-last, and the rest from
                // the last column.
                if (type != 9) {
                    if (type == 1) {
                        setDescription(row[row.length - 3]);
                    } else if (type == 5) {
                        setDescription(row[row.length - 2]);
                    } else if (type != 10) {
                        setDescription(row[row.length - 1]);
                    }
                }
            }
        }
    }

    public void setIcon(String icon) {
        this.icon3 = icon;
    }

    public void setAttributes(int[] attrs) {
        this.attributes = attrs;
    }

    public void setAttributeRanges(int[][] ranges) {
        this.attributeRanges = ranges;
    }

    public void setItemId(int id) {
        this.itemId = id;
    }

    public void setBonuses(int[] bonuses) {
        this.bonuses = bonuses;
    }

    public void setExtraEffects(int[][] effects) {
        this.extraEffects = effects;
    }

    public int[] getAttributes() {
        return this.attributes;
    }

    public int getRank() {
        return this.rank;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int[][] getAttributeRanges() {
        return this.attributeRanges;
    }

    // Sort key: marked flag, then type, num and count
    @Override
    public int size() {
        // Example: with added true, type 3, num 12 and count 5, the key is 1000000 + 300000 + 1200
        // + 5 = 1301205. The parts stay apart only while count is below 100, num below 1000 and
        // type below 10.
        return 0 + (added ? 1 : 0) * 1000000 + getType() * 100000 + getNum() * 100 + getCount();
    }

    public int getItemId() {
        return this.itemId;
    }

    public void setLevel2(int level2) {
        this.level2 = level2;
    }

    /** 使用物品需要的等级 */
    public int getUseLevel() {
        return this.level2;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public int getCost() {
        return this.cost;
    }

    /** 图谱：继承觉醒所需的金锭（第 5 列） */
    public int getInheritCost() {
        // quality is set only in loadItem's type-1 branch, so for other types this is 0.
        return this.quality;
    }

    /** 图谱：材料全缺时替代用的金锭（第 6 列） */
    public int getGoldCost() {
        // This value is read from column 6 for type 1, column 5 for types 2 and 4, and column 6
        // for type 3. Types 5, 9 and 10 leave it unset.
        return getLevel();
    }

    public int[] getLevelEntry(int index) {
        int[] entry = (int[]) null;
        // Only valid for type-10 items, whose levelTable loadItem sets. index must be
        // non-negative, and an index past the end returns null.
        if (index < this.levelTable.length) {
            entry = this.levelTable[index];
        }
        return entry;
    }

    public int getEffect() {
        return this.effect;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int[][] getExtraEffects() {
        return this.extraEffects;
    }

    public void setSellPrice(int price) {
        // The sell price is stored through GoodsItem's value, and getSellPrice reads it back
        // through getPrice.
        setValue(price);
    }

    public int[] getBonuses() {
        return this.bonuses;
    }

    public void setMaxStack(int max) {
        this.maxStack = max;
    }

    public int getSellPrice() {
        return getPrice();
    }

    public int getMaxStack() {
        return this.maxStack;
    }

    @Override
    public String getIconName() {
        String iconName = this.icon3;
        // A name that already contains "/" is returned as given. A bare file name gets the
        // "/itemicon/" prefix. When isNullOrEmpty reports true, the raw field is returned
        // unchanged.
        if (!CommonUtils.isNullOrEmpty(this.icon3) && this.icon3.indexOf("/") < 0) {
            iconName = "/itemicon/" + this.icon3;
        }
        return iconName;
    }
}
