/*
 * Draws one faction's cell inside a group column and routes taps on it. The constructor renders
 * text textures with the owner's shared highlightPaint. It sets the paint's color, size and
 * underline before each createText call, then puts it back to white, size 15 and no underline, so
 * other views that share the paint see it unchanged. A positive factionId gives a numbered cell
 * with a name button and a battle-report link. Any other id shows the leader's name instead and
 * has no report button.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

public class FactionGroupMemberView extends Widget{

	final FactionBattlePanel owner;

	private String leaderName;
	public int factionId;
	String name;
	private Texture2D reportTextNormal;//帮派行战报文本按钮normal
	Texture2D nameTextNormal;//帮派名称文本按钮normal
	private Texture2D reportTextPressed;//帮派行战报文本按钮pressed
	private Texture2D nameTextHighlight;//帮派名称文本按钮pressed
	Button2 reportButton;//帮派行战报文本按钮
	Button2 nameButton;//帮派名称文本按钮
	/**
	 * This is the zero-based position inside the group; draw shows it plus one as the rank number.
	 */
	int rowIndex;//行的序号
	public FactionGroupMemberView(FactionBattlePanel owner, Context context,
			int factionId,String name,String leaderName,int i) {
		super(context);
		this.owner = owner;
		//背景
		setSize(owner.frameBottomImage.getWidth(), owner.frameBottomImage.getHeight());
		this.leaderName = leaderName;
		this.factionId = factionId;
		this.name = name;
		this.rowIndex = i;
		owner.highlightPaint.setColor(0xffffffff);//白色
		if(factionId>0){
			owner.highlightPaint.setUnderlineText(true);//下划线
			owner.highlightPaint.setColor(0xff18a1e9);//蓝色
			owner.highlightPaint.setTextSize(17);
			reportTextNormal = GlDrawer.createText("查看战报", owner.highlightPaint, -FactionBattlePanel.getLayoutOffset());
			owner.highlightPaint.setTextSize(20);
			// The player's own faction is drawn yellow and every other faction white. Both pressed
			// variants below use red.
			if(GameData.getInstance().roles[GameData.roleIndex].factionId==factionId)//我的帮派
				owner.highlightPaint.setColor(0xffffec23);//黄色
			else
				owner.highlightPaint.setColor(0xffffffff);//白色
			nameTextNormal = GlDrawer.createText(name, owner.highlightPaint, -FactionBattlePanel.getLayoutOffset());
			owner.highlightPaint.setColor(0xffc6151f);//红色
			owner.highlightPaint.setTextSize(17);
			reportTextPressed = GlDrawer.createText("查看战报", owner.highlightPaint, -FactionBattlePanel.getLayoutOffset());
			owner.highlightPaint.setTextSize(20);
			nameTextHighlight = GlDrawer.createText(name, owner.highlightPaint, -FactionBattlePanel.getLayoutOffset());
			owner.highlightPaint.setColor(0xffffffff);//白色
			owner.highlightPaint.setTextSize(15);//恢复正常字体大小
			owner.highlightPaint.setUnderlineText(false);
			
			reportButton = CommonUtils.createLabel(getContext(), reportButton, "", reportTextNormal, reportTextPressed);
			reportButton.setClickListener(new ViewReportClickListener(this));//查看战报
		}
		// The name button is created for every cell. When factionId is not positive, the two name
		// textures were never set, so it gets null backgrounds.
		nameButton = CommonUtils.createLabel(getContext(), nameButton, "", nameTextNormal, nameTextHighlight);
		nameButton.setClickListener(new FactionWarSelectListener(this,factionId));//帮派信息

	}

	@Override
	public void draw(GL10 gl) {//绘制

		int x0 = getX()+5;
		int y0 = getY()-5;
		//边框
		if(owner.frameBottomImage!=null)
			owner.frameBottomImage.draw(gl, x0+3, y0+5, 20);
		// Example: getX() 100, getY() 50 and a frame 200 wide give x0 105, y0 45 and the frame
		// drawn at (108, 50). Then x = 105 + 15 + 100 = 220, the center line on which the name and
		// the report link are placed.
		int x = x0+15+owner.frameBottomImage.getWidth()/2;
		int y = y0+13;
		owner.highlightPaint.setTextSize(20);
		//排名编号
		if(reportButton!=null){
			GlDrawer.getInstance(gl).drawText5(gl, ""+(rowIndex+1), x0+10, y0+13, 20, owner.highlightPaint);
		}
		//帮派名称
		if(nameButton!=null){
			nameButton.setPosition(x-nameButton.getWidth2()/2, y0+13);
			nameButton.draw(gl);
		}
		owner.highlightPaint.setColor(0xffffffff);//白色
		owner.highlightPaint.setTextSize(15);//恢复正常字体大小
		if(reportButton==null)
			GlDrawer.getInstance(gl).drawText5(gl, "帮主    "+leaderName, x, y+30, 17, owner.highlightPaint);
		else{//可以被查看战报
			reportButton.setPosition(x-reportButton.getWidth2()/2, y+30);
			reportButton.draw(gl);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean childTouched = false;
		// The touch is tested as a zero-size point against this cell's bounds. The report link
		// gets the first chance, and the name button sees the event only if the link does not take
		// it.
		if(Tools.rectIntersects((int)event.getX(),
								(int)event.getY(),
								0,0, 
								getX(),
								getY(), 
								getWidth2(), 
								getHeight2())){
			//查看战报
			if(reportButton!=null&&reportButton.onTouchEvent2(event))
				childTouched = true;
			//帮派信息
			else if(nameButton!=null&&nameButton.onTouchEvent2(event))
				childTouched = true;
		}else {//touch被拖出了button之外，释放press状态
			 if(reportButton!=null){
				 reportButton.setPressed(false);
				 reportButton.setNormalBackground(reportTextNormal);//正常状态
			 }
			 nameButton.setPressed(false);
			 nameButton.setNormalBackground(nameTextNormal);//正常状态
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
