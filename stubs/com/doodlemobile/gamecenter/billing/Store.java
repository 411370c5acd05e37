// Stand-in for the billing library's store: there is no app store here, so every purchase is
// unpaid unless a test's own call to setPaid says otherwise. A paid purchase goes to the consume
// listener registered with the Platform; what it does is logged under the tag "Store".
package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;

public class Store
{
	private static final String TAG = "Store";
	private static final int PURCHASE_REQUEST_CODE = 10001;
	private static boolean paid;
	private final Goods[] goods;
	private IabHelper helper;
	private final Handler billingHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			buy(msg.what);
		}
	};

	public Store(String base64PublicKey, Goods... goods)
	{
		this.goods = goods;
	}

	/** For tests only: whether the purchases that follow are paid. */
	public static void setPaid(boolean isPaid)
	{
		paid = isPaid;
	}

	public void onCreate(Activity activity)
	{
		Log.i(TAG, "billing set up");
		helper = new IabHelper();
	}

	public void onDestroy()
	{
		Log.i(TAG, "billing ended");
		if (helper != null)
		{
			helper.dispose();
		}
	}

	public Handler getBillingHandler()
	{
		return billingHandler;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		return requestCode == PURCHASE_REQUEST_CODE;
	}

	private void buy(int index)
	{
		if (index < 0 || index >= goods.length)
		{
			Log.w(TAG, "no goods at " + index);
			return;
		}
		final Goods bought = goods[index];
		if (!paid)
		{
			Log.i(TAG, "purchase of " + bought.sku + " not paid");
			return;
		}
		Log.i(TAG, "purchase of " + bought.sku + " paid");
		Platform.getInAppBillingStartConsumeListener().onInAppBillingStartConsume(helper,
				new Purchase(bought.sku), new IabHelper.OnConsumeFinishedListener()
				{
					@Override
					public void onConsumeFinished(Purchase purchase)
					{
						bought.onPurchaseSuccess(purchase);
					}
				});
	}
}
