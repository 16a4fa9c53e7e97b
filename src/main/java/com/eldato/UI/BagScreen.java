/*
 * Renders and drives a singleton panel with two tabs over the player's items. Tab 1 shows the
 * entries of GameData.bagItems whose locked flag is set, and tab 2 shows those whose flag is
 * clear. show() builds or reuses the instance, splits the items into bagItems and warehouseItems,
 * and sets the static tab to 0. The next draw() then loads textures, lists and buttons and
 * switches to tab 1. Each frame, draw() paints the header, the item grid and a detail panel for
 * selIndex, whose text textures stay cached until needRefresh is set; buttons are placed while
 * drawing and onTouchEvent2 routes touches to them, and actions become server packets that raise
 * requestPending, during which touches are swallowed.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.NetManager;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.XianMo_OL.TeachGuide;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.SpriteAnimation;
import com.eldato.graphics.Texture2D;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Only one instance exists at a time, held in the static field. It is created again after close()
 * or destroyInstance() clears it.
 */
public class BagScreen extends Widget {
	/**
	 * Set by show() and cleared by close() and destroyInstance(), so getInstance() returns null
	 * between those calls.
	 */
	private static BagScreen instance;

	/**
	 * Each send method sets this before building its packet. While it is true, onTouchEvent2
	 * consumes every touch without passing it to any control.
	 */
	boolean requestPending; // 是否正在发请求

	/**
	 * Index into bagItems or warehouseItems, depending on tab, of the item shown in the detail
	 * panel. Both tabs share this field, and resetView puts it back to 0.
	 */
	int selIndex; // 背包中选中的物品
	/**
	 * Grid position of selIndex with cols columns, so selIndex = selRow * cols + selCol. For
	 * example, index 6 gives row 1, column 2. selectItemByGoodId and the move methods keep the
	 * three fields in step.
	 */
	int selRow, selCol;

	int pageIndex;
	int scrollRow, scrollCol;
	/**
	 * Used for the list height (rowCount cells tall) and as the divisor that sets how many grid
	 * children initBagList and initWarehouseList create.
	 */
	private int rowCount = 4; // 显示行的总数

	/**
	 * Bag-tab view of GameData.bagItems, holding only entries whose locked flag is set. It is null
	 * when none match, and drawBagItem then shows the empty-bag message.
	 */
	GoodsItem[] bagItems;
	/**
	 * Warehouse-tab view of GameData.bagItems, holding only entries whose locked flag is clear. It
	 * is null when none match.
	 */
	GoodsItem[] warehouseItems;
	/**
	 * Set when the selection changes. The next detail draw releases and nulls the cached name,
	 * price and description textures and drops the material buttons so they are rebuilt for the
	 * new item, then clears this flag.
	 */
	public boolean needRefresh; // 选中物品变化时需要重新生成图片
	/**
	 * Sets the grid width in layoutRects and the divisor for turning an index into a row and
	 * column. The move methods wrap to column 3, which equals cols - 1 only while this stays 4.
	 */
	int cols = 4;// 显示列的总数
	//布局
	private int[] layoutRects;

	/**
	 * Shared paint for all generated text. Drawing steps change its color in place, so most steps
	 * set the color they need just before drawing.
	 */
	private Paint paint;
	int cellWidth, cellHeight;
	/**
	 * Gates touch routing to sellButton. It is set when a frame draws the sell button, and cleared
	 * by resetView and by the type-5 branch that shows the use button instead.
	 */
	private boolean sellShown;

	private Button2 useButton;
	private Button2 openButton;
	private Button2 equipButton;
	private Button2 forgeButton;
	private Button2 sellButton;
	private Button2 storeButton;
	private Button2 takeOutButton;
	private Button2 closeButton;
	/**
	 * Shown only when FunctionMenu returns null for sub id 81 and neither an enabled popup nor
	 * scene state 67 applies. Its caption names the other tab.
	 */
	HelpButton switchTabButton;
	private HelpButton helpButton;
	private HelpButton helpHintButton;
	
	/**
	 * Scrolling list whose children are the BagGridView rows built in initBagList. It is drawn and
	 * touched only on tab 1.
	 */
	ItemList bagList;
	ItemList warehouseList;
	/**
	 * Created only when null, so recycle leaves it loaded across reopenings.
	 */
	public SpriteAnimation eqpAnim;
	
	/**
	 * Cell background. Its size also sets the cell pitch in layoutRects and the offsets of
	 * everything in the detail panel.
	 */
	Texture2D emptyItemImage; //空格子
	Texture2D lockedItemImage;
	Texture2D updateNoticeImage;
	Texture2D newItemImage;
	private Texture2D closeImage;
	private Texture2D closePressedImage;
	Texture2D bbBgLight;
	Texture2D bbBgDark;
	private Texture2D btnPressed;
	private Texture2D btnNormal;
	private Texture2D btnRed;
	private Texture2D btnRedPressed;

	Texture2D numberFont;

	private Texture2D titleImage, titleImage2;// 包裹，仓库
	private Texture2D iconImage; // 图标
	private Texture2D dataBgImage;// 数值背景图片
	private Texture2D goldIcon;
	private Texture2D spiritIcon;
	private int textColor = 0xffffffff;
	private int shadowColor = 0xff000000;
	private int flashDuration = 24;
	/**
	 * Set nonzero from outside this class to flash the money figure. draw() counts flashTimer up
	 * to flashDuration (24 frames) and then resets both fields to 0.
	 */
	int flashType = 0;
	private int flashTimer = 0;
	/**
	 * Same mechanism as flashType, applied to the energy figure with its own timer.
	 */
	int flashType2 = 0;
	private int flashTimer2 = 0;

	/**
	 * Optional overlay that draw() nulls once it is hidden or removed. When shown with enabled2
	 * true, it changes which action buttons appear and how close() behaves. When shown with
	 * enabled2 false, draw() paints it and it receives touches first.
	 */
	PopupPanel popup;
	
	private Texture2D descImage; //描述图片
	private Texture2D nameImage; //名字图片
	private Texture2D priceImage; //价格图片
	/**
	 * One pair per required material of the selected item. loadAttrImages builds the same label in
	 * two colors, and the pair becomes the normal and focus images of attrButtons.
	 */
	private Texture2D attrNameImages[];
	private Texture2D attrValueImages[];
	private Texture2D help1Image; //帮助
	private Texture2D help2Image;
	private Texture2D bgImage; //背景图片
	/**
	 * Clickable material labels for item types 1 and 4. They are non-null only after
	 * loadAttrImages has run for the current bag selection, and only then does onTouchEvent2 offer
	 * touches to them.
	 */
	private Button2 attrButtons[];

	/**
	 * Page state shared across instances because it is static. 0 means resources still need
	 * loading, 1 is the bag and 2 is the warehouse; resetView sets 0, loadImages sets 1 and the
	 * switch listener receives this screen.
	 */
	static byte tab;

	/**
	 * Private, so instances are only made through show().
	 */
	private BagScreen(Context context) {
		super(context);
	}

	/**
	 * Passes the description to Tools.wrapTextSegments with a 275-pixel width and "|" as the
	 * separator, and draws segment j at baseline (j + 1) * 26 - 13. Lines therefore sit at 13, 39,
	 * 65 and so on, with a free 13-pixel row between them. Returns the segment count, or 0 when
	 * wrapping yields null, which callers use to place the text that follows.
	 */
	private int drawDescription(GoodsItem item, Canvas canvas) {
		String segments[] = Tools.wrapTextSegments(paint,
				item.getDescription(), "|", 275);
		if (segments != null) {
			for (int j = 0; j < segments.length; j++) {
				canvas.drawText(segments[j], 0.0F, (j + 1) * 2 * 13 - 13, paint);
			}
		}
		return segments != null ? segments.length : 0;
	}

	public static BagScreen getInstance() {
		return instance;
	}

	/**
	 * Reuses an existing instance, then re-filters both item arrays from GameData and resets
	 * selection and tab. Reopening therefore starts on the bag tab at the first item, once draw()
	 * has run loadImages.
	 */
	public static BagScreen show(Context context) {
		if (instance == null) {
			instance = new BagScreen(context);
		}
		instance.refreshBagItems();
		instance.refreshWarehouseItems();
		instance.resetView();
		return instance;
	}

	/**
	 * 生成使用特殊物品的提示文字，mode为1时同时增加对应的数值
	 */
	String applyItemEffect(GoodsItem item, int mode) {
		// recipeIds[0] picks the kind (1 to 8) and recipeIds[1] is the amount per unit, multiplied
		// by the stack count. For example, {3, 100} on a stack of 5 yields the kind-3 text with
		// 500. Mode 1 also adds the amount through GameData, passing 511 (the command number
		// sendUseSpecialItem writes), and opens a dialog. The method returns null for a null item
		// or fewer than two values, and an empty string for an unlisted kind. The item must be an
		// InventoryItem, or the cast throws ClassCastException.
		if (item != null) {
			int[] effect = ((InventoryItem) item).recipeIds;
			if (effect != null && effect.length >= 2) {
				String s = "";
				if (effect[0] == 1) {
					s = "体力增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addPower(511, 1, effect[1] * item.getCount());
					}
				} else if (effect[0] == 2) {
					s = "阅历增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addReadValue(511, 1, effect[1] * item.getCount());
					}
				} else if (effect[0] == 3) {
					s = "经验池增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addExpPool(511, 1, (long) (effect[1] * item.getCount()));
					}
				} else if (effect[0] == 4) {
					s = "魂魄经验增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addSoulPoolExp(511, 1, effect[1] * item.getCount());
					}
				} else if (effect[0] == 5) {
					s = "一元珠增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addPartnerUpStuff(511, 1, 1, effect[1] * item.getCount());
					}
				} else if (effect[0] == 6) {
					s = "魂石增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData.getInstance().addEquipSoulStuff(511, 1, 1, effect[1] * item.getCount());
					}
				} else if (effect[0] == 7) {
					s = "仙豆增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData gameData = GameData.getInstance();
						// Kinds 7 and 8 increase GameData fields directly rather than through an
						// add method with the 511 argument.
						gameData.mountStuff += effect[1] * item.getCount();
					}
				} else if (effect[0] == 8) {
					s = "精魄碎片增加" + effect[1] * item.getCount();
					if (mode == 1) {
						GameData gameData = GameData.getInstance();
						gameData.fragmentCount += effect[1] * item.getCount();
					}
				}
				if (mode == 1) {
					DialogUtil.showSized("使用物品", "恭喜您，" + s, null, 12);
				}
				return s;
			}
		}
		return null;
	}

	/**
	 * 打开宝箱
	 */
	final void sendOpenBox(int which, int index2, int itemID3, int count4) {
		// Packet layout: short command 2556, the session key as modified UTF-8 (empty when null),
		// then four ints: which, index2, itemID3 and count4. requestPending is raised first so
		// touches stop before the send, and the reply goes to a new BagResponseHandler bound to
		// this screen.
		requestPending = true;
		try {
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeShort(2556);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(which);//这里传的1指开单个，其他为开整个
			dos.writeInt(index2);//开宝箱的位置
			dos.writeInt(itemID3); //宝箱的id
			dos.writeInt(count4);
			NetManager.send(2556, bas.toByteArray(),
					new BagResponseHandler(this), "发送打开宝箱请求 " + "宝箱的id："
							+ itemID3 + "==》宝箱的索引：" + index2 + "==》打开的方式："
							+ which, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Draws the detail panel to the right of the bag list for bagItems[indexItem], then places the
	 * action buttons for its type. It draws nothing when indexItem is out of range, and skips the
	 * panel and every button when the item has neither an animated .av icon nor a static one. Text
	 * textures are built lazily and cached across frames until needRefresh is set; the material
	 * buttons are built together with the description texture.
	 */
	private void drawBagItem(GL10 gl, int indexItem) {
		if (bagItems == null) { // 无
			paint.setColor(0xffffffff);
			GlDrawer.getInstance(gl).drawText5(gl, "背包中没有任何物品！", 510, 230, 20, paint);
			// With no items there is nothing to store, so the store button is hidden.
			storeButton.setVisible(false);
		} else if (bagItems != null && indexItem < bagItems.length) {
			GoodsItem it = bagItems[indexItem];
			int type = it.getType();
			SpriteAnimation iconAnimation = null;
			Texture2D icon = null;
			String iconName = bagItems[indexItem].getIconName();
			if (!CommonUtils.isNullOrEmpty(iconName)) {
				if (iconName.endsWith(".av")) {
					iconAnimation = bagItems[indexItem].iconAnimation;
				} else {
					icon = it.getIcon();
				}
			}
			
			if (icon != null || iconAnimation != null) {
				// Panel origin is 40 pixels right of the list and level with its top. Every other
				// position in the panel is offset from this point.
				int xxx = bagList.getX() + bagList.getWidth2() + 40; //显示头像的X坐标
				int yyy = bagList.getY();//显示头像的Y坐标
				if (iconAnimation != null) {
					emptyItemImage.draw(gl, emptyItemImage.getWidth() / 2 + xxx, 
							emptyItemImage.getHeight() / 2 + yyy, 3);
					iconAnimation.setPosition(emptyItemImage.getWidth() / 2 + xxx,
							emptyItemImage.getHeight() / 2 + yyy);
					iconAnimation.draw(gl);

					// The icon animation advances only on even frame counts, so it runs at half
					// the frame rate.
					if (CityScene.frameCounter % 2 == 0)
						iconAnimation.advance(true);
				} else if (icon != null) { // 否则显示静态头像
					icon.draw(gl, xxx, yyy, 20);
				}

				int imageX = emptyItemImage.getWidth() + xxx + 13; //显示物品名称的X坐标
				int imageY = emptyItemImage.getHeight() + yyy - goldIcon.getHeight() - 10; //显示价格的Y坐标
				goldIcon.draw(gl, imageX, imageY, 20);

				int imagePriceX = goldIcon.getWidth() + imageX + 10; //显示价格背景的X坐标
				dataBgImage.draw(gl, imagePriceX, imageY, 20);

				if (needRefresh) {//切换选中物品时会重新赋值
					// The three single textures are released. The attribute arrays and buttons are
					// just dropped, so loadAttrImages rebuilds them with the description.
					App.getInstance().getGameView().releaseTexture(descImage);
					App.getInstance().getGameView().releaseTexture(priceImage);
					App.getInstance().getGameView().releaseTexture(nameImage);
					attrNameImages = null;
					attrValueImages = null;
					nameImage = null;
					priceImage = null;
					descImage = null;
					attrButtons = null;
					needRefresh = false;
				}

				if (nameImage == null) {
					paint.setColor(0xffffffff);
					nameImage = GlDrawer.createText(it.getName(), paint, -getLayer3());
				}

				if (nameImage != null) {
					nameImage.draw(gl, imageX, yyy + 10, 20);
				}

				if (priceImage == null) {
					// The price text is level times count; for example, level 30 with count 2
					// shows "60". Types 5 and 9 show "--".
					if (type != 5 && type != 9) {
						priceImage = GlDrawer.createText(String.valueOf(it.getLevel() * it.getCount()), paint, -getLayer3());
					} else {
						priceImage = GlDrawer.createText("--", paint, -getLayer3());
					}
				}

				if (priceImage != null) {
					int priceTextX = dataBgImage.getWidth() / 2 + imagePriceX;//显示价格数值的X坐标
					int priceTextY = imageY + dataBgImage.getHeight() / 2 + 2;//显示价格数值的Y坐标
					priceImage.draw(gl, priceTextX, priceTextY, 3);
				}
				
				// Description bitmap height is the background height minus layoutRects[1], the
				// item cell and a 13-pixel gap. Bitmap.createBitmap throws
				// IllegalArgumentException if this is not positive.
				int imageY2 = bgImage.getHeight() - layoutRects[1] - emptyItemImage.getHeight() - 13;//物品描述的高度

				if (descImage == null) {
					// ARGB_4444 uses two bytes per pixel. The 275-pixel width matches the wrap
					// width used by drawDescription.
					Bitmap bitmap = Bitmap.createBitmap(275, imageY2, Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);

					// Equipment text sits on odd multiples of 13 pixels. The profession line is at
					// 13, and an optional required-level line at 39 pushes the strengthening line
					// from 39 to 65. One levelled attribute row follows every 26 pixels.
					if (type == 6) {
						byte[] suitIds = ((Equip) it).getJobs();
						if (suitIds != null) {
							// A first job id of 0 or below prints the all-professions line.
							// Otherwise each id is turned into a profession name and joined with
							// "、".
							if (suitIds[0] > 0) {
								String suitName = "适合于：";
								for(int ix = 0; ix < suitIds.length; ix ++) {
									suitName += Partner2.profNameById(suitIds[ix]) ;
									if (ix != suitIds.length -1 ){
										suitName += "、";
									}
								}
								canvas.drawText(suitName, 0.0F, 13, paint);
							} else {
								canvas.drawText("适合于所有职业", 0.0F, 13, paint);
							}
						}
						
						// Values go in a second column that starts after the width of a
						// four-character label plus a third of the value box, so value columns
						// line up across rows.
						int xpos5 = Tools.measureText(paint, "穿戴等级") + dataBgImage.getWidth() / 3;
						int indexLine = 3;
						if  (((Equip) it).getRequiredLevel() > 1) {
							canvas.drawText("穿戴等级", 0.0F, 39, paint);
							canvas.drawText(((Equip) it).getRequiredLevel() + "级", xpos5, 39, paint);
							indexLine = 5;
						}
						
						canvas.drawText("强化等级", 0.0F, indexLine * 13, paint);
						canvas.drawText(((Equip) it).getLevelString(), xpos5, indexLine * 13, paint);

						int attrsLen[][] = ((Equip) it).getLevelledAttrs();
						for (int i = 0; i < attrsLen.length; i++) {
							String name = Partner2.attrNames[attrsLen[i][0]];
							// Two-character attribute names get two full-width spaces between
							// their characters so they span the same width as four-character
							// labels.
							if (name.length() == 2) {
								String first = name.substring(0, name.length() / 2);
								String second = name.substring(name.length() / 2, name.length());
								// With indexLine 3, attribute 0 sits at (1 * 2 + 3) * 13 = 65 and
								// attribute 1 at 91.
								canvas.drawText(first + "　　" + second, 0.0F, ((i + 1) * 2 + indexLine) * 13, paint);
							} else {
								canvas.drawText(Partner2.attrNames[attrsLen[i][0]], 0.0F, ((i + 1) * 2 + indexLine) * 13, paint);
							}
							canvas.drawText(attrsLen[i][1] + "", xpos5, ((i + 1) * 2 + indexLine) * 13, paint);
						}

						// Soul attributes follow the levelled ones under a blue heading. A null
						// entry is skipped but keeps its row, leaving a gap, and the paint goes
						// back to white afterwards so later text is not blue.
						int soulAttrLev[][] = ((Equip) it).getSoulAttrs(0, (int[]) null);
						if (soulAttrLev != null) {
							paint.setColor(0xff18a1e9);
							canvas.drawText("印魂属性", 0.0F, ((attrsLen.length + 1) * 2 + indexLine) * 13, paint);
							
							for (int i4 = 0; i4 < soulAttrLev.length; i4++) {
								if (soulAttrLev[i4] == null) continue;
								String name2 = Partner2.attrNames[soulAttrLev[i4][0]];
								int num3 = soulAttrLev[i4][1];
								canvas.drawText(name2, 0.0F, ((attrsLen.length + i4 + 2) * 2 + indexLine) * 13, paint);
								canvas.drawText(num3 + "", xpos5, ((attrsLen.length + i4 + 2) * 2 + indexLine) * 13, paint);
							}
							paint.setColor(0xffffffff);
						}

					} else if (type != 4 && type != 1) {
						if (type != 2 && type != 5) {
							if (type == 3 || type == 9 || type == 10) {
								drawDescription(it, canvas);
							}
						} else {
							int indexLine = drawDescription(it, canvas);
							if (type == 5) {
								int attributeRanges[][] = ((InventoryItem) it).getAttributeRanges();
								paint.setColor(0xffffff00);
								// The heading follows the description. With 2 segments it lands at
								// (2 * 2 + 3) * 13 - 13 = 78, and reward i5 lands at ((i5 + 1) * 2
								// + 7) * 13 - 13, which is 104 for the first.
								canvas.drawText("可获得物品：", 0.0F, (indexLine * 2 + 3) * 13 - 13, paint);

								// Each entry is [code, value, optional count]. Codes 7, 8 and 10
								// to 13 show value as an amount through formatShortNumber. Code 6
								// names an equipment id with the third value as its quantity. Any
								// other code builds a temporary InventoryItem from (code, value)
								// only to read its name. In the last two cases an entry with fewer
								// than three values draws an empty line.
								for (int i5 = 0; (attributeRanges != null) && i5 < attributeRanges.length; i5++) {
									String s3 = "";
									if (attributeRanges[i5][0] == 7) {
										s3 = "铜钱 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 8) {
										s3 = "金锭 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 10) {
										s3 = "声望 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 11) {
										s3 = "一元珠 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 12) {
										s3 = "阅历 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 13) {
										s3 = "精魄碎片 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 6) {
										if (attributeRanges[i5].length >= 3) {
											s3 = Equip.getEquipName(attributeRanges[i5][1]) + " x"
													+ attributeRanges[i5][2];
										}
									} else {
										InventoryItem item2 = new InventoryItem(
												attributeRanges[i5][0],
												attributeRanges[i5][1], 0);
										if (attributeRanges[i5].length >= 3) {
											s3 = item2.getName() + " x"
													+ attributeRanges[i5][2];
										}
									}
									canvas.drawText(s3, 0.0F, ((i5 + 1) * 2 + (indexLine * 2 + 3)) * 13 - 13, paint);
								}
							}
						}
					} else {
						// Materials branch for types 4 and 1. The heading drops from 39 to 65 when
						// the description needs two or more segments, keeping it below the text.
						int xpos3 = drawDescription(it, canvas);
						int indexLine = 3;
						if(xpos3>=2) {
							indexLine = 5;
						}
						
						paint.setColor(0xffffff00);
						canvas.drawText("所需材料：", 0.0F, indexLine * 13, paint);
						paint.setColor(0xffff0000);
						int temp = Tools.measureText(paint, "所需材料");
						// The touch hint appears only when no enabled popup is up and the type and
						// state test passes. In this branch the type is 4 or 1, so that test comes
						// down to the scene state not being 67.
						if ((popup == null || !popup.isShown() || popup.isRemoved() || !popup.isEnabled2()) && 
								(bagItems[indexItem].getType() == 5 || bagItems[indexItem].getType() == 9 || CityScene.getInstance().state != 67)) {
							canvas.drawText("(触摸材料名称可自动寻路)", temp + 13, indexLine * 13, paint);
						}
					}

					// The bitmap becomes a texture here. For types 4 and 1, the material labels
					// are then built with underlining turned on, and underlining is turned off
					// again so other text stays plain.
					descImage = GlDrawer.newTexture(bitmap);

					if (type == 4 || type == 1) {
						paint.setUnderlineText(true);
						loadAttrImages(it);
						paint.setUnderlineText(false);
					}
				}

				// The description texture is placed 13 pixels below the icon cell.
				descImage.draw(gl, xxx, emptyItemImage.getHeight() + yyy + 13, 20);
				

				if (type == 4 || type == 1) {// 所需材料
					int attrs[][] = ((InventoryItem) it).getExtraEffects();
					if (attrs != null && attrButtons != null) {
						// A description wider than 275 pixels wraps to a second segment, so the
						// labels move down 26 pixels, matching the shift the heading gets in the
						// bitmap.
						int imageAttrY = Tools.measureText(paint, it.getDescription()) > 275 ? yyy + 26 : yyy;// 显示属性Y坐标

						for (int i3 = 0; i3 < attrs.length; i3++) {
							if (attrButtons != null && i3 < attrButtons.length
									&& attrButtons[i3] != null) {
								attrButtons[i3].setPosition(xxx,
										((i3 + 1) * 2 + 3) * 13 + imageAttrY
												+ emptyItemImage.getHeight());
								attrButtons[i3].draw(gl);
							}
						}
					}
				}

				// Buttons stack upward from the bottom right of the background. xxxx puts a
				// sell-sized button 10 pixels past the right edge minus 4/3 of its width, and each
				// stacked button moves yyyy up by 4/3 of the sell button's height.
				int xpos2 = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2;
				int ypos2 = (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2;
				int xxxx = xpos2 + bgImage.getWidth() + 10 - sellButton.getWidth2() * 4 / 3;
				int yyyy = bgImage.getHeight() + ypos2;

				// With an enabled popup, sell and store are offered only for types other than 5
				// and 9 and only when the selection differs from the popup's item. Every use-type
				// button and the forge button are hidden.
				if (popup != null && popup.isShown() && !popup.isRemoved() && popup.isEnabled2()) {
					if (type != 5 && type != 9 && popup.getItem() != null && popup.getItem().getId() != it.getId()) {
						yyyy = yyyy - sellButton.getHeight2() * 4 / 3;
						sellButton.setVisible(true);
						sellButton.setEnabled(true);
						sellButton.setPosition(xxxx, yyyy);
						sellButton.draw(gl);
						sellShown = true;

						// Store appears only when FunctionMenu returns null for sub id 81; every
						// store and switch placement uses the same test.
						if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
							int x3 = yyyy - sellButton.getHeight2() * 4 / 3;
							storeButton.setPosition(xxxx, x3);
							storeButton.setVisible(true);
							storeButton.draw(gl);
						} else {
							storeButton.setVisible(false);
						}
					} else {
						storeButton.setVisible(false);
						sellButton.setEnabled(false);
					}
					hideUseButtons();
					forgeButton.setVisible(false);
					
				} else if (type != 5 && type != 9 && CityScene.getInstance().state == 67) {
					yyyy = yyyy - sellButton.getHeight2() * 4 / 3;
					sellButton.setVisible(true);
					sellButton.setEnabled(true);
					sellButton.setPosition(xxxx, yyyy);
					sellButton.draw(gl);
					sellShown = true;

					hideUseButtons();
					forgeButton.setVisible(false);

					if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
						int x3 = yyyy - sellButton.getHeight2() * 4 / 3;
						storeButton.setPosition(xxxx, x3);
						storeButton.setVisible(true);
						storeButton.draw(gl);
					} else {
						storeButton.setVisible(false);
					}
				} else {
					// Normal mode. Type 9 gets store plus forgeButton relabelled as use, and no
					// sell. Other types except 5 get sell, then store. Type 5 gets store, plus use
					// when getGravity() is not 34.
					if (type == 9) {
						if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
							yyyy -= sellButton.getHeight2() * 4 / 3;
							storeButton.setPosition(xxxx, yyyy);
							storeButton.setVisible(true);
							storeButton.draw(gl);
						} else {
							storeButton.setVisible(false);
						}

						yyyy -= sellButton.getHeight2() * 4 / 3;
						forgeButton.setVisible(true);
						forgeButton.setText("使用");
						forgeButton.setPosition(xxxx, yyyy);
						forgeButton.draw(gl);
						
						sellButton.setVisible(false);
						sellButton.setEnabled(false);
						hideUseButtons();
					} else if (type != 5) {
						yyyy -= sellButton.getHeight2() * 4 / 3;
						sellButton.setVisible(true);
						sellButton.setEnabled(true);
						sellButton.setPosition(xxxx, yyyy);
						sellButton.draw(gl);
						sellShown = true;

						hideUseButtons();
						forgeButton.setVisible(false);

						if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
							yyyy -= sellButton.getHeight2() * 4 / 3;
							storeButton.setPosition(xxxx, yyyy);
							storeButton.setVisible(true);
							storeButton.draw(gl);
						} else {
							storeButton.setVisible(false);
						}
					} else {
						if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
							yyyy -= sellButton.getHeight2() * 4 / 3;
							storeButton.setPosition(xxxx, yyyy);
							storeButton.setVisible(true);
							storeButton.draw(gl);
						} else {
							storeButton.setVisible(false);
						}

						if (getGravity() != 34) {
							yyyy -= sellButton.getHeight2() * 4 / 3;
							forgeButton.setVisible(true);
							forgeButton.setText("使用");
							forgeButton.setPosition(xxxx, yyyy);
							forgeButton.draw(gl);
							sellShown = false;
							hideUseButtons();
						}
					}

					// The type-specific button goes one step above the last stacked one. Type 4
					// gets use; type 10 gets open; type 3 gets use when sub id 20 is null; type 6
					// gets forge when sub id 14 is null and equip when findEquipOwner finds an
					// owner. Type 1 gets forge when sub id 14 is null and findBestEquip finds a
					// target. forgeButton keeps one click listener whichever label it shows.
					if (type == 4 && getGravity() != 34) {
						int y3 = yyyy - sellButton.getHeight2() * 4 / 3;
						forgeButton.setVisible(true);
						forgeButton.setText("使用");
						forgeButton.setPosition(xxxx, y3);
						forgeButton.draw(gl);

						hideUseButtons();
					} else if (type == 10 && getGravity() != 34) {
						int y3 = yyyy - sellButton.getHeight2() * 4 / 3;
						openButton.setVisible(true);
						openButton.setPosition(xxxx, y3);
						openButton.draw(gl);

						equipButton.setVisible(false);
					} else if (type == 3 && getGravity() != 34) {
						if (FunctionMenu.getInstance().getFunctionSubIds(20) == null) {
							int y3 = yyyy - sellButton.getHeight2() * 4 / 3;
							useButton.setVisible(true);
							useButton.setPosition(xxxx, y3);
							useButton.draw(gl);
						}
					} else if (type == 6 && getGravity() != 34) {
						if (FunctionMenu.getInstance().getFunctionSubIds(14) == null) {
							yyyy -= sellButton.getHeight2() * 4 / 3;
							forgeButton.setVisible(true);
							forgeButton.setText("铸造");
							forgeButton.setPosition(xxxx, yyyy);
							forgeButton.draw(gl);
						}

						int y3 = yyyy - sellButton.getHeight2() * 4 / 3;
						if (GameData.getInstance().findEquipOwner((Equip) bagItems[indexItem]) != null) {
							equipButton.setVisible(true);
							equipButton.setPosition(xxxx, y3);
							equipButton.draw(gl);
						}

					} else if (type == 1 && getGravity() != 34
							&& FunctionMenu.getInstance().getFunctionSubIds(14) == null
							&& GameData.getInstance().findBestEquip(it) != null) {
						int y3 = yyyy - sellButton.getHeight2() * 4 / 3;
						forgeButton.setVisible(true);
						forgeButton.setText("铸造");
						forgeButton.setPosition(xxxx, y3);
						forgeButton.draw(gl);
					}
				}
			}
		}
	}

	/**
	 * For each extra effect [materialId, required], builds the label "name( owned/required )" from
	 * InventoryItem.describe and totalAmount with kind 2. For example, owning 2 of a required 5
	 * gives "name( 2/5 )". The same text is rendered in blue and in red, and the two textures
	 * become one button whose listener gets the whole effect array and the row index. The item
	 * must be an InventoryItem.
	 */
	private void loadAttrImages(GoodsItem item) {
		int[][] attrs = ((InventoryItem) item).getExtraEffects();
		
		if (attrs != null) {//道具的属性
			attrNameImages = new Texture2D[attrs.length];
			attrValueImages = new Texture2D[attrs.length];
			attrButtons = new Button2[attrs.length];
			
			for (int i = 0; i < attrs.length; i++) {
				String name = InventoryItem.describe(2, attrs[i][0]) 
						+ "( " + InventoryItem.totalAmount(2, attrs[i][0])
						+ "/" + attrs[i][1] + " )";

				if (attrButtons[i] == null) {
					paint.setColor(0xff18a1e9);
					attrNameImages[i] = GlDrawer.createText(name, paint, -getLayer3());
					paint.setColor(0xffc6151f);
					attrValueImages[i] = GlDrawer.createText(name, paint, -getLayer3());
					attrButtons[i] = CommonUtils.createLabel(getContext(), attrButtons[i], "", attrNameImages[i], attrValueImages[i]);
					attrButtons[i].setClickListener(new DropCopyClickListener(this, attrs, i));
				}
			}
		}
	}

	/**
	 * Same detail panel as drawBagItem, but for warehouseItems. Material requirements are drawn as
	 * plain text every frame instead of as buttons, there is no touch hint, and the only action is
	 * take-out.
	 */
	private void drawWarehouseItem(GL10 gl, int indexItem) {
		if (warehouseItems == null) { // 无
			paint.setColor(0xffffffff);
			GlDrawer.getInstance(gl).drawText5(gl, "仓库中没有任何物品！", 510, 230, 20, paint);
			// With nothing stored, take-out is hidden.
			takeOutButton.setVisible(false);
		} else if (warehouseItems != null && indexItem < warehouseItems.length) {
			GoodsItem it = warehouseItems[indexItem];
			int type = it.getType();
			SpriteAnimation iconAnimation = null;
			Texture2D icon = null;
			String iconName = warehouseItems[indexItem].getIconName();
			if (!CommonUtils.isNullOrEmpty(iconName)) {
				if (iconName.endsWith(".av")) {
					iconAnimation = warehouseItems[indexItem].iconAnimation;
				} else {
					icon = it.getIcon();
				}
			}
			
			if (icon != null || iconAnimation != null) {
				int xxx = warehouseList.getX() + warehouseList.getWidth2() + 40; //显示头像的X坐标
				int yyy = warehouseList.getY();//显示头像的Y坐标
				if (iconAnimation != null) {
					emptyItemImage.draw(gl, emptyItemImage.getWidth() / 2 + xxx,
							emptyItemImage.getHeight() / 2 + yyy, 3);
					iconAnimation.setPosition(emptyItemImage.getWidth() / 2 + xxx,
							emptyItemImage.getHeight() / 2 + yyy);
					iconAnimation.draw(gl);

					if (CityScene.frameCounter % 2 == 0)
						iconAnimation.advance(true);
				} else if (icon != null) { // 否则显示静态头像
					icon.draw(gl, xxx, yyy, 20);
				}

				int imageX = emptyItemImage.getWidth() + xxx + 13; //显示物品名称的X坐标
				int imageY = emptyItemImage.getHeight() + yyy - goldIcon.getHeight() - 10; //显示价格的Y坐标
				goldIcon.draw(gl, imageX, imageY, 20);

				int imagePriceX = goldIcon.getWidth() + imageX + 10; //显示价格背景的X坐标
				dataBgImage.draw(gl, imagePriceX, imageY, 20);

				if (needRefresh) {//切换选中物品时会重新赋值
					App.getInstance().getGameView().releaseTexture(descImage);
					App.getInstance().getGameView().releaseTexture(priceImage);
					App.getInstance().getGameView().releaseTexture(nameImage);
					attrNameImages = null;
					attrValueImages = null;
					nameImage = null;
					priceImage = null;
					descImage = null;
					attrButtons = null;
					needRefresh = false;
				}

				if (nameImage == null) {
					paint.setColor(0xffffffff);
					nameImage = GlDrawer.createText(it.getName(), paint, -getLayer3());
				}

				if (nameImage != null) {
					nameImage.draw(gl, imageX, yyy + 10, 20);
				}

				if (priceImage == null) {
					if (type != 5 && type != 9) {
						priceImage = GlDrawer.createText(String.valueOf(it.getLevel() * it.getCount()), paint, -getLayer3());
					} else {
						priceImage = GlDrawer.createText("--", paint, -getLayer3());
					}
				}

				if (priceImage != null) {
					int priceTextX = dataBgImage.getWidth() / 2 + imagePriceX;//显示价格数值的X坐标
					int priceTextY = imageY + dataBgImage.getHeight() / 2 + 2;//显示价格数值的Y坐标
					priceImage.draw(gl, priceTextX, priceTextY, 3);
				}

				int imageY2 = bgImage.getHeight() - layoutRects[1] - emptyItemImage.getHeight() - 13;//物品描述的高度

				if (descImage == null) {
					Bitmap bitmap = Bitmap.createBitmap(275, imageY2, Bitmap.Config.ARGB_4444);
					Canvas canvas = new Canvas(bitmap);

					if (type == 6) {
						byte[] suitIds = ((Equip) it).getJobs();
						if (suitIds != null) {
							if (suitIds[0] > 0) {
								String suitName = "适合于：";
								for (int ix = 0; ix < suitIds.length; ix++) {
									suitName += Partner2.profNameById(suitIds[ix]);
									if (ix != suitIds.length - 1) {
										suitName += "、";
									}
								}
								canvas.drawText(suitName, 0.0F, 13, paint);
							} else {
								canvas.drawText("适合于所有职业", 0.0F, 13, paint);
							}
						}

						int xpos5 = Tools.measureText(paint, "穿戴等级") + dataBgImage.getWidth() / 3;
						int indexLine = 3;
						if (((Equip) it).getRequiredLevel() > 1) {
							canvas.drawText("穿戴等级", 0.0F, 39, paint);
							canvas.drawText(((Equip) it).getRequiredLevel() + "级", xpos5, 39, paint);
							indexLine = 5;
						}

						canvas.drawText("强化等级", 0.0F, indexLine * 13, paint);
						canvas.drawText(((Equip) it).getLevelString(), xpos5, indexLine * 13, paint);

						int attrsLen[][] = ((Equip) it).getLevelledAttrs();
						for (int i = 0; i < attrsLen.length; i++) {
							String name = Partner2.attrNames[attrsLen[i][0]];
							if (name.length() == 2) {
								String first = name.substring(0, name.length() / 2);
								String second = name.substring(name.length() / 2, name.length());
								canvas.drawText(first + "　　" + second, 0.0F, ((i + 1) * 2 + indexLine) * 13, paint);
							} else {
								canvas.drawText(Partner2.attrNames[attrsLen[i][0]], 0.0F, ((i + 1) * 2 + indexLine) * 13, paint);
							}
							canvas.drawText(attrsLen[i][1] + "", xpos5, ((i + 1) * 2 + indexLine) * 13, paint);
						}

						int soulAttrLev[][] = ((Equip) it).getSoulAttrs(0, (int[]) null);
						if (soulAttrLev != null) {
							paint.setColor(0xff18a1e9);
							canvas.drawText("印魂属性", 0.0F, ((attrsLen.length + 1) * 2 + indexLine) * 13, paint);

							for (int i4 = 0; i4 < soulAttrLev.length; i4++) {
								if (soulAttrLev[i4] == null) continue;
								String name2 = Partner2.attrNames[soulAttrLev[i4][0]];
								int num3 = soulAttrLev[i4][1];
								canvas.drawText(name2, 0.0F, ((attrsLen.length + i4 + 2) * 2 + indexLine) * 13, paint);
								canvas.drawText(num3 + "", xpos5, ((attrsLen.length + i4 + 2) * 2 + indexLine) * 13, paint);
							}
							paint.setColor(0xffffffff);
						}

					} else if (type != 4 && type != 1) {
						if (type != 2 && type != 5) {
							if (type == 3 || type == 9 || type == 10) {
								drawDescription(it, canvas);
							}
						} else {
							int indexLine = drawDescription(it, canvas);
							if (type == 5) {
								int attributeRanges[][] = ((InventoryItem) it).getAttributeRanges();
								paint.setColor(0xffffff00);
								canvas.drawText("可获得物品：", 0.0F, (indexLine * 2 + 3) * 13 - 13, paint);

								for (int i5 = 0; (attributeRanges != null) && i5 < attributeRanges.length; i5++) {
									String s3 = "";
									if (attributeRanges[i5][0] == 7) {
										s3 = "铜钱 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 8) {
										s3 = "金锭 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 10) {
										s3 = "声望 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 11) {
										s3 = "一元珠 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 12) {
										s3 = "阅历 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 13) {
										s3 = "精魄碎片 +" + CommonUtils.formatShortNumber((long) attributeRanges[i5][1]);
									} else if (attributeRanges[i5][0] == 6) {
										if (attributeRanges[i5].length >= 3) {
											s3 = Equip.getEquipName(attributeRanges[i5][1]) + " x"
													+ attributeRanges[i5][2];
										}
									} else {
										InventoryItem item2 = new InventoryItem(
												attributeRanges[i5][0],
												attributeRanges[i5][1], 0);
										if (attributeRanges[i5].length >= 3) {
											s3 = item2.getName() + " x"
													+ attributeRanges[i5][2];
										}
									}
									canvas.drawText(s3, 0.0F, ((i5 + 1) * 2 + (indexLine * 2 + 3)) * 13 - 13, paint);
								}
							}
						}
					} else {
						// Same 39 or 65 heading choice as the bag version.
						int indexLine = drawDescription(it, canvas) >= 2 ? 5 : 3;
						paint.setColor(0xffffff00);
						canvas.drawText("所需材料：", 0.0F, indexLine * 13, paint);
						paint.setColor(0xffff0000);
					}

					descImage = GlDrawer.newTexture(bitmap);
				}

				descImage.draw(gl, xxx, emptyItemImage.getHeight() + yyy + 13, 20);

				if (type == 4 || type == 1) {// 所需材料
					int attrs[][] = ((InventoryItem) it).getExtraEffects();
					if (attrs != null) {
						// Material lines are rebuilt each frame from totalAmount, so owned counts
						// stay current. The paint is left blue afterwards.
						int imageAttrY = Tools.measureText(paint, it.getDescription()) > 275 ? yyy + 26 : yyy;// 显示属性Y坐标
						paint.setColor(0xff18a1e9);
						for (int i3 = 0; i3 < attrs.length; i3++) {
							String name = InventoryItem.describe(2, attrs[i3][0])
									+ "( " + InventoryItem.totalAmount(2, attrs[i3][0])
									+ "/" + attrs[i3][1] + " )";
							GlDrawer.getInstance(gl).drawText5(gl, name, xxx,
									emptyItemImage.getHeight() + (((i3 + 1) * 2 + 3) * 13 + imageAttrY), 20, paint);
						}
					}
				}

				int xpos2 = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2;
				int ypos2 = (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2;
				// Take-out sits one 4/3 step above the bottom edge and 4/3 of a sell-button width
				// in from the right edge, without the bag tab's 10-pixel outset.
				int xxxx = xpos2 + bgImage.getWidth() - sellButton.getWidth2() * 4 / 3;
				int yyyy = ypos2 + bgImage.getHeight() - sellButton.getHeight2() * 4 / 3;
				takeOutButton.setVisible(true);
				takeOutButton.setPosition(xxxx, yyyy);
				takeOutButton.draw(gl);
			}
		}
	}

	/**
	 * Frees textures and drops the singleton. It skips the other close() steps, such as clearing
	 * added flags and restoring FunctionMenu.sceneId.
	 */
	public static void destroyInstance() {
		if (instance != null) {
			instance.recycle();
		}
		instance = null;
	}

	/**
	 * Group key for this screen's textures: the positive value for resources pooled in loadImages,
	 * and the negated value for text textures made at runtime. recycle releases both groups.
	 */
	public static int getLayer3() {
		return 1002;
	}
	
	/**
	 * Acts on the singleton. Setting tab to 0 makes the next draw call loadImages, and nulling
	 * descImage with needRefresh set makes the first detail draw rebuild all text textures.
	 */
	private void resetView() {
		instance.descImage = null;
		instance.needRefresh = true;
		instance.selIndex = 0;
		instance.pageIndex = 0;
		instance.sellShown = false;
		instance.selCol = 0;
		instance.selRow = 0;
		instance.setRemoved(false);
		instance.setVisible(true);
		tab = 0;
	}

	/**
	 * The body runs only while bgImage is null, which is on first show or after recycle. It sizes
	 * and centers the widget on the background, loads textures into the getLayer3 group and sets
	 * up the paint. It then builds both lists and the buttons, after positioning, because
	 * layoutRects reads getX and getY. The method always ends with tab set to 1.
	 */
	private void loadImages() {
		if (bgImage == null) {
			bgImage = ResourcePool.getTexture("/ui/menu_bg34.png",
					getLayer3());
			setSize(bgImage.getWidth(), bgImage.getHeight());
			setPosition((GlDrawer.getViewWidth() - bgImage.getWidth()) / 2,	(GlDrawer.getViewHeight() - bgImage.getHeight()) / 2);

			titleImage = ResourcePool.getTexture("/ui/menu_tt_06new.png",getLayer3());
			iconImage = ResourcePool.getTexture("/ui/menu_icon_it.png",getLayer3());
			titleImage2 = ResourcePool.getTexture("/ui/menu_tt_31.png",getLayer3());
			dataBgImage = ResourcePool.getTexture("/ui/menu_databg.png",getLayer3());
			goldIcon = ResourcePool.getTexture("/ui/menu_icon_yl.png",getLayer3());
			spiritIcon = ResourcePool.getTexture("/ui/menu_icon_yb.png",getLayer3());
			
			help1Image = ResourcePool.getTexture("/ui/menu_help01.png",getLayer3());
			bbBgLight = ResourcePool.getTexture("/ui/bbbg02.png", getLayer3());
			bbBgDark = ResourcePool.getTexture("/ui/bbbg01.png", getLayer3());
			help2Image = ResourcePool.getTexture("/ui/menu_help02.png",getLayer3());
			
			emptyItemImage = ResourcePool.getTexture("/ui/menu_item_empty.png",getLayer3());
			lockedItemImage = ResourcePool.getTexture("/ui/menu_item_locked.png",getLayer3());
			updateNoticeImage = ResourcePool.getTexture("/ui/menu_eqp_updntc.png",getLayer3());
			newItemImage = ResourcePool.getTexture("/ui/menu_item_new.png",getLayer3());
			
			numberFont = ResourcePool.getTexture("/ui/num02.png",getLayer3());
			
			btnNormal = ResourcePool.getTexture("/btn/menu_btn01.png",getLayer3());
			btnPressed = ResourcePool.getTexture("/btn/menu_btn01press.png",getLayer3());
			
			closeImage = ResourcePool.getTexture("/btn/menu_close.png",getLayer3());
			closePressedImage = ResourcePool.getTexture("/btn/menu_closepress.png",getLayer3());
			
			btnRed = ResourcePool.getTexture("/btn/menu_btn04r.png",getLayer3());
			btnRedPressed = ResourcePool.getTexture("/btn/menu_btn04rpress.png",getLayer3());
			cellWidth = numberFont.getWidth() / 11;
			cellHeight = numberFont.getHeight();
			
			if(eqpAnim == null){
				eqpAnim = new SpriteAnimation();
				eqpAnim.loadData("/sys/eqpslt.av", "pics", getLayer3());
			}

			// 15-pixel fake-bold anti-aliased white text, used by every text texture this screen
			// makes.
			paint = Tools.createDefaultPaint();
			paint.setAntiAlias(true);
			paint.setTextSize(15.0F);
			paint.setFakeBoldText(true);
			paint.setColor(0xffffffff);
			
			initBagList();
			initWarehouseList();
			initButtons();
		}
		tab = 1;
	}

	/**
	 * Sorts GameData.bagItems in place with Tools.shellSort mode 1, then sets layoutRects to [x,
	 * y, width, height], 38 and 53 pixels inside the widget. Each cell takes its image size plus
	 * 19 across and plus 17 down; for example, a 60-pixel cell with 4 columns gives 316 pixels.
	 */
	private void initBagList() {
		Tools.shellSort(GameData.getInstance().bagItems, 1);
		layoutRects = new int[] { getX() + 38, getY() + 53,
				(emptyItemImage.getWidth() + 19) * cols,
				(emptyItemImage.getHeight() + 17) * rowCount };
		bagList = new ItemList(getContext());

		// Adds one BagGridView per group of rowCount slots out of GoodsItem.slotWidth, each given
		// its group index. The loop counter is a byte, so the group count must stay below 128.
		for (byte j = 0; j < (GoodsItem.slotWidth / rowCount); j += 1) {//slotWidth背包可容纳的最大值
			BagGridView bagGrid = new BagGridView(this, getContext(), j);
			bagList.addChild(bagGrid);
		}
		
		bagList.setPosition(layoutRects[0], layoutRects[1]);
		bagList.setMarginTop(5);
		bagList.setMarginBottom(5);
		bagList.setSize(layoutRects[2], layoutRects[3]);
		bagList.setOrientation(0);
		bagList.setSpacing(17);
	}
	
	/**
	 * Reuses layoutRects from initBagList when present, so both lists occupy the same rectangle
	 * and only the one for the current tab is drawn. Its children are CellGridView rows,
	 * GoodsItem.iconWidth / rowCount of them.
	 */
	private void initWarehouseList() {
		if (layoutRects == null) {
			layoutRects = new int[] { getX() + 38, getY() + 53,
					(emptyItemImage.getWidth() + 19) * cols,
					(emptyItemImage.getHeight() + 17) * rowCount };
		}

		warehouseList = new ItemList(getContext());
		for (byte i = 0; i < (GoodsItem.iconWidth / rowCount); i += 1) { //iconWidth仓库可容纳的最大值
			CellGridView warehouseGrid = new CellGridView(this, getContext(), i);
			warehouseList.addChild(warehouseGrid);
		}
		
		warehouseList.setPosition(layoutRects[0], layoutRects[1]);
		warehouseList.setMarginTop(5);
		warehouseList.setMarginBottom(5);
		warehouseList.setSize(layoutRects[2], layoutRects[3]);
		warehouseList.setOrientation(0);
		warehouseList.setSpacing(17);
	}

	private void hideUseButtons() {
		useButton.setVisible(false);
		equipButton.setVisible(false);
		openButton.setVisible(false);
	}

	/**
	 * Creates each control only once, so later calls keep the existing ones. Each click or touch
	 * listener is given this screen.
	 */
	private void initButtons() {
		if (closeButton == null) {
			closeButton = new Button2(getContext());//关闭按钮
			closeButton.setFocusBackground(closePressedImage);
			closeButton.setNormalBackground(closeImage);
			closeButton.setText("");
			closeButton.setClickListener(new CloseListener7(this));
		}
		
		if (useButton == null) {
			useButton = new Button2(getContext());//服用按钮
			useButton.setFocusBackground(btnPressed);
			useButton.setNormalBackground(btnNormal);
			useButton.setVisible(false);
			useButton.setText("服用");
			useButton.setClickListener(new ReturnClickHandler(this));
		}
		
		if (openButton == null) {//打开按钮
			openButton = new Button2(getContext());
			openButton.setFocusBackground(btnPressed);
			openButton.setNormalBackground(btnNormal);
			openButton.setVisible(false);
			openButton.setText("打开");
			openButton.setClickListener(new ShopBuyClickListener(this));
		}
		
		if (equipButton == null) {//装备按钮
			equipButton = new Button2(getContext());
			equipButton.setFocusBackground(btnPressed);
			equipButton.setNormalBackground(btnNormal);
			equipButton.setVisible(false);
			equipButton.setText("装备");
			equipButton.setClickListener(new ItemEquipHandler(this));
		}
		
		if (forgeButton == null) { //铸造按钮
			forgeButton = new Button2(getContext());
			forgeButton.setFocusBackground(btnPressed);
			forgeButton.setNormalBackground(btnNormal);
			forgeButton.setVisible(false);
			forgeButton.setText("铸造");
			forgeButton.setClickListener(new ItemUseHandler(this));
		}
		
		if (sellButton == null) { //出售按钮
			sellButton = new Button2(getContext());
			sellButton.setFocusBackground(btnRedPressed);
			sellButton.setNormalBackground(btnRed);
			sellButton.setVisible(false);
			sellButton.setEnabled(false);
			sellButton.setText("卖出");
			sellButton.setClickListener(new ItemSellHandler(this));
		}
		
		if (storeButton == null) {//入库按钮
			storeButton = new Button2(getContext());
			storeButton.setFocusBackground(btnPressed);
			storeButton.setNormalBackground(btnNormal);
			storeButton.setVisible(false);
			storeButton.setText("入库");
			storeButton.setClickListener(new ItemStoreHandler(this));
		}
		
		if (takeOutButton == null) {//取出按钮
			takeOutButton = new Button2(getContext());
			takeOutButton.setFocusBackground(btnPressed);
			takeOutButton.setNormalBackground(btnNormal);
			takeOutButton.setVisible(false);
			takeOutButton.setText("取出");
			takeOutButton.setClickListener(new BagButtonListener(this));
		}
		
		// Hidden here; draw() decides each frame whether to show it.
		if (switchTabButton == null) {//切换包裹按钮
			switchTabButton = new HelpButton(getContext());
			switchTabButton.setImage(bbBgLight);
			switchTabButton.setVisible(false);
			switchTabButton.setTouchListener(new SwitchTouchListener(this));
		}
		
		if (helpButton == null) {//帮助按钮
			helpButton = new HelpButton(getContext());
			helpButton.setImage(help1Image);
			helpButton.setClickListener(new ShopOpenListener(this));
		}
		
		// Touchable but given no listener. helpButton is drawn at the same spot after it.
		if (helpHintButton == null) {//帮助提示按钮
			helpHintButton = new HelpButton(getContext());
			helpHintButton.setImage(help2Image);
			helpHintButton.setTouchable(true);
		}

	}

	/**
	 * Packet: short 504, the session key (empty when null) and the int item id. requestPending is
	 * raised before the packet is written.
	 */
	public void sendOpenGift(int id) {
		try {
			requestPending = true; //未执行完
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeShort(504);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(id);
			DebugLog.logCall("BagUI", "sendOpenGift()", "发送物品ID ==>" + id);
			NetManager.send(504, bas.toByteArray(),
					new BagResponseHandler(this), "发送物品ID ==>" + id, true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Builds a probe InventoryItem from (type, value). Only when its type is 5 does it select the
	 * first bag entry of type 5 with the same num, setting selIndex and deriving row and column
	 * from cols; for example, a match at index 6 gives row 1, column 2. Nothing changes for value
	 * 0 or below, other types, or no match.
	 */
	public void selectItemByGoodId(int type, int value) {//自动寻路显示物品的位置
		if (value > 0) {
			InventoryItem matItem = new InventoryItem(type, value, 0);
			if (matItem.getType() == 5) {
				for (int i = 0; bagItems != null && i < bagItems.length; i++) {
					if (bagItems[i].getType() == matItem.getType() && bagItems[i].getNum() == matItem.getNum()) {
						this.selIndex = i;
						this.selRow = i / this.cols;
						this.selCol = i % this.cols;
						return;
					}
				}
			}
		}
	}

	/**
	 * 移动物品请求
	 * goodsId物品ID
	 * currentSlot当前背包格子ID
	 * targetSlot目标背包格子ID
	 */
	public void sendMoveItem(int goodsId, int currentSlot, int targetSlot) {
		try {
			requestPending = true;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeShort(514);
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey: "");
			dos.writeInt(goodsId);
			dos.writeByte(currentSlot);
			dos.writeByte(targetSlot);
			NetManager.send(514, bas.toByteArray(),
					new BagResponseHandler(this), "发送移动物品：goodId = " + goodsId
							+ "oldPosition = " + currentSlot + "newPosition = " + targetSlot, true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * 卖出物品请求
	 */
	public void sendSellGoods(GoodsItem item) {
		try {
			requestPending = true;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			int goodsId = item.getId();
			dos.writeShort(502);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeInt(goodsId);
			DebugLog.logCall("BagUI", "sendSellGoods()", "发送卖出物品ID:"
					+ goodsId + "卖出物品name:" + item.getName());
			NetManager.send(502, bas.toByteArray(),
					new BagResponseHandler(this), "发送卖出物品ID:" + goodsId
							+ "卖出物品name:" + item.getName(), true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Each frame: loads resources while tab is 0, then paints the centered background, close and
	 * help buttons, the title for the current tab, and header boxes for item count, money and
	 * energy. It then draws the tab switch and the current tab's list and detail panel. Each
	 * header element follows the previous one with a 7- or 18-pixel gap.
	 */
	@Override
	public void draw(GL10 gl) {
		if (tab == 0) {
			loadImages();
		}
		
		if ((tab == 1 || tab == 2) && bgImage != null) {
			int bgx = (GlDrawer.getViewWidth() - bgImage.getWidth()) / 2; //显示背景的X坐标
			int bgy = (GlDrawer.getViewHeight() - bgImage.getHeight()) / 2; //显示背景的Y坐标
			bgImage.draw(gl, bgx, bgy, 20);

			int closeX = bgImage.getWidth() + bgx - closeButton.getWidth2(); //显示关闭的X坐标
			closeButton.setPosition(closeX, bgy);
			closeButton.draw(gl);

			int helpX = closeX - 18 - helpHintButton.getWidth2();
			helpHintButton.setPosition(helpX, bgy - 3);
			helpHintButton.draw(gl);
			
			// Drawn at the same position right after helpHintButton, so it appears on top.
			helpButton.setPosition(helpX, bgy - 3);
			helpButton.draw(gl);

			int titleX = bgx + 11;//显示页面标题的X坐标
			int titleY = bgy + 7;//显示页面标题的Y坐标
			if (tab == 1) { //显示页面标题 
				titleImage.draw(gl, titleX, titleY, 20);
			} else if (tab == 2) {
				titleImage2.draw(gl, titleX, titleY, 20);
			}

			int imageX = titleX + titleImage.getWidth() + 18; //显示图标的X坐标
			iconImage.draw(gl, imageX, titleY, 20);

			int numberBgX = imageX + iconImage.getWidth() + 7; //显示物品数量框的X坐标
			dataBgImage.draw(gl, numberBgX, titleY, 20);
			
			int goldIconX = dataBgImage.getWidth() + numberBgX + 18;
			goldIcon.draw(gl, goldIconX, titleY, 20);
			
			int moneyX = goldIconX + goldIcon.getWidth() + 7; //显示钱币框的X坐标
			dataBgImage.draw(gl, moneyX, titleY, 20);
			int moneyXnumber = moneyX + (dataBgImage.getWidth() / 2); //显示钱币数量的X坐标
			int moneyYnumber = titleY + (dataBgImage.getHeight() / 2); //显示钱币数量的Y坐标
			int moneyColor = 0xffffffff;
			
			// While flashType is nonzero, pickColor tints the money figure. After flashDuration
			// frames (24), both fields reset and the figure returns to white.
			if (flashType != 0) {
				flashTimer++;
				moneyColor = CommonUtils.pickColor(0xffffffff, flashType);
				if (flashTimer >= flashDuration) {
					flashTimer = 0;
					flashType = 0;
				}
			}
			
			GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber((long) GameData.getInstance().getMoney()),
					moneyXnumber, moneyYnumber, moneyColor, shadowColor, 1, 3, paint);

			int spirutX = dataBgImage.getWidth() + moneyX + 18;
			spiritIcon.draw(gl, spirutX, titleY, 20);
			
			int spiritOneX = spirutX + spiritIcon.getWidth() + 7;
			dataBgImage.draw(gl, spiritOneX, titleY, 20);
			int spiritX = spiritOneX + (dataBgImage.getWidth() / 2);
			int spiritY = titleY + (dataBgImage.getHeight() / 2);
			int textColor2 = 0xffffff00;
			if (flashType2 != 0) {
				flashTimer2++;
				textColor2 = CommonUtils.pickColor(0xffffff00, flashType2);
				if (flashTimer2 >= flashDuration) {
					flashTimer2 = 0;
					flashType2 = 0;
				}
			}
			
			GlDrawer.getInstance(gl).drawText4(gl, CommonUtils.formatShortNumber((long) GameData.getInstance().getEnergy()),
					spiritX, spiritY, textColor2, shadowColor, 1, 3, paint);

			if (FunctionMenu.getInstance().getFunctionSubIds(81) == null) {
				if (popup != null && popup.isShown() && !popup.isRemoved() && popup.isEnabled2()
						|| CityScene.getInstance().state == 67) {
					switchTabButton.setVisible(false);
				} else {
					int switchX = bagList.getX() + bagList.getWidth2() + 40;//显示切换的X坐标
					// view height minus bgy is the background's bottom edge when centered. The
					// switch sits a third of a button height above it, less its own height.
					int switchY = GlDrawer.getViewHeight() - bgy - (sellButton.getHeight2() / 3) - switchTabButton.getHeight2();//显示切换的Y坐标
					switchTabButton.setPosition(switchX, switchY);
					switchTabButton.setVisible(true);
					switchTabButton.draw(gl);
					int ggx = switchX + 42;//显示切换文字的X坐标
					int ggy = switchY + 12;//显示切换文字的Y坐标
					paint.setColor(0xffdcc786);
					if (tab == 1) {//仓库
						GlDrawer.getInstance(gl).drawText5(gl, "转到仓库>>>", ggx,
								ggy, 20, paint);
					} else if (tab == 2) {//背包
						GlDrawer.getInstance(gl).drawText5(gl, "转到背包>>>", ggx,
								ggy, 20, paint);
					}
					paint.setColor(0xffffffff);
				}
			} else {
				switchTabButton.setVisible(false);
			}
			
			int x2 = numberBgX + (dataBgImage.getWidth() / 2); //显示计数的X坐标
			int y2 = titleY + (dataBgImage.getHeight() / 2);//显示计数的Y坐标
			
			// The count reads the filtered item total over GoodsItem.slotHeightBase on the bag
			// tab, and over iconPadding on the warehouse tab.
			if (tab == 1) {//包裹
				if (bagItems != null) {
					GlDrawer.getInstance(gl).drawText4(gl,
							bagItems.length + "/" + GoodsItem.slotHeightBase, x2, y2, textColor, shadowColor,  1, 3, paint);
				} else {
					GlDrawer.getInstance(gl).drawText4(gl,
							"0/" + GoodsItem.slotHeightBase, x2, y2, textColor, shadowColor, 1, 3, paint);
				}
				
				if (bagList != null) {// 物品可见区域
					bagList.draw(gl);
				}

				// The detail panel is drawn after the list so it and its buttons appear on top.
				drawBagItem(gl, selIndex);

				// A popup that is shown and not removed is drawn here only while enabled2 is
				// false. Once it is hidden or removed, the reference is dropped.
				if (popup != null && 
						popup.isShown() &&
						!popup.isRemoved()) {
					if (!popup.isEnabled2()) {
						popup.draw(gl);
					}
				} else {
					popup = null;
				}
			} else if (tab == 2) {//仓库
				if (warehouseItems != null) {
					GlDrawer.getInstance(gl)
							.drawText4(
									gl,
									warehouseItems.length + "/"
											+ GoodsItem.iconPadding, x2, y2,
									textColor, shadowColor, 1, 3, paint);
				} else {
					GlDrawer.getInstance(gl).drawText4(gl,
							"0/" + GoodsItem.iconPadding, x2, y2,
							textColor, shadowColor, 1, 3, paint);
				}
				if (warehouseList != null) {// 物品可见区域
					warehouseList.draw(gl);
				}
				// The warehouse detail uses the same selIndex as the bag tab.
				drawWarehouseItem(gl, selIndex);
			}
		}
	}

	/**
	 * Returns true for every touch while the screen is shown, even when requestPending is set or
	 * FunctionMenu.sceneId is not 2. In those cases no control sees the touch. Returns false only
	 * when the screen is hidden.
	 */
	@Override
	public boolean onTouchEvent2(MotionEvent me) {
		boolean handled = false;
		if (isShown()) {
			if (!requestPending && FunctionMenu.sceneId == 2) {
				if (tab == 1) {
					// A shown popup with enabled2 false gets the touch exclusively, and whatever
					// it does not consume goes nowhere else.
					if (popup != null && popup.isShown()
							&& !popup.isRemoved() && !popup.isEnabled2()) {
						if (popup.onTouchEvent2(me)) {
							return true;
						}
					} else {
						// The close and help results are ignored, so the same touch can also reach
						// the controls checked after them.
						closeButton.onTouchEvent2(me);

						if (attrButtons != null) { //所需材料
							for (int i = 0; i < attrButtons.length; i++) {
								if (attrButtons[i] != null
										&& attrButtons[i].onTouchEvent2(me)) {
									return true;
								}
							}
						}
						
						// The order of checks sets priority: material labels, sell (only while
						// sellShown), switch, store, forge, use, open, equip. The first control to
						// consume the touch wins.
						if (sellShown && sellButton != null && sellButton.onTouchEvent2(me)) {
							return true;
						}
						
						if (switchTabButton != null && switchTabButton.onTouchEvent2(me)) {
							return true;
						}
						
						if (storeButton != null && storeButton.onTouchEvent2(me)) {
							return true;
						}
						
						if (forgeButton != null && forgeButton.onTouchEvent2(me)) {
							return true;
						}

						if (useButton != null && useButton.onTouchEvent2(me)) {
							return true;
						}

						if (openButton != null && openButton.onTouchEvent2(me)) {
							return true;
						}

						if (equipButton != null && equipButton.onTouchEvent2(me)) {
							return true;
						}
						helpButton.onTouchEvent2(me);
						
						// The list gets the touch only when the point lies inside its rectangle,
						// tested as a zero-size rectangle.
						if (Tools.rectIntersects((int) me.getX(), (int) me.getY(), 0, 0,
								bagList.getX(), bagList.getY(),
								bagList.getWidth2(), bagList.getHeight2())) {
							bagList.onTouchEvent2(me);
						}
					}
				} else if (tab == 2) {
					closeButton.onTouchEvent2(me);
					helpButton.onTouchEvent2(me);
					
					if (switchTabButton != null	&& switchTabButton.onTouchEvent2(me)) {
						return true;
					}

					if (takeOutButton != null && takeOutButton.onTouchEvent2(me)) {
						return true;
					}

					if (Tools.rectIntersects((int) me.getX(), (int) me.getY(), 0, 0,
							warehouseList.getX(), warehouseList.getY(),
							warehouseList.getWidth2(), warehouseList.getHeight2())) {
						warehouseList.onTouchEvent2(me);
					}
				}
				handled = true;
			} else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * 使用物品
	 * id使用物品ID
	 * count使用物品数量
	 */
	public void sendUseSpecialItem(int id, int count) {
		// Packet: short 511, the session key, the int item id and the int count.
		try {
			requestPending = true;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeShort(511); //使用神秘道具
			dos.writeUTF(GameData.sessionKey != null ? GameData.sessionKey : "");
			dos.writeInt(id); //使用物品id
			dos.writeInt(count); //使用物品数量
			DebugLog.logCall("BagUI", "sendUseSpecialItem(", "使用神秘道具");
			NetManager.send(511, bas.toByteArray(),
					new BagResponseHandler(this), "发送物品ID ==>" + id, true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Releases both texture groups and the cached text textures, and nulls bgImage so loadImages
	 * reloads everything. It clears iconAnimation on every GameData bag item and drops both
	 * filtered arrays and the popup. The singleton reference itself is left for the caller to
	 * clear.
	 */
	@Override
	public void recycle() {
		int i = 0;
		App.getInstance().getGameView().releaseTextures(getLayer3());
		App.getInstance().getGameView().releaseTextures(-getLayer3());
		App.getInstance().getGameView().clearGroup(-getLayer3());
		App.getInstance().getGameView().releaseTexture(descImage);
		App.getInstance().getGameView().releaseTexture(priceImage);
		App.getInstance().getGameView().releaseTexture(nameImage);
		if (attrNameImages != null) {
			// The attribute textures are also released one by one, since they were made outside
			// the pooled positive group.
			for (byte j = 0; j < attrNameImages.length; j += 1) {
				App.getInstance().getGameView().releaseTexture(attrNameImages[j]);
				attrNameImages[j]  = null;
			} 
		}
		if (attrValueImages != null) {
			for (byte j = 0; j < attrValueImages.length; j += 1) {
				App.getInstance().getGameView().releaseTexture(attrValueImages[j]);
				attrValueImages[j] = null;
			} 
		}

		bgImage = null;

		for (; GameData.getInstance().bagItems != null && i < GameData.getInstance().bagItems.length; i++) {
			GameData.getInstance().bagItems[i].iconAnimation = null;
		}
		
		bagItems = null;
		warehouseItems = null;
		popup = null;
	}

	/**
	 * Packet: short 321, the session key, then who and slot as single bytes.
	 */
	public void sendUnlockGrid(int who, int slot) {
		try {
			requestPending = true;
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bas);
			dos.writeShort(321);
			dos
					.writeUTF(GameData.sessionKey != null ? GameData.sessionKey
							: "");
			dos.writeByte(who);
			dos.writeByte(slot);
			DebugLog.logCall("BagUI", "sendUplockGrid()", "发送最后格子：" + slot);
			NetManager.send(321, bas.toByteArray(),
					new BagResponseHandler(this), "发送最后格子：" + slot, true);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	/**
	 * Works in two stages. If an enabled popup is up, close only sets its enabled2 to false and
	 * keeps the screen. Otherwise it marks the screen removed, writes getGravity() back into
	 * FunctionMenu.sceneId and clears every item's added flag. It then frees textures, drops the
	 * singleton, deselects menu function 2 and lets TeachGuide check step (1, 2).
	 */
	@Override
	public void close() {
		if (popup != null && popup.isShown() && !popup.isRemoved()
				&& popup.isEnabled2()) {
			popup.setEnabled2(false);
		} else {
			instance.setRemoved(true);
			FunctionMenu.sceneId = getGravity();
			for (int i = 0; GameData.getInstance().bagItems != null
					&& (i < GameData.getInstance().bagItems.length); i++) {
				if (GameData.getInstance().bagItems[i].added)
					GameData.getInstance().bagItems[i].added = false;
			}
			
			recycle();
			instance = null;
			FunctionMenu.getInstance().setFunctionSelected(2, false);
			TeachGuide.checkStep(1, 2);
		}
	}

	/**
	 * Rebuilds from GameData.bagItems through GoodsItem.prepend, keeping entries whose locked flag
	 * is set. The result stays null when none match, and the selection is not adjusted here.
	 */
	public void refreshBagItems() {
		bagItems = null;
		if (GameData.getInstance().bagItems == null) {
			bagItems = null;
		}

		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			if (GameData.getInstance().bagItems[i].locked) {
				bagItems = GoodsItem.prepend(bagItems,
						GameData.getInstance().bagItems[i], false);
			}
		}
	}

	/**
	 * Counterpart of refreshBagItems that keeps entries whose locked flag is clear. Together the
	 * two arrays split GameData.bagItems with no overlap.
	 */
	public void refreshWarehouseItems() {
		warehouseItems = null;
		if (GameData.getInstance().bagItems == null) {
			warehouseItems = null;
		}
		for (int i = 0; GameData.getInstance().bagItems != null
				&& i < GameData.getInstance().bagItems.length; i++) {
			if (!GameData.getInstance().bagItems[i].locked) {
				warehouseItems = GoodsItem.prepend(warehouseItems,
						GameData.getInstance().bagItems[i], false);
			}
		}
	}

	/**
	 * Keeps the selection valid after the bag shrinks by one. If selIndex equals the length, it
	 * steps back one cell, wrapping from column 0 to column 3 of the previous row; for example,
	 * index 8 at row 2, column 0 becomes index 7 at row 1, column 3. It then forces the detail
	 * textures to rebuild and stops list scrolling, so bagList must already exist.
	 */
	public void moveBagSelection() {
		GoodsItem[] items = bagItems;
		if (items != null && this.selIndex == items.length) {
			if (this.selIndex > 0) {
				this.selIndex--;
			}
			if (this.selCol > 0){
				this.selCol--;
			}else if (this.selRow >0){
				this.selRow--;
				this.selCol = 3;
			}
		}
		needRefresh = true;
		bagList.setVelocity(0);
	}

	/**
	 * Same step-back rule as moveBagSelection, applied to warehouseItems and warehouseList.
	 */
	public void moveWarehouseSelection() {
		GoodsItem[] items = warehouseItems;
		if (items != null && this.selIndex == items.length) {
			if (this.selIndex > 0) {
				this.selIndex--;
			}

			if (this.selCol > 0){
				this.selCol--;
			}else if (this.selRow >0){
				this.selRow--;
				this.selCol = 3;
			}
		}
		
		needRefresh = true;
		warehouseList.setVelocity(0);
	}
}
