/*
 * Hands a url to whichever activity Android resolves for viewing it. No new-task flag is set, so
 * the context should be an activity.
 */
package com.yx.general;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppHelper
{
	/**
	 * Opens the url with the viewer that Android picks.
	 */
	public static void rate(Context context, String url)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
