/*
 * Returns the running platform's API level as an int, which is 35 under the tests' runtime.
 */
package com.yx.hardware;

import android.os.Build;

public class AndroidVersion
{
	/**
	 * The device's SDK level.
	 */
	public static int getVersion()
	{
		return Build.VERSION.SDK_INT;
	}
}
