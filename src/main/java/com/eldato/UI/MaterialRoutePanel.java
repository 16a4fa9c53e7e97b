/*
 * Shows the materials one inventory item needs as a three-by-two grid over the shop, each slot
 * with a name and an owned/required count. Tapping a material asks whether to auto-path to the
 * copy map that drops it. draw() runs loadMaterials, then createItemButtons, then lays out and
 * paints the grid. Textures are loaded into the shop's positive group, and the background and
 * empty icon are cached on the owning ItemShopPanel. The close button sets the owner's routePanel
 * to null, which removes this panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class MaterialRoutePanel extends Widget implements ClickListener {
	final ItemShopPanel owner;
	public MaterialRoutePanel(ItemShopPanel panel, Context context, InventoryItem item) {
		super(context);
		this.owner = panel;
		this.item = item;
	}
	
	/**
	 * needViews runs parallel to needItems, and each view carries its material so handle() can
	 * read it.
	 */
	InventoryItem[] needItems;
	ShopItemView2[] needViews;
	private InventoryItem item;
	private Texture2D[] needIcons;
	private int gridY;
	private int gridX;
	private Button2 closeView;
	/**
	 * Rows from item.getExtraEffects(), each read as a material id followed by a required count.
	 */
	private int[][] needs;

	/**
	 * Runs after loadMaterials because each view takes its size from the needIcons entry at the
	 * same index.
	 */
	private void createItemButtons() {
		if (this.needItems == null) return;
		if (this.needViews == null) {
			this.needViews = new ShopItemView2[this.needItems.length];
			for (int i = 0; this.needItems != null && i < this.needItems.length; i++) {
				this.needViews[i] = new ShopItemView2(this.owner, this.getContext(), this.needItems[i]);
				this.needViews[i].setHeight(this.needIcons[i].getHeight());
				this.needViews[i].setWidth(this.needIcons[i].getWidth());
				this.needViews[i].setClickListener(this);
			}
		}
		if (this.closeView == null) {
			this.closeView = new Button2(this.owner.context);
			this.closeView.setFocusBackground(this.owner.closePressedButton);
			this.closeView.setNormalBackground(this.owner.closeButton);
			this.closeView.setClickListener(this);
		}
	}

	/**
	 * Builds the material list and icons once. The grid always has six icon slots, and slots
	 * without a material show the owner's empty icon.
	 */
	private void loadMaterials() {
		if (this.owner.routeBackground == null) {
			this.owner.routeBackground = ResourcePool.getTexture("/ui/menu_jhbg03.png", ItemShopPanel.getRequestId());
		}
		this.gridX = (GlDrawer.getViewWidth() - this.owner.routeBackground.getWidth()) / 2;
		this.gridY = (GlDrawer.getViewHeight() - this.owner.routeBackground.getHeight()) / 2;
		if (this.owner.emptyItemIcon == null) {
			this.owner.emptyItemIcon = ResourcePool.getTexture("/ui/menu_item_empty.png", ItemShopPanel.getRequestId());
		}
	
		if (this.needs == null) {
			this.needs = this.item.getExtraEffects();
			DebugLog.print(new StringBuilder(String.valueOf(ItemShopPanel.TAG)).append("==itemNeedStuffs.length:").append(needs.length).toString());
			this.needItems = new InventoryItem[this.needs.length];  
			this.needIcons = new Texture2D[6];
			for (int i = 0; this.needItems != null && i < 6; i++) {
				if (i < this.needItems.length) {
					// Each material becomes an InventoryItem of type 2 with the row's id and
					// count.
					this.needItems[i] = new InventoryItem(2, this.needs[i][0], this.needs[i][1]);
					this.needIcons[i] = ResourcePool.getTexture(this.needItems[i].getIconName(), ItemShopPanel.getRequestId());
				} else {
					this.needIcons[i] = this.owner.emptyItemIcon;
				}
			}
		}
	}

	@Override
	public void draw(GL10 gl) {
		this.loadMaterials();
		this.createItemButtons();
		this.owner.routeBackground.draw(gl, this.gridX, this.gridY, 20);
		int texx = this.gridX + this.owner.routeBackground.getWidth() / 2;
		int texy = this.gridY + 15;
		this.owner.paint.setColor(-926199);
		GlDrawer.getInstance(gl).drawText5(gl, "所需的材料", texx, texy, 3, this.owner.paint);
		this.owner.paint.setColor(-1);
		this.owner.paint.setColor(-65536);
		texx = this.gridX + this.owner.routeBackground.getWidth() / 2 + 10;
		texy = this.gridY + 35;
		GlDrawer.getInstance(gl).drawText5(gl, "单击材料自动寻路", texx, texy, 20, this.owner.paint);
		this.owner.paint.setColor(-1);
		// The grid origin centres three columns with 30-pixel gaps inside the background, and two
		// rows below a 30-pixel header band; row height also uses the icon width.
		int startX = this.gridX
				+ (this.owner.routeBackground.getWidth()
						- this.owner.emptyItemIcon.getWidth() * 3 - 60) / 2;
		int startY = this.gridY
				+ 30
				+ (this.owner.routeBackground.getHeight()
						- this.owner.emptyItemIcon.getWidth() * 2 - 30 - 30) / 2;
		for (int i = 0; this.needIcons != null && i < this.needIcons.length; i++) {
			// col holds the row index: slots 0 to 2 form the first row and 3 to 5 the second, so
			// slot 4 is row 1, column 1.
			int col = i / 3;
			int x = startX + i % 3 * (this.owner.emptyItemIcon.getWidth() + 30);
			int y = startY + col * (this.owner.emptyItemIcon.getWidth() + 30);
			this.needIcons[i].draw(gl, x, y, 20);
			if (this.needItems != null && i < this.needItems.length) {
				String text = this.needItems[i].getName();
				int textx = x + this.needIcons[i].getWidth() / 2;
				int texty = y + this.needIcons[i].getHeight() + 5;
				GlDrawer.getInstance(gl).drawText5(gl, text, textx, texty, 17, this.owner.paint);
				if (this.needViews != null && this.needViews[i] != null) {
					this.needViews[i].setPosition(x, y);
				}
				int needNum = 0;
				// Compares the amount owned across the inventory with the required count; for
				// example, owning 3 of 5 draws 3/5 in the red colour.
				needNum = InventoryItem.totalAmount(this.needItems[i].getType(), this.needItems[i].getItemId());
				int countNum = this.needItems[i].getCount();
				text = new StringBuilder(String.valueOf(needNum)).append("/").append(countNum).toString();
				if (needNum >= countNum) this.owner.paint.setColor(-1511417);
				else this.owner.paint.setColor(-65536);
				textx = x + this.needIcons[i].getWidth();
				texty = y + this.needIcons[i].getHeight() - this.owner.textHeight;
				GlDrawer.getInstance(gl).drawText5(gl, text, textx, texty, 24, this.owner.paint);
				this.owner.paint.setColor(-1);
			}
		}
		int centerX = this.gridX + this.owner.routeBackground.getWidth()
				- this.closeView.getWidth2();
		int centerY = this.gridY;
		this.closeView.setPosition(centerX, centerY);
		this.closeView.draw(gl);
	}

	/**
	 * Always consumes the event, so touches never fall through to the shop. A material view that
	 * handles the event ends the loop, and the close button acts through handle().
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		for (int i = 0; this.needViews != null && i < this.needViews.length; i++) {
			if (this.needViews[i] != null && this.needViews[i].onTouchEvent2(e)) { 
				return true;
			}
		}
		if (this.closeView != null && this.closeView.onTouchEvent2(e)) {
		}
		return true;
	}

	@Override
	public boolean handle(Widget view2) {
		boolean ret = false;
		int i = 0;
		while (this.needViews != null && i < this.needViews.length) {
			if (view2 == this.needViews[i]) {
				// The material's rank is used as the copy map id.
				int goalmapId = this.needViews[i].item.getRank();
				CopyMap copymap = new CopyMap(goalmapId);
				DebugLog.print(new StringBuilder(String.valueOf(ItemShopPanel.TAG))
						.append("材料寻路副本编号：").append(goalmapId).append("副本名：").append(copymap.getName())
						.append("是否开启？").append(copymap.tryUnlock()).toString());
				DialogUtil.showConfirm(this.needViews[i].item.getName(),
						"是否自动寻路至掉落该材料的副本？", new RouteConfirmCallback(this, copymap, i), null);
				return true;
			}
			++i;
		}
		if (this.closeView == view2) {
			// Clearing routePanel makes the shop stop drawing this panel and send touches to its
			// own controls again.
			this.owner.routePanel = null;
			return true;
		}
		return ret;
	}

	/**
	 * Nothing to release here: the textures sit in the shop's texture group.
	 */
	@Override
	public void close() {
	}

	@Override
	public void recycle() { 
	}
}
