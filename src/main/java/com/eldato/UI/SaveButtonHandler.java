package com.eldato.UI;

import com.eldato.XianMo_OL.TeachGuide;

class SaveButtonHandler implements ClickListener {
    final HeroMenu owner;

    SaveButtonHandler(HeroMenu owner) {
        this.owner = owner;
    }

    @Override
    public boolean handle(Widget w) {
        // Snapshots the three ran values in force, skill, magic order before the switch to mode 3.
        owner.ranSnapshot = new int[]{owner.currentRole.getRanForce(), owner.currentRole.getRanSkill(), owner.currentRole.getRanMagic()};
        // With ranState 0, both buttons show the normal images and training labels. Otherwise both
        // switch to the save images with different labels.
        if (owner.currentRole.ranState == 0) {
            owner.trainButton.setImage(owner.normalImage);
            owner.trainButton.setPressImage(owner.normalPressImage);
            owner.trainButton.setText("\u666e\u901a\u57f9\u517b");
            owner.forceButton.setImage(owner.normalImage);
            owner.forceButton.setPressImage(owner.normalPressImage);
            owner.forceButton.setText("\u5f3a\u529b\u57f9\u517b");
            owner.forceButton.setImage(owner.normalImage);
            owner.forceButton.setPressImage(owner.normalPressImage);
            // The train button takes the strong image once trainAm1 reaches forceLevel, and
            // equality counts.
            if (owner.currentRole.trainAm1 >= owner.forceLevel) {
                owner.trainButton.setImage(owner.strongImage);
                owner.trainButton.setPressImage(owner.strongPressImage);
            } else {
                owner.trainButton.setImage(owner.normalImage);
                owner.trainButton.setPressImage(owner.normalPressImage);
            }
        } else {
            owner.trainButton.setImage(owner.saveImage);
            owner.trainButton.setPressImage(owner.savePressImage);
            owner.trainButton.setText("\u4fdd\u5b58");
            owner.forceButton.setImage(owner.saveImage);
            owner.forceButton.setPressImage(owner.savePressImage);
            owner.forceButton.setText("\u53d6\u6d88");
        }
        owner.mode = 3;
        TeachGuide.checkStep(2, 21);
        return true;
    }
}
