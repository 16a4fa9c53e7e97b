/*
 * Shows one 205x125 cell of the kill ranking with the kill count, a head portrait, the player name
 * and the level. On its first draw it creates a Partner2 in layer 4, loads its head texture and
 * builds a click button the size of that texture. Each later draw moves the button over the
 * portrait. Tapping the portrait opens the player's photo panel centered on screen and moves the
 * owner's return widget onto that panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class KillRankingItem extends Widget implements ClickListener {
	final SuperBattle owner;
	Partner2 role;
	private HelpButton headView;
	private Texture2D headTexture;
	private String playerName;
	private int killNum;
	private int level;
	private int rankType;
	private int playerId;
	private int nameWidth;

	public KillRankingItem(SuperBattle owner, Context context, int playerId,
			int attr, int level,String playerName,int killNum) {
		super(context);
		this.owner = owner;
		DebugLog.print(SuperBattle.logTag+"KillRankingItem num_palyerId:"+playerId);
		this.playerId = playerId;
		this.killNum=killNum;
		this.playerName=playerName;
		this.level=level;
		this.rankType = attr;
		setSize(205, 125);
	}

	private void initRoleView() {
		if (role == null) {
			// Five sample characters give a fixed name column, so the level text starts at the
			// same x in every cell whatever the name's length.
			nameWidth = CommonUtils.measureText(owner.paint,"你你你你你");
			role = new Partner2(rankType, 1,
					SuperBattle.getLayer4());
			DebugLog.print(SuperBattle.logTag
					+ "==role.name" + role.name + "==宽度:"
					+ role.loadHeadImage(SuperBattle.getLayer4()).getWidth());
		}

		// The texture and button are made once and then reused on every frame.
		if (headTexture == null) {
			DebugLog.print(SuperBattle.logTag
					+ "tue_headPh == nulltue_headPh == null");
			headTexture = role.loadHeadImage(SuperBattle.getLayer4());
			headView = CommonUtils.createImage(getContext(),
					headView, null);
			headView.setHeight(headTexture.getHeight());
			headView.setWidth(headTexture.getWidth());
			headView.setClickListener(this);
		}
	}

	@Override
	public void draw(GL10 gl) {
		initRoleView();

		// 处理图片
		int x_head = getX() + 140;
		// The paint belongs to the owner, so each text sets its own size and color, and the color
		// is reset to white at the end.
		owner.paint.setTextSize(20);
		owner.paint.setColor(0xff010002);
		GlDrawer.getInstance(gl).drawText5(gl,
				killNum + "", x_head, getY() + 5, 17, owner.paint);
		owner.paint.setColor(0xffffffff);
		owner.paint.setTextSize(15);
		x_head = getX() + 75;
		int y_head = getY() + 30;
		// The button is repositioned every frame so its hit area follows the cell's current
		// position.
		headView.setPosition(x_head, y_head);
		headTexture.draw(gl, x_head, y_head,20);
		owner.paint.setColor(0xff0b0600);
		GlDrawer.getInstance(gl).drawText5(gl,
				playerName, x_head - 5, y_head + headTexture.getHeight() + 5,
				20, owner.paint);
		// The level is placed after the fixed name column, 5 px past nameWidth.
		GlDrawer.getInstance(gl).drawText5(
				gl,
				level
						+ "级", x_head + nameWidth + 5, y_head
						+ headTexture.getHeight() + 5, 20, owner.paint);
		owner.paint.setColor(0xffffffff);
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		if (Tools
				.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
						(int) event.getX(), (int) event.getY(), 1, 1)) {
			if (headView != null) {
				if (headView.onTouchEvent2(event)) {
					return true;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean handle(Widget view) {
		if (view == headView) {
			owner.dialog=PlayerPhotoPanel.show(getContext(), playerId,null,0,0);
			owner.dialog.setPosition(GlDrawer.getViewWidth()/2-owner.dialog.getWidth2()/2,GlDrawer.getViewHeight()/2-owner.dialog.getHeight2()/2);
			int viewX = GlDrawer.getViewWidth()/2 - owner.returnWidget.getWidth2()/2;
			// The return widget's center sits 30 px above the dialog's bottom edge. With screen
			// height 480, dialog 300 and widget 40, viewY = 240 + 150 - 20 - 30 = 340, so the
			// widget's center is at 360 and the dialog's bottom edge at 390.
			int viewY = GlDrawer.getViewHeight()/2 + owner.dialog.getHeight2()/2 - owner.returnWidget.getHeight2()/2 - 30;
			owner.returnWidget.setPosition(viewX, viewY);
			
			return true;
		}
		// Clicks from any other widget are left unhandled.
		return false;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}

}
