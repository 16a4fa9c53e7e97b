/*
 * Renders the GL loading view each frame. It resets a 2D projection in screen pixels, clears to
 * transparent black, scales from the game's design size to the screen, and then draws each overlay
 * whose type byte appears in the view's drawTypes. While nothing is shown it also drives resource
 * loading every frame, and it hides the view once loading reaches stage 2. onSurfaceChanged stores
 * the screen size in landscape order and recomputes the scale factors that onDrawFrame applies.
 */
package com.eldato.UI;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

class GLLoadViewRenderer
  implements GLSurfaceView.Renderer
{
  final GLLoadView view;

  GLLoadViewRenderer(GLLoadView view)
  {
    this.view = view;
  }

  public void drawScene(GL10 gl)
  {
    // 5889 is GL_PROJECTION. Passing the height as bottom and 0 as top puts the origin at the
    // top-left, with y growing downward.
    gl.glMatrixMode(5889);
    gl.glLoadIdentity();

    GLU.gluOrtho2D(gl, 0.0F, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 0.0F);
    gl.glMatrixMode(5888);
    gl.glLoadIdentity();
  }

  @Override
  public void onDrawFrame(GL10 gl)
  {
    drawScene(gl);

    gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    gl.glClear(16640);

    // Maps design coordinates to screen pixels with the factors set in onSurfaceChanged; for
    // example, a view width of 800 on a 1600-pixel screen gives scaleX 2.
    gl.glScalef(GlDrawer.getScaleX(), GlDrawer.getScaleY(), 1.0F);
    GlDrawer.getInstance(gl).setClip(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
    Texture2D.setSmooth(true);

    // The order of these checks is the paint order, so the exit dialogs drawn last appear over the
    // loading and progress layers.
    if (Tools.containsByte(this.view.drawTypes, 0)) {
      this.view.drawLoading(gl);
    }
    if (Tools.containsByte(this.view.drawTypes, 2)) {
      this.view.drawDownloadProgress(gl);
    }
    if (Tools.containsByte(this.view.drawTypes, 1)) {
      this.view.drawLoadCircle(gl);
    }
    if (Tools.containsByte(this.view.drawTypes, 4)) {
      this.view.drawReloginDialog(gl);
    }
    if (Tools.containsByte(this.view.drawTypes, 3)) {
      this.view.drawExitDialog(gl);
    }
    if (Tools.containsByte(this.view.drawTypes, 5)) {
      this.view.drawAlertExitDialog(gl);
    }

    if (this.view.nothingShown) {
      this.view.loadResources(gl);
      if (this.view.resLoadStage == 2) {
        this.view.nothingShown = false;
        this.view.setViewVisible(false);
        DebugLog.logCall(GLLoadView.tag, "onDrawFrame", "隐藏什么都没有");
      }
    }
    GlDrawer.getInstance(gl).restoreClip(gl);
    gl.glFlush();
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "当前的屏幕宽=" + width + ",高=" + height);
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "已设置的屏幕宽=" + GlDrawer.getScreenWidth() + ",高=" + GlDrawer.getScreenHeight());
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "已设置的游戏宽=" + GlDrawer.getViewWidth() + ",高=" + GlDrawer.getViewHeight());
    int i;
    int j;
    // The longer side always becomes the width, so GlDrawer keeps landscape dimensions whatever
    // the surface orientation; for example, 720x1280 is stored as 1280x720.
    if (width < height) {
      i = width;
      j = height;
    } else {
      i = height;
      j = width;
    }
    if ((j != GlDrawer.getScreenWidth()) || (i != GlDrawer.getScreenHeight())) {
      GlDrawer.setScreenSize(j, i);
      GlDrawer.setScaleX((float) GlDrawer.getScreenWidth() / GlDrawer.getViewWidth());
      GlDrawer.setScaleY((float) GlDrawer.getScreenHeight() / GlDrawer.getViewHeight());
    }
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(5889);
    gl.glLoadIdentity();
    GLU.gluOrtho2D(gl, 0.0F, width, height, 0.0F);
    gl.glMatrixMode(5888);
    gl.glLoadIdentity();
  }

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    DebugLog.logCall(GLLoadView.tag, "onSurfaceCreated", "onSurfaceCreated-------------------gl=" + gl);
    gl.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    gl.glShadeModel(7424);
  }
}
