/*
 * Sends lifecycle events, the server time and purchase results to Unity as string messages through
 * one shared instance. Numbers go as decimal text, and event messages carry an empty argument.
 */
package com.yx.uabridge;

import com.unity3d.player.UnityPlayer;

/**
 * Speaks to Unity: every message goes to the GameObject named GAME_OBJECT, calling the method of
 * the message's name.
 */
public class UnityHandler
{
	/**
	 * The scene must hold a GameObject with exactly this name, or every message reaches nothing.
	 */
	public static final String GAME_OBJECT = "AndroidBridge";
	private static final UnityHandler instance = new UnityHandler();

	public enum Message
	{
		/**
		 * Each constant's name is used verbatim as the Unity method name, so a Unity method of
		 * that name must exist.
		 */
		onCreate, onStart, onResume, onPause, onStop, onDestroy, onFullScreenClosed
	}

	public static UnityHandler getInstance()
	{
		return instance;
	}

	public void sendMessage(Message m)
	{
		UnityPlayer.UnitySendMessage(GAME_OBJECT, m.name(), "");
	}

	public void onGetServerTime(long servertime)
	{
		// A time of 42 is sent as the text "42".
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "onGetServerTime", String.valueOf(servertime));
	}

	public void onPurchaseSuccess(int index)
	{
		UnityPlayer.UnitySendMessage(GAME_OBJECT, "onPurchaseSuccess", String.valueOf(index));
	}
}
