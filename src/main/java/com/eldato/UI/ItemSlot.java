/*
 * A spirit icon being moved on the refine screen. It keeps the spirit id, its animation, the pick
 * point as its current x and y, and a cellIndex of -1 until placed. Its bounds are built by
 * CommonUtils.buildCurve from the pick point to the convert button.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Spirit;
import com.eldato.graphics.SpriteAnimation;

public class ItemSlot {
	final SoulRefineScreen owner;
	public int cellIndex; // 放入位置
	public int level; // 精魄编号
	public int[][] bounds; // 覆盖
	public SpriteAnimation icon;
	public int x, y; // 当前位置
	public int pageIndex;

	public ItemSlot(SoulRefineScreen owner, Spirit item, int pickX, int pickY) {
		super();
		this.owner = owner;
		this.x = -1;
		this.y = -1;
		level = item.getSpiritId();
		icon = Spirit.getAnimation(item.getSpiritId());
		x = pickX;
		y = pickY;
		cellIndex = -1;
		bounds = CommonUtils.buildCurve(x, y, owner.convertButtonX,
				owner.convertButtonY, 15);
	}
}
