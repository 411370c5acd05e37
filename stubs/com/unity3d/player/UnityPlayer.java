// Stand-in for the Unity engine's player (the engine is not rebuilt here): a plain view in the
// engine's place, and UnitySendMessage, which logs each message for the game's scripts under the
// tag "Unity", as GameController.onAndroidCreate(1).
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout
{
	public UnityPlayer(Context context)
	{
		super(context);
	}

	/**
	 * Only logs, unlike Unity, which delivers it to the scene's object.
	 */
	public static void UnitySendMessage(String gameObject, String method, String argument)
	{
		Log.i("Unity", gameObject + "." + method + "(" + argument + ")");
	}
}
