/*
 * Applies pushed faction events to the current role's faction data and, when the faction panel is
 * open, redraws the affected pages. onEvent picks a branch by eventId. Each branch parses the
 * payload (a JSON array, a bare integer, or an "id,value" pair) and changes the role held at
 * GameData.roleIndex: its applicant list, member array, ranks or faction fields. It then may add
 * NoticeCenter entries and call updatePageCount or reloadFactionPage on the panel. The branches
 * share the GameData and CityScene singletons and the static FactionPanel.instance, and the
 * factionUI methods return the new arrays that the callers store back.
 */
package com.eldato.UI;

import java.util.regex.Pattern;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.XianMo_OL.RewardInfo;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens for faction pulse events and writes them into GameData. factionUI is always used for the
 * array helpers and updateEffects. The check on FactionPanel.instance and the scene flags only
 * gates the page redraws.
 */
class FactionSocketListener implements PulseListener {

    /** The faction panel this listener updates. */
    final FactionPanel factionUI;

    /**
     * The panel is fixed for the listener's life. Every branch calls its helpers directly, even
     * when no panel instance is showing.
     */
    FactionSocketListener(FactionPanel panel) {
        this.factionUI = panel;
    }

    /**
     * eventId selects the branch. data is the raw payload. isResponse gates the join-accept (453)
     * and kick (463) handling. timestamp is logged and passed to the event notices, while the
     * daily reminders and join time use GameData.getServerTime().
     */
    @Override
    public void onEvent(int eventId, String data, boolean isResponse, long timestamp) {
        // Any exception ends the current branch and is printed at the bottom. Examples are a
        // JSONException, a NumberFormatException from Integer.parseInt, or a NullPointerException
        // from requireNonNull. Changes already made before the throw stay in place.
        try {
            // Logs every event, with id, time and raw payload, before any branch runs, so
            // malformed payloads can still be seen in the log.
            DebugLog.logCall(FactionPanel.logTag, "SocketListener_FactionUI",
                    new StringBuilder("\u8054\u7f51\u76d1\u542cact=").append(eventId)
                            .append(",time=").append(timestamp)
                            .append(",strData=").append(data)
                            .toString());

            // ---- Someone applied to join the faction ----
            if (eventId == 451) {
                // Only a factionRole above 0 handles incoming applications. A plain member (0, set
                // on joining) and a role without a faction (-1, set on kick) ignore them.
                if (GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
                    // The payload is a JSON array. The whole array goes to RewardInfo, and the
                    // string at index 1 is put into the notice text below.
                    JSONArray reqArr = new JSONArray(data);
                    // requireNonNull throws if the role has no faction. The outer catch swallows
                    // that, so no entry is appended and no notice is added.
                    RewardInfo applicant = new RewardInfo(
                            java.util.Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction),
                            reqArr);
                    // appendApplyEntry returns the array to keep, so the result must be stored
                    // back on the faction. Otherwise the new entry is lost.
                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants =
                            factionUI.appendApplyEntry(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, applicant);
                    if (FactionPanel.instance != null) {
                        if (CityScene.getInstance().factionMapFlag) {
                            DebugLog.print("\u6709\u4eba\u7533\u8bf7\u5165\u5e2e==================");
                            // Clamps the apply page before redrawing. For example, applyPage 3
                            // with applyPageCount 2 calls updatePageCount(0), while applyPage 1
                            // with count 2 keeps page 1. The same clamp is used after every list
                            // change below.
                            if (factionUI.applyPage > factionUI.applyPageCount) {
                                factionUI.updatePageCount(0);
                            } else {
                                factionUI.updatePageCount(factionUI.applyPage);
                            }
                        }
                    }
                    // Adds the applicant notice with type 52 and the event's own timestamp. The
                    // notice is added whether or not the panel was redrawn.
                    NoticeCenter.getInstance().addNotice("\u7533\u8bf7\u5165\u5e2e",
                            new StringBuilder(String.valueOf(reqArr.optString(1)))
                                    .append("\u7533\u8bf7\u52a0\u5165\u5e2e\u6d3e\uff0c\u73b0\u5728\u53bb\u5904\u7406!")
                                    .toString(),
                            52, timestamp);
                }
            }

            // ---- An application was removed from the list ----
            else if (eventId == 452) {
                if (GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
                    // The payload is a bare decimal id. Text that is not a number throws here,
                    // before the applicant list is touched.
                    int applicantId = Integer.parseInt(data);
                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants =
                            factionUI.removeApplyEntry(
                                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants,
                                    applicantId);
                    if (FactionPanel.instance != null && CityScene.getInstance().factionMapFlag) {
                        // applyViews is cleared before the page count is recomputed, and only when
                        // the panel is open in the faction map.
                        factionUI.applyViews = null;
                        if (factionUI.applyPage > factionUI.applyPageCount) {
                            factionUI.updatePageCount(0);
                        } else {
                            factionUI.updatePageCount(factionUI.applyPage);
                        }
                    }
                }
            }

            // ---- Result of the player's own join application ----
            else if (eventId == 453) {
                // updateEffects runs before the payload is parsed, so it runs even if parsing then
                // fails.
                factionUI.updateEffects();
                JSONArray replyArr = new JSONArray(data);
                // The reply length picks the case. Exactly four elements only edits the role's
                // pending applyIds. Five or more carries a faction object at index 4, followed by
                // the reminder notices and timers.
                if (replyArr != null && replyArr.length() == 4) {
                    // remove from the player's application list
                    if (replyArr.getInt(3) == 1) {
                        // The loop re-reads applyIds on each pass, because removeIntAt replaces
                        // the array. The null check covers a role with no pending ids. For
                        // example, with {7, 9} and a reply id of 9, the match at i=1 leaves {7},
                        // and the loop stops at i=2.
                        for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].applyIds != null && i < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; i++) {
                            if (GameData.getInstance().roles[GameData.roleIndex].applyIds[i] == replyArr.getInt(0)) {
                                GameData.getInstance().roles[GameData.roleIndex].applyIds =
                                        CommonUtils.removeIntAt(GameData.getInstance().roles[GameData.roleIndex].applyIds, i);
                            }
                        }
                    }
                } else if (replyArr != null && replyArr.length() >= 5) {
                    // accepted: the reply carries the faction info
                    if (isResponse) {
                        // A value of 0 at index 3 drops every pending application id, not only the
                        // matched one.
                        if (replyArr.getInt(3) == 0) {
                            GameData.getInstance().roles[GameData.roleIndex].applyIds = null;
                        }
                        // The faction is rebuilt from the JSON object at index 4. optJSONObject
                        // gives null when that slot is not an object.
                        JSONObject factionInfo = replyArr.optJSONObject(4);
                        // A fresh Faction replaces any earlier one before parseJson fills it, so
                        // no old members or applicants carry over.
                        GameData.getInstance().roles[GameData.roleIndex].faction = new Faction();
                        GameData.getInstance().roles[GameData.roleIndex].faction.parseJson(factionInfo);
                        // The id at index 0 is written to both the faction and the role, so the
                        // two stay equal.
                        GameData.getInstance().roles[GameData.roleIndex].faction.factionId = replyArr.optInt(0);
                        GameData.getInstance().roles[GameData.roleIndex].factionId = replyArr.optInt(0);
                        // A new member starts at factionRole 0. This keeps the applicant branches
                        // (451, 452, 461, 462) inactive for this role until 456 or 459 raises the
                        // role.
                        GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
                        GameData.getInstance().roles[GameData.roleIndex].factionName = factionInfo.optString("name");
                        // The join time comes from the server clock, not from the event timestamp.
                        GameData.getInstance().roles[GameData.roleIndex].factionTime = GameData.getServerTime();
                        if (FactionPanel.instance != null && CityScene.getInstance().factionMapFlag) {
                            // When the panel is open in the faction map, member list page 1 is
                            // loaded and viewState is set to 2.
                            factionUI.loadMembers(1, 0);
                            factionUI.viewState = 2;
                        }
                        DialogUtil.showMessage("\u52a0\u5165\u5e2e\u6d3e",
                                "\u606d\u559c\uff0c" + GameData.getInstance().roles[GameData.roleIndex].faction.name + "\u540c\u610f\u4e86\u4f60\u7684\u7533\u8bf7\uff01",
                                null);
                    }
                    // This notice and the reminders below run for every reply of five or more
                    // elements, even when isResponse is false. The text uses the string at index 2
                    // and the faction name, with parts wrapped in the notice markup tags.
                    NoticeCenter.getInstance().addNotice("\u52a0\u5165\u5e2e\u6d3e",
                            new StringBuilder("<0xff9afc00>")
                                    .append(replyArr.getString(2))
                                    .append("</>\u901a\u8fc7\u4e86\u4f60\u7684\u7533\u8bf7\uff0c\u6210\u529f\u52a0\u5165\u4e86<0xff9afc00>")
                                    .append(GameData.getInstance().roles[GameData.roleIndex].faction.name)
                                    .append("</>\u5e2e\u6d3e")
                                    .toString(),
                            52, timestamp);
                    // Three daily reminders follow, each with notice type 46 and server time. The
                    // first is added when factionWelfare is false, the second when offerLevel is
                    // 0, and the third when dungeonDone is false and activity 1 is available.
                    // Their trailing arguments are 2, 4 and 1.
                    if (!GameData.getInstance().roles[GameData.roleIndex].factionWelfare) {
                        NoticeCenter.getInstance().addNotice("\u5e2e\u6d3e\u798f\u5229",
                                "\u60a8\u4eca\u65e5<0xff9afc00>\u5e2e\u6d3e\u798f\u5229</>\u5c1a\u672a\u9886\u53d6\uff0c\u8bf7\u524d\u5f80\u9886\u53d6\u3002",
                                46, GameData.getServerTime(), 2);
                    }
                    if (GameData.getInstance().roles[GameData.roleIndex].offerLevel == 0) {
                        NoticeCenter.getInstance().addNotice("\u5e2e\u6d3e\u4e0a\u9999",
                                "\u60a8\u4eca\u65e5\u8fd8\u672a<0xff9afc00>\u5e2e\u6d3e\u4e0a\u9999</>\uff0c\u8bf7\u524d\u5f80\u4e0a\u4e00\u70b7\u9999\u63d0\u5347\u5e2e\u6d3e\u529f\u52cb\u53ca\u58f0\u671b\u5427\u3002",
                                46, GameData.getServerTime(), 4);
                    }
                    if (!GameData.getInstance().roles[GameData.roleIndex].dungeonDone
                            && GuildActivityScreen.checkActivityAvailable(1, false)) {
                        NoticeCenter.getInstance().addNotice("\u5e2e\u6d3e\u964d\u5996\u9664\u9b54",
                                "\u60a8\u4eca\u65e5\u7684\u5e2e\u6d3e\u6d3b\u52a8<0xff9afc00>\u964d\u5996\u9664\u9b54</>\u5c1a\u672a\u5b8c\u6210\uff0c\u8bf7\u524d\u5f80\u53ec\u96c6\u5e2e\u4f17\u52a9\u60a8\u4e00\u81c2\u4e4b\u529b\u5427\u3002",
                                46, GameData.getServerTime(), 1);
                    }
                    // Schedule event timers
                    if (GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2) {
                        // Each cooldown gets the time left, computed as end time minus server
                        // time. For example, a sweepEndTime of 1000 at server time 940 passes 60.
                        // This block is the same one run on a level-up in the 467 branch.
                        WorldBossUI.scheduleRevivalTimers();
                        FactionCleanDialog.startCooldown(
                                GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
                        FactionTurnView.scheduleCooldown(
                                GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
                        // The three battle countdowns start only while rewardWindowEnd is still
                        // ahead of server time.
                        if (GuildActivityScreen.rewardWindowEnd > GameData.getServerTime()) {
                            FactionBattlePanel.startCountdown(
                                    GuildActivityScreen.eventStartTime - GameData.getServerTime());
                            FactionBattlePanel.startBattleCountdown(
                                    GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
                            FactionBattlePanel.startRankCountdown(
                                    GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
                        }
                    }
                }
            }

            // ---- Faction notice text changed (in map) ----
            else if (eventId == 454) {
                // The text is stored verbatim. The panel's noticeBitmap is nulled only when a
                // panel instance exists.
                GameData.getInstance().roles[GameData.roleIndex].faction.notice = data;
                if (FactionPanel.instance != null) {
                    factionUI.noticeBitmap = null;
                }
            }

            // ---- Faction declaration text changed (out of map) ----
            else if (eventId == 455) {
                // Mirrors the notice branch, but for the declaration text and declarationBitmap.
                GameData.getInstance().roles[GameData.roleIndex].faction.declaration = data;
                if (FactionPanel.instance != null) {
                    factionUI.declarationBitmap = null;
                }
            }

            // ---- Deputy leader appointed or dismissed ----
            else if (eventId == 456) {
                factionUI.updateEffects();
                // The payload array is [memberId, newRank, optional applicant list].
                JSONArray memberJson = new JSONArray(data);
                if (memberJson != null) {
                    if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                            // All members with a matching id get the new rank and a notice.
                            if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id == memberJson.getInt(0)) {
                                GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = memberJson.getInt(1);
                                // Rank 1 gives the appointment notice. Any other rank gives the
                                // dismissal notice.
                                if (memberJson.getInt(1) == 1) {
                                    NoticeCenter.getInstance().addNotice("\u83b7\u4efb\u5e2e\u804c",
                                            new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name))
                                                    .append("\u88ab\u4efb\u547d\u4e3a")
                                                    .append(GameData.getInstance().roles[GameData.roleIndex].faction.name)
                                                    .append("\u7684\u526f\u5e2e\u4e3b").toString(),
                                            52, timestamp);
                                } else {
                                    NoticeCenter.getInstance().addNotice("\u89e3\u9664\u5e2e\u804c",
                                            new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name))
                                                    .append("\u88ab\u89e3\u9664\u4e86\u526f\u5e2e\u4e3b\u7684\u804c\u4f4d").toString(),
                                            52, timestamp);
                                }
                                // The applicant list at index 2 is loaded only when the faction
                                // has no applicants yet. It fills an empty list but never merges
                                // into an existing one.
                                if (memberJson.length() >= 3 && GameData.getInstance().roles[GameData.roleIndex].faction.applicants == null) {
                                    JSONArray applyList = memberJson.getJSONArray(2);
                                    for (int j = 0; j < applyList.length(); j++) {
                                        RewardInfo ri = new RewardInfo(
                                                java.util.Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction),
                                                applyList.getJSONArray(j));
                                        GameData.getInstance().roles[GameData.roleIndex].faction.applicants =
                                                factionUI.appendApplyEntry(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, ri);
                                    }
                                }
                            }
                        }
                        // When the changed member is this role, factionRole follows the new rank.
                        // That turns the applicant-handling branches on or off for this client.
                        if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == memberJson.getInt(0)) {
                            GameData.getInstance().roles[GameData.roleIndex].factionRole = memberJson.getInt(1);
                        }
                    }
                    // Both the apply pages and the member pages are recomputed with the usual
                    // clamp. The tabs are then refreshed and the member tab gets the selected
                    // background.
                    if (FactionPanel.instance != null && CityScene.getInstance().factionMapFlag) {
                        if (factionUI.applyPage > factionUI.applyPageCount) {
                            factionUI.updatePageCount(0);
                        } else {
                            factionUI.updatePageCount(factionUI.applyPage);
                        }
                        if (factionUI.memberPage > factionUI.memberPages) {
                            factionUI.reloadFactionPage(0);
                        } else {
                            factionUI.reloadFactionPage(factionUI.memberPage);
                        }
                        if (factionUI.tabMember != null) {
                            factionUI.refreshTabs();
                            factionUI.tabMember.setNormalBackground(factionUI.tabSelected);
                        }
                        factionUI.viewState = 2;
                    }
                }
            }

            // ---- Member removed from the faction ----
            else if (eventId == 457) {
                // The id is parsed before anything else, so a bad payload stops the branch before
                // any change is made.
                int removedMemberId = Integer.parseInt(data);
                factionUI.updateEffects();
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                    factionUI.updateEffects();
                    // removeMemberEntry returns the array to keep, and it is stored back on the
                    // faction.
                    GameData.getInstance().roles[GameData.roleIndex].faction.members =
                            factionUI.removeMemberEntry(GameData.getInstance().roles[GameData.roleIndex].faction.members,
                                    removedMemberId);
                    if (FactionPanel.instance != null && CityScene.getInstance().factionMapFlag) {
                        // Beyond the panel and faction-map checks, the member page is reloaded
                        // only while CityScene.state is 52.
                        if (CityScene.getInstance() != null && CityScene.getInstance().state == 52) {
                            if (factionUI.memberPage > factionUI.memberPages) {
                                factionUI.reloadFactionPage(0);
                            } else {
                                factionUI.reloadFactionPage(factionUI.memberPage);
                            }
                        }
                    }
                }
            }

            // ---- Kicked out of the faction ----
            else if (eventId == 463) {
                // The payload is parsed before the isResponse check, so a malformed payload throws
                // even for a non-response.
                JSONArray kickData = new JSONArray(data);
                if (isResponse) {
                    // Inside the faction map, a confirm dialog with a DisconnectCallback over this
                    // listener is shown. Elsewhere a plain message is shown.
                    if (CityScene.getInstance().factionMapFlag) {
                        DialogUtil.showConfirm("\u63d0\u793a",
                                "\u60a8\u5df2\u88ab\u5254\u9664\u5e2e\u6d3e\uff0c\u5c06\u81ea\u52a8\u9000\u51fa\u5e2e\u6d3e\u5730\u56fe\u3002",
                                new DisconnectCallback(this));
                    } else {
                        DialogUtil.showMessage("\u63d0\u793a", "\u60a8\u5df2\u88ab\u5254\u9664\u5e2e\u6d3e\uff01", null);
                    }
                    // All faction fields on the role are reset: -1 for id and role, null faction,
                    // zero join time and contribution, and an empty name. A later factionRole > 0
                    // check then fails for this role.
                    GameData.getInstance().roles[GameData.roleIndex].factionId = -1;
                    GameData.getInstance().roles[GameData.roleIndex].factionRole = -1;
                    GameData.getInstance().roles[GameData.roleIndex].faction = null;
                    GameData.getInstance().roles[GameData.roleIndex].factionTime = 0L;
                    GameData.getInstance().roles[GameData.roleIndex].factionName = "";
                    GameData.getInstance().roles[GameData.roleIndex].contribution = 0;
                    // The leave notice is added only when the payload has at least four elements.
                    // It uses the strings at indices 3 and 1.
                    if (kickData != null && kickData.length() >= 4) {
                        NoticeCenter.getInstance().addNotice("\u79bb\u5f00\u5e2e\u6d3e",
                                new StringBuilder(String.valueOf(kickData.getString(3)))
                                        .append("\u5c06\u4f60\u8e22\u51fa\u4e86").append(kickData.getString(1))
                                        .append("\u5e2e\u6d3e").toString(),
                                52, timestamp);
                    }
                }
            }

            // ---- Someone left the faction ----
            else if (eventId == 458) {
                DebugLog.print("\u6709\u4eba\u9000\u51fa\u5e2e\u6d3e===================");
                // Members are removed only when GameData.hasGuildLeader() holds and the member
                // array exists. The id is parsed inline.
                if (GameData.getInstance().hasGuildLeader() && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                    GameData.getInstance().roles[GameData.roleIndex].faction.members =
                            factionUI.removeMemberEntry(GameData.getInstance().roles[GameData.roleIndex].faction.members,
                                    Integer.parseInt(data));
                    // The member page is redrawn only while CityScene.state is 52 and a panel
                    // instance exists.
                    if (CityScene.getInstance() != null && CityScene.getInstance().state == 52 && FactionPanel.instance != null) {
                        factionUI.updateEffects();
                        if (factionUI.memberPage > factionUI.memberPages) {
                            factionUI.reloadFactionPage(0);
                        } else {
                            factionUI.reloadFactionPage(factionUI.memberPage);
                        }
                    }
                }
            }

            // ---- Leadership transferred ----
            else if (eventId == 459) {
                // The payload is the new leader's member id.
                int newLeaderId = Integer.parseInt(data);
                factionUI.updateEffects();
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                    // One pass demotes whoever holds rank 2 to 0 and promotes the matching id to
                    // 2, copying its name to leaderName. For example, with A at rank 2 and B (id
                    // 5) at rank 0, event data "5" leaves A at 0 and B at 2.
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank == 2) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 0;
                        } else if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id == newLeaderId) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 2;
                            GameData.getInstance().roles[GameData.roleIndex].faction.leaderName =
                                    GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name;
                            NoticeCenter.getInstance().addNotice("\u83b7\u4efb\u5e2e\u804c",
                                    new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name))
                                            .append("\u88ab\u4efb\u547d\u4e3a")
                                            .append(GameData.getInstance().roles[GameData.roleIndex].faction.name)
                                            .append("\u7684\u5e2e\u4e3b").toString(),
                                    52, timestamp);
                        }
                    }
                    // When this role is the new leader, its own factionRole becomes 2, which
                    // enables the applicant-handling branches.
                    if (GameData.getInstance().roles[GameData.roleIndex].getRoleId() == newLeaderId) {
                        GameData.getInstance().roles[GameData.roleIndex].factionRole = 2;
                    }
                }
                if (CityScene.getInstance() != null && CityScene.getInstance().state == 52 && FactionPanel.instance != null) {
                    factionUI.updateEffects();
                    if (factionUI.memberPage > factionUI.memberPages) {
                        factionUI.reloadFactionPage(0);
                    } else {
                        factionUI.reloadFactionPage(factionUI.memberPage);
                    }
                }
            }

            // ---- Leadership transferred (own role left unchanged) ----
            else if (eventId == 469) {
                // Same member pass as 459, but this role's factionRole is left as it was.
                int newLeaderId = Integer.parseInt(data);
                factionUI.updateEffects();
                // Any member that held rank 2 is set to 0, and the member with the new id is
                // raised to 2 with a notice.
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null) {
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank == 2) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 0;
                        } else if (GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id == newLeaderId) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 2;
                            GameData.getInstance().roles[GameData.roleIndex].faction.leaderName =
                                    GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name;
                            NoticeCenter.getInstance().addNotice("\u83b7\u4efb\u5e2e\u804c",
                                    new StringBuilder(String.valueOf(GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name))
                                            .append("\u88ab\u4efb\u547d\u4e3a")
                                            .append(GameData.getInstance().roles[GameData.roleIndex].faction.name)
                                            .append("\u7684\u5e2e\u4e3b").toString(),
                                    52, timestamp);
                        }
                    }
                }
                if (CityScene.getInstance() != null && CityScene.getInstance().state == 52 && FactionPanel.instance != null) {
                    factionUI.updateEffects();
                    if (factionUI.memberPage > factionUI.memberPages) {
                        factionUI.reloadFactionPage(0);
                    } else {
                        factionUI.reloadFactionPage(factionUI.memberPage);
                    }
                }
            }

            // ---- New member joined the faction ----
            else if (eventId == 461) {
                // The payload array holds the new member's fields at indices 0 to 13.
                JSONArray newMemberArr = new JSONArray(data);
                // Leaders and deputies (factionRole above 0) also drop the member's id from the
                // applicant list.
                if (GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
                    int removeId = newMemberArr.getInt(0);
                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants =
                            factionUI.removeApplyEntry(
                                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants, removeId);
                }
                // requireNonNull throws when the role has no faction, and the catch then skips the
                // add.
                FarmStatus newMember = new FarmStatus(
                        java.util.Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction));
                // getInt at indices 0, 5 and 6 throws when the value is missing. The opt reads
                // fall back to 0, an empty string or false.
                newMember.id = newMemberArr.getInt(0);
                newMember.time = newMemberArr.optLong(1);
                newMember.name = newMemberArr.optString(2);
                newMember.level = newMemberArr.optInt(3);
                newMember.rank = newMemberArr.optInt(4);
                newMember.kind = newMemberArr.getInt(5);
                // A value of 1 at index 6 marks the member online, and 1 at index 9 sets flagged.
                // Any other value means false.
                newMember.online = (newMemberArr.getInt(6) == 1);
                newMember.points = newMemberArr.optInt(7);
                newMember.amount = newMemberArr.optInt(8);
                newMember.flagged = (newMemberArr.optInt(9) == 1);
                newMember.count = newMemberArr.optInt(10);
                newMember.total = newMemberArr.optInt(11);
                newMember.score = newMemberArr.optInt(12);
                newMember.state = newMemberArr.optInt(13);
                // appendMemberEntry returns the array to keep, and it is stored back on the
                // faction.
                GameData.getInstance().roles[GameData.roleIndex].faction.members =
                        factionUI.appendMemberEntry(GameData.getInstance().roles[GameData.roleIndex].faction.members,
                                newMember);
                if (FactionPanel.instance != null) {
                    // This branch checks FunctionMenu.sceneId for 52 instead of CityScene.state.
                    if (FunctionMenu.sceneId == 52) {
                        factionUI.updateEffects();
                        // Apply pages are recomputed only when applyViews already exist. Member
                        // pages are always reloaded here.
                        if (factionUI.applyViews != null) {
                            factionUI.applyViews = null;
                            if (factionUI.applyPage > factionUI.applyPageCount) {
                                factionUI.updatePageCount(0);
                            } else {
                                factionUI.updatePageCount(factionUI.applyPage);
                            }
                        }
                        if (factionUI.memberPage > factionUI.memberPages) {
                            factionUI.reloadFactionPage(0);
                        } else {
                            factionUI.reloadFactionPage(factionUI.memberPage);
                        }
                    }
                }
            }

            // ---- An application was removed from the list ----
            else if (eventId == 462) {
                // Only a factionRole above 0 handles this. Unlike 452, the apply page is
                // recomputed whenever a panel instance exists, without the faction-map check.
                if (GameData.getInstance().roles[GameData.roleIndex].factionRole > 0) {
                    factionUI.updateEffects();
                    // The payload is a bare decimal id of the application to remove.
                    int removedId = Integer.parseInt(data);
                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants =
                            factionUI.removeApplyEntry(
                                    GameData.getInstance().roles[GameData.roleIndex].faction.applicants, removedId);
                    if (FactionPanel.instance != null) {
                        if (factionUI.applyViews != null) {
                            factionUI.applyViews = null;
                        }
                        if (factionUI.applyPage > factionUI.applyPageCount) {
                            factionUI.updatePageCount(0);
                        } else {
                            factionUI.updatePageCount(factionUI.applyPage);
                        }
                    }
                }
            }

            else if (eventId == 460) {
                // Nothing to do for this event
            }

            // ---- Member came online ----
            else if (eventId == 501) {
                // memberFound records whether the id belongs to the faction. The redraw below
                // depends on it.
                boolean memberFound = false;
                int memberId = Integer.parseInt(data);
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                    // The first member with the id is marked online, and the loop stops there.
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (memberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].online = true;
                            memberFound = true;
                            break;
                        }
                    }
                }
                // The redraw needs five things: the faction map, state 52, an open panel, a
                // viewState other than 5, and a member that was found.
                if (CityScene.getInstance().factionMapFlag
                        && CityScene.getInstance().state == 52
                        && FactionPanel.instance != null
                        && factionUI.viewState != 5
                        && memberFound) {
                    factionUI.updateEffects();
                    // The member array is re-sorted in place before the reload, so the page is
                    // built from the new order. The second argument 1 is the sort mode passed to
                    // Tools.shellSort.
                    Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
                    if (factionUI.memberPage > factionUI.memberPages) {
                        factionUI.reloadFactionPage(0);
                    } else {
                        factionUI.reloadFactionPage(factionUI.memberPage);
                    }
                    DebugLog.print("玩家上线刷新列表");
                }
            }

            // ---- Member went offline ----
            else if (eventId == 502) {
                // Mirrors the online branch, but clears the online flag instead of setting it.
                boolean memberFound = false;
                int offlineMemberId = Integer.parseInt(data);
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (offlineMemberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].online = false;
                            memberFound = true;
                            break;
                        }
                    }
                }
                // This version also requires a non-null faction before re-sorting, on top of the
                // online branch's conditions.
                if (CityScene.getInstance().factionMapFlag
                        && GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && CityScene.getInstance().state == 52
                        && FactionPanel.instance != null
                        && factionUI.viewState != 5
                        && memberFound) {
                    factionUI.updateEffects();
                    Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
                    if (factionUI.memberPage > factionUI.memberPages) {
                        factionUI.reloadFactionPage(0);
                    } else {
                        factionUI.reloadFactionPage(factionUI.memberPage);
                    }
                    DebugLog.print("玩家下线刷新列表");
                }
            }

            // ---- Player entered the faction map ----
            else if (eventId == 464) {
                // Returns early, skipping the logging, when the role list or the current role is
                // missing.
                if (GameData.getInstance().roles == null
                        || GameData.getInstance().roles[GameData.roleIndex] == null) {
                    return;
                }
                DebugLog.logCall(FactionPanel.logTag, "SocketListener_FactionUI",
                        "有人进入帮派地图数据=" + data);
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                    // The id is parsed with Tools.parseInt rather than Integer.parseInt.
                    int memberId = Tools.parseInt(data);
                    // The id is added to pendingAddIds only once. For example, two 464 events for
                    // id 12 leave a single 12 in the array.
                    if (!Tools.containsInt(CityScene.getInstance().pendingAddIds, memberId)) {
                        CityScene.getInstance().pendingAddIds =
                                Tools.appendInt(CityScene.getInstance().pendingAddIds, memberId);
                    }
                    // Every member with the id is flagged, with no early exit.
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (memberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].flagged = true;
                        }
                    }
                }
                // Logs the whole pendingAddIds array after each event, even when the faction was
                // absent.
                DebugLog.logInts(FactionPanel.logTag, "SocketListener_FactionUI",
                        CityScene.getInstance().pendingAddIds,
                        "有人进入帮派地图编号=");
            }

            // ---- Player left the faction map ----
            else if (eventId == 465) {
                // Mirrors 464: the early return when the role is missing.
                if (GameData.getInstance().roles == null
                        || GameData.getInstance().roles[GameData.roleIndex] == null) {
                    return;
                }
                DebugLog.logCall(FactionPanel.logTag, "SocketListener_FactionUI",
                        "有人离开帮派地图数据=" + data);
                if (GameData.getInstance().roles[GameData.roleIndex].faction != null
                        && GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                    // The id goes into pendingRemoveIds, added once, and matching members have
                    // flagged cleared.
                    int memberId = Tools.parseInt(data);
                    if (!Tools.containsInt(CityScene.getInstance().pendingRemoveIds, memberId)) {
                        CityScene.getInstance().pendingRemoveIds =
                                Tools.appendInt(CityScene.getInstance().pendingRemoveIds, memberId);
                    }
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (memberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].flagged = false;
                        }
                    }
                }
                // Logs the whole pendingRemoveIds array after each event.
                DebugLog.logInts(FactionPanel.logTag, "SocketListener_FactionUI",
                        CityScene.getInstance().pendingRemoveIds,
                        "有人离开帮派地图编号=");
            }

            // ---- Member value update ("id,value") ----
            else if (eventId == 468) {
                // A payload such as "7,3" splits to ["7", "3"]: part 0 is the member id and part 1
                // the new kind.
                String[] stockParts = Pattern.compile(",").split(data);
                // Runs only when GameData.hasGuildLeader() holds.
                if (stockParts != null && GameData.getInstance().hasGuildLeader()) {
                    int stockMemberId = Tools.parseInt(stockParts[0]);
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (stockMemberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            // Only the first match is updated, and the return then ends onEvent. A
                            // payload without a comma throws at part 1 only when a member matched,
                            // and the catch swallows it.
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].kind =
                                    Tools.parseInt(stockParts[1]);
                            return;
                        }
                    }
                }
            }

            // ---- Member level update ("id,level") ----
            else if (eventId == 504) {
                // Same shape as 468, but part 1 sets the member's level.
                String[] levelParts = Pattern.compile(",").split(data);
                if (levelParts != null && GameData.getInstance().hasGuildLeader()) {
                    int levelMemberId = Tools.parseInt(levelParts[0]);
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        if (levelMemberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].level =
                                    Tools.parseInt(levelParts[1]);
                            return;
                        }
                    }
                }
            }

            // ---- Member contribution ("id,amount"); the faction may level up ----
            else if (eventId == 467) {
                // A payload such as "7,30" adds 30 to member 7's points and 30 to the faction's
                // exp.
                String[] contribParts = Pattern.compile(",").split(data);
                if (contribParts != null && GameData.getInstance().hasGuildLeader()) {
                    int contribMemberId = Tools.parseInt(contribParts[0]);
                    for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; i++) {
                        // Only the first matching member gets the points, and the loop breaks
                        // there.
                        if (contribMemberId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                            GameData.getInstance().roles[GameData.roleIndex].faction.members[i].points +=
                                    Tools.parseInt(contribParts[1]);
                            break;
                        }
                    }
                    // Faction exp grows by the amount even when no member matched the id.
                    Faction fac = GameData.getInstance().roles[GameData.roleIndex].faction;
                    fac.exp += Tools.parseInt(contribParts[1]);
                    // When Faction.contribute returns true for the current level, the timer block
                    // from 453 runs again for factions at level 2 or above.
                    if (Faction.contribute(GameData.getInstance().roles[GameData.roleIndex].faction.level)) {
                        if (GameData.getInstance().roles[GameData.roleIndex].faction.level >= 2) {
                            WorldBossUI.scheduleRevivalTimers();
                            FactionCleanDialog.startCooldown(
                                    GameData.getInstance().roles[GameData.roleIndex].sweepEndTime - GameData.getServerTime());
                            FactionTurnView.scheduleCooldown(
                                    GameData.getInstance().roles[GameData.roleIndex].flipCooldownEnd - GameData.getServerTime());
                            if (GuildActivityScreen.rewardWindowEnd > GameData.getServerTime()) {
                                FactionBattlePanel.startCountdown(
                                        GuildActivityScreen.eventStartTime - GameData.getServerTime());
                                FactionBattlePanel.startBattleCountdown(
                                        GuildActivityScreen.rewardWindowStart - GameData.getServerTime());
                                FactionBattlePanel.startRankCountdown(
                                        GuildActivityScreen.rewardWindowEnd - GameData.getServerTime());
                            }
                        }
                        // The message and reward list rebuild happen only when the shared
                        // GuildActivityScreen is in panelState 6 and a FactionTurnView exists. The
                        // return then ends onEvent.
                        if (GuildActivityScreen.getSharedInstance() != null
                                && GuildActivityScreen.getSharedInstance().panelState == 6) {
                            if (FactionTurnView.getInstance() != null) {
                                DialogUtil.showMessage("提示", "帮派升级!", null);
                                FactionTurnView.getInstance().buildRewardList();
                                return;
                            }
                        }
                    }
                }
            }

        } catch (Exception exception) {
            // The exception is printed, not rethrown, so one bad event does not stop later pulses
            // from reaching this listener.
            exception.printStackTrace();
        }
    }
}
