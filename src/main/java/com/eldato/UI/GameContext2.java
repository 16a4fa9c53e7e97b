package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class GameContext2 extends Widget {
	GameContext2(Context context) {
		super(context);
	}

	@Override
	public void draw(GL10 gl) {
	}

	@Override
	public void recycle() {
	}

	@Override
	public void close() {
	}
}
