/*
 * Builds a gift record from a JSON object, formats its start and end times as text, and parses its
 * "content" string into a reward table. The constructor then calls computeNeed, so rewards must be
 * set before needCount is worked out.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.util.Tools;

import org.json.JSONObject;

public final class GiftInfo {
	public String name;
	public int id;
	public String remark;
	public long startTime;
	public long endTime;
	public String startTimeText;
	public String endTimeText;
	public int type;
	public int[][] rewards;
	public int needCount;// 所需包裹格数

	public GiftInfo(JSONObject obj) {
		name = obj.optString("name");
		id = obj.optInt("id");
		remark = obj.optString("remark");
		startTime = obj.optLong("starttime");
		endTime = obj.optLong("endtime");
		startTimeText = CommonUtils.formatDate(startTime);
		endTimeText = CommonUtils.formatDate(endTime);
		type = obj.optInt("type");
		// "|" splits rows and "," splits fields. Field 0 is the reward type, field 1 is looked up
		// as an item id, and the last field is the count.
		rewards = Tools.splitToIntTable(obj.optString("content"), "|", ",");

		needCount = computeNeed();
	}

	/**
	 * Types 11 and 14 add their count directly. Types 12 and 13 divide the count by maxOverlieNum,
	 * rounding up. Other types, null rows and a zero maxOverlieNum add nothing.
	 */
	public int computeNeed() {
		int needCount = 0;// 所需包裹格数
		for (int i = 0; rewards != null && i < rewards.length; i++) {
			if (rewards[i] != null) {
				if (rewards[i][0] == 11) {
					needCount += rewards[i][rewards[i].length - 1];
				} else if (rewards[i][0] == 14) {
					needCount += rewards[i][rewards[i].length - 1];
				} else if (rewards[i][0] == 12) {
					int maxOverlieNum = InventoryItem.getItemValue(rewards[i][1], 3);
					if (maxOverlieNum != 0) {
						int count;
						// With a maxOverlieNum of 10, a count of 25 gives 2 plus 1 for the
						// remainder, so 3. A count of 4, or of 0, has quotient 0 and takes 1.
						if (rewards[i][rewards[i].length - 1] / maxOverlieNum == 0) {
							count = 1;
						} else {
							count = rewards[i][rewards[i].length - 1] / maxOverlieNum;
							count += rewards[i][rewards[i].length - 1] % maxOverlieNum == 0 ? 0 : 1;
						}
						needCount += count;
					}
				} else if (rewards[i][0] == 13) {
					int maxOverlieNum = InventoryItem.getItemValue(rewards[i][1], 2);
					if (maxOverlieNum != 0) {
						int count;
						if (rewards[i][rewards[i].length - 1] / maxOverlieNum == 0) {
							count = 1;
						} else {
							count = rewards[i][rewards[i].length - 1] / maxOverlieNum;
							count += rewards[i][rewards[i].length - 1] % maxOverlieNum == 0 ? 0 : 1;
						}
						needCount += count;
					}
				}
			}
		}
		return needCount;
	}
}
