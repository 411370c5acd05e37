// Stand-in for the game-center platform: its ads, cross-promotion and game server are not rebuilt
// here. It keeps the activity and the listeners, logs under the tag "Platform" what it is asked to
// do, and takes this machine's clock as the server's time.
package com.doodlemobile.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.doodlemobile.gamecenter.fullscreen.Resources;

public class Platform
{
	private static final String TAG = "Platform";
	private static Activity activity;
	private static Handler handler;
	private static boolean fullScreenSmallShowing;
	private static Resources.GetServerTimeListener serverTimeListener;
	private static Resources.FullScreenTaskBeginListener taskBeginListener;
	private static Resources.GetFullScreenResultListener resultListener;
	private static Resources.FullScreenCloseListener closeListener;
	private static Resources.InAppBillingStartConsumeListener consumeListener;

	public static void setFull_Admob_ID(String id)
	{
		Log.i(TAG, "full-screen ad id " + id);
	}

	public static void onCreate(Activity a, boolean first, boolean second)
	{
		Log.i(TAG, "onCreate " + first + " " + second);
		activity = a;
		fullScreenSmallShowing = false;
		handler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 9:
					case 17:
						Log.i(TAG, "small full-screen shown, exit " + msg.obj);
						fullScreenSmallShowing = true;
						taskBeginListener.onFullScreenTaskBegined();
						resultListener.onFullScreenResultRecived("shown", 0);
						break;
					case 16:
						Log.i(TAG, "small full-screen hidden");
						fullScreenSmallShowing = false;
						closeListener.onFullSCreenClosed();
						break;
					case 5:
						Log.i(TAG, "feature view shown in " + msg.obj);
						break;
					case 6:
						Log.i(TAG, "feature view hidden");
						break;
					case 2:
						Log.i(TAG, "more games opened");
						break;
					default:
						break;
				}
			}
		};
	}

	public static Activity getActivity()
	{
		return activity;
	}

	public static Handler getHandler(Context context)
	{
		return handler;
	}

	public static boolean isFullScreenSmallShowing()
	{
		return fullScreenSmallShowing;
	}

	public static boolean isFullScreenSmallIsReady()
	{
		return activity != null;
	}

	public static void getServerTime()
	{
		long time = System.currentTimeMillis();
		Log.i(TAG, "server time " + time);
		serverTimeListener.onServerTimeRecived(time);
	}

	public static Resources.InAppBillingStartConsumeListener getInAppBillingStartConsumeListener()
	{
		return consumeListener;
	}

	public static void setGetServerTimeListener(Resources.GetServerTimeListener listener)
	{
		serverTimeListener = listener;
	}

	public static void setFullScreenTaskBeginListener(Resources.FullScreenTaskBeginListener listener)
	{
		taskBeginListener = listener;
	}

	public static void setGetFullScreenResultListener(Resources.GetFullScreenResultListener listener)
	{
		resultListener = listener;
	}

	public static void setFullScreenCloseListener(Resources.FullScreenCloseListener listener)
	{
		closeListener = listener;
	}

	public static void setInAppBillingStartConsumeListener(
			Resources.InAppBillingStartConsumeListener listener)
	{
		consumeListener = listener;
	}

	public static void onStart()
	{
		Log.i(TAG, "onStart");
	}

	public static void onPause()
	{
		Log.i(TAG, "onPause");
	}

	public static void onResume()
	{
		Log.i(TAG, "onResume");
	}

	public static void onStop()
	{
		Log.i(TAG, "onStop");
	}

	public static void onDestroy()
	{
		Log.i(TAG, "onDestroy");
		activity = null;
	}
}
