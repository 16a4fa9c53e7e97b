/*
 * Draws one row of the faction fight record: a round header, then attacker, outcome and defender
 * text, and a replay button. The results array is laid out as attacker, outcome, defender and
 * battle id, the same order FactionFightPushListener builds its rows in. A touch reaches the
 * replay button only when it lands inside the row's bounds. Clicking it goes through a confirm
 * dialog before the panel requests that battle's log.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class BattleRecordView extends Widget {
	final FactionFightPanel owner;

	private String[] results = null;
	/**
	 * Used as the widget height, so each record row is 50 units tall.
	 */
	int rowHeight = 50;

	private int round;

	private Button2 replayButton;

	int battleId;

	public BattleRecordView(FactionFightPanel panel,
			Context context, String[] results, int round) {
		super(context);
		this.owner = panel;
		this.results = results;
		this.round = round;

		// Parsed once up front for replay requests; a non-numeric fourth entry throws here and the
		// row is never built.
		this.battleId = Integer.parseInt(results[3]);

		setSize(panel.battleInfoImage.getWidth() - 20,
				this.rowHeight);

		this.replayButton = new Button2(getContext());
		this.replayButton.setNormalBackground(panel.tzViewImgs);
		this.replayButton
				.setFocusBackground(panel.tzViewImgsPressed);
		this.replayButton.setClickListener(new ReplayClickListener(this));
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int y = getY();
		this.owner.textPaint.setColor(-5532160);
		// Rounds are zero-based in storage, so round 0 is shown as 第1回合.
		GlDrawer.getInstance(gl).drawText5(gl,
				"第" + (1 + this.round) + "回合", getX() + getWidth2() / 2, y, 17,
				this.owner.textPaint);
		this.owner.textPaint.setColor(-1);

		GlDrawer.getInstance(gl).drawText5(gl, this.results[0],
				22 + getX(), 25 + y, 20, this.owner.textPaint);
		// The outcome text picks the color: rows whose text contains 战胜了 use one color, all other
		// outcomes (惜败于 or empty) use another.
		if (this.results[1].contains("战胜了"))
			this.owner.textPaint.setColor(-65536);
		else
			this.owner.textPaint.setColor(-16711936);
		GlDrawer.getInstance(gl).drawText5(gl,
				this.results[1],
				getX() + getWidth2() / 2 - 40, 25 + y, 17,
				this.owner.textPaint);
		// The text paint belongs to the panel and is shared by every row, so the color is reset
		// before the defender name.
		this.owner.textPaint.setColor(-1);
		GlDrawer.getInstance(gl).drawText5(gl,
				this.results[2],
				175 + getX(), 25 + y, 20, this.owner.textPaint);
		// The button is repositioned on every draw because the row's own position can change
		// between frames.
		this.replayButton.setPosition(265 + getX(), y + 24);
		this.replayButton.draw(gl);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The && chain short-circuits, so touches outside the row are never passed to the replay
		// button.
		return Tools.rectIntersects((int) event.getX(),
				(int) event.getY(), 0, 0, getX(), getY(),
				getWidth2(), getHeight2())
				&& this.replayButton != null
				&& this.replayButton.onTouchEvent2(event);
	}

	@Override
	public void recycle() {
	}
}
