/*
 * Releases the crop view's texture through the game view, then clears the field so the released
 * texture is not kept.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class ClearTaskRunnable implements Runnable {
    final PhotoCropView owner;

    ClearTaskRunnable(PhotoCropView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        App.getInstance().getGameView().releaseTexture(owner.texture);
        owner.texture = null;
    }
}
