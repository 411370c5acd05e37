/*
 * Wraps one private SharedPreferences file, chosen by name, with string and int reads that fall
 * back to a default and writes that each commit one value synchronously.
 */
package com.qualatia.speedracing;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper
{
	private final SharedPreferences mPreferences;

	public SharedPreferencesHelper(Context context, String name)
	{
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getValue(String key, String defaultValue)
	{
		return mPreferences.getString(key, defaultValue);
	}

	public void putValue(String key, String value)
	{
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defaultValue)
	{
		// A key last written with putValue holds a string, so reading it here throws
		// ClassCastException rather than returning the default.
		return mPreferences.getInt(key, defaultValue);
	}

	public void putInt(String key, int value)
	{
		mPreferences.edit().putInt(key, value).commit();
	}
}
