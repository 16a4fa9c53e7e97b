/*
 * Handles the send-flower button. Press or move highlights addFriendButton; lift clears the
 * highlight and validates the gift before asking for confirmation. Checks run in a fixed order:
 * not already sent today; a target and option chosen; not the player's own role; enough funds for
 * the cost type; VIP privilege for bunch type 2. The first failure shows its message. When all
 * pass, a confirm dialog hands off to SendFlowerConfirmCallback.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class SendFlowerTouchListener implements TouchListener {
    final SocialPhotoScreen owner;

    SendFlowerTouchListener(SocialPhotoScreen owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget v, MotionEvent event) {
        // Logs every event, including moves.
        DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("点击了glimageview_sendFlower！").toString());
        if (event.getAction() == 0 || event.getAction() == 2) {
            owner.addFriendButton.setHighlighted(true);
        } else if (event.getAction() == 1) {
            owner.addFriendButton.setHighlighted(false);
            if (!GameData.getInstance().flowerSentToday) {
                if (owner.otherPhotoList != null && owner.selectedFlowerOption != null) {
                    DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("送鲜花photoList_otherPhoto.getNum_playerid():").append(owner.otherPhotoList.getPlayerId()).append("sendFlowerCostItem_select.getNum_index():").append(owner.selectedFlowerOption.getIndex()).toString());
                    boolean isOk = true;
                    String msg = "";
                    // Compares against the current role's id; roles[roleIndex] must exist.
                    if (owner.otherPhotoList.getPlayerId() == GameData.getInstance().roles[GameData.roleIndex].roleId) {
                        isOk = false;
                        msg = "不能给自己送花";
                    } else {
                        // Cost type 1 is checked against getMoney, any other type against
                        // getGoldHammer; a balance equal to the cost is enough.
                        if (owner.selectedFlowerOption.costType == (byte) 1) {
                            if (owner.selectedFlowerOption.cost <= GameData.getInstance().getMoney()) {
                                isOk = true;
                            } else {
                                isOk = false;
                                msg = "铜钱不足，无法送花！";
                            }
                        } else if (owner.selectedFlowerOption.cost <= GameData.getInstance().getGoldHammer()) {
                            isOk = true;
                        } else {
                            isOk = false;
                            msg = "\u91d1\u952d\u4e0d\u8db3\uff0c\u65e0\u6cd5\u9001\u82b1\uff01";
                        }
                        // Checked only after funds pass, so a funds message takes priority over
                        // the VIP one.
                        if (isOk && owner.selectedFlowerOption.bunchType == (byte) 2) {
                            if (VipPayView.getVipPrivilege(3) == 1) {
                                isOk = true;
                            } else {
                                isOk = false;
                                msg = "需要开通vip才能送99朵鲜花！";
                            }
                        }
                    }
                    if (isOk) {
                        // The prompt starts with the cost, e.g. 50, and the unit text follows the
                        // same cost-type split as the funds check.
                        String typeName = "花费" + owner.selectedFlowerOption.cost;
                        if (owner.selectedFlowerOption.costType == (byte) 1) {
                            typeName = String.valueOf(typeName) + "铜钱送花！";
                        } else {
                            typeName = String.valueOf(typeName) + "\u91d1\u952d\u9001\u82b1\uff01";
                        }
                        DialogUtil.showConfirm("送花", new StringBuilder(String.valueOf(typeName)).append("|是否确定？").toString(), new SendFlowerConfirmCallback(this), null);
                    } else {
                        DialogUtil.showMessage("提示", msg, null);
                    }
                } else {
                    DialogUtil.showMessage("提示", "请选择送花方式！", null);
                }
            } else {
                DialogUtil.showMessage("提示", "今天您已送过鲜花了！", null);
            }
        }
        return true;
    }
}
