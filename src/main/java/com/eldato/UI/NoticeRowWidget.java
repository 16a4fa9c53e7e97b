/*
 * One row of the notice list, sized to the noticeBgA image. It draws the selected-row background
 * when it is loginScreen.selectedNotice, then a read or unread icon, the title and the formatted
 * start date. Releasing a touch inside the row selects it, marks its notice read and saves the
 * notices.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.util.Tools;

import javax.microedition.khronos.opengles.GL10;

class NoticeRowWidget extends Widget
{
  final LoginScreen loginScreen;
  SystemNotice notice;

  public NoticeRowWidget(LoginScreen loginScreen, Context context, SystemNotice notice)
  {
    super(context);
    this.loginScreen = loginScreen;
    this.notice = notice;
    // noticeBgA must already be loaded, because the size is read from it once, here.
    setSize(loginScreen.noticeBgA.getWidth(), loginScreen.noticeBgA.getHeight());
  }

  @Override
  public void close()
  {
  }

  @Override
  public void draw(GL10 gl)
  {
    int i = getX();
    int j = getY();
    int k = getWidth2();
    int m = getHeight2();
    if (this.loginScreen.selectedNotice != this)
      this.loginScreen.noticeBgA.draw(gl, i, j, 20);
    else
      this.loginScreen.noticeBgB.draw(gl, i, j, 20);
    int n = i + 7;
    if (this.notice != null)
    {
      if (!this.notice.read)
        this.loginScreen.noticeUnreadIcon.draw(gl, n, j + m / 2, 6);
      else
        this.loginScreen.noticeReadIcon.draw(gl, n, j + m / 2, 6);
      this.loginScreen.noticePaint.setTextSize(15.0F);
      this.loginScreen.noticePaint.setColor(-1);
      // The title starts after the icon plus a 7 px gap; the date ends 10 px from the right edge.
      com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, this.notice.title, n + this.loginScreen.noticeUnreadIcon.getWidth() + 7, j + m / 2, 6, this.loginScreen.noticePaint);
      com.eldato.graphics.GlDrawer.getInstance(gl).drawText5(gl, "" + CommonUtils.formatDate(this.notice.startTime), i + k - 10, j + m / 2, 10, this.loginScreen.noticePaint);
    }
  }

  @Override
  public void recycle()
  {
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    // Action 1 is ACTION_UP; the touch point is tested as a 1x1 rectangle against the row.
    if ((event.getAction() == 1) && (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int)event.getX(), (int)event.getY(), 1, 1)))
    {
      this.loginScreen.noticeTextView = null;
      this.loginScreen.selectedNotice = this;
      if (this.notice != null)
      {
        this.notice.read = true;
        this.loginScreen.saveSysNotice();
      }
    }
    // This always returns false, so other widgets still receive the same event.
    return false;
  }
}
