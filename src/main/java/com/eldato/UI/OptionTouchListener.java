/*
 * Handles touches for one row index of the dialog. A press inside the dialog's bounds marks the
 * row, and a release inside selects it, which is the only case that consumes the event. Moves keep
 * the mark, while other actions or touches outside the dialog clear it. The bounds test uses the
 * whole dialog, not the row.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class OptionTouchListener implements TouchListener {
	final NpcDialog dialog;
	private final int index;
	OptionTouchListener(NpcDialog obj, int index) {this.dialog = obj;this.index = index;}

	@Override
	public boolean onTouch(Widget source, MotionEvent evt) {
		int touchX = (int) evt.getX();
		int touchY = (int) evt.getY();
		// 是否落在对话框区域
		if (touchX >= dialog.getX() && touchY >= dialog.getY()
				&& touchX <= dialog.getX() + dialog.getWidth2()
				&& touchY <= dialog.getY() + dialog.getHeight2()) {
			if (evt.getAction() == MotionEvent.ACTION_DOWN) {
				// 按下
				dialog.options[index].pressed4 = true;
				return false;
			} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
				return false;
			} else if (evt.getAction() == MotionEvent.ACTION_UP) {
				if (dialog.options[index].pressed4) {
					dialog.options[index].pressed4 = false;
					if (NpcDialog.instance.isShown()) {
						dialog.selectOption(index);
						return true;
					}
				}
			} else {
				dialog.options[index].pressed4 = false;
			}
		} else {// 触点在对话框区域外时取消按下状态
			dialog.options[index].pressed4 = false;
		}
		return false;
	}
}
