/*
 * Draws text that may span several lines at the widget's position, with optional outline,
 * underline and centring. setText splits the text and sizes the widget: if a width is already set,
 * the lines wrap to it and only the height changes. Otherwise the whole text becomes one line and
 * the widget is sized to fit it. draw moves the GL matrix to the widget origin, draws each line at
 * its row offset, then moves it back.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class TextLabel extends Widget {
	private String text;
	private String[] lines;
	private Paint p;
	private boolean outlined;
	private boolean underlined;
	private int underlineColor=-1;
	private int lineSpacing;
	private boolean centered;
	private boolean colorOnPress=true;
	private int textColor=0xff000000;
	private int outlineColor=0xffffffff;
	private boolean blend = true;
	
	public TextLabel(Context context) {
		super(context);
	}

	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	/**
	 * Call this before draw, since draw uses the paint stored here; a null text keeps the previous
	 * lines.
	 */
	public void setText(String txt,Paint paint) {
		text=txt;
		if(text!=null){
			if(getWidth2()>0){
				this.lines = Tools.wrapTextSegments(paint, txt, "\r\n",
					getWidth2());
				// Height is row height times line count: font height 16, spacing 0 and three lines
				// give 48.
				setHeight((Tools.getFontHeight(paint) + lineSpacing)
					* lines.length);
			}else{
				lines=new String[]{text};
				setSize(Tools.measureText(paint, lines[0]),(Tools.getFontHeight(paint) + lineSpacing)*lines.length);
			}
		}
		this.p=paint;
	}

	@Override
	public void draw(GL10 gl) {
		
		if (this.isShown()) {
			gl.glTranslatef((float) getX(), (float) getY(), 0);
			// With blending off, the text cache is turned off for this draw and turned back on
			// after the loop.
			if (!blend) {
				GlDrawer.getInstance(gl).setTextCacheEnabled(false);
			}
			for (int i = 0; (lines != null) && (i < lines.length); i++) {
				int y = i * (Tools.getFontHeight(p) + lineSpacing);
				if (outlined) {
					if (centered) {
						// The centred x is half the leftover width: a 100-pixel widget and a
						// 60-pixel line give 20.
						GlDrawer.getInstance(gl).drawText4(gl, lines[i],(this.getWidth2() - Tools.measureText(p, lines[i])) / 2,y , textColor,outlineColor, 20, p);
					} else {
						GlDrawer.getInstance(gl).drawText4(gl, lines[i],0,y , textColor,outlineColor, 20, p);
					}
				} else {
					// Plain text turns red while pressed unless colorOnPress is cleared; outlined
					// text ignores the pressed state.
					if (isPressed() && colorOnPress) {
						p.setColor(0xffff0000);
					} else {
						p.setColor(textColor);
					}
					if (centered) {
						GlDrawer.getInstance(gl).drawText5(gl, lines[i],(this.getWidth2() - Tools.measureText(p, lines[i])) / 2,y 	, 20, p);
					} else {
						GlDrawer.getInstance(gl).drawText5(gl, lines[i],0,y , 20, p);
					}
				}
				if (this.underlined) {
					int color = underlineColor;
					// The underline also turns red while pressed, whatever colorOnPress is.
					if (isPressed()) {
						color = 0xffff0000;
					}
					int h = Tools.getFontHeight(p);
					int startx=0;
					if(centered){
						startx=(this.getWidth2()-Tools.measureText(p,lines[i]))/2;
					}
					GlDrawer.getInstance(gl).drawLine(gl, startx, y+h,startx+Tools.measureText(p,lines[i]), y+h , color);
				}
			}
			if (!blend) {
				GlDrawer.getInstance(gl).setTextCacheEnabled(true);
			}
			// Reverses the earlier translate so that later widgets draw in the parent's
			// coordinates.
			gl.glTranslatef(-getX(), -getY(),0);
		}
	}

	public void setUnderline(boolean b,int color) {
		underlined = b;
		underlineColor=color;
	}

	@Override
	public void close() {
		
	}

	@Override
	public void recycle() {
		
	}

	public String getText() {
		return text;
	}

	public void setCentered(boolean b) {
		centered=b;
	}
}
