// Stand-in for the billing library's helper (in-app billing is not rebuilt here): consumes a
// purchase at once, until it is disposed.
package com.doodlemobile.gamecenter.billing.util;

import android.util.Log;

public class IabHelper
{
	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase);
	}

	private boolean disposed;

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		if (disposed)
		{
			throw new IllegalStateException("IabHelper was disposed");
		}
		Log.i("Store", "consumed " + purchase);
		listener.onConsumeFinished(purchase);
	}

	public void dispose()
	{
		disposed = true;
	}
}
