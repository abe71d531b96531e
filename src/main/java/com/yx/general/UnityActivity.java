/*
 * Gives AbsUnityActivity its fixed settings: Tapjoy, SponsorPay and Flurry are off, ads, analytics
 * and billing use placeholder ids, there are twelve SKUs, and the ad-free flag comes from the
 * stored preferences.
 */
package com.yx.general;

/**
 * The game activity that starts: AbsUnityActivity with plain configuration.
 */
public class UnityActivity extends AbsUnityActivity
{
	@Override
	public String getTapjoyAppId() { return ""; }

	@Override
	public String getTapjoySecretKey() { return ""; }

	@Override
	public String getSponsorPayAppId() { return ""; }

	@Override
	public String getFlurryId() { return ""; }

	@Override
	public String getAdmobId() { return "admob-id"; }

	@Override
	public String getGAId() { return "ga-id"; }

	@Override
	public boolean isPlatform() { return true; }

	@Override
	public boolean isTapjoy() { return false; }

	@Override
	public boolean isSponsorPay() { return false; }

	@Override
	public boolean isFlurry() { return false; }

	@Override
	public boolean isTestTime() { return false; }

	@Override
	public String getPurchaseId() { return "purchase-key"; }

	/**
	 * Purchase indexes address this array. Index 3 buys sku3, and 11 is the last valid index; the
	 * tests show that index 12 opens no purchase.
	 */
	@Override
	public String[] getSkuId()
	{
		return new String[] { "sku0", "sku1", "sku2", "sku3", "sku4", "sku5",
				"sku6", "sku7", "sku8", "sku9", "sku10", "sku11" };
	}

	@Override
	public boolean getAdFree()
	{
		// The flag is read again on every call, so setAdFree in one activity is seen by the next.
		// A key that was never set reads false.
		return getPref("adFree");
	}
}
