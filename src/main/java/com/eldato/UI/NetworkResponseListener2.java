/*
 * Applies the server's reply to a reward claim sent from the reward panel. On result 0 it plays a
 * sound, passes the matching detail list to grantRewards and sets the login (329), activity (330)
 * or challenge (331) entry to state 2 in LiveAndChallengeData; any other result shows the server
 * message. Every path, an exception included, clears requestPending, which the claim listeners set
 * before sending.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

class NetworkResponseListener2 implements TextDataListener {
    final RewardPanel panel;

    NetworkResponseListener2(RewardPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onText(int cmd, int result, String msg) {
        try {
            DebugLog.logVerbose("联网", RewardPanel.logTag + "联网监听act=" + NetManager.cmdNames.get(Integer.valueOf(cmd)) + ",result=" + result + ",strData=" + msg);
            if (result == 0) {
                if (cmd == 329) {
                    App.getInstance().playSound(GameData.soundId, 100, 1);
                    panel.grantRewards(329, 1, panel.rewardDetails, panel.itemIndex);
                    // The login entry id is read from loginWealIds at itemIndex, so itemIndex must
                    // still hold the clicked slot when the reply arrives.
                    LiveAndChallengeData.setLoginWealState(panel.loginWealIds[panel.itemIndex], 2);
                    LiveAndChallengeData.refreshLoginWealTip(false);
                    LiveAndChallengeData.addLiveProgress(20, 1, 1, true);
                    panel.rewardListDirty = true;
                } else if (cmd == 330) {
                    App.getInstance().playSound(GameData.soundId, 100, 1);
                    panel.grantRewards(329, 1, panel.progressDetails, panel.itemIndex);
                    LiveAndChallengeData.setLiveAwardState(panel.progressStates[panel.itemIndex], 2);
                    LiveAndChallengeData.refreshLoginWealTip(false);
                } else if (cmd == 331) {
                    App.getInstance().playSound(GameData.soundId, 100, 1);
                    // Position of the claimed challenge in the list, 0 if not found
                    int index = 0;
                    // Finds the position of the claimed challenge id (held in itemIndex) in
                    // challengeStates; with {12, 15, 20} and itemIndex 15 the loop stops at 1. A
                    // null array or no match resets index to 0, so the first entry's details are
                    // used.
                    while (true) {
                        if (panel.challengeStates != null && index < panel.challengeStates.length) {
                            if (panel.itemIndex == panel.challengeStates[index]) {
                                break;
                            } else {
                                index++;
                            }
                        } else {
                            index = 0;
                            break;
                        }
                    }
                    panel.grantRewards(329, 1, panel.challengeDetails, index);
                    LiveAndChallengeData.setChallengeState(panel.itemIndex, 2);
                    LiveAndChallengeData.refreshLoginWealTip(false);
                }
            } else {
                DialogUtil.showMessage("奖励", "" + msg, null);
                // When the city scene handles the error message itself, the flag is cleared here
                // and the method returns early.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(msg)) {
                    panel.requestPending = false;
                    return;
                }
            }
            panel.requestPending = false;
        } catch (Exception e) {
            panel.requestPending = false;
            e.printStackTrace();
        }
    }
}
