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

  public NoticeRowWidget(LoginScreen paramLoginScreen, Context paramContext, SystemNotice paramSystemNotice)
  {
    super(paramContext);
    this.loginScreen = paramLoginScreen;
    this.notice = paramSystemNotice;
    setSize(paramLoginScreen.noticeBgA.getWidth(), paramLoginScreen.noticeBgA.getHeight());
  }

  @Override
  public void close()
  {
  }

  @Override
  public void draw(GL10 paramGL10)
  {
    int i = getX();
    int j = getY();
    int k = getWidth2();
    int m = getHeight2();
    if (this.loginScreen.selectedNotice != this)
      this.loginScreen.noticeBgA.draw(paramGL10, i, j, 20);
    else
      this.loginScreen.noticeBgB.draw(paramGL10, i, j, 20);
    int n = i + 7;
    if (this.notice != null)
    {
      if (!this.notice.read)
        this.loginScreen.noticeUnreadIcon.draw(paramGL10, n, j + m / 2, 6);
      else
        this.loginScreen.noticeReadIcon.draw(paramGL10, n, j + m / 2, 6);
      this.loginScreen.noticePaint.setTextSize(15.0F);
      this.loginScreen.noticePaint.setColor(-1);
      com.eldato.graphics.GlDrawer.getInstance(paramGL10).drawText5(paramGL10, this.notice.title, n + this.loginScreen.noticeUnreadIcon.getWidth() + 7, j + m / 2, 6, this.loginScreen.noticePaint);
      com.eldato.graphics.GlDrawer.getInstance(paramGL10).drawText5(paramGL10, "" + CommonUtils.formatDate(this.notice.startTime), i + k - 10, j + m / 2, 10, this.loginScreen.noticePaint);
    }
  }

  @Override
  public void recycle()
  {
  }

  @Override
  public boolean onTouchEvent2(MotionEvent paramMotionEvent)
  {
    if ((paramMotionEvent.getAction() == 1) && (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int)paramMotionEvent.getX(), (int)paramMotionEvent.getY(), 1, 1)))
    {
      this.loginScreen.noticeTextView = null;
      this.loginScreen.selectedNotice = this;
      if (this.notice != null)
      {
        this.notice.read = true;
        this.loginScreen.saveSysNotice();
      }
    }
    return false;
  }
}
