// Stand-in for the billing service's goods: one SKU, told when it is paid for.
package com.doodlemobile.gamecenter.billing;

public abstract class Goods
{
	final String sku;

	public Goods(String sku)
	{
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess();
}
