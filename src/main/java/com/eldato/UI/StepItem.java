/*
 * One expandable scene row in the history list, holding the CourseItems whose score matches its
 * scene id. The field unlocked means expanded: HistoryMenu.refreshSteps adds the course rows only
 * when it is true. isUnlocked instead decides from newCityNum whether the scene is reachable at
 * all. Tapping the icon or name of a reachable step toggles expansion, rebuilds the owner's list
 * and scrolls to this step.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.SceneData;
import com.eldato.graphics.GlDrawer;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class StepItem extends Widget {

	public CourseItem[] requirements;
	int courseId;
	private String name;
	boolean unlocked;
	final HistoryMenu owner;
	
	public StepItem(HistoryMenu owner, Context context, int courseId) {
		super(context);
		this.owner = owner;
		this.courseId = courseId;
		// Size comes from lcBg2, so HistoryMenu must have loaded its textures first.
		this.name = SceneData.nameOf(courseId);
		setSize(owner.lcBg2.getWidth(), owner.lcBg2.getHeight());
	}

	@Override
	public void close() {
		
	}
	
	@Override
	public void recycle() {
		
	}

	@Override
	public void draw(GL10 gl) {
		int x = getX();
		int y = getY();
		int width = getWidth2();
		int height = getHeight2();
		
		y += (height - owner.lcBg2.getHeight()) / 2;
		owner.lcBg2.draw(gl, x, y, 20);

		//章节图标
		x += 8;
		// The icon shows whether the step is expanded or collapsed.
		if (unlocked){
			owner.lcBg4.draw(gl, x, getY() + height / 2, 6);
		} else {
			owner.lcBg3.draw(gl, x, getY() + height / 2, 6);
		}
		
		//章节说明
		x += owner.lcBg3.getWidth() + 10;
		owner.textPaint.setColor(0xff16a3fd);
		
		GlDrawer.getInstance(gl).drawText5(gl, name, x, 
			getY() + (height - Tools.getFontHeight(owner.textPaint)) / 2, 
			20, owner.textPaint);
		
		//已完成数/总数
		if (isUnlocked()){
			String s = new StringBuilder()
				.append(countDone()).append("/").append(requirements == null ? 0 : requirements.length).toString();
			
			GlDrawer.getInstance(gl).drawText5(gl, s, 
				getX() + width - 15,
				getY() + height / 2,
				10, owner.textPaint);

		} else {
			owner.lcBg2Dark.drawScaled(gl, getX(), y, 20, 127, 1.0, 1.0);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP){
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			
			// The hit area spans the icon plus the name's width, starting 8 pixels in; taps
			// elsewhere on the row return false.
			if (Tools.rectIntersects(getX() + 8, getY(),
				owner.lcBg3.getWidth() + 10 
				+ Tools.measureText(owner.textPaint, name), getHeight2(), x, y, 1, 1)){
				
				if (!isUnlocked()){
					DialogUtil.showMessage("提示", "暂未开启", null);					
				}else {
					unlocked = !unlocked;
					owner.refreshSteps();
					
					// Scroll offset to this step, summed the same way as in HistoryMenu.initViews.
					if (owner.stepList != null){
						int offset = 0;
						for (int i = 0; i < owner.stepList.getChildCount(); i++){
							if (owner.stepList.getChild(i) == this){
								break;
							}
							
							offset += owner.stepList.getChild(i).getHeight2()
								+ owner.stepList.getSpacing();
						}
						owner.stepList.setOffset(offset);
					}
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns a new array one element longer with course appended, leaving the input unchanged; a
	 * null input gives a one-element array.
	 */
	public CourseItem[] appendRequirement(CourseItem[] requirements, CourseItem course) {
		CourseItem[] result = null;
		if (requirements == null){
			result = new CourseItem[]{course};
		} else {
			result = new CourseItem[requirements.length + 1];
			System.arraycopy(requirements, 0, result, 0, requirements.length);
			result[result.length - 1] = course;
		}
		return result;
	}

	/**
	 * A scene is reachable when its id is at most newCityNum.
	 */
	public boolean isUnlocked() {
		if (courseId <= GameData.getInstance().newCityNum){
			return true;
		}
		return false;
	}
	
	public int countDone() {
		int n = 0;
		if (requirements != null){
		    int i = 0;
			for (; i < requirements.length; i++){
				if (requirements[i].isUnlocked()){
					n++;
				}
			}
		}
		
		return n;
	}
}
