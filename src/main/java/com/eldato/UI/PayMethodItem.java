/*
 * A selectable payment-method tile in the VIP pay view. The constructor looks up the label, icon
 * and draw type for its pay type in PayRequest's parallel arrays. A touch either shows a
 * maintenance dialog, when the type is absent from GameData.chargeTypes, or makes this tile the
 * owner's selectedItem. Selecting a tile also points PayRequest at that type and refills the
 * owner's face-value spinner.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PayRequest;
import com.eldato.util.Tools;
import com.eldato.graphics.ResourcePool;
import com.eldato.graphics.Texture2D;

import javax.microedition.khronos.opengles.GL10;

class PayMethodItem extends Widget {
	final VipPayView owner;

	private Texture2D icon;

	String label;

	int payType;

	byte state;

	public PayMethodItem(VipPayView owner2, Context context, int paramInt) {
		super(context);

		this.owner = owner2;
		this.payType = paramInt;
		// Tile size follows the selection highlight image, so the highlight covers the whole touch
		// area.
		if (owner2.extraImage != null)
			setSize(owner2.extraImage.getWidth(), owner2.extraImage.getHeight());
		// A negative index leaves icon null, and draw and touch then show nothing useful.
		int i = PayRequest.findPayWay(paramInt);
		if (i >= 0) {
			this.label = PayRequest.payWayNames[i];
			this.icon = ResourcePool.getTexture(PayRequest.payWayPics[i],
					VipPayView.getLayerId());
			this.state = PayRequest.drawTypes[i];
		}
	}

	@Override
	public void draw(GL10 paramGL10) {
		if (icon != null) {
			// Only the selected tile gets the highlight drawn behind its icon.
			if ((owner.selectedItem == this) && (owner.extraImage != null))
				owner.extraImage.draw(paramGL10, getX(), getY(), 20);
			this.icon.draw(paramGL10, getX() + 5, 2 + getY(), 20);
		}
	}

	@Override
	public boolean onTouchEvent2(MotionEvent paramMotionEvent) {
		byte b = 0;
		if (!isShown())
			return b != 0;
		int i = (int) paramMotionEvent.getX();
		int j = (int) paramMotionEvent.getY();
		// Action 0 is MotionEvent.ACTION_DOWN; moves and releases are ignored.
		if (paramMotionEvent.getAction() == 0) {
			if (Tools.rectIntersects(getX(), getY(), getWidth2(), getHeight2(), i, j, 0, 0)) {
				if (!Tools.containsInt(GameData.chargeTypes, this.payType)) {
					// Type 2 gets its own bank-card message; every other unavailable type gets a
					// generic one.
					if (this.payType == 2)
						DialogUtil
								.showMessage("提示",
										"银行卡支付维护中，您可以去支付宝使用银行卡支付，给你带来不便请谅解！",
										null);
					else
						DialogUtil
								.showMessage("提示",
										"该支付方式维护中，您可以用支付宝支付，给你带来不便请谅解！", null);
				} else {
					// The previous selection is kept so the card number and password fields are
					// cleared only when switching to type 14, not when it is tapped again.
					PayMethodItem previous = owner.selectedItem;
					owner.selectedItem = this;
					PayRequest.selectAddress(owner.selectedItem.payType);
					if (owner.selectedItem.payType == 14) {
						owner.faceValueSpinner.setText("充值卡面值");
						if (previous != owner.selectedItem) {
							owner.cardNumberInput.setText("");
							owner.cardPasswordInput.setText("");
						}
					} else {
						owner.faceValueSpinner.setText("请选择充值卡面值");
					}
					// Type 3 offers only the fixed values 50 and 100; other types use the owner's
					// amountOptions.
					if (owner.selectedItem.payType == 3) {
						owner.faceValueSpinner.clearItems();
						owner.faceValueSpinner.setText("");
						String[] arrayOfString = { "50", "100" };
						for (int k = 0; k < arrayOfString.length; k = (byte) (k + 1))
							this.owner.faceValueSpinner.addItem(arrayOfString[k]);
					} else {
						owner.faceValueSpinner.clearItems();
						owner.faceValueSpinner.setText("");
						for (byte m = 0; m < owner.amountOptions.length; m = (byte) (m + 1))
							owner.faceValueSpinner.addItem(owner.amountOptions[m]);
					}
				}
				// Any press inside the tile is consumed, even when it only opened the maintenance
				// dialog.
				b = 1;
			}
		}
		return b != 0;
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
