/*
 * Switches HeroMenu to mode 3 and reports guide step 2/21. Before that it stores currentRole's
 * random strength, skill and magic in trainGains, and sets the images and labels of the two train
 * buttons from currentRole.trainState.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class SaveButtonHandler implements ClickListener {
    final HeroMenu owner;

    SaveButtonHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        owner.trainGains = new int[]{owner.currentRole.getRandomStrength(), owner.currentRole.getRandomSkill(), owner.currentRole.getRandomMagic()};
        // trainState 0 gives both buttons the button2 images and their usual labels. The normal
        // button turns gray once trainCount reaches maxTrainCount.
        if (owner.currentRole.trainState == 0) {
            owner.normalTrainButton.setNormalBackground(owner.button2Image);
            owner.normalTrainButton.setFocusBackground(owner.button2PressImage);
            owner.normalTrainButton.setText("\u666e\u901a\u57f9\u517b");
            owner.strongTrainButton.setNormalBackground(owner.button2Image);
            owner.strongTrainButton.setFocusBackground(owner.button2PressImage);
            owner.strongTrainButton.setText("\u5f3a\u529b\u57f9\u517b");
            owner.strongTrainButton.setNormalBackground(owner.button2Image);
            owner.strongTrainButton.setFocusBackground(owner.button2PressImage);
            // Example: with maxTrainCount 10, a trainCount of 10 grays the normal button, while 9
            // keeps the regular button2 images.
            if (owner.currentRole.trainCount >= owner.maxTrainCount) {
                owner.normalTrainButton.setNormalBackground(owner.button2GrayImage);
                owner.normalTrainButton.setFocusBackground(owner.button2GrayPressImage);
            } else {
                owner.normalTrainButton.setNormalBackground(owner.button2Image);
                owner.normalTrainButton.setFocusBackground(owner.button2PressImage);
            }
        } else {
            // Any other trainState gives both buttons the plain button images and relabels them.
            owner.normalTrainButton.setNormalBackground(owner.buttonImage);
            owner.normalTrainButton.setFocusBackground(owner.buttonPressImage);
            owner.normalTrainButton.setText("\u4fdd\u5b58");
            owner.strongTrainButton.setNormalBackground(owner.buttonImage);
            owner.strongTrainButton.setFocusBackground(owner.buttonPressImage);
            owner.strongTrainButton.setText("\u53d6\u6d88");
        }
        owner.mode = 3;
        TeachGuide.checkStep(2, 21);
        return true;
    }
}
