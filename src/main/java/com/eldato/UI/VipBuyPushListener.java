/*
 * Handles server push events for purchases: code 505 for buying gold ingots, 506 for buying a
 * privilege, and only events flagged ok. In both cases a from value of 1 hands the JSON to the
 * owning VipPayView through payPushData and handlePayResult. A value of 2 or 3 applies the grant
 * directly to GameData and shows a message that differs by source. Any exception, such as
 * malformed JSON, is printed and swallowed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PulseListener;

import org.json.JSONObject;

/**
 * 买金锭/特权的联网推送监听器
 */
class VipBuyPushListener implements PulseListener {
    
    final VipPayView owner;
    
    VipBuyPushListener(VipPayView owner) {
        this.owner = owner;
    }
    
    @Override
    public void onEvent(int code, String extra, boolean ok, long at) {
        try {
            DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI", "联网监听act=" + code + ",time=" + at
                    + ",online=" + ok + ",strData=" + extra);
            // Every event is logged first; codes other than 505 and 506 stop after logging.
            if (code == 505) {
                // 买金锭
                if (ok) {
                    // Malformed extra throws here, and the outer catch prints it before anything
                    // is applied.
                    JSONObject item = new JSONObject(extra);
                    DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                            "买金锭jsonObject=" + item);
                    // optInt gives 0 when from is missing, which matches no branch, so such an
                    // event has no effect.
                    int joinId = item.optInt("from");
                    if (joinId == 1) {
                        // The JSON is published in the static payPushData before handlePayResult
                        // runs on the owner.
                        VipPayView.payPushData = item;
                        DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                "买金锭来源于客户端购买");
                        this.owner.handlePayResult();
                    } else {
                        if (joinId == 2 || joinId == 3) {
                            // Adds givecoin to the currency and overwrites the VIP level and
                            // experience with the pushed values; missing keys become 0.
                            GameData.getInstance().addCurrency(code, 2, item.optInt("givecoin"));
                            GameData.getInstance().vipLevel = item.optInt("viplevel");
                            GameData.getInstance().updateVipExp(item.optInt("vipexp"));
                            GameData gD = GameData.getInstance();
                            // rechargermb is added to the running total, not assigned, and the new
                            // total is then checked for consume triggers.
                            gD.rechargeRmb += item.optInt("rechargermb");
                            ExchangeActivityPanel.checkConsumeTrigger(GameData.getInstance().rechargeRmb);
                            if (joinId == 2) {
                                DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                        "买金锭来源于网站购买");
                                DialogUtil.showMessage("提示", "您网站上购买的金锭已到，谢谢!", null);
                            } else {
                                if (joinId == 3) {
                                    DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                            "买金锭来源于补单");
                                    DialogUtil.showMessage("提示",
                                            "您购买的金锭已补到，给您造成的不便请谅解!", null);
                                }
                            }
                            if (ChatRoomView.peekInstance() != null
                                    && ChatRoomView.peekInstance().audioRecorder != null) {
                                // The VIP level may have changed, so an open chat view's recorder
                                // gets its maximum seconds refreshed from getVipPrivilege(8).
                                ChatRoomView.peekInstance().audioRecorder.setMaxSeconds(VipPayView.getVipPrivilege(8));
                            }
                        }
                        
                    }
                }
                
            } else if (code == 506) {
                // 买特权
                if (ok) {
                    JSONObject item2 = new JSONObject(extra);
                    DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI", "买特权jsonObject=" + item2);
                    int joinId2 = item2.optInt("from");
                    if (joinId2 == 1) {
                        VipPayView.payPushData = item2;
                        DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                "买特权来源于客户端购买");
                        this.owner.handlePayResult();
                    } else if (joinId2 == 2 || joinId2 == 3) {
                        // 网站上购买或补单
                        GameData.getInstance().roles[GameData.roleIndex].privilegeId = item2.optInt("num");
                        GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime = item2.optLong("tqduetime");
                        GameData gD2 = GameData.getInstance();
                        gD2.rechargeRmb += item2.optInt("rechargermb");
                        DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                "特权到期时间=" + GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime
                                        + ",系统时间=" + GameData.getServerTime());
                        DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                "特权是否到期=" + GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime));
                        ExchangeActivityPanel.checkConsumeTrigger(GameData.getInstance().rechargeRmb);
                        ExchangeActivityPanel.checkDailyTrigger(GameData.getInstance().roles[GameData.roleIndex].privilegeId);
                        // These recompute from the role's new privilege fields, so they must run
                        // after the assignments above.
                        VipPayView.updatePrivilegeValues();
                        VipPayView.updateExpireTimer();
                        // Always replaced below, because this branch only runs for from values 2
                        // and 3.
                        String append = "";
                        if (joinId2 == 2) {
                            String append2 = "您网站上购买的“"
                                    + VipPayView.getPrivilegeName(GameData.getInstance().roles[GameData.roleIndex].privilegeId) + "”";
                            String append3 = append2 + "已到，" + CommonUtils.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime) + "到期。";
                            append = append3 + "（特权享有的属性已增加）";
                            DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                    "买特权来源于网站购买");
                        } else if (joinId2 == 3) {
                            String append4 = "您购买的“"
                                    + VipPayView.getPrivilegeName(GameData.getInstance().roles[GameData.roleIndex].privilegeId) + "”";
                            String append5 = append4 + "已补到，"
                                    + CommonUtils.formatDateTime(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)
                                    + "到期，给您造成的不便请谅解!";
                            append = append5 + "（特权享有的属性已增加）";
                            DebugLog.logCall(VipPayView.TAG, "PushListener_BuyVipUI",
                                    "买特权来源于补单");
                        }
                        DialogUtil.showMessage("提示", append, null);
                        // Stops when tqGetCoin is already set, the privilege id is 0 or less, or
                        // the expiry has passed; otherwise function 33 is added to the award
                        // buttons and locked.
                        if (GameData.getInstance().tqGetCoin || GameData.getInstance().roles[GameData.roleIndex].privilegeId <= 0 || GameData.getInstance().isTimeReached(GameData.getInstance().roles[GameData.roleIndex].privilegeExpireTime)) {
                            return;
                        }
                        GameData.getInstance().tqGetCoin = false;
                        CityScene cityScene = CityScene.getInstance();
                        // The returned array replaces awardButtons, so the reference may change.
                        cityScene.awardButtons = FunctionMenu.ensureFunctionPresent(cityScene.awardButtons, 33);
                        FunctionMenu.getInstance().setFunctionLocked(33, true);
                    }
                }
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
