/*
 * Draws one ranking row holding up to two partners, each with a head image, name, level and power,
 * plus a rank badge and a floor number. A tap on a head image opens a centered player photo panel.
 * The row starts idle, and its first draw loads the icons and marks it ready. A touch inside makes
 * the row the screen's listHolder, which draws the highlighted frame. Frames, fonts, paint and
 * panels are shared through screen.owner.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import javax.microedition.khronos.opengles.GL10;

class RankingItemView extends Widget implements ClickListener {

	/**
	 * Entries 0 and 1 are read directly, so the group must supply at least two slots; a null slot
	 * hides that partner.
	 */
	private Partner2 items[];
	/**
	 * Comes from the group's count; it is shown as rank + 1, and only values 0 to 2 also get a
	 * badge.
	 */
	private int rank;
	/**
	 * Comes from the group's index and is drawn as the floor number at the row's right edge.
	 */
	private int level;

	/**
	 * Instance fields set to 0 and 1 in the constructor.
	 */
	private byte STATE_IDLE;
	private byte STATE_READY;

	private byte state;
	private HelpButton firstIcon;
	private HelpButton secondIcon;
	private Texture2D firstIconImage;
	private Texture2D secondIconImage;
	final RankScreenView screen;

	/**
	 * With a null group it only logs. Otherwise it copies the group's data and sizes the row to
	 * the shared frame when that frame exists.
	 */
	RankingItemView(RankScreenView rankscreenview, Context context,
			ItemGroup itemgroup) {
		super(context);
		this.STATE_IDLE = 0;
		this.STATE_READY = 1;
		this.screen = rankscreenview;
		if (itemgroup == null) {
			DebugLog.logError(GameContext2.TAG, "rankingItemInfor == null");
		} else {
			this.items = itemgroup.getItems();
			this.rank = itemgroup.getCount();
			this.level = itemgroup.getIndex(); 
			if (rankscreenview.owner.frame != null)
				setSize(rankscreenview.owner.frame.getWidth(),
						rankscreenview.owner.frame.getHeight());
			resetState();
		}
	}

	/**
	 * Does nothing for an index outside items or a null entry. Otherwise it opens the photo panel
	 * for that role and centers it: on an 800x480 view, a 400x300 panel lands at (200, 90).
	 */
	private void showItemDetail(int itemIndex) {
        if (items != null && itemIndex >= 0 && itemIndex < items.length
                && items[itemIndex] != null) {
            this.screen.owner.photoPanel = PlayerPhotoPanel.show(getContext(),
                    items[itemIndex].getRoleId(), null, 0, 0);
            this.screen.owner.photoPanel.setPosition(GlDrawer.getViewWidth()/2-this.screen.owner.photoPanel.getWidth2()/2,
            		GlDrawer.getViewHeight()/2-this.screen.owner.photoPanel.getHeight2()/2);
            int x = GlDrawer.getViewWidth()/2-this.screen.owner.footer.getWidth2()/2;
            // Footer y is the panel's bottom edge minus half the footer height minus 30: 240 + 150
            // − 20 − 30 = 340 for a 40 px footer.
            int y = GlDrawer.getViewHeight()/2+this.screen.owner.photoPanel.getHeight2()/2-this.screen.owner.footer.getHeight2()/2-30;
            this.screen.owner.footer.setPosition(x, y);
        }
    }

	/**
	 * Icons load before the state turns ready, so the same draw call can already use them.
	 */
	private void prepareView() {
		loadIcons();
		onReady();
		state = STATE_READY;
	}

	/**
	 * Each icon is built once, guarded by its image being null. It takes the head image's size and
	 * this view as its click listener, so handle receives its taps.
	 */
	private void loadIcons() {
		if (firstIconImage == null && items[0] != null) {
            firstIconImage = items[0].loadHeadImage(GameContext2.getScale());
			firstIcon = CommonUtils.createImage(getContext(), firstIcon, null);
			firstIcon.setHeight(firstIconImage.getHeight());
			firstIcon.setWidth(firstIconImage.getWidth());
			firstIcon.setClickListener(this);
		}
		if (secondIconImage == null && items[1] != null) {
            secondIconImage = items[1].loadHeadImage(GameContext2.getScale());
			secondIcon = CommonUtils.createImage(getContext(), secondIcon, null);
			secondIcon.setHeight(secondIconImage.getHeight());
			secondIcon.setWidth(secondIconImage.getWidth());
			secondIcon.setClickListener(this);
		}
	}

	private void onReady() {
	}

	/**
	 * Returns to idle, so the next draw runs prepareView again; loaded images are kept because
	 * loadIcons fills only null ones.
	 */
	public void resetState() {
		state = STATE_IDLE;
	}

	@Override
	public void draw(GL10 gl10) {
		int y;
		int x;
		// Preparation happens inside draw, so the first frame already shows the row's contents.
		if (state == STATE_IDLE) {
			prepareView();
		}
		if (state == STATE_READY) {
			// The row last touched gets the frame; every other row gets frameBack.
			if (screen.listHolder == this) {
                screen.owner.frame.draw(gl10, this.getX(), this.getY(), 20);
			} else {
                screen.owner.frameBack.draw(gl10, this.getX(), this.getY(), 20);
			}

			// Without a first head image only the frame is drawn, including no floor text.
			if (firstIconImage != null) {

                // The badge and rank number share one centre point, 43 px from the row's left edge
                // and at its vertical middle.
                x = this.getX() + 20 + 23;
                y = this.getY() + screen.owner.frame.getHeight() / 2;
                // vertical centre of the row, also used for the floor text
                int rankY = y;
				// A rank of 5 gets no badge and only the text "6".
				if (rank >= 0 && rank < 3) {
                    screen.owner.rankIcons[rank].draw(gl10, x, y, 3);
				}
				GlDrawer.getInstance(gl10)
						.drawText4(gl10, String.valueOf(rank + 1), x, y,
                                screen.owner.textColor, screen.owner.fontHeight,
								3,
                                screen.owner.textPaint);

                // With the row at x 0, the badge centre is 43 and the head image starts at 81.
                x = x + 23 + 15;
                // Centers the head image vertically: a 100 px frame and a 60 px image give an
                // offset of 20.
                y = this.getY() + (screen.owner.frame.getHeight() - firstIconImage.getHeight()) / 2;
				firstIcon.setPosition(x, y);
                firstIconImage.draw(gl10, x, y, 20);
                // captionX keeps the text column's left edge, so the power caption lines up under
                // the name while its value shares the level value's column.
                x = x + firstIconImage.getWidth() + 20;
                int captionX = x;
				GlDrawer.getInstance(gl10)
						.drawText4(gl10,
								String.valueOf(items[0].name),
								x,
								y,
								-14509832,
                                screen.owner.fontHeight,
								20,
                                screen.owner.textPaint);

                // Each text line moves down fontHeight + 5; with fontHeight 16 the lines sit 21 px
                // apart.
                y = y + 5 + screen.owner.fontHeight;
				GlDrawer.getInstance(gl10)
						.drawText4(gl10, "等级", x, y, -5992435,
                                screen.owner.fontHeight, 20,
                                screen.owner.textPaint);
                // The value column sits columnGap * 2 + 5 to the right of the captions.
                x = x + 5 + screen.owner.columnGap * 2;
				GlDrawer.getInstance(gl10)
						.drawText4(gl10,
								String.valueOf(items[0].getLevel()),
								x,
								y,
								-5992435,
                                screen.owner.fontHeight,
								20,
                                screen.owner.textPaint);

                y = y + 5 + screen.owner.fontHeight;
				GlDrawer.getInstance(gl10)
						.drawText4(gl10, "战力", captionX, y, -5992435,
                                screen.owner.fontHeight, 20,
                                screen.owner.textPaint);
				GlDrawer.getInstance(gl10).drawText4(
						gl10,
						String.valueOf(items[0].getPower()),
						x,
						y,
						-5992435,
                        screen.owner.fontHeight,
						20,
                                screen.owner.textPaint);

				// The second partner starts 350 px right of the row's edge; its offsets use the
				// first head image's height and width.
				if (secondIconImage != null) {
					x = this.getX() + 350;
                    y = this.getY() + (screen.owner.frame.getHeight() - firstIconImage.getHeight()) / 2;
					secondIcon.setPosition(x, y);
                    secondIconImage.draw(gl10, x, y, 20);

                    x = x + firstIconImage.getWidth() + 20;
                    captionX = x;
					GlDrawer.getInstance(gl10)
							.drawText4(
									gl10,
									String.valueOf(items[1].name),
									x,
									y,
									-14509832,
                                    screen.owner.fontHeight,
									20,
                                    screen.owner.textPaint);

                    y = y + 5 + screen.owner.fontHeight;
					GlDrawer.getInstance(gl10)
							.drawText4(gl10, "等级", x, y,
									-5992435,
                                    screen.owner.fontHeight,
									20,
                                    screen.owner.textPaint);

                    x = x + 5 + screen.owner.columnGap * 2;
					GlDrawer.getInstance(gl10).drawText4(
							gl10,
							String.valueOf(items[1].getLevel()),
							x,
							y,
							-5992435,
                            screen.owner.fontHeight,
							20,
                                screen.owner.textPaint);

                    y = y + 5 + screen.owner.fontHeight;
					GlDrawer.getInstance(gl10)
							.drawText4(gl10, "战力", captionX, y,
									-5992435,
                                    screen.owner.fontHeight,
									20,
                                    screen.owner.textPaint);
					GlDrawer.getInstance(gl10).drawText4(
							gl10,
							String.valueOf(items[1].getPower()),
							x,
                            y,
							-5992435,
                            screen.owner.fontHeight,
							20,
                                screen.owner.textPaint);
				}

                // The floor label is drawn at the row's vertical middle, 20 px from the right
                // edge. The shared paint is set to 20 for it and then to 15, whatever size it had
                // before.
                x = this.getX() + screen.owner.frame.getWidth() - 20;
                screen.owner.textPaint.setTextSize(20.0F);
				GlDrawer.getInstance(gl10)
						.drawText4(gl10, "" + level + "层", x, rankY,
								-5992435,
                                screen.owner.fontHeight,
								10,
                                screen.owner.textPaint);
                screen.owner.textPaint.setTextSize(15.0F);
			}
		}
	}

	@Override
	public void recycle() {
	}

	/**
	 * Closes GameContext2.current in either case of the levelRange server-time test.
	 */
	@Override
	public void close() {
		if (GameContext2.levelRange != null
				&& GameContext2.levelRange[0] < GameData.getServerTime()
				&& GameData.getServerTime() < GameContext2.levelRange[1]) {
			GameContext2.current.close();
		} else {
			GameContext2.current.close();
		}
	}

	/**
	 * Returns true only for a tap on one of the two head icons, opening detail for index 0 or 1.
	 */
	@Override
	public boolean handle(Widget glview) {
		boolean flag = false;
		if (glview == firstIcon) {
			showItemDetail(0);
			flag = true;
		} else if (glview == secondIcon) {
			showItemDetail(1);
			flag = true;
		}
		return flag;
	}

	/**
	 * While input is locked it returns true and does nothing. A touch outside the row returns
	 * false. A touch inside selects the row and goes to the first icon, then the second, and
	 * reaches touchFilter only when neither icon takes it.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent motionevent) {
		boolean flag = true;
		if (!screen.owner.inputLocked) {
			// The touch point is tested as a 1x1 rectangle against the row's bounds.
			if (!Tools.rectIntersects(getX(), getY(), getWidth2(),
					getHeight2(), (int) motionevent.getX(),
					(int) motionevent.getY(), 1, 1)) {
				flag = false;
			} else {
				screen.listHolder = this;
				if ((firstIcon == null || !firstIcon
						.onTouchEvent2(motionevent))
						&& (secondIcon == null || !secondIcon
								.onTouchEvent2(motionevent))
						&& screen.owner.touchFilter != null)
					screen.owner.touchFilter.onTouchEvent2(motionevent);
			}
		}
		return flag;
	}
}
