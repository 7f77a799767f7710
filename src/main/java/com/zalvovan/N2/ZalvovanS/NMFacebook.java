/*
 * Bridges native game calls to Facebook features. Each public entry point passes a Runnable to
 * UiThread, calls the Facebook wrapper or the SDK session and dialog classes there, and reports
 * back through GLViewThread. Profile, friend, invite and post calls report through
 * ZalvovanS.NativeOnResult with the Result's code, domain and message plus a JSON payload.
 * Session-based dialogs and the /me lookup send a {"result":n} string through
 * NativeOnFacebookResult instead. The shared fbUiHelper is created lazily from mActivity and
 * tracks the photo share dialog, so onActivityResult must be forwarded here for fbDialogCallback
 * to fire.
 */
package com.zalvovan.N2.ZalvovanS;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvovan.Facebook;
import com.zalvovan.Result;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMFacebook extends ZalvovanSBase {

	/**
	 * Type code the share-dialog callback passes to NativeOnFacebookResult, because that callback
	 * has no access to the state given to sendFeedWithPhoto.
	 */
	static final int SENDFEEDWITHPHOTO = 3;

    /**
     * Receives the photo share dialog's outcome via onActivityResult. onError sends {"result":1}
     * and onComplete sends {"result":0}, both under type 3.
     */
    public static FacebookDialog.Callback fbDialogCallback = new FacebookDialog.Callback() {
        @Override
        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
            NativeOnFacebookResult(SENDFEEDWITHPHOTO, "{\"result\":1}");
        }

        @Override
        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
            NativeOnFacebookResult(SENDFEEDWITHPHOTO, "{\"result\":0}");
        }
    };

	/**
	 * Native sink for Facebook results; the first argument is either a caller's state or
	 * SENDFEEDWITHPHOTO.
	 */
	public static native void NativeOnFacebookResult(int type, String jsontext);
	/**
	 * Stays null until getUIHelper first runs.
	 */
	public static UiLifecycleHelper fbUiHelper = null;

	public static void requestMyProfile(final int state)
	{
		UiThread(new Runnable() {

			@Override
			public void run()  {
				Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
					@Override
					public void onReceived(Result result, Facebook.FacebookProfile profile) {

						JSONObject json = new JSONObject();
						try {
							if(result.isSuccess()) {
								String profileImageUrl = profile.getProfileThumbnailImageURL();
								if (profileImageUrl != null) {
									// Drops the small-size query so the URL asks for the default
									// picture; for example ".../picture?type=small" becomes
									// ".../picture".
									profileImageUrl = profileImageUrl.replace("picture?type=small", "picture");
								}
								json.put("name", profile.getName());
								json.put("profileImageUrl", profileImageUrl);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Sent even when the request failed, in which case the payload is "{}" and
						// the Result carries the failure. A JSONException is only printed, so
						// whatever was added before it still goes out.
						onResultOneShotTask(state, result, json.toString());
					}
				});
			}
		});
	}

	private static boolean hasPublishPermission()
	{

		Session session = Session.getActiveSession();
		return session != null && session.getPermissions().contains("email");
	}
	public static void getFriends(final int state) {
		UiThread(new Runnable() {

			@Override
			public void run()  {
				Facebook.requestFriends(new Facebook.RequestFriendsListener() {
					@Override
					public void onReceived(Result result, List<Facebook.FacebookProfile> friendList) {

						JSONObject json = new JSONObject();
						JSONArray arrayJson = new JSONArray();
						try {
							if(result.isSuccess()) {
								for (Facebook.FacebookProfile profile : friendList) {
									String profileImageUrl = profile.getProfileThumbnailImageURL();
									if (profileImageUrl != null) {
										profileImageUrl = profileImageUrl.replace("picture?type=small", "picture");
									}

									JSONObject infoJson = new JSONObject();
									infoJson.put("playerID", profile.getPlayerID());
									infoJson.put("facebookID", profile.getFacebookID());
									infoJson.put("name", profile.getName());
									infoJson.put("profileImageUrl", profileImageUrl);
									arrayJson.put(infoJson);
								}
							}
							// The "friends" key is added on failure too, so a failed call sends
							// {"friends":[]}.
							json.put("friends", arrayJson);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						onResultOneShotTask(state, result, json.toString());
					}
				});
			}
		});

	}
	public static void inviteFriends(final int state, final String title, final String message) {
		UiThread(new Runnable() {

			@Override
			public void run()  {
				// The wrapper takes message before title, the reverse of this method's parameters.
				Facebook.inviteFriends(message, title, new Facebook.InviteFriendsListener() {
					@Override
					public void onInvite(Result result, List<String> friendsList)
					{
						JSONObject json = new JSONObject();
						if(result.isSuccess()) {
							try {
								JSONArray arrayJson = new JSONArray();
								for (String strFacebookId : friendsList) {
									JSONObject infoJson = new JSONObject();
									infoJson.put("facebookID", strFacebookId);
									arrayJson.put(infoJson);
								}
								// Only on success; a failed invite sends "{}". Each element holds
								// just a facebookID.
								json.put("inviteFriends", arrayJson);
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
						onResultOneShotTask(state, result, json.toString());
					}
				});
			}
		});
	}

	public static void requestInviters (final int state) {
		UiThread(new Runnable() {

			@Override
			public void run()  {
				Facebook.requestInviters(new Facebook.RequestInvitersListener() {
					@Override
					public void onReceived(Result result, List<Facebook.FacebookProfile> friendsList)
					{
						JSONObject json = new JSONObject();
						if(result.isSuccess()) {
							try {
								JSONArray arrayJson = new JSONArray();
								for (Facebook.FacebookProfile profile : friendsList) {
									JSONObject infoJson = new JSONObject();
									infoJson.put("playerID", profile.getPlayerID());
									arrayJson.put(infoJson);
								}
								// Each element holds only the inviter's playerID; a failed request
								// sends "{}".
								json.put("requestInviters", arrayJson);
							}catch (JSONException e) {
								e.printStackTrace();
							}
						}
						onResultOneShotTask(state, result, json.toString());
					}
				});
			}
		});
	}
	/**
	 * Shared reporting path, also used by NMPush. It copies the Result's code, domain and message
	 * into a GLViewThread Runnable that calls ZalvovanS.NativeOnResult with the given JSON.
	 */
	static void onResultOneShotTask(final int state, final Result result, final String strResult) {
		GLViewThread(new Runnable() {
			@Override
			public void run() {
				ZalvovanS.NativeOnResult(state,
						result.getCode(),
						result.getDomain(),
						result.getMessage(),
						strResult);
			}
		});
	}
	public static void deleteInviters (final int state, final String[] playerIDs) {
		UiThread(new Runnable() {

			@Override
			public void run()  {

				ArrayList<String> playerIDList = new ArrayList<String>();
				// A null array becomes an empty list rather than being passed on.
				if (playerIDs != null) {
					for (int i = 0; i < playerIDs.length; i++) {
						playerIDList.add(playerIDs[i]);
					}
				}

				Facebook.deleteInviters(playerIDList, new Facebook.DeleteInvitersListener() {
					@Override
					public void onDelete(final Result result) {
						GLViewThread(new Runnable() {
							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state,
										result.getCode(),
										result.getDomain(),
										result.getMessage(),
										"");
							}
						});
					}
				});
			}
		});
	}
	public static void postPhoto(final int state, final String caption, final String fileName)
	{
		UiThread(new Runnable() {

			@Override
			public void run()  {

				// BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
				// null goes to postPhoto as-is.
				Bitmap image = BitmapFactory.decodeFile(fileName);
				Facebook.postPhoto(caption, image, new Facebook.PostPhotoListener() {
					@Override
					public void onPost(final Result result) {
						GLViewThread(new Runnable() {
							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state,
										result.getCode(),
										result.getDomain(),
										result.getMessage(),
										"");
							}
						});
					}
				});
			}
		});
	}
	public static void postStatusUpdate(final int state, final String message, final String name, final String picture, final String link, final String caption, final String description)
	{

		UiThread(new Runnable() {

			@Override
			public void run()  {
				// The six fields pass straight through in this order; the result reaches native
				// code with an empty payload.
				Facebook.postStatusUpdate(message, name, picture, link, caption, description, new Facebook.PostStatusUpdateListener() {
					@Override
					public void onPost(final Result result) {
						GLViewThread(new Runnable() {
							@Override
							public void run() {
								ZalvovanS.NativeOnResult(state,
										result.getCode(),
										result.getDomain(),
										result.getMessage(),
										"");
							}
						});
					}
				});
			}
		});
	}
	public static void getAdditionalInfo(final int state)
	{

		UiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();

				if (session != null) {
					// Graph GET of /me with the active session; the reply is turned into a
					// {"result":n} string for NativeOnFacebookResult.
					Request request = new Request(session, "/me", null, HttpMethod.GET,
							new Request.Callback() {
								@Override
								public void onCompleted(Response response) {
									JSONObject resultJsonObj = new JSONObject();
									try {
										JSONObject respObj = response.getGraphObject().getInnerJSONObject();
										FacebookRequestError fqe = response.getError();
										// An SDK error reports 0. Success reports 1 with gender
										// and email, for example
										// {"result":1,"gender":"g","email":"e"}.
										if(fqe != null){
											resultJsonObj.put("result", 0);
										}
										else{
											resultJsonObj.put("result", 1);
											resultJsonObj.put("gender", respObj.getString("gender"));
											resultJsonObj.put("email", respObj.getString("email"));
										}
										OnFacebookResultOneShotTask(state, resultJsonObj.toString());
									} catch (Exception e) {
										OnFacebookResultOneShotTask(state, "{\"result\":0}");
									}
								}
							});
					request.executeAsync();
				}
			}
		});
	}
	public static void sendRequest(final int state, final String fid, final String title, final String message)
	{
		UiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				if (session != null) {
					Bundle params = new Bundle();
					params.putString("message", message);
					params.putString("to", fid);
					params.putString("title", title);
					// Besides message, recipient and title, asks for a frictionless request.
					params.putString("frictionless", "1");
					WebDialog requestsDialog = (
							new WebDialog.RequestsDialogBuilder(mActivity,
									session,
									params))
							.setOnCompleteListener(new WebDialog.OnCompleteListener() {

								@Override
								public void onComplete(Bundle values,
													   FacebookException error) {
									String strResult = "";
									if (error != null) {
										strResult = "{\"result\":0}";
									} else {
										// Result 1 needs both no error and a "request" id in the
										// returned Bundle; a dismissed dialog without that id
										// reports 0.
										final String requestId = values.getString("request");
										if (requestId != null) {
											strResult = "{\"result\":1}";
										} else {
											strResult = "{\"result\":0}";
										}
									}

									OnFacebookResultOneShotTask(state, strResult);
								}
							})
							.build();
					requestsDialog.show();
				}
			}
		});
	}

	public static void sendFeedWithPhoto(final int state, final String msg, final String photoPath){
        UiThread(new Runnable() {
            @Override
            public void run() {
                // Two routes. If the installed Facebook app can share photos and a path is given,
                // a native share dialog with that one file is shown and msg is ignored. Otherwise
                // a feed web dialog is built from msg. The share route reports only through
                // fbDialogCallback, under type 3.
                if(FacebookDialog.canPresentShareDialog(mActivity, FacebookDialog.ShareDialogFeature.PHOTOS) && !photoPath.isEmpty()) {
                    ArrayList<File> photoFiles = new ArrayList<File>(1);
                    File file = new File(photoPath);
                    photoFiles.add(file);

                    FacebookDialog dialog = new FacebookDialog.PhotoShareDialogBuilder(mActivity)
                            .addPhotoFiles(photoFiles)
                            .build();
                    // Tracking the pending call lets the helper match it in onActivityResult and
                    // route the outcome to fbDialogCallback.
                    getUIHelper().trackPendingDialogCall(dialog.present());
                }else {
                    Session session = Session.getActiveSession();
                    if (session != null) {

                        Bundle params = new Bundle();
                        try {
                            Gson gson = new Gson();
                            JsonElement elem = gson.fromJson(msg, JsonElement.class);
                            // All five keys are required: Gson's JsonObject.get returns null for a
                            // missing key, so getAsString then throws. The catch reports 0 and no
                            // dialog is shown.
                            JsonObject json = elem.getAsJsonObject();
                            params.putString("name", json.get("name").getAsString());
                            params.putString("description", json.get("description").getAsString());
                            params.putString("caption", json.get("caption").getAsString());
                            params.putString("link", json.get("link").getAsString());
                            params.putString("picture", json.get("picture").getAsString());
                        } catch (Exception e) {
                            Log.d("sendFeedWithPhoto", e.toString());
                            OnFacebookResultOneShotTask(state, "{\"result\":0}");
                            return;
                        }
                        WebDialog requestsDialog = (
                                new WebDialog.FeedDialogBuilder(mActivity,
                                                session,
                                                params))
                                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                                    @Override
                                    public void onComplete(Bundle values,
                                                           FacebookException error) {
                                        if (error != null) {
                                            OnFacebookResultOneShotTask(state, "{\"result\":0}");
                                        } else {
                                            // The feed dialog's outcome is reported the same way
                                            // as in sendRequest: 1 only with no error and a
                                            // "request" value.
                                            final String requestId = values.getString("request");
                                            if (requestId != null) {
                                                OnFacebookResultOneShotTask(state, "{\"result\":1}");
                                            } else {
                                                OnFacebookResultOneShotTask(state, "{\"result\":0}");
                                            }
                                        }
                                    }

                                })
                                .build();
                        requestsDialog.show();
                    }
                }
            }
        });
	}
	/**
	 * The outer parameter is named NMState so the callback's SessionState parameter, named state,
	 * does not shadow it.
	 */
	public static void sendFeed(final int NMState, final String feedJson) {

		final Session.StatusCallback mFacebookCallback = new Session.StatusCallback() {

			@Override
			public void call(final Session session, SessionState state, Exception exception) {
				// A failed or cancelled login reports result 0 to native.
				if (state.isOpened()) {
					// Once the session opens, a /me request runs first, and sendFeedRun follows
					// when it completes, whatever that response holds. Session states other than
					// opened or login-failed do nothing.
					Request.newMeRequest(session, new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							sendFeedRun(session, NMState, feedJson);
						}

					}).executeAsync();
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
					OnFacebookResultOneShotTask(NMState, "{\"result\":0}");
				}
			}
		};
		UiThread(new Runnable() {
			@Override
			public void run() {
				Session session = Session.getActiveSession();
				// An open session posts at once. A session that is neither opened nor closed is
				// opened for reading with the callback. No session, or a closed one, goes through
				// openActiveSession with login UI allowed.
				if (session != null && session.isOpened()) {
					sendFeedRun(session, NMState, feedJson);
				} else {
					if (session != null && !session.isOpened() && !session.isClosed()) {
						session.openForRead(new Session.OpenRequest(mActivity)
								.setCallback(mFacebookCallback));
					} else {
						Session.openActiveSession(mActivity, true, mFacebookCallback);
					}
				}
			}
		});
	}
	/**
	 * Needs an open session; otherwise it reports 0 right away. feedJson must carry the same five
	 * string keys as sendFeedWithPhoto's msg, and a missing one reports 0 without showing the
	 * dialog.
	 */
	static void sendFeedRun(Session session, int state, String feedJson){
		if (session != null && session.isOpened()) {
            Bundle params = new Bundle();
            try {
                Gson gson = new Gson();
                JsonElement elem = gson.fromJson(feedJson, JsonElement.class);
                JsonObject json = elem.getAsJsonObject();
                params.putString("name", json.get("name").getAsString());
                params.putString("description", json.get("description").getAsString());
                params.putString("caption", json.get("caption").getAsString());
                params.putString("link", json.get("link").getAsString());
                params.putString("picture", json.get("picture").getAsString());
            } catch (Exception e) {
                Log.d("sendFeed", e.toString());
                OnFacebookResultOneShotTask(state, "{\"result\":0}");
                return;
            }
            WebDialog requestsDialog = (
                    new WebDialog.FeedDialogBuilder(mActivity,
                            session,
                            params))
                    .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                        @Override
                        public void onComplete(Bundle values,
                                               FacebookException error) {
                            final String requestId;
                            if (error != null) {
                                OnFacebookResultOneShotTask(state, "{\"result\":0}");
                            } else {
                                requestId = values.getString("request");
                                if (requestId != null) {
                                    OnFacebookResultOneShotTask(state, "{\"result\":1}");
                                } else {
                                    OnFacebookResultOneShotTask(state, "{\"result\":0}");
                                }
                            }
                        }

                    })
                    .build();
            requestsDialog.show();
        } else {
            OnFacebookResultOneShotTask(state, "{\"result\":0}");
        }
	}
	/**
	 * Wraps the string in a local Runnable passed to GLViewThread, which hands it to
	 * NativeOnFacebookResult under the given state. info.toString() on a String returns the same
	 * text.
	 */
	static void OnFacebookResultOneShotTask(final int state, final String strResult) {
		class OneShotTask implements Runnable {
			String info;

			OneShotTask(final String Info) {
				info = Info;
			}

			@Override
			public void run() {
				NativeOnFacebookResult(state, info.toString());
			}
		}
		GLViewThread(new OneShotTask(strResult));
	}

	/**
	 * Built from ZalvovanSBase.mActivity with no session status callback, so mActivity must be set
	 * before the first call; later calls return the same helper.
	 */
	public static UiLifecycleHelper getUIHelper() {
		if (fbUiHelper == null) {
			fbUiHelper = new UiLifecycleHelper(ZalvovanSBase.mActivity, null);
		}
		return fbUiHelper;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Should be called from the hosting activity's onActivityResult so that share dialog
		// results reach fbDialogCallback.
		NMFacebook.getUIHelper().onActivityResult(requestCode, resultCode, data, fbDialogCallback);
	}

	public static boolean OpenLink(String strPageUrl, String strPageId) {
		boolean bResult = false;
		try {
			// Looks up the Facebook app package. If it is not installed, getPackageInfo throws,
			// the catch runs and the method returns false.
			PackageInfo info =
					mActivity.getPackageManager().getPackageInfo(
							"com.facebook.katana", 0);
			if (info.versionCode >= 3002850) {
				Uri uri = Uri.parse("fb://facewebmodal/f?href=" + strPageUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			} else { // older versions
				Uri uri = Uri.parse("fb://page/" + strPageId);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);
			}

			// Reached only once startActivity returns; a failure to start the intent is caught too
			// and leaves false.
			bResult = true;
		} catch (Exception e) {
			// If we got here, there is no Facebook app on the device.
		}
		return bResult;
	}

	public static void resume(Activity activity, String fbAppID) {
		// Registers app activation for app-event logging with the application context and the
		// given app id.
		AppEventsLogger.activateApp(activity.getApplicationContext(), fbAppID);
	}

}
