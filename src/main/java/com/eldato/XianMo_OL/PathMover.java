/*
 * Moves a sprite along a path from PathFinder and draws it with an optional nameplate of icons
 * above it. planPath gathers the blocked area from the background and from other kind-1 sprites,
 * asks PathFinder for a list of nodes and sets moving. updateMovement is then called each frame
 * and steps toward the current node with advanceToward, switching between animations 2 and 3 while
 * walking and to 0 or 1 when the path ends. setBody must run first: it supplies the owner
 * animation that movement, drawing and getRect use, and it enables setAction. draw repositions the
 * owner at posX and posY every frame before drawing it.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.PathFinder;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Sprite2;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class PathMover extends Sprite2 {
   private static final String logPrefix = PathMover.class.getSimpleName() + " ";
   /**
    * Starting value of step for each new instance; changing it affects only instances created
    * afterwards.
    */
   public static byte defaultStep = 8;
   int targetY;
   /**
    * Each node holds x, y, width and height; drawOverlay reads all four, while advanceToward uses
    * only x and y.
    */
   short[][] path;
   int pathStep;
   /**
    * Set with the fallback path so that arrival on the last node waits for the owner's last
    * animation frame.
    */
   boolean pathEndPending;
   /**
    * Allows a single fallback path when PathFinder fails; planPath clears it once the fallback is
    * used.
    */
   boolean canRetryPath;
   public boolean moving;
   /**
    * Animation applied when the path ends; a negative value keeps the animation chosen by the
    * end-of-path switch.
    */
   byte finalAction;
   private int campId;
   private byte status;
   private short[] frameRect;
   /**
    * 2 when the target lies to the left, 3 when to the right; it keeps the walk animation during
    * purely vertical steps.
    */
   byte facing;
   /**
    * Pixels moved per axis per update, also passed to PathFinder as the step size and used to
    * offset the overlay rectangles.
    */
   private byte step = defaultStep;
   public long timeout = 5000L;
   int anchorX;
   public Texture2D levelIcon;
   /**
    * Cached level and mount values; draw compares them with game data and reloads the icons only
    * when they differ.
    */
   public int levelValue;
   public Texture2D rotationIcon;
   public int rotationType;
   public Texture2D nameLabel;
   public String nameText;
   public Texture2D mainIcon;
   String label2;
   String caption;
   Texture2D altIconV;
   Texture2D altIconW;
   Texture2D altIconX;
   public short[] sizeBuffer = new short[2];
   public long timeStamp;
   int targetX;

   public PathMover() {
      // kind 1 is what planPath looks for when collecting obstacles, so these sprites block one
      // another's paths.
      this.serial = CityScene.nextFrame();
      this.kind = 1;
   }

   private void syncFrame() {
      if(this.owner != null) {
         this.frameRect = this.owner.getBounds();
         if(this.frameRect != null) {
            // Entries 2 and 3 of the owner's bounds become this sprite's width and height.
            this.sizeW = this.frameRect[2];
            this.sizeH = this.frameRect[3];
         }

         // zOrder serves as the height above posY at which draw places the nameplate; without quad
         // 2, the width and height stand in for it.
         short[] quads = this.owner.getQuads(0, 2);
         if(quads != null) {
            this.anchorX = quads[2];
            this.zOrder = quads[3];
         } else {
            this.anchorX = this.sizeW;
            this.zOrder = this.sizeH;
         }
      }

   }

   /**
    * Moves at most step pixels on each axis toward the node and returns true only when both axes
    * have arrived.
    */
   private boolean advanceToward(int destX, int destY) {
      byte stepSize = this.step;
      boolean reachedX;
      boolean reachedY;
      if(destX < this.posX) {
         // Clamps to the node instead of overshooting: with posX 100, destX 95 and step 8, a full
         // step would reach 92, so posX becomes 95 and reachedX is true.
         if(this.posX - stepSize >= destX) {
            this.posX = (short)(this.posX - stepSize);
         } else {
            this.posX = (short)(this.posX - (this.posX - destX));
         }

         // The animation is switched only when it differs, because setAction restarts at frame 0,
         // and calling it on every step would pin the walk cycle to its first frame.
         if(this.owner.getAnimIndex() != 2) {
            this.setAction(2);
         }

         reachedX = destX == this.posX;
      } else if(destX > this.posX) {
         if(this.posX + stepSize <= destX) {
            this.posX = (short)(this.posX + stepSize);
         } else {
            this.posX = (short)(this.posX + destX - this.posX);
         }

         if(this.owner.getAnimIndex() != 3) {
            this.setAction(3);
         }

         reachedX = destX == this.posX;
      } else {
         // Vertical movement never picks an animation of its own, so purely vertical steps keep
         // the left or right walk chosen from facing.
         if(this.facing == 2) {
            if(this.owner.getAnimIndex() != 2) {
               this.setAction(2);
            }
         } else if(this.facing == 3 && this.owner.getAnimIndex() != 3) {
            this.setAction(3);
         }

         reachedX = true;
      }

      if(destY < this.posY) {
         if(this.posY - stepSize >= destY) {
            this.posY = (short)(this.posY - stepSize);
         } else {
            this.posY = (short)(this.posY - (this.posY - destY));
         }

         reachedY = destY == this.posY;
      } else if(destY > this.posY) {
         if(this.posY + stepSize <= destY) {
            this.posY = (short)(stepSize + this.posY);
         } else {
            this.posY = (short)(this.posY + destY - this.posY);
         }

         reachedY = destY == this.posY;
      } else {
         reachedY = true;
      }

      boolean arrived = true;
      if(reachedX && reachedY) {
         // on the last node, wait until the current animation has played out
         if(this.pathEndPending && this.path != null && this.pathStep == this.path.length - 1) {
            // Until the frame index equals the last frame, arrival is reported false and the same
            // node is tried again on the next call without moving.
            if(this.owner.getFrame() == this.owner.getCurrentFrameCount() - 1) {
               this.pathEndPending = false;
            } else {
               arrived = false;
            }
         }
      } else {
         arrived = false;
      }

      return arrived;
   }

   public void setStatus(byte status) {
      this.status = status;
   }

   public byte getStatus() {
      return status;
   }
   /**
    * Replaces any current path. moving ends up true whenever an owner is set, even if no path was
    * found, and updateMovement then stops the mover on its next call.
    */
   public void planPath(int destX, int destY, int action) {
      this.path = null;
      this.moving = false;
      this.targetX = destX;
      this.targetY = destY;
      this.finalAction = (byte)action;
      // The background's blocked data is joined with the bounds collected for every kind-1 sprite
      // in the enemy manager, so movers route around each other.
      short[] mask = CityScene.getInstance().background.getInformation(1);
      Sprite2[] blockers = null;

      for(short index = 0;
              CityScene.getInstance().enemyManager.sprites != null && index < CityScene.getInstance().enemyManager.sprites.length;
              ++index) {
         if(CityScene.getInstance().enemyManager.sprites[index] != null && CityScene.getInstance().enemyManager.sprites[index].kind == 1) {
            blockers = CommonUtils.append4(blockers, CityScene.getInstance().enemyManager.sprites[index]);
         }
      }

      short[] obstacles = CityScene.getInstance().enemyManager.collectSpriteBounds(null, 1, blockers);
      short[] blocked = Tools.concatShorts(mask, obstacles);
      if(this.owner != null) {
         // The body footprint is the owner's quad 1 at zero offset; mapBounds starts at 0,0 and
         // spans the background's width and height.
         short[] bodyQuads = this.owner.getQuadsOffset(0, 1, 0, 0);
         short startX = this.posX;
         short startY = this.posY;
         int endX = this.targetX;
         int endY = this.targetY;
         byte stepSize = this.step;
         short[] mapBounds = new short[4];
            mapBounds[2] = CityScene.getInstance().background.getWidth();
            mapBounds[3] = CityScene.getInstance().background.getHeight();
            this.path = PathFinder.findPath(startX, startY, endX, endY, stepSize, bodyQuads, blocked, mapBounds, true, 200);
         // Only the role at GameData.roleIndex gets a fallback, and only while canRetryPath is
         // set; a later failure leaves path null.
         if(this.path == null && this == GameData.getInstance().roles[GameData.roleIndex] && this.canRetryPath) {
            // no route found: stay in place for a single step
            this.path = new short[][]{{this.posX, this.posY, 1, 1}};
            this.pathEndPending = true;
            this.canRetryPath = false;
         }

         this.pathStep = 0;
         this.moving = true;
      }

   }

   public void setBody(SpriteAnimation animation) {
      // flags 1 is what setAction checks, and the new owner's bounds and quads are read at once.
      this.flags = 1;
      this.owner = animation;
      this.syncFrame();
   }

   /**
    * Re-reads the owner's bounds and size after its animation changed, as setBody does for a new
    * owner.
    */
   public void refreshFrames() {
      this.syncFrame();
   }

   @Override
   public void draw(GL10 gl) {

      if(this.owner != null) {
         // Position is pushed every frame because advanceToward moves only this sprite's own
         // coordinates, not the owner's.
         this.owner.setPosition(this.posX, this.posY);
         this.owner.draw(gl);
      }

      // The nameplate appears only when a main icon is set and the scene is neither waiting on a
      // boss nor busy.
      if(this.mainIcon != null && !CityScene.getInstance().bossWaiting && !CityScene.getInstance().isBusy()) {
         // For the selected partner the icons follow live game data; any other mover draws from
         // the levelValue, rotationType and nameText it already holds.
         if(GameData.getInstance().isSelectedPartner((Partner2)this)) {
            if(GameData.getInstance().vipLevel != this.levelValue) {
               this.levelValue = GameData.getInstance().vipLevel;
               // Levels below 10 get a leading zero: level 5 loads menu_icon_v05.png and level 12
               // loads menu_icon_v12.png.
               String levelPath = "/ui/menu_icon_v0" + GameData.getInstance().vipLevel + ".png";
               this.levelIcon = ResourcePool.getTexture(GameData.getInstance().vipLevel > 9?"/ui/menu_icon_v" + GameData.getInstance().vipLevel + ".png":levelPath, 10);
            }

            if(GameData.getInstance().roles[GameData.roleIndex].mountLevel != this.rotationType) {
               this.rotationType = GameData.getInstance().roles[GameData.roleIndex].mountLevel;
               // Mount level 2 picks t90, 3 picks t180 and any other positive value t30; zero or
               // below removes the icon.
               if(GameData.getInstance().roles[GameData.roleIndex].mountLevel > 0) {
                  String rotationPath = "/ui/menu_icon_t30.png";
                  if(GameData.getInstance().roles[GameData.roleIndex].mountLevel == 2) {
                     rotationPath = "/ui/menu_icon_t90.png";
                  } else if(GameData.getInstance().roles[GameData.roleIndex].mountLevel == 3) {
                     rotationPath = "/ui/menu_icon_t180.png";
                  }

                  this.rotationIcon = ResourcePool.getTexture(rotationPath, 10);
               } else {
                  this.rotationIcon = null;
               }
            }

            if(GameData.getInstance().roles[GameData.roleIndex].faction != null) {
               // The label texture is rebuilt only when the faction name changes, since each
               // createStrokedText call makes a new texture.
               if(this.nameText == null || this.nameText != null && !this.nameText.equals(GameData.getInstance().roles[GameData.roleIndex].faction.name)) {
                  this.nameText = GameData.getInstance().roles[GameData.roleIndex].faction.name;
                  this.nameLabel = GlDrawer.createStrokedText(this.nameText, -16450054, -12183031, 2, 255, CityScene.getInstance().paint, 10);
               }
            } else {
               this.nameText = null;
               this.nameLabel = null;
            }
         }

         short centerX = this.posX;
         // The nameplate baseline sits two pixels above the top of the body, measured with the
         // zOrder from syncFrame.
         int baseY = this.posY - this.zOrder - 2;
         // Recreates a label for a stored name after it was dropped, skipping empty names and the
         // literal text null.
         if(this.nameLabel == null && this.nameText != null && !this.nameText.equals("") && !this.nameText.equals("null")) {
            this.nameLabel = GlDrawer.createStrokedText(this.nameText, -16450054, -12183031, 2, 255, CityScene.getInstance().paint, 11);
         }

         if(this.nameLabel != null) {
            if(this.nameText != null && (this.nameText == null || !this.nameText.equals("null"))) {
               this.nameLabel.draw(gl, centerX, baseY - this.mainIcon.getHeight() - 2, 33);
            } else {
               this.nameLabel = null;
            }
         }

         int iconWidth = this.mainIcon.getWidth();
         int totalWidth = iconWidth;
         if(this.levelIcon != null) {
            if(GameData.getInstance().isSelectedPartner((Partner2)this) && GameData.getInstance().isUnlocked(GameData.getInstance().roles[GameData.roleIndex].unlockId)) {
               totalWidth = iconWidth + this.levelIcon.getWidth();
            } else {
               totalWidth = iconWidth + this.levelIcon.getWidth();
            }
         }

         int fullWidth;
         // The rotation icon counts toward the width under exactly the condition in which it is
         // later drawn, so the row stays centred.
         if(this.rotationIcon != null && !(GameData.getInstance().isSelectedPartner((Partner2)this) && GameData.getInstance().isUnlocked(GameData.getInstance().roles[GameData.roleIndex].unlockId))) {
            fullWidth = totalWidth + this.rotationIcon.getWidth();
         } else {
            fullWidth = totalWidth;
         }

         // Example: a main icon 40 wide, a level icon 20 and a rotation icon 30 give 90, so the
         // level icon goes at x minus 45, the rotation icon at x minus 25 and the main icon at x
         // plus 5.
         int drawX = centerX - fullWidth / 2;
         // Reloads a missing level texture from the stored level, with the same file naming as
         // above.
         if(this.levelIcon == null && this.levelValue > 0) {
            String levelPath = "/ui/menu_icon_v0" + this.levelValue + ".png";
            this.levelIcon = ResourcePool.getTexture(this.levelValue > 9?"/ui/menu_icon_v" + this.levelValue + ".png":levelPath, 11);
         }

         if(this.levelIcon != null) {
            this.levelIcon.draw(gl, drawX, baseY - this.mainIcon.getHeight() / 2, 6);
            drawX += this.levelIcon.getWidth();
         }

         if(this.rotationIcon == null && this.rotationType > 0) {
            String rotationPath = "/ui/menu_icon_t30.png";
            if(this.rotationType == 2) {
               rotationPath = "/ui/menu_icon_t90.png";
            } else if(this.rotationType == 3) {
               rotationPath = "/ui/menu_icon_t180.png";
            }
            this.rotationIcon = ResourcePool.getTexture(rotationPath, 11);
         }
         int mainX;
         if(this.rotationIcon != null) {
            // For the selected partner whose role unlock id is unlocked, the rotation icon is not
            // drawn and the main icon takes its place.
            if(GameData.getInstance().isSelectedPartner((Partner2)this) && GameData.getInstance().isUnlocked(GameData.getInstance().roles[GameData.roleIndex].unlockId)) {
               mainX = drawX;
            } else {
               this.rotationIcon.draw(gl, drawX, baseY - this.mainIcon.getHeight() / 2, 6);
               mainX = drawX + this.rotationIcon.getWidth();
            }
         } else {
            mainX = drawX;
         }

         this.mainIcon.draw(gl, mainX, baseY, 36);
      }
   }

   @Override
   public void drawOverlay(GL10 gl) {
      if(this.owner != null) {
         this.owner.drawOverlay(gl);
      }

      if(this.path != null) {
         // Outlines each path node, shifted half a step left and up from its stored point.
         for(int index = 0; this.path != null && index < this.path.length; ++index) {
            if(this.path[index] != null) {
               GlDrawer.getInstance(gl).drawRect(gl, this.path[index][0] - this.step / 2, this.path[index][1] - this.step / 2, this.path[index][2], this.path[index][3], -16777216, false);
            }
         }

      }
   }

   public void setCampId(int campId) {
      this.campId = campId;
   }

   @Override
   public short[] getRect(int index) {
      short[] rect;
      // The owner's position is synced first so the quad reflects where this sprite is now;
      // without an owner the result is null.
      if(this.owner != null) {
         this.owner.posX = this.posX;
         this.owner.posY = this.posY;
         rect = this.owner.getQuads(0, index);
      } else {
         rect = null;
      }

      return rect;
   }

   public void setStep(int step) {
      // Values outside -128 to 127 wrap in the byte cast; for example, 200 becomes -56.
      this.step = (byte)step;
   }

   /**
    * Ignored until setBody has run. Always restarts the animation at frame 0.
    */
   public void setAction(int action) {
      if(this.flags == 1) {
         // layer records the action even when no owner is set.
         this.layer = (byte)action;
         if(this.owner != null) {
            this.owner.setAnim(action);
            this.owner.setFrame(0);
         }
      }

   }

   public int getCampId() {
      return this.campId;
   }

   @Override
   public short[] getBounds() {
      return this.frameRect;
   }

   public byte getStep() {
      return this.step;
   }

   /**
    * Meant to be called every frame; it returns true when not moving and false while walking,
    * including on the call that arrives at the last node, since finishing happens on the following
    * call.
    */
   public boolean updateMovement() {
      boolean done = true;
      if(this.moving) {
         if(this.path != null) {
            if(this.pathStep < this.path.length) {
               // Facing comes from the final target rather than the current node, so it stays the
               // same along a winding path.
               if(this.targetX < this.posX) {
                  this.facing = 2;
               } else if(this.targetX > this.posX) {
                  this.facing = 3;
               }

               if(this.advanceToward(this.path[this.pathStep][0], this.path[this.pathStep][1])) {
                  ++this.pathStep;
               }

               done = false;
            } else {
               this.moving = false;
               this.pathStep = 0;
               // Animation 2 becomes 0 and 3 becomes 1, and any non-negative finalAction then
               // replaces that.
               if(this.owner.getAnimIndex() == 2) {
                  this.setAction(0);
               } else if(this.owner.getAnimIndex() == 3) {
                  this.setAction(1);
               }

               if(this.finalAction >= 0) {
                  this.setAction(this.finalAction);
               }
            }
         } else {
            // A null path while moving means planPath found no route; the mover stops in place
            // with the same animation switch, and finalAction is not applied.
            this.moving = false;
            this.path = null;
            this.pathStep = 0;
            if(this.owner.getAnimIndex() == 2) {
               this.setAction(0);
            } else if(this.owner.getAnimIndex() == 3) {
               this.setAction(1);
            }
         }
      }

      return done;
   }
}
