/*
 * Draws one server entry on the compact background, serverBgImage03, with the server name, an
 * optional recommend badge, a text block from info[4] and a select button, and passes touches on
 * to that button. The widget's width and height come from serverBgImage03 and are 0 while it is
 * not loaded; draw paints nothing in that case. Button clicks go to CompactServerSelectListener,
 * which reads info back from this widget.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;

import javax.microedition.khronos.opengles.GL10;

class CompactServerItemWidget extends Widget
{
  final LoginScreen loginScreen;
  /**
   * Server fields by index: 0 is compared with GameData.serverId, 1 is drawn as the title, 2 of -1
   * disables the button, 3 nonzero shows the badge, 4 fills the text block, and 8 is read by the
   * select listener.
   */
  String[] info;
  private Button2 button;
  private TextLayout layout;
  /**
   * The title at size 20 and the text block at size 16 share this paint, so its size is set before
   * each use.
   */
  private Paint titlePaint = Tools.createPaint(Paint.Style.FILL, 15.0F);

  public CompactServerItemWidget(LoginScreen loginScreen, Context context, String[] info)
  {
    super(context);
    this.loginScreen = loginScreen;
    this.titlePaint.setFakeBoldText(true);
    this.info = info;
    this.button = new Button2(context);
    this.button.setNormalBackground(loginScreen.buttonImage);
    this.button.setFocusBackground(loginScreen.buttonPressImage);
    this.button.setDisabledBackground(loginScreen.registerBtnDisabledImage);
    this.button.setText("");
    // This only sets the state before the first draw; draw recomputes it every frame.
    if (Tools.parseByte(this.info[2]) == -1)
      this.button.setEnabled(false);
    this.button.setClickListener(new CompactServerSelectListener(this));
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
    getWidth2();
    getHeight2();
    if (this.loginScreen.serverBgImage03 != null)
    {
      this.loginScreen.serverBgImage03.draw(gl, i, j, 20);
      // The title is centred on the background. With a background 200 wide at x 100, k is 200 and
      // the 140-wide text block starts at 130.
      int k = i + this.loginScreen.serverBgImage03.getWidth() / 2;
      int m = j + 9;
      this.titlePaint.setTextSize(20.0F);
      GlDrawer.getInstance(gl).drawText4(gl, this.info[1], k, m, -1, 0, 17, this.titlePaint);
      if (Tools.parseByte(this.info[3]) != 0)
        this.loginScreen.recommendImage.draw(gl, i, j, 20);
      // Rows stack down from j: the title at j+9, the text block at j+31 and the button at j+55.
      int n = m + 18;
      int i1 = n + 4;
      this.titlePaint.setTextSize(16.0F);
      int i2 = k - 70;
      if (this.layout == null)
      {
        // The layout is created on the first draw only, so info[4] is read once.
        this.layout = new TextLayout(getContext(), this.titlePaint, LoginScreen.getVersionCode());
        this.layout.setSize(140, 20);
        this.layout.addText(this.info[4], "|", -1);
      }
      if (this.layout != null)
      {
        this.layout.setPosition2(i2, i1);
        this.layout.drawLayout(gl, 1, 2, 255);
      }
      int i3 = i + (this.loginScreen.serverBgImage03.getWidth() / 2 - this.button.getWidth2() / 2);
      int i4 = i1 + 20 + 4;
      this.button.setPosition(i3, i4);
      // While connecting, every entry except the one matching GameData.serverId is disabled, and
      // the matching one keeps its current state.
      if (this.loginScreen.isConnecting)
      {
        if (GameData.serverId != Tools.parseInt(this.info[0]))
          this.button.setEnabled(false);
      }
      else
      {
        this.button.setEnabled(Tools.parseByte(this.info[2]) != -1);
      }
      this.button.draw(gl);
    }
  }

  @Override
  public int getHeight2()
  {
    return this.loginScreen.serverBgImage03 == null ? 0 : this.loginScreen.serverBgImage03.getHeight();
  }

  @Override
  public int getWidth2()
  {
    return this.loginScreen.serverBgImage03 == null ? 0 : this.loginScreen.serverBgImage03.getWidth();
  }

  @Override
  public void recycle()
  {
  }

  @Override
  public boolean onTouchEvent2(MotionEvent event)
  {
    return this.button.onTouchEvent2(event);
  }
}
