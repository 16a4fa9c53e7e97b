/*
 * Turns pushed socket events into entries in the notice center. Blessings, friend additions,
 * escort help requests and tower invitations become either plain notices or actionable requests. A
 * request's JSON carries iconNum, friendId, friendName and button captions, which MessageItemView
 * reads. System notices that carry link data get a different notice type. Requests are later
 * answered through the panel, and FriendHttpListener handles the replies. Any exception while
 * parsing is printed, and the rest of that event is dropped.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Escort;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;

class MessageSocketListener implements PulseListener
{
    final FriendNoticeMenu panel;
    
    MessageSocketListener(final FriendNoticeMenu panel) {
        this.panel = panel;
    }
    
    @Override
    public void onEvent(final int code, final String message, final boolean needReply, final long n) {
        try {
            DebugLog.logCall(FriendNoticeMenu.TAG, "SocketListener_MyMessageUI", "\u8054\u7f51\u76d1\u542cact=" + code + ",time=" + n + ",strData=" + message);
            // 404: a friend sent a blessing
            if (code == 404) {
                // The message is the blesser's id. When no partner has that id, the id text is
                // used as the name.
                final int parseInt = Tools.parseInt(message);
                final Partner blesser = Partner.findById(parseInt);
                final String blesserName = blesser != null ? blesser.getName() : String.valueOf(parseInt);
                // There are three outcomes. If the player already blessed this friend, a
                // return-blessing notice shows the money amount. Otherwise, while blessings
                // remain, a 2204 request offers to bless back; if none remain, a plain notice is
                // added.
                if (Tools.containsInt(GameData.getInstance().blessedFriendIds, parseInt)) {
                    NoticeCenter.getInstance().addNotice("\u795d\u798f", "\u597d\u53cb\u201c<0xff9afc00>" + blesserName + "</>\u201d\u56de\u795d\u798f\u4e86\u60a8\uff01\u94dc\u94b1+" + SocialPhotoScreen.blessedMoney, 0, n);
                }
                else if (GameData.getInstance().getRemainingBlessCount() > 0) {
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("iconNum", 43);
                    jsonObject.put("friendId", parseInt);
                    jsonObject.put("friendName", blesserName);
                    jsonObject.put("leftBtn", "\u56de\u8d60");
                    // An empty rightBtn makes MessageItemView build only the left button for this
                    // request.
                    jsonObject.put("rightBtn", "");
                    NoticeCenter.getInstance().addRequest(2204, jsonObject);
                }
                else {
                    NoticeCenter.getInstance().addNotice("\u795d\u798f", "\u597d\u53cb\u201c<0xff9afc00>" + blesserName + "</>\u201d\u795d\u798f\u4e86\u4f60\uff01", 0, n);
                }
                // Money and the bless result are applied only when the event asks for a reply,
                // whichever notice was added.
                if (needReply) {
                    GameData.getInstance().addMoney(404, 2, SocialPhotoScreen.blessedMoney);
                    SocialPhotoScreen.onBlessResult(parseInt, true, 2, 404);
                }
            }
            // 401: someone added the player as a friend
            else if (code == 401) {
                // The message is comma-separated, starting with the friend id and the name. A null
                // split skips the event, and fewer than three parts throws into the catch.
                final String[] split2 = Tools.split2(message, ",");
                if (split2 != null) {
                    final int parseInt2 = Tools.parseInt(split2[0]);
                    final String str = split2[1];
                    Tools.parseInt(split2[2]);
                    final Partner byId = Partner.findById(parseInt2);
                    // An existing partner is only locked and reported in a plain notice. An
                    // unknown sender becomes a 2202 request with two buttons.
                    if (byId != null) {
                        final Partner partner = byId;
                        partner.setLocked(true);
                        NoticeCenter.getInstance().addNotice("\u597d\u53cb", "\u201c<0xff9afc00>" + str + "</>\u201d\u52a0\u4f60\u4e3a\u597d\u53cb\u4e86\uff01", 0, n);
                    }
                    else {
                        final JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("iconNum", 43);
                        jsonObject2.put("friendId", parseInt2);
                        jsonObject2.put("friendName", str);
                        jsonObject2.put("leftBtn", "\u52a0\u597d\u53cb");
                        jsonObject2.put("rightBtn", "\u65e0\u89c6");
                        NoticeCenter.getInstance().addRequest(2202, jsonObject2);
                    }
                }
            }
            // 152: escort help request, optionally with an escort id
            else if (code == 152) {
                // The message is a friend id, optionally followed by an escort id. For example,
                // "12,5" gives friend 12 and escort 5, while "12" leaves the escort id 0, so no
                // Escort is built. A null split gives friend id 0.
                final int[] splitToInts = Tools.splitToInts(message, ",");
                int n2;
                int n3 = 0;
                if (splitToInts != null) {
                    n2 = splitToInts[0];
                    if (splitToInts.length > 1) {
                        n3 = splitToInts[1];
                    }
                }
                else {
                    n2 = 0;
                }
                final Partner byId2 = Partner.findById(n2);
                Escort escort = null;
                if (n3 > 0) {
                    escort = new Escort(n3, 0, 0);
                }
                // Only a known partner produces the dialog and the request; other ids are ignored.
                if (byId2 != null) {
                    final JSONObject jsonObject3 = new JSONObject();
                    jsonObject3.put("iconNum", 25);
                    jsonObject3.put("friendId", n2);
                    jsonObject3.put("friendName", byId2.getName());
                    if (escort != null) {
                        // MessageItemView checks for escortName to pick the escort-specific
                        // wording.
                        jsonObject3.put("escortName", escort.getDescription());
                    }
                    jsonObject3.put("leftBtn", "\u63a5\u53d7");
                    jsonObject3.put("rightBtn", "\u62d2\u7edd");
                    if (escort != null) {
                        DialogUtil.showMessage("\u63d0\u793a", byId2.getName() + "\u5411\u60a8\u53d1\u9001\u534f\u52a9\u62a4\u9001" + escort.getDescription() + "\u7684\u8bf7\u6c42\u4e86\uff01", null);
                    }
                    else {
                        DialogUtil.showMessage("\u63d0\u793a", byId2.getName() + "\u5411\u60a8\u53d1\u9001\u534f\u52a9\u62a4\u82b1\u8bf7\u6c42\u4e86\uff01", null);
                    }
                    NoticeCenter.getInstance().addRequest(1711, jsonObject3);
                }
            }
            // 901: tower invitation
            else if (code == 901) {
                // The message is the inviter's id, and only a known partner is handled.
                final int parseInt4 = Tools.parseInt(message);
                final Partner byId3 = Partner.findById(parseInt4);
                if (byId3 != null) {
                    final JSONObject jsonObject4 = new JSONObject();
                    jsonObject4.put("iconNum", 74);
                    jsonObject4.put("friendId", parseInt4);
                    jsonObject4.put("friendName", byId3.getName());
                    jsonObject4.put("leftBtn", "\u63a5\u53d7");
                    jsonObject4.put("rightBtn", "\u62d2\u7edd");
                    DialogUtil.showMessage("\u63d0\u793a", byId3.getName() + "\u9080\u8bf7\u4f60\u4e00\u540c\u95ef\u8361\u7ec8\u751f\u5854\uff01", null);
                    // The request returned by addRequest is stored in GameContext2 as the current
                    // tower invite, and MessageItemView shows its time text.
                    GameContext2.setTowerInvite(NoticeCenter.getInstance().addRequest(2859, jsonObject4));
                }
            }
            // 104: system notice, optionally with link data
            else if (code == 104) {
                DebugLog.logCall(FriendNoticeMenu.TAG, "SocketListener_MyMessageUI", "\u83b7\u5f97\u7cfb\u7edf\u901a\u77e5=" + message);
                // The message is a JSON array: the first two strings go to addNotice, and an
                // optional third element holds a JSON object as a string.
                final JSONArray jsonArray = new JSONArray(message);
                final String optString = jsonArray.optString(0);
                final String optString2 = jsonArray.optString(1);
                if (jsonArray.length() > 2) {
                    final String optString3 = jsonArray.optString(2);
                    final JSONObject jsonObject5 = new JSONObject(optString3);
                    final int optInt = jsonObject5.optInt("tid");
                    final int optInt2 = jsonObject5.optInt("fid");
                    final String optString4 = jsonObject5.optString("url");
                    // With tid and fid both 0 and url empty, a type 0 notice timed by n is added.
                    // Otherwise type 62 keeps the raw object string and uses server time instead
                    // of n.
                    if (optInt == 0 && optInt2 == 0 && (optString4 == null || "".equals(optString4))) {
                        NoticeCenter.getInstance().addNotice(optString, optString2, 0, n);
                    }
                    else {
                        NoticeCenter.getInstance().addNotice(optString, optString2, 62, GameData.getServerTime(), optString3);
                    }
                }
                else {
                    NoticeCenter.getInstance().addNotice(optString, optString2, 0, n);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
