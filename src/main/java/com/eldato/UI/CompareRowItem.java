/*
 * Draws one row of a two-sided comparison dialog and turns a tap on its button into opening a
 * related game screen. The constructor reads one pair of numbers from the owner's left and right
 * TeamAttributes, chosen by row index. The first draw() after construction or setIdle() builds the
 * button, and every draw repositions it. onTouchEvent2 then uses that button for hit tests, and
 * handle() acts on its clicks. All layout, images, paint and colours come from the shared
 * HeroCompareDialog owner.
 */
package com.eldato.UI;

import static com.eldato.UI.HeroCompareDialog.logTag;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import java.text.NumberFormat;

import javax.microedition.khronos.opengles.GL10;

public class CompareRowItem extends Widget implements ClickListener {

	private HelpButton button;
	/**
	 * Fixed state codes; state starts at 0 (stateIdle), so the first draw always creates the
	 * button.
	 */
	private byte stateIdle = 0, stateReady = 1;
	private byte state;
	private String label;
	private int myValue, otherValue;
	private int rowIndex;
	/**
	 * Set while the button is held, which draws the middle label in red instead of yellow.
	 */
	private boolean labelPressed;
	final HeroCompareDialog owner;
	
	CompareRowItem(HeroCompareDialog owner, Context ctx, int index) {
		super(ctx);
		this.owner = owner;
		// An index outside tabNames returns before label, values and size are set.
		if (owner.tabNames == null || index <= -1 || index >= owner.tabNames.length) {
			DebugLog.logVerbose(logTag, "ProItem 构造不符合条件！");
			return;
		}
		rowIndex = index;
		this.label = owner.tabNames[index];
		//左边角色总情况
		if(index==0) {
			myValue=owner.leftSlot.equipValue();
			otherValue=owner.rightSlot.equipValue();
		}else if (index==1) {
			//初始化对应的值
			myValue=owner.leftSlot.getQualityValue();
			otherValue=owner.rightSlot.getQualityValue();
		}else if (index==2) {
			//初始化对应的值
			myValue=owner.leftSlot.getEquipValue();
			otherValue=owner.rightSlot.getEquipValue();
		}else if (index==3) {
			//初始化对应的值
			myValue=owner.leftSlot.getSoulValue();
			otherValue=owner.rightSlot.getSoulValue();
		}else if (index==4) {
			//初始化对应的值
			myValue=owner.leftSlot.getPillValue();
			otherValue=owner.rightSlot.getPillValue();
		}else if(index==5) {
			//初始化对应的值
			myValue=owner.leftSlot.getTrainValue();
			otherValue=owner.rightSlot.getTrainValue();
		}else if (index==6) {
			//初始化对应的值
			myValue=owner.leftSlot.getMentalValue();
			otherValue=owner.rightSlot.getMentalValue();
		}else if (index==7) {
			//初始化对应的值
			myValue=owner.leftSlot.getRefineValue();
			otherValue=owner.rightSlot.getRefineValue();
		}
		setSize(owner.bgImageBack.getWidth(), owner.bgImageBack.getHeight());
		setIdle();

	}

	
	/**
	 * Runs on the first draw after setIdle(), replacing any earlier button with a new one.
	 */
	private void refreshState() {
		initValues();
		createButton();
		state = stateReady;
	}

	private void initValues() {
	}

	private void createButton() {
		button = new HelpButton(getContext());
		button.setHeight(owner.bgImageBack.getHeight());
		// The button spans the full row height but only 60 pixels of width; its x and y are set
		// later in draw().
		button.setWidth(60);
		button.setClickListener(this);
	}

	@Override
	public void draw(GL10 gl) {
		if (state == stateIdle) {
			refreshState();
		}
		if (state == stateReady) {
			// Both value texts start at x + 60 and x + 351, at y + 8.
			int x = getX();
			int y = getY();
			// draw back
			owner.bgImageBack.draw(gl, x, y, 20);

			int rightMargin = 8;
			int temp_y = y + rightMargin;
			int xtemp = x + 60;
			int color=0xffffffff;
			// 数值的和
			int int_total=myValue+otherValue;
			// Only the strictly larger side gets the yellow colour; equal values leave both white.
			if (myValue>otherValue) {
				// 左边大于右边
				color=0xfff1e80c;
			}
			String valueinfo="";
			// With both values zero, raw numbers are shown so there is no division by zero;
			// otherwise each side shows its share of the sum, e.g. 30 and 70 give 30% and 70%, and
			// 1 and 2 give 33.33% and 66.67%.
			if (int_total==0) {
				valueinfo = myValue + "";
			}else {
				// 获取百分比格式
				NumberFormat percentInstance = NumberFormat.getPercentInstance();
				percentInstance.setMaximumFractionDigits(2);// 保留两位百分比数值
				valueinfo=percentInstance.format((float) myValue/int_total);
			}
			
			GlDrawer.getInstance(gl).drawText4(gl, valueinfo, xtemp, temp_y,color, owner.shadowColor, 20,owner.textPaint);

			int xMiddle=x+owner.bgImageBack.getWidth()/2;
			
			int datalable_color=0xfff1e80c;
			if (labelPressed) {
				 //前景色
				datalable_color=0xffdf0003;
			}else {
				 //前景色
				datalable_color=0xfff1e80c;
			}
			GlDrawer.getInstance(gl).drawText4(gl, label, xMiddle, temp_y, datalable_color, owner.shadowColor, 17,owner.textPaint);

			// 元素按钮背景
			button.setPosition(x + 190, y);
			
		
			xtemp=x+351;
			int color1=0xffffffff;
			if (myValue<otherValue) {
				color1=0xfff1e80c;
			}
			if (int_total==0) {
				valueinfo = otherValue + "";
			}else {
				// 获取百分比格式
				NumberFormat percentInstance = NumberFormat.getPercentInstance();
				percentInstance.setMaximumFractionDigits(2);// 保留两位百分比数值
				valueinfo=percentInstance.format((float)otherValue/int_total);
			}
			GlDrawer.getInstance(gl).drawText4(gl, valueinfo, xtemp, temp_y, color1, owner.shadowColor, 20,owner.textPaint);
		
			//开始画进度条
			
			if (int_total>0) {
				//左边显示的宽度
				int width1=415;
				int leftWidth = myValue==int_total?width1:myValue*width1/int_total;
				//如果，左边没有值，则右边占满整个长度
				int rightWith=width1-leftWidth==0?0:width1-leftWidth;
			
				int proBar_y=y+30;
				int proBar_x=x+15;
				if (leftWidth>0) {
					GlDrawer.getInstance(gl).drawRoundRect(gl, proBar_x, proBar_y, leftWidth, 5, 2, owner.color1, true, 2);
				}
				if (rightWith>0) {
					proBar_x+=leftWidth;
					GlDrawer.getInstance(gl).drawRoundRect(gl, proBar_x, proBar_y, rightWith, 5, 2, owner.color2, true, 2);
				}
			}
		}
		return;
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// While the owner is requesting, every touch is consumed without reaching the button.
		if (!owner.requesting) {
			if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
					(int) event.getX(), (int) event.getY(), 1, 1)) {
				return false;
			}
			// Inside the row the touch is always consumed. labelPressed highlights the label while the
			// button is held and clears on ACTION_UP.
			if (button != null && button.onTouchEvent2(event)) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					labelPressed = false;
				} else {
					labelPressed = true;
				}
				return true;
			}
			labelPressed = false;
			return true;
		}
		return true;
	}

	@Override
	public boolean handle(Widget w) {
		// Each row index maps to one function id checked with FunctionMenu.findFunction. A null
		// result opens that screen or starts the matching action; anything else shows a message
		// instead. Rows 0 and 5 both use function 1.
		if (w == button) {
			// 单击该按钮，则根据该按钮，进入对应的系统
			if (rowIndex==0) {
				if(FunctionMenu.getInstance().findFunction(1)==null) {
					//该模块己经开放
					FunctionMenu.getInstance().openFunctionByType(1);
					
				}else {
					DialogUtil.showMessage("提示", "人物属性暂未开启", null);
				}
				
			}else if(rowIndex==1) {
				if(FunctionMenu.getInstance().findFunction(12)==null) {
					FunctionMenu.getInstance().openFunctionByType(12);
				}else {
					DialogUtil.showMessage("提示", "招募模块暂未开启", null);
				}
				
			}else if(rowIndex==2) {
				if(FunctionMenu.getInstance().findFunction(3)==null) {
					
					//该模块己经开放
					FunctionMenu.getInstance().openFunction(3, null);
				}else {
					DialogUtil.showMessage("提示", "强化功能暂未开启", null);
				}
			}else if (rowIndex==3) {
				//印魂
				if(FunctionMenu.getInstance().findFunction(4)==null) {
					FunctionMenu.getInstance().openFunction(4, null);
				}else {
					DialogUtil.showMessage("提示", "印魂功能暂未开启", null);
				}
			}else if (rowIndex==4) {
				 //丹药
				if(FunctionMenu.getInstance().findFunction(16)==null) {
					HeroMenu.requestTrain(1);
				}else {
					DialogUtil.showMessage("提示", "印魂功能暂未开启", null);
				}					
				
			}else if (rowIndex==5) {
				//培养
				if(FunctionMenu.getInstance().findFunction(1)==null) {
					//该模块己经开放
					FunctionMenu.getInstance().openFunctionByType(1);					
				}else {
					DialogUtil.showMessage("提示", "人物属性暂未开启", null);
				}
				
			}else if (rowIndex==6) {
				//心法
				if(FunctionMenu.getInstance().findFunction(6)==null) {
					FunctionMenu.getInstance().openFunctionByType(6);			
				}else {
					DialogUtil.showMessage("提示", "心法模块暂未开启", null);
				}
				
			}else if (rowIndex==7) {
				//精魄
				if(FunctionMenu.getInstance().findFunction(13)==null) {
					// Row 7 goes through CityScene.isAvailable with id 13 and the scene's current
					// state, instead of opening the screen directly.
					CityScene.getInstance().isAvailable(13, CityScene.getInstance().state);			
				}else {
					DialogUtil.showMessage("提示", "精魄功能暂未开启", null);
				}
				DebugLog.logVerbose(logTag,"=========精魄：13");
			}
			
			
			return true;
		}
		return false;
	}

	public void setPressed2(boolean e) {
		labelPressed = e;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

	/**
	 * Sets the state back to idle, so the next draw rebuilds the button.
	 */
	public void setIdle() {
		state = stateIdle;
	}
}
