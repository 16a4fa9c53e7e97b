package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityNpc;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TaskData;
import com.eldato.XianMo_OL.TaskItem;
import com.eldato.util.Tools;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs B21-B24 in the city: the other players of the city (324), a story task taken from and handed
 * in to an NPC (701-703), the daily bounty NPC (705, 349), the task log (fn 8; 704), after a salary claim (332),
 * and the settings' 显示其他玩家.
 */
@RunWith(RobolectricTestRunner.class)
public class NpcDialogTest
{
	/** The city's NPC with this id. */
	private static CityNpc npc(CityScene city, int id)
	{
		for (com.eldato.graphics.Sprite2 s : city.enemyManager.sprites)
		{
			if (s instanceof CityNpc && ((CityNpc) s).getCampId() == id)
			{
				return (CityNpc) s;
			}
		}
		throw new AssertionError("no npc " + id);
	}

	/** Taps the NPC and waits for its dialog. */
	static NpcDialog talkTo(GameHost host, CityScene city, int id)
	{
		CityNpc n = npc(city, id);
		host.tap(n.posX - city.cameraX, n.posY - 10 - city.cameraY);
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == n && NpcDialog.getInstance().options != null, 400));
		host.frames(5);
		return NpcDialog.getInstance();
	}

	/** Taps the unfolded function menu's icon of this function. */
	private static void tapIcon(GameHost host, int fid)
	{
		for (IconButton b : CityScene.getInstance().awardsD)
		{
			if (b.id == fid)
			{
				host.tap((Widget) GameHost.field(b, "iconWidget"));
				host.frames(10);
				return;
			}
		}
		throw new AssertionError("no icon " + fid);
	}

	/** Taps the dialog's option whose text holds this text. */
	static void choose(GameHost host, String text)
	{
		NpcDialog d = NpcDialog.getInstance();
		StringBuilder all = new StringBuilder();
		for (NpcOption o : d.options)
		{
			all.append(o.text).append(" / ");
			if (o.text.replaceAll("<[^>]*>", "").contains(text))
			{
				host.tap(o);
				host.frames(5);
				return;
			}
		}
		throw new AssertionError("no option " + text + " in " + all);
	}

	@Test
	public void cityPlayersNpcTasksTaskLogAndBounty() throws Exception
	{
		GameHost host = new GameHost();
		// a level-1 role: 试炼之路 (level 10) is refused below
		host.server.setAnswer(206, 1, RoleReplies.role("\"level\":10,", "\"level\":1,"));
		host.toLoginPanel();
		host.login("guest1", "123456");
		host.until(() -> LoginScreen.state == LoginScreen.STATE_SWITCH_ACCOUNT, 500);
		host.tapButton("进入游戏");
		assertTrue(host.inCity());
		host.frames(20);
		CityScene city = CityScene.getInstance();

		// B21: the city's other players (324 on load) stand in the city as sprites.
		assertTrue(host.sent(324));
		Partner2[] others = GameData.getInstance().otherPlayers;
		assertNotNull(others);
		assertEquals(2, others.length);
		assertEquals("剑心", others[0].name);
		assertEquals(30, others[0].getLevel());
		assertTrue(java.util.Arrays.asList(city.enemyManager.sprites).contains(others[1]));
		assertTrue(others[0].isVisible() && others[1].isVisible());

		// H101: in the settings (fn 23, in the unfolded function menu) 显示其他玩家 off hides them, not the role.
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> city.awardsD[0].drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		tapIcon(host, 23);
		assertTrue(host.until(() -> FeedbackMenu.getCurrent() != null && !FeedbackMenu.getCurrent().isRemoved(), 100));
		host.frames(3);
		host.tap((Widget) GameHost.field(FeedbackMenu.getCurrent(), "otherPlayersToggle"));
		assertTrue(!others[0].isVisible() && !others[1].isVisible());
		assertTrue(GameData.getInstance().roles[GameData.roleIndex].isVisible());
		host.tap((Widget) GameHost.field(FeedbackMenu.getCurrent(), "closeButton"));

		// B33 first: the daily salary (332, reward icon fn 33); its reply releases the city's wait, so the NPCs below
		// still take taps. The icon shows the shipped role's privilege gold (352) before it.
		IconButton reward = null;
		for (IconButton b : city.awardButtons)
		{
			reward = b.id == 33 ? b : reward;
		}
		host.tap((Widget) GameHost.field(reward, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && (Boolean) GameHost.field(city, "copyReady"), 50));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "privilegeClaimButton"));
		assertTrue(host.until(() -> host.sent(352) && city.state == 0 && host.dialog() == null, 400));
		host.tap((Widget) GameHost.field(reward, "iconWidget"));
		assertTrue(host.until(() -> city.state == 33 && (Boolean) GameHost.field(city, "changed"), 50));
		host.frames(5);
		host.tap((Widget) GameHost.field(city, "salaryClaimButton"));
		assertTrue(host.until(() -> host.sent(332) && city.state == 0 && host.dialog() == null, 400));

		// B22: 云游道人 offers 城外妖踪 (its follow-up 招兵买马 not yet); its talk pages, details and 接受任务 send 702.
		NpcDialog dialog = talkTo(host, city, 3);
		assertEquals(1, dialog.options.length);
		choose(host, "城外妖踪(可接)");
		choose(host, "愿闻其详");
		choose(host, "义不容辞");
		choose(host, "接受任务");
		assertTrue(host.until(() -> host.sent(702), 100));
		assertEquals("2", RoleReplies.last(host, 702).fields.get("taskId"));
		TaskItem talkTask = TaskData.manager.getTaskById(2);
		assertTrue(host.until(() -> talkTask.getState() == 2 && talkTask.isDone(), 400));

		// B23: 城外妖踪 (no conditions) is given up from the task log (fn 8): 放弃, confirmed, sends 704, whose reply
		// makes it takeable again and empties the log. Then it is taken again. (The log's frame does not draw, see
		// below: its buttons and the question's OK are pressed as their click does.)
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == npc(city, 3), 400));
		host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> city.awardsD[0].drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		tapIcon(host, 8);
		assertTrue(host.until(() -> AccountMenu.instance != null && GameHost.field(AccountMenu.instance, "itemList") != null, 100));
		Widget giveUp = (Widget) GameHost.field(((ItemList) GameHost.field(AccountMenu.instance, "itemList")).getChild(0), "abandonButton");
		giveUp.getClickListener().handle(giveUp);
		assertEquals("任务: 放弃 城外妖踪 任务|是否确定？", host.dialogText());
		new DialogOkListener(host.dialog()).handle(null);
		assertTrue(host.until(() -> host.sent(704) && talkTask.getState() == 1 && !AccountMenu.instance.busy && GameHost.field(AccountMenu.instance, "typeTwoItems") == null, 200));
		assertEquals("2", RoleReplies.last(host, 704).fields.get("taskId"));
		Widget close = (Widget) GameHost.field(AccountMenu.instance, "closeButton");
		close.getClickListener().handle(close);
		talkTo(host, city, 3);
		choose(host, "城外妖踪(可接)");
		choose(host, "愿闻其详");
		choose(host, "义不容辞");
		choose(host, "接受任务");
		assertTrue(host.until(() -> talkTask.getState() == 2 && talkTask.isDone(), 400));

		// The path-find after accepting leads back to 云游道人, whose 交付任务 sends 703 and pays 200 copper.
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == npc(city, 3), 400));
		host.frames(5);
		int money = GameData.getInstance().getMoney();
		choose(host, "城外妖踪(已完成)");
		choose(host, "交付任务");
		assertTrue(host.until(() -> host.sent(703), 100));
		assertEquals("2", RoleReplies.last(host, 703).fields.get("taskId"));
		assertTrue(host.until(() -> Tools.containsInt(TaskData.manager.finishedIds, 2) && !city.completeTaskAnimPlaying, 400));
		assertEquals(money + 200, GameData.getInstance().getMoney());

		// Its follow-up 招兵买马 (open once 城外妖踪 is done) is taken; its path-find goes to the tavern keeper.
		host.frames(20);
		if (NpcDialog.getInstance() == null)
		{
			talkTo(host, city, 3);
		}
		choose(host, "招兵买马(可接)");
		choose(host, "我去招募");
		choose(host, "接受任务");
		assertTrue(host.until(() -> "3".equals(RoleReplies.last(host, 702).fields.get("taskId")), 100));
		TaskItem recruit = TaskData.manager.getTaskById(3);
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == npc(city, 5), 600));
		assertEquals(2, recruit.getState());
		// Its 试炼之路 needs level 10: the role (level 1) is told so and nothing is sent.
		int sent = host.server.requests().size();
		choose(host, "试炼之路(需要10级)");
		assertEquals(": 等级不足", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 50));
		assertEquals(1, TaskData.manager.getTaskById(5).getState());
		assertTrue(host.server.requests().stream().skip(sent).noneMatch(r -> r.cmd == 702));
		host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		assertTrue(host.until(() -> NpcDialog.getInstance() == null, 50));

		// B24: at load a 349 brought rewardTaskTimes (4) up to the most (5) and 705 handed out a bounty; 悬赏使's
		// 每日悬赏 shows it.
		assertTrue(host.sent(349));
		assertTrue(host.sent(705));
		assertEquals(5, GameData.getInstance().rewardTaskTimes);
		TaskItem bounty = TaskData.manager.getTaskById(4);
		assertEquals(1, bounty.getState());
		talkTo(host, city, 4);
		choose(host, "每日悬赏(剩余5次)");
		host.frames(5);
		choose(host, "降妖除魔(可接)");
		choose(host, "接下悬赏");
		choose(host, "接受任务");
		assertTrue(host.until(() -> "4".equals(RoleReplies.last(host, 702).fields.get("taskId")), 100));
		assertTrue(host.until(() -> bounty.getState() == 2, 400));
		assertEquals(4, GameData.getInstance().rewardTaskTimes);

		// Its path-find leads back to 悬赏使; 交付悬赏 (703) pays 100 copper and asks 705 for the next bounty, which is
		// takeable again.
		assertTrue(host.until(() -> NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == npc(city, 4), 600));
		host.frames(5);
		int copper = GameData.getInstance().getMoney();
		int asked = (int) host.server.requests().stream().filter(r -> r.cmd == 705).count();
		choose(host, "降妖除魔(已完成)");
		choose(host, "交付悬赏");
		assertTrue(host.until(() -> "4".equals(RoleReplies.last(host, 703).fields.get("taskId")), 100));
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 705).count() > asked, 400));
		assertEquals(copper + 100, GameData.getInstance().getMoney());
		assertTrue(host.until(() -> TaskData.manager.getTaskById(4) != null && TaskData.manager.getTaskById(4) != bounty
				&& TaskData.manager.getTaskById(4).getState() == 1, 400));
		host.until(() -> !city.completeTaskAnimPlaying, 400);
		if (NpcDialog.getInstance() != null)
		{
			host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		}
		assertTrue(host.until(() -> NpcDialog.getInstance() == null, 50));

		// B23: the task log (fn 8) lists 招兵买马 under the taken tasks, with 寻路 and 放弃. Its frame stops drawing
		// at the log's empty title image (an empty name in the first commit), so its rows are never placed on
		// screen: their buttons are pressed as their click does.
		host.tap((Widget) GameHost.field(FunctionMenu.getInstance(), "collapsedMenu"));
		assertTrue(host.until(() -> city.awardsD[0].drawY > 0 && GameHost.field(FunctionMenu.getInstance(), "scrollOffset").equals(0), 200));
		tapIcon(host, 8);
		assertTrue(host.until(() -> AccountMenu.instance != null && GameHost.field(AccountMenu.instance, "itemList") != null, 100));
		host.frames(5);
		ItemList list = (ItemList) GameHost.field(AccountMenu.instance, "itemList");
		assertEquals(1, list.getChildCount());
		TaskDetailView row = (TaskDetailView) list.getChild(0);
		assertEquals(recruit, row.task);
		// 寻路 closes the log and walks to the tavern keeper again.
		Widget pathfind = (Widget) GameHost.field(row, "pathfindButton");
		pathfind.getClickListener().handle(pathfind);
		assertTrue(host.until(() -> AccountMenu.instance == null && NpcDialog.getInstance() != null && NpcDialog.getInstance().npc == npc(city, 5), 600));
		host.tap((Widget) GameHost.field(NpcDialog.getInstance(), "closeButton"));
		assertTrue(host.until(() -> NpcDialog.getInstance() == null, 50));
		// 放弃 asks first.
		tapIcon(host, 8);
		assertTrue(host.until(() -> AccountMenu.instance != null && GameHost.field(AccountMenu.instance, "itemList") != null, 100));
		row = (TaskDetailView) ((ItemList) GameHost.field(AccountMenu.instance, "itemList")).getChild(0);
		Widget abandon = (Widget) GameHost.field(row, "abandonButton");
		abandon.getClickListener().handle(abandon);
		assertEquals("任务: 放弃 招兵买马 任务|是否确定？", host.dialogText());
		host.stop();
	}
}
