package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * The image button: a Widget that draws one texture with its top-left corner at its position.
 * setImage sizes the view to the texture, so the touch area is the image. Press, click, long
 * press and touch listeners work as in Widget. CommonUtils.createImage builds one from a texture.
 */
public class HelpButton extends Widget {
	/** How far the image drops while pressed or highlighted, as Button2 does without a focus image. */
	private static final int PRESS_OFFSET = 2;
	/** Extra touch margin on every side while the touch area is expanded. */
	private static final int TOUCH_MARGIN = 15;

	private Texture2D image;
	private boolean autoSize;
	private boolean highlighted;
	private boolean pressEffect = true;
	private boolean touchable = true;
	private boolean toggle;
	private boolean touchExpanded;
	private boolean blink;
	private long blinkPeriod = 1000L;
	private int alpha = 255;

	public HelpButton(Context context) {
		super(context);
	}

	/**
	 * The view is resized to the texture. A null texture keeps the size and draws nothing.
	 */
	public void setImage(Texture2D image) {
		this.image = image;
		if (image != null) {
			setSize(image.getWidth(), image.getHeight());
		}
	}

	/** setImage under the names many callers use. */
	public void setNormalBackground(Texture2D image) {
		setImage(image);
	}

	public void setIcon(Texture2D image) {
		setImage(image);
	}

	/**
	 * With autoSize on, the size follows the image on every draw, so a later setSize is
	 * overridden and an image swapped in keeps a matching touch area.
	 */
	public void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
		if (autoSize && image != null) {
			setSize(image.getWidth(), image.getHeight());
		}
	}

	/**
	 * A highlighted button is drawn in the pressed look whether or not it is pressed. Touch
	 * listeners set it on down and clear it on up to follow the finger.
	 */
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	/**
	 * Whether a press moves the image down. On by default.
	 */
	public void setPressEffect(boolean pressEffect) {
		this.pressEffect = pressEffect;
	}

	/**
	 * An image-only button keeps its image still while pressed: the reverse of setPressEffect.
	 */
	public void setImageOnly(boolean imageOnly) {
		this.pressEffect = !imageOnly;
	}

	/**
	 * An untouchable button is only a picture: it takes no touch and stays unpressed. On by
	 * default.
	 */
	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
		if (!touchable) {
			setPressed(false);
		}
	}

	/**
	 * In toggle mode every click flips the highlight, so the button stays down until clicked
	 * again.
	 */
	public void setToggle(boolean toggle) {
		this.toggle = toggle;
	}

	/**
	 * Expands the touch area by TOUCH_MARGIN on every side, for small images.
	 */
	public void setTouchExpanded(boolean touchExpanded) {
		this.touchExpanded = touchExpanded;
	}

	/**
	 * The image fades out and in again once per blink period.
	 */
	public void setBlink(boolean blink) {
		this.blink = blink;
	}

	public void setBlinkPeriod(long blinkPeriod) {
		this.blinkPeriod = blinkPeriod;
	}

	/**
	 * Opacity of the image, 0 (invisible) to 255 (opaque).
	 */
	public void setAlpha(int alpha) {
		this.alpha = Math.max(0, Math.min(255, alpha));
	}

	@Override
	public void draw(GL10 gl) {
		if (isShown() && image != null) {
			if (autoSize && (getWidth2() != image.getWidth() || getHeight2() != image.getHeight())) {
				setSize(image.getWidth(), image.getHeight());
			}
			int offsetY = 0;
			if (highlighted || (pressEffect && isPressed() && isEnabled())) {
				offsetY = PRESS_OFFSET;
			}
			int a = alpha;
			if (blink) {
				a = a * blinkLevel() / 255;
			}
			image.drawScaled(gl, getX(), getY() + offsetY, 20, a, 1.0, 1.0);
		}
	}

	/**
	 * Blink brightness for the current time: 255 at the start of a period, 0 in the middle, and
	 * back to 255 at the end.
	 */
	private int blinkLevel() {
		long period = Math.max(2L, blinkPeriod);
		long half = period / 2;
		long phase = System.currentTimeMillis() % period;
		if (phase < half) {
			return (int) (255 - phase * 255 / half);
		}
		return (int) ((phase - half) * 255 / (period - half));
	}

	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		if (!touchable) {
			return false;
		}
		float x = ev.getX();
		float y = ev.getY();
		boolean moved = false;
		if (touchExpanded && isShown()) {
			// A touch in the margin is moved onto the nearest edge of the image, so Widget's own
			// hit test accepts it. The event is shared with later views, so it is put back below.
			int left = getX();
			int top = getY();
			int right = left + getWidth2();
			int bottom = top + getHeight2();
			if (x >= left - TOUCH_MARGIN && x <= right + TOUCH_MARGIN && y >= top - TOUCH_MARGIN
					&& y <= bottom + TOUCH_MARGIN) {
				float cx = Math.max(left, Math.min(right, x));
				float cy = Math.max(top, Math.min(bottom, y));
				if (cx != x || cy != y) {
					ev.setLocation(cx, cy);
					moved = true;
				}
			}
		}
		// Checked before Widget handles the event, because Widget clears the pressed state on
		// ACTION_UP.
		if (toggle && ev.getAction() == MotionEvent.ACTION_UP && isPressed() && isShown() && isEnabled()
				&& ev.getX() >= getX() && ev.getX() <= getX() + getWidth2()
				&& ev.getY() >= getY() && ev.getY() <= getY() + getHeight2()) {
			highlighted = !highlighted;
		}
		boolean handled = super.onTouchEvent2(ev);
		if (moved) {
			ev.setLocation(x, y);
		}
		return handled;
	}

	/**
	 * The image belongs to the caller's texture group and is released with that group, not here.
	 */
	@Override
	public void recycle() {
		image = null;
	}

	@Override
	public void close() {
		setPressed(false);
		highlighted = false;
	}
}
