/*
 * Confirm callback for leaving a copy map, reached through the touch listener that created it: it
 * marks each kind-1 enemy sprite whose path status is 5 as arrived, then sends the copy map leave
 * request.
 */
package com.eldato.XianMo_OL;

import com.eldato.graphics.Sprite2;

class LeaveCopyMapConfirmListener implements ResultCallback {
    final LeaveCopyMapTouchListener owner;

    LeaveCopyMapConfirmListener(LeaveCopyMapTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(int result, String responseData) {
        // 遍历场景中的精灵，重置状态为5的怪物
        for (short j = 0; owner.owner.enemyManager != null && owner.owner.enemyManager.sprites != null && j < owner.owner.enemyManager.sprites.length; j++) {
            Sprite2 s = owner.owner.enemyManager.sprites[j];
            if (s != null && s.kind == 1) {
                // Each kind-1 sprite is cast to both PathMover and AutoPathSprite.
                PathMover pm = (PathMover) s;
                if (pm.getStatus() == 5) {
                    ((AutoPathSprite) s).state = AutoPathSprite.STATE_ARRIVED;
                }
            }
        }
        // 发送离开副本协议
        owner.owner.sendCopyMapLeave();
    }

}
