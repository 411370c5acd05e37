// Stand-in for the billing library's goods (in-app billing is not rebuilt here): one product and
// what the game does once it is bought.
package com.doodlemobile.gamecenter.billing;

import com.doodlemobile.gamecenter.billing.util.Purchase;

public abstract class Goods
{
	final String sku;

	public Goods(String sku)
	{
		this.sku = sku;
	}

	public abstract void onPurchaseSuccess(Purchase purchase);
}
