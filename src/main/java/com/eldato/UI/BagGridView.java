/*
 * One horizontal row of bag cells, drawn with OpenGL and hit-tested on touch. draw walks the row's
 * cols cells and maps each one to index row*cols+col in the shared BagScreen.bagItems. Each cell
 * gets an item icon (a static texture or a lazily loaded .av animation), an empty image below
 * GoodsItem.slotHeightBase, or a locked image beyond it, then new-item, upgrade and count badges
 * on top. onTouchEvent2 turns a short tap into a selection stored on BagScreen (selRow, selCol,
 * selIndex). For a locked cell it prices the unlock and asks for confirmation through
 * GridUnlockConfirm. Only the row that holds the selection draws the eqpAnim highlight.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

	class BagGridView extends Widget
	{
		/**
		 * Direction of the badge alpha pulse; true while alpha is rising.
		 */
		private boolean fadingIn;
		/**
		 * Horizontal pitch from one cell to the next, also used to find which column was tapped.
		 */
		int cellSize;
		private int alpha;
		private int alphaStep;
		/**
		 * This row's position in the grid; its cells cover indices row*cols up to row*cols+cols-1.
		 */
		int row;
		final BagScreen bagUi;

		public BagGridView(BagScreen bagUi, Context context, int row)
		{
			super(context);
			this.bagUi=bagUi;
			// The pitch includes a 19-pixel gap, so with a 60-wide empty image the cells start 79
			// apart.
			this.cellSize = (19 + bagUi.emptyItemImage.getWidth());
			this.row = 0;
			this.alpha = 255;
			this.alphaStep = 10;
			this.row = row;
			setSize(cellSize * bagUi.cols, bagUi.emptyItemImage.getHeight());
		}

		@Override
		public void draw(GL10 gl)
		{
			// pulse the upgrade badge alpha between 150 and 255
			if (this.alpha >= 255)
				this.fadingIn = false;
			// The direction only flips after a limit is crossed, so from 255 with step 10 alpha
			// goes down to 145, turns, and climbs back to 255.
			if (this.alpha <= 150)
				this.fadingIn = true;
			if (this.fadingIn) {	
				this.alpha += this.alphaStep;
				if (this.alpha > 255)
					this.alpha = 255;
			} else {	
				this.alpha -= this.alphaStep;
				if (this.alpha <= 0)
					this.alpha = 0;
			}
			int startX = getX();
			int cury = getY();
			// posX and posY are the centre of the first cell; each later cell is shifted by
			// cellSize*col.
			int posX = startX + bagUi.emptyItemImage.getWidth() / 2;
			int posY = cury + bagUi.emptyItemImage.getHeight() / 2;
			for (int col = 0; col < bagUi.cols; col++) {			 	
				Texture2D addedTextureTex = null;
				Texture2D edgeTex = null;
				int notifyType = 0;
				SpriteAnimation iconAnim = null;
				Texture2D iconTex = null;
				// A cell shows an item only when its index falls inside bagItems. Otherwise the
				// index chooses between empty (below slotHeightBase, the unlocked capacity) and
				// locked.
				if (bagUi.bagItems != null
						&& this.row * bagUi.cols +col < bagUi.bagItems.length) {
					String path = bagUi.bagItems[row * bagUi.cols + col].getIconName();
					if (!CommonUtils.isNullOrEmpty(path)) {
						// Animated icons are loaded once, on first draw, and cached on the item,
						// so later frames reuse them.
						if (path.endsWith(".av")) {							
							if (bagUi.bagItems[row * bagUi.cols + col].iconAnimation == null) {
								bagUi.bagItems[row * bagUi.cols + col].iconAnimation = new SpriteAnimation();
								bagUi.bagItems[row * bagUi.cols + col].iconAnimation.loadData(path, "pics", BagScreen.getLayer3());
							}
							iconAnim = bagUi.bagItems[row * bagUi.cols + col].iconAnimation;
						}
					}
					if (iconAnim == null)
						iconTex = bagUi.bagItems[row * bagUi.cols +col].getIcon();
					if (bagUi.bagItems[row * bagUi.cols + col].added)
						addedTextureTex = bagUi.newItemImage;
					// Type 6 gets the upgrade badge when the player owns at least one of the
					// equip's scroll item and the current role's level reaches Equip.getEquipJob
					// for the equip's group.
					if (bagUi.bagItems[(row * bagUi.cols + col)].getType() == 6) {
						Equip equip = (Equip) bagUi.bagItems[(row * bagUi.cols + col)];
						int mode=InventoryItem.totalAmount(1, equip.getScrollId());
						if (mode> 0 
								&&GameData.getInstance().roles[GameData.roleIndex].getLevel() >= Equip.getEquipJob(Equip.getEquipGroup(equip.getNum())))
							edgeTex = bagUi.updateNoticeImage;
					} else if (bagUi.bagItems[row * bagUi.cols +col].getType() == 3
							||bagUi.bagItems[row * bagUi.cols +col].getType() == 2
							||bagUi.bagItems[row * bagUi.cols +col].getType() == 9) {
						// Types 3, 2 and 9 show their stack count; type 1 gets the badge when
						// findBestEquip returns an item.
						notifyType = bagUi.bagItems[row * bagUi.cols +col].getCount();
					} else if (bagUi.bagItems[row * bagUi.cols +col].getType() == 1&&
							GameData.getInstance().findBestEquip(bagUi.bagItems[row * bagUi.cols + col])!=null) {
						edgeTex = bagUi.updateNoticeImage;	
					}
				}else if(row*bagUi.cols+col<GoodsItem.slotHeightBase){						
					iconTex=bagUi.emptyItemImage;					
				}else{
					iconTex=bagUi.lockedItemImage;					
				}							
				// Animated icons are drawn over the empty-cell background.
				if (iconAnim != null) {
					bagUi.emptyItemImage.draw(gl, cellSize * col + posX , posY, 3);
					iconAnim.setPosition(cellSize * col + posX, posY);
					iconAnim.draw(gl);
					// The icon animation advances only on even frames, and only when its centred
					// rectangle (quads 2 and 3 are width and height) misses either the eqpAnim
					// rectangle or the bagList child at selIndex/4. For example, selIndex 9 checks
					// child 2.
					if (this.bagUi.eqpAnim != null
							&&this. bagUi.eqpAnim.getCurrentQuads() != null
							&&this. bagUi.eqpAnim.getCurrentQuads().length >= 4
							&&iconAnim.getCurrentQuads() != null
							&&iconAnim.getCurrentQuads().length >= 4
							&& (!CommonUtils.rectIntersects(iconAnim.posX
									- iconAnim.getCurrentQuads()[2] / 2,
									iconAnim.posY
											- iconAnim.getCurrentQuads()[3] / 2,
									iconAnim.getCurrentQuads()[2], iconAnim
											.getCurrentQuads()[3],
											this.bagUi.eqpAnim.posX - this.bagUi.eqpAnim
											.getCurrentQuads()[2] / 2,
											this.bagUi.eqpAnim.posY - this.bagUi.eqpAnim
											.getCurrentQuads()[3] / 2,
											this.bagUi.eqpAnim.getCurrentQuads()[2],
											this.bagUi.eqpAnim.getCurrentQuads()[3]) || !CommonUtils
											.rectIntersects(iconAnim.posX
													- iconAnim.getCurrentQuads()[2] / 2,
													iconAnim.posY
															- iconAnim.getCurrentQuads()[3]
																	/ 2,
																	iconAnim.getCurrentQuads()[2],
																	iconAnim.getCurrentQuads()[3],
																	this.bagUi.bagList.getChild(this.bagUi.selIndex / 4)
																	.getX(),
																	this.bagUi.bagList.getChild(this.bagUi.selIndex / 4)
																	.getY(),
																	this.bagUi.bagList.getChild(this.bagUi.selIndex / 4)
																	.getWidth2(),
																	this.bagUi.bagList.getChild(this.bagUi.selIndex / 4)
																	.getHeight2())) && CityScene.frameCounter % 2 == 0)
									iconAnim.advance(true);
				} else {   	
					if (iconTex != null)
						iconTex.draw(gl, cellSize * col + posX, posY, 3);
				}
				// The new-item mark is placed at the cell's minimum x and y corner.
				if (addedTextureTex != null)
					addedTextureTex.draw(gl, cellSize * col + posX-bagUi.emptyItemImage.getWidth()/2, posY-bagUi.emptyItemImage.getHeight()/2, 20);
				// The upgrade badge sits inside the corner at the cell's maximum x and y edges and
				// uses the pulsing alpha.
				if (edgeTex != null)
					edgeTex.drawScaled(gl, cellSize * col + posX + bagUi.emptyItemImage.getWidth() / 2 - bagUi.updateNoticeImage.getWidth(), posY + bagUi.emptyItemImage.getHeight() / 2- bagUi.updateNoticeImage.getHeight(), 20, this.alpha, 1.0D, 1.0D);
				// Counts of 1 or less show no number; the digit count comes from countDigits.
				if (notifyType > 1)
					GlDrawer.getInstance(gl).drawNumber(gl, notifyType, cellSize * col + posX + bagUi.emptyItemImage.getWidth() / 2 - 3, posY + bagUi.emptyItemImage.getHeight() / 2 - 3, bagUi.numberFont, bagUi.cellWidth, bagUi.cellHeight, 0, CommonUtils.countDigits(notifyType), 40);
			}	
			// The highlight is drawn after all cells so it stays on top, at column selCol of the
			// row that holds the selection.
			if (this.bagUi.eqpAnim != null
					&&this. bagUi.selRow == this.row 
					&&bagUi.bagItems != null
					&&this. bagUi.selIndex < this.bagUi.bagItems.length) {
				this.bagUi.eqpAnim.setPosition(this.bagUi.selCol * cellSize + posX, posY);
				this.bagUi.eqpAnim.draw(gl);
				if (CityScene.frameCounter % 2 == 0)
					this.bagUi.eqpAnim.advance(true);
			}
		}
				
		@Override
		public void recycle()
		{
		}

		@Override
		public void close() {
		}

		@Override
		public boolean onTouchEvent2(MotionEvent event) {
			boolean touched = false;
			switch (event.getAction()) {
			default:
				break;
			case MotionEvent.ACTION_UP:
				int x=(int) event.getX();
				int y=(int)event.getY();
				// A release counts as a tap only when bagList's press distance is under 10, so
				// dragging the list does not change the selection.
				if (bagUi.bagList.getPressDistance() < 10) {
				if (getX() <= x && getX() + getWidth2() >= x && getY() <= y && getY() + getHeight2() >= y) {
					for (int i = 0; i < bagUi.cols; i++) {
						// Column i covers x strictly between i*cellSize and (i+1)*cellSize from
						// the row start, so x exactly on a boundary hits no cell.
						if ((x < (i + 1) * this.cellSize + getX()) && (x > this.cellSize * i + getX()) && (bagUi.bagItems != null) ){
							// Cells with an item and locked cells (index at or above
							// slotHeightBase) can be selected; empty unlocked cells are skipped.
							if( this.row * bagUi.cols + i<bagUi.bagItems.length 
									|| this.row * bagUi.cols + i>GoodsItem.slotHeightBase-1){
								bagUi.selRow = this.row;
								bagUi.selCol = i;
								bagUi.selIndex = (i + this.row * bagUi.cols);
								touched = true;								
								break;
							}
						}
					}
				} 
				if (touched) {
					if (bagUi.bagItems != null && bagUi.selIndex < bagUi.bagItems.length) {
						bagUi.needRefresh = true;
					} else {
						// Selecting a locked cell unlocks every cell up to and including it. For
						// example, with slotHeightBase 30 and selIndex 31, scrollCol is 2. Each
						// slot i costs ((i - slotHeight)/10*2+2)*2 ingots, so an offset of 5
						// costs 4 and an offset of 25 costs 12. pageIndex holds the total.
						if(bagUi.selIndex+1>GoodsItem.slotHeightBase){
							bagUi.scrollCol=bagUi.selIndex-GoodsItem.slotHeightBase+1;
							// The price is reset before it is summed, because pageIndex is shared
							// with the response handler that charges it.
							bagUi.pageIndex=0;
							//计算开启某个空格背包扩容需要多少金锭				
							for(int i= GoodsItem.slotHeightBase+1;i<=GoodsItem.slotHeightBase+bagUi.scrollCol;i++){
								bagUi.pageIndex +=( (i-GoodsItem.slotHeight)/10*2+2)*2;
							}
							// On confirm, GridUnlockConfirm checks the ingot balance against
							// pageIndex before sending the request.
							DialogUtil.showConfirm("开启格子", "开启"+bagUi.scrollCol+"个格子需要"+bagUi.pageIndex+"金锭|是否确定？", new GridUnlockConfirm(this), null);
						}
					}
				}
				}
				break;
			}
			// Always returns false, whether or not a cell was selected.
			return false;
		}
	}
