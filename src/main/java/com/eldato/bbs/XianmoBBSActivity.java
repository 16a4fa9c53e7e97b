/*
 * Shows the forum board list screen. onCreate builds the layout, sizes the top and bottom bars,
 * and starts BbsApi.loadForums with a MenuResultListener as callback. loadModules parses a forum
 * JSON reply, records the user id and news flag, keeps boards whose status is 1, appends a fixed
 * guide entry and binds the list to a ModuleListAdapter. The loading flag blocks clicks and menu
 * slides while a request is out, and an empty nickname sends the user to the nickname dialog
 * instead of the advice dialog. The dialog field holds the nickname dialog so that the home key,
 * onPause and onDestroy can dismiss it.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XianmoBBSActivity extends Activity implements View.OnClickListener {
	
	public final static String sessionTag = Tools.getBasePath();

	/**
	 * Static, so the decoded background is shared by every instance; onCreate decodes it only
	 * while both fields are still null.
	 */
	public static Bitmap backgroundBitmap;
	public static BitmapDrawable backgroundDrawable;

	private LinearLayout backLayout;
	private LinearLayout refreshLayout;

	private int screenWidth;
	private int screenHeight;

	SlidingMenuView slidingMenu;
	boolean clickLocked;
	MenuOpenListener slideOutTask;
	public String nickname="";
	private boolean hasNews;
	private TextView newsTextView;
	
	/**
	 * Raw Vector expected to hold Bitmaps; recycleBitmaps casts each element to Bitmap, recycles
	 * it and then drops the Vector.
	 */
	public Vector bitmapCache;
	
	LinearLayout topModuleLayout;
	LinearLayout popMenuLayout;
	LinearLayout bottomModuleLayout;
	boolean isBusy;

	public boolean isLargeScreen;

	/**
	 * Set to true whenever a forum or nickname request starts; while it is true, onClick and the
	 * menu-slide methods do nothing.
	 */
	public boolean loading;


	
	AlertDialog dialog;
	int dismissReason;
	
	ListView moduleListView;
	BaseAdapter moduleAdapter;

	ProgressBar progressBar;

	List moduleList;

	private Button closeButton;
	ImageView backImage;
	ImageView refreshImage;
	
	private Button adviceButton;
	


	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	

		DebugLog.logInfo("启动", "oncreat");	

		if (backgroundBitmap == null && backgroundDrawable == null) {
			backgroundBitmap = BitmapFactory.decodeResource(this.getResources(),
	                R.drawable.mbbbsbg05);
			backgroundDrawable = new BitmapDrawable(getResources(), backgroundBitmap);
		}
		
        setContentView(R.layout.layout_module);
        

        
        recycleBitmaps();
        
        int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		
		// Either dimension reaching its threshold is enough: 540x1280 counts as large, while
		// 480x800 does not.
		if(widthPixels>=720 || heightPixels>=1280){
			isLargeScreen = true;
		}else{
			isLargeScreen = false;
		}
        
        slidingMenu = (SlidingMenuView) findViewById(R.id.sliding_menu_view);
        slideOutTask = new MenuOpenListener(this);
        // moduleLoader must exist before loadForums is called below, and again in refreshModules
        // and loadModules, which pass it to BbsApi as the callback.
        moduleLoader = new MenuResultListener(this);
        

        initLayouts();
    	
        backLayout = (LinearLayout) findViewById(R.id.layout_back);
        refreshLayout = (LinearLayout) findViewById(R.id.layout_refresh);
        
        
        DebugLog.print("layout_back = "+backLayout +"  layout_refresh = "+refreshLayout);

        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.layout_moudle_list);
    	rootLayout.setBackgroundDrawable(backgroundDrawable);
    	
    	Bundle extras = getIntent().getExtras();

        BbsUtils.addActivity(this);
        
        // The animations are static, so they are loaded once per process; the first keeps its end
        // state (fill-after), so a scaled image stays scaled.
        if (imgScaleAnimation == null) {
        	imgScaleAnimation = AnimationUtils.loadAnimation(this,
        			R.anim.img_scale);
        	imgScaleAnimation.setFillAfter(true);
		}
        
        if (imgScaleBAnimation == null) {
    		imgScaleBAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.img_scale_b);
		}

        // The list starts empty; loadModules later replaces it with a new list.
        moduleList = new ArrayList();

		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		closeButton = (Button) findViewById(R.id.btn_close);
		closeButton.setOnClickListener(this);
		

		// The spinner is shown and loading is set before the request goes out, so taps are ignored
		// until the reply is handled.
		progressBar.setVisibility(View.VISIBLE);
		loading = true;
		BbsApi.loadForums(moduleLoader);
		loading = true;
		
		backImage = (ImageView) findViewById(R.id.img_back);
		refreshImage = (ImageView) findViewById(R.id.img_refresh);
		
		adviceButton = (Button) findViewById(R.id.btn_advice);
		adviceButton.getPaint().setTypeface(Tools.getFontTypeface());
		adviceButton.setTextSize(18);
		adviceButton.getPaint().setFakeBoldText(true);
		adviceButton.setOnClickListener(this);
		
		newsTextView = (TextView) findViewById(R.id.text_news);
		
		
	}
	
	private void initLayouts() {
		topModuleLayout = (LinearLayout) findViewById(R.id.module_top);
		// The bar is 64 px on a 480-wide design, scaled by BbsUtils.screenWidthRatio; with a ratio
		// of 1.5 the height is 96, and the int cast truncates fractions. setLayoutParams
		// re-applies the edited params so the new height takes effect.
		topModuleLayout.getLayoutParams().height = (int) (64 * BbsUtils.screenWidthRatio(this, 480));
		topModuleLayout.setLayoutParams(topModuleLayout.getLayoutParams());
		
		bottomModuleLayout = (LinearLayout) findViewById(R.id.module_bottom);
		bottomModuleLayout.getLayoutParams().height = (int) (64 * BbsUtils.screenWidthRatio(this, 480));
		bottomModuleLayout.setLayoutParams(bottomModuleLayout.getLayoutParams());
		
		
		screenWidth = getResources().getDisplayMetrics().widthPixels;   
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		
		popMenuLayout = (LinearLayout) findViewById(R.id.layout_pop_menu);
		// Tapping the pop-up menu layout triggers a reload through ReloadClickListener.
		popMenuLayout.setOnClickListener(new ReloadClickListener(this));
		
		bottomModuleLayout.setOnTouchListener(new ForumTouchListener(this));
		
	}

	/**
	 * A null or empty reply returns at once, leaving the current list and news label as they are.
	 * The org.json opt calls do not throw, so a JSONException can come only from parsing the reply
	 * text itself.
	 */
	final void loadModules(String result) throws JSONException {
		if (result == null || "".equals(result)) {
			return;
		}
		JSONObject jsonObject = new JSONObject(result);				
		result = jsonObject.optString("code");
		JSONArray sites = jsonObject.optJSONArray("forum");
		
		
		int uid = jsonObject.optInt("uid");
		// userId is static, so the last parsed uid is shared by all instances and passed on by
		// publishHistory.
		userId = uid;
		
		int isNews = jsonObject.optInt("isNews");
		// Only a value of 1 turns the news flag on; a missing key reads as 0 and turns it off.
		hasNews = isNews==1?true:false;
		if(newsTextView != null){
			if(hasNews){
				String news = "消息中心(新)";
				SpannableStringBuilder sb = new SpannableStringBuilder(news);
				// The red span runs from index 4 to the string's length, 7, so it colours the
				// three characters after the first four: the bracketed marker.
				sb.setSpan(new ForegroundColorSpan(0xffff0000), 4, news.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				newsTextView.setText(sb);
			}else{
				String news = "消息中心";
				newsTextView.setText(news);
			}
		}
		
		
		// A fresh list on each call, so a refresh replaces the boards instead of adding
		// duplicates.
		moduleList = new ArrayList();
		for (int i = 0; sites != null && i < sites.length(); i++) {
			JSONObject site = sites.optJSONObject(i);
			if (site != null) {
				BoardInfo entity = new BoardInfo();
				entity.boardId = site.optInt("fid");
				entity.boardName = site.optString("name") == null ? ""
						: site.optString("name");
				entity.moderators = site.optString("moderators");
				if(entity.moderators != null){
					// Moderator names are comma-separated: "a,b" gives ["a","b"], while an empty
					// string gives one empty element.
					entity.moduleManagerArr = entity.moderators.split(",");
				}
				DebugLog.logVerbose("bbsmanager", "entity.moduleManagerArr = "+entity.moduleManagerArr);
				if(entity.moduleManagerArr != null){
					for(int j=0; j<entity.moduleManagerArr.length; j++){
						DebugLog.logVerbose("bbsmanager", entity.moduleManagerArr[j]);
					}
				}
				entity.pageCount = site.optInt("posts");
				entity.postCount = site.optInt("threads");
				entity.description = site.optString("description");
				entity.iconUrl = site.optString("icon");
				entity.status = site.optInt("status");
				entity.flag = site.optInt("todayposts");
				// Boards whose status is anything but 1 are skipped: a board with status 0 is
				// parsed but not shown.
				if (moduleList != null && entity.status == 1) {
					moduleList.add(entity);
				}
			}
		}
		
		// Fixed entry for the strategy guide, appended after the forum boards
		BoardInfo entity = new BoardInfo();
		entity.boardName = "攻略大全";
		entity.description = "仙魔九界OL权威资料库";

		
		entity.moderators = "着迷网";
		// The icon URL is derived by replacing "blanket.do" in the server URL with the image path;
		// if the server URL does not contain that text, it is used unchanged.
		entity.iconUrl = BbsApi.serverUrl.replace("blanket.do", "images/tt04.png");
		
		// Added after the filter loop, so the guide entry is always the last row and is present
		// even when the reply has no boards.
		moduleList.add(entity);

		// Each call builds a new adapter over the new list and attaches the item-click listener
		// again.
		setupModuleList();

        // With no nickname known yet, a nickname request goes out through the same listener, and
        // the spinner and loading lock stay on.
        if ("".equals(nickname) || nickname == null) {
	    	BbsApi.fetchNickname(GameData.account, GameData.sessionKey, moduleLoader);
	    	loading = true;
	    	if (progressBar!=null) {
	    		loading = true;
	    		progressBar.setVisibility(View.VISIBLE);
			}
		}
	}
	

	boolean pendingFlag;

	private void setupModuleList() {

		moduleListView = (ListView) findViewById(R.id.list_module);
		moduleAdapter = new ModuleListAdapter(this, moduleList,this);
		moduleListView.setAdapter(moduleAdapter);
		moduleListView.setOnItemClickListener(new ForumItemClickListener(this));
	}
	
	MenuResultListener moduleLoader;

	
	/**
	 * The editor is pre-filled with the saved adviceText and the cursor is placed at its end; both
	 * button listeners receive the EditText so they can read or keep its content.
	 */
	private void showAdviceDialog(){
		LayoutInflater factory = this.getLayoutInflater();
        final View view = factory.inflate(R.layout.dialog_post02_bbs,
                (ViewGroup) findViewById(R.id.dialog_post02_bbs));
        
        final EditText editContent = (EditText) view.findViewById(R.id.edit_content);
        
        if(!adviceText.equals("")){
        	editContent.setText(adviceText);
        	editContent.setSelection(adviceText.length());
        }
        
        
        AlertDialog dialog = new AlertDialog.Builder(XianmoBBSActivity.this)
		.setTitle("建议：")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(view)
		.setPositiveButton("提交",new SuggestionSubmitListener(this,editContent))
		.setNegativeButton("取消", new InputCancelListener(this, editContent))
		.show();
        
        
	}
	
	String adviceText = "";
	
	
	/**
	 * Messages posted to this handler are processed by BbsMessageHandler; refreshModules sends
	 * what = -3 when no nickname is set.
	 */
	Handler handler = new Handler(new BbsMessageHandler(this));
	public static Animation imgScaleAnimation;
    public static Animation imgScaleBAnimation;
	
	
	private static int userId = 0;
	/**
	 * A refresh reloads the forums only when a nickname exists; otherwise it hands off to the
	 * handler instead of the network.
	 */
	private void refreshModules() {	
        
        
        if (!"".equals(nickname) ) {
        	BbsApi.loadForums(moduleLoader);
        	if (progressBar!=null) {
        		loading = true;
        		progressBar.setVisibility(View.VISIBLE);
        	}
        	
        	
		} else {
			Message msg = new Message();
			msg.what = -3;
			if (handler != null) {
	        	handler.sendMessage(msg);
			}
		}
	}

	
	/**
	 * Removes bitmaps from the front until the Vector is empty, recycling each non-null one, then
	 * sets the field to null, so later code must create a new Vector before adding to it.
	 */
	final void recycleBitmaps() {
		if (bitmapCache != null) {
			while (bitmapCache.size() > 0) {
				Bitmap entity = (Bitmap) bitmapCache.remove(0);
				if (entity != null) {
					entity.recycle();
				}
			}
			if (bitmapCache.isEmpty()) {
				bitmapCache = null;
			}
		}
	}

	
	/**
	 * Slides the menu using slideOutTask, unless a request is loading.
	 */
	public void closeMenu() {
		if(!loading){
			if (slidingMenu != null) {
				slidingMenu.scrollToNext(slideOutTask);
			}
		}
	}
	
	/**
	 * changeNick, gotoRemind and hideMenuForClick take the View argument of layout click handlers
	 * and, like closeMenu, only slide the menu when nothing is loading.
	 */
	public void changeNick(View view) {
		DebugLog.logInfo("菜单", "修改昵称");
		if (!loading) {
			if (slidingMenu != null) {
				slidingMenu.scrollToNext(slideOutTask);
			}
		}
	}
	public void gotoRemind(View view) {
		DebugLog.logInfo("菜单", "提醒");
		if (!loading) {
			if (slidingMenu != null) {
				slidingMenu.scrollToNext(slideOutTask);
			}
		}
	}
	public void hideMenuForClick(View view) {
		if (!loading) {
			if (slidingMenu != null) {
				slidingMenu.scrollToNext(slideOutTask);
			}
		}
	}
	/**
	 * The news centre opens only when the last reply set isNews to 1; it is started with request
	 * code 11.
	 */
	public void newsCenter(View view){
		closeMenu();
		if(!hasNews){
			ToastUtil.getInstance(this).show("没有新新消息");
		}else{
			Intent i = new Intent(this, NewsCenterView.class);
			startActivityForResult(i,11);
		}
	}
	public void publishHistory(View view) {
		closeMenu();
		
		Intent i = new Intent(this, PublishHistoryView.class);
		i.putExtra("uid", userId);
    	startActivity(i); 
	}

	/**
	 * Starts the nickname editor with request code 10 and the current nickname; a result code of
	 * 10 brings back the new "nick" extra.
	 */
	public void setnick(View view) {
		DebugLog.logInfo("菜单", "修改昵称");
		closeMenu();
		
		Intent i = new Intent(this, ModifyNickView.class);
		i.putExtra("nick", nickname);
    	startActivityForResult(i,10); 
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		DebugLog.logInfo("论坛", " requestCode = "+requestCode+" resultCode = "+resultCode);
		// -1 is Activity.RESULT_OK: the screen finishes and starts a new instance with empty
		// extras, so the board list is loaded again from scratch.
		if(resultCode==-1){
			Intent obj =new Intent(this, XianmoBBSActivity.class);
        	
        	Bundle bundle = new Bundle();
        	obj.putExtras(bundle);
        	
        	
        	
        	finish();
        	startActivity(obj);
		}else if(resultCode == 10){
			if(data != null){
				Bundle bundle = data.getExtras();
				if(bundle != null){
					nickname = bundle.getString("nick");
				}
			}
		
		}
		
	}

	
	/**
	 * The dialog cannot be cancelled, so the user must press a button to close it; it is kept in
	 * this.dialog so the home key, onPause and onDestroy can dismiss it.
	 */
	public void showNickDialog(String desc){
		
		LayoutInflater factory = this.getLayoutInflater();
        final View dialog = factory.inflate(R.layout.dialog_setnick,
                (ViewGroup) findViewById(R.id.dialog_nick));
        DebugLog.logVerbose("bbs", "dialog = "+dialog);
        TextView toast = (TextView) dialog.findViewById(R.id.dialog_nick_toast);
        toast.setText(desc);
        
        final EditText editText = (EditText) dialog.findViewById(R.id.edit_nick);
        
        
        this.dialog = new AlertDialog.Builder(XianmoBBSActivity.this)
		.setTitle("设置昵称：")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(dialog)
		.setPositiveButton("提交",new NickNameConfirmListener(this, editText))
		.setNegativeButton("取消", new NickNameCancelListener(this, editText))
		.show();

        this.dialog.setCancelable(false);
        
	}
	
	
	@Override
	public void onClick(View v) {
		
		// clickLocked is checked before the null and loading tests, and all three make a tap do
		// nothing.
		if(clickLocked){
			return;
		}
		if(v==null || loading){
			return;
		}
		int viewId = v.getId();
		
		switch (viewId) {
		case R.id.img_back:
			BbsUtils.showExitDialog(this);
			break;
		case R.id.btn_advice:
			// Advice needs a nickname, so an empty one opens the nickname dialog with a prompt
			// instead.
			if("".equals(nickname)){
				showNickDialog("*您还未设置昵称，请先设置昵称");
			}else{
				showAdviceDialog();
			}
			break;
		case R.id.img_refresh:
			refreshModules();
			break;
		case R.id.btn_close:
			BbsUtils.showExitDialog(this);
			break;
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logInfo("bbs对话框", "keyCode = "+keyCode+" KEYCODE_HOME = "+KeyEvent.KEYCODE_HOME);
		// The back key always opens the exit dialog and consumes the event, so the activity is
		// never closed directly by back.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			BbsUtils.showExitDialog(this);
			return true;
		}else{
			DebugLog.logInfo("bbs对话框", "keyCode = "+keyCode+" KEYCODE_HOME = "+KeyEvent.KEYCODE_HOME);
			if(keyCode == KeyEvent.KEYCODE_HOME){
				// dismissReason 3 marks a home-key exit. onPause checks it to dismiss
				// the nickname dialog.
				dismissReason = 3;
				DebugLog.logInfo("bbs对话框", "home");
				if(dialog!=null){
					dialog.dismiss();
				}
			}
			return super.onKeyDown(keyCode, event);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		DebugLog.logVerbose("XianmoBBSActivity", "onDestroy");
		super.onDestroy();
		// Dismissing here keeps the stored dialog from outliving the activity window.
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only a pause that follows a home-key press dismisses the stored dialog; other pauses
		// leave it open.
		if(dismissReason == 3 && dialog!=null){
			dialog.dismiss();
		}
	}
	
	

}
