/*
 * Runs when a farm's anima countdown ends and logs the owner and role ids. Only for timers with id
 * 1, and only when CityScene is not in state 32, it posts the anima notice if the current role's
 * expCap is below 10. It then cancels the timer and nulls farm.growTimer, so the next
 * startGrowTimer builds a fresh one.
 */
package com.eldato.XianMo_OL;

class WaterCallback implements ResultCallback
{
    final Farm farm;

    WaterCallback(Farm f)
    {
        farm = f;
    }

    @Override
    public void onResult(int code, String msg)
    {
        DebugLog.logVerbose("倒计时", "注灵：归属人ID = " + farm.ownerLevel + " 用户ID = " + GameData.getInstance().roles[GameData.roleIndex].getRoleId());

        if (CityScene.getInstance().state != 32 && farm.growTimer.getTimerId() == 1)
        {
            if (GameData.getInstance().roles[GameData.roleIndex].farm != null && GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10)
            {
                if (GameData.getInstance().partnerList != null)
                {
                    NoticeCenter.getInstance().addNotice("仙草园注灵", "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，快去好友的仙草园注灵吧。", 32, GameData.getServerTime());
                }
                else
                {
                    NoticeCenter.getInstance().addNotice("仙草园注灵", "您现在可以为好友仙草园<0xff9afc00>注灵</>啦，可惜您还没有任何好友，赶紧去添加好友吧", 43, GameData.getServerTime());
                }
            }
        }

        TimerManager.getInstance().cancelTimer(farm.growTimer);
        farm.growTimer = null;
    }
}
