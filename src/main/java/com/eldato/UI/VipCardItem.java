/*
 * One VIP privilege card. Level 1, 2 and 3 cards show a background and the short benefit lines.
 * Level 0 stands for the player's current privilege: it picks the background from the role's
 * privilegeId and shows either the expiry date and time or an expired notice. drawPriceArea draws
 * a larger detail panel with a description, the price from owner.getVipValue and, unless the
 * owner's state is 2, a buy button wired to VipCardClickListener.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class VipCardItem extends Widget {
	String subtitle;

	final VipPayView owner;

	Texture2D background;

	int vipLevel;

	Button2 buyButton;

	int sortOrder;

	private TextLayout descView;

	private String[] benefitLines;

	public VipCardItem(VipPayView owner2, Context context, int paramInt) {
		super(context);

		this.owner = owner2;
		this.vipLevel = paramInt;

		setSize(owner2.privilegeListLayout[2], owner.privilegeListLayout[3]);
		String str = "";
		// Finds this level in privilegeIds; the same index then reads the parallel name, note and
		// short-note arrays. If the level is not found, subtitle and benefitLines stay null and
		// str stays empty.
		int i = CommonUtils.indexOfByte(VipPayView.privilegeIds, paramInt);
		if (i >= 0) {
			String note = VipPayView.privilegeNotes[i];
			this.benefitLines = Tools.split2(VipPayView.privilegeSimpleNotes[i], "|");
			this.subtitle = VipPayView.privilegeNames[i];
			str = VipPayView.privilegeNotes[i];
		}
		// Only levels 1 to 3 get a background here; level 0 picks one later in draw.
		if (paramInt == 1) {
			this.background = ResourcePool.getTexture("/ui/vipbg05.png",
					VipPayView.getLayerId());
		} else if (paramInt == 2) {
			this.background = ResourcePool.getTexture("/ui/vipbg04.png",
					VipPayView.getLayerId());
		} else if (paramInt == 3) {
			this.background = ResourcePool.getTexture("/ui/vipbg03.png",
					VipPayView.getLayerId());
		}

		int j = -36 + owner.vipItemBg.getWidth();
		// The description layout is only built when a note exists. Without it, drawPriceArea draws
		// nothing at all.
		if ((descView == null) && (!CommonUtils.isNullOrEmpty(str))) {
			owner.paint.setTextSize(17.0F);
			this.descView = new TextLayout(getContext(), owner.paint, VipPayView.getLayerId());
			this.descView.setSize(j, 260);
			// Notes use "|" as the line separator, drawn in opaque black.
			this.descView.addText(str, "|", -16777216);
		}

		buyButton = new Button2(getContext());
		buyButton.setNormalBackground(owner.buttonBg);
		buyButton.setFocusBackground(owner.blankSprite);
		this.buyButton.setText("购买!");
		this.buyButton.setClickListener(new VipCardClickListener(this));
	}

	/**
	 * Draws the detail panel anchored at the given top-left point. The price text sits at a fixed
	 * offset of 220, 290 inside the panel, with the amount on a second line one font height lower.
	 */
	final void drawPriceArea(GL10 paramGL10, int i, int j) {
		if (descView != null) {
			int k = owner.vipItemBg.getWidth();
			int m = owner.vipItemBg.getHeight();
			owner.vipItemBg.draw(paramGL10, i + k / 2, j, 17);
			background.draw(paramGL10, i + k / 2, j + 20, 17);

			this.descView.setPosition2(i + 18, j + 20 + background.getHeight() + 20);
			this.descView.drawPart(paramGL10, 0);
			owner.paint.setTextSize(23.0F);
			owner.paint.setColor(-16777216);
			int i5 = i + 220;
			int i6 = j + 290;

			GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "仅需", i5, i6, 17,
					owner.paint);

			String str = String.valueOf(owner.getVipValue(vipLevel)) + "元";
			GlDrawer.getInstance(paramGL10).drawText5(paramGL10, str, i5,
					i6 + Tools.getFontHeight(owner.paint), 17, owner.paint);
			// State 2 is set by the click listener once a purchase is under way, so the button is
			// hidden then.
			if (owner.state != 2) {
				buyButton.setPosition(i + k / 2 - buyButton.getWidth2() / 2, j + m + 9);
				buyButton.draw(paramGL10);
			}
		}
	}

	@Override
	public void draw(GL10 paramGL10) {
		int i = getX();
		int j = getY();
		int k = getWidth2();

		// The level 0 card's background is chosen lazily on the first draw once the role has a
		// privilege. It is not changed afterwards, even if privilegeId changes.
		if (vipLevel == 0 && GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0) {
			if (background == null) {
				if (GameData.getInstance().roles[GameData.roleIndex].privilegeId == 1) {
					background = ResourcePool.getTexture("/ui/vipbg05.png",
							VipPayView.getLayerId());
				} else if (GameData.getInstance().roles[GameData.roleIndex].privilegeId == 2) {
					background = ResourcePool.getTexture("/ui/vipbg04.png",
							VipPayView.getLayerId());
				} else if (GameData.getInstance().roles[GameData.roleIndex].privilegeId == 3) {
					background = ResourcePool.getTexture("/ui/vipbg03.png",
							VipPayView.getLayerId());
				}
			}
		}
		if (background != null) {
			background.draw(paramGL10, k / 2 + i, j, 17);
			int m = j + background.getHeight() + 10;
			// Positive levels list their benefit lines, each one font height plus 10 px below the
			// last.
			if (this.vipLevel > 0) {
				if (this.benefitLines != null) {
					owner.paint.setColor(-862201);
					owner.paint.setTextSize(20.0F);
					for (int n = 0; n < this.benefitLines.length; n++) {
						int i9 = m + n * (Tools.getFontHeight(owner.paint) + 10);
						owner.paint.setColor(-862201);
						GlDrawer.getInstance(paramGL10).drawText5(paramGL10,
								this.benefitLines[n], i + k / 2, i9, 17, owner.paint);
					}
				}
			} else {
				owner.paint.setTextSize(20.0F);
				owner.paint.setColor(-65536);
				// While the expiry time has not been reached, the card shows a red "已享有" line,
				// then the expiry date and time on the next two lines. Otherwise it shows "已过期"
				// one line down.
				if (!GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "已享有",
							i + k / 2, m, 17,owner.paint);
					
					owner.paint.setColor(-862201);
					
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "" + CommonUtils.formatDate(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime), i + k / 2, m + (Tools.getFontHeight(owner.paint) + 10),
									17, owner.paint);
					
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, CommonUtils.formatTime(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime) + "到期", i + k / 2,
									m + 2 * (Tools.getFontHeight(owner.paint) + 10),
									17, owner.paint);
				} else {
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "已过期",
							i + k / 2, m + (Tools.getFontHeight(owner.paint) + 10), 17,
							owner.paint);
				}
			}
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

}
