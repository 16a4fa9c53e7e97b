/*
 * Handles the server reply to a player-info request (act 325) for one side of the hero comparison
 * dialog. setTarget records which slot and which role id the reply is for. onText parses the JSON
 * into a partner array through GameData and finds the partner with that role id. It then gathers
 * the partners named by that partner's formation and stores a new TeamAttributes in the owner's
 * left or right slot. Error replies go first to CityScene's network error handler and otherwise to
 * a message dialog.
 */
package com.eldato.UI;

import android.util.Log;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.Formation;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONObject;

/**
 * 获取英雄信息的 Callback 类
 */
class FighterInfoCallback implements TextDataListener {
    /**
     * The dialog that receives the built TeamAttributes in leftSlot or rightSlot, and whose
     * requesting flag this callback clears.
     */
    final HeroCompareDialog owner;//对比界面
    /**
     * Compared with owner.slotLeft (1) and owner.slotRight (2); any other value means the parsed
     * data is dropped.
     */
    private int slot; // 当前槽位。
    private int fighterId; // 要查看的英雄（奇侠）的 ID。

    FighterInfoCallback(HeroCompareDialog owner) {
        this.owner = owner;
    }

    /**
     * 设置英雄的 Callback 对象的目标参数。
     *
     * @param slot      情报栏的槽位
     * @param fighterId 奇侠的ID
     */
    public void setTarget(int slot, int fighterId) {
        // Must be called before the request is sent, because onText reads both fields when the
        // reply arrives.
        this.slot = slot;
        this.fighterId = fighterId;
    }

    /**
     * 文本数据到达通知
     *
     * @param act         Act 编号
     * @param result      结果，非 0 时服务器返回错误信息
     * @param responseStr 服务器应答，act = 325 时为玩家的基础信息
     */
    @Override
    public void onText(int act, int result, String responseStr) {
        try {
            Log.v("联网",
                    HeroCompareDialog.logTag + "联网监听act="
                            + NetManager.cmdNames.get(act) + ",result=" + result + ",strData="
                            + responseStr);

            // A result of 0 is success; any other value means responseStr holds the server's error
            // text.
            if (result == 0) {//无错误
                if (act == 325) {
                    try {
                        if (null == responseStr || responseStr.equals("")) {
                            return;
                        }

                        Partner2[] partnerArr = null;//玩家的伙伴列表
                        JSONObject jsonObj = new JSONObject(responseStr);
                        // Turns the reply into the player's partner array, passing the dialog's
                        // panel size along.
                        partnerArr = GameData.setTeamDataByJson(jsonObj, owner.getPanelSize());

                        Partner2 newest = null;//要查看的英雄
                        // Linear search that skips null entries and keeps the first partner whose
                        // role id equals fighterId.
                        for (int i = 0; null != partnerArr && i < partnerArr.length; i++) {
                            if (null != partnerArr[i]
                                    && partnerArr[i].getRoleId() == fighterId) {
                                newest = partnerArr[i]; // 参照玩家。
                                break;
                            }
                        }
                        // 合成团体数据，并且赋值。
                        if (newest != null) {

                            Partner2[] members = // 阵型中的伙伴。
                                    null;
                            // For each formation id, every partner with that role id is appended,
                            // so members follows formation order and a partner appears once per
                            // matching formation entry.
                            int[] fromIds =
                                    Formation.getActiveAttributeValues(newest);//阵型中的伙伴
                            for (int m = 0; null != fromIds && m < fromIds.length; m++) {
                                int id = fromIds[m];
                                for (int n = 0; null != partnerArr && n < partnerArr.length; n++) {
                                    Partner2 p = partnerArr[n];
                                    if (p != null) {
                                        if (p.getRoleId() == id) { // 是阵位中的英雄。
                                            members = CommonUtils.append5(members, p);
                                        }
                                    }
                                }
                            }

                            if (members != null) {
                                // Only slots 1 and 2 are stored; the slot set in setTarget decides
                                // which side of the comparison is overwritten.
                                if (slot == owner.slotLeft) { // 为左侧的槽位 赋值数据。
                                    owner.leftSlot = new TeamAttributes(owner, members, newest);//设置英雄的数据
                                } else if (slot == owner.slotRight) {
                                    owner.rightSlot = new TeamAttributes(owner, members,
                                            newest);
                                }
                            } else {
                                // Reached when the formation of the found hero matches no partner
                                // in the reply.
                                DialogUtil.showMessage("提示", " 阵型上没有英雄！", null);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // If CityScene reports the error as handled, the flag is cleared and no message is
                // shown here.
                if (CityScene.getInstance() != null && CityScene.getInstance()
                        .handleNetworkError(responseStr)) {
                    this.owner.requesting = false;
                    return;
                }
                DialogUtil.showMessage("提示", "" + responseStr + " ！", null);
            }

        } catch (Exception e) {
            this.owner.requesting = false;// 无论出现什么异常，都需要设置该值为 false , 表示联网完成。

            e.printStackTrace();
        }
        // Clears the busy flag after a normal pass so the dialog starts taking touches again.
        this.owner.requesting = false;// 联网完成。
    }
}
