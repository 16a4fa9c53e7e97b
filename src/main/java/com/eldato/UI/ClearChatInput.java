/*
 * Ends a running battle report early, if one exists, then reports owner.lastResult to listenerB
 * with an empty message.
 */
package com.eldato.UI;

class ClearChatInput implements ClickListener
{
	final MapEvent owner;
	ClearChatInput(MapEvent owner){this.owner=owner;}
	@Override
	public boolean handle(Widget widget) {
		if (owner.battleReport != null) {
			owner.battleReport.forceEnd();
		}
		owner.listenerB.onResult(owner.lastResult, "");
		return true;
	}
}
