/*
 * Handles world boss and guild boss push events from the game socket, dispatching on the act code:
 * 601/701 damage, 602/702 the ranking, 603/703 rewards, 604/704 the last hit and 605/705 joining
 * players. Each pair shares one branch, with act 703 labelled as the guild boss in its notice.
 * Results land mostly in static fields of WorldBossUI and in GameData, plus a few instance fields
 * on the owning screen. Text logs for rewards, last hits, ranking and players grow in static
 * buffers and are written out whole on each event.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActLogger;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NoticeCenter;
import com.eldato.XianMo_OL.PulseListener;
import com.eldato.util.Tools;
import org.json.JSONArray;

class WorldBossSocketListener implements PulseListener {
   /**
    * Owning screen; the listener writes its reward values, battle state and last-hit flags here.
    */
   final WorldBossUI bossUI;

   WorldBossSocketListener(WorldBossUI bossUI) {
      this.bossUI = bossUI;
   }

   @Override
   public void onEvent(int act, String data, boolean online, long time) {
      // Any exception, including a malformed JSON payload, is caught below, so a bad event is
      // dropped without stopping the listener.
      // Every visit to the boss map registers a new listener; only the newest one applies a push.
      if (WorldBossUI.activeListener != this) {
         return;
      }
      try {
         DebugLog.logCall(WorldBossUI.TAG, "SocketListener_Game", "联网监听act=" + act + ",strData=" + data);
         // Damage push: data is "total damage,hit count", for example "9000,3".
         if (act == 601 || act == 701) {
            DebugLog.logVerbose(WorldBossUI.TAG, "世界BOSS伤血 ==>" + data);
            int tempHp = 0;
            int per = 0;
            int[] values = Tools.splitToInts(data, ",");
            if (values != null && values.length > 1) {
               tempHp = values[0];
               per = values[1];
            } else {
               // Unparsable data or fewer than two values leave tempHp at 0 with one hit, so
               // bossHp is unchanged and hitBase is 0.
               per = 1;
            }

            DebugLog.logVerbose(WorldBossUI.TAG, "tempHp ==>" + tempHp);
            DebugLog.logVerbose(WorldBossUI.TAG, "per ==>" + per);
            GameData gameData = GameData.getInstance();
            // The full total comes off bossHp before any hit is placed, so a hit that finds no
            // free bar below still counts against hp.
            gameData.bossHp -= tempHp;
            // With "9000,3", hitBase is 9000 / 9 = 1000 and each hit's shown damage is drawn by
            // randomInt(1000, 4000); a hit count of 0 makes this division throw, and the catch
            // drops the event.
            int hitBase = tempHp / (per * 3);

            // each hit goes to the first free hp bar, searching from a random slot and wrapping around
            for (int hit = 0; hit < per; ++hit) {
               int damage = CommonUtils.randomInt(hitBase, hitBase * 4);
               if (WorldBossUI.bossHpBars != null) {
                  int last = WorldBossUI.bossHpBars.length - 1;
                  // start is drawn from 0 to last, so hits spread over the bars instead of always
                  // filling from slot 0.
                  int start = CommonUtils.randomInt(0, last);
                  boolean placed = false;

                  int slot;
                  for (slot = start; slot <= last; ++slot) {
                     // A bar is free when its index is 0 or less; writing the damage there claims
                     // it, and setSlot records its position.
                     if (WorldBossUI.bossHpBars[slot] != null && WorldBossUI.bossHpBars[slot].index <= 0) {
                        WorldBossUI.bossHpBars[slot].index = damage;
                        WorldBossUI.bossHpBars[slot].setSlot(slot);
                        placed = true;
                        break;
                     }
                  }

                  // Wrap to the slots before start; if every bar is busy, the hit gets no bar.
                  if (!placed) {
                     for (slot = 0; slot < start; ++slot) {
                        if (WorldBossUI.bossHpBars[slot] != null && WorldBossUI.bossHpBars[slot].index <= 0) {
                           WorldBossUI.bossHpBars[slot].index = damage;
                           WorldBossUI.bossHpBars[slot].setSlot(slot);
                           break;
                        }
                     }
                  }
               }
            }
         } else if (act != 602 && act != 702) {
            // Reward push for the world (603) or guild (703) boss.
            if (act == 603 || act == 703) {
               // The buffer lives across events, so each log write below holds every reward entry
               // received so far.
               if (WorldBossUI.bufferC == null) {
                  WorldBossUI.bufferC = new StringBuffer();
               }

               WorldBossUI.bufferC.append("世界BOSS奖励(" + System.currentTimeMillis() + ")：" + data + ",|");
               WorldBossUI.bufferC.append("------------------------");
               ActLogger.logToFile("世界BOSS奖励", 0, 0, WorldBossUI.bufferC.toString(), false);
               DebugLog.logVerbose(WorldBossUI.TAG, "世界BOSS奖励 ==>" + data);
               // Data is comma-separated: rank, then the rewardSw amount, then a third value, then
               // the rewardYl amount; "3,200,50,1000" gives rank 3, 200, 50 and 1000.
               this.bossUI.rewardInts = Tools.splitToInts(data, ",");
               DebugLog.logVerbose(WorldBossUI.TAG, "世界BOSS奖励 online==>" + online);
               if (this.bossUI.rewardInts != null) {
                  // Every amount is reset here, so no value from an earlier event counts at the
                  // notice check below.
                  WorldBossUI.rewardBonus = 0;
                  WorldBossUI.rewardYl = 0;
                  WorldBossUI.rewardSw = 0;
                  WorldBossUI.rewardYuel = 0;
                  if (this.bossUI.rewardInts.length >= 2) {
                     WorldBossUI.rewardSw = this.bossUI.rewardInts[1];
                     // Offline events still fill the static amounts for the notice but add nothing
                     // to GameData.
                     if (online) {
                        GameData.getInstance().addReputation(603, 2, WorldBossUI.rewardSw);
                     }
                  }

                  if (this.bossUI.rewardInts.length >= 3) {
                     // The third value goes to the role's extraAttr for the guild boss and to
                     // rewardYuel, added through addReadValue, for the world boss.
                     if (act == 703) {
                        WorldBossUI.rewardBonus = this.bossUI.rewardInts[2];
                        if (online) {
                           GameData.getInstance().roles[GameData.roleIndex].extraAttr += WorldBossUI.rewardBonus;
                        }
                     } else {
                        WorldBossUI.rewardYuel = this.bossUI.rewardInts[2];
                        if (online) {
                           GameData.getInstance().addReadValue(603, 2, WorldBossUI.rewardYuel);
                        }
                     }
                  }

                  // rewardYl holds 0 from the reset above, so this reads the fourth value whenever
                  // there is one.
                  if (WorldBossUI.rewardYl <= 0 && this.bossUI.rewardInts.length >= 4) {
                     WorldBossUI.rewardYl = this.bossUI.rewardInts[3];
                     if (online) {
                        GameData.getInstance().addMoney(603, 2, WorldBossUI.rewardYl);
                     }
                  }

                  // The guild boss prefix drops the rank.
                  String prefix = "恭喜您在世界BOSS战中<0xffffff00>第" + this.bossUI.rewardInts[0] + "名</>，";
                  String bossName = "世界BOSS";
                  if (act == 703) {
                     prefix = "恭喜您在" + "帮派BOSS" + "战中";
                     bossName = "帮派BOSS";
                  }

                  // At most one notice is added. For 603 with "3,200,50,1000", the rewardYuel
                  // branch is taken, so the notice lists 200 and 50 but not the 1000 added through
                  // addMoney; a rewardBonus above 0 picks the first branch, which lists rewardYl
                  // and the bonus instead.
                  if (WorldBossUI.rewardSw > 0 && (WorldBossUI.rewardYuel > 0 || WorldBossUI.rewardYl > 0)) {
                     if (WorldBossUI.rewardBonus > 0) {
                        NoticeCenter.getInstance().addNotice(bossName + "奖励", prefix + "获得奖励：|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + WorldBossUI.rewardSw + "</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + WorldBossUI.rewardYl + "</>   <img>/ui/bpbg12.png</> <0xffffff00>" + WorldBossUI.rewardBonus + "</>", 0, time);
                     } else if (WorldBossUI.rewardYuel > 0) {
                        NoticeCenter.getInstance().addNotice(bossName + "奖励", prefix + "获得奖励：|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + WorldBossUI.rewardSw + "</>   <img>/ui/menu_icon_yuel.png</> <0xffffff00>" + WorldBossUI.rewardYuel + "</>", 0, time);
                     } else if (WorldBossUI.rewardYl > 0) {
                        NoticeCenter.getInstance().addNotice(bossName + "奖励", prefix + "获得奖励：|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + WorldBossUI.rewardSw + "</>   <img>/ui/menu_icon_yl.png</> <0xffffff00>" + WorldBossUI.rewardYl + "</>", 0, time);
                     }
                  } else if (WorldBossUI.rewardYuel > 0) {
                     // Without rewardSw plus a second amount, a single amount is shown, and these
                     // texts include the rank for the guild boss too.
                     NoticeCenter.getInstance().addNotice(bossName + "奖励", "恭喜您在" + bossName + "中" + "<0xffffff00>第" + this.bossUI.rewardInts[0] + "名</>，" + "获得奖励：" + "|<img>/ui/menu_icon_yuel.png</> <0xffffff00>" + WorldBossUI.rewardYuel + "</>", 0, time);
                  } else if (WorldBossUI.rewardSw > 0) {
                     NoticeCenter.getInstance().addNotice(bossName + "奖励", "恭喜您在" + bossName + "中" + "<0xffffff00>第" + this.bossUI.rewardInts[0] + "名</>，" + "获得奖励：" + "|<img>/ui/menu_icon_sw.png</> <0xffffff00>" + WorldBossUI.rewardSw + "</>", 0, time);
                  } else if (WorldBossUI.rewardYl > 0) {
                     NoticeCenter.getInstance().addNotice(bossName + "奖励", "恭喜您在" + bossName + "中" + "<0xffffff00>第" + this.bossUI.rewardInts[0] + "名</>，" + "获得奖励：" + "|<img>/ui/menu_icon_yl.png</> <0xffffff00>" + WorldBossUI.rewardYl + "</>", 0, time);
                  }

                  // Set once any reward data parses, whatever the amounts.
                  WorldBossUI.bossAllowed = true;
               }

               // In auto fight with battlePhase 0, the screen's state becomes 1; the last-hit
               // branch does the same.
               if (this.bossUI.autoFight && this.bossUI.battlePhase == 0) {
                  this.bossUI.state = 1;
               }
            } else if (act != 604 && act != 704) {
               // Join push: data is a JSON array of one player's fields.
               if (act == 605 || act == 705) {
                  if (WorldBossUI.bufferE == null) {
                     WorldBossUI.bufferE = new StringBuffer();
                  }

                  WorldBossUI.bufferE.append("参加玩家：" + data + ",|");
                  ActLogger.logToFile("世界BOSS参加玩家", 0, 0, WorldBossUI.bufferE.toString(), false);
                  JSONArray array = new JSONArray(data);
                  String[] player = null;
                  if (array != null && array.length() >= 2) {
                     // The row is sized to the array, but only the first two entries are filled,
                     // or the first five when there are at least five; ["12","name"] gives a row
                     // of two, and a seven-entry array leaves slots 5 and 6 null.
                     player = new String[array.length()];
                     player[0] = array.optString(0);
                     player[1] = array.optString(1);
                     if (array.length() >= 5) {
                        player[2] = array.optString(2);
                        player[3] = array.optString(3);
                        player[4] = array.optString(4);
                     }
                  }

                  DebugLog.printStrings(player, "WorldBossUI---参加BOSS玩家strArr ==>");
                  // The check allows appending while length < maxPlayers. With maxPlayers 10, the
                  // array can reach 10 rows.
                  if (player != null && (WorldBossUI.playerArr == null || WorldBossUI.playerArr.length < WorldBossUI.maxPlayers)) {
                     WorldBossUI.playerArr = Tools.appendStringRow(WorldBossUI.playerArr, player);
                  }

                  DebugLog.printStrings(player, "WorldBossUI---参加BOSS玩家playerArr ==>");
               }
            } else {
               // Last-hit push (604/704); this buffer gathers every last-hit entry as the reward
               // buffer does.
               if (WorldBossUI.bufferD == null) {
                  WorldBossUI.bufferD = new StringBuffer();
               }

               WorldBossUI.bufferD.append("最后一击奖励(" + System.currentTimeMillis() + ")：" + data + ",|");
               WorldBossUI.bufferD.append("------------------------");
               ActLogger.logToFile("世界BOSS最后一击奖励", 0, 0, WorldBossUI.bufferD.toString(), false);
               DebugLog.logVerbose(WorldBossUI.TAG, "最后一击世界BOSS ==>" + data);
               // A last hit leaves the boss with no hp.
               GameData.getInstance().bossHp = 0;
               if (this.bossUI.autoFight && this.bossUI.battlePhase == 0) {
                  this.bossUI.state = 1;
               }

               // Data is a JSON array: entry 0 is the role that struck last and entry 2 the award
               // id, while entry 1 is not read; with fewer than three entries both stay -1.
               JSONArray array = new JSONArray(data);
               int roleId = -1;
               int awardId = -1;
               if (array != null && array.length() >= 3) {
                  roleId = array.optInt(0);
                  awardId = array.optInt(2);
               }

               // A guild boss last hit only marks bossDefeated for the local role and adds no
               // notice.
               if (act == 704) {
                  if (GameData.getInstance().roles[GameData.roleIndex].getId() == roleId) {
                     this.bossUI.bossDefeated = true;
                  }

                  // killedEarly and bossAllowed are set whoever landed the guild boss last hit.
                  this.bossUI.killedEarly = true;
                  WorldBossUI.bossAllowed = true;
               } else {
                  DebugLog.logVerbose(WorldBossUI.TAG, "最后一击世界BOSS GameData.getInstance().teamRoles[GameData.firstRoleIndex].getId()==>" + GameData.getInstance().roles[GameData.roleIndex].getId());
                  DebugLog.logVerbose(WorldBossUI.TAG, "最后一击世界BOSS id==>" + roleId);
                  FunctionMenu.getInstance().setFunctionNew(47, false);
                  if (GameData.getInstance().roles[GameData.roleIndex].getId() == roleId) {
                     DebugLog.print("WorldBossUI---num ==>" + awardId);
                     this.bossUI.bossDefeated = true;
                     this.bossUI.awardRow = null;

                     // Finds the lastRewards row whose column 0 equals the award id, so
                     // awardRow[0] is that id and picks the kind below, and column 1 is the
                     // amount; id 2 with row {2, 100} adds 100 gold ingots.
                     for (int i = 0; GameData.getInstance().lastRewards != null && i < GameData.getInstance().lastRewards.length; ++i) {
                        if (GameData.getInstance().lastRewards[i][0] == awardId) {
                           this.bossUI.awardRow = GameData.getInstance().lastRewards[i];
                           break;
                        }
                     }

                     String rewardText = "";
                     DebugLog.print("WorldBossUI---lastValue ==>" + awardId);
                     DebugLog.printInts(this.bossUI.awardRow, "WorldBossUI---GameData.getInstance().worldBossAward ==>");
                     // Offline, nothing is added and rewardText stays empty, yet the notice below
                     // still appears.
                     if (online && this.bossUI.awardRow != null) {
                        if (this.bossUI.awardRow[0] == 1) {
                           GameData.getInstance().addReadValue(604, 2, this.bossUI.awardRow[1]);
                           rewardText = "<img>/ui/menu_icon_yuel.png</><0xffffff00> " + this.bossUI.awardRow[1] + "</>";
                        } else if (this.bossUI.awardRow[0] == 2) {
                           GameData.getInstance().addGoldIngot(604, 2, this.bossUI.awardRow[1]);
                           rewardText = "<img>/ui/menu_icon_yb.png</><0xffffff00> " + this.bossUI.awardRow[1] + "</>";
                        } else if (this.bossUI.awardRow[0] == 3) {
                           GameData.getInstance().addDoubleLotteryCount(604, 2, this.bossUI.awardRow[1]);
                           rewardText = "<img>/ui/menu_icon_sbf.png</><0xffffff00> " + this.bossUI.awardRow[1] + "次</>";
                        } else if (this.bossUI.awardRow[0] == 4) {
                           GameData.getInstance().addExpPool(604, 2, this.bossUI.awardRow[1]);
                           rewardText = "<img>/ui/menu_icon_pc.png</><0xffffff00> " + this.bossUI.awardRow[1] + "</>";
                        }
                     }

                     NoticeCenter.getInstance().addNotice("世界BOSS最后一击", "恭喜您在世界BOSS中完成最后一击，获得奖励：| " + " " + rewardText + "</>", 0, time);
                  }

                  // Set for every world boss last hit, whichever role landed it.
                  this.bossUI.killedEarly = true;
                  WorldBossUI.bossAllowed = true;
               }
            }
         } else {
            // Ranking push (602/702): data is a JSON array of one player's fields, with the id in
            // entry 0 and the ranking value in entry 2.
            if (WorldBossUI.bufferB == null) {
               WorldBossUI.bufferB = new StringBuffer();
            }

            WorldBossUI.bufferB.append("发送前五名推送信息：" + data + ",|");
            WorldBossUI.bufferB.append("------------------------");
            ActLogger.logToFile("世界BOSS前五名", 0, 0, WorldBossUI.bufferB.toString(), false);
            DebugLog.logVerbose(WorldBossUI.TAG, "排名前五 ==>" + data);
            JSONArray array = new JSONArray(data);
            if (array != null) {
               int length = array.length();
               String[] player = new String[length];

               for (int i = 0; i < length; ++i) {
                  player[i] = array.optString(i);
               }

               DebugLog.printStrings2D(GameData.getInstance().worldBossPlayers, "Game改变之前 GameData.getInstance().worldBossPlayers_three== >");
               // Rows match by parsed id; a match takes the new column 2 value and keeps its other
               // fields.
               if (GameData.getInstance().worldBossPlayers != null) {
                  int playerIndex = -1;

                  for (int i = 0; i < GameData.getInstance().worldBossPlayers.length; ++i) {
                     if (Tools.parseInt(GameData.getInstance().worldBossPlayers[i][0]) == Tools.parseInt(player[0])) {
                        GameData.getInstance().worldBossPlayers[i][2] = player[2];
                        playerIndex = i;
                        break;
                     }
                  }

                  // An id not yet in the table is appended as a new row.
                  if (playerIndex <= -1) {
                     DebugLog.printStrings2D(GameData.getInstance().worldBossPlayers, "Game(player_index == -1新增加一个前) GameData.getInstance().worldBossPlayers_three== >");
                     GameData.getInstance().worldBossPlayers = Tools.appendStringRow(GameData.getInstance().worldBossPlayers, player);
                     DebugLog.printStrings2D(GameData.getInstance().worldBossPlayers, "Game(player_index == -1新增加一个后) GameData.getInstance().worldBossPlayers_three== >");
                  }

                  // bubble sort, highest value in column 2 first
                  for (int pass = 0; pass < GameData.getInstance().worldBossPlayers.length - 1; ++pass) {
                     for (int i = 0; i < GameData.getInstance().worldBossPlayers.length; ++i) {
                        if (i + 1 < GameData.getInstance().worldBossPlayers.length && Tools.parseInt(GameData.getInstance().worldBossPlayers[i][2]) < Tools.parseInt(GameData.getInstance().worldBossPlayers[i + 1][2])) {
                           String[] swap = GameData.getInstance().worldBossPlayers[i];
                           GameData.getInstance().worldBossPlayers[i] = GameData.getInstance().worldBossPlayers[i + 1];
                           GameData.getInstance().worldBossPlayers[i + 1] = swap;
                        }
                     }
                  }
               } else {
                  // The first ranking push starts the table with this single row.
                  GameData.getInstance().worldBossPlayers = new String[1][];
                  GameData.getInstance().worldBossPlayers[0] = player;
               }

               DebugLog.printStrings2D(GameData.getInstance().worldBossPlayers, "Game得到从多到少排名 GameData.getInstance().worldBossPlayers_three== >");
               // Only the first five rows after sorting are kept, so a sixth player with the
               // lowest value is dropped at once, even one just added.
               if (GameData.getInstance().worldBossPlayers != null && GameData.getInstance().worldBossPlayers.length > 5) {
                  String[][] topFive = new String[5][];

                  for (int i = 0; i < topFive.length; ++i) {
                     topFive[i] = GameData.getInstance().worldBossPlayers[i];
                  }

                  GameData.getInstance().worldBossPlayers = topFive;
               }

               DebugLog.printStrings2D(GameData.getInstance().worldBossPlayers, "Game最终得到排名 GameData.getInstance().worldBossPlayers_three== >");
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }
}
