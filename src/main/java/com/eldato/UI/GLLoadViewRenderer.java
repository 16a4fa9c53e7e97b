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

  GLLoadViewRenderer(GLLoadView paramGLLoadView)
  {
    this.view = paramGLLoadView;
  }

  /**
   * Resets the projection each frame. 5889 and 5888 are GL_PROJECTION and GL_MODELVIEW, and the
   * top and bottom are swapped so y grows downward from the top-left corner.
   */
  public void drawScene(GL10 paramGL10)
  {
    paramGL10.glMatrixMode(5889);
    paramGL10.glLoadIdentity();

    GLU.gluOrtho2D(paramGL10, 0.0F, GlDrawer.getScreenWidth(), GlDrawer.getScreenHeight(), 0.0F);
    paramGL10.glMatrixMode(5888);
    paramGL10.glLoadIdentity();
  }

  @Override
  public void onDrawFrame(GL10 paramGL10)
  {
    drawScene(paramGL10);

    paramGL10.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    // 16640 is GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT.
    paramGL10.glClear(16640);

    // Scales game view coordinates up to screen pixels, so the clip and all drawing below use view
    // units.
    paramGL10.glScalef(GlDrawer.getScaleX(), GlDrawer.getScaleY(), 1.0F);
    GlDrawer.getInstance(paramGL10).setClip(paramGL10, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight());
    Texture2D.setSmooth(true);

    // Layers are drawn in the order 0, 2, 1, 4, 3, 5, and later ones cover earlier ones.
    // Reordering these blocks changes what sits on top.
    if (Tools.containsByte(this.view.drawTypes, 0)) {
      this.view.drawLoading(paramGL10);
    }
    if (Tools.containsByte(this.view.drawTypes, 2)) {
      this.view.drawDownloadProgress(paramGL10);
    }
    if (Tools.containsByte(this.view.drawTypes, 1)) {
      this.view.drawLoadCircle(paramGL10);
    }
    if (Tools.containsByte(this.view.drawTypes, 4)) {
      this.view.drawReloginDialog(paramGL10);
    }
    if (Tools.containsByte(this.view.drawTypes, 3)) {
      this.view.drawExitDialog(paramGL10);
    }
    if (Tools.containsByte(this.view.drawTypes, 5)) {
      this.view.drawAlertExitDialog(paramGL10);
    }

    // Drawn over every layer until resource stage 2. After that the flag is cleared and the view
    // is hidden once.
    if (this.view.nothingShown) {
      this.view.loadResources(paramGL10);
      if (this.view.resLoadStage == 2) {
        this.view.nothingShown = false;
        this.view.setViewVisible(false);
        DebugLog.logCall(GLLoadView.tag, "onDrawFrame", "隐藏什么都没有");
      }
    }
    GlDrawer.getInstance(paramGL10).restoreClip(paramGL10);
    paramGL10.glFlush();
  }

  @Override
  public void onSurfaceChanged(GL10 paramGL10, int paramInt1, int paramInt2)
  {
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "当前的屏幕宽=" + paramInt1 + ",高=" + paramInt2);
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "已设置的屏幕宽=" + GlDrawer.getScreenWidth() + ",高=" + GlDrawer.getScreenHeight());
    DebugLog.logDebugCall(GLLoadView.tag, "onSurfaceChanged", "已设置的游戏宽=" + GlDrawer.getViewWidth() + ",高=" + GlDrawer.getViewHeight());
    int i;
    int j;
    // The longer side is always treated as the width, so the screen size stays landscape even for
    // a portrait surface.
    if (paramInt1 < paramInt2) {
      i = paramInt1;
      j = paramInt2;
    } else {
      i = paramInt2;
      j = paramInt1;
    }
    // Scales are recomputed only when the size changes. Example: screen 1280x720 with view 800x480
    // gives 1.6 and 1.5.
    if ((j != GlDrawer.getScreenWidth()) || (i != GlDrawer.getScreenHeight())) {
      GlDrawer.setScreenSize(j, i);
      GlDrawer.setScaleX((float) GlDrawer.getScreenWidth() / GlDrawer.getViewWidth());
      GlDrawer.setScaleY((float) GlDrawer.getScreenHeight() / GlDrawer.getViewHeight());
    }
    // The viewport uses the raw surface size, not the sorted one.
    paramGL10.glViewport(0, 0, paramInt1, paramInt2);
    paramGL10.glMatrixMode(5889);
    paramGL10.glLoadIdentity();
    GLU.gluOrtho2D(paramGL10, 0.0F, paramInt1, paramInt2, 0.0F);
    paramGL10.glMatrixMode(5888);
    paramGL10.glLoadIdentity();
  }

  @Override
  public void onSurfaceCreated(GL10 paramGL10, EGLConfig paramEGLConfig) {
    DebugLog.logCall(GLLoadView.tag, "onSurfaceCreated", "onSurfaceCreated-------------------gl=" + paramGL10);
    paramGL10.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
    // 7424 is GL_FLAT.
    paramGL10.glShadeModel(7424);
  }
}
