/*
 * Turns a replay button click into a confirm dialog; the replay only starts from that dialog's
 * callback.
 */
package com.eldato.UI;

class ReplayClickListener implements ClickListener {
	final BattleRecordView view;

	ReplayClickListener(BattleRecordView view) {
		this.view = view;
	}

	@Override
	public boolean handle(Widget widget) {
		DialogUtil.showConfirm("帮派战记录", "观看战斗回放|是否确定？",
				new ReplayConfirmListener2(this), null);
		return true;
	}
}
