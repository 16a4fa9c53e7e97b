/*
 * Draws one round of the fight-result popup: a 第N回战 header built from the zero-based round index,
 * then the two faction names with the result text between them. info needs at least three non-null
 * strings. A result containing 战胜了 is drawn red, and anything else, including an empty result,
 * green. Text size is 18 for the row and is set back to 15 afterwards. Touches are never consumed.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.GlDrawer;

class FactionWarRoundResultRow extends Widget{
	private int rowHeight = 50;
	final FactionBattlePanel owner;
	private String[] resultData = null;
	private int roundIndex;//第几回
	public FactionWarRoundResultRow(FactionBattlePanel owner, Context context, String[] info,int i) {
		super(context);
		this.owner = owner;
		setSize(owner.popupBgImage.getWidth(), rowHeight);
		roundIndex = i;
		resultData = info;
	}

	@Override
	public void draw(GL10 gl) {
		int y = getY();
		owner.textPaint.setTextSize(18);
		owner.textPaint.setColor(0xffab9600);//金色
		GlDrawer.getInstance(gl).drawText5(gl, "第"+(roundIndex+1)+"回战", getX()+getWidth2()/2-25, y, 17, owner.textPaint);
		owner.textPaint.setColor(0xffffffff);//白色
		GlDrawer.getInstance(gl).drawText5(gl, resultData[0], getX()+55, y+25, 17, owner.textPaint);
		if(resultData[1].contains("战胜了"))
			owner.textPaint.setColor(0xffff0000);//红色
		else
			owner.textPaint.setColor(0xff00ff00);//绿色
		GlDrawer.getInstance(gl).drawText5(gl, resultData[1], getX()+getWidth2()/2-25, y+25, 17, owner.textPaint);
		owner.textPaint.setColor(0xffffffff);//白色
		GlDrawer.getInstance(gl).drawText5(gl, resultData[2], getX()+195, y+25, 20, owner.textPaint);
		owner.textPaint.setTextSize(15);//恢复正常字体大小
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
