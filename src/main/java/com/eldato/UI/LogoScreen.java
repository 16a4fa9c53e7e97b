/*
 * Plays a sequence of start-up logos, advancing by one step each time draw is called. The
 * constructor copies logo/logo.txt out of the assets and reads from it the logo file names, a
 * display time per logo and an optional background colour per logo. Each draw fills the screen
 * with the current colour, loads the current logo once as an animation or a texture, copies any
 * missing files from the assets, draws the logo and lets advance count its display time. After the
 * last logo's time runs out, a LogoFinishTask is posted to the game view once.
 */
package com.eldato.UI;

import android.graphics.Paint;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public final class LogoScreen
{
  private static final String TAG = LogoScreen.class.getSimpleName() + " ";
  private SpriteAnimation animation;
  private short[] logoTimes;
  private int[] bgColors;
  private Paint paint;
  private byte index;
  private long startTime;
  private Texture2D image;
  private boolean[] shown;
  String[] logoFiles;
  private boolean timing;
  private boolean finishPosted;

  public LogoScreen()
  {
    CommonUtils.copyAssetFile(App.getInstance().getAppContext(), "logo/logo.txt", Tools.getBasePath() + "logo/logo.txt", true);
    if (this.logoFiles == null)
    {
      String tmpString = Tools.readTextResource("/logo/logo.txt");
      if (CommonUtils.isNullOrEmpty(tmpString))
        return;
      this.logoFiles = Tools.getStringArray(tmpString, "logo");
      this.logoTimes = Tools.getShortArray(tmpString, "logoTime");
      this.bgColors = Tools.getIntArray(tmpString, "logoBgColor");
    }
    DebugLog.logStrings(TAG, "Logo", this.logoFiles, "logos");
    DebugLog.logShorts(TAG, "Logo", this.logoTimes, "logoTime");
    DebugLog.logInts(TAG, "Logo", this.bgColors, "logoBgColor");
    if (this.logoFiles != null)
    {
      this.paint = Tools.createPaint(Paint.Style.FILL, GameData.fontSize);
      this.paint.setFakeBoldText(true);
      // There is one flag per logo, so each logo's files are loaded only on its first frame.
      this.shown = new boolean[this.logoFiles.length];
    }
  }

  // moves to the next logo once the current one has been shown long enough
  private void advance()
  {
    // This is a two-step timer: the first call only starts the clock, and later calls compare the
    // elapsed milliseconds with logoTimes[index]. With times {2000, 3000}, index moves to 1 after
    // just over 2 s, the clock restarts on the next call, and the finish task is posted about 3 s
    // after that.
    if (!this.timing)
    {
      this.startTime = System.currentTimeMillis();
      this.timing = true;
    }
    else if (System.currentTimeMillis() - this.startTime > this.logoTimes[this.index])
    {
      if (this.index < this.logoFiles.length - 1)
      {
        this.index = ((byte)(1 + this.index));
        // Clearing timing makes the next call restart the clock for the new logo.
        this.timing = false;
      }
      else if (!this.finishPosted)
      {
        // draw keeps calling advance while the last logo stays on screen, so this flag stops the
        // finish task from being posted again.
        this.finishPosted = true;
        App.getInstance().getGameView().post(new LogoFinishTask(this));
      }
    }
  }

  public void draw(GL10 gl)
  {
    // bgColors and logoTimes are read at index, so when present they need an entry for every logo.
    // Without colours, a fixed fallback colour is used.
    int i = this.bgColors != null ? this.bgColors[this.index] : -16777216;
    GlDrawer.getInstance(gl).drawRect(gl, 0, 0, GlDrawer.getViewWidth(), GlDrawer.getViewHeight(), i, true);
    if (!this.shown[this.index])
    {
      if (this.logoFiles[this.index].toLowerCase().endsWith(""))
      {
        this.animation = new SpriteAnimation();
        this.animation.loadData(this.logoFiles[this.index], 1);
        this.animation.setPosition(GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2);
        String tmpName = this.logoFiles[this.index];
        DebugLog.logCall(TAG, "paint", "fileName=" + tmpName);
        // Asset paths are relative, so a leading slash is dropped before checking for and copying
        // the file.
        if (tmpName.startsWith("/"))
          tmpName = tmpName.substring(1, tmpName.length());
        if (!Tools.fileExists(tmpName))
          CommonUtils.copyAssetFile(App.getInstance().getAppContext(), tmpName, Tools.getBasePath() + tmpName, true);
        // A second sprite is loaded from the slash-free name only to read the names of the part
        // files it uses.
        SpriteAnimation sprite = new SpriteAnimation();
        sprite.loadData(tmpName, 1);
        String[] partNames = sprite.data.getPartNames();
        DebugLog.logStrings(TAG, "Logo", partNames, "strings");
        // copy the files the animation refers to
        for (int j = 0; (partNames != null) && (j < partNames.length); j = (byte)(j + 1))
        {
          // Part files are looked for under logo/ and copied from the assets when missing.
          String partPath = "logo/" + partNames[j];
          if (!Tools.fileExists(partPath))
            CommonUtils.copyAssetFile(App.getInstance().getAppContext(), partPath, Tools.getBasePath() + partPath, true);
        }
      }
      else if ((this.logoFiles[this.index].toLowerCase().endsWith("")) || (this.logoFiles[this.index].toLowerCase().endsWith(".png")) || (this.logoFiles[this.index].toLowerCase().endsWith(".jpg")) || (this.logoFiles[this.index].toLowerCase().endsWith("")))
      {
        this.image = ResourcePool.getTexture(this.logoFiles[this.index], 1);
        this.startTime = System.currentTimeMillis();
        String fileName = this.logoFiles[this.index];
        DebugLog.logCall(TAG, "paint", "fileName=" + fileName);
        if (fileName.startsWith("/"))
          fileName = fileName.substring(1, fileName.length());
        if (!Tools.fileExists(fileName))
          CommonUtils.copyAssetFile(App.getInstance().getAppContext(), fileName, Tools.getBasePath() + fileName, true);
      }
      this.shown[this.index] = true;
    }
    if ((!this.logoFiles[this.index].toLowerCase().endsWith("")) && (!this.logoFiles[this.index].toLowerCase().endsWith(".png")) && (!this.logoFiles[this.index].toLowerCase().endsWith(".jpg")) && (!this.logoFiles[this.index].toLowerCase().endsWith("")))
    {
      if (this.logoFiles[this.index].toLowerCase().endsWith("") && this.animation != null)
      {
        this.animation.draw(gl);
        // The animation steps one frame every third render frame until the last frame of sequence
        // 0. Only then does advance start timing, so the display time counts from the final frame.
        if (this.animation.getFrame() < -1 + this.animation.getFrameCount(0))
        {
          if (CityScene.frameCounter % 3 == 0)
            this.animation.advance(false);
        }
        else
        {
          advance();
        }
      }
    }
    else
    {
      if (this.image != null)
        this.image.draw(gl, GlDrawer.getViewWidth() / 2, GlDrawer.getViewHeight() / 2, 3);
      // advance runs on every frame here, even when no texture was loaded.
      advance();
    }
  }
}
