/*
 * Draws one faction member row from a JSON array holding name, level, profession id and combat
 * power.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

class FactionMemberView extends Widget {
	final FactionFightPanel owner;
	/**
	 * Used as the widget height, so each member row is 30 units tall.
	 */
	int offsetY = 30;
	private JSONArray data;

	public FactionMemberView(FactionFightPanel panel,
			Context context, JSONArray data) {
		super(context);
		this.owner = panel;
		this.data = data;
		setSize(panel.memberInfoImage.getWidth() - 20,
				this.offsetY);
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		// Columns sit at offsets 25, 123 and 215. A missing or mistyped entry throws, which stops
		// the later columns while those already drawn stay on screen.
		try {
			GlDrawer
					.getInstance(gl)
					.drawText5(gl, this.data.getString(0),
							getX() + 25, getY(), 20,
							this.owner.textPaint);

			GlDrawer
					.getInstance(gl)
					.drawText5(
							gl,
							String.valueOf(this.data.getInt(1)) + "级"
									+ Partner2.profNameById(this.data.getInt(2)),
							getX() + 123, getY(), 20,
							this.owner.textPaint);
			GlDrawer.getInstance(gl).drawText5(gl,
					"战力：" + String.valueOf(this.data.getInt(3)), getX() + 215,
					getY(), 20, this.owner.textPaint);
			return;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recycle() {
	}
}
