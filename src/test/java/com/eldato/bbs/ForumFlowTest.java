package com.eldato.bbs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.eldato.XianMo_OL.GameData;
import com.pokercity.xianmoOL.DK.R;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * At mdpi one dp is one pixel, so these qualifiers give an 800 by 480 pixel screen, the width the
 * large-screen check in forum depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w800dp-h480dp-mdpi")
public class ForumFlowTest {
	/**
	 * Set in up and stopped in down; its recorded requests let tests wait for particular calls.
	 */
	static StandInServer server;

	@BeforeClass
	public static void up() throws Exception {
		server = new StandInServer(Paths.get("stubs/server/data.txt"), Paths.get("stubs/server/www"));
		// Port 0 lets the system choose a free port; httpPort() reads back the one actually bound,
		// and every URL below is built from it.
		server.start(0);
		System.setProperty("xianmo.bbs.url", "http://127.0.0.1:" + server.httpPort() + "/blanket.do");
		System.setProperty("xianmo.guide.url", "http://127.0.0.1:" + server.httpPort() + "/wap/guide.html");
	}

	/** The status of a GET of this address: what a page or an image shown from it gets. */
	static int get(String url) throws Exception {
		// getResponseCode sends the request and blocks until the status line arrives, so a 200
		// here means the server really serves the file.
		return ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode();
	}

	@AfterClass
	public static void down() {
		server.stop();
	}

	/**
	 * Polls up to 200 times with 25 ms sleeps, so it fails after roughly five seconds plus looper
	 * time.
	 */
	static void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200; i++) {
			// Idling first runs callbacks that background work posted to the main thread, since
			// most conditions only become true once those callbacks have run.
			shadowOf(Looper.getMainLooper()).idle();
			if (c.getAsBoolean()) return;
			Thread.sleep(25);
		}
		fail("timeout");
	}

	@Test
	public void forum() throws Exception {
		// Static login fields are set before the first forum activity is built.
		GameData.account = "guest1";
		GameData.sessionKey = "S1";
		BbsApi.serverUrl = BbsApi.alternateUrl;
		assertTrue(BbsApi.serverUrl.startsWith("http://127.0.0.1:"));

		// the start (App.init) names the storage folder and its resource download unpacks the server's pack (res.zip)
		// there, where the board list reads its icons
		com.eldato.util.Tools.setBasePath("/studio/xianmo");
		// The pack is copied to a temporary file because the extractor takes a file path, not a
		// stream.
		java.io.File pack = java.io.File.createTempFile("res", ".zip");
		try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + server.httpPort() + "/download/res.zip").openStream()) {
			java.nio.file.Files.copy(in, pack.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		boolean[] unpacked = new boolean[1];
		// Code 2 is the extractor's final report, as unpackWritesEveryVersionFile also shows; |=
		// keeps the flag set once it has been seen.
		new com.eldato.XianMo_OL.ZipExtractor().extract(pack.getPath(), com.eldato.util.Tools.getBasePath(), (code, text) -> unpacked[0] |= code == 2);
		waitFor(() -> unpacked[0]);

		// setup() takes the activity through create, start and resume; the wait on the nickname
		// shows that the user-info reply has arrived and been applied.
		XianmoBBSActivity a = Robolectric.buildActivity(XianmoBBSActivity.class).setup().get();
		waitFor(() -> "仙友".equals(a.nickname));
		assertEquals(3, a.moduleList.size());
		assertEquals("综合讨论", ((BoardInfo) a.moduleList.get(0)).boardName);
		assertEquals("仙友", ((BoardInfo) a.moduleList.get(0)).moderators);
		assertTrue(((BoardInfo) a.moduleList.get(2)).iconUrl.startsWith("http://127.0.0.1:"));
		// the boards' icons (the guide board's too) are on the server
		for (Object board : a.moduleList) assertEquals(200, get(((BoardInfo) board).iconUrl));
		assertFalse(a.loading);
		TextView news = a.findViewById(R.id.text_news);
		assertEquals("消息中心(新)", news.getText().toString());
		ListView lv = a.findViewById(R.id.list_module);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("综合讨论", ((TextView) row.findViewById(R.id.text_module_name)).getText().toString());
		assertEquals("仙友", ((TextView) row.findViewById(R.id.text_host_name)).getText().toString());
		assertEquals("本地替身论坛", ((TextView) row.findViewById(R.id.text_module_notice)).getText().toString());
		// at 800 px the forum counts as a large screen: each board's icon is its bbsCacheHdp/*.jpg
		assertTrue(a.isLargeScreen);
		for (int i = 0; i < a.moduleList.size(); i++) {
			android.graphics.drawable.Drawable icon = ((android.widget.ImageView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.img_module_icon)).getDrawable();
			assertTrue(icon instanceof android.graphics.drawable.BitmapDrawable && ((android.graphics.drawable.BitmapDrawable) icon).getBitmap() != null);
		}

		// Advances the main looper clock by 200 ms so delayed posts from start-up run before the
		// menu is tapped.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		a.findViewById(R.id.layout_pop_menu).performClick();
		assertTrue(a.clickLocked);
		// the sliding menu's items are joined through android:onClick
		a.findViewById(R.id.publish_theme_history).performClick();
		// getNextStartedActivity removes the Intent it returns, so each menu tap below is checked
		// against its own Intent.
		Intent hist = shadowOf(a).getNextStartedActivity();
		assertEquals(PublishHistoryView.class.getName(), hist.getComponent().getClassName());
		// loading and clickLocked are cleared by hand between taps so each following tap is
		// handled.
		a.loading = false;
		a.findViewById(R.id.set_nick).performClick();
		Intent nickIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(ModifyNickView.class.getName(), nickIntent.getComponent().getClassName());
		assertEquals("仙友", nickIntent.getStringExtra("nick"));
		a.findViewById(R.id.new_center).performClick();
		Intent newsIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(NewsCenterView.class.getName(), newsIntent.getComponent().getClassName());

		// board -> thread list (the menu taps above left the menu open)
		a.clickLocked = false;
		// Position 0, the first board, must start the thread list with fid 1.
		new ForumItemClickListener(a).onItemClick(lv, row, 0, 0);
		Intent listIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(1, listIntent.getIntExtra("fid", 0));
		XianmoBBSListActivity l = Robolectric.buildActivity(XianmoBBSListActivity.class, listIntent).setup().get();
		waitFor(() -> l.threads != null && l.threads.size() == 1);
		ThreadItem t = (ThreadItem) l.threads.get(0);
		assertEquals("欢迎", t.title);
		assertEquals("menu_pthead02.gf", t.avatar);
		assertEquals(1, t.isNew);
		waitFor(() -> ((ListView) l.findViewById(R.id.list_bbs)).getAdapter() != null);
		ListView tl = l.findViewById(R.id.list_bbs);
		View trow = tl.getAdapter().getView(0, null, tl);
		assertTrue(((TextView) trow.findViewById(R.id.text_theme_title)).getText().toString().contains("欢迎"));
		// 末页 (the page bar's right end) asks page -1: the answer is the last page
		TextView pages = l.findViewById(R.id.text_pages);
		// Clearing the page text first means the wait for "1/1" can only pass once a fresh answer
		// has been applied.
		pages.setText("");
		int bar = BbsUtils.getStatusBarHeight(l);
		// Actions 0 and 1 are DOWN and UP, so this is one press at two pixels inside the right
		// edge of the page bar, halfway down the bottom layout, shifted by the status-bar height.
		for (int action = 0; action < 2; action++)
			l.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, l.pageLayout.getRight() - 2, l.bottomLayout.getTop() - l.bottomLayout.getHeight() / 2 + bar, 0));
		waitFor(() -> server.requests().stream().anyMatch(r -> "getThreads".equals(r.fields.get("action")) && "-1".equals(r.fields.get("page"))));
		waitFor(() -> "1/1".equals(pages.getText().toString()));

		// guide board
		a.loading = false;
		a.clickLocked = false;
		// Position 2 is the guide board, which opens a web view rather than a thread list.
		new ForumItemClickListener(a).onItemClick(lv, row, 2, 2);
		Intent guideIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(GoToGuidance.class.getName(), guideIntent.getComponent().getClassName());
		GoToGuidance g = Robolectric.buildActivity(GoToGuidance.class, guideIntent).setup().get();
		// Matches the xianmo.guide.url property set in up.
		assertEquals("http://127.0.0.1:" + server.httpPort() + "/wap/guide.html", shadowOf(g.webView).getLastLoadedUrl());
		assertEquals(200, get(shadowOf(g.webView).getLastLoadedUrl()));

		// thread -> content, reply
		new BbsItemClickListener(l).onItemClick(tl, trow, 0, 0);
		Intent cIntent = shadowOf(l).getNextStartedActivity();
		XianmoBBSContentActivity c = Robolectric.buildActivity(XianmoBBSContentActivity.class, cIntent).setup().get();
		waitFor(() -> c.posts != null && c.posts.size() == 1);
		ItemInfo p = (ItemInfo) c.posts.get(0);
		assertEquals("仙友", p.author);
		assertEquals("本地替身论坛", p.message);
		assertEquals(1, p.floor);
		ListView cl = c.findViewById(R.id.list_content);
		View crow = cl.getAdapter().getView(0, null, cl);
		assertEquals("仙友", ((TextView) crow.findViewById(R.id.text_name)).getText().toString());
		assertEquals("本地替身论坛", ((TextView) crow.findViewById(R.id.text_content)).getText().toString());
		// Clearing posts makes the following wait prove that the thread was reloaded after the
		// reply.
		c.posts = null;
		c.replyThread("测试回复");
		waitFor(() -> c.posts != null);
		assertEquals("回复成功！", ShadowToast.getTextOfLatestToast());

		// post a new thread with a tag
		Intent pi = new Intent();
		pi.putExtra("fid", 1);
		PostBBSView pv = Robolectric.buildActivity(PostBBSView.class, pi).setup().get();
		// The form is filled only after its board list has arrived and no post is in flight.
		waitFor(() -> pv.boardItems != null && !pv.posting);
		assertEquals(View.VISIBLE, pv.spinnerTag.getVisibility());
		pv.etTitle.setText("一二三四五六七八九十");
		pv.etContent.setText("内容");
		pv.submitPost();
		// The activity finishing is the sign that the post was accepted.
		waitFor(() -> pv.isFinishing());

		// my posts
		Intent hi = new Intent();
		hi.putExtra("uid", 1);
		PublishHistoryView hv = Robolectric.buildActivity(PublishHistoryView.class, hi).setup().get();
		waitFor(() -> hv.listHistory.getAdapter() != null);
		assertEquals(1, hv.listHistory.getAdapter().getCount());
		assertEquals(1, hv.maxPage);

		// news centre -> replies
		NewsCenterView nv = Robolectric.buildActivity(NewsCenterView.class, newsIntent).setup().get();
		waitFor(() -> nv.newsList.getAdapter() != null);
		assertEquals(1, nv.newsList.getAdapter().getCount());
		View nrow = nv.newsList.getAdapter().getView(0, null, nv.newsList);
		assertEquals("欢迎", ((TextView) nrow.findViewById(R.id.text_news_title)).getText().toString());
		new NewsItemClickListener(nv).onItemClick(nv.newsList, nrow, 0, 0);
		Intent catIntent = shadowOf(nv).getNextStartedActivity();
		assertEquals(CatNewsContentView.class.getName(), catIntent.getComponent().getClassName());
		CatNewsContentView cv = Robolectric.buildActivity(CatNewsContentView.class, catIntent).setup().get();
		waitFor(() -> cv.contentList.getAdapter() != null);
		assertEquals("欢迎", cv.titleText.getText().toString());
		assertEquals(1, cv.contentList.getAdapter().getCount());

		// nickname change
		ModifyNickView mv = Robolectric.buildActivity(ModifyNickView.class, nickIntent).setup().get();
		((EditText) mv.findViewById(R.id.edit_nick)).setText("新昵称");
		mv.findViewById(R.id.btn_post).performClick();
		waitFor(() -> mv.isFinishing());
		// Result code 10 together with the nick extra is what the modify screen hands back to its
		// caller.
		assertEquals(10, shadowOf(mv).getResultCode());
		assertEquals("新昵称", shadowOf(mv).getResultIntent().getStringExtra("nick"));

		// advice goes to the BUG board as a reply
		EditText advice = new EditText(a);
		advice.setText("一条建议");
		AlertDialog d = new AlertDialog.Builder(a).create();
		// The click is made directly with a dialog that is never shown; which = 0 is passed as the
		// button.
		new SuggestionSubmitListener(a, advice).onClick(d, 0);
		waitFor(() -> !a.loading);
		assertEquals("提交成功，请至<BUG反馈><建议收集总贴>查看！", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

		// images in posts open the viewer
		Spanned s = Html.fromHtml("<p>图<img src=\"http://127.0.0.1:1/a.png\"/></p>", null, new MyTagHandler(a));
		LinkSpan[] links = s.getSpans(0, s.length(), LinkSpan.class);
		assertEquals(1, links.length);
		links[0].onClick(new View(a));
		Intent ci = shadowOf(a).getNextStartedActivity();
		// The viewer address is the image src with "&flag=1" appended, for example a.png becomes
		// a.png&flag=1.
		assertEquals("http://127.0.0.1:1/a.png&flag=1", ci.getStringExtra("url"));
		// a link in a post opens outside with its out-link prefix taken off
		new ExternalUrlSpan(c, "/wap/out?url=http://127.0.0.1:1/b.html").onClick(new View(c));
		Intent out = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, out.getAction());
		assertEquals("http://127.0.0.1:1/b.html", out.getDataString());
		// The server has no none.png, so the viewer must report status 404 in a toast.
		CheckView chv = Robolectric.buildActivity(CheckView.class, new Intent().putExtra("url", "http://127.0.0.1:" + server.httpPort() + "/none.png")).setup().get();
		waitFor(() -> "联网失败，错误代码404，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		// a served image opens with the "&flag=1" the forum appends
		CheckView shown = Robolectric.buildActivity(CheckView.class, new Intent().putExtra("url", "http://127.0.0.1:" + server.httpPort() + "/images/b1.png&flag=1")).setup().get();
		waitFor(() -> shown.checkImage.getDrawable() != null);
	}

	@Test
	public void unpackWritesEveryVersionFile() throws Exception {
		// a pack with both version files: each is written (after the other files)
		java.io.File dir = java.nio.file.Files.createTempDirectory("pack").toFile(), zip = new java.io.File(dir, "pack.zip");
		try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
			for (String name : new String[] {"data/ver.txt", "data/ver.bin"}) {
				out.putNextEntry(new java.util.zip.ZipEntry(name));
				out.write(name.getBytes());
			}
		}
		java.util.concurrent.CompletableFuture<Integer> end = new java.util.concurrent.CompletableFuture<>();
		// The future completes on the first code of 2 or more, so a failure code other than 2
		// would fail the assertEquals instead of hanging until the timeout.
		new com.eldato.XianMo_OL.ZipExtractor().extract(zip.getPath(), dir.getPath(), (code, text) -> { if (code >= 2) end.complete(code); });
		assertEquals(2, (int) end.get(10, java.util.concurrent.TimeUnit.SECONDS));
		assertTrue(new java.io.File(dir, "data/ver.txt").isFile());
		assertTrue(new java.io.File(dir, "data/ver.bin").isFile());
	}

	@Test
	public void cancelledBackPressLeavesNothingArmed() throws Exception {
		BbsApi.serverUrl = BbsApi.alternateUrl;
		XianmoBBSActivity a = Robolectric.buildActivity(XianmoBBSActivity.class).setup().get();
		View b = a.bottomModuleLayout;
		// Back sits at the middle of the left third of the bottom bar and refresh at the middle of
		// the bar; y adds the status-bar height.
		int y = b.getTop() + b.getHeight() / 2 + BbsUtils.getStatusBarHeight(a), back = b.getLeft() + b.getWidth() / 6;
		// a press on back that a parent takes over (cancel), then a press on refresh released over back
		int[][] events = {{android.view.MotionEvent.ACTION_DOWN, back}, {android.view.MotionEvent.ACTION_CANCEL, back},
				{android.view.MotionEvent.ACTION_DOWN, b.getLeft() + b.getWidth() / 2}, {android.view.MotionEvent.ACTION_UP, back}};
		// Each event is dispatched separately; obtain takes downTime 0, eventTime 0, the action,
		// x, y and no meta state.
		for (int[] e : events) b.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, e[0], e[1], y, 0));
		// No alert dialog may appear: neither the cancelled press nor the up that belongs to the
		// refresh press may trigger back.
		assertNull(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void swipesMoveTheSlidingMenu() throws Exception {
		BbsApi.serverUrl = BbsApi.alternateUrl;
		XianmoBBSActivity a = Robolectric.buildActivity(XianmoBBSActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		// Each event array is {action, x, time}, with actions 0 down, 2 move and 1 up.
		SlidingMenuView m = a.slidingMenu;
		// {action, x, time}: a slow drag to the right opens the menu (screen 0); from the open menu, a drag to the
		// right ending in a quick flick to the left closes it (screen 1)
		int[][][] swipes = {{{0, 100, 0}, {2, 130, 100}, {2, 200, 500}, {1, 200, 3000}},
				{{0, 100, 0}, {2, 130, 100}, {2, 200, 500}, {2, 180, 510}, {1, 120, 530}}};
		for (int s = 0; s < swipes.length; s++) {
			// Each swipe starts from the opposite screen, scrolled to match: screen 1 at one tab
			// width, screen 0 at 0.
			m.setCurrentScreen(1 - s);
			m.scrollTo((1 - s) * m.tabView.getWidth(), 0);
			// The first swipe moves 100 px over 3000 ms; the second ends by moving left 60 px in
			// 20 ms (200 to 120 between 510 and 530 ms), a fast flick.
			for (int[] e : swipes[s]) m.dispatchTouchEvent(android.view.MotionEvent.obtain(0, e[2], e[0], e[1], 200, 0));
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
			// computeScroll is called by hand twice so the scroller's final position is applied to
			// getScrollX.
			m.computeScroll();
			m.computeScroll();
			assertEquals(s, m.getCurrentScreen());
			assertEquals(s * m.tabView.getWidth(), m.getScrollX());
		}
	}

	@Test
	public void postImageWithoutSource() throws Exception {
		// a post's <img> with no src: the text is still shown, with the default image
		Spanned s = Html.fromHtml("<p>图<img/></p>", new HtmlImageGetter(org.robolectric.RuntimeEnvironment.getApplication(), new TextView(org.robolectric.RuntimeEnvironment.getApplication()), null), null);
		android.text.style.ImageSpan[] images = s.getSpans(0, s.length(), android.text.style.ImageSpan.class);
		assertEquals(1, images.length);
		assertTrue(images[0].getDrawable() instanceof PlaceholderDrawable);
	}

	@Test
	public void boardListErrorReplyKeepsRowsTappable() throws Exception {
		GameData.account = "guest1";
		GameData.sessionKey = "S1";
		BbsApi.serverUrl = BbsApi.alternateUrl;
		XianmoBBSActivity a = Robolectric.buildActivity(XianmoBBSActivity.class).setup().get();
		waitFor(() -> !a.loading && a.nickname != null && !"".equals(a.nickname));
		// a refresh answered by an error reply with only a code field, then a tap on the first row
		a.moduleLoader.onText(1, 0, "{\"code\":\"E\"}");
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = a.findViewById(R.id.list_module);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		// The tap on the first row must still start an activity, here the guide screen, so the
		// rows stay tappable after the bad reply.
		assertEquals(GoToGuidance.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
