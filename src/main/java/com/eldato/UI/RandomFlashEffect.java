/*
 * Per-slot flash effect for the boss page. Construction starts a one-second timer. show picks a
 * bonus for a slot, resets the animation values and starts a new timer with a random 500 to 1500
 * delay. Both timers' callbacks set progress to 100 and clear the timer, so a progress of 100
 * marks the end of the current wait.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.TimerManager;

class RandomFlashEffect {
    final BossBattlePage owner;
    public int alpha;
    public int bonusValue;
    public int elapsed;
    public int index;
    public int step;
    CountdownTimer timer;
    public int progress;
    public int bonusRate;
    public int frame;

    public RandomFlashEffect(BossBattlePage bossBattlePage, int i) {
        owner = bossBattlePage;
        alpha = 255;
        elapsed = 0;
        progress = 0;
        bonusValue = 0;
        bonusRate = 0;
        frame = 0;
        step = 1;
        index = i;
        timer = new CountdownTimer(TimerManager.getInstance(), 1000, new InitialTimerCallback(this));
        TimerManager.getInstance().addTimer(timer);
    }

    private void applyRowBonus(int i) {
        // Only the slot equal to i, and only if its bossHpSlots entry is non-null, sets values;
        // otherwise bonusValue and bonusRate keep their old values. The base repeats per row of
        // three: slot 4 uses bonusRates[1] and a value from bonusBase[1] to bonusBase[1] +
        // bonusRange.
        int index = 0;
        // slots come in rows of three, each row with its own rate
        while (BossBattlePage.bossHpSlots != null && index < BossBattlePage.bossHpSlots.length) {
            if (BossBattlePage.bossHpSlots[index] != null && index == i) {
                if (index < 3) {
                    bonusValue = CommonUtils.randomInt(owner.bonusBase[index], owner.bonusBase[index] + owner.bonusRange);
                    bonusRate = owner.bonusRates[0];
                }else if (index < 6) {
                    bonusValue = CommonUtils.randomInt(owner.bonusBase[index - 3], owner.bonusBase[index - 3] + owner.bonusRange);
                    bonusRate = owner.bonusRates[1];
                } else {
                    bonusValue = CommonUtils.randomInt(owner.bonusBase[index - 6], owner.bonusBase[index - 6] + owner.bonusRange);
                    bonusRate = owner.bonusRates[2];
                }
            }
            index++;
        }
    }

    public void show(int i) {
        applyRowBonus(i);
        alpha = 255;
        elapsed = 0;
        progress = 0;
        frame = 0;
        step = 1;
        // A running timer is cancelled before a new one is made, so only one timer drives the
        // effect at a time.
        if (timer != null) {
            TimerManager.getInstance().cancelTimer(timer);
            timer = null;
        }
        // The wait is random between 500 and 1500, so flashes on different slots finish at
        // different times.
        int randomInt = CommonUtils.randomInt(500, 1500);
        timer = new CountdownTimer(TimerManager.getInstance(), (long) randomInt, new RepeatTimerCallback(this));
        TimerManager.getInstance().addTimer(timer);
    }


}
