/*
 * Shows a centred popup listing online friends, with a close button, on top of the team invite
 * panel. Textures and the list are built lazily on the first draw after reset. Each friend becomes
 * a slot view reusing the menu's slot background. Touches go to the list or to the close button.
 * Closing only drops the owner's reference to this panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class FriendPanel extends Widget implements ClickListener {
	final TeamInvitePanel owner;
	/**
	 * Holds stateInit until the first draw builds the contents, then holds stateReady.
	 */
	private byte state;
	private byte stateInit = 0;
	private byte stateReady = 1;
	private Texture2D background;
	private int backgroundX;
	private int backgroundY;
	private ItemList friendList;
	private Button2 closeButton;
	private Texture2D closeTexture;
	private Texture2D closePressTexture;
	private CardItem[] friends;

	FriendPanel(TeamInvitePanel owner, Context context, CardItem[] friends) {
		super(context);
		this.owner = owner;
		this.friends = friends;
		// Building is deferred to the first draw, which assumes drawing happens with the textures
		// available.
		reset();
	}

	private void build() {
		loadTextures();
		buildFriendList();
		// Marking the panel ready only after both steps lets draw skip frames until the contents
		// exist.
		state = stateReady;
	}

	private void loadTextures() {
		this.background = ResourcePool.getTexture("/ui/menu_bg33.png", GameContext2.getScale());
		if (this.background != null) {
			// Centres the background on screen. A 400-pixel background on an 800-pixel screen
			// gives x = 200.
			this.backgroundX = (GlDrawer.getScreenWidth() - this.background.getWidth()) / 2;
			this.backgroundY = (GlDrawer.getScreenHeight() - this.background.getHeight()) / 2;
		}
		this.closeTexture = ResourcePool.getTexture("/btn/menu_close.png", GameContext2.getScale());
		this.closePressTexture = ResourcePool.getTexture("/btn/menu_closepress.png",GameContext2.getScale());
	}

	private void buildFriendList() {
		this.friendList = new ItemList(getContext());
		// A null friends array yields an empty list, which draw reports with the
		// no-matching-friends message.
		for (int i = 0; (this.friends != null) && (i < this.friends.length); ++i) {
			RoleSlotView item = new RoleSlotView(this.owner.owner, getContext(), (byte)2, this.friends[i], i);
			this.friendList.addChild((Widget) item);
		}
		// The height fits three slots plus 8 pixels, matching the 4-pixel spacing between three
		// rows.
		this.friendList.setSize(this.owner.owner.slotBg.getWidth() + 10, this.owner.owner.slotBg.getHeight() * 3 + 4 * 2);
		this.friendList.setSpacing(4);
		this.friendList.setOrientation(0);
		this.friendList.setScrollPolicy(0);
		// Centres the slot width inside the background, then shifts by -10 and +15, a net 5 pixels
		// right of centre.
		int listX = this.backgroundX + (this.background.getWidth() - this.owner.owner.slotBg.getWidth()) / 2 - 10;
		this.friendList.setPosition(listX + 15, this.backgroundY + 46);
		this.closeButton = new Button2(getContext());
		this.closeButton.setFocusBackground(this.closePressTexture);
		this.closeButton.setNormalBackground(this.closeTexture);
		this.closeButton.setClickListener(this);
	}

	/**
	 * Returning to stateInit makes the next draw reload the textures and rebuild the list from the
	 * friends array.
	 */
	public void reset() {
		this.state = this.stateInit;
	}

	@Override
	public void draw(GL10 gl) {
		if (this.state == this.stateInit) {
			build();
		}
		if (this.state != this.stateReady) {
			return;
		}
		if (this.background != null) {
			this.background.draw(gl, this.backgroundX, this.backgroundY, 20);
			int x = this.backgroundX + this.background.getWidth() / 2;
			int y = this.backgroundY + 15;
			// The title is drawn at the background's horizontal centre, 15 pixels below its top.
			GlDrawer.getInstance(gl).drawText4(gl, "在线好友", x, y, -1586612, this.owner.owner.outlineColor, 3, this.owner.owner.textPaint);
			if (this.friendList != null) {
				this.friendList.draw(gl);
				if (this.friendList.getChildCount() == 0) {
					x = this.backgroundX + this.background.getWidth() / 2;
					y = this.backgroundY + this.background.getHeight() / 2;
					// The shared text paint is enlarged only for this message and set back to 15
					// afterwards, because the menu's other text uses the same paint.
					this.owner.owner.textPaint.setTextSize(20.0F);
					GlDrawer.getInstance(gl).drawText4(gl, "没有符合条件的好友！", x, y, -1586612, this.owner.owner.outlineColor, 3, this.owner.owner.textPaint);
					this.owner.owner.textPaint.setTextSize(15.0F);
				}
			}
			if (this.background != null) {
				// The close button is repositioned every frame so that it stays flush with the
				// background's top-right corner.
				x = this.backgroundX + this.background.getWidth() - this.closeTexture.getWidth();
				this.closeButton.setPosition(x, this.backgroundY);
				this.closeButton.draw(gl);
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent e) {
		if (!this.owner.owner.inputLocked) {
			// A touch point inside the list's rectangle goes to the list, and any other point goes
			// to the close button. Nothing is dispatched while the menu's input is locked.
			if ((this.friendList != null) && (Tools.rectIntersects((int)e.getX(), (int)e.getY(), 0, 0, this.friendList.getX(), this.friendList.getY(), this.friendList.getWidth2(), this.friendList.getHeight2()))) {
				this.friendList.onTouchEvent2(e);
			} else if (this.closeButton != null) {
				this.closeButton.onTouchEvent2(e);
			}
		}
		// Returns true in every case, so touches never reach widgets under the popup.
		return true;
	}

	@Override
	public boolean handle(Widget sender) {
		if (sender == this.closeButton) {
			close();
		}
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
		// Dropping the owner's reference is the only close action, which removes the popup from
		// the owner.
		this.owner.friendPanel = null;
	}
}
