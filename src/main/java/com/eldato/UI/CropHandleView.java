/*
 * A draggable corner handle of the photo crop view. It draws its arrow icon at its position,
 * pressed or normal. On touch it moves itself within the texture bounds, then rewrites the x and y
 * of its two neighbouring handles in cropView.handles so they line up with it and with the
 * opposite corner. When the crop is near its minimum size, the handle leaves the move to
 * cropView.adjustHandle instead.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.util.Tools;
import com.eldato.graphics.Texture2D;
import com.eldato.XianMo_OL.DebugLog;

class CropHandleView extends Widget {
    final PhotoCropView cropView;
    /**
     * Touch box of 60 by 60 centred on the handle; half of it also widens the crop-area test on
     * each side.
     */
    int touchHeight = 60;
    int touchWidth = 60;
    int handleSize = 20;
    float posX;
    float posY;
    /**
     * Position in cropView.handles; the neighbour arithmetic and pointOrder both assume four
     * handles, indices 0 to 3.
     */
    int index;
    /**
     * Value passed to drawPart per handle index; an index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException.
     */
    private int[] pointOrder = new int[] { 0, 5, 3, 6 };
    boolean pressed = false;

    public CropHandleView(PhotoCropView cropView, Context context, float posX, float posY, int index) {
        super(context);
        this.cropView = cropView;
        this.posX = posX;
        this.posY = posY;
        this.index = index;
        // The widget takes the touch box size, not the icon size.
        setSize(this.touchWidth, this.touchHeight);
    }

    private void drawPointIcon(GL10 gl, Texture2D icon, int iconType) {
        // An icon that is not yet loaded is logged and skipped.
        if (icon == null) {
            DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("点的图标为空").toString());
            return;
        }
        icon.drawPart(gl, 0, 0, icon.getWidth(), icon.getHeight(), pointOrder[iconType], (int) this.posX, (int) this.posY, 3, 255, 1.0d, 1.0d);
    }

    @Override
    public void draw(GL10 gl) {
        if (this.pressed) {
            drawPointIcon(gl, this.cropView.host.cropArrowPressed, this.index);
        } else {
            drawPointIcon(gl, this.cropView.host.cropArrow, this.index);
        }
    }

    @Override
    public boolean onTouchEvent2(MotionEvent event) {
        // First gate: the touch must lie in the crop rectangle grown by half a touch box on every
        // side; a touch outside it clears pressed and returns false.
        if (Tools.rectIntersects(this.cropView.textureX - (this.touchWidth / 2), this.cropView.textureY - (this.touchHeight / 2), this.cropView.cropWidth + this.touchWidth, this.cropView.cropHeight + this.touchHeight, (int) event.getX(), (int) event.getY(), 1, 1)) {
            // Second gate: the touch must fall in this handle's own box, e.g. posX 100 gives a
            // 60-wide box starting at x 70; otherwise the event is left for the other handles.
            if (Tools.rectIntersects((int) (this.posX - ((float) (this.touchWidth / 2))), (int) (this.posY - ((float) (this.touchHeight / 2))), this.touchWidth, this.touchHeight, (int) event.getX(), (int) event.getY(), 1, 1)) {
                // If the crop is within minPhotoSize plus 5 of its minimum width or height, the
                // handle is not moved and the crop view readjusts it. For example, with
                // minPhotoSize 100, top-left x 300 and top-right x 404 give 300 > 299.
                if (this.cropView.handleTopLeft.posX > (this.cropView.handleTopRight.posX - SocialPhotoScreen.minPhotoSize) - 5.0f || this.cropView.handleTopRight.posY > (this.cropView.handleBottomLeft.posY - SocialPhotoScreen.minPhotoSize) - 5.0f) {
                    this.cropView.adjustHandle(this.index);
                    return true;
                } else {
                    // ACTION_UP ends the drag but keeps the current position.
                    if (event.getAction() == 1) {
                        DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("event.getAction() == MotionEvent.ACTION_UP").toString());
                        this.pressed = false;
                    } else {
                        DebugLog.print(new StringBuilder(String.valueOf(SocialPhotoScreen.logTag)).append("event.getAction() != MotionEvent.ACTION_UP").toString());
                        // Follows the finger, clamped to the texture's left and right edges; the
                        // texture must be non-null here.
                        this.posX = (float) ((int) event.getX());
                        if (this.posX < ((float) this.cropView.textureX)) {
                            this.posX = (float) this.cropView.textureX;
                        }
                        if (this.posX > ((float) (this.cropView.textureX + this.cropView.texture.getWidth()))) {
                            this.posX = (float) (this.cropView.textureX + this.cropView.texture.getWidth());
                        }
                        this.posY = (float) ((int) event.getY());
                        if (this.posY < ((float) this.cropView.textureY)) {
                            this.posY = (float) this.cropView.textureY;
                        }
                        if (this.posY > ((float) (this.cropView.textureY + this.cropView.texture.getHeight()))) {
                            this.posY = (float) (this.cropView.textureY + this.cropView.texture.getHeight());
                        }
                        // Move the neighbouring corners so the four handles keep forming a rectangle.
                        int last = this.index - 1;
                        int head = this.index + 1;
                        int end = this.index + 2;
                        // Indices wrap cyclically: for index 0, last, head and end are 3, 1 and 2;
                        // for index 3 they are 2, 0 and 1.
                        if (last < 0) {
                            last = this.cropView.handles.length - 1;
                        }
                        if (head >= this.cropView.handles.length) {
                            head = 0;
                        }
                        if (end >= this.cropView.handles.length) {
                            end -= 4;
                        }
                        // The neighbour lying further right takes the larger of this x and the
                        // opposite corner's x, and the other takes the smaller, so the neighbours
                        // keep their left-right order. Example: last 200, head 40, opposite 200,
                        // drag to 60 leaves last at 200 and head at 60.
                        if (this.cropView.handles[last].posX > this.cropView.handles[head].posX) {
                            if (this.posX > this.cropView.handles[end].posX) {
                                this.cropView.handles[last].posX = this.posX;
                                this.cropView.handles[head].posX = this.cropView.handles[end].posX;
                            } else {
                                this.cropView.handles[last].posX = this.cropView.handles[end].posX;
                                this.cropView.handles[head].posX = this.posX;
                            }
                        } else if (this.posX > this.cropView.handles[end].posX) {
                            this.cropView.handles[last].posX = this.cropView.handles[end].posX;
                            this.cropView.handles[head].posX = this.posX;
                        } else {
                            this.cropView.handles[last].posX = this.posX;
                            this.cropView.handles[head].posX = this.cropView.handles[end].posX;
                        }
                        // Same rule on y: the neighbour lying lower keeps the larger value.
                        if (this.cropView.handles[last].posY > this.cropView.handles[head].posY) {
                            if (this.posY > this.cropView.handles[end].posY) {
                                this.cropView.handles[last].posY = this.posY;
                                this.cropView.handles[head].posY = this.cropView.handles[end].posY;
                            } else {
                                this.cropView.handles[last].posY = this.cropView.handles[end].posY;
                                this.cropView.handles[head].posY = this.posY;
                            }
                        } else if (this.posY > this.cropView.handles[end].posY) {
                            this.cropView.handles[last].posY = this.cropView.handles[end].posY;
                            this.cropView.handles[head].posY = this.posY;
                        } else {
                            this.cropView.handles[last].posY = this.posY;
                            this.cropView.handles[head].posY = this.cropView.handles[end].posY;
                        }
                        // Draw shows the pressed icon until a lift or a touch outside the crop
                        // area.
                        this.pressed = true;
                    }
                    return true;
                }
            }
        } else {
            this.pressed = false;
        }
        return false;
    }

    public float getPosX() {
        return this.posX;
    }

    public float getPosY() {
        return this.posY;
    }

    @Override
    public void recycle() {
    }

    @Override
    public void close() {
    }
}
