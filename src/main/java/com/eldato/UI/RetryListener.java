/*
 * Click handler that force-ends the running playback and reports the owner's lastResult to
 * listenerA. In the replay state or state 4 this uses battleReport, which may be null; on the
 * result screen it uses battleView.
 */
package com.eldato.UI;

// Referenced classes of package com.eldato.UI:
//            MapEvent

class RetryListener implements ClickListener {
	final MapEvent owner;

	RetryListener(MapEvent mapevent) {
		owner = mapevent;
	}

	@Override
	public boolean handle(Widget widget) {
		if(owner.state == MapEvent.stateReplay || owner.state == 4) {
			if(owner.battleReport != null)
				owner.battleReport.forceEnd();
			// Runs even when battleReport is null, so listenerA must be set whenever these states
			// can be reached.
			owner.listenerA.onResult(owner.lastResult, "");
		} else if(owner.state == MapEvent.stateResult && owner.battleView != null) {
			owner.battleView.forceEnd();
			owner.listenerA.onResult(owner.lastResult, "");
		}
		return true;
	}
}
