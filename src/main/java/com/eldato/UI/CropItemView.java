/*
 * Draws one crop tile in the farm view's seed list and turns a press on it into the view's current
 * selection. The constructor loads the crop's texture from the resource pool under the view's page
 * id and sizes the tile to hold the image plus one text line. Drawing paints the image, the name
 * and, for the selected crop, a marker animation shared through the owner. A press writes the
 * owner's selectedCrop and selectedCropId and the static selectedIndex, which other listeners
 * read.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

final class CropItemView extends Widget {
   private com.eldato.XianMo_OL.Crop plant;
   private Texture2D image;
   final FarmGardenView owner;

   public CropItemView(final FarmGardenView owner, final Context context, final com.eldato.XianMo_OL.Crop plant) {
      super(context);
      this.owner = owner;
      this.plant = plant;
      if (this.image == null && this.plant != null) {
         this.image = ResourcePool.getTexture(this.plant.getUnitName(), FarmGardenView.getPageId());
         // The height adds 8 units of gap and one font line for the name below the image.
         this.setSize(this.image.getWidth(), this.image.getHeight() + 8 + Tools.getFontHeight(owner.paint));
      }
   }

   @Override
   public void recycle() {
   }

   @Override
   public void close() {
   }

   @Override
   public void draw(GL10 gl) {
      if (this.plant != null) {
         if (this.image != null) {
            this.image.draw(gl, this.getX(), 2 + this.getY(), 20);
         }
         // The name's x is the tile's horizontal centre and its y sits 4 above the tile's bottom
         // edge.
         this.owner.fontRenderer.drawText4(gl, String.valueOf(this.plant.getCropName()), this.getWidth2() / 2 + this.getX(),
                 -4 + (this.getY() + this.getHeight2()), -1, -16777216, 33, this.owner.paint);
         if (this.owner.selectedCrop != null && this.plant.getCropId() == this.owner.selectedCrop.getCropId()) {
            if (this.owner.selectAnim != null) {
               this.owner.selectAnim.setPosition(this.getX() + this.getWidth2() / 2, this.getY() + this.image.getHeight() / 2 + 2);
               this.owner.selectAnim.draw(gl);
            }
            // The shared marker animation steps forward only on even frames, so it runs at half
            // the frame rate.
            if (this.owner.selectAnim != null && CityScene.frameCounter % 2 == 0) {
               this.owner.selectAnim.advance(true);
            }
         }
      }
   }

   @Override
   public boolean onTouchEvent2(final MotionEvent motionEvent) {
      boolean handled = false;
      // Acts only when the touch falls inside this tile; a press selects this crop for planting.
      if (Tools.rectIntersects((int) motionEvent.getX(), (int) motionEvent.getY(), 0, 0, this.getX(), this.getY(), this.getWidth2(), this.getHeight2())) {
         if (motionEvent.getAction() == 0) {
            // Looks up this crop among the current role's farm crop ids; if an id occurs twice the
            // last match wins, and with no match selectedIndex keeps its old value.
            final byte[] cropIds = GameData.getInstance().roles[GameData.roleIndex].farm.getCropIds();
            // remember where this crop sits in the farm's crop list
            for (int index = 0; cropIds != null && index < cropIds.length; ++index) {
               if (this.plant.getCropId() == cropIds[index]) {
                  FarmGardenView.selectedIndex = index;
               }
            }
            this.owner.selectedCrop = this.plant;
            this.owner.selectedCropId = this.plant.getCropId();
            DebugLog.logVerbose("仙草园", "作物名称：" + this.owner.selectedCrop.getCropName() + " 品质：" + this.owner.selectedCrop.getTypeName());
         }
         // Any touch inside the tile is consumed, not only the press.
         handled = true;
      }
      return handled;
   }
}
