/*
 * Draws one racer's lane each frame: the pickup items ahead on its track, its main and optional
 * side sprite, boost sounds, and the item tip bubble from RaceView. Position, finish and boost
 * state come from fields inherited from Racer. RaceView supplies width, item positions, sounds and
 * the shared selectedIndex, which this row resets to -1 when an item effect ends so another lane
 * may show its tip. After finishing, the row only slides right by slideStep on each draw.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.SpriteAnimation;

import javax.microedition.khronos.opengles.GL10;

public class RaceRow extends Racer{
	private SpriteAnimation mainSprite;
	private SpriteAnimation subSprite;
	public int yPos;
	private int slideOffset;
	private int lane;
	private int slideStep = 10;
	private SpriteAnimation[] itemSprites;// 道具的精灵
    private  int[] itemIndexes;
	private boolean soundPlayed;
	private boolean goodSoundPlayed;
	/**
	 * One flag per item sprite, set once the racer reaches that item. A collected item is no
	 * longer drawn.
	 */
	private boolean[] collected;// 碰撞到没
	private RaceView race2;
	public RaceRow(RaceView race,int lane) {
		super(race,lane);
		this.race2=race;
	}
	public int getSlideOffset() {
		return slideOffset;
	}
	public void setLane(int lane) {
		this.lane = lane;
	}
	public void setSubSprite(SpriteAnimation anim) {
		this.subSprite = anim;
	}
	public void draw(GL10 gl) {
		// Each lane is shifted 10 pixels further left than the one before it.
		int baseOffset = (race2.width / 4 - lane *10);
		int itemOffset = race2.width / 4;
		SpriteAnimation sprite = getMainSprite();
		if (finished == false) {
			if (itemSprites != null) {//判断的是精灵是不是空
				for (int i = 0; i < itemSprites.length; i++) {
					int index = itemIndexes[i];//拿到item编号
					if (collected[i] == false) {
						// Items are drawn only from three quarters of the width behind maxProgress
						// to one full width ahead of it.
						if (-(this.race2.width * 3 / 4) < this.race2.itemPositions[index] - this.race2.maxProgress					
							&& this.race2.itemPositions[index]  - this.race2.maxProgress<= this.race2.width) {
							itemSprites[i].setPosition(
									this.race2.itemPositions[index] +
									itemOffset , yPos);
							itemSprites[i].advance(true);
							itemSprites[i].draw(gl);
							// itemOffset appears on both sides and cancels out. An item at 200 is
							// therefore collected once intPosition reaches 195.
							if ( this.race2.itemPositions[index] + itemOffset
									<= intPosition + itemOffset + 5) {
								collected[i] = true;
							}
						}
					}
				}
			}
			
			sprite.setPosition(intPosition + baseOffset, yPos);
			//用的是精灵的函数，setAnim
			sprite.setAnim(3);
			if (subSprite != null) {
				// The side sprite sits 30 pixels to the right and is raised by half its own
				// height.
				subSprite.setPosition(30+ (intPosition + baseOffset),
					this.yPos-subSprite.sizeH/2);
			}
			if (boostRemaining > 0 || itemBoostRemaining > 0) {
				// The speed sound soundIds[0] plays once per boost and rearms when boostRemaining
				// drops to 1 or below.
				if (boostRemaining > 1) {
					if (itemSpeedBonus >= 0 && goodSoundPlayed == false 
							) {
						goodSoundPlayed=true;
						if (this.race2.soundPlayer != null&& CityScene.cfgMusicEnabled) {								
							this.race2.soundPlayer.playWithLoop(this.race2.soundIds[0],100,1);								
						}
					}
					
				}else{
					goodSoundPlayed=false;
				}
				// A speeding item plays soundIds[1] once and shows tip row 4 until its boost runs
				// down.
				if (itemSpeedBonus > 0) {
					if (itemBoostRemaining > 1) {
						if (soundPlayed == false) {
							if (this.race2.soundPlayer != null && CityScene.cfgMusicEnabled) {
								this.race2.soundPlayer.playWithLoop(this.race2.soundIds[1],100,1);
							}
							soundPlayed = true;
						}
						this.race2.drawItemInfo(gl,lane,4);
						
					}else{
						soundPlayed=false;
						this.race2.selectedIndex=-1;
					}
				}
				// A slowing item plays soundIds[2] once, shows tip row 5, and advances the
				// animation only every fourth frame.
				if (itemSpeedBonus  < 0 && itemBoostRemaining > 0) {
					if (itemBoostRemaining > 1) {						
						if (soundPlayed == false) {
							if (this.race2.soundPlayer != null && CityScene.cfgMusicEnabled) {
								this.race2.soundPlayer.playWithLoop(this.race2.soundIds[2],100,1);
							}
							soundPlayed = true;
						}
						if (CityScene.frameCounter % 4 == 0) {
							sprite.advance(true);
							if (subSprite != null) {
								subSprite.advance(true);
							}
						}
						this.race2.drawItemInfo(gl,lane,5);
					}else{
						soundPlayed=false;
						this.race2.selectedIndex=-1;
					}
				}else{
			// Without an active slowing item, the animation advances every second frame, faster
			// than the every-third pace used when there is no boost.
			if (CityScene.frameCounter % 2 == 0) {
				sprite.advance(true);
				if (subSprite != null) {
					subSprite.advance(true);
				}
			}
		}
			} else {
				if (CityScene.frameCounter % 3 == 0) {
					sprite.advance(true);
					if (subSprite != null) {
						subSprite.advance(true);
					}
				}
			}
			// The side sprite is drawn first so the main sprite lies over it.
			if (subSprite != null)
				subSprite.draw(gl);
			
			sprite.draw(gl);
			
		} else {
			slideOffset += slideStep;
			sprite.setPosition(slideOffset, yPos);
			sprite.setAnim(3);
			if (CityScene.frameCounter % 2 == 0) {
				sprite.advance(true);
			}
			sprite.draw(gl);
		}
		
	}
	public void setItemIndexes(int []a) {
		itemIndexes = a;
	}
	public void setItemSprites(SpriteAnimation [] sprites) {
		itemSprites = sprites;
		if (sprites != null) {
			// Fresh flags reset collection whenever the sprites are replaced.
			collected = new boolean[sprites.length];
			for (int i = 0; i < sprites.length; i++) {
				collected[i] = false;
			}
		}
	}
	public SpriteAnimation getMainSprite() {
		return mainSprite;
	}
	public void setSlideOffset(int slideOffset2) {
		slideOffset = slideOffset2;
	}
	public void setMainSprite(SpriteAnimation sa) {
		mainSprite = sa;		
	}
}
