/*
 * One row of the photo screen's player ranking list. It draws a star for ranks 1 to 3, a cached
 * texture of rank, name, level and power text, and on the right an add button, a self label or a
 * friend label. The add button is created lazily on draw and delegates to AddFriendListener. A tap
 * released with little list scroll selects the row on the owning screen and requests that player's
 * photo list.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class PlayerListItem extends Widget {
	final SocialPhotoScreen owner;
	int playerIndex;
	private int level;
	private int power;
	private int rank;
	private String playerName;
	Texture2D avatarImage;
	boolean pressed8;
	private Button2 addButton;
	private int nameWidth;
	private int levelWidth;
	boolean friend;

	public PlayerListItem(SocialPhotoScreen host, Context context, int playerIndex,
			int level, int power, int rank, String playerName) {
		super(context);
		this.owner = host;
		this.playerIndex = playerIndex;
		this.level = level;
		this.power = power;
		this.rank = rank;
		this.playerName = playerName;
		// Sample strings fix the name and level column widths used to place the level and power
		// text.
		this.nameWidth = Tools.measureText(host.textPaint, "昵称昵称昵");
		this.levelWidth = Tools.measureText(host.textPaint, "100000");
		// Friend status is read once here; later changes need setFriend.
		this.friend = host.indexOfFriend(playerIndex, GameData.getInstance().partnerList) != -1;
		this.setSize(host.itemBg.getWidth(), host.itemBg.getHeight());
	}

	/**
	 * Built at most once, and never for the row whose playerIndex equals the first role's roleId,
	 * so addButton stays null on that row.
	 */
	private void ensureAddButton() {
		if (this.addButton == null && this.playerIndex != GameData.getInstance().roles[0].roleId) {
			this.addButton = new Button2(this.getContext());
			this.addButton.setNormalBackground(this.owner.btnSmallNormal);
			this.addButton.setFocusBackground(this.owner.btnSmallPressed);
			this.addButton.setText("加好友");
			this.addButton.setClickListener(new AddFriendListener(this));
		}

	}

	@Override
	public void draw(GL10 gl) {
		this.ensureAddButton();
		int sx = this.getX();
		int sy = this.getY();
		Texture2D bg = this.owner.selectedRankItem == this ? this.owner.itemBgSelected
				: this.owner.itemBg;
		bg.draw(gl, sx, sy, 20);
		int viewX;
		int viewY;
		// starIcons holds one icon per top rank, indexed rank - 1; other ranks draw no star.
		if (this.rank > 0 && this.rank < 4) {
			viewX = sx + 30;
			viewY = this.owner.itemBg.getHeight() / 2 + sy;
			if (this.owner.starIcons != null
					&& this.owner.starIcons[this.rank - 1] != null) {
				this.owner.starIcons[this.rank - 1].draw(gl, viewX, viewY, 3);
			}
		}

		// The text row is rendered once into a texture and cached.
		if (this.avatarImage == null) {
			Bitmap tempBitmap = Bitmap.createBitmap(this.owner.itemBg.getWidth(),
					this.owner.itemBg.getHeight(), Bitmap.Config.ARGB_4444);
			Canvas c = new Canvas(tempBitmap);
			// viewX is reused here as the text baseline y: half the font height plus 25.
			viewX = this.owner.fontHeight / 2 + 25;
			c.drawText(this.rank + "", 27, viewX, this.owner.textPaint);
			c.drawText(this.playerName, 62, viewX,
					this.owner.textPaint);
			// Level starts 15 pixels after the name column ends (name at 62 plus nameWidth), and
			// power 25 pixels after the level column; with nameWidth 80 and levelWidth 60, level
			// is drawn at 157 and power at 242.
			viewY = 77 + this.nameWidth;
			c.drawText(this.level + "", viewY, viewX,
					this.owner.textPaint);
			int powerX = viewY + 25 + this.levelWidth;
			c.drawText(this.power + "", powerX, viewX,
					this.owner.textPaint);
			this.avatarImage = GlDrawer.newTexture(tempBitmap);
		}

		this.avatarImage.draw(gl, sx, sy, 20);
		// Right-aligned with a 10 pixel margin and vertically centered in the row.
		viewX = sx + this.owner.itemBg.getWidth() - 10
				- this.owner.btnSmallNormal.getWidth();
		viewY = (this.owner.itemBg.getHeight() - this.owner.btnSmallNormal
				.getHeight()) / 2 + sy;
		if (!this.friend) {
			if (this.playerIndex != GameData.getInstance().roles[0].roleId) {
				this.addButton.setPosition(viewX, viewY);
				this.addButton.draw(gl);
			} else {
				// The label is centered where the button would be.
				viewX += this.owner.btnSmallNormal.getWidth() / 2;
				viewY += this.owner.btnSmallNormal.getHeight() / 2;
				GlDrawer.getInstance(gl).drawText5(gl, "本尊", viewX, viewY, 3, this.owner.textPaint);
			}
		} else {
			viewX += this.owner.btnSmallNormal.getWidth() / 2;
			viewY += this.owner.btnSmallNormal.getHeight() / 2;
			GlDrawer.getInstance(gl).drawText5(gl, "好友", viewX, viewY, 3, this.owner.textPaint);
		}

	}

	/**
	 * The cached text texture excludes the friend label, so the change shows on the next draw
	 * without rebuilding it.
	 */
	public void setFriend(boolean value) {
		this.friend = value;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The touch is tested as a 1x1 rectangle against the row bounds.
		if (!Tools.rectIntersects(this.getX(), this.getY(),
				this.getWidth2(), this.getHeight2(), (int) event.getX(),
				(int) event.getY(), 1, 1)) {
			return false;
		} else {
			// For non-friends the add button sees every in-row event, and the row still handles
			// the same event below.
			if (!this.friend && this.addButton != null) {
				this.addButton.onTouchEvent2(event);
			}

			switch (event.getAction()) {
			case 0:
				this.pressed8 = true;
				break;
			case 1:
				// A release counts as a tap only after a press in this row, with the list scrolled
				// under 10 pixels and the row not already selected; otherwise pressed8 keeps its
				// value.
				if (this.pressed8
						&& this.owner.flowerList.getPressDistance() < 10
						&& this.owner.selectedRankItem != this) {
					this.owner.selectedRankItem = this;
					this.owner.requestPhotoList(this.playerIndex);
					DebugLog.print(SocialPhotoScreen.logTag + "得到新的玩家列表得到新的玩家列表得到新的玩家列表得到新的玩家列表");
					this.pressed8 = false;
				}
			}

			return true;
		}
	}

	@Override
	public void recycle() {
		// Releasing the text texture makes the next draw render it again.
		if (this.avatarImage != null) {
			App.getInstance().getGameView().releaseTexture(this.avatarImage);
			this.avatarImage = null;
		}

	}

	@Override
	public void close() {
	}

	public int getPlayerIndex() {
		return this.playerIndex;
	}
}
