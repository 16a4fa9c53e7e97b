/*
 * Formation editor shown over a battle scene. It copies the host's own and teammate line-ups, lays
 * out a scrollable partner roster and a nine-slot grid, and on confirm hands the resulting
 * assignments as a JSON string to GameContext2.sendLineUp. Images, buttons and slots are built
 * lazily by the first draw after resetState. Touches go to the buttons, then the roster, then the
 * slots, and pressedSlot carries a drag across events until release. saveLineUp pushes the edited
 * arrays back to the host and closes the view; reloadLineUp pulls them again and rebuilds the
 * slots.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

class FormationView extends Widget implements ClickListener {
	private Button2 closeButton;
	private Button2 confirmButton;
	final BattleScene host;
	/**
	 * Nine entries once built, one per grid position 0 to 8; a position nobody fills holds a slot
	 * with a null partner.
	 */
	LineupSlot[] slots;
	ItemList panel;
	private Texture2D background;
	private Texture2D closeImage;
	private Texture2D closePressImage;
	/**
	 * Formation grid area as x, y, width, height; a release outside it during a drag reaches the
	 * dialog check in onTouchEvent2.
	 */
	private int[] hitRect;
	/**
	 * Slot being dragged; drawn under the finger and cleared by a release that reaches the roster
	 * or the end of onTouchEvent2.
	 */
	LineupSlot pressedSlot;
	private int bgX;
	private int bgY;
	private int touchX;
	private int touchY;
	/**
	 * Working copy of the host's own line-up; each row is read as partner id at index 0 and grid
	 * position at index 1, and rows shorter than two are ignored.
	 */
	int[][] formation;
	/**
	 * Working copy of the teammate's line-up, with the same row layout as formation.
	 */
	int[][] reserveLineUp;
	/**
	 * idleState means images, buttons and slots still need building; readyState means draw renders
	 * them.
	 */
	private byte state;
	private byte idleState = 0;
	private byte readyState = 1;

	FormationView(BattleScene host, Context context) {
		super(context);
		this.host = host;
		// Builds a new outer array whose rows are filled one value at a time by appendInt; a null
		// source row leaves that row null, and a null host line-up leaves formation null.
		if (host.selfLineUp != null) {
			formation = new int[host.selfLineUp.length][];

			for (int i = 0; host.selfLineUp != null && i < host.selfLineUp.length; ++i) {
				for (int j = 0; host.selfLineUp[i] != null
						&& j < host.selfLineUp[i].length; ++j) {
					formation[i] = CommonUtils.appendInt(formation[i],
							host.selfLineUp[i][j]);
				}
			}
		}

		if (host.teammateLineUp != null) {
			reserveLineUp = new int[host.teammateLineUp.length][];

			for (int i = 0; host.teammateLineUp != null && i < host.teammateLineUp.length; ++i) {
				for (int j = 0; host.teammateLineUp[i] != null
						&& j < host.teammateLineUp[i].length; ++j) {
					reserveLineUp[i] = CommonUtils.appendInt(
							reserveLineUp[i], host.teammateLineUp[i][j]);
				}
			}
		}

		// Construction builds nothing visual; the first draw does it through init.
		resetState();
	}

	// Groups the partners into rows of two for the roster list.
	private Partner2[][] buildGroups(Partner2[] heroes) {
		Partner2[][] newPartnerList = (Partner2[][]) null;

		for (int i = 0; heroes != null && i < heroes.length; ++i) {
			// Even indexes start a row, so five partners give [p0,p1], [p2,p3], [p4]; a null or
			// empty array returns null.
			if (i % 2 == 0) {
				Partner2[] tempPartnerList = (i < heroes.length - 1)
						? new Partner2[]{heroes[i], heroes[i + 1]}
						: new Partner2[]{heroes[i]};
				newPartnerList = this.appendGroup(newPartnerList, tempPartnerList);
			}
		}

		return newPartnerList;
	}

	/**
	 * Returns a new array one longer with appendGroup last; a null group yields null even when
	 * partnerList is non-null, a case buildGroups never passes.
	 */
	private Partner2[][] appendGroup(Partner2[][] partnerList,
			Partner2[] appendGroup) {
		Partner2[][] newPartnerList = (Partner2[][]) null;
		if (appendGroup != null) {
			if (partnerList == null) {
				newPartnerList = new Partner2[][]{appendGroup};
			} else {
				newPartnerList = new Partner2[partnerList.length + 1][];
				newPartnerList[partnerList.length] = appendGroup;

				for (int i = 0; newPartnerList != null
						&& i < partnerList.length; ++i) {
					newPartnerList[i] = partnerList[i];
				}
			}
		}

		return newPartnerList;
	}

	/**
	 * Called from draw while idle; switching to readyState last stops later frames from
	 * rebuilding.
	 */
	private void init() {
		this.loadImages();
		this.createButtons();
		this.state = this.readyState;
	}

	private void loadImages() {
		this.background = ResourcePool.getTexture("/ui/menu_bg39.png",
				GameContext2.getResourceContext());
		this.closeImage = ResourcePool.getTexture("/btn/menu_close.png",
				GameContext2.getResourceContext());
		this.closePressImage = ResourcePool.getTexture(
				"/btn/menu_closepress.png", GameContext2.getResourceContext());
		// Centers the background: with an 800x480 view and a 700x420 image, bgX is 50 and bgY is
		// 30; without the image both keep their previous values.
		if (this.background != null) {
			this.bgX = (GlDrawer.getViewWidth() - this.background
					.getWidth()) / 2;
			this.bgY = (GlDrawer.getViewHeight() - this.background
					.getHeight()) / 2;
		}

		this.hitRect = new int[4];
		this.hitRect[0] = this.bgX + 310;
		this.hitRect[1] = this.bgY + 40;
		this.hitRect[2] = 370;
		this.hitRect[3] = 378;
	}

	private void createButtons() {
		this.closeButton = new Button2(this.getContext());
		this.closeButton.setFocusBackground(this.closePressImage);
		this.closeButton.setNormalBackground(this.closeImage);
		this.closeButton.setClickListener(this);
		this.confirmButton = new Button2(this.getContext());
		this.confirmButton.setFocusBackground(this.host.game.buttonPressImage);
		this.confirmButton.setNormalBackground(this.host.game.buttonImage);
		this.confirmButton.setText("确定");
		this.confirmButton.setClickListener(this);
		ItemList itemList = new ItemList(this.getContext());
		itemList.setSize(286, 315);
		itemList.setSpacing(4);
		itemList.setOrientation(0);
		itemList.setScrollPolicy(0);
		itemList.setPosition(this.bgX + 26, this.bgY + 46);
		// Each row of up to two partners becomes one RosterPanelView tagged with the current
		// role's id; with no partners the list stays empty.
		Partner2[][] heroes = this.buildGroups(this.host.game.partners);

		for (int i = 0; heroes != null && i < heroes.length; ++i) {
			Partner2[] rollGroup = heroes[i];
			RosterPanelView itemListPart = new RosterPanelView(this.host,
					this.getContext(), rollGroup, GameData.getInstance().roles[GameData.roleIndex]
							.getRoleId());
			itemList.addChild(itemListPart);
		}

		this.panel = itemList;
		this.buildSlots();
	}

	// Fills the nine formation slots from the own line-up first, then from the teammate's.
	private void buildSlots() {
		// Every slot receives the same base coordinates; only the partner, position and role id
		// passed differ.
		int x = this.bgX + 373;
		int y = this.bgY + 107;
		this.slots = new LineupSlot[9];

		for (int p = 0; this.slots != null && p < this.slots.length; ++p) {
			boolean flag = true;

			// Own rows win: the first row naming position p whose partner is found among
			// game.partners fills the slot, and the teammate search is skipped.
			for (int i = 0; this.formation != null && i < this.formation.length; ++i) {
				if (this.formation[i] != null && this.formation[i].length > 1) {
					int partnerId = this.formation[i][0];
					Partner2 partner = this.host.findPartner(partnerId, this.host.game.partners);
					int position = this.formation[i][1];
					if (position == p && partner != null) {
						flag = false;
						this.slots[p] = new LineupSlot(this.host,
								this.getContext(), partner, position, (byte) 2,
								GameData.getInstance().roles[GameData.roleIndex].getRoleId(),
								x, y, 5, 5);
						break;
					}
				}
			}

			// Teammate rows are checked only when the own line-up left p empty and both
			// teammatePartners and reserveLineUp exist; such a slot is tagged with teammateRoleId.
			if (this.host.teammatePartners != null && this.reserveLineUp != null && flag) {
				for (int i = 0; this.reserveLineUp != null
						&& i < this.reserveLineUp.length; ++i) {
					if (this.reserveLineUp[i] != null
							&& this.reserveLineUp[i].length > 1) {
						int partnerId = this.reserveLineUp[i][0];
						Partner2 partner = (Partner2) null;
						if (this.host.teammatePartners != null) {
							partner = this.host.findPartner(partnerId, this.host.teammatePartners);
						}

						int reservePosition = this.reserveLineUp[i][1];
						if (reservePosition == p && partner != null) {
							this.slots[p] = new LineupSlot(this.host,
									this.getContext(), partner, reservePosition,
									(byte) 2, this.host.teammateRoleId, x, y, 5, 5);
							flag = false;
							break;
						}
					}
				}
			}

			// Neither line-up filled p, so an empty slot with role id 0 keeps the array free of
			// nulls.
			if (flag) {
				this.slots[p] = new LineupSlot(this.host, this.getContext(),
						(Partner2) null, p, (byte) 2, 0, x, y, 5, 5);
			}
		}
	}

	/**
	 * Returns to idleState so the next draw reloads images and rebuilds buttons, roster and slots
	 * from the current formation.
	 */
	public void resetState() {
		this.state = this.idleState;
	}

	@Override
	public void draw(GL10 gl) {
		if (this.state == this.idleState) {
			this.init();
		}

		// Nothing is drawn when the background failed to load, although init has already run.
		if (this.state == this.readyState && this.background != null) {
			this.background.draw(gl, this.bgX, this.bgY, 20);
			int btnX = this.bgX + 95;
			int btnY = this.bgY + 363;
			// Button positions are recomputed every frame from bgX and bgY.
			this.confirmButton.setPosition(btnX, btnY);
			this.confirmButton.draw(gl);
			int x = this.bgX + this.background.getWidth() / 2;
			int y = this.bgY + 15;
			GlDrawer.getInstance(gl).drawText4(gl, "布阵", x, y,
					-256, this.host.game.outlineColor, 3, this.host.game.textPaint);
			if (this.panel != null) {
				this.panel.draw(gl);
			}

			// Shares the lock with reloadLineUp's buildSlots, so a frame never iterates a slot
			// array that is still being filled.
			synchronized (this) {
				for (int i = 0; this.slots != null && i < this.slots.length; ++i) {
					if (this.slots[i] != null) {
						this.slots[i].draw(gl);
					}
				}
			}

			int entryX = this.bgX + this.background.getWidth()
					- this.closeImage.getWidth();
			int entryY = this.bgY + 0;
			this.closeButton.setPosition(entryX, entryY);
			this.closeButton.draw(gl);
			// The game's shared action button and icon sit 50 pixels left of the close button.
			this.host.game.actionButton.setPosition(entryX - 50, entryY);
			this.host.game.actionButton.draw(gl);
			this.host.game.actionIcon.draw(gl, entryX
					- 50
					+ this.host.game.actionIcon.getWidth() / 2, entryY, 17);
			// Drag ghost: the pressed slot's image follows the last touch point, offset 10 right
			// and 10 up.
			if (this.pressedSlot != null && this.pressedSlot.currentImage != null) {
				this.pressedSlot.currentImage.draw(gl, this.touchX + 10,
						this.touchY - 10, 3);
			}
		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// While game input is locked every event is swallowed.
		if (!this.host.game.inputLocked) {
			// Saved for the drag ghost drawn in draw.
			this.touchX = (int) event.getX();
			this.touchY = (int) event.getY();
			// Buttons see the event only while no drag is in progress; the first button that
			// consumes it ends handling, otherwise the event falls through to roster and slots.
			if (this.pressedSlot != null
					|| ((this.closeButton == null || !this.closeButton
							.onTouchEvent2(event))
							&& (this.host.game.actionButton == null || !this.host.game.actionButton
									.onTouchEvent2(event)) && (this.confirmButton == null || !this.confirmButton
							.onTouchEvent2(event)))) {
				// The roster handles touches inside its bounds; a release there also ends any
				// drag.
				if (this.panel != null
						&& Tools.rectIntersects((int) event.getX(),
								(int) event.getY(), 0, 0, this.panel.getX(),
								this.panel.getY(),
								this.panel.getWidth2(),
								this.panel.getHeight2())
						&& this.panel.onTouchEvent2(event)) {
					if (event.getAction() == 1) {
						this.pressedSlot = null;
					}

					return true;
				}

				// The first slot that consumes the event wins and returns before the release
				// handling below, so pressedSlot is not cleared on this path.
				for (int i = 0; this.slots != null && i < this.slots.length; ++i) {
					if (this.slots[i] != null
							&& this.slots[i].onTouchEvent2(event)) {
						return true;
					}
				}

				// Released outside the formation grid while a slot is being dragged.
				if (this.hitRect != null
						&& !Tools.rectIntersects((int) event.getX(),
								(int) event.getY(), 0, 0, this.hitRect[0],
								this.hitRect[1], this.hitRect[2],
								this.hitRect[3]) && event.getAction() == 1
						&& this.pressedSlot != null) {
					if (this.pressedSlot.position != GameData.getInstance().roles[GameData.roleIndex]
							.getRoleId()) {
						DialogUtil.showMessage("提示",
								"对不起，不可以把队友的伙伴换下阵！", (ResultCallback) null);
					} else if (this.pressedSlot.slotType == this.pressedSlot.SLOT_BACK) {
						DialogUtil.showMessage("提示", "不可以直接退出阵型！",
								(ResultCallback) null);
					}
				}

				// Any release not consumed above ends the drag.
				if (event.getAction() == 1) {
					this.pressedSlot = null;
				}
			}

			return true;
		} else {
			return true;
		}
	}

	@Override
	public boolean handle(Widget component) {
		// Closing also dumps the host's and the working own line-ups to the debug log.
		if (component == this.closeButton) {
			this.host.game.closeLineUpView();
			DebugLog.printInts2D(this.host.selfLineUp,
					" 00LineInforView(Context context) intArr_indexInfor_self");
			DebugLog.printInts2D(this.formation ,
					"00LineInforView(Context context) intArr_indexInfor_lineUp_self");
		} else if (component == this.confirmButton) {
			// Each qualifying row becomes [roleId, oldPartnerId, partnerId]: oldPartnerId is the
			// row's stored id, or 0 when that id is the role itself, and partnerId is what
			// GameContext2 reports at that grid position now. For role 1001 and row [1001, 4] with
			// 2005 now at position 4 the entry is [1001, 0, 2005].
			JSONArray json = new JSONArray();
			int oldPartnerId;
			int position;
			int partnerId;
			int[] temp;
			JSONArray[] array;
			// Team mode sends the own rows tagged with the current role id, then the teammate rows
			// tagged with teammateRoleId; otherwise only the own rows are sent.
			if (this.host.teamMode) {
				if (this.formation != null) {
					// array shares formation's indexes; rows shorter than two leave their entry
					// null and are not added to json.
					array = new JSONArray[this.formation.length];

					for (int i = 0; this.formation != null && i < this.formation.length; ++i) {
						temp = this.formation[i];
						if (temp != null && temp.length > 1) {
							array[i] = new JSONArray();
							oldPartnerId = temp[0];
							position = temp[1];
							partnerId = GameContext2.getLineUpValue(
									this.host.game, position);
							array[i].put(GameData.getInstance().roles[GameData.roleIndex]
									.getRoleId());
							if (oldPartnerId == GameData.getInstance().roles[GameData.roleIndex]
									.getRoleId()) {
								oldPartnerId = 0;
							}

							array[i].put(oldPartnerId);
							array[i].put(partnerId);
							json.put(array[i]);
						}
					}
				}

				if (this.reserveLineUp != null) {
					array = new JSONArray[this.reserveLineUp.length];

					for (int i = 0; this.reserveLineUp != null
							&& i < this.reserveLineUp.length; ++i) {
						temp = this.reserveLineUp[i];
						if (temp != null && temp.length > 1) {
							array[i] = new JSONArray();
							oldPartnerId = temp[0];
							position = temp[1];
							partnerId = GameContext2.getLineUpValue(
									this.host.game, position);
							array[i].put(this.host.teammateRoleId);
							if (oldPartnerId == this.host.teammateRoleId) {
								oldPartnerId = 0;
							}

							array[i].put(oldPartnerId);
							array[i].put(partnerId);
							json.put(array[i]);
						}
					}
				}
			} else if (this.formation != null) {
				array = new JSONArray[this.formation.length];

				for (int i = 0; this.formation != null
						&& i < this.formation.length; ++i) {
					temp = this.formation[i];
					if (temp != null && temp.length > 1) {
						array[i] = new JSONArray();
						oldPartnerId = temp[0];
						position = temp[1];
						partnerId = GameContext2.getLineUpValue(this.host.game,
								position);
						array[i].put(GameData.getInstance().roles[GameData.roleIndex]
								.getRoleId());
						if (oldPartnerId == GameData.getInstance().roles[GameData.roleIndex]
								.getRoleId()) {
							oldPartnerId = 0;
						}

						array[i].put(oldPartnerId);
						array[i].put(partnerId);
						json.put(array[i]);
					}
				}
			}

			// Called even when no row qualified, with an empty JSON array; the host line-ups are
			// not changed here.
			GameContext2.sendLineUp(this.host.game, json.toString());
		}

		// Returns false for both buttons and for any other component.
		return false;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
		this.setRemoved(true);
		this.setVisible(false);
	}

	public void saveLineUp() {
		// Hands the working arrays to the host by reference, so later edits here also show in
		// host.selfLineUp and host.teammateLineUp.
		this.host.selfLineUp = this.formation;
		this.host.teammateLineUp = this.reserveLineUp;
		DebugLog.printInts2D(this.host.selfLineUp,
				" wwwLineInforView(Context context) intArr_indexInfor_self");
		DebugLog.printInts2D(this.formation,
				"wwwLineInforView(Context context) intArr_indexInfor_lineUp_self");
		// The host applies the line-up before this view removes and hides itself.
		this.host.applyLineUp();
		this.close();
	}

	public void reloadLineUp() {
		// A null host line-up leaves the matching working copy as it was rather than clearing it.
		if (this.host.selfLineUp != null) {
			this.formation = new int[this.host.selfLineUp.length][];

			for (int i = 0; this.host.selfLineUp != null
					&& i < this.host.selfLineUp.length; ++i) {
				for (int j = 0; this.host.selfLineUp[i] != null
						&& j < this.host.selfLineUp[i].length; ++j) {
					this.formation[i] = CommonUtils.appendInt(this.formation[i],
							this.host.selfLineUp[i][j]);
				}
			}
		}

		if (this.host.teammateLineUp != null) {
			this.reserveLineUp = new int[this.host.teammateLineUp.length][];

			for (int i = 0; this.host.teammateLineUp != null
					&& i < this.host.teammateLineUp.length; ++i) {
				for (int j = 0; this.host.teammateLineUp[i] != null
						&& j < this.host.teammateLineUp[i].length; ++j) {
					this.reserveLineUp[i] = CommonUtils.appendInt(
							this.reserveLineUp[i], this.host.teammateLineUp[i][j]);
				}
			}
		}

		// Rebuilt under the same lock draw takes for the slot loop.
		synchronized (this) {
			this.buildSlots();
		}

	}
}
