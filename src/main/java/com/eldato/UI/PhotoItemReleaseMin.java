/*
 * Runnable queued by resetBitmaps in upload mode. When run, it releases the item's current
 * minTexture and nulls the field, so draw no longer uses the thumbnail.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

//--------------------------------------------------------------
// 用来释放 photoitem min texture
//--------------------------------------------------------------
class PhotoItemReleaseMin implements Runnable
{
    final PhotoItem photoItem;

    PhotoItemReleaseMin(PhotoItem photoitem)
    {
        photoItem = photoitem;
    }

    public void run()
    {
        App.getInstance().getGameView().releaseTexture(photoItem.minTexture);
        photoItem.minTexture = null;
    }
}
