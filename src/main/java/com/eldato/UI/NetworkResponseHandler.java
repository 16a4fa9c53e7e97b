/*
 * Applies server replies to the hero menu. onText logs each reply, then, when result is 0, picks a
 * branch by act that updates the owning HeroMenu's current role, the currency totals in GameData,
 * button images and cached textures. When result is non-zero it offers strData to CityScene's
 * error handler. All shared state lives in owner fields (currentRole, selectedEquip, trainGains,
 * trainType, costs) and in statics such as HeroMenu.selectedIndex and FunctionMenu.needsRefresh,
 * so HeroMenu must set those before it sends the request. owner.requesting is cleared at the end
 * of normal handling, which lets PlayerSlotView accept touches again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;
import com.eldato.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond owner; every branch reads and writes HeroMenu fields, so one
 * instance can serve every request kind.
 */
class NetworkResponseHandler implements TextDataListener {
    final HeroMenu owner;

    NetworkResponseHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public void onText(int act, int result, String strData) {
        try {
            DebugLog.print(
                    "联网监听act="
                            + NetManager.cmdNames.get(act)
                            + ",result="
                            + result
                            + ",strData="
                            + strData);
            if (result == 0) {
                // Acts 506 and 510 skip the dispatch below and share the final else, which only
                // marks the selected equipment as worn by the current role and flags the equip
                // list as changed.
                if (act != 506 && act != 510) {
                    if (act == 402) {
                        // Ingots are charged only when costType is 1; the cost is passed negated,
                        // so addGoldIngot receives a deduction.
                        if (owner.costType == 1) {
                            GameData.getInstance().addGoldIngot(402, 1,
                                    -owner.speedUpCost);
                        }
                        // The reply is parsed as the timer end. It is stored on owner, the role's
                        // formation slot is cleared, and then onLeaveTeam gets the same value.
                        owner.timerEnd = Tools
                                .parseLong(strData);
                        FormationScreen.clearFormationSlot(owner.currentRole.getId());
                        owner.onLeaveTeam(owner.timerEnd);
                        FunctionMenu.needsRefresh = true;

                    } else if (act == 403) {
                        // The level is read before addExp so that c is the number of levels
                        // gained: for example, going from level 10 to level 13 gives c = 3 in the
                        // dialog.
                        int oldLevel = owner.currentRole.getLevel();
                        owner.currentRole.addExp(owner.expAmount, 6);
                        // The spent amount leaves the shared exp pool as a negative delta;
                        // expAmount itself is reset to 0 only after the dialog is shown.
                        GameData.getInstance().addExpPool(403, 1,
                                -owner.expAmount);
                        int c = owner.currentRole.getLevel()
                                - oldLevel;
                        DialogUtil
                                .showMessage(
                                        "提示",
                                        ""
                                                + owner.currentRole.name
                                                + "等级提升"
                                                + c + "级", null,
                                        12);
                        owner.expAmount = 0;
                        // refreshMode 4 with the selected index is left for HeroMenu to act on;
                        // the training branches use mode 2 instead.
                        owner.refreshMode = 4;
                        owner.refreshIndex = HeroMenu.selectedIndex;

                        // The exp pool texture was drawn with the old pool value, so it is
                        // released and set to null.
                        App.getInstance().getGameView()
                                .releaseTexture(
                                        owner.expPoolImage);
                        owner.expPoolImage = null;
                        FunctionMenu.needsRefresh = true;
                    } else if (act == 302) {
                        // The equipment picked in the slot becomes the candidate worn by
                        // currentRole. The slot's list is then reloaded for this slot and the
                        // role's profession, and the slot is selected again.
                        owner.candidateEquip = owner.selectedEquip;
                        owner.wearingRole = owner.currentRole;
                        owner.equipSelected();
                        owner.equipList = Equip
                                .getEquipsBySlot(
                                        owner.slotIndex,
                                        (int) owner.currentRole.getProfession());
                        owner.selectEquipSlot(true);
                    } else if (act == 309 && owner.trainType == 1) {
                        // lastStats snapshots strength, skill, magic and speed before the new
                        // values are written below, and the two flashing flags are set together
                        // with the level-up sound.
                        owner.lastStats = new int[] {
                                owner.currentRole.getStrength(), owner.currentRole.getSkill(),
                                owner.currentRole.getMagic(), owner.currentRole.getSpeed() };
                        owner.flashing2 = true;
                        owner.flashing = true;
                        App.getInstance().playSound(
                                GameData.levelUpSound, 100, 1);
                        LiveAndChallengeData.addLiveProgress(
                                18, 1, 1, true);
                        LiveAndChallengeData.addLiveProgress(
                                18, 1, 2, true);
                        // The reply is parsed as comma-separated ints. Index 0 is the strength
                        // gain, 1 is intellect and 2 is agility; this first loop ignores any entry
                        // past index 2.
                        owner.trainGains = Tools
                                .splitToInts(
                                        strData, ",");
                        for (int i1 = 0; owner.trainGains != null
                                && i1 < owner.trainGains.length; i1++) {
                            if (i1 == 0) {
                                owner.currentRole
                                        .setStrengthGain(owner.trainGains[i1]);
                            } else if (i1 == 1) {
                                owner.currentRole
                                        .setIntellectGain(owner.trainGains[i1]);
                            } else if (i1 == 2) {
                                owner.currentRole
                                        .setAgilityGain(owner.trainGains[i1]);
                            }
                        }
                        if (owner.trainType == 1) {
                            // The strong-training price index is the role's count clamped to the
                            // last table entry. For example, with 5 prices and strongTrainCount 7,
                            // bc is 4, so every later training pays the top price; the count is
                            // incremented after charging.
                            int bc = owner.currentRole.strongTrainCount > owner.strongTrainCosts.length - 1 ? owner.strongTrainCosts.length - 1 : owner.currentRole.strongTrainCount;
                            GameData.getInstance()
                                    .addGoldIngot(309, 1, -owner.strongTrainCosts[bc]);
                            owner.currentRole.strongTrainCount++;
                        } else {
                            owner.currentRole.trainCount++;
                            if (owner.currentRole.trainCount >= owner.maxTrainCount) {
                                owner.normalTrainButton.setNormalBackground(owner.button2GrayImage);
                                owner.normalTrainButton.setFocusBackground(owner.button2GrayPressImage);
                            }
                            // The normal cost grows with level squared, using integer math:
                            // (level*level/10 + 1)*200 + 1000. At level 20 this gives (400/10 +
                            // 1)*200 + 1000 = 9200, which is deducted as money.
                            owner.trainCost = (owner.currentRole.getLevel()
                                    * owner.currentRole.getLevel() / 10 + 1)
                                    * 200 + 1000;
                            GameData.getInstance()
                                    .addMoney(309, 1,
                                            -owner.trainCost);
                        }

                        // The role panel's sign texture is released and cleared before the stats
                        // change, and again after it, together with the gold cost image.
                        App.getInstance().getGameView()
                                .releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;

                        // Each stat becomes the role's trained base value (getTrainValue with 1, 2
                        // or 3) plus its gain. Any index past 1 falls into the else branch and
                        // sets agility, so with more than three entries the last one wins.
                        for (int i1 = 0; i1 < owner.trainGains.length; i1++) {
                            if (i1 == 0) {
                                owner.currentRole
                                        .setStrength(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            } else if (i1 == 1) {
                                owner.currentRole
                                        .setIntellect(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            } else {
                                owner.currentRole
                                        .setAgility(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            }
                        }

                        owner.refreshMode = 2;
                        owner.refreshIndex = HeroMenu.selectedIndex;
                        App.getInstance().getGameView()
                                .releaseTexture(
                                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;
                        App.getInstance().getGameView()
                                .releaseTexture(
                                        owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage = null;
                        FunctionMenu.needsRefresh = true;
                    } else if (act == 509) {

                        // Unlike the other branches, the item is applied to GameData.roles at
                        // HeroMenu.selectedIndex rather than to currentRole. The value useItem
                        // returns feeds addTrainingPoint and the dialog, which names the stat from
                        // attrTitles[tabIndex].
                        owner.lastStats = new int[] {
                                owner.currentRole.getStrength(), owner.currentRole.getSkill(),
                                owner.currentRole.getMagic(), owner.currentRole.getSpeed() };
                        owner.flashing = true;

                        int value = GameData.getInstance().roles[HeroMenu.selectedIndex]
                                .useItem((InventoryItem) owner.selectedItem);
                        owner.addTrainingPoint(owner.selectedItem
                                        .getNum(),
                                ((InventoryItem) owner.selectedItem)
                                        .getLevel() - 1,
                                value, 0);
                        DialogUtil
                                .showMessage(
                                        "提示",
                                        ""
                                                + "成功提升"
                                                + owner.attrTitles[owner.tabIndex]
                                                + value,
                                        null, 12);

                        owner.refreshMode = 2;
                        owner.refreshIndex = HeroMenu.selectedIndex;
                        FunctionMenu.needsRefresh = true;
                    } else if (act == 603) {

                        // A buy-and-equip reply: a 10-point curve is built from the item's
                        // position to the selection position, and animIndex restarts at 0.
                        owner.animPoints = CommonUtils
                                .buildCurve(owner.itemX, owner.itemY,
                                        owner.selectX, owner.selectY, 10);
                        owner.animIndex = 0;
                        // The candidate Equip takes the server's id from strData and its num from
                        // placeholderEquip, which PlayerSlotView builds when an empty slot is
                        // tapped. buyAndEquip and buyCurrencyType are then left for the menu.
                        owner.candidateEquip = new Equip(Tools
                                .parseInt(strData),
                                owner.placeholderEquip.getNum(), Equip.typeNormal);
                        owner.wearingRole = owner.currentRole;
                        owner.buyAndEquip = true;
                        owner.buyCurrencyType = 603;
                    } else if (act == 405) {
                        // i1 is the inherit percentage: 50 when paid in money, and 100 when
                        // inheritType is 1 and ingots are paid instead.
                        int i1 = 50;
                        if (owner.inheritType == 1) {
                            i1 = 100;
                            GameData.getInstance().addGoldIngot(405, 1,
                                    -owner.inheritIngots);
                        } else {
                            GameData.getInstance().addMoney(405, 1,
                                    -owner.inheritCost);
                        }
                        // 判断武将属性是否大于兵法师
                        int[] baofashishuxingqian = new int[3];
                        for (int j = 0; j < baofashishuxingqian.length; j++) {
                            baofashishuxingqian[j] = owner.inheritCandidate
                                    .getTrainValue(j + 1);
                            if (j == 0) {
                                // Each stat follows a max rule: the candidate keeps its own value
                                // unless source * i1 / 100 is larger. For example, source strength
                                // 300 at 50% gives 150, which replaces a candidate value of 120
                                // but not one of 200.
                                if (owner.currentRole.getTrainValue(1) * i1 / 100 > owner.inheritCandidate
                                        .getTrainValue(1)) {
                                    owner.inheritCandidate
                                            .setStrength(owner.currentRole.getTrainValue(1)
                                                    * i1 / 100);
                                }
                                for (int k = 0; owner.currentRole.strengthBonuses != null
                                        && k < owner.currentRole.strengthBonuses.length; k++) {
                                    // Bonus arrays use the same rule per index, looping over the
                                    // source role's array length, so the candidate's array must be
                                    // at least that long; a null source array skips the loop.
                                    if (owner.currentRole.strengthBonuses[k] * i1 / 100 > owner.inheritCandidate.strengthBonuses[k]) {
                                        owner.inheritCandidate.strengthBonuses[k] = owner.currentRole.strengthBonuses[k]
                                                * i1 / 100;
                                    }
                                }
                            } else if (j == 1) {
                                if (owner.currentRole.getTrainValue(2) * i1 / 100 > owner.inheritCandidate
                                        .getTrainValue(2)) {
                                    owner.inheritCandidate
                                            .setIntellect(owner.currentRole.getTrainValue(2)
                                                    * i1 / 100);
                                }

                                for (int k = 0; owner.currentRole.intellectBonuses != null
                                        && k < owner.currentRole.intellectBonuses.length; k++) {
                                    if (owner.currentRole.intellectBonuses[k] * i1 / 100 > owner.inheritCandidate.intellectBonuses[k]) {
                                        owner.inheritCandidate.intellectBonuses[k] = owner.currentRole.intellectBonuses[k]
                                                * i1 / 100;
                                    }
                                }
                            } else if (j == 2) {
                                if (owner.currentRole.getTrainValue(3) * i1 / 100 > owner.inheritCandidate
                                        .getTrainValue(3)) {
                                    owner.inheritCandidate
                                            .setAgility(owner.currentRole.getTrainValue(3)
                                                    * i1 / 100);
                                }
                                for (int k = 0; owner.currentRole.agilityBonuses != null
                                        && k < owner.currentRole.agilityBonuses.length; k++) {
                                    if (owner.currentRole.agilityBonuses[k] * i1 / 100 > owner.inheritCandidate.agilityBonuses[k]) {
                                        owner.inheritCandidate.agilityBonuses[k] = owner.currentRole.agilityBonuses[k]
                                                * i1 / 100;
                                    }
                                }
                            }
                        }
                        // Both roles are flagged: the candidate as having received an inheritance,
                        // and the current role as inherited.
                        owner.inheritCandidate.receivedInherit = true;
                        owner.currentRole.inherited = true;
                        // The candidate's index in GameData.roles is found by id, and only that
                        // role's images are released; the loop stops at the first match.
                        for (int j = 0; j < GameData
                                .getInstance().roles.length; j++) {
                            if (GameData.getInstance().roles[j].getId() == owner.inheritCandidate
                                    .getId()) {
                                owner.releaseRoleImages(j, -1);
                                break;
                            }
                        }
                        DialogUtil.showMessage("提示", "传承成功！",
                                null);
                        // The inherit list is rebuilt, and the inherit and confirm buttons are
                        // switched to gray images; clearCandidate is left for the menu to act on.
                        owner.buildInheritList();
                        owner.inheritButton
                                .setNormalBackground(owner.buttonGrayImage);
                        owner.inheritButton
                                .setFocusBackground(owner.buttonGrayPressImage);
                        owner.confirmButton
                                .setNormalBackground(owner.buttonGrayImage);
                        owner.confirmButton
                                .setFocusBackground(owner.buttonGrayPressImage);
                        owner.clearCandidate = true;
                        FunctionMenu.needsRefresh = true;
                    } else if (act == 604) {
                        // A negative bookNum makes 604 a no-op. This return also skips the
                        // requesting reset at the end of the method.
                        if (owner.bookNum < 0) {
                            return;
                        }
                        // Only the first array element is read. optInt yields 0 for a missing
                        // amount, num or id, and an empty array leaves item null, so nothing is
                        // added or charged.
                        JSONArray ja = new JSONArray(strData);
                        InventoryItem item = null;

                        if (ja != null && ja.length() >= 1) {
                            JSONObject jo = (JSONObject) ja.get(0);
                            int amount2 = jo.optInt("amount");
                            int num2 = jo.optInt("num");
                            int id2 = jo.optInt("id");

                            item = new InventoryItem(
                                    4,
                                    num2, amount2);

                            item.setId(id2);
                        }

                        if (item != null) {
                            DebugLog
                                    .logVerbose(
                                            HeroMenu.TAG,
                                            "物品ID = >"
                                                    + item
                                                    .getId());
                            // The new item goes into the bag through GoodsItem.prependMarked, and
                            // its price is deducted as money.
                            GameData.getInstance().bagItems = GoodsItem
                                    .prependMarked(GameData
                                                    .getInstance().bagItems,
                                            item);
                            GameData.getInstance()
                                    .addMoney(604, 1,
                                            -item.getPrice());

                            DialogUtil
                                    .showMessage(
                                            "提示",
                                            "您成功购买了"
                                                    + item.getName()
                                                    + "！",
                                            null, 12);

                            // The empty branch means the item panel is not opened while a
                            // HeroCompareDialog exists and is not removed; otherwise FunctionMenu
                            // opens the panel for the item.
                            if (HeroCompareDialog.getInstance() != null
                                    && !HeroCompareDialog
                                    .getInstance()
                                    .isRemoved()) {
                            } else {
                                FunctionMenu.getInstance()
                                        .openPanelFor(item);
                            }
                        }
                    } else if (act == 309) {
                        // A 309 reply with trainType other than 1 charges the level-based cost
                        // from the formula above, counts the training and sets trainState 1. The
                        // buttons are relabeled '保存' and '取消' until a 310 reply restores them.
                        owner.trainCost = (owner.currentRole.getLevel()
                                * owner.currentRole.getLevel() / 10 + 1)
                                * 200 + 1000;
                        GameData.getInstance().addMoney(303, 1,
                                -owner.trainCost);

                        owner.currentRole.trainCount++;
                        owner.currentRole.trainState = 1;
                        owner.normalTrainButton.setNormalBackground(owner.buttonImage);
                        owner.normalTrainButton.setFocusBackground(owner.buttonPressImage);
                        owner.normalTrainButton.setText("保存");
                        owner.strongTrainButton
                                .setNormalBackground(owner.buttonImage);
                        owner.strongTrainButton
                                .setFocusBackground(owner.buttonPressImage);
                        owner.strongTrainButton.setText("取消");
                        // Gains already held, when there are at least three, are written to the
                        // role first and are then overwritten by the new parse. This branch stores
                        // gains only and changes no stats.
                        if (owner.trainGains != null
                                && owner.trainGains.length > 2) {
                            owner.currentRole
                                    .setStrengthGain(owner.trainGains[0]);
                            owner.currentRole
                                    .setIntellectGain(owner.trainGains[1]);
                            owner.currentRole
                                    .setAgilityGain(owner.trainGains[2]);
                        }
                        LiveAndChallengeData.addLiveProgress(18, 1, 1, true);
                        LiveAndChallengeData.addLiveProgress(18, 1, 2, true);
                        owner.trainGains = Tools
                                .splitToInts(
                                        strData, ",");
                        for (int i1 = 0; owner.trainGains != null
                                && i1 < owner.trainGains.length; i1++) {
                            if (i1 == 0) {
                                owner.currentRole
                                        .setStrengthGain(owner.trainGains[i1]);
                            } else if (i1 == 1) {
                                owner.currentRole
                                        .setIntellectGain(owner.trainGains[i1]);
                            } else if (i1 == 2) {
                                owner.currentRole
                                        .setAgilityGain(owner.trainGains[i1]);
                            }
                        }

                        App.getInstance().getGameView().releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;
                        owner.refreshMode = 2;
                        owner.refreshIndex = HeroMenu.selectedIndex;
                        App.getInstance().getGameView().releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;
                        App.getInstance().getGameView().releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage = null;

                    } else if (act == 310) {
                        // A 310 reply reads no strData. It resets trainState and the button labels
                        // and images, and grays normal training once trainCount reaches
                        // maxTrainCount.
                        owner.currentRole.trainState = 0;
                        owner.normalTrainButton.setNormalBackground(owner.button2Image);
                        owner.normalTrainButton.setFocusBackground(owner.button2PressImage);
                        owner.normalTrainButton.setText("普通培养");
                        owner.strongTrainButton
                                .setNormalBackground(owner.button2Image);
                        owner.strongTrainButton
                                .setFocusBackground(owner.button2PressImage);
                        owner.strongTrainButton.setText("强力培养");
                        if (owner.currentRole.trainCount >= owner.maxTrainCount) {
                            owner.normalTrainButton.setNormalBackground(owner.button2GrayImage);
                            owner.normalTrainButton.setFocusBackground(owner.button2GrayPressImage);
                        }
                        // a non-zero choice keeps the trained attributes
                        if (owner.trainMode != 0) {
                            // A non-zero trainMode applies the trainGains stored by the earlier
                            // 309 reply, using the same base-plus-gain rule as the other branches,
                            // so trainGains must still hold that reply's values.
                            owner.lastStats = new int[] {
                                    owner.currentRole.getStrength(), owner.currentRole.getSkill(),
                                    owner.currentRole.getMagic(), owner.currentRole.getSpeed() };
                            owner.flashing2 = true;
                            owner.flashing = true;
                            App.getInstance().playSound(
                                    GameData.levelUpSound, 100, 1);
                            if (owner.trainType == 1) {
                                // With trainType 1, the clamped strong-training price is charged
                                // and the strong count incremented here as well.
                                int bc = owner.currentRole.strongTrainCount > owner.strongTrainCosts.length - 1 ? owner.strongTrainCosts.length - 1 : owner.currentRole.strongTrainCount;
                                GameData.getInstance()
                                        .addGoldIngot(303, 1, -owner.strongTrainCosts[bc]);
                                owner.currentRole.strongTrainCount++;
                            } else if (owner.currentRole.trainCount >= owner.maxTrainCount) {
                                owner.normalTrainButton.setNormalBackground(owner.button2GrayImage);
                                owner.normalTrainButton.setFocusBackground(owner.button2GrayPressImage);
                            }
                            App.getInstance().getGameView()
                                    .releaseTexture(
                                            owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                            owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;

                            for (int i1 = 0; i1 < owner.trainGains.length; i1++) {
                                if (i1 == 0) {
                                    owner.currentRole
                                            .setStrength(owner.currentRole
                                                    .getTrainValue(i1 + 1)
                                                    + owner.trainGains[i1]);
                                } else if (i1 == 1) {
                                    owner.currentRole
                                            .setIntellect(owner.currentRole
                                                    .getTrainValue(i1 + 1)
                                                    + owner.trainGains[i1]);
                                } else {
                                    owner.currentRole
                                            .setAgility(owner.currentRole
                                                    .getTrainValue(i1 + 1)
                                                    + owner.trainGains[i1]);
                                }
                            }

                            owner.refreshMode = 2;
                            owner.refreshIndex = HeroMenu.selectedIndex;
                            App.getInstance().getGameView()
                                    .releaseTexture(
                                            owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                            owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;
                            App.getInstance().getGameView()
                                    .releaseTexture(
                                            owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage);
                            owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage = null;
                            FunctionMenu.needsRefresh = true;
                        }
                    } else if (act == 303) {
                        // Follows the same sequence as the trainType 1 branch of 309: snapshot,
                        // parse the gains, charge by trainType, rebuild the stats and release the
                        // panel images.
                        owner.lastStats = new int[] {
                                owner.currentRole.getStrength(), owner.currentRole.getSkill(),
                                owner.currentRole.getMagic(), owner.currentRole.getSpeed() };
                        owner.flashing2 = true;
                        owner.flashing = true;
                        App.getInstance().playSound(
                                GameData.levelUpSound, 100, 1);
                        LiveAndChallengeData.addLiveProgress(18, 1, 1, true);
                        LiveAndChallengeData.addLiveProgress(18, 1, 2, true);
                        owner.trainGains = Tools
                                .splitToInts(
                                        strData, ",");
                        for (int i1 = 0; owner.trainGains != null
                                && i1 < owner.trainGains.length; i1++) {
                            if (i1 == 0) {
                                owner.currentRole
                                        .setStrengthGain(owner.trainGains[i1]);
                            } else if (i1 == 1) {
                                owner.currentRole
                                        .setIntellectGain(owner.trainGains[i1]);
                            } else if (i1 == 2) {
                                owner.currentRole
                                        .setAgilityGain(owner.trainGains[i1]);
                            }
                        }
                        if (owner.trainType == 1) {
                            int bc = owner.currentRole.strongTrainCount > owner.strongTrainCosts.length - 1 ? owner.strongTrainCosts.length - 1 : owner.currentRole.strongTrainCount;
                            GameData.getInstance()
                                    .addGoldIngot(303, 1, -owner.strongTrainCosts[bc]);
                            owner.currentRole.strongTrainCount++;
                        } else {
                            owner.currentRole.trainCount++;
                            if (owner.currentRole.trainCount >= owner.maxTrainCount) {
                                owner.normalTrainButton.setNormalBackground(owner.button2GrayImage);
                                owner.normalTrainButton.setFocusBackground(owner.button2GrayPressImage);
                            }
                            owner.trainCost = (owner.currentRole.getLevel()
                                    * owner.currentRole.getLevel() / 10 + 1)
                                    * 200 + 1000;
                            GameData.getInstance()
                                    .addMoney(303, 1,
                                            -owner.trainCost);
                        }

                        App.getInstance().getGameView()
                                .releaseTexture(
                                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;

                        for (int i1 = 0; i1 < owner.trainGains.length; i1++) {
                            if (i1 == 0) {
                                owner.currentRole
                                        .setStrength(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            } else if (i1 == 1) {
                                owner.currentRole
                                        .setIntellect(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            } else {
                                owner.currentRole
                                        .setAgility(owner.currentRole
                                                .getTrainValue(i1 + 1)
                                                + owner.trainGains[i1]);
                            }
                        }
                        owner.refreshMode = 2;
                        owner.refreshIndex = HeroMenu.selectedIndex;
                        App.getInstance().getGameView().releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].signImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].signImage = null;
                        App.getInstance().getGameView().releaseTexture(owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage);
                        owner.rolePanelItems[HeroMenu.selectedIndex].goldCostImage = null;
                        FunctionMenu.needsRefresh = true;
                    }
                } else {
                    // Shared by acts 506 and 510: the selection becomes the worn candidate, and
                    // equipListChanged tells the menu its list needs rebuilding.
                    owner.candidateEquip = owner.selectedEquip;
                    owner.wearingRole = owner.currentRole;
                    owner.equipSelected();
                    owner.equipListChanged = true;
                }
            } else if (CityScene.getInstance() != null
                    && CityScene.getInstance()
                    .handleNetworkError(strData)) {
                // A handled error clears owner.requesting and returns. An unhandled one
                // falls through and clears it.
                owner.requesting = false;
                return;
            }
            // This is reached only on success or an unhandled error. The early return above
            // and any exception leave the flag set.
            owner.requesting = false;

        } catch (Exception e) {
            // Any exception, for example a JSONException from a 604 payload that is not a JSON
            // array, is only printed, and requesting stays as it was.
            e.printStackTrace();
        }
    }
}
