package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static host.RoleReplies.last;
import static host.RoleReplies.loaded;
import static host.RoleReplies.why;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;

import host.GameHost;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * G95-G97 the photo wall (fn 43): opening it on the friend tab shows the first friend's card (G97, 325 with his
 * photos) and his photos take flowers (2206), the other friend's row his own card; a name search asks the server
 * (2205), which finds a player it knows and refuses another name; on 我的相册 the 拍照 button starts the camera (G96, CamerMain for
 * request 4), whose photo comes back as a new photo to describe and upload (341), then to share (346, its gold cost)
 * and delete (345, a refusal first); the flower rank tab asks 2208.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialPhotoScreenTest
{
	@Test
	public void friendCardSearchCameraUploadAndFlowerRank() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		host.login("guest1", "123456");
		assertTrue(host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500));
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		assertTrue(host.until(() -> loaded() && GameData.getInstance().partnerList != null, 100));

		// the unfolded menu's 社交 icon (fn 43) opens the photo wall on the friend tab; the first friend's card asks 325
		host.frames(20);
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		IconButton icon = FunctionMenu.getInstance().findFunction(43);
		assertNotNull(icon);
		assertTrue(host.until(() -> icon.drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		Widget iconWidget = (Widget) GameHost.field(icon, "iconWidget");
		host.tap(iconWidget);
		assertTrue(why(host, iconWidget), host.until(() -> SocialPhotoScreen.getInstance() != null && CityScene.getInstance().state == 43
				&& host.sent(325) && PlayerPhotoPanel.getInstance() != null && !PlayerPhotoPanel.getInstance().loading, 300));
		SocialPhotoScreen screen = SocialPhotoScreen.getInstance();
		assertEquals(screen.STATE_FRIEND, screen.statePart);
		// the folder-scan menu lays its buttons out on its background, centred on the screen
		DirectoryScanView scan = new DirectoryScanView();
		scan.ownerGame = screen;
		scan.draw(host.gl);
		assertEquals((screen.viewWidth - screen.jhBg.getWidth()) / 2, scan.searchButton.getX());
		assertEquals((screen.viewHeight - screen.jhBg.getHeight()) / 2, scan.searchButton.getY());
		// G97: the card is the friend's, with his photo list
		assertEquals("20002", last(host, 325).fields.get("playerId"));
		PlayerPhotoPanel card = PlayerPhotoPanel.getInstance();
		assertEquals(20002, card.playerId);
		assertEquals("云裳", card.players[0].name);
		assertEquals("1001.jpg", card.photoFileNames[0]);

		// G95 flowers: the card's 照片 shows the friend's photos; 送花 sends the chosen bunch (2206) after a confirmation
		host.frames(3);
		host.tap((Widget) GameHost.field(screen, "photoButton"));
		assertTrue(host.until(() -> (Boolean) GameHost.field(screen, "showingOtherPhotos") && screen.otherPhotoList != null, 100));
		host.frames(3);
		int money = GameData.getInstance().getMoney();
		host.tap((Widget) GameHost.field(screen, "addFriendButton"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertEquals("送花: 花费1000铜钱送花！|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(2206) && !screen.requestPending && host.dialog() != null, 200));
		assertEquals("提示: 送花成功！", host.dialogText());
		host.tapDialog("okButton");
		assertEquals("20002", last(host, 2206).fields.get("playerId"));
		assertEquals("1", last(host, 2206).fields.get("option"));
		assertEquals(10, PlayerPhotoPanel.getInstance().getTotalFlowers());
		assertEquals(money - 1000, GameData.getInstance().getMoney());
		host.tap((Widget) GameHost.field(screen, "closeBtn"));
		assertTrue(host.until(() -> !(Boolean) GameHost.field(screen, "showingOtherPhotos"), 20));
		// the other friend's row opens his own card: 小石's (325 with his id) carries his name
		FriendWishButton shi = (FriendWishButton) screen.friendList.getChild(1);
		host.tap(shi.getX() + 10, shi.getY() + shi.getHeight2() / 2);
		assertTrue(why(host, shi), host.until(() -> card.playerId == 20006 && !card.loading, 300));
		assertEquals("20006", last(host, 325).fields.get("playerId"));
		assertEquals("小石", card.players[0].name);
		// a reply without data (325) still ends the card's loading: 云裳's row asked again
		host.server.answerFirst(325, 1, "");
		FriendWishButton yun = (FriendWishButton) screen.friendList.getChild(0);
		host.tap(yun.getX() + 10, yun.getY() + yun.getHeight2() / 2);
		assertTrue(why(host, yun), host.until(() -> "20002".equals(last(host, 325).fields.get("playerId")) && !card.loading, 300));

		// G95 search: a name that is no friend goes to the server (2205) and lists the player found
		host.frames(3);
		host.tap((Widget) GameHost.field(screen, "nameInput"));
		host.type("玄机");
		host.tap((Widget) GameHost.field(screen, "searchButton"));
		assertTrue(host.until(() -> host.sent(2205) && !screen.requestPending, 200));
		assertEquals("玄机", last(host, 2205).fields.get("friendName"));
		assertEquals(screen.SUB_LIST, screen.subView);
		// the player found is no friend: his row's 加好友 lies on the view and sends 2202
		FriendWishButton found = (FriendWishButton) screen.searchResultList.getChildren().get(0);
		assertEquals(20003, found.playerId);
		host.frames(3);
		Widget add = (Widget) GameHost.field(found, "buttonWidget");
		assertTrue(GameHost.inView(add));
		host.tap(add);
		assertTrue(why(host, add), host.until(() -> host.sent(2202) && host.dialog() != null, 200));
		host.tapDialog("okButton");
		assertEquals("玄机", com.eldato.XianMo_OL.Partner.findById(20003).getName());
		// a name the server does not know is refused (2205 flag 0 and its text)
		host.tap((Widget) GameHost.field(screen, "nameInput"));
		host.type("无名氏");
		host.tap((Widget) GameHost.field(screen, "searchButton"));
		assertTrue(host.until(() -> "无名氏".equals(last(host, 2205).fields.get("friendName")) && !screen.requestPending && host.dialog() != null, 200));
		assertEquals("提示: 获取数据失败!，该玩家不存在", host.dialogText());
		host.tapDialog("okButton");

		// 我的相册: the empty slot's 拍照 starts the camera activity for request 4
		host.tap((Widget) GameHost.field(screen, "tabMyPhoto"));
		assertTrue(host.until(() -> screen.statePart == screen.STATE_MYPHOTO && screen.myPhotoList != null && !screen.requestPending, 200));
		host.frames(5);
		Widget take = (Widget) GameHost.field(screen, "takePhotoButton");
		host.tap(take);
		ShadowActivity activity = shadowOf(host.controller.get());
		ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
		assertNotNull(why(host, take), started);
		assertEquals(4, started.requestCode);
		assertEquals(CamerMain.class.getName(), started.intent.getComponent().getClassName());

		// G96: the camera saved its picture; the result puts it in a new photo to describe and upload (341)
		File dir = new File(Tools.getCacheDir() + CamerMain.photoDir);
		dir.mkdirs();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, "camera.jpg"));
		activity.receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		host.frames(3);
		assertEquals(screen.editOn, screen.editMode);
		assertNotNull(screen.selectedPhotoItem);
		host.tap((Widget) GameHost.field(screen, "photoDescInput"));
		host.type("仙山");
		host.tap((Widget) GameHost.field(screen, "saveButton"));
		assertTrue(host.until(() -> host.sent(341) && !screen.requestPending && host.dialog() != null, 200));
		assertEquals("提示: 添加成功！", host.dialogText());
		host.tapDialog("okButton");
		String[] descs = GameData.getInstance().photoDescs;
		assertEquals("仙山", descs[descs.length - 1]);

		// 放弃 leaves the editor; the album shows the new photo with 晒照片 / 修改 / 删除
		host.tap((Widget) GameHost.field(screen, "giveUpButton"));
		assertEquals(0, screen.editMode);
		host.frames(3);
		// 晒照片 (346) costs its gold after a confirmation
		int gold = GameData.getInstance().getGoldHammer();
		host.tap((Widget) GameHost.field(screen, "sharePhotoButton"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().startsWith("晒照片: 花费"));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(346) && !screen.requestPending && host.dialog() != null, 200));
		assertEquals("提示: 分享成功！", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(gold - SocialPhotoScreen.showCost, GameData.getInstance().getGoldHammer());
		// a photo whose picture the server refused (its thumbnail fetch failed) is refused for 晒照片 and 修改
		screen.updateCurrentPhoto(null, null, true, false);
		for (String refused : new String[] { "sharePhotoButton", "modifyButton" })
		{
			host.tap((Widget) GameHost.field(screen, refused));
			assertTrue(refused, host.until(() -> host.dialog() != null, 50));
			assertEquals("提示: 图片不符合规则", host.dialogText());
			host.tapDialog("okButton");
		}
		assertEquals(0, screen.editMode);
		// 删除 (345): a refusal is shown and keeps the photo; the next try deletes it
		host.server.answerFirst(345, 0, "照片审核中");
		Widget delete = (Widget) GameHost.field(screen, "deletePhotoButton");
		host.tap(delete);
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertEquals("删除靓照: 删除靓照|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.sent(345) && !screen.requestPending && host.dialog() != null, 200));
		assertEquals("提示: 获取数据失败!，照片审核中", host.dialogText());
		host.tapDialog("okButton");
		assertEquals(1, GameData.getInstance().photoNames.length);
		host.tap(delete);
		assertTrue(host.until(() -> host.dialog() != null, 50));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> !screen.requestPending && host.dialog() != null && host.dialogText().equals("提示: 删除成功"), 200));
		host.tapDialog("okButton");
		assertNull(GameData.getInstance().photoNames);

		// 鲜花榜: the flower rank (2208)
		host.tap((Widget) GameHost.field(screen, "tabFlower"));
		assertTrue(host.until(() -> screen.statePart == screen.STATE_FLOWER && host.sent(2208) && !screen.requestPending, 200));
		host.stop();
	}
}
