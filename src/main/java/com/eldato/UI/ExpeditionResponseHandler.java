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
class ExpeditionResponseHandler implements TextDataListener {
    /**
     * copyNo, group, item, times and cost must be set before the matching request goes out;
     * replies read them as they stand.
     */
    int copyNo = 0;
    ExpeditionRewardView item;
    private  void setCopyNo(int no) {
        copyNo = no;
    }
    private  void setGroup(ExplorePanel group) {
        this.group = group;
    }
    private  void setItem(ExpeditionRewardView item) {
        this.item = item;
    }
    final void setTimes(int times) {
        this.times = times;
    }
    final void setCost(int cost) {
        this.cost = cost;
    }
    ExplorePanel group;
    int times;
    int cost;

    @Override
    public void onText(int act, int result, String strData) {
        JSONArray jSONArray;
        try {
            Log.v("联网", (new StringBuilder(String.valueOf(ExplorationScreen.logTag))).append("联网监听act=")
                    .append(NetManager.cmdNames.get(act)).append(",result=").append(result)
                    .append(",strData=").append(strData).toString());
            // Result 0 is success; any other result goes to the error branch.
            if (result == 0) {
                // Start of an expedition: clears the selection and cached server data, then counts
                // the runs just started.
                if (act == 2552) {
                    ExplorationScreen.selectedIds = null;
                    LiveAndChallengeData.addLiveProgress(27, times, 1, true);
                    ExplorationScreen.serverData = null;
                    ExplorationScreen.serverDataArrays = null;
                    ExplorationScreen.pendingCopyNum += times;
                    DebugLog.logVerbose(ExplorationScreen.logTag,"000已经探险了的次数:"+ ExplorationScreen.pendingCopyNum);
                    long time = 0;// 设置游戏计时器的时间
                    jSONArray = new JSONArray(strData);
                    // Without VIP privilege 7, the reply holds [timer, pendingCopyNum] and rewards
                    // arrive later round by round.
                    if (VipPayView.getVipPrivilege(7) == 0) {
                        for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {
                            if (i == 0) {
                                time = jSONArray.optLong(i);
                            } else if (i == 1) {
                                ExplorationScreen.setPendingCopyNum(jSONArray.optInt(i));
                            }
                        }
                        int mapIndex = ExplorationScreen.indexOfMap(group.mapId);
                        // Rounds per run are first cooldown / round cooldown, truncated: 600 / 60
                        // gives 10, so 3 runs schedule 30 timers.
                        int callbackNum = (int)(ExplorationScreen.firstRoundCooldowns[mapIndex]/ExplorationScreen.everyRoundCooldowns[mapIndex]);
                        ExplorationScreen.scheduleRounds(ExplorationScreen.everyRoundCooldowns[mapIndex], times*callbackNum, group.mapId);

                        ExplorationScreen.writeLog("<==开始探险："+ GameData.getDateTimeString()+"服务器的数据："+strData + "==>");
                        ExplorationScreen.writeLog("<==添加计时器的数量："+times*callbackNum+"一次中的轮数："+callbackNum+"没一轮的时间："+ExplorationScreen.everyRoundCooldowns[mapIndex] + "==>");
                        if (group != null) {
                            ExplorationScreen.selectedCopyId = group.mapId;
                        }
                    } else if (VipPayView.getVipPrivilege(7) == 1) {
                        int mapIndex = ExplorationScreen.indexOfMap(group.mapId);
                        time = ExplorationScreen.firstRoundCooldowns[mapIndex]*times;
                        if (group != null) {
                            ExplorationScreen.selectedCopyId = group.mapId;
                            ExplorationScreen.setServerData(jSONArray);
                            group.setTreasures(jSONArray);
                        }
                    }
                    DebugLog.logVerbose(ExplorationScreen.logTag,"111已经探险了的次数:"+ ExplorationScreen.pendingCopyNum);
                    ExplorationScreen.startTimer(time);
                    if (group != null) {
                        group.setMode(group.MODE_TREASURE);

                    }


                    // Gold is taken off locally only after the server accepts, using the cost set
                    // before sending.
                    final int COST = cost;
                    int expeditionCost = COST;
                    GameData.getInstance().addGold(act, 1, -expeditionCost);
                    ExplorationScreen.instance.secondaryFlashState = -1;
                    DialogUtil.showMessage("提示", "探险成功！", null);
                } else if (act == 2553) {//副本探索
                    jSONArray = new JSONArray(strData);
                    // One round's rewards are stored under copyNo; they reach the panel only while
                    // CityScene is in state 67.
                    ExplorationScreen.addServerData(jSONArray, copyNo);// 将服务器的数据加入到数据集合中
                    DebugLog.logVerbose(ExplorationScreen.logTag, "副本的编号：" + copyNo);
                    if (CityScene.getInstance().state == 67) {
                        if (group != null) {
                            group.appendTreasure(jSONArray);
                            ExplorationScreen.writeLog("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionU"
                                    + "copyItem != null==>");
                        } else {
                            DebugLog.logVerbose(ExplorationScreen.logTag, "发送得到单次的物品的请求copyItem==null" );
                            ExplorationScreen.writeLog("<==Game.getInstance().state == MenuPanUI.STATE_ExpeditionUI"
                                    + "：copyItem==null==>");
                        }
                    }
                    ExplorationScreen.writeLog("<==发送一次宝贝：" + GameData.getDateTimeString()
                            + "服务器的数据：" + strData + "==>");
                } else if (act == 2554) {
                    // 收获物品
                    jSONArray = new JSONArray(strData);
                    // Single claim: the slot is recorded as taken and the row applies the reward;
                    // the group resets once nothing is left and no timer is pending.
                    if (item != null) {
                        if (jSONArray != null) {
                            ExplorationScreen.saveRewards(act, jSONArray);// 保存奖励数据
                        }
                        ExplorationScreen.selectedIds = CommonUtils.appendInt(ExplorationScreen.selectedIds, this.item.slot);
                        // confirmed is false, so a chest row does not change its status from this
                        // reply.
                        item.onSelect(act, false);
                        DialogUtil.showMessage("提示", "收获成功！", null);
                        if (group != null) {
                            if (group.countRemaining() == 0 && ExplorationScreen.pendingTimer == null) {
                                DebugLog.logVerbose(ExplorationScreen.logTag, "已经全部收获了！");
                                group.reset();
                            }
                        }
                    } else {
                        DebugLog.logErrorCall(ExplorationScreen.logTag, "单个收获物品的时候回调", "copyTreaItem==null");
                    }
                } else if (act == 2555) {
                    jSONArray = new JSONArray(strData);
                    if (group != null) {
                        if (jSONArray != null) {
                            ExplorationScreen.saveRewards(act, jSONArray);// 保存奖励数据
                        }
                        group.onTreasureFound(act);
                    }
                    ExplorationScreen.writeLog("<==探险全部收获时间："+ GameData.getDateTimeString() + "服务器的数据：" + strData + "==>");
                } else if ((act == 2556) && item != null) {
                    try {
                        JSONArray jSONArray2 = new JSONArray(strData);
                        InventoryItem house2 = new InventoryItem(10, item.quantity, 1);
                        ExplorationScreen.popup
                                = new PopupPanel(item.getContext(), house2, ExplorationScreen.getOverlayId(), 0, item.slot, jSONArray2, item.level, item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (act == 2553) {//副本探索
                    ExplorationScreen.writeLog("<==没能正确获得一次宝贝错误时间："+GameData.getDateTimeString() + "服务器的返回数据："
                            + strData + "==>");
                }
                // CityScene may handle the error itself; otherwise the server text is shown as the
                // message.
                if (CityScene.getInstance() != null) {
                    if (CityScene.getInstance().handleNetworkError(strData)) {
                        return;
                    }
                }
                DialogUtil.showMessage("提示", (new StringBuilder(String.valueOf(strData))).append(" ！").toString(), null);
            }
        } catch (Exception e) {
            // requestPending is cleared even after a parse failure, so row buttons take touches
            // again.
            ExplorationScreen.requestPending = false;
            e.printStackTrace();
        }
        ExplorationScreen.requestPending = false;
    }
}
