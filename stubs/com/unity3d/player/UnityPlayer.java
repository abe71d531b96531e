// Stand-in for the Unity engine's player: each message that would reach a Unity GameObject is
// logged under the tag "Unity" instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer
{
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.d("Unity", gameObject + "." + method + "(" + message + ")");
	}
}
