package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

public class MapEvent extends Widget {
	MapEvent(Context context) {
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
