/*
 * Draws one row of the friend or nearby-player list and turns taps on it into row selection or a
 * bless or add-friend request. isFriendMode fixes how player is read: as Partner for friends and
 * as Partner2 for nearby players, and every cast depends on it. draw paints the background, a
 * sex/online icon, rank slots, a cached name-and-level texture, and either a status hint or a
 * Button2 action button. onTouchEvent2 selects the row through owner.loadPlayerPanel and forwards
 * events to the button, whose click comes back to handle, which checks limits and sends the
 * request through owner.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Sized;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class FriendWishButton extends Widget implements ClickListener {
	final SocialPhotoScreen owner;

	/**
	 * Number of rank slots; it also sets the width of the name texture.
	 */
	private int slotCount = 5;

	Sized player;
	boolean pressed9;
	int playerId;
	boolean hovered, isFriendMode;
	int wishState;
	String displayName = "";
	int nameWidth = 0;
	/**
	 * Built from the name and level on the first draw while null, then reused.
	 */
	Texture2D nameBitmap;
	Button2 buttonWidget;

	@Override
	public void close() {
	}

	@Override
	public void recycle() {
	}

	public FriendWishButton(SocialPhotoScreen sc, Context c, Sized player,
			boolean isFriendMode, int roleId) {
		super(c);
		this.owner = sc;

		this.player = player;
		this.isFriendMode = isFriendMode;
		playerId = roleId;

		// The row size comes from the selected-row background.
		int w = owner.icon03.getWidth();
		int h = owner.icon03.getHeight();

		setSize(w, h);
	}

	/**
	 * The button is created lazily on the first draw, so the touch code must allow it to be null
	 * until then.
	 */
	private void ensureWidget() {
		if (buttonWidget == null) {
			buttonWidget = new Button2(getContext());
			buttonWidget.setClickListener(this);
		}
	}

	@Override
	public void draw(GL10 gl) {
		ensureWidget();

		int x = getX(), y = getY();

		Texture2D roleStar = null;
		// The row stored as owner.selectedFriendItem uses icon03; other rows use icon02.
		Texture2D rowBg = owner.selectedFriendItem == this ? SocialPhotoScreen.instance.icon03
				: SocialPhotoScreen.instance.icon02;
		rowBg.draw(gl, x, y, 20);

		int startX = x + 10, centerY = y + rowBg.getHeight() / 2;

		// For friends, getStars() == 1 picks the male icon and isVisible() picks the on or off
		// variant. Nearby players use getSex() == 1 and online instead.
		if (isFriendMode) {
			if (((Partner) player).isVisible()) {
				roleStar = ((Partner) player).getStars() == 1 ? owner.maleIconOn
						: owner.femaleIconOn;
			} else {
				roleStar = ((Partner) player).getStars() == 1 ? owner.maleIconOff
						: owner.femaleIconOff;
			}
		} else {
			roleStar = ((Partner2) player).getSex() == 1 ? (((Partner2) player).online ? owner.maleIconOn
					: owner.maleIconOff) : (((Partner2) player).online ? owner.femaleIconOn
					: owner.femaleIconOff);
		}
		roleStar.draw(gl, startX, centerY, 6);

		int currentX = startX + 10 + roleStar.getWidth(), starY = centerY
				+ roleStar.getHeight() / 2;
		for (int i = 0; i < slotCount; i++) {
			int slotX = currentX
					+ (owner.tabIcon3.getWidth() + 5) * i;
			Texture2D slot = null;
			if (isFriendMode) {
				// Friend rows fill the slots below getRank(), so rank 3 shows three tabIcon3 slots
				// and then two tabIcon4. Nearby rows show all five as tabIcon4.
				slot = i < ((Partner) player).getRank() ? owner.tabIcon3
						: owner.tabIcon4;
			} else {
				slot = owner.tabIcon4;
			}
			slot.draw(gl, slotX, starY, 36);
		}

		// The name row sits half an icon above the centre and the slots half an icon below.
		int nameY = centerY - roleStar.getHeight() / 2;

		if (nameBitmap == null) {
			nameWidth = 0;
			// The name area spans the slot row: five slot widths plus four 5 px gaps, so 20 px
			// slots give 120 px. The level is drawn at nameWidth minus its own width, which lines
			// it up with the last slot's edge.
			nameWidth = slotCount * owner.tabIcon3.getWidth()
					+ (slotCount - 1) * 5;
			Bitmap bm = Bitmap.createBitmap(nameWidth, owner.fontHeight,
					Bitmap.Config.ARGB_4444);
			Canvas tc = new Canvas(bm);
			// The text baseline is 5 px above the bitmap bottom.
			int ty = 0 + owner.fontHeight - 5;
			displayName = isFriendMode ? ((Partner) player).getName()
					: ((Partner2) player).name;
			tc.drawText(displayName, 0, ty, owner.textPaint);

			int lvl = isFriendMode ? ((Partner) player).getPower()
					: ((Partner2) player).getLevel();
			// level text is right-aligned within the name area
			int lvlw = Tools.measureText(owner.textPaint, lvl + "级");
			int lvlx = nameWidth - lvlw;

			tc.drawText(lvl + "级", lvlx, ty, owner.textPaint);

			nameBitmap = GlDrawer.newTexture(bm);
		}

		nameBitmap.draw(gl, currentX, nameY, 20);

		// The button sits 10 px right of the name area and is centred vertically by the height
		// difference between icon03 and tabIcon1.
		int btnx = currentX + nameWidth + 10, btny = y
				+ (owner.icon03.getHeight() - owner.tabIcon1.getHeight())
				/ 2;

		// Both branches overwrite friendIndex with the player's position in friendIds and copy it
		// into wishState.
		int friendIndex = -2;
		if (!isFriendMode) {
			friendIndex = wishState = owner.indexOfFriend(
					((Partner2) player).getRoleId(),
					GameData.getInstance().friendIds);
		} else {
			if (isFriendMode) {
				friendIndex = owner.indexOfFriend(((Partner) player).getId(),
						GameData.getInstance().friendIds);
				wishState = friendIndex;
			}
		}
		String hint = "";
		// A hint replaces the button. The cases are checked in this order: the player's own role,
		// a friend already blessed, then a nearby player who is already a friend.
		if (playerId == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
			hint = "本尊";
		} else if (isFriendMode
				&& Tools.containsInt(GameData.getInstance().blessedFriendIds, ((Partner) player).getId())) {
			hint = "已祝福";
		} else if (isFriendMode == false && friendIndex >= 0) {
			hint = "好友";
		} else {
			Texture2D btnBg = null;
			Texture2D btnFocBg;
			// The patch backgrounds are used for a friend who is not locked or when no blesses are
			// left today.
			if (isFriendMode && ((Partner) player).isLocked() == false
					|| (isFriendMode && GameData.getInstance()
							.getRemainingBlessCount() <= 0)
					|| (isFriendMode && Tools.containsInt(GameData.getInstance().blessedFriendIds, ((Partner) player).getId()))) {
				btnBg = owner.tabIcon1Patch;
				btnFocBg = owner.tabIcon2Patch;
			} else {
				btnBg = owner.tabIcon1;
				btnFocBg = owner.tabIcon2;
			}

			buttonWidget.setNormalBackground(btnBg);
			buttonWidget.setFocusBackground(btnFocBg);

			if (isFriendMode) {
				buttonWidget.setText("祝福");
			} else {
				buttonWidget.setText("加好友");
			}
			buttonWidget.setPosition(btnx, btny);
			buttonWidget.draw(gl);

		}

		// The hint is centred on the spot the button would occupy.
		if (!hint.equals("")) {
			int draw_x = btnx + owner.tabIcon1.getWidth() / 2;
			int draw_y = btny + owner.tabIcon1.getHeight() / 2;
			GlDrawer.getInstance(gl).drawText5(gl, hint, draw_x, draw_y,
					3, owner.textPaint);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent e) {

		boolean result = true;

		// Touches outside the row clear hover and any pressed button state, and return false.
		if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
				(int) e.getX(), (int) e.getY(), 1, 1)) {

			if (hovered && buttonWidget != null) {
				buttonWidget.setPressed(false);
			}

			hovered = false;

			result = false;
		} else {
			hovered = true;
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// While the player panel is loading, the press is ignored entirely, so pressed9
				// stays unset.
				if (owner.playerPhotoPanel != null && owner.playerPhotoPanel.loading)
						break;
				// A press distance under 10 on the list in view counts as a tap, not a scroll.
				// Only then is the down event passed to the button.
				if ((isFriendMode && owner.friendList != null && owner.friendList
						.getPressDistance() < 10)
						|| (!isFriendMode && owner.nearbyList != null && owner.nearbyList
								.getPressDistance() < 10)
						|| (owner.subView == owner.SUB_LIST
								&& owner.searchResultList != null && owner.searchResultList
								.getPressDistance() < 10 && buttonWidget != null)) {

					if (buttonWidget != null) {
						buttonWidget.onTouchEvent2(e);
					}
				}

				pressed9 = true;

				break;
			case MotionEvent.ACTION_MOVE:
				if (buttonWidget != null) {

					buttonWidget.onTouchEvent2(e);
				}
				break;
			case MotionEvent.ACTION_UP:
				// Selection needs an earlier down on this row, a tap, and a row that is not
				// already selected. pressed9 is cleared only when selection happens.
				if (pressed9 && ((isFriendMode && owner.friendList != null && owner.friendList
						.getPressDistance() < 10)
						|| (!isFriendMode && owner.nearbyList != null && owner.nearbyList
								.getPressDistance() < 10) || (owner.subView == owner.SUB_LIST
						&& owner.searchResultList != null && owner.searchResultList.getPressDistance() < 10))
						&& owner.selectedFriendItem != this) {
					owner.selectedFriendItem = this;
					owner.loadPlayerPanel(
							owner.selectedFriendItem.playerId);
					pressed9 = false;
				}
				// The up event reaches the button after the selection check, whether or not the
				// row was selected.
				if (buttonWidget != null) {

					buttonWidget.onTouchEvent2(e);
				}
				break;
			default:
				break;
			}
		}
		return result;

	}

	@Override

	public boolean handle(Widget v) {

		// Friends already blessed and players who are already friends get no dialog and no
		// request.
		if ((isFriendMode && Tools.containsInt(GameData.getInstance().blessedFriendIds, ((Partner) player).getId()))
				|| (!isFriendMode && owner.indexOfFriend(
						((Partner2) player).getRoleId(),
						GameData.getInstance().friendIds) >= 0)) {
			return true;
		}
		DebugLog.print(SocialPhotoScreen.logTag + "===glbutton_item==");
		// The checks run in order and the first match shows its dialog: the friend cap from
		// VipPayView.getVipPrivilege(2), an existing friend, no blesses left, a friend who is not
		// locked, then an earlier blessing.
		if (!isFriendMode
				&& GameData.getInstance().friendIds != null
				&& GameData.getInstance().friendIds.length >= VipPayView
						.getVipPrivilege(2)) {
			DialogUtil.showMessage("提示", "您的好友数已达最大"
					+ VipPayView.getVipPrivilege(2), null);
		} else if (!isFriendMode
				&& owner.indexOfFriend(
						((Partner2) player).getRoleId(),
						GameData.getInstance().friendIds) >= 0) {
			DialogUtil.showMessage("提示", "该玩家已经是您的好友了！", null);
		} else if (isFriendMode
				&& GameData.getInstance().getRemainingBlessCount() <= 0) {

			DialogUtil.showMessage("提示", "您今天的祝福次数已用完！", null);
		} else if (isFriendMode && ((Partner) player).isLocked() == false) {

			DialogUtil.showMessage("提示", "您不是对方的好友，不能祝福！", null);

		} else if (isFriendMode && Tools.containsInt(GameData.getInstance().blessedFriendIds, ((Partner) player).getId())) {
			DialogUtil.showMessage("提示", "已祝福过该玩家了！", null);
		} else if ((isFriendMode && owner.friendList != null && owner.friendList
				.getPressDistance() < 10)
				|| (!isFriendMode && owner.nearbyList != null && owner.nearbyList
						.getPressDistance() < 10)
				|| (owner.subView == owner.SUB_LIST
						&& owner.searchResultList != null && owner.searchResultList
						.getPressDistance() < 10)) {

			if (isFriendMode) {

				// Blessing sends code 2204 with the Partner id.
				owner.sendPlayerRequest(((Partner) player).getId(),
						(short) 2204);
				DebugLog.print(SocialPhotoScreen.logTag
						+ "===========祝福===========");
			} else {

				// Adding a friend sends code 2202 with the Partner2 role id and sets
				// owner.pendingAction to ACTION_ADD_FRIEND.
				owner.sendPlayerRequest(((Partner2) player).getRoleId(),
						(short) 2202);
				owner.pendingAction = owner.ACTION_ADD_FRIEND;
				DebugLog.print(SocialPhotoScreen.logTag
						+ "============加好友===========");
			}
		}

		// The click is always reported as handled.
		return true;
	}
}
