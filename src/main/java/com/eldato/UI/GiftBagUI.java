/*
 * Singleton gift-claim dialog with two modes: mode 69 shows a code input and mode 70 shows a
 * rank-based description. show() resets state to 0, so the next draw() builds the widgets through
 * initViews(), which sets state to 1. A claim calls requestGift(), which sets requesting;
 * GiftHttpListener later stores giftData and sets pendingResult, and the next drawn frame shows
 * the message, updates goods and closes. Textures and groups are keyed by getBaseId() and its
 * negative, and are freed in recycle() and release().
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;
import com.eldato.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class GiftBagUI extends Widget
{
	GLEditText codeInput; //领取码输入框
	private Texture2D bgImage; //背景框
	private Texture2D btnNormal; //领取按钮背景
	private Texture2D btnPressed; //领取按钮按下状态背景
	/**
	 * Scaled claim-button textures, loaded with the extra true flag; they replace the normal ones
	 * when mode is not 69 and the beta gift is unavailable or has been claimed five or more times.
	 */
	private Texture2D btnNormalScaled = null;
	private Texture2D btnPressedScaled = null;
	static int mode; //功能模式
	private Texture2D closeNormal; //关闭按钮背景
	private Texture2D closePressed; //关闭按钮按下状态背景
	private Button2 claimButton; //领取按钮
	private TextLabel detailButton; //详见论坛按钮
	private Button2 closeButton; //关闭按钮
	private Paint paint;
	/**
	 * 0 means the widgets are not laid out yet, so draw() calls initViews(); 1 means laid out and
	 * drawn. show() resets it to 0.
	 */
	private byte state;
	private TextLabel codeLabel;
	private Texture2D menuBg;
	private TextLayout descView;
	/**
	 * Set by show() and cleared by release(); close() dereferences it, so it must be non-null when
	 * close() runs.
	 */
	private static GiftBagUI sInstance;
	static final String TAG = GiftBagUI.class.getSimpleName() + " ";

	/**
	 * Set by GiftTouchListener on ACTION_DOWN over the detail label; cleared on ACTION_UP or by
	 * any touch that no child consumes.
	 */
	boolean touchDown;
	/**
	 * True from requestGift() until GiftHttpListener finishes onText; while it is true every touch
	 * is swallowed.
	 */
	boolean requesting;
	boolean pendingResult;//是否有待处理的领取结果
	/**
	 * Raw response text, parsed as a JSONArray in draw() when pendingResult is handled.
	 */
	String giftData;

	private GiftBagUI(Context context) {
		super(context);
	}

	/**
	 * Reuses an existing instance, so the context passed by later calls is ignored; setting state
	 * to 0 makes the next draw() run initViews() again, which only creates widgets that are still
	 * null.
	 */
	public static GiftBagUI show(Context context, int giftMode) {
		if (sInstance == null){
			sInstance = new GiftBagUI(context);
		}
		mode = giftMode;
		sInstance.setRemoved(false);
		sInstance.setVisible(true);
		sInstance.state = 0;
		return sInstance;
	}

	/**
	 * Payload is a short command code followed by writeUTF strings: the session key, then for act
	 * 69 the referral. Any act other than 69 or 70 sends nothing.
	 */
	void requestGift(int act, String referral)
	{
		try {
			requesting = true;
			if (act == 69) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeShort(513);
				// writeUTF cannot take null, hence the fallback to an empty string when there is
				// no session key.
				out.writeUTF(GameData.sessionKey!=null?GameData.sessionKey:"");
				out.writeUTF(referral);
				String flag = "发送领取推广礼包: act： 513 推广渠道编号："+referral;
				DebugLog.logCall(TAG, "sendGetGift", flag);
				NetManager.send(513, baos.toByteArray(), new GiftHttpListener(this), flag, true, false, 0);
			} else if (act == 70) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(baos);
				out.writeShort(2652);
				out.writeUTF(GameData.sessionKey!=null?GameData.sessionKey:"");
				String flag = "发送获取封测礼包";
				DebugLog.logCall(TAG, "sendGetGift", flag);
				NetManager.send(2652, baos.toByteArray(), new GiftHttpListener(this), flag, true, false, 0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static GiftBagUI getInstance()
	{
		return sInstance;
	}
	/**
	 * Group and texture id derived from mode; for example, mode 69 gives 1069 and mode 70 gives
	 * 1070.
	 */
	public static int getBaseId(){
		return 1000+mode;
	}
	/**
	 * Clears view groups and textures for both +getBaseId() and -getBaseId(), then drops the
	 * singleton so the next show() constructs a new dialog.
	 */
	public static void release() {
		App.getInstance().getGameView().clearGroup(getBaseId());
		App.getInstance().getGameView().clearGroup(-getBaseId());
		App.getInstance().getGameView().releaseTextures(getBaseId());
		App.getInstance().getGameView().releaseTextures(-getBaseId());
		if (sInstance != null) {
			sInstance = null;
		}
	}
	/**
	 * Loads textures into group getBaseId(), centres the dialog using the background size, and
	 * creates only still-null widgets at offsets from getX()/getY(); it ends in state 1 so it runs
	 * once per show().
	 */
	private void initViews(){

			paint 				= Tools.createDefaultPaint();
			paint.setAntiAlias(true);
			paint.setFakeBoldText(true);
			paint.setColor(Color.WHITE);
			btnNormal = ResourcePool.getTexture("btn/menu_btn01.png",getBaseId());
			btnPressed 			= ResourcePool.getTexture("btn/menu_btn01press.png",getBaseId());
			btnNormalScaled = ResourcePool.getTexture("btn/menu_btn01.png", getBaseId(), true);
			btnPressedScaled = ResourcePool.getTexture("btn/menu_btn01press.png", getBaseId(), true);
			closeNormal 			= ResourcePool.getTexture("btn/menu_close.png",getBaseId());
			closePressed 			= ResourcePool.getTexture("btn/menu_closepress.png",getBaseId());
			bgImage 				= ResourcePool.getTexture("ui/lbbg01.png",getBaseId());
			menuBg = ResourcePool.getTexture("ui/menu_bg04.png",getBaseId());

			// Without the background texture, size and position stay unset and draw() skips the
			// body because bgImage is null.
			if (bgImage != null){
				setSize(bgImage.getWidth(),bgImage.getHeight());
				setPosition((GlDrawer.getViewWidth() -bgImage.getWidth()) / 2, (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2);
			}
			if(claimButton == null){
				claimButton = CommonUtils.createLabelAt(
						getContext(), claimButton, "领取", btnNormal, btnPressed);
				// Centres the button horizontally; for example, a 400-wide dialog at x=100 with a
				// 120-wide button gives 100+200-60 = 240.
				claimButton.setPosition(getX()+getWidth2()/2 - btnNormal.getWidth()/2, getY()+200);
				if(mode != 69){//封测礼包
					// The fixed limit of 5 here only changes the button look; GiftClaimListener
					// checks claims against the rank-based prize instead.
					if(!GameData.getInstance().betaGiftAvailable || GameData.getInstance().betaGiftClaimCount>=5){
						claimButton.setFocusBackground(btnPressedScaled);
						claimButton.setNormalBackground(btnNormalScaled);
					}
				}
				claimButton.setClickListener(new GiftClaimListener(this));
				// Nested under the claim-button check, so the detail label is built only together
				// with the claim button, and it starts hidden.
				if(detailButton == null){
					detailButton = new TextLabel(getContext());
					detailButton.setVisible(false);
					detailButton.setTextColor(0xFF18A1E9);
					detailButton.setUnderline(true, 0xFF18A1E9);
					// Its width is measured with the paint size in effect here, before the
					// setTextSize(15) below.
					detailButton.setWidth(Tools.measureText(paint, "详见论坛"));
					detailButton.setText("详见论坛", paint);
					// Placed 10 px to the right of the claim button and centred vertically on it.
					detailButton.setPosition(claimButton.getX()+claimButton.getWidth2()+10, claimButton.getY()+claimButton.getHeight2()/2-detailButton.getHeight2()/2);
					detailButton.setTouchListener(new GiftTouchListener(this));
					paint.setTextSize(15);
				}
			}
			if(mode == 69){
				if(codeInput == null){
					codeInput = new GLEditText(getContext());
					codeInput.setBackground(menuBg);
					codeInput.setHint("请输入领奖码");
					codeInput.setHintColor(Color.GRAY);
					codeInput.setPosition(getX()+156, getY()+140);
				}
				if(codeLabel == null){
					codeLabel = new TextLabel(getContext());
					codeLabel.setWidth(170);
					// Sits above the input: 135 px, minus two font heights, minus 8 px below the
					// dialog top.
					codeLabel.setPosition(getX()+156, getY()+135-(Tools.getFontHeight(paint)*2)-8);
					paint.setColor(Color.WHITE);
					codeLabel.setTextColor(Color.WHITE);
					paint.setTextSize(15);
					codeLabel.setText("请输入领奖码：", paint);
				}
			}else if(mode == 70){
				if(descView == null){
					paint.setTextSize(15);
					descView 			= new TextLayout(getContext(), paint,GiftBagUI.getBaseId());
					descView.setSize(178, Tools.getFontHeight(paint)*7+10);
					descView.setPosition2(getX()+130, getY()+60);
					// Prize count from the beta arena rank: 1-100 gives 5, 101-200 gives 3,
					// 201-500 gives 1, anything else gives 0; for example, rank 150 gives 3.
					// GiftClaimListener uses the same table.
					int prize=0;
					if(GameData.getInstance().betaArenaRank>0){
						if(GameData.getInstance().betaArenaRank<=100){
							prize = 5;
						}else if(GameData.getInstance().betaArenaRank<=200){
							prize = 3;
						}else if(GameData.getInstance().betaArenaRank<=500){
							prize = 1;
						}
					}
					// Only ranks 1-500 add text, so any other rank leaves the description empty.
					if(GameData.getInstance().betaArenaRank>0 && GameData.getInstance().betaArenaRank<=500){
						descView.addText("尊贵的<0xff9afc00>"+GameData.getInstance().roles[GameData.roleIndex].name+"</>仙友:|       恭喜您在封测期间竞技场荣获第 <0xff9afc00>"+GameData.getInstance().betaArenaRank+"</> 名，特此奖励您<0xff9afc00>"+prize+"</>个礼包！<0xffff0000> (每日限领取一个,领完为止)</>", "|", Color.WHITE);
					}
				}
			}

		// Pinned to the top-right corner: x is the left edge plus the dialog width minus the close
		// texture width.
		if (closeButton == null) {
			closeButton = CommonUtils.createLabelAt(getContext(), closeButton,
					"",  closeNormal,
					closePressed);
			closeButton.setPosition(getX()+getWidth2() - closeNormal.getWidth(), getY());
			closeButton.setClickListener(new GiftCloseListener(this));
		}
		state = 1;
	}
	/**
	 * The body draws only once state is 1 and the background exists. A claim result is finished
	 * here, not in the network callback, and the dialog then closes.
	 */
	@Override
	public void draw(GL10 gl) {
		if(isShown()){
			if(state==0){
				initViews();
			}
			if (state == 1 && bgImage != null){
				bgImage.draw(gl,getX(),getY(),20);

				if (claimButton != null){
					claimButton.draw(gl);
				}

				if(pendingResult){
					if(mode == 69) {
						// The wording depends on whether FunctionMenu.getFunctionSubIds(2) is
						// non-null.
						if(FunctionMenu.getInstance().getFunctionSubIds(2) != null)
							DialogUtil.showMessage("领取礼包", "领取成功，待背包开启后前往查看", null);
						else
							DialogUtil.showMessage("领取礼包", "恭喜您领取礼包成功，请到背包查看", null);
						if(giftData!=null){
							DebugLog.logVerbose("领取礼包", "推广礼包数据： "+giftData);
							try {
								// A parse failure closes the dialog from the catch block; on
								// success, control falls through to the close below.
								GoodsItem.updateGoods(513, 1, new JSONArray(giftData));
							} catch (Exception e) {
								pendingResult = false;
								close();
								e.printStackTrace();
							}
						}
					}else{
						if(FunctionMenu.getInstance().getFunctionSubIds(2) != null)
							DialogUtil.showMessage("领取礼包", "领取成功，待背包开启后前往查看", null);
						else
							DialogUtil.showMessage("领取礼包", "恭喜您领取礼包成功，请到背包查看", null);
						pendingResult = false;
						if(giftData!=null){
							DebugLog.logVerbose("领取礼包", "推广礼包数据： "+giftData);
							try {
								// The flag and counter change before the JSON is parsed, so they
								// stay changed even if parsing throws.
								if(GameData.getInstance().betaGiftAvailable){
									GameData.getInstance().betaGiftAvailable = false;
									GameData.getInstance().betaGiftClaimCount++;
								}
								GoodsItem.updateGoods(2652, 1, new JSONArray(giftData));
							} catch (Exception e) {
								pendingResult = false;
								close();
								e.printStackTrace();
							}
						}
					}
					// Cleared so the result is handled only once; close() runs only if this is
					// still the live singleton, because the catch path may already have released
					// it.
					pendingResult = false;
					if (sInstance == this) {
						close();
					}
				}
				if (closeButton!=null)
					closeButton.draw(gl);

				if(mode == 69){
					if ("006".equals(App.channelId)) {
						int cx = getX() + 156;
						int cy = getY() + 132;
						paint.setColor(Color.WHITE);
						GlDrawer.getInstance(gl).drawText5(gl, "输入", cx, cy, 36, paint);
						// Each part moves cx along by the measured width of the part before it, so
						// the three pieces join up.
						cx += (Tools.measureText(paint, "输入"));
						paint.setColor(Color.RED);
						GlDrawer.getInstance(gl).drawText5(gl, "wdj", cx, cy, 36, paint);
						cx += (Tools.measureText(paint, "wdj"));
						paint.setColor(Color.WHITE);
						GlDrawer.getInstance(gl).drawText5(gl, "可领取至尊礼包", cx, cy, 36, paint);
					}
					if(codeInput != null){
						codeInput.draw(gl);
					}
					if(codeLabel!=null)
						codeLabel.draw(gl);
				}else if(mode == 70){
					if(descView!=null){
						descView.drawPart(gl, 0);
					}
				}
			}
		}
	}
	/**
	 * While shown, returns true for every event, so touches never reach anything behind the
	 * dialog. While a request is in flight or a result is waiting for draw(), children get
	 * nothing; otherwise the input, claim, close and detail widgets are tried in that order and
	 * the first one to consume the event wins.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		boolean handled = false;
		if (isShown()){
			if (requesting){

					handled = true;
			}else if (pendingResult) {

					handled = true;
			}else {
				if (state == 1){
					if(codeInput != null && codeInput.isShown() && codeInput.onTouchEvent2(event) ){
							return true;
					}
					if (claimButton != null && claimButton.isShown() && claimButton.onTouchEvent2(event) ){
							return true;
					}
					if (closeButton!=null && closeButton.isShown() && closeButton.onTouchEvent2(event)){
							return true;
					}
					if (detailButton!=null && detailButton.isShown() && detailButton.onTouchEvent2(event)){
							return true;
					}
					// A touch that no child consumes resets the detail label's press flag.
					if (touchDown){

							touchDown = false;

					}
				}
				handled = true;
			}
		}
		return handled;
	}
	/**
	 * Clears the same groups and textures as release(), then calls release(), which clears them
	 * again and nulls the singleton.
	 */
	@Override
	public void recycle() {
		App.getInstance().getGameView().clearGroup(getBaseId());
		App.getInstance().getGameView().clearGroup(-getBaseId());
		App.getInstance().getGameView().releaseTextures(getBaseId());
		App.getInstance().getGameView().releaseTextures(-getBaseId());
		release();
	}
	@Override
	public void close() {
		sInstance.setRemoved(true);
		FunctionMenu.sceneId = getGravity();
		recycle();
	}
}
