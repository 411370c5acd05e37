package com.qualatia.speedracing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android launches the activity, then each entry of the system property unity.calls
 * ("name arg arg;name;restart") is called by name, as the Unity scripts call it, and printed with
 * its result. "restart" ends the activity and launches a new one.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost
{
	@Test
	public void run() throws Exception
	{
		// Sends what the stubs log to standard output, next to the printed results.
		ShadowLog.stream = System.out;
		ActivityController<SpeedRacingActivity> controller = launch();
		// An unset property splits into one empty entry, which the isEmpty check skips.
		for (String entry : System.getProperty("unity.calls", "").split(";"))
		{
			String[] words = entry.trim().split(" +");
			if (words[0].equals("restart"))
			{
				controller.pause().stop().destroy();
				controller = launch();
			}
			else if (!words[0].isEmpty())
			{
				// Arguments stay strings; call turns them into ints where the method wants an int.
				String[] args = Arrays.copyOfRange(words, 1, words.length);
				Object result = call(controller.get(), words[0], (Object[]) args);
				System.out.println(words[0] + "(" + String.join(", ", args) + ") -> " + result);
			}
		}
	}

	static ActivityController<SpeedRacingActivity> launch()
	{
		return Robolectric.buildActivity(SpeedRacingActivity.class).setup();
	}

	/** The activity's declared method of that name and arity, reached as Unity reaches it. */
	static Method method(String name, int arity) throws NoSuchMethodException
	{
		// Matches on name and argument count only. Among overloads with the same count, which one
		// is found is not defined.
		for (Method method : SpeedRacingActivity.class.getDeclaredMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == arity)
			{
				// Needed so private methods can be called as Unity calls them.
				method.setAccessible(true);
				return method;
			}
		}
		throw new NoSuchMethodException(name + " with " + arity + " arguments");
	}

	/** Calls it as Unity's AndroidJavaObject.Call does, then runs the main looper until idle. */
	static Object call(SpeedRacingActivity activity, String name, Object... args) throws Exception
	{
		Method method = method(name, args.length);
		Class<?>[] types = method.getParameterTypes();
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++)
		{
			// Parsing toString() accepts both Integer and String arguments. Other parameter types
			// get the argument unchanged.
			values[i] = types[i] == int.class ? Integer.valueOf(args[i].toString()) : args[i];
		}
		Object result = method.invoke(activity, values);
		// Runs what the call posted to the main handlers, so its effects are visible on return.
		shadowOf(Looper.getMainLooper()).idle();
		// "void" tells a method with no result apart from one that returned null.
		return method.getReturnType() == void.class ? "void" : result;
	}
}
