/*
 * Holds equipment set data in parallel static arrays filled by load, and sums the stat bonus a
 * unit gets from wearing several pieces of the same set. Row i of kinds, ids, suitNames and the
 * three tier tables all describe one set, found by matching kind and id. sumBonus counts the valid
 * equips per strengthen group and turns each count into the tiers reached at 2, 4 and 6 pieces. It
 * then adds up the amounts of the effects whose attribute matches. Until load runs, or after
 * reset, every lookup finds nothing and bonuses are 0.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;

//装备套装类

public class EquipSuit {
	private static byte[] suitCodes;   //套装编号
	private static String[] suitNames;   //套装名字
	private static byte[] kinds; //套装种类
	private static byte[] ids;   //套装ID
	/**
	 * Each row is the int list parsed from one comma-separated cell; sumBonus reads element 0 as
	 * the attribute and element 1 as the amount.
	 */
	private static int[][] tier2Effects; //2层套装效果
	private static int[][] tier4Effects; //4层套装效果
	private static int[][] tier6Effects; //6层套装效果
	/**
	 * getAttrNames returns this same array, so any change a caller makes is seen by everyone.
	 */
	private static String[] attrNames = {
			"生命","普通攻击","普通防御","绝技攻击","绝技防御","法术攻击", "法术防御",
			"暴击","韧性","命中","闪避","破击","格挡","必杀","速度","武力","绝技","法术","怒气"
	};

	private static final String logTag = EquipSuit.class.getSimpleName() + " ";

	// 获取某个装备安装状态中，对某个属性的加成值
	public static int sumBonus(Partner2 _unit, int _attrGroup) {
		if (_unit == null)
			return 0;
		// Rows are {strengthen group, piece count}, and getEffects is called with the profession
		// as kind, the count as tier level and the group as id. Example: five pieces of group 3
		// reach the 4-piece tier, so both the 2- and 4-piece rows are checked, and a 2-piece row
		// {1, 50} adds 50 when _attrGroup is 1.
		int[][] _suits = collectEffects(_unit.equips);
		int _re = 0;
		for (int i = 0; _suits != null && i < _suits.length; ++i) {
			int[][] _effectSet = getEffects(_unit.getProfession(), _suits[i][1], _suits[i][0]);
			for (
					int j = 0;
					_effectSet != null && j < _effectSet.length;
					++j) {
				int[] _effect = _effectSet[j];
				if (_effect == null)
					continue;
				if (_effect[0] == _attrGroup)
					_re += _effect[1];
			}
		}
		return _re;
	}

	// 根据种类和ID，获取对应套装的名称
	public static String getSuitName(int _kind, int _id) {
		final int _suitIdx = findSuitIndex(_kind, _id);
		return (_suitIdx != -1) ? suitNames[_suitIdx] : null;
	}

	// 获取所有属性集合
	public static String[] getAttrNames() {
		return attrNames;
	}

	// 根据种类、件数和ID，获取相应的效果集合
	public static int[][] getEffects(int _kind, int _suitLv, int _id) {
		// Tiers add up: 6 or more pieces return the 2-, 4- and 6-piece rows, 4 or 5 pieces return
		// the first two, and 2 or 3 pieces return the 2-piece row. Fewer than 2 pieces or an
		// unknown set returns null. A tier table too short for the index is skipped.
		int[][] _re = null;
		final int idx = findSuitIndex(_kind, _id);
		if (idx != -1) {
			if (_suitLv >= 6) {
				if (tier2Effects != null && idx < tier2Effects.length)
					_re = Tools.appendIntRow(_re, tier2Effects[idx]);
				if (tier4Effects != null && idx < tier4Effects.length)
					_re = Tools.appendIntRow(_re, tier4Effects[idx]);
				if (tier6Effects != null && idx < tier6Effects.length)
					_re = Tools.appendIntRow(_re, tier6Effects[idx]);
			} else if (_suitLv >= 4) {
				if (tier2Effects != null && idx < tier2Effects.length)
					_re = Tools.appendIntRow(_re, tier2Effects[idx]);
				if (tier4Effects != null && idx < tier4Effects.length)
					_re = Tools.appendIntRow(_re, tier4Effects[idx]);
			} else if (_suitLv >= 2 && tier2Effects != null && idx < tier2Effects.length) {
				_re = Tools.appendIntRow(_re, tier2Effects[idx]);
			}
		}
		return _re;
	}

	// 统计所有有效装备所属套装的件数
	private static int[][] collectEffects(Equip[] _equips) {
		// Equips that are null or fail isTrue are not counted.
		int[][] _re = null;
		for (int i = 0; _equips != null && i < _equips.length; ++i) {
			Equip _equip = _equips[i];
			if (_equip == null || !_equip.isTrue())
				continue;
			_re = addEffect(_re, _equip.getStrengthenGroup());
		}
		return _re;
	}

	// 将某套装的件数加一，不存在时新增
	private static int[][] addEffect(int[][] _re, int _type) {
		// The first existing row for the group has its count incremented; otherwise a new {group,
		// 1} row is appended.
		boolean _added = false;
		for (int i = 0; _re != null && i < _re.length; ++i) {
			int[] _cur = _re[i];
			if (_cur == null || _cur[0] != _type)
				continue;
			++_cur[1];
			_added = true;
			break;
		}
		if (!_added)
			_re = Tools.appendIntRow(_re, new int[] { _type, 1 });
		return _re;
	}

	// 检索相应套装的下标
	private static int findSuitIndex(int _kind, int _id) {
		// Returns the first row whose id and kind both match, or -1 if there is none; a row with
		// no kind entry never matches.
		for (int i = 0; ids != null && i < ids.length; ++i) {
			if (ids[i] != _id)
				continue;
			if (kinds == null || i >= kinds.length || kinds[i] != _kind)
				continue;
			return i;
		}
		return -1;
	}

	// 加载数据
	public static void load() {
		// Only the block between the "suitinfor:" and "end" markers is parsed, one tab-separated
		// row per set: code, name, kind, id, then the 2-, 4- and 6-piece effects as
		// comma-separated ints. Rows are appended to whatever the tables already hold, and reset
		// empties them.
		String str = Tools.readTextResource("/data/equipsuit.txt");
		String[][] data = Tools.parseStringTable(str, "suitinfor:", "end", null, "\t");
		for (int i = 0; data != null && i < data.length; ++i) {
			suitCodes = Tools.appendByte(suitCodes, Tools.parseByte(data[i][0]));
			suitNames = Tools.appendString(suitNames, data[i][1]);
			kinds = Tools.appendByte(kinds, Tools.parseByte(data[i][2]));
			ids = Tools.appendByte(ids, Tools.parseByte(data[i][3]));
			tier2Effects = Tools.appendIntRow(tier2Effects, Tools.splitToInts(data[i][4], ","));
			tier4Effects = Tools.appendIntRow(tier4Effects, Tools.splitToInts(data[i][5], ","));
			tier6Effects = Tools.appendIntRow(tier6Effects, Tools.splitToInts(data[i][6], ","));
		}
	}

	// 重置数据
	public static void reset() {
		clearData();
	}

	// 清空数据
	private static void clearData() {
		suitCodes = null;
		suitNames = null;
		kinds = null;
		ids = null;
		tier2Effects = null;
		tier4Effects = null;
		tier6Effects = null;
	}
}
