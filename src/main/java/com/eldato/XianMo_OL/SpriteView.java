/*
 * Widget that shows either a static texture or a frame animation, chosen by the path's extension
 * at construction, and draws it only through the positioned draw method.
 */
package com.eldato.XianMo_OL;

import android.content.Context;

import com.eldato.UI.Widget;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

/**
 * 带图片的view
 */
public class SpriteView extends Widget {
    int type;
    String path;
    boolean loop;
    public Texture2D image;
    public SpriteAnimation animation;
    int typeImage = 1;
    int typeAnim = 2;

    public SpriteView(Context context, String path, int unid, boolean loop) {
        super(context);
        // Type stays -1 for a null, empty or unrecognised path, and the positioned draw then
        // renders nothing.
        type = -1;
        this.path = path;
        this.loop = loop;

        if (path == null || path.equals("")) {
        } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
            type = typeImage;
            image = ResourcePool.getTexture(path, unid, loop);
        } else if (path.endsWith(".av")) {
            type = typeAnim;
            animation = CommonUtils.loadAnimation(animation, path, unid, true, loop);
        }
    }

    @Override
    public void draw(GL10 gl) {

    }

    public void draw(GL10 gl, int x, int y, int frames, int anchor) {
        if (type == typeImage && image != null) {
            image.draw(gl, x, y, anchor);
        } else if (type == typeAnim && animation != null) {
            // Zero frames skips the animation entirely, which also avoids a modulo by zero below.
            if (frames == 0) {
            } // do nothing.
            else {
                animation.setPosition(x, y);
                // Advances one frame only when the shared frame counter is a multiple of frames,
                // e.g. frames 3 steps on counts 0, 3 and 6.
                if (CityScene.frameCounter % frames == 0) {
                    animation.advance(true);
                }
                animation.draw(gl);
            }
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public void close() {
    }
}
