/*
 * Base activity for a Unity game that forwards every lifecycle step to the Unity bridge and, when
 * isPlatform() is true, to the ad and billing platform. It builds a Store from the subclass's
 * purchase id and SKU list during construction, and routes purchase results back to Unity through
 * onPurchaseSuccess. The show and hide methods for ads post numbered messages to the platform
 * handler. Most of them are skipped when isAdFree is set, and each catches and logs any exception
 * so that a platform failure cannot crash the game. It also keeps 0/1 flags in private shared
 * preferences and offers device helpers for network state, an id string and a storage path.
 */
package com.yx.general;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.unity3d.player.UnityPlayerActivity;
import com.yx.hardware.AndroidVersion;
import com.yx.uabridge.UnityHandler;

import java.io.File;
import java.util.Map;

public abstract class AbsUnityActivity extends UnityPlayerActivity
{
	/**
	 * Shared bridge used to forward lifecycle events, server time and purchases to Unity; it is
	 * fetched once, in the constructor.
	 */
	protected UnityHandler unityHandler;
	/**
	 * Set from getAdFree() in onCreate only when isPlatform() is true, and changed later by
	 * setAdFree; otherwise it keeps its default of false.
	 */
	protected boolean isAdFree;
	public AbsUnityActivity()
	{
		super();
		// Instance field initializers such as store and billHandler have already run at this
		// point, because they run right after super() and before this assignment.
		unityHandler = UnityHandler.getInstance();
	}
	
	public abstract String getTapjoyAppId();
	
	public abstract String getTapjoySecretKey();
	
	public abstract String getSponsorPayAppId();
	
	public abstract String getFlurryId();
	
	public abstract String getAdmobId();
	
	public abstract String getGAId();
	
	public abstract boolean isPlatform();
	
	public abstract boolean isTapjoy();
	
	public abstract boolean isSponsorPay();
	
	public abstract boolean isFlurry();
	
	public abstract boolean isTestTime();
	
	public void logEvent(String name){};
	
	public void logEvent(String name, Map<String, String> params){};
	
	public      static final int LAND_BOTTOM = 1;
	public      static final int LAND_BOTTOM_LEFT = 2;
	public      static final int LAND_TOP_RIGHT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Alarm registration and notification clearing run before any platform call, so they
		// happen even when the platform setup below throws.
		AbsAlarmReceiver.Register(this);
		NotificationHelper.clearNotification(this);
		
		try
		{
			// store.onCreate is kept in its own try block so that a billing failure does not skip
			// the Unity onCreate message or the ad setup that follow.
			if(isPlatform()) store.onCreate(this);
		}
		catch (Exception e)
		{
			Log.d("purchase e", String.valueOf(e.getMessage()));
		}
		
		unityHandler.sendMessage(UnityHandler.Message.onCreate);
		
		try
		{
			if(isPlatform()) 
			{
                Platform.setFull_Admob_ID(getAdmobId());
                Platform.setGoogleAnalyticsID(getGAId());
                Platform.onCreate(this, true);
                // The ad-free flag must be read before the ad requests below, which are skipped
                // when it is true.
                isAdFree = this.getAdFree();
                Platform.setGetServerTimeListener(new Resources.GetServerTimeListener()
				{
					@Override
					public void onServerTimeRecived(long servertime)
					{
						// A non-positive time is treated as a failed lookup: it is logged and
						// never forwarded to Unity, so Unity receives only positive server times.
						if (servertime <= 0) 
						{
							Log.e("ServerTime", "Get ServerTime failed, you should ues local time instead.");
						}
						else
						{
							Log.d("ServerTime", "Get ServerTime:" + servertime);
							unityHandler.onGetServerTime(servertime);
						}
					}
                });
                // The two handler messages are opaque platform codes and are posted only for users
                // who are not ad-free.
                if (!isAdFree)
                {
                	Platform.getHandler(this).sendEmptyMessage(4);
                	Platform.getHandler(this).sendEmptyMessage(0);
                }
			}
			
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
 		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		unityHandler.sendMessage(UnityHandler.Message.onStart);
		try
		{
			if(isPlatform()) 
			{
                Platform.onStart();
                if(!isAdFree)
                {
                	// The close listener is registered on each onStart, and only for users who are
                	// not ad-free, so Unity hears about a closed full-screen ad only in that case.
                	Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener() 
                	{
                		@Override
                		public void onFullSCreenClosed(){
                			Log.e("Platform", "onFullSCreenClosed");
                			unityHandler.sendMessage(UnityHandler.Message.onFullScreenClosed);
                		}
                	});
                }
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		unityHandler.sendMessage(UnityHandler.Message.onResume);
		try
		{
			if(isPlatform()) 
			{
                Platform.onResume();
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		unityHandler.sendMessage(UnityHandler.Message.onPause);
		try
		{
			if(isPlatform()) 
			{
				Platform.onPause();
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
		unityHandler.sendMessage(UnityHandler.Message.onStop);
		try
		{
			if(isPlatform()) 
			{
                Platform.onStop();
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unityHandler.sendMessage(UnityHandler.Message.onDestroy);
		try
		{
			if(isPlatform()) 
			{
				Platform.onDestroy();
				// The store is released together with the platform, and only when isPlatform() is
				// true, which matches where store.onCreate was called.
				store.onDestroy();
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
		// Removes the keep-screen-on flag that onCreate added to the window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	/**
	 * Returns false when the platform is off, when the user is ad-free, or when the query throws.
	 */
	public boolean isFullScreenSmallIsReady()
	{
		try
		{
			if( isPlatform() && !isAdFree)
				return Platform.isFullScreenSmallIsReady();
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
		return false;
	}
	
	public boolean isFullScreenSmallIsShowing()
	{
        try
        {
            if( isPlatform() )
                return Platform.isFullScreenSmallShowing();
        }
        catch (Exception e)
        {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
        return false;
	}
	public boolean isFullScreenShowing()
	{
		try
		{
			if( isPlatform() )
				return Platform.isFullScreenShowing();
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
		return false;
	}
	
	public void showExitAds()
	{
		try
		{
			// The exit ad is not requested while a full-screen ad is already showing or when the
			// user is ad-free.
			if( isPlatform() && !isFullScreenShowing() && !isAdFree)
			{
				Message m = Platform.getHandler(this).obtainMessage(17, true);
				Platform.getHandler(this).sendMessage(m);
			}
			
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	public void hideExitAds()
	{
		try
		{
			if( isPlatform() )
			{
				Message m = Platform.getHandler(this).obtainMessage(16, true);
				Platform.getHandler(this).sendMessage(m);
			}
			
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	public void showAds()
	{
		try
		{
			// The guard stops a second request while the small full-screen ad is on screen.
			if( isPlatform() && !isFullScreenSmallIsShowing() && !isAdFree)
			{
				Message m = Platform.getHandler(this).obtainMessage(9, false);
				Platform.getHandler(this).sendMessage(m);

			}
			
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	/**
	 * Posts the same message code and argument as hideExitAds, so one call hides either kind.
	 */
	public void hideAds()
	{
		try
		{
			if( isPlatform() )
			{
				Message m = Platform.getHandler(this).obtainMessage(16, true);
				Platform.getHandler(this).sendMessage(m);
			}
			
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	public void showFeatureview()
	{
		try
		{
            if( isPlatform() && !isAdFree)
            {
            	Message m = Platform.getHandler(this).obtainMessage(5);
                Platform.getHandler(this).sendMessage(m);
            }
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}

	/**
	 * Only the three LAND_* constants match a case; any other n posts nothing. Each case sends
	 * message 5 with fixed arguments 14 and 12 and a different Rect. For example, LAND_BOTTOM uses
	 * a box from x 150 to 650 and y 408 to 480, which is 500 wide and 72 high.
	 */
	public void showFeatureviewRect(int n)
	{
		try {
            if( isPlatform() && !isAdFree)
            {
				switch (n)
				{
					case LAND_BOTTOM:
						Message.obtain(Platform.getHandler(this), 5, 14, 12,new Rect(150,408,650,480)).sendToTarget();
							break;

					case LAND_BOTTOM_LEFT:
						Message.obtain(Platform.getHandler(this), 5, 14, 12,new Rect(0,408,500,480)).sendToTarget();
							break;

					case LAND_TOP_RIGHT:
						Message.obtain(Platform.getHandler(this), 5, 14, 12,new Rect(350,0,800,72)).sendToTarget();
						break;
				}
            }
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	public void hideFeatureview()
	{
		try
		{
			if (isPlatform()) {
				Message m = Platform.getHandler(this).obtainMessage(6);
				Platform.getHandler(this).sendMessage(m);
			}
		}
		catch (Exception e)
		{
			Log.d("Platform e", String.valueOf(e.getMessage()));
		}
	}
	
	public int getAndroidVersion()
	{
		return AndroidVersion.getVersion();
	}
	
	/**
	 * Any exception thrown by AppHelper.rate is swallowed without logging.
	 */
	public void rate(String url)
	{
        try
        {
            AppHelper.rate(this, url);
        }
        catch (Exception e)
        {
        }
	}
	public void moreGames()
	{
        try
        {
            if(isPlatform()) Platform.getHandler(this).sendEmptyMessage(2);
        }
        catch (Exception e)
        {
            Log.d("Platform e", String.valueOf(e.getMessage()));
        }
	}
	/**
	 * This base class always returns false. setAdFree writes the "adFree" preference, but this
	 * method does not read it, so persisting the flag relies on a subclass override.
	 */
	public boolean getAdFree()
	{
		return false;
    }
    public void setAdFree(boolean b)
    {
        try
        {
            SharedPreferences prefs = getSharedPreferences("com.eliteshooter.sniper.killer", MODE_PRIVATE);
            
            // Booleans are stored as the ints 1 and 0 so that getPref can read them back; commit()
            // writes to disk synchronously before isAdFree changes.
            prefs.edit().putInt("adFree", b ? 1 : 0).commit();
            isAdFree = b;
        }
        catch (Exception e)
        {
        	
        }
    }
    
    public boolean getPref(String key)
    {
        try
        {
            SharedPreferences prefs = getSharedPreferences("com.eliteshooter.sniper.killer", MODE_PRIVATE);
            
            // A missing key reads as 0 and gives false, and so does any stored value other than 1.
            return prefs.getInt(key, 0) == 1;
        }
        catch (Exception e)
        {
            return false;
        }
    }
    public void setPref(String key, boolean b)
    {
        try
        {
            SharedPreferences prefs = getSharedPreferences("com.eliteshooter.sniper.killer", MODE_PRIVATE);
            
            prefs.edit().putInt(key, b ? 1 : 0).commit();
        }
        catch (Exception e)
        {
       	
        }
    }
    
    /**
     * This field is built during construction, before any subclass constructor body runs.
     * getPurchaseId() and getSkuId() therefore cannot rely on subclass instance fields. getSkuId()
     * must return at least 12 entries, or indexing [11] throws ArrayIndexOutOfBoundsException and
     * construction fails. Each Goods callback passes its own array index to onPurchaseSuccess, so
     * SKU k reports index k.
     */
    private Store store = new Store(getPurchaseId(),
    		new Goods(getSkuId()[0]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(0);
				}
			},
			new Goods(getSkuId()[1]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(1);
				}
			},
			new Goods(getSkuId()[2]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(2);
				}
			},
			new Goods(getSkuId()[3]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(3);
				}
			},
			new Goods(getSkuId()[4]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(4);
				}
			},
			new Goods(getSkuId()[5]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(5);
				}
			},
			new Goods(getSkuId()[6]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(6);
				}
			},
			new Goods(getSkuId()[7]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(7);
				}
			},
			new Goods(getSkuId()[8]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(8);
				}
			},
			new Goods(getSkuId()[9]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(9);
				}
			},
			new Goods(getSkuId()[10]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(10);
				}
			},
			new Goods(getSkuId()[11]) {
				@Override
				public void onPurchaseSuccess() {
					AbsUnityActivity.this.onPurchaseSuccess(11);
				}
			}
		);
    
    /**
     * This initializer is declared after store, so store is already built when it runs.
     */
    public Handler billHandler = store.getBillingHandler();
    
    public void purchase(int index)
    {
        try
        {
            if (isPlatform() )
            {
            	// The purchase index is sent as the message code; that it matches the Goods order
            	// in store depends on Store's handler.
            	billHandler.sendEmptyMessage(index);
            }
           
        }
        catch (Exception e)
        {
        	Log.d("purchase e", String.valueOf(e.getMessage()));
        }
    }
    public void onPurchaseSuccess(int index)
    {
        try
        {
        	 SharedPreferences prefs = getSharedPreferences("com.eliteshooter.sniper.killer", MODE_PRIVATE);
             // The last purchased index is saved under the key "AAA" even when isPlatform() is
             // false; only the forward to Unity depends on the platform.
             prefs.edit().putInt("AAA", index).commit();
             if (isPlatform() )
             {
            	 UnityHandler.getInstance().onPurchaseSuccess(index);
         	 }
        }
        catch (Exception e)
        {
        	Log.d("purchase e", String.valueOf(e.getMessage()));
        }
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The store gets the first chance at every result. The superclass handles the result only
		// when the store is null or reports that it did not consume it.
		if (store == null || !store.onActivityResult(requestCode, resultCode,
				data))
			super.onActivityResult(requestCode, resultCode, data);
	}
    public abstract String getPurchaseId();
    public abstract String[] getSkuId();
    /**
     * This class forwards a fetched time to Unity only through the listener set in onCreate. That
     * listener exists only when isPlatform() is true, which is the same condition checked here.
     */
    public void getServerTime()
    {
    	if (isPlatform())
        {
            Platform.getServerTime();
        }
    }
    
    public void getTestServerTime()
    {
    	if (isPlatform())
        {
            Platform.getTestServerTime();
        }
    }
    /**
     * isTestTime() decides at each call which platform time source is queried.
     */
    public void getTime()
    {
    	if (isTestTime())
        {
            getTestServerTime();
        }
    	else
    	{
    		getServerTime();
    	}
    }
    
    public boolean isNetworkOk()
    {
    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo dataNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so the result is true if either the mobile or the Wi-Fi
        // network exists and is CONNECTED. Any other state, such as CONNECTING, counts as offline.
        if (dataNetwork != null && dataNetwork.getState() == NetworkInfo.State.CONNECTED
                || wifiNetwork != null && wifiNetwork.getState() == NetworkInfo.State.CONNECTED)
        {
        	return true;
        }
        return false;
    }
    
    public String getUuid()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        
        // Plain string concatenation: if either value is null, the text "null" takes its place in
        // the result.
        return telephonyManager.getDeviceId() + info.getMacAddress();
    }
    
    public String getStorageRoot()
    {
        // 判断是否存在SD卡
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        // 获取扩展存储设备的文件目录
        File sdDir = null;
        // When external storage is not mounted, which includes the read-only state, the download
        // cache directory is used instead, so a path is still returned.
        if (sdCardExist)
        {
            // 获取根目录
            sdDir = Environment.getExternalStorageDirectory();
        }
        else
        {
            // Internal memory
            sdDir = Environment.getDownloadCacheDirectory();
        }
        return sdDir.toString();
    }

    /**
     * Does the same as the clearing step in onCreate, for callers that need it later.
     */
    public void clearNotification()
    {
        NotificationHelper.clearNotification(this);
    }
}
