/*
 * When run, releases the mainTexture the item holds at that moment, not when queued, and nulls the
 * field so draw falls back to the thumbnail or the status text.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

//--------------------------------------------------------------
// 仅在clearAll中使用
//--------------------------------------------------------------
class PhotoItemReleaseMainAlt implements Runnable
{
    final PhotoItem photoItem;

    PhotoItemReleaseMainAlt(PhotoItem photoitem)
    {
        photoItem = photoitem;
    }

    public void run()
    {
        App.getInstance().getGameView().releaseTexture(photoItem.mainTexture);
        photoItem.mainTexture = null;
    }
}
