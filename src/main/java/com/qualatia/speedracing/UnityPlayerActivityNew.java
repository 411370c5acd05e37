/*
 * Android creates this activity and fills its whole content with a new UnityPlayer view built on
 * this activity's context.
 */
package com.qualatia.speedracing;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivityNew extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(new UnityPlayer(this));
	}
}
