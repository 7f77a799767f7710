package com.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.response.KakaoTalkProfile;
import com.kakao.usermgmt.response.model.UserProfile;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.kakao.KakaoImplVer2;

import java.util.List;
import java.util.Map;

/**
 * Class to support Kakao profiles, friends, sendMessage, postStory, etc.
 */

public class Kakao
{
	/**
	 * String to use in the channelName of the callback for kakao
	 * <p>
	 * public String Kakao.CHANNEL_NAME
	 */
	public static final String CHANNEL_NAME  = "kakao";

	private static final String TAG  = "Kakao";

	/**
	 * Marker type shared by the send, post and unregister listeners; it declares no methods of its
	 * own.
	 */
	public static interface ResponseListener
	{
	}

	/**
	 * Callback invoked when the requestMyProfile request is completed.
	 * <p>
	 * public interface Kakao.RequestMyProfileListener
	 */
	public static interface RequestMyProfileListener
	{
		/**
		 * Called on completion of a RequestMyProfile request
		 *
		 * @param result a Result object including information of the request result
		 * @param profile a KakaoProfile object whose playerID and kakaoGameID may not be set.
		 * <p>
		 * public void RequestMyProfileListener.onReceived(Result result, KakaoProfile profile);
		 */
		public void onReceived(Result result, KakaoProfile profile);
	}

	/**
	 * Callback invoked when the requestTalkProfile request is completed; like the other wrapped
	 * callbacks it is delivered on the main thread.
	 */
	public static interface RequestTalkProfileListener
	{
		/**
		 * Called on completion of a RequestTalkProfile request
		 *
		 * @param result a Result object including information of the request result
		 * @param profile a KakaoProfile object whose playerID and kakaoGameID may not be set.
		 * <p>
		 * public void RequestTalkProfileListener.onReceived(Result result, KakaoProfile profile);
		 */
		public void onReceived(Result result, KakaoProfile profile);
	}

	/**
	 * Callback invoked when the requestFriends request is completed.
	 * <p>
	 * public interface Kakao.RequestFriendsListener
	 */
	public static interface RequestFriendsListener
	{
		/**
		 * Called on completion of a RequestFriends request.
		 *
		 * @param result a Result object including information of the request result
		 * @param appBuddyList a list of App (Game) friends (KakaoProfile objects).
		 * @param buddyList a list of Kakao friends who have not the game you open (KakaoProfile objects).
		 * <p>
		 * public void RequestFriendsListener.onReceived(Result result, List&lt;KakaoProfile&gt; appBuddyList, List&lt;KakaoProfile&gt;
		 * buddyList);
		 */
		public void onReceived(Result result, List<KakaoProfile> appBuddyList, List<KakaoProfile> buddyList);
	}

	/**
	 * Callback invoked when a message is sent to a KakaoTalk.
	 * <p>
	 * public interface Kakao.SendMessageListener
	 */
	public static interface SendMessageListener extends ResponseListener
	{
		/**
		 * Called on completion of a SendMessage request
		 *
		 * @param result a Result object including information of the request result
		 * <p>
		 * public void Kakao.SendMessageListener.onSend(Result result)
		 */
		public void onSend(Result result);
	}

	/**
	 * Callback invoked when a post is published to a KakaoStory.
	 * <p>
	 * public interface Kakao.PostStoryListener
	 */
	public static interface PostStoryListener extends ResponseListener
	{
		/**
		 * Called on completion of a PostStory request
		 *
		 * @param result a Result object including information of the request result
		 * <p>
		 * public void Kakao.PostStoryListener.onPost(Result result)
		 */
		public void onPost(Result result);
	}

	/**
	 * Callback invoked when the unregister request is completed.
	 * <p>
	 * public interface Kakao.UnregisterListener
	 */
	public static interface UnregisterListener extends ResponseListener
	{
		/**
		 * Called on completion of a Unregister request.
		 *
		 * @param result a Result object including information of the request result
		 * <p>
		 * public void Kakao.UnregisterListener.onUnregister(Result result)
		 */
		public void onUnregister(Result result);
	}

	/**
	 * Represents a Kakao user profile.
	 * <p>
	 *     public class Kakao.KakaoProfile
	 */
	public static class KakaoProfile
	{
		/**
		 * Player ID of a Zalvovan game
		 */
		private String playerID;
		private String kakaoID;
		private String nickname;
		private String profileImageURL;
		private boolean messageBlocked = false;
		private String kakaoGameID;
		private String hashedUserKey;

		private KakaoTalkProfile kakaoTalkProfile;

		private FriendInfo friendInfo;

		private UserProfile userProfile;

		/**
		 * constructor of KakaoProfile
		 */
		public KakaoProfile()
		{

		}

		/**
		 * Builds a profile from a friend entry. friendInfo must not be null, since its getters are
		 * called without a check. The service user ID becomes kakaoID and the plain ID becomes
		 * kakaoGameID.
		 */
		public KakaoProfile(FriendInfo friendInfo)
		{
			Log.v(TAG, "friendInfo = " + friendInfo);

			this.friendInfo = friendInfo;

			// String.valueOf on a numeric ID never yields null, so kakaoID and kakaoGameID are
			// always set by this constructor.
			kakaoID = String.valueOf(friendInfo.getServiceUserId());
			kakaoGameID = String.valueOf(friendInfo.getId());
		
			nickname = friendInfo.getProfileNickname();
			profileImageURL = friendInfo.getProfileThumbnailImage();
			hashedUserKey = friendInfo.getUUID();
			// The flag is inverted here: a friend who allows messages gets messageBlocked = false.
			messageBlocked = !friendInfo.isAllowedMsg();
		}

		/**
		 * Builds the logged-in user's profile. userProfile must not be null. The same ID mapping
		 * as the FriendInfo constructor applies, and the blocked flag comes from a string
		 * property.
		 */
		public KakaoProfile(UserProfile userProfile)
		{
			Log.v(TAG, "userProfile = " + userProfile);

			this.userProfile = userProfile;

			kakaoID = String.valueOf(userProfile.getServiceUserId());
			kakaoGameID = String.valueOf(userProfile.getId());
			nickname = userProfile.getNickname();
			profileImageURL = userProfile.getThumbnailImagePath();
			hashedUserKey = userProfile.getUUID();

			// A missing, empty or non-"true" property leaves messageBlocked false.
			// Boolean.parseBoolean is case-insensitive, so "TRUE" also counts as blocked.
			String property = userProfile.getProperty("msg_blocked");
			if (!TextUtils.isEmpty(property) && Boolean.parseBoolean(property))
			{
				messageBlocked = true;
			}
			else
			{
				messageBlocked = false;
			}
		}

		public UserProfile getUserProfile()
		{
			return userProfile;
		}

		public FriendInfo getFriendInfo()
		{
			return friendInfo;
		}

		public void setFriendInfo(FriendInfo friendInfo)
		{
			this.friendInfo = friendInfo;
		}

		public KakaoTalkProfile getKakaoTalkProfile()
		{
			return kakaoTalkProfile;
		}

		/**
		 * A non-null talk profile overrides the nickname and image URL taken from the constructor.
		 * Passing null clears both fields but keeps the previously stored kakaoTalkProfile
		 * reference.
		 */
		public void setKakaoTalkProfile(KakaoTalkProfile kakaoTalkProfile)
		{
			if (kakaoTalkProfile != null)
			{
				this.kakaoTalkProfile = kakaoTalkProfile;

				profileImageURL = kakaoTalkProfile.getProfileImageUrl();
				nickname = kakaoTalkProfile.getNickName();
			}
			else
			{
				profileImageURL = null;
				nickname = null;
			}
		}

		/**
		 * Setter for the playerID
		 * <p>
		 *     public void KakaoProfile.setPlayerID(String playerID)
		 *
		 * @param playerID The player ID of zalvovan
		 */
		public void setPlayerID(String playerID)
		{
			this.playerID = playerID;
		}

		/**
		 * Getter for the playerID
		 * <p>
		 *     public String KakaoProfile.getPlayerID()
		 *
		 * @return the playerID
		 */
		public String getPlayerID()
		{
			return playerID;
		}

		public String getKakaoGameID()
		{
			return kakaoGameID;
		}

		/**
		 * Setter for the kakaoID
		 * <p>
		 *     public void KakaoProfile.setKakaoID(String kakaoID)
		 *
		 * @param kakaoID The Kakao ID of this profile
		 */
		public void setKakaoID(String kakaoID)
		{
			this.kakaoID = kakaoID;
		}

		/**
		 * Getter for the kakaoID
		 * <p>
		 *     public String KakaoProfile.getKakaoID()
		 *
		 * @return The Kakao ID of this profile
		 */
		public String getKakaoID()
		{
			return kakaoID;
		}

		/**
		 * Getter for the nickname
		 * <p>
		 *     public String KakaoProfile.getNickname()
		 *
		 * @return the nickname of this KakaoProfile
		 */
		public String getNickname()
		{
			return nickname;
		}

		/**
		 * Getter for the profileImageURL
		 * <p>
		 *     public String KakaoProfile.getProfileImageURL()
		 *
		 * @return the URL of a profile image
		 */
		public String getProfileImageURL()
		{
			return profileImageURL;
		}

		/**
		 * Getter for the hashedUserKey
		 * <p>
		 *     public String KakaoProfile.getHashedUserKey()
		 *
		 * @return the hashedUserKey of the KakaoProfile.
		 */
		public String getHashedUserKey()
		{
			return hashedUserKey;
		}

		/**
		 * Getter for the messageBlocked
		 * <p>
		 *     public boolean KakaoProfile.getMessageBlocked()
		 *
		 * @return whether messages are blocked
		 */
		public boolean getMessageBlocked()
		{
			return messageBlocked;
		}

		/**
		 * Gets the string which represents this KakaoProfile object
		 * <p>
		 *     public String KakaoProfile.toString()
		 *
		 * @return a string including all information of this KakaoProfile object
		 */
		public String toString()
		{
			// The format is fixed, for example
			// KakaoProfile{playerID=null,kakaoID=123,...,messageBlocked=false}; null fields print
			// as "null".
			StringBuffer sb = new StringBuffer();
			sb.append("KakaoProfile{");
			sb.append("playerID=").append(playerID).append(",");
			sb.append("kakaoID=").append(kakaoID).append(",");
			sb.append("kakaoGameID=").append(kakaoGameID).append(",");
			sb.append("nickname=").append(nickname).append(",");
			sb.append("profileImageUrl=").append(profileImageURL).append(",");
			sb.append("hashedUserKey=").append(hashedUserKey).append(",");
			sb.append("messageBlocked=").append(messageBlocked ? "true" : "false").append("}");
			return sb.toString();
		}
	}

	/**
	 * Returns Kakao access token after login
	 * <p>
	 *     public static String Kakao.getAccessToken()
	 * <p>
	 * @return Kakao access token after login.
	 */
	public static String getAccessToken()
	{
		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		return kakaoImplVer2.getAccessToken();
	}

	/**
	 * Requests the profile of the logged-in Kakao user.
	 * <p>
	 *     public static void Kakao.requestMyProfile(RequestMyProfileListener listener)
	 *
	 * @param listener listener of the request result
	 *
	 * @see #RequestMyProfileListener
	 * @see #KakaoProfile
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"listener : " + listener;
		Log.APICalled("void Kakao.requestMyProfile()", parameter);
		Log.d(TAG, parameter);

		// Wraps the caller's listener so that every result is logged first and then delivered on
		// the main thread, whatever thread KakaoImplVer2 calls back on.
		final RequestMyProfileListener callback = new RequestMyProfileListener()
		{
			@Override
			public void onReceived(final Result result, final KakaoProfile profile)
			{
				String description = result + "\n" +
					"profile : " + profile;
				Log.d(TAG, "requestMyProfile_callback " + description);
				Log.APICallback("void Kakao.requestMyProfile()", description);

				// A null listener is allowed; the result is then only logged.
				if (listener != null)
				{
					// A new Handler bound to the main looper is used, so delivery works even when
					// this callback runs on a thread without a looper.
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onReceived(result, profile);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.requestMyProfile(callback);
	}

	public static void requestTalkProfile(final RequestTalkProfileListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"listener : " + listener;
		Log.APICalled("void Kakao.requestTalkProfile()", parameter);
		Log.d(TAG, parameter);

		// Same wrapping as requestMyProfile: log first, then post to the main thread.
		final RequestTalkProfileListener callback = new RequestTalkProfileListener()
		{
			@Override
			public void onReceived(final Result result, final KakaoProfile profile)
			{
				String description = result + "\n" +
					"profile : " + profile;
				Log.d(TAG, "requestTalkProfile_callback " + description);
				Log.APICallback("void Kakao.requestTalkProfile()", description);

				if (listener != null)
				{
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onReceived(result, profile);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.requestTalkProfile(callback);
	}

	/**
	 * Requests a list of the Kakao friends of a logged-in Kakao user.
	 * <p>
	 *     public static void Kakao.requestFriends(RequestFriendsListener listener)
	 *
	 * @param listener listener of the request result
	 *
	 * @see #KakaoProfile
	 * @see #RequestFriendsListener
	 */
	public static void requestFriends(final RequestFriendsListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"listener : " + listener;
		Log.APICalled("void Kakao.requestFriends()", parameter);
		Log.d(TAG, parameter);

		// Both lists are passed through unchanged; whether they may be null or empty is decided by
		// KakaoImplVer2.
		final RequestFriendsListener callback = new RequestFriendsListener()
		{
			@Override
			public void onReceived(final Result result, final List<KakaoProfile> appBuddyList, final List<KakaoProfile> buddyList)
			{
				String description = result + "\n" +
					"appBuddyList : " + appBuddyList + "\n" +
					"buddyList : " + buddyList;
				Log.d(TAG, "requestFriends_callback " + description);
				Log.APICallback("void Kakao.requestFriends()", description);

				if (listener != null)
				{
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onReceived(result, appBuddyList, buddyList);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.requestFriends(callback);
	}

	/**
	 * Sends a Kakao message to a friend.
	 * <p>
	 *     public static void Kakao.sendMessage(KakaoProfile receiver, String templateID, Map&lt;String, String&gt; tags, final
	 *     SendMessageListener listener)
	 *
	 * @param receiver a KakaoProfile object of a friend who receives the message.
	 * @param templateID the ID of a message template
	 * @param tags replacement strings for the template
	 * @param listener listener of the request result
	 *
	 * @see #KakaoProfile
	 * @see #SendMessageListener
	 */
	public static void sendMessage(final KakaoProfile receiver, final String templateID, final Map<String, String> tags, final
	SendMessageListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"receiver : " + receiver + "\n" +
			"templateID : " + templateID + "\n" +
			"tags : " + tags + "\n" +
			"listener: " + listener;
		Log.APICalled("void Kakao.sendMessage()", parameter);
		Log.d(TAG, parameter);

		final SendMessageListener callback = new SendMessageListener()
		{
			@Override
			public void onSend(final Result result)
			{
				// result is dereferenced here, so the implementation must never report a null
				// Result.
				String description = result.toString();
				Log.d(TAG, "sendMessage_callback " + description);
				Log.APICallback("void Kakao.sendMessage()", description);

				if (listener != null)
				{
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onSend(result);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		// The image-less overload passes null as the image, so both overloads share one
		// implementation path.
		kakaoImplVer2.sendMessage(receiver, templateID, null, tags, callback);
	}

	/**
	 * Sends a Kakao message, which includes an image, to a friend
	 * <p>
	 *     public static void Kakao.sendMessage(KakaoProfile receiver, String templateID, Bitmap image, Map&lt;String, String&gt; tags, final
	 *     SendMessageListener listener)
	 *
	 * @param receiver a KakaoProfile object of a friend who receives the message.
	 * @param templateID the ID of a message template
	 * @param image a Bitmap object of an image to be sent with a message
	 * @param tags replacement strings for the template
	 * @param listener listener of the request result
	 *
	 * @see #KakaoProfile
	 * @see #SendMessageListener
	 */
	public static void sendMessage(final KakaoProfile receiver, final String templateID, final Bitmap image, final Map<String, String> tags,
		final SendMessageListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"receiver : " + receiver + "\n" +
			"templateID : " + templateID + "\n" +
			"image : " + image + "\n" +
			"tags : " + tags + "\n" +
			"listener: " + listener;
		Log.APICalled("void Kakao.sendMessage()", parameter);
		Log.d(TAG, parameter);

		final SendMessageListener callback = new SendMessageListener()
		{
			@Override
			public void onSend(final Result result)
			{
				String description = result.toString();
				Log.d(TAG, "sendMessage_callback " + description);
				Log.APICallback("void Kakao.sendMessage()", description);

				if (listener != null)
				{
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onSend(result);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.sendMessage(receiver, templateID, image, tags, callback);
	}

	/**
	 * Publishes a KakaoStory post
	 * <p>
	 *     public static void Kakao.postStory(String templateID, String contents, PostStoryListener listener)
	 *
	 * @param templateID the ID of a message template
	 * @param contents contents of a KakaoStory post
	 * @param listener listener of the request result
	 *
	 * @see #PostStoryListener
	 */
	public static void postStory(final String templateID, final String contents, final PostStoryListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"templateID : " + templateID + "\n" +
			"content : " + contents + "\n" +
			"listener: " + listener;
		Log.APICalled("void Kakao.postStory()", parameter);
		Log.d(TAG, parameter);

		final PostStoryListener callback = new PostStoryListener()
		{
			@Override
			public void onPost(final Result result)
			{
				String description = result.toString();
				Log.d(TAG, "postStory_callback " + description);
				Log.APICallback("void Kakao.postStory()", description);

				if (listener != null)
				{
					Handler mainHandler = new Handler(Looper.getMainLooper());
					mainHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onPost(result);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.postStory(templateID, contents, callback);
	}

	/**
	 * Request resignation from KakaoTalk
	 * <p>
	 *     public static void Kakao.unregister(final UnregisterListener listener)
	 *
	 * @param listener listener of the request result
	 *
	 * @see #UnregisterListener
	 */
	public static void unregister(final UnregisterListener listener)
	{
		String parameter = "Parameters" + "\n" +
			"listener : " + listener;
		Log.APICalled("void Kakao.unregister()", parameter);
		Log.d(TAG, parameter);

		// The activity is needed both for the UI-thread hop and for the application context handed
		// to the implementation, so unregister cannot proceed without one.
		final Activity activity = ActivityManager.getInstance().getActivity();
		if (activity == null)
		{
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			// This failure is reported synchronously on the calling thread, unlike the
			// asynchronous results below, which are delivered on the UI thread.
			Result result = new Result(196610, "Activity is null");
			String description = result.toString();
			Log.d(TAG, "unregister_callback " + description);
			Log.APICallback("void Kakao.unregister()", description);

			if (listener != null)
			{
				listener.onUnregister(result);
			}
			return;
		}

		final UnregisterListener callback = new UnregisterListener()
		{
			@Override
			public void onUnregister(final Result result)
			{
				String description = result.toString();
				Log.d(TAG, "unregister_callback " + description);
				Log.APICallback("void Kakao.unregister()", description);

				if (listener != null)
				{
					// Delivery uses the activity captured at call time. If that activity has
					// finished by then, runOnUiThread still posts to the main thread.
					activity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							listener.onUnregister(result);
						}
					});
				}
			}
		};

		KakaoImplVer2 kakaoImplVer2 = KakaoImplVer2.getInstance();
		kakaoImplVer2.unregister(activity.getApplicationContext(), callback);
	}
}
