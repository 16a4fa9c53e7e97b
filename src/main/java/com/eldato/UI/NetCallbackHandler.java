/*
 * Applies server replies for a PartnerSummonScreen by mutating that screen's fields and GameData,
 * then shows a dialog. Only result 0 changes state, and it branches on cmd: 1502 records one
 * summon, 1506 queues the rows from a multi-summon, 1503 trades one stuff item for the next, 1504
 * raises the current partner's phase, 404 sets a skill number, and 1505 resets the phase to 1 with
 * a refund. Exchange parameters live in this object and are read when the 1503 reply arrives, so
 * they must be set before that request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.PartnerUpTable;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;

/**
 * Handles server replies for the summon screen, branching on the command id. Any exception is
 * printed, and busy is then reset.
 */
class NetCallbackHandler implements TextDataListener {
    final PartnerSummonScreen screen;
    /**
     * exchangeIndex, exchangeCount and exchangeReward are only read here, by the 1503 branch;
     * nothing in this class assigns them after construction.
     */
    int exchangeIndex;
    int exchangeCount;
    int exchangeReward;

    NetCallbackHandler(final PartnerSummonScreen screen) {
        this.screen = screen;
        this.exchangeIndex = -1;
        this.exchangeCount = 0;
        this.exchangeReward = 0;
    }

    @Override
    public void onText(final int cmd, final int result, final String strData) {
        try {
            DebugLog.logCall(PartnerSummonScreen.TAG, "callBack()", "\u8054\u7f51\u76d1\u542cact=" + NetManager.cmdNames.get(cmd) + ",result=" + result + ",strData=" + strData);
            // Only result 0 changes state. Otherwise the city scene's error handler runs, and
            // busy is cleared either way.
            if (result == 0) {
                if (cmd == 1502) {
                    if (strData != null) {
                        // The reply is a comma-separated id list; a null or empty split skips all
                        // counting and cost changes.
                        final short[] ids = Tools.splitToShorts(strData, ",");
                        if (ids != null && ids.length > 0) {
                            // Channels whose id ends in "999" only count summons while under the
                            // free quota and never deduct ingots; other channels also charge once
                            // the quota is used.
                            if (!App.channelId.endsWith("999")) {
                                if (GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
                                    ++GameData.getInstance().summonCountToday;
                                    if (GameData.getInstance().summonCountToday == GameData.getInstance().freeSummonCount && GameData.getInstance().getGoldHammer() < screen.summonCost) {
                                        screen.summonBtn.setFocusBackground(screen.btn01PressAlt);
                                        screen.summonBtn.setNormalBackground(screen.btn01Alt);
                                    }
                                    if (GameData.getInstance().summonCountToday == GameData.getInstance().freeSummonCount) {
                                        screen.summonCost = 15;
                                    }
                                }
                                else {
                                    ++GameData.getInstance().summonCountToday;
                                    // Paid path: the count is raised, the current summonCost is
                                    // deducted, and only then is the cost recomputed from the new
                                    // count, so each summon pays the price shown before it.
                                    GameData.getInstance().addGoldIngot(1502, 1, -screen.summonCost);
                                    if (GameData.getInstance().getGoldHammer() < screen.summonCost) {
                                        screen.summonBtn.setFocusBackground(screen.btn01PressAlt);
                                        screen.summonBtn.setNormalBackground(screen.btn01Alt);
                                    }
                                    screen.summonCost = screen.freeCost(GameData.getInstance().summonCountToday);
                                }
                            }
                            else if (GameData.getInstance().summonCountToday < GameData.getInstance().freeSummonCount) {
                                ++GameData.getInstance().summonCountToday;
                                if (GameData.getInstance().summonCountToday == GameData.getInstance().freeSummonCount) {
                                    screen.summonBtn.setFocusBackground(screen.btn01PressAlt);
                                    screen.summonBtn.setNormalBackground(screen.btn01Alt);
                                }
                            }
                            // The first returned id becomes the current type; the full list feeds
                            // the reward text.
                            screen.currentType = ids[0];
                            LiveAndChallengeData.addLiveProgress(8, 1, 1, true);
                            LiveAndChallengeData.addLiveProgress(8, 1, 2, true);
                            DialogUtil.showSized("\u63d0\u793a", screen.rewardText(ids), null, 8);
                        }
                    }
                }
                else if (cmd == 1506) {
                    if (strData != null) {
                        // Malformed JSON throws here, before any state change, and lands in the
                        // catch below, which still clears busy.
                        final JSONArray datas = new JSONArray(strData);
                        for (int i = 0; i < datas.length(); ++i) {
                            final JSONArray data = datas.optJSONArray(i);
                            if (data != null) {
                                // Only rows whose first element is 1 contribute ids; optInt yields
                                // 0 for a missing element, so such rows are skipped.
                                if (data.optInt(0) == 1) {
                                    final short[] ids2 = Tools.splitToShorts(data.optString(1), ",");
                                    if (ids2 != null) {
                                        // Each matching row is appended as one more row of the
                                        // reward queue that the animation walks through.
                                        screen.rewardQueue = Tools.appendShortRow(screen.rewardQueue, ids2);
                                    }
                                }
                            }
                        }
                        // Animation state is reset so playback starts at the first queued row with
                        // no previous timestamp.
                        screen.rewardAnimating = true;
                        screen.rewardAt = 0L;
                        screen.rewardIndex = 0;
                        final GameData instance = GameData.getInstance();
                        // The count always rises by 10, whatever number of rows were parsed.
                        instance.summonCountToday += 10;
                        // The old cost is charged before totalCost() replaces it, so this order
                        // decides which price is paid.
                        GameData.getInstance().addGoldIngot(1502, 1, -screen.summonCost);
                        screen.summonCost = screen.totalCost();
                        screen.summonBtn.setFocusBackground(screen.btn01PressAlt);
                        screen.summonBtn.setNormalBackground(screen.btn01Alt);
                        LiveAndChallengeData.addLiveProgress(8, 10, 1, true);
                        LiveAndChallengeData.addLiveProgress(8, 10, 2, true);
                        DialogUtil.showMessage("\u63d0\u793a", "\u8bf7\u795e\u6210\u529f!", null);
                    }
                }
                else if (cmd == 1503) {
                    // Spends exchangeCount of item key exchangeIndex and grants exchangeReward of
                    // key exchangeIndex + 1.
                    GameData.getInstance().addPartnerUpStuff(1503, 1, this.exchangeIndex, -this.exchangeCount);
                    GameData.getInstance().addPartnerUpStuff(1503, 1, this.exchangeIndex + 1, this.exchangeReward);
                    // Labels are indexed one below item keys (as with upgradeCostIdx + 1
                    // elsewhere), so exchangeIndex 2 refreshes labels 1 and 2 for keys 2 and 3.
                    screen.refreshRewardLabel(this.exchangeIndex - 1);
                    screen.refreshRewardLabel(this.exchangeIndex);
                    DialogUtil.showSized("\u63d0\u793a", "\u6210\u529f\u7528" + this.exchangeCount + "\u4e2a" + PartnerUpTable.getNameByKey2(this.exchangeIndex) + "\u5151\u6362\u4e86" + this.exchangeReward + "\u4e2a" + PartnerUpTable.getNameByKey2(this.exchangeIndex + 1), null, 12);
                }
                else if (cmd == 1504) {
                    if (screen.partners != null && screen.partners.length > 0) {
                        // The stuff count is checked before anything changes; if it is short, only
                        // the message at the else branch is shown.
                        if (GameData.getInstance().getPartnerUpStuffCount(screen.upgradeCostIdx + 1) >= screen.upgradeItemCount) {
                            final byte rank = screen.partners[screen.currentIndex].phase;
                            // Looks up the effect table for the next phase; row 0 is read as item
                            // key then item count.
                            final short[][] skillIds = Partner2.getSkillEffects(screen.partners[screen.currentIndex].getTypeId(), rank + 1);
                            if (skillIds != null && skillIds.length > 0) {
                                // Stored as key minus 1 so that upgradeCostIdx + 1 gives the item
                                // key back, matching the label indexing.
                                screen.upgradeCostIdx = skillIds[0][0] - 1;
                                screen.upgradeItemName = PartnerUpTable.getNameByKey2(skillIds[0][0]);
                                screen.upgradeItemCount = skillIds[0][1];
                            }
                            GameData.getInstance().addPartnerUpStuff(1504, 1, screen.upgradeCostIdx + 1, -screen.upgradeItemCount);
                            final PartnerSummonScreen partnerSummonScreen = screen;
                            ++partnerSummonScreen.partners[screen.currentIndex].phase;
                            // Runs after the increment, so the trigger sees the partner's new
                            // phase.
                            ExchangeActivityPanel.checkTimedTrigger(screen.partners[screen.currentIndex].getKind(), screen.partners[screen.currentIndex].phase);
                            screen.releaseAttrLabels();
                            screen.releaseUpgradeImages();
                            LiveAndChallengeData.addLiveProgress(12, 1, 1, true);
                            LiveAndChallengeData.addLiveProgress(12, 1, 2, true);
                            screen.refreshRewardLabel(screen.upgradeCostIdx);
                            App.getInstance().playSound(GameData.soundId, 100, 1);
                            screen.refreshUpgradeButton();
                            screen.releaseAttrLabels();
                            DialogUtil.showSized("\u63d0\u793a", screen.partners[screen.currentIndex].name + "\u6210\u529f\u5347\u81f3" + screen.partners[screen.currentIndex].phase + "\u9636\uff01", null, 12);
                            // Phases 3, 5 and 8 each set their own pending flag and a deadline
                            // 2000 ms past server time; 2000L and 1000L * 2L are the same value.
                            if (screen.partners[screen.currentIndex].phase == 3) {
                                screen.pending3 = true;
                                screen.animTime = GameData.getServerTime() + 2000L;
                            }
                            if (screen.partners[screen.currentIndex].phase == 5) {
                                screen.pending5 = true;
                                screen.animTime = GameData.getServerTime() + 1000L * 2L;
                            }
                            if (screen.partners[screen.currentIndex].phase == 8) {
                                screen.pending8 = true;
                                screen.animTime = GameData.getServerTime() + 1000L * 2L;
                            }
                        }
                        else {
                            DialogUtil.showMessage("\u63d0\u793a", "\u6761\u4ef6\u4e0d\u8db3\uff01", null);
                        }
                    }
                }
                else if (cmd == 404) {
                    // unlockPhase picks which partner field becomes the skill number: 3 uses
                    // minLv, 5 uses maxLv, 8 uses growth; any other value changes nothing but
                    // still shows the dialog.
                    if (screen.unlockPhase == 3) {
                        screen.partners[screen.currentIndex].setSkillNum(screen.partners[screen.currentIndex].minLv);
                    }
                    else if (screen.unlockPhase == 5) {
                        screen.partners[screen.currentIndex].setSkillNum(screen.partners[screen.currentIndex].maxLv);
                    }
                    else if (screen.unlockPhase == 8) {
                        screen.partners[screen.currentIndex].setSkillNum(screen.partners[screen.currentIndex].growth);
                    }
                    DialogUtil.showMessage("\u63d0\u793a", "\u5207\u6362\u6210\u529f\uff01", null);
                }
                else if (cmd == 1505) {
                    final int count = PartnerUpTable.totalCount(screen.partners[screen.currentIndex].getTypeId(), screen.partners[screen.currentIndex].phase);
                    // Row 0, column 0 of the phase's effect table is taken as the refunded item
                    // key; a null table throws here before any state has changed.
                    final short stageIndex = Partner2.getSkillEffects(screen.partners[screen.currentIndex].getTypeId(), screen.partners[screen.currentIndex].phase)[0][0];
                    GameData.getInstance().addPartnerUpStuff(1505, 1, stageIndex, count);
                    screen.partners[screen.currentIndex].phase = 1;
                    // The skill number goes back to the value looked up from the partner's type
                    // id.
                    screen.partners[screen.currentIndex].setSkillNum(screen.partners[screen.currentIndex].getSkillNumById(screen.partners[screen.currentIndex].getTypeId()));
                    screen.releaseAttrLabels();
                    screen.releaseUpgradeImages();
                    screen.refreshRewardLabel(stageIndex - 1);
                    screen.refreshUpgradeButton();
                    screen.releaseAttrLabels();
                    // Money is deducted as refunded item count times the per-kind value, for
                    // example 4 items at 100 each costs 400.
                    GameData.getInstance().addMoney(1505, 1, -(count * PartnerUpTable.getInt(screen.partners[screen.currentIndex].getKind())));
                    DialogUtil.showMessage("\u63d0\u793a", "\u8fd4\u8fd8\u6210\u529f\uff01", null);
                }
            }
            else if (CityScene.getInstance().handleNetworkError(strData)) {
                screen.busy = false;
                return;
            }
            screen.busy = false;
        }
        catch (Exception e) {
            // Any exception ends handling with the stack trace printed; changes made before the
            // throw stay applied, and busy is still cleared.
            e.printStackTrace();
            screen.busy = false;
        }
    }
}
