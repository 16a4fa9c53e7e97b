/*
 * Shows one row of file-picker thumbnails as a widget and turns taps on its cells into opening a
 * photo or moving into another path. The first draw queues the slot on the picker's LoadQueue,
 * whose thread calls loadImages to grow the textures and bitmaps arrays one entry per item, in
 * item order. draw reads those arrays each frame and paints every cell in one of three ways:
 * loaded texture, failure placeholder, or loading placeholder. A touch-down records the cell under
 * the finger in selected, and a touch-up on that same cell acts on its item.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import java.io.File;

import javax.microedition.khronos.opengles.GL10;

class ImageSlot extends Widget
{

    /**
     * A null array leaves the size unset and items null, so drawing, loading and touch handling
     * then do nothing per item; the height is thumbHeight plus two innerPadding plus two margins.
     */
    public ImageSlot(final FileBrowser picker, Context context, FileItemInfo afileiteminfo[])
    {
        super(context);
        selected = -1;
        this.picker = picker;
        if(afileiteminfo != null)
        {
            final int w = picker.owner.viewWidth - picker.owner.innerPadding;
            final int h = picker.thumbHeight + picker.owner.innerPadding + picker.owner.innerPadding + picker.margin * 2;
            this.setSize(w, h);
            items = afileiteminfo;
        }
    }

    /**
     * Runs on every draw but queues the slot once; if no loader exists at the first draw, notified
     * is still set, so this slot is never queued later.
     */
    private void notifyLoaded()
    {
        if(notified)
            return;
        if(picker.loaderThread != null && picker.loader != null)
        {
            picker.loader.addTask(this);
        }
        notified = true;
    }

    /**
     * Loads items starting at loadIndex while canLoad(-1) allows and appends one texture and one
     * bitmap per item, so index i of both arrays always matches items[i]; one call can load
     * several items in a row.
     */
    final void loadImages()
    {
        if(textures != null && items != null && loadIndex >= items.length)
            return;
        for(int j = 0; items != null && j < items.length; j++)
        {
            if(canLoad(-1) && j == loadIndex)
            {
                loadIndex++;
                String s = items[j].getPath(); //\u56fe\u7247\u4fdd\u5b58\u7684\u8def\u5f84
                // A missing path still appends null entries to keep the indexes aligned; draw
                // shows a null texture as the failure placeholder.
                if(s == null || s.equals(""))
                {
                    DebugLog.logVerbose(SocialPhotoScreen.logTag,(new StringBuilder()).append("loadThings(String[] arr_file_path)\u4e2d\u7b2ci:").append(j).append("\u4e2astr_file_path==null||str_file_path.equals()").toString());
                    textures = CommonUtils.append3(textures, null);
                    bitmaps = CommonUtils.append9(bitmaps, null);
                } else
                {
                    DebugLog.logVerbose(SocialPhotoScreen.logTag,(new StringBuilder()).append("loadThings(String[] arr_file_path)\u4e2d\u56fe\u7247\u7684\u8def\u5f84str_path:").append(s).toString());
                    // Only items whose style equals kind are decoded from disk, scaled to
                    // thumbWidth; the others share the owner's defaultPic and have no bitmap.
                    if(items[j].style == items[j].kind)
                    {
                        File file = new File(s);
                        DebugLog.logVerbose(SocialPhotoScreen.logTag,(new StringBuilder()).append("loadThings(String[] arr_file_path)\u4e2d\u56fe\u7247\u538b\u7f29\u7684\u503cwith_fle_pic_self:").append(picker.thumbWidth).toString());
                        Bitmap bitmap = picker.owner.scalePhoto(Uri.fromFile(file), picker.thumbWidth); //\u56fe\u7247\u538b\u7f29
                        if(bitmap != null)
                        {
                            DebugLog.logVerbose(SocialPhotoScreen.logTag,(new StringBuilder()).append("loadThings(String[] arr_file_path)\u4e2d\u538b\u7f29\u540e\u7684\u503cbmp.getWidth():").append(bitmap.getWidth()).append("==bmp.getHeight():").append(bitmap.getHeight()).toString());
                            Texture2D texture2d = new Texture2D(bitmap);
                            textures = CommonUtils.append3(textures, texture2d);
                            bitmaps = CommonUtils.append9(bitmaps, bitmap);
                        } else
                        {
                            textures = CommonUtils.append3(textures, null);
                            bitmaps = CommonUtils.append9(bitmaps, null);
                        }
                    } else
                    {
                        textures = CommonUtils.append3(textures, picker.owner.defaultPic);
                        bitmaps = CommonUtils.append9(bitmaps, null);
                    }
                }
            }
            // The loop goes on to the next item after a load, and stops once canLoad refuses while
            // loadIndex is behind j.
            if(loadIndex >= j || canLoad(-1))
                continue;
            break;
        }

    }

    @Override
    public void draw(GL10 gl)
    {
        // Queues this slot for loading on the first frame it is drawn.
        notifyLoaded();
        for(int i = 0; items != null && i < items.length; i++)
        {
            // j is the column and k the cell's centre x; for example, perRow 4, cellSize 100 and
            // cellPadding 10 give i = 5 column 1 and k = getX() + 110 + 50.
            int j = i % picker.perRow;
            int k = getX() + j * (picker.cellSize + picker.owner.cellPadding) + picker.cellSize / 2;
            int l = getY() + getHeight2() / 2;
            int i1 = 0;
            int j1 = 0;
            // An index below textures.length has already been processed; a null entry there means
            // the load failed or the path was empty.
            if(textures != null && i < textures.length)
            {
                if(textures[i] == null)
                {
                    // Failure placeholder: a cell-sized rectangle, then an inner rectangle as wide
                    // as defaultPic and inset by the margins, then centred text.
                    int l1 = k - picker.cellSize / 2;
                    int k1 = l - getHeight2() / 2;
                    GlDrawer.getInstance(gl).drawRect(gl, l1, k1, picker.cellSize, getHeight2(), -1, true);
                    l1 = k - picker.owner.defaultPic.getWidth() / 2;
                    k1 = l - (getHeight2() - picker.margin * 2) / 2;
                    GlDrawer.getInstance(gl).drawRect(gl, l1, k1, picker.owner.defaultPic.getWidth(), getHeight2() - picker.margin * 2, -16777216, true);
                    GlDrawer.getInstance(gl).drawText5(gl, "\u52a0\u8f7d\u5931\u8d25", k, l, 3, picker.owner.textPaint);
                    continue;
                } else
                {
                    int j2 = textures[i].getWidth();
                    int k2 = textures[i].getHeight();
                    i1 = k - j2 / 2;
                    // Centres the thumbnail vertically inside the thumbHeight band below the top
                    // margin.
                    j1 = getY() + picker.margin + (picker.thumbHeight - k2) / 2;
                    GlDrawer.getInstance(gl).drawNinePatch(gl, picker.owner.bgFrame, i1, j1, j2, k2, 5);
                    // Items of the kind style get a rectangle one pixel larger on each side behind
                    // the picture.
                    if(items[i] != null && items[i].style == items[i].kind)
                        GlDrawer.getInstance(gl).drawRect(gl, i1 - 1, j1 - 1, j2 + 2, k2 + 2, -1, true);
                    // Highlights the whole cell while a press that started on it is still down.
                    if(selected == i)
                        GlDrawer.getInstance(gl).drawRect(gl, getX() + j * (picker.cellSize + picker.owner.cellPadding), getY(), picker.cellSize, getHeight2(), -7895161, true);
                    textures[i].draw(gl, k, j1, 17);
                }
            } else
            {
                // Not loaded yet: fill the cell and centre defaultPic if the owner has one.
                int i2 = getX() + j * (picker.cellSize + picker.owner.cellPadding);
                int j3 = getY();
                GlDrawer.getInstance(gl).drawRect(gl, i2, j3, picker.cellSize, getHeight2(), -5920853, true);
                if(picker.owner.defaultPic != null)
                    picker.owner.defaultPic.draw(gl, k, l, 3);
            }
            int l2 = getX() + j * (picker.cellSize + picker.owner.cellPadding) + picker.cellSize / 2;
            // Only items of the variant style show their name, placed innerPadding above the
            // slot's bottom edge.
            if(items[i] != null && items[i].name != null && items[i].style == items[i].variant)
            {
                int k3 = getY() + getHeight2() - picker.owner.innerPadding;
                GlDrawer.getInstance(gl).drawText4(gl, items[i].name, l2, k3, picker.owner.thumbSize, picker.owner.thumbSize, 1, 17, picker.owner.textPaint);
            }
        }

    }

    /**
     * Passes this slot's arrays to the picker's checkBitmaps; loadImages passes -1 and LoadQueue
     * passes 1.
     */
    public boolean canLoad(int i)
    {
        return picker.selfRef.checkBitmaps(bitmaps, items, i);
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event)
    {
        // Returns true for any point inside the slot, even when the event is then ignored, so the
        // touch is reported as handled.
        boolean flag = false;
        int i = (int)event.getX();
        int j = (int)event.getY();
        if(Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), i, j, 1, 1))
        {
            flag = true;
            // Touches are ignored while the root view holds more than five children.
            if(picker.rootView != null && picker.rootView.getChildCount() > 5)
                return flag;
            // ACTION_DOWN: selected becomes the first cell under the finger that has a non-null
            // texture; cells still loading or failed cannot be selected.
            if(event.getAction() == 0)
            {
                for(int k = 0; textures != null && k < textures.length; k++)
                {
                    if(textures[k] == null || picker.perRow == 0 || !Tools.rectIntersects(getX() + k % picker.perRow * (picker.cellSize + picker.owner.cellPadding), getY(), picker.cellSize, getHeight2(), i, j, 1, 1))
                        continue;
                    selected = k;
                    break;
                }

                return flag;
            }
            // ACTION_UP: acts only when the finger lifts over the same cell it went down on;
            // selected is reset to -1 afterwards in all cases.
            if(event.getAction() == 1)
            {
                int l = 0;
                do
                {
                    if(textures == null || l >= textures.length)
                        break;
                    if(textures[l] != null && Tools.rectIntersects(getX() + l % picker.perRow * (picker.cellSize + picker.owner.cellPadding), getY(), picker.cellSize, getHeight2(), i, j, 1, 1))
                    {
                        if(selected == l)
                        {
                            if(items[l].style == items[l].kind)
                            {
                                File file = new File(items[l].path);
                                Bitmap bitmap = null;
                                // Decodes the photo again at 700 instead of the thumbnail size; if
                                // that fails, the picker stays open.
                                bitmap = SocialPhotoScreen.getInstance().scalePhoto(Uri.fromFile(file), 700);
                                if(bitmap == null)
                                    break;
                                DebugLog.logDebugCall(SocialPhotoScreen.logTag,"onTouchEvent(MotionEvent event) \u4ece\u624b\u673a\u9009\u62e9\u7684\u56fe\u7247\u7684\u4fe1\u606f",(new StringBuilder()).append("\u7167\u7247\u7684\u5bbd").append(bitmap.getWidth()).append("\u7167\u7247\u7684\u9ad8:").append(bitmap.getHeight()).toString());
                                SocialPhotoScreen.getInstance().placePhotoItem(bitmap);
                                picker.owner.screenState = 1;
                                picker.selfRef.close();
                            } else
                            if(items[l].style == items[l].variant)
                            {
                                // Stops the old loader and starts a new one before setPath, so
                                // slots built for the new path queue on the running loader rather
                                // than the stopped one.
                                picker.loader.running = false;
                                picker.loader = null;
                                picker.loader = new LoadQueue(picker);
                                picker.loaderThread = new Thread(picker.loader);
                                picker.loaderThread.start();
                                picker.setPath(true, items[l].path);
                            }
                        }
                        break;
                    }
                    l++;
                } while(true);
                selected = -1;
            }
        }
        return flag;
    }

    /**
     * Releases only textures of kind items through GL; the other entries are null or the owner's
     * shared defaultPic, which other slots still draw. The array is then dropped.
     */
    public void deleteTextures(GL10 gl)
    {
        for(int i = 0; textures != null && i < textures.length; i++)
            if(items != null && i < items.length && items[i] != null && items[i].style == items[i].kind)
            {
                if(textures[i] != null)
                    textures[i].release(gl);
                textures[i] = null;
                DebugLog.logVerbose(SocialPhotoScreen.logTag,"\u751f\u6210\u7684\u7eb9\u7406\u6e05\u9664");
            }

        textures = null;
    }

    @Override
    public void recycle()
    {
        // Same selection as deleteTextures, but hands the textures to the game view to release
        // instead of needing a GL handle.
        for(int i = 0; textures != null && i < textures.length; i++)
            if(items != null && i < items.length && items[i] != null && items[i].style == items[i].kind)
            {
                App.getInstance().getGameView().releaseTexture(textures[i]);
                textures[i] = null;
                DebugLog.logVerbose(SocialPhotoScreen.logTag,"\u751f\u6210\u7684\u7eb9\u7406\u6e05\u9664");
            }

        textures = null;
    }

    @Override
    public void close()
    {
    }

    /**
     * Parallel to textures and bitmaps, which are filled in the same order by loadImages.
     */
    private FileItemInfo items[];
    private Texture2D textures[];
    private Bitmap bitmaps[];
    /**
     * Index of the next item to load; it only grows.
     */
    int loadIndex;
    boolean notified;
    final FileBrowser picker;
    /**
     * Cell index under the current press, or -1 when none.
     */
    public int selected;
}
