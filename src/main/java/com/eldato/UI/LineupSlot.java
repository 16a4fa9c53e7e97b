/*
 * One slot of a battle lineup, drawn with OpenGL, which may hold a partner hero. A slot is a main
 * (front), back or reserve slot, and its type fixes its grid layout, its images and which drags it
 * accepts. Images load lazily on the first draw after construction or resetState, and the head
 * image reloads after assignHero flags a change. Dragging goes through the owner's lineupData.
 * ACTION_DOWN on an occupied back slot or any reserve slot stores it as pressedSlot. ACTION_UP on
 * a target slot then moves or swaps heroes, rewrites the formation and reserveLineUp pairs of
 * [partner id, slot index], and clears pressedSlot.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * 阵型的栏位（Slot）
 *
 */
class LineupSlot extends Widget
{
	/**
	 * 属于哪个界面
	 */
	final BattleScene owner;
	/**
	 * 当前绘制使用的帧图片
	 */
	Texture2D currentImage;
	/**
	 * 前阵或副阵右侧的标志图片
	 */
	Texture2D rightIcon;

	/**
	 * 新建
	 */
	private byte STATE_NEW = 0;
	/**
	 * 已经初始化完毕
	 */
	private byte STATE_READY = 1;
	/**
	 * 绘制状态
	 */
	private byte drawState;

	/**
	 * 当前栏位的类型，包括：
	 * 1 正常的前阵
	 * 2 副阵
	 * 3 替补
	 */
	byte slotType = -1;
	/**
	 * 主阵类型标志
	 */
	private byte SLOT_MAIN = 1;
	/**
	 * 副阵的类型标志
	 */
	byte SLOT_BACK = 2;
	/**
	 * 替补类型标志
	 */
	private byte SLOT_RESERVE = 3;
	/**
	 * 是否已有英雄站位
	 */
	boolean occupied = false;
	/**
	 * 栏位上的英雄
	 */
	Partner2 hero;
	/**
	 * 英雄所属玩家的角色编号
	 */
	int position;
	/**
	 * 当前栏位的坐标
	 */
	private int slotX = 0, slotY = 0;
	/**
	 * 前阵的图片
	 */
	private Texture2D mainSlotImage;
	/**
	 * 副阵点亮的图片
	 */
	private Texture2D backImage;
	/**
	 * 副阵未点亮的图片
	 */
	private Texture2D reserveImage;
	/**
	 * 普通图片
	 */
	private Texture2D normalImage;
	/**
	 * 血量为0时使用的图片
	 */
	private Texture2D altImage;
	/**
	 * 打勾的图片
	 */
	private Texture2D checkImage;
	/**
	 * 图片的透明度
	 */
	private int alpha=255;
	/**
	 * 透明度加深
	 */
	private boolean blinkUp;

	/**
	 * 是否需要强制刷新
	 */
	private boolean needsRefresh = false;

	/**
	 * Slot number within its grid; it is the value matched against the second entry of formation
	 * and reserveLineUp pairs.
	 */
	private int index;
	
	/**
	 * 替补栏位上的标志图片
	 */
	Texture2D badgeImage;
	
	/**
	 * List item a reserve slot follows; only the first constructor sets it, so grid-placed slots
	 * leave it null.
	 */
	private RosterPanelView item;
	
	/**
	 * Horizontal distance from the item's x to the slot's centre.
	 */
	private int offset;
	
	/**
	 * 跟随列表项定位的栏位
	 */
	LineupSlot(BattleScene owner,Context context,Partner2 partner, byte slotType, int position, int offset, RosterPanelView item)
	{
		super(context);

		this.owner=owner;

		// Without an item the constructor stops early: slotType stays -1 and no size is set, so
		// draw later paints nothing for this slot.
		if(item==null){
			DebugLog.logVerbose(GameContext2.logTag,"所在的item为空！");
			return;
		}
		this.item=item;
		this.offset=offset;
		
		// Reserve slots never count as occupied, even when they hold a hero; reserve drawing keys
		// off hero instead.
		if(partner!=null && slotType != SLOT_RESERVE)
			occupied=true;
		
		this.hero = partner;
		this.slotType = slotType;
		this.position = position;
		
		if (owner.slotImage!=null) {
			// Centre is the item's x plus offset, and half a slot image below the item's y: item
			// at (40,200), offset 60 and an 80-tall image give (100,240).
			slotX=this.item.getX()+offset;
			slotY=this.item.getY()+owner.slotImage.getHeight()/2;
		}

		// setPosition takes the top-left corner, so half the image size is subtracted from the
		// centre; the touch height is 20 pixels larger than the image.
		setPosition(slotX - owner.slotImage.getWidth() / 2, slotY - owner.slotImage.getHeight() / 2);
		setHeight(owner.slotImage.getHeight()+20);
		setWidth(owner.slotImage.getWidth());
	}
	

	/**
	 * 按编号排列在阵型中的栏位
	 */
	LineupSlot(BattleScene owner,Context context,Partner2 partner, int idx, byte slotType, int position, int x, int y,
			int xGap, int yGap) {
		super(context);
		
		this.owner = owner;

		if(partner != null && slotType != SLOT_RESERVE)
			occupied = true;

		this.hero = partner;
		this.index = idx;
		this.slotType = slotType;
		this.position = position;
		if (this.slotType == SLOT_MAIN) {
			mainSlotImage = owner.slotImage;
			if (owner.slotImage == null) {
				DebugLog.logVerbose(GameContext2.logTag,"tue_lineup_before==null不符合规则");
				return;
			}
			// Main grid has three columns: idx 5 is row 1, column 2, so with an 80-wide image,
			// xGap 10 and x 50, slotX is 2*(80+10)+50 = 230.
			int row = idx / 3;
			int col = idx % 3;
			slotX = col * (mainSlotImage.getWidth() + xGap) + x;
			slotY = row * (mainSlotImage.getHeight() + yGap) + y;

			setPosition(slotX - owner.slotImage.getWidth() / 2, slotY - owner.slotImage.getHeight() / 2);
			setHeight(owner.slotImage.getHeight()+20);
			setWidth(owner.slotImage.getWidth());
			
		}// end if
		else if (this.slotType == SLOT_BACK) {
			int row = idx / 3;
			int col = idx % 3;

			// Back slot textures are stored per column, so the column picks both the lit and the
			// gray image, and an out-of-range column leaves the slot unplaced.
			if (owner.backSlots == null || owner.backSlotsGray == null) {
				DebugLog.logError(GameContext2.logTag,"tueArr_lineup_behind==null||tueArr_lineup_behindGray==null");
				return;
			}

			if (owner.backSlots == null || col >= owner.backSlots.length) {
				DebugLog.logError(GameContext2.logTag,"t不符合规则1");
				return;
			}
			// 取得该列点亮的图片
			backImage = owner.backSlots[col];

			if (owner.backSlotsGray == null || col >= owner.backSlotsGray.length) {

				DebugLog.logError(GameContext2.logTag,"t不符合规则2");
				return;
			}// end if
			// 取得该列未点亮的图片
			reserveImage = owner.backSlotsGray[col];

			slotX = col * (backImage.getWidth() + xGap) + x;
			slotY = row * (backImage.getHeight() + yGap) + y;

			setPosition(slotX - backImage.getWidth() / 2, slotY - backImage.getHeight() / 2);
			setHeight(backImage.getHeight());
			setWidth(backImage.getWidth());

		}// end else if
		else if (this.slotType == SLOT_RESERVE) {
			// Reserve grid has two columns: idx 3 is row 1, column 1.
			int row = idx / 2;
			int col = idx % 2;

			if (owner.slotImage != null) {
				slotX = col * (owner.slotImage.getWidth() + xGap) + x;
				slotY = row * (owner.slotImage.getHeight() + yGap) + y;
			}
			setPosition(slotX - owner.slotImage.getWidth() / 2, slotY - owner.slotImage.getHeight() / 2);
			setHeight(owner.slotImage.getHeight()+20);
			setWidth(owner.slotImage.getWidth());
		}// end else if
		
		// Forces init on the next draw; the early returns above skip this, but drawState already
		// starts at STATE_NEW's value of 0.
		resetState();
	}

	/**
	 * 英雄进入了阵位中，重置相关参数
	 */
	final void assignHero(Partner2 hero, int position) {
		// needsRefresh makes the next draw reload the head image, and dropping altImage makes a
		// zero-HP icon reload for the new hero.
		this.hero = hero;
		this.position = + position;
		this.occupied = true;
		this.needsRefresh = true;
		altImage = null;
	}// end assignHero

	/**
	 * 绘制格位
	 */
	private void drawSlot(GL10 gl)
	{
		// 如果是替补阵位，则更新缩略图对应的坐标
		if(hero!=null)
		{
			// A reserve slot re-reads its item's position every frame, so it stays attached to the
			// item if the item moves.
			if(slotType == SLOT_RESERVE && item != null){
				if (owner.slotImage!=null) {
					slotX=item.getX()+offset;
					slotY=item.getY()+owner.slotImage.getHeight()/2;
				}
			
				setPosition(slotX-owner.slotImage.getWidth()/2,slotY-owner.slotImage.getHeight()/2);
			}
			int currHP = hero.getHp();
			int maxHP = hero.getMaxHp();

			// Zero-HP icon is loaded once, on the first frame at exactly 0 HP, and cached until
			// assignHero or clearHero drops it.
			if (currHP == 0 && altImage == null) {
				altImage = hero.loadAltIcon(GameContext2.getScale());
			}// end if

			// Any HP above zero uses the head image, otherwise altImage; if the chosen image is
			// null, nothing else is drawn for the hero.
			if (currHP > 0) {
				currentImage = normalImage;
			}// end if
			else {
				currentImage = altImage;
			}// end else

			if (currentImage != null) {
				int draw_y = slotY;
				// In a back slot the hero is shifted relative to the back image: with a 120-tall
				// back image and an 80-tall slot image, draw_y = slotY - 60 + 5 + 40 = slotY - 15.
				if (slotType==SLOT_BACK) {
					draw_y = slotY - backImage.getHeight()/ 2+5 + owner.slotImage.getHeight()/ 2;
				}
				// 绘制英雄
				currentImage.draw(gl, slotX, draw_y, 3);

				if (slotType != SLOT_MAIN && slotType != SLOT_BACK) {
					// 替补英雄已上阵时绘制遮罩和标志
					if (slotType == SLOT_RESERVE) {
						if (currHP > 0) {
							badgeImage = owner.badgeOn;
						}// end if
						else {
							badgeImage = owner.badgeOff;
						}// end else

						// A reserve hero already in the formation is covered by a translucent
						// rounded rectangle, with an on or off badge beside it chosen by HP.
						if (isDeployed() && badgeImage!=null) {
							int im_x = slotX - currentImage.getWidth() / 2;
							int im_y = draw_y - currentImage.getHeight() / 2;
							GlDrawer.getInstance(gl).drawRoundRect(gl, im_x, im_y, currentImage.getWidth(), currentImage.getHeight(), 10, 0xaf201e1e,true,2);

							im_x = slotX + currentImage.getWidth() / 2 + 18;
							im_y = draw_y - currentImage.getHeight() / 2;
							badgeImage.draw(gl, im_x, im_y, 24);
						}// end if

					}// end if

				}// end if
				else {// 绘制前阵或者副阵的标志

					// Front and back slots show a marker only for heroes whose position differs
					// from the current role id; the player's own heroes get none.
					if(position!=GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
						if(currHP>0)
							rightIcon = owner.mainIcon;
						else
							rightIcon = owner.backIcon;
					}else
						rightIcon = null;
					
					if (rightIcon != null) {
						int im_x = slotX + currentImage.getWidth() / 2;
						int im_y = draw_y - currentImage.getHeight() / 2;
						rightIcon.draw(gl, im_x, im_y, 24);
					}// end if

				}// end else

				// 绘制血量
				int hp_x = slotX;
				int hp_y = draw_y + currentImage.getHeight() / 2 + 1;
				
				//===绘制英雄的状态提示信息
				int roleStateHint = -1;
				boolean isFlash = false;
				
				// In modeAll every slot's HP text flashes; in modeOther only slots of other roles
				// flash.
				if(owner.game.lineupMode == owner.game.modeAll) {
					isFlash = true;
				}else if (owner.game.lineupMode == owner.game.modeOther){
					if(position!=GameData.getInstance().roles[GameData.roleIndex].getRoleId()){
						isFlash = true;
					}// end if
				}
				
				// tickCount grows once per flashing slot per frame, and when it reaches tickLimit
				// both counters reset, which ends the flash.
				if (isFlash && owner.game.pendingCount != 0) {
					owner.game.tickCount++;
					roleStateHint = CommonUtils.pickColor(0xffffffff, owner.game.pendingCount);
					
					if(owner.game.tickCount >= owner.game.tickLimit){
						owner.game.tickCount = 0;
						owner.game.pendingCount = 0;
					}
				}
				GlDrawer.getInstance(gl).drawText4(gl, currHP + "/"
						+ maxHP, hp_x, hp_y, roleStateHint, owner.game.outlineColor,
						17, owner.game.textPaint);

				hp_y = hp_y + owner.game.countOffset + 1;
				// 血量图标
				owner.countIcon.draw(gl, hp_x, hp_y, 17);

				// HP ratio sets the drawn bar width: 30/120 HP on a 100-pixel bar draws 25 pixels,
				// and a maxHP of 0 leaves the bar empty.
				float mess_percent = 0;
				if (maxHP != 0) {
					mess_percent = (float) ((currHP + 0.0) / maxHP);
				}// end if
				int space = (int) (mess_percent * owner.progressBar.getWidth());
				int prog_x = hp_x - owner.progressBar.getWidth()/2;
				int prog_y = hp_y;
			

				owner.progressBar.drawPart(gl, 0, 0, space, owner.progressBar.getHeight(), 0, prog_x, prog_y,
						20, 255, 1.0d, 1.0d);
			}// end if
		}// end if
	}// end drawSlot

	/**
	 * 初始化
	 */
	private void init() {
		loadImages();
		onStart();
		// Set after loading, and draw checks READY right after calling init, so the first frame
		// already draws.
		drawState = STATE_READY;
	}// end init

	/**
	 * 图片载入，只需要在读入时执行即可
	 */
	private void loadImages() {
		if (hero!=null) {
			normalImage = hero.loadHeadImage(GameContext2.getScale());
		}	
		checkImage =
				ResourcePool.getTexture("/ui/menu_fmt_checkflash.png",
						GameContext2.getScale());
	}// end loadImages

	private void onStart() {
	}// end onStart

	/**
	 * 当武将有改变状态的时候，刷新一下
	 */
	private void refreshImages() {
		// The flag is cleared on every call, and the image reloads only when a hero is present.
		if ((needsRefresh && hero != null)) {
			normalImage = hero.loadHeadImage(GameContext2.getScale());
			
			needsRefresh = false;
		}else
			needsRefresh = false;
	}// end refreshImages
	
	/**
	 * 判断英雄是否在出战列表中
	 */
	private boolean isDeployed(){
		// Scans formation pairs of [partner id, slot index], resolves each non-negative id through
		// owner.findPartner, and returns true on the first partner whose name equals this hero's;
		// pairs shorter than two entries are skipped.
		boolean hasDeployed = false;
		
		for (int i = 0; owner.lineupData != null && owner.lineupData.formation!=null &&  i < owner.lineupData.formation.length; i++) {
			int[] tmpArr = owner.lineupData.formation[i];
			if(tmpArr!=null && tmpArr.length>1){
				int partnerId = tmpArr[0];
				if(owner.game.partners != null && partnerId >= 0){
        			Partner2 p = owner.findPartner(partnerId, owner.game.partners);
        			if(p!=null && hero != null)
        				if(p.name.equals(hero.name))
        					return true;
        		}
			}
		}
		return hasDeployed;
	}

	public void resetState(){
		drawState = STATE_NEW;
	}
	
	@Override
	public void draw(GL10 gl) {
		
		// First draw after construction or resetState initialises the slot, then falls through to
		// draw in the same call.
		if (drawState == STATE_NEW) {
			init();
		}// end if
		if (drawState == STATE_READY) {
			refreshImages();

			//绘制格位
			if (slotType == SLOT_MAIN) {
				if (occupied) {
					drawSlot(gl);
				}// end if
				else {
					if (mainSlotImage!=null) {
						mainSlotImage.draw(gl, slotX, slotY, 3);
					}// end if
					String slotName = "";
					// Label depends on the column: index 4 gives column 1, so the middle label is
					// shown.
					int slotNum = index % 3;
					if (slotNum == 0){
						slotName = "后锋";
					}
					else if (slotNum == 1){
						slotName = "中锋";
					}
					else if (slotNum == 2){
						slotName = "前锋";
					}
					GlDrawer.getInstance(gl).drawText4(gl, slotName, slotX, slotY, owner.game.textColor, owner.game.outlineColor,
							3, owner.game.textPaint);
				}// end else
			}// end if
			else if (slotType == SLOT_BACK) {
				Texture2D aniMask = null;
				Texture2D picToDraw = null;
				// For the leader every back slot uses the lit image, and empty ones also get the
				// blinking check overlay. For other players only slots holding their own role's
				// heroes are lit, and the rest are gray.
				if (owner.isLeader) {
					if (occupied) {
						if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == position) {
							picToDraw = backImage;
						}// end if
						else {
							picToDraw = backImage;
						}// end else
					}// end if
					else{
						picToDraw = backImage;
						aniMask = checkImage;
					}// end else
				}// end if
				else {
					if (occupied) {
						if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == position) {
							if (hero.getRoleId() == GameData.getInstance().roles[GameData.roleIndex]
							                                                 .getRoleId()) {
								picToDraw = backImage;
							}// end if
							else{
								picToDraw = backImage;
							}// end else
						}// end if
						else {
							picToDraw = reserveImage;
						}// end else
					}// end if
					else {
						picToDraw = reserveImage;
					}// end else
				}// end else
				
				if (picToDraw != null) {
					picToDraw.draw(gl, slotX, slotY, 3);
					drawSlot(gl);
					// Overlay alpha moves 5 per frame between 15 and 255: starting at 255 going
					// down, it takes 48 frames to reach 15 and then climbs back.
					if(aniMask!=null){
						aniMask.drawScaled(gl, slotX, slotY, 3, alpha,1.0,1.0);
						if (blinkUp) {
							alpha+=5;
							if (alpha>=255) {
								blinkUp=false;
							}//end if
						}else {
							alpha-=5;
							if (alpha<=15) {
								blinkUp=true;
							}//end if
						}

					}// end if

				}// end if
			}// end else if
			else if (slotType == SLOT_RESERVE) {
				drawSlot(gl);
			}// end else
		}
	}// end draw

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		int i = 0;
		boolean handled = true;
		// While input is locked the event is consumed without effect; a touch outside the slot
		// returns false so other widgets can take it.
		if (!owner.game.inputLocked) {
			// Hit test treats the touch as a 1x1 rectangle inside this slot's bounds.
			if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(), (int) event.getY(), 1, 1)) {
				handled = false;
			} else if (owner.lineupData != null) {
				// While a slot is recorded, only ACTION_UP is acted on; a new ACTION_DOWN does
				// nothing until pressedSlot is cleared.
				if (owner.lineupData.pressedSlot != null) {
					// 松开时，与按下时记录的栏位交换英雄或位置
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (owner.lineupData.pressedSlot.slotType == owner.lineupData.pressedSlot.SLOT_BACK) {
							// Back-to-back moves need a different target slot and leader rights.
							if (slotType == SLOT_BACK && owner.lineupData.pressedSlot != this) {
								Partner2 pressedHero = owner.lineupData.pressedSlot.hero;
								if (owner.isLeader) {
									DebugLog.logVerbose(GameContext2.logTag, "为队长");
									if (occupied) {
										DebugLog.logVerbose(GameContext2.logTag, "有角色");
										// A teammate's hero is being dropped on the player's own
										// slot. The formation pair at this index moves to the
										// pressed index, and the reserveLineUp pair at the pressed
										// index moves here. If both slots belong to teammates, the
										// two reserveLineUp indexes are swapped when there are
										// exactly two entries.
										if (owner.lineupData.pressedSlot.position != GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
											if (this.position == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
												for (int row = 0; owner.lineupData.formation != null && row < owner.lineupData.formation.length; row++) {
													int[] pair = owner.lineupData.formation[row];
													if (pair != null && pair.length == 2 && pair[1] == index) {
														owner.lineupData.formation[row][1] = owner.lineupData.pressedSlot.index;
														break;
													}
												}
												// i still holds 0 here, because no earlier loop on
												// this path has advanced the shared counter.
												for (; owner.lineupData.reserveLineUp != null && i < owner.lineupData.reserveLineUp.length; i++) {
													int[] pair = owner.lineupData.reserveLineUp[i];
													if (pair != null && pair.length == 2 && pair[1] == owner.lineupData.pressedSlot.index) {
														owner.lineupData.reserveLineUp[i][1] = index;
														break;
													}
												}
											} else if (owner.lineupData.reserveLineUp != null && owner.lineupData.reserveLineUp.length == 2) {
												int tmp = owner.lineupData.reserveLineUp[0][1];
												owner.lineupData.reserveLineUp[0][1] = owner.lineupData.reserveLineUp[1][1];
												owner.lineupData.reserveLineUp[1][1] = tmp;
											}
										} else if (this.position
												!= GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
											for (int row = 0; owner.lineupData.formation != null && row < owner.lineupData.formation.length; row++) {
												int[] pair = owner.lineupData.formation[row];
												if (pair != null && pair.length == 2 && pair[1] == owner.lineupData.pressedSlot.index) {
													owner.lineupData.formation[row][1] = index;
													break;
												}
											}
											for (; owner.lineupData.reserveLineUp != null && i < owner.lineupData.reserveLineUp.length; i++) {
												int[] pair = owner.lineupData.reserveLineUp[i];
												if (pair != null && pair.length == 2 && pair[1] == index) {
													owner.lineupData.reserveLineUp[i][1] = owner.lineupData.pressedSlot.index;
													break;
												}
											}
										} else if (owner.lineupData.formation != null && owner.lineupData.formation.length == 2) {
											int tmp = owner.lineupData.formation[0][1];
											owner.lineupData.formation[0][1] = owner.lineupData.formation[1][1];
											owner.lineupData.formation[1][1] = tmp;
										}
										// Pressed position is saved first, because assignHero
										// overwrites it before the second assignment needs it.
										int pressedPosition = owner.lineupData.pressedSlot.position;
										owner.lineupData.pressedSlot.assignHero(this.hero, this.position);
										assignHero(pressedHero, pressedPosition);
									} else {
										DebugLog.logVerbose(GameContext2.logTag, "有没有角色");
										// Empty target: the pair pointing at the pressed index, in
										// reserveLineUp for a teammate's hero or in formation for
										// the player's own, is redirected here.
										if (owner.lineupData.pressedSlot.position != GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
											for (; owner.lineupData != null && owner.lineupData.reserveLineUp != null && i < owner.lineupData.reserveLineUp.length; i++) {
												if (owner.lineupData.reserveLineUp[i] != null && owner.lineupData.reserveLineUp[i].length > 1
														&& owner.lineupData.reserveLineUp[i][1] == owner.lineupData.pressedSlot.index) {
													owner.lineupData.reserveLineUp[i][1] = index;
													break;
												}
											}
										} else {
											for (; owner.lineupData != null && owner.lineupData.formation != null && i < owner.lineupData.formation.length; i++) {
												if (owner.lineupData.formation[i] != null && owner.lineupData.formation[i].length > 1
														&& owner.lineupData.formation[i][1] == owner.lineupData.pressedSlot.index) {
													owner.lineupData.formation[i][1] = index;
													break;
												}
											}
										}
										// Position is read before clearHero resets it to 0.
										assignHero(pressedHero, owner.lineupData.pressedSlot.position);
										owner.lineupData.pressedSlot.clearHero();
									}
								} else {
									DialogUtil.showMessage("提示",
											" 对不起您不是队长，没有调换的权利！",
											null);
								}
							} else if (slotType == SLOT_RESERVE) {
								if (owner.lineupData.pressedSlot.position != GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
									DialogUtil.showMessage("提示",
											" 您不可以更换队友的伙伴！",
											null);
								} else if (isDeployed()) {
									DialogUtil.showMessage("提示", " 该英雄已经出战！", null);
								} else {
									for (int row = 0; owner.lineupData.formation != null && row < owner.lineupData.formation.length; row++) {
										int[] pair = owner.lineupData.formation[row];
										if (pair != null && pair.length > 1 && owner.lineupData.pressedSlot.hero.getRoleId() == pair[0]) {
											owner.lineupData.formation[row][0] = this.hero.getRoleId();
										}
									}
									owner.lineupData.pressedSlot.assignHero(this.hero, this.position);
								}
							}
						} else if (owner.lineupData.pressedSlot.slotType == owner.lineupData.pressedSlot.SLOT_RESERVE && slotType == SLOT_BACK) {
							// Reserve hero dropped on a back slot is rejected if that hero is
							// already deployed or if the slot holds a teammate's hero.
							if (owner.lineupData.pressedSlot.isDeployed()) {
								DialogUtil.showMessage("提示", " 已经在阵上了！", null);
							} else if (occupied && GameData.getInstance().roles[GameData.roleIndex].getRoleId() != this.position) {
								DialogUtil.showMessage("提示",
										" 对不起该位置已经被队友占了！",
										null);
							} else {
								Partner2 pressedHero = owner.lineupData.pressedSlot.hero;
								// Occupied own slot: the formation id of the current hero becomes
								// the dragged hero's id, and the slot index is unchanged; a
								// dragged id of -1 leaves formation as it was.
								if (occupied) {
									for (int row = 0; owner.lineupData.formation != null && row < owner.lineupData.formation.length; row++) {
										int[] pair = owner.lineupData.formation[row];
										if (pair != null && pair.length > 1 && this.hero != null
												&& this.hero.getRoleId() == owner.lineupData.formation[row][0]) {
											int pressedRoleId = owner.lineupData.pressedSlot.hero.getRoleId();
											if (pressedRoleId != -1) {
												owner.lineupData.formation[row][0] = pressedRoleId;
											}
										}
									}
									assignHero(pressedHero, owner.lineupData.pressedSlot.position);
								} else if (!owner.isLeader) {
									DialogUtil.showMessage("提示",
											" 您不是队长不可以更换阵型的位置！",
											null);
								} else {
									int pressedRoleId = owner.lineupData.pressedSlot.hero.getRoleId();
									assignHero(pressedHero, owner.lineupData.pressedSlot.position);
									if (owner.lineupData.formation != null && pressedRoleId != -1) {
										if (owner.lineupData.formation.length == 1) {
											// A one-entry formation such as {{7,2}} becomes
											// {{7,2},{pressedRoleId,index}}, reusing the first
											// pair's array.
											int[][] newFormation = {owner.lineupData.formation[0], {pressedRoleId, index}};
											owner.lineupData.formation = newFormation;
										} else if (owner.lineupData.formation.length == 2) {
											// With two entries, the first pair whose partner's
											// role id differs from the current role id is moved
											// here, and its old slot is cleared.
											for (int row = 0; owner.lineupData.formation != null && row < owner.lineupData.formation.length; row++) {
												int[] pair = owner.lineupData.formation[row];
												if (pair != null && pair.length > 1) {
													Partner2 partner = owner.findPartner(pair[0], owner.game.partners);
													if (partner != null && partner.getRoleId()
															!= GameData.getInstance().roles[GameData.roleIndex]
															.getRoleId()) {
														int oldIndex = pair[1];
														DebugLog.logVerbose(GameContext2.logTag,
																"==旧的位置int_index_position_temp："
																+ oldIndex + "===新的位置：" + index);
														// Old index is bounds-checked against slots before
														// that slot is cleared.
														if (owner.lineupData != null && owner.lineupData.slots != null && oldIndex < owner.lineupData.slots.length
																&& owner.lineupData.slots[oldIndex] != null) {
															owner.lineupData.slots[oldIndex].clearHero();
															owner.lineupData.formation[row][0] = pressedRoleId;
															owner.lineupData.formation[row][1] = index;
															break;
														}
													}
												}
											}
										}
									}
								}
							}
						}
						// Cleared after every ACTION_UP handled inside this slot, including
						// rejected or no-op drops.
						owner.lineupData.pressedSlot = null;
						DebugLog.logVerbose(GameContext2.logTag,
								"lineInforView.positionInforview_down = null==第" + index + "个");
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// 按下时记录被按下的栏位
					if (slotType == SLOT_BACK) {
						// A back slot can start a drag only when occupied; a reserve slot is
						// always recorded.
						if (occupied) {
							owner.lineupData.pressedSlot = this;
						}
					} else if (slotType == SLOT_RESERVE) {
						owner.lineupData.pressedSlot = this;
					}
				}
			}
		}
		return handled;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}// end close

	/**
	 * 清空一个挂在槽上的英雄
	 */
	public void clearHero() {
		// Resetting position to 0 and occupied to false marks the slot empty for drawing and for
		// later drops.
		hero = null;
		position = 0;
		altImage = null;
		occupied = false;
	}// end clearHero
}// end class LineupSlot
