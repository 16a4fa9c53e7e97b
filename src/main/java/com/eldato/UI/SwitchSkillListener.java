/*
 * Handles a click on a SkillEntryView's enable button. It logs, stores the meridian id in the
 * panel's pressState, which SkillResponseHandler reads for the 1303 reply, and asks the panel to
 * switch skill.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

// 条目点击处理器
class SwitchSkillListener implements ClickListener
{
	private final int meridianId;
	final SkillEntryView entry;
	
	SwitchSkillListener(SkillEntryView entry, int meridianId)
	{
		this.entry = entry;
		this.meridianId = meridianId;
	}

	@Override
	public boolean handle(Widget widget)
	{
		DebugLog.logVerbose("经脉","发送切换技能请求---->经脉编号"+meridianId);
		entry.p.pressState = meridianId;
		entry.p.switchSkill(entry .p.pressState);
		return true;
	}
}
