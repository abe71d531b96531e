/*
 * Sets a daily reminder broadcast that only this app's own receivers can get. Subclasses supply
 * onReceive and must be declared for ACTION, or the alarm fires with nobody to hear it.
 */
package com.yx.general;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The game's reminder receiver extends this and is declared in its manifest with the action ACTION.
 */
public abstract class AbsAlarmReceiver extends BroadcastReceiver
{
	/**
	 * The reminder intent carries this action, so a receiver whose intent filter lacks it never
	 * gets the reminder.
	 */
	public static final String ACTION = "com.yx.general.REMINDER";

	/**
	 * Sets one repeating alarm a day, first due a day from now. An alarm set by an earlier call is
	 * replaced, since the PendingIntent is the same.
	 */
	public static void Register(Context context)
	{
		// setPackage limits delivery to receivers inside this app, so another app declaring the
		// same action does not get the broadcast.
		Intent intent = new Intent(ACTION).setPackage(context.getPackageName());
		// FLAG_IMMUTABLE stops the sender from filling in the intent, so the receiver sees exactly
		// the action and package set above.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Called at time T, the first firing is due at T + 86,400,000 ms and later ones about a
		// day apart. Repeating alarms are inexact since API 19.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pendingIntent);
	}
}
