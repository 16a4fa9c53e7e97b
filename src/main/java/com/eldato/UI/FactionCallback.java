/*
 * Applies the server's replies to faction requests sent from FactionPanel. onText switches on the
 * command code; on success it updates the current role's faction data in GameData, the panel's
 * lists, pages and viewState, and shows a confirmation. Several branches read panel state set
 * before the request went out, such as selectedIndex, pendingStep, pendingPlayId and operation, so
 * these must still name the request's target when the reply arrives. A failed reply shows its text
 * and may be passed to CityScene. Every path, including a thrown exception, ends with
 * requestInFlight cleared.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FarmStatus;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.XianMo_OL.Partner;
import com.eldato.XianMo_OL.RewardInfo;
import com.eldato.util.Tools;

/**
 * Its only state is operation; everything else it changes lives in the panel or in GameData's
 * current role, roles[roleIndex].
 */
class FactionCallback implements TextDataListener {
   final FactionPanel panel;
   // post given to a member, or the decision on an applicant (0 = accept)
   int operation = -1;

   FactionCallback(FactionPanel panel) {
      this.panel = panel;
   }

   /**
    * act is the command code and result 0 means success. data is the reply body: JSON, a bare
    * number or, on failure, the text to show.
    */
   @Override
   public void onText(int act, int result, String data) {
      try {
         DebugLog.logCall("FactionUI", "callBack()", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
         if(result == 0) {
            // Faction list page: total goes to totalMembers, and list holds one array per faction.
            if(act == 1912) {
               JSONObject json = new JSONObject(data);
               this.panel.totalMembers = json.optInt("total");
               JSONArray list = json.optJSONArray("list");
               // With a zero total or no list, the previous factionList is kept and only viewState
               // changes.
               if(this.panel.totalMembers > 0 && list != null) {
                  this.panel.factionList = new Faction[list.length()];
                  if(list != null) {
                     for(int i = 0; i < list.length(); ++i) {
                        // An entry that is not an array leaves a null slot at that index of
                        // factionList.
                        if(list.optJSONArray(i) != null) {
                           JSONArray item = list.optJSONArray(i);
                           Faction faction = new Faction();
                           faction.parseArray(item);
                           this.panel.factionList[i] = faction;
                        }
                     }
                  }

                  this.panel.buildMemberItems();
                  this.panel.cardDirty = true;
                  this.panel.selectedIndex = 0;
               }

               this.panel.viewState = 1;
            } else if(act == 1914) {
               // data is the bare level number; a non-numeric body throws and ends in the catch
               // below.
               this.panel.factionLevel = Integer.parseInt(data);
            } else if(act == 1901) {
               // Faction created: data is the new faction id. The faction is built locally, with
               // the role as its only member, rather than fetched.
               Faction faction = new Faction();
               faction.factionId = Integer.parseInt(data);
               faction.name = this.panel.inputNewFactionName.getText().toString();
               faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].name;
               faction.exp = 0;
               faction.level = 1;
               faction.notice = "";
               faction.declaration = "";
               // The founder's entry takes rank 2, the same rank the new leader gets on handover
               // and impeachment below.
               FarmStatus[] members = new FarmStatus[]{new FarmStatus(Objects.requireNonNull(faction))};
               members[0].id = GameData.getInstance().roles[GameData.roleIndex].getId();
               members[0].name = GameData.getInstance().roles[GameData.roleIndex].name;
               members[0].level = GameData.getInstance().roles[GameData.roleIndex].getLevel();
               members[0].rank = 2;
               members[0].points = GameData.getInstance().roles[GameData.roleIndex].contribution;
               members[0].state = 0;
               members[0].online = true;
               // count holds the value getBattlePower returns for the whole roles array.
               members[0].count = GameData.getInstance().getBattlePower(GameData.getInstance().roles);
               // factionRole (the post) is 2 here and after impeachment (1928), and 0 after handing the
               // leadership over (1910).
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 2;
               GameData.getInstance().roles[GameData.roleIndex].factionId = Integer.parseInt(data);
               GameData.getInstance().roles[GameData.roleIndex].factionTime = GameData.currentTime();
               GameData.getInstance().roles[GameData.roleIndex].factionName = faction.name;
               faction.members = members;
               // A new faction has every configured activity, as a parsed one does.
               faction.initActivities();
               GameData.getInstance().roles[GameData.roleIndex].faction = faction;
               // Charges the creation cost of 100000 money under command code 1901.
               GameData.getInstance().addMoney(1901, 1, -100000);
               this.panel.inputPublicNotice.setText("");
               this.panel.inputDeclaration.setText("");
               this.panel.inputNewFactionName.setText("");
               this.panel.labelPublicNotice.setText("点击修改帮派公告", this.panel.paint);
               this.panel.labelDeclaration.setText("点击修改帮派宣言", this.panel.paint);
               this.panel.updateEffects();
               this.panel.createDialogOpen = false;
               // Pending applications to other factions are dropped, because the role now has a
               // faction.
               if(GameData.getInstance().roles[GameData.roleIndex].applyIds != null) {
                  GameData.getInstance().roles[GameData.roleIndex].applyIds = null;
               }

               this.panel.refreshTabs();
               this.panel.tabMember.setNormalBackground(this.panel.tabSelected);
               // Shows the first member page, then sets viewState 2, the same state used after
               // handover and impeachment.
               this.panel.loadMembers(1, 0);
               this.panel.viewState = 2;
               DialogUtil.showMessage("提示", "帮派创建成功！", null);
            } else if(act == 1913) {
               // A reply containing {} carries no details, so the current list page is requested
               // again instead.
               if(data.contains("{}")) {
                  this.panel.sendGetFactionList(this.panel.curPage);
                  this.panel.viewState = 1;
               } else {
                  JSONObject json = new JSONObject(data);
                  this.panel.selectedFaction = new Faction();
                  this.panel.selectedFaction.parseJson(json);
                  this.panel.loadMembers(2, 0);
                  // Gravity 31 leads to viewState 7, where the apply button reflects this faction;
                  // any other gravity uses viewState 5.
                  if(this.panel.getGravity() != 31) {
                     this.panel.viewState = 5;
                  } else {
                     this.panel.updateApplyButton(this.panel.selectedFaction);
                     this.panel.viewState = 7;
                  }
               }
            } else if(act == 1902) {
               // In viewState 7 the faction id comes from pendingPlayId; otherwise it comes from
               // the selected row of factionList, so selectedIndex must still point at it.
               if(this.panel.viewState == 7) {
                  GameData.getInstance().roles[GameData.roleIndex].applyIds = Tools.appendInt(GameData.getInstance().roles[GameData.roleIndex].applyIds, this.panel.pendingPlayId);
               } else {
                  GameData.getInstance().roles[GameData.roleIndex].applyIds = Tools.appendInt(GameData.getInstance().roles[GameData.roleIndex].applyIds, this.panel.factionList[this.panel.selectedIndex].factionId);
               }

               DialogUtil.showMessage("提示", "申请已发送！", null);
            } else if(act == 1903) {
               // Removes matching entries from applyIds, with the target id chosen as in 1902; a
               // null applyIds ends the loop at once.
               for(int i = 0; GameData.getInstance().roles[GameData.roleIndex].applyIds != null && i < GameData.getInstance().roles[GameData.roleIndex].applyIds.length; ++i) {
                  if(this.panel.viewState == 7) {
                     if(GameData.getInstance().roles[GameData.roleIndex].applyIds[i] == this.panel.pendingPlayId) {
                        GameData.getInstance().roles[GameData.roleIndex].applyIds = Tools.removeIntAt(GameData.getInstance().roles[GameData.roleIndex].applyIds, i);
                     }
                  } else if(GameData.getInstance().roles[GameData.roleIndex].applyIds[i] == this.panel.factionList[this.panel.selectedIndex].factionId) {
                     GameData.getInstance().roles[GameData.roleIndex].applyIds = Tools.removeIntAt(GameData.getInstance().roles[GameData.roleIndex].applyIds, i);
                  }
               }

               DialogUtil.showMessage("提示", "申请已撤销！", null);
            } else if(act == 1905) {
               GameData.getInstance().roles[GameData.roleIndex].faction.notice = this.panel.inputPublicNotice.getText();
               DialogUtil.showMessage("提示", "帮派公告修改成功！", null);
               // noticeBitmap is set to null once the text changes, so the old image of the notice
               // is not kept.
               this.panel.noticeBitmap = null;
            } else if(act == 1906) {
               // Works like 1905 but for the declaration, and shows no confirmation.
               GameData.getInstance().roles[GameData.roleIndex].faction.declaration = this.panel.inputDeclaration.getText();
               this.panel.declarationBitmap = null;
            } else if(act == 1909) {
               // Leaving the faction resets the role's faction fields to their no-faction values:
               // null, -1, 0 and an empty name.
               GameData.getInstance().roles[GameData.roleIndex].faction = null;
               GameData.getInstance().roles[GameData.roleIndex].factionId = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionState = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionTime = 0L;
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               GameData.getInstance().roles[GameData.roleIndex].factionName = "";
               // Inside the faction map, the city scene is switched and the panel closed;
               // otherwise the panel goes back to page 1 of the faction list.
               if(CityScene.getInstance().factionMapFlag) {
                  CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
                  this.panel.close();
               } else {
                  this.panel.curPage = 1;
                  this.panel.sendGetFactionList(this.panel.curPage);
                  this.panel.viewState = 1;
               }

               DialogUtil.showMessage("提示", "退帮成功！", null);
            } else if(act == 1908) {
               // pendingStep identifies the kicked member. When the member array is null, nothing
               // happens, not even the message.
               if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                  // loadMembers recomputes memberPages after the removal and keeps the page in
                  // range.
                  GameData.getInstance().roles[GameData.roleIndex].faction.members = this.panel.removeMemberEntry(GameData.getInstance().roles[GameData.roleIndex].faction.members, this.panel.pendingStep);
                  this.panel.updateEffects();
                  // Loads page 0 when the kept page now lies past the last one, e.g. memberPage 3
                  // after memberPages drops to 2.
                  if(this.panel.memberPage > this.panel.memberPages) {
                     this.panel.loadMembers(1, 0);
                  } else {
                     this.panel.loadMembers(1, this.panel.memberPage);
                  }

                  DialogUtil.showMessage("提示", "踢出成功！", null);
                  // pendingRemoveIds collects kicked members without duplicates; the check stops
                  // the same one from being appended twice.
                  if(!Tools.containsInt(CityScene.getInstance().pendingRemoveIds, this.panel.pendingStep)) {
                     CityScene.getInstance().pendingRemoveIds = Tools.appendInt(CityScene.getInstance().pendingRemoveIds, this.panel.pendingStep);
                  }
               }
            } else if(act == 1907) {
               this.panel.updateEffects();

               // Finds the selected member's entry by id and sets its rank to operation, the post
               // chosen before the request.
               for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                  if(this.panel.memberViews[this.panel.selectedIndex].member.id == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = this.operation;
                     break;
                  }
               }

               // Sorts the members with mode 1 after the rank change, before the page is rebuilt.
               Tools.shellSort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
               // Operations 1 and 0 both reload the first member page; any other value leaves the
               // page as it is.
               if(this.operation == 1) {
                  this.panel.loadMembers(this.operation, 0);
               } else if(this.operation == 0) {
                  this.panel.loadMembers(1, 0);
               }

               DialogUtil.showMessage("提示", "职位调整成功！", null);
            } else if(act == 1910) {
               // Handover: the role drops to post 0, and members[0], treated here as the outgoing
               // leader's entry, drops to rank 0.
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               GameData.getInstance().roles[GameData.roleIndex].faction.members[0].rank = 0;
               for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                  // The selected member becomes leader: its name goes to leaderName and its entry
                  // gets rank 2.
                  if(this.panel.memberViews[this.panel.selectedIndex].member.id == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].faction.members[i].name;
                     GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 2;
                     break;
                  }
               }
               this.panel.updateEffects();
               // Same page fallback as 1908, but through reloadFactionPage.
               if(this.panel.memberPage > this.panel.memberPages) {
                  this.panel.reloadFactionPage(0);
               } else {
                  this.panel.reloadFactionPage(this.panel.memberPage);
               }

               this.panel.refreshTabs();
               this.panel.tabMember.setNormalBackground(this.panel.tabSelected);
               this.panel.viewState = 2;
               DialogUtil.showMessage("提示", "帮主禅让成功！", null);
            } else if(act == 1928) {
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 2;
               // Impeachment mirrors 1910: members[0] drops to rank 0, and the role's own entry,
               // matched by roleId, gets rank 2.
               GameData.getInstance().roles[GameData.roleIndex].faction.members[0].rank = 0;
               GameData.getInstance().roles[GameData.roleIndex].faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].name;

               for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                  if(GameData.getInstance().roles[GameData.roleIndex].roleId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].id) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.members[i].rank = 2;
                     break;
                  }
               }

               this.panel.updateEffects();
               if(this.panel.memberPage > this.panel.memberPages) {
                  this.panel.reloadFactionPage(0);
               } else {
                  this.panel.reloadFactionPage(this.panel.memberPage);
               }

               this.panel.refreshTabs();
               this.panel.tabMember.setNormalBackground(this.panel.tabSelected);
               this.panel.viewState = 2;
               // Charges 100 gold ingots under command code 1928.
               GameData.getInstance().addGoldIngot(1928, 1, -100);
               DialogUtil.showMessage("提示", "弹劾成功！", null);
            } else if(act == 1904) {
               // Operation 0 accepts the applicant at selectedIndex and any other value rejects
               // it; both remove that applicant from the list.
               if(this.operation == 0) {
                  JSONArray array = new JSONArray(data);
                  // On acceptance, data is the new member's array, parsed against the role's
                  // faction.
                  FarmStatus member = new FarmStatus(Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction), array);
                  GameData.getInstance().roles[GameData.roleIndex].faction.members = this.panel.appendMemberEntry(GameData.getInstance().roles[GameData.roleIndex].faction.members, member);
                  this.panel.updateEffects();
                  this.panel.reloadFactionPage(0);
                  // A faction that reaches getMaxMembers takes no more applicants, so the whole
                  // list is cleared instead of one entry being removed.
                  if(GameData.getInstance().roles[GameData.roleIndex].faction.getMemberCount() == GameData.getInstance().roles[GameData.roleIndex].faction.getMaxMembers()) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants = null;
                     this.panel.applyViews = null;
                  } else {
                     // Removes applicants[selectedIndex] by shifting later entries left and then
                     // copying all but the last: [A,B,C] with selectedIndex 1 becomes [A,C,C],
                     // then [A,C]. This expects applicants to be non-null.
                     for(int i = this.panel.selectedIndex; GameData.getInstance().roles[GameData.roleIndex].faction.applicants != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1; ++i) {
                        GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i] = GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i + 1];
                     }

                     RewardInfo[] applicants = new RewardInfo[GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1];
                     System.arraycopy(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, 0, applicants, 0, GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1);
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants = applicants;
                     this.panel.applyViews = null;
                     this.panel.updateEffects();
                     // Falls back to apply page 0 when the current page now lies past the last
                     // one.
                     if(this.panel.applyPage > this.panel.applyPageCount) {
                        this.panel.loadApplyList(0);
                     } else {
                        this.panel.loadApplyList(this.panel.applyPage);
                     }
                  }
               } else {
                  // Rejection removes the applicant the same way and leaves the members untouched.
                  for(int i = this.panel.selectedIndex; GameData.getInstance().roles[GameData.roleIndex].faction.applicants != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1; ++i) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i] = GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i + 1];
                  }

                  RewardInfo[] applicants = new RewardInfo[GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1];
                  System.arraycopy(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, 0, applicants, 0, GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1);
                  GameData.getInstance().roles[GameData.roleIndex].faction.applicants = applicants;
                  this.panel.applyViews = null;
                  this.panel.updateEffects();
                  if(this.panel.applyPage > this.panel.applyPageCount) {
                     this.panel.loadApplyList(0);
                  } else {
                     this.panel.loadApplyList(this.panel.applyPage);
                  }
               }

               DialogUtil.showMessage("提示", "申请处理成功！", null);
            } else if(act == 1916) {
               JSONArray array = new JSONArray(data);
               // A non-empty array is the searched faction, shown as a one-row list; an empty
               // array means no such faction.
               if(array != null && array.length() > 0) {
                  this.panel.factionList = new Faction[1];
                  Faction faction = new Faction();
                  faction.parseArray(array);
                  this.panel.factionList[0] = faction;
                  this.panel.selfRankOpen = true;
                  // Also sends a ranking request for the found faction.
                  this.panel.sendOtherFactionRanking2(faction.factionId);
                  if(this.panel.btnBackCorner != null) {
                     this.panel.btnBackCorner.setVisible(true);
                  }

                  this.panel.updateApplyButton(faction);
                  // selectedRow keeps the list page that was in view before curPage is forced to 1
                  // for the one-row result.
                  this.panel.selectedRow = this.panel.curPage;
                  this.panel.buildMemberItems();
                  this.panel.totalMembers = 1;
                  this.panel.curPage = 1;
                  this.panel.memberPageCount = 1;
                  this.panel.cardDirty = true;
                  this.panel.selectedIndex = 0;
                  this.panel.viewState = 1;
               } else {
                  DialogUtil.showMessage("提示", "无此帮派！", null);
               }
            } else if(act == 1915) {
               DebugLog.logDebug(FactionPanel.logTag, "其他帮派的排名==========" + data);
               // data is a bare number and is stored in selfContribution.
               this.panel.selfContribution = Integer.parseInt(data);
            } else if(act == 1917) {
               // Charges 10 gold ingots for the summons under command code 1917.
               GameData.getInstance().addGoldIngot(1917, 1, -10);
               DialogUtil.showMessage("提示", "召集邀请已发送！", null);
            } else if(act == 1911) {
               // Disbanding clears the notice and declaration on the faction object before the
               // role drops it, then resets the same role fields as 1909.
               GameData.getInstance().roles[GameData.roleIndex].faction.notice = null;
               GameData.getInstance().roles[GameData.roleIndex].faction.declaration = null;
               GameData.getInstance().roles[GameData.roleIndex].faction = null;
               GameData.getInstance().roles[GameData.roleIndex].factionId = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionState = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionTime = 0L;
               GameData.getInstance().roles[GameData.roleIndex].factionName = "";
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               if(CityScene.getInstance().factionMapFlag) {
                  CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getId(), 3);
                  this.panel.close();
               } else {
                  // Unlike 1909, viewState is set before the list request, and page 1 is passed
                  // directly without resetting curPage.
                  this.panel.viewState = 1;
                  this.panel.sendGetFactionList(1);
               }

               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               DialogUtil.showMessage("提示", "帮派解散成功！", null);
            } else if(act == 2202) {
               JSONArray array = new JSONArray(data);
               // An empty reply adds no friend and shows no message.
               if(array != null && array.length() > 0) {
                  Partner partner = new Partner(array);
                  // The new friend joins GameData.partnerList, which Partner.findById searches.
                  GameData.getInstance().partnerList = this.panel.appendFriend(GameData.getInstance().partnerList, partner);
                  DialogUtil.showMessage("提示", "成功加为好友！", null);
               }
            } else if(act == 2203) {
               // In viewState 3 the friend's id comes from the selected applicant row; otherwise
               // it comes from the selected member row.
               if(this.panel.viewState == 3) {
                  GameData.getInstance().partnerList = this.panel.removeFriend(GameData.getInstance().partnerList, this.panel.applyViews[this.panel.selectedIndex].application.id);
               } else {
                  GameData.getInstance().partnerList = this.panel.removeFriend(GameData.getInstance().partnerList, this.panel.memberViews[this.panel.selectedIndex].member.id);
               }

               DialogUtil.showMessage("提示", "删除成功！", null);
            }
         } else {
            // On failure data is the message shown. If CityScene handles it, the method returns
            // after clearing requestInFlight.
            DialogUtil.showMessage("提示", data, null);
            if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               this.panel.requestInFlight = false;
               return;
            }
         }

         // Reached on success and on failures that CityScene does not handle; clearing
         // requestInFlight ends the request.
         this.panel.requestInFlight = false;
      } catch (Exception e) {
         // Any exception, such as a parse error in data or an out-of-range selectedIndex, still
         // clears requestInFlight before the trace is printed.
         this.panel.requestInFlight = false;
         e.printStackTrace();
      }

   }
}
