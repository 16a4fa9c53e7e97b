package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.App;
import com.eldato.graphics.Texture2D;

/**
 * One partner's page in HeroMenu.rolePanel. HeroPageItem draws the partner and handles the swipe
 * between partners; this adds the text textures HeroMenu renders for that partner (name, level,
 * values, costs...). HeroMenu builds each one on first draw and releases and clears it when the
 * partner's data changes, so a null field means "rebuild".
 */
class RolePanelItem extends HeroPageItem {
	/** Name and stage line. */
	Texture2D nameImage;
	/** Level and job line. */
	Texture2D levelImage;
	/** Experience line, e.g. "经验值 120/300". */
	Texture2D expImage;
	/** The four combat stats (武力, 绝技, 法术, 速度). */
	Texture2D statsImage;
	/** Attribute values of the left and right columns. */
	Texture2D leftValuesImage;
	Texture2D rightValuesImage;
	/** Special skill name and description beside the portrait. */
	Texture2D descImage;
	/** Plus and minus signs between the two training value columns. */
	Texture2D signImage;
	/** Training costs in copper and in gold. */
	Texture2D copperCostImage;
	Texture2D goldCostImage;
	/** Released with the others when the partner's data is reloaded. */
	Texture2D extraImage;

	RolePanelItem(HeroMenu menu, Context context, int index) {
		super(menu, context, index);
	}

	/**
	 * Hands every cached texture to the game view for release on the GL thread and clears it, so
	 * a reused item rebuilds them.
	 */
	@Override
	public void recycle() {
		super.recycle();
		GLGameView gameView = App.getInstance().getGameView();
		Texture2D[] images = { nameImage, levelImage, expImage, statsImage, leftValuesImage, rightValuesImage,
				descImage, signImage, copperCostImage, goldCostImage, extraImage };
		for (int i = 0; i < images.length; i++) {
			gameView.releaseTexture(images[i]);
		}
		nameImage = null;
		levelImage = null;
		expImage = null;
		statsImage = null;
		leftValuesImage = null;
		rightValuesImage = null;
		descImage = null;
		signImage = null;
		copperCostImage = null;
		goldCostImage = null;
		extraImage = null;
	}
}
