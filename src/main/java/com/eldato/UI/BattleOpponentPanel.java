package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The content of the bet page (stage 3) of TournamentBetScreen: the two contestants' name and
 * level, each centred over its bet button, with "VS" between them. Like the heads the screen
 * draws at the top (the role head and its mirror), both sides show the current partner.
 */
class BattleOpponentPanel extends Widget {
	final TournamentBetScreen owner;
	/** Column centres relative to the panel: above betButton (x 317) and betButton2 (x 678). */
	private static final int leftCenter = 77;
	private static final int rightCenter = 438;

	public BattleOpponentPanel(TournamentBetScreen owner, Context context) {
		super(context);
		this.owner = owner;
		// The same size as the bet panel list it sits in.
		setSize(491, 140);
	}

	@Override
	public void draw(GL10 gl) {
		if (!isShown()) {
			return;
		}
		Partner2 partner = GameData.getInstance().roles[GameData.roleIndex];
		String name = partner.name;
		String level = partner.getLevel() + "级";
		int x = getX();
		int y = getY();
		drawContestant(gl, name, level, x + leftCenter, y);
		drawContestant(gl, name, level, x + rightCenter, y);
		owner.paint.setColor(0xFFE7E014);
		// Anchor 3 centres the text on the point between the two columns.
		GlDrawer.getInstance(gl).drawText5(gl, "VS", x + (leftCenter + rightCenter) / 2, y + 30, 3, owner.paint);
		owner.paint.setColor(Color.WHITE);
	}

	/**
	 * Name on the first row, level 25 px below, both centred on centerX (anchor 17, top centre).
	 */
	private void drawContestant(GL10 gl, String name, String level, int centerX, int y) {
		owner.paint.setColor(0xFFFFC600);
		GlDrawer.getInstance(gl).drawText5(gl, name, centerX, y + 10, 17, owner.paint);
		owner.paint.setColor(Color.WHITE);
		GlDrawer.getInstance(gl).drawText5(gl, level, centerX, y + 35, 17, owner.paint);
	}

	@Override
	public void recycle() {
		// Text is drawn from the owner's paint every frame; there is nothing to release.
	}

	@Override
	public void close() {
		setVisible(false);
	}
}
