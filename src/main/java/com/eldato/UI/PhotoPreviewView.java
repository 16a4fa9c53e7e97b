/*
 * A full-screen viewer for one photo, owned by a SocialPhotoScreen. The constructor builds an
 * RGB_565 texture from a copy of the bitmap and keeps the original bitmap for saving. Touches go
 * first to the save and back buttons while they show. After that, a short tap toggles the buttons,
 * presses over the photo drag it, and clampPosition settles it at the screen edges. The buttons
 * are created on the first draw, and their clicks come back to handle. Back and recycle free the
 * bitmap and queue PhotoDragTask to release the texture.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class PhotoPreviewView extends Widget implements ClickListener {
    /**
     * Package-visible so PhotoDragTask can release it and set it to null; it stays null when no
     * bitmap was given, so every draw and touch path checks it.
     */
    Texture2D photoSprite;
    private Bitmap photo;
    private String photoName;
    private Button2 saveButton;
    private Button2 backButton;
    /**
     * Center of the photo on screen; it starts at the screen center.
     */
    private int posX = GlDrawer.getScreenWidth() / 2;
    private int posY = GlDrawer.getScreenHeight() / 2;
    /**
     * Touch point where the current drag began; -1 means no drag is in progress.
     */
    private int downX3 = -1;
    private int downY3 = -1;
    /**
     * Photo center when the drag began; each move adds the finger's offset to it.
     */
    private int startX = -1;
    private int startY = -1;
    private boolean buttonsVisible;
    /**
     * How far the photo may pull away from an edge during a drag before clampPosition snaps it
     * back.
     */
    private int margin = 20;
    /**
     * Time of the last ACTION_DOWN, used to tell a tap from a longer press.
     */
    private long pressTime2 = 0;

    final SocialPhotoScreen owner;

    public PhotoPreviewView(SocialPhotoScreen owner, Context context, Bitmap bmp, String filename) {
        super(context);
        this.owner = owner;
        if (bmp != null) {
            // The texture gets a non-mutable RGB_565 copy, while the original bitmap is kept in
            // photo for the JPEG save.
            Bitmap bmp_temp = bmp.copy(Bitmap.Config.RGB_565, false);
            photoSprite = new Texture2D(bmp_temp);
            ResourcePool.addTexture(photoSprite, -SocialPhotoScreen.getGroupId());
            photo = bmp;
            photoName = filename;

            // Size is only set when a bitmap is given.
            setSize(GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight());
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        super.onTouchEvent2(event);
        // A button that consumes the event stops it here, so pressing a button neither toggles the
        // buttons nor moves the photo.
        if (buttonsVisible) {
            if (saveButton != null) {
                if (saveButton.onTouchEvent2(event)) {
                    return true;
                }
            }
            if (backButton != null) {
                if (backButton.onTouchEvent2(event)) {
                    return true;
                }
            }
        }
        // Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP.
        if (event.getAction() == 0) {
            pressTime2 = System.currentTimeMillis();
        }
        // a short tap toggles the buttons
        if (event.getAction() == 1
                && System.currentTimeMillis() - pressTime2 <= 500) {
            DebugLog
                    .print(SocialPhotoScreen.logTag
                            + "onClick(GLView view)onClick(GLView view)onClick(GLView view)onClick(GLView view)onClick(GLView view)");
            // A drag that ends within 500 ms also counts as a tap and toggles the buttons.
            if (buttonsVisible) {
                buttonsVisible = false;
            } else {
                buttonsVisible = true;
            }
        }

        if (photoSprite != null) {
            // Tests the touch point, as a 1x1 rect, against the photo's current bounds around
            // posX, posY.
            if (photoSprite != null
                    && Tools.rectIntersects(posX - photoSprite.getWidth() / 2, posY
                            - photoSprite.getHeight() / 2, photoSprite.getWidth(),
                            photoSprite.getHeight(), (int) event.getX(),
                            (int) event.getY(), 1, 1)) {
                handleDrag(event);
            } else {
                // A touch outside the photo settles its position and ends any drag, because
                // clampPosition resets downX3 and downY3.
                clampPosition();
            }
        }

        return true;
    }

    private boolean handleDrag(MotionEvent event) {
        if (photoSprite != null) {
            // These are the photo's edges as if it were centered; they only decide whether it
            // overhangs each screen side.
            int left = GlDrawer.getScreenWidth() / 2 - photoSprite.getWidth() / 2;
            int right = GlDrawer.getScreenWidth() / 2 + photoSprite.getWidth() / 2;
            int top = GlDrawer.getScreenHeight() / 2 - photoSprite.getHeight() / 2;
            int bottom = GlDrawer.getScreenHeight() / 2 + photoSprite.getHeight() / 2;

            short nX = (short) (int) event.getX();
            short nY = (short) (int) event.getY();
            // On down, the anchor for the drag is recorded; action 2 is ACTION_MOVE.
            if (event.getAction() == 0) {
                downX3 = nX;
                downY3 = nY;
                startX = posX;
                startY = posY;
            } else {
                if (event.getAction() == 2) {
                    // Moves count only after a down inside the photo; a reset value of -1, or a
                    // press at coordinate 0, leaves the photo unmoved.
                    if (downX3 > 0 && downY3 > 0) {
                        // Edges at the position from the previous event, which decide whether this
                        // move may still follow the finger.
                        int left_tmp = posX - photoSprite.getWidth() / 2;
                        int right_tmp = posX + photoSprite.getWidth() / 2;
                        int top_tmp = posY - photoSprite.getHeight() / 2;
                        int bottom_tmp = posY + photoSprite.getHeight() / 2;

                        // the photo only moves along an axis where it is larger than the screen
                        if (nX > downX3) {
                            if (left < 0) {
                                if (left_tmp < margin) {
                                    // Example with screen width 800, photo width 1000 and margin
                                    // 20: left is -100, so a rightward drag follows the finger
                                    // until left_tmp reaches 20 or more. The next move then pins
                                    // posX to 520.
                                    posX = (nX - downX3) + startX;

                                } else if (left_tmp >= margin) {
                                    posX = photoSprite.getWidth() / 2 + margin;

                                }
                            }
                        } else if (nX < downX3) {
                            if (right > GlDrawer.getScreenWidth()) {
                                if (right_tmp > GlDrawer.getScreenWidth() - margin) {
                                    posX = (nX - downX3) + startX;
                                } else if (right_tmp <= GlDrawer.getScreenWidth() - margin) {
                                    // Mirror of the left case: the right edge is pinned at margin
                                    // pixels inside the screen's right side.
                                    posX = GlDrawer.getScreenWidth() - photoSprite.getWidth() / 2 - margin;
                                }
                            }
                        }
                        // Vertical movement follows the same rules, using top, bottom and the
                        // screen height.
                        if (nY > downY3) {
                            if (top < 0) {
                                if (top_tmp < margin) {
                                    posY = (nY - downY3) + startY;
                                } else if (top_tmp >= margin) {
                                    posY = photoSprite.getHeight() / 2 + margin;
                                }
                            }
                        } else if (nY < downY3) {
                            if (bottom > GlDrawer.getScreenHeight()) {
                                if (bottom_tmp > GlDrawer.getScreenHeight() - margin) {
                                    posY = (nY - downY3) + startY;
                                } else if (bottom_tmp <= GlDrawer.getScreenHeight() - margin) {
                                    posY = GlDrawer.getScreenHeight() - margin - photoSprite.getHeight() / 2;
                                }
                            }
                        }
                    }
                } else if (event.getAction() == 1) {
                    // Releasing the finger settles the photo.
                    clampPosition();
                }
            }
        }
        return true;
    }

    // pulls the photo back so that no gap shows at the screen edges, and ends the drag
    private void clampPosition() {
        // Continuing the example, left is -100 and posX is 520, so left_tmp is 20, which is at
        // least 0. posX becomes 500, putting the photo's left edge back at x 0. Axes where the
        // photo fits on screen are never adjusted.
        int left = GlDrawer.getScreenWidth() / 2 - photoSprite.getWidth() / 2;
        int right = GlDrawer.getScreenWidth() / 2 + photoSprite.getWidth() / 2;
        int top = GlDrawer.getScreenHeight() / 2 - photoSprite.getHeight() / 2;
        int bottom = GlDrawer.getScreenHeight() / 2 + photoSprite.getHeight() / 2;

        int left_tmp = posX - photoSprite.getWidth() / 2;
        int right_tmp = posX + photoSprite.getWidth() / 2;
        int top_tmp = posY - photoSprite.getHeight() / 2;
        int bottom_tmp = posY + photoSprite.getHeight() / 2;

        if (bottom > GlDrawer.getScreenHeight() && bottom_tmp <= GlDrawer.getScreenHeight()) {
            posY = GlDrawer.getScreenHeight() - photoSprite.getHeight() / 2;

        }
        if (top < 0 && top_tmp >= 0) {
            posY = photoSprite.getHeight() / 2;
        }
        if (right > GlDrawer.getScreenWidth() && right_tmp <= GlDrawer.getScreenWidth()) {
            posX = GlDrawer.getScreenWidth() - photoSprite.getWidth() / 2;
        }
        if (left < 0 && left_tmp >= 0) {
            posX = photoSprite.getWidth() / 2;
        }
        // Clearing the anchor makes later moves ignored until a new down lands on the photo.
        downX3 = -1;
        downY3 = -1;
    }

    @Override
    public void draw(GL10 gl) {
        // Buttons are created on the first draw, so before that the touch handler sees them as
        // null.
        initButtons();
        GlDrawer.getInstance(gl).drawRect(gl, getX(), getY(), getWidth2(),
                getHeight2(),
                0xcc000000, true);
        if (photoSprite != null) {
            photoSprite.draw(gl, posX, posY, 3);
        }
        if (buttonsVisible) {
            // initButtons has already run this frame, so both buttons exist here. Back sits 10 px
            // left of the center and Save 10 px right of it, both 10 px above the bottom, and both
            // rows use backButton's height.
            int posX1 = GlDrawer.getScreenWidth() / 2 - 10 - backButton.getWidth2();
            int posY1 = GlDrawer.getScreenHeight() - backButton.getHeight2() - 10;
            backButton.setPosition(posX1, posY1);
            backButton.draw(gl);

            int posX2 = GlDrawer.getScreenWidth() / 2 + 10;
            int posY2 = GlDrawer.getScreenHeight() - backButton.getHeight2() - 10;
            saveButton.setPosition(posX2, posY2);
            saveButton.draw(gl);
        }
    }

    private void initButtons() {
        if (saveButton == null) {
            saveButton = new Button2(getContext());
            // The button backgrounds come from the owner, and this view is the listener, so clicks
            // arrive in handle.
            saveButton.setFocusBackground(owner.btnPressed);
            saveButton.setNormalBackground(owner.btnNormal);
            saveButton.setText("保存");
            saveButton.setClickListener(this);
        }
        if (backButton == null) {
            backButton = new Button2(getContext());
            backButton.setFocusBackground(owner.btnPressed);
            backButton.setNormalBackground(owner.btnNormal);
            backButton.setText("返回");
            backButton.setClickListener(this);
        }
    }

    @Override
    public void close() {

    }

    @Override
    public boolean handle(Widget view) {
        // Back frees the bitmap and queues the texture release, clears the owner's selection, and
        // sets the owner's photoViewer to null.
        if (view == backButton) {
            DebugLog.print(SocialPhotoScreen.logTag + "点击了glimageview_back！");
            recycle();
            owner.selectedPhotoItem.selected = false;
            owner.photoViewer = null;
            DebugLog.print(SocialPhotoScreen.logTag + "operatePhoto_select = null;operatePhoto_select = null;");
            return true;
        } else if (view == saveButton) {
            // A null or empty name stops the save before anything is compressed.
            if ("".equals(photoName) || photoName == null) {
                DialogUtil
                    .showMessage("提示",
                        "文件名为空！",
                        null);
            } else {
                if (photo != null) {
                    // Saves the original bitmap as JPEG at quality 80, under the owner's photo
                    // directory plus photoName.
                    byte[] data = Tools.compressJpeg(photo,
                            80);
                    DebugLog
                            .print(SocialPhotoScreen.logTag
                                    + "==str_max_saveOtherPhoto:"
                                    + owner.xianmoPhotoDir
                                    + "==str_photoName:"
                                    + photoName);
                    CommonUtils.saveToSdCard(owner.xianmoPhotoDir
                            + photoName, data);
                    DialogUtil
                            .showSized("提示",
                                    "成功存储在xianmophoto目录下",
                                    null, 8);
                } else {
                    // photo is null only after recycle, or when the view was built without a
                    // bitmap.
                    DialogUtil.showMessage("提示",
                            "您已保存过了！", null);
                }
            }
            // Saving clears the selection but leaves the viewer open, and returns false.
            owner.selectedPhotoItem.selected = false;
            return false;
        }
        return false;
    }

    @Override
    public void recycle() {
        if (photo != null) {
            // Bitmap.recycle frees the pixel memory; nulling the field makes a later save report
            // that it was already saved.
            photo.recycle();
            photo = null;
        }
        if (photoSprite != null) {
            // The texture is not released here: the queued task releases it and sets photoSprite
            // to null, so draws may still use it until the task runs.
            App.getInstance().getGameView().queueRunnable(new PhotoDragTask(this));
        }
    }
}
