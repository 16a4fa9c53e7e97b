/*
 * Full account-management screen. It loads the shared textures on its first draw, centers itself
 * on the view and draws a header, the AccountInfoPanel and a close button. The fields that are not
 * private (textures, offsets, colors, title/subtitle/footer) are read by the panel's forms through
 * owner.owner. Closing returns the owning FeedbackMenu to STATE_MAIN.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class AccountScreen extends Widget {
	final FeedbackMenu owner;

	private int state;
	private int stateLoading = 1;
	private int stateReady = 2;
	private Texture2D headerBg;
	Texture2D bodyBg;
	Texture2D footerBg;
	Texture2D menuBg;
	Texture2D menuBgAlt;
	Texture2D actionButton;
	Texture2D actionButtonPressed;
	Texture2D actionButtonMirrored;
	Texture2D actionButtonPressedMirrored;
	Texture2D menuButton;
	Texture2D menuButtonPressed;
	/**
	 * Top-left corner of the screen, which centers the header image on the view. These remain 0 if
	 * the header texture did not load.
	 */
	int offsetX;
	int offsetY;
	private AccountInfoPanel infoPanel;
	private Button2 closeButton;
	String title = "";
	String subtitle = "";
	String footer = "";
	int shadowColor = -16777216;
	int textColor = -1;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public AccountScreen(FeedbackMenu owner, Context ctx) {
		super(ctx);
		this.owner = owner;
		// Registers itself with the menu while still being constructed.
		this.owner.bindPanel = this;
		state = stateLoading;
	}

	private void initialize() {
		loadImages();
		buildControls();
		state = stateReady;
	}

	private void loadImages() {
		headerBg = ResourcePool.getTexture("/ui/sysbg02.png", FeedbackMenu.getLayerId());
		bodyBg = ResourcePool.getTexture("/ui/sysbg03.png", FeedbackMenu.getLayerId());
		footerBg = ResourcePool.getTexture("/ui/sysbg04.png", FeedbackMenu.getLayerId());
		menuBg = ResourcePool.getTexture("/ui/menu_bg64.png", FeedbackMenu.getLayerId());
		menuBgAlt = ResourcePool.getTexture("/ui/menu_bg65.png", FeedbackMenu.getLayerId());
		if (headerBg != null) {
			// Example: a view width of 800 and a header width of 600 give offsetX = 100.
			offsetX = (GlDrawer.getViewWidth() - headerBg.getWidth()) / 2;
			offsetY = (GlDrawer.getViewHeight() - headerBg.getHeight()) / 2;
		}

		menuButton = ResourcePool.getTexture("/btn/menu_btn02.png", FeedbackMenu.getLayerId());
		menuButtonPressed = ResourcePool.getTexture("/btn/menu_btn02press.png", FeedbackMenu.getLayerId());
		actionButton = ResourcePool.getTexture("/btn/menu_btn01.png", FeedbackMenu.getLayerId());
		// Same image as actionButton, but loaded through the getTexture overload with a true flag.
		// The mail form uses these while waiting.
		actionButtonMirrored = ResourcePool.getTexture("/btn/menu_btn01.png", FeedbackMenu.getLayerId(), true);
		actionButtonPressed = ResourcePool.getTexture("/btn/menu_btn01press.png", FeedbackMenu.getLayerId());
		actionButtonPressedMirrored = ResourcePool.getTexture("/btn/menu_btn01press.png", FeedbackMenu.getLayerId(), true);
	}

	private void buildControls() {
		infoPanel = new AccountInfoPanel(this, getContext());
		closeButton = new Button2(getContext());
		closeButton.setFocusBackground(owner.closePressImage);
		closeButton.setNormalBackground(owner.closeImage);
		closeButton.setClickListener(new AccountScreenCloseListener(this));
	}

	@Override
	public void draw(GL10 gl) {
		// Images and controls are created lazily on the first frame
		if (state == stateLoading) {
			initialize();
		}

		if (state == stateReady) {
			if (headerBg != null) {
				headerBg.draw(gl, offsetX, offsetY, 20);
			}
			// Falls back to the view width when the header is missing, so the title and close
			// button still get a position.
			int headerWidth = headerBg != null ? headerBg.getWidth() : GlDrawer.getViewWidth();

			int titleX = offsetX + headerWidth / 2;
			int titleY = offsetY + 15;

			GlDrawer.getInstance(gl).drawText4(gl, "账号管理", titleX, titleY, 0xFFE7CA4C,
					shadowColor, 1, 3, owner.paint);

			infoPanel.draw(gl);

			// Right-aligns the close button with the header's top edge.
			int closeX = offsetX + (headerWidth - closeButton.getWidth2());
			int closeY = offsetY;
			closeButton.setPosition(closeX, closeY);
			closeButton.draw(gl);

		}

	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// The close button is tried first, so a touch on it never reaches the panel.
		if (closeButton != null && closeButton.onTouchEvent2(event)) {
			// the close button consumed the touch
		} else {
			if (infoPanel != null) {
				infoPanel.onTouchEvent2(event);
			}
		}

		// Consumes every touch, whatever was hit.
		return true;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
		// Hands control back to the menu by switching its state; the textures are not released
		// here.
		owner.state = FeedbackMenu.STATE_MAIN;
	}
}
