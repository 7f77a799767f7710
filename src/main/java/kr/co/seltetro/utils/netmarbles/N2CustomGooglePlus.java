/*
 * Holds a single GoogleApiClient for Play Games sign-in and leaderboards, shared through a lazily
 * created singleton. Native code calls the static Jn2 entry points, which post the work to the UI
 * thread through N2ZalvovanSCommon. initGoogleApiClient must run before connect, or connect
 * returns silently. The outcome goes back to native code through nativeCustomGooglePlusConnect:
 * true from onConnected, or false with an error code when a failure cannot be resolved or the
 * sign-in activity returns non-OK. The flags keep a connect from being repeated while one is
 * pending and keep a second resolution dialog from opening.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class N2CustomGooglePlus implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	// request codes we use when invoking an external activity
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Lets onActivityResult tell a result from the leaderboard screen apart from a sign-in
	 * resolution result.
	 */
	private static final int LEADERBOARD = 9002;

	private static N2CustomGooglePlus mInstance = null;

	// Google Play Services client object
	private GoogleApiClient mGoogleApiClient = null;

	// Are we currently resolving a connection failure?
	private boolean mResolvingConnectionFailure = false;

	// If the sign-in button was clicked or if auto sign-in is enabled,
	// launch the sign-in flow when the GoogleApiClient connection has completed.
	// If the user clicks the cancel/back button we need to launch the sign-in
	// flow when the GoogleApiClient because it is in the DISCONNECTED
	// state.
	private boolean mAutoStartSignInFlow = true;
	/**
	 * True while a connect is in flight; connect() ignores calls until onConnected, failure
	 * handling, the sign-in result or disconnect clears it.
	 */
	private boolean mSignInClicked = false;

	public static N2CustomGooglePlus getInstance()
	{
		// The instance is created inside the lock only once; later calls return it without
		// creating another.
		synchronized (N2CustomGooglePlus.class)
		{
			if(mInstance == null)
			{
				mInstance = new N2CustomGooglePlus();
				return mInstance;
			}
		}
		return mInstance;
	}

	private N2CustomGooglePlus()
	{

	}

	// Google Play Games API 클라이언트 객체 초기화
	public void initGoogleApiClient()
	{
		// 이미 초기화가 된 경우
		if(null != mGoogleApiClient)
		{
			// Later calls keep the first client, even if the activity held by N2ZalvovanSCommon
			// has changed since.
			return;
		}

		// GooglePlayGamesAPI 클라이언트 초기화
		mGoogleApiClient = new GoogleApiClient.Builder(N2ZalvovanSCommon.getInstance().getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES)
				.build();
	}

	public GoogleApiClient getGoogleApiClient()
	{
		return mGoogleApiClient;
	}

	//플레이 서비스에 접속하는 함수
	public void connect()
	{
		if(null == mGoogleApiClient)
		{
			return;
		}

		// we're signing in!
		if(true == mSignInClicked)
		{
			return;
		}

		// Set before connect() so a second call made while this attempt is pending returns early.
		mSignInClicked = true;

		// start the sign in flow
		mGoogleApiClient.connect();
	}

	//플레이 서비스를 접속을 끊는 함수
	public void disconnect()
	{
		if(null == mGoogleApiClient)
		{
			return;
		}

		// we're signing out!
		mSignInClicked = false;

		// finishing the sign out flow
		mGoogleApiClient.disconnect();
	}

	public void showLeaderBoard(String leaderboard)
	{
		if(null == mGoogleApiClient)
		{
			return;
		}

		// The leaderboard screen opens only while connected; otherwise the call is dropped with no
		// callback.
		if(false == mGoogleApiClient.isConnected())
		{
			return;
		}

		// The result comes back with request code LEADERBOARD, but only if the activity forwards
		// it to onActivityResult.
		N2ZalvovanSCommon.getInstance().getActivity().startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, leaderboard), LEADERBOARD);
	}

	public void submitScore(String leaderboard, int score)
	{
		if(null == mGoogleApiClient)
		{
			return;
		}

		if(false == mGoogleApiClient.isConnected())
		{
			return;
		}

		// The submission is sent without waiting for a result; it is dropped when not connected.
		Games.Leaderboards.submitScore(mGoogleApiClient, leaderboard, score);
	}

	/**
	 * The host activity must forward its own onActivityResult here for sign-in resolution and
	 * leaderboard reconnect to work.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if (requestCode == RC_SIGN_IN)
		{
			// Clearing both flags lets a later connect() or onConnectionFailed start a new
			// attempt.
			mSignInClicked = false;
			mResolvingConnectionFailure = false;
			if (resultCode == Activity.RESULT_OK)
			{
				if(null != mGoogleApiClient)
				{
					// After a successful resolution, connecting again leads to onConnected, which
					// reports success to native code.
					mGoogleApiClient.connect();
				}
			}
			else
			{
				// A cancelled sign-in passes RESULT_CANCELED (0) as the error code.
				nativeCustomGooglePlusConnect(false, resultCode);
			}
		}
		else if (requestCode == LEADERBOARD)
		{
			// 게임서비스의 리더보드 창에서 RESULT_RECONNECT_REQUIRED 로그인을 해주어야 하는데
			// 현재 커스텀 구글플러스가 로그인 상태라서 로그아웃을 시켜주어야 함.
			if (resultCode == N2ZalvovanSCommon.getInstance().getGoogleResultReconnect())
			{
				if(null != mGoogleApiClient)
				{
					if(true == mGoogleApiClient.isConnected())
					{
						mGoogleApiClient.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Returns true only when a resolution activity was started; its result then arrives in
	 * onActivityResult with RC_SIGN_IN.
	 */
	public boolean resolveConnectionFailure(ConnectionResult result)
	{
		Activity activity = N2ZalvovanSCommon.getInstance().getActivity();
		if(null == activity)
		{
			return false;
		}

		// if we have a sign-in error, we can resolve it
		if (result.hasResolution())
		{
			try
			{
				result.startResolutionForResult(activity, RC_SIGN_IN);
				return true;
			}
			catch (IntentSender.SendIntentException e)
			{
				// the intent was canceled or the flow should retry.
				// and resume connect.
				if(null != mGoogleApiClient)
				{
					// Marks a connect as in flight and retries, so a new failure re-enters
					// onConnectionFailed.
					mSignInClicked = true;
					mGoogleApiClient.connect();
				}
				else
				{
					mSignInClicked = false;
				}

				// Returns false even after a retry, so onConnectionFailed still reports a failure
				// to native code.
				return false;
			}
		}

		return false;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{
		// While a resolution activity is open, further failures are ignored until onActivityResult
		// clears the flag.
		if(true == mResolvingConnectionFailure)
		{
			// 이미 해결 중이다.
			return;
		}

		// If the sign in button was clicked or if auto sign-in is enabled,
		// launch the sign-in flow
		if (mSignInClicked || mAutoStartSignInFlow)
		{
			// Auto sign-in is tried only on the first failure. After that, only a connect() call,
			// which sets mSignInClicked, leads to resolution; other failures are dropped without
			// notifying native code.
			mAutoStartSignInFlow = false;
			mSignInClicked = false;
			mResolvingConnectionFailure = true;

			if (false == resolveConnectionFailure(result))
			{
				// 해결 실패했을 때
				mResolvingConnectionFailure = false;
				nativeCustomGooglePlusConnect(false, result.getErrorCode());
			}
		}
	}

	@Override
	public void onConnected(Bundle bundle)
	{
		mSignInClicked = false;
		// An error code of 0 accompanies success.
		nativeCustomGooglePlusConnect(true, 0);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// Attempt to reconnect
		if(null == mGoogleApiClient)
		{
			return;
		}

		// Marking a connect in flight makes connect() calls during the reconnect return early.
		mSignInClicked = true;
		mGoogleApiClient.connect();
	}

	// 구글게임api
	public static void Jn2CustomGooglePlusInitGoogleApiClient()
	{
		// Runs on the UI thread, or directly on the caller's thread when no activity has been set.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().initGoogleApiClient();
			}
		});
	}

	public static void Jn2CustomGooglePlusConnect()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().connect();
			}
		});
	}

	public static void Jn2CustomGooglePlusDisconnect()
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().disconnect();
			}
		});
	}

	public static void Jn2CustomGooglePlusShowLeaderBoard(final String leaderboard)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().showLeaderBoard(leaderboard);
			}
		});
	}

	public static void Jn2CustomGooglePlusSubmitScore(final String leaderboard, final int score)
	{
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				N2CustomGooglePlus.getInstance().submitScore(leaderboard, score);
			}
		});
	}

	/**
	 * Implemented in the native library; calling it before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native static void nativeCustomGooglePlusConnect(boolean bConnect, int errcode);
}
