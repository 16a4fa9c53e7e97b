/*
 * Models city NPCs whose data comes from one text resource. loadData parses a tab-separated role
 * table into parallel static arrays that share a row index, plus a table of position rows. The
 * constructor looks up its row by NPC id and copies the name, body file, head file, dialog text,
 * options, item ids and head icon. loadData has to run first: while the tables are null, findIndex
 * returns -1 and the constructor leaves the object unfilled. Each draw renders an animation, the
 * head image or the name text, and stores the drawn rectangle in hitBox for checkHit and
 * drawOverlay to use.
 */
package com.eldato.XianMo_OL;

import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

public class CityNpc extends PathMover {
   private String title;
   private String[] options;
   private int[] itemIds;
   private int level;
   public SpriteAnimation animation;
   private String headIcon;
   private Texture2D headImage;
   /**
    * Pulse size: checkHit sets flashing, then draw grows scale by scaleStep per frame up to
    * maxScale and shrinks it back to 1.
    */
   private float scale = 1.0F;
   private float scaleStep = 0.1F;
   private float maxScale = 1.5F;
   private boolean flashing;
   /**
    * Last drawn rectangle as x, y, width, height; null until a draw sets it.
    */
   public short[] hitBox;
   /**
    * These row arrays are filled by loadData and share one index per role row, which findIndex
    * finds.
    */
   private static String[] npcNames;
   private static String[] bodyFiles;
   private static String[] headFiles;
   private static String[] titles;
   private static String[][] optionLists;
   private static int[][] itemIdLists;
   private static String[] headIconNames;
   /**
    * Package-visible, with one entry per position row of the data file.
    */
   static short[] posX2;
   static short[] posY2;
   static short[][] routes;
   /**
    * Role id per row; null means the tables are not loaded, which loadData checks before it
    * parses.
    */
   private static short[] npcIds;
   private static final String logTag;

   public CityNpc(int npcId, int level, int resourceMode) {
      // An id not in the table, or tables not yet loaded, skips all setup and leaves every field
      // at its default.
      int index = findIndex(npcId);
      DebugLog.logCall(logTag, "CityNpc", "index=" + index);
      if(index >= 0) {
         this.level = level;
         this.serial = CityScene.nextFrame();
         this.setCampId(npcId);
         this.label = npcNames[index];
         // The name is rendered once into a stroked text texture, which draw uses as the label.
         this.mainIcon = GlDrawer.createStrokedText(this.label, -983296, -12183031, 2, 255, CityScene.getInstance().paint, resourceMode);
         this.label2 = bodyFiles[index];
         this.caption = headFiles[index];
         this.title = titles[index];
         this.options = optionLists[index];
         this.itemIds = itemIdLists[index];
         this.headIcon = headIconNames[index];
         // Without a head icon, headImage stays null and draw cannot take its head-image branch.
         if(this.headIcon != null && !this.headIcon.equals("")) {
            this.headImage = ResourcePool.getTexture(this.headIcon, resourceMode);
         }

         DebugLog.logCall(logTag, "CityNpc", "body=" + this.label2 + ",headIcon=" + this.headIcon);
         // Only files ending in .av, in any letter case, become a body; a bare name such as
         // Guard.AV is loaded as /role/Guard.AV.
         if(this.label2 != null && !this.label2.equals("") && this.label2.toLowerCase().endsWith(".av")) {
            SpriteAnimation body = new SpriteAnimation();
            // a bare file name is taken from the role folder
            if(this.label2 != null && this.label2.indexOf("/") < 0) {
               body.loadData("/role/" + this.label2, "pics", resourceMode);
            } else {
               body.loadData(this.label2, "pics", resourceMode);
            }

            this.setBody(body);
            this.setAction(0);
         }

         this.kind = 1;
         this.setStatus((byte)3);
      }

   }

   /**
    * Returns "" for an unknown id, or null when the row had no name column.
    */
   public static String getNpcName(int npcId) {
      String name = "";
      int index = findIndex(npcId);
      if(index >= 0) {
         name = npcNames[index];
      }

      return name;
   }

   /**
    * Linear scan: with duplicate ids the first row wins, and -1 comes back when nothing matches or
    * the tables are null.
    */
   private static int findIndex(int npcId) {
      for(int i = 0; npcIds != null && i < npcIds.length; ++i) {
         if(npcIds[i] == npcId) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Parses only while npcIds is null, so repeat calls do nothing until reset clears the tables.
    */
   public static void loadData() {
      if(npcIds == null) {
         String text = Tools.readTextResource("/data/citynpc.txt");
         String[][] roles = Tools.parseStringTable(text, "role:", "roleEnd", (String)null, "\t");
         if(roles != null) {
            // Drops the old tables, position arrays included, before new ones are allocated.
            reset();
            npcIds = new short[roles.length];
            npcNames = new String[roles.length];
            bodyFiles = new String[roles.length];
            headFiles = new String[roles.length];
            titles = new String[roles.length];
            optionLists = new String[roles.length][];
            itemIdLists = new int[roles.length][];
            headIconNames = new String[roles.length];

            // Columns: 0 id, 1 name, 2 body file, 3 head file, 4 dialog text, 5 comma-separated
            // options, 6 comma-separated item ids, 7 head icon. For example, the row 12, Guard,
            // guard.av, g.png, 0, Talk,Shop, 101,102, 0 gives id 12, no dialog text, options Talk
            // and Shop, item ids 101 and 102, and no head icon.
            for(int i = 0; i < roles.length; ++i) {
               // A null row keeps id 0 and null fields.
               if(roles[i] != null) {
                  npcIds[i] = Tools.parseShort(roles[i][0]);
                  if(roles[i].length > 1) {
                     npcNames[i] = roles[i][1];
                  }

                  if(roles[i].length > 2) {
                     bodyFiles[i] = roles[i][2];
                  }

                  if(roles[i].length > 3) {
                     headFiles[i] = roles[i][3];
                  }

                  // "0" marks an empty column
                  if(roles[i].length > 4 && !roles[i][4].equals("0")) {
                     titles[i] = roles[i][4];
                  }

                  if(roles[i].length > 5 && !roles[i][5].equals("0")) {
                     optionLists[i] = Tools.split2(roles[i][5], ",");
                  }

                  if(roles[i].length > 6 && !roles[i][6].equals("0")) {
                     itemIdLists[i] = Tools.splitToInts(roles[i][6], ",");
                  }

                  if(roles[i].length > 7 && !roles[i][7].equals("0")) {
                     headIconNames[i] = roles[i][7];
                  }
               }
            }
         }

         // Position rows run from "pos:" to "end", and each needs a city id, an NPC id and "x,y"
         // (CityScene places the NPCs of its city). They are parsed even when the role table is missing, and npcIds then stays null,

         // so the next call parses the file again.
         String[][] positions = Tools.parseStringTable(text, "pos:", "end", (String)null, "\t");
         if(positions != null) {
            posX2 = new short[positions.length];
            posY2 = new short[positions.length];
            routes = new short[positions.length][];

            for(int i = 0; i < positions.length; ++i) {
               if(positions[i] != null) {
                  // Column 0 goes to posX2, column 1 to posY2, and the comma list in column 2 to
                  // routes, each at the row's index.
                  posX2[i] = Tools.parseShort(positions[i][0]);
                  posY2[i] = Tools.parseShort(positions[i][1]);
                  routes[i] = Tools.splitToShorts(positions[i][2], ",");
               }
            }
         }

      }
   }

   /**
    * Clearing npcIds lets the next loadData parse the file again.
    */
   public static void reset() {
      npcIds = null;
      npcNames = null;
      bodyFiles = null;
      headFiles = null;
      titles = null;
      optionLists = null;
      itemIdLists = null;
      headIconNames = null;
      posX2 = null;
      posY2 = null;
      routes = null;
   }

   /**
    * Fetches /head/ plus the head file name into altIconV on each call; with no head file it
    * returns whatever altIconV already held, possibly null.
    */
   public Texture2D loadHeadImage(int resourceMode) {
      if(this.caption != null && !this.caption.equals("")) {
         this.altIconV = ResourcePool.getTexture("/head/" + this.caption, resourceMode);
      }

      return this.altIconV;
   }

   public String getDialogText() {
      return this.title;
   }

   /**
    * Draws the owner first at the NPC position, then one of three looks chosen by what exists: the
    * animation, the head image or the name text.
    */
   @Override
   public void draw(GL10 gl) {
      if(this.owner != null) {
         this.owner.setPosition(this.posX, this.posY);
         this.owner.draw(gl);
      }

      // NPCs with either fuben number draw only their owner, and draw never sets hitBox for them.
      if(this.getCampId() != GameData.fubenNpcNumber && this.getCampId() != GameData.fuben2NpcNumber) {
         short x = this.posX;
         // Label anchor, raised above posY by zOrder plus 2.
         int y = this.posY - this.zOrder - 2;
         if(this.animation != null) {
            this.mainIcon.draw(gl, x, y, 33);
            // The animation is placed at the top edge of the name text, so it stands on the label.
            int top = y - this.mainIcon.getHeight();
            this.animation.setPosition(this.posX, top);
            // pulse: grow up to maxScale after a hit, then shrink back to 1
            if(this.flashing) {
               // Starting from 1.0, five steps of 0.1 reach the 1.5 cap, which is clamped if float
               // rounding overshoots; reaching the cap clears flashing, and five more frames bring
               // scale back to 1.0.
               this.scale += this.scaleStep;
               if(this.scale >= this.maxScale) {
                  this.scale = this.maxScale;
                  this.flashing = false;
               }
            } else {
               this.scale -= this.scaleStep;
               if(this.scale < 1.0F) {
                  this.scale = 1.0F;
               }
            }

            if(this.animation != null) {
               this.animation.drawScaled(gl, this.scale, this.scale);
            }

            // Advancing only on even frame counts runs the animation at half the draw rate.
            if(CityScene.frameCounter % 2 == 0 && this.animation != null) {
               this.animation.advance(true);
            }

            if(this.animation != null) {
               this.hitBox = this.animation.getQuads(0, 2);
            }
         } else if(this.headImage != null) {
            short headX = this.posX;
            // The head is centred on headX and vertically on top + height / 2, so it spans from
            // top to y; for example, y 300 and height 64 give top 236 and centre 268.
            int top = y - this.headImage.getHeight();
            if(this.flashing) {
               this.scale += this.scaleStep;
               if(this.scale >= this.maxScale) {
                  this.scale = this.maxScale;
                  this.flashing = false;
               }
            } else {
               this.scale -= this.scaleStep;
               if(this.scale < 1.0F) {
                  this.scale = 1.0F;
               }
            }

            this.headImage.drawPart(gl, 0, 0, this.headImage.getWidth(), this.headImage.getHeight(), 0, headX, top + this.headImage.getHeight() / 2, 3, 255, this.scale, this.scale);
            // The hit box uses the unscaled image size, so it does not grow with the pulse.
            this.hitBox = new short[]{(short)(headX - this.headImage.getWidth() / 2), (short)top, (short)this.headImage.getWidth(), (short)this.headImage.getHeight()};
         } else {
            this.mainIcon.draw(gl, x, y, 33);
            // In the name-only case the box spans the text above y; for example, x 100, width 40,
            // height 20 and y 300 give {80, 280, 40, 20}.
            this.hitBox = new short[]{(short)(x - this.mainIcon.getWidth() / 2), (short)(y - this.mainIcon.getHeight()), (short)this.mainIcon.getWidth(), (short)this.mainIcon.getHeight()};
         }
      }

   }

   /**
    * Both rectangles are x, y, width, height. A null touch rectangle or no drawn box returns
    * false, and a hit starts the pulse in later draws.
    */
   public boolean checkHit(short[] touchRect) {
      boolean hit = false;
      if(touchRect != null && this.hitBox != null) {
         if(Tools.rectIntersects(touchRect[0], touchRect[1], touchRect[2], touchRect[3], this.hitBox[0], this.hitBox[1], this.hitBox[2], this.hitBox[3])) {
            this.flashing = true;
            hit = true;
         }
      }

      return hit;
   }

   @Override
   public void drawOverlay(GL10 gl) {
      if(this.owner != null) {
         this.owner.drawOverlay(gl);
      }

      if(this.hitBox != null) {
         GlDrawer drawer = GlDrawer.getInstance(gl);
         short left = this.hitBox[0];
         short top = this.hitBox[1];
         // Width and height become right and bottom edges, so {80, 280, 40, 20} is drawn from (80,
         // 280) to (120, 300).
         int right = this.hitBox[2] + left;
         int bottom = this.hitBox[3] + top;
         drawer.drawRect(gl, left, top, right, bottom, -16777216, false);
      }
   }

   /**
    * Null when the row's options column was 0 or absent; getItemIds behaves the same way for its
    * column.
    */
   public String[] getOptions() {
      return this.options;
   }

   public int[] getItemIds() {
      return this.itemIds;
   }

   public int getLevel() {
      return this.level;
   }

   static {
      // The class simple name plus a space, used as the DebugLog tag.
      logTag = new StringBuilder(String.valueOf(CityNpc.class.getSimpleName())).append(" ").toString();
   }
}
