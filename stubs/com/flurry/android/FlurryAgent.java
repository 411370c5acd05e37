// Stand-in for Flurry's analytics agent (not served here): logs the start and end of each session
// under the tag "Flurry".
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent
{
	/**
	 * Only logs here, whereas Flurry's agent starts reporting analytics.
	 */
	public static void onStartSession(Context context, String apiKey)
	{
		Log.i("Flurry", "session started for " + apiKey);
	}

	public static void onEndSession(Context context)
	{
		Log.i("Flurry", "session ended");
	}
}
