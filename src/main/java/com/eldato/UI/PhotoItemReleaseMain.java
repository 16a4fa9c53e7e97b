/*
 * Runnable that resetBitmaps queues on the game view. When run, it releases whatever mainTexture
 * the item holds at that moment and nulls the field, so draw stops using it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;

//--------------------------------------------------------------
// 用来释放photoitem 的 texture(main)
//--------------------------------------------------------------
class PhotoItemReleaseMain implements Runnable
{
    final PhotoItem photoItem;

    PhotoItemReleaseMain(PhotoItem photoitem)
    {
        photoItem = photoitem;
    }

    public void run()
    {
        App.getInstance().getGameView().releaseTexture(photoItem.mainTexture);
        photoItem.mainTexture = null;
    }
}
