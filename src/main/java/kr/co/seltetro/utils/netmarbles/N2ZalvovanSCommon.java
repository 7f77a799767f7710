/*
 * Process-wide holder for the activity, GL surface view and Session that the other helpers read,
 * plus Google leaderboard and achievement ids and the result code that means reconnect required.
 * runOnUiThread and runOnRenderingThread send work to the activity's UI thread or the GL thread's
 * event queue. When that target has not been set, they run the task at once on the current thread,
 * so setActivity and setGLSurfaceView should be called first.
 */
package kr.co.seltetro.utils.netmarbles;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.zalvovan.Session;

public class N2ZalvovanSCommon
{
	private static N2ZalvovanSCommon mInstance;

	private Activity mActivity;
	private GLSurfaceView mGLSurfaceView;

	private Session mSession;

	private int RESULT_RECONNECT_REQUIRED;
	private int mGoogleLeaderboard;
	private int mGoogleAchievements;

	private N2ZalvovanSCommon()
	{
		mActivity = null;
		mGLSurfaceView = null;
		mSession = null;
		// Stays 10001 until setGoogleResultReconnect changes it; N2CustomGooglePlus compares the
		// leaderboard screen's result code against it.
		RESULT_RECONNECT_REQUIRED = 10001; // Reconnection
		// -1 means not set; these ids are only stored and returned here.
		mGoogleLeaderboard = -1;
		mGoogleAchievements = -1;
	}

	public static N2ZalvovanSCommon getInstance()
	{
		synchronized (N2ZalvovanSCommon.class)
		{
			if(mInstance == null)
			{
				mInstance = new N2ZalvovanSCommon();
				return mInstance;
			}
		}
		return mInstance;
	}

	public void setActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void setGLSurfaceView(GLSurfaceView glSurfaceView)
	{
		mGLSurfaceView = glSurfaceView;
	}

	public void setSession(Session session)
	{
		mSession = session;
	}

	public boolean checkActivity()
	{
		if(null == mActivity)
		{
			return false;
		}

		return true;
	}

	public boolean checkSession()
	{
		if(null == mSession)
		{
			return false;
		}

		return true;
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public Session getSession()
	{
		return mSession;
	}

	public void runOnRenderingThread(Runnable runnable)
	{
		if(null == runnable)
		{
			return;
		}

		if(null != mGLSurfaceView)
		{
			// queueEvent runs the task later on the GL rendering thread, not before this call
			// returns.
			mGLSurfaceView.queueEvent(runnable);
		}
		else
		{
			// With no view set, the task runs synchronously on the caller's thread.
			runnable.run();
		}
	}

	public void runOnUiThread(Runnable runnable)
	{
		if(null == runnable)
		{
			return;
		}

		if(null != mActivity)
		{
			mActivity.runOnUiThread(runnable);
		}
		else
		{
			runnable.run();
		}
	}

	public void setGoogleLeaderboard(int leaderboard)
	{
		mGoogleLeaderboard = leaderboard;
	}

	public int getGoogleLeaderboard()
	{
		return mGoogleLeaderboard;
	}

	public void setGoogleAchievements(int achievements)
	{
		mGoogleAchievements = achievements;
	}

	public int getGoogleAchievements()
	{
		return mGoogleAchievements;
	}

	public void setGoogleResultReconnect(int reconnect)
	{
		RESULT_RECONNECT_REQUIRED = reconnect;
	}

	public int getGoogleResultReconnect()
	{
		return RESULT_RECONNECT_REQUIRED;
	}

}
