/*
 * Draws one row of an equipment-awakening panel for a role at one phase, and handles its touches.
 * A row shows the role's head icon, then the chosen equipment or an empty select slot, then the
 * material slots with owned/required counts, and finally a preview of the awakened result. The row
 * sets itself up lazily: the first draw after construction or refreshState calls init to build the
 * buttons. selectEquip raises needLoad and needCompute, and later draws use those flags to build
 * the slot sprites and the result copy once. The awake button confirms through SendEquipCallback,
 * which asks the parent panel to send the request. sendEquip applies the reply and empties the
 * row. The parent's selectedSlot, textures and textPaint are shared by all rows.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.EquipSuit;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.SpriteView;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

class EquipSlotView extends Widget implements ClickListener {
	private Texture2D icon;
	private Texture2D iconCache;
	/**
	 * Touch targets for the material slots, index-aligned with slotImages and with the rows of
	 * equip.getLevelAttrs(); rebuilt by loadSlots.
	 */
	private HelpButton[] slotViews;
	Partner2 role; // 所属角色
	Button2 awakeButton; // 觉醒按钮
	private HelpButton selectButton; // 选择按钮
	/**
	 * Passed to the parent's hasEquipAtStage and hasAwakeningEquip to decide canEquip and
	 * canAwake.
	 */
	private int phase; // 阶数
	SpriteView[] slotImages;
	private boolean canEquip;
	private boolean canAwake;
	/**
	 * While state equals stateInit, the next draw runs init; refreshState puts it back to
	 * stateInit.
	 */
	private byte stateInit = 0;
	private byte stateReady = 1;
	private byte state;
	/**
	 * Kept so SendEquipCallback can hand this row to parent.sendAwakenRequest.
	 */
	EquipSlotView self;
	Equip equip;
	/**
	 * A fresh typeReal copy of equip made by copyEquip; it supplies the result preview and the
	 * attribute and suit values below.
	 */
	Equip tempEquip;
	int[][] attrs;
	int[][] suitProps;
	int suitValue;
	String suitName;
	/**
	 * When true and the equip is grayed, loadSlots rebuilds the slot sprites; it is cleared only
	 * after a build.
	 */
	private boolean needLoad = false; // 是否加载灵石标志
	private boolean needCompute = true; // 是否计算标志
	final EquipAwakenPanel parent;

	/**
	 * When role is null, only parent is set, so refreshState and setSize are skipped; refreshState
	 * runs after role and phase are stored because it reads both.
	 */
	EquipSlotView(final EquipAwakenPanel parent, Context context, Partner2 role,
			int phase) {
		super(context);
		this.parent = parent;
		DebugLog.logVerbose(EquipAwakenPanel.logTag,
				"&&&&&&&&&&&&&&&&&&&&&&&&&&&SamePhaseItem(Context context, Role role, int int_phase)");
		if (role != null) {
			this.role = role;
			this.phase = phase;
			refreshState();
			// The height matches parent.bgLeft so the selection background drawn at getY() covers
			// the whole row.
			setSize(458, parent.bgLeft.getHeight());
			this.self = this;
		}
	}

	// 设置选中状态的装备
	void selectEquip(Equip equip) {
		if (parent.selectedSlot != null) {
			if (parent.selectedSlot.getSelected() != null) {
				parent.selectedSlot.getSelected().clearEquip();
			}
			parent.selectedSlot.setSelected(this);
		}
		this.equip = equip;
		needLoad = true;
		DebugLog.logVerbose(EquipAwakenPanel.logTag,
				"setEquipSelect(Equip equip_select)boolean_loadStuff = true;");
		needCompute = true;
	}

	// 觉醒返回后更新背包并重置装备
	void sendEquip(String str_Data) {
		try {
			GoodsItem.updateGoods(507, 1, new JSONArray(str_Data));
		} catch (JSONException e1) {
			DebugLog.logVerbose(
					EquipAwakenPanel.logTag,
					" doToReLogic(String str_Data) 更新背包的时候报异常！");
			e1.printStackTrace();
		}
		this.equip.init(this.equip.getEquipId(), Equip.typeReal);
		this.equip.setGray(false);
		if (parent.selectedSlot != null) {
			parent.selectedSlot.setSelected(null);
		}
		tempEquip = null;
		this.equip = null;
	}

	// 转换临时装备
	private Equip copyEquip(Equip equip2) {
		if (equip2 == null) {
			return null;
		}
		Equip equip = new Equip(equip2.getEquipId(), Equip.typeReal);
		equip.setLevel2(equip2.getLevel2());
		if (equip2.bound) {
			int[][] attrs = equip2.getSoulAttrsList();
			if (attrs != null) {
				for (short i = 0; i < attrs.length; i++) {
					equip.setAttr(i, Equip.getEquipAttrs(equip2.getEquipId())[i][0], attrs[i][1]);
				}
			}
			equip.bound = equip2.bound;
		}
		return equip;
	}

	/**
	 * Moves to stateReady only after the buttons exist, because draw and onTouchEvent2 use them
	 * from then on.
	 */
	private void init() {
		prepare();
		createButtons();
		this.state = this.stateReady;
	}

	private void prepare() {
	}

	private void createButtons() {
		awakeButton = CommonUtils.createLabelAt(this.getContext(),
				awakeButton, "觉醒", parent.btnNormal, parent.btnPressed);
		awakeButton.setClickListener(this);
		selectButton = CommonUtils.createImageVisible(this.getContext(),
				selectButton, parent.emptySlot);
		selectButton.setClickListener(this);
	}

	// 装载图标
	private void loadIcons() {
		if (canAwake) {
			if (iconCache == null) {
				iconCache = role.loadHeadImage(EquipAwakenPanel.imageLayer());
			}
			icon = iconCache;
		} else {
			if (iconCache == null) {
				iconCache = role.loadHeadImage(EquipAwakenPanel.imageLayer());
			}
			icon = iconCache;
		}
	}

	// 加载灵石槽
	private void loadSlots() {
		if (needLoad && equip != null && equip.isGrayed()) {
			if (equip.getLevelAttrs() != null) {
				slotImages = new SpriteView[equip.getLevelAttrs().length];
				slotViews = new HelpButton[equip.getLevelAttrs().length];
				for (int i = 0; equip.getLevelAttrs() != null
						&& i < equip.getLevelAttrs().length; i++) {
					InventoryItem glitem = new InventoryItem(
							2, equip.getLevelAttrs()[i][0],
							0);
					int total = InventoryItem.totalAmount(
							2, equip.getLevelAttrs()[i][0]); // 灵石的总数量
					// For material id 77 the equip's soul bonus level counts toward the owned
					// total.
					if (equip.getLevelAttrs()[i][0] == 77) {
						int nRoleLvl = equip.getSoulBonusLevel();
						if (nRoleLvl > 0) {
							total += nRoleLvl;
						}
					}
					SpriteView emptySlot;
					// The popup's last argument is false when the total reaches the requirement
					// and true otherwise. For example, owned 3 + bonus 2 against required 5 gives
					// false.
					if (!(total < equip.getLevelAttrs()[i][1])) {
						emptySlot = glitem.createPopup(getContext(),
								glitem.getIconName(), EquipAwakenPanel.imageLayer(), false);
					} else {
						emptySlot = glitem.createPopup(getContext(),
								glitem.getIconName(),
								EquipAwakenPanel.imageLayer(), true);
					}
					HelpButton emptySlotView = new HelpButton(getContext());
					emptySlotView.setWidth(parent.emptySlot.getWidth());
					emptySlotView.setHeight(parent.emptySlot.getHeight());
					slotImages[i] = emptySlot;
					slotViews[i] = emptySlotView;
					slotViews[i].setClickListener(this);
				}
				needLoad = false;
			}
		}
	}

	// 计算灵石最新加成的属性包括套装属性
	private void computeAttrs() {
		if (needCompute && equip != null) {
			tempEquip = copyEquip(equip);
			if (tempEquip != null) {
				attrs = tempEquip.getLevelledAttrs(); // 属性
				suitProps = EquipSuit.getEffects(role.getProfession(), 6,
						tempEquip.getStrengthenGroup()); // 套装属性
				suitValue = role.countEquipsOfType(tempEquip.getStrengthenGroup());
				suitName = EquipSuit
						.getSuitName(role.getProfession(), tempEquip.getStrengthenGroup());
			}
			needCompute = false;
		}
	}

	// 边框、图标
	@Override
	public void draw(GL10 gl) {
		if (state == stateInit) {
			init();
		}
		if (state == stateReady) {
			// 是否有装备
			canEquip = parent.hasEquipAtStage(role, phase);
			if (canEquip) {
				canAwake = parent.hasAwakeningEquip(role, phase); // 是否可觉醒
			}
			loadIcons();
			int px = getX(); // 边框x坐标
			int py = getY() + (parent.bgLeft.getHeight() - parent.emptySlot.getHeight()) / 2;
			// 背景SamePhaseItem.bg获得焦点时显示
			if (parent.selectedSlot != null) {
				if (parent.selectedSlot.getSelected() == this) {
					parent.bgLeft.draw(gl, px, getY(), 20);
				}
			}
			icon.draw(gl, px, py - 2, 20);
			// Every later column is placed relative to this px, which now sits past the icon plus
			// a 15-pixel gap.
			px += icon.getWidth() + 15;
			String info1, info2;
			int color;
			// Without an equip, the select button appears with a two-line prompt: blue when an
			// equip can be chosen, pale otherwise. textPaint is shared with the parent, so its
			// color is set back to white afterwards.
			if (equip == null) {
				selectButton.setPosition(px, py);
				selectButton.draw(gl);
				if (canEquip) {
					info1 = "点击";
					info2 = "选择装备";
					color = 0xff2c76b7;
				} else {
					info1 = "没可";
					info2 = "觉醒装备";
					color = 0xfff3f3df;
				}
				int textX = px + selectButton.getWidth2() / 2;
				int textY = selectButton.getY() + 15;
				parent.textPaint.setColor(color);
				GlDrawer.getInstance(gl).drawText5(gl, info1, textX, textY,
						17, parent.textPaint);
				textY += parent.lineHeight + 10;
				GlDrawer.getInstance(gl).drawText5(gl, info2, textX, textY,
						17, parent.textPaint);
				parent.textPaint.setColor(0xffffffff);
			} else {
				// A static icon uses the normal texture when enough materials exist and the
				// selected texture otherwise. The label position uses getIcon()'s size in both
				// cases.
				if (equip.getIconType() == 0) {
					int labelX, labelY;
					if(equip.isEnoughAttr()){
						equip.getIcon().draw(gl, px, py, 20);
						labelX = px + equip.getIcon().getWidth();
						labelY = py + equip.getIcon().getHeight();
					} else {
						equip.getSelectedIcon().draw(gl, px, py, 20);
						labelX = px + equip.getIcon().getWidth();
						labelY = py + equip.getIcon().getHeight();
					}					
					if(labelX > 0) {
						parent.textPaint.setColor(0xff1af111);
						GlDrawer.getInstance(gl).drawText5(gl,"切换",labelX-3,labelY-3,40,parent.textPaint);
						parent.textPaint.setColor(0xffffffff);
					}				
				} else if (equip.getIconType() == 1) {
					// Animated icons come from tempEquip. computeAttrs fills tempEquip later in
					// draw, so while it is null nothing is drawn here.
					SpriteAnimation anim =null;
					if(tempEquip!=null){
						if(equip.isEnoughAttr()){
							anim = tempEquip.getIconAni(EquipAwakenPanel.imageLayer(),false); // 装载SpriteAnimation
						}else{
							anim = tempEquip.getIconAni(EquipAwakenPanel.imageLayer(),true); // 装载SpriteAnimation
						}
					}
					if(anim!=null){
						anim.setPosition(px+parent.emptySlot.getWidth()/2, py+parent.emptySlot.getHeight()/2);
						int labelX = px + anim.sizeW;
						int labelY = py + anim.sizeH;
						// The animation is flipped on frames whose counter is a multiple of 3.
						if (CityScene.frameCounter % 3 == 0) {
							anim.setFlipX(true);
						}
						anim.draw(gl);
						if(labelX > 0) {
							parent.textPaint.setColor(0xff1af111);
							GlDrawer.getInstance(gl).drawText5(gl,"切换",labelX-8,labelY-5,40,parent.textPaint);
							parent.textPaint.setColor(0xffffffff);
						}
					}	
				}
			}
			// 灵石槽
			for (int i = 0; i < 2; i++) {
				int plusY = py + parent.emptySlot.getHeight() / 2;
				int plusX = (i + 1) * (parent.emptySlot.getWidth() + 15) + px - 7;
				GlDrawer.getInstance(gl).drawText5(gl, "+", plusX, plusY, 3, parent.textPaint);
			}
			if (equip == null) {
				for (int i = 0; i < 2; i++) {
					int plusY = py + parent.emptySlot.getHeight() / 2;
					int plusX = (i + 1) * (parent.emptySlot.getWidth() + 15) + px - 7;
					GlDrawer.getInstance(gl).drawText5(gl, "+", plusX, plusY, 3, parent.textPaint);
					int slotX = (i + 1) * (parent.emptySlot.getWidth() + 15) + px;
					parent.emptySlot.draw(gl, slotX, py, 20);
				}
			} else {
				// The loop is bounded by both the level-attribute rows and slotImages, so missing
				// or shorter sprite arrays just draw fewer slots.
				loadSlots();
				for (int i = 0; equip.getLevelAttrs() != null
						&& i < equip.getLevelAttrs().length
						&& slotImages != null && i < slotImages.length; i++) {
					int slotX = px + (i + 1)
							* (parent.emptySlot.getWidth() + 15);
					if (slotImages[i] != null && slotViews[i] != null) {
						slotImages[i].draw(gl, slotX
								+ parent.emptySlot.getWidth() / 2, py + parent.emptySlot.getHeight() / 2, 2, 3);
						slotViews[i].setPosition(slotX, py);
						// For ancient equipment, listBg is drawn beside every slot except material
						// 77.
						if(equip.getType2() == Equip.TYPE_ANCIENT){
							if(equip.getLevelAttrs()[i]!=null && equip.getLevelAttrs()[i][0]!=77){
								parent.listBg.draw(gl, slotX + parent.emptySlot.getWidth(), py, 24);
							}
						}
						// 已有数量
						int count = InventoryItem.totalAmount(
								2,
								equip.getLevelAttrs()[i][0]);
						int total = count;
						if (equip.getLevelAttrs()[i][0] == 77) {
							int nRoleLvl = equip.getSoulBonusLevel();
							if (nRoleLvl > 0) {
								total = count + nRoleLvl;
							}
						}
						// 数量颜色
						color = (total >= equip.getLevelAttrs()[i][1]) ? 0xffded120
								: 0xffed4648;
						// 屏幕位置
						int textX = slotX + parent.emptySlot.getWidth();
						int textY = py + parent.emptySlot.getHeight();
						String str_num = "";
						if (equip.getLevelAttrs()[i][0] == 77) {
							int nRoleLvl = equip.getSoulBonusLevel();
							if (nRoleLvl > 0) {
								str_num = "(" + count + "+" + nRoleLvl + ")";
							} else {
								str_num += count;
							}
						} else {
							str_num += count;
						}
						parent.textPaint.setColor(color);
						GlDrawer.getInstance(gl).drawText5(gl, str_num + "/"
								+ equip.getLevelAttrs()[i][1], textX, textY,
								40, parent.textPaint);
						parent.textPaint.setColor(0xffffffff);
					}
				}
			}
			// 灵石装备信息
			int eqX = (parent.emptySlot.getWidth()+15)*3 + px - 7;
			int eqY = py + parent.emptySlot.getHeight() / 2;
			GlDrawer.getInstance(gl).drawText4(gl, "=", eqX, eqY, parent.textColor,
					parent.outlineColor, 1, 3, parent.textPaint, 255);
			int resultX = eqX + 7;
			if (equip == null) {
				parent.emptySlot.draw(gl, resultX, py, 20);
			} else {
				// The result preview uses the copy from computeAttrs and makes the same
				// enough-materials choice of texture or animation as the main icon.
				computeAttrs();
				if (tempEquip != null) {
					if (tempEquip.getIconType() == 0) {
						if(equip.isEnoughAttr()){
							tempEquip.getIcon().draw(gl, resultX, py, 20);
						}else{
							tempEquip.getSelectedIcon().draw(gl, resultX, py, 20);
						}
					} else if (tempEquip.getIconType() == 1) {
						SpriteAnimation anim =null;
						if(equip.isEnoughAttr()){
							anim = tempEquip.getIconAni(EquipAwakenPanel.imageLayer(),false); // 装载SpriteAnimation
						}else{
							anim = tempEquip.getIconAni(EquipAwakenPanel.imageLayer(),true); // 装载SpriteAnimation
						}
						if(anim!=null){
							anim.setPosition(resultX+parent.emptySlot.getWidth()/2, py+parent.emptySlot.getHeight()/2);
							if (CityScene.frameCounter % 3 == 0) {
								anim.setFlipX(true);
							}
							anim.draw(gl);
						}	
					}
				}
			}
		}
	}

	/**
	 * Returns whether the touch falls inside the row, whether or not an inner control used it.
	 * Inner controls are tried only when canEquip holds, in this order: awake button, select
	 * button, then the material slots. The first control that takes the touch ends the search.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean ok = Tools.rectIntersects(this.getX(), this.getY(),
				getWidth2(), getHeight2(), (int) event.getX(),
				(int) event.getY(), 1, 1);
		if (ok) {
			if (canEquip) {
				if (awakeButton != null && awakeButton.onTouchEvent2(event)) {
					return ok;
				} else if (selectButton != null
						&& selectButton.onTouchEvent2(event)) {
					DebugLog.logVerbose(EquipAwakenPanel.logTag,
							"glimgvw_selectEq != null && glimgvw_selectEq.onTouchEvent(event)");
					return ok;
				} else {
					if (equip == null || equip.getLevelAttrs() == null) {
						return ok;
					}
					// 灵石槽
					for (int i = 0; slotViews != null && i < slotViews.length; i++) {
						if (slotViews[i] != null) {
							if (slotViews[i].onTouchEvent2(event)) {
								DebugLog.logVerbose(EquipAwakenPanel.logTag,
										"if (imgviewArr_touch[i] != null && imgviewArr_touch[i].onTouchEvent(event))");
								break;
							}
						}
					}
				}
			}
		}
		return ok;
	}

	
	/**
	 * Decides what to do from which widget was clicked and always reports the click as handled.
	 */
	@Override
	public boolean handle(Widget widget) {
		// 触碰了觉醒按钮
		if (awakeButton == widget) {
			// Awakening needs a selected equip with enough materials; otherwise the
			// materials-missing message is shown.
			if (equip != null && equip.isEnoughAttr()) {
				String notice = "觉醒"+equip.getName()+"！";
				int idx; // “灵装套装属性”中的index
				// suitValue 1, 3 and 5 map to rows 0, 1 and 2 of suitProps, and any other value
				// gives -1. These values are read from the panel's selected row. For example,
				// suitValue 3 adds the name of attribute suitProps[1][0] and the value
				// suitProps[1][1] to the notice.
				idx = ((parent.selectedSlot.getSelected().suitValue==1)? 0: ((parent.selectedSlot.getSelected().suitValue==3)? 1: ((parent.selectedSlot.getSelected().suitValue==5)? 2: -1)));
				if (parent.selectedSlot.getSelected().suitProps != null) {
					if(idx != -1){
						int[] suitProps = parent.selectedSlot.getSelected().suitProps[idx];				
						if (suitProps != null) { // 激活灵装才活的套装属性
							notice += "|将激活"+ "<0xffded120>" + EquipSuit.getAttrNames()[suitProps[0]] + "+"+suitProps[1]+"套装属性" + "</>";
						} 
					}
					// On confirmation, SendEquipCallback sends the awaken request for this row's
					// role and equip. The dialog appears only when suitProps is non-null.
					DialogUtil.showConfirm("装备觉醒", notice + "|是否确定？",new SendEquipCallback(this),null);
				} else {
					DebugLog.logVerbose(EquipAwakenPanel.logTag,"deffrentPhaseItem_select.getSamePhaseItem().intArr2_eqSuitPro == null");
				}
			} else {
				DialogUtil.showMessage("提示", "材料不足！", null);
			}
		} else if (selectButton == widget ) {
			if (canEquip) {
				// The equipment picker becomes the parent's popupPanel and receives this row so it
				// can select into it.
				parent.popupPanel = new AwakenMenu(parent, this.getContext(), role, phase, this);
			}
		} else {  //灵石槽
			// A tap on a material slot shows that material's name and the count reported by an
			// InventoryItem built with the required amount.
			for (int i = 0; equip != null && equip.getLevelAttrs() != null && slotViews != null
					&& i < slotViews.length; i++) {
				if (widget == slotViews[i]) {
					InventoryItem glItem = new InventoryItem(
							2, equip.getLevelAttrs()[i][0],equip.getLevelAttrs()[i][1]);
					if(glItem!=null){
						DialogUtil.showMessage("提示", glItem.getName() + "：" + glItem.getCount() + "个！", null);
					}
					break;
				}
			}
		}
		return true;
	}
	

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

	/**
	 * Puts the row back into stateInit so the next draw runs init again. canAwake is recomputed
	 * only when canEquip is true; otherwise it keeps its old value.
	 */
	public void refreshState() {
		this.state = this.stateInit;
		canEquip = parent.hasEquipAtStage(role, phase); //是否有装备
		if(canEquip){
			canAwake = parent.hasAwakeningEquip(role, phase); // 是否可觉醒
		}
	}

	/**
	 * selectEquip calls this on the previously selected row so that row falls back to the empty
	 * select slot.
	 */
	public void clearEquip() {
		tempEquip = null;
		equip = null;
	}

}
