/*
 * Handles server text responses for the escort feature and applies them to a GuardFlowerView and
 * the GameData singleton. On result 0, onText dispatches by act code. Each act appends the
 * response to its own log buffer, then updates escorts, currency, counters, buttons, dialogs or
 * notices. State is shared through host fields, static GuardFlowerView fields (selectedIndex,
 * currentBellOwner, bellOwnerText, bellLoaded) and GameData.selfEscort and helpEscort. Two
 * countdowns are started here: pendingTimer, which calls back into ProtectCancelCallback, and
 * bellLabel, which calls back into ProtectAssistCallback. Both callbacks read the host through
 * this handler. Other non-1 results clear requesting and go to CityScene's error handling first.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联网响应器
 */
class ProtectNetHandler
    implements TextDataListener
{

    ProtectNetHandler(GuardFlowerView guardflowerview)
    {
        host = guardflowerview;
    }

    /**
     * Result 0 is dispatched by act; result 1 only reaches the final clearing of requesting; any
     * other result takes the error path.
     */
    @Override
    public void onText(int act, int result, String strData)
    {
        // Every response is logged here before any branch runs, including error results.
        DebugLog.print((new StringBuilder()).append("\u8054\u7F51\u76D1\u542Cact=").append((String)NetManager.cmdNames.get(Integer.valueOf(act))).append(",result=").append(result).append(",strData=").append(strData).toString());
        try
        {
            if(result == 0)
            {
                if(act == 1704)
                {
                    // Each branch creates its log buffer on first use and passes the whole
                    // accumulated buffer to ActLogger on every response, so the logged text grows
                    // with each call of that act.
                    if(host.startLog == null)
                        host.startLog = new StringBuffer();
                    host.startLog.append((new StringBuilder()).append("\u5F00\u59CB\u62A4\u9001\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u5F00\u59CB\u62A4\u9001", 0, 0, host.startLog.toString(), false);
                    LiveAndChallengeData.addLiveProgress(13, 1, 1, true);
                    
                    // Clearing slotIcons means a later assist confirmation shows no invite dialog
                    // until the icons are set again.
                    host.slotIcons = null;
                    // selectedIndex must still point at the chosen record here; the reservation
                    // call below reads it again, and it is reset to 0 only after that.
                    GameData.getInstance().selfEscort = new Escort(host.rescueRecords[GuardFlowerView.selectedIndex].getSlot(), 1, 0);
                    if(GuardFlowerView.bellOwnerText != null)
                    {
                        // When a bell owner name is present, the new escort takes gridCount as its
                        // owner id and that name.
                        GameData.getInstance().selfEscort.setOwnerId(host.gridCount);
                        GameData.getInstance().selfEscort.setName(GuardFlowerView.bellOwnerText);
                    }
                    // While awarded is true, the claim branch and ProtectCancelCallback both leave
                    // the protect button disabled.
                    GameData.getInstance().selfEscort.awarded = true;
                    GameData.getInstance().gallantsTimes++;
                    host.protectButton.setText("\u62A4\u82B1");
                    host.protectButton.setEnabled(false);
                    // The bell-owner timer and the assist countdown are cancelled and their
                    // references nulled; ProtectCancelCallback tests currentBellOwner, so it must
                    // be null afterwards.
                    if(GuardFlowerView.currentBellOwner != null)
                    {
                        TimerManager.getInstance().cancelTimer(GuardFlowerView.currentBellOwner);
                        GuardFlowerView.currentBellOwner = null;
                    }
                    if(host.pendingTimer != null)
                    {
                        TimerManager.getInstance().cancelTimer(host.pendingTimer);
                        host.pendingTimer = null;
                    }
                    DialogUtil.showSized("\u63D0\u793A", "\u5F00 \u59CB \u62A4 \u9001\uFF01", null, 12);
                    ExchangeActivityPanel.reserved(host.rescueRecords[GuardFlowerView.selectedIndex].getSlot());
                    GuardFlowerView.selectedIndex = 0;
                    // viewState 1 is also the state a failed act 1707 falls back to in the error
                    // path.
                    host.viewState = 1;
                } else
                if(act == 1705)
                {
                    // Act 1705 settles the own escort. selectedIndex and bellOwnerText are reset
                    // before the null check, so they are cleared even when there is no escort to
                    // pay.
                    if(host.claimLog == null)
                        host.claimLog = new StringBuffer();
                    host.claimLog.append((new StringBuilder()).append("\u9886\u53D6\u5956\u52B1\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u9886\u53D6\u5956\u52B1", 0, 0, host.claimLog.toString(), false);
                    GuardFlowerView.selectedIndex = 0;
                    GuardFlowerView.bellOwnerText = null;
                    if(GameData.getInstance().selfEscort == null)
                        return;
                    GameData.getInstance().selfEscort.setSlot(0);
                    // The button stays disabled if the escort was awarded or gallantsTimes has
                    // reached dailyProtectLimit. For example, a limit of 3 with gallantsTimes 3
                    // keeps it off. Otherwise it is enabled only when no assist countdown is
                    // pending.
                    if(GameData.getInstance().selfEscort.awarded || GameData.getInstance().gallantsTimes >= host.dailyProtectLimit)
                    {
                        if(host.protectButton != null)
                            host.protectButton.setEnabled(false);
                    } else
                    if(host.pendingTimer == null && host.protectButton != null)
                        host.protectButton.setEnabled(true);
                    // reward share in tenths, reduced by the loss from robberies
                    int rewardTenths = 10 - GameData.getInstance().selfEscort.beropLoss / 10;
                    // Integer division is used throughout. With beropLoss 40, the share is 10 - 4
                    // = 6, so money 500 pays 500 * 6 / 10 = 300. beropLoss 25 counts as 2, giving
                    // a share of 8, and beropLoss 100 pays nothing.
                    int money = (GameData.getInstance().selfEscort.getMoney() * rewardTenths) / 10;
                    GameData.getInstance().addMoney(1705, 1, money);
                    // The multiplication comes before the division. For example, reputation 55 at
                    // a share of 6 gives 330 / 10 = 33.
                    int reputation = (rewardTenths * GameData.getInstance().selfEscort.getReputation()) / 10;
                    GameData.getInstance().addReputation(1705, 1, reputation);
                    GameData.getInstance().selfEscort.escortAward = 1;
                    // The notice shows the same money and reputation values that were just
                    // credited, wrapped in host.colorTag.
                    NoticeCenter.getInstance().addNotice("\u62A4\u82B1\u6210\u529F", (new StringBuilder()).append("\u60A8\u62A4\u9001<").append(host.colorTag).append(">").append(GameData.getInstance().selfEscort.getDescription()).append("</>\u5B8C\u6210\u4E86\uff0C\u606D\u559C\u60A8\u83B7\u5F97\u5956\u52B1\uff1A|<img>/ui/menu_icon_yl.png</>   <0xffffffff>").append(money).append("</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>").append(reputation).append("</>").toString(), 25, GameData.getServerTime());
                    // selfEscort is dropped only after the notice, because the notice text still
                    // reads its description.
                    GameData.getInstance().selfEscort = null;
                } else
                if(act == 1703)
                {
                    // The server returns a one-based index that becomes the zero-based
                    // selectedIndex; for example, "3" selects rescueRecords[2].
                    if(host.refreshLog == null)
                        host.refreshLog = new StringBuffer();
                    host.refreshLog.append((new StringBuilder()).append("\u5237\u65B0\u7F8E\u5973\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u5237\u65B0\u7F8E\u5973", 0, 0, host.refreshLog.toString(), false);
                    GuardFlowerView.selectedIndex = Tools.parseInt(strData) - 1;
                    // When the pending limit is reached this refresh costs summonCost and the
                    // button is disabled. Below the limit, free refreshes are counted up to
                    // maxFreeRefresh before extraRefreshCost is charged.
                    if(host.pendingCount == host.slotCount)
                    {
                        // When pendingCount equals slotCount, the refresh button is disabled and
                        // extraCount gold ingots are deducted.
                        host.refreshButton.setEnabled(false);
                        DialogUtil.showSized("\u63D0\u793A", (new StringBuilder()).append("\u6210\u529F\u53EC\u5524\u7F8E\u5973\uFF1A\u201C").append(host.rescueRecords[GuardFlowerView.selectedIndex].getDescription()).append("\u201D").toString(), null, 12);
                        GameData.getInstance().addGoldIngot(1703, 1, -host.extraCount);
                    } else
                    {
                        // Otherwise flRef counts free refreshes until it reaches freeRefreshTimes,
                        // and later refreshes deduct hoeCost instead. For example, with
                        // freeRefreshTimes 2 the first two are free and the third costs hoeCost.
                        if(GameData.getInstance().flRef < GameData.getInstance().freeRefreshTimes)
                            GameData.getInstance().flRef++;
                        else
                            GameData.getInstance().addGoldIngot(1703, 1, -host.hoeCost);
                        DialogUtil.showSized("\u63D0\u793A", (new StringBuilder()).append("\u9009\u4E2D\u7F8E\u5973\uFF1A\u201C").append(host.rescueRecords[GuardFlowerView.selectedIndex].getDescription()).append("\u201D").toString(), null, 12);
                    }
                    // A running own escort gets the one-based slot back, matching the index the
                    // server sent.
                    if(GameData.getInstance().selfEscort != null)
                        GameData.getInstance().selfEscort.setSlot(GuardFlowerView.selectedIndex + 1);
                } else
                if(act == 1710)
                {
                    // Act 1710 confirms an assist invite. The dialog names the first slotIcons
                    // entry and uses a second wording when there are two or more icons.
                    if(host.assistLog == null)
                        host.assistLog = new StringBuffer();
                    host.assistLog.append((new StringBuilder()).append("\u6C42\u52A9\u534F\u52A9\u62A4\u82B1\u9080\u8BF7\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u6C42\u52A9\u534F\u52A9\u62A4\u82B1\u9080\u8BF7", 0, 0, host.assistLog.toString(), false);
                    if(host.slotIcons != null)
                        if(host.slotIcons.length <= 1)
                            DialogUtil.showSized("\u63D0\u793A", (new StringBuilder()).append("\u9080\u8BF7").append(host.slotIcons[0].getName()).append("\u534F\u52A9\u62A4\u82B1\u53D1\u9001\u6210\u529F\uFF01").toString(), null, 12);
                        else
                            DialogUtil.showSized("\u63D0\u793A", (new StringBuilder()).append("\u9080\u8BF7").append(host.slotIcons[0].getName()).append("\u7B49\u597D\u53CB\u534F\u52A9\u62A4\u82B1\u53D1\u9001\u6210\u529F\uFF01").toString(), null, 12);
                    // Any earlier countdown is cancelled before it is replaced, so only one
                    // pendingTimer is tracked.
                    if(host.pendingTimer != null)
                        TimerManager.getInstance().cancelTimer(host.pendingTimer);
                    // The countdown lasts host.delayMillis. While pendingTimer is set, the claim
                    // branch will not re-enable the protect button, and this branch disables it
                    // right away.
                    host.pendingTimer = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), host.delayMillis, new ProtectCancelCallback(this));
                    TimerManager.getInstance().addTimer(host.pendingTimer);
                    if(host.protectButton != null)
                        host.protectButton.setEnabled(false);
                } else
                if(act == 1711)
                {
                    // Act 1711 only logs and resets selectedSlot to 0; the assist reward branch
                    // later sets it to -1.
                    if(host.acceptLog == null)
                        host.acceptLog = new StringBuffer();
                    host.acceptLog.append((new StringBuilder()).append("\u63A5\u53D7\u534F\u52A9\u62A4\u82B1\u9080\u8BF7\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u63A5\u53D7\u534F\u52A9\u62A4\u82B1\u9080\u8BF7", 0, 0, host.acceptLog.toString(), false);
                    host.selectedSlot = 0;
                } else
                if(act == 1702)
                {
                    // Act 1702 reads a JSON array of owner id, name and robbery count into
                    // selectedEscort. optInt and optString give defaults for missing positions;
                    // malformed text throws and is caught by the outer handler.
                    if(host.detailLog == null)
                        host.detailLog = new StringBuffer();
                    host.detailLog.append((new StringBuilder()).append("\u6B63\u5728\u8FDB\u884C\u62A4\u82B1\u7684\u4EBA\u7684\u8BE6\u7EC6\u4FE1\u606F\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u6B63\u5728\u8FDB\u884C\u62A4\u82B1\u7684\u4EBA\u7684\u8BE6\u7EC6\u4FE1\u606F", 0, 0, host.detailLog.toString(), false);
                    JSONArray jsonarray = new JSONArray(strData);
                    host.selectedEscort.setOwnerId(jsonarray.optInt(0));
                    host.selectedEscort.setName(jsonarray.optString(1));
                    host.selectedEscort.beropCount = jsonarray.optInt(2);
                    // inDetail stays true until a robbery response clears it.
                    host.inDetail = true;
                } else
                if(act == 1707)
                {
                    if(host.snatchLog == null)
                        host.snatchLog = new StringBuffer();
                    // Act 1707 carries a robbery's battle result.
                    host.snatchLog.append((new StringBuilder()).append("\u62A2\u52AB\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u62A2\u52AB", 0, 0, host.snatchLog.toString(), false);
                    try
                    {
                        // The view is switched to battle state before parsing, so if the JSON
                        // fails to parse, the switch stays and only the stack trace is printed.
                        host.state = 1;
                        host.viewState = 3;
                        App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, true);
                        JSONObject jsonobject = new JSONObject(strData);
                        // parseBattleData fills host.result, and a value of 1 is treated as a won
                        // robbery below.
                        host.parseBattleData(jsonobject);
                        LiveAndChallengeData.addLiveProgress(15, 1, 1, true);
                        if(host.result == 1)
                        {
                            LiveAndChallengeData.addLiveProgress(15, 1, 2, true);
                            // A win adds a robbery and 20 beropLoss to selectedEscort, bumps flRob
                            // and appends the escort's player id to Escort.escortReceiveIds.
                            host.selectedEscort.beropCount++;
                            host.selectedEscort.beropLoss += 20;
                            GameData.getInstance().flRob++;
                            Escort.escortReceiveIds = Tools.appendInt(Escort.escortReceiveIds, host.selectedEscort.getPlayerId());
                            // Loot is paid only when robPercent is positive, and the amount is
                            // robRateNum tenths of the escort's values. For example, money 800
                            // with robRateNum 2 gives 160.
                            if(host.robPercent > 0)
                            {
                                GameData.getInstance().addMoney(1707, 1, (host.selectedEscort.getMoney() * host.robRateNum) / 10);
                                GameData.getInstance().addReputation(1707, 1, (host.selectedEscort.getReputation() * host.robRateNum) / 10);
                            }
                        }
                        host.inDetail = false;
                        // bellLabel is created once and then reused. Later robberies restart the
                        // same countdown for waitMillis instead of adding another timer, and its
                        // callback shows host.popup.
                        if(host.bellLabel == null)
                        {
                            host.bellLabel = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), host.waitMillis, new ProtectAssistCallback(this));
                            TimerManager.getInstance().addTimer(host.bellLabel);
                        } else
                        {
                            host.bellLabel.restart(host.waitMillis);
                        }
                    }
                    catch(JSONException jsonexception)
                    {
                        jsonexception.printStackTrace();
                    }
                } 
                else
                if(act == 1706)
                {
                    if(host.rewardLog == null)
                        host.rewardLog = new StringBuffer();
                    // Act 1706 pays the assist reward for helpEscort.
                    host.rewardLog.append((new StringBuilder()).append("\u9886\u53D6\u534F\u52A9\u62A4\u9001\u5956\u52B1\uFF08").append(System.currentTimeMillis()).append("\uFF09:").append(strData).toString());
                    ActLogger.logToFile("\u62A4\u82B1-\u9886\u53D6\u534F\u52A9\u62A4\u9001\u5956\u52B1", 0, 0, host.rewardLog.toString(), false);
                    // Without a helpEscort the branch returns before anything is paid or reset.
                    if(GameData.getInstance().helpEscort == null)
                        return;
                    // The helper gets a tenth of the escort's values, halved if it was robbed at
                    // all. For example, money 1000 gives 100, or 50 after any robbery; remainders
                    // are dropped at each division.
                    int money = GameData.getInstance().helpEscort.getMoney() / 10;
                    int reputation = GameData.getInstance().helpEscort.getReputation() / 10;
                    GameData.getInstance().helpEscort.helpAward = 1;
                    if(GameData.getInstance().helpEscort.beropCount > 0)
                    {
                    	GameData.getInstance().addMoney(1706, 1, money / 2);
                        GameData.getInstance().addReputation(1706, 1, reputation / 2);
                        if(GameData.getInstance().helpEscort.getDescription() != null)
                           NoticeCenter.getInstance().addNotice("\u534F\u52A9\u62A4\u82B1\u5B8C\u6210", (new StringBuilder()).append("\u60A8\u534F\u52A9<").append(host.colorTag).append(">").append(GameData.getInstance().helpEscort.getDescription()).append("</>\u62A4\u82B1\u5B8C\u6210\u4E86\uFF0C\u60A8\u4F5C\u4E3A\u534F\u52A9\u8005\u83B7\u5F97\u5956\u52B1\uFF1A|<img>/ui/menu_icon_yl.png</> <0xffffffff>").append(money / 2).append("</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>").append(reputation / 2).append("</>").toString(), 25, GameData.getServerTime());
                        else
                            NoticeCenter.getInstance().addNotice("\u534F\u52A9\u62A4\u82B1\u5B8C\u6210", (new StringBuilder()).append("\u60A8\u534F\u52A9\u62A4\u82B1\u5B8C\u6210\u4E86\uFF0C\u60A8\u4F5C\u4E3A\u534F\u52A9\u8005\u83B7\u5F97\u5956\u52B1\uFF1A|<img>/ui/menu_icon_yl.png</> <0xffffffff>").append(money / 2).append("</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>").append(reputation / 2).append("</>").toString(), 25, GameData.getServerTime());
                     } else
                     {
                         // Only an unrobbed escort adds live progress and resets its player id;
                         // both cases send a notice with or without the description.
                         LiveAndChallengeData.addLiveProgress(14, 1, 2, true);
                         GameData.getInstance().addMoney(1706, 1, money);
                         GameData.getInstance().addReputation(1706, 1, reputation);
                         if(GameData.getInstance().helpEscort.getDescription() != null)
                             NoticeCenter.getInstance().addNotice("\u534F\u52A9\u62A4\u82B1\u5B8C\u6210", (new StringBuilder()).append("\u60A8\u534F\u52A9<").append(host.colorTag).append(">").append(GameData.getInstance().helpEscort.getDescription()).append("</>\u62A4\u82B1\u6210\u529F\u4E86\uFF0C\u60A8\u4F5C\u4E3A\u534F\u52A9\u8005\u83B7\u5F97\u5956\u52B1\uFF1A|<img>/ui/menu_icon_yl.png</> <0xffffffff>").append(money).append("</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>").append(reputation).append("</>").toString(), 25, GameData.getServerTime());
                         else
                             NoticeCenter.getInstance().addNotice("\u534F\u52A9\u62A4\u82B1\u5B8C\u6210", (new StringBuilder()).append("\u60A8\u534F\u52A9\u62A4\u82B1\u6210\u529F\u4E86\uFF0C\u60A8\u4F5C\u4E3A\u534F\u52A9\u8005\u83B7\u5F97\u5956\u52B1\uFF1A|<img>/ui/menu_icon_yl.png</> <0xffffffff>").append(money).append("</>   <img>/ui/menu_icon_sw.png</> <0xffffff00>").append(reputation).append("</>").toString(), 25, GameData.getServerTime());
                         GameData.getInstance().helpEscort.setPlayerId(0);
                     }
                     // Every path that gets past the null check resets bellLoaded, helpEscort and
                     // selectedSlot.
                     GuardFlowerView.bellLoaded = false;
                     GameData.getInstance().helpEscort = null;
                     host.selectedSlot = -1;
                }
            } 
            else if(result != 1)
            {
                // If the scene handles the error, return at once; requesting is cleared
                // first.
                host.requesting = false;
                // If there is no CityScene instance, or it does not handle the error, a failed act
                // 1707 returns the view to state 1.
                if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData))
                    return;
                if(act == 1707)
                    host.viewState = 1;
            }
            // The early returns for a missing selfEscort or helpEscort skip this line and leave
            // requesting as it was.
            host.requesting = false;
        }
        catch(Exception exception)
        {
            // An exception skips clearing requesting and keeps whatever the branch had already
            // changed.
            exception.printStackTrace();
        }
    }

    /**
     * ProtectAssistCallback and ProtectCancelCallback reach the view through this field.
     */
    final GuardFlowerView host;
}
