/*
 * Produces typewriter-style loading text. Each call to getAnimatedText reveals one more character
 * of the text plus "...", at most once every 150 ms, and starts again from empty after the whole
 * string has been shown.
 */
package com.eldato.UI;

public class LoadingTextAnimator
{
  private int index;
  private String text;
  private String shown;
  private long lastTick;
  final GLLoadView view;

  public LoadingTextAnimator(GLLoadView view)
  {
    this.view = view;
    this.shown = "";
  }

  public String getAnimatedText() {
    String str = this.text + "...";

    if ((this.lastTick == 0L) || (System.currentTimeMillis() - this.lastTick >= 150L))
    {
      if (this.index <= str.length() - 1) {
        this.shown += str.charAt(this.index);
        this.index += 1;
      } else {
        this.index = 0;
        this.shown = "";
      }
      this.lastTick = System.currentTimeMillis();
    }
    return this.shown;
  }

  public void setText(String text) {
    this.text = text;
  }
}
