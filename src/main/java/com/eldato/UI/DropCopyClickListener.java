package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.ResultCallback;

/**
 * Material row of a bag item: a tap asks whether to walk to the copy that drops the material,
 * and the confirmation starts the path finding, as the refine and forge panels do.
 */
class DropCopyClickListener implements ClickListener, ResultCallback {
	final BagScreen owner;
	private final int[][] materials;
	private final int index;
	private InventoryItem material;
	private CopyMap copyMap;

	DropCopyClickListener(BagScreen owner, int[][] materials, int index) {
		this.owner = owner;
		this.materials = materials;
		this.index = index;
	}

	@Override
	public boolean handle(Widget widget) {
		// Row index holds {material num, amount needed}; materials are item type 2.
		material = new InventoryItem(2, materials[index][0], 1);
		copyMap = new CopyMap(material.getRank());
		DialogUtil.showConfirm(material.getName(), "是否自动寻路至掉落该材料的副本？", this, null);
		return true;
	}

	@Override
	public void onResult(int result, String text) {
		if (!copyMap.tryUnlock()) {
			DialogUtil.showMessage("提示", "获取" + material.getName() + "的<0xffff0000>" + copyMap.getName() + "</>副本尚未开启", null);
		} else if (CityScene.getInstance().bossWaiting) {
			DialogUtil.showMessage("提示", "正在副本中，不能寻路", null);
		} else {
			// The material counts are redrawn when the bag is seen again.
			owner.needRefresh = true;
			CityScene.getInstance().findPathByItem(material);
		}
	}
}
