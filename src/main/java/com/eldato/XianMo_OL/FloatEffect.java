/*
 * Short-lived floating badge image for a BattleUnit. It shrinks from double size to natural size
 * over the first 50 ms, and after 500 ms fades by 25 percent per update. Once alpha reaches zero,
 * isFinished tells the owner to stop updating and drawing it.
 */
package com.eldato.XianMo_OL;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.graphics.Texture2D;

// 浮动特效，带缩放消失效果
class FloatEffect {
   final BattleUnit owner; // 所属单位
   Texture2D image; // 贴图
   int screenX; // 显示位置-X
   private int screenY; // 显示位置-Y
   private long startTime; // 开始时间戳
   private float scale; // 缩放系数
   private byte alpha; // 透明度
   private int blendMode;
   private boolean finished;

   public FloatEffect(BattleUnit owner, String imagePath, int x, int y, int mode) {
      this.owner = owner;
      this.image = CommonUtils.loadImage((Texture2D)null, imagePath, 16, false);
      this.screenX = x;
      this.screenY = y;
      this.startTime = System.currentTimeMillis();
      this.scale = 2.0F;
      this.alpha = 100;
      this.blendMode = mode;
   }

   public void update() {
      long elapsed = System.currentTimeMillis() - this.startTime;
      // For example, 25 ms gives scale 1.5, and from 50 ms on the scale stays 1.0.
      elapsed = elapsed > 50L ? 50L : elapsed;
      this.scale = (50.0F * 2.0F - (float)elapsed) / 50.0F;
      if(System.currentTimeMillis() - this.startTime >= 500L) {
         if(this.alpha > 0) {
            this.alpha = (byte)(this.alpha - 25);
         } else {
            this.finished = true;
         }
      }
   }

   public void draw(GL10 gl) {
      // The alpha percent is scaled to 0–255, so 75 gives 191.
      this.image.drawPart(gl, 0, 0, this.image.getWidth(),
              this.image.getHeight(),
              0, this.screenX, this.screenY, this.blendMode,
              this.alpha * 255 / 100, this.scale, this.scale);
   }

   public boolean isFinished() {
      return this.finished;
   }
}
