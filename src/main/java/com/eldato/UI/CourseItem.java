/*
 * Builds and draws one course row in the history list. The constructor finds the course's row in
 * HistoryMenu's static course tables by id and copies its name, texture path, requirement pair,
 * text, tip and score. It loads that texture, plus a dimmed copy when the requirement fails at
 * construction. draw uses textures and the paint owned by HistoryMenu and builds two TextLayouts
 * on first draw, then reuses them. It re-evaluates isUnlocked every frame, so lock state follows
 * live game data. HistoryMenu.loadCourses must have filled the tables first.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class CourseItem extends Widget {
	
	private int[] requirements;
	private String description;
	public int score; //关卡场景ID
	private String name;
	private String text;
	private String tip;
	private int courseId;
	private TextLayout twrap;
	private int index;
	private Texture2D image;
	private Texture2D lockedImage;
	private TextLayout wrappedText;
	final HistoryMenu owner;
	
	public CourseItem(HistoryMenu owner, Context context, int id, int index) {
		super(context);
		this.owner = owner;
		
		this.courseId = id;
		this.index = index;
		// A negative index leaves every course field at its default, and the size falls back to
		// the lcBg1 background.
		int j = CommonUtils.indexOfInt(HistoryMenu.courseIds, courseId);
		
		if (j >= 0){
			name = HistoryMenu.courseNames[j];
			description = HistoryMenu.courseDescs[j];
			requirements = HistoryMenu.courseReqs[j];
			text = HistoryMenu.courseTexts[j];
			tip = HistoryMenu.courseTips[j];
			score = HistoryMenu.courseScores[j];
			
			if(!CommonUtils.isNullOrEmpty(description)){
				image = ResourcePool.getTexture(description, HistoryMenu.getZOrder());
			    // The dimmed copy is made only if the course is locked now; if it becomes locked
			    // later, draw finds lockedImage null and skips the icon.
			    if(!isUnlocked())
			    	lockedImage = ResourcePool.getTexture(description, HistoryMenu.getZOrder(), true, 127);
			}
		}
		
		// Row height is the taller of background and icon, e.g. a 60-pixel icon on a 50-pixel
		// background gives height 60.
		if(image != null){
			if(owner.lcBg1.getHeight() >= image.getHeight()){
				setSize(owner.lcBg1.getWidth(), owner.lcBg1.getHeight());
			}
			else{
				setSize(owner.lcBg1.getWidth(), image.getHeight());
			}
		}
		else
			setSize(owner.lcBg1.getWidth(), owner.lcBg1.getHeight());
	}
	
	/**
	 * Reads requirements as a pair [type, value] and needs at least two elements. Type 1 locks
	 * while FunctionMenu still finds function value, type 2 while the current role's level is
	 * below value, and type 3 while rankValue is below value. Any other type, or a null array,
	 * counts as unlocked.
	 */
	final boolean isUnlocked(){
		boolean flag = true;
		if(requirements != null){
			int i = requirements[0];
			if(1 == i){
				if(FunctionMenu.getInstance().findFunction(requirements[1]) != null){
					flag = false;
				}
			}
			else if(2 == i){
				if(GameData.getInstance().roles[GameData.roleIndex].getLevel() < requirements[1])
					flag = false;
			}
			else if(3 == i){
				if(GameData.getInstance().rankValue < requirements[1])
					flag = false;
			}
		}
		return flag;
	}
	
	@Override
	public void close() {
		
	}

	@Override
	public void recycle() {
		
	}
	
	@Override
	public void draw(GL10 gl){
		
		// Right-aligns the narrower lcBg1 background with the lcBg2 step rows.
		int x = getX() + owner.lcBg2.getWidth() - owner.lcBg1.getWidth();
		int y = getY();
		int width = getWidth2();
		int height = getHeight2();
		
		// Centres the background vertically when the icon made the row taller.
		y += (height - owner.lcBg1.getHeight()) / 2;
		owner.lcBg1.draw(gl, x, y, 20);

		if (!isUnlocked()){
		    if(lockedImage != null)
		    	lockedImage.draw(gl, x + 38, getY() + height/ 2, 3);
		}
		else{
			if(image != null)
				image.draw(gl, x + 38, getY() + height / 2, 3);
		}
		

		int textX = x + 85;
	
		int fh = Tools.getFontHeight(owner.textPaint);
		int fh2 = fh * 2;
		// Centres a two-line block in the background: with a 40-pixel background and a 15-pixel
		// font, textY = y + (40 - 30) / 2 = y + 5.
		int textY = y + (owner.lcBg1.getHeight() - fh2) / 2;
		
		// Built once and cached; the 1-based index and the name come before the "|" separator and
		// the tip after it, and addText splits on "|".
		if (twrap == null){
			StringBuffer sbName = new StringBuffer();

			sbName.append("");
			sbName.append("<0xff16a3fd>" + index + ".</>");
			sbName.append(name);
			sbName.append("|");
			sbName.append(tip);
			
			twrap = new TextLayout(getContext(), owner.textPaint, HistoryMenu.getZOrder());
			twrap.setSize(450, fh2);
			twrap.addText(sbName.toString(), "|", 0xffffffff);
		}
	
		if (twrap != null){
			twrap.setPosition2(textX,  textY);
			twrap.drawPart(gl, 0);
		}
		
		fh = Tools.getFontHeight(owner.textPaint);
		if (wrappedText == null){

			wrappedText = new TextLayout(getContext(), owner.textPaint, HistoryMenu.getZOrder());
			wrappedText.setSize(450, fh);
			wrappedText.addText(text, "|", 0xffffffff);
		 }

		if (wrappedText != null){	
		  // Right-aligns the first text row 65 pixels from the row's right edge, using its
		  // measured width.
		  wrappedText.setPosition2(x + width - 65 - wrappedText.getRowWidth(0),  textY);
		  wrappedText.drawPart(gl, 0);
		}
		
		// A locked course gets the dimmed overlay over the whole background; an unlocked one gets
		// the option marker near its top-right corner.
		if (!isUnlocked()){
		    owner.lcBg1Dark.drawScaled(gl, getX() + owner.lcBg2.getWidth() 
				- owner.lcBg1.getWidth(), getY() + (height - owner.lcBg1.getHeight()) / 2, 
				20, 127, 1.0, 1.0);
		} else {
			owner.menuOptImage.draw(gl, x + width - 28,
				y + 28, 3);
		}
	}


}
