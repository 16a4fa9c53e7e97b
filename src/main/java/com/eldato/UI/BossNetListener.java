/*
 * Network listener for the boss-battle page that sorts each server reply by action id. On success
 * it parses the JSON payload into fields of the owning page and static fields of BossBattlePage:
 * boss stats, other players, rank rows, the damage list, the revive count and the timers. A reply
 * that joins a battle also switches the page into battle state, starts battle music, and starts or
 * restarts the countdown whose BossRefreshCallback shows the skip button again. A failed reply
 * goes first to the city scene's error handler. Otherwise the failed step is undone, for example
 * by moving the role to a random spawn point after a failed join.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONObject;

class BossNetListener implements TextDataListener {
    /**
     * Page whose state every reply updates; the listener keeps no state of its own, and
     * BossRefreshCallback reaches the page through this field.
     */
    final BossBattlePage owner;

    BossNetListener(BossBattlePage bossBattlePage) {
        owner = bossBattlePage;
    }

    /**
     * Success codes handled: 2802, 2803, 2804, 2805, 2810; 2801 does nothing. busy is cleared on
     * every path, an error the scene handles itself too.
     */
    @Override
    public void onText(int actId, int retCode, String strData) {
        try {
            // Every reply is logged first, failures included, with the action's name looked up in
            // NetManager.cmdNames.
            DebugLog.logCall(BossBattlePage.logTag, "HttpListener_wildBoss", "联网监听act=" + NetManager.cmdNames.get(Integer.valueOf(actId)) + ",result=" + retCode + ",strData=" + strData);
            // A retCode of 0 means success; any other value takes the failure branch below.
            if (retCode == 0) {
                if (actId == 2802) {
                    DebugLog.logVerbose(BossBattlePage.logTag, "发送野BOSS战斗数据 ==>" + strData);
                    // The whole join reply is kept in initJson; result and damage are read with
                    // optInt, so either becomes 0 when its key is missing.
                    owner.initJson = new JSONObject(strData);
                    owner.damageCount = owner.initJson.optInt("result");
                    owner.lastDamage = owner.initJson.optInt("damage");
                    // pageState 3 and battleState 1 put the page into the fight, and autoFight is
                    // cleared so each new battle starts with auto-fight off.
                    owner.pageState = 3;
                    owner.battleState = 1;
                    App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, true);
                    owner.autoFight = false;
                    if (BossBattlePage.currentBattle.type == 1) {
                        BossBattlePage.currentBattle.pending = true;
                    }
                    // The countdown timer is created once and reused: on later joins the skip
                    // button is hidden again and the same timer restarts with countdownMs, and its
                    // BossRefreshCallback shows the button when it expires.
                    if (owner.playerSelf == null) {
                        owner.playerSelf = new CountdownTimer(TimerManager.getInstance(), owner.countdownMs, new BossRefreshCallback(this));
                        TimerManager.getInstance().addTimer(owner.playerSelf);
                    } else {
                        if (owner.skipButton != null) {
                            owner.skipButton.setVisible(false);
                        }
                        owner.playerSelf.restart(owner.countdownMs);
                    }
                    // Each successful join restarts the revive timer with the full timeoutMs.
                    owner.startReviveTimer(BossBattlePage.timeoutMs);
                } else if (actId != 2801) {
                    if (actId == 2803) {
                        owner.autoFightBox.setHighlighted(false);
                        // The revive cost is 10 plus 5 per earlier revive, capped at rankMaxRows;
                        // e.g. after two revives it is 2*5+10 = 20, or 15 if rankMaxRows is 15.
                        // The count is raised only after the cost is computed, so the next revive
                        // costs 5 more.
                        int i = (BossBattlePage.currentBattle.reviveCount * 5) + 10;
                        if (i > owner.rankMaxRows) {
                            i = owner.rankMaxRows;
                        }
                        BossBattlePage.currentBattle.reviveCount++;
                        // The cost is taken locally as a negative gold-ingot amount under action
                        // 2803, and the pending revive countdown is cancelled and dropped.
                        GameData.getInstance().addGoldIngot(2803, -1, -i);
                        TimerManager.getInstance().cancelTimer(BossBattlePage.reviveTimer);
                        BossBattlePage.reviveTimer = null;
                    } else if (actId == 2804) {
                        // Each 2804 reply is appended to a static buffer that lasts across
                        // replies, and the whole buffer is written to the log file each time, so
                        // the logged text grows with every fetch.
                        if (BossBattlePage.scratchBuffer5 == null) {
                            BossBattlePage.scratchBuffer5 = new StringBuffer();
                        }
                        BossBattlePage.scratchBuffer5.append("|野获取数据：" + strData);
                        ActLogger.logToFile("野BOSS获取数据", 0, 0, BossBattlePage.scratchBuffer5.toString(), false);
                        DebugLog.logVerbose(BossBattlePage.logTag, "野BOSS获取数据 ==>" + strData);
                        JSONObject json = new JSONObject(strData);
                        if (json != null) {
                            JSONArray bossArray = json.optJSONArray("boss");
                            // The boss array must have at least four entries. Indices 0 to 3 are
                            // read with optInt and become 0 when absent. Indices 6 to 9 fall back
                            // to the current attack, defense and position, so a shorter array
                            // keeps the old values.
                            if (bossArray != null && bossArray.length() >= 4) {
                                owner.lastBossId = bossArray.optInt(0);
                                BossBattlePage.excessBossHp = bossArray.optInt(1);
                                owner.bossLostHp = bossArray.optInt(2);
                                owner.bossTotalHp = bossArray.optInt(3);
                                owner.bossAtk = bossArray.optInt(6, owner.bossAtk);
                                owner.bossDef = bossArray.optInt(7, owner.bossDef);
                                owner.bossX = bossArray.optInt(8, owner.bossX);
                                owner.bossY = bossArray.optInt(9, owner.bossY);
                            }
                            JSONArray roleArray = json.optJSONArray("role");
                            // The other-player list and the field monsters are cleared before the
                            // rebuild, so a reply without role leaves both null.
                            BossBattlePage.bossEntries = null;
                            GameData.getInstance().fieldMonsters = null;
                            if (roleArray != null) {
                                for (int bossHpIndex = 0; bossHpIndex < roleArray.length(); bossHpIndex++) {
                                    // getJSONArray throws if an entry is not an array, which sends
                                    // the whole reply to the catch block. An entry needs at least
                                    // five fields to be kept, and only its first five are copied
                                    // into a new row of bossEntries.
                                    JSONArray jsonBossRole = roleArray.getJSONArray(bossHpIndex);
                                    // other players only, the own role is skipped
                                    if (!jsonBossRole.optString(1).equals(GameData.getInstance().roles[GameData.roleIndex].name) && jsonBossRole.length() > 4) {
                                        BossBattlePage.bossEntries = Tools.appendStringRow(BossBattlePage.bossEntries, new String[]{jsonBossRole.optString(0), jsonBossRole.optString(1), jsonBossRole.optString(2), jsonBossRole.optString(3), jsonBossRole.optString(4)});
                                    }
                                }
                            }
                            JSONArray jsonBossRanks = json.optJSONArray("rank");
                            if (jsonBossRanks != null) {
                                // Each rank row holds up to six strings; a shorter entry leaves
                                // the rest of its row null.
                                BossBattlePage.rankRows = (String[][]) Array.newInstance(String.class, jsonBossRanks.length(), 6);
                                for (int rankIndex = 0; rankIndex < jsonBossRanks.length(); rankIndex++) {
                                    JSONArray reviveTimeDataArray = jsonBossRanks.getJSONArray(rankIndex);
                                    for (int reviveTimeDataIndex = 0; reviveTimeDataIndex < reviveTimeDataArray.length(); reviveTimeDataIndex++) {
                                        BossBattlePage.rankRows[rankIndex][reviveTimeDataIndex] = reviveTimeDataArray.optString(reviveTimeDataIndex);
                                    }
                                }
                            }
                            JSONArray jsonSelf = json.optJSONArray("self");
                            if (jsonSelf != null && jsonSelf.length() > 1) {
                                // The revive timer is timed from the server timestamp in self[1]:
                                // remaining = self[1] - server time + timeoutMs. E.g. with
                                // timeoutMs 10000 and a stamp 2000 before server time, 8000
                                // remains. self[2] is read with optInt, so a two-element array
                                // resets reviveCount to 0.
                                owner.startReviveTimer((jsonSelf.optLong(1) - GameData.getServerTime()) + BossBattlePage.timeoutMs);
                                BossBattlePage.currentBattle.reviveCount = jsonSelf.optInt(2);
                            }
                            // Total damage comes from the dama key and is 0 when that key is
                            // absent.
                            BossBattlePage.totalDamage = json.optInt("dama");
                        }
                        // The page applies the parsed data and is flagged closing whether or not
                        // the optional arrays were present.
                        owner.applyBossData();
                        owner.closing = true;
                    } else if (actId == 2805) {
                        if (BossBattlePage.scratchBuffer6 == null) {
                            BossBattlePage.scratchBuffer6 = new StringBuffer();
                        }
                        BossBattlePage.scratchBuffer6.append("|离开BOSS地图：" + strData);
                        ActLogger.logToFile("离开BOSS地图", 0, 0, BossBattlePage.scratchBuffer6.toString(), false);
                        // Leaving the boss map returns to the current city with mode 3 and closes
                        // the page. The failure branch for 2805 does the same, so a server error
                        // on leave still takes the player out.
                        CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
                        owner.close();
                    } else if (actId == 2810) {
                        if (BossBattlePage.scratchBuffer7 == null) {
                            BossBattlePage.scratchBuffer7 = new StringBuffer();
                        }
                        BossBattlePage.scratchBuffer7.append("| 获取伤害列表：" + strData);
                        ActLogger.logToFile(" 获取伤害列表", 0, 0, BossBattlePage.scratchBuffer7.toString(), false);
                        // The damage list is a top-level array of [name, damage] pairs, and
                        // rankData is rebuilt from it on every reply.
                        JSONArray damageArray = new JSONArray(strData);
                        if (damageArray != null) {
                            owner.rankData = (String[][]) Array.newInstance(String.class, damageArray.length(), 2);
                            for (int i3 = 0; i3 < damageArray.length(); i3++) {
                                JSONArray damageRow = damageArray.optJSONArray(i3);
                                owner.rankData[i3][0] = damageRow.optString(0);
                                owner.rankData[i3][1] = damageRow.optString(1);
                            }
                        }
                        // The rank list is built and shown only once reviveRequested has reached 5
                        // and a damage list exists.
                        if (owner.reviveRequested >= 5 && owner.rankData != null) {
                            owner.buildRankList();
                            owner.showRank = true;
                        }
                    }
                }
            } else {
                // errors the scene handles itself end here, after the busy flag is cleared
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                    owner.busy = false;
                    return;
                }
                if (actId == 2802) {
                    DebugLog.logVerbose(BossBattlePage.logTag, " ============== 发送BOSS战斗失败");
                    // On join failure the role is moved to a random point: x from spawnRect[0] to
                    // spawnRect[0] + spawnRect[2], y from spawnRect[1] to spawnRect[1] + spawnRect[3].
                    int monsterX = CommonUtils.randomInt(BossBattlePage.currentBattle.spawnArea[0], BossBattlePage.currentBattle.spawnArea[0] + BossBattlePage.currentBattle.spawnArea[2]);
                    int monsterY = CommonUtils.randomInt(BossBattlePage.currentBattle.spawnArea[1], BossBattlePage.currentBattle.spawnArea[1] + BossBattlePage.currentBattle.spawnArea[3]);
                    GameData.getInstance().roles[GameData.roleIndex].posX = (short) monsterX;
                    GameData.getInstance().roles[GameData.roleIndex].posY = (short) monsterY;
                    // The camera is then recentred on the role's new position using the current
                    // view size.
                    CityScene.getInstance().updateCamera(GameData.getInstance().roles[GameData.roleIndex].posX, GameData.getInstance().roles[GameData.roleIndex].posY, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
                    DialogUtil.showMessage("提示", strData, null);
                    // readyToStart lets the page try to join again. Any running battle record
                    // timer is marked finished, cancelled and dropped before the connecting view
                    // is shown.
                    owner.readyToStart = true;
                    if (owner.battleRecord != null) {
                        owner.battleRecord.setFinished(true);
                        TimerManager.getInstance().cancelTimer(owner.battleRecord);
                        owner.battleRecord = null;
                    }
                    App.getInstance().getLoadView().showConnecting();
                } else if (actId == 2804) {
                    // A failed boss fetch still closes the page, but with pageState 4 and without
                    // applying any data.
                    owner.pageState = 4;
                    owner.closing = true;
                } else if (actId == 2805) {
                    CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
                    owner.close();
                }
            }
            owner.busy = false;
        } catch (Exception e) {
            // Parse and runtime errors land here. Fields already set by this reply before the
            // error keep their new values.
            owner.busy = false;
            e.printStackTrace();
        }
    }
}
