/*
 * Draws the recharge help panel: a rate line, a heading, a two-column table pairing each
 * buyGoldAmounts threshold with its buyGoldBonuses bonus, and a wrapped note. The constructor
 * wraps the note and sizes the widget from the same lineHeight, sectionGap and rowGap values that
 * draw uses to step down the rows. The two must stay in step, or the text will overflow or leave a
 * gap.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class ChargeTipView extends Widget {
	final VipPayView owner;

	private String[] lines;

	private Paint paint;

	/**
	 * Also the text size passed to the paint, so line spacing and font size change together.
	 */
	private byte lineHeight = 17;

	private byte sectionGap = 8;

	private byte rowGap = 3;

	public ChargeTipView(VipPayView paramVipUtil, Context paramContext) {
		super(paramContext);
		this.owner = paramVipUtil;
		this.paint = Tools.createPaint(Paint.Style.FILL, this.lineHeight);
		this.paint.setFakeBoldText(true);
		// Widget width is the popup panel's inner width minus 10; the note is wrapped to this same
		// width.
		int k = -10 + this.owner.popupPanel.getWidth2();
		this.lines = Tools
				.wrapText(
						this.paint,
						"注：系统将自动判断玩家充值，并最大化额外获得金锭。如充值8000元金锭，将分别额外获得：5000元金锭、2000元金锭、1000元档次的额外金锭，即最终额外获得：80000+6475+2475+1175=90125金锭",
						k);
		// two header lines, the table with its title row, and the wrapped note
		setSize(k, this.lineHeight + this.sectionGap + (2 + VipPayView.buyGoldAmounts.length) * (this.lineHeight + this.rowGap)
				- this.rowGap + this.sectionGap + (this.lines.length * this.lineHeight));
	}

	@Override
	public void draw(GL10 paramGL10) {
		int k = getX();
		int m = getY();
		int n = getWidth2();
		this.paint.setColor(-1);
		GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "1.充值金锭比率：1元 = 10金锭", k, m, 20,
				this.paint);
		int i1 = m + this.lineHeight + this.sectionGap;
		GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "2.充值金锭满足以下条件可以获得额外优惠", k, i1,
				20, this.paint);
		int i2 = i1 + this.lineHeight + this.rowGap;
		// Table columns are centred at one quarter and three quarters of the width.
		int i3 = k + n / 4;
		int i4 = k + n * 3 / 4;
		int i5 = 0;
		if (VipPayView.buyGoldAmounts != null)
			for (int i6 = 0; i6 < 1 + VipPayView.buyGoldAmounts.length; i6 = (byte) (i6 + 1)) {
				int i7 = i2 + i6 * (this.lineHeight + this.rowGap);
				if (i6 == 0) {
					this.paint.setColor(-256);
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "单笔充值金锭金额", i3, i7,
							17, this.paint);
					GlDrawer.getInstance(paramGL10)
							.drawText5(paramGL10, "额外赠送金锭", i4, i7, 17, this.paint);
				} else {
					this.paint.setColor(-1);
					// The data row at index i6 reads array slot i6 - 1 because row 0 is the title.
					// The threshold text starts half the title's width left of the column centre
					// so it lines up with the title.
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "大于等于"
							+ VipPayView.buyGoldAmounts[(-1 + (byte) i6)] + "元",
							i3 - Tools.measureText(this.paint, "单笔充值金锭金额") / 2, i7, 20,
							this.paint);
					GlDrawer.getInstance(paramGL10).drawText5(paramGL10,
							"" + VipPayView.buyGoldBonuses[(-1 + (byte) i6)], i4, i7, 17,
							this.paint);
				}
			}
		if (VipPayView.buyGoldAmounts != null)
			i5 = (1 + VipPayView.buyGoldAmounts.length) * (this.lineHeight + this.rowGap) + i2 - this.rowGap;
		int k1 = i5 + this.sectionGap;
		if (this.lines != null) {
			this.paint.setColor(-1);
			for (int n1 = 0; n1 < this.lines.length; n1 = (byte) (n1 + 1))
				GlDrawer.getInstance(paramGL10).drawText5(paramGL10, this.lines[n1], k, k1 + n1
						* this.lineHeight, 20, this.paint);
		}
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
