package com.eldato.XianMo_OL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.eldato.UI.FunctionMenu;
import com.eldato.UI.IconButton;
import com.eldato.UI.LoginScreen;
import com.eldato.UI.Widget;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The city's timers and daily rewards, on one game start: stamina regeneration (B31), the daily reset
 * (B35), server time and heartbeat (B38), meditation while idle (B30), the status bar (B37), and the
 * reward icon's privilege gold (B34), daily salary (B33) and online reward (B32).
 */
@RunWith(RobolectricTestRunner.class)
public class CityRewardsTest
{
	/** Taps entry i of the status bar (FunctionMenu's hit rects: 2 copper ... 5 stamina, 6 combat power). */
	private static void tapStatus(GameHost host, int i)
	{
		host.frames(3);
		int[] r = ((int[][]) GameHost.field(FunctionMenu.getInstance(), "hitRects"))[i];
		// its right end: the stamina entry's left part lies under the avatar's.
		host.tap(r[0] + r[2] - 4, r[1] + r[3] / 2);
	}

	@Test
	public void theCityTimersAndRewardsRun() throws Exception
	{
		GameHost host = new GameHost();
		host.toLoginPanel();
		long now = System.currentTimeMillis();
		// A level-12 role whose 30-minute stamina step and day both end a few seconds after login; it may meditate
		// 8 hours (the shipped prmaxtime). The shipped role holds privilege 1, its daily gold not yet taken.
		host.server.setAnswer(206, 1, RoleReplies.role("\"level\":10,\"exp\":980,", "\"level\":12,\"exp\":0,", "\"energystarttime\":${NOW}", "\"energystarttime\":" + (now - 1800000L + 8000L),
				"\"resetdate\":${NEXT_DAY}", "\"resetdate\":" + (now + 12000L)));
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		CityScene city = CityScene.getInstance();
		GameData data = GameData.getInstance();
		assertEquals(100, data.getEnergy());

		// B31: when the stamina step ends, 326 is sent and its "1" adds 5 stamina.
		assertTrue(host.until(() -> host.sent(326), 2000));
		assertTrue(host.until(() -> data.getEnergy() == 105, 200));

		// B35: at the day's end 327 is sent; its "1" moves the next reset a day on.
		long resetDate = data.resetDate;
		assertTrue(host.until(() -> host.sent(327), 2000));
		assertTrue(host.until(() -> data.resetDate == resetDate + 86400000L, 200));

		// B38: coming back to the game asks the server's time (359).
		host.controller.pause();
		host.controller.resume();
		assertTrue(host.until(() -> host.sent(359), 200));

		// B30: idle for 30 s the role starts meditating (333); walking off stops it (335) and shows the exp.
		city.sitDelay = 30000L;
		assertTrue(host.until(() -> host.sent(333), 6000));
		assertTrue(host.until(() -> data.prState == 1, 200));
		// B38: the socket's heartbeat (353) has gone out every 30 s meanwhile.
		assertTrue(host.until(() -> host.sent(353), 2000));
		host.tapGround(300, 300);
		assertTrue(host.until(() -> host.sent(335), 300));
		assertTrue(host.until(() -> host.dialog() != null, 200));
		assertTrue(host.dialogText(), host.dialogText().contains("打坐+120经验"));
		assertEquals(120, data.roles[GameData.roleIndex].getExp());
		assertTrue(host.until(() -> data.prState == 0, 50));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 50));

		// B37: the status bar's copper, stamina and combat-power entries tell their values.
		tapStatus(host, 2);
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().contains("铜钱：" + data.getMoney()));
		assertTrue(host.until(() -> host.dialog() == null, 400));
		tapStatus(host, 5);
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().contains("后加5点体力"));
		assertTrue(host.until(() -> host.dialog() == null, 400));
		tapStatus(host, 6);
		assertTrue((Boolean) GameHost.field(FunctionMenu.getInstance(), "showPowerPanel"));
		host.frames(5);
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "closeButton"));
		assertTrue(!(Boolean) GameHost.field(FunctionMenu.getInstance(), "showPowerPanel"));

		// B34: the reward icon (function 33) shows the privilege's daily gold first; 领取 sends 352 and pays 50 gold and 20 stamina.
		IconButton icon = null;
		for (IconButton b : city.awardButtons)
		{
			icon = b.id == 33 ? b : icon;
		}
		assertTrue(icon != null);
		int gold = data.getGoldHammer();
		int energy = data.getEnergy();
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && city.copyReady, 50));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "privilegeClaimButton"));
		assertTrue(host.until(() -> host.sent(352) && city.state == 0, 300));
		assertEquals(gold + 50, data.getGoldHammer());
		assertEquals(energy + 20, data.getEnergy());
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().contains("获得50金锭，体力20"));
		assertTrue(host.until(() -> host.dialog() == null, 400));

		// B33: the same icon then shows the daily salary; 领取 sends 332, pays level 12's 2100 copper and puts out the icon's mark.
		int money = data.getMoney();
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && city.changed, 50));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "salaryClaimButton"));
		assertTrue(host.until(() -> host.sent(332) && city.state == 0, 300));
		assertTrue(data.getSalary);
		assertEquals(money + 2100, data.getMoney());
		assertTrue(!(Boolean) GameHost.field(icon, "blinking") && !(Boolean) GameHost.field(icon, "hinted"));
		assertTrue(host.until(() -> host.dialog() == null, 400));

		// B32: then the online reward; once its minute online is up (counted again from the daily reset), 领取 sends 328 and pays 100+ copper.
		int copper = data.getMoney();
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && city.cityReady, 50));
		// Before that 领取 only tells the time left, and asks nothing.
		assertTrue(!data.rewardReady);
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "btnClaim"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().startsWith("提示: 距下次领奖还有"));
		host.tapDialog("okButton");
		assertTrue(!host.sent(328));
		assertTrue(host.until(() -> data.rewardReady, 2500));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "btnClaim"));
		assertTrue(host.until(() -> host.sent(328) && data.olAwardNum == 2, 300));
		assertTrue(data.getMoney() >= copper + 100);
		// The icon then shows the next reward (weal.txt's row 2): its 领取 tells that reward's time left, 关闭 leaves.
		assertTrue(host.until(() -> host.dialog() == null, 400));
		host.tap((Widget) GameHost.field(icon, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && city.cityReady, 50));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "btnClaim"));
		assertTrue(host.until(() -> host.dialog() != null, 50));
		assertTrue(host.dialogText(), host.dialogText().startsWith("提示: 距下次领奖还有"));
		host.tapDialog("okButton");
		host.tap((Widget) GameHost.field(city, "btnClose"));
		assertEquals(0, city.state);

		// B30 again, a sitting that lasts: idle long enough (its clock moved on) the role sits (333); an hour later (the
		// server's clock moved on) it still sits, unpaid, and at the shipped 8 hours' end it stands up (335) with 180 exp.
		long exp = data.roles[GameData.roleIndex].getExp();
		city.sitStartTime = System.currentTimeMillis() - city.sitDelay;
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 333).count() == 2 && data.prState == 1, 300));
		GameData.serverTimeOffset -= 3600000L;
		host.frames(30);
		assertEquals(1, data.prState);
		assertEquals(1, host.server.requests().stream().filter(r -> r.cmd == 335).count());
		GameData.serverTimeOffset -= 7 * 3600000L;
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 335).count() == 2 && data.prState == 0, 300));
		assertEquals(exp + 180, data.roles[GameData.roleIndex].getExp());
		host.stop();
	}
}
