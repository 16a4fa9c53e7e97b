/*
 * Holds one floating tip on the soul refine screen, with a serial taken from the owner's
 * pendingRefineCount and a curved hit area built from its kind. Kinds 0, 1 and 2 pick different
 * offsets from the owner's origin and default sizes. The owner's fragment or pool display size
 * overrides those defaults when both its posX and posY are positive. With withSub set, a second
 * area at its own fixed offset carries a sub counter.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Tools;

public class FloatingTip {
	final SoulRefineScreen owner;
	public int serial; // 序列
	public int kind;
	public int[][] bounds; // 覆盖
	public int state;
	public boolean pressed;
	public boolean enabled;
	public int count; // 数字
	public String countText;
	// x,y
	private int left;
	private int top;
	// width,height
	private int width;
	private int height;
	public boolean withSub;
	public int subCount;
	public String subCountText;
	private int subLeft;
	private int subTop;
	private int subWidth;
	private int subHeight;
	public int[][] subBounds;

	public FloatingTip(SoulRefineScreen owner, int kind, boolean withSub) {
		super();
		this.owner = owner;
		state = 0;
		// The count is incremented before it is read, so the first tip gets serial 1 when the
		// count starts at 0.
		owner.pendingRefineCount++;
		serial = owner.pendingRefineCount;
		this.kind = kind;
		count = 1;
		countText = count + "";
		if (kind == 0) {
			left = owner.getX() + 508;
			top = owner.getY() + 231;
			width = 328;
			height = 31;
			if (owner.fragmentDisplay.posX > 0
					&& owner.fragmentDisplay.posY > 0) {
				width = owner.fragmentDisplay.posX;
				height = owner.fragmentDisplay.posY;
			}
		} else if (kind == 1) {
			left = owner.getX() + 498;
			top = owner.getY() + 231;
			width = 434;
			height = 29;
			if (owner.poolExpDisplay.posX > 0
					&& owner.poolExpDisplay.posY > 0) {
				width = owner.poolExpDisplay.posX;
				height = owner.poolExpDisplay.posY;
			}
		} else if (kind == 2) {
			left = owner.getX() + 559;
			top = owner.getY() + 231;
			width = 434;
			height = 29;
			if (owner.poolExpDisplay.posX > 0
					&& owner.poolExpDisplay.posY > 0) {
				width = owner.poolExpDisplay.posX;
				height = owner.poolExpDisplay.posY;
			}
		}
		// The top is raised by half the owner's font height, while the sub area below gets no such
		// shift. A kind outside 0 to 2 leaves position and size at 0.
		bounds = CommonUtils.buildCurve(left, top - Tools.getFontHeight(owner.textPaint) / 2, width, height, 15);
		this.withSub = withSub;
		if (withSub) {
			subCount = 1;
			subCountText = count + "";
			subLeft = owner.getX() + 473;
			subTop = owner.getY() + 242;
			subWidth = 328;
			subHeight = 31;
			if (owner.fragmentDisplay.posX > 0
					&& owner.fragmentDisplay.posY > 0) {
				subWidth = owner.fragmentDisplay.posX;
				subHeight = owner.fragmentDisplay.posY;
			}
			subBounds = CommonUtils.buildCurve(subLeft, subTop,
					subWidth, subHeight, 15);
		}
	}
}
