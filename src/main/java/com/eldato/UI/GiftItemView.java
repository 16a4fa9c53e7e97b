/*
 * Row widget for one Formation in FormationScreen, sized 398 wide by two font lines plus 10. It
 * draws only when the formation's base price is at most the level of owner.partners[0]: the name
 * at the left and the description in a 285-wide label 95 px to the right. It ignores touches and
 * has nothing to recycle or close.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Formation;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class GiftItemView extends Widget {
	final FormationScreen owner;
	private Formation info;
	private TextLabel priceLabel;


	public GiftItemView(FormationScreen owner, Context ctx, Formation equipInfo) {
		super(ctx);
		this.owner = owner;
		info = equipInfo;
		priceLabel = new TextLabel(ctx);
		setSize(398, Tools.getFontHeight(owner.paint)*2+10);
	}
	@Override
	public void draw(GL10 gl) {
		int cx = getX();
		int cy = getY();
		int leftX = getX() + 95;
		if(info.getBasePrice() <= owner.partners[0].getLevel()){
			// draw name.
			owner.paint.setColor(Color.WHITE);
			GlDrawer.getInstance(gl).drawText5(gl, info.getName(),
					cx , cy, 20, owner.paint);

			// draw description.
			priceLabel.setSize(285, Tools.getFontHeight(owner.paint)*2+10);
			priceLabel.setPosition(leftX , cy);
			owner.paint.setColor(Color.WHITE);
			priceLabel.setTextColor(Color.WHITE);
			priceLabel.setText(info.getDescription(), owner.paint);
			priceLabel.draw(gl);

		}
	}
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		return false;
	}
	@Override
	public void recycle() {

	}
	@Override
	public void close() {

	}
}
