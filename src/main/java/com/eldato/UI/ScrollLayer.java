/*
 * Accumulates the results of repeated sweep runs for a WipeCopyPanel. addScroll sums the four
 * deltas and then adds per-material amounts in batch mode, or collects text lines otherwise. It
 * then marks which level items react to the added height. The constructor builds the material
 * table that batch-mode addScroll later reads, and both depend on the panel's batchMode and
 * materialIds.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.CommonUtils;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Partner2;

import java.lang.reflect.Array;

import javax.microedition.khronos.opengles.GL10;

class ScrollLayer extends Widget
{
	int totalDh;
	int totalDw;
	int totalDx;
	int totalDy;
	final WipeCopyPanel settings;
	String[] scrollTexts;
	int[][] scrollOffsets;
	
	
	/**
	 * Rebuilds skipIndexes from scratch: each item whose addExp(scrollHeight, 5) returns true is
	 * appended by index, so hits on items 0 and 2 give [0, 2]. Any hit sets effectPlaying, and a
	 * hit on the current role also sets askedContinue.
	 */
	private void refreshHighlight(int scrollHeight)
	{
		settings.skipIndexes = null;
		Partner2[] memberList = settings.levelItems;

		for(int index = 0; ((memberList != null) && index < memberList.length); index++)
		{
			if (memberList[index].addExp(scrollHeight, 5))
			{
				if (memberList[index].roleId == GameData.getInstance().roles[GameData.roleIndex].getRoleId()) {
					settings.askedContinue = true;
				}

				settings.skipIndexes = com.eldato.util.Tools.appendInt(settings.skipIndexes, index);
			}
		}

		if (settings.skipIndexes != null) {
			settings.effectPlaying = true;
		}
	}


	final void addScroll(int dx, int dy, int dw, int dh, int[][] bottomOffsets, String text)
	{
		totalDx += dx;
		totalDy += dy;
		totalDw += dw;
		totalDh += dh;

		if ((settings.batchMode && (settings.materialIds != null)) && (bottomOffsets != null))
		{
			// bottomOffsets is indexed by this table's length, so it needs at least as many rows
			// as there are materialIds.
			for(int index = 0; index < this.scrollOffsets.length; index++)
			{
				scrollOffsets[index][1] += bottomOffsets[index][1];
			}
		}

		if (!settings.batchMode && (text != null) && !text.equals(""))
		{
			scrollTexts = CommonUtils.appendString(scrollTexts, text);
			DebugLog.printStrings(scrollTexts, "\u626b\u8361\u7cbe\u82f1\u526f\u672c\u7684\u5f97\u5230\u7684\u5377\u8f74\u603b\u7684\u60c5\u51b5arr_strScoll");
		}

		refreshHighlight(dh);
	}

	public ScrollLayer(WipeCopyPanel parentLayout, Context appContext)
	{
		super(appContext);
		settings = parentLayout;

		if (parentLayout.batchMode && parentLayout.materialIds != null) {
			int[] arrayShape = new int[]{parentLayout.materialIds.length, 2};
			scrollOffsets = (int[][])Array.newInstance(int.class, arrayShape);

			// Column 0 holds the material id, column 1 the summed amount
			for(int index = 0; index < parentLayout.materialIds.length; index++)
			{
				scrollOffsets[index] = new int[2];
				scrollOffsets[index][0] = parentLayout.materialIds[index];
			}
		}
	}

	@Override
	public void close()
	{
	}

	@Override
	public void draw(GL10 gl)
	{
	}

	@Override
	public void recycle()
	{
	}
}
