/*
 * Exposes static calls that fetch the current user's profile and friend lists. Each call takes the
 * current Activity from ActivityManager. Without one, it reports a failure Result straight to the
 * listener with empty data. With one, it wraps the caller's listener in a logging callback and
 * hands the application context and that wrapper to EveryZalvovanImpl. When the wrapper fires, it
 * posts the caller's listener onto the Activity's UI thread. The nested EveryZalvovanProfile holds
 * one user's profile fields, and the two listener interfaces define the shapes of the results.
 */
package com.zalvovan;

import android.app.Activity;

import com.zalvovan.core.ActivityManager;
import com.zalvovan.everynetmarble.EveryZalvovanImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Static entry points for the EveryZalvovan channel. Both requests need an Activity from
 * ActivityManager.
 */
public class EveryZalvovan {
	/**
	 * This log tag is shared by the nested profile class.
	 */
	private static final String TAG = EveryZalvovan.class.getName();
	public static final String CHANNEL_NAME = "EveryZalvovan";
	
	public static void setEnableAuthenticationView(boolean is_show_authcode_view)
	{
		return ;
	}

	/**
	 * listener may be null, and then results are only logged. Otherwise it is called on the
	 * caller's thread when no Activity exists, or later on the UI thread through the wrapper
	 * below.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener)
	{
		Log.APICalled("void EveryZalvovan.requestMyProfile()", "Parameters" + "\nlistener : " + listener);	
		Log.d(TAG, "Parameters" + "\nlistener : " + listener);	
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		
		// Without an Activity there is no UI thread to post to, so the failure goes directly to
		// the caller's thread with an empty profile whose fields are all null.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result res = new Result(196610, "Activity is null");			
			EveryZalvovanProfile profile = new EveryZalvovanProfile();
        	Log.d(TAG, "requestMyProfile_callback " + res + "\nprofile : " + profile);
			Log.APICallback("void EveryZalvovan.requestMyProfile()", res + "\nprofile : " + profile);
			if(listener != null)
			{
				listener.onReceived(res, profile);
			}
			return;
		}

		// The wrapper captures activity, so the caller's listener runs on that Activity's UI
		// thread whatever thread EveryZalvovanImpl calls back on. runOnUiThread runs it at once if
		// the callback already arrives on the UI thread.
		RequestMyProfileListener cb = new RequestMyProfileListener() {

			@Override
			public void onReceived(final Result res, final EveryZalvovanProfile profile) {			
				Log.d(TAG, "requestMyProfile_callback " + res + "\nprofile : " + profile);
				Log.APICallback("void EveryZalvovan.requestMyProfile()", res + "\nprofile : " + profile);

				if(listener != null)
				{			
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(res, profile);
						}
					});
				}
			}
        };
        // The implementation receives the application context, not the Activity itself.
        EveryZalvovanImpl.getInstance().requestMyProfile(activity.getApplicationContext(), cb);
	}
	
	/**
	 * A plain holder of one user's profile strings. playerID is not filled from JSON and stays
	 * null until setPlayerID is called.
	 */
	public static class EveryZalvovanProfile {	
		private String playerID;
		private String everyZalvovanID;
		private String nickname;
		private String statusMessage;
		private String profileImageURL;
		private String profileThumbnailImageURL;
		
		public EveryZalvovanProfile() {
	       
	    }
		
		/**
		 * optString returns an empty string for a missing key instead of throwing. json itself
		 * must not be null, because it is logged first.
		 */
		public EveryZalvovanProfile(JSONObject json) {
			Log.v(TAG, "json = " + json.toString());
			// "cn" carries the EveryZalvovan ID and "introduceText" the status message.
			this.everyZalvovanID = json.optString("cn");
			this.nickname = json.optString("nickname");
			this.statusMessage = json.optString("introduceText");
			this.profileImageURL = json.optString("profileImage");
			this.profileThumbnailImageURL = json.optString("profileThumbnailImage");
	    }
		
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}
		public String getPlayerID() {
			return playerID;
		}
		
		public void setEveryZalvovanID(String everyZalvovanID) {
			this.everyZalvovanID = everyZalvovanID;
		}
		public String getEveryZalvovanID() {
			return everyZalvovanID;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		public String getNickname() {
			return nickname;
		}
		
		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}
		public String getProfileImageURL() {
			return profileImageURL;
		}
		
		public void setProfileThumbnailImageURL(String profileThumbnailImageURL) {
			this.profileThumbnailImageURL = profileThumbnailImageURL;
		}
		public String getProfileThumbnailImageURL() {
			return profileThumbnailImageURL;
		}
		
		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}
		public String getStatusMessage() {
			return statusMessage;
		}
		
		public String toString () {
			StringBuffer buf = new StringBuffer();
			buf.append("EveryZalvovanProfile{");
			buf.append("playerID=").append(playerID);
			buf.append(",everyZalvovanID=").append(everyZalvovanID);
			buf.append(",nickname=").append(nickname);

			buf.append(",profileImageURL=").append(profileImageURL);
			buf.append(",profileThumbnailImageURL=").append(profileThumbnailImageURL);
	        buf.append(",statusMessage=").append(statusMessage);
			buf.append("}");
			return buf.toString();
		};
	};
	
	public static interface RequestMyProfileListener {
		public void onReceived(Result res, EveryZalvovanProfile profile);
	}
	
	/**
	 * Follows the same flow as requestMyProfile, but the result carries two profile lists,
	 * appBuddyList and buddyList, which are passed through from the implementation unchanged.
	 */
	public static void requestFriends(final RequestFriendsListener listener)
	{
		Log.APICalled("void EveryZalvovan.requestFriends()", "Parameters" + "\nlistener : " + listener);
		Log.d(TAG, "Parameters" + "\nlistener : " + listener);
		
		final Activity activity = ActivityManager.getInstance().getActivity();
		
		// Without an Activity the listener gets the same failure Result as requestMyProfile,
		// together with two newly created empty lists.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			Result res = new Result(196610, "Activity is null");			
			List<EveryZalvovanProfile> appBuddyList = new ArrayList<EveryZalvovanProfile>();
			List<EveryZalvovanProfile> buddyList = new ArrayList<EveryZalvovanProfile>();
        	Log.d(TAG, "requestFriends_callback " + res + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList);
			Log.APICallback("void EveryZalvovan.requestFriends()", res + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList);
			if(listener != null)
			{
				listener.onReceived(res, new ArrayList<EveryZalvovanProfile>(), new ArrayList<EveryZalvovanProfile>());
			}
			return;
		}
		
		// The lists handed to the listener are the implementation's own instances, not copies, so
		// the listener reads them on the UI thread after the post.
		RequestFriendsListener cb = new RequestFriendsListener() {

			@Override
			public void onReceived(final Result res, final List<EveryZalvovanProfile> appBuddyList, final List<EveryZalvovanProfile> buddyList) {			
				Log.d(TAG, "requestFriends_callback " + res + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList);
				Log.APICallback("void EveryZalvovan.requestFriends()", res + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList);

				if(listener != null)
				{					
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							listener.onReceived(res, appBuddyList, buddyList);
						}
					});					
				}
			}
        };

        EveryZalvovanImpl.getInstance().requestFriends(activity.getApplicationContext(), cb);
	}

	public static interface RequestFriendsListener {
		public void onReceived(Result res, List<EveryZalvovanProfile> appBuddyList, List<EveryZalvovanProfile> buddyList);
	}
}
