/*
 * Builds and draws a multi-lane race on top of RaceTrack. The constructor places each lane row and
 * its sprite. loadTextures, called per frame, loads the tip background, item animations and sounds
 * once, then draws every lane in index order. Item rows are read from a tab-separated table and
 * handed to the lane named by each item's owner. drawItemInfo lets only one lane at a time show a
 * tip bubble, claimed through selectedIndex, which RaceRow resets to -1 when the effect ends.
 */
package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.UI.TextLabel;
import com.eldato.util.SoundPlayer2;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class RaceView extends RaceTrack{
	private static final String TAG = RaceView.class.getSimpleName()+" ";
	/**
	 * Tip strings indexed first by the item's 1-based number minus one, then by row type 4 or 5.
	 */
	private String [][] texts;
	private TextLabel panel;
	private Paint paint;
	/**
	 * Per-lane quad data taken from each main sprite. Entries 2 and 3 offset the tip bubble.
	 */
	private short [][] xy;
	private boolean [] IsVisible;
	private String goodItemName;
	private String badItemName;
	private String forceMusicName;
	private int []itemIndexes;
	private boolean firstDraw = true;
	/**
	 * Lane that currently owns the tip bubble, or -1 when it is free.
	 */
	int selectedIndex = -1;
	public static int STATE_UNLOADED = 0;
	public static int STATE_LOADED = 1;
	private int state = STATE_UNLOADED;
	int []soundIds;
	SoundPlayer2 soundPlayer;
    public int width;
    public int height;
    /**跑道间隔*/
    public int itemSpacing;
    private int itemOffset;
    /**
     * Static, so the background is shared by all instances and replaced by each load.
     */
    private static Texture2D sprite;
    public void drawItemInfo(GL10 gl ,int lane,int rowtype) {
    	// This block redraws the bubble for the lane that already holds it. The block below lets a
    	// lane claim the bubble when it is free. At most one block runs per call, because this one
    	// never sets selectedIndex to -1.
    	if (firstDraw == false && selectedIndex == lane) {
    		firstDraw = false;
    		selectedIndex = lane;
    		if (panel != null) {
    			int maxTextWidth = sprite.getWidth()-20;
    			int textWidth = Tools.measureText(paint, texts[itemIndexes[lane]-1][rowtype]);
    			float j;
    			// Text too wide for the background is drawn at full bubble size; otherwise the
    			// bubble shrinks to fit the text. For example, a 200x100 background with 100-pixel
    			// text at size 15 gives k 0.6 and j 0.55.
    			if(textWidth>=maxTextWidth){
    				int w = sprite.getWidth();
	    			int h = sprite.getHeight();
	    			int x = lanes[lane].intPosition + itemOffset;
					sprite.drawPart(gl ,
							0  ,0 ,
							w,h,  
							0,  
							xy[lane][2]/2 + x, 
							lanes[lane].yPos-xy[lane][3],
							36, 
							150, 1.0, 1.0);
					j = 0.0F;
    			}else{
    				float k = (float) (((textWidth)+20.0) / (float)(sprite.getWidth())); 
    				j = (float)((paint.getTextSize()+40.0)/(float)(sprite.getHeight()));
	    			int w = sprite.getWidth();
	    			int h = sprite.getHeight();
	    			int x = lanes[lane].intPosition + itemOffset;
	    			sprite.drawPart(gl,
							0,0,
							w, h,
							0,
							xy[lane][2]/2 + x, 
							lanes[lane].yPos-xy[lane][3], 
							36,
							150,
							k, j);	
    			}
				if (itemIndexes != null) {
					if(textWidth>=maxTextWidth){
						CommonUtils.drawText(panel, texts[itemIndexes[lane]-1][rowtype],  
							lanes[lane].intPosition + itemOffset + xy[lane][2]/2+10,
							lanes[lane].yPos-xy[lane][3] -sprite.getHeight() +10, 
							127, 0xff3d333b, 0, false,true,
							paint);
					}else{
						CommonUtils.drawText(panel, texts[itemIndexes[lane]-1][rowtype],  					
						lanes[lane].intPosition + itemOffset + xy[lane][2]/2+10,
						(int)(lanes[lane].yPos-xy[lane][3] - sprite.getHeight() *j +10),
						127, 0xff3d333b, 0, false,true,
						paint);
					}
					panel.draw(gl);			
				}
	    	}
		}
    	// A free bubble is claimed by the calling lane, which then keeps it through the block
    	// above.
    	if (selectedIndex == -1 ) {
    		firstDraw = false;
    		selectedIndex = lane;
    		if (panel != null) {
    			int maxTextWidth = sprite.getWidth()-20;
    			int textWidth = Tools.measureText(paint, texts[itemIndexes[lane]-1][rowtype]);
    			float j;
    			if(textWidth>=maxTextWidth){
    				int w = sprite.getWidth();
	    			int h = sprite.getHeight();
	    			int x = lanes[lane].intPosition + itemOffset;
					sprite.drawPart(gl ,
							0  ,0 ,
							w,h,  
							0,  
							xy[lane][2]/2 + x, 
							lanes[lane].yPos-xy[lane][3],
							36, 
							150, 1.0, 1.0);
					j = 0.0F;
    			}else{
    				float k = (float) (((textWidth)+20.0) / (float)(sprite.getWidth())); 
    				j = (float)((paint.getTextSize()+40.0)/(float)(sprite.getHeight()));
	    			int w = sprite.getWidth();
	    			int h = sprite.getHeight();
	    			int x = lanes[lane].intPosition + itemOffset;
	    			sprite.drawPart(gl,
							0,0,
							w, h,
							0,
							xy[lane][2]/2 + x, 
							lanes[lane].yPos-xy[lane][3], 
							36,
							150,
							k, j);
    			}
    			if (itemIndexes != null) {    
    				if(textWidth>=maxTextWidth){
						CommonUtils.drawText(panel, texts[itemIndexes[lane]-1][rowtype],   
							lanes[lane].intPosition + itemOffset + xy[lane][2]/2+10,
							lanes[lane].yPos-xy[lane][3] - sprite.getHeight() + 10, 
							127, 0xff3d333b, 0, false,true,
							paint);
					}else{
						CommonUtils.drawText(panel, texts[itemIndexes[lane]-1][rowtype],  					
						lanes[lane].intPosition + itemOffset + xy[lane][2]/2+10,
						(int)(lanes[lane].yPos-xy[lane][3]- j *sprite.getHeight() +10),
						127, 0xff3d333b, 0, false,true,
						paint);
					}
    				panel.draw(gl);
    			}
    		}    		
		}
    }
	public static int getResourceId() {
		return 1022;
	}
	/**
	 * Returns a new array with s appended, or an array holding only s when ss is null. A null s
	 * yields null.
	 */
	private SpriteAnimation [] appendSprite(SpriteAnimation []ss,SpriteAnimation s) {
		SpriteAnimation []newArr = null;
		if (s != null) {
			if (ss == null) {
				newArr = new SpriteAnimation[]{s};
			}else{
				newArr = new SpriteAnimation[ss.length+1];
				System.arraycopy(ss, 0, newArr, 0, ss.length);
				newArr[newArr.length-1] = s;
			}
		}
		return newArr;
	}
	private void loadBackground() {
		sprite = ResourcePool.getTexture("/ui/menu_bg83.png", getResourceId());
	}
	private void loadRaceData2() {
		// Item rows lie between "item:" and "end" in this text, and settings lie between "conf:"
		// and "confEnd".
		String text = Tools.readTextResource("/data/rac.txt");
		String [][] table = null;
		if (text != null) {
			String itemSectionName = "item:";
			String tableSectionName = "end";
			table = Tools.parseStringTable(text, itemSectionName,
					tableSectionName, null, "\t");
		}
		if (table != null) {
			SpriteAnimation [][]ma = new SpriteAnimation[lanes.length][];
			//记住index
			int [][]iv = new int[lanes.length][];
			for (int i = 0; i < maxItem; i++) {
				SpriteAnimation anim = new SpriteAnimation();
				// Column 4 of the item's table row names the animation file under /pub/.
				anim.loadData("/pub/" + table[itemIndices[i]][4] , "pics", getResourceId());

				for (int x = 0; x < ma.length; x++) {
					// itemOwners is 1-based, and an item whose owner matches no lane gets no
					// sprite. iv keeps each item index i in step with its sprite, and RaceRow uses
					// it to look up itemPositions.
					if (x == itemOwners[i]-1) {
						ma[x] = appendSprite(ma[x],anim);
						iv[x]  = Tools.appendInt(iv[x], i);//目前只是根据owner来区分
						break;
					}
				}
			}
			DebugLog.logInts(TAG,"loadRaceData",itemOwners,"道具出现的位置itemrolearr");
			for (int i = 0; i < lanes.length; i++) {				
				if (ma != null) {	
					if (ma[i] != null) {
						lanes[i].setItemSprites(ma[i]);
						lanes[i].setItemIndexes(iv[i]);
					}
				}
			}
		}
		
		String configText = "";
		if (text != null) {
			configText = Tools.substringBetween(text, "conf:", "confEnd");
		}
		goodItemName  = Tools.getValue(configText, "gooditem");
		badItemName   = Tools.getValue(configText, "baditem");
		forceMusicName   = Tools.getValue(configText, "forcemusic");
		// The sound order must match RaceRow: 0 for the speed boost, 1 for a good item, 2 for a
		// bad item.
		soundPlayer = new SoundPlayer2(3);
		soundIds = new int[3];
		soundIds[0] = soundPlayer.load("/music/" + forceMusicName);
		soundIds[1] = soundPlayer.load("/music/" + goodItemName);
		soundIds[2] = soundPlayer.load("/music/" + badItemName);	

	}
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	public void setPanel(TextLabel panel) {
		this.panel  = panel;
	}
	public RaceView(int in[],byte mod,int width2,int height2, ResultCallback jc,SpriteAnimation [][] se,String [][]tt) {
		super(in,mod,jc);
		this.width = width2;
		this.height =height2;
		int centerY = height2 / 2;
		itemSpacing = height / 10;
		itemOffset = this.width / 4;
		for (int i = 0; i < lanes.length; i++) {
			// For example, height 480 gives centerY 240 and spacing 48, so the lanes sit at y 220,
			// 268 and 316.
			lanes[i].yPos = centerY + itemSpacing * i-20;
			lanes[i].setMainSprite(se[i][0]);
			lanes[i].setLane(i);
			// A finished row starts sliding from trackLength plus a quarter of the width.
			lanes[i].setSlideOffset(this.trackLength+itemOffset);
		}
		texts=tt;
		firstDraw =true;
		state =STATE_UNLOADED;
		xy = new short[se.length][];
		for (int k = 0; k < se.length; k++) {
			xy[k]=se[k][0].getQuads(0,2);
		}
		IsVisible=new boolean[maxItem];
		for (int k = 0; k < maxItem; k++) {
			IsVisible[k]=false;
		}
	}
	public void loadTextures(GL10 gl) {
		// Resources are loaded on the first call, which runs inside a GL draw. Later calls only
		// draw the lanes.
		if (state ==STATE_UNLOADED) {
			DebugLog.print("loadImage()&&loadRaceData();");
			loadBackground();
			loadRaceData2();
			state =STATE_LOADED;
		}
		for (int i = 0; i < lanes.length; i++) {			
			lanes[i].draw(gl);
		}	
	
	}
	public void setItemIndexes(int []a) {
		itemIndexes = a;
	}
	/**
	 * Gives anim as the side sprite to the lane numbered in[0]. Any later entries of in are
	 * ignored.
	 */
	public void setItemSprite(int []in,SpriteAnimation anim) {

		if (in != null) {
			for (int i = 0; i < lanes.length; i++) {
				if (in[0] ==i) {
					lanes[i].setSubSprite(anim);
				}
			}
		}
	}
	
}
