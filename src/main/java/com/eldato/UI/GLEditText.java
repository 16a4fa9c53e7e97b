/*
 * Draws a text field inside the OpenGL scene and hands real typing to one shared Android EditText,
 * which is kept invisible until input opens. draw shifts the GL origin to the widget and picks a
 * background for the focused, enabled or disabled state, with disabled drawn in greyscale. It then
 * clips to the margins, draws the text, masked text or hint, and blinks a cursor. A touch down
 * inside the field focuses it, and a release inside opens the shared EditText with the current
 * text, filters and an editor-action handler. setMaxLength needs initEditText to have run first;
 * openInput only logs when it has not.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class GLEditText extends Widget {
	private Texture2D background;
	private Texture2D focusedBackground;
	private Texture2D disabledBackground;

	private int textColor = 0xffffffff;
	private boolean focused;
	private String hint;
	private int maxLength;
	private InputFilter inputFilter;
	/**
	 * This field is shared by every instance and set by initEditText.
	 */
	static EditText editText;
	// While above zero, password text is drawn unmasked
	byte cursorCountdown;
	private boolean hidden;
	/**
	 * Only the password variation bit is checked, and it selects masked drawing.
	 */
	private int inputType = InputType.TYPE_CLASS_TEXT;
	private int hintColor = 0xBFFFFFFF;
	/**
	 * Touch down also sets this flag; it keeps the text shown even when the text is empty and a
	 * hint exists, and it turns on the blinking cursor.
	 */
	private boolean showCursor;
	private boolean enabled4 = true;
	/**
	 * Start time of the current blink cycle; 0 means no cycle has started.
	 */
	private long cursorTime;
	private Paint paint;
	private TextWatcher textWatcher;

	String text = "";
	TextConfirmListener listener;
	private float textSize = 15;

	public GLEditText(Context context) {
		super(context);

		// The margins set both the text origin and the clip width.
		setMargins(10);
	}

	public static void initEditText(EditText et) {
		editText = et;
		editText.setVisibility(View.INVISIBLE);
	}
	
	public static EditText getEditText() {
		return editText;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		// A limit of zero or less removes every filter from the shared EditText.
		if (this.maxLength > 0) {
			EditText et = editText;
			et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		} else {
			EditText et = editText;
			et.setFilters(new InputFilter[0]);
		}
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public void setInputFilter(InputFilter inputFilter) {
		this.inputFilter = inputFilter;
	}

	public void setListener(TextConfirmListener listener) {
		this.listener = listener;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	@Override
	public void draw(GL10 gl) {
		if (!isShown() || hidden) {
			return;
		}
		gl.glTranslatef(getX(), getY(), 0);

		if (paint == null) {
			// The paint is created lazily, and its size is then reset every frame so a paint
			// passed to setPaint follows textSize.
			paint = Tools.createPaint(Paint.Style.FILL, textSize);
			paint.setAntiAlias(true);
		}
		paint.setTextSize(textSize);
		// The filter is saved here and restored at the end, because the disabled branch replaces
		// it on the same paint.
		ColorFilter previousFilter = paint.getColorFilter();
		if (focused && isEnabled()) {
			if (focusedBackground != null) {
				this.focusedBackground.draw(gl, 0, 0, 20);
			} else {
				if (background != null) {
					this.background.draw(gl, 0, 0, 20);
				}
			}
			// The clip uses screen coordinates, while the text below is drawn relative to the
			// translated origin.
			GlDrawer.getInstance(gl).setClip(gl, getX() + getMarginLeft(),
					getY() + getMarginTop(),
					getWidth2() - (getMarginLeft() + getMarginRight()),
					getHeight2());
			// Text is shown when it is non-empty, when there is no hint, or while the cursor is
			// on; otherwise the hint is drawn in hintColor.
			if (text != null && !text.equals("") || hint == null
					|| hint.equals("") || showCursor) {
				paint.setColor(textColor);
				// Password text is masked as one asterisk per character unless cursorCountdown is
				// still above zero.
				if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD
						&& cursorCountdown == 0) {
					GlDrawer.getInstance(gl).drawText5(
							gl,
							Tools.repeatString("*", text.length()),
							getMarginLeft(), getMarginTop(), 20, paint);
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, text,
							getMarginLeft(), getMarginTop(), 20, paint);
				}
			} else {
				paint.setColor(hintColor);
				GlDrawer.getInstance(gl).drawText5(gl, hint, getMarginLeft(),
						getMarginTop(), 20, paint);
			}
		} else if (isEnabled()) {
			if (background != null) {
				this.background.draw(gl, 0, 0, 20);
			}
			GlDrawer.getInstance(gl).setClip(gl, getX() + getMarginLeft(),
					getY() + getMarginTop(),
					getWidth2() - (getMarginLeft() + getMarginRight()),
					getHeight2());
			if (text != null && !text.equals("") || hint == null
					|| hint.equals("") || showCursor) {
				paint.setColor(textColor);
				if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD
						&& cursorCountdown == 0) {
					GlDrawer.getInstance(gl).drawText5(
							gl,
							Tools.repeatString("*", text.length()),
							getMarginLeft(), getMarginTop(), 20, paint);
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, text,
							getMarginLeft(), getMarginTop(), 20, paint);
				}
			} else {
				paint.setColor(hintColor);
				GlDrawer.getInstance(gl).drawText5(gl, hint, getMarginLeft(),
						getMarginTop(), 20, paint);
			}
		} else {
			// Saturation 0 turns the filter grayscale. It is set on the paint object itself, which
			// the rest of this draw also uses.
			ColorMatrix cm = new ColorMatrix();
			cm.setSaturation(0);
			ColorMatrixColorFilter cmcf = new ColorMatrixColorFilter(cm);
			paint.setColorFilter(cmcf);
			if (disabledBackground != null) {
				this.disabledBackground.draw(gl, 0, 0, 20);
			} else if (background != null) {
				this.background.draw(gl, 0, 0, 20);
			}
			GlDrawer.getInstance(gl).setClip(gl, getX() + getMarginLeft(),
					getY() + getMarginTop(),
					getWidth2() - (getMarginLeft() + getMarginRight()),
					getHeight2());
			if (text != null && !text.equals("") || hint == null
					|| hint.equals("") || showCursor) {
				paint.setColor(textColor);
				if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD
						&& cursorCountdown == 0) {
					GlDrawer.getInstance(gl).drawText5(
							gl,
							Tools.repeatString("*", text.length()),
							getMarginLeft(), getMarginTop(), 20, paint);
				} else {
					GlDrawer.getInstance(gl).drawText5(gl, text,
							getMarginLeft(), getMarginTop(), 20, paint);
				}
			} else {
				paint.setColor(hintColor);
				GlDrawer.getInstance(gl).drawText5(gl, hint, getMarginLeft(),
						getMarginTop(), 20, paint);
			}
		}
		// The countdown drops by one each frame until it reaches zero.
		if (cursorCountdown > 0) {
			cursorCountdown--;
		}
		if (showCursor) {
			paint.setColor(textColor);
			// Blink: cursor visible for the first half of each second
			if (cursorTime == 0) {
				cursorTime = System.currentTimeMillis();
			} else if (System.currentTimeMillis() - cursorTime > 0
					&& System.currentTimeMillis() - cursorTime < 500) {
				// The cursor x is the measured width of what is shown, masked or plain, so it sits
				// after the last character. The first frame only records the start time and draws
				// no cursor.
				if ((inputType & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD
						&& cursorCountdown == 0) {
					GlDrawer.getInstance(gl).drawText5(
							gl,
							"|",
							getMarginLeft()
									+ Tools.measureText(paint, Tools
											.repeatString("*", text.length())),
							getMarginTop() - 2, 20, paint);
				} else {
					GlDrawer.getInstance(gl).drawText5(
							gl,
							"|",
							getMarginLeft() + Tools.measureText(paint, text),
							getMarginTop() - 2, 20, paint);
				}
			} else if (System.currentTimeMillis() - cursorTime >= 1000) {
				// After 1000 ms the cycle restarts; between 500 and 1000 ms no cursor is drawn.
				cursorTime = System.currentTimeMillis();
			}
		}

		// This undoes the translate and the clip; the early return at the top happens before
		// either is applied.
		gl.glTranslatef(-getX(), -getY(), 0);
		GlDrawer.getInstance(gl).restoreClip(gl);
		paint.setColorFilter(previousFilter);
	}

	@Override
	public void close() {
	}

	public void setInputType(int inputType) {
		this.inputType = inputType;
	}

	public void setCursorVisible(boolean visible) {
		showCursor = visible;
	}

	public void setEnabled3(boolean enabled) {
		this.enabled4 = enabled;
	}

	public boolean isEnabled3() {
		return enabled4;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Touches are ignored when the field is not shown or is disabled through setEnabled3; any
		// touch outside the bounds drops focus and hides the cursor.
		if (isShown() && isEnabled3()) {
			float tpx = event.getX();
			float tpy = event.getY();
			if (tpx < getX() || tpy < getY() || tpx > getX() + getWidth2()
					|| tpy > getY() + getHeight2()) {
				focused = false;
				showCursor = false;
				return false;
			}
			// ACTION_DOWN focuses the field, ACTION_MOVE is passed on, ACTION_UP opens input only
			// if a down inside set focus, and any other action drops focus.
			if (event.getAction() == 0) {
				focused = true;
				showCursor = true;
			} else if (event.getAction() == 2) {
				return false;
			} else if (event.getAction() == 1) {
				if (focused) {
					focused = false;
					openInput();
				}
				return true;
			} else {
				focused = false;
			}
		}
		return false;
	}

	@Override
	public void recycle() {
	}

	public void setBackground(Texture2D background) {
		this.background = background;
		// background must be non-null, because the widget takes its size from the texture.
		setSize(this.background.getWidth(), this.background.getHeight());
	}

	public Paint getPaint() {
		return paint;
	}

	public void appendText(String text) {
		// This changes only the drawn text; the shared EditText is not touched here.
		this.text += text;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setHintColor(int hintColor) {
		this.hintColor = hintColor;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void openInput() {
		InputMethodManager ime = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (editText != null) {
			editText.setVisibility(View.VISIBLE);
			if (textWatcher != null) {
				editText.addTextChangedListener(textWatcher);
			}
			// This field's text is copied into the shared EditText with the caret at the end, and
			// a failing setSelection is ignored.
			editText.setText(text);
			try {
				editText.setSelection(text.length());
			} catch (Exception ex) {
			}
			editText.requestFocus();
			if (inputFilter != null) {
				// A custom filter replaces any length filter that setMaxLength set.
				editText.setFilters(new InputFilter[] { inputFilter });
			}
			// Because the EditText is shared, this handler, bound to this field, replaces whatever
			// handler the previous field set.
			editText.setOnEditorActionListener(new EditorActionHandler(this, ime));
			// SHOW_FORCED opens the soft keyboard even without an explicit user request.
			ime.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		} else {
			DebugLog.logVerbose("GLEditText", "GLEditText未绑定EditText");
		}
	}
}
