/*
 * Draws a two-state button from a checked or unchecked texture, with optional text and hint, and
 * switches itself on when touched. A release inside its bounds after a press turns it on but never
 * off, tells its RadioGroup to clear the other buttons, then calls the click listener. When the
 * texture for the current state is missing, the text and hint are placed against the measured
 * width and height instead of the image.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class RadioButton extends Widget {
	private String text;
	private String hint;
	private int textColor=Color.WHITE;
	private int textSize=15;
	private int hintColor=Color.WHITE;
	private int hintSize=15;
	private boolean checked;
	private Paint paint;
	private Texture2D checkedImage,uncheckedImage;
	private RadioGroup group;
	public RadioButton(Context context) {
		super(context);
		paint=Tools.createDefaultPaint();
	}
	public void setGroup(RadioGroup group) {
		this.group = group;
	}
	public void setUncheckedImage(Texture2D uncheckedImage) {
		this.uncheckedImage = uncheckedImage;
		// Resizes the widget to this image; setCheckedImage does the same, so whichever setter
		// runs last decides the size.
		setSize(this.uncheckedImage.getWidth(), this.uncheckedImage.getHeight());
	}
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public void draw(GL10 gl) {
		if(isShown()){
			if(checked){
				if(checkedImage!=null){
					checkedImage.draw(gl, getX(), getY(), 20);
					if(text!=null && !text.equals("")){
						paint.setColor(textColor);
						paint.setTextSize(textSize);
						paint.setFakeBoldText(true);
						// The text starts two pixels right of the image at the image's vertical
						// middle; the hint below is anchored at the image's centre.
						GlDrawer.getInstance(gl).drawText5(gl, text, getX()+checkedImage.getWidth()+2, getY()+checkedImage.getHeight()/2, 6, paint);
					}
					if(hint!=null && !hint.equals("")){
						paint.setColor(hintColor);
						paint.setTextSize(hintSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, hint, getX()+checkedImage.getWidth()/2, getY()+checkedImage.getHeight()/2, 3, paint);
					}
				}else{
					if(text!=null && !text.equals("")){
						paint.setColor(textColor);
						paint.setTextSize(textSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, text, getX(), getY()+getHeight2()/2, 6, paint);
					}
					if(hint!=null && !hint.equals("")){
						paint.setColor(hintColor);
						paint.setTextSize(hintSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, hint, getX()+getWidth2()/2, getY()+getHeight2()/2, 3, paint);
					}
				}
			}else{
				if(uncheckedImage!=null){
					uncheckedImage.draw(gl, getX(), getY(),20);
					if(text!=null && !text.equals("")){
						paint.setColor(textColor);
						paint.setTextSize(textSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, text, getX()+uncheckedImage.getWidth()+2, getY()+uncheckedImage.getHeight()/2, 6, paint);
					}
					if(hint!=null && !hint.equals("")){
						paint.setColor(hintColor);
						paint.setTextSize(hintSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, hint, getX()+uncheckedImage.getWidth()/2, getY()+uncheckedImage.getHeight()/2, 3, paint);
					}
				}else{
					if(text!=null && !text.equals("")){
						paint.setColor(textColor);
						paint.setTextSize(textSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, text, getX(), getY()+getHeight2()/2, 6, paint);
					}
					if(hint!=null && !hint.equals("")){
						paint.setColor(hintColor);
						paint.setTextSize(hintSize);
						paint.setFakeBoldText(true);
						GlDrawer.getInstance(gl).drawText5(gl, hint, getX()+getWidth2()/2, getY()+getHeight2()/2, 3, paint);
					}
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		boolean handled=false;
		if(isShown() && isEnabled()){
			float x=ev.getX();
			float y=ev.getY();
			// An event outside the bounds is not passed to the base class, so points beyond
			// getWidth2 or getHeight2 are ignored.
			if(x<getX()||y<getY()||x>getX()+getWidth2()||y>getY()+getHeight2()){
				handled=false;
			}else{
				// Only a release while pressed can check the button; touching a button that is
				// already checked leaves it checked.
				if(ev.getAction()==MotionEvent.ACTION_UP && isPressed()){
					if(!checked){
						checked=true;
						if(group!=null){
							group.select(this);
						}
						if(getClickListener()!=null){
							// The click listener's result is returned at once, so the base-class
							// handling is skipped for this release.
							return getClickListener().handle(this);
						}
					}
				}
				handled=super.onTouchEvent2(ev);
			}
		}
		return handled;
	}
	@Override
	public void close() {
		
	}
	@Override
	public void recycle() {
		
	}
	public void setCheckedImage(Texture2D checkedImage) {
		this.checkedImage = checkedImage;
		setSize(this.checkedImage.getWidth(),this.checkedImage.getHeight());
	}
	public void setHint(String hint) {
		this.hint = hint;
	}
	public void setChecked(boolean checked) {
		// Only setting true notifies the group, so the group's own setChecked(false) calls on the
		// other buttons do not call back into select.
		this.checked = checked;
		if(checked){
			if(group!=null){
				group.select(this);
			}
		}
	}
	@Override
	public int getWidth2() {
		// Only the checked image is counted, plus the text width and a two-pixel gap: a 20-pixel
		// image and 40-pixel text give 62.
		int width=0;
		if(checkedImage!=null){
			width+=checkedImage.getWidth();
		}
		if(text!=null){
			paint.setTextSize(textSize);
			width+=Tools.measureText(paint, text)+2;
		}
		return width;
	}
	/**
	 * 获取按钮的文字
	 * @return 按钮的文字
	 */
	public String getText() {
		return text;
	}
	public boolean isChecked() {
		return checked;
	}
	@Override
	public int getHeight2() {
		// Height is the larger of the checked image height and the text size: an image of 12 with
		// text size 15 gives 15.
		int height=0;
		if(checkedImage!=null){
			height=checkedImage.getHeight();
		}
		if(text!=null && textSize>height){
			height=textSize;
		}
		return height;
	}
}
