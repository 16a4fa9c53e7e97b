/*
 * Draws one large server entry: a background chosen by index parity, the server name, an optional
 * recommend badge, a text block from info[4] and a select button. Touches go only to the button,
 * and its clicks run ServerSelectListener2. The button is enabled unless info[2] is -1, and while
 * the login screen is connecting, every entry except the one matching GameData.serverId is
 * disabled. Width and height come from serverBgImage01 for every entry, including odd ones drawn
 * on serverBgImage02, and are 0 while that image is missing.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextLayout;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class ServerItemWidget extends Widget
{
  final LoginScreen loginScreen;
  String[] info;
  private Button2 button;
  private TextLayout layout;
  private Paint titlePaint = Tools.createPaint(Paint.Style.FILL, 15.0F);
  /**
   * The entry's position in the server list; only its parity is used.
   */
  private int variant;

  public ServerItemWidget(LoginScreen loginScreen, Context context, String[] info, int index)
  {
    super(context);
    this.loginScreen = loginScreen;
    this.titlePaint.setFakeBoldText(true);
    this.info = info;
    this.variant = index;
    this.button = new Button2(context);
    this.button.setNormalBackground(loginScreen.buttonImage);
    this.button.setFocusBackground(loginScreen.buttonPressImage);
    this.button.setDisabledBackground(loginScreen.registerBtnDisabledImage);
    this.button.setText("");
    if (Tools.parseByte(this.info[2]) == -1)
      this.button.setEnabled(false);
    this.button.setClickListener(new ServerSelectListener2(this));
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
    Texture2D background;
    // even and odd entries use different backgrounds
    if (this.variant % 2 == 0)
      background = this.loginScreen.serverBgImage01;
    else
      background = this.loginScreen.serverBgImage02;
    // With no background, nothing is drawn and the button keeps its old position.
    if (background == null)
      return;
    background.draw(gl, i, j, 20);
    int n = i + background.getWidth() / 2;
    this.titlePaint.setTextSize(20.0F);
    this.titlePaint.setColor(-1);
    // Everything uses fixed offsets from the top: the name at j+124, the badge at j+109 centred on
    // x+31, the text block at j+154 (140x28, starting 70 px left of centre) and the button at
    // j+187.
    GlDrawer.getInstance(gl).drawText5(gl, this.info[1], n, j + 124, 17, this.titlePaint);
    if (Tools.parseByte(this.info[3]) != 0)
      this.loginScreen.recommendImage.draw(gl, i + 31 - this.loginScreen.recommendImage.getWidth() / 2, j + 118 - 9, 20);
    this.titlePaint.setTextSize(16.0F);
    int i1 = n - 70;
    int i2 = j + 154;
    if (this.layout == null)
    {
      this.layout = new TextLayout(getContext(), this.titlePaint, LoginScreen.getVersionCode());
      this.layout.setSize(140, 28);
      // The layout is created on the first draw only, so later changes to info[4] do not appear.
      this.layout.addText(this.info[4], "|", -1);
    }
    if (this.layout != null)
    {
      this.layout.setPosition2(i1, i2);
      this.layout.drawLayout(gl, 1, 2, 255);
    }
    int i3 = i + (background.getWidth() / 2 - this.button.getWidth2() / 2);
    int i4 = j + 187;
    this.button.setPosition(i3, i4);
    if (this.loginScreen.isConnecting)
    {
      // The matching entry is not re-enabled here; it keeps whatever state it had.
      if (GameData.serverId != Tools.parseInt(this.info[0]))
        this.button.setEnabled(false);
    }
    else
    {
      this.button.setEnabled(Tools.parseByte(this.info[2]) != -1);
    }
    this.button.draw(gl);
  }

  @Override
  public int getHeight2()
  {
    return this.loginScreen.serverBgImage01 == null ? 0 : this.loginScreen.serverBgImage01.getHeight();
  }

  @Override
  public int getWidth2()
  {
    return this.loginScreen.serverBgImage01 == null ? 0 : this.loginScreen.serverBgImage01.getWidth();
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
