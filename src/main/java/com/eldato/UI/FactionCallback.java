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
 * Handles every faction-related reply for FactionPanel and picks the branch by the action code. A
 * non-zero result shows the server text instead.
 */
class FactionCallback implements TextDataListener {
   final FactionPanel panel;
   // post given to a member, or the decision on an applicant (0 = accept)
   int operation = -1;

   FactionCallback(FactionPanel panel) {
      this.panel = panel;
   }

   @Override
   public void onResult(int act, int result, String data) {
      try {
         DebugLog.logCall("FactionUI", "callBack()", "联网监听act=" + (String)NetManager.actionNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
         // Result 0 means success. What data holds depends on act: a bare integer, a JSON object
         // or a JSON array.
         if(result == 0) {
            if(act == 1912) {
               JSONObject json = new JSONObject(data);
               this.panel.totalCount = json.optInt("total");
               JSONArray list = json.optJSONArray("list");
               // A zero total or a missing list keeps the old factions array but still moves the
               // panel to state 1.
               if(this.panel.totalCount > 0 && list != null) {
                  // The array is sized from the list, so rows that are not arrays leave null
                  // slots.
                  this.panel.factions = new Faction[list.length()];
                  if(list != null) {
                     for(int i = 0; i < list.length(); ++i) {
                        if(list.optJSONArray(i) != null) {
                           JSONArray item = list.optJSONArray(i);
                           Faction faction = new Faction();
                           faction.parseArray(item);
                           this.panel.factions[i] = faction;
                        }
                     }
                  }

                  this.panel.refreshFactionList();
                  this.panel.needRefresh = true;
                  this.panel.selectedIndex = 0;
               }

               this.panel.state = 1;
            } else if(act == 1914) {
               // data is a bare integer. Non-numeric text throws, and the catch only clears
               // requesting.
               this.panel.factionRank = Integer.parseInt(data);
            } else if(act == 1901) {
               // Creation succeeded and data is the new faction id. The faction is built locally
               // from the typed name, with the creator as its only member, holding post 2.
               Faction faction = new Faction();
               faction.factionId = Integer.parseInt(data);
               faction.name = this.panel.nameInput.getText().toString();
               faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].playerName;
               faction.exp = 0;
               faction.level = 1;
               faction.inMap = "";
               faction.outMap = "";
               FarmStatus[] members = new FarmStatus[]{new FarmStatus(Objects.requireNonNull(faction))};
               members[0].playerId = GameData.getInstance().roles[GameData.roleIndex].getId();
               members[0].playerName = GameData.getInstance().roles[GameData.roleIndex].playerName;
               members[0].level = GameData.getInstance().roles[GameData.roleIndex].getLevel();
               members[0].post = 2;
               members[0].contribution = GameData.getInstance().roles[GameData.roleIndex].contribution;
               members[0].state = 0;
               members[0].online = true;
               members[0].rank = GameData.getInstance().roles[GameData.roleIndex].getRank();
               members[0].leader = GameData.getInstance().roles[GameData.roleIndex].isLeader();
               members[0].serverConfig = GameData.getInstance().serverConfig;
               members[0].minCondition = GameData.getInstance().roles[GameData.roleIndex].minCondition;
               // factionState is 2 here and after impeachment (1928), and 0 after handing the
               // leadership over (1910).
               GameData.getInstance().roles[GameData.roleIndex].factionState = 2;
               GameData.getInstance().roles[GameData.roleIndex].factionId = Integer.parseInt(data);
               GameData.getInstance().roles[GameData.roleIndex].factionTime = GameData.currentTime();
               GameData.getInstance().roles[GameData.roleIndex].factionName = faction.name;
               faction.members = members;
               GameData.getInstance().roles[GameData.roleIndex].faction = faction;
               // The balance is adjusted locally by -100000 and is not re-read from the reply.
               GameData.getInstance().addMoney(1901, 1, -100000);
               this.panel.noticeInput.setText("");
               this.panel.declarationInput.setText("");
               // nameInput must be cleared only after faction.name has been read from it.
               this.panel.nameInput.setText("");
               this.panel.noticeLabel.setContent("点击修改帮派公告", this.panel.textPaint);
               this.panel.declarationLabel.setContent("点击修改帮派宣言", this.panel.textPaint);
               this.panel.updateLayout();
               this.panel.clearEditState();
               // Pending applications to other factions (added in 1902) are dropped once the role
               // owns a faction.
               if(GameData.getInstance().roles[GameData.roleIndex].applicantIds != null) {
                  GameData.getInstance().roles[GameData.roleIndex].applicantIds = null;
               }

               this.panel.refreshFactionInfo();
               this.panel.tabBar.select(this.panel.currentTab);
               this.panel.showTab(1, 0);
               this.panel.state = 2;
               DialogUtil.showMessage("提示", "帮派创建成功！", null);
            } else if(act == 1913) {
               // A reply containing an empty object shows no faction. The current list page is
               // requested again instead.
               if(data.contains("{}")) {
                  this.panel.requestFactionList(this.panel.listPage);
                  this.panel.state = 1;
               } else {
                  JSONObject json = new JSONObject(data);
                  this.panel.viewedFaction = new Faction();
                  this.panel.viewedFaction.parseJson(json);
                  this.panel.showTab(2, 0);
                  // Gravity 31 takes the target-faction path (state 7). Any other value opens the
                  // viewed faction in state 5.
                  if(this.panel.getGravity() != 31) {
                     this.panel.state = 5;
                  } else {
                     this.panel.setTargetFaction(this.panel.targetFactionId);
                     this.panel.state = 7;
                  }
               }
            } else if(act == 1902) {
               // In state 7 the faction applied to is targetFactionId. Otherwise it is the
               // selected list row, which must be filled at selectedIndex.
               if(this.panel.state == 7) {
                  GameData.getInstance().roles[GameData.roleIndex].applicantIds = CommonUtils.append(GameData.getInstance().roles[GameData.roleIndex].applicantIds, this.panel.targetFactionId);
               } else {
                  GameData.getInstance().roles[GameData.roleIndex].applicantIds = CommonUtils.append(GameData.getInstance().roles[GameData.roleIndex].applicantIds, this.panel.factions[this.panel.selectedIndex].factionId);
               }

               DialogUtil.showMessage("提示", "申请已发送！", null);
            } else if(act == 1903) {
               // removeAt replaces the array, so both the null check and the length are re-read on
               // every pass.
               for(int i = 0; GameData.getInstance().roles[GameData.roleIndex].applicantIds != null && i < GameData.getInstance().roles[GameData.roleIndex].applicantIds.length; ++i) {
                  if(this.panel.state == 7) {
                     if(GameData.getInstance().roles[GameData.roleIndex].applicantIds[i] == this.panel.targetFactionId) {
                        GameData.getInstance().roles[GameData.roleIndex].applicantIds = CommonUtils.removeAt(GameData.getInstance().roles[GameData.roleIndex].applicantIds, i);
                     }
                  } else if(GameData.getInstance().roles[GameData.roleIndex].applicantIds[i] == this.panel.factions[this.panel.selectedIndex].factionId) {
                     GameData.getInstance().roles[GameData.roleIndex].applicantIds = CommonUtils.removeAt(GameData.getInstance().roles[GameData.roleIndex].applicantIds, i);
                  }
               }

               DialogUtil.showMessage("提示", "申请已撤销！", null);
            } else if(act == 1905) {
               // inMap carries the notice text and outMap carries the declaration (1906).
               GameData.getInstance().roles[GameData.roleIndex].faction.inMap = this.panel.noticeInput.getText();
               DialogUtil.showMessage("提示", "帮派公告修改成功！", null);
               // Clearing the pending value marks the edit as stored.
               this.panel.pendingNotice = null;
            } else if(act == 1906) {
               GameData.getInstance().roles[GameData.roleIndex].faction.outMap = this.panel.declarationInput.getText();
               this.panel.pendingDeclaration = null;
            } else if(act == 1909) {
               // Leaving resets the role to the no-faction values: id -1, state -1, time 0, role
               // 0, empty name.
               GameData.getInstance().roles[GameData.roleIndex].faction = null;
               GameData.getInstance().roles[GameData.roleIndex].factionId = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionState = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionTime = 0L;
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               GameData.getInstance().roles[GameData.roleIndex].factionName = "";
               // Inside the faction map the player is sent back to the city scene and the panel
               // closes. Otherwise the list reloads from page 1.
               if(CityScene.getInstance().factionMapFlag) {
                  CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getSceneId(), 3);
                  this.panel.close();
               } else {
                  this.panel.listPage = 1;
                  this.panel.requestFactionList(this.panel.listPage);
                  this.panel.state = 1;
               }

               DialogUtil.showMessage("提示", "退帮成功！", null);
            } else if(act == 1908) {
               if(GameData.getInstance().roles[GameData.roleIndex].faction.members != null) {
                  // updateLayout recomputes memberPageCount after the removal, so the page check
                  // below sees the shrunken count.
                  GameData.getInstance().roles[GameData.roleIndex].faction.members = this.panel.removeMember(GameData.getInstance().roles[GameData.roleIndex].faction.members, this.panel.targetMemberId);
                  this.panel.updateLayout();
                  if(this.panel.memberPage > this.panel.memberPageCount) {
                     this.panel.showTab(1, 0);
                  } else {
                     this.panel.showTab(1, this.panel.memberPage);
                  }

                  DialogUtil.showMessage("提示", "踢出成功！", null);
                  // These ids are queued for the city scene, and an id already queued is not added
                  // twice.
                  if(!Tools.contains(CityScene.getInstance().pendingRemoveIds, this.panel.targetMemberId)) {
                     CityScene.getInstance().pendingRemoveIds = Tools.append(CityScene.getInstance().pendingRemoveIds, this.panel.targetMemberId);
                  }
               }
            } else if(act == 1907) {
               this.panel.updateLayout();

               // operation holds the new post. The member is matched by the playerId of the
               // selected member item.
               for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                  if(this.panel.memberItems[this.panel.selectedIndex].member.playerId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].playerId) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.members[i].post = this.operation;
                     break;
                  }
               }

               // The members are re-sorted after the post change so their order follows the new
               // posts.
               Tools.sort(GameData.getInstance().roles[GameData.roleIndex].faction.members, 1);
               // Posts 0 and 1 both reopen tab 1 at page 0. Any other post leaves the view as it
               // is.
               if(this.operation == 1) {
                  this.panel.showTab(this.operation, 0);
               } else if(this.operation == 0) {
                  this.panel.showTab(1, 0);
               }

               DialogUtil.showMessage("提示", "职位调整成功！", null);
            } else if(act == 1910) {
               // Handover treats members[0] as the current leader: its post drops to 0 and the
               // selected member gets post 2.
               GameData.getInstance().roles[GameData.roleIndex].factionState = 0;
               GameData.getInstance().roles[GameData.roleIndex].faction.members[0].post = 0;
               GameData.getInstance().roles[GameData.roleIndex].faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].faction.members[this.panel.selectedIndex].playerName;
               GameData.getInstance().roles[GameData.roleIndex].faction.members[this.panel.selectedIndex].post = 2;
               this.panel.updateLayout();
               if(this.panel.memberPage > this.panel.memberPageCount) {
                  this.panel.showMembers(0);
               } else {
                  this.panel.showMembers(this.panel.memberPage);
               }

               this.panel.refreshFactionInfo();
               this.panel.tabBar.select(this.panel.currentTab);
               this.panel.state = 2;
               DialogUtil.showMessage("提示", "帮主禅让成功！", null);
            } else if(act == 1928) {
               GameData.getInstance().roles[GameData.roleIndex].factionState = 2;
               GameData.getInstance().roles[GameData.roleIndex].faction.members[0].post = 0;
               GameData.getInstance().roles[GameData.roleIndex].faction.leaderName = GameData.getInstance().roles[GameData.roleIndex].playerName;

               for(int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].faction.members.length; ++i) {
                  if(GameData.getInstance().roles[GameData.roleIndex].playerId == GameData.getInstance().roles[GameData.roleIndex].faction.members[i].playerId) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.members[i].post = 2;
                     break;
                  }
               }

               this.panel.updateLayout();
               if(this.panel.memberPage > this.panel.memberPageCount) {
                  this.panel.showMembers(0);
               } else {
                  this.panel.showMembers(this.panel.memberPage);
               }

               this.panel.refreshFactionInfo();
               this.panel.tabBar.select(this.panel.currentTab);
               this.panel.state = 2;
               GameData.getInstance().changeGold(1928, 1, -100);
               DialogUtil.showMessage("提示", "弹劾成功！", null);
            } else if(act == 1904) {
               // Operation 0 accepts, and data is the new member's array. Any other value rejects.
               // Both paths remove the applicant at selectedIndex.
               if(this.operation == 0) {
                  JSONArray array = new JSONArray(data);
                  FarmStatus member = new FarmStatus(Objects.requireNonNull(GameData.getInstance().roles[GameData.roleIndex].faction), array);
                  GameData.getInstance().roles[GameData.roleIndex].faction.members = this.panel.addMember(GameData.getInstance().roles[GameData.roleIndex].faction.members, member);
                  this.panel.updateLayout();
                  this.panel.showMembers(0);
                  // Once the faction is full, the whole applicant list is dropped.
                  if(GameData.getInstance().roles[GameData.roleIndex].faction.getMemberCount() == GameData.getInstance().roles[GameData.roleIndex].faction.getMaxMembers()) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants = null;
                     this.panel.applicantItems = null;
                  } else {
                     // Later applicants shift left over selectedIndex and the last slot is
                     // trimmed, e.g. [a,b,c] at index 1 becomes [a,c,c] and then [a,c].
                     for(int i = this.panel.selectedIndex; GameData.getInstance().roles[GameData.roleIndex].faction.applicants != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1; ++i) {
                        GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i] = GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i + 1];
                     }

                     RewardInfo[] applicants = new RewardInfo[GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1];
                     System.arraycopy(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, 0, applicants, 0, GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1);
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants = applicants;
                     // applicantItems is nulled so that updateLayout rebuilds the items from the
                     // shortened array.
                     this.panel.applicantItems = null;
                     this.panel.updateLayout();
                     // If the removal shrank the page count below the current page, the view goes
                     // back to page 0.
                     if(this.panel.applicantPage > this.panel.applicantPageCount) {
                        this.panel.showApplicants(0);
                     } else {
                        this.panel.showApplicants(this.panel.applicantPage);
                     }
                  }
               } else {
                  for(int i = this.panel.selectedIndex; GameData.getInstance().roles[GameData.roleIndex].faction.applicants != null && i < GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1; ++i) {
                     GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i] = GameData.getInstance().roles[GameData.roleIndex].faction.applicants[i + 1];
                  }

                  RewardInfo[] applicants = new RewardInfo[GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1];
                  System.arraycopy(GameData.getInstance().roles[GameData.roleIndex].faction.applicants, 0, applicants, 0, GameData.getInstance().roles[GameData.roleIndex].faction.applicants.length - 1);
                  GameData.getInstance().roles[GameData.roleIndex].faction.applicants = applicants;
                  this.panel.applicantItems = null;
                  this.panel.updateLayout();
                  if(this.panel.applicantPage > this.panel.applicantPageCount) {
                     this.panel.showApplicants(0);
                  } else {
                     this.panel.showApplicants(this.panel.applicantPage);
                  }
               }

               DialogUtil.showMessage("提示", "申请处理成功！", null);
            } else if(act == 1916) {
               JSONArray array = new JSONArray(data);
               // A non-empty array is the single search match. It replaces the list, and paging is
               // pinned to one page.
               if(array != null && array.length() > 0) {
                  this.panel.factions = new Faction[1];
                  Faction faction = new Faction();
                  faction.parseArray(array);
                  this.panel.factions[0] = faction;
                  this.panel.searchMode = true;
                  if(this.panel.searchButton != null) {
                     this.panel.searchButton.setEnabled(true);
                  }

                  this.panel.setTargetFaction(faction.factionId);
                  // previousPage must be saved before listPage is overwritten below.
                  this.panel.previousPage = this.panel.listPage;
                  this.panel.refreshFactionList();
                  this.panel.totalCount = 1;
                  this.panel.listPage = 1;
                  this.panel.listPageCount = 1;
                  this.panel.needRefresh = true;
                  this.panel.selectedIndex = 0;
                  this.panel.state = 1;
               } else {
                  DialogUtil.showMessage("提示", "无此帮派！", null);
               }
            } else if(act == 1915) {
               DebugLog.log(FactionPanel.TAG, "其他帮派的排名==========" + data);
               this.panel.otherFactionRank = Integer.parseInt(data);
            } else if(act == 1917) {
               GameData.getInstance().changeGold(1917, 1, -10);
               DialogUtil.showMessage("提示", "召集邀请已发送！", null);
            } else if(act == 1911) {
               // The notice and declaration are cleared before the faction reference is dropped,
               // since they live on it.
               GameData.getInstance().roles[GameData.roleIndex].faction.inMap = null;
               GameData.getInstance().roles[GameData.roleIndex].faction.outMap = null;
               GameData.getInstance().roles[GameData.roleIndex].faction = null;
               GameData.getInstance().roles[GameData.roleIndex].factionId = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionState = -1;
               GameData.getInstance().roles[GameData.roleIndex].factionTime = 0L;
               GameData.getInstance().roles[GameData.roleIndex].factionName = "";
               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               if(CityScene.getInstance().factionMapFlag) {
                  CityScene.getInstance().switchScene(CityScene.getInstance().cityInfo.getSceneId(), 3);
                  this.panel.close();
               } else {
                  this.panel.state = 1;
                  this.panel.requestFactionList(1);
               }

               GameData.getInstance().roles[GameData.roleIndex].factionRole = 0;
               DialogUtil.showMessage("提示", "帮派解散成功！", null);
            } else if(act == 2202) {
               JSONArray array = new JSONArray(data);
               if(array != null && array.length() > 0) {
                  Partner partner = new Partner(array);
                  // friendListValid is set to false so the friend list is rebuilt on next use.
                  GameData.getInstance().blessedFriendIds = this.panel.addFriend(GameData.getInstance().blessedFriendIds, partner);
                  this.panel.friendListValid = false;
                  DialogUtil.showMessage("提示", "成功加为好友！", null);
               }
            } else if(act == 2203) {
               // In state 3 the player comes from the applicant items, otherwise from the member
               // items, both at selectedIndex.
               if(this.panel.state == 3) {
                  GameData.getInstance().blessedFriendIds = this.panel.removeFriend(GameData.getInstance().blessedFriendIds, this.panel.applicantItems[this.panel.selectedIndex].applicant.playerId);
               } else {
                  GameData.getInstance().blessedFriendIds = this.panel.removeFriend(GameData.getInstance().blessedFriendIds, this.panel.memberItems[this.panel.selectedIndex].member.playerId);
               }

               this.panel.friendListValid = false;
               DialogUtil.showMessage("提示", "删除成功！", null);
            }
         } else {
            // On failure data is the message shown. If CityScene handles it, the method returns
            // without clearing requesting.
            DialogUtil.showMessage("提示", data, null);
            if(CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(data)) {
               return;
            }
         }

         // requesting stays set until the handler has finished, which keeps the panel blocked
         // during the update.
         this.panel.requesting = false;
      } catch (Exception e) {
         // Any exception, such as a parse failure or a missing entry, still unblocks the panel;
         // the error is only printed.
         this.panel.requesting = false;
         e.printStackTrace();
      }

   }
}
