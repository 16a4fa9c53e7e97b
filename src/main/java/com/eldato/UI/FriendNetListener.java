/*
 * Handles network replies for the chat view, keyed by act code. It confirms friend removal and
 * addition, loads the full friend list, and shows server error text for failed chat sends. It
 * feeds battle data into the swap view or the FriendNoticeMenu overlay, and it confirms challenge
 * posts. Most success branches hide the loading view and set the owner's state to 1. Changes to
 * the partner list in acts 2203 and 2201 are made while holding ChatRoomView.renderLock.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.TimerManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FriendNetListener implements TextDataListener {
    final ChatRoomView owner;

    FriendNetListener(ChatRoomView chatscreen) {
        owner = chatscreen;
    }

    @Override
    public void onText(int act, int result, String strData) {
        // Every reply is logged with its command name from NetManager.cmdNames before any branch
        // runs.
        DebugLog.print((new StringBuilder()).append("\u8054\u7f51\u76d1\u542cact=").append((String)com.eldato.XianMo_OL.NetManager.cmdNames.get(Integer.valueOf(act))).append(",result=").append(result).append(",strData=").append(strData).toString());
        if(act == 2203) {
            // For act 2203, the partner removed is the view's targetId. That id must be set before
            // the request goes out, because the reply itself is not read on success.
            if(result == 0) {
                App.getInstance().getLoadView().hide();
                synchronized(ChatRoomView.renderLock) {
                    Partner.removeById(owner.targetId);
                    owner.state = 1;
                }
                DialogUtil.showMessage("\u63d0\u793a", "\u597d\u53cb\u5220\u9664\u6210\u529f", null);
            } else {
                App.getInstance().getLoadView().hide();
                DialogUtil.showMessage("\u63d0\u793a", strData, null);
            }
        } else if(act == 2202) {
            if(result == 0) {
                App.getInstance().getLoadView().hide();
                try {
                    // For act 2202 the reply is one partner's JSON array. Parsing it or building
                    // the Partner can fail; that failure shows a dialog with the exception
                    // message, and state stays unchanged.
                    JSONArray ja = new JSONArray(strData);
                    Partner.addPartner(new Partner(ja));
                    owner.state = 1;
                    DialogUtil.showMessage("\u63d0\u793a", "\u597d\u53cb\u6dfb\u52a0\u6210\u529f", null);
                }
                catch(Exception e) {
                    DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append("\u597d\u53cb\u6dfb\u52a0\u5931\u8d25\uff1a").append(e.getMessage()).toString(), null);
                    e.printStackTrace();
                }
            } else {
                App.getInstance().getLoadView().hide();
                DialogUtil.showMessage("\u63d0\u793a", strData, null);
            }
        } else if(act == 2101) {
            // Acts 2101 and 2102 produce output only on failure, where the server's text is shown
            // as is.
            if(result != 0)
                DialogUtil.showMessage("\u63d0\u793a", strData, null);
        } else if(act == 2102) {
            if(result != 0)
                DialogUtil.showMessage("\u63d0\u793a", strData, null);
        } else if(act == 2201) {
            // Act 2201 is the friend-list reply. Each element is itself a JSON array turned into a
            // Partner. An empty list clears GameData.friendIds instead.
            if(result == 0 && result == 0)
                synchronized(ChatRoomView.renderLock) {
                    try {
                        JSONArray partners = new JSONArray(strData);
                        if(partners.length() > 0) {
                            for(int i = 0; i < partners.length(); i++) {
                                JSONArray pdata = partners.optJSONArray(i);
                                Partner.addPartner(new Partner(pdata));
                            }

                            for(int i = 0; GameData.getInstance().friendIds != null && i < GameData.getInstance().friendIds.length; i++)
                                DebugLog.logInfo("\u52a0\u597d\u53cb", (new StringBuilder()).append(GameData.getInstance().friendIds[i]).append("").toString());

                        } else {
                            GameData.getInstance().friendIds = null;
                        }
                        // Reached only when parsing succeeds. A JSONException leaves
                        // friendsRequested false, and a non-zero result leaves it untouched.
                        owner.friendsRequested = true;
                    }
                    catch(JSONException e) {
                        e.printStackTrace();
                    }
                }
        } else
            if(act == 355) {
            // Act 355 delivers battle data. The pending timer in extraHolder is cancelled and
            // cleared first, and a random in-battle track loops before swapView applies the data.
            // A non-zero result leaves the timer and the loading view as they were.
            if(result == 0)
                try {
                    TimerManager.getInstance().cancelTimer(owner.extraHolder);
                    owner.extraHolder = null;
                    App.getInstance().getLoadView().hide();
                    App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, true);
                    JSONObject data = new JSONObject(strData);
                    owner.swapView.applyBattleData(data);
                }
                catch(JSONException e) {
                    e.printStackTrace();
                }
        } else if(act == 358) {
            // Act 358 is like 355, but the data goes to FriendNoticeMenu's overlay when one
            // exists, and to swapView otherwise. The second case covers a notice opened through
            // ChatAcceptCallbackAlt, where the overlay exists as well.
            if(result == 0)
                try {
                    TimerManager.getInstance().cancelTimer(owner.extraHolder);
                    owner.extraHolder = null;
                    App.getInstance().getLoadView().hide();
                    App.getInstance().playMusic(GameData.inBattleSounds[CommonUtils.randomInt(0, GameData.inBattleSounds.length - 1)], 100, true);
                    if(FriendNoticeMenu.getInstance() != null && FriendNoticeMenu.getInstance().overlay != null) {
                        JSONObject data = new JSONObject(strData);
                        FriendNoticeMenu.getInstance().overlay.applyBattleData(data);
                    } else {
                        JSONObject data = new JSONObject(strData);
                        owner.swapView.applyBattleData(data);
                    }
                }
                catch(Exception exception) {
                    exception.printStackTrace();
                }
        } else if(act == 357) {
            // Act 357 succeeds in one of two ways, decided by the swap view's checkboxes. Both
            // publish and challenge checked shows the taunt-and-publish message. Challenge checked
            // alone shows the publish-only message. Both deduct cacheLimit through changeResource.
            // Challenge unchecked produces no reaction here.
            if(result == 0)
                if(owner.swapView != null && owner.swapView.publishOption != null && owner.swapView.publishOption.isChecked() && owner.swapView.challengeOption != null && owner.swapView.challengeOption.isChecked()) {
                    owner.state = 1;
                    GameData.getInstance().changeResource(act, 1, -owner.cacheLimit);
                    DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append("\u60a8\u5df2\u6210\u529f\u5411").append(owner.targetName).append("\u70ab\u8000\u6311\u8845\u5e76\u516c\u544a\u5929\u4e0b\u4e86").toString(), null);
                } else
                    if(owner.swapView != null && owner.swapView.challengeOption != null && owner.swapView.challengeOption.isChecked()) {
                        owner.state = 1;
                        GameData.getInstance().changeResource(act, 1, -owner.cacheLimit);
                        DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append("\u60a8\u5df2\u6210\u529f\u516c\u544a\u5929\u4e0b\u4e86").toString(), null);
                    }
        } else if(act == 356 && result == 0 && owner.swapView != null && owner.swapView.challengeOption != null && !owner.swapView.challengeOption.isChecked()) {
            owner.state = 1;
            DialogUtil.showMessage("\u63d0\u793a", (new StringBuilder()).append("\u60a8\u5df2\u6210\u529f\u5411").append(owner.targetName).append("\u70ab\u8000\u6311\u8845\u4e86").toString(), null);
        }
    }
}
