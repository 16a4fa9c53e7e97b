/*
 * Static helpers for the forum screens: screen sizing and touch hit tests, recursive directory
 * size and deletion, time formatting, link styling of text, and a shared list of open activities.
 * Activities register through addActivity. finishAllActivities finishes each registered one; it is
 * called directly or by the confirm listeners of the two exit dialogs.
 */
package com.eldato.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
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
   * Static and shared by all callers. It holds each Activity passed to addActivity once, and
   * finishAllActivities walks it without removing entries.
   */
  public static ArrayList activityStack = new ArrayList();

  /**
   * Screen width in pixels divided by baseWidth. For example, 720 px with 480 gives 1.5.
   */
  public static float screenWidthRatio(Context context, float baseWidth)
  {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.widthPixels / baseWidth;
  }

  /**
   * Sums file lengths in bytes below dir, recursing into subdirectories. A null from listFiles, as
   * for a non-directory or unreadable path, counts as 0.
   */
  public static long getDirSize(File dir)
  {
    long size = 0L;
    File[] files = dir.listFiles();
    if (files == null)
      return size;
    for (int i = 0; ; i++)
    {
      if (i >= files.length)
        return size;
      if (files[i].isDirectory())
        size += getDirSize(files[i]);
      else
        size += files[i].length();
    }
  }

  /**
   * Treats millis as epoch milliseconds and formats them in the device's default time zone with a
   * 24-hour clock, building a new formatter per call.
   */
  public static String formatTime(long millis)
  {
    Date date = new Date(millis);
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return format.format(date);
  }

  public static void finishAllActivities()
  {
    Iterator iterator = activityStack.iterator();
    while (true)
    {
      if (!iterator.hasNext())
        return;
      ((Activity)iterator.next()).finish();
    }
  }

  /**
   * The contains check (by equals) skips an activity already registered, so finishAllActivities
   * calls finish once per activity.
   */
  public static void addActivity(Activity activity)
  {
    if (!activityStack.contains(activity))
      activityStack.add(activity);
  }

  /**
   * Confirm finishes every registered activity through ExitGameListener; cancel only closes the
   * dialog.
   */
  public static void showExitDialog(Context context)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setMessage("是否返回游戏？");
    builder.setPositiveButton("确认", new ExitGameListener());
    builder.setNegativeButton("取消", new CloseDialogListener());
    builder.create().show();
  }

  /**
   * When confirm is true, the same question is shown; when false, all registered activities finish
   * at once. confirm must not be null, since it is unboxed.
   */
  public static void showExitDialogOrFinish(Context context, Boolean confirm)
  {
    if (confirm.booleanValue())
    {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage("是否返回游戏？");
      builder.setPositiveButton("确认", new ExitGameOkListener());
      builder.setNegativeButton("取消", new CloseDialogOkListener());
      builder.create().show();
      return;
    }
    finishAllActivities();
  }

  /**
   * Null views are ignored. asLink gives underlined blue text, otherwise plain black, and
   * invalidate redraws with the new paint flags.
   */
  public static void setLinkStyle(TextView textView, boolean asLink)
  {
    if (textView != null)
    {
      textView.getPaint().setAntiAlias(true);
      if (asLink)
      {
        textView.getPaint().setUnderlineText(true);
        textView.setTextColor(Color.BLUE);
      }
      else
      {
        textView.getPaint().setUnderlineText(false);
        textView.setTextColor(Color.BLACK);
      }
      textView.invalidate();
    }
  }

  /**
   * Bounds are inclusive and in screen coordinates, with y moved up by the status bar height. For
   * example, with a 50 px bar a raw y of 150 is tested as 100.
   */
  public static boolean isTouchInRect(Context context, MotionEvent event, float left, float top, float right, float bottom)
  {
    // raw y is shifted by the status bar so it matches window coordinates
    float y = event.getRawY() - getStatusBarHeight(context);
    return (event != null) && (event.getRawX() >= left) && (event.getRawX() <= right) && (y >= top) && (y <= bottom);
  }

  /**
   * Uses the event's view-relative coordinates, so the event must be one delivered to this view.
   * Edges count as inside, and a null view gives false.
   */
  public static boolean isTouchInView(MotionEvent event, View view)
  {
    boolean inside = false;
    if ((view != null) && (view != null))
    {
      float width = view.getWidth();
      float height = view.getHeight();
      if ((event.getX() >= 0.0F) && (event.getX() <= width) && (event.getY() >= 0.0F) && (event.getY() <= height))
        inside = true;
    }
    return inside;
  }

  /**
   * Deletes depth first and stops at the first child that fails, leaving the rest. It returns true
   * only if every child and then dir itself were removed. A missing path or plain file gives
   * false.
   */
  public static boolean deleteDirectory(String path)
  {
    boolean result = false;
    if (!path.endsWith(File.separator))
      path = path + File.separator;
    File dir = new File(path);
    if ((dir.exists()) && (dir.isDirectory()))
    {
      File[] files = dir.listFiles();
      if (files == null)
        return result;
      boolean deleted = true;
      for (int j = 0; j < files.length; j++)
      {
        if (files[j].isFile())
        {
          deleted = deleteFile(files[j].getAbsolutePath());
          if (!deleted)
            break;
        }
        else
        {
          deleted = deleteDirectory(files[j].getAbsolutePath());
          if (!deleted)
            break;
        }
      }
      if ((deleted) && (dir.delete()))
        result = true;
      return result;
    }
    return result;
  }

  /**
   * Any failure in the reflective lookup is printed and yields 0.
   */
  public static int getStatusBarHeight(Context context)
  {
    int height = 0;
    try
    {
      // the status bar height is only exposed through the internal dimen resources
      Class dimenClass = Class.forName("com.android.internal.R$dimen");
      Object dimen = dimenClass.newInstance();
      int resId = Integer.parseInt(dimenClass.getField("status_bar_height").get(dimen).toString());
      height = context.getResources().getDimensionPixelSize(resId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return height;
  }

  /**
   * Only an existing regular file is deleted; a directory or missing path returns false.
   */
  public static boolean deleteFile(String path)
  {
    boolean deleted = false;
    File file = new File(path);
    if ((file.isFile()) && (file.exists()))
    {
      deleted = file.delete();
    }
    return deleted;
  }
}
