/*
 * Shows one page of a forum thread's posts, or of one author's posts, and handles paging, refresh,
 * reply and leaving. readIntent picks the mode from the extras and calls loadPage, which starts
 * BbsApi.loadPosts with a ContentResultListener. parsePosts turns the returned JSON into ItemInfo
 * rows and overwrites page, maxPage, tid, fid and title from it. Navigation is done in
 * onTouchEvent by hit-testing fixed fractions of the top, bottom and page bars: ACTION_DOWN sets a
 * pressed flag and plays a press animation or link style, and ACTION_UP runs the action and clears
 * the flag. readIntent must run before initViews, since initViews reads from and title.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MainActivity;
import com.eldato.util.Tools;
import com.pokercity.xianmoOL.DK.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XianmoBBSContentActivity extends Activity implements View.OnClickListener{
    static final String roleHeadKey = Tools.getBasePath() + "rolehead";
	
	
	private ImageView backImage;
	private ImageView backHomeImage;
	private ImageView refreshImage;
	ListView contentList;
	
	List posts;
	ProgressBar progressBar;
	
	private Button closeButton;
	private Button postButton;
	
	TextView themeTitle;
	
	LinearLayout topLayout, bottomLayout;
	
	private TextView topText;
	private TextView backText;
	private TextView pageText;
	private TextView nextText;
	private TextView endText;
	
	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP in onTouchEvent; the back and home actions on
	 * release run only if their flag was set by the matching press.
	 */
	private boolean backPressed, homePressed, refreshPressed;
	/**
	 * Page-bar press flags; each one drives the pressed link style of its TextView through
	 * BbsUtils.setLinkStyle until the finger lifts.
	 */
	private boolean topPressed, backPagePressed, pagePressed, nextPressed, endPressed;
	
	private String defaultText = "";
	
	LinearLayout pageLayout;

	/**
	 * 当前页数
	 */
	int page =0;
	
	/**
	 * Messages are passed to ContentMessageHandler along with this activity. The handler is bound
	 * to the Looper of the thread that builds the activity.
	 */
	Handler handler = new Handler(new ContentMessageHandler(this));
	
	/**
	 * 总的页数
	 */
	int maxPage;
	
	PostListAdapter adapter;
	
	// 当前主题的id
	int tid;
	
	String title;
	
	/**
	 *  二级版块的id  forumid
	 */
	private int fid; 
	
	/**
	 * 主题的类型
	 */
	int from;
	
	/**
	 * 要看的用户名称
	 */
	String authorName;

	
	
	/**
	 * Page-jump prompt. The hint shows the current "page/maxPage" text, or a prompt when that text
	 * is empty. PageJumpDialogListener gets the EditText so it can read the number on confirm.
	 */
	private void showPageDialog(){
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Digits only, at most 8 of them, so the largest entry (99,999,999) still fits in an int.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		editText.setHintTextColor(Color.GRAY);
		
		String hintText = "";
		if(pageText != null){
			hintText += pageText.getText().toString().trim();
		}
		if(hintText.equals("")){
			editText.setHint("请输入页数");
		}
		else{
			editText.setHint(hintText);
		}
		editText.setHintTextColor(Color.GRAY);
		new AlertDialog.Builder(XianmoBBSContentActivity.this).setTitle("请输入页数:")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(editText)
		.setPositiveButton("确定", new PageJumpDialogListener(this, editText))
		.setNegativeButton("取消", new ContentCancelListener(this, editText)).show();
	}
	
	/**
	 * 回复的内容
	 */
	String replyContent = "";
	
	/**
	 * Reply prompt. ReplySubmitListener and ReplyCancelListener both get the EditText, so they can
	 * read what was typed when the dialog closes.
	 */
	private void showReplyDialog(){
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_post02_bbs, (ViewGroup) findViewById(R.id.dialog_post02_bbs));
		
		final EditText editText = (EditText)layout.findViewById(R.id.edit_content);
		// A non-empty replyContent is put back into the box with the cursor at its end, so earlier
		// text shows again when the dialog reopens.
		if(!replyContent.equals("")){
			editText.setText(replyContent);
			editText.setSelection(replyContent.length()); 
		}
		
		new AlertDialog.Builder(XianmoBBSContentActivity.this).setTitle("回帖：")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setView(layout)
		.setPositiveButton("发表", new ReplySubmitListener(this, editText))
		.setNegativeButton("取消", new ReplyCancelListener(this, editText)).show();
	}
	
	
	/**
	 * Requires intent extras. Values of from above zero start at page 1. 3 and 4 take an author
	 * name with tid 0; other values take tid, fid and title. A from of zero or less also reads
	 * page from the extras.
	 */
	public void readIntent(){
		Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        
        from = bundle.getInt("from");
        DebugLog.logError("论坛报错", " intent  from = " + from);
        if(from > 0){
        	// Author mode: posts are looked up by author name, so tid is forced to 0 and fid stays
        	// unset, which later blocks replying.
        	if(from == 3 || from == 4){ 
	    		page = 1;
	    		tid = 0;
	    	    authorName = bundle.getString("aname");
	    	    title = "";
	    	}
	    	else{
	    		page = 1;
	    		authorName = "";
	    	    tid = bundle.getInt("tid");
	    	    fid = bundle.getInt("fid");
	    	    title = "";
	    	    // title is later passed through Html.fromHtml in initViews, so markup in the extra
	    	    // is rendered rather than shown raw.
	    	    title = bundle.getString("title");
	    	}
        }
    	else{
    		authorName = "";
    	    tid = bundle.getInt("tid");
    	    fid = bundle.getInt("fid");
    	    title = "";
    	    title = bundle.getString("title");
    	    DebugLog.logError("论坛报错", " intent  tilte = " + title);
    	    // Only modes with from <= 0 resume at a page given by the caller.
    	    page = bundle.getInt("page");
    	}
        
        
        // A missing "page" extra reads as 0 and becomes page 1. For example, from = 0 with no
        // "page" gives page 1.
        if(page == 0){
        	page = 1;
        }
        
        // Author modes load by name with tid 0; every other mode loads by tid with an empty author
        // name.
        if(from > 0){
    	    if(from == 4 || from == 3){
    	    	loadPage(authorName, tid, page);
    	    }
    	    else{
    	    	loadPage("", tid, page);
    	    }
        }
        else{
    	    loadPage("", tid, page);
        }
	}
	
	@Override
	public void onClick(View v) {
		if(v != null){
	    	switch(v.getId()){
	    	case R.id.text_page:
	    		showPageDialog();
	    		break;
	    	case R.id.btn_close:
	    		// Removes the app-private "save" file before the exit dialog is shown.
	    		deleteFile("save");
	    		BbsUtils.showExitDialog(this);
	    		break;
	    	case R.id.btn_post:
	    			// fid comes from the extras or from the last parsePosts run. It stays 0 in
	    			// author mode until a response supplies one, so replying is refused until
	    			// then.
	    			if(fid <= 0){
	    				Toast.makeText(this, "本主题暂不支持回复功能", Toast.LENGTH_SHORT).show();
	    			}
	    			else{
	    				showReplyDialog();
	    			}
	    		break;
	    	}	
		}
	}
	
    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);
        DebugLog.logVerbose("XianmoBBSContentActivity", "onCreate");
        
        // The background bitmap and drawable are static on XianmoBBSActivity. They are built only
        // when both are null, then shared by the forum screens.
        if(XianmoBBSActivity.backgroundBitmap == null && XianmoBBSActivity.backgroundDrawable == null){
        	XianmoBBSActivity.backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mbbbsbg05);
        	XianmoBBSActivity.backgroundDrawable = new BitmapDrawable(getResources(), XianmoBBSActivity.backgroundBitmap);
        }
        
        setContentView(R.layout.layout_bbscontent);
        
        BbsUtils.addActivity(this);
        
        // The shared press animation keeps its end state (fill-after), so the icon stays scaled
        // until imgScaleBAnimation plays on release.
        if(XianmoBBSActivity.imgScaleAnimation == null){
        	XianmoBBSActivity.imgScaleAnimation = AnimationUtils.loadAnimation(this, R.anim.img_scale);
            XianmoBBSActivity.imgScaleAnimation.setFillAfter(true);
        }
        if(XianmoBBSActivity.imgScaleBAnimation == null){
        	XianmoBBSActivity.imgScaleBAnimation = AnimationUtils.loadAnimation(this, R.anim.img_scale_b);
        }
        
    	// readIntent runs before initViews, so its loadPage call finds progressBar still null and
    	// skips showing the spinner.
    	readIntent();
    	
    	initViews();
	}
    
    @Override
    protected void onDestroy(){
    	DebugLog.logVerbose("XianmoBBSContentActivity", "onDestroy");
    	
    	super.onDestroy();
    	
		// Asks for a garbage collection once the activity is torn down.
		System.gc();
		Runtime.getRuntime().gc();
    }   
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onRestart() {
    	DebugLog.logVerbose("XianmoBBSContentActivity", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
    	DebugLog.logVerbose("XianmoBBSContentActivity", "onResume");
    	getSharedPreferences("save", 0);
    	
    	
        super.onResume();
    }

    @Override
    protected void onStart() {
    	DebugLog.logVerbose("XianmoBBSContentActivity", "onStart");
        super.onStart();	
    }
    
    @Override
    protected void onStop() {
    	DebugLog.logVerbose("XianmoBBSContentActivity", "onStop");
        super.onStop();
    }
    
    private void initViews(){
    	LinearLayout rootLayout = (LinearLayout)findViewById(R.id.layout_list);
    	rootLayout.setBackgroundDrawable(XianmoBBSActivity.backgroundDrawable);
    	
    	backHomeImage = (ImageView)findViewById(R.id.img_back_home);
    	// Modes 3, 4 and 5 hide the home icon; the home action on release also does nothing for
    	// these modes.
    	if(from == 4 || from == 3 || from ==5 ){
    		backHomeImage.setVisibility(View.INVISIBLE);
    	}
    	backImage = (ImageView)findViewById(R.id.img_back);
    	
    	progressBar = (ProgressBar)findViewById(R.id.progressbar);
    	
    	themeTitle = (TextView)findViewById(R.id.text_theme_title);
    	DebugLog.logError("论坛报错", " text_theme_title = " + themeTitle + "  title = " + title);
    	ViewGroup.LayoutParams params = themeTitle.getLayoutParams();
    	// Bar heights are given for a 480-wide layout and scaled by BbsUtils.screenWidthRatio. For
    	// example, a ratio of 1.5 gives 48 × 1.5 = 72 px; the int cast drops any fraction.
    	params.height = (int)(48 * BbsUtils.screenWidthRatio(this, 480));
    	themeTitle.setLayoutParams(params);
    	themeTitle.setText(Html.fromHtml(title));
    	
    	topLayout = (LinearLayout) findViewById(R.id.content_top);
    	params = topLayout.getLayoutParams();
    	params.height = (int)(64 * BbsUtils.screenWidthRatio(this, 480));
    	topLayout.setLayoutParams(params);
    	
    	bottomLayout = (LinearLayout) findViewById(R.id.content_bottom);
    	params = bottomLayout.getLayoutParams();
    	params.height = (int)(64 * BbsUtils.screenWidthRatio(this, 480));
    	bottomLayout.setLayoutParams(params);
    	
    	pageLayout = (LinearLayout) findViewById(R.id.content_page);
    	params = pageLayout.getLayoutParams();
    	params.height = (int)(64 * BbsUtils.screenWidthRatio(this, 480));
    	pageLayout.setLayoutParams(params);
    	
    	closeButton = (Button)findViewById(R.id.btn_close);
    	closeButton.setOnClickListener(this);
    	
    	postButton = (Button)findViewById(R.id.btn_post);
    	postButton.getPaint().setTypeface(Tools.getFontTypeface());
    	postButton.setTextSize(18);
    	postButton.getPaint().setFakeBoldText(true);
    	postButton.setOnClickListener(this);
    	
    	topText = (TextView)findViewById(R.id.text_top);
    	backText = (TextView)findViewById(R.id.text_back);
    	pageText = (TextView)findViewById(R.id.text_page);
    	
    	nextText = (TextView)findViewById(R.id.text_next);
    	endText = (TextView)findViewById(R.id.text_end);
    	
    	refreshImage = (ImageView)findViewById(R.id.img_refresh);
    	
    	contentList = (ListView) findViewById(R.id.list_content);
    	
    	if (contentList != null) {
    		// Tapping a post row is handled by ContentItemClickListener, which holds this
    		// activity.
    		contentList.setOnItemClickListener(new ContentItemClickListener(this));
    	}
    	// The adapter wraps the posts field as it stands when the views are built.
    	adapter = new PostListAdapter(XianmoBBSContentActivity.this, posts);
	    contentList.setAdapter(adapter);
	    adapter.notifyDataSetChanged();
	    
    }
    

    /**
     * 获取当前主题贴的具体内容
     * @param authorName
     * @param tid
     * @param page
     */
    final void loadPage(String authorName, int tid, int page) {
    	// loading marks that a request is in flight; it is set here and in replyThread.
    	loading = true;
    	
    	// The response goes to ContentResultListener. The spinner is shown after the request
    	// starts, and only once initViews has created progressBar.
    	BbsApi.loadPosts(authorName, tid, page, new ContentResultListener(this));
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }
    }

	boolean loading = false;
    
    /**
     *  解析所有的子贴
     * @param result
     */
    final List parsePosts(String result) {
	    // Returns null for a null result, or when the JSON fails before the "posts" array is read.
	    // If a post fails later, the list keeps the posts parsed before it.
	    List items = null;
	    if (result != null) {
	      try {
	        DebugLog.logVerbose("bbs", "netdata = " + result);
	        JSONObject object = new JSONObject(result);
	        // The server's page and maxpage replace the local values; a missing key reads as 0.
	        // This also updates pageText, so it must run on the UI thread.
	        this.page = object.optInt("page");
	        this.maxPage = object.optInt("maxpage");
	        if(pageText != null){
	        	pageText.setText(page + "/" + maxPage);
	        }
	        
	        JSONArray array = object.getJSONArray("posts");
	        items = new ArrayList();

	        for (int i = 0; i < array.length(); ++i) {
	          object = array.optJSONObject(i);

	          ItemInfo ti = new ItemInfo();
	          // tid and fid are overwritten by every post, so the values from the last post on the
	          // page are kept for replies and reloads.
	          this.tid = object.optInt("tid");
	          this.fid = object.optInt("fid");
	          
	          if (!"".equals(object.optString("author")))
	            ti.author = object.optString("author");
	          else {
	        	  ti.author = "仙友";
	          }
	          // dateline arrives in seconds and is stored in milliseconds; for example, 1 becomes
	          // 1000.
	          ti.dateline = (1000L * object.optLong("dateline"));

	          ti.avatar = object.optString("avatar");

	          ti.subject = URLDecoder.decode(object.optString("subject"), "UTF-8");
	          if(object.optInt("first") == 1){
	        	  // Only the post flagged first = 1 sets title, and it uses the raw subject, not
	        	  // the URL-decoded one. themeTitle is not refreshed here.
	        	  title = object.optString("subject");
	        	  DebugLog.logVerbose("bbs", "themeTopic = " + title);
	          }
	          
	          ti.message = URLDecoder.decode(object.optString("message"), "UTF-8");
	          ti.message = Tools.stripBrackets(ti.message);
	          ti.message = CommonUtils.stripBrackets2(ti.message);
	          // Line breaks become <p/> so the message keeps its paragraphs when rendered as HTML.
	          // "&\r" is replaced before a lone "\r", so the ampersand is removed along with it.
	          ti.message = ti.message.replace("\n", "<p/>");
	          ti.message = ti.message.replace("&\r", "<p/>");
	          ti.message = ti.message.replace("\r", "<p/>");
	          // Strips the redirect prefix from links inside the message, in the same way
	          // ExternalUrlSpan does on click.
	          ti.message = ti.message.replace("/wap/out?url=", "");
	          ti.groupTitle = object.optString("grouptitle");
	          DebugLog.logVerbose("message", ti.message);
	          
			// An empty avatar falls back to "menu_pthead02.gif"; any other value gets the
			// "menu_pthead" prefix.
			if (ti.avatar == null || (ti.avatar != null && ti.avatar.equals(""))) {
				ti.avatar = "menu_pthead" + "02" + ".gif"; 
			} else {
				ti.avatar = "menu_pthead" + ti.avatar;
			}
			if(ti.avatar != null && ti.avatar.endsWith(".gif")){
				// Any ".gif" avatar name is changed to ".gf". For example, "5" becomes
				// "menu_pthead5.gif" and then "menu_pthead5.gf".
				ti.avatar = ti.avatar.replace(".gif", ".gf");
			}
	          // Floor numbers assume 10 posts per page and use the page from the response. For
	          // example, page 3 with i = 2 gives 1 + 20 + 2 = 23.
	          ti.floor = (1 + (page - 1) * 10 + i);
	        	  
	          items.add(ti);
	        }

	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    return items;
	  }

		  
	/**
	 * 回复当前主题
	 * @param content
	 */
	final void replyThread(String content) {
		loading = true;
		
		// Sends forum id, thread id, account, session key, an empty string and the text, plus
		// channel and extra info. The reply uses the same ContentResultListener type as page
		// loads.
		BbsApi.replyToThread(fid, tid, GameData.account, GameData.sessionKey, "", content, new ContentResultListener(
				this), App.channelId, App.getExtraInfo());
		if(progressBar != null){
		  progressBar.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			// The bottom bar is split into thirds: the left third is back and the middle third is
			// refresh.
			if(bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft(), bottomLayout.getTop(), bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getBottom())){
				backPressed = true;
				if(backImage != null){
					backImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
				}
			}
			else if(bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getTop(), bottomLayout.getLeft() + bottomLayout.getWidth()*2 /3, bottomLayout.getBottom())){
				refreshPressed = true;
				if(refreshImage != null){
					refreshImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
				}
			}
			else if(topLayout != null && BbsUtils.isTouchInRect(this, event, topLayout.getLeft(), topLayout.getTop(), topLayout.getLeft() + topLayout.getWidth()/4, topLayout.getBottom())){
				if(from != 4 || from != 3 || from == 5){
					homePressed = true;
					if(backHomeImage != null){
						backHomeImage.startAnimation(XianmoBBSActivity.imgScaleAnimation);
					}
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft(), bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + pageLayout.getWidth()/6, bottomLayout.getTop())){
				topPressed = true;
				BbsUtils.setLinkStyle(topText, topPressed);
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + pageLayout.getWidth()/6, bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + pageLayout.getWidth()/3, bottomLayout.getTop())){
				backPagePressed = true;
				BbsUtils.setLinkStyle(backText, backPagePressed);
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth() * 2/3, bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + bottomLayout.getWidth() * 5/6, bottomLayout.getTop())){
				nextPressed = true;
				BbsUtils.setLinkStyle(nextText, nextPressed);
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth() * 5/6, bottomLayout.getTop() - bottomLayout.getHeight(), pageLayout.getRight(), bottomLayout.getTop())){
				endPressed = true;
				BbsUtils.setLinkStyle(endText, endPressed);
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getTop() - bottomLayout.getHeight(), pageLayout.getRight() - pageLayout.getWidth()/3, bottomLayout.getTop())){
				pagePressed = true;
				BbsUtils.setLinkStyle(pageText, pagePressed);
			}
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			// Back fires only if the press also began in this area. The other areas act on any
			// release inside them.
			if(backPressed && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft(), bottomLayout.getTop(), bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getBottom())){
				DebugLog.logInfo("帖子内容", " from = " + from);
				// Modes 3, 4 and 5 also delete the "save" database, and hand back a result intent
				// naming MainActivity.
				if(from == 3 || from == 4 || from ==5){
					
					deleteFile("save");
					deleteDatabase("save");
					BbsUtils.showExitDialogOrFinish(this, false);
					setResult(android.app.Activity.RESULT_OK, new Intent(this, MainActivity.class));
				}
				else if(from == 2 || from == 1){
					deleteFile("save");
					
					Intent intent = new Intent();
					intent.setClass(this, XianmoBBSActivity.class); 
					startActivity(intent);
					finish();
				}
				else{
					// Any other mode returns an intent naming XianmoBBSListActivity as its result,
					// then finishes.
					deleteFile("save");
					setResult(android.app.Activity.RESULT_OK, new Intent(this, XianmoBBSListActivity.class));
					finish();
				}
			}
			else if(bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getTop(), bottomLayout.getLeft() + bottomLayout.getWidth()*2 /3, bottomLayout.getBottom())){
				
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
				
				
				// Refresh reloads the current page; author mode passes tid 0. It calls BbsApi
				// directly, so loading is not set.
				if(from == 3 || from == 4){
					BbsApi.loadPosts(authorName, 0, page, new ContentResultListener(this));
				}
				else{
					BbsApi.loadPosts("", tid, page, new ContentResultListener(this));
				}
			}
			else if(homePressed && topLayout != null && BbsUtils.isTouchInRect(this, event, topLayout.getLeft(), topLayout.getTop(), topLayout.getLeft() + topLayout.getWidth()/4, topLayout.getBottom())){
				if(from == 4 || from == 3 || from ==5){
					
				}
				else{
					deleteFile("save");
						
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("sessionid", GameData.sessionKey);
					bundle.putString("username", GameData.account);
						
					intent.putExtras(bundle);
					intent.setClass(this, XianmoBBSActivity.class); 
					startActivity(intent);
					finish();
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft(), bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + pageLayout.getWidth()/6, bottomLayout.getTop())){
				page = 1;
				if(from == 3 || from == 4){
					BbsApi.loadPosts(authorName, 0, page, new ContentResultListener(this));
				}
				else{
					BbsApi.loadPosts("", tid, page, new ContentResultListener(this));
				}
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + pageLayout.getWidth()/6, bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + pageLayout.getWidth()/3, bottomLayout.getTop())){
				// Previous page never goes below 1: page 1 becomes 0, then 1 again, so page 1 is
				// reloaded.
				page--;
				if(page < 1){
					page = 1;
				}
				if(from == 3 || from == 4){
					BbsApi.loadPosts(authorName, 0, page, new ContentResultListener(this));
				}
				else{
					BbsApi.loadPosts("", tid, page, new ContentResultListener(this));
				}
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth() * 2/3, bottomLayout.getTop() - bottomLayout.getHeight(), bottomLayout.getLeft() + bottomLayout.getWidth() * 5/6, bottomLayout.getTop())){
				// Next page is capped at maxPage from the last response. While maxPage is still 0,
				// the cap sends page 0.
				page++;
				if(page > this.maxPage){
					page = this.maxPage;
				}
				if(from == 3 || from == 4){
					BbsApi.loadPosts(authorName, 0, page, new ContentResultListener(this));
				}
				else{
					BbsApi.loadPosts("", tid, page, new ContentResultListener(this));
				}
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth() * 5/6, bottomLayout.getTop() - bottomLayout.getHeight(), pageLayout.getRight(), bottomLayout.getTop())){
				// 跳到末页
				page = -1;
				// Page -1 is sent as the last-page request; parsePosts then replaces page with the
				// page number the server returns.
				if(from == 3 || from == 4){
					BbsApi.loadPosts(authorName, 0, page, new ContentResultListener(this));
				}
				else{
					BbsApi.loadPosts("", tid, page, new ContentResultListener(this));
				}
				if(progressBar != null){
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			else if(pageLayout != null && bottomLayout != null && BbsUtils.isTouchInRect(this, event, bottomLayout.getLeft() + bottomLayout.getWidth()/3, bottomLayout.getTop() - bottomLayout.getHeight(), pageLayout.getRight() - pageLayout.getWidth()/3, bottomLayout.getTop())){
				showPageDialog();
			}
			// A press sets at most one flag, so this chain clears just that one flag and restores
			// its icon scale or link style.
			if(homePressed){
				homePressed = false;
				if(backHomeImage != null){
					backHomeImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			}
			else if(backPressed){
				backPressed = false;
				if(backImage != null){
					backImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			}
			else if(refreshPressed){
				refreshPressed = false;
				if(refreshImage != null){
					refreshImage.startAnimation(XianmoBBSActivity.imgScaleBAnimation);
				}
			}
			else if(topPressed){
				topPressed = false;
				BbsUtils.setLinkStyle(topText, topPressed);
			}
			else if(backPagePressed){
				backPagePressed = false;
				BbsUtils.setLinkStyle(backText, backPagePressed);
			}
			else if(nextPressed){
				nextPressed = false;
				BbsUtils.setLinkStyle(nextText, nextPressed);
			}
			else if(endPressed){
				endPressed = false;
				BbsUtils.setLinkStyle(endText, endPressed);
			}
			else if(pagePressed){
				pagePressed = false;
				BbsUtils.setLinkStyle(pageText, pagePressed);
			}
		}
		// Every event is still passed on to the Activity's own handling, and its result is
		// returned.
		return super.onTouchEvent(event);
	}
}
