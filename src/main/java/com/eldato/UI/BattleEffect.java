/*
 * Plays a one-shot, frame-driven animation that reveals a path image toward a faction slot on the
 * host panel, then flips that slot to its new name. Each draw call advances one step of four
 * phases held in boolean flags: appearing widens a clip horizontally, sliding lengthens it
 * vertically, zooming squashes the slot background, and restoring stretches the selection frame
 * back to normal. Sliding stays set through the last two phases, so the revealed path keeps
 * drawing beneath them. When restoring ends, the effect updates the host's slot button, name
 * table, layout and winPaths and removes itself from host.battleEffects; after that, draw renders
 * nothing.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class BattleEffect extends Widget{
	final FactionFightPanel host; // 所属的面板

	/**
	 * One-based path number. It indexes host.pathPositions at style - 1 and picks one of twelve
	 * drawing branches. It also sets the image height: styles above 4 lose 30 pixels.
	 */
	private int style;
	/**
	 * One-based slot number: factionNames is indexed at slot - 1, and the host button is looked up
	 * by this value.
	 */
	private int slot; // 选框编号
	/**
	 * Position of this effect in host.battleEffects, set to null there when the animation
	 * finishes.
	 */
	private int arrayIndex; // 选框数组索引
	private String text; // 选框提示
	
	private boolean appearing; // 是否进场
	private boolean sliding; // 是否滑动
	private boolean zooming; // 是否缩放
	private boolean restoring; // 是否复原
	
	/**
	 * Clip width in pixels during the appearing phase, growing by 2 each frame up to imageWidth.
	 */
	private int travel; // 移动量
	/**
	 * Clip height. It starts at 5, so the appearing phase shows a thin strip, then grows by 2 per
	 * frame while sliding up to imageHeight.
	 */
	private int drop; // 下落量
	
	/**
	 * Holds a reference to the host's coordinate pair for this path, not a copy.
	 */
	private int[] position; // 图片位置
	private int imageWidth;
	private int imageHeight;
	
	/**
	 * scaleX and squash drive the selection frame. During zooming the background's vertical scale
	 * is squash times stretch: 1.0 at the start, 0.9 × 1.1 = 0.99 after one frame, and 0.1 × 2.0 =
	 * 0.2 at the end.
	 */
	private float scaleX = 1; // x缩放
	private float squash = 1; // y压缩
	private float stretch = 1; // y伸展
	
	public BattleEffect(FactionFightPanel host, Context context, int style, int slot, int arrayIndex, String text) {
		super(context);
		this.host = host;
		this.style = style;
		this.slot = slot;
		this.arrayIndex = arrayIndex;
		this.text = text;
		
		appearing = true;
		sliding = false;
		zooming = false;
		
		travel = 0;
		drop = 5;
		
		// Throws if style is below 1 or beyond the host array, since style is one-based.
		position = host.pathPositions[style - 1];
		imageWidth = host.effectImage.getWidth(); // 图片宽度
		if(style <= 4){ // 计算图片的高度
			imageHeight = host.effectImage.getHeight(); 
		}else{
			imageHeight = host.effectImage.getHeight() - 30;
		}
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		if(appearing){
			// Clamping on overshoot keeps odd widths exact: with imageWidth 101, travel goes 100 →
			// 102 and is pinned to 101. Sliding turns on in the same frame, so both blocks draw on
			// the transition frame.
			if(travel < imageWidth){
				travel += 2;
				if(travel >= imageWidth){
					travel = imageWidth;
					appearing = false;
					sliding = true;
				}
			}
			
			// Left-anchored styles fix the clip's left edge at position[0] - imageWidth and widen
			// it rightwards. Styles 3, 4 and 9–12 keep the right edge at position[0] + imageWidth
			// and move x left: with position[0] 200, imageWidth 100 and travel 40, the clip spans
			// 260 to 300.
			if(style == 1){ // 应该改为数组……
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, position[0], position[1], 24, 255, 1, 1);
			}else if(style == 2){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, position[0], position[1], 40, 255, 1, 1);		
			}else if(style == 3){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.draw(gl, position[0], position[1], 20);
			}else if(style == 4){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, position[0], position[1], 36, 255, 1, 1);
			}else if(style==5){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, position[0], position[1], 24, 255, 1, 1);				
			}else if(style==6){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, position[0], position[1], 40, 255, 1, 1);					
			}else if(style==7){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, position[0], position[1], 24, 255, 1, 1);				
			}else if(style==8){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, position[0], position[1], 40, 255, 1, 1);					
			}else if(style == 9){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.draw(gl, position[0], position[1], 20);
			}else if(style == 10){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, position[0], position[1], 36, 255, 1, 1);
			}else if(style == 11){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.draw(gl, position[0], position[1], 20);
			}else if(style == 12){
				GlDrawer.getInstance(gl).setClip(gl, position[0] + imageWidth - travel, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, position[0], position[1], 36, 255, 1, 1);
			}
			
			// Restores the clip set by the branch above, so later drawing is not cut to this
			// strip.
			GlDrawer.getInstance(gl).restoreClip(gl);
		}
		if(sliding){
			// At full height the slot button is hidden and its name blanked while the zoom plays
			// over it. Sliding itself stays true until restoring ends, so the path keeps drawing
			// every frame.
			if(drop < imageHeight){
				drop += 2;
				if(drop >= imageHeight){
					drop = imageHeight;
					zooming = true;
					host.getSlotButton(slot).setVisible(false); // 设置按钮为不可见
					FactionFightPanel.factionNames[slot - 1] = ""; // 设置按钮文字为空
				}
			}
			
			// Styles whose clip y is position[1] - drop grow upward from position[1]; the others
			// grow downward. From style 5 on, the image is drawn at fixed screen coordinates
			// instead of position.
			if(style == 1){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth + 5,position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, position[0], position[1], 24, 255, 1, 1);
			}else if(style == 2){
				GlDrawer.getInstance(gl).setClip(gl,position[0] - imageWidth + 5, position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, position[0], position[1], 40, 255, 1, 1);		
			}else if(style == 3){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1], travel, drop);
				host.effectImage.draw(gl, position[0], position[1], 20);
			}else if(style == 4){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, position[0], position[1], 36, 255, 1, 1);
			}else if(style==5){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth + 5, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, 190, 116, 24, 255, 1, 1);				
			}else if(style==6){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth + 5, position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, 190, 240, 40, 255, 1, 1);					
			}else if(style==7){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth + 5, position[1], travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 2, 190, 295, 24, 255, 1, 1);				
			}else if(style==8){
				GlDrawer.getInstance(gl).setClip(gl, position[0] - imageWidth + 5, position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 3, 190, 420, 40, 255, 1, 1);					
			}else if(style == 9){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1], travel, drop);
				host.effectImage.draw(gl, 611, 116, 20);
			}else if(style == 10){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, 611, 240, 36, 255, 1, 1);
			}else if(style == 11){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1], travel, drop);
				host.effectImage.draw(gl, 611, 296, 20);
			}else if(style == 12){
				GlDrawer.getInstance(gl).setClip(gl, position[0], position[1]-drop, travel, drop);
				host.effectImage.drawPart(gl, 0, 0, host.effectImage.getWidth(), host.effectImage.getHeight(), 1, 611, 420, 36, 255, 1, 1);
			}
			
			GlDrawer.getInstance(gl).restoreClip(gl);
		}
		if(zooming){
			// squash falls by 0.1 per frame while stretch rises by 0.1 and scaleX by 0.02. Once
			// squash is at or below 0.1, the three are pinned to 0.1, 2.0 and 1.2 and restoring
			// begins.
			if(squash >= 0.1){ // 变窄
				squash -= 0.1;
				stretch += 0.1;
				scaleX += 0.02;
				if(squash <= 0.1){
					squash = 0.1f;
					stretch = 2.0f;
					scaleX = 1.2f;
					zooming = false;
					restoring = true;
				}
			}
			// Centres the background on the slot button by adding half the image size to the
			// button's corner.
			host.spingBgImg.drawPart(gl, 0, 0, host.spingBgImg.getWidth(), host.spingBgImg.getHeight(), 0, host.getSlotButton(slot).getX() + host.spingBgImg.getWidth()/2, host.getSlotButton(slot).getY() + host.spingBgImg.getHeight()/2, 3, 255, scaleX, squash * stretch);	
		}
		if(restoring){
			// Reverses the squash: squash rises from 0.1 back to 1 in steps of 0.1 while scaleX
			// returns from 1.2 to 1 in steps of 0.02. Here the vertical scale is squash alone.
			if(squash < 1){
				squash += 0.1;
				scaleX -= 0.02;
				if(squash >= 1){
					squash = 1;
					scaleX = 1;
					restoring = false;
					// Clearing sliding leaves every phase flag false, so later draw calls render
					// nothing.
					sliding = false;
					host.getSlotButton(slot).setVisible(true); // 设置按钮为可见
					host.getSlotButton(slot).setNormalBackground(host.selectImg); // 设置包围图片
					FactionFightPanel.factionNames[slot - 1] = text; // 设置按钮文字
					host.setSlotLayout(style); // 选择这个按钮
					
					// Puts the in-battle label into name-table entry 12, 13 or 14, chosen by which
					// slot pair this slot belongs to. Other slots add no label.
					if(slot==9||slot==11){
						FactionFightPanel.factionNames[12] = "激战中...";
					}else if(slot==10||slot==12){
						FactionFightPanel.factionNames[13] = "激战中...";
					}else if(slot==13||slot==14){
						FactionFightPanel.factionNames[14] = "激战中...";
					}
					host.winPaths = CommonUtils.appendInt(host.winPaths, style); // 记录“激战中”状态
					// Skips a missing or shorter array. Setting the entry to null removes this
					// effect from the host's list.
					if(host.battleEffects != null && arrayIndex < host.battleEffects.length){
						host.battleEffects[arrayIndex] = null; // 去除提示标记
					}
				}
			}
			host.selectImg.drawPart(gl, 0, 0, host.selectImg.getWidth(), host.selectImg.getHeight(), 0, host.getSlotButton(slot).getX() + host.selectImg.getWidth()/2, host.getSlotButton(slot).getY() + host.selectImg.getHeight()/2, 3, 255, scaleX, squash);
		}
	}

	@Override
	public void recycle() {		
	}
}
