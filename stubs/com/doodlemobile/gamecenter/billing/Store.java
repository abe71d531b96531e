// Stand-in for the billing service. A message whose what is an index into the goods opens a
// purchase screen for that SKU; nothing here ever pays, so every purchase stays unpaid unless a
// RESULT_OK for that SKU comes back under the store's request code.
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class Store
{
	private static final String TAG = "Store";
	private static final String ACTION_PURCHASE = "com.doodlemobile.gamecenter.billing.PURCHASE";
	private static final String EXTRA_SKU = "sku";
	private static final int REQUEST_CODE = 0x5707;
	private final Goods[] goods;
	private Activity activity;
	private Goods pending;
	private final Handler billingHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what < 0 || msg.what >= goods.length || activity == null)
			{
				Log.d(TAG, "no goods " + msg.what);
				return;
			}
			pending = goods[msg.what];
			Log.d(TAG, "purchase " + pending.sku);
			activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, pending.sku), REQUEST_CODE);
		}
	};

	public Store(String publicKey, Goods... goods)
	{
		this.goods = goods;
	}

	public void onCreate(Activity activity)
	{
		this.activity = activity;
	}

	public void onDestroy()
	{
		activity = null;
	}

	public Handler getBillingHandler()
	{
		return billingHandler;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode != REQUEST_CODE) return false;
		Goods paid = pending;
		pending = null;
		if (paid != null && resultCode == Activity.RESULT_OK && data != null && paid.sku.equals(data.getStringExtra(EXTRA_SKU)))
			paid.onPurchaseSuccess();
		return true;
	}
}
