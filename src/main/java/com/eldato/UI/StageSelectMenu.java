/*
 * Shows a singleton popup that lists stages in a scroll list, together with the current stamina, a
 * close button and one StageCell per stage. show stores the stages and resets state. The next draw
 * loads textures, centers the popup in the view and builds the cells, and the content is drawn
 * only after that. Cells, listeners and confirm callbacks reach back into this object through
 * package fields and the static instance. close clears the singleton, and release also drops the
 * textures of its layer.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

public class StageSelectMenu extends Widget {

    final static String TAG=StageSelectMenu.class.getSimpleName();
    /**
     * Set by the enter paths just before the request is sent; while true every touch is swallowed,
     * and close resets it.
     */
    public boolean entering;

    private Texture2D menuBg;
    private Texture2D titleImage;
    private Texture2D headerIcon;
    private Texture2D dataBg;
    private Texture2D closeBtnNormal;
    private Texture2D closeBtnPressed;

    Texture2D cellBg;
    Texture2D cellBgSelected;
    private Texture2D cellBgFocused;

    Texture2D[] stageIcons;
    private Texture2D lockedIcon;
    Texture2D starEmpty;
    Texture2D starFull;
    Texture2D btnPressed;
    Texture2D btnNormal;
    Texture2D btnPressedScaled;
    Texture2D btnNormalScaled;

    HelpButton selector;
    Texture2D newIcon;
    private CopyMap[] stages;
    private StageCell[] cells;
    private Texture2D staminaLabel;
    private Texture2D costLabel;
    private Button2 closeButton;
    private Paint textPaint;
    /**
     * show sets STATE_IDLE, initResources moves through STATE_INITED to STATE_RELEASED once
     * loading is done, and draw shows the content only in STATE_RELEASED.
     */
    private byte state;
    private final static byte STATE_IDLE=0x0;
    private final static byte STATE_INITED=0x1;
    private final static byte STATE_RELEASED=-1;

    /**
     * Holds the id of the selected stage, not its array position.
     */
    int selectedIndex;
    private StageSelectMenu(Context parent) {
        super(parent);
        instance=this;
        textPaint=Tools.createPaint(Paint.Style.FILL, 15.0F);
        textPaint.setFakeBoldText(true);
    }
    /**
     * Single shared menu, set in the constructor and cleared by close or release; the listeners
     * and callbacks use it directly.
     */
    static StageSelectMenu instance;

    /**
     * Reuses the existing menu if there is one. Resetting state to STATE_IDLE makes the next draw
     * reload resources and rebuild the list for the new stages.
     */
    public static StageSelectMenu show(Context context,CopyMap[] stages,int stageId){
        if(instance==null) {
            instance = new StageSelectMenu(context);
        }
        instance.state=STATE_IDLE;
        instance.setStages(stages,stageId);
        instance.setRemoved(false);
        instance.setVisible(true);
        return instance;
    }
    /**
     * A null array keeps the previous stages. If the requested id names a locked stage, the last
     * open stage is selected: ids 1 to 5 with 1 to 3 open and stageId 5 give selectedIndex 3. An
     * id not in the array is kept as is, so no cell is highlighted.
     */
    private void setStages(CopyMap[] stages,int stageId) {
        if(stages==null)return;
        this.stages=stages;
        selectedIndex=stageId;
        boolean find=false;
        for(int i=0;i<stages.length;i++)
        {
            if(stageId==stages[i].getId()&&!stages[i].tryUnlock()){
                find=true;
                break;
            }
        }
        // the requested stage is locked: select the last open one instead
        if(find) {
            for (int i = stages.length - 1; i >= 0; i--) {
                if (stages[i].tryUnlock()) {
                    selectedIndex = stages[i].getId();
                    return;
                }
            }
        }
    }

    public static StageSelectMenu getInstance(){
        return instance;
    }

    /**
     * Clears draw groups and textures under both the layer id and its negation.
     */
    public static void release(){
        if(instance!=null) {
            instance.recycle();
        }
        instance=null;
        App.getInstance().getGameView().clearGroup(getLayerId());
        App.getInstance().getGameView().clearGroup(-getLayerId());
        App.getInstance().getGameView().releaseTextures(getLayerId());
        App.getInstance().getGameView().releaseTextures(-getLayerId());
    }

    static int getLayerId(){
        return 1017;
    }
    private void initResources() {
        if(this.menuBg ==null) {
            // The background is loaded even outside STATE_IDLE because draw paints it every frame.
            this.menuBg =ResourcePool.getTexture("/ui/menu_bg39.png",getLayerId());
        }
        if(this.state<0||this.state!=STATE_IDLE)return;
        int posx=(GlDrawer.getViewWidth()-menuBg.getWidth())/2;
        int posy=(GlDrawer.getViewHeight()-menuBg.getHeight())/2;
        // Position and size must be set before initStageList, which places the list from getX,
        // getY and getWidth2.
        instance.setPosition(posx, posy);
        instance.setSize(menuBg.getWidth(),menuBg.getHeight());

        this.state=STATE_INITED;
        this.btnNormal=ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId());
        this.btnPressed=ResourcePool.getTexture("/btn/menu_btn01press.png", getLayerId());
        this.btnNormalScaled=ResourcePool.getTexture("/btn/menu_btn01.png", getLayerId(),true);
        this.btnPressedScaled=ResourcePool.getTexture("/btn/menu_btn01press.png", getLayerId(),true);
        this.closeBtnNormal=ResourcePool.getTexture("/btn/menu_close.png", getLayerId());
        this.closeBtnPressed=ResourcePool.getTexture("/btn/menu_closepress.png", getLayerId());
        this.titleImage=ResourcePool.getTexture("/ui/menu_tt_10.png",getLayerId());
        this.headerIcon=ResourcePool.getTexture("/ui/menu_icon_tl.png",getLayerId());
        this.dataBg=ResourcePool.getTexture("/ui/menu_databg.png",getLayerId());
        // Cell backgrounds, the selector and lockedIcon must exist before initStageList, since
        // StageCell sizes itself from cellBg and the selector, and locked stages use lockedIcon.
        cellBg=ResourcePool.getTexture("/ui/menu_bg14b.png",getLayerId());
        cellBgSelected=ResourcePool.getTexture("/ui/menu_bg14new02.png",getLayerId());
        cellBgFocused=ResourcePool.getTexture("/ui/menu_bg14fnew02.png",getLayerId());
        this.selector =new HelpButton(instance.getContext());
        this.selector.setImage(cellBgFocused);
        this.selector.setEnabled(true);
        this.lockedIcon=ResourcePool.getTexture("/ui/menu_stg_locked.png",getLayerId());
        this.starEmpty=ResourcePool.getTexture("/ui/menu_stg_star02.png",getLayerId());
        this.starFull=ResourcePool.getTexture("/ui/menu_stg_star.png",getLayerId());
        this.newIcon=ResourcePool.getTexture("/ui/menu_stg_new.png",getLayerId());
        instance.initStageList();
        this.closeButton=new Button2(instance.getContext());
        this.closeButton.setText("");
        this.closeButton.setFocusBackground(closeBtnPressed);
        this.closeButton.setNormalBackground(closeBtnNormal);
        this.closeButton.setClickListener(new MenuCloseListener(this));
        this.state=STATE_RELEASED;
    }

    private void initStageList() {
        if(stages==null)return;
        // A new list and new cells are created each time resources are loaded.
        scrollList=new ItemList(this.getContext());

        stageIcons=new Texture2D[stages.length];
        cells=new StageCell[stages.length];
        int selectedPos=-1;
        for(int i=0;i<stageIcons.length;i++){
            if(stages[i].tryUnlock())
            {
                stageIcons[i]=CopyMap.getHeadSprite(stages[i].getId(), StageSelectMenu.getLayerId());
            }else{
                stageIcons[i]=lockedIcon;
            }
            cells[i]=new StageCell(this,this.getContext(),stages[i],i);
            this.scrollList.addChild(cells[i]);
            if(selectedIndex==stages[i].getId()){
                selectedPos=i;
            }
        }
        this.scrollList.setPosition(getX()+4, getY()+40);
        this.scrollList.setSize(getWidth2()-8, -1);
        this.scrollList.setOrientation(1);
        // Scrolls so the selected stage is the third visible cell. selectedPos 5 gives an offset
        // of 3 cell widths plus spacings, while positions 0 and 1, or no match at -1, keep offset
        // 0. cells[0] requires at least one stage.
        int offsetPos=selectedPos-2>=0?(selectedPos-2):0;
        this.scrollList.setOffset(offsetPos * (this.cells[0].getWidth() + scrollList.getSpacing()));
    }

    @Override
    public void draw(GL10 gl) {
        if(!this.isShown())return;
        // Does its loading only on the first draw after show; later calls only check the
        // background.
        initResources();
        if(this.menuBg !=null) {
            this.menuBg.draw(gl,getX(), getY(),0x14);
        }
        if(state==STATE_RELEASED) {
            final int MARGIN = 15;
            int pos = getX() + MARGIN;
            int posy =getY()+5;
            this.titleImage.draw(gl,pos, posy, 20);
            pos += (titleImage.getWidth() + MARGIN);
            headerIcon.draw(gl,pos, posy+2, 20);
            pos += (headerIcon.getWidth()+1);
            if (staminaLabel == null) {
                textPaint.setColor(0xffffffff);
                staminaLabel = GlDrawer.createText("当前体力", textPaint,getLayerId());
            }
            staminaLabel.draw(gl,pos, posy+5, 20);

            pos += Tools.measureText(textPaint, "当前体力")+15;
            posy = getY()+5;
            this.dataBg.draw(gl,pos,posy,20);
            int dataOffsetx=pos+this.dataBg.getWidth()/2;
            int datRowHeight=this.dataBg.getHeight()/2+posy;
            textPaint.setColor(0xffffff00);
            // Shows the current energy over GameData.energyLimit inside the data box.
            GlDrawer.getInstance(gl).drawText5(gl,""+GameData.getInstance().getEnergy()+"/"+GameData.energyLimit,dataOffsetx,datRowHeight,3,textPaint);
            posy+=5;
            pos=this.closeButton.getX()-15;
            if(costLabel==null){
                textPaint.setColor(0xffffffff);
                costLabel = GlDrawer.createText("进入副本开始战斗消耗5点体力", textPaint,getLayerId());
            }
            costLabel.draw(gl,pos, posy, 24);
            if(this.scrollList !=null) {
                // While teaching feature 37 is at a ready step, dragging the list is turned off.
                if(TeachGuide.getInstance()!=null&&TeachGuide.getInstance().featureId==37&&TeachGuide.getInstance().isStepReady()){
                    this.scrollList.setEnableDrag(false);
                }
                this.scrollList.draw(gl);
            }
            if(this.menuBg !=null) {
                this.closeButton.setPosition(getX() + menuBg.getWidth() - closeButton.getWidth2(), getY());
                this.closeButton.draw(gl);
            }
        }
    }

    ItemList scrollList;
    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        if (this.isShown()) {
            // Touches are consumed but ignored while a stage is being entered; the close button is
            // tested before the list.
            if(entering)return true;
            if (this.closeButton != null && closeButton.onTouchEvent2(event)) {
                return true;
            } else if (this.scrollList != null && this.scrollList.onTouchEvent2(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
        entering=false;
        // Calls markReceived on each stage that reports isReceived.
        for(int i=0;this.stages!=null&&i<this.stages.length;i++){
            if(this.stages[i].isReceived()){
                this.stages[i].markReceived();
            }
        }
        FunctionMenu.sceneId=getGravity();
        instance.setRemoved(true);
        this.recycle();
        // Clearing instance means the next show builds a fresh menu.
        instance=null;
        TeachGuide.checkStep(1,17);
    }
}
