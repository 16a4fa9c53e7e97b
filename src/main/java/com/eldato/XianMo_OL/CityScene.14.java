package com.eldato.XianMo_OL;

import com.eldato.UI.FieldBossPanel;
import com.eldato.graphics.SpriteAnimation;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CityScene
{
  static final String logTag = CityScene.class.getSimpleName() + " ";
  public static int[] scrollOffsets = new int[2];
  public int state;
  long sitStartTime;
  boolean busyFlag;
  private boolean bossMode;
  private boolean copyClosing;
  private String[] copyNames;
  private long infoDuration;
  private EmptyNotifier notifier;
  public int battleOverCode;
  SpriteAnimation animation;
  boolean bigMapMode;
  byte appearDirection;
  short appearX;
  short appearY;
  int appearStep;
  boolean autoMove2 = true;

  // Starts sitting after the hero has stayed idle long enough, and stops it once the hero moves.
  public void checkAutoSit()
  {
    // Each nested check below skips the whole pass: no hero yet, busyFlag with one of these
    // battleOverCode values, isBusy(), or copyClosing.
    if (GameData.getInstance() != null)
      if ((GameData.getInstance().heroes != null) && (GameData.getInstance().heroes[GameData.heroIndex] != null))
        if ((busyFlag) && ((battleOverCode == -1) || (battleOverCode == -2) || (battleOverCode == -3) || (battleOverCode == 38)))
        {
        }
        else if (isBusy()) {
        } else if (!copyClosing)
          if (GameData.getInstance().heroes[GameData.heroIndex].moving)
          {
            // Moving clears the idle timer, so the sitDelay count restarts from the next idle
            // pass.
            sitStartTime = 0L;
            if (GameData.getInstance().sitState == 1)
            {
              sendStopSit();
              // sitState leaves 1 here, so the stop request goes out once rather than on every
              // moving pass.
              GameData.getInstance().sitState = -3;
            }
          } else if (GameData.getInstance().sitState == 0)
          {
            // A sitStartTime of 0 means no idle period is being timed; the first idle pass only
            // records the start time.
            if (sitStartTime == 0L)
            {
              sitStartTime = System.currentTimeMillis();
            }
            else if (System.currentTimeMillis() - getInstance().sitStartTime >= getInstance().sitDelay)
            {
              getInstance().sendStartSit();
              // sitState leaves 0, so later idle passes do not send the start request again.
              GameData.getInstance().sitState = -2;
            }
          }
  }

  public EmptyNotifier getHelper()
  {
    // Created on first use, then the same instance is returned each time.
    if (notifier == null)
      notifier = new EmptyNotifier(this);
    return notifier;
  }

  public void sendFieldBossStarQuery()
  {
    try
    {
      // requestPending is raised before the request is sent, and only if the panel exists.
      if (FieldBossPanel.getInstance() != null)
        FieldBossPanel.getInstance().requestPending = true;
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      // Body is the opcode, matching the id given to NetManager.send, then the session key.
      dis.writeShort(2807);
      // writeUTF throws NullPointerException on null, so a missing session key goes out as an
      // empty string.
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      Logger.logCall(logTag, "sendFieldBossGetStar2", "发送获取指定编号延时野外BOSS的星级信息");
      NetManager.send(2807, bis.toByteArray(), new HttpResultListener(this), "发送获取指定编号延时野外BOSS的星级信息", true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendResetData()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(327);

      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      Logger.logCall(logTag, "sendResetData", "发送到第二天数据重置");
      NetManager.send(327, bis.toByteArray(), new HttpResultListener(this), "发送到第二天数据重置", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendJjcAwardTimeQuery()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(907);
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      Logger.logCall(logTag, "sendGetJjcAwardTime", "发送获取竞技场奖励发放时间");
      NetManager.send(907, bis.toByteArray(), new HttpResultListener(this), "发送获取竞技场奖励发放时间", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendStartSit()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(333);
      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");

      Logger.logCall(logTag, "sendStartSit", "发送开始打坐");
      NetManager.send(333, bis.toByteArray(), new HttpResultListener(this), "发送开始打坐", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void sendAddPower5Min()
  {
    try
    {
      ByteArrayOutputStream bis = new ByteArrayOutputStream();
      DataOutputStream dis = new DataOutputStream(bis);
      dis.writeShort(354);

      dis.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
      Logger.logCall(logTag, "sendAddPower5Min", "发送5分钟加体力");
      NetManager.send(354, bis.toByteArray(), new HttpResultListener(this), "发送5分钟加体力", false, true);
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
