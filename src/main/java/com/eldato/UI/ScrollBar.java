/*
 * Draws a scroll track and a thumb along one axis: vertical when mode is 0, horizontal when it is
 * 1. Callers set the position, track length, content length and scroll ratio before draw. The
 * thumb length is length squared over content length, capped at length, and its offset is length
 * times the ratio. When the shared textures are set, each is drawn as two fixed four-pixel ends
 * and a stretched middle; otherwise plain rectangles are drawn.
 */
package com.eldato.UI;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

public class ScrollBar {
	private int x,y;
	private int thickness=4;
	private int mode;
	private int contentLength;
	private int length;
	/**
	 * Static, so every scroll bar shares the same track and thumb images.
	 */
	private  static Texture2D trackVertical,trackHorizontal,thumbVertical,thumbHorizontal;
	/**
	 * Fraction of the track length by which the thumb start is offset: 0.5 on a 100-pixel track
	 * puts it 50 pixels in.
	 */
	private float scrollRatio;
	/**
	 * 垂直按钮的图片
	 * @param thumbVertical thumbVertical
	 */
	public static void setThumbVertical(Texture2D thumbVertical) {
		ScrollBar.thumbVertical = thumbVertical;
	}
	/**
	 * 水平按钮的图片
	 * @param thumbHorizontal thumbHorizontal
	 */
	public static void setThumbHorizontal(Texture2D thumbHorizontal) {
		ScrollBar.thumbHorizontal = thumbHorizontal;
	}
	/**
	 * 设置垂直滚动条的背景资源
	 * @param trackVertical trackVertical
	 */
	public static void setTrackVertical(Texture2D trackVertical) {
		ScrollBar.trackVertical = trackVertical;
	}
	/**
	 * 设置水平滚动条的背景资源
	 * @param trackHorizontal trackHorizontal
	 */
	public static void setTrackHorizontal(Texture2D trackHorizontal) {
		ScrollBar.trackHorizontal = trackHorizontal;
	}
	public int getThickness() {
		return thickness;
	}
	public void setScrollRatio(float scrollRatio) {
		this.scrollRatio = scrollRatio;
	}
	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}
	public void setPosition(int x, int y) {
		this.x=x;
		this.y=y;
	}

	public void draw(GL10 gl) {
		if(mode==0){
			//垂直的情况
			if(trackVertical!=null){
				// Scale for the middle strip, which is the texture height minus both 4-pixel ends,
				// to cover length minus 5: a 20-pixel texture and length 100 give 95/12, about
				// 7.92.
				float hRatio=(float)(length-5)/(trackVertical.getHeight()-8);//要拉伸的高度
				
				trackVertical.drawPart(gl, 0, 0, trackVertical.getWidth(), 4, 0, getX(), getY(), 20, 255, 1, 1);
				
				
				trackVertical.drawPart(gl, 0, 4, trackVertical.getWidth(),trackVertical.getHeight()-8, 0, getX(), getY()+4, 20, 255, 1, hRatio);
				
				
				
				trackVertical.drawPart(gl, 0, trackVertical.getHeight()-4, trackVertical.getWidth(),4, 0, getX(), getY()+length, 36, 255, 1, 1);
			}else{
				GlDrawer.getInstance(gl).drawRect(gl, getX(),getY(),thickness, length, 0xff000000, true);
				GlDrawer.getInstance(gl).drawRect(gl, getX(), getY(), thickness, length, 0xff83807b, false);
			}
			// Integer thumb length for visible over content size: length 100 and content 400 give
			// 25; content shorter than the track would give more than length, so it is capped.
			int maxLength=(length*length)/contentLength;
			if(maxLength>length){
				maxLength=length;
			}
			//绘制按键
			if(thumbVertical!=null){
				float hRatio=(float)(maxLength+3-8)/(thumbVertical.getHeight()-8);//要拉伸的高度
				
				// The thumb is drawn 3 pixels left of the track, with its top cap one pixel above
				// the scroll offset and the stretched middle 4 pixels lower.
				thumbVertical.drawPart(gl, 0, 0, thumbVertical.getWidth(), 4, 0, getX()-3, (int)(getY()+length*scrollRatio)-1, 20, 255, 1, 1);
				
				
				thumbVertical.drawPart(gl, 0, 4, thumbVertical.getWidth(),thumbVertical.getHeight()-8, 0, getX()-3, (int)(getY()+length*scrollRatio)+3, 20, 255, 1, hRatio);
				
				
				
				// The bottom cap sits at the offset plus maxLength plus 2.
				thumbVertical.drawPart(gl, 0, thumbVertical.getHeight()-4, thumbVertical.getWidth(),4, 0, getX()-3, (int)(getY()+length*scrollRatio)-1+maxLength+3, 36, 255, 1, 1);
				
			
			}else{
				GlDrawer.getInstance(gl).drawRoundRect(gl, getX()-1,(int)(getY()+length*scrollRatio)-1, thickness+2, maxLength+2, 3, 0x6fffffff, true,1);
				GlDrawer.getInstance(gl).drawRoundRect(gl, getX()-1,(int)(getY()+length*scrollRatio)-1,thickness+2, maxLength+2, 3, 0x8fffffff, false,1);
			}
			
		}else if(mode==1){
			//水平的模式，按横向比例缩放
			if(trackHorizontal!=null){
				
				// The same stretch as the vertical track, applied to the width.
				float wRatio=(float)(length-5)/(trackHorizontal.getWidth()-8);
				
				trackHorizontal.drawPart(gl, 0, 0, 4, trackHorizontal.getHeight(), 0, getX(), getY(), 20, 255, 1, 1);
				
				trackHorizontal.drawPart(gl, 4, 0,trackHorizontal.getWidth()-8, trackHorizontal.getHeight(), 0, getX()+4, getY(), 20, 255, wRatio, 1);
				
				
				trackHorizontal.drawPart(gl, trackHorizontal.getWidth()-4, 0, 4, trackHorizontal.getHeight(), 0, getX()+length, getY(), 24, 255, 1, 1);
				
				
				
			}else{
				GlDrawer.getInstance(gl).drawRect(gl, getX(), getY(), length,thickness, 0xff000000, true);
				GlDrawer.getInstance(gl).drawRect(gl, getX(),getY(), length,thickness, 0xff83807b, false);
			}
			int maxLength=(length*length)/contentLength;
			if(maxLength>length){
				maxLength=length;
			}
			
			if(thumbHorizontal!=null){
				
				// Scale that maps the texture's middle (width minus 8) onto maxLength minus 3.
				float wRatio=(float)(5+maxLength-8)/(thumbHorizontal.getWidth()-8);//要拉伸的宽度
				
				thumbHorizontal.drawPart(gl, 0, 0,4,thumbHorizontal.getHeight(), 0, (int)(getX()+length*scrollRatio)-2, getY()-3, 20, 255, 1, 1);
				
				
				thumbHorizontal.drawPart(gl, 4, 0, thumbHorizontal.getWidth()-8, thumbHorizontal.getHeight(),0,(int)(getX()+length*scrollRatio)+2, getY()-3,20, 255, wRatio, 1);
				
				
				thumbHorizontal.drawPart(gl, thumbHorizontal.getWidth()-4, 0, 4, thumbHorizontal.getHeight(), 0, (int)(getX()+length*scrollRatio)-2+maxLength+5, getY()-3, 24, 255, 1, 1);
			}else{
				// Without a thumb image, a translucent rounded rectangle is filled and then
				// outlined, reaching two pixels past the thumb length on each end.
				GlDrawer.getInstance(gl).drawRoundRect(gl, (int)(getX()+length*scrollRatio)-2,getY()-1,maxLength+4,thickness+2, 3, 0x6fffffff, true, 1);
				GlDrawer.getInstance(gl).drawRoundRect(gl, (int)(getX()+length*scrollRatio)-2,getY()-1,maxLength+4,thickness+2,3, 0x8fffffff, false,1);
			}
			
		}
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}
	public void setMode(int scrollmode) {
		this.mode=scrollmode;
	}
	public void setLength(int i) {
		this.length=i;
	}
}
