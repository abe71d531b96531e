// Stand-in for the ad, analytics and server-time service: it shows no ads and logs each call
// under the tag "Platform". Message 17 (exit ad) shows a full-screen ad until message 16 (hide)
// closes it; messages 0 and 4 preload the small full-screen ad. The server time is this machine's.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform
{
	private static final String TAG = "Platform";
	private static Handler handler;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenCloseListener closeListener;
	private static boolean fullScreenShowing, preloaded0, preloaded4;

	public static void setFull_Admob_ID(String id) { Log.d(TAG, "setFull_Admob_ID " + id); }

	public static void setGoogleAnalyticsID(String id) { Log.d(TAG, "setGoogleAnalyticsID " + id); }

	public static void onCreate(Activity activity, boolean b)
	{
		Log.d(TAG, "onCreate");
		fullScreenShowing = preloaded0 = preloaded4 = false;
		closeListener = null;
	}

	public static void onStart() { Log.d(TAG, "onStart"); }

	public static void onResume() { Log.d(TAG, "onResume"); }

	public static void onPause() { Log.d(TAG, "onPause"); }

	public static void onStop() { Log.d(TAG, "onStop"); }

	public static void onDestroy() { Log.d(TAG, "onDestroy"); }

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener)
	{
		serverTimeListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener)
	{
		Log.d(TAG, "setFullScreenCloseListener");
		closeListener = listener;
	}

	public static Handler getHandler(Activity activity)
	{
		if (handler == null)
		{
			handler = new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					Log.d(TAG, "message " + msg.what + " " + msg.arg1 + " " + msg.arg2 + " " + msg.obj);
					if (msg.what == 0) preloaded0 = true;
					if (msg.what == 4) preloaded4 = true;
					if (msg.what == 17) fullScreenShowing = true;
					if (msg.what == 16 && fullScreenShowing)
					{
						fullScreenShowing = false;
						if (closeListener != null) closeListener.onFullSCreenClosed();
					}
				}
			};
		}
		return handler;
	}

	public static boolean isFullScreenSmallIsReady() { return preloaded0 && preloaded4; }

	public static boolean isFullScreenSmallShowing() { return false; }

	public static boolean isFullScreenShowing() { return fullScreenShowing; }

	public static void getServerTime()
	{
		Log.d(TAG, "getServerTime");
		serverTimeListener.onServerTimeRecived(System.currentTimeMillis());
	}

	public static void getTestServerTime()
	{
		Log.d(TAG, "getTestServerTime");
		serverTimeListener.onServerTimeRecived(System.currentTimeMillis());
	}
}
