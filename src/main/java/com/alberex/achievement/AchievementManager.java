/*
 * Static bridge from the game to Google Play Games leaderboards and achievements. Each method
 * looks up the main activity through Gateway and the last signed-in Google account, then builds
 * the matching client and sends one request. The two show methods launch the returned intent for
 * result, tagged REQUEST_LEADERBOARD or REQUEST_ACHIEVEMENTS. When an exception is thrown, the
 * show methods disconnect the "GooglePlus" channel, while submitScore and updateAchievement only
 * log it.
 */
package com.alberex.achievement;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

import kr.co.seltetro.utils.Gateway;
import kr.co.seltetro.utils.netmarbles.N2ZalvovanSSession;

public class AchievementManager {
	private static final String tag = "AchievementManager";	
	public static final int REQUEST_ACHIEVEMENTS = 59001;
	public static final int REQUEST_LEADERBOARD = 59002;

	public static final int  STATE_CHANNEL_LOGIN_RETRY= 5;
	
	// result가 필요한 context
	public static final int CONTEXT_INIT_GP		=0; 
	public static final int CONTEXT_LOGIN_GP	=1; 
	public static final int CONTEXT_LOGOUT_GP	=2; 
	public static final int CONTEXT_VALIDATE	=3; 

	public static native void OnResult(int context, int result);
	
	public static void showLeaderboard(String id) {
		try{
			Activity activity = Gateway.GetMainActivity();
	        // The intent arrives asynchronously, and only the success path is handled. A failed
	        // task launches nothing and does not reach the catch block below.
	        Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
	                .getLeaderboardIntent(id)
	                .addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
	    					Activity activity = Gateway.GetMainActivity();
	    					if (activity ==  null)
	    						return;

	    	    			activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
						}
	                });

		}catch(Exception e){
			// Only exceptions thrown while building the request land here, and they drop the
			// GooglePlus channel through N2ZalvovanSSession.
			N2ZalvovanSSession.JdisconnectFromChannel("GooglePlus");
		}
	}
	public static void submitScore(String id, int iScore){
		try {
			Activity activity = Gateway.GetMainActivity();
	        
			// The returned task is not observed, so a failed submission goes unreported. Only
			// exceptions thrown synchronously reach the log below.
			Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
					.submitScore(id, iScore);
		}catch(Exception e){
			Log.d(tag, "submitScore : " + e.toString());
		}
		
 	}
	public static void showAchievement()
	{
		try {
			Activity activity = Gateway.GetMainActivity();
			
			Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
					.getAchievementsIntent()
					.addOnSuccessListener(new OnSuccessListener<Intent>() {
						@Override
						public void onSuccess(Intent intent) {
		    				// As in the leaderboard callback, the activity is fetched again and
		    				// checked, because it may have been torn down while the request was
		    				// pending.
		    				Activity activity = Gateway.GetMainActivity();		    			 
		    				if (activity == null)
		    					return;
		    				activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
						}
					});
		}catch(Exception e)	{
			Log.d(tag, e.toString());
			N2ZalvovanSSession.JdisconnectFromChannel("GooglePlus");
		}
	}
    
	public static void updateAchievement(String id, int iCurStep, int iMaxStep) {
		try {
			Activity activity = Gateway.GetMainActivity();
			AchievementsClient client = Games.getAchievementsClient(activity, GoogleSignIn.getLastSignedInAccount(activity));
			
			if (activity == null || client == null)
				return;
			
			// Only a one-step achievement at step 1 is unlocked. Anything else is treated as
			// incremental and set to iCurStep. For example, (id, 3, 10) calls setSteps(id, 3), and
			// (id, 0, 1) calls setSteps(id, 0).
			if((iMaxStep == 1 && iCurStep == 1)){
				client.unlock(id);
			}
			else {
				client.setSteps(id, iCurStep);
			}
			
			
		} catch (Exception e) {
			Log.d(tag, e.toString());
		}
	}
	
}
