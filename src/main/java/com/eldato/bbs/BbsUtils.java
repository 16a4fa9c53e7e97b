package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

public class BbsUtils
{
  /**
   * Activities registered by addActivity, so finishAllActivities can close them together. Nothing
   * in this class removes entries.
   */
  public static ArrayList activityStack = new ArrayList();

  /**
   * Screen width in pixels divided by paramFloat. For example, 720 px with 480 gives 1.5.
   */
  public static float screenWidthRatio(Context paramContext, float paramFloat)
  {
    DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
    return localDisplayMetrics.widthPixels / paramFloat;
  }

  /**
   * Adds up the lengths of all files below the directory, recursing into subdirectories. Directory
   * entries themselves add nothing.
   */
  public static long getDirSize(File paramFile)
  {
    long l = 0L;
    File[] arrayOfFile = paramFile.listFiles();
    if (arrayOfFile == null)
      return l;
    for (int i = 0; ; i++)
    {
      if (i >= arrayOfFile.length)
        return l;
      if (arrayOfFile[i].isDirectory())
        l += getDirSize(arrayOfFile[i]);
      else
        l += arrayOfFile[i].length();
    }
  }

  /**
   * Formats epoch milliseconds in the device's default time zone. For example, 0 gives "1970-01-01
   * 00:00:00" under UTC.
   */
  public static String formatTime(long paramLong)
  {
    Date localDate = new Date(paramLong);
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return localSimpleDateFormat.format(localDate);
  }

  /**
   * Finishes every registered activity in the order they were added. The list itself is not
   * cleared.
   */
  public static void finishAllActivities()
  {
    Iterator localIterator = activityStack.iterator();
    while (true)
    {
      if (!localIterator.hasNext())
        return;
      ((Activity)localIterator.next()).finish();
    }
  }

  public static void addActivity(Activity paramActivity)
  {
    // Adding the same activity twice keeps a single entry.
    if (!activityStack.contains(paramActivity))
      activityStack.add(paramActivity);
  }

  public static void showExitDialog(Context paramContext)
  {
    AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
    localBuilder.setMessage("是否返回游戏？");
    localBuilder.setPositiveButton("确认", new ExitGameListener());
    localBuilder.setNegativeButton("取消", new CloseDialogListener());
    localBuilder.create().show();
  }

  /**
   * True shows the confirm dialog first. False finishes all registered activities immediately.
   */
  public static void showExitDialogOrFinish(Context paramContext, Boolean paramBoolean)
  {
    if (paramBoolean.booleanValue())
    {
      AlertDialog.Builder localBuilder = new AlertDialog.Builder(paramContext);
      localBuilder.setMessage("是否返回游戏？");
      localBuilder.setPositiveButton("确认", new ExitGameOkListener());
      localBuilder.setNegativeButton("取消", new CloseDialogOkListener());
      localBuilder.create().show();
      return;
    }
    finishAllActivities();
  }

  public static void setLinkStyle(TextView paramTextView, boolean paramBoolean)
  {
    if (paramTextView != null)
    {
      paramTextView.getPaint().setAntiAlias(true);
      if (paramBoolean)
      {
        paramTextView.getPaint().setUnderlineText(true);
        // -16776961 is 0xFF0000FF, opaque blue. The black used below, -16777216, is 0xFF000000.
        paramTextView.setTextColor(-16776961);
      }
      else
      {
        paramTextView.getPaint().setUnderlineText(false);
        paramTextView.setTextColor(-16777216);
      }
      paramTextView.invalidate();
    }
  }

  /**
   * The bounds are left, top, right and bottom, compared inclusively. x is compared in screen
   * pixels, and y is compared after subtracting the status bar height.
   */
  public static boolean isTouchInRect(Context paramContext, MotionEvent paramMotionEvent, float paramFloat1, float paramFloat2, float paramFloat3, float paramFloat4)
  {
    // raw y is shifted by the status bar so it matches window coordinates
    float f = paramMotionEvent.getRawY() - getStatusBarHeight(paramContext);
    return (paramMotionEvent != null) && (paramMotionEvent.getRawX() >= paramFloat1) && (paramMotionEvent.getRawX() <= paramFloat3) && (f >= paramFloat2) && (f <= paramFloat4);
  }

  /**
   * Compares the event's view-local coordinates against the view's size, with edges inclusive. A
   * null view gives false.
   */
  public static boolean isTouchInView(MotionEvent paramMotionEvent, View paramView)
  {
    boolean bool = false;
    if ((paramView != null) && (paramView != null))
    {
      float f1 = paramView.getWidth();
      float f2 = paramView.getHeight();
      if ((paramMotionEvent.getX() >= 0.0F) && (paramMotionEvent.getX() <= f1) && (paramMotionEvent.getY() >= 0.0F) && (paramMotionEvent.getY() <= f2))
        bool = true;
    }
    return bool;
  }

  /**
   * A trailing separator is added before the lookup. Files and subdirectories are removed
   * depth-first, and the directory is deleted only if every child was deleted. A missing path or a
   * plain file gives false.
   */
  public static boolean deleteDirectory(String paramString)
  {
    boolean bool = false;
    if (!paramString.endsWith(File.separator))
      paramString = paramString + File.separator;
    File localFile = new File(paramString);
    if ((localFile.exists()) && (localFile.isDirectory()))
    {
      File[] arrayOfFile = localFile.listFiles();
      if (arrayOfFile == null)
        return bool;
      boolean k = true;
      for (int j = 0; j < arrayOfFile.length; j++)
      {
        if (arrayOfFile[j].isFile())
        {
          k = deleteFile(arrayOfFile[j].getAbsolutePath());
          if (!k)
            break;
        }
        else
        {
          k = deleteDirectory(arrayOfFile[j].getAbsolutePath());
          if (!k)
            break;
        }
      }
      if ((k) && (localFile.delete()))
        bool = true;
      return bool;
    }
    return bool;
  }

  public static int getStatusBarHeight(Context paramContext)
  {
    int i = 0;
    try
    {
      // the status bar height is only exposed through the internal dimen resources
      Class localClass = Class.forName("com.android.internal.R$dimen");
      Object localObject = localClass.newInstance();
      // The field value is the resource id that getDimensionPixelSize resolves for the current
      // display. If the lookup fails, the method returns 0.
      int j = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
      i = paramContext.getResources().getDimensionPixelSize(j);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return i;
  }

  /**
   * Returns false for a missing path or a directory.
   */
  public static boolean deleteFile(String paramString)
  {
    boolean bool = false;
    File localFile = new File(paramString);
    if ((localFile.isFile()) && (localFile.exists()))
    {
      bool = localFile.delete();
    }
    return bool;
  }
}
