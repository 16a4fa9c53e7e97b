/*
 * Shows one page of shop goods as a two-column grid of cards, drawn only for shop types 9 and 10.
 * Each card has an icon, name, price, owned count, description and a buy button. Textures and
 * buttons are built lazily on the first draw. Each card's text is rendered once into a cached
 * texture; ShopNetCallback releases it after a purchase so the next draw rebuilds it with the new
 * owned count. Touches inside the panel make it owner.goodsPanel and go first to the buy buttons,
 * then to the item views. A buy click checks money and bag space before owner.sendBuyRequest; an
 * item view click opens a MaterialRoutePanel.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.Equip;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GoodsItem;
import com.eldato.XianMo_OL.InventoryItem;
import com.eldato.XianMo_OL.Partner2;
import com.eldato.util.Tools;
import com.eldato.graphics.GlDrawer;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class GoodsListPanel extends Widget implements ClickListener {
	public GoodsListPanel(ItemShopPanel panel, Context context,
			GoodsItem[] goods, int pageIndex) {
		super(context);
		this.owner = panel;
		setSize(owner.list.getWidth2(), owner.list.getHeight2()
				- owner.list.getMarginTop() * 2);
		// With null goods the fields stay unset and pageIndex stays 0; draw then logs and returns
		// every frame.
		if (goods == null) {
			DebugLog.print(ItemShopPanel.TAG + "item 中 goods 为空!");
		} else {
			this.goods = goods;
			this.pageIndex = pageIndex;
		}

	}

	/**
	 * Builds the equipment text: a job clause, then attributes as name+value joined by '，' with
	 * none after the last. A first job id of 0 or less gives the all-jobs clause. Example: jobs
	 * {2,4} and attrs {{0,15},{3,8}} give "适合于：<job 2>、 <job 4>， <attr 0>+15，<attr 3>+8". Returns
	 * null for a null equip.
	 */
	private String buildAttributeText(Equip equip) {
		if (equip != null) {
			int[][] attrs = equip.getLevelledAttrs();
			byte[] jobs = equip.getJobs();
			StringBuffer buffer = new StringBuffer();
			if (jobs != null) {
				if (jobs[0] <= 0) {
					buffer.append("适合于所有职业， ");
				} else {
					byte i = 0;
					for (; i < jobs.length; i++) {
						// The first job carries the prefix; with a single job it ends with '，' at
						// once, otherwise with '、'.
						if (i == 0) {
							buffer.append("适合于："
									+ Partner2.profNameById(jobs[i])
									+ (jobs.length == 1 ? "， " : "、 "));
						} else if (i == jobs.length - 1) {
							buffer.append(Partner2.profNameById(jobs[i]) + "， ");
						} else {
							buffer.append(Partner2.profNameById(jobs[i]) + "、 ");
						}
					}
				}
			}
			for (int i = 0; i < attrs.length; i++) {
				if (i < attrs.length - 1) {
					buffer.append(Partner2.attrNames[attrs[i][0]] + "+"
							+ attrs[i][1] + "，");
				} else {
					buffer.append(Partner2.attrNames[attrs[i][0]] + "+"
							+ attrs[i][1]);
				}
			}
			return buffer.toString();
		}

		return null;
	}

	/**
	 * Runs once: textures is non-null afterwards, so the arrays match the first goods array and
	 * are never resized.
	 */
	private void initItems() {
		if (textures == null) {
			textures = new Texture2D[goods.length];
			images = new Texture2D[goods.length];
			buyButtons = new Button2[goods.length];
			// Item views exist only for shop type 9; later loops check itemViews for null.
			if (itemViews == null && ItemShopPanel.shopType == 9) {
				itemViews = new ShopItemView2[goods.length];
			}
			for (int i = 0; i < goods.length; i++) {
				images[i] = ResourcePool.getTexture(goods[i].getIconName(),
						ItemShopPanel.getRequestId());
				buyButtons[i] = new Button2(owner.context);
				buyButtons[i].setFocusBackground(owner.tabButtonPressed);
				buyButtons[i].setNormalBackground(owner.tabButton);
				buyButtons[i].setText("购买");
				buyButtons[i].setClickListener(this);
				if (ItemShopPanel.shopType == 9) {
					itemViews[i] = new ShopItemView2(owner,
							getContext(),(InventoryItem) goods[i]);
					// Each view takes its icon's size, so its touch area is an icon-sized box.
					itemViews[i].setHeight((images[i].getHeight()));
					itemViews[i].setWidth(images[i].getWidth());
					itemViews[i].setClickListener(this);
				}
			}
		}
	}

	/**
	 * Cards per row; item i goes to row i / columns and column i % columns.
	 */
	private int columns = 2;
	/**
	 * Pixel gap between cards, both across and down.
	 */
	private int spacing = 10;

	@Override
	public void draw(GL10 gl) {
		if (goods == null) {
			DebugLog.print(ItemShopPanel.TAG + "item  中 goods 为空!");
			return;
		}
		initItems();
		// 画图标
		int x = 0;
		int y = 0;
		int col = 0;
		int row = 0;
		int c = 0;
		// For other shop types this panel draws nothing.
		if (ItemShopPanel.shopType == 10
				|| ItemShopPanel.shopType == 9) {
			for (int i = 0; i < goods.length; i++) {
				// Example: with 2 columns, item 3 is row 1, column 1, so x = getX() + cardWidth +
				// 10 and y = getY() + cardHeight + 10.
				row = i / columns;
				col = i % columns;
				x = 0;
				y = 0;
				c = 20;
				// Without the card background the position stays 0,0 and no text layer is built.
				if (owner.bottomBackground != null) {
					x = (owner.bottomBackground.getWidth() + spacing) * col
							+ getX();
					y = getY() + row * (owner.bottomBackground.getHeight() + spacing);
					owner.bottomBackground.draw(gl, x, y, c);
				}
				// Inside a card the icon sits 20 px in, the name and price row to its right, and
				// the owned count below the icon.
				int itemX = x + 20;
				int itemY = 20 + y;
				// 画Icon
				images[i].draw(gl, itemX, itemY, c);
				// 画价格背景
				int nameX = itemX + 7 + images[i].getWidth();
				int nameY = owner.textHeight + itemY + 7 + 15;
				owner.bindLingIcon.draw(gl, nameX, nameY, c);
				int priceX = 5 + (owner.bindLingIcon.getWidth() + nameX);
				owner.dataBackground.draw(gl, priceX, nameY, c);
				// 画拥有数量
				int dataBgX = itemX;
				int dataBgY = images[i].getHeight() + itemY + 10;
				owner.itemIcon.draw(gl, dataBgX, dataBgY, c);
				dataBgX += 5 + owner.itemIcon.getWidth();
				owner.panelBackground.draw(gl, dataBgX, dataBgY, c);
				// 画商品描述
				if (textures[i] == null) {
					if (owner.bottomBackground == null) {
						// Leaves the whole draw, so the remaining items are skipped this frame.
						return;
					} else {
						// The bitmap spans from the owned-count background to the card's right and
						// bottom edges. It is drawn at (dataBgX, itemY), so every text position
						// below subtracts dataBgX and itemY.
						Bitmap bitmap = Bitmap
								.createBitmap(
										x
												+ owner.bottomBackground
														.getWidth()
												- dataBgX,
										y
												+ owner.bottomBackground
														.getHeight() - itemY,
										Bitmap.Config.ARGB_4444);
						Canvas canvas = new Canvas(bitmap);
						owner.paint.setColor(owner.textColor);
						int amount = 0;
						// The owned count comes from equipment by id for type 10 and from the
						// inventory total by type and id for type 9.
						if (ItemShopPanel.shopType == 10) {
							amount = Equip.countEquipsById(goods[i].getNum());
						} else if (ItemShopPanel.shopType == 9) {
							amount = InventoryItem
									.totalAmount(
											((InventoryItem) goods[i]).getType(),
											goods[i].getNum());
						}
						// A zero or negative count is shown as 0 in red.
						if (amount <= 0) {
							amount = 0;
							owner.paint.setColor(Color.RED);
						}
						int textY = dataBgY + owner.textHeight - itemY;
						// Centres the count on panelBackground; dataBgX is added and then
						// subtracted because the text goes into bitmap space.
						int textX = owner.panelBackground.getWidth() / 2
								+ dataBgX
								- Tools
										.measureText(owner.paint, amount + "")
								/ 2 - dataBgX;
						canvas
								.drawText(amount + "", textX, textY,
										owner.paint);

						owner.paint.setColor(owner.textColor);
						textY = 7 + itemY + owner.textHeight - itemY;
						canvas.drawText(goods[i].getName(), nameX - dataBgX,
								textY, owner.paint);
						// Centres the price on dataBackground, shifted into bitmap space.
						textX = owner.dataBackground.getWidth() / 2
								+ priceX
								- Tools
										.measureText(
												owner.paint,
												goods[i].getValue() + "")
								/ 2 - dataBgX;
						textY = owner.textHeight + nameY - itemY;

						canvas.drawText(goods[i].getValue() + "", textX, textY,
								owner.paint);
						String description = "";
						// The description starts 15 px below the price icon, plus 20 when drawn;
						// its lines are font height + 2 apart.
						int descY = nameY + 15 + owner.bindLingIcon.getHeight()
								- itemY;
						if (ItemShopPanel.shopType == 9) {
							description = goods[i].getDescription();
						} else if (ItemShopPanel.shopType == 10) {
							description = buildAttributeText((Equip) goods[i]);
						}
						// Wraps at 210 px, the same width used to centre the hint below.
						String[] str = Tools.wrapTextSegments(owner.paint, description, "|", 210);
						owner.paint.setColor(owner.textColor);
						int descX = nameX - dataBgX;
						for (int m = 0; str != null && m < str.length; m++) {
							canvas
									.drawText(
											str[m],
											descX,
											(Tools.getFontHeight(owner.paint) + 2) * m + descY
													+ 20, owner.paint);
						}
						// Type 9 adds a centred hint under the last description line.
						if (ItemShopPanel.shopType == 9 &&
								str != null) {
							owner.paint.setColor(0xFF9AFC00);
							int hintY = (Tools.getFontHeight(owner.paint) + 2) * str.length
									+ descY + 20;
							canvas.drawText("点击卷轴图标查看所需材料",
									(210 - CommonUtils.measureText(owner.paint,
											"点击卷轴图标查看所需材料")) / 2 + descX,
									hintY, owner.paint);
							owner.paint.setColor(owner.textColor);
						}
						// This cached entry is released and cleared by ShopNetCallback after a
						// purchase.
						textures[i] = GlDrawer.newTexture(bitmap);
					}
				}
				if (textures[i] != null) {
					textures[i].draw(gl, dataBgX, itemY, c);
				}
				if (ItemShopPanel.shopType == 9 &&
						itemViews != null && itemViews[i] != null) {
					// The item view sits at the text layer's top-left but keeps the icon size set
					// in initItems.
					itemViews[i].setPosition(dataBgX, itemY);
				}
				// The buy button goes 12 px right of the price background, level with the icon's
				// top.
				int buttonX = 12 + priceX + owner.dataBackground.getWidth();
				buyButtons[i].setPosition(buttonX, itemY);
				buyButtons[i].draw(gl);

			}
		}
	}

	/**
	 * One per item, each with this panel as its click listener.
	 */
	Button2[] buyButtons;
	
	Texture2D[] images;
	/**
	 * Cached text layers per item; null means rebuild on the next draw.
	 */
	Texture2D[] textures;
	final ItemShopPanel owner;
	private GoodsItem[] goods;
	/**
	 * Page-local index of the last pressed buy button; ShopNetCallback reads it to find the icon
	 * and the text layer.
	 */
	int selectedIndex;
	/**
	 * Position in the full goods list that is sent to the server.
	 */
	private int goodsIndex;
	private int pageIndex;

	@Override
	public boolean onTouchEvent2(MotionEvent event) {
		// Inside the panel, true is returned even when no child takes the touch.
		boolean res = true;
		if (!Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), (int) event.getX(),
				(int) event.getY(), 1, 1)) {
			return false;
		} else {
			DebugLog.print(ItemShopPanel.TAG
					+ "===item"
					+ "+event.getAction():" + event.getAction());
			if (buyButtons != null) {
				if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(),
						(int) event.getX(), (int) event.getY(), 1, 1)) {
					// handle ignores clicks while owner.goodsPanel is null, so the panel registers
					// itself before its children see the event.
					owner.goodsPanel = this;
				}
				// Buy buttons are tried first, and the first one that takes the touch ends the
				// dispatch.
				for (int i = 0; i < buyButtons.length; i++) {
					if (buyButtons[i] != null && buyButtons[i].onTouchEvent2(event)) {
						return res;
					}
				}
				if (itemViews != null) {
					for (int i = 0; i < itemViews.length; i++) {
						if (itemViews[i] != null && itemViews[i].onTouchEvent2(event)) {
							return res;
						}
					}
				}
			} else {
				return false;
			}
		}
		return res;
	}

	/**
	 * Acts only when a list is active and no material route panel is open.
	 */
	@Override
	public boolean handle(Widget widget) {
		boolean res = true;
		if (owner.goodsPanel != null) {
			if (owner.routePanel == null) {
				for (int i = 0; i < buyButtons.length; i++) {
					if (widget == buyButtons[i]) {
						selectedIndex = i;
						// Example: button 1 on page 2 with 6 items per page gives goodsIndex 13.
						goodsIndex = selectedIndex +
								pageIndex * owner.itemsPerPage;
						// While a request is pending the click is swallowed with no message.
						if (!owner.busy) {
							// Cost is unit price times count, except that type 6 counts as one
							// unit. Example: count 5 at price 20 costs 100, which fails with 80
							// money.
							if ((goods[selectedIndex].getType() == 6 ? 1 : goods[selectedIndex].getCount()) * goods[selectedIndex].getValue() > GameData
							        .getInstance().getMoney()) {
								DialogUtil.showMessage("提示",
										"铜钱不足", null);
								return true;
							}
							if (GameData.getInstance()
									.getBagFreeSlots() <= 0) {
								DialogUtil.showMessage("提示",
										"背包空间不足", null);
								return true;
							}
							owner.sendBuyRequest(goodsIndex);
						}
						return res;
					}
				}
				// Reached only when no buy button matched; a non-null routePanel then blocks all
				// handling until it is cleared.
				if (itemViews != null) {
					for (int i = 0; i < itemViews.length; i++) {
						if (widget == itemViews[i]) {
							owner.routePanel = new MaterialRoutePanel(owner, getContext(),
									itemViews[i].item);
						}
					}
				}
			}
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void recycle() {

	}

	@Override
	public void close() {

	}
	
	private ShopItemView2[] itemViews;

}
