/*
 * Holds the data for one system notice: id, title, content, start and end times, and a read flag.
 * printInfo logs every field except content, and size reports the id as the Sized value.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.util.Sized;

class SystemNotice
  implements Sized
{
  public String content;
  public long endTime;
  public int id;
  public boolean read;
  public long startTime;
  public String title;
  final LoginScreen loginScreen;

  SystemNotice(LoginScreen loginScreen)
  {
    this.loginScreen = loginScreen;
  }

  public void printInfo()
  {
    DebugLog.logCall(LoginScreen.logTag, "SysNotice", new StringBuilder(String.valueOf(this.id)).append(",title=").append(this.title).append(",isRead=").append(this.read).append("").append(CommonUtils.formatDateTime(this.startTime)).append("").append(CommonUtils.formatDateTime(this.endTime)).toString());
  }

  @Override
  public int size()
  {
    // Returns the id, not a length.
    return this.id;
  }
}
