/*
 * Draws one row of the arena ranking list and opens the player's detail panel when the avatar is
 * tapped. Textures, paint and graphics come from the owning MapEvent, so a row holds only its own
 * numbers, name, avatar and badge. draw places everything relative to the row's x and vertical
 * centre; onTouchEvent2 fills owner's selectedLogId, detailDialog, extraButton and busy, which
 * PlayerInfoCloseListener and AddFriendClick read later.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class JjcPlayerRowView extends Widget {
	final MapEvent owner;
	private int professionId;
	private int rank;
	private int level;
	private int score;
	private int rankType;
	private int playerId;
	private String career;
	private String playerName;
	private Texture2D avatar;
	private Texture2D badge;

	/**
	 * partnerIndex is used as the profession id and state as rankType; the row takes the size of
	 * owner.rankBorder, so rankBorder must be set before rows are built.
	 */
	public JjcPlayerRowView(MapEvent owner,Context context, String name,
			int partnerIndex, int rank, int level, int rating, int state,
			int id) {
		super(context);
		this.owner=owner;
		this.professionId = partnerIndex;
		this.rank = rank;
		this.level = level;
		this.score = rating;
		this.rankType = state;
		this.playerId = id;
		this.career = Partner2.profNameById(professionId);
		this.playerName = name;
		if (avatar == null) {
			avatar = Partner2.loadRoleHead(professionId, owner.getViewId());
		}

		// rankType picks the badge: 0 gives dataDown, 1 gives dataInv, any other value dataUp.
		if (badge == null) {
			if (rankType == 0)
				badge =owner.dataDown;
			else if (rankType == 1)
				badge =owner.dataInv;
			else
				badge = owner.dataUp;
		}
		setSize(owner.rankBorder.getWidth(), owner.rankBorder.getHeight());
	}

	@Override
	public void draw(GL10 gl) {
		// Each item is placed at the row's left edge plus a fixed x offset and at its vertical
		// centre getY() + getHeight2() / 2.
		if (owner.rankBorder != null) {
			/* 画背景 */
			owner.rankBorder.draw(gl, getX(), getY(),20);
		}
		// Only ranks 1 to 3 get a star image, at x + 20; the rank number below is drawn for every
		// rank.
		if (rank == 1) {
			if (owner.starOne != null) {
				owner.starOne.draw(gl, getX() + 20, getY() + (getHeight2() / 2), 6);
			}
		} else if (rank == 2) {
			if (owner.starTwo != null) {
				owner.starTwo.draw(gl, getX() + 20, getY() + (getHeight2() / 2), 6);
			}
		} else if (rank == 3) {
			if (owner.starThree != null) {
				owner.starThree.draw(gl, getX() + 20, getY() + (getHeight2() / 2), 6);
			}
		}
		// The number is centred on the star spot using starTwo's width for every rank, with its
		// own colour for ranks up to 3; nothing is written when starTwo is null.
		if (owner.starTwo != null) {
			if (rank <= 3) {
				owner.paint.setColor(-13492224);
			} else {
				owner.paint.setColor(-1);
			}
			owner.graphics.drawText5(gl,
					new StringBuilder(String.valueOf(rank)).toString(), getX()+ 20
							+ (owner.starTwo.getWidth() / 2), getY() + (getHeight2() / 2), 3, owner.paint);
		}
		if (avatar != null) {
			avatar.draw(gl, getX() + 94, getY() + (getHeight2() / 2), 6);
		}
		owner.paint.setColor(-16213765);
		owner.paint.setTextSize(16.0F);
		// Name sits 3 px above the centre and profession 3 px below it, both at x + 228.
		owner.graphics.drawText5(gl, playerName,
				getX() + 228, getY() + (getHeight2() / 2) - 3, 36, owner.paint);
		owner.paint.setTextSize(15.0F);
		owner.paint.setColor(-2966485);
		owner.graphics.drawText5(gl, "职业 " + career,
				getX() + 228, getY() + (getHeight2() / 2) + 3, 20, owner.paint);
		owner.graphics.drawText5(gl, "等级 " + level, getX() + 324,
				getY() + (getHeight2() / 2), 6, owner.paint);
		if (owner.rankStrImage != null) {
			owner.rankStrImage.draw(gl, getX() + 420, getY()
					+ (getHeight2() / 2), 6);
		}
		owner.paint.setColor(-200125);
		owner.paint.setTextSize(16.0F);
		// pick up a score change reported for the player whose details are open
		if (owner.pendingFlag) {
			// A pending score is applied only to the row whose playerId matches the open dialog,
			// clearing the flag; rows for other players leave it set, so the first matching row
			// drawn consumes it.
			if (owner.detailDialog != null && owner.detailDialog.playerId == playerId){
				this.score = owner.pendingValue;
				owner.pendingFlag = false;
			}
		}
		// The score's x follows rankStrImage, e.g. a 60 px wide image puts it at x + 420 + 60 + 15
		// = x + 495, and without the image at x + 435.
		owner.graphics.drawText5(gl, score + "", getX() + 420+ (owner.rankStrImage != null ? owner.rankStrImage.getWidth() : 0) + 15, getY()+ getHeight2() / 2, 6,owner.paint);
		owner.paint.setTextSize(15.0F);
		if (badge != null) {
			// The badge is anchored 35 px in from the row's right edge.
			badge.draw(gl, getX() + getWidth2() - 35, getY() + (getHeight2() / 2), 10);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Only a release (action 1) counts, and only when the list moved under 20 px since the
		// press, so a drag that scrolled the list is not taken as a tap.
		if ((event.getAction() == 1) && (owner.rankList != null) && (owner.rankList.getPressDistance() < 20)) {
			if (Tools.rectIntersects((int) event.getX(),
							(int) event.getY(), 0, 0, getX(), getY(),getWidth2(), getHeight2()) != true) {
				return false;
			}
			DebugLog.logVerbose("获取竞技场", "查看任务信息");
			if (avatar != null) {
				// The hit box is the avatar's own size, placed at x + 94 and centred on the row's
				// vertical middle; other taps inside the row are consumed without action.
				if (Tools.rectIntersects((int) event.getX(),
								(int) event.getY(), 0, 0, getX() + 94, getY()
										+ (getHeight2() / 2)
										- (avatar.getHeight() / 2), avatar.getWidth(),
						avatar.getHeight()) == true) {
					// selectedLogId feeds AddFriendClick, and busy stays true until a close
					// listener clears it.
					owner.selectedLogId = playerId;
					owner.busy = true;

					// The panel is centred on MapEvent.instance, e.g. an instance at x 0 with
					// width 800 and a panel 400 wide puts the panel at x 200.
					owner.detailDialog = PlayerPhotoPanel.show(getContext(),
							playerId, null, 0, 0);
					/* 设置弹出框居中显示 */
					owner.detailDialog.setPosition(
							MapEvent.instance.getX()
									+ MapEvent.instance.getWidth2() / 2
									- owner.detailDialog.getWidth2() / 2,
							MapEvent.instance.getY()
									+ MapEvent.instance.getHeight2() / 2
									- owner.detailDialog.getHeight2() / 2);
					owner.viewMode = 2;
					// createLabelAt receives the current extraButton, and the new
					// PlayerInfoCloseListener closes this panel through this row.
					owner.extraButton=CommonUtils
							.createLabelAt(
									getContext(),
									owner.extraButton,
									"返回",
									owner.btnNormal,
									owner.btnPressed);
					if (owner.extraButton != null) {
						owner.extraButton.setClickListener(new PlayerInfoCloseListener(this));
					}
					if (owner.extraButton != null) {
						owner.extraButton.setVisible(true);
					}
					if(owner.addFriendButton!=null){owner.addFriendButton.setVisible(true);}
				}
			}

			return true;
		}
		// Every event other than a short release is consumed as well.
		return true;
	}

	@Override
	public void close() {
	}

	@Override
	public void recycle() {
	}

}
