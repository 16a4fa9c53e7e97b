/*
 * Draws one touchable friend row in the farm garden view with OpenGL. The row shows an optional
 * marker icon, a gender icon chosen from the partner's stars, and a cached texture holding the
 * friend's name and level. Selection state lives on the owning FarmGardenView. A press marks the
 * row selected. A release on the same row makes that friend the visited one, hides the owner's
 * plot buttons and requests that friend's farm. The row draws a light overlay while selected and a
 * darker one while its friend is visited.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Partner;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

final class FriendListItemView2 extends Widget {

	final FarmGardenView owner;

	private Partner friend;
	private Texture2D levelIcon;
	private Texture2D nameImage;
	IconButton levelData;

	public FriendListItemView2(FarmGardenView owner, Context context, Partner partner) {
		super(context);

		this.owner = owner;
		this.friend = partner;

		// getStars() == 1 picks owner.iconMan and any other value picks owner.iconWoman. With a
		// null partner no icon is chosen and no size is set.
		if (levelIcon == null && partner != null) {
			if (partner.getStars() == 1) {
				levelIcon = owner.iconMan;
			} else {
				levelIcon = owner.iconWoman;
			}
		}

		if (levelIcon != null) {
			// The width is the gender icon plus 117 px of text area, 2 px of gaps and the marker
			// icon. The height follows the marker icon.
			setSize(levelIcon.getWidth() + 117 + 2 + owner.menuIcon.getWidth(), owner.menuIcon.getHeight());
		}

		levelData = FunctionMenu.getInstance().findFunction(32);
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}

	@Override
	public void draw(GL10 gl) {
		// The name and level texture is built once on the first draw and then reused, so its text
		// and color keep the friend's values from that moment.
		if (nameImage == null) {

			// The text bitmap width is the row width minus the marker width and owner.iconWoman's
			// width.
			Bitmap bitmap = Bitmap.createBitmap(getWidth2() - owner.menuIcon.getWidth() - owner.iconWoman.getWidth(),
					getHeight2(), Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);

			// The text is black when the function has no requirements or when getPower() reaches
			// requirements[0][1], and dim brown otherwise. With a null levelData the paint keeps
			// whatever color it already had.
			if (levelData != null) {
				if (levelData.requirements == null) {
					owner.paint.setColor(0xff000000);
				} else if (friend.getPower() >= levelData.requirements[0][1]) {
					owner.paint.setColor(0xff000000);
				} else {
					owner.paint.setColor(0xff463f39);
				}
			}

			canvas.drawText(friend.getName(), 1, Tools.getFontHeight(owner.paint) + 2, owner.paint);
			String strLevel = friend.getPower() + "级";
			// The name is left-aligned at x = 1. The level is right-aligned 1 px from the bitmap's
			// right edge. Both sit on a baseline at font height + 2.
			canvas.drawText(strLevel,
					bitmap.getWidth() - 1 - Tools.measureText(owner.paint, strLevel),
					Tools.getFontHeight(owner.paint) + 2, owner.paint);

			nameImage = new Texture2D(bitmap);
		}

		// The marker icon appears only when the friend's id is in owner.farmStates.
		if (Tools.containsInt(owner.farmStates, friend.getId())) {
			owner.menuIcon.draw(gl, this.getX(), this.getY() + getHeight2() / 2, 6);
		}

		if (levelIcon != null) {
			// The gender icon sits 1 px after the marker width, and the text sits 2 px after the
			// marker and gender icon. All three are vertically centered on the row.
			levelIcon.draw(gl, this.getX() + owner.menuIcon.getWidth() + 1, this.getY() + getHeight2() / 2, 6);
		}

		if (nameImage != null && levelIcon != null) {
			nameImage.draw(gl, this.getX() + owner.menuIcon.getWidth() + 2 + levelIcon.getWidth(), this.getY() + getHeight2() / 2
					, 6);
		}

		// The overlay covers the text area. Selection uses alpha 0x2f; the visited friend uses the
		// darker 0x5F.
		if (owner.selectedPartner != null && owner.selectedPartner.equals(friend)) {
			owner.fontRenderer.drawRect(gl,this.getX() + owner.menuIcon.getWidth() + 2+levelIcon.getWidth(),this.getY(),nameImage.getWidth(),getHeight2(),0x2f000000,true);
		} else if (owner.visitedPartner != null && owner.visitedPartner.equals(friend) && nameImage != null) {

			owner.fontRenderer.drawRect(gl,this.getX() + owner.menuIcon.getWidth() + 2+levelIcon.getWidth(),this.getY(),nameImage.getWidth(),getHeight2(),0x5F000000,true);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent evt) {
		boolean flag = false;
		// The touch point is tested as a zero-size rectangle against the row bounds. Touches
		// outside the row return false.
		if (Tools.rectIntersects((int) evt.getX(), (int) evt.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2())) {
			if (Tools.rectIntersects((int) evt.getX(), (int) evt.getY(), 0, 0, getX(), getY(), getWidth2(), getHeight2())) {
				if (evt.getAction() == MotionEvent.ACTION_DOWN) {
					// A press only records the selection; nothing is sent until release.
					owner.selectedPartner = friend;
				} else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
				} else if (evt.getAction() == MotionEvent.ACTION_UP && owner.friendList != null) {
					DebugLog.logVerbose("仙草园", " UP -- >好友列表项 zhong——>好友 ："+friend.getName());
					// A release counts as a click only if this row is still the selected one,
					// compared by reference. So a press on one row and release on another just
					// clears the selection.
					if (owner.selectedPartner == this.friend) {
						owner.visitedPartner = this.friend;
						owner.selectedPartner = null;
						owner.currentFriend = this.friend;

						// 隐藏地块按钮
						if (owner.plotButtons != null) {
							// Every non-null plot button is hidden while a friend's farm is
							// requested.
							for (int i = 0; i < owner.plotButtons.length; i++) {
								if (owner.plotButtons[i] != null) {
									owner.plotButtons[i].setVisible(false);
								}
							}
						}

						// 判断级别
						if (levelData != null) {
							if (levelData.requirements == null) {

							} else {
								if (friend.getPower() >= levelData.requirements[0][1]) {

								} else {

								}
							}
						}

						// The id comes from visitedPartner, which was just set to this friend.
						// owner.loaded is cleared after the request is sent.
						owner.sendFriendFarmRequest(owner.visitedPartner.getId());
						owner.loaded = false;
					} else {
						owner.selectedPartner = null;
						owner.currentFriend = null;
					}


				}
				flag = true;
			} else {
				flag = true;
			}
		}
		return flag;
	}

}
