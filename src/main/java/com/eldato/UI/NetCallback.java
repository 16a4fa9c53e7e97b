/*
 * Handles server replies for the equipment soul panel. onText branches on the action code: on
 * success it updates the equipment and GameData counters, credits LiveAndChallengeData progress
 * and shows a dialog, and on failure it lets CityScene try to handle the error text. The panel
 * shares its busy flag, soulCount, extraLevel and collect button with this callback. It must set
 * equip, selectedIndex and selectedSlot before the matching reply arrives, and this callback
 * clears busy once the reply is processed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.LiveAndChallengeData;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.TextDataListener;

import org.json.JSONArray;

class NetCallback
  implements TextDataListener
{
  /**
   * Equipment the soul actions apply to. Acts 421 to 423 read it, so it must be set before those
   * replies arrive; otherwise the resulting exception is caught and only busy is cleared.
   */
  Equip equip;
  final EquipSoulPanel screen;
  /**
   * Both start at -1. selectedIndex is read 1-based, so a value of 2 targets row 1 of the equip's
   * soul attribute list. selectedSlot is the first value written into that row on act 423.
   */
  int selectedIndex;
  int selectedSlot;

  NetCallback(EquipSoulPanel panel)
  {
    this.screen = panel;
    this.selectedIndex = -1;
    this.selectedSlot = -1;
  }

  @Override
  public void onText(int act, int result, String data)
  {
    try
    {
      DebugLog.logCall(EquipSoulPanel.TAG, "callBack()", "联网监听act=" + (String)NetManager.cmdNames.get(Integer.valueOf(act)) + ",result=" + result + ",strData=" + data);
      if (result == 0)
      {
        if (act == 423)
        {
          // Passes selectedSlot as the row's new first value and keeps its current second value,
          // so a row {3, 4} with selectedSlot 7 becomes {7, 4}.
          this.equip.setAttr(this.selectedIndex - 1, this.selectedSlot, this.equip.getSoulAttrsList()[(this.selectedIndex - 1)][1]);
          DialogUtil.showMessage("提示", "属性切换成功！", null);
        }
        else if (act == 422)
        {
          // The stone cost is looked up from the row's current second value before the next step
          // raises it, so a value of 4 charges getSoulStoneAttrs(4)[1]. Swapping the two steps
          // would charge the next level's cost.
          GameData.getInstance().addEquipSoulStuff(422, 1, 1, -this.equip.getSoulStoneAttrs(this.equip.getSoulAttrsList()[(this.selectedIndex - 1)][1])[1]);
          // Keeps the row's first value and raises its second by one, so {3, 4} becomes {3, 5}.
          this.equip.setAttr(this.selectedIndex - 1, this.equip.getSoulAttrsList()[(this.selectedIndex - 1)][0], this.equip.getSoulAttrsList()[(this.selectedIndex - 1)][1] + 1);
          LiveAndChallengeData.addLiveProgress(6, 1, 1, true);
          LiveAndChallengeData.addLiveProgress(6, 1, 2, true);
          App.getInstance().playSound(GameData.coinSound, 100, 1);
          DialogUtil.showMessage("提示", "印魂成功！", null);
          this.screen.showingEffect = true;
        }
        else if (act == 424)
        {
          // The reply is a JSON array whose first element is an array holding the gathered stone
          // count at index 1.
          JSONArray array = new JSONArray(data);
          if (array != null)
          {
            JSONArray reward = array.getJSONArray(0);
            GameData.getInstance().addEquipSoulStuff(424, 1, 1, reward.getInt(1));
            // The current soulCount is charged before soulStoneLevel is raised and the cost is
            // recomputed for the new level, so the charge matches the price held when the request
            // was sent.
            GameData.getInstance().addGoldIngot(424, 1, -this.screen.soulCount);
            GameData.getInstance().soulStoneLevel++;
            this.screen.soulCount = this.screen.getCollectCost(GameData.getInstance().soulStoneLevel);
            // The collect button is greyed when the hammer count can't cover the next cost; it is
            // not restored here when it can.
            if (GameData.getInstance().getGoldHammer() < this.screen.soulCount)
            {
              this.screen.collectButton.setFocusBackground(this.screen.btnGrayPressImage);
              this.screen.collectButton.setNormalBackground(this.screen.btnGrayImage);
            }
            LiveAndChallengeData.addLiveProgress(26, 1, 1, true);
            LiveAndChallengeData.addLiveProgress(26, 1, 2, true);
            DialogUtil.showMessage("提示", "成功采得魂石" + reward.getInt(1) + "个！", null);
          }
        }
        else if (act == 426)
        {
          // Each element is [status, jsonText]. Only entries with status 1 whose parsed text
          // starts with an item [1, count] add that count to the stuff and to total, so
          // [[1,"[[1,3]]"],[0,"x"]] totals 3.
          JSONArray array = new JSONArray(data);
          int total = 0;
          for (int k = 0; (array != null) && (k < array.length()); k++)
          {
            JSONArray entry = array.optJSONArray(k);
            if ((entry == null) || (entry.optInt(0) != 1))
              continue;
            JSONArray payload = new JSONArray(entry.optString(1));
            if (payload == null)
              continue;
            JSONArray item = payload.optJSONArray(0);
            if (item.optInt(0) != 1)
              continue;
            GameData.getInstance().addEquipSoulStuff(424, 1, 1, item.optInt(1));
            total += item.optInt(1);
          }
          // One charge of soulCount covers the whole batch, the level rises by 10, and the next
          // cost comes from totalSoulCost.
          GameData.getInstance().addGoldIngot(424, 1, -this.screen.soulCount);
          GameData.getInstance().soulStoneLevel += 10;
          this.screen.soulCount = this.screen.totalSoulCost();
          if (GameData.getInstance().getGoldHammer() < this.screen.soulCount)
          {
            this.screen.collectButton.setFocusBackground(this.screen.btnGrayPressImage);
            this.screen.collectButton.setNormalBackground(this.screen.btnGrayImage);
          }
          LiveAndChallengeData.addLiveProgress(26, 10, 1, true);
          LiveAndChallengeData.addLiveProgress(26, 10, 2, true);
          DialogUtil.showMessage("提示", "成功采得魂石" + total + "个！", null);
        }
        else if (act == 421)
        {
          // checkStrengthen decides the outcome; on failure, Equip.message supplies the reason
          // shown.
          if (this.screen.checkStrengthen(421, this.equip, this.screen.extraLevel))
          {
            this.screen.showingEffect = true;
            // Progress is credited with the extraLevel just used, before countUpgradeSteps
            // replaces it for the next upgrade.
            LiveAndChallengeData.addLiveProgress(9, this.screen.extraLevel, 1, true);
            LiveAndChallengeData.addLiveProgress(9, this.screen.extraLevel, 2, true);
            this.screen.extraLevel = Equip.countUpgradeSteps(this.equip, this.screen.extraLevel);
            this.screen.refreshEquipData(this.equip);
            App.getInstance().playSound(GameData.coinSound, 100, 1);
            DialogUtil.showSized("提示", "强  化  成  功 ！", null, 12);
          }
          else
          {
            DialogUtil.showMessage("提示", Equip.message + "！", null);
          }
        }
        else if (act == 506)
        {
          // In mode 2 the upgrade view is reset to one step and reloaded with the matching
          // equipment before that equipment goes on the selected role.
          if (EquipSoulPanel.mode == 2)
          {
            this.screen.extraLevel = 1;
            this.screen.refreshEquipData(this.screen.findMatchingEquip());
          }
          Equip.equipItem(this.screen.selectedSoulItem.role, this.screen.findMatchingEquip());
          DialogUtil.showMessage("提示", "装备成功 ！", null);
        }
        else if (act == 603)
        {
          // The reply body is the new equipment id. A non-numeric body throws, and the catch below
          // then only clears busy.
          int equipId = Integer.parseInt(data);
          // The template comes from the selected equipment slot and the role's profession.
          int templateId = Equip.findEquipIdByType(this.screen.selectedEquipItem.slotIndex, this.screen.selectedSoulItem.role.getProfession());
          Equip bought = new Equip(equipId, templateId, Equip.typeNormal);
          if (EquipSoulPanel.mode == 2)
          {
            this.screen.extraLevel = 1;
            this.screen.refreshEquipData(bought);
          }
          Equip.equipItem(this.screen.selectedSoulItem.role, bought);
          GameData.getInstance().addMoney(603, 1, -bought.getPrice());
          DialogUtil.showMessage("提示", "购买成功，花费 " + bought.getPrice() + "铜钱！", null);
        }
      }
      else if ((CityScene.getInstance() != null) && (CityScene.getInstance().handleNetworkError(data)))
      {
        // an error handled by the city scene clears the busy flag too
        this.screen.busy = false;
        return;
      }
      // Reached on every success and on an unhandled error, so the panel can send its next
      // request.
      this.screen.busy = false;
    }
    catch (Exception e)
    {
      // An exception from parsing or from an unset selection still releases busy, so the panel
      // does not stay locked.
      this.screen.busy = false;
      e.printStackTrace();
    }
  }
}
