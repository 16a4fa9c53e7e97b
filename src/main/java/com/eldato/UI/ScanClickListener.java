/*
 * Click handler for the sweep button. With no energy it only warns; otherwise it compares free bag
 * slots with the number of drop names and either asks for confirmation through ScanConfirmCallback
 * or starts at once. Single mode calls startWipe; batch mode sends one request for wipeCount
 * sweeps, closes StageSelectMenu, sets sceneId to 27 and resets the panel's progress fields.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class ScanClickListener implements ClickListener {
      	final WipeCopyPanel panel;
      	ScanClickListener(WipeCopyPanel panel){
    		this.panel=panel;
    	}
		@Override
		public boolean handle(Widget sender) {
			if (GameData.getInstance().getEnergy() <= 0) {
				DialogUtil.showMessage("提示", " 当 前 体 力 不 足 ！",null);
			} else {
				int clearLineCount = -1;
				/* 此处验证背包剩余格子数 */
				int spaceCount = GameData.getInstance().getBagFreeSlots();
				int num = 0;
				if (panel.dropNames != null) {
					num = panel.dropNames.length;
				}
				panel.closed = false;
				if (panel.batchMode)
					clearLineCount = -1;
				else
				clearLineCount = 0;
				DebugLog.logVerbose(WipeCopyPanel.logTag, "背包的剩余格子数："
						+ spaceCount + "===>" + "需要的格子数：" + num
						+ "====" + "需要的下线：" + clearLineCount);
				// The warning needs free slots above clearLineCount: with 0 free slots and 3
				// drops, batch mode (-1) asks first, while single mode (0) starts without asking.
				if (clearLineCount < spaceCount && spaceCount < num) {
					DialogUtil.showConfirm("提示",
							"背包剩余空间不足，请清理背包，继续扫荡当背包满后将自动出售超出的奖励物品！|是否确定？",
							new ScanConfirmCallback(this),null);
				} else {
					if (!panel.batchMode) {
						panel.startWipe();
					} else {
						if (panel.batchMode&&panel.wipeCount > 0) {
							panel.sendWipeRequest(panel.copyMap, panel.wipeCount);
							if (panel.batchMode) {
								if (StageSelectMenu.getInstance() != null) {
									StageSelectMenu.getInstance().close();
									WipeCopyPanel.instance.setGravity(FunctionMenu.sceneId);
								}
								FunctionMenu.sceneId = 27;
							}
							panel.wipedCount = 0;
							panel.wipeResult = null;
							panel.wiping = true;
							panel.blocked=true;
						}
					}
				}
			}
			return true;
		}
	    };
