/*
 * Represents one entry of the function menu, looked up by id in the menu's parallel static tables.
 * It owns the entry's icon widget and its highlight frame. recordCompleted and checkRequirements
 * decide whether the entry is unlocked. draw plays a grow-in animation when the entry first
 * appears, then draws the icon with per-id overlays. After a sparkle animation finishes, draw
 * hands the pending award to the teaching guide. getState classifies the entry by whether it and
 * its parent have icons, and draw uses that class to match award entries.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Sized;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class IconButton implements Sized {
	private final String logTag;
	final FunctionMenu owner;
	public int id;
	public String name;
	String iconName;
	public byte direction;
	/**
	 * Group value from the function tables, returned by size().
	 */
	private int size;
	public int gridIndex;
	public int rowIndex;
	/**
	 * Last position passed to draw; updated only while the entry is unlocked or animating.
	 */
	public int drawX;
	public int drawY;
	public int[][] requirements;
	public int parentId;
	public byte[] extraData;
	public String[] teachTexts;
	public boolean hasTeach;
	public boolean unlocked;
	HelpButton iconWidget;
	HelpButton hintWidget;
	boolean blinking;
	boolean hinted;
	boolean animationDone;
	public boolean playingAnimation;
	/**
	 * Grow-in scale, starting at 0.1 and rising by 0.1 per frame to 1.0.
	 */
	private float scale;
	public boolean animating;
	private Texture2D icon;
	private Texture2D icon24;
	private Texture2D icon56;
	public SpriteAnimation sparkle;

	public IconButton(FunctionMenu owner, int id) {
		this.owner = owner;
		this.logTag =  IconButton.class.getSimpleName() + " ";
		this.scale = 0.1F;

		this.id = id;
		// An id missing from the tables leaves every field at its default and creates no widgets,
		// so getWidth and getHeight return 0.
		int index = CommonUtils.indexOfInt(FunctionMenu.functionIds, id);
		if (index >= 0) {
			name = FunctionMenu.functionNames[index];
			iconName = FunctionMenu.iconPaths[index];
			direction = FunctionMenu.functionFlags[index];
			size = FunctionMenu.functionGroups[index];
			requirements = FunctionMenu.subFunctionIds[index];
			parentId = FunctionMenu.functionOrders[index];
			if (FunctionMenu.functionExtraBytes != null) {
				extraData = FunctionMenu.functionExtraBytes[index];
			}
			teachTexts = FunctionMenu.functionNotes[index];
			hasTeach = CommonUtils.resourceExists("/teach/" + id + ".txt");
			if (!CommonUtils.isNullOrEmpty(iconName) && iconWidget == null) {
				String path = "/ui/" + iconName;
				// Function 1 uses an icon chosen by the current role's avatar id instead of the
				// table's icon path.
				icon = ResourcePool.getTexture( id == 1 ? ("/ui/menu_icon01_0" + GameData.getInstance().roles[GameData.roleIndex].getAvatarId() + ".png") : path, 10);
				Texture2D frame = ResourcePool.getTexture("/ui/menu_iconfr.png", 10);
				if (id == 33) {
					icon24 = ResourcePool.getTexture("/ui/menu_icon24.png", 10);
					icon56 = ResourcePool.getTexture("/ui/menu_icon56.png", 10);
				}
				iconWidget = new HelpButton(App.getInstance().getAppContext());
				iconWidget.setImage(icon);
				// The direction value widens or heightens the touch area beyond the icon by the
				// menu's step and cell sizes. Values outside 0 to 3 keep the widget's default
				// size.
				if (direction == 0) {
					iconWidget.setSize(icon.getWidth() + FunctionMenu.stepSize, icon.getHeight() + FunctionMenu.cellSize);
				} else if (direction == 1) {
					iconWidget.setSize(icon.getWidth() + FunctionMenu.stepSize, icon.getHeight());
				} else if (direction == 2) {
					iconWidget.setSize(icon.getWidth(), icon.getHeight() + FunctionMenu.stepSize);
				} else if (direction == 3) {
					iconWidget.setSize(icon.getWidth() + FunctionMenu.cellSize, icon.getHeight() + FunctionMenu.stepSize);
				}
				iconWidget.setTouchable(true);
				iconWidget.setTouchListener(new IconTouchListener(this, id));
				// The frame widget is created together with the icon widget, which is why later
				// code reaches hintWidget whenever iconWidget exists.
				hintWidget = new HelpButton(App.getInstance().getAppContext());
				hintWidget.setImage(frame);
				hintWidget.setTouchable(false);
			}
		}
	}

	/**
	 * Keeps unlocked in step with the role's list of opened functions in extraCounts. An entry
	 * that is already unlocked or has no requirements is added to that list. Function 51 is never
	 * recorded.
	 */
	final void recordCompleted() {
		if (id != 51) {
			if (Tools.containsInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, id)) {
				unlocked = true;
			} else if (this.unlocked || this.requirements == null) {
				this.unlocked = true;
				if (!Tools.containsInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, id)) {
					GameData.getInstance().roles[GameData.roleIndex].extraCounts = Tools.appendInt(GameData.getInstance().roles[GameData.roleIndex].extraCounts, id);
				}
			}
		}
	}

	public void draw(GL10 gl, int px, int py) {
		if (this.unlocked || this.animating) {
			this.drawX = px;
			this.drawY = py;
			if (iconWidget != null) {
				// The grow-in frame draws the raw icon scaled about its centre instead of the
				// widget, so the widget is not touched while the animation runs.
				if (this.playingAnimation) {
					if (this.sparkle == null) {
						this.sparkle = new SpriteAnimation();
						this.sparkle.loadData("/ui/menu_iconfr02.av", "pics", 10);
					}
					// The scale passes 1.0 after about nine frames, which ends the animation and
					// marks the entry unlocked.
					this.scale = (float)(this.scale + 0.1D);
					if (this.scale >= 1.0F) {
						this.scale = 1.0F;
						this.animating = false;
						this.unlocked = true;
						this.playingAnimation = false;
					}
					this.icon.drawPart(gl, 0, 0, this.icon.getWidth(), this.icon.getHeight(), 0, px + this.icon.getWidth() / 2, py + this.icon.getHeight() / 2, 3, 255, this.scale, this.scale);

					// Resetting scale readies the next grow-in. animationDone makes the highlight
					// frame show from now on. The sparkle restarts from its first frame.
					if (!this.animating) {
						this.scale = 0.1F;
						this.animationDone = true;
						if (this.sparkle != null) {
							this.sparkle.setFrame(0);
						}
					}
				} else {
					iconWidget.setPosition(px, py);
					iconWidget.draw(gl);
					if (((this.animationDone) || (this.hinted) || (this.blinking)) && (this.hintWidget != null)) {
						// Centres the frame over the icon widget. A widget 80 pixels wide with a
						// 70-pixel frame puts the frame at px + 5.
						int x = (iconWidget.getWidth2() - this.hintWidget.getWidth2()) / 2 + px;
						int y = (iconWidget.getHeight2() - this.hintWidget.getHeight2()) / 2 + py;
						hintWidget.setPosition(x, y);
						hintWidget.draw(gl);
					}
					if (this.id == 33) {
						// Id 33 (privilege) shows icon56 while its coin return is unclaimed and the
						// privilege runs (CityScene locks it then), otherwise icon24 until
						// mountUnlocked, and then the normal icon with the privilege countdown.
						if ((GameData.getInstance().tqGetCoin) || (GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime))) {
							if (!GameData.getInstance().mountUnlocked) {
								this.iconWidget.setImage(icon24);
							} else {
								this.iconWidget.setImage(icon);
								if ((!GameData.getInstance().nameLoaded) && (GameData.getInstance().privilegeTimer != null)) {
									String text = GameData.getInstance().privilegeTimer.getTimeText(1);
									if (!CommonUtils.isNullOrEmpty(text)) {
										CityScene.getInstance().paint.setTextSize(15.0F);
										int tx = this.iconWidget.getX();
										int tx2 = tx + this.iconWidget.getWidth2() / 2;
										int ty = this.iconWidget.getY();
										int ty2 = ty + this.iconWidget.getHeight2() / 2 + Tools.getFontHeight(CityScene.getInstance().paint) / 2 - 3;
										GlDrawer.getInstance(gl).drawText4(gl, text, tx2, ty2, -1576523, -15724019, 33, CityScene.getInstance().paint);
										CityScene.getInstance().paint.setTextSize(GameData.fontSize);
									}
								}
							}
						} else {
							this.iconWidget.setImage(icon56);
						}
					} else if (this.id == 42) {
						// Function 42 shows the time elapsed since the game data's start time,
						// drawn only once that difference is positive.
						long timePassed = GameData.getServerTime() - GameData.getInstance().startTime;
						if (timePassed > 0L) {
							CityScene.getInstance().paint.setTextSize(15.0F);
							GlDrawer e1 = GlDrawer.getInstance(gl);
							int t1x = this.iconWidget.getX();
							int t1x2 = t1x + this.iconWidget.getWidth2() / 2;
							int t1y = this.iconWidget.getY();
							int t1y2 = t1y + this.iconWidget.getHeight2() / 2;
							e1.drawText4(gl, "时间", t1x2, t1y2, -1576523, -15724019, 33, CityScene.getInstance().paint);
							// The text cache is switched off only while drawing the elapsed-time
							// string, which changes over time, and switched back on straight
							// after.
							GlDrawer.getInstance(gl).setTextCacheEnabled(false);
							GlDrawer e2 = GlDrawer.getInstance(gl);
							String text = CommonUtils.formatTime(timePassed);
							int t2x = this.iconWidget.getX();
							int t2x2 = t2x + this.iconWidget.getWidth2() / 2;
							int t2y = this.iconWidget.getY();
							int t2y2	= t2y + this.iconWidget.getHeight2() / 2;
							e2.drawText4(gl, text, t2x2, t2y2, -1576523, -15724019, 17, CityScene.getInstance().paint);
							GlDrawer.getInstance(gl).setTextCacheEnabled(true);
							// The shared scene paint is set back to the game font size, because
							// other drawing uses the same paint.
							CityScene.getInstance().paint.setTextSize(GameData.fontSize);
						}
					}
				}
				// The sparkle keeps playing after the grow-in ends, advancing every second frame
				// until its last frame, when it is dropped.
				if (this.sparkle != null) {
					int cx = this.icon.getWidth() / 2 + px;
					int cy = this.icon.getHeight() / 2 + py;
					this.sparkle.setPosition(cx, cy);
					this.sparkle.draw(gl);
					if (CityScene.frameCounter % 2 == 0) {
						this.sparkle.advance(false);
					}
					if (this.sparkle.getFrame() == this.sparkle.getFrameCount() - 1) {
						this.sparkle = null;
						if (CityScene.getInstance().awardHolder != null) {
							// Award states 1 and 4 are entries whose parent has an icon and is
							// still locked, so this entry must be that parent. State 3 is an entry
							// with its own icon and no parent, so it must be this entry itself.
							if (CityScene.getInstance().awardHolder.getState() == 1 || CityScene.getInstance().awardHolder.getState() == 4) {
								IconButton icon = FunctionMenu.getInstance().findFunction(CityScene.getInstance().awardHolder.parentId);
								if ((icon != null) && (icon.id == this.id)) {
									// A matching award with teaching text starts the guide, stops
									// the award's animation and flags a pending function. Without
									// teaching text the award is cleared. Either way the pending
									// teach flag is cleared.
									if (CityScene.getInstance().awardHolder.hasTeach) {
										DebugLog.logCall(this.logTag, "checkStartTeachIng", "有教学，打开教学d");
										TeachGuide.start(CityScene.getInstance().awardHolder.id);
										CityScene.getInstance().awardHolder.animating = false;
										CityScene.getInstance().functionPending = true;
									} else {
										CityScene.getInstance().awardHolder = null;
									}
									CityScene.getInstance().teachPending = false;
								}
							}  else if (CityScene.getInstance().awardHolder.getState() == 3) {
								if (CityScene.getInstance().awardHolder.id == this.id) {
									if (CityScene.getInstance().awardHolder.hasTeach) {
										DebugLog.logCall(this.logTag, "checkStartTeachIng", "有教学，打开教学e");
										TeachGuide.start(CityScene.getInstance().awardHolder.id);
										CityScene.getInstance().awardHolder.animating = false;
										CityScene.getInstance().functionPending = true;
									} else {
										CityScene.getInstance().awardHolder = null;
									}
									CityScene.getInstance().teachPending = false;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns true only when the icon widget consumes the event. Locked entries ignore touches.
	 */
	public boolean handleTouch(MotionEvent e) {
		boolean handled = false;
		if (this.unlocked) {
			int x = (int)e.getX();
			int y = (int)e.getY();
			// A touch outside the area that starts at the menu's origin and spans this entry's
			// size removes the highlight.
			if ((x < this.owner.getX()) || (y < this.owner.getY()) || (x > this.owner.getX() + getWidth()) || (y > this.owner.getY() + getHeight())) {
				hide();
			}
			if ((this.iconWidget != null) && (this.iconWidget.onTouchEvent2(e))) {
				handled = true;
			}
		}
		return handled;
	}

	public int getWidth() {
		return this.iconWidget != null ? this.iconWidget.getWidth2() : 0;
	}

	public int getHeight() {
		return this.iconWidget != null ? this.iconWidget.getHeight2() : 0;
	}

	public void hide() {
		if (this.iconWidget != null) {
			this.iconWidget.setHighlighted(false);
			this.hintWidget.setHighlighted(false);
		}
	}

	@Override
	public int size() {
		return this.size;
	}

	public void show() {
		if (this.iconWidget != null) {
			this.iconWidget.setAlpha(255);
			this.hintWidget.setAlpha(255);
		}
	}

	// Requirement types: 1 = role level, 2 and 3 = conditions checked by the city scene.
	public boolean checkRequirements() {
		// Returns false for entries that are already unlocked or have no requirements. Otherwise
		// each row is [type, value], and the first failed row returns false. With {{1, 20}}, a
		// level-15 role fails. Unknown types pass.
		boolean flag = false;
		if (this.unlocked || this.requirements == null) {
			return flag;
		}
		for (byte i = 0; i < this.requirements.length; ++i) {
			int type = this.requirements[i][0];
			if (type == 1) {
				if (GameData.getInstance().roles[GameData.roleIndex].getLevel() < this.requirements[i][1]) {
					return flag;
				}
			} else if (type == 2) {
				if (!CityScene.getInstance().hasOwned(this.requirements[i][1])) {
					return flag;
				}
			} else if (type == 3 && !CityScene.getInstance().isStageCleared(this.requirements[i][1])) {
				return flag;
			}
		}

		return true;
	}

	/**
	 * Returns 0 by default. Without its own icon, the entry returns 1 or 2 when its parent has an
	 * icon and is locked or unlocked. With its own icon, it returns 3 when no parent is found, and
	 * 4 or 5 when the parent has an icon and is locked or unlocked. A parent without an icon gives
	 * 0.
	 */
	public byte getState() {
		IconButton parent = FunctionMenu.getInstance().findFunction(this.parentId);
		byte state = 0;
		if (CommonUtils.isNullOrEmpty(this.iconName)) {
			if (parent != null && !CommonUtils.isNullOrEmpty(parent.iconName)) {
				state = !parent.unlocked ? (byte)1 : (byte)2;
			}
		} else if (parent == null) {
			state = (byte)3;
		} else {
			if (!CommonUtils.isNullOrEmpty(parent.iconName)) {
				state = !parent.unlocked ? (byte)4 : (byte)5;
			}
		}
		return state;
	}
}
