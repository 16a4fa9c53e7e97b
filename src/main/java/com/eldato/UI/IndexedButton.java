/*
 * A button that keeps its owning GameContext and an index the click handlers read back.
 */
package com.eldato.UI;

import android.content.Context;

class IndexedButton extends Button2{
	final GameContext owner;
	public int index;
	public IndexedButton(GameContext owner, Context context, int index)
	{
		super(context);
		this.owner = owner;
		this.index = index;
	}
}
