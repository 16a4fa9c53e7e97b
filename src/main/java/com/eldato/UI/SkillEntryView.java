/*
 * One entry in the meridian panel's skill list, tied to one skill and one meridian. It draws a
 * background, a lit or unlit skill icon, the title with its wrapped description, and on the right
 * an enable button, an in-use label or a note on what must be activated. That state is derived
 * each frame from the panel pulse whose id matches meridianId. A click on the visible button goes
 * through SwitchSkillListener, which asks the panel to switch skill.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.BattleManager2;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;

import javax.microedition.khronos.opengles.GL10;

// 技能条目视图
class SkillEntryView extends Widget
{
	private com.eldato.graphics.Texture2D iconOn;
	private com.eldato.graphics.Texture2D iconOff;
	private com.eldato.graphics.Texture2D backgroundImage;
	private Button2 enableButton;
	private String title;
	private String[] descLines;
	private int meridianId;
	private int skillId;
	
	final MeridianPanel p;

	public SkillEntryView(MeridianPanel panel,Context context, int skill,
			String text, int meridian)
	{
		super(context);
		p = panel;
		title = text;
		skillId = skill;
		meridianId = meridian;
		if (p.pulses != null && p.pulses[0] != null)
		{
			p.pulses[p.pulseIndex].getBaseAttr(); 
		}
		if (p.skillListBg != null)
		{
			backgroundImage = p.skillListBg;
			setSize(p.skillListBg.getWidth(), p.skillListBg.getHeight());
		}
		// The description is wrapped to 240-pixel lines with the panel's paint and drawn one per
		// line under the title.
		descLines = com.eldato.util.Tools.wrapText(p.paint, BattleManager2.getSkillField5(skillId), 240);
		iconOn = com.eldato.graphics.ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(skillId), MeridianPanel.getWindowId());
		// The same icon file is loaded again with an extra true argument and drawn when the skill
		// is not learned.
		iconOff = com.eldato.graphics.ResourcePool.getTexture("/ui/" + BattleManager2.getSkillField6(skillId), MeridianPanel.getWindowId(), true);
		enableButton = CommonUtils.createLabelAt(getContext(), enableButton, "启用", p.menuButton,
				p.menuButtonPressed);
		// The button starts hidden; draw decides each frame whether it shows.
		enableButton.setVisible(false);
		enableButton.setClickListener(new SwitchSkillListener(this, meridian));
	}
	
	@Override
	public void draw(GL10 gl) {
		if (backgroundImage != null)
		{
			backgroundImage.draw(gl, getX(), getY(), 20);
			if (iconOn != null)
			{
				// Text starts 20 pixels past the icon's width, with its top aligned to the
				// vertically centred icon.
				int k = getX() + 20 + iconOn.getWidth();
				int l = getY() + getHeight2() / 2 - iconOn.getHeight() / 2;
				// Each pulse with this meridian id picks the icon: the lit one when getLevel(8) is
				// positive, the unlit one otherwise.
				for (int i = 0; (p.pulses != null) && (i < p.pulses.length); i++)
				{
					if ((p.pulses[i] == null) || (p.pulses[i].getId() != meridianId))
						continue;
					if (p.pulses[i].getLevel(8) > 0)
					{
						iconOn.draw(gl, getX() + 10, getY() + getHeight2() / 2, 6);
					}
					else
					{
						iconOff.draw(gl, getX()+10, getY()+getHeight2() / 2, 6);
					}
				}
				if (title != null)
				{
					p.paint.setColor(0xFFFFFFFF);
					p.textRenderer.drawText5(gl,title, k, l, 20, p.paint);
					l += com.eldato.util.Tools.getFontHeight(p.paint) + 3;
					for (int j = 0; (descLines != null) && (j < descLines.length); j++)
					{
						p.textRenderer.drawText5(gl,"" + descLines[j], k, l, 20, p.paint);
						l += com.eldato.util.Tools.getFontHeight(p.paint) + 2;
					}
				}
			}
			// Without a button, the right-hand column is skipped.
			if (enableButton == null)
				return ;
			int t = getX() + 340;
			int u = getY() + getHeight2() / 2 - enableButton.getHeight2() / 2;
			// Only the first pulse matching the meridian counts, because both outcomes break. If
			// none matches, the button keeps the visibility set on the previous frame.
			for (int k = 0; (p.pulses != null) && (k < p.pulses.length); k++)
			{
				if ((p.pulses[k] == null) || (p.pulses[k].getId() != meridianId))
					continue;
				// Learned means activated and getLevel(8) positive. If the current role's skill is
				// this one, a green in-use label replaces the button; otherwise the button is
				// shown.
				if ((p.pulses[k].isActivated()) && (p.pulses[k].getLevel(8) > 0))
				{
					if (GameData.getInstance().roles[GameData.roleIndex].skillNum == skillId)
					{
						enableButton.setVisible(false);
						p.paint.setColor(0xFF00FF00);
						p.textRenderer.drawText5(gl,"启用中", t + enableButton.getWidth2() / 2, getY()
								+ getHeight2() / 2, 3, p.paint);
					}
					else
					{
						enableButton.setVisible(true);
					}
					break;
				}
				// Not learned: two grey lines centred on the button's spot say so and name the
				// pulse and acupoint to activate, and the button is hidden.
				p.paint.setColor(0xFF888888);
				p.textRenderer.drawText5(gl,"未习得", t + enableButton.getWidth2()
						/ 2, u, 17, p.paint);
				u += com.eldato.util.Tools.getFontHeight(p.paint) + 3;
				p.textRenderer.drawText5(gl,"需激活" + p.pulses[k].getName() + "-" + p.pulses[k].getEffectLabel(8)
						+ "穴", t + enableButton.getWidth2() / 2, u, 17, p.paint);
				enableButton.setVisible(false);
				break;
			}
			// The button is repositioned each frame 340 pixels in and centred vertically, since
			// this frame may have just made it visible.
			if (enableButton.isShown())
			{
				enableButton.setPosition(getX() + 340, getY() + getHeight2() / 2
						- enableButton.getHeight2() / 2);
				enableButton.draw(gl);
			}
			
			
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Touches reach the button only while it is shown.
		return enableButton != null && enableButton.isShown() && this.enableButton.onTouchEvent2(event);
	}

	@Override
	public void recycle() {
		
	}

	@Override
	public void close() {
		
	}
}
