/*
 * Lays out four group columns side by side for one page of the group stage. Each column is an
 * ItemList of FactionGroupMemberView cells built from the group data passed in. draw recomputes
 * each column's position from the panel's origin every frame, so the columns move with the panel.
 * A touch goes to the first column that contains the point and consumes it, and all of that
 * column's buttons then drop their pressed state.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

//帮战--循环赛 小组赛 
class FactionWarRoundPanel extends Widget {

	final FactionBattlePanel owner;
	private int startIndex;
	//每页显示4个小组
	ItemList slots[];
	public FactionWarRoundPanel(FactionBattlePanel owner, Context context, int index, String[][][] ds) {
		super(context);
		this.owner = owner;
		setSize(793, 385);
		// With no data or fewer than eight groups, slots stays null and draw and touch handling do
		// nothing. Otherwise index through index + 3 must be valid group indices.
		if(ds == null||ds.length<8)
			return;
		this.startIndex = index;
		slots = new ItemList[4];
		//初始化
		for(int i = startIndex;i<startIndex+4;i++){
			slots[i-startIndex] = new ItemList(getContext());
			int w = owner.frameTopImage.getWidth()-15;
			slots[i-startIndex].setSize(w, 332);
			slots[i-startIndex].setOrientation(0);
			// Column k starts k × (width + 13) + 2 from the left. For columns 200 wide, they start
			// at 2, 215, 428 and 641.
			slots[i-startIndex].setPosition(getX()+(i-startIndex)*(slots[i-startIndex].getWidth2()+13)+2, getY()+40);
			slots[i-startIndex].setSpacing(3);//微调
			//本组帮派的信息
			String[][] ss = ds[i];
			if(ss==null)
				continue;
			for(int j=0;ss!=null&&j<ss.length;j++){
				if(ss[j]==null||ss[j].length<3)
					continue;
				// Each entry is [faction id, name, leader name]. The id goes through
				// Integer.parseInt, so a non-numeric id throws here, and j becomes the cell's
				// zero-based rank.
				FactionGroupMemberView row = new FactionGroupMemberView(owner, getContext(), Integer.parseInt(ss[j][0]), ss[j][1],ss[j][2],j);
				slots[i-startIndex].addChild(row);//加到组的container上
			}
		}
		
	}

	@Override
	public void draw(GL10 gl) {//绘制
		for(int i=0;slots!=null&&i<slots.length;i++){
			owner.frameTopImage.draw(gl, getX()+(slots[i].getWidth2()+13)*i+2, getY(), 20);
			owner.textPaint.setColor(0xffe8db35);//黄色
			//小组名称
			GlDrawer.getInstance(gl).drawText5(gl, owner.getGroupName(i+1+startIndex), getX()+(slots[i].getWidth2()+13)*i+2+owner.frameTopImage.getWidth()/2, getY()+20, 3, owner.textPaint);
			owner.textPaint.setColor(0xffffffff);//白色
			slots[i].setPosition(getX()+(slots[i].getWidth2()+13)*i+2, getY()+40);
			slots[i].draw(gl);
		}	
	}

	
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean childTouched = false;
		for(int i=0;slots!=null&&i<slots.length;i++){
			if(Tools.rectIntersects((int)event.getX(),
					(int)event.getY(), 
					0,
					0, 
					slots[i].getX(), 
					slots[i].getY(),
					slots[i].getWidth2(), 
					slots[i].getHeight2())){
				if(slots[i]!=null&&slots[i].onTouchEvent2(event)){
					childTouched = true;
					//释放本组所有按钮的press状态
					for(int j=0;j<slots[i].getChildCount();j++){
						// The cast holds because the constructor adds only FactionGroupMemberView
						// cells to a column.
						FactionGroupMemberView row = (FactionGroupMemberView) slots[i].getChild(j);
						if(row.reportButton!=null)
							row.reportButton.setPressed(false);
						row.nameButton.setPressed(false);
					}
					break;
				}
			}
		}
		return childTouched;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}

}
