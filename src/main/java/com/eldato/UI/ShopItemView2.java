/*
 * Help button variant that carries its owning shop panel and the inventory item it stands for,
 * read when clicked.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.InventoryItem;

class ShopItemView2 extends HelpButton {
	public ShopItemView2(ItemShopPanel panel, Context context, InventoryItem item) {
		super(context);
		this.owner = panel;
		this.item = item;
	}
	final ItemShopPanel owner;
	InventoryItem item;
}
