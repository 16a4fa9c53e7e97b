/*
 * Handles server replies to the friend-notice actions the panel sends. itemView has to refer to
 * the row being answered when a reply arrives, because every handled code reads its info. On
 * success each known code applies its own effect, then removes the request from the notice center
 * and marks the row through deletingRequest and pendingRequestDelete. On failure the server text
 * may be shown. Unless the scene takes the text as a network error, the row is then removed the
 * same way.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CountdownTimer;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.util.Tools;

class FriendHttpListener implements TextDataListener
{
    /**
     * Row whose request this reply answers; it is set from outside this class, and
     * ConfirmReplyCallback reads it too.
     */
    MessageItemView itemView;
    final FriendNoticeMenu panel;
    
    FriendHttpListener(final FriendNoticeMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void onText(final int code, final int result, final String data) {
        try {
            DebugLog.logCall(FriendNoticeMenu.TAG, "HttpListener_MyMessageUI", "\u8054\u7f51\u76d1\u542cact=" + (String)NetManager.cmdNames.get(code) + ",result=" + result + ",strData=" + data);
            // Result 0 is success; any other result takes the failure path below.
            if (result == 0) {
                // 2204: blessing returned
                if (code == 2204) {
                    // Appends the friend's id to blessedFriendIds. MessageSocketListener checks
                    // this list when that friend's next blessing arrives, to choose the
                    // return-blessing notice.
                    GameData.getInstance().blessedFriendIds = Tools.appendInt(GameData.getInstance().blessedFriendIds, this.itemView.info.data.optInt("friendId"));
                    NoticeCenter.getInstance().removeMessage(this.itemView.info, 2);
                    this.panel.deletingRequest = this.itemView;
                    this.panel.pendingRequestDelete = true;
                    // The reputation added is the same reputationGain amount that the message
                    // below shows.
                    GameData.getInstance().addReputation(code, 1, SocialPhotoScreen.reputationGain);
                    DialogUtil.showMessage("\u63d0\u793a", "\u795d\u798f\u6210\u529f\uff01\u58f0\u671b+" + SocialPhotoScreen.reputationGain, null);
                    LiveAndChallengeData.addLiveProgress(22, 1, 1, true);
                }
                // 2202: friend request accepted
                else if (code == 2202) {
                    // The partner is built from the reply's JSON array. The success message shows
                    // only when addPartner returns true, but the request is removed either way.
                    if (Partner.addPartner(new Partner(new JSONArray(data)))) {
                        DialogUtil.showMessage("\u63d0\u793a", "\u597d\u53cb\u6dfb\u52a0\u6210\u529f", null);
                    }
                    NoticeCenter.getInstance().removeMessage(this.itemView.info, 2);
                    this.panel.deletingRequest = this.itemView;
                    this.panel.pendingRequestDelete = true;
                }
                // 1711: escort help accepted, start the countdown
                else if (code == 1711) {
                    GuardFlowerView.bellLoaded = true;
                    // requireNonNull makes a missing timer manager throw here, so the catch
                    // handles it before any timer is built. The callback passed in resets
                    // bellLoaded, cancels this timer and nulls bellOwner.
                    GuardFlowerView.bellOwner = new CountdownTimer(Objects.requireNonNull(TimerManager.getInstance()), GuardFlowerView.refreshIntervalMillis, new ListenerRemoveCallback(this));
                    TimerManager.getInstance().addTimer(GuardFlowerView.bellOwner);
                    NoticeCenter.getInstance().removeMessage(this.itemView.info, 2);
                    this.panel.deletingRequest = this.itemView;
                    this.panel.pendingRequestDelete = true;
                }
                // 2859: tower invitation answered
                else if (code == 2859) {
                    String message = "\u60a8\u63a5\u53d7\u4e86\u9080\u8bf7\uff0c\u8bf7\u5173\u6ce8\u4f17\u751f\u5854\u6218\u51b5\uff01";
                    // The row's buttons store actstate as the string "1" or "0" before sending,
                    // and optInt reads "0" as 0. A value of 0 marks an ignored invitation and
                    // selects the other message.
                    if (this.itemView.info.data.optInt("actstate") == 0) {
                        message = "\u5ffd\u7565\u4e86\u9080\u8bf7\uff01";
                    }
                    NoticeCenter.getInstance().removeMessage(this.itemView.info, 2);
                    this.panel.deletingRequest = this.itemView;
                    this.panel.pendingRequestDelete = true;
                    DialogUtil.showMessage("\u63d0\u793a", message, null);
                }
            } else {
                // Result 1 carries the server text in data, which is shown as is. For 1711, the
                // dialog's callback also removes the row once the dialog returns.
                if (result == 1) {
                    if (code == 1711) {
                        DialogUtil.showMessage("\u63d0\u793a", data, new ConfirmReplyCallback(this));
                    }
                    else if (code == 2204 || code == 2202 || code == 2859) {
                        DialogUtil.showMessage("\u63d0\u793a", data, null);
                    }
                }
                // When the scene handles the text as a network error, the row is kept and the
                // method returns early.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
                    this.panel.sending = false;
                    return;
                }
                // Otherwise any failed reply for a known code still drops its request, so it does
                // not remain listed.
                if (code == 2204 || code == 2202 || code == 1711 || code == 2859) {
                    NoticeCenter.getInstance().removeMessage(this.itemView.info, 2);
                    this.panel.deletingRequest = this.itemView;
                    this.panel.pendingRequestDelete = true;
                }
            }
            // busy is cleared on every path, including the early return above and the exception
            // path below.
            this.panel.sending = false;
        }
        catch (Exception ex) {
            this.panel.sending = false;
            ex.printStackTrace();
        }
    }
}
