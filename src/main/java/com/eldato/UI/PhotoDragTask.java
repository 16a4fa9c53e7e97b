/*
 * Releases a preview view's photo texture through the game view, then sets that view's photoSprite
 * to null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

class PhotoDragTask implements Runnable {
    final PhotoPreviewView photoView;

    PhotoDragTask(PhotoPreviewView photoview) {
        photoView = photoview;
    }

    @Override
    public void run() {
        App.getInstance().getGameView().releaseTexture(photoView.photoSprite);
        photoView.photoSprite = null;
    }
}
