/*
 * Handles the closeButton toggle. While the tutorial with featureId 4 runs, it unchecks the toggle
 * and shows a notice. Otherwise soulCount becomes the total soul cost when the toggle is checked,
 * or the collect cost for the current soul stone level when it is not. The collect button then
 * turns grey if gold hammers fall short of soulCount.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TeachGuide;

// Toggle display/update based on cost
class ToggleDisplayListener implements ClickListener {
    final EquipSoulPanel panel;

    ToggleDisplayListener(EquipSoulPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean handle(Widget tv) {
        // Tutorial check restriction
        if (TeachGuide.getInstance() != null && TeachGuide.getInstance().featureId == 4) {
            panel.closeButton.setChecked(false);
            DialogUtil.showMessage("提示", "教程完毕后才可使用！", null);
        } else {
            // Calculate soul cost based on toggle state
            if (panel.closeButton.isChecked()) {
                panel.soulCount = panel.totalSoulCost();
            } else {
                panel.soulCount = panel.getCollectCost(GameData.getInstance().soulStoneLevel);
            }

            // Update toggle button sprite based on gold hammer availability
            if (GameData.getInstance().getGoldHammer() < panel.soulCount) {
                panel.collectButton.setNormalBackground(panel.btnGrayImage);
                panel.collectButton.setFocusBackground(panel.btnGrayPressImage);
            } else {
                panel.collectButton.setNormalBackground(panel.btnImage);
                panel.collectButton.setFocusBackground(panel.btnPressImage);
            }
        }
        return true;
    }
}
