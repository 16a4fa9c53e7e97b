/*
 * Singleton panel that lists scene steps with their courses as a collapsible list. show creates or
 * reuses the instance and resets state to 0, so the next draw runs initViews. initViews loads
 * textures once, builds CourseItems from the static tables filled by loadCourses, groups them
 * under StepItems, fills stepList and scrolls to the first expanded step. After that, state drives
 * draw and onTouchEvent2, and in state 1 the list is drawn and receives touches. The listeners and
 * items read its package-private textures, paint, state and stepList, and recycle releases this
 * z-order's resources and drops the singleton.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.SceneData;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class HistoryMenu extends Widget {
	private static final String TAG = HistoryMenu.class.getSimpleName() + " ";
	/**
	 * Parallel static tables indexed by course.txt row; CourseItem finds its row by searching
	 * courseIds.
	 */
	static int[] courseIds;
	static String[] courseNames;
	static String[] courseDescs;
	static int[][] courseReqs;
	static String[] courseTips;
	static int[] courseScores;
	public static String[] courseTexts;
	private StepItem[] steps;
	ItemList stepList;
	
	private Texture2D bgImage;
	
	private Texture2D closeImage;
	private Texture2D closePressImage;
	private Button2 closeButton;
	
	private Texture2D menuBtnImage;
	private Texture2D menuBtnPressImage;
	private static final int MENU_ACTION_HISTORY = 1;
	private static final int MENU_ACTION_SHOP = 2;
	private static int mode = MENU_ACTION_HISTORY;
	
	private Texture2D menuBg30;
	Texture2D menuBg31;
	HelpButton menuPanel;
	
	private Texture2D helpImage;
	private Texture2D helpPressImage;
	private HelpButton helpPanel;
	
	private boolean closing;
	Texture2D lcBg1;
	Texture2D lcBg1Dark;
	Texture2D menuOptImage;
	Texture2D lcBg2;
	Texture2D lcBg3;
	Texture2D lcBg4;
	Texture2D lcBg2Dark;
	Paint textPaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
	
	private static HistoryMenu instance;
	
	private HistoryMenu(Context context){
		super(context);
		textPaint.setFakeBoldText(true);
	}
	
	/**
	 * Setting state to 0 forces initViews on the next draw, which rebuilds the list from current
	 * game data even when the instance is reused.
	 */
	public static HistoryMenu show(Context context){
		if (instance == null){
			instance = new HistoryMenu(context);
		}
		instance.setRemoved(false);
		instance.setVisible(true);
        instance.state = 0;
		
		return instance;
	}
	
	public static HistoryMenu getInstance() {
		return instance;
	}

	/**
	 * Shared z-order tag for every texture and text layout of this menu, so recycle can release
	 * them in one call.
	 */
	public static int getZOrder(){
		return 1061;
	}
	
	public static void dismiss(){
		if (instance != null){
			instance.recycle();
		}
	}
	
	/**
	 * Parses only while courseIds is null; each row supplies id, name, texture path,
	 * comma-separated requirement ints, text, tip and score in columns 0 to 6. With no parsed rows
	 * the tables stay null and the next call parses again.
	 */
	public static void loadCourses(){
		if (courseIds == null){
			String[][] container = Tools.parseStringTable(
				Tools.readTextResource("/data/course.txt"),
				"course:", "end", null, "\t");
			
			clearCourseData();
			if (container != null){
				for (int i = 0; i < container.length; i++){
					courseIds = Tools.appendInt(courseIds, Tools.parseInt(container[i][0]));
					courseNames = Tools.appendString(courseNames, container[i][1]);
					courseDescs = Tools.appendString(courseDescs, container[i][2]);
					int[] reqs = Tools.splitToInts(container[i][3], ",");
					courseReqs = Tools.appendIntRow(courseReqs, reqs);
					courseTexts = Tools.appendString(courseTexts, container[i][4]);
					courseTips = Tools.appendString(courseTips, container[i][5]);
					courseScores = Tools.appendInt(courseScores, Tools.parseInt(container[i][6]));
				}
			}
		}
	}

	/**
	 * 0 means views need building, 1 shows the step list and 2 the shop tab; HistoryOpenListener
	 * also sets it to 1.
	 */
	byte state;
	private void initViews() {
	    int i;
		// A null bgImage marks the first run; the panel is centred on the view and sized to its
		// background.
		if(bgImage == null){
			bgImage = ResourcePool.getTexture("/ui/menu_mesbg01.png", getZOrder());
			setPosition((GlDrawer.getViewWidth() - bgImage.getWidth()) / 2, 
					(GlDrawer.getViewHeight() - bgImage.getHeight()) / 2);
			setSize(bgImage.getWidth(), bgImage.getHeight());
			
			closeImage = ResourcePool.getTexture("/btn/menu_close.png", getZOrder());
			closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", getZOrder());
			closeButton = new Button2(getContext());
			closeButton.setNormalBackground(closeImage);
			closeButton.setFocusBackground(closePressImage);
			closeButton.setClickListener(new HistoryCloseListener(this));
			
			menuBtnImage = ResourcePool.getTexture("/btn/menu_btn01.png", getZOrder());
			menuBtnPressImage = ResourcePool.getTexture("/btn/menu_btn01press.png", getZOrder());
			lcBg1 = ResourcePool.getTexture("/ui/lcbg01.png", getZOrder());
			lcBg1Dark = ResourcePool.getTexture("/ui/lcbg01.png", getZOrder(), true, 127);
			menuOptImage = ResourcePool.getTexture("/ui/menu_opt03.png", getZOrder());
			lcBg2 = ResourcePool.getTexture("/ui/lcbg02.png", getZOrder());
			lcBg2Dark = ResourcePool.getTexture("/ui/lcbg02.png", getZOrder(), true, 127);
			lcBg3 = ResourcePool.getTexture("/ui/lcbg03.png", getZOrder());
			lcBg4 = ResourcePool.getTexture("/ui/lcbg04.png", getZOrder());

			menuBg30 = ResourcePool.getTexture("/ui/menu_bg30.png", getZOrder());
			menuBg31 = ResourcePool.getTexture("/ui/menu_bg31.png", getZOrder());
			menuPanel = new HelpButton(getContext());
			menuPanel.setImage(menuBg30);
			menuPanel.setTouchListener(new HistoryOpenListener(this));
			
			helpImage = ResourcePool.getTexture("/ui/menu_help01.png", getZOrder());
			helpPressImage = ResourcePool.getTexture("/ui/menu_help02.png", getZOrder());
			helpPanel = new HelpButton(getContext());
			helpPanel.setImage(helpPressImage);
			helpPanel.setTouchable(true);
			
			helpPanel.setTouchListener(new ShopOpenListener2(this));
		}

		if (mode == MENU_ACTION_HISTORY){
			// On re-entry the existing list is cleared, keeping its position and size.
			if (stepList == null){
				stepList = new ItemList(getContext());
				stepList.setPosition(getX() + 15, getY() + 50);
				stepList.setSpacing(10);
				stepList.setSize(
					getWidth2() - 30 - 8, 
					getHeight2() - 50 - 21);
				
				stepList.setOrientation(0);
			} else {
				stepList.clearChildren();
			}
			
			if (courseIds != null){ 
				CourseItem[] courses = new CourseItem[courseIds.length];
				for (i = 0; i < courses.length; i++){
					courses[i] = new CourseItem(this, getContext(), courseIds[i], i + 1);
				}

				// One step is made per scene id, and each course joins, in course order, the step
				// whose courseId equals the course's score.
				steps = new StepItem[SceneData.sceneIds.length];
				for (i = 0; i < steps.length; i++){
					steps[i] = new StepItem(this, getContext(), SceneData.sceneIds[i]);

					for (int j = 0; j < courses.length; j++){
						if (steps[i].courseId == courses[j].score){
							steps[i].requirements = 
								steps[i].appendRequirement(steps[i].requirements, courses[j]);
						}
					}
					
					// Only the step matching newCityNum starts expanded, and refreshSteps adds
					// course rows for expanded steps only.
					if (steps[i].courseId == GameData.getInstance().newCityNum){
						steps[i].unlocked = true;
					}
				}
				
				refreshSteps();

				// Scrolls the first expanded step to the top: the offset sums the heights plus
				// spacing of all earlier children, e.g. two 50-pixel steps with spacing 10 give
				// 120. With no expanded step it scrolls past every child.
				if (stepList != null){
					i = 0;
					int offset = 0;
					for (; i < stepList.getChildCount(); i++){
						Widget stepItem = stepList.getChild(i);
						if (stepItem instanceof StepItem &&
							((StepItem)stepItem).unlocked){
							break;
						}
						
						offset += stepList.getChild(i).getHeight2() + stepList.getSpacing();
					}
					stepList.setOffset(offset);
				}
			}
			
			menuPanel.setImage(menuBg31);
			state = 1; //显示进度列表
		
		} else if (mode == MENU_ACTION_SHOP) {
			
			menuPanel.setImage(menuBg30);
			state = 2;
		}
	}
	
	/**
	 * Counts, over all steps, the courses that pass isUnlocked; the header shows this against the
	 * total course count.
	 */
	private int countDoneSteps() {
		int n = 0;
		if (steps != null){
			for (int i = 0; i < steps.length; i++){
				n += steps[i].countDone();
			}
		}
		return n;
	}

	/**
	 * Rebuilds the list from scratch so that expanding or collapsing takes effect; the same
	 * StepItem and CourseItem objects are re-added.
	 */
	final void refreshSteps(){
		if (stepList != null && steps != null){
		    int i = 0;
			stepList.clearChildren();
			for (; i < steps.length; i++){
				stepList.addChild(steps[i]);
				
				if (steps[i].unlocked){
					for (int j = 0; steps[i].requirements != null && j < steps[i].requirements.length; j++){
						stepList.addChild(steps[i].requirements[j]);
					}
				}
			}
		}
	}
	
	/**
	 * Called before appending in loadCourses, so the appends start from null arrays.
	 */
	private static void clearCourseData(){
		courseIds = null;
		courseNames = null;
		courseDescs = null;
		courseReqs = null;
		courseTexts = null;
		courseTips = null;
	}
	

	@Override
	public void recycle(){
		// Releases textures and groups under both the positive and the negative z-order, then
		// drops the singleton so the next show builds a fresh menu.
		App.getInstance().getGameView().releaseTextures(getZOrder());
		App.getInstance().getGameView().releaseTextures(-getZOrder());
		App.getInstance().getGameView().clearGroup(getZOrder());
		App.getInstance().getGameView().clearGroup(-getZOrder());
		instance = null;
	}

	@Override
	public void draw(GL10 gl) {
		if(!isShown())
			return;
		
		// Builds views lazily on the first draw after show.
		if (state == 0){
            initViews();
		}

		if (bgImage != null){
			bgImage.draw(gl, getX(), getY(), 20);
		}
		
		if (closeButton != null){
			closeButton.setPosition(getX() + getWidth2() 
				- closeButton.getWidth2(), getY());
			closeButton.draw(gl);
			
			// The help icon is placed 20 pixels left of the close button and 7 pixels lower, and
			// it is laid out every frame so it follows the panel.
			int x = closeButton.getX() 
					- 20 - helpPanel.getWidth2();
			int y = closeButton.getY() + 7;
			helpImage.draw(gl, x, y, 20);
			helpPanel.setPosition(x, y);
			helpPanel.draw(gl);
		}
		
		if (menuPanel != null){
			int x = getX() + 15;
			int y = getY() + 12;
			menuPanel.setPosition(x, y);
			menuPanel.draw(gl);
			
			textPaint.setColor(0xffffffff);
			String s;
			// The header shows done/total only once the list and the course tables exist.
			if (stepList != null && courseIds != null){
				s = "历程(" + countDoneSteps() + "/" + courseIds.length + ")";
			} else {
				s = "历程";
			}
			
			GlDrawer.getInstance(gl).drawText5(gl, s, 
				x + menuPanel.getWidth2() / 2,
				y + menuPanel.getHeight2() / 2,
				3, textPaint);
		}
		
		if (state == 1){
			if (stepList != null){
				stepList.draw(gl);
			}
		}
	}
	
	@Override
	public boolean onTouchEvent2(MotionEvent ev) {
		if(!isShown())
			return false;
		
		if(closing)
			return true;

		// Close and help get first chance at a touch, and the list receives touches only in state
		// 1. Every touch is reported consumed while the menu is shown.
		if (closeButton != null && closeButton.onTouchEvent2(ev)){
			return true;
		}

		if (helpPanel != null && helpPanel.onTouchEvent2(ev)){
			return true;
		}
		
		if (state == 1 && stepList != null){
			stepList.onTouchEvent2(ev);
		}
		
		return true;
	}


	@Override
	public void close(){
		// Records getGravity as FunctionMenu.sceneId before recycle clears the singleton; instance
		// must be non-null here.
		instance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		recycle();

		FunctionMenu.getInstance().setFunctionNew(61, false);
	}
}
