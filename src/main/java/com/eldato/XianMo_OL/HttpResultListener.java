/*
 * Dispatches each server reply for the city scene by its act number and result code, updating the
 * owner scene, game data, timers and panels. A result of 0 runs the success branch for that act, 1
 * runs the failure branch unless the scene's network-error handler claims the message, and 3 hands
 * the message to the owner's error handler. cityId and mode must be set before an act 801 reply
 * arrives, since they decide which city the copy scores go to and how the reply is read. After a
 * reply, even a failing one, waitingResponse is cleared except for acts 326, 333, 334, 335, 336
 * and 354, and except on two early returns.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.MapEvent;
import com.eldato.UI.EliteCopyPanel;
import com.eldato.UI.GameData2;
import com.eldato.UI.DialogUtil;
import com.eldato.UI.FieldBossPanel;
import com.eldato.UI.FunctionMenu;
import com.eldato.UI.NpcDialog;
import com.eldato.UI.PartnerSummonScreen;
import com.eldato.UI.RewardPanel;
import com.eldato.UI.StageSelectMenu;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP 请求结果监听器，处理服务器返回的行为指令
 */
class HttpResultListener implements TextDataListener {
    /**
     * Scene whose fields this listener reads and writes; its waitingResponse flag is cleared at
     * the end of most replies.
     */
    final CityScene owner;

    /**
     * City that an act 801 reply is recorded against; the reply's entries are applied to this id.
     */
    int cityId;
    /**
     * Picks how an act 801 reply is read: 2 means the last array element is a single extra value,
     * any other value treats every element as a score entry.
     */
    int mode;

    HttpResultListener(CityScene owner) {
        this.owner = owner;
    }

    /**
     * act names the request, result picks the success, failure or error path, and strData is the
     * raw payload, read as JSON, comma-separated text or a plain number depending on the act.
     */
    @Override
    public void onText(int act, int result, String strData) {
        try {
            // Every reply is logged with the act's name looked up in NetManager.cmdNames, along
            // with the result and the raw payload.
            DebugLog.logCall(CityScene.logTag, "HttpListener_game",
                    "联网监听act=" + NetManager.cmdNames.get(Integer.valueOf(act))
                    + ",result=" + result + ",strData=" + strData);

            if (result == 0) {
                // Entering a copy succeeded: the scene switches to the copy held in enteringCopy
                // and GameData.staminaPerWipe is taken off the local stamina.
                if (act == 802) {
                    owner.setBattle(owner.enteringCopy);
                    GameData.getInstance().addPower(802, 1, -GameData.staminaPerWipe);
                } else if (act == 803) {
                    // A wave reply: times is the 1-based wave number, so the battle info for wave
                    // 3 is stored at index 2 of the copy map.
                    JSONObject json = new JSONObject(strData);

                    owner.copyMap.mapIndex = json.optInt("times");
                    DebugLog.logCall(CityScene.logTag, "HttpListener_game", "当前打第" + owner.copyMap.mapIndex + "波");
                    owner.copyMap.setBattleInfo(json, owner.copyMap.mapIndex - 1);

                    // A reply result of 1 advances the battle state by one and records this wave's
                    // grade as the copy's score.
                    if (json.optInt("result") == 1) {
                        owner.copyMap.setBattleState(owner.copyMap.getBattleState() + 1);
                        CopyMap.recordScore(
                                owner.copyMap.getId(),
                                owner.copyMap.getBattleGrade(owner.copyMap.mapIndex));
                    }

                    // The random numbers for this wave drive the local battle, so the same values
                    // are written to the log file and then passed to startBattle.
                    int[] randomData = owner.copyMap.getBattleRandom(owner.copyMap.mapIndex);

                    owner.battle.saveBattleRecord(json.getJSONObject("initdata"), 1);

                    // Joins the randoms with commas, e.g. {5, 17, 2} becomes "5,17,2", then
                    // appends that line, a CRLF and the server's battledata to 2.txt in the battle
                    // log directory.
                    StringBuffer rawBuffer = new StringBuffer();
                    for (int i = 0; i < randomData.length; i++) {
                        rawBuffer.append(randomData[i]);
                        if (i < randomData.length - 1) {
                            rawBuffer.append(",");
                        }
                    }
                    FileAppender.appendToFile(owner.battle.logDirectory + "2.txt",
                            rawBuffer.toString() + "\r\n" + json.optString("battledata"));

                    owner.battle.startBattle(randomData);

                    // The countdown is created and registered with the TimerManager only on the
                    // first wave; later waves restart the same timer with copyTimeout. When it
                    // fires, ChatCallback shows the action widget again.
                    if (owner.battleHud == null) {
                        owner.battleHud = new CountdownTimer(TimerManager.getInstance(),
                                owner.copyTimeout,
                                new ChatCallback(this));
                        TimerManager.getInstance().addTimer(owner.battleHud);
                    } else {
                        owner.battleHud.restart(owner.copyTimeout);
                    }
                } else if (act == 804) {
                    // Leaving the copy returns the scene to the city.
                    owner.returnToCity();
                } else if (act == 702) {
                    // Accepting a type-4 task lowers the day's reward-task count by one, stamped
                    // with the server time.
                    if (owner.acceptedTask.type == 4) {
                        GameData.getInstance().addTimesRewardTask(702, 1, -1, GameData.getServerTime());
                    }

                    // The accept animation is started before acceptingTask is cleared.
                    owner.startAcceptTaskAnim(owner.acceptedTask);
                    owner.acceptingTask = false;
                } else if (act == 703) {
                    // Replaces the bag contents with the goods array from the reply.
                    GoodsItem.updateGoods(703, 1, new JSONArray(strData));
                    DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                            "发送完成任务后物品列表数量为"
                            + (GameData.getInstance().bagItems != null ? GameData.getInstance().bagItems.length : 0));

                    // Goods are updated from the reply before the hand-in animation starts.
                    owner.startCompleteTaskAnim(owner.completedTask, owner.taskNpc);
                    owner.taskSubmitting = false;

                    // For a finished type-4 task with reward-task times left, the next reward task
                    // is requested at once, and the return skips the waitingResponse reset below.
                    if (owner.completedTask.type == 4 && GameData.getInstance().rewardTaskTimes > 0) {
                        owner.requestReward(true);
                        return;
                    }
                } else if (act == 701) {
                    // Clears the task list before parsing, so the config reply rebuilds it from
                    // scratch.
                    TaskData.manager.tasks = null;
                    TaskData.parseConfig(strData);
                    // The same putEntry(act, 2, null) call ends the 701, 801, 323 and 1701 success
                    // paths.
                    owner.putEntry(act, 2, null);
                } else if (act == 801) {
                    JSONArray array = new JSONArray(strData);
                    int index;

                    if (array != null) {
                        if (mode == 2) {
                            // In mode 2 each element except the last is [instanceId, grade, flag];
                            // flag 1 also adds the copy to this city's list.
                            for (index = 0; index < array.length() - 1; index++) {
                                JSONArray entry = array.optJSONArray(index);
                                int instanceId = entry.optInt(0);
                                int grade = entry.optInt(1);
                                int flag = entry.optInt(2);
                                CopyMap.recordScore(instanceId, grade);

                                if (flag == 1) {
                                    CopyMap.addCityCopy(cityId, instanceId);
                                }
                            }

                            CopyMap.markSpecial(cityId);
                            // The last element is a single integer, e.g. [[11,3,1],[12,2,0],5]
                            // records two scores, adds copy 11 to the city and passes 5 to
                            // initExtra.
                            int extra = array.optInt(array.length() - 1);
                            CopyMap.initExtra(cityId, extra);

                            // autoEnterCopy is consumed once here, after the scores are
                            // recorded.
                            if (owner.autoEnterCopy) {
                                owner.enterBossScene(cityId, 0);
                                owner.autoEnterCopy = false;
                            }
                        } else {
                            // Any other mode treats every element as [instanceId, grade], with no
                            // trailing value, and marks the city as cleared.
                            for (index = 0; index < array.length(); index++) {
                                JSONArray entry = array.optJSONArray(index);
                                CopyMap.recordScore(entry.optInt(0), entry.optInt(1));
                            }

                            CopyMap.markCleared(cityId);

                            // A pending auto-enter opens the general copy map for the city and is
                            // then cleared.
                            if (owner.autoEnterCopy) {
                                owner.openGeneralCopyMap(cityId, 1);
                                owner.autoEnterCopy = false;
                            }
                        }
                    }

                    owner.putEntry(act, 2, null);
                } else if (act == 323) {
                    // A city change ends with putEntry and a log of the scene's current city id.
                    owner.putEntry(act, 2, null);
                    DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                            "换城成功，到城市" + owner.cityInfo.getId());
                } else if (act == 501) {
                    // Acts 501 and 324 pass the raw payload on through putEntry with 1 in place of
                    // 2.
                    owner.putEntry(act, 1, strData);
                } else if (act == 324) {
                    owner.putEntry(act, 1, strData);
                } else if (act == 327 || act == 10001) {
                    // 每日重置
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");
                    if (parts != null) {
                        // parts[0] of 1 applies the daily reset; 0 is a failure that carries the
                        // server's time in parts[1] for a clock resync.
                        if (com.eldato.util.Tools.parseInt(parts[0]) == 1) {
                            // The next reset moves one day (86,400,000 ms) ahead and the reset
                            // timer is rearmed for that full day.
                            GameData.getInstance().resetDate += 86400000L;
                            GameData.getInstance().resetTimer.restart(86400000L);
                            GameData.getInstance().summonCountToday = 0;
                            // The first summons of the day are free again, so the summon button
                            // takes its normal look.
                            if (PartnerSummonScreen.getInstance() != null && PartnerSummonScreen.getInstance().summonBtn != null) {
                                PartnerSummonScreen.getInstance().summonBtn.setNormalBackground(PartnerSummonScreen.getInstance().btnNormal);
                                PartnerSummonScreen.getInstance().summonBtn.setFocusBackground(PartnerSummonScreen.getInstance().btnPress);
                            }

                            // Elite copies: today's runs per city and the resets used.
                            CopyMap.clearCityData();
                            EliteCopyPanel.refreshDailyLimit();
                            LiveAndChallengeData.resetLiveProgress();
                            // 摇钱树 and 饮酒 (BuyMoneyMenu) are counted per day.
                            GameData.getInstance().shakeCountToday = 0;
                            GameData.getInstance().drinkCountToday = 0;
                            // The salary (function 33) can be claimed again.
                            GameData.getInstance().getSalary = false;
                            // ensureFunctionPresent returns the button array to keep, and the
                            // result is stored back in awardButtons.
                            owner.awardButtons = FunctionMenu.ensureFunctionPresent(owner.awardButtons, 33);
                            // The online rewards start again from the first one.
                            GameData.getInstance().olAwardNum = LiveAndChallengeData.getOnlineIds() != null
                                    ? LiveAndChallengeData.getOnlineIds()[0] : 0;
                            GameData.getInstance().olAwardLen = 0L;
                            // updateOnlineReward runs after both online fields are reset, so it
                            // sees the new values.
                            owner.updateOnlineReward();

                            // getSalary was set to false a few lines above, so at this point
                            // this check sees false.
                            if (!GameData.getInstance().getSalary) {
                                FunctionMenu.getInstance().setFunctionLocked(33, true);
                            }

                            // A privilege still running pays its daily gold again (352).
                            if (GameData.getInstance().roles[GameData.roleIndex].privilegeId > 0
                                    && !GameData.getInstance().isTimeReached(
                                            GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
                                GameData.getInstance().tqGetCoin = false;
                                owner.awardButtons = FunctionMenu.ensureFunctionPresent(owner.awardButtons, 33);
                                FunctionMenu.getInstance().setFunctionLocked(33, true);
                            }

                            // 七日登录奖励轮换
                            if (LiveAndChallengeData.getLoginWealState(GameData.getInstance().loginDay) == 1) {
                                LiveAndChallengeData.setLoginWealState(GameData.getInstance().loginDay, 3);
                            }
                            GameData.getInstance().loginDay++;
                            if (GameData.getInstance().loginDay > 7) {
                                GameData.getInstance().loginDay = 1;
                                for (int i = 2; i <= 7; i++) {
                                    LiveAndChallengeData.setLoginWealState(i, 0);
                                }
                            }
                            LiveAndChallengeData.setLoginWealState(GameData.getInstance().loginDay, 1);
                            // Function 26 is locked together with the login-reward rotation.
                            FunctionMenu.getInstance().setFunctionLocked(26, true);
                            // The login-reward tip and the welfare panel follow the new states.
                            LiveAndChallengeData.refreshLoginWealTip(true);
                            RewardPanel.setRefreshFlags(true);

                            // Guild dailies: welfare, incense, the 降妖除魔 run and the sweeps.
                            if (GameData.getInstance().hasGuild()) {
                                GameData.getInstance().roles[GameData.roleIndex].factionWelfare = false;
                                GameData.getInstance().roles[GameData.roleIndex].offerLevel = 0;
                                GameData.getInstance().roles[GameData.roleIndex].dungeonDone = false;
                                GameData.getInstance().roles[GameData.roleIndex].factionCleanCount = 0;
                            }

                            // Flower escort (护花): escorts, robberies, helps and paid refreshes.
                            GameData.getInstance().gallantsTimes = 0;
                            GameData.getInstance().flRob = 0;
                            GameData.getInstance().gallantsHelpTimes = 0;
                            GameData.getInstance().flRef = 0;
                            // Friends can be blessed again, bounty tasks and farm visits counted
                            // anew, and the free explorations are back.
                            GameData.getInstance().blessedFriendIds = null;
                            GameData.getInstance().dailyAcceptCount = 0;
                            GameData.getInstance().eliteCount = 0;
                            GameData2.setPendingCopyNum(0);

                            // Function 44 is added back only when no boss fight is active or
                            // waiting and the faction map flag is off.
                            if (!owner.bossActive && !owner.bossWaiting && !owner.factionMapFlag) {
                                owner.awardButtons = FunctionMenu.ensureFunctionPresent(owner.awardButtons, 44);
                            }

                            // The function menu and field boss panels refresh last, after all
                            // counters are reset.
                            FunctionMenu.getInstance().refresh();
                            FieldBossPanel.refreshAll();
                        } else if (com.eldato.util.Tools.parseInt(parts[0]) == 0) {
                            // serverTimeOffset is recomputed as the local clock minus the server
                            // time in parts[1], e.g. local 1,000,500 and server 1,000,000 give
                            // 500.
                            GameData.serverTimeOffset = System.currentTimeMillis()
                                    - com.eldato.util.Tools.parseLong(parts[1]);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "请神免费次数重置时间失败，获得新的服务器系统时间，重置时间="
                                    + CommonUtils.formatDateTime(GameData.getInstance().resetDate)
                                    + ",新的服务器系统时间="
                                    + CommonUtils.formatDateTime(GameData.getServerTime()));
                            // The timer is rearmed for whatever remains until resetDate,
                            // measured against the new server time.
                            GameData.getInstance().resetTimer.restart(
                                    GameData.getInstance().resetDate - GameData.getServerTime());
                        }
                    }
                } else if (act == 906) {
                    // The arena ranking comes as a plain number and is stored on the current role
                    // before the arena UI (19) opens.
                    GameData.getInstance().roles[GameData.roleIndex].jjcRanking =
                            com.eldato.util.Tools.parseInt(strData);
                    owner.openUI(19, 0, 0);
                } else if (act == 326) {
                    // parts[0] of 1 grants 5 stamina and moves energyStartTime half an hour
                    // (1,800,000 ms) forward; 0 resyncs the clock and rearms powerTimer for the
                    // time left until energyStartTime.
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");
                    if (parts != null) {
                        if (com.eldato.util.Tools.parseInt(parts[0]) == 1) {
                            GameData.getInstance().energyStartTime += 1800000L;
                            GameData.getInstance().addPower(326, 1, 5);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "半小时加5点体力成功");
                        } else if (com.eldato.util.Tools.parseInt(parts[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis()
                                    - com.eldato.util.Tools.parseLong(parts[1]);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "半小时加5点体力失败，获得新的服务器系统时间，加体力时间="
                                    + CommonUtils.formatDateTime(GameData.getInstance().energyStartTime)
                                    + ",新的服务器系统时间="
                                    + CommonUtils.formatDateTime(GameData.getServerTime()));
                            GameData.getInstance().powerTimer.restart(
                                    GameData.getInstance().energyStartTime - GameData.getServerTime());
                        }
                    }
                } else if (act == 354) {
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");
                    if (parts != null) {
                        if (com.eldato.util.Tools.parseInt(parts[0]) == 1) {
                            // Unlike act 326, a success here grants 5 stamina without moving
                            // energyStartTime.
                            GameData.getInstance().addPower(354, 1, 5);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "5分钟加5点体力成功");

                            // A successful grant marks the quick-add panel active when the panel
                            // exists.
                            if (FunctionMenu.getInstance().quickAddPanel != null) {
                                FunctionMenu.getInstance().quickAddPanel.active = true;
                            }
                        } else if (com.eldato.util.Tools.parseInt(parts[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis()
                                    - com.eldato.util.Tools.parseLong(parts[1]);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "5分钟加5点体力失败，获得新的服务器系统时间，加体力时间="
                                    + CommonUtils.formatDateTime(GameData.getInstance().energyStartTime)
                                    + ",新的服务器系统时间="
                                    + CommonUtils.formatDateTime(GameData.getServerTime()));

                            // On failure the quick-add countdown is cancelled and set to null
                            // before updateQuickAddTimer runs against the resynced clock.
                            TimerManager.getInstance().cancelTimer(FunctionMenu.getInstance().countdownTimer);
                            FunctionMenu.getInstance().countdownTimer = null;
                            FunctionMenu.getInstance().updateQuickAddTimer();
                        }
                    }
                } else if (act == 907) {
                    // parts holds the issue time, the ranking and a flag string, in that order.
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");
                    DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                            "竞技场奖励发放时间="
                            + CommonUtils.formatDateTime(com.eldato.util.Tools.parseLong(parts[0]))
                            + ",服务器系统时间="
                            + CommonUtils.formatDateTime(GameData.getServerTime()));

                    GameData.getInstance().jjcAwardIssueTime = com.eldato.util.Tools.parseLong(parts[0]);
                    // The arena timer fires 15 minutes (900,000 ms) after the issue time, e.g.
                    // issue 10,000,000 and server 9,000,000 give 1,900,000 ms.
                    GameData.getInstance().jjcTimer.restart(
                            com.eldato.util.Tools.parseLong(parts[0]) - GameData.getServerTime() + 900000L);

                    GameData.getInstance().jjcAwardRanking = com.eldato.util.Tools.parseInt(parts[1]);
                    GameData.getInstance().jjcAwardHave = com.eldato.util.Tools.isOneString(parts[2]);

                    // An unclaimed reward locks function 19 and posts an arena notice stamped with
                    // the server time.
                    if (GameData.getInstance().jjcAwardHave) {
                        FunctionMenu.getInstance().setFunctionLocked(19, true);
                        NoticeCenter.getInstance().addNotice("竞技场",
                                "您的<0xffff0000>竞技场奖励</>还未领取，赶快去拿取丰厚奖励吧。",
                                19,
                                GameData.getServerTime());
                    }

                    if (MapEvent.instance != null) {
                        MapEvent.instance.refreshButtons();
                    }
                } else if (act == 332) {
                    // awardType tells playRewardAnimation which reward to show: 1 here for act
                    // 332, 2 for 328 and 3 for 352.
                    owner.awardType = 1;
                    owner.playRewardAnimation();
                } else if (act == 328) {
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");
                    if (parts != null) {
                        if (com.eldato.util.Tools.parseInt(parts[0]) == 1) {
                            owner.awardType = 2;
                            owner.playRewardAnimation();
                        } else if (com.eldato.util.Tools.parseInt(parts[0]) == 0) {
                            // parts[1] is the online time the server reports, in milliseconds, and
                            // it replaces the local value (kept in seconds).
                            long remainTime = com.eldato.util.Tools.parseLong(parts[1]);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "领取在线奖励失败，已在线时间="
                                    + CommonUtils.formatClock(remainTime) + "秒");
                            // The milliseconds become seconds, e.g. 125,000 becomes 125.
                            GameData.getInstance().olAwardLen = remainTime / 1000L;
                            owner.updateOnlineReward();
                        }
                    }
                } else if (act == 352) {
                    owner.awardType = 3;
                    owner.playRewardAnimation();
                } else if (act == 333) {
                    // Starting practice sets prState to 1, stamps the start with server time and
                    // resets prExp after the countdown starts.
                    GameData.getInstance().prState = 1;
                    GameData.getInstance().prExpTime = GameData.getServerTime();

                    // prMaxTime is in hours, so 2 gives a 7,200,000 ms countdown.
                    long countdown = GameData.getInstance().prMaxTime * 60 * 60 * 1000;
                    owner.startPracticeCountdown(countdown);
                    GameData.getInstance().prExp = 0;
                } else if (act == 334) {
                    // The reply is comma-separated integers and values[1] is the experience
                    // gained, e.g. "3,120" adds 120 to prExp and to the battle roles.
                    int[] values = com.eldato.util.Tools.splitToInts(strData, ",");
                    GameData.getInstance().prExp += values[1];
                    GameData.getInstance().addExpToBattleRoles(values[1], 3);
                } else if (act == 335) {
                    // Ending practice: a positive bonus is added and shown, then the practice
                    // state, sit time and practice timer are cleared whether or not a bonus came.
                    int bonus = com.eldato.util.Tools.parseInt(strData);
                    if (bonus > 0) {
                        GameData.getInstance().prExp += bonus;
                        DialogUtil.showMessage("提示", "打坐+" + bonus + "经验", null);

                        GameData.getInstance().addExpToBattleRoles(bonus, 3);
                    }

                    GameData.getInstance().prState = 0;
                    owner.sitStartTime = 0L;

                    if (GameData.getInstance().practiceTimer != null) {
                        GameData.getInstance().practiceTimer.setFinished(true);
                    }
                } else if (act == 336) {
                    // 无操作
                } else if (act == 1701) {
                    // The escort list is rebuilt from the reply's JSON array.
                    Escort.applyEscortList(new JSONArray(strData));
                    owner.putEntry(act, 2, null);
                } else if (act == 1920) {
                    // 无操作
                } else if (act == 1921) {
                    // 无操作
                } else if (act == 807) {
                    // The three battle report groups are cleared first, so a missing or empty
                    // group stays null.
                    owner.choiceLabelsA = null;
                    owner.choiceLabelsB = null;
                    JSONArray outer = new JSONArray(strData);

                    if (outer != null) {
                        JSONArray group0 = outer.optJSONArray(0);
                        // A group counts as empty when it serializes to "[]"; each row is stored
                        // as four strings, with the numbers at indexes 0, 1 and 3 turned to text
                        // and index 2 kept as a string.
                        if (group0 != null && !group0.toString().equals("[]")) {
                            owner.choiceLabelsA = new String[] {
                                "" + group0.optInt(0),
                                "" + group0.optInt(1),
                                group0.optString(2),
                                "" + group0.optInt(3)
                            };
                        }

                        JSONArray group1 = outer.optJSONArray(1);
                        if (group1 != null && !group1.toString().equals("[]")) {
                            owner.choiceLabelsB = new String[] {
                                "" + group1.optInt(0),
                                "" + group1.optInt(1),
                                group1.optString(2),
                                "" + group1.optInt(3)
                            };
                        }

                        owner.gridLabels = null;
                        JSONArray group2 = outer.optJSONArray(2);
                        if (group2 != null && !group2.toString().equals("[]")) {
                            // gridLabels grows by one row for each non-null entry through
                            // appendStringRow, in reply order.
                            for (byte i = 0; i < group2.length(); i++) {
                                JSONArray entry = group2.optJSONArray(i);
                                if (entry != null) {
                                    owner.gridLabels = com.eldato.util.Tools.appendStringRow(
                                            owner.gridLabels,
                                            new String[] {
                                                "" + entry.optInt(0),
                                                "" + entry.optInt(1),
                                                entry.optString(2),
                                                "" + entry.optInt(3)
                                            });
                                }
                            }
                        }
                    }

                    DebugLog.logCall(CityScene.logTag, "HttpListener_game", owner.choiceLabelsA, "最先击杀");
                    DebugLog.logCall(CityScene.logTag, "HttpListener_game", owner.choiceLabelsB, "最低等级击杀");
                    DebugLog.logCall(CityScene.logTag, "HttpListener_game", owner.gridLabels, "最近击杀");

                    // With no group at all a no-reports dialog shows; otherwise, only in state 0,
                    // the scene switches to the report view and drops its cached image and button.
                    if (owner.choiceLabelsA == null && owner.choiceLabelsB == null && owner.gridLabels == null) {
                        DialogUtil.showMessage("提示", "暂无战报", null);
                    } else if (owner.state == 0) {
                        owner.viewingBattleLog = true;
                        owner.cachedImageEg = null;
                        owner.buttonEh = null;
                    }
                } else if (act == 808) {
                    // The raw boss JSON is kept on the scene before resetBoss runs, so the reset
                    // can read the new data.
                    owner.initJson = strData;
                    owner.resetBoss();
                } else if (act == 705) {
                    // The reward task is accepted only if its id is not already in the task list.
                    // With needsRefresh set by the act 349 path, the gold count is refreshed and
                    // the flag cleared; otherwise the dialog shows the current task.
                    int taskId = com.eldato.util.Tools.parseInt(strData);

                    if (!TaskData.manager.hasTaskWithId(TaskData.manager.getTasks(), taskId)) {
                        TaskData.manager.acceptRewardTask(taskId);

                        if (NpcDialog.getInstance() != null) {
                            if (owner.needsRefresh) {
                                NpcDialog.refreshGoldCount();
                                owner.needsRefresh = false;
                            } else {
                                NpcDialog.getInstance().showCurrentTask();
                            }
                        }

                        PartnerSummonScreen.getInstance();
                    }
                } else if (act == 349) {
                    // parts[0] of 1 adds one reward-task time and refreshes the gold count; 0 only
                    // resyncs serverTimeOffset from parts[1].
                    String[] parts = com.eldato.util.Tools.split2(strData, ",");

                    if (parts != null) {
                        if (com.eldato.util.Tools.parseInt(parts[0]) == 1) {
                            GameData.getInstance().addTimesRewardTask(349, 1, 1, GameData.getServerTime());
                            NpcDialog.refreshGoldCount();
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game", "悬赏任务次数加成功");

                            // With no current task shown, the next reward task is requested and
                            // needsRefresh is set for the act 705 reply.
                            if (NpcDialog.getCurrentTask() == null) {
                                owner.needsRefresh = true;
                                owner.requestReward(true);
                                // The returned path skips the waitingResponse reset. The act 705
                                // reply later consumes needsRefresh.
                                return;
                            }
                        } else if (com.eldato.util.Tools.parseInt(parts[0]) == 0) {
                            GameData.serverTimeOffset = System.currentTimeMillis()
                                    - com.eldato.util.Tools.parseLong(parts[1]);
                            DebugLog.logDebugCall(CityScene.logTag, "HttpListener_game",
                                    "悬赏任务次数加失败，获得新的服务器系统时间="
                                    + CommonUtils.formatDateTime(GameData.getServerTime()));
                        }
                    }
                } else if (act == 2807) {
                    DebugLog.print(CityScene.logTag + "===>" + strData);
                    // The boss levels are applied from the parsed object, then the panel's
                    // requesting flag is cleared if the panel exists.
                    FieldBossPanel.applyBossLevels(new JSONObject(strData));

                    if (FieldBossPanel.getInstance() != null) {
                        FieldBossPanel.getInstance().requesting = false;
                    }
                }
            } else if (result == 1) {
                // Every failure is first offered to the scene's handleNetworkError; when
                // CityScene.getInstance() is null or the handler returns false, the act's own
                // failure branch runs.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                    // If the scene takes over the message, the act's own handling is skipped and
                    // waitingResponse is still reset at the end.
                } else if (act == 802) {
                    // Only the exact message 体力不足 shows a dialog, but any failure clears the stage
                    // menu's entering flag.
                    if (strData.equals("体力不足")) {
                        DialogUtil.showMessage("提示", "体力不足", null);
                    }

                    if (StageSelectMenu.getInstance() != null) {
                        StageSelectMenu.getInstance().entering = false;
                    }
                } else if (act == 803) {
                    // 无操作
                } else if (act == 702) {
                    // A task already accepted or ended still gets its accept animation;
                    // acceptingTask is cleared on any failure.
                    if (strData.equals("已接受或已结束")) {
                        owner.startAcceptTaskAnim(owner.acceptedTask);
                    }

                    owner.acceptingTask = false;
                } else if (act == 703) {
                    // A task already finished still gets its hand-in animation; taskSubmitting is
                    // cleared on any failure.
                    if (strData.equals("任务已结束")) {
                        owner.startCompleteTaskAnim(owner.completedTask, owner.taskNpc);
                    }

                    owner.taskSubmitting = false;
                } else if (act == 323) {
                    // A failed city change still ends with the same putEntry call as a success.
                    owner.putEntry(act, 2, null);
                } else if (act == 333) {
                    // Unless the failure says practice is already running, prState goes back to 0;
                    // sitStartTime is cleared either way.
                    if (!strData.equals("已经在打坐状态")) {
                        GameData.getInstance().prState = 0;
                    }

                    owner.sitStartTime = 0L;
                } else if (act == 332) {
                    // When today's salary was already claimed, getSalary is set and function 33 is
                    // taken off the menu or unlocked.
                    if (strData.equals("你已领取了今日俸禄")) {
                        owner.changed = false;
                        GameData.getInstance().getSalary = true;

                        // With sub-functions under 33, its button is removed and unlocked; without
                        // them it is unlocked only when there is no privilege return.
                        if (FunctionMenu.getInstance().getFunctionSubIds(33) != null) {
                            owner.awardButtons = FunctionMenu.removeFunctionById(owner.awardButtons, 33);
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        } else if (!GameData.getInstance().hasPrivilegeReturn) {
                            FunctionMenu.getInstance().setFunctionLocked(33, false);
                        }

                        // The scene goes back to state 0 and changed is cleared, only for the
                        // already-claimed message.
                        owner.state = 0;
                    }
                } else if (act == 328) {
                    if (strData.equals("在线奖励已领完")) {
                        // When every online reward is used up, no reward is left to count down to
                        // and the online time is cleared.
                        GameData.getInstance().olAwardNum = 0;
                        GameData.getInstance().olAwardLen = 0L;
                        owner.updateOnlineReward();
                    }
                } else if (act == 501) {
                    // A not-yet-open function is closed out with the same putEntry call as a
                    // success, for act 501 here and act 1701 below.
                    if (strData.endsWith("功能尚未开启")) {
                        owner.putEntry(act, 2, null);
                    }
                } else if (act == 1701 && strData.endsWith("功能尚未开启")) {
                    owner.putEntry(act, 2, null);
                }
            } else if (result == 3) {
                // If the owner takes over the error, waitingResponse is still reset below.
                owner.handleNetworkError(strData);
            }

            // Acts 326, 333, 334, 335, 336 and 354 leave waitingResponse as it is; every other act
            // clears it here.
            if (act != 336 && act != 333 && act != 334 && act != 335 && act != 326 && act != 354) {
                owner.waitingResponse = false;
            }
        } catch (Exception ex) {
            // The same exclusion applies when a step throws, e.g. on a malformed JSON payload, so
            // the other acts still clear waitingResponse; the exception is only printed.
            if (act != 336 && act != 333 && act != 334 && act != 335 && act != 326 && act != 354) {
                owner.waitingResponse = false;
            }
            ex.printStackTrace();
        }
    }
}
