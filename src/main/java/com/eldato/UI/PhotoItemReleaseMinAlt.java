/*
 * When run, releases whatever minTexture the item holds at that moment, not when queued, and nulls
 * the field so draw stops using the thumbnail.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

//--------------------------------------------------------------
// 仅在clearAll中使用
//--------------------------------------------------------------
class PhotoItemReleaseMinAlt implements Runnable
{
    final PhotoItem photoItem;

    PhotoItemReleaseMinAlt(PhotoItem photoitem)
    {
        photoItem = photoitem;
    }

    public void run()
    {
        App.getInstance().getGameView().releaseTexture(photoItem.minTexture);
        photoItem.minTexture = null;
    }
}
