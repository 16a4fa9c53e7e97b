/*
 * Draws one battle result row (three texts plus a right-aligned replay link) and passes touches
 * inside the row to that link. The link's normal and focus images are underlined text textures.
 * They are built once and stored on the owning TournamentBetScreen, so every row of that screen
 * shares them. The shared paint is set back to white without underline once they are made.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class BattleResultPanel extends Widget {
	public BattleResultPanel(TournamentBetScreen panel, Context context,
			String[] str) {
		super(context);
		this.owner = panel;
		texts = str;
		// Field initializers run after super() and before this body, so height3 is already 55
		// here.
		setSize(240, height3);
		// Only the first row built for a screen creates the link textures; later rows reuse them.
		if (owner.extraImage1 == null) {
			owner.paint.setUnderlineText(true);
			owner.paint.setColor(Color.rgb(0x18, 0xA1, 0xE9));
			owner.extraImage1 = GlDrawer.createText("观看战斗", owner.paint,
					-TournamentBetScreen.getResourceId());
			owner.paint.setColor(Color.rgb(0xC6, 0x15, 0x1F));
			owner.extraImage2 = GlDrawer.createText("观看战斗", owner.paint,
					-TournamentBetScreen.getResourceId());
			owner.paint.setColor(Color.WHITE);
			owner.paint.setUnderlineText(false);
		}
		replayButton = new Button2(getContext());
		replayButton.setNormalBackground(owner.extraImage1);
		replayButton.setFocusBackground(owner.extraImage2);
		replayButton.setClickListener(new ReplayButtonListener(this));
	}

	private String[] texts = null;
	int height3 = 55;
	private Button2 replayButton;

	@Override
	public void draw(GL10 gl) {
		final int x = getX();
		final int y = getY();

		owner.paint.setColor(Color.WHITE);
		// texts needs at least three entries: [0] at the left edge, [1] at mid-width, [2] at the
		// right edge.
		GlDrawer.getInstance(gl).drawText5(gl, texts[0], x, y, 20, owner.paint);
		// The middle text is red when it contains "战胜了"; otherwise it takes the other colour.
		if (texts[1].contains("战胜了")) {
			owner.paint.setColor(Color.RED);
		} else {
			owner.paint.setColor(0xFFA98585);
		}
		GlDrawer.getInstance(gl).drawText5(gl, texts[1], x + getWidth2() / 2, y,
				17, owner.paint);
		owner.paint.setColor(0xFFE7E014);
		GlDrawer.getInstance(gl).drawText5(gl, "积分+10", x, y + 25,
				20, owner.paint);
		owner.paint.setColor(Color.WHITE);
		GlDrawer.getInstance(gl).drawText5(gl, texts[2], x + getWidth2(), y,
				24, owner.paint);
		// Set every frame so the link follows the row: its right edge meets the row's right edge,
		// 25 px below the top.
		replayButton.setPosition(getX() + getWidth2()
				- replayButton.getWidth2(), y + 25);
		replayButton.draw(gl);
	}

	@Override
	public void recycle() {

	}

	/**
	 * The link gets the touch only when the touch falls inside the row's bounds; otherwise false
	 * is returned.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// 处理观战事件
		return Tools.rectIntersects((int) event
				.getX(),
				(int) event.getY(), 0, 0, getX(), getY(),
				getWidth2(), getHeight2()) && replayButton != null
				&& replayButton.onTouchEvent2(event);
	}

	@Override
	public void close() {

	}

	final TournamentBetScreen owner;
}
