/*
 * Releases draw group 11 and clears texture groups 12, 17, 15 and 11, then clears the whole
 * resource pool.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;

class BagInitTask implements Runnable {
	BagInitTask() {
	}

	@Override
	public void run() {
		GlDrawer.releaseGroup(11);
		ResourcePool.clearTextureGroup(12);
		ResourcePool.clearTextureGroup(17);
		ResourcePool.clearTextureGroup(15);
		ResourcePool.clearTextureGroup(11);
		ResourcePool.clearAll();
	}
}
