/*
 * Draws the task window each frame: the task list on the left, details and action buttons for the
 * selected task on the right, and a header with the balance and the daily accept count. The first
 * draw after construction runs setup in order: textures, centring from the background size, the
 * task arrays, buttons, list cells, then listeners, since each step uses fields the earlier ones
 * set. Task arrays and selection flags are static and shared with TaskItemCell, which changes the
 * selection on taps and calls clearDetails so the detail views are rebuilt on a later draw.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Task;
import com.eldato.XianMo_OL.TaskItem;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

public class TaskPanel extends Widget {
	/**
	 * Static panel reference read by drawDetails and close; it must point at this panel before
	 * either runs.
	 */
	public static TaskPanel instance;
	public static com.eldato.XianMo_OL.Task[] sideTasks;
	private static com.eldato.XianMo_OL.Task[] mainTasks;
	/**
	 * Entries shown in the list: filterByState(1) results followed by filterByState(2) results,
	 * then regrouped by sortTasks; null only when both filters return null.
	 */
	static com.eldato.XianMo_OL.Task[] tasks;
	/**
	 * One flag per entry of tasks, true only at the selected row; recreated by loadTasks and
	 * written by TaskItemCell on taps.
	 */
	static boolean[] selected;
	/**
	 * Static setup switch: the constructor sets 0, the first draw runs setup and sets -1, and
	 * later draws go straight to painting.
	 */
	private static int initState;
	private int originX;
	private int originY;
	/**
	 * Screen x and y of each row from its last draw, indexed like tasks; null until initList runs
	 * with tasks present.
	 */
	int[][] cellPositions;
	private int width4;//panel 宽度
	private int height5;//panel  高度
	com.eldato.XianMo_OL.TextLayout descView;
	com.eldato.XianMo_OL.TextLayout rewardView;
	/**
	 * Cooldown reference in epoch milliseconds; formatRemaining treats the cooldown as ending
	 * 1800000 ms, that is 30 minutes, after it.
	 */
	long cooldownEnd;
	private boolean locked;
	ItemList taskList;
	/**
	 * Set by ResetDetailsTask; drawDetails creates missing text views only while it is true, then
	 * clears it, so views are built once per reset.
	 */
	boolean detailsDirty;
	private Texture2D bgImage;
	Texture2D itemBgUnselected;
	Texture2D itemBgSelected;
	Texture2D itemBg;
	private Texture2D titleImage;
	private Texture2D closeBtnImage;
	private Texture2D closeBtnPressed;
	private Texture2D btnImage;
	private Texture2D btnPressedImage;
	Texture2D starImage;
	Texture2D accedImage;
	private Texture2D rewardIcon;
	private Texture2D dataBg;
	private Button2 refreshButton;
	private Button2 closeButton;
	private Button2 acceptButton;
	private Button2 abandonButton;
	Paint paint;
	int selectedIndex;
	/**
	 * Task whose details are shown; drawDetails and the accept listener cast it to Task.
	 */
	TaskItem selectedTask;
	private Context context12;

	/**
	 * Releases the background texture and schedules the detail-view reset; draw fetches bgImage
	 * again if it is null.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().releaseTexture(this.bgImage);
		this.bgImage = null;
		clearDetails();
	}

	/**
	 * Returns the cooldown left as mm:ss, or null when it is over. Example: 125000 ms left gives
	 * min 2 and sec 5, so "02:05"; a remaining time of 0 or less returns null before any
	 * formatting.
	 */
	String formatRemaining(long endTime) {
		long now = System.currentTimeMillis();
		long remain = endTime + 1800000L - now;

		int sec = (int)(remain / 1000L % 60L);
		int min = (int)(remain / 1000L / 60L);

		if (remain <= 0L) {
			return null;
		}
		String result = "";

		if (min > 0)
			if (min < 10)
				result = result + "0" + min + ":";
			else
				result = result + min + ":";
		else {
			result = result + "00:";
		}
		if (sec >= 0) {
			if (sec < 10)
				result = result + "0" + sec;
			else {
				result = result + sec;
			}
			return result;
		}

		return null;
	}

	/**
	 * Sets only the flag at index; an index outside the array clears every flag, and a null array
	 * is left alone.
	 */
	private void selectIndex(int index) {
		for(int j = 0; selected != null && j < selected.length; ++j) {
			if(j == index) {
				selected[j] = true;
			} else {
				selected[j] = false;
			}
		}
	}

	/**
	 * Builds the four buttons from the loaded textures, so loadImages must run first; accept
	 * starts with an empty label that updateAcceptButton fills.
	 */
	private void createButtons(Context context2) {
		this.refreshButton = CommonUtils.createLabelAt(context2, this.refreshButton, "刷新",
				this.btnImage, this.btnPressedImage);
		this.acceptButton = CommonUtils.createLabelAt(context2, this.acceptButton, "",
				this.btnImage, this.btnPressedImage);
		this.abandonButton = CommonUtils.createLabelAt(context2, this.abandonButton, "放弃",
				this.btnImage, this.btnPressedImage);
		this.closeButton = CommonUtils.createLabelAt(context2, this.closeButton, "",
				this.closeBtnImage, this.closeBtnPressed);
	}

	/**
	 * Sets accept's label and visibility from the task state: state 1 shows 接受, state 2 with unmet
	 * conditions hides it, and any other case shows 完成. The loop makes the same decision once per
	 * condition, so a task with null or empty conditions leaves the button unchanged.
	 */
	private void updateAcceptButton(Task task) {
		int i = 0;

		while((task.conditions != null) && (i < task.conditions.length)) {
			if(task.getState() == 1) {
				this.acceptButton.setText("接受");
				this.acceptButton.setVisible(true);
			}else if((task.getState() == 2) && 
					(!task.allConditionsMet())) {      
					this.acceptButton.setVisible(false);
			}else{
				this.acceptButton.setText("完成");
			    this.acceptButton.setVisible(true);
			}

			++i;
		}

	}

	/**
	 * Draws the task's title, difficulty stars, description, rewards and buttons in a column right
	 * of the list, moving iDetailsY down after each block; a null task draws nothing.
	 */
	private void drawDetails(Task task, Paint paint2, GL10 gl10) {
		paint2.setColor(-1);
		int iDetailsX = originX + taskList.getWidth2() + 65;
		int iDetailsY = originY + 55;
		if(task != null) {
			GlDrawer.getInstance(gl10).drawText4(gl10, "" + task.toSpannable(), iDetailsX, iDetailsY, -1, -16777216, 1, 20, paint2, 255);
			iDetailsY += Tools.getFontHeight(paint2)
					+ 10 + starImage.getHeight() / 2;
			GlDrawer.getInstance(gl10).drawText5(gl10, "难度", iDetailsX, iDetailsY,
					6, paint2);
			iDetailsX += Tools.measureText(paint2, "难度") + 10;
			for(int j = 0; j < task.category; ++j) {
				 Texture2D image = this.starImage;
				 image.drawPart(gl10, 0, 0, image.getWidth(), image.getHeight(), 0, iDetailsX, iDetailsY,
				 6, 255, 1.0D, 1.0D);
				iDetailsX += image.getWidth() + 5;
			}

			iDetailsX = originX + taskList.getWidth2() + 65;
			paint2.setColor(0xffffff00);
			iDetailsY += starImage.getHeight() / 2 + 10;

			GlDrawer.getInstance(gl10).drawText5(gl10, "任务详情", iDetailsX, iDetailsY, 20,
					paint2);
			iDetailsY += Tools.getFontHeight(paint2) + 10;

			paint2.setColor(-1);
			// Text views are created only after a reset, each sized to the column width minus 20
			// and three text lines plus 10; a view already present is kept.
			if(this.detailsDirty) {

				if(this.rewardView == null) {
					this.rewardView = new TextLayout(getContext(), paint2, getDrawLayer());
					this.rewardView.setSize(instance.width4 - (iDetailsX - originX) - 20, Tools.getFontHeight(paint2) * 3 + 10);
					this.rewardView.addText(task.getRewardText(), "\r\n", -1);
				}

				if(this.descView == null) {

					this.descView = new TextLayout(getContext(), paint2, getDrawLayer());
					this.descView.setSize(instance.width4 - (iDetailsX - originX) - 20, Tools.getFontHeight(paint2) * 3 + 10);
					this.descView.addText(task.getDescription(), "\r\n", -1);
				}
				detailsDirty = false;
			}
			
			//描述

			if(descView != null) {
				descView.setPosition2(iDetailsX, iDetailsY);
				descView.drawPart(gl10, 0);
			}
			//奖励标题

			iDetailsY += Tools.getFontHeight(paint2) * 3 + 10 + 10;
			// The reward title sits three text lines plus 20 below the description's top, the
			// height reserved for it whatever its text length.
			paint2.setColor(0xffffff00);
			GlDrawer.getInstance(gl10).drawText5(gl10, "任务奖励", iDetailsX, iDetailsY, 20,
					paint2);
			iDetailsY += Tools.getFontHeight(paint2) + 10;
			//奖励内容
			if(rewardView != null) {
				rewardView.setPosition2(iDetailsX, iDetailsY);
				rewardView.drawPart(gl10, 0);
			}

			//按钮

			if(this.acceptButton != null) {
				// With conditions met or state 1, accept sits alone 153 pixels in from the right
				// edge minus half a button; otherwise it moves further left, leaving room for
				// abandon one and a half buttons from the edge.
				int iAcceptButtonX;
				//判断接受按钮位置
				if((task.allConditionsMet()) || (task.getState() == 1))
					iAcceptButtonX = originX + instance.width4 - 153 - this.btnPressedImage.getWidth() / 2;
				else
					iAcceptButtonX = originX + instance.width4 - this.btnPressedImage.getWidth() * 5 / 2 - 10;
				// Visibility is updated before the isShown check, so a hidden accept button is
				// neither placed nor drawn this frame.
				updateAcceptButton((Task)this.selectedTask);
				if(acceptButton.isShown()){
				    acceptButton.setPosition(iAcceptButtonX,
						originY + height5 - 25 - this.btnPressedImage.getHeight());	
				    acceptButton.draw(gl10);
				}
			}

			// Abandon shows only for tasks not in state 1 with unmet conditions; when accept is
			// hidden, abandon takes accept's solo slot.
			if((!task.allConditionsMet()) && (this.abandonButton != null) && (task.getState() != 1)) {
				if(this.acceptButton.isShown()){
				abandonButton.setPosition(
						originX + width4 - this.btnPressedImage.getWidth() * 3 / 2,
						originY + height5 - 25 - this.btnPressedImage.getHeight());
				}
				else{
					abandonButton.setPosition(
							originX + instance.width4 - 153 - this.btnPressedImage.getWidth() / 2,
							originY + height5 - 25 - this.btnPressedImage.getHeight());
				}
				this.abandonButton.draw(gl10);
			}
		}

	}
	//true表示强制刷新
	private void loadTasks(boolean reload) {
		// Re-queries the task manager only when forced or when tasks is null; either way it
		// regroups the list, recreates the flags and selects index 0, so any earlier selection is
		// lost.
		if(reload || TaskPanel.tasks == null) {
			TaskPanel.sideTasks = Task.manager.filterByState((byte) 2);
			TaskPanel.mainTasks = Task.manager.filterByState((byte) 1);
			if(sideTasks == null) {
				TaskPanel.tasks = mainTasks;
			} else if(mainTasks == null) {
				TaskPanel.tasks = sideTasks;
			} else {
				//都不为空时 先加入 mainTasks 后加入 sideTasks
				TaskPanel.tasks = new Task[mainTasks.length + sideTasks.length];
				System.arraycopy(TaskPanel.mainTasks, 0, TaskPanel.tasks, 0, mainTasks.length);
				System.arraycopy(TaskPanel.sideTasks, 0, TaskPanel.tasks, mainTasks.length, sideTasks.length);
			}
		}
		sortTasks();
		if(TaskPanel.tasks != null) {
			TaskPanel.selected = new boolean[tasks.length];
		}else {
		TaskPanel.selected = null;}
		this.selectedIndex = 0;
		selectIndex(this.selectedIndex);
	}

	public static void release() {
		if(TaskPanel.instance != null) {
			 TaskPanel.instance = null;
		}

	}

	private void loadImages() {
		// bgImage is requested only when null, while the other textures are requested on every
		// call; all belong to the panel's draw layer.
		if(this.bgImage == null) {
			this.bgImage = ResourcePool.getTexture("/ui/menu_bg34.png",  getDrawLayer());
		}
		this.itemBgUnselected = ResourcePool.getTexture("/ui/menu_bg20unslt.png",  getDrawLayer());
		this.itemBg = ResourcePool.getTexture("/ui/menu_bg20.png",  getDrawLayer());
		this.itemBgSelected = ResourcePool.getTexture("/ui/menu_bg20slted.png",  getDrawLayer());
		this.btnImage = ResourcePool.getTexture("/ui/menu_btn01.png", getDrawLayer());
		this.btnPressedImage = ResourcePool.getTexture("/ui/menu_btn01press.png",  getDrawLayer());
		this.closeBtnImage = ResourcePool.getTexture("/ui/menu_close.png",  getDrawLayer());
		this.closeBtnPressed = ResourcePool.getTexture("/ui/menu_closepress.png",  getDrawLayer());
		this.titleImage = ResourcePool.getTexture("/ui/menu_tt_18new.png",  getDrawLayer());
		this.accedImage = ResourcePool.getTexture("/ui/menu_msn_acced.png",  getDrawLayer());
		this.starImage = ResourcePool.getTexture("/ui/menu_stg_star.png", getDrawLayer());
		this.rewardIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", getDrawLayer());
		this.dataBg = ResourcePool.getTexture("/ui/menu_databg.png", getDrawLayer());
		// One paint serves the header, rows and details, each of which sets its own color before
		// drawing.
		this.paint = CommonUtils.createPaint();
		this.paint.setAntiAlias(true);
		this.paint.setFakeBoldText(true);
		this.paint.setTextSize(14.0F);
	}
	//创建TaskItemCell对象
	private void initList() {
		// The list is created even without tasks, but only then gets cells, size and position.
		// With 3 tasks, cellPositions is a zero-filled int[3][2]; the list is one row width plus
		// 20 wide and five row heights plus 48 tall.
		this.taskList = new ItemList(this.context12);
		if(TaskPanel.tasks != null && this.taskList != null) {
			int[] dimensions = new int[]{TaskPanel.tasks.length, 2};
			this.cellPositions = (int[][])Array.newInstance(Integer.TYPE, dimensions);
			for(int i = 0; i < TaskPanel.tasks.length; ++i) {
				TaskItemCell cell = new TaskItemCell(this, this.context12, TaskPanel.tasks[i], i);
				this.taskList.addChild(cell);
			}

			this.taskList.setSize(20 + this.itemBgUnselected.getWidth(), 48 + this.itemBgUnselected.getHeight() * 5);
			this.taskList.setSpacing(12);
			this.taskList.setPosition(originX + 15, originY + 50);
			this.taskList.setOrientation(0);
			this.taskList.setScrollPolicy(0);
		}

	}
	//添加监听
	private void bindListeners() {
		// Needs createButtons first; each listener keeps this panel as its owner.
		this.closeButton.setClickListener(new TaskPanelCloseListener(this));
		this.refreshButton.setClickListener(new RefreshClickListener5(this));
		this.acceptButton.setClickListener(new AcceptClickListener(this));
		this.abandonButton.setClickListener(new AbandonClickListener2(this));
	}
	//可完成的任务排在列表前面，其余任务排在后面
	private void sortTasks() {
		// Tasks keep their original order within each group, and the result is written back into
		// the same array. Example: [A(2, met), B(1), C(2, met)] becomes [A, C, B].
		if(TaskPanel.tasks != null) {
			Task[] completable = (Task[])null;
			Task[] remaining = (Task[])null;

			for(int i = 0; i < TaskPanel.tasks.length; ++i) {
				if(tasks[i].allConditionsMet() &&
						tasks[i].getState() == 2) {
							if(completable == null) {
								completable = new Task[]{tasks[i]};
							} else {
								Task[] grown = new Task[completable.length + 1];
								System.arraycopy(completable, 0, grown, 0, completable.length);
								grown[grown.length - 1] = tasks[i];
								completable = grown;
			 }
		} else if(remaining == null) {
			remaining = new Task[]{tasks[i]};
		} else {
			Task[] grown = new Task[remaining.length + 1];
			System.arraycopy(remaining, 0, grown, 0, remaining.length);
			grown[grown.length - 1] = tasks[i];
			remaining = grown;
							}
						}
						int offset = 0;
						if(completable != null) {
							System.arraycopy(completable, 0, TaskPanel.tasks, 0, completable.length);
							offset = completable.length;
						}
					if(remaining != null) {
						System.arraycopy(remaining, 0, TaskPanel.tasks, offset, remaining.length);
					}

				}
			}

		 /**
		  * Layer id for every texture and text view the panel creates; ResetDetailsTask clears
		  * this whole texture group.
		  */
		 final int getDrawLayer()
		  {
		    return 1015;
		  }

	 /**
	  * Defers the reset to the game view's queue, so descView and rewardView stay usable until the
	  * task runs; TaskItemCell calls this on each new selection.
	  */
	 final void clearDetails()
	  {
		 App.getInstance().getGameView().post(new ResetDetailsTask(this));
	  }

	 /**
	  * The first call runs setup: bgImage must load before its size centres the panel (an 800-wide
	  * view and a 600-wide background give originX 100), and tasks must exist before the first one
	  * is selected.
	  */
	 @Override
	 public void draw(GL10 gl10) {
		  if (initState >= 0) {
			  // Setup is skipped when the list already exists, yet initState still drops to -1, so
			  // painting starts on this same call.
			  if (this.taskList == null) {
				  loadImages();
				  setSize(this.bgImage.getWidth(), this.bgImage.getHeight());
				  this.originX = ((GlDrawer.getViewWidth() - this.bgImage.getWidth()) / 2);
				  this.originY = ((GlDrawer.getViewHeight() - this.bgImage
							.getHeight()) / 2);
				  this.width4 = this.bgImage.getWidth();
				  this.height5 = this.bgImage.getHeight();
				  setPosition(originX, originY);

				  if (TaskPanel.tasks == null) {
					  loadTasks(true);
				  }

				  if (TaskPanel.tasks != null) {
					  this.selectedTask = tasks[0];
				  }

				  createButtons(this.context12);
				  initList();
				  bindListeners();
			  }
			  	initState = -1;
		  }

		  	//初始化完成后绘制面板
		  	if (initState < 0) {
		  		// Header along y+17: title, then the balance icon 25 pixels after it, then the
		  		// balance box 10 pixels further with the formatted getGoldHammer value centred in
		  		// it.
		  		int x = originX;
		  		int y = originY;

		  		if (this.bgImage == null) {
		  			this.bgImage = ResourcePool.getTexture("/ui/menu_bg34.png",  getDrawLayer());
		  		}

			    this.bgImage.drawPart(gl10, 0, 0, this.width4, this.height5, 0, x, y,
			    		20, 255, 1.0D, 1.0D);
			    this.titleImage.drawPart(gl10, 0, 0, this.titleImage.getWidth(), this.titleImage.getHeight(), 0, x
			    		+ 17, y + 17, 6, 255, 1.0D, 1.0D);
				x += this.titleImage.getWidth() + 25;
			    this.rewardIcon.drawPart(gl10, 0, 0, this.rewardIcon.getWidth(), this.rewardIcon.getHeight(), 0, x,
			    		y + 17, 6, 255, 1.0D, 1.0D);
				x += this.rewardIcon.getWidth() + 10;
			    this.dataBg.drawPart(gl10, 0, 0, this.dataBg.getWidth(), this.dataBg.getHeight(), 0, x, y + 17, 6, 255,
			    		1.0D, 1.0D);
			    this.paint.setColor(-256);
			    GlDrawer.getInstance(gl10).drawText5(gl10,
			    		new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long) GameData.getInstance().getGoldHammer()))).toString(),
			    		x + this.dataBg.getWidth() / 2, y + 17, 3, this.paint);
			    this.closeButton.setPosition(this.originX + this.width4 - this.closeBtnImage.getWidth(),
			    		this.originY);
			    this.closeButton.draw(gl10);

	          
	          // At 10 or more the counter is pinned to 10/10; below that it shows the real count,
	          // for example 3/10.
	          if (GameData.getInstance().dailyAcceptCount >= 10) {
	    		    
	    		    GlDrawer.getInstance(gl10).drawText4(gl10, "今日已接10/10", this.originX + this.width4 - this.closeBtnImage.getWidth() - 20, originY + 17, -256, -16777216, 1, 10, this.paint, 255);
	    		  }
	          else
	    		    GlDrawer.getInstance(gl10).drawText4(gl10, "今日已接" + GameData.getInstance().dailyAcceptCount +"/10", this.originX + this.width4 - this.closeBtnImage.getWidth() - 20, originY + 17, -256, -16777216, 1, 10, this.paint, 255);
	    		
	    if (this.taskList != null)
	        this.taskList.draw(gl10);
	      
	      if (this.refreshButton != null) {
	        // Refresh sits under the list at a third of the list's width; the cooldown text starts
	        // 15 pixels past the button's right edge.
	        this.refreshButton.setPosition(
	          this.originX + (this.itemBgUnselected.getWidth() + 20) / 3, 
	          this.originY + this.height5 - 25 - this.btnPressedImage.getHeight());

	        this.refreshButton.draw(gl10);

	        // Cooldown text appears only while the current time is before cooldownEnd plus 30
	        // minutes.
	        String remain = formatRemaining(this.cooldownEnd);

	        if (remain != null) {
	          this.paint.setColor(-65536);
	          int textCenterX = this.originX + (this.itemBgUnselected.getWidth() + 20) / 3 + this.btnImage.getWidth() + 15;

	          int textCenterY = this.originY + this.height5 - 25 - this.btnPressedImage.getHeight() / 2;

	          GlDrawer.getInstance(gl10).drawText5(gl10, "冷却时间：" + 
	            formatRemaining(this.cooldownEnd), textCenterX, textCenterY, 6, 
	            this.paint);
	        }
	      }

	      // Details are drawn last, after the header and list; a null selection draws no details.
	      drawDetails((Task) this.selectedTask, this.paint, gl10);
	    }
	  }

	  /**
	   * While locked, every touch is consumed, and a hidden panel consumes none. Otherwise the
	   * touch goes to the list, close, refresh, accept, then abandon, stopping at the first child
	   * that handles it. Abandon gets touches only when the selected task is not in state 1 and
	   * cannot be completed yet.
	   */
	  @Override
	  public boolean onTouchEvent2(MotionEvent event)
	  {
	    boolean ret = true;

	    if (!this.locked)
	    {
	      if (!isShown())
	        ret = false;
	      else if (((this.taskList != null) && (this.taskList.onTouchEvent2(event))) || ((this.closeButton != null) && (this.closeButton.onTouchEvent2(event))) || ((this.refreshButton != null) && (this.refreshButton.onTouchEvent2(event))) || ((this.acceptButton != null) && (this.acceptButton.onTouchEvent2(event))) || ((this.abandonButton != null) && (this.selectedTask != null) && (this.selectedTask.state != 1) && (!((Task) this.selectedTask).allConditionsMet()) && (this.abandonButton.onTouchEvent2(event))));
	    }
	    return ret;
	  }

	  /**
	   * Marks the static instance removed, hands this panel's gravity to FunctionMenu.sceneId,
	   * then recycles, so instance must be this panel.
	   */
	  @Override
	  public void close()
	  {
	    instance.setRemoved(true);
	    FunctionMenu.sceneId = getGravity();
	    recycle();
	  }

	  /**
	   * Passes a null context to the base widget and resets the static initState, so the next draw
	   * runs setup.
	   */
	  protected TaskPanel()
	  {
	    super(null);
	    initState = 0;
	  }
}
