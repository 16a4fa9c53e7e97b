/*
 * Result callback run when a battle finishes: it plays the win or lose music, sets the owning
 * CityScene's autoState to 3 for result 1 and 4 for any other value, and for both outcomes sets
 * battleOverPending with the current time. On a win it also completes tasks for the battle's
 * serial and, on difficulty-2 copy maps, checks the exchange purchase trigger.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.ExchangeActivityPanel;

/**
 * 战斗结束监听器
 * 该监听器在战斗完成后被调用，处理胜利/失败逻辑
 */
class BattleEndListener implements ResultCallback {
     final CityScene owner;
    
     BattleEndListener(CityScene owner) {
        this.owner = owner;
    }
    
    /**
     * 执行战斗结束回调
     * @param result 战斗结果 (1: 胜利, 其他: 失败)
     * @param battleData 战斗数据
     */
    @Override
    public void onResult(int result, String battleData) {
    	DebugLog.logCall(CityScene.logTag, "listener_battle", "战斗结束，结果为" + ((result == 1) ? "胜利" : "失败"));
        if (result == 1) {
            // 播放胜利音效
            App.getInstance().playMusic(GameData.winMusic, 100, false);
            
            // Task completion is skipped when battleResult is null or while viewingBattleLog is
            // set.
            if (owner.battleResult != null && !owner.viewingBattleLog) {
            	TaskData.manager.completeByTargets(owner.battleResult.serial);
                // 通知迷宫购买触发
                if (owner.copyMap != null && owner.copyMap.getDifficulty() == 2) {
                    ExchangeActivityPanel.checkPurchaseTrigger(owner.copyMap.getId());
                }

            }
            if (owner.copyMap != null) {
                DebugLog.logCall(CityScene.logTag, "listener_battle", "战斗结束curCopyMap.getStar()=" + (int) owner.copyMap.getStarRating());
            }

            owner.autoState = 3; // 胜利

        } 
        else {
            // 播放失败音效
            App.getInstance().playMusic(GameData.loseMusic, 100, false);
            owner.autoState = 4; //失败
        }
        
        // 记录战斗结束及其时间
        owner.battleOverPending = true;
        owner.battleOverTime = System.currentTimeMillis();
    }
}
