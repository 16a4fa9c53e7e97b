package com.eldato.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

import host.GameHost;
import host.RoleReplies;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs C55-C59: recruiting a partner (招募), summoning (请神), soul refining (炼魄), the mount and the course history (历程). */
@RunWith(RobolectricTestRunner.class)
public class PartnerSummonScreenTest
{
	@Test
	public void recruitSummonRefineMountAndHistory() throws Exception
	{
		GameHost host = FormationScreenTest.start(RoleReplies.role());

		// C55: the recruit screen lists 医女 (10 reputation, the role has 100) first; 招募 asks to confirm and the server
		// adds her (401); then 剑客 (none needed) is chosen and recruited the same way.
		FormationScreenTest.tapIcon(host, 12);
		assertEquals(12, FunctionMenu.sceneId);
		RecruitScreen rs = RecruitScreen.instance;
		assertNotNull(rs);
		Widget recruit = (Widget) GameHost.field(rs, "confirmButton");
		assertTrue(host.until(() -> rs.selected != null && recruit.getX() > 0, 100));
		assertEquals("医女", rs.selected.heroes[0].name);
		long money = GameData.getInstance().getMoney();
		host.tap(recruit);
		assertTrue(host.until(() -> "提示: 招募医女 需要消耗800 铜钱 |是否确定？".equals(host.dialogText()), 20));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GameData.getInstance().roles.length == 4, 300));
		assertEquals("8", RoleReplies.last(host, 401).fields.get("partnerId"));
		assertEquals(money - 800, GameData.getInstance().getMoney());
		FormationScreenTest.closeMessage(host);
		RecruitListView group = (RecruitListView) rs.recruitList.getChild(1);
		host.tap(rs.originX + 30 + rs.slotFrame.getWidth() / 2, group.getY() + rs.panelBg.getHeight() + 10 + rs.slotFrame.getHeight() / 2);
		assertEquals("剑客", rs.selected.heroes[0].name);
		host.frames(2);
		money = GameData.getInstance().getMoney();
		host.tap(recruit);
		assertTrue(host.until(() -> host.dialog() != null, 20));
		assertEquals("提示: 招募剑客 需要消耗500 铜钱 |是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GameData.getInstance().roles.length == 5, 300));
		assertEquals("7", RoleReplies.last(host, 401).fields.get("partnerId"));
		assertEquals("剑客", GameData.getInstance().roles[4].name);
		assertEquals(money - 500, GameData.getInstance().getMoney());
		host.tap(rs.closeButton);
		assertTrue(host.until(() -> RecruitScreen.instance == null && FunctionMenu.sceneId == 0, 20));

		// C56: 请神 opens the summon page; a paid summon asks first, the server answers (1502) and the gained
		// material is counted, the gold hammers are charged.
		FormationScreenTest.tapIcon(host, 30);
		assertEquals(30, CityScene.getInstance().state);
		PartnerSummonScreen ps = PartnerSummonScreen.getInstance();
		// The page opens on the partners (the first partner 云裳's advancement); its 请神 tab turns to the summon page.
		assertTrue(host.until(() -> ps.state == 2 && ps.backBtn != null && ps.backBtn.getX() > 0, 200));
		host.tap(ps.backBtn);
		assertEquals(1, ps.state);
		assertTrue(host.until(() -> ps.summonBtn.getX() > 0, 20));
		int gold = GameData.getInstance().getGoldHammer();
		int stones = GameData.getInstance().getItemCount(1);
		host.tap(ps.summonBtn);
		assertTrue(host.until(() -> host.dialog() != null, 20));
		assertEquals("请神: 使用15金锤进行请神|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> GameData.getInstance().getItemCount(1) == stones + 2, 300));
		assertTrue(host.sent(1502));
		assertEquals(gold - 15, GameData.getInstance().getGoldHammer());
		FormationScreenTest.closeMessage(host);
		// 快速请神10次 prices the next ten summons together (30 + 50 + 8 × 100); the hammers left do not cover it.
		host.tap(ps.autoToggle);
		assertTrue(ps.autoToggle.isChecked());
		assertEquals(880, ps.summonCost);
		host.tap(ps.summonBtn);
		assertTrue(host.until(() -> "提示: 金锤不足，无法快速请神！".equals(host.dialogText()), 20));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		assertTrue(!host.sent(1506));
		host.tap(ps.autoToggle);
		assertEquals(30, ps.summonCost);
		// Back on the partner page, 云裳's 升阶 spends the two stones (1504) and raises her to phase 2.
		host.tap(ps.infoBtn);
		assertEquals(2, ps.state);
		Widget advance = (Widget) GameHost.field(ps, "upgradeBtn");
		assertTrue(host.until(() -> advance.getX() > 0, 20));
		host.tap(advance);
		assertTrue(host.until(() -> "提示: 云裳成功升至2阶！".equals(host.dialogText()), 300));
		assertEquals(GameData.getInstance().roles[1].getRoleId() + "", RoleReplies.last(host, 1504).fields.get("partnerId"));
		assertEquals(2, GameData.getInstance().roles[1].phase);
		assertEquals(stones, GameData.getInstance().getItemCount(1));
		FormationScreenTest.closeMessage(host);
		// 返还 takes the stones back out (1505) for copper: 云裳 returns to phase 1.
		money = GameData.getInstance().getMoney();
		host.tap(ps.extraBtn);
		assertTrue(host.until(() -> host.dialog() != null, 20));
		assertEquals("返还升阶石: 返还2颗一品灵石将花费<img>/ui/menu_icon_yl.png</>200|云裳将回到一阶|是否确定？", host.dialogText());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> "提示: 返还成功！".equals(host.dialogText()), 300));
		assertEquals(GameData.getInstance().roles[1].getRoleId() + "", RoleReplies.last(host, 1505).fields.get("partnerId"));
		assertEquals(1, GameData.getInstance().roles[1].phase);
		assertEquals(stones + 2, GameData.getInstance().getItemCount(1));
		assertEquals(money - 200, GameData.getInstance().getMoney());
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		host.tap((Widget) GameHost.field(ps, "returnBtn"));
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 50));

		// C57: 炼魄 loads its page (the spirit bag, 1207); 炼魄 refines a spirit (1201), charging the level's copper.
		FormationScreenTest.tapIcon(host, 13);
		assertTrue(host.until(() -> CityScene.getInstance().state == 13 && SoulRefineScreen.getInstance() != null
				&& SoulRefineScreen.getInstance().refineBtn != null && SoulRefineScreen.getInstance().refineBtn.getX() > 0 && RoleReplies.loaded(), 300));
		SoulRefineScreen sr = SoulRefineScreen.getInstance();
		assertTrue(host.sent(1207));
		money = GameData.getInstance().getMoney();
		host.tap(sr.refineBtn);
		assertTrue(host.until(() -> GameData.getInstance().soulLevel == 2, 300));
		assertEquals("0", RoleReplies.last(host, 1201).fields.get("type"));
		assertEquals(money - com.eldato.XianMo_OL.Spirit.getValue(1), GameData.getInstance().getMoney());
		FormationScreenTest.closeMessage(host);
		// A reply with only the new soul level yields no spirit; the next 炼魄 is taken and sent again.
		host.server.answerFirst(1201, 1, "3");
		host.tap(sr.refineBtn);
		assertTrue(host.until(() -> GameData.getInstance().soulLevel == 3, 300));
		host.frames(2);
		host.tap(sr.refineBtn);
		assertTrue(host.until(() -> host.server.requests().stream().filter(r -> r.cmd == 1201).count() == 3
				&& GameData.getInstance().soulLevel == 2, 300));
		FormationScreenTest.closeMessage(host);
		host.tap(sr.backBtn);
		assertTrue(host.until(() -> CityScene.getInstance().state == 0, 50));

		// C59: 历程 lists one step per scene (city); the city reached (新手村) is open with its three courses, the next
		// one (青云镇) is not reached yet and stays closed.
		FormationScreenTest.tapIcon(host, 61);
		assertEquals(61, FunctionMenu.sceneId);
		HistoryMenu hm = HistoryMenu.getInstance();
		assertTrue(host.until(() -> hm.stepList != null && hm.stepList.getChildCount() == 5, 50));
		StepItem first = (StepItem) hm.stepList.getChild(0);
		assertTrue(first.unlocked);
		assertEquals(3, first.requirements.length);
		assertTrue(first.requirements[1].isUnlocked());
		StepItem next = (StepItem) hm.stepList.getChild(4);
		assertTrue(!next.isUnlocked());
		host.frames(2);
		host.tap(next.getX() + 20, next.getY() + next.getHeight2() / 2);
		assertTrue(host.until(() -> "提示: 暂未开启".equals(host.dialogText()), 20));
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		host.tap((Widget) GameHost.field(hm, "closeButton"));
		assertTrue(host.until(() -> FunctionMenu.sceneId == 0, 20));

		// C58: the farm (仙草园) shows the role's mount; tapping it opens the mount panel, whose 喂养 feeds it up a
		// star (1601) for its xianDou.
		FormationScreenTest.tapIcon(host, 32);
		FarmGardenView farm = FarmGardenView.getInstance();
		assertTrue(host.until(() -> CityScene.getInstance().state == 32 && farm.loaded && GameHost.field(farm, "frameRects") != null && RoleReplies.loaded()
				&& !(Boolean) GameHost.field(farm, "waitingSend") && GameHost.field(farm, "state").equals((byte) 1) && host.dialog() == null, 300));
		short[] mountRect = (short[]) GameHost.field(farm, "frameRects");
		host.tap(farm.getX() + 100, farm.getY() + 370 - mountRect[3] / 2);
		MountPanel mount = MountPanel.instance;
		assertNotNull(mount);
		Widget feed = (Widget) GameHost.field(mount, "feedButton");
		assertTrue(host.until(() -> feed != null && feed.getX() > 0, 50));
		com.eldato.XianMo_OL.MountData horse = GameData.getInstance().roles[GameData.roleIndex].mount;
		int cost = horse.getCurrentBonusA();
		// The first feeding fails (the server answers 0): the xianDou is spent and the failure counted.
		host.server.answerFirst(1601, 1, "0");
		host.tap(feed);
		assertTrue(host.until(() -> "坐骑: 升级失败".equals(host.dialogText()), 300));
		assertEquals(1, horse.getLevel());
		assertEquals(1, horse.getExp());
		assertEquals(100 - cost, GameData.getInstance().mountStuff);
		host.tapDialog("okButton");
		assertTrue(host.until(() -> host.dialog() == null, 20));
		host.tap(feed);
		assertTrue(host.until(() -> horse.getLevel() == 2, 300));
		assertEquals(0, horse.getExp());
		assertEquals(100 - 2 * cost, GameData.getInstance().mountStuff);
		// 骑乘 mounts the horse (1604); a second tap gets off again.
		FormationScreenTest.closeMessage(host);
		TextButton ride = mount.rideButton;
		host.tap(ride);
		assertTrue(host.until(() -> horse.isRided(), 300));
		assertTrue(ride.isChecked());
		host.tap(ride);
		assertTrue(host.until(() -> !horse.isRided(), 300));
		assertTrue(!ride.isChecked());
		assertEquals(2, host.server.requests().stream().filter(r -> r.cmd == 1604).count());
		host.stop();
	}

	@Test
	public void shardAgainstAWornSpirit() throws Exception
	{
		// A refined 精魄碎片 (id 5, category 6) has no attributes: dropped on an equip slot beside a worn spirit, it shares none.
		com.eldato.util.Tools.init(org.robolectric.RuntimeEnvironment.getApplication());
		com.eldato.XianMo_OL.Spirit worn = new com.eldato.XianMo_OL.Spirit(new org.json.JSONArray("[2,1,2]"));
		com.eldato.XianMo_OL.Spirit shard = new com.eldato.XianMo_OL.Spirit(new org.json.JSONArray("[3,5,6]"));
		assertEquals(6, shard.getCategory());
		assertTrue(!com.eldato.XianMo_OL.Spirit.hasSharedAttribute(new com.eldato.XianMo_OL.Spirit[] { worn, null }, shard, 1));
	}
}
