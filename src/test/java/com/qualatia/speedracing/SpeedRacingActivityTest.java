/*
 * Each test launches its own SpeedRacingActivity under Robolectric and drives it through
 * UnityHost.call, which finds methods reflectively and idles the main looper before the test
 * asserts. Results are read back from what the stubs and the activity log under tags such as
 * Unity, Platform, Flurry and Store. Storage tests go through restart(), so only values written to
 * preferences can survive. Store's static paid flag is shared state and is cleared after each
 * test.
 */
package com.qualatia.speedracing;

import static com.qualatia.speedracing.UnityHost.call;
import static com.qualatia.speedracing.UnityHost.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.doodlemobile.gamecenter.billing.Store;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The activity's jobs, each called by name as the Unity scripts call them, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class SpeedRacingActivityTest
{
	/**
	 * JUnit builds a new instance for each test, so these initializers give every test a freshly
	 * launched activity; restart() replaces both.
	 */
	private ActivityController<SpeedRacingActivity> controller = launch();
	private SpeedRacingActivity activity = controller.get();

	/**
	 * The paid flag is static in Store, so without this a paid test would leave later tests
	 * paying.
	 */
	@After
	public void unpaid()
	{
		Store.setPaid(false);
	}

	/**
	 * Gives the messages logged under one tag in the order logged, without level or tag, so tests
	 * can compare plain lists.
	 */
	private static List<String> logs(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	private void restart()
	{
		// The old activity is torn down before the new launch, so later reads can only see what
		// was stored, not what was held in fields.
		controller.pause().stop().destroy();
		controller = launch();
		activity = controller.get();
	}

	// Jobs 1 and 2: launch and the loading overlay.

	@Test
	public void launchShowsOverlayAndTellsUnity() throws Exception
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof UnityPlayer);
		assertEquals(content.getChildAt(1), activity.findViewById(R.id.fake_loading));
		assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
		assertEquals(List.of("GameController.onAndroidCreate(1)"), logs("Unity"));
		call(activity, "internalHideFakeLoading");
		assertEquals(View.GONE, activity.findViewById(R.id.fake_loading).getVisibility());
	}

	// Job 3: server connection.

	@Test
	public void serverTimeConnects()
	{
		assertTrue(activity.IsConnectServer());
	}

	// Job 4 and its rules: ad-free, only from the stored "1"; it blocks showing the small ad, not hiding it.

	@Test
	public void adFreeIsKeptAcrossRestart() throws Exception
	{
		assertEquals(false, call(activity, "internalGetAdFree"));
		call(activity, "internalSetAdFreeTrue");
		restart();
		assertEquals(true, call(activity, "internalGetAdFree"));
	}

	@Test
	public void onlyStoredOneTurnsAdFreeOn() throws Exception
	{
		// Stores the string "true" under AdFree in the " SpeedRacing" preferences; after restart
		// the flag must still read false.
		new SharedPreferencesHelper(activity, " SpeedRacing").putValue("AdFree", "true");
		restart();
		assertEquals(false, call(activity, "internalGetAdFree"));
	}

	@Test
	public void adFreeBlocksShowAndExitShowButNotHide() throws Exception
	{
		call(activity, "internalShowFullScreenSmall");
		assertEquals(true, call(activity, "internalIsFullScreenSmallShowing"));
		call(activity, "internalSetAdFreeTrue");
		call(activity, "internalHideFullScreenSmall");
		assertEquals(false, call(activity, "internalIsFullScreenSmallShowing"));
		call(activity, "internalShowFullScreenSmall");
		call(activity, "internalShowFullScreenExitSmall");
		assertEquals(false, call(activity, "internalIsFullScreenSmallShowing"));
	}

	// Job 5: gold.

	@Test
	public void goldIsKeptAcrossRestart() throws Exception
	{
		// Because the target parameter is int, call passes this 500 as Integer.valueOf("500").
		call(activity, "internalSaveGoldAmounts", 500);
		restart();
		assertEquals(500, call(activity, "internalGetGoldAmounts"));
	}

	// Job 6 and its rules: checked paths.

	@Test
	public void checkedPathIsKeptAcrossRestart() throws Exception
	{
		// The first check of a path answers false and records it; the same path then answers true.
		assertEquals(false, call(activity, "hasPathChecked", "road1"));
		assertEquals(true, call(activity, "hasPathChecked", "road1"));
		restart();
		assertEquals(true, call(activity, "hasPathChecked", "road1"));
	}

	@Test
	public void emptyPathsTakeNoSlotAndAFifthIsNeitherStoredNorReported() throws Exception
	{
		// An empty path asked twice still answers false, so it was never recorded; the cast passes
		// one null argument rather than a null varargs array.
		call(activity, "hasPathChecked", "");
		assertEquals(false, call(activity, "hasPathChecked", ""));
		assertEquals(false, call(activity, "hasPathChecked", (Object) null));
		for (String road : new String[] {"a", "b", "c", "d", "e"})
		{
			call(activity, "hasPathChecked", road);
		}
		restart();
		// Of the five paths checked above, only a to d come back after restart; e still answers
		// false.
		for (String road : new String[] {"a", "b", "c", "d"})
		{
			assertEquals(true, call(activity, "hasPathChecked", road));
		}
		assertEquals(false, call(activity, "hasPathChecked", "e"));
	}

	@Test
	public void pathsCheckedBeforeTheirSavesRunAreAllKept() throws Exception
	{
		// UnityHost.method skips call's looper idle, so both checks run before any work posted to
		// the main looper; the idle below then runs it all at once.
		UnityHost.method("hasPathChecked", 1).invoke(activity, "a");
		UnityHost.method("hasPathChecked", 1).invoke(activity, "b");
		shadowOf(Looper.getMainLooper()).idle();
		restart();
		assertEquals(true, call(activity, "hasPathChecked", "a"));
		assertEquals(true, call(activity, "hasPathChecked", "b"));
	}

	// Job 7 and its rules: coin packs.

	@Test
	public void paidCoinPackReachesUnityWithItsSku() throws Exception
	{
		Store.setPaid(true);
		call(activity, "creatBilling");
		call(activity, "callBilling", 2);
		// Entry 0 of the Unity log is the launch message, so the purchase is entry 1; index 2 is
		// expected to arrive as product_3.
		assertEquals("GameController.onPurcaseSuccess(product_3)", logs("Unity").get(1));
	}

	@Test
	public void unpaidCoinPackSendsNothing() throws Exception
	{
		call(activity, "creatBilling");
		call(activity, "callBilling", 2);
		assertEquals(1, logs("Unity").size());
	}

	@Test
	public void consumeWithoutBillingLogsFailureAndSendsNothing() throws Exception
	{
		Store.setPaid(true);
		call(activity, "callBilling", 2);
		// With no creatBilling first, a paid purchase is expected to log a failure under
		// DoodleStore and send Unity nothing.
		assertTrue(logs("DoodleStore").get(0).startsWith("StartConsumeListener failed"));
		assertEquals(1, logs("Unity").size());
	}

	@Test
	public void disposedBillingSendsNothing() throws Exception
	{
		Store.setPaid(true);
		call(activity, "creatBilling");
		call(activity, "disposeIAP");
		// The stub IabHelper throws once disposed; this test asks only that no purchase message
		// then reaches Unity.
		call(activity, "callBilling", 2);
		assertEquals(1, logs("Unity").size());
	}

	// Job 8: small full-screen ads.

	@Test
	public void smallFullScreenShowsAndHides() throws Exception
	{
		assertEquals(true, call(activity, "internalIsFulScreenSmallReady"));
		call(activity, "internalShowFullScreenExitSmall");
		assertEquals(true, call(activity, "internalIsFullScreenSmallShowing"));
		call(activity, "internalHideFullScreenSmall");
		assertEquals(false, call(activity, "internalIsFullScreenSmallShowing"));
		// The stub Platform's show message calls the task-begin listener and then the result
		// listener with "shown", and its hide message calls the close listener; these are the
		// lines the activity must log for them.
		assertEquals(List.of("task begin now", "Result is: shown"), logs("FullScreen"));
		assertEquals(List.of("FullScreen Closed!"), logs("FullScreenCallBack"));
	}

	// Jobs 9 and 10: feature view and more games.

	@Test
	public void featureViewAndMoreGamesReachPlatform() throws Exception
	{
		call(activity, "internalShowFeatureView");
		call(activity, "internalHideFeatureView");
		call(activity, "internalMoreGames");
		// Launch logs Platform entries first, so only the last three are compared; Rect.toString
		// prints left, top - right, bottom.
		List<String> platform = logs("Platform");
		assertEquals(List.of("feature view shown in Rect(0, 710 - 480, 800)", "feature view hidden",
				"more games opened"), platform.subList(platform.size() - 3, platform.size()));
	}

	// Job 11: rate the game.

	@Test
	public void rateOpensMarketListing() throws Exception
	{
		call(activity, "internalDirectToMarket");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.qualatia.speedracing", intent.getDataString());
	}

	@Test
	public void rateWithoutMarketToasts() throws Exception
	{
		// With activity checks on, Robolectric's startActivity throws when no activity resolves
		// the intent, as on a device without a market app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		call(activity, "internalDirectToMarket");
		assertEquals("Market Not Work", ShadowToast.getTextOfLatestToast());
	}

	// Jobs 12 and 14: analytics session, quit and lifecycle.

	@Test
	public void quitEndsAnalyticsAndPlatform() throws Exception
	{
		call(activity, "internalQuitGame");
		assertEquals(List.of("session started for YOUR_FLURRY_API_KEY", "session ended"),
				logs("Flurry"));
		assertTrue(logs("Platform").contains("onStop"));
	}

	@Test
	public void lifecycleReachesPlatformAndEndsStore()
	{
		// setup already ran create, start and resume, so from onStart on the log expects that
		// resume and then the pause, resume, pause, stop and destroy driven here.
		controller.pause().resume().pause().stop().destroy();
		List<String> platform = logs("Platform");
		assertEquals(List.of("onStart", "onResume", "onPause", "onResume", "onPause", "onStop",
				"onDestroy"), platform.subList(platform.indexOf("onStart"), platform.size()));
		assertEquals(List.of("session started for YOUR_FLURRY_API_KEY", "session ended"),
				logs("Flurry"));
		// The stub Store logs "billing set up" in its onCreate, so a lone "billing ended" means
		// billing was only ended here, never set up.
		assertEquals(List.of("billing ended"), logs("Store"));
	}

	// Job 13: play time and handshake.

	@Test
	public void leftTimeCountsFromCreate() throws Exception
	{
		long before = System.currentTimeMillis();
		SpeedRacingActivity relaunched = launch().get();
		// The relaunched activity's left time must be at least this 50 ms sleep and at most the
		// time since before, so it counts milliseconds from its own creation.
		Thread.sleep(50);
		float left = (Float) call(relaunched, "internalGetLeftTime");
		assertTrue(left >= 50 && left <= System.currentTimeMillis() - before);
		assertEquals(true, call(activity, "isUnityAndroidConnectSuccess"));
	}
}
