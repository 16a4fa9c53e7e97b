/*
 * Reply handler for expedition requests. The caller sets the panel, reward item, copy number, run
 * count and cost through the setters before the reply arrives. Command 2552 starts an expedition:
 * without VIP privilege 7 it schedules round timers, with it the treasures are shown at once; then
 * the timer starts and the cost is charged. 2553 stores one round's loot, 2554 collects one reward
 * slot, 2555 collects all, and 2556 opens a popup for the item. Every path, including failures,
 * errors handled by the city scene and exceptions, ends by clearing GameData2.requestPending.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网络监听
 *
 */
class ExploreRequestHandler implements TextDataListener {
    /**
     * Copy number that a 2553 reply's loot is filed under.
     */
    int copyNo = 0;
    /**
     * Reward slot that 2554 collects and 2556 opens; with null, 2556 is ignored.
     */
    ExpeditionRewardView item;
    void setCopyNo(int no) {
        copyNo = no;
    }
    void setGroup(ExplorePanel group) {
        this.group = group;
    }
    void setItem(ExpeditionRewardView item) {
        this.item = item;
    }
    final void setTimes(int times) {
        this.times = times;
    }
    final void setCost(int cost) {
        this.cost = cost;
    }
    /**
     * Expedition panel the replies update; the branches that update it skip it when it is null.
     */
    ExplorePanel group;
    /**
     * Runs started by one 2552 request; it scales progress, the pending count, the number of timer
     * rounds and the VIP duration.
     */
    int times;
    int cost;

    @Override
    public void onText(int act, int result, String strData) {
        JSONArray jSONArray;
        try {
            // Uses NetManager.cmdNames to log the command by name.
            Log.v("联网", (new StringBuilder(String.valueOf(GameData2.logTag))).append("联网监听act=")
                    .append(NetManager.cmdNames.get(act)).append(",result=").append(result)
                    .append(",strData=").append(strData).toString());
            if (result == 0) {
                if (act == 2552) {
                    GameData2.selectedIds = null;
                    LiveAndChallengeData.addLiveProgress(27, times, 1, true);
                    GameData2.serverData = null;
                    GameData2.serverDataArrays = null;
                    // Adds this start's runs to those already pending. The non-VIP branch may then
                    // pass the reply's second value to setPendingCopyNum.
                    GameData2.pendingCopyNum += times;
                    DebugLog.logVerbose(GameData2.logTag,"000已经探险了的次数:"+ GameData2.pendingCopyNum);
                    long time = 0;// 设置游戏计时器的时间
                    jSONArray = new JSONArray(strData);
                    // Without privilege 7, reply index 0 is the timer value and index 1 the
                    // pending count; any later entries are ignored.
                    if (VipPayView.getVipPrivilege(7) == 0) {
                        for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {
                            if (i == 0) {
                                time = jSONArray.optLong(i);
                            } else if (i == 1) {
                                GameData2.setPendingCopyNum(jSONArray.optInt(i));
                            }
                        }
                        int mapIndex = GameData2.indexOfCopy(group.mapId);
                        // Rounds per run are the first-round cooldown divided by the per-round
                        // cooldown, truncated. Example: 600 and 180 give 3, so times 2 schedules 6
                        // rounds.
                        int callbackNum = (int)(GameData2.firstRoundCooldowns[mapIndex]/GameData2.everyRoundCooldowns[mapIndex]);
                        GameData2.scheduleRounds(GameData2.everyRoundCooldowns[mapIndex], times*callbackNum, group.mapId);

                        GameData2.logDebug("<==开始探险："+ GameData.getServerDateTime()+"服务器的数据："+strData + "==>");
                        GameData2.logDebug("<==添加计时器的数量："+times*callbackNum+"一次中的轮数："+callbackNum+"没一轮的时间："+GameData2.everyRoundCooldowns[mapIndex] + "==>");
                        if (group != null) {
                            GameData2.selectedCopyId = group.mapId;
                        }
                    } else if (VipPayView.getVipPrivilege(7) == 1) {
                        int mapIndex = GameData2.indexOfCopy(group.mapId);
                        // With privilege 7 the timer is first-round cooldown times runs, e.g. 600
                        // * 2 = 1200, and the reply's treasures are stored and shown at once.
                        time = GameData2.firstRoundCooldowns[mapIndex]*times;
                        if (group != null) {
                            GameData2.selectedCopyId = group.mapId;
                            GameData2.setServerData(jSONArray);
                            group.setTreasures(jSONArray);
                        }
                    }
                    DebugLog.logVerbose(GameData2.logTag,"111已经探险了的次数:"+ GameData2.pendingCopyNum);
                    // time stays 0 when privilege 7 is neither 0 nor 1.
                    GameData2.startTimer(time);
                    if (group != null) {
                        group.setMode(group.MODE_TREASURE);

                    }


                    final int COST = cost;
                    int expeditionCost = COST;
                    // The cost is deducted only after the server accepts the start, and act is
                    // passed along with it.
                    GameData.getInstance().addGoldIngot(act, 1, -expeditionCost);
                    GameData2.instance.secondaryFlashState = -1;
                    DialogUtil.showMessage("提示", "探险成功！", null);
                } else if (act == 2553) {//副本探索
                    jSONArray = new JSONArray(strData);
                    GameData2.addServerData(jSONArray, copyNo);// 将服务器的数据加入到数据集合中
                    DebugLog.logVerbose(GameData2.logTag, "副本的编号：" + copyNo);
                    // The loot reaches the open panel only in state 67; otherwise it is just
                    // stored.
                    if (CityScene.getInstance().state == 67) {
                        if (group != null) {
                            group.appendTreasure(jSONArray);
                            GameData2.logDebug("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionU"
                                    + "copyItem != null==>");
                        } else {
                            DebugLog.logVerbose(GameData2.logTag, "发送得到单次的物品的请求copyItem==null" );
                            GameData2.logDebug("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionUI"
                                    + "：copyItem==null==>");
                        }
                    }
                    GameData2.logDebug("<==发送一次宝贝：" + GameData.getServerDateTime()
                            + "服务器的数据：" + strData + "==>");
                } else if (act == 2554) {
                    // 收获物品
                    jSONArray = new JSONArray(strData);
                    if (item != null) {
                        if (jSONArray != null) {
                            GameData2.applyLoot(act, jSONArray);// 保存奖励数据
                        }
                        // Appends the collected slot to selectedIds, which a 2552 start resets to
                        // null.
                        GameData2.selectedIds = CommonUtils.appendInt(GameData2.selectedIds, this.item.slot);
                        item.onSelect(act, false);
                        DialogUtil.showMessage("提示", "收获成功！", null);
                        if (group != null) {
                            // The panel resets only when no uncollected rewards remain and no
                            // timer is pending.
                            if (group.countRemaining() == 0 && GameData2.pendingTimer == null) {
                                DebugLog.logVerbose(GameData2.logTag, "已经全部收获了！");
                                group.reset();
                            }
                        }
                    } else {
                        DebugLog.logErrorCall(GameData2.logTag, "单个收获物品的时候回调", "copyTreaItem==null");
                    }
                } else if (act == 2555) {
                    jSONArray = new JSONArray(strData);
                    if (group != null) {
                        if (jSONArray != null) {
                            GameData2.applyLoot(act, jSONArray);// 保存奖励数据
                        }
                        group.onTreasureFound(act);
                    }
                    GameData2.logDebug("<==探险全部收获时间："+ GameData.getServerDateTime() + "服务器的数据：" + strData + "==>");
                } else if ((act == 2556) && item != null) {
                    try {
                        JSONArray jSONArray2 = new JSONArray(strData);
                        // An InventoryItem of type 10, built from item.quantity, backs the popup
                        // stored in GameData2.popup.
                        InventoryItem house2 = new InventoryItem(10, item.quantity, 1);
                        GameData2.popup
                                = new PopupPanel(item.getContext(), house2, GameData2.getOverlayId(), 0, item.slot, jSONArray2, item.level, item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (act == 2553) {//副本探索
                    GameData2.logDebug("<==没能正确获得一次宝贝错误时间："+GameData.getServerDateTime() + "服务器的返回数据："
                            + strData + "==>");
                }
                // A failure the city scene handles ends here without a message.
                if (CityScene.getInstance() != null) {
                    if (CityScene.getInstance().handleNetworkError(strData)) {
                        GameData2.requestPending = false;
                        return;
                    }
                }
                // Any other failure shows the server's text with a trailing mark.
                DialogUtil.showMessage("提示", (new StringBuilder(String.valueOf(strData))).append(" ！").toString(), null);
            }
        } catch (Exception e) {
            // Cleared on an exception too, so the flag never stays set after a reply.
            GameData2.requestPending = false;
            e.printStackTrace();
        }
        GameData2.requestPending = false;
    }
}
