/*
 * Shows and runs a single shared forging panel for one piece of equipment. open() stores the
 * source equipment and shows the panel. The first draw loads textures, builds the preview result,
 * the scroll item and its material list, and works out the gold needed to cover missing materials.
 * Each later frame draws the panel and, when their flags are set, one of two confirmation
 * overlays; touches go to the overlay buttons first, then to the main buttons, the material boxes
 * and the scroll button. sendForgeRequest sends a binary request through NetManager, and
 * onForgeSuccess charges gold, writes the result into the stored equipment through applyWakeState
 * and closes the panel.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.CopyMap;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;

public class ForgeMenu extends Widget {
   /**
    * Static load gate: 0 means the next draw loads resources, and loadResources sets it to -1.
    * open() builds a new object only when instance is null, so a reused instance keeps -1 and does
    * not reload.
    */
   private static int stage;
   /**
    * The single shared menu. open() creates it when it is null, and releaseInstance() and
    * recycle() clear it.
    */
   public static ForgeMenu instance;
   /**
    * Set by canForge just before it returns false, so callers read it only after a failed check.
    */
   public static String errorMessage;
   private Texture2D buttonBg;
   private Texture2D buttonPressBg;
   private Texture2D closeImage;
   private Texture2D closePressImage;
   private Button2 closeButton;
   /**
    * Icon kind of the source equipment, taken in initWithEquip. In draw, 0 means a static texture
    * and 1 means a sprite animation; it stays -1 until initWithEquip has run.
    */
   private int sourceStyle = -1;
   /**
    * Icon kind of the preview result, with the same 0 and 1 meanings as sourceStyle.
    */
   private int newStyle = -1;
   private Texture2D panelBg;
   private Texture2D infoBg;
   private Texture2D descBg;
   private Texture2D goldIcon;
   private Texture2D dataBg;
   private Button2 forgeButton;
   private Button2 goldForgeButton;
   private Texture2D goldButtonBg;
   private Texture2D goldButtonPressBg;
   private Context context;
   private Texture2D[] materialImages;
   private HelpButton scrollButton;
   private Texture2D itemIcon;
   private Paint paint;
   /**
    * The equipment being forged. open() sets it, and the request builders, logging, wake-state
    * update and most drawing read it.
    */
   com.eldato.XianMo_OL.Equip sourceEquip;
   /**
    * Preview of the forged result, built by initWithEquip. applyWakeState copies its number into
    * the stored equipment, and sendForgeRequest logs it, so initWithEquip must run before either.
    */
   com.eldato.XianMo_OL.Equip newEquip;
   /**
    * Owner found from the equipment's owner index. When it is null, applyWakeState updates the bag
    * entry instead of a partner's slot.
    */
   com.eldato.XianMo_OL.Partner2 role;
   /**
    * Scroll item (type 1, count 1) for the equipment's scroll id. Its extra effects list the
    * materials, and it supplies the gold cost and the inherit cost.
    */
   InventoryItem item;
   private Texture2D roleImage;
   /**
    * Rows taken from the scroll's extra effects. Column 0 and column 1 become the num and count of
    * each type-2 material item.
    */
   private int[][] materialPositions;
   InventoryItem[] materials;
   /**
    * Rows of the preview's levelled attributes. Column 0 indexes Partner2.attrNames and column 1
    * is the bonus drawn after a plus sign.
    */
   private int[][] equipAttrs;
   /**
    * Sum over materials of the owned amount, with each material capped at its own required count.
    * refreshMaterials recomputes it.
    */
   private int ownedMaterials;
   /**
    * Sum of every material's required count.
    */
   private int requiredMaterials;
   boolean materialShort;
   /**
    * Full gold price from the scroll item. The shortfall is taken as a share of this.
    */
   private int goldCost = 0;
   /**
    * Gold charged in place of missing materials. It is 0 when every material is owned, and
    * onForgeSuccess deducts it when positive.
    */
   int goldShortfall = 0;
   private Texture2D newEquipIcon;
   private Texture2D sourceEquipIcon;
   private SpriteAnimation hammerAnim;
   private SpriteAnimation newEquipAnim;
   private SpriteAnimation sourceEquipAnim;
   /**
    * Reset to -1 after a successful forge.
    */
   int pendingIndex = -1;
   /**
    * One [left, top, right, bottom] box per material. initWithEquip allocates it and draw fills
    * it, so the boxes stay zero until the first frame draws them.
    */
   private int[][] materialHitBoxes;
   Texture2D menuBackground;
   private Button2 foundryButton;
   private Button2 cancelButton;
   TextButton wakeButton;
   private Texture2D optionBg1;
   private Texture2D optionBg2;
   private Texture2D ybIcon;
   /**
    * Position of the last down event. The up event is tested against this point, not against where
    * the finger was lifted.
    */
   private int touchX;
   private int touchY;
   TextButton wakeButton2;
   private Button2 foundryButton2;
   private Button2 cancelButton2;
   /**
    * When set, the next draw in scene 14 recomputes material counts and then clears the flag.
    */
   boolean needRefresh;
   /**
    * Set before a forge request is built. While it is set, onMaterialTouch swallows every touch.
    */
   boolean requestPending;
   /**
    * Passed to applyWakeState as its remain argument on success, and also gates the inherit-cost
    * charge. It is cleared after success and in releaseInstance.
    */
   public boolean reforging = false;
   private boolean enabled = true;
   /**
    * Draws the overlay with the gold-shortfall text and its own buttons.
    */
   boolean showWakeConfirm;
   /**
    * Together with skipWake and the source's awakened state, picks the preview's wake state and
    * the cost tip.
    */
   boolean remainMode = false;
   boolean skipWake = false;
   /**
    * Draws the first confirmation overlay. It takes precedence over showWakeConfirm for touches.
    */
   boolean showFoundryConfirm;

   /**
    * Private so that instances come only from open(). Resetting stage makes the first draw load
    * resources.
    */
   private ForgeMenu(Context context) {
      super(context);
      this.context = context;
      stage = 0;
   }

   /**
    * Reuses an existing instance, so only the equipment reference changes here. Clearing the
    * removed flag and making the widget visible bring it back after close().
    */
   public static ForgeMenu open(Context context, com.eldato.XianMo_OL.Equip equip) {
      if(instance == null) {
         instance = new ForgeMenu(context);
      }

      instance.sourceEquip = equip;
      instance.setRemoved(false);
      instance.setVisible(true);
      return instance;
   }

   /**
    * Returns the message for the first material whose required count is more than the inventory
    * holds, or null when all are covered or items is null. For example, needing 3 and holding 2
    * returns the message built around the equipment name.
    */
   String materialShortageMessage(InventoryItem[] items, com.eldato.XianMo_OL.Equip equip) {
      if(items != null) {
         for(int index = 0; index < items.length; ++index) {
            if(items[index].getCount() > InventoryItem.totalAmount(items[index].getType(), items[index].getNum())) {
               return "\u7f3a\u5c11\u94f8\u9020 " + equip.getName() + " \u6240\u9700\u7684\u6750\u6599";
            }
         }
      }

      return null;
   }

   /**
    * Builds one of two request bodies. With a partner it sends act 301: the session key, an int
    * partner id, then slot, foundryType and remain as bytes. Without a partner it sends act 505:
    * the session key, the source equipment id, then foundryType and remain. writeByte keeps only
    * the low 8 bits, so values from 0 to 255 pass unchanged. The session key is written as an
    * empty string when it is null.
    */
   void sendForgeRequest(int slot, int foundryType, Partner2 partner, int remain) {
      DebugLog.logInfo("\u94f8\u9020", "foundryType = " + foundryType + " role = " + partner + "  remain = " + remain);
      int act;
      if(partner != null) {
         try {
            // Set before anything is written, so material touches are blocked even if building the
            // body throws.
            this.requestPending = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(301);
            out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
            // The currently selected role is sent as id 0, and any other partner is sent by its
            // own id.
            if(partner.getId() == GameData.getInstance().roles[GameData.roleIndex].getId()) {
               out.writeInt(0);
            } else {
               out.writeInt(partner.getId());
            }

            out.writeByte(slot);
            out.writeByte(foundryType);
            out.writeByte(remain);
            // The listener gets this menu so that the reply can reach it. The description string
            // and the flag are passed straight to NetManager.
            NetManager.sendRequest(301, bytes.toByteArray(), new ForgeNetListener(this),
                  "\u8bf7\u6c42 act = 301\uff0c\u88c5\u5907ID = " + this.sourceEquip.getId() + "\u94f8\u9020\u65b9\u5f0f = " + foundryType + " \u4eba\u7269id = " + partner.getId(), true);
            act = 301;
         } catch (IOException e) {
            e.printStackTrace();
            act = 301;
         }
      } else {
         try {
            this.requestPending = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(505);
            out.writeUTF(GameData.sessionKey != null?GameData.sessionKey:"");
            out.writeInt(this.sourceEquip.getId());
            out.writeByte(foundryType);
            out.writeByte(remain);
            NetManager.sendRequest(505, bytes.toByteArray(), new ForgeNetListener(this),
                  "\u8bf7\u6c42 act = 505\u88c5\u5907ID = " + this.sourceEquip.getId() + "\u94f8\u9020\u65b9\u5f0f = " + foundryType, true);
            act = 505;
         } catch (IOException e) {
            e.printStackTrace();
            act = 505;
         }
      }

      // Both branches dereference newEquip, so this method needs initWithEquip to have run first.
      if(partner != null) {
         DebugLog.logVerbose("\u94f8\u9020\u8054\u7f51", "act = " + act + "\u4eba\u7269\u540d\u8f66 = " + partner.name + "\u88c5\u5907\u540d\u79f0 = " + this.sourceEquip.getName() + "\u88c5\u5907ID = " + this.sourceEquip.getId() + "\u88c5\u5907\u7f16\u53f7" + this.sourceEquip.getNumber());
         DebugLog.logVerbose("\u94f8\u9020\u8054\u7f51", "\u65b0\u88c5\u5907\u540d\u79f0 = " + this.newEquip.getName() + "\u88c5\u5907\u9700\u8981\u7b49\u7ea7 = " + this.newEquip.getRequiredLevel() + "\u65b0\u88c5\u5907ID = " + this.newEquip.getId() + "\u65b0\u88c5\u5907\u7f16\u53f7 = " + this.newEquip.getNumber() + "\u94f8\u9020\u65b9\u5f0f = " + foundryType);
      } else {
         DebugLog.logVerbose("\u94f8\u9020\u8054\u7f51", "act = " + act + "\u88c5\u5907\u540d\u79f0 = " + this.sourceEquip.getName() + "\u88c5\u5907ID = " + this.sourceEquip.getId() + "\u88c5\u5907\u7f16\u53f7" + this.sourceEquip.getNumber());
         DebugLog.logVerbose("\u94f8\u9020\u8054\u7f51", "\u65b0\u88c5\u5907\u540d\u79f0 = " + this.newEquip.getName() + "\u88c5\u5907\u9700\u8981\u7b49\u7ea7 = " + this.newEquip.getRequiredLevel() + "\u65b0\u88c5\u5907ID = " + this.newEquip.getId() + "\u65b0\u88c5\u5907\u7f16\u53f7 = " + this.newEquip.getNumber() + "\u94f8\u9020\u65b9\u5f0f = " + foundryType);
      }

   }

   /**
    * Charges gold in two parts. The inherit cost is deducted only when remainMode and reforging
    * are both set and the source is awakened; the shortfall is deducted whenever it is positive.
    * With an inherit cost of 50 and a shortfall of 30, this makes two calls, for -50 and -30. It
    * then shows the success dialog, passes the new equipment to ExchangeActivityPanel, updates
    * goods from the reply and rewrites the stored equipment.
    */
   void onForgeSuccess(int type, com.eldato.XianMo_OL.Equip equip, int foundryType, JSONArray goods) {
      if(this.remainMode && equip.isTrue() && this.reforging) {
         GameData.getInstance().addGoldIngot(type, 1, -this.item.getInheritCost());
      }

      if(this.goldShortfall > 0) {
         GameData.getInstance().addGoldIngot(type, 1, -this.goldShortfall);
      }

      DialogUtil.showSized("\u63d0\u793a", "\u606d\u559c\u60a8\uff0c\u6210\u529f\u94f8\u9020\u4e00\u4ef6 " + this.newEquip.getName() + " \uff01", null, 12);
      ExchangeActivityPanel.onAction(this.newEquip);
      GoodsItem.updateGoods(type, 1, goods);
      // reforging is passed as remain before it is cleared below. applyWakeState also closes the
      // menu, so the field resets happen after close().
      this.applyWakeState(foundryType, this.reforging);
      this.pendingIndex = -1;
      if(this.reforging) {
         this.reforging = false;
      }

   }

   /**
    * Picks the new wake state. When remain is set, an awakened source stays typeReal and anything
    * else becomes typeNormal. When it is not set, a source whose type2 equals typeReal becomes
    * TYPE_ANCIENT and any other becomes typeNormal. The state and the preview's number are then
    * written into the stored equipment, and its cached icon is set to null.
    */
   private void applyWakeState(int foundryType, boolean remain) {
      DebugLog.logInfo("\u89c9\u9192", "isRemain = " + remain);
      DebugLog.logInfo("\u89c9\u9192", "equip.getBooleanHaveWikeUp() = " + this.sourceEquip.isTrue());
      byte newWakeState;
      if(remain) {
         if(this.sourceEquip.isTrue()) {
            newWakeState = Equip.typeReal;
         } else if(this.sourceEquip.getType2() == Equip.TYPE_ANCIENT) {
            newWakeState = Equip.typeNormal;
         } else {
            newWakeState = Equip.typeNormal;
         }
      } else if(this.sourceEquip.getType2() == Equip.typeReal) {
         newWakeState = Equip.TYPE_ANCIENT;
      } else if(this.sourceEquip.getType2() == Equip.TYPE_ANCIENT) {
         newWakeState = Equip.typeNormal;
      } else {
         newWakeState = Equip.typeNormal;
      }

      DebugLog.logInfo("\u89c9\u9192", "new_state_wake = " + (int)newWakeState);
      DebugLog.logInfo("\u89c9\u9192", "new_state_wake = " + (int)newWakeState);
      DebugLog.logInfo("\u89c9\u9192", "newEquip.getNumber() = " + this.newEquip.getNumber());
      if(this.role == null) {
         // The equip is in the bag: update the bag entry with the same id
         for(int index = 0; GameData.getInstance().bagItems != null && index < GameData.getInstance().bagItems.length; ++index) {
            // Matches type-6 entries with the source id and stops at the first match, so only one
            // bag entry changes.
            if(GameData.getInstance().bagItems[index].getType() == 6 && GameData.getInstance().bagItems[index].getId() == this.sourceEquip.getId()) {
               ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setNum(this.newEquip.getNumber());
               ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).init(this.newEquip.getNumber(), newWakeState);
               // The static icons are cleared when foundryType is not 3 and remain is false.
               // Otherwise the animated icon is cleared for typeReal and the static one for any
               // other state.
               if(foundryType != 3 && !remain) {
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIcon((Texture2D)null, false);
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIcon((Texture2D)null, true);
               } else if(newWakeState == Equip.typeReal) {
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIconAni((SpriteAnimation)null, false);
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIconAni((SpriteAnimation)null, true);
               } else {
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIcon((Texture2D)null, false);
                  ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setIcon((Texture2D)null, true);
               }

               ((com.eldato.XianMo_OL.Equip)GameData.getInstance().bagItems[index]).setLevel2(this.sourceEquip.getLevel2());
               break;
            }
         }
      } else {
         // A partner's equipment lives in role.equips at the source's position, and that slot is
         // the one updated.
         this.role.equips[this.sourceEquip.getPosition()].setNum(this.newEquip.getNumber());
         // init reads the number that the line above has just set, so these two calls must stay in
         // this order.
         this.role.equips[this.sourceEquip.getPosition()].init(this.role.equips[this.sourceEquip.getPosition()].getNumber(), newWakeState);
         DebugLog.logInfo("\u89c9\u9192", "foundryType = " + foundryType);
         DebugLog.logInfo("\u89c9\u9192", "isRemain = " + remain);
         // Although nested differently, this gives the same result as the bag branch: static icons
         // when foundryType is not 3 and remain is false, otherwise animated for typeReal and
         // static for any other state.
         if(foundryType != 3 && (foundryType != 0 || !remain)) {
            if(remain) {
               if(newWakeState == Equip.typeReal) {
                  this.role.equips[this.sourceEquip.getPosition()].setIconAni((SpriteAnimation)null, false);
                  this.role.equips[this.sourceEquip.getPosition()].setIconAni((SpriteAnimation)null, true);
               } else {
                  this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, false);
                  this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, true);
               }
            } else {
               this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, false);
               this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, true);
            }
         } else if(newWakeState == Equip.typeReal) {
            this.role.equips[this.sourceEquip.getPosition()].setIconAni((SpriteAnimation)null, false);
            this.role.equips[this.sourceEquip.getPosition()].setIconAni((SpriteAnimation)null, true);
         } else {
            this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, false);
            this.role.equips[this.sourceEquip.getPosition()].setIcon((Texture2D)null, true);
         }

         // Copies the source's level2, so forging keeps the enhancement level.
         this.role.equips[this.sourceEquip.getPosition()].setLevel2(this.sourceEquip.getLevel2());
      }

      // Gravity 2 is the value that close() treats as returning to BagScreen. Any other value asks
      // HeroMenu to refresh first.
      if(this.getGravity() != 2) {
         HeroMenu.getInstance().requestRefresh();
      }

      // close() runs while holding the game view's monitor, so it is serialised with any other
      // code that locks the same object.
      synchronized(App.getInstance().getGameView()) {
         this.close();
      }
   }

   /**
    * Builds the preview result from the source's forge target number. It is typeReal only when
    * remainMode is set, skipWake is not, and the source is awakened; every other case uses
    * typeNormal. It also resolves the owner, the scroll item, the scroll's click handler, the
    * materials and the hit-box array.
    */
   private void initWithEquip(com.eldato.XianMo_OL.Equip equip) {
      if(this.remainMode) {
         if(this.skipWake) {
            this.newEquip = new com.eldato.XianMo_OL.Equip(equip.getForgeTargetNumber(), Equip.typeNormal);
         } else if(equip.isTrue()) {
            this.newEquip = new com.eldato.XianMo_OL.Equip(equip.getForgeTargetNumber(), Equip.typeReal);
         } else {
            this.newEquip = new com.eldato.XianMo_OL.Equip(equip.getForgeTargetNumber(), Equip.typeNormal);
         }
      } else {
         this.newEquip = new com.eldato.XianMo_OL.Equip(equip.getForgeTargetNumber(), Equip.typeNormal);
      }

      this.newEquip.setLevel2(equip.getLevel2());
      this.newEquip.setId(equip.getId());
      // An awakened source whose preview reports grayed gives its own type2 to the preview.
      if(equip.isTrue() && this.newEquip.isGrayed()) {
         this.newEquip.setEquipType(equip.getType2());
      }

      this.sourceStyle = equip.getIconType();
      this.newStyle = this.newEquip.getIconType();
      // Null when no partner matches the owner index, which sends later updates to the bag.
      this.role = GameData.getInstance().findPartner(GameData.getInstance().roles, equip.getOwnerIndex());
      this.item = new InventoryItem(1, equip.getScrollId(), 1);
      if(this.role != null) {
         this.roleImage = this.role.loadHeadImage(this.getResourceType());
         DebugLog.print("initAtNewInstance==img_role2" + this.roleImage);
      }

      if(this.newEquip != null) {
         this.equipAttrs = this.newEquip.getLevelledAttrs();
      }

      if(this.item != null) {
         this.itemIcon = ResourcePool.getTexture(this.item.getIconPath(), this.getResourceType());
         // The scroll button is recreated around the existing reference and routed through
         // RouteToCopyListener with this menu.
         this.scrollButton = CommonUtils.createImage(this.getContext(), this.scrollButton, this.itemIcon);
         this.scrollButton.setClickListener(new RouteToCopyListener(this));
      }

      // The materials are built only while materialImages is null, so a repeat call keeps the
      // first list.
      if(this.materialImages == null && this.item.getExtraEffects() != null) {
         this.materialPositions = this.item.getExtraEffects();
         this.materialImages = new Texture2D[this.materialPositions.length];
         this.materials = new InventoryItem[this.materialPositions.length];

         for(int index = 0; index < this.materialPositions.length; ++index) {
            this.materials[index] = new InventoryItem(2, this.materialPositions[index][0], this.materialPositions[index][1]);
            this.materialImages[index] = ResourcePool.getTexture(this.materials[index].getIconPath(), this.getResourceType());
         }
      }

      if(this.materials != null) {
         // Four ints per material. They stay zero until draw writes the coordinates.
         this.materialHitBoxes = new int[this.materials.length][4];
      }

   }

   /**
    * Checks in order and stops at the first failure, setting errorMessage: the stage already at or
    * past qualityNames.length, then no scroll in the inventory, then level. When a partner is
    * given, its level is compared with the target's required level; otherwise the level of
    * roles[0] is used. For example, a partner at level 30 and a target needing 40 returns false.
    */
   boolean canForge(com.eldato.XianMo_OL.Equip equip, com.eldato.XianMo_OL.Equip target, Partner2 partner, int slot) {
      if(equip.getStage() >= Equip.qualityNames.length) {
         errorMessage = new StringBuilder(String.valueOf(equip.getName())).append("\u5df2\u8fbe\u6700\u9ad8\u9636\u6bb5").toString();
         return false;
      } else if(InventoryItem.totalAmount(1, equip.getScrollId()) <= 0) {
         errorMessage = "\u80cc\u5305\u4e2d\u6ca1\u6709" + InventoryItem.describe(1, equip.getScrollId());
         return false;
      } else if(partner != null) {
         if(partner.getLevel() < target.getRequiredLevel()) {
            errorMessage = new StringBuilder(String.valueOf(partner.name)).append(" \u7684\u7b49\u7ea7\u672a\u8fbe\u5230\u94f8\u9020 ").append(target.getName()).append(" \u6240\u9700\u8981\u6c42").toString();
            return false;
         } else {
            return true;
         }
      } else if(GameData.getInstance().roles[0].getLevel() < target.getRequiredLevel()) {
         errorMessage = "\u4e3b\u89d2\u7b49\u7ea7\u672a\u8fbe\u5230\u94f8\u9020 " + target.getName() + " \u6240\u9700\u8981\u6c42";
         return false;
      } else {
         return true;
      }
   }

   /**
    * Creates the buttons and textures only on a call that finds menuBackground null. That field is
    * shared with drawWakeConfirm, so whichever overlay draws first performs this setup.
    */
   private void drawFoundryConfirm(GL10 gl) {
      if(this.menuBackground == null) {
         this.menuBackground = ResourcePool.getTexture("/ui/menu_bg73.png", this.getResourceType());
         this.optionBg1 = ResourcePool.getTexture("/ui/menu_opt01.png", this.getResourceType());
         this.optionBg2 = ResourcePool.getTexture("/ui/menu_opt02.png", this.getResourceType());
         this.ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", this.getResourceType());
         int left = this.getX() + (this.getWidth2() - this.menuBackground.getWidth()) / 2;
         int top = this.getY() + (this.getHeight2() - this.menuBackground.getHeight()) / 2;
         int width = this.menuBackground.getWidth();
         int height = this.menuBackground.getHeight();
         this.cancelButton = CommonUtils.createLabelAt(this.getContext(), this.cancelButton, "\u53d6\u6d88", this.buttonBg, this.buttonPressBg);
         // The dialog is split into two halves, and each button is centred in the strip below y =
         // 180. With left 100, width 400 and a 120-wide button, cancel sits at x = 200 + 100 + 40
         // = 340 and the forge button at x = 100 + 40 = 140.
         this.cancelButton.setPosition(width / 2 + left + (width / 2 - this.buttonBg.getWidth()) / 2, top + 180 + (height - 180 - this.buttonBg.getHeight()) / 2);
         this.cancelButton.setClickListener(new ResetFlagsClickListener(this));
         this.foundryButton = CommonUtils.createLabelAt(this.getContext(), this.foundryButton, "\u94f8\u9020", this.buttonBg, this.buttonPressBg);
         this.foundryButton.setPosition(left + (width / 2 - this.buttonBg.getWidth()) / 2, top + 180 + (height - 180 - this.buttonBg.getHeight()) / 2);
         this.foundryButton.setClickListener(new ForgeStartClickListener(this));
         this.wakeButton = new TextButton(this.getContext());
         this.wakeButton.setBackground(this.optionBg1);
         this.wakeButton.setIcon(this.optionBg2);
         this.wakeButton.setText("\u4f7f\u7528" + this.item.getInheritCost() + "\u91d1\u952d\u7ee7\u627f\u89c9\u9192");
         this.wakeButton.setEnabledColor(-1);
         // Centred horizontally in the widget and placed 116 pixels below the dialog's top.
         this.wakeButton.setPosition(this.getX() + (this.getWidth2() - this.wakeButton.getWidth2()) / 2, this.getY() + (this.getHeight2() - this.menuBackground.getHeight()) / 2 + 116);
         this.wakeButton.setClickListener(new ToggleEnabledListener(this));
      }

      if(this.menuBackground != null) {
         int left = this.getX() + (this.getWidth2() - this.menuBackground.getWidth()) / 2;
         int top = this.getY() + (this.getHeight2() - this.menuBackground.getHeight()) / 2;
         int width = this.menuBackground.getWidth();
         this.menuBackground.getHeight();
         // The same left and top are recomputed on every frame, so the dialog follows the widget's
         // current position and size.
         this.menuBackground.draw(gl, this.getX() + this.getWidth2() / 2, this.getY() + this.getHeight2() / 2, 3);
         this.paint.setColor(-256);
         this.paint.setFakeBoldText(true);
         this.paint.setTextSize(17.0F);
         // The title is vertically centred in a 32-pixel header band, using the current paint's
         // font height.
         GlDrawer.getInstance(gl).drawText4(gl, "\u94f8\u9020", left + width / 2, top + (32 - Tools.getFontHeight(this.paint)) / 2, -256, -16777216, 1, 17, this.paint);
         this.paint.setColor(-1);
         GlDrawer.getInstance(gl).drawText5(gl, "\u662f\u5426\u6d88\u8017\u6240\u9700\u6750\u6599\u94f8\u9020?", left + width / 2, top + 72, 3, this.paint);
         // The inherit option is drawn only for an awakened source. Touches still reach wakeButton
         // whenever it exists.
         if(this.sourceEquip.isTrue() && this.wakeButton != null) {
            this.wakeButton.draw(gl);
         }

         if(this.cancelButton != null) {
            this.cancelButton.draw(gl);
         }

         if(this.foundryButton != null) {
            this.foundryButton.draw(gl);
         }

      }
   }

   /**
    * Records the point on ACTION_DOWN (0) and tests it on ACTION_UP (1). A press that starts
    * inside a material box therefore asks to route to that material's dungeon, wherever the finger
    * lifts. The material's rank is used as the CopyMap id. It returns true for a hit and false
    * otherwise, and while a request is pending it swallows everything.
    */
   private boolean onMaterialTouch(MotionEvent event) {
      if(this.requestPending) {
         return true;
      } else {
         if(event.getAction() == 0) {
            this.touchX = (int)event.getX();
            this.touchY = (int)event.getY();
         }

         if(event.getAction() == 1 && this.materialHitBoxes != null) {
            for(int index = 0; index < this.materialHitBoxes.length; ++index) {
               if(this.materialHitBoxes[index][0] <= this.touchX && this.touchX <= this.materialHitBoxes[index][2] && this.materialHitBoxes[index][1] <= this.touchY && this.touchY <= this.materialHitBoxes[index][3]) {
                  int copyId = this.materials[index].getRank();
                  CopyMap copyMap = new CopyMap(copyId);
                  DialogUtil.showConfirm(this.materials[index].getName(), "\u662f\u5426\u81ea\u52a8\u5bfb\u8def\u81f3\u6389\u843d\u8be5\u6750\u6599\u7684\u526f\u672c\uff1f", new CopyRouteConfirm(this, copyMap, index), null);
                  // Clears the recorded point so the same press cannot open the dialog a second
                  // time.
                  this.touchX = -1;
                  this.touchY = -1;
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Second overlay. Its text depends on the gold shortfall, and it has its own cancel and forge
    * buttons. When skipWake is set and the source is awakened, it also gets a separate inherit
    * toggle.
    */
   private void drawWakeConfirm(GL10 gl) {
      if(this.menuBackground == null) {
         this.menuBackground = ResourcePool.getTexture("/ui/menu_bg73.png", this.getResourceType());
         this.optionBg1 = ResourcePool.getTexture("/ui/menu_opt01.png", this.getResourceType());
         this.optionBg2 = ResourcePool.getTexture("/ui/menu_opt02.png", this.getResourceType());
         this.ybIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", this.getResourceType());
         int left = this.getX() + (this.getWidth2() - this.menuBackground.getWidth()) / 2;
         int top = this.getY() + (this.getHeight2() - this.menuBackground.getHeight()) / 2;
         int width = this.menuBackground.getWidth();
         int height = this.menuBackground.getHeight();
         this.cancelButton2 = CommonUtils.createLabelAt(this.getContext(), this.cancelButton, "\u53d6\u6d88", this.buttonBg, this.buttonPressBg);
         this.cancelButton2.setPosition(width / 2 + left + (width / 2 - this.buttonBg.getWidth()) / 2, top + 180 + (height - 180 - this.buttonBg.getHeight()) / 2);
         this.cancelButton2.setClickListener(new CancelForgeListener(this));
         this.foundryButton2 = CommonUtils.createLabelAt(this.getContext(), this.foundryButton2, "\u94f8\u9020", this.buttonBg, this.buttonPressBg);
         this.foundryButton2.setPosition(left + (width / 2 - this.buttonBg.getWidth()) / 2, top + 180 + (height - 180 - this.buttonBg.getHeight()) / 2);
         this.foundryButton2.setClickListener(new ForgeWithGoldListener(this));
         this.wakeButton = null;
         if(this.skipWake && this.sourceEquip.isTrue()) {
            this.wakeButton2 = new TextButton(this.getContext());
            this.wakeButton2.setBackground(this.optionBg1);
            this.wakeButton2.setIcon(this.optionBg2);
            this.wakeButton2.setText("\u4f7f\u7528" + this.item.getInheritCost() + "\u91d1\u952d\u7ee7\u627f\u89c9\u9192");
            this.wakeButton2.setEnabledColor(-1);
            this.wakeButton2.setClickListener(new ToggleOptionListener(this));
         }
      }

      if(this.menuBackground != null) {
         int left = this.getX() + (this.getWidth2() - this.menuBackground.getWidth()) / 2;
         int top = this.getY() + (this.getHeight2() - this.menuBackground.getHeight()) / 2;
         int width = this.menuBackground.getWidth();
         this.menuBackground.getHeight();
         this.menuBackground.draw(gl, this.getX() + this.getWidth2() / 2, this.getY() + this.getHeight2() / 2, 3);
         this.paint.setColor(-256);
         this.paint.setFakeBoldText(true);
         this.paint.setTextSize(17.0F);
         GlDrawer.getInstance(gl).drawText4(gl, "\u94f8\u9020", left + width / 2, top + (32 - Tools.getFontHeight(this.paint)) / 2, -256, -16777216, 1, 17, this.paint);
         this.paint.setColor(-1);
         // With no shortfall, three lines are drawn, each one font height plus 5 below the last.
         // With a shortfall, one line names the amount. The toggle goes 10 pixels below the last
         // line.
         int lineY = top + 72;
         int optionY;
         if(this.goldShortfall == 0) {
            GlDrawer.getInstance(gl).drawText5(gl, "\u6750\u6599\u5145\u8db3\uff0c\u5c06\u4f7f\u7528\u6750\u6599\u94f8\u9020", left + width / 2, lineY, 3, this.paint);
            int secondLineY = lineY + (Tools.getFontHeight(this.paint) + 5);
            GlDrawer.getInstance(gl).drawText5(gl, "\u4e0d\u6d88\u8017\u91d1\u952d", left + width / 2, secondLineY, 3, this.paint);
            int thirdLineY = secondLineY + (Tools.getFontHeight(this.paint) + 5);
            GlDrawer.getInstance(gl).drawText5(gl, "\u662f\u5426\u94f8\u9020?", left + width / 2, thirdLineY, 3, this.paint);
            optionY = Tools.getFontHeight(this.paint) + 10 + thirdLineY;
         } else {
            GlDrawer.getInstance(gl).drawText5(gl, "\u662f\u5426\u4f7f\u7528" + this.goldShortfall + "\u66ff\u4ee3\u4e0d\u8db3\u6750\u6599\u8fdb\u884c\u94f8\u9020\uff1f", left + width / 2, lineY, 3, this.paint);
            optionY = Tools.getFontHeight(this.paint) + 10 + lineY;
         }

         if(this.wakeButton2 != null) {
            // Positioned on every frame because optionY depends on how many text lines were drawn.
            this.wakeButton2.setPosition(this.getX() + (this.getWidth2() - this.wakeButton2.getWidth2()) / 2, optionY);
            this.wakeButton2.draw(gl);
         }

         if(this.sourceEquip.isTrue() && this.wakeButton != null) {
            this.wakeButton.draw(gl);
         }

         if(this.cancelButton2 != null) {
            this.cancelButton2.draw(gl);
         }

         if(this.foundryButton2 != null) {
            this.foundryButton2.draw(gl);
         }

      }
   }

   /**
    * Clears reforging before dropping the shared reference. The widget is not recycled here, and
    * the next open() builds a new instance.
    */
   public static void releaseInstance() {
      if(instance != null) {
         instance.reforging = false;
         instance = null;
      }

   }

   /**
    * Every texture and animation in this menu is requested under this one resource type.
    */
   private int getResourceType() {
      return 1014;
   }

   /**
    * Runs only while stage is 0. It centres the widget on the view using the panel size; for
    * example, an 800-wide view and a 600-wide panel give x = 100. initWithEquip must run before
    * refreshMaterials, because it creates the item and materials that refreshMaterials reads.
    * Setting stage to -1 at the end stops any further loading.
    */
   private void loadResources() {
      if(stage >= 0 && stage == 0) {
         this.buttonBg = ResourcePool.getTexture("/btn/menu_btn01.png", this.getResourceType());
         this.buttonPressBg = ResourcePool.getTexture("/btn/menu_btn01press.png", this.getResourceType());
         this.goldButtonBg = ResourcePool.getTexture("/btn/menu_btn02.png", this.getResourceType());
         this.goldButtonPressBg = ResourcePool.getTexture("/btn/menu_btn02press.png", this.getResourceType());
         this.closeImage = ResourcePool.getTexture("/btn/menu_close.png", this.getResourceType());
         this.closePressImage = ResourcePool.getTexture("/btn/menu_closepress.png", this.getResourceType());
         if(this.panelBg == null) {
            this.panelBg = ResourcePool.getTexture("/ui/menu_bg41.png", this.getResourceType());
         }

         this.infoBg = ResourcePool.getTexture("/ui/menu_bg23.png", this.getResourceType());
         this.descBg = ResourcePool.getTexture("/ui/menu_bg22new.png", this.getResourceType());
         this.goldIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png", this.getResourceType());
         this.dataBg = ResourcePool.getTexture("/ui/menu_databg.png", this.getResourceType());
         this.paint = Tools.createDefaultPaint();
         this.paint.setFakeBoldText(true);
         this.paint.setAntiAlias(true);
         this.setPosition((GlDrawer.getViewWidth() - this.panelBg.getWidth()) / 2, (GlDrawer.getViewHeight() - this.panelBg.getHeight()) / 2);
         this.setSize(this.panelBg.getWidth(), this.panelBg.getHeight());
         this.closeButton = new Button2(this.context);
         this.forgeButton = new Button2(this.context);
         this.goldForgeButton = new Button2(this.context);
         // Created only once, so it survives repeated loads.
         if(this.hammerAnim == null) {
            this.hammerAnim = new SpriteAnimation();
            this.hammerAnim.loadData("/sys/eqpslt.av", "pics", this.getResourceType());
         }

         this.goldForgeButton = CommonUtils.createLabelAt(this.context, this.goldForgeButton, "\u91d1\u952d\u94f8\u9020", this.goldButtonBg, this.goldButtonPressBg);
         this.forgeButton = CommonUtils.createLabelAt(this.context, this.goldForgeButton, "\u94f8\u9020", this.buttonBg, this.buttonPressBg);
         this.closeButton.setNormalBackground(this.closeImage);
         this.closeButton.setFocusBackground(this.closePressImage);
         if(this.sourceEquip != null) {
            this.initWithEquip(this.sourceEquip);
         }

         this.refreshMaterials();
         this.bindButtons();
         stage = -1;
      }
   }

   /**
    * Only wires the listeners. Each one receives this menu, and what it does lives in its own
    * class.
    */
   private void bindButtons() {
      this.forgeButton.setClickListener(new ForgeConfirmListener(this));
      this.closeButton.setClickListener(new CloseClickListener6(this));
      this.goldForgeButton.setClickListener(new ForgeClickListener(this));
   }

   /**
    * Draws nothing until loadResources has set stage below 0. Layout is computed from the view
    * size on every frame, and the material hit boxes are written during this pass.
    */
   @Override
   public void draw(GL10 gl) {
      if(this.isShown()) {
         this.loadResources();
         if(stage < 0) {
            // Scene 14 is the same value that onTouchEvent2 requires before it handles input.
            if(FunctionMenu.sceneId == 14 && this.needRefresh) {
               DebugLog.logInfo("\u94f8X\u9020", "\u5237\u65b0");
               this.refreshMaterials();
               this.needRefresh = false;
            }

            this.paint.setTextSize(15.0F);
            // The same centring as in loadResources, recomputed here from the view and panel
            // sizes.
            int left = (GlDrawer.getViewWidth() - this.panelBg.getWidth()) / 2;
            int top = (GlDrawer.getViewHeight() - this.panelBg.getHeight()) / 2;
            this.panelBg.drawPart(gl, 0, 0, this.panelBg.getWidth(), this.panelBg.getHeight(), 0, left, top, 20, 255, 1.0D, 1.0D);
            int goldIconX = left + 84;
            this.goldIcon.drawPart(gl, 0, 0, this.goldIcon.getWidth(), this.goldIcon.getHeight(), 0, goldIconX, top + 17, 6, 255, 1.0D, 1.0D);
            int dataX = this.goldIcon.getWidth() + goldIconX + 10;
            this.dataBg.drawPart(gl, 0, 0, this.dataBg.getWidth(), this.dataBg.getHeight(), 0, dataX, top + 17, 6, 255, 1.0D, 1.0D);
            this.paint.setColor(-1776103);
            GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(CommonUtils.formatShortNumber((long)GameData.getInstance().getGoldHammer()))).toString(), dataX + this.dataBg.getWidth() / 2, top + 17, 3, this.paint);
            if(this.closeButton != null) {
               this.closeButton.setText("");
               this.closeButton.setPosition(this.panelBg.getWidth() + left - this.closeImage.getWidth(), top);
               this.closeButton.draw(gl);
            }

            int boxX = left + 149;
            int boxY = top + 69;
            this.infoBg.drawPart(gl, 0, 0, this.infoBg.getWidth(), this.infoBg.getHeight(), 0, boxX, boxY, 20, 255, 1.0D, 1.0D);
            // The preview icon is loaded lazily on the first frame and then cached. Style 0 draws
            // a texture and style 1 an animation.
            if(this.newStyle == 0) {
               if(this.newEquipIcon == null) {
                  this.newEquipIcon = this.newEquip.getIcon(this.getResourceType(), false);
               }

               if(this.newEquipIcon != null) {
                  this.newEquipIcon.drawPart(gl, 0, 0, this.newEquipIcon.getWidth(), this.newEquipIcon.getHeight(), 0, boxX + this.infoBg.getWidth() / 2, boxY + this.infoBg.getHeight() / 2, 3, 255, 1.0D, 1.0D);
               }
            } else if(this.newStyle == 1) {
               if(this.newEquipAnim == null) {
                  this.newEquipAnim = this.newEquip.getIconAni(this.getResourceType(), false);
               }

               if(this.newEquipAnim != null) {
                  this.newEquipAnim.setPosition(this.infoBg.getWidth() / 2 + boxX, this.infoBg.getHeight() / 2 + boxY);
                  this.newEquipAnim.draw(gl);
                  // The animation advances on every second value of CityScene.frameCounter, which
                  // halves its speed.
                  if(CityScene.frameCounter % 2 == 0) {
                     this.newEquipAnim.advance(true);
                  }
               }
            }

            if(this.hammerAnim != null) {
               this.hammerAnim.setPosition(this.infoBg.getWidth() / 2 + boxX, this.infoBg.getHeight() / 2 + boxY);
               this.hammerAnim.draw(gl);
            }

            if(CityScene.frameCounter % 2 == 0) {
               this.hammerAnim.advance(true);
            }

            int descX = left + 115;
            int descY = this.infoBg.getHeight() + boxY + 15;
            this.descBg.drawPart(gl, 0, 0, this.descBg.getWidth(), this.descBg.getHeight(), 0, descX, descY, 20, 255, 1.0D, 1.0D);
            this.paint.setColor(this.newEquip.getNameColor());
            int nameX = descX + this.descBg.getWidth() / 2;
            int nameY = descY + this.descBg.getHeight() / 2;
            GlDrawer.getInstance(gl).drawText5(gl, this.newEquip.getName(), nameX, nameY, 3, this.paint);
            int textX = descX + 25;
            int textY = this.descBg.getHeight() + descY + 8;
            this.paint.setColor(-256);
            GlDrawer.getInstance(gl).drawText4(gl, "\u7a7f\u6234\u6240\u9700\u7b49\u7ea7 " + this.newEquip.getRequiredLevel() + "\u7ea7", textX, textY, -256, -16777216, 1, 20, this.paint);
            textY += Tools.getFontHeight(this.paint) + 5;
            this.paint.setColor(this.newEquip.getNameColor());
            GlDrawer.getInstance(gl).drawText4(gl, "\u5f3a\u5316\u7b49\u7ea7 " + this.newEquip.getLevel2(), textX, textY, this.newEquip.getNameColor(), -16777216, 1, 20, this.paint);
            textY += Tools.getFontHeight(this.paint) + 5;

            // Each attribute line moves down by the font height plus 5.
            for(int attrIndex = 0; this.equipAttrs != null && attrIndex < this.equipAttrs.length; ++attrIndex) {
               GlDrawer.getInstance(gl).drawText4(gl, new StringBuilder(String.valueOf(Partner2.attrNames[this.equipAttrs[attrIndex][0]])).append(" +").append(this.equipAttrs[attrIndex][1]).toString(), textX, textY, this.newEquip.getNameColor(), -16777216, 1, 20, this.paint);
               textY += Tools.getFontHeight(this.paint) + 5;
            }

            this.paint.setColor(-65536);
            int buttonX = left + 54;
            int buttonBottom = this.panelBg.getHeight() + top - 40;
            // Awakened sources get an extra line just above the buttons.
            if(this.sourceEquip.isTrue()) {
               this.paint.setColor(-15730213);
               GlDrawer.getInstance(gl).drawText5(gl, "\u94f8\u9020\u540e\u7ee7\u627f\u89c9\u9192\u4e4b\u5fc3\uff0c\u518d\u89c9\u9192\u6240\u9700\u6750\u6599\u51cf\u534a", boxX + this.infoBg.getWidth() / 2, buttonBottom - this.buttonBg.getHeight() - 8, 33, this.paint);
            }

            this.forgeButton.setPosition(buttonX, buttonBottom - this.buttonBg.getHeight());
            this.forgeButton.draw(gl);
            // The gold forge button sits one button width plus 20 pixels to the right of the forge
            // button.
            this.goldForgeButton.setPosition(this.buttonBg.getWidth() + buttonX + 20, buttonBottom - this.buttonBg.getHeight());
            this.goldForgeButton.draw(gl);
            int tipX = this.buttonBg.getWidth() + buttonX + 20;
            int tipY = buttonBottom + 4;
            this.paint.setColor(-596972);
            this.paint.setTextSize(15.0F);
            String tip;
            // The tip adds the inherit cost only when remainMode is on, skipWake is off and the
            // source is awakened. For example, an inherit cost of 50 and a shortfall of 30 show
            // 80. All other cases show only the shortfall, or the no-gold text when it is 0.
            if(this.item != null) {
               if(this.remainMode) {
                  if(this.skipWake) {
                     if(this.goldShortfall == 0) {
                        tip = "\u6750\u6599\u5145\u8db3\uff0c\u94f8\u9020\u4e0d\u6d88\u8017\u91d1\u952d";
                     } else {
                        tip = "\u6d88\u8017" + this.goldShortfall + "\u91d1\u952d\uff0c\u66ff\u4ee3\u4e0d\u8db3\u6750\u6599";
                     }
                  } else if(this.goldShortfall == 0) {
                     if(this.sourceEquip.isTrue()) {
                        tip = "\u6d88\u8017" + this.item.getInheritCost() + "\u91d1\u952d\u7ee7\u627f\u89c9\u9192\uff0c\u6d88\u8017\u6750\u6599";
                     } else {
                        tip = "\u6750\u6599\u5145\u8db3\uff0c\u94f8\u9020\u4e0d\u6d88\u8017\u91d1\u952d";
                     }
                  } else if(this.sourceEquip.isTrue()) {
                     tip = "\u6d88\u8017" + (this.item.getInheritCost() + this.goldShortfall) + "\u91d1\u952d\uff0c\u66ff\u4ee3\u4e0d\u8db3\u6750\u6599\uff0c\u7ee7\u627f\u89c9\u9192";
                  } else {
                     tip = "\u6d88\u8017" + this.goldShortfall + "\u91d1\u952d\uff0c\u66ff\u4ee3\u4e0d\u8db3\u6750\u6599";
                  }
               } else if(this.goldShortfall == 0) {
                  tip = "\u6750\u6599\u5145\u8db3\uff0c\u94f8\u9020\u4e0d\u6d88\u8017\u91d1\u952d";
               } else {
                  tip = "\u6d88\u8017" + this.goldShortfall + "\u91d1\u952d\uff0c\u66ff\u4ee3\u4e0d\u8db3\u6750\u6599";
               }

               GlDrawer.getInstance(gl).drawText5(gl, tip, tipX - 10, tipY, 20, this.paint);
            }

            int sideX = left + 396;
            int sideY = top + 45;
            // The portrait, name, profession and level are drawn beside the portrait. sideY then
            // moves below the portrait so the requirement list starts under it.
            if(this.role != null) {
               this.roleImage.drawPart(gl, 0, 0, this.roleImage.getWidth(), this.roleImage.getHeight(), 0, sideX, sideY, 20, 255, 1.0D, 1.0D);
               this.paint.setColor(-1776103);
               GlDrawer.getInstance(gl).drawText5(gl, this.role.name, this.roleImage.getWidth() + sideX + 10, sideY, 20, this.paint);
               this.paint.setColor(-1);
               GlDrawer.getInstance(gl).drawText5(gl, this.role.getProfName(), this.roleImage.getWidth() + sideX + 10, sideY + this.roleImage.getHeight() / 2, 6, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "Lv." + this.role.getLevel(), this.roleImage.getWidth() + sideX + 10, sideY + this.roleImage.getHeight(), 36, this.paint);
               sideY += this.roleImage.getHeight() + 10;
            }

            this.paint.setColor(-1776103);
            GlDrawer.getInstance(gl).drawText5(gl, "\u6240\u9700\u5377\u8f74\u4e0e\u88c5\u5907", sideX, sideY, 20, this.paint);
            int rowY = sideY + (Tools.getFontHeight(this.paint) + 10);
            if(this.scrollButton != null) {
               this.scrollButton.setPosition(sideX, rowY);
               this.scrollButton.draw(gl);
            }

            this.paint.setColor(-1);
            if(this.newEquip != null) {
               GlDrawer.getInstance(gl).drawText5(gl, this.newEquip.getName(), this.itemIcon.getWidth() + (sideX + 2), rowY + 8, 20, this.paint);
               GlDrawer.getInstance(gl).drawText5(gl, "\u94f8\u9020\u5377", this.itemIcon.getWidth() + (sideX + 2), this.itemIcon.getHeight() + rowY - 8, 36, this.paint);
            }

            this.paint.setColor(-1776103);
            // The scroll count turns to the shortage colour when none is owned, and it is always
            // shown out of 1.
            if(InventoryItem.totalAmount(this.item.getType(), this.item.getNum()) < 1 && this.item != null) {
               this.paint.setColor(-1763321);
            }

            GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(InventoryItem.totalAmount(this.item.getType(), this.item.getNum()))).append("/1").toString(), this.itemIcon.getWidth() + sideX - 3, this.itemIcon.getHeight() + rowY - 2, 40, this.paint);
            int equipX = this.panelBg.getWidth() + left - 96;
            // Same lazy icon loading as the preview, but for the source equipment.
            if(this.sourceStyle == 0) {
               if(this.sourceEquipIcon == null) {
                  this.sourceEquipIcon = this.sourceEquip.getIcon(this.getResourceType(), false);
               }

               if(this.sourceEquipIcon != null) {
                  this.sourceEquipIcon.drawPart(gl, 0, 0, this.sourceEquipIcon.getWidth(), this.sourceEquipIcon.getHeight(), 0, equipX, rowY, 24, 255, 1.0D, 1.0D);
               }
            } else if(this.sourceStyle == 1) {
               if(this.sourceEquipAnim == null) {
                  this.sourceEquipAnim = this.sourceEquip.getIconAni(this.getResourceType(), false);
               }

               if(this.sourceEquipAnim != null) {
                  this.sourceEquipAnim.setPosition(equipX - this.itemIcon.getWidth() / 2, this.itemIcon.getHeight() / 2 + rowY);
                  this.sourceEquipAnim.draw(gl);
                  if(CityScene.frameCounter % 2 == 0) {
                     this.sourceEquipAnim.advance(true);
                  }
               }
            }

            this.paint.setColor(-1776103);
            if(this.sourceEquip.getCount() <= 0 && this.sourceEquip != null) {
               this.paint.setColor(-1763321);
            }

            // The count label sits below the source icon when a static icon is loaded, and
            // otherwise uses the scroll icon's height.
            int iconHeight;
            if(this.sourceEquipIcon != null) {
               iconHeight = this.sourceEquipIcon.getHeight();
            } else {
               iconHeight = this.itemIcon.getHeight();
            }

            GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(this.sourceEquip.getCount())).append("/1").toString(), equipX - 3, rowY + iconHeight, 40, this.paint);
            this.paint.setColor(-1);
            GlDrawer.getInstance(gl).drawText5(gl, this.sourceEquip.getName(), equipX + 2, rowY + 8, 20, this.paint);
            int materialTitleY = rowY + (this.itemIcon.getHeight() + 10);
            this.paint.setColor(-1776103);
            GlDrawer.getInstance(gl).drawText5(gl, "\u6240\u9700\u6750\u6599", sideX, materialTitleY, 20, this.paint);
            int titleWidth = Tools.measureText(this.paint, "\u6240\u9700\u6750\u6599");
            this.paint.setColor(-334315);
            GlDrawer.getInstance(gl).drawText5(gl, "(\u5355\u51fb\u6750\u6599\u81ea\u52a8\u5bfb\u8def)", sideX + 5 + titleWidth, materialTitleY, 20, this.paint);
            int materialY = materialTitleY + (Tools.getFontHeight(this.paint) + 10);
            if(this.materialImages != null) {
               int materialX = sideX;

               // Three materials per row; the hit boxes are refreshed on every frame
               for(int index = 0; index < this.materialImages.length; ++index) {
                  // Index 0 starts at sideX, and indexes 1 and 2 each shift right by their own
                  // width plus 15. After index 2 the row wraps, so index 3 starts again at sideX
                  // and index 4 onward shifts. With 40-pixel icons, the x offsets run 0, 55, 110,
                  // then 0, 55, 110.
                  if(index > 0 && index <= 2 || index > 3) {
                     materialX += this.materialImages[index].getWidth() + 15;
                  }

                  this.materialImages[index].drawPart(gl, 0, 0, this.materialImages[index].getWidth(), this.materialImages[index].getHeight(), 0, materialX, materialY, 20, 255, 1.0D, 1.0D);
                  this.materialHitBoxes[index][0] = materialX;
                  this.materialHitBoxes[index][1] = materialY;
                  this.materialHitBoxes[index][2] = this.materialImages[index].getWidth() + materialX;
                  this.materialHitBoxes[index][3] = this.materialImages[index].getHeight() + materialY;
                  // The count label is drawn in the normal colour when the owned amount meets the
                  // requirement, and in the shortage colour otherwise.
                  int owned = InventoryItem.totalAmount(this.materials[index].getType(), this.materials[index].getNum());
                  int required = this.materials[index].getCount();
                  if(owned >= required) {
                     this.paint.setColor(-1776103);
                  } else {
                     this.paint.setColor(-1763321);
                  }

                  GlDrawer.getInstance(gl).drawText5(gl, new StringBuilder(String.valueOf(owned)).append("/").append(required).toString(), this.materialImages[index].getWidth() + materialX - 5, this.materialImages[index].getHeight() + materialY - 3, 40, this.paint);
                  if(index == 2) {
                     materialY += this.materialImages[index].getHeight() + 15;
                     materialX = sideX;
                  }
               }
            }

            // The overlays are drawn after the panel so they appear on top. If both flags are set,
            // both are drawn.
            if(this.showFoundryConfirm) {
               this.drawFoundryConfirm(gl);
            }

            if(this.showWakeConfirm) {
               this.drawWakeConfirm(gl);
            }

         }
      }
   }

   /**
    * Returns false only when the widget is not shown; every other path returns true, so the menu
    * consumes all touches. Outside scene 14 it ignores input but still consumes it. The first
    * overlay is checked before the second, and each one blocks the main buttons. Without an
    * overlay, the order is close, gold forge, forge, materials, then the scroll.
    */
   @Override
   public boolean onTouchEvent2(MotionEvent event) {
      if(!this.isShown()) {
         return false;
      } else if(FunctionMenu.sceneId != 14) {
         return true;
      } else if(this.showFoundryConfirm) {
         if(this.cancelButton != null && this.cancelButton.onTouchEvent2(event)) {
            return true;
         } else if(this.foundryButton != null && this.foundryButton.onTouchEvent2(event)) {
            return true;
         } else {
            return this.wakeButton != null && this.wakeButton.onTouchEvent2(event) ? true : true;
         }
      } else if(this.showWakeConfirm) {
         if(this.cancelButton2 != null && this.cancelButton2.onTouchEvent2(event)) {
            return true;
         } else if(this.foundryButton2 != null && this.foundryButton2.onTouchEvent2(event)) {
            return true;
         } else {
            return this.wakeButton2 != null && this.wakeButton2.onTouchEvent2(event) ? true : true;
         }
      } else if(this.closeButton != null && this.closeButton.onTouchEvent2(event)) {
         return true;
      } else if(this.goldForgeButton != null && this.goldForgeButton.onTouchEvent2(event)) {
         return true;
      } else if(this.forgeButton != null && this.forgeButton.onTouchEvent2(event)) {
         return true;
      } else if(this.materialHitBoxes != null && this.onMaterialTouch(event)) {
         return true;
      } else {
         return this.scrollButton != null && this.scrollButton.onTouchEvent2(event) ? true : true;
      }
   }

   /**
    * Releases only the panel background texture and clears the shared reference, so the next
    * open() builds a new instance.
    */
   @Override
   public void recycle() {
      App.getInstance().getGameView().releaseTexture(this.panelBg);
      this.panelBg = null;
      instance = null;
   }

   /**
    * Works through the static instance rather than this object. Gravity 1 restores HeroMenu, and
    * gravity 2 restores BagScreen and refreshes its bag, warehouse and selection. The gravity is
    * then stored as FunctionMenu's scene id, and a refresh is flagged.
    */
   @Override
   public void close() {
      instance.setRemoved(true);
      if(this.getGravity() == 1) {
         HeroMenu.getInstance().setVisible(true);
         HeroMenu.getInstance().requestRefresh();
      } else if(this.getGravity() == 2) {
         BagScreen.getInstance().setVisible(true);
         BagScreen.getInstance().needRefresh = true;
         BagScreen.getInstance().refreshBagItems();
         BagScreen.getInstance().refreshWarehouseItems();
         BagScreen.getInstance().moveBagSelection();
      }

      FunctionMenu.sceneId = this.getGravity();
      FunctionMenu.needsRefresh = true;
   }

   /**
    * Resets every total and then recounts from the inventory, so calling it again after items
    * change gives fresh values. When materials is null the shortfall stays 0 even though a gold
    * cost may be set.
    */
   public void refreshMaterials() {
      this.materialShort = false;
      this.goldCost = 0;
      this.ownedMaterials = 0;
      this.requiredMaterials = 0;
      this.goldShortfall = 0;
      if(this.item != null) {
         this.goldCost = this.item.getGoldCost();
      }

      if(this.materials != null) {
         for(int index = 0; index < this.materials.length; ++index) {
            this.requiredMaterials += this.materials[index].getCount();
            if(this.materials[index].getCount() <= InventoryItem.totalAmount(this.materials[index].getType(), this.materials[index].getNum())) {
               this.ownedMaterials += this.materials[index].getCount();
            } else {
               this.ownedMaterials += InventoryItem.totalAmount(this.materials[index].getType(), this.materials[index].getNum());
            }
         }

         // Missing materials are paid in gold in proportion to the shortfall
         if(this.requiredMaterials > 0) {
            if(this.ownedMaterials < this.requiredMaterials) {
               this.materialShort = true;
               // Example: a gold cost of 100 and materials needing 3 and 2, so 5 are required.
               // Holding 1 and 5 counts as 1 + 2 = 3 owned, because the second material is capped
               // at 2. The shortfall is then 100 - (int)(100 * 3 / 5.0) = 100 - 60 = 40.
               this.goldShortfall = this.goldCost - (int)(this.goldCost * this.ownedMaterials * 1.0D / this.requiredMaterials);
            }
         } else {
            // When the material list requires nothing, the full gold cost is charged as the
            // shortfall.
            this.goldShortfall = this.goldCost;
         }

      }
   }
}
