/*
 * Runs the game activity under Robolectric and checks what it hands to Unity and to the ad
 * platform by reading the stubs' log lines, which are tagged "Unity" and "Platform". Each test
 * builds a fresh activity through start, which records the controller so the test can drive pause,
 * stop and destroy. log idles the main looper first, because platform and billing calls go through
 * handlers and reach the log only once they run. ShadowLog.clear before an action leaves only the
 * lines that action caused.
 */
package com.yx.general;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.fullscreen.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest
{
	/**
	 * Differs only in isTestTime, which sends getTime to the platform's test clock.
	 */
	public static class TestTimeActivity extends UnityActivity
	{
		@Override
		public boolean isTestTime() { return true; }
	}

	/**
	 * Controller of the most recently started activity. start sets it, and tests that end the
	 * lifecycle use it.
	 */
	private ActivityController<? extends UnityActivity> controller;

	private <T extends UnityActivity> T start(Class<T> type)
	{
		// setup runs create, start, postCreate, resume and visible, so the activity is already
		// resumed on return.
		ActivityController<T> started = Robolectric.buildActivity(type).setup();
		controller = started;
		return started.get();
	}

	private UnityActivity start()
	{
		return start(UnityActivity.class);
	}

	private static void idle()
	{
		// Runs every message already queued on the main looper. Without this, handler messages
		// posted by the activity would not yet be logged.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> log(String tag)
	{
		idle();
		List<String> messages = new ArrayList<>();
		ShadowLog.getLogsForTag(tag).forEach(item -> messages.add(item.msg));
		return messages;
	}

	private static boolean keepsScreenOn(Activity activity)
	{
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void lifecycleTellsUnityAndPlatform()
	{
		UnityActivity activity = start();
		assertTrue(keepsScreenOn(activity));
		// The activity is driven to its end so the whole lifecycle appears, in order, in both
		// logs.
		controller.pause().stop().destroy();
		assertEquals(Arrays.asList("AndroidBridge.onCreate()", "AndroidBridge.onStart()", "AndroidBridge.onResume()",
				"AndroidBridge.onPause()", "AndroidBridge.onStop()", "AndroidBridge.onDestroy()"), log("Unity"));
		// The ids are set before Platform.onCreate, and the close listener between onStart and
		// onResume. Preload messages 4 and 0 run after onResume, so any change in this order fails
		// here.
		assertEquals(Arrays.asList("setFull_Admob_ID admob-id", "setGoogleAnalyticsID ga-id", "onCreate", "onStart",
				"setFullScreenCloseListener", "onResume", "message 4 0 0 null", "message 0 0 0 null", "onPause", "onStop",
				"onDestroy"), log("Platform"));
		// The keep-screen-on flag is gone once the activity has been destroyed.
		assertFalse(keepsScreenOn(activity));
	}

	@Test
	public void adsGoToPlatformAndClosingTellsUnity()
	{
		UnityActivity activity = start();
		// The small ad is ready because messages 0 and 4 were handled during setup; the stub never
		// reports it as showing.
		assertTrue(activity.isFullScreenSmallIsReady());
		assertFalse(activity.isFullScreenSmallIsShowing());
		ShadowLog.clear();
		activity.showAds();
		activity.showExitAds();
		// The idle lets the stub handle 17 and mark the full-screen ad as showing before the next
		// calls.
		idle();
		assertTrue(activity.isFullScreenShowing());
		// A second showExitAds while the ad is showing posts 16, which hides it, instead of 17.
		activity.showExitAds();
		activity.hideExitAds();
		activity.hideAds();
		// The first 16 closes the ad, so the activity's listener logs onFullSCreenClosed under the
		// Platform tag and tells Unity. The later 16 finds nothing showing, so there is no second
		// close.
		assertEquals(Arrays.asList("message 9 0 0 false", "message 17 0 0 true", "message 16 0 0 true",
				"onFullSCreenClosed", "message 16 0 0 true"), log("Platform"));
		assertFalse(activity.isFullScreenShowing());
		assertEquals(Arrays.asList("AndroidBridge.onFullScreenClosed()"), log("Unity"));
	}

	@Test
	public void adFreeIsKeptAndStopsAdsOnNextStart()
	{
		// The test passes only if the flag outlives the activity that set it.
		start().setAdFree(true);
		controller.pause().stop().destroy();
		ShadowLog.clear();
		UnityActivity activity = start();
		assertTrue(activity.getAdFree());
		activity.showAds();
		activity.showExitAds();
		activity.showFeatureview();
		activity.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM);
		activity.hideAds();
		// The stub's onCreate resets the preload flags, and an ad-free activity posts no preload,
		// so the small ad is not ready.
		assertFalse(activity.isFullScreenSmallIsReady());
		// With ads off, the close listener is never set and none of the show calls posts anything,
		// but hideAds still posts 16.
		assertEquals(Arrays.asList("setFull_Admob_ID admob-id", "setGoogleAnalyticsID ga-id", "onCreate", "onStart",
				"onResume", "message 16 0 0 true"), log("Platform"));
	}

	@Test
	public void featureViewPlacements()
	{
		UnityActivity activity = start();
		ShadowLog.clear();
		activity.showFeatureview();
		activity.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM);
		activity.showFeatureviewRect(AbsUnityActivity.LAND_BOTTOM_LEFT);
		activity.showFeatureviewRect(AbsUnityActivity.LAND_TOP_RIGHT);
		activity.showFeatureviewRect(0);
		activity.hideFeatureview();
		// The rects are 500 by 72 on a screen of 800 by 480. LAND_BOTTOM centres the rect: (800 -
		// 500) / 2 = 150 and 480 - 72 = 408. Bottom-left starts at x 0, and top-right ends at x
		// 800, y 72. Placement 0 posts nothing, which is why there are only five lines.
		assertEquals(Arrays.asList("message 5 0 0 null", "message 5 14 12 Rect(150, 408 - 650, 480)",
				"message 5 14 12 Rect(0, 408 - 500, 480)", "message 5 14 12 Rect(350, 0 - 800, 72)",
				"message 6 0 0 null"), log("Platform"));
	}

	@Test
	public void moreGamesGoesToPlatform()
	{
		UnityActivity activity = start();
		ShadowLog.clear();
		activity.moreGames();
		// Only message 2 reaches the platform.
		assertEquals(Arrays.asList("message 2 0 0 null"), log("Platform"));
	}

	@Test
	public void prefsAreKept()
	{
		UnityActivity activity = start();
		// A key that was never written reads false.
		assertFalse(activity.getPref("sound"));
		activity.setPref("sound", true);
		assertTrue(activity.getPref("sound"));
		activity.setPref("sound", false);
		assertFalse(activity.getPref("sound"));
	}

	/**
	 * Starts a purchase, runs the billing handler that opens the purchase screen, and returns the
	 * intent it started, or null if none was started.
	 */
	private Intent purchase(UnityActivity activity, int index)
	{
		activity.purchase(index);
		idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void paidPurchaseIsKeptAndTellsUnity()
	{
		UnityActivity activity = start();
		ShadowLog.clear();
		Intent request = purchase(activity, 3);
		// The request intent is sent back as the result data, so its SKU extra matches the pending
		// goods and the stub counts the purchase as paid.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, request);
		// The activity stores the bought index, 3, as an int in its own preferences.
		assertEquals(3, activity.getSharedPreferences("com.eliteshooter.sniper.killer", Context.MODE_PRIVATE).getInt("AAA", -1));
		assertEquals(Arrays.asList("AndroidBridge.onPurchaseSuccess(3)"), log("Unity"));
	}

	@Test
	public void unpaidOrForeignResultsKeepNothing()
	{
		UnityActivity activity = start();
		ShadowLog.clear();
		// Index 11 is the last of the twelve SKUs, so a purchase screen opens.
		Intent request = purchase(activity, 11);
		// Request code 1 is not the store's, so this result is ignored and the purchase stays
		// pending.
		activity.onActivityResult(1, Activity.RESULT_OK, request);
		// The cancel arrives under the store's code, which clears the pending goods without
		// payment.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, request);
		// Index 12 is past the end of the goods, so the billing handler starts nothing.
		assertEquals(null, purchase(activity, 12));
		assertFalse(activity.getSharedPreferences("com.eliteshooter.sniper.killer", Context.MODE_PRIVATE).contains("AAA"));
		assertEquals(Arrays.asList(), log("Unity"));
	}

	@Test
	public void serverTimeReachesUnity()
	{
		UnityActivity activity = start();
		ShadowLog.clear();
		activity.getTime();
		assertEquals(Arrays.asList("getServerTime"), log("Platform"));
		List<String> unity = log("Unity");
		assertEquals(1, unity.size());
		// The pattern accepts only a positive decimal with no leading zero, meaning a real clock
		// reading forwarded unchanged.
		assertTrue(unity.get(0).matches("AndroidBridge\\.onGetServerTime\\([1-9][0-9]*\\)"));
	}

	@Test
	public void testTimeSourceAndFailedLookupIsOnlyLogged() throws Exception
	{
		UnityActivity activity = start(TestTimeActivity.class);
		ShadowLog.clear();
		activity.getTime();
		assertEquals(Arrays.asList("getTestServerTime"), log("Platform"));
		ShadowLog.clear();
		// The stub keeps the activity's listener in a private static field, and reflection lets
		// the test feed it a time of 0.
		Field listener = Platform.class.getDeclaredField("serverTimeListener");
		listener.setAccessible(true);
		((Resources.GetServerTimeListener) listener.get(null)).onServerTimeRecived(0);
		// A time of 0 counts as a failed lookup: nothing goes to Unity, and one line is logged
		// under ServerTime.
		assertEquals(Arrays.asList(), log("Unity"));
		assertEquals(1, log("ServerTime").size());
	}

	@Test
	public void deviceFacts()
	{
		UnityActivity activity = start();
		// 35 is the API level of the runtime these tests run on.
		assertEquals(35, activity.getAndroidVersion());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device");
		WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("00:11:22:33:44:55");
		// The id is the device id followed directly by the wifi MAC address, with no separator.
		assertEquals("device00:11:22:33:44:55", activity.getUuid());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().toString(), activity.getStorageRoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, the root falls back to the download cache directory.
		assertEquals(Environment.getDownloadCacheDirectory().toString(), activity.getStorageRoot());
	}

	@Test
	public void networkIsOkOnMobileOrWifiOnly()
	{
		UnityActivity activity = start();
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		// A connected mobile network alone is enough.
		assertTrue(activity.isNetworkOk());
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		assertTrue(activity.isNetworkOk());
		shadowOf(wifi).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With mobile gone and wifi disconnected, no network counts.
		assertFalse(activity.isNetworkOk());
	}

	@Test
	public void rateOpensUrl()
	{
		UnityActivity activity = start();
		activity.rate("market://details?id=com.yx.general");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.yx.general", view.getDataString());
	}

	@Test
	public void reminderAlarmAndNotificationsAreCleared()
	{
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(1, new Notification());
		long before = System.currentTimeMillis();
		UnityActivity activity = start();
		// Creating the activity cancels notifications that were posted before it started.
		assertEquals(0, shadowOf(notifications).size());
		controller.pause().stop().destroy();
		activity = start();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// Two starts leave only one alarm, because the second Register replaces the first one's
		// equal PendingIntent.
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// The first trigger comes a full day after the test began, not immediately.
		assertTrue(alarm.getTriggerAtMs() >= before + AlarmManager.INTERVAL_DAY);
		Intent reminder = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(AbsAlarmReceiver.ACTION, reminder.getAction());
		assertEquals("com.yx.general", reminder.getPackage());
		notifications.notify(2, new Notification());
		activity.clearNotification();
		assertEquals(0, shadowOf(notifications).size());
	}
}
