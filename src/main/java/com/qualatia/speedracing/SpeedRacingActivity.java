/*
 * Hosts the Unity game on Android and connects it to a game-center platform library, in-app
 * billing, an analytics session and saved preferences. onCreate loads saved state (the ad-free
 * flag, a gold amount and four checked paths) into fields and registers the platform callbacks,
 * and each successful purchase is reported to the Unity object GameController as its SKU string.
 * Most internal* methods only post a message code to MyHandler, whose handleMessage runs the
 * matching _internal* method on the main thread. Saves take the same route: the field changes
 * first, then the handler writes it to preferences.
 */
package com.qualatia.speedracing;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.doodlemobile.gamecenter.Platform;
import com.doodlemobile.gamecenter.billing.Goods;
import com.doodlemobile.gamecenter.billing.Store;
import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.fullscreen.Resources;
import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;

public class SpeedRacingActivity extends UnityPlayerActivityNew
{

	private RelativeLayout
			fakeLoading;
	private SharedPreferencesHelper mSph;
	private boolean mIsAdFree;
	private long startTime;
	private int facebookHighscore;
	private String facebookShowMode;

	private final String ADFREE_NAME = "AdFree";
	private final String FALSE_STRING = "0";
	private final String TRUE_STRING = "1";
	private final String GOLD_AMOUNTS_NAME = "gold_amounts";
	private int goldAmounts = 0;
	/**
	 * Holds four slots, one per key in pathsName, so both arrays must keep the same length; an
	 * empty string marks a free slot.
	 */
	private String[] checkedPaths = new String[4];
	private final String[] pathsName =
	{"CheckedPath0", "CheckedPath1", "CheckedPath2", "CheckedPath3"};
	private final String DEFAULTPATH = "";

	private String unityBillingObjectName = "GameController";
	private String unityPurcaseSuccessFunName = "onPurcaseSuccess";

	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	public boolean hasConnectServer = false;

	private MyHandler myHandler = new MyHandler();

	private static final String[]
			SKU_ID =
			{"product_1", "product_2", "product_3", "product_4", "product_5", "product_6"};
	private static final int[]
			COINS_ADD =
			{10000, 25000, 50000, 125000, 350000, 800000};

	private static final Rect featrueViewRect = new Rect(0, 710, 480, 800);

	/**
	 * Each Goods reports success by sending its own SKU_ID entry to
	 * GameController.onPurcaseSuccess, so Unity tells products apart by that string alone.
	 */
	private Store store = new Store(base64EncodedPublicKey, new Goods(SKU_ID[0])
	{
		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[0]);
		}

	}, new Goods(SKU_ID[1])
	{
		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[1]);
		}

	}, new Goods(SKU_ID[2])
	{

		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[2]);
		}

	}, new Goods(SKU_ID[3])
	{

		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[3]);
		}

	}, new Goods(SKU_ID[4])
	{

		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[4]);
		}

	}, new Goods(SKU_ID[5])
	{

		@Override
		public void onPurchaseSuccess(Purchase purchase)
		{
			UnityPlayer.UnitySendMessage(unityBillingObjectName, unityPurcaseSuccessFunName,
					SKU_ID[5]);
		}
	});
	/**
	 * This has to stay declared after store, because field initializers run in source order;
	 * placed above it, getBillingHandler would be called on a null store.
	 */
	public final Handler billHandler = store.getBillingHandler();

	private final int HANDLER_RATING = 0;
	private final int HANDLER_PROMOTE_DIALOG_SHOW = 5;
	private final int HANDLER_FEATURE_VIEW_SHOW = 6;
	private final int HANDLER_FEATRUE_VIEW_HIDE = 7;
	private final int HANDLER_FEATURE_SCREEN_DISABLE = 9;
	private final int HANDLER_FEATURE_SCREEN_SHOW = 10;
	private final int HANDLER_FAKE_LOADING_HIDE = 11;
	private final int HANDLER_FEATURE_VIEW_ICON_SHOW = 12;
	private final int HANDLER_FEATURE_VIEW_ICON_HIDE = 13;
	private final int HANDLER_FACEBOOK_SHARE = 14;
	private final int HANDLER_MOREGAMES = 15;
	private final int HANDLER_SETADFREE = 16;
	private final int HANDLER_QUITGAME = 17;
	private final int HANDLER_SAVEGOLDAMOUNTS = 18;
	private final int HANDLER_SAVECHECKEDPATH = 19;

	private final int HANDLER_FULL_SCREEN_SMALL_SHOW = 22;
	private final int HANDLER_FULL_SCREEN_SMALLEXIT_SHOW = 23;
	private final int HANDLER_FULL_SCREEN_SMALL_HIDE = 24;

	private View mainLayout;

	private String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	private String GAME_CENTER_APP_ID = "YOUR_GAME_CENTER_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The full-screen ad ID is set before Platform.onCreate so the platform has it at setup.
		Platform.setFull_Admob_ID("YOUR_ADMOB_FULLSCREEN_ID");
		Platform.onCreate(this, false, true);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		mainLayout = getLayoutInflater().inflate(R.layout.main, null);
		// addContentView lays the inflated layout over the content that is already there rather
		// than replacing it, which keeps the Unity view underneath.
		addContentView(mainLayout, params);

		fakeLoading = findViewById(R.id.fake_loading);

		// The preference name, leading space included, must stay as it is, or every value saved
		// under it is no longer found.
		mSph = new SharedPreferencesHelper(this, " SpeedRacing");
		String strAdFree = mSph.getValue(ADFREE_NAME, FALSE_STRING);
		// Ad-free only when the stored string is exactly "1"; a missing value reads as "0" and any
		// other value also counts as false.
		mIsAdFree = TRUE_STRING.equals(strAdFree);
		goldAmounts = mSph.getInt(GOLD_AMOUNTS_NAME, 0);
		Log.i("tyy_debug", "gold_amounts:" + goldAmounts);
		for (int i = 0; i < pathsName.length; i++)
		{
			checkedPaths[i] = mSph.getValue(pathsName[i], DEFAULTPATH);
			Log.i("tyy_debug", "checkedPaths:" + checkedPaths[i]);
		}

		startTime = System.currentTimeMillis();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i("tyy_debug", "onCreate java");

		Platform.setGetServerTimeListener(new Resources.GetServerTimeListener()
		{

			@Override
			public void onServerTimeRecived(long servertime)
			{
				Log.e("ServerTime", "ServerTime: " + servertime);
				// A negative server time marks a failed request; zero or more counts as connected.
				if (servertime >= 0)
				{
					hasConnectServer = true;
				}
				else
				{
					Log.e("ServerTime",
							"Get ServerTime failed, you should ues local time instead.");
					hasConnectServer = false;
				}
			}
		});
		Platform.getServerTime();

		Platform.setFullScreenTaskBeginListener(new Resources.FullScreenTaskBeginListener()
		{

			@Override
			public void onFullScreenTaskBegined()
			{
				Log.e("FullScreen", "task begin now");
			}
		});

		Platform.setGetFullScreenResultListener(new Resources.GetFullScreenResultListener()
		{

			@Override
			public void onFullScreenResultRecived(String message, int retCode)
			{
				Log.e("FullScreen", "Result is: " + message);
			}
		});

		Platform.setFullScreenCloseListener(new Resources.FullScreenCloseListener()
		{

			@Override
			public void onFullSCreenClosed()
			{
				Log.e("FullScreenCallBack", "FullScreen Closed!");
			}
		});

		Platform.setInAppBillingStartConsumeListener(new Resources.InAppBillingStartConsumeListener()
		{
			@Override
			public void onInAppBillingStartConsume(IabHelper mHelper, Purchase purchase,
				IabHelper.OnConsumeFinishedListener mConsumeFinishedListener)
			{
				Log.e("InAppBillingStartConsume", "Starting Consume, but connect server first.");
				try
				{
					// consumeAsync runs only when the helper, the purchase and the finish listener
					// are all present; otherwise the three values are logged and nothing is
					// consumed.
					if (mHelper != null && purchase != null && mConsumeFinishedListener != null)
					{
						mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					}
					else
					{
						Log.e("DoodleStore", "StartConsumeListener failed, mHelper = "
								+ mHelper + ", purchase = " + purchase
								+ ", mConsumeFinishedlistener = " + mConsumeFinishedListener);
					}
				}
				catch (IllegalStateException e)
				{
					// An IllegalStateException from the helper is printed instead of thrown, so
					// the callback never escapes with it.
					e.printStackTrace();
				}
			}
		});
		// Sent last, after prefs and listeners are set up, to tell GameController the Java side is
		// ready.
		UnityPlayer.UnitySendMessage(unityBillingObjectName, "onAndroidCreate", "1");
	}

	/**
	 * 检测是否连接上Doodle服务器
	 */
	public boolean IsConnectServer()
	{
		return hasConnectServer;
	}

	@Override
	protected void onStart()
	{
		Log.i("tyy_debug", "onStart");
		super.onStart();
		// The session opened here is closed in onStop, and also in _internalQuitGame.
		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
		Platform.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		Platform.onPause();
		Log.i("tyy_debug", "onPause java");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Platform.onResume();
		Log.i("tyy_debug", "onResume java");
	}

	@Override
	protected void onStop()
	{
		Log.i("tyy_debug", "onStop");
		FlurryAgent.onEndSession(this);
		Platform.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		Log.i("tyy_debug", "onDestroy");
		super.onDestroy();
		Platform.onDestroy();
		store.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The store gets the first look at every result; only results it reports as not handled
		// reach the superclass.
		if (!store.onActivityResult(requestCode, resultCode, data))
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void creatBilling()
	{
		Log.i("car", "billing create:");
		store.onCreate(this);
	}

	private void disposeIAP()
	{
		Log.i("car", "dispose");
		store.onDestroy();
	}

	public void callBilling(int sku_id)
	{
		Log.i("car", "callBilling");
		// The int goes out as the message's what code; which product it selects is up to the
		// store's handler.
		billHandler.sendEmptyMessage(sku_id);
	}

	/**
	 * Ends the analytics session and stops the platform but does not finish the activity.
	 */
	private void _internalQuitGame()
	{
		FlurryAgent.onEndSession(this);
		Platform.onStop();
	}

	private void _internalShowFullScreenSmall()
	{
		if (Platform.getActivity() != null)
		{
			// The codes sent to the platform handler are its own and are not the HANDLER_*
			// constants of this class; the boolean travels as the message's obj.
			Message msg = Platform.getHandler(this).obtainMessage(9, false);
			Platform.getHandler(this).sendMessage(msg);
		}
	}
	
	private void _internalShowFullScreenSmallExit()
	{
		if (Platform.getActivity() != null)
		{
			Message msg = Platform.getHandler(this).obtainMessage(17, true);
			Platform.getHandler(this).sendMessage(msg);
		}
	}

	private void _internalHideFullScreenSmall()
	{
		if (Platform.getActivity() != null)
		{
			Platform.getHandler(this).sendEmptyMessage(16);
		}
	}

	private void _internalShowFeatureView()
	{
		if (featrueViewRect != null && Platform.getActivity() != null)
		{
			// Sends the rectangle as obj with arg1 14 and arg2 12; it spans x 0 to 480 and y 710
			// to 800, a strip 480 wide and 90 high.
			Message.obtain(Platform.getHandler(this), 5, 14, 12, featrueViewRect)
					.sendToTarget();
		}
	}

	private void _internalHideFeatureView()
	{
		if (Platform.getActivity() != null)
		{
			Platform.getHandler(this).sendEmptyMessage(6);
		}
	}

	private void _internalShowDialog()
	{
	}
	
	private void _internalDirectToMarket()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + getPackageName()));
		try
		{
			this.startActivity(intent);
		}
		catch (Exception e)
		{
			// Reached when startActivity throws, for example when no installed app can open a
			// market link.
			Toast.makeText(this, "Market Not Work", Toast.LENGTH_LONG).show();
		}
	}

	private void _interanlDisableFeatureScreen()
	{
	}

	private void _interanlShowFeatureScreen()
	{
	}

	/**
	 * 隐藏透明的background
	 */
	private void _internalHideFakeloading()
	{
		// GONE also takes the view out of layout, not just out of sight.
		fakeLoading.setVisibility(View.GONE);
	}

	private void _internalShareScore()
	{
	}

	private void _internalMoreGames()
	{
		if (Platform.getActivity() != null)
		{
			Platform.getHandler(this).sendEmptyMessage(2);
		}
	}

	private void _internalSetAdFree()
	{
		mIsAdFree = true;
		mSph.putValue(ADFREE_NAME, TRUE_STRING);
		// Reads the value back from preferences and logs it, so the log shows what was stored.
		Log.i("adfree", mSph.getValue(ADFREE_NAME, FALSE_STRING));
	}

	private void _internalSaveGoldAmounts()
	{
		// Writes the field's value as it is when the message is handled, so two quick saves both
		// store the later amount.
		mSph.putInt(GOLD_AMOUNTS_NAME, goldAmounts);
	}

	private void _internalSaveCheckedPath(int index)
	{
		// index arrives as msg.arg1 and must be 0 to 3, or the array access throws.
		mSph.putValue(pathsName[index], checkedPaths[index]);
	}

	/**
	 * Built during field setup as the activity is constructed, so it uses that thread's Looper,
	 * the main one, and every _internal* call runs there. Codes without a case, such as the icon
	 * show and hide codes, end at default and do nothing.
	 */
	private class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case HANDLER_RATING:
				{
					_internalDirectToMarket();
					break;
				}
				case HANDLER_FULL_SCREEN_SMALL_SHOW:
				{
					_internalShowFullScreenSmall();
					break;
				}
				case HANDLER_FULL_SCREEN_SMALLEXIT_SHOW:
				{
					_internalShowFullScreenSmallExit();
					break;
				}
				case HANDLER_FULL_SCREEN_SMALL_HIDE:
				{
					_internalHideFullScreenSmall();
					break;
				}
				case HANDLER_PROMOTE_DIALOG_SHOW:
				{
					_internalShowDialog();
					break;
				}

				case HANDLER_FEATURE_VIEW_SHOW:
				{
					_internalShowFeatureView();
					break;
				}
				case HANDLER_FEATRUE_VIEW_HIDE:
				{
					_internalHideFeatureView();
					break;
				}
				case HANDLER_FEATURE_SCREEN_DISABLE:
				{
					_interanlDisableFeatureScreen();
					break;
				}
				case HANDLER_FEATURE_SCREEN_SHOW:
				{
					_interanlShowFeatureScreen();
					break;
				}
				case HANDLER_FAKE_LOADING_HIDE:
				{
					_internalHideFakeloading();
					break;
				}

				case HANDLER_FACEBOOK_SHARE:
				{
					_internalShareScore();
					break;
				}
				case HANDLER_MOREGAMES:
				{
					_internalMoreGames();
					break;
				}

				case HANDLER_SETADFREE:
				{
					_internalSetAdFree();
					break;
				}

				case HANDLER_QUITGAME:
				{
					_internalQuitGame();
					break;
				}

				case HANDLER_SAVEGOLDAMOUNTS:
				{
					_internalSaveGoldAmounts();
					break;
				}
				case HANDLER_SAVECHECKEDPATH:
				{
					_internalSaveCheckedPath(msg.arg1);
					break;
				}

				default:
					break;
			}
		}
	}

	private void internalShowFullScreenSmall()
	{
		// When ad-free no message is posted; the hide request below is sent whatever the flag is.
		if (!mIsAdFree)
		{
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_SHOW);
		}
	}
	
	private void internalShowFullScreenExitSmall()
	{
		if (!mIsAdFree)
		{
			myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALLEXIT_SHOW);
		}
	}

	private void internalHideFullScreenSmall()
	{
		myHandler.sendEmptyMessage(HANDLER_FULL_SCREEN_SMALL_HIDE);
	}

	private boolean internalIsFullScreenSmallShowing()
	{
		Log.i("zombie", "Platform.isFullScreenSmallShowing:" + Platform.isFullScreenSmallShowing());
		// Platform is queried twice, so the logged value and the returned value come from separate
		// calls.
		return Platform.isFullScreenSmallShowing();
	}

	private boolean internalIsFulScreenSmallReady()
	{
		Log.i("zombie", "Platform.isFullScreenSmallIsReady()" + Platform.isFullScreenSmallIsReady());
		return Platform.isFullScreenSmallIsReady();

	}

	private void internalShowFeatureIconView()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_ICON_SHOW);
	}

	private void internalHideFeatureIconView()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_ICON_HIDE);
	}

	private void internalShowFeatureView()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_VIEW_SHOW);
	}

	private void internalHideFeatureView()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATRUE_VIEW_HIDE);
	}

	private void internalShowPromoteDialog()
	{
		myHandler.sendEmptyMessage(HANDLER_PROMOTE_DIALOG_SHOW);
	}

	private void internalSubmitScore(int score)
	{
	}

	private void internalStartGameCenter(int score)
	{
	}

	private void internalDirectToMarket()
	{
		myHandler.sendEmptyMessage(HANDLER_RATING);
	}

	private void internalShowFeatureScreen()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_SCREEN_SHOW);
	}

	private void internalDisableFeatureScreen()
	{
		myHandler.sendEmptyMessage(HANDLER_FEATURE_SCREEN_DISABLE);
	}

	private void internalHideFakeLoading()
	{
		myHandler.sendEmptyMessage(HANDLER_FAKE_LOADING_HIDE);
	}

	private void internalShareFacebook(String mode, int score)
	{
		Log.d("Facebook", mode + ":" + score);
		// mode and score are stored in fields before the message is posted, so the handler side
		// can read them from there.
		facebookShowMode = mode;
		facebookHighscore = score;
		myHandler.sendEmptyMessage(HANDLER_FACEBOOK_SHARE);
	}

	private void internalMoreGames()
	{
		myHandler.sendEmptyMessage(HANDLER_MOREGAMES);
	}

	private float internalGetLeftTime()
	{
		// Milliseconds since onCreate, as a float: 90,000 ms after start it returns 90000.0. Above
		// 16,777,216 ms, about 4.7 hours, a float can no longer hold every millisecond exactly.
		return System.currentTimeMillis() - startTime;
	}

	private boolean internalGetAdFree()
	{
		return mIsAdFree;
	}

	private void internalSetAdFreeTrue()
	{
		myHandler.sendEmptyMessage(HANDLER_SETADFREE);
	}

	private void internalQuitGame()
	{
		myHandler.sendEmptyMessage(HANDLER_QUITGAME);
	}

	private boolean isUnityAndroidConnectSuccess()
	{
		return true;
	}

	private void internalSaveGoldAmounts(int count)
	{
		// The in-memory value changes at once, so internalGetGoldAmounts returns it even before
		// the handler has saved it.
		this.goldAmounts = count;
		myHandler.sendEmptyMessage(HANDLER_SAVEGOLDAMOUNTS);
	}

	private int internalGetGoldAmounts()
	{
		return goldAmounts;
	}

	private boolean hasPathChecked(String path)
	{
		// Null or empty input returns false and leaves the slots unchanged.
		if (path == null || path.equals(""))
		{
			return false;
		}
		for (int i = 0; i < checkedPaths.length; i++)
		{
			// A path already in any slot returns true and is not saved again.
			if (checkedPaths[i].equals(path))
			{
				return true;
			}
		}
		for (int i = 0; i < checkedPaths.length; i++)
		{
			// A new path takes the first empty slot and the method still returns false; when all
			// four slots are full the path is dropped, and false is returned as well.
			if (checkedPaths[i].equals(""))
			{
				// The save message carries the slot's index, so each save writes its own slot.
				checkedPaths[i] = path;
				myHandler.obtainMessage(HANDLER_SAVECHECKEDPATH, i, 0).sendToTarget();
				break;
			}
		}
		return false;
	}
}
