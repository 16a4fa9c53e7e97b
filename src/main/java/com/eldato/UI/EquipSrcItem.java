/*
 * A widget for one source equipment in the conversion panel; once selected it offers the other
 * members of its equipment group as EquipDstItem targets and draws the source and chosen target on
 * the panel. Each draw first loads icon, cost and labels once (initOnce), then links itself to the
 * panel (linkOwner), then builds the target list once it is the selection (initDstList). A release
 * on it selects it on the panel. exchangeEquip swaps source and target in the bag and in both
 * widgets, flags both for rebuild and charges costValue; NetEventListener calls it on a successful
 * act 512 response.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class EquipSrcItem extends Widget implements View.OnClickListener {
	/**
	 * Opacity for every icon and text drawn here; setBusy restores it to 255.
	 */
	short alpha = 255;
	private short fadeStep = 1;
	private short fadeMax = 50;
	private short timerA = 5;
	private short timerB = 0;
	private short timerC = 5;
	private short alphaReset = 255;
	boolean activated;
	boolean ready;
	boolean busy;
	boolean pending;
	int costValue;
	Texture2D itemImage;
	/**
	 * Position of srcEquip's number in its group, or -1 if absent; initDstList skips this position
	 * so the source is not offered as its own target.
	 */
	private int srcIndex;
	Equip srcEquip;
	SpriteAnimation itemEffect;
	/**
	 * Set by EquipDstItem on touch release; null until a target is chosen.
	 */
	EquipDstItem dstItem;
	ItemList dstList;
	String[] attrTexts;
	boolean needInit = true;
	public boolean highlighted;
	boolean pressedOnItem;
	final EquipConvertPanel owner;

	public EquipSrcItem(EquipConvertPanel owner, Context context,
			final Equip euip_src) {
		super(context);
		this.owner = owner;

		if (euip_src == null) {
			return;
		}
		this.srcEquip = euip_src;
		this.srcIndex = indexOfEquip(euip_src);
		DebugLog.logVerbose(EquipConvertPanel.TAG, "EqSrctItem(Context context, Equip euip_src)");

		if (owner.equipAnim != null) {
			setSize(owner.itemWidth, owner.itemHeight);
		}

	}

	private int indexOfEquip(final Equip euip_src) {
		// A null group, or a group without this number, gives -1.
		short result[] = owner.getEquipGroup((short) euip_src.getNumber());
		int i = 0;
		while (result != null && i < result.length) {

			if (euip_src.getNumber() == result[i]) {
				return i;

			}
			i++;
		}

		return -1;
	}

	final void drawAttrs(final GL10 gl, final Equip euip_src,
			final String[] texts, final int xBg, final int yBg, final boolean upIcon) {
		// Rows are stacked down from y4, each row panelBgTex height plus 5 apart; with a height of
		// 30 the level row is at y4 and attribute rows at y4+35, y4+70 and so on.
		int y4 = owner.panelY + 190 + owner.panelBgTex.getHeight() / 2;
		int xMul2 = xBg;
		int xMul = xMul2;
		int upTexX = owner.panelX + 345;
		int yMul = y4;
		owner.panelBgTex.draw(gl, xMul, yMul, 3);

		// The first row always shows the enhancement level.
		String text = "强化等级 " + euip_src.getLevelString();
		GlDrawer.getInstance(gl).drawText4(gl, text, xMul, yMul,
				euip_src.getGatherValue(), EquipConvertPanel.shadowColor, 1,
				3, owner.textPaint, alpha);
		if (upIcon)
			owner.upTex.draw(gl, upTexX, yMul, 3);
		int i = 0;
		while (true) {
			if (texts != null && i < texts.length) {

			} else {
				break;
			}
			// Row i sits i+1 row steps below the level row.
			int y = y4 + (5 + owner.panelBgTex.getHeight())
					* (i + 1);
			owner.panelBgTex.draw(gl, xBg, y, 3);
			GlDrawer.getInstance(gl).drawText4(gl, texts[i], xBg, y,
					euip_src.getGatherValue(), EquipConvertPanel.shadowColor, 1,
					3, owner.textPaint, alpha);
			if (upIcon)
				owner.upTex.draw(gl, upTexX, y, 3);
			i++;
		}

		// 绘制神魂属性

		if (euip_src.bound) {
			// Soul rows continue after the attribute rows: with 3 texts and height 30, yBgSoul is
			// y4+105 and soul row 0 lands at y4+140, the fourth row.
			int yBgSoul = y4;
			if (texts != null) {
				yBgSoul += (5 + owner.panelBgTex.getHeight())
						* texts.length;
			}

			int[][] sattrs = euip_src.getSoulAttrsList();
			if (sattrs != null) {

				for (byte b = 0; b < sattrs.length; b = (byte) (b + 1)) {
					int[] attr = sattrs[b];
					// A null entry draws nothing but still takes its row, leaving a gap.
					if (attr != null) {

						// 绘制底色
						int y = yBgSoul + (5 + owner.panelBgTex.getHeight())
								* (b + 1);
						owner.panelBgTex.draw(gl, xBg, y, 3);

						// 绘制神魂属性里加值
						String attrName;
						attrName = Partner2.attrNames[attr[0]];
						// A positive soul value shows as " +v", any other value as " --".
						if (euip_src.getSoulValue(b) > 0) {
							attrName = attrName + " +" + euip_src.getSoulValue(b);
						} else {
							attrName = attrName + " --";
						}
						GlDrawer.getInstance(gl).drawText4(gl, attrName, xBg, y,
								euip_src.getGatherValue(), EquipConvertPanel.shadowColor, 1,
								3, owner.textPaint, alpha);
						if (upIcon)
							owner.upTex.draw(gl, upTexX, y, 3);
					}

				}
			}
		}

	}

	final void drawContent(GL10 gl) {
		// The source icon and name sit at fixed offsets from the panel origin, matching the target
		// column drawn by drawDst at x offset 458.
		int itemBgX = owner.panelX + 235;
		int itemY = owner.panelY + 108;

		if (itemImage != null) {// 图标
			itemImage.drawScaled(gl, itemBgX, itemY, 3, alpha,
					1.0D, 1.0D);
		} else if (itemEffect != null) {
			itemEffect.setPosition(itemBgX, itemY);
			itemEffect.draw(gl);
		}

		String text = srcEquip.getName();// 绘制装备名

		int textX = owner.panelX + 237;
		int textY = owner.panelY + 166;
		GlDrawer.getInstance(gl).drawText4(gl, text, textX, textY,
				srcEquip.getGatherValue(), EquipConvertPanel.shadowColor, 1,
				3, owner.textPaint, alpha);

		// 绘制箭头
		int arrX = owner.panelX + 345;
		int iconY = textY;
		// The arrow and the up marks on the attribute rows appear only once a target with a loaded
		// icon or animation is chosen.
		if (dstItem != null && dstItem.itemImage != null || dstItem != null
				&& dstItem.itemEffect != null)
			owner.upTex.draw(gl, arrX, iconY, 3);

		// 绘制属性
		if (dstItem != null && dstItem.itemImage != null || dstItem != null
				&& dstItem.itemEffect != null)
			drawAttrs(gl, srcEquip, attrTexts, textX, iconY, true);
		else
			drawAttrs(gl, srcEquip, attrTexts, textX, iconY, false);

	}

	final void drawDst(GL10 gl) {
		if (dstItem != null && dstItem.equip != null) {
			int dstLeft = owner.panelX + 458;
			int dstTop = owner.panelY + 108;

			// The target's icon is loaded by its own draw in the list, so nothing shows here until
			// that has happened.
			if (dstItem.itemImage != null || dstItem.itemEffect != null) {
				if (dstItem.itemImage != null) {
					dstItem.itemImage.drawScaled(gl, dstLeft, dstTop, 3,
							alpha, 1.0D, 1.0D);
				} else if (dstItem.itemEffect != null) {
					dstItem.itemEffect.setPosition(dstLeft, dstTop);
					dstItem.itemEffect.draw(gl);
				}
				String dstName = dstItem.equip.getName();
				int dstNameTop = owner.panelY + 166;
				// 名字
				GlDrawer.getInstance(gl).drawText4(gl, dstName, dstLeft,
						dstNameTop, dstItem.equip.getGatherValue(),
						EquipConvertPanel.shadowColor, 1, 3,
						owner.textPaint, alpha);

				drawAttrs(gl, dstItem.equip, dstItem.attrTexts, dstLeft,
						dstNameTop, false);
			}
		}
	}

	final void drawDstList(GL10 gl) {

		if (dstList != null) {
			dstList.draw(gl);
		}
	}

	private void resetFlags() {
		pending = false;
		timerC = 5;
		alphaReset = 255;
	}

	/**
	 * Restores both timer groups and clears pending and busy.
	 */
	private void resetState() {
		resetFlags();
		resetFade();
	}

	private void resetFade() {
		busy = false;
		timerA = 5;
		timerB = 0;
	}

	private void initDstList() {
		// The list is built only once, and only after this item is the panel's selection; it is
		// kept afterwards.
		if (null != owner.selectedItem && owner.selectedItem == this
				&& dstList == null) {

			dstList = new ItemList(getContext());

			// Centres the list in a 124-wide column: with itemWidth 84 the offset is 20, giving
			// panelX + 590.
			int dstListX = owner.panelX + 570 + ((124 - owner.itemWidth) / 2);
			int dstListY = owner.panelY + 72;

			dstList.setPosition(dstListX, dstListY);
			dstList.setSpacing(10);
			dstList.setSize(85, 320);
			dstList.setOrientation(0);
			short[] eids = owner.getEquipGroup((short) srcEquip.getNumber());
			int i = 0;
			while (eids != null && i < eids.length) {
				// Every group member except the source's own position becomes a target; i records
				// its position in the group for later swaps.
				if (srcIndex != i) {
					final Equip equipDst = owner.switchEquip(srcEquip, eids[i]);
					EquipDstItem dstItemAdd = new EquipDstItem(this,
							getContext(), equipDst, i);
					dstList.addChild(dstItemAdd);
				}
				i++;

			}
		}
	}

	private void linkOwner() {
		// While both flags are set this item reclaims the panel selection on every draw.
		if (activated && ready) {
			owner.selectedItem = this;
			activated = true;
		}

	}

	private void initOnce() {

		if (needInit) {

			// Here the icon is loaded again from srcEquip, replacing the one swapped in by
			// exchangeEquip.
			if (srcEquip.getIconType() == 0) {
				itemImage = srcEquip
						.getIcon(EquipConvertPanel.getWindowId(), false);
			} else if (srcEquip.getIconType() == 1) {
				itemEffect = srcEquip.getIconAni(EquipConvertPanel.getWindowId(),
						false);
			}
			// The cost is recomputed for each source, so after an exchange it reflects the new
			// source.
			costValue = owner.getCost2((short) srcEquip.getNumber(), srcEquip.isTrue());
			int[][] attrs = srcEquip.getLevelledAttrs();
			clearAttrs();
			int i = 0;
			while (i < attrs.length) {
				String string = Partner2.attrNames[attrs[i][0]] + "+"
						+ attrs[i][1];
				attrTexts = Tools.appendString(attrTexts, string);
				i++;
			}

			needInit = false;
			return;

		}
	}

	private void clearAttrs() {
		if (attrTexts != null)
			attrTexts = null;
	}

	@Override
	public void draw(GL10 gl) {
		initOnce();
		linkOwner();
		initDstList();

		int iconLeft = getX() + getWidth2() / 2;
		int iconTop = getY() + getHeight2() / 2;

		if (itemImage != null) {
			itemImage.drawScaled(gl, iconLeft, iconTop, 3, alpha,
					1.0D, 1.0D);
			if (highlighted)
				owner.itemBgTex.draw(gl, iconLeft + -itemImage.getWidth() / 2,
						iconTop + -itemImage.getHeight() / 2, 20);
		} else if (itemEffect != null) {
			itemEffect.setPosition(iconLeft, iconTop);
			itemEffect.draw(gl);
			if (highlighted)
				owner.itemBgTex.draw(gl, iconLeft + -30, iconTop + -30, 20);
		}

		if (owner.selectedItem == this) {

			// equipAnim is shared with the chosen EquipDstItem, so it is moved here before each
			// draw and advanced every third frame.
			owner.equipAnim.setPosition(iconLeft, iconTop);
			if (CityScene.frameCounter % 3 == 0) {
				owner.equipAnim.advance(true);
			}
			owner.equipAnim.draw(gl);

		}
		return;
	}

	public void setBusy(boolean busy) {
		// Besides busy, this clears pending and restores full opacity.
		this.busy = busy;
		resetFlags();
		alpha = 255;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean bound = Tools.rectIntersects(getX(), getY(),
				getWidth2(), getHeight2(), (int) event.getX(),
				(int) event.getY(), 1, 1);
		if (!bound) {
			// Leaving the bounds drops the press, so a later release elsewhere cannot select this
			// item.
			pressedOnItem = false;
			return false;
		}

		if (owner.equipListView != null
				&& owner.equipListView.getPressDistance() >= 10) {
			pressedOnItem = false;
			return bound;
		}
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			pressedOnItem = true;
			break;

		case MotionEvent.ACTION_UP:
			// Selection needs both the press and the release on this item.
			if (pressedOnItem && owner.selectedItem != this) {
				owner.selectedItem = this;
			}
			pressedOnItem = false;
			break;
		}
		return bound;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}

	@Override
	public void onClick(View v) {

	}

	public void exchangeEquip() {
		if (srcEquip == null || dstItem == null || dstItem.equip == null) {
			DebugLog.logVerbose(EquipConvertPanel.TAG,
					"doExchangeLogic()if (euip_src == null || equipDst_select == null || equipDst_select.euip_dst == null)");
			return;
		}
		// resetState clears busy, and setBusy then leaves it true while the exchange runs.
		resetState();
		setBusy(true);

		// 这里是请求前剔除掉这件装备
		{

			// The target equip takes the source's uid and replaces it at the front of the bag.
			GameData.getInstance().bagItems = GoodsItem.remove(
					GameData.getInstance().bagItems, srcEquip);

			dstItem.equip.setId(srcEquip.getUid());
			GameData.getInstance().bagItems = GoodsItem.prependMarked(
					GameData.getInstance().bagItems, dstItem.equip);

			// Only the icon kind the source holds is swapped.
			if (itemImage != null) {
				Texture2D swap = itemImage;
				itemImage = dstItem.itemImage;
				dstItem.itemImage = swap;
			} else if (itemEffect != null) {
				SpriteAnimation swap = itemEffect;
				itemEffect = dstItem.itemEffect;
				dstItem.itemEffect = swap;
			}

			// Swapping equip and index lets the source show the former target, and the list entry
			// the former source.
			Equip swap3 = srcEquip;
			int sint = srcIndex;
			srcEquip = dstItem.equip;
			srcIndex = dstItem.index;
			dstItem.equip = swap3;
			dstItem.index = sint;

			// Both widgets rebuild their labels on the next draw.
			dstItem.needInit = true;
			needInit = true;

		}
		{ // 网络请求模块
			// Charges costValue, passed as a negative amount, with act 512.
			GameData.getInstance()
					.addGoldIngot(512, 1, -costValue);
		}

		DialogUtil.showMessage("提示", "转化成功！", null);

	}

}
