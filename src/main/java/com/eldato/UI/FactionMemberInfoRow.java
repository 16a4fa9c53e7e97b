/*
 * Draws one faction member as a 25-pixel-high line of the info popup. The JSON array is read as
 * [name, level, profession id, power], in columns 25, 123 and 215 pixels from the row's left edge.
 * A missing or mistyped element throws JSONException, which is printed, and the rest of that row
 * is not drawn in that frame.
 */
package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;

class FactionMemberInfoRow extends Widget{

	final FactionBattlePanel owner;
	int height9 = 25;
	private JSONArray memberData;
	public FactionMemberInfoRow(FactionBattlePanel owner, Context context, JSONArray data) {
		super(context);
		this.owner = owner;
		memberData = data;
		setSize(owner.popupBgImage.getWidth()-20, height9);
	}

	@Override
	public void draw(GL10 gl) {
		try {
			GlDrawer.getInstance(gl).drawText5(gl, memberData.getString(0), getX()+25, getY(), 20, owner.textPaint);
			GlDrawer.getInstance(gl).drawText5(gl, memberData.getInt(1)+"级"+Partner2.profNameById(memberData.getInt(2)), getX()+123, getY(), 20, owner.textPaint);
			GlDrawer.getInstance(gl).drawText5(gl, "战力："+memberData.getInt(3), getX()+215, getY(), 20, owner.textPaint);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

}
