/*
 * A single static call that drops every notification the app posted, through the system
 * NotificationManager.
 */
package com.yx.general;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper
{
	/**
	 * Removes every notification this app has shown.
	 */
	public static void clearNotification(Context context)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
