/*
 * Click handler for the normal refine button. While not refining and not waiting on the server, it
 * first replays the results that act 1209 stored in pendingRefineQueue. Once free refines are used
 * up, it then checks money against Spirit.getValue of soulLevel and pack space before sending
 * refine mode 0. While refining, a click resets the refine buttons if outsideTouchTimer is above
 * zero.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.util.Tools;

class RefineOnClick implements ClickListener {
	final SoulRefineScreen owner;

	RefineOnClick(SoulRefineScreen owner) {
		this.owner = owner;
	}

	/**
	 * 炼魄按钮
	 */
	@Override
	public boolean handle(Widget view) {
		if (!owner.refining) {
			if (owner.awaitingServer) { // 防重复点击
				return true;
			}
			// Entries of "-1" split to a first value of -1 and are skipped, as are null entries;
			// the queue is dropped after the replay.
			for (int i = 0; owner.pendingRefineQueue != null && i < owner.pendingRefineQueue.length; i++) {
				if (owner.pendingRefineQueue[i] == null) {
					continue;
				}
				int[] data = Tools.splitToInts(owner.pendingRefineQueue[i], ",");
				if (data[0] > 0) {
					owner.handleRefineResult(data, (short) 1209);
				}
			}
			owner.pendingRefineQueue = null;
			if (GameData.getInstance().freeRefineCount >= GameData.getInstance().freeRefineMax) { // 不是免费
				if (GameData.getInstance().getMoney() < Spirit
						.getValue(GameData.getInstance().soulLevel)) {
					DialogUtil.showMessage("提示", "铜钱不足，无法炼魄！", null, 0, 0, 0,
							16);
					return true;
				}
				if (SoulRefineScreen.harvestedItems != null
						&& SoulRefineScreen.harvestedItems.length >= owner.maxPackCount) {
					DialogUtil.showMessage("提示", "当前精魄已满，请清理后再炼魄！", null, 0,
							0, 0, 16);
					return true;
				}
			}
			owner.sendRefine(0);
		} else {
			if (owner.outsideTouchTimer > 0) {
				owner.resetRefineButtons();
			}
		}
		// Incremented on every path that reaches here, including the send and the refining case;
		// early returns skip it.
		owner.outsideTouchTimer++;

		return true;
	}
}
