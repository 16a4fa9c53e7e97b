/*
 * Renders one stage entry inside StageSelectMenu's scroll list and routes taps to its enter and
 * sweep buttons. All textures, the selection marker and the selected stage id come from the owning
 * menu, so the owner must load its resources before cells are built. Each frame, drawCell stacks
 * the background, icon, index, name, stars and buttons from top to bottom. Touches count only
 * where the cell and the button overlap the list's area.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class StageCell extends Widget{
    private Texture2D nameLabel;
    private Texture2D indexLabel;
    private int index;
    private CopyMap stage;
    private Button2 enterBtn;
    private Button2 sweepBtn;
    final StageSelectMenu owner;
    /**
     * The enter button is created when tryUnlock is true, and the sweep button when the stage is
     * passed. Both listeners keep this cell so they can reach the owning menu.
     */
    public StageCell(StageSelectMenu owner,Context parent,CopyMap stage,int i){
        super(parent);
        this.owner=owner;
        this.stage=stage;
        this.index=i;
        if(this.stage !=null)
        {
            {
                //进入按钮
                if(stage.tryUnlock()) {
                    this.enterBtn=new Button2(parent);
                    this.enterBtn.setText("进入");
                    this.enterBtn.setFocusBackground(owner.btnPressed);
                    this.enterBtn.setNormalBackground(owner.btnNormal);
                    this.enterBtn.setClickListener(new EnterStageListener(this,stage));
                }
                //扫荡按钮
                if(CopyMap.isPassed(stage.getId())) {
                    this.sweepBtn=new Button2(parent);
                    this.sweepBtn.setText("扫荡");
                    this.sweepBtn.setFocusBackground(owner.btnPressed);
                    this.sweepBtn.setNormalBackground(owner.btnNormal);
                    this.sweepBtn.setClickListener(new SweepStageListener(this,stage));
                }
            }
        }
        // Height follows the menu's selector widget so the highlight covers the whole cell; the
        // fixed 150 by 363 size is used only when no background texture is loaded.
        if(this.owner.cellBg!=null){
            this.setSize(this.owner.cellBg.getWidth()+10, this.owner.selector.getHeight2());
        }else{
            this.setSize(150, 363);
        }
    }

    @Override
    public void draw(GL10 gl){
        drawCell(gl, this.stage,  getX(),  getY(), index);
    }

    private void drawCell(GL10 gl,CopyMap stage,int offsetx,int offsety,int i){
        if(stage==null)return;
        if(stage.tryUnlock()){
            // selectedIndex holds a stage id, not a list position, so it is compared against
            // getId.
            if(owner.selectedIndex==stage.getId()){
                this.owner.cellBgSelected.draw(gl,(getWidth()-this.owner.cellBgSelected.getWidth())/2+offsetx,(getHeight()-this.owner.cellBgSelected.getHeight())/2+offsety,0x14);
            }else {
                this.owner.cellBg.draw(gl,(getWidth()-this.owner.cellBg.getWidth())/2+offsetx,(getHeight()-this.owner.cellBg.getHeight())/2+offsety,0x14);
            }
        }else{
            // Locked stages draw the plain background through drawPart with extra drawing
            // arguments instead of the selected or normal variant.
            this.owner.cellBg.drawPart(gl,0,0,this.owner.cellBg.getWidth(),this.owner.cellBg.getHeight(),0,offsetx+(getWidth()-this.owner.cellBg.getWidth())/2,offsety+(getHeight()-this.owner.cellBg.getHeight())/2, 0x14,77,1.0,1.0);
        }
        int posx=offsetx+getWidth()/2;
        int posy=offsety+15;
        this.owner.stageIcons[i].draw(gl,posx, posy, 17);
        // Index and name labels are built once with the shared scene paint, so its color is set
        // just before each createText.
        if(this.indexLabel==null){
            CityScene.getInstance().paint.setColor(0xffffffff);
            this.indexLabel = GlDrawer.createText(i+1+"", CityScene.getInstance().paint,StageSelectMenu.getLayerId());
        }
        this.indexLabel.draw(gl,offsetx+15, offsety+15, 20);
        posy+=(15+this.owner.stageIcons[i].getHeight());
        if(stage.tryUnlock()){
            if(this.nameLabel==null){
                CityScene.getInstance().paint.setColor(0xffe0e515);
                this.nameLabel=GlDrawer.createText(stage.getName(), CityScene.getInstance().paint,StageSelectMenu.getLayerId());
            }
            this.nameLabel.draw(gl, posx, posy, 17);
            // Centers a row of three stars with two 4 px gaps: stars 20 px wide give a 68 px row
            // starting (width - 68) / 2 from the cell's left edge.
            posx=offsetx+(getWidth()-(this.owner.starEmpty.getWidth()*3+8))/2;
            posy+=(Tools.getFontHeight(CityScene.getInstance().paint)+15);
            byte nStar=stage.getStarRating();
            for(byte j=0;j<3;j++){
                // A rating of 2 draws full, full, empty.
                if(j<nStar){
                    this.owner.starFull.draw(gl,posx+(4+this.owner.starFull.getWidth())*j, posy, 20);
                }else{
                    this.owner.starEmpty.draw(gl,posx+(4+this.owner.starFull.getWidth())*j, posy, 20);
                }
            }
            if(enterBtn!=null) {
                posx= (getWidth()-enterBtn.getWidth2()) / 2 + offsetx;
                posy+=this.owner.starFull.getHeight()+15;
                enterBtn.setPosition(posx, posy);
                enterBtn.draw(gl);
                // The sweep button sits below the enter button and is drawn only when the enter
                // button also exists.
                if (sweepBtn != null) {
                    posy += enterBtn.getHeight2() + 15;
                    sweepBtn.setPosition(posx, posy);
                    // Switches to the second texture set whenever function 27 reports sub ids, the
                    // same check SweepStageListener uses to refuse sweeping.
                    if(FunctionMenu.getInstance().getFunctionSubIds(27)==null){
                        sweepBtn.setFocusBackground(owner.btnPressed);
                        sweepBtn.setNormalBackground(owner.btnNormal);
                    }else{
                        sweepBtn.setFocusBackground(owner.btnPressedScaled);
                        sweepBtn.setNormalBackground(owner.btnNormalScaled);
                    }
                    sweepBtn.draw(gl);
                }
            }
            if(stage.isReceived()){
                // The new marker sits at the right edge of the stage icon, at the top margin.
                this.owner.newIcon.draw(gl,this.owner.stageIcons[i].getWidth()/2+offsetx+getWidth()/2,offsety+15,24);
            }
            if(this.owner.selector !=null&&this.owner.selectedIndex ==stage.getId()) {
                this.owner.selector.setPosition((getWidth() - this.owner.selector.getWidth2()) / 2 + offsetx, (getHeight() - this.owner.selector.getHeight2()) / 2 + offsety);
                this.owner.selector.draw(gl);
            }
        }else{
            CityScene.getInstance().paint.setColor(0xff939496);
            GlDrawer.getInstance(gl).drawText5(gl,"尚未开启",posx,posy,17,CityScene.getInstance().paint);
        }
    }
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // Ignores touches when the cell lies outside the list's area, and checks each button's own
        // overlap so a button that is fully outside cannot be pressed; enter is tried before
        // sweep.
        if(Tools.rectIntersects(owner.scrollList.getX(),owner.scrollList.getY(),owner.scrollList.getWidth2(),owner.scrollList.getHeight2(),getX(),getY(),getWidth(),getHeight())){
            if(enterBtn!=null&&Tools.rectIntersects(owner.scrollList.getX(),owner.scrollList.getY(),owner.scrollList.getWidth2(),owner.scrollList.getHeight2(),enterBtn.getX(),enterBtn.getY(),enterBtn.getWidth2(),enterBtn.getHeight2())&&this.enterBtn.onTouchEvent2(event)) {
                DebugLog.logCall(StageSelectMenu.TAG, "onTouchEvent","进入按钮"+stage.getName());
                return true;
            }else if(sweepBtn!=null&&Tools.rectIntersects(owner.scrollList.getX(),owner.scrollList.getY(),owner.scrollList.getWidth2(),owner.scrollList.getHeight2(),sweepBtn.getX(),sweepBtn.getY(),sweepBtn.getWidth2(),sweepBtn.getHeight2())&&this.sweepBtn.onTouchEvent2(event)){
                DebugLog.logCall(StageSelectMenu.TAG,"onTouchEvent","扫荡按钮"+stage.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Return the widget's layout size, which the centering math in drawCell and the list offset in
     * StageSelectMenu depend on.
     */
    public int getWidth() {
        return getWidth2();
    }

    public int getHeight() {
        return getHeight2();
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
