package com.duokubridge;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the platform's payment, sign-in and forum SDK, which is not part of this project.
 * It has only the members the game calls. It takes no payment: every purchase stays unpaid, and
 * the game's own pay state is left as it was.
 */
public class PlatformBridge
{
	/** The platform's own pay flow is off: the game handles the pay result itself. */
	public static boolean enabled = false;

	private static PlatformBridge instance;

	private Activity activity;

	public static void init2(Activity activity)
	{
		instance = new PlatformBridge();
		instance.activity = activity;
	}

	public static PlatformBridge getInstance()
	{
		return instance;
	}

	/** No store is here: nothing is charged and no paid result is ever reported. */
	public static void sendPay(String productId, String productName, String productDesc, int count, int money, int buyType, String extra)
	{
		System.out.println("PlatformBridge stand-in: purchase " + productId + " x" + count + " (" + money + ") left unpaid");
	}

	/**
	 * The platform has no forum of its own here: the stand-in opens the game's forum screen
	 * (com.eldato.bbs.XianmoBBSActivity) from the Activity given to init2.
	 */
	public static void showForumPrompt()
	{
		if (instance == null || instance.activity == null)
		{
			System.out.println("PlatformBridge stand-in: not initialised, no forum");
			return;
		}
		instance.activity.startActivity(new Intent(instance.activity, com.eldato.bbs.XianmoBBSActivity.class));
	}

	/** The platform menu button is not drawn: the stand-in has none. */
	public void drawMenu(GL10 gl, int x, int y)
	{
	}

	public boolean dispatchTouch(MotionEvent event)
	{
		return false;
	}
}
