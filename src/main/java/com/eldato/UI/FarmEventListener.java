/*
 * Applies the server's replies for farm-garden requests to client state. onText branches on act
 * and result: on success it updates either the current role's farm in GameData (planting, quality
 * refresh, speed-up, digging up, opening land, harvesting, clearing) or the farm being viewed,
 * farmView.farmInfo (loading a farm, plot operations), then reports the outcome through
 * DialogUtil. Several branches also recheck the viewed farm's plots and may drop the current
 * friend's id from farmView.farmStates. A reply carries only act, result and a string, so plotId,
 * roleId, farmIndex and operationType must be set before the request is sent; they are read back
 * here. farmView.waitingSend is cleared on every normal exit and when an Exception is caught.
 */
package com.eldato.UI;

import java.util.regex.Pattern;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.MountData;
import com.eldato.XianMo_OL.TimerManager;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

// ═══════════════════════════════════════════════════════════════
// 联网监听器（农田网络事件处理）
// ═══════════════════════════════════════════════════════════════

class FarmEventListener implements com.eldato.XianMo_OL.TextDataListener {

        // 临时字段：搜集本次事件的上下文信息
        int plotId;      // 操作的地块ID
        /**
         * Read only by the farm-load reply, where it is negated into the new Farm's farmLevel.
         */
        int roleId;
        /**
         * Passed as the second constructor argument of each Crop built by the planting and
         * quality-refresh replies.
         */
        int farmIndex;
        /**
         * Read only by the plot-operation reply, on both success and failure. It picks which plot
         * flag is set and which reward text is built, and for value 4 it makes the handler parse
         * strData as numbers.
         */
        int operationType;   // 操作类型：1=浇水，2=除草，3=杀虫，4=注灵，5=蹭取
        /**
         * The view whose fields this listener reads and overwrites. It is fixed at construction,
         * so one listener always serves one view.
         */
        final FarmGardenView farmView;

        /**
         * Only stores the view. The context fields stay 0 until the caller assigns them.
         */
        FarmEventListener(FarmGardenView farmView) {
            this.farmView = farmView;
        }

        /**
         * result 0 means success and is handled per act. Any other result first goes to CityScene;
         * after that only result 1 with act 1802 or 1803 gets further handling. Other non-zero
         * results only clear waitingSend.
         */
        @Override
        public void onText(int act, int result, String strData) {
            // Parsing strData can throw, as can the null dereferences on missing plots, tasks or
            // buttons. All of these reach the catch block, which still clears waitingSend but
            // shows no dialog.
            try {
                // Every reply is logged before any branching, including failures.
                DebugLog.logVerbose("联网", FarmGardenView.logTag + "联网监听 act = " + act + ",result = " + result + ",strData = " + strData);

                if (result == 0) {
                    // Branches are matched on act alone. A reply that does not match the request
                    // the context fields were set for will be applied using those fields anyway.
                    if (act == 1810) {
                        // 获取好友列表
                        if (strData != null && !strData.equals("")) {
                            // The array is replaced wholesale. For example, "[3,7,12]" gives
                            // farmStates {3,7,12}, and an entry that is not a number becomes 0
                            // through optInt. If strData is null or empty, the previous array is
                            // kept.
                            JSONArray jArray = new JSONArray(strData);
                            farmView.farmStates = new int[jArray.length()];
                            for (int i = 0; i < jArray.length(); i++) {
                                farmView.farmStates[i] = jArray.optInt(i);
                            }
                        }
                        // Set even when strData was empty, so the view is asked to refresh its
                        // friend list in both cases.
                        farmView.friendsNeedRefresh = true;

                    } else if (act == 1808) {
                        // 获取农场信息
                        if (farmView.farmInfo != null && farmView.farmInfo.farmLevel < 0) {
                            // Timer id 2 is the id given to the previous farm's growTimer below.
                            // Cancelling it first stops the old countdown before its Farm is
                            // replaced. The test on a negative farmLevel matches a farm built by
                            // this branch whenever roleId is positive.
                            TimerManager.getInstance().cancelById(2);
                        }
                        // A new Farm object is built on every load instead of reusing the old one,
                        // so references to the old farmInfo no longer see updates.
                        farmView.farmInfo = new com.eldato.XianMo_OL.Farm();
                        // This is written before loadFarmInfo runs, so any farmLevel that call
                        // sets from the JSON replaces the negated roleId.
                        farmView.farmInfo.farmLevel = -roleId;
                        farmView.farmInfo.loadFarmInfo(new JSONObject(strData));
                        DebugLog.print("cur_farm.myTime_ZhuLingCoolEnd = " + farmView.farmInfo.growTimer);

                        // The loaded farm may have no growTimer. Only when one exists does it get
                        // id 2, the id cancelled at the top of this branch on the next load.
                        if (farmView.farmInfo.growTimer != null) {
                            farmView.farmInfo.growTimer.setTimerId(2);
                        }

                        // 检测是否需要帮忙
                        boolean needWork = false;
                        boolean needSteal = false;
                        // Only planted plots (state 2) with a crop count. A growing crop (state 0)
                        // with a non-zero watering stage needs work; a ripe one (1) whose autoSteal
                        // is still false can still be stolen from.
                        for (int i = 0; i < farmView.farmInfo.plots.length; i++) {
                            // Null plot slots are skipped, so a partly filled plots array is
                            // tolerated here.
                            if (farmView.farmInfo.plots[i] != null && farmView.farmInfo.plots[i].getState() == 2) {
                                if (farmView.farmInfo.plots[i].task != null) {
                                    if (farmView.farmInfo.plots[i].task.getHarvestState() == 0) {
                                        if (farmView.farmInfo.plots[i].task.getWateringStage() != 0) {
                                            needWork = true;
                                        }
                                    } else if (farmView.farmInfo.plots[i].task.getHarvestState() == 1) {
                                        if (!farmView.farmInfo.plots[i].autoSteal) {
                                            needSteal = true;
                                        }
                                    }
                                }
                            }
                        }

                        // 从好友操作列表中移除当前角色
                        if (!needWork && !needSteal) {
                            // With nothing to work on and nothing to take, the current friend's id
                            // is passed to Tools.removeInt together with farmStates, and the
                            // returned array replaces farmStates.
                            farmView.farmStates = Tools.removeInt(farmView.farmStates, farmView.currentFriend.getId());
                        } else if (!needWork && needSteal) {
                            GameData gd = GameData.getInstance();
                            // eliteCount stops at 20 in the plot-operation handler. Once it
                            // reaches 20, a farm that only has crops left to take is also removed
                            // from the list.
                            if (gd.eliteCount >= 20) {
                                farmView.farmStates = Tools.removeInt(farmView.farmStates, farmView.currentFriend.getId());
                            }
                        }

                        // These flags are set after the farm is fully loaded. isOwnFarm gates the
                        // plot recheck after later plot operations, both on success and on
                        // failure.
                        farmView.isOwnFarm = true;
                        farmView.needReloadButtons = true;
                        farmView.loaded = true;

                    } else if (act == 1802) {
                        // 种植作物
                        DebugLog.logVerbose("仙草园", "种植作物 ：" + strData);
                        // Finds the plot whose getKind() equals plotId. Only a plot in state 1 is
                        // planted; a matching plot in another state is skipped and the search
                        // continues.
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotId) {
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 1) {
                                    // State 1 becomes 2. State 2 is what the speed-up, harvest,
                                    // dig-up and clear handlers require.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(2);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoPest = false;

                                    // A fresh Crop replaces any earlier task. It is linked back to
                                    // its plot, starts at harvest state 0, and gets a growth time
                                    // in milliseconds.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task = new com.eldato.XianMo_OL.Crop(GameData.getInstance().roles[GameData.roleIndex].farm, farmIndex);

                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setPlot(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i]);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setHarvestState(0);
                                    // For example, getGrowMinutes() of 30 gives 30 * 60 * 1000 =
                                    // 1,800,000 ms.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setMyTime((long) (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getGrowMinutes() * 60 * 1000));
                                    // The quality is copied from selectedCrop here, before
                                    // selectedCrop's quality is reset to 1 further down.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setQuality(farmView.selectedCrop.getQuality());

                                    // plotButtons is indexed in step with plots, so index i hides
                                    // the button drawn for this plot. A missing array or button is
                                    // tolerated.
                                    if (farmView.plotButtons != null && farmView.plotButtons[i] != null) farmView.plotButtons[i].setVisible(false);

                                    // Crop ids 1 to 4 each set their own farm flag to 1. Any other
                                    // id sets no flag.
                                    if (farmView.selectedCrop.getCropId() == 1) {
                                        GameData.getInstance().roles[GameData.roleIndex].farm.flagF = 1;
                                    } else if (farmView.selectedCrop.getCropId() == 2) {
                                        GameData.getInstance().roles[GameData.roleIndex].farm.flagG = 1;
                                    } else if (farmView.selectedCrop.getCropId() == 3) {
                                        GameData.getInstance().roles[GameData.roleIndex].farm.flagH = 1;
                                    } else if (farmView.selectedCrop.getCropId() == 4) {
                                        GameData.getInstance().roles[GameData.roleIndex].farm.flagI = 1;
                                    }

                                    // Resets the picker's quality to 1 and clears cropItemList2
                                    // after a successful planting, so the next planting starts
                                    // from the base quality.
                                    farmView.selectedCrop.setQuality(1);
                                    farmView.cropItemList2 = null;
                                    FarmGardenView.viewState = 10;
                                    DialogUtil.showSized("仙草园", "成功种植一颗" + farmView.selectedCrop.getCropName(), null, 12);
                                    // Stops after the first plot planted, so one reply plants
                                    // exactly one plot.
                                    break;
                                }
                            }
                        }

                    } else if (act == 1801) {
                        // 刷新农作物品质
                        GameData gd = GameData.getInstance();
                        // Two paths. A non-zero refreshKind charges 50 through changeResource and
                        // needs no server result. Otherwise 5 is charged and strData decides
                        // success.
                        if (farmView.refreshKind != 0) {
                            gd.changeResource(1801, 1, -50);
                            int judgeQuality = 0;
                            com.eldato.XianMo_OL.Crop crop = new com.eldato.XianMo_OL.Crop(GameData.getInstance().roles[GameData.roleIndex].farm, farmIndex);
                            // Walks the new Crop's quality chain for at most
                            // cropQualityColors.length steps. Each step either stops, taking
                            // getQuality() once getQualityByte() returns 0, or moves to the
                            // quality that getQualityByte() names. If no step reads 0,
                            // judgeQuality stays 0.
                            for (int i = 0; i < farmView.cropQualityColors.length; i++) {
                                if (crop.getQualityByte() == 0) {
                                    judgeQuality = crop.getQuality();
                                    break;
                                }
                                crop.setQuality(crop.getQualityByte());
                            }

                            // The quality found above is stored, cast to a byte, in the farm flag
                            // that matches the selected crop id (1 to 4).
                            if (farmView.selectedCrop.getCropId() == 1) {
                                GameData.getInstance().roles[GameData.roleIndex].farm.flagF = (byte) judgeQuality;
                            } else if (farmView.selectedCrop.getCropId() == 2) {
                                GameData.getInstance().roles[GameData.roleIndex].farm.flagG = (byte) judgeQuality;
                            } else if (farmView.selectedCrop.getCropId() == 3) {
                                GameData.getInstance().roles[GameData.roleIndex].farm.flagH = (byte) judgeQuality;
                            } else if (farmView.selectedCrop.getCropId() == 4) {
                                GameData.getInstance().roles[GameData.roleIndex].farm.flagI = (byte) judgeQuality;
                            }
                            // The picker now shows the quality found, and the dialog reports the
                            // highest tier.
                            farmView.selectedCrop.setQuality(judgeQuality);

                            com.eldato.XianMo_OL.Crop c = new com.eldato.XianMo_OL.Crop(farmView.farmInfo, farmView.selectedCrop.getCropId());
                            c.setQuality(judgeQuality);

                            DialogUtil.showSized("仙草园", "刷新品质成功，" + farmView.selectedCrop.getCropName() + " 品质提升到神仙品质", null, 12);
                        } else {
                            // The charge happens before strData is parsed. If strData is not an
                            // integer, the 5 has already been deducted when the
                            // NumberFormatException reaches the catch block.
                            gd.changeResource(1801, 1, -5);
                            int refreshRet = Integer.parseInt(strData);
                            // Only "1" counts as success. Any other integer shows the failure
                            // message and leaves the flags and the picker unchanged.
                            if (refreshRet == 1) {
                                if (farmView.selectedCrop.getCropId() == 1) {
                                    // On success, the farm flag for this crop id takes the
                                    // selected crop's next quality byte, and the selected crop is
                                    // then moved to that same quality.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.flagF = farmView.selectedCrop.getQualityByte();
                                } else if (farmView.selectedCrop.getCropId() == 2) {
                                    GameData.getInstance().roles[GameData.roleIndex].farm.flagG = farmView.selectedCrop.getQualityByte();
                                } else if (farmView.selectedCrop.getCropId() == 3) {
                                    GameData.getInstance().roles[GameData.roleIndex].farm.flagH = farmView.selectedCrop.getQualityByte();
                                } else if (farmView.selectedCrop.getCropId() == 4) {
                                    GameData.getInstance().roles[GameData.roleIndex].farm.flagI = farmView.selectedCrop.getQualityByte();
                                }
                                farmView.selectedCrop.setQuality(farmView.selectedCrop.getQualityByte());
                                DialogUtil.showSized("仙草园", "刷新品质成功，" + farmView.selectedCrop.getCropName() + " 品质提升到" + farmView.selectedCrop.getTypeName(), null, 12);
                            } else {
                                DialogUtil.showMessage("仙草园", "刷新品质失败", null);
                            }
                        }

                    } else if (act == 1805) {
                        // 加速作物
                        DebugLog.logVerbose("仙草园", "加速作物 ：" + strData);
                        // The loop breaks after the first plot whose kind equals plotId, even if
                        // that plot is not in state 2 or has no task. A later plot with the same
                        // kind is never reached.
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotId) {
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 2
                                        && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null
                                        && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 2) {
                                    // A crop of quality 3 or above adds the second progress entry
                                    // as well as the first.
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getQuality() >= 3) {
                                        LiveAndChallengeData.addLiveProgress(2, 1, 2, true);
                                    }
                                    LiveAndChallengeData.addLiveProgress(2, 1, 1, true);

                                    if (farmView.plotButtons != null && farmView.plotButtons[i] != null) farmView.plotButtons[i].setVisible(false);
                                    // The reward is applied before the message text is built,
                                    // using the crop's type and value.
                                    farmView.applyReward(1805, 1, GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType(), GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getValue());

                                    // The text is "成功收获" followed by type name, crop name, a label
                                    // for crop types 1 to 4, and the value. For example, type 2
                                    // with value 500 ends in "，铜钱+500". For any other type, the
                                    // value follows the name with no label.
                                    StringBuffer diakogsb = new StringBuffer();
                                    diakogsb.append("成功收获");
                                    diakogsb.append(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getTypeName() + GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropName());
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 1) {
                                        diakogsb.append("，经验池+");
                                    } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 2) {
                                        diakogsb.append("，铜钱+");
                                    } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 3) {
                                        diakogsb.append("，声望+");
                                    } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 4) {
                                        diakogsb.append("，仙豆+");
                                    }
                                    diakogsb.append(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getValue());

                                    // Farm experience is added only below level 80. If addExp
                                    // raises farmLevel past the saved level, a level-up note is
                                    // added and the seed levels are refreshed. For example, level
                                    // 12 moving to 13 triggers both.
                                    int currentLevel = GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel;
                                    if (currentLevel < 80) {
                                        diakogsb.append("|仙草园经验+1");
                                        GameData.getInstance().roles[GameData.roleIndex].farm.addExp(1);
                                    }
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel > currentLevel) {
                                        diakogsb.append("，仙草园等级+1");
                                        farmView.refreshSeedLevels();
                                    }

                                    if (diakogsb != null) {
                                        DialogUtil.showMessage("仙草园", diakogsb.toString(), null);
                                    }

                                    // After the message, the plot stays in state 2 with harvest
                                    // state 2 and autoSteal set. The clear-plot reply looks for
                                    // exactly this combination before emptying the plot.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(2);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.partner.setFinished(true);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoPest = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoSteal = true;
                                    // The amount charged comes from farmView.selectedCrop's
                                    // harvest count, not from the plot's own crop.
                                    GameData.getInstance().changeResource(1805, 1, -farmView.selectedCrop.getHarvestCount());

                                    GameData.getInstance().accelerateCount++;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setHarvestState(2);
                                    FarmGardenView.viewState = 10;
                                }
                                break;
                            }
                        }

                    } else if (act == 1806) {
                        // 铲除作物
                        DebugLog.logVerbose("仙草园", "铲除作物 ：" + strData);
                        // There is no break, so every plot in state 2 whose kind equals plotId is
                        // dug up.
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotId) {
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 2) {
                                    // Back to state 1, which is the state the planting reply
                                    // needs.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(1);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = false;
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoPest = false;
                                    // The crop name is read for the dialog before task is set to
                                    // null on the next line. Reversing these two steps would
                                    // throw.
                                    DialogUtil.showSized("仙草园", "成功铲除 " + GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropName() + " 一颗", null, 10);
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task = null;
                                    FarmGardenView.viewState = 10;
                                }
                            }
                        }

                    } else if (act == 1807) {
                        // 开启土地
                        DebugLog.logVerbose("仙草园", "开启土地编号" + plotId + "strData = " + strData);
                        // Opens the first plot with a matching kind that is still in state 0,
                        // moving it to state 1.
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            if (plotId == GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind()) {
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 0) {
                                    GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(1);
                                    short[][] m = GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getMatrix();
                                    // Charges the second value of the first matrix row whose first
                                    // value is 2. For example, {{1,500},{2,30}} calls
                                    // changeResource with -30. A null matrix or no such row
                                    // charges nothing.
                                    for (int j = 0; m != null && j < m.length; j++) {
                                        if (m[j][0] == 2) {
                                            GameData.getInstance().changeResource(1807, 1, -m[j][1]);
                                            break;
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                    } else if (act == 1804) {
                        // 收获/收割作物
                        DebugLog.logVerbose("仙草园", "收获作物成功 ：" + strData + "土地编号： " + plotId);
                        DebugLog.logVerbose("仙草园", "收获作物——>GameData.getInstance().teamRoles[GameData.firstRoleIndex].farm.farmlands = " + GameData.getInstance().roles[GameData.roleIndex].farm.plots);
                        // Unlike the speed-up loop, this one skips null plots. It only stops after
                        // harvesting, so a matching plot without a task or outside state 2 lets
                        // the search go on to later plots.
                        for (int i = 0; GameData.getInstance().roles[GameData.roleIndex].farm.plots != null && i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            DebugLog.logVerbose("仙草园", "收获作物——>GameData.getInstance().teamRoles[GameData.firstRoleIndex].farm.farmlands[" + i + "] = " + GameData.getInstance().roles[GameData.roleIndex].farm.plots[i]);
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i] != null && GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotId) {
                                DebugLog.logVerbose("仙草园", "收获作物——>GameData.getInstance().teamRoles[GameData.firstRoleIndex].farm.farmlands[i].crop = " + GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task);
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null) {
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 2) {
                                        if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getQuality() >= 3) {
                                            LiveAndChallengeData.addLiveProgress(2, 1, 2, true);
                                        }
                                        LiveAndChallengeData.addLiveProgress(2, 1, 1, true);

                                        if (farmView.plotButtons != null && farmView.plotButtons[i] != null) farmView.plotButtons[i].setVisible(false);
                                        farmView.applyReward(1804, 1, GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType(), GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getValue());

                                        StringBuffer sb = new StringBuffer();
                                        sb.append("成功收获");
                                        sb.append(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getTypeName() + GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropName());
                                        if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 1) {
                                            sb.append("，经验池+");
                                        } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 2) {
                                            sb.append("，铜钱+");
                                        } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 3) {
                                            sb.append("，声望+");
                                        } else if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getCropType() == 4) {
                                            // Crop type 4 calls MountData.checkUpgrade only when
                                            // FunctionMenu returns null for id 24.
                                            if (FunctionMenu.getInstance().getFunctionSubIds(24) == null) {
                                                MountData.checkUpgrade();
                                            }
                                            sb.append("，仙豆+");
                                        }
                                        sb.append(GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getValue());

                                        // Same rule as the speed-up reply: experience below level
                                        // 80, plus a level-up note and seed refresh when farmLevel
                                        // rises.
                                        int currentLevel = GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel;
                                        if (currentLevel < 80) {
                                            GameData.getInstance().roles[GameData.roleIndex].farm.addExp(1);
                                            sb.append("|仙草园经验+1");
                                        }
                                        if (GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel > currentLevel) {
                                            sb.append("，仙草园等级+1");
                                            farmView.refreshSeedLevels();
                                        }

                                        if (sb != null) {
                                            DialogUtil.showMessage("仙草园", sb.toString(), null);
                                        }

                                        // Same end state as the speed-up reply, but this path
                                        // calls no partner.setFinished, charges nothing, leaves
                                        // accelerateCount alone and does not change viewState.
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(2);
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = false;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = false;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = false;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = false;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoPest = false;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoSteal = true;
                                        GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.setHarvestState(2);
                                        break;
                                    }
                                }
                            }
                        }

                    } else if (act == 1809) {
                        // 清理农田
                        if (strData != null && !strData.trim().equals("7") && strData.contains(",")) {
                            DebugLog.logVerbose("仙草园", "清理农田 :" + strData);
                            String[] resultPlot = Pattern.compile(",").split(strData);
                            if (resultPlot != null && resultPlot.length > 1) {
                                // The fields are passed in swapped order. For example, "15,3"
                                // calls buildDigRewardText(3, 15). A non-numeric field throws
                                // before the plot loop below runs, so the plot is then not
                                // cleared.
                                String dialogContent = farmView.buildDigRewardText(Integer.parseInt(resultPlot[1]), Integer.parseInt(resultPlot[0]));
                                if (dialogContent != null && !dialogContent.equals("")) {
                                    DialogUtil.showSized("仙草园", dialogContent, null, 9);
                                }
                            }
                        }
                        // Empties the first matching plot that has a task, is in state 2 and has
                        // harvest state 2, as left by the harvest and speed-up replies. It goes
                        // back to state 1 with every flag false, autoSteal included, and no task.
                        for (int i = 0; i < GameData.getInstance().roles[GameData.roleIndex].farm.plots.length; i++) {
                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i] != null) {
                                if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getKind() == plotId) {
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task != null) {
                                        if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].getState() == 2) {
                                            if (GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task.getHarvestState() == 2) {
                                                if (farmView.plotButtons != null && farmView.plotButtons[i] != null) farmView.plotButtons[i].setVisible(false);
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].setState(1);
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].flagF = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWeed = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoWater = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoHarvest = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoPest = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].autoSteal = false;
                                                GameData.getInstance().roles[GameData.roleIndex].farm.plots[i].task = null;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    } else if (act == 1803) {
                        // 土地操作
                        DebugLog.logVerbose("仙草园", "土地操作 ：" + strData);
                        // Works on farmView.farmInfo, the farm being viewed, not on the role's
                        // farm in GameData. The first plot whose kind matches is used, and its
                        // button is hidden straight away.
                        com.eldato.XianMo_OL.LandPlot plot = null;
                        for (int i = 0; farmView.farmInfo != null && i < farmView.farmInfo.plots.length; i++) {
                            if (farmView.farmInfo.plots[i].getKind() == plotId) {
                                plot = farmView.farmInfo.plots[i];
                                if (farmView.plotButtons != null && farmView.plotButtons[i] != null) farmView.plotButtons[i].setVisible(false);
                                break;
                            }
                        }
                        if (plot != null) {
                            if (plot.task != null) {
                                StringBuffer sb = new StringBuffer();
                                // Each operation type appends its own opening text. Types 1 to 3
                                // also set one flag: 1 sets autoWater, 2 sets autoHarvest, 3 sets
                                // autoWeed. Any other value appends nothing here.
                                if (operationType == 5) {
                                    GameData gd = GameData.getInstance();
                                    // eliteCount rises by one per successful type 5 and stops at
                                    // 20. The farm rechecks compare against that same 20.
                                    if (gd.eliteCount < 20) {
                                        gd.eliteCount++;
                                    }
                                    sb.append("蹭取" + plot.task.getTypeName() + plot.task.getCropName() + "成功，");
                                } else if (operationType == 4) {
                                    sb.append("注灵");
                                    LiveAndChallengeData.addLiveProgress(4, 1, 1, true);
                                } else if (operationType == 3) {
                                    plot.autoWeed = true;
                                    sb.append("杀虫成功，");
                                } else if (operationType == 2) {
                                    plot.autoHarvest = true;
                                    sb.append("除草成功，");
                                } else if (operationType == 1) {
                                    plot.autoWater = true;
                                    sb.append("浇水成功，");
                                }

                                // Every type except 4 gets reward text from buildRewardText. The
                                // third argument is 2 for type 5 and 1 for the others.
                                if (operationType != 4) {
                                    if (operationType == 5) {
                                        String rewardText = farmView.buildRewardText(1803, 1, 2, plot.task);
                                        // autoSteal marks the crop as already shared, so its
                                        // button goes.
                                        plot.autoSteal = true;
                                        LiveAndChallengeData.addLiveProgress(3, 1, 1, true);
                                        LiveAndChallengeData.addLiveProgress(3, 1, 2, true);
                                        sb.append(rewardText);
                                    } else {
                                        sb.append(farmView.buildRewardText(1803, 1, 1, plot.task));
                                    }
                                } else {
                                    DebugLog.logVerbose("仙草园", "注灵——>strdata = " + strData);
                                    if (strData != null && !"".equals(strData)) {
                                        // strData is read as comma-separated integers. For
                                        // example, "1,1" sets autoPest, appends "成功，", adds the
                                        // extra progress entry, then changes the resource by +5
                                        // and appends "金锭+5，". A first value other than 1 clears
                                        // autoPest and appends "失败，". Empty strData skips all of
                                        // this.
                                        int[] resultArr = CommonUtils.splitToInts(strData, ",");
                                        if (resultArr != null) {
                                            if (resultArr[0] != 1) {
                                                plot.autoPest = false;
                                                sb.append("失败，");
                                            } else {
                                                plot.autoPest = true;
                                                sb.append("成功，");
                                                LiveAndChallengeData.addLiveProgress(4, 1, 2, true);
                                            }
                                        }
                                        if (resultArr != null && resultArr.length == 2) {
                                            if (resultArr[1] == 1) {
                                                GameData.getInstance().changeResource(1803, 1, 5);
                                                sb.append("金锭+5，");
                                            }
                                        }
                                    }
                                    // expCap rises on every type 4 reply, whether it succeeded or
                                    // failed. When it reaches exactly 10, the resource changes by
                                    // +10. Below 10, the grow timer restarts at expCap × 5
                                    // minutes; for example, 3 gives 900,000 ms. At 10 or above, no
                                    // timer is started.
                                    GameData.getInstance().roles[GameData.roleIndex].farm.expCap++;
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.expCap == 10) {
                                        GameData.getInstance().changeResource(1803, 1, 10);
                                    }
                                    com.eldato.XianMo_OL.CountdownTimer ct = GameData.getInstance().roles[GameData.roleIndex].farm.growTimer;
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.expCap < 10) {
                                        GameData.getInstance().roles[GameData.roleIndex].farm.startGrowTimer((long) (GameData.getInstance().roles[GameData.roleIndex].farm.expCap * 5 * 60 * 1000));
                                    }
                                    // Money is reputation × 50 + 300 + farmLevel × 100. For
                                    // example, reputation 4 and level 10 give 200 + 300 + 1000 =
                                    // 1500. The same formula is evaluated again for the text.
                                    GameData.getInstance().addMoney(1803, 1, GameData.getInstance().getReputation() * 50 + 300 + GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel * 100);
                                    sb.append("铜钱+" + (GameData.getInstance().getReputation() * 50 + 300 + GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel * 100));

                                    int currentLevel = GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel;
                                    // For this operation the experience cap is level 70, not the
                                    // 80 used when harvesting.
                                    if (currentLevel < 70) {
                                        sb.append("|仙草园经验+1");
                                        GameData.getInstance().roles[GameData.roleIndex].farm.addExp(1);
                                    }
                                    if (GameData.getInstance().roles[GameData.roleIndex].farm.farmLevel > currentLevel) {
                                        sb.append("，仙草园等级+1");
                                        farmView.refreshSeedLevels();
                                    }
                                }
                                // A dialog appears only when a matching plot with a task was
                                // found. Otherwise the reply changes nothing but the recheck
                                // below.
                                DialogUtil.showSized("仙草园", sb.toString(), null, 12);
                            }
                        }
                        // Repeats the farm-load check on the viewed farm. Here a growing crop with
                        // a non-zero watering stage keeps the friend listed only while at least
                        // one of autoWater, autoWeed or autoHarvest is still false. The same 20
                        // threshold decides whether a steal-only farm is removed.
                        if (farmView.isOwnFarm) {
                            boolean hasLast = false;
                            boolean hasLastSteefdable = false;
                            for (int i = 0; farmView.farmInfo != null && farmView.farmInfo.plots != null && i < farmView.farmInfo.plots.length; i++) {
                                if (farmView.farmInfo.plots[i] != null) {
                                    if (farmView.farmInfo.plots[i].getState() == 2) {
                                        if (farmView.farmInfo.plots[i].task != null) {
                                            if (farmView.farmInfo.plots[i].task.getHarvestState() == 0) {
                                                if (farmView.farmInfo.plots[i].task.getWateringStage() != 0 && (!farmView.farmInfo.plots[i].autoWater || !farmView.farmInfo.plots[i].autoWeed || !farmView.farmInfo.plots[i].autoHarvest)) {
                                                    hasLast = true;
                                                }
                                            } else if (farmView.farmInfo.plots[i].task != null && farmView.farmInfo.plots[i].task.getHarvestState() == 1) {
                                                if (!farmView.farmInfo.plots[i].autoSteal) {
                                                    hasLastSteefdable = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!hasLastSteefdable && !hasLast) {
                                farmView.farmStates = Tools.removeInt(farmView.farmStates, farmView.currentFriend.getId());
                            } else if (!hasLast && hasLastSteefdable) {
                                GameData gd = GameData.getInstance();
                                if (gd.eliteCount >= 20) {
                                    farmView.farmStates = Tools.removeInt(farmView.farmStates, farmView.currentFriend.getId());
                                }
                            }
                        }
                    }
                } else {
                    // A reply that the city scene handles itself ends processing here. This return
                    // clears waitingSend first.
                    if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData)) {
                        // Cleared here as well because the return skips the reset at the end of
                        // the try block.
                        farmView.waitingSend = false;
                        return;
                    }
                    // Only result 1 is handled further. Other non-zero codes fall through and only
                    // clear waitingSend.
                    if (result == 1) {
                        if (act == 1802) {
                            // 种植失败
                            DialogUtil.showMessage("仙草园", "" + strData, null);
                        } else if (act == 1803) {
                            // 土地操作失败
                            if (farmView.farmInfo != null && farmView.farmInfo.plots != null) {
                                for (int i = 0; farmView.farmInfo.plots != null && i < farmView.farmInfo.plots.length; i++) {
                                    if (plotId == farmView.farmInfo.plots[i].getKind()) {
                                        // When the server rejects an operation whose button is
                                        // still shown, the matching flag is set as if the action
                                        // had succeeded, so the pending-work check treats it as
                                        // done. The button is then hidden. Type 4 sets autoPest
                                        // and type 5 sets autoSteal, the same flags a success sets.
                                        if (farmView.plotButtons[i].isShown()) {
                                            if (operationType == 1) {
                                                farmView.farmInfo.plots[i].autoWater = true;
                                            } else if (operationType == 2) {
                                                farmView.farmInfo.plots[i].autoHarvest = true;
                                            } else if (operationType == 3) {
                                                farmView.farmInfo.plots[i].autoWeed = true;
                                            } else if (operationType == 4) {
                                                farmView.farmInfo.plots[i].autoPest = true;
                                            } else if (operationType == 5) {
                                                farmView.farmInfo.plots[i].autoSteal = true;
                                            }
                                            farmView.plotButtons[i].setVisible(false);
                                        }
                                    }
                                }
                            }
                            // The server's text is shown after the flags are adjusted.
                            // String.valueOf turns a null into "null".
                            DialogUtil.showMessage("仙草园", String.valueOf(strData), null);
                            // A stricter check than the success path: the auto flags are ignored.
                            // Any growing crop with a non-zero watering stage, or any ripe crop
                            // not yet taken, keeps the friend listed. The search stops at the
                            // first one found.
                            if (farmView.isOwnFarm) {
                                boolean hasLast = false;
                                for (int i = 0; farmView.farmInfo != null && i < farmView.farmInfo.plots.length; i++) {
                                    if (farmView.farmInfo.plots[i].getState() == 2) {
                                        if (farmView.farmInfo.plots[i].task.getHarvestState() == 0) {
                                            if (farmView.farmInfo.plots[i].task.getWateringStage() != 0) {
                                                hasLast = true;
                                                break;
                                            }
                                        } else if (farmView.farmInfo.plots[i].task.getHarvestState() == 1) {
                                            if (!farmView.farmInfo.plots[i].autoSteal) {
                                                hasLast = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                // When no such plot is left, the friend's id is removed from
                                // farmStates and the view is marked to refresh its friend list.
                                if (!hasLast) {
                                    DebugLog.logVerbose("仙草园", "操作完毕，重置好友列表");
                                    farmView.farmStates = Tools.removeInt(farmView.farmStates, farmView.currentFriend.getId());
                                    // Logs each remaining id after the removal.
                                    for (int i = 0; farmView.farmStates != null && i < farmView.farmStates.length; i++) {
                                        DebugLog.logVerbose("仙草园", "operateID_byFirends[" + i + "] =  " + farmView.farmStates[i]);
                                    }
                                    farmView.friendsNeedRefresh = true;
                                }
                            }
                        }
                    }
                }
                // Cleared once any handled reply finishes; the catch block below does the same, so
                // a thrown Exception does not leave it set.
                farmView.waitingSend = false;
            } catch (Exception e) {
                farmView.waitingSend = false;
                // Only a stack trace is printed. Any state changes made before the exception stay
                // in place.
                e.printStackTrace();
            }
        }

}
