/*
 * A fixed-height row that shows a member's rank, name and duty in three columns around the middle
 * of the owner's top background image. The row switches the shared text paint to a highlight color
 * when the role's faction name contains the member name, and always sets it back to white when
 * done.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class MemberRowPanel extends Widget {
	public MemberRowPanel(GuildActivityScreen screen, Context context, int level, String name, String career) {
		super(context);

		this.owner = screen;
		this.memberName = name;
		this.dutyText = career;
		this.rank = level;
		// The field initializer has already set rowHeight to 30 when this runs. The width is the
		// top background's width minus 20.
		this.setSize(this.owner.topBgImage.getWidth() - 20, this.rowHeight);
	}

	@Override
	public void recycle() {
	}

	@Override
	public void draw(GL10 gl) {
		int baseX = this.getX();
		int baseY = this.getY();

		if (GameData.getInstance().roles[GameData.roleIndex].faction.name.contains(this.memberName)) {
			this.owner.textPaint.setColor(-6620160);
		}
		this.owner.textPaint.setTextSize(14.0F);

		// The columns sit 108 pixels left of the center, 20 pixels left of it, and 80 pixels right
		// of it. For example, a 500-wide top background puts them at 142, 230 and 330 from the
		// row's x.
		GlDrawer.getInstance(gl).drawText5(gl, this.rank + "", baseX + this.owner.topBgImage.getWidth() / 2 - 108,
				baseY, 17, this.owner.textPaint);

		GlDrawer.getInstance(gl).drawText5(gl, this.memberName, baseX + this.owner.topBgImage.getWidth() / 2 - 20,
				baseY, 17, this.owner.textPaint);

		GlDrawer.getInstance(gl).drawText5(gl, this.dutyText, baseX + this.owner.topBgImage.getWidth() / 2 + 80, baseY,
				17, this.owner.textPaint);

		// Setting the color back to -1 (white) keeps the highlight from tinting later text drawn
		// with the shared paint.
		this.owner.textPaint.setColor(-1);
	}

	@Override
	public void close() {
	}

	final GuildActivityScreen owner;

	int rowHeight = 30;

	String memberName;

	String dutyText;

	int rank;
}
