/*
 * Handles one tick in a chain of queued timers held in GameData2.timerTasks. It sends a treasure
 * fetch for copyNum, cancels the current timer and advances currentIndex. It then schedules the
 * next timer with the cooldown for roundIndex, until the queue is used up and timerTasks is set to
 * null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultCallback;
import com.eldato.XianMo_OL.TimerManager;

class QueueStepCallback implements ResultCallback{
	
	private final int roundIndex;
	private final int copyNum;

    /**
     * The first argument becomes copyNum and the second roundIndex.
     */
    QueueStepCallback(int cIdx, int i) {
        roundIndex = i;
        copyNum = cIdx;
    }

    @Override
    public void onResult(int result, String resultString) {
        // In city scene state 67 the selected copy goes with the fetch; otherwise null is sent.
        if (CityScene.getInstance().state == 67) {
            DebugLog.logVerbose(GameData2.logTag, "在模块中" + "Game.getInstance().state == MenuPanUI.STATE_ExpeditionUI");
            GameData2.sendFetchTreasure(GameData2.selectedCopy, copyNum);
        } else {
            GameData2.sendFetchTreasure(null, copyNum);
        }

        TimerManager.getInstance().cancelTimer(GameData2.timerTasks[GameData2.currentIndex]);
        GameData2.currentIndex++;

        // schedule the next queued timer until all of them have run
        if (GameData2.currentIndex == GameData2.timerTasks.length) {
            GameData2.timerTasks = null;
        } else {
            // With no cooldown entry for roundIndex, no further timer is scheduled.
            if (GameData2.everyRoundCooldowns != null && roundIndex < GameData2.everyRoundCooldowns.length) {
                GameData2.scheduleCopyTimer(GameData2.timerTasks[GameData2.currentIndex], GameData2.everyRoundCooldowns[roundIndex], roundIndex, copyNum);
            }
        }
    }
}
