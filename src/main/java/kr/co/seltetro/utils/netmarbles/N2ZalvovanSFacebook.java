/*
 * Connects native game code to the Facebook Android SDK. Each J-prefixed method posts its work
 * through N2ZalvovanSCommon.runOnUiThread and then runs a Graph request, a share or game-request
 * dialog, or a publish-permission login. Most outcomes go back to native code as a native* call
 * posted through runOnRenderingThread, with a success flag, a string payload and that payload's
 * length. Dialog and login flows keep their CallbackManager in a static field, so the host
 * activity must forward its onActivityResult here for those flows to finish. Friend and inviter
 * lists are parsed from Graph JSON, given player IDs through Facebook.requestProfiles, and sent on
 * as Gson JSON.
 */
package kr.co.seltetro.utils.netmarbles;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Facebook;
import com.zalvovan.Result;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static, so one CallbackManager of each kind is tracked at a time.
 */
public class N2ZalvovanSFacebook {
	/**
	 * Created by JfacebookInviteFriends for its game request dialog, and cleared in
	 * onActivityResult when the GameRequest request code arrives.
	 */
	public static CallbackManager gInvite;
	/**
	 * Created when JfacebookPostImage or JfacebookPostFeed starts a publish-permission login. A
	 * second such call before the result arrives replaces the pending manager.
	 */
	public static CallbackManager gLogin;
	/**
	 * Shared by JfacebookPostUIImage and JfacebookPostUIFeed. While it is non-null, both return at
	 * once, so only one share dialog from either method can be pending.
	 */
	public static CallbackManager gPostUIFeedallback;
	/**
	 * Guard and result router for JcustomFacebookRequestDialog, handled the same way as
	 * gPostUIFeedallback.
	 */
	public static CallbackManager gFacebookRequestDialog;
	/**
	 * Passed the result and cleared in onActivityResult for the AppInvite request code.
	 */
	public static CallbackManager gAppInviteCallback;
	
	/**
	 * Set together with PREVIEW_IMAGE_URL by JsetFacebookUrls; both start empty.
	 */
	public static String APP_LINK_URL = "";
	public static String PREVIEW_IMAGE_URL = "";
	
    /**
     * facebook요청 정보 처리 함수들............................................................................
     */
	public static class N2ResultAndN2FacebookProfileList {
		/**
		 * Pairs a Result with converted profiles; makeN2FacebookProfileList builds lists of the
		 * element type.
		 */
		public Result result;
		public List<N2FacebookProfile> facebookProfileList;
	}

	public static class N2FacebookInviteFriends {
		public Result result;
		public List<String> facebookIDList;
	}

	public static class N2FacebookRequestMyProfile {
		public Result result;
		public N2FacebookProfile profile;
	}

	public static class N2FacebookProfile {
		/**
		 * Dereferences profile without a check, so a null argument throws;
		 * makeN2FacebookProfileList skips null entries before calling this.
		 */
		public N2FacebookProfile(Facebook.FacebookProfile profile) {
			this.playerID = profile.getPlayerID();
			this.facebookID = profile.getFacebookID();
			this.name = profile.getName();
			this.profileImageURL = profile.getProfileImageURL();
			this.profileThumbnailImageURL = profile.getProfileThumbnailImageURL();
		}

		public String playerID;
		public String facebookID;
		public String name;
		public String profileImageURL;
		public String profileThumbnailImageURL;
	}
	
	/**
	 * Must be called from the host activity's onActivityResult. Each pending manager is compared
	 * against the SDK request code for its flow, then given the result and set to null so the next
	 * flow of that kind can start. Both gPostUIFeedallback and gFacebookRequestDialog match the
	 * Share code, so if both are pending, both receive the same result and both are cleared.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(gAppInviteCallback!=null)
		{
			if(CallbackManagerImpl.RequestCodeOffset.AppInvite.toRequestCode() == requestCode)
			{
				gAppInviteCallback.onActivityResult(requestCode, resultCode, data);
				gAppInviteCallback = null;
			}
		}
		if (gPostUIFeedallback != null) {
			if (CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
				gPostUIFeedallback.onActivityResult(requestCode, resultCode, data);
				// Clearing this lets JfacebookPostUIImage and JfacebookPostUIFeed open a dialog
				// again, since they return early while it is set.
				gPostUIFeedallback = null;
			}
		}
		if (gFacebookRequestDialog != null) {
			if (CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() == requestCode) {
				gFacebookRequestDialog.onActivityResult(requestCode, resultCode, data);
				// Clearing this lets JcustomFacebookRequestDialog run again.
				gFacebookRequestDialog = null;
			}
		}
		if (gLogin != null) {
			if (CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode() == requestCode) {
				gLogin.onActivityResult(requestCode, resultCode, data);
				// Login results for both the image and feed publish flows arrive here. The
				// registered LoginManager callback then performs the deferred upload or post.
				gLogin = null;
			}
		}
		if (gInvite != null) {
			if (CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode() == requestCode) {
				gInvite.onActivityResult(requestCode, resultCode, data);
				gInvite = null;
			}
		}
	}
	

	/**
	 * Asks the Graph /me endpoint for id, name and picture using the current token.
	 * mFacebookRequestMyProfileListener turns the reply into the nativeFacebookMyInfo call.
	 */
	public static void JgetFacebookMyInfo() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), mFacebookRequestMyProfileListener);
				Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				request.setParameters(parameters);
				request.executeAsync();
			}
		});
	}

	/**
	 * The "limit" parameter asks for up to 5000 friends in one response.
	 * mFacebookRequestFriendsListener parses the array and continues to requestFriendsPlayerID.
	 */
	public static void JgetFacebookFriendList() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
						mFacebookRequestFriendsListener);
				Bundle parameters = new Bundle();
				parameters.putString("fields", "picture,name,id");
				parameters.putString("limit", "5000");
				request.setParameters(parameters);

				request.executeAsync();
			}
		});
	}

	/**
	 * Opens a game request dialog limited to friends who do not use the app. If there is no usable
	 * activity it returns without any native reply, so native code gets no result for that call.
	 */
	public static void JfacebookInviteFriends(final String message, final String title) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
					if(!common.checkActivity())
					return;

					gInvite = CallbackManager.Factory.create();
					GameRequestDialog requestDialog = new GameRequestDialog(common.getActivity());
					requestDialog.registerCallback(
							gInvite,
							new FacebookCallback<GameRequestDialog.Result>() {

								@Override
								public void onSuccess(GameRequestDialog.Result r) {
									String strJson = "";
									boolean bSuccess = false;
									// The whole SDK result object is serialized by Gson as the
									// payload. A null result, or serialization that gives an empty
									// string, is reported as failure with an empty payload.
									if(r!=null)
									{
										strJson = new Gson().toJson(r);
										bSuccess = true;
									}
									if(strJson==null || strJson.equals(""))
									{
										strJson = "";
										bSuccess = false;
									}

									final boolean success = bSuccess;
									final String json = strJson;
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(
											new Runnable() {
												@Override
												public void run() {
													// The third argument is the payload's character
													// count, as in every native* call in this class.
													nativeFacebookInvite(success, json.toString(),json.toString().length());
												}
											}
									);
								}

								@Override
								public void onCancel() {
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(
											new Runnable() {
												@Override
												public void run() {
													// Cancel and error both report false, but they pass
													// the distinct literals "cancel" and "error" so
													// native code can tell them apart.
													nativeFacebookInvite(false, "cancel".toString(),"cancel".toString().length());
												}
											}
									);

								}

								@Override
								public void onError(FacebookException error) {
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(
											new Runnable() {
												@Override
												public void run() {
													nativeFacebookInvite(false, "error".toString(),"error".toString().length());
												}
											}
									);
								}
							});

					requestDialog.show(new GameRequestContent.Builder()
							.setTitle(title).setMessage(message)
							.setFilters(GameRequestContent.Filters.APP_NON_USERS)
							.build());
			}
		});
	}

	/**
	 * Fetches the user's pending app requests. mFacebookRequestInvitersListener extracts each
	 * request ID and sender ID.
	 */
	public static void JfacebookInviters() {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),
						"/me/apprequests",
						mFacebookRequestInvitersListener).executeAsync();
			}
		});
	}

	/**
	 * i_req is a JSON array of request IDs; for example ["11","22"] becomes two delete requests
	 * sent in one batch. A null or empty list returns without any native reply.
	 */
	public static void JfacebookDeleteInviters(final String i_req) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final String strJson = i_req;
				final Type type = new TypeToken<List<String>>() {}.getType();

				List<String> vecReqId = new Gson().fromJson(strJson, type);

				ArrayList<GraphRequest> requestCollection = new ArrayList<GraphRequest>();
				AccessToken token = AccessToken.getCurrentAccessToken();
				// The null check covers Gson returning null, in which case the loop does not run
				// and the method returns below.
				for (int i = 0; vecReqId != null && i < vecReqId.size(); i++) {
					String reqId = vecReqId.get(i);
					// The per-request callbacks ignore their responses, so individual delete
					// failures are not reported.
					GraphRequest req = GraphRequest.newDeleteObjectRequest(token, reqId, new GraphRequest.Callback() {
						@Override
						public void onCompleted(GraphResponse response) {
						}
					});
					requestCollection.add(req);
				}
				if(requestCollection.size()<=0)
					return;

				GraphRequest.executeBatchAsync(requestCollection);
				// Success is posted right after the batch is started, not when it completes, so
				// true means only that the requests were sent.
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
						new Runnable() {
							@Override
							public void run() {
								nativeFacebookDeleteInviters(true, "",0);
							}
						}
				);

			}
		});
	}

	/**
	 * Uploads an image file to /me/photos. A missing or undecodable file returns with no native
	 * reply. Without a token it reports failure at once. Without publish_actions permission, the
	 * upload is deferred until a publish login, routed through gLogin and onActivityResult,
	 * succeeds.
	 */
	public static void JfacebookPostImage(final String message, final String imgPath) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Bitmap img = BitmapFactory.decodeFile(imgPath);
				if (img == null)
					return;

				AccessToken currToken = AccessToken.getCurrentAccessToken();
				if (currToken == null) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(
							new Runnable() {
								@Override
								public void run() {
									nativeFacebookPostImage(false, "AccessToken is null".toString(),"AccessToken is null".toString().length());
								}
							}
					);
					return;
				}

				// This check chooses between the two paths: log in first and upload from the login
				// callback, or upload directly with the current token.
				if (!currToken.getPermissions().contains("publish_actions")) {
					gLogin = CallbackManager.Factory.create();
					LoginManager loginManager = LoginManager.getInstance();
					loginManager.registerCallback(gLogin,new FacebookCallback<LoginResult>() {
								@Override
								public void onSuccess(LoginResult loginResult) {
									// The file is decoded again because the upload runs later,
									// when the login callback fires.
									final Bitmap img = BitmapFactory.decodeFile(imgPath);
									GraphRequest photoRequest = GraphRequest.newUploadPhotoRequest(
											AccessToken.getCurrentAccessToken(),
											"/me/photos",img,message,
											null,new GraphRequest.Callback() {
												// A field of the anonymous callback, starting false.
												// Only a response with no error sets it true, so an
												// error response reports false.
												boolean bSuccess = false;

												@Override
												public void onCompleted(final GraphResponse response) {
													if(response==null)
													{
														bSuccess = false;
													}
													else if(response.getError()==null)
													{
														bSuccess = true;
													}
													
													final boolean success = bSuccess;

													N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
														@Override
														public void run() {
															// The payload is the response's text form whether or
															// not the upload succeeded.
															String strError = response.toString();
															nativeFacebookPostImage(success, strError.toString(),strError.toString().length());
														}
													});
												}
											});
									photoRequest.executeAsync();
								}
								
								@Override
								public void onCancel() {
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(
											new Runnable() {
												@Override
												public void run() {
													nativeFacebookPostImage(false, "onCancel [publish_actions]".toString(),"onCancel [publish_actions]".toString().length());
												}
											}
									);
								}
								
								@Override
								public void onError(FacebookException error) {
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(
											new Runnable() {
												@Override
												public void run() {
													nativeFacebookPostImage(false, "onError [publish_actions]".toString(),"onError [publish_actions]".toString().length());
												}
											}
									);
								}
							});
						// Returns here; the result of this login reaches the callback above only
						// after onActivityResult forwards the Login request code to gLogin.
						loginManager.logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList("publish_actions"));
						return;
				}
				else
				{
					GraphRequest photoRequest = GraphRequest.newUploadPhotoRequest(
							currToken, "/me/photos", img,
							message, null,
							new GraphRequest.Callback() {
								boolean bSuccess = false;

								@Override
								public void onCompleted(final GraphResponse response) {
									if(response==null)
									{
										bSuccess = false;
									}
									else if(response.getError()==null)
									{
										bSuccess = true;
									}
									
									final boolean success = bSuccess;

									N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
										@Override
										public void run() {
											String strError = response.toString();
											nativeFacebookPostImage(success, strError.toString(),strError.toString().length());
										}
									});
								}
							});
					photoRequest.executeAsync();
				}
				return;
			}
		});
	}

	/**
	 * Posts to /me/feed using the same token and permission flow as JfacebookPostImage. The
	 * message is always sent, and the other fields only when they are non-empty. Completion
	 * reports only the flag, with an empty payload.
	 */
	public static void JfacebookPostFeed(final String message, final String name, final String picture, final String link, final String caption, final String description) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AccessToken currToken = AccessToken.getCurrentAccessToken();
				if (currToken == null) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(
							new Runnable() {
								@Override
								public void run() {
									nativeFacebookPostFeed(false, "AccessToken is null".toString(),"AccessToken is null".toString().length());
								}
							}
					);
					return;
				}

				if (!currToken.getPermissions().contains("publish_actions")) {
					gLogin = CallbackManager.Factory.create();
					LoginManager loginManager = LoginManager.getInstance();
					loginManager.registerCallback(gLogin,new FacebookCallback<LoginResult>() {
						@Override
						public void onSuccess(LoginResult loginResult) {
							GraphRequest graphRequest = GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(),"/me/feed", null, 
									new GraphRequest.Callback() {
										boolean bSuccess = false;

										@Override
										public void onCompleted(final GraphResponse response) {
											
											if(response==null)
											{
												bSuccess = false;
											}
											else if(response.getError()==null)
											{
												bSuccess = true;
											}
											
											final boolean success = bSuccess;
											N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
												@Override
												public void run() {
													nativeFacebookPostFeed(success, "", 0);
												}
											});
										}
									});

							Bundle paramBundle = new Bundle();
							paramBundle.putString("message", message);
							// TextUtils.isEmpty is true for null or "", so such fields are left
							// out. For example, link="" sends no link parameter.
							if (!TextUtils.isEmpty(name))
								paramBundle.putString("name", name);
							if (!TextUtils.isEmpty(picture))
								paramBundle.putString("picture", picture);
							if (!TextUtils.isEmpty(link))
								paramBundle.putString("link", link);
							if (!TextUtils.isEmpty(caption))
								paramBundle.putString("caption", caption);
							if (!TextUtils.isEmpty(description))
								paramBundle.putString("description", description);

							// The Bundle will be made the Graph Request
							// parameters.
							graphRequest.setParameters(paramBundle);
							graphRequest.executeAsync();
						}
									
						@Override
						public void onCancel() {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(
									new Runnable() {
										@Override
										public void run() {
											nativeFacebookPostFeed(false, "onCancel [publish_actions]".toString(),"onCancel [publish_actions]".toString().length());
										}
									}
							);
						}
									
						@Override
						public void onError(FacebookException error) {
							N2ZalvovanSCommon.getInstance().runOnRenderingThread(
									new Runnable() {
										@Override
										public void run() {
											nativeFacebookPostFeed(false, "onError [publish_actions]".toString(),"onError [publish_actions]".toString().length());
										}
									}
							);
						}
					});
						loginManager.logInWithPublishPermissions(N2ZalvovanSCommon.getInstance().getActivity(), Arrays.asList("publish_actions"));
						return;
				
				}
				else
				{
					// This is the direct path when the token already has publish_actions. The
					// parameters built below must match the login path above.
					GraphRequest graphRequest = GraphRequest.newPostRequest(currToken, "/me/feed", null,
							new GraphRequest.Callback() {
								boolean bSuccess = false;

								@Override
								public void onCompleted(final GraphResponse response) {
									
									if(response==null)
									{
										bSuccess = false;
									}
									else if(response.getError()==null)
									{
										bSuccess = true;
									}
									
									final boolean success = bSuccess;
									N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
										@Override
										public void run() {
											nativeFacebookPostFeed(success, "", 0);
										}
									});
								}
							});

					Bundle paramBundle = new Bundle();
					paramBundle.putString("message", message);
					if (!TextUtils.isEmpty(name))
						paramBundle.putString("name", name);
					if (!TextUtils.isEmpty(picture))
						paramBundle.putString("picture", picture);
					if (!TextUtils.isEmpty(link))
						paramBundle.putString("link", link);
					if (!TextUtils.isEmpty(caption))
						paramBundle.putString("caption", caption);
					if (!TextUtils.isEmpty(description))
						paramBundle.putString("description", description);

					// The Bundle will be made the Graph Request parameters.
					graphRequest.setParameters(paramBundle);
					graphRequest.executeAsync();
				}
				return;
			}
		});
	}


	/**
	 * Shares a decoded image through the SDK share dialog and reports the result through
	 * nativeFacebookPostImage. It returns with no native reply if a share is already pending, the
	 * file cannot be decoded, or no activity is available.
	 */
	public static void JfacebookPostUIImage(final String message, final String imgPath) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gPostUIFeedallback != null) {
					return;
				}
				final Bitmap img = BitmapFactory.decodeFile(imgPath);
				if (img == null) {
					return;
				}

				N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
				if(!common.checkActivity())
					return;

				SharePhoto photo = new SharePhoto.Builder()
						.setBitmap(img)
						.setCaption(message)
						.build();

				SharePhotoContent content = new SharePhotoContent.Builder()
						.addPhoto(photo)
						.build();

				ShareDialog shareDialog = new ShareDialog(common.getActivity());

				// Set just before the dialog is shown, so the guard at the top blocks re-entry and
				// onActivityResult can route the Share request code to this manager.
				gPostUIFeedallback = CallbackManager.Factory.create();
				shareDialog.registerCallback(gPostUIFeedallback,  new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result r) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeFacebookPostImage(true, "", 0);
									}
								}
						);
					}

					@Override
					public void onCancel() {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeFacebookPostImage(false, "", 0);
									}
								}
						);
					}

					@Override
					public void onError(FacebookException error) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										final String msg = error.getMessage() != null ? error.getMessage() : "";
										Log.e("naba",msg);
										// A null getMessage() is passed as an empty string.
										// This is unlike the feed variant below, which passes
										// toString() with a length of 0.
										nativeFacebookPostImage(false, msg, msg.length());
									}
								}
						);
					}
				});
				// AUTOMATIC lets the SDK choose how to present the dialog.
				shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
			}
		});
	}

	/**
	 * Shares a link through the share dialog. Only link, used as the content URL, and name, used
	 * as the quote, go into the content; the outcome goes to nativeFacebookPostFeed.
	 */
	public static void JfacebookPostUIFeed(final String name,
			final String picture, final String link, final String caption,
			final String description, final String message) {
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (gPostUIFeedallback != null) {
					return;
				}

				Log.d("naba", "JfacebookPostUIFeed");

				N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
				if(!common.checkActivity())
					return;

				// Uri.parse is given link directly, so the shared URL is exactly what the caller
				// passes.
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(link))
						.setQuote(name)
						.build();

				ShareDialog shareDialog = new ShareDialog(common.getActivity());

				gPostUIFeedallback = CallbackManager.Factory.create();
				shareDialog.registerCallback(gPostUIFeedallback,  new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result r) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeFacebookPostFeed(true, "", 0);
									}
								}
						);
					}

					@Override
					public void onCancel() {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeFacebookPostFeed(false, "", 0);
									}
								}
						);
					}

					@Override
					public void onError(FacebookException error) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										Log.e("naba",error.getMessage() != null ? error.getMessage() : "");
										nativeFacebookPostFeed(false, error.toString(), 0);
									}
								}
						);
					}
				});

				shareDialog.show(content,ShareDialog.Mode.AUTOMATIC);
			}
		});
	}

	// custom FacebookRequestDialog
	public static void JcustomFacebookRequestDialog(final String title,
			final String message, final String to, final String caption) {
		// Builds feed content with title as the link caption, message as the link description and
		// to as the target ID, and shows it in FEED mode. Every outcome carries an empty payload;
		// only onSuccess reports true.
		N2ZalvovanSCommon.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (gFacebookRequestDialog != null) {
					return;
				}

				N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
				if(!common.checkActivity())
					return;

				ShareFeedContent content = new ShareFeedContent.Builder()
						.setLinkCaption(title)
						.setLinkDescription(message)
						.setToId(to)
						.build();

				ShareDialog shareDialog = new ShareDialog(common.getActivity());

				gFacebookRequestDialog = CallbackManager.Factory.create();
				shareDialog.registerCallback(gFacebookRequestDialog,  new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeCustomFacebookRequestDialog(true, "", 0);
									}
								}
						);
					}

					@Override
					public void onCancel() {
						N2ZalvovanSCommon.getInstance().runOnRenderingThread(
								new Runnable() {
									@Override
									public void run() {
										nativeCustomFacebookRequestDialog(false, "", 0);
									}
								}
					);
				}

				@Override
				public void onError(FacebookException error) {
					N2ZalvovanSCommon.getInstance().runOnRenderingThread(
							new Runnable() {
								@Override
								public void run() {
									nativeCustomFacebookRequestDialog(false, "", 0);
								}
							}
					);
				}
				});

				// FEED mode is forced here, unlike the AUTOMATIC mode used by the other share
				// methods.
				shareDialog.show(content,ShareDialog.Mode.FEED);
			}
		});
	}

	/**
	 * Runs on the caller's thread, unlike the other J methods. It opens a Facebook app deep link
	 * and returns whether an activity was started. If the app package is not installed,
	 * getPackageInfo throws and the catch returns false; a failing startActivity does the same.
	 */
	public static boolean JOpenLink(String szHref, String szLinkid) {
		try {
			N2ZalvovanSCommon commom = N2ZalvovanSCommon.getInstance();
			if(!commom.checkActivity())
				return false;
			
			Uri uri = null;
			PackageInfo info = commom.getActivity().getPackageManager().getPackageInfo("com.facebook.katana",0);
			// Installed versionCode at or above 3002850 uses the facewebmodal form built from
			// szHref; any lower version uses the page form built from szLinkid.
			if(info.versionCode>=3002850)
			{
				String strAddr = "fb://facewebmodal/f?href="+szHref;
				uri = Uri.parse(strAddr);
			}
			else
			{
				String strAddr = "fb://page/" + szLinkid;
				uri = Uri.parse(strAddr);
			}
			if (uri != null)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				commom.getActivity().startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	/**
	 * Stores the two URLs as given; no validation.
	 */
	public static void JsetFacebookUrls(String appLink, String previewImage) {
		APP_LINK_URL = appLink;
		PREVIEW_IMAGE_URL = previewImage;
	}

	/**
	 * Calls reauthorizeDataAccess only when a token exists and its data access is no longer
	 * active. It sends no native reply and runs on the caller's thread.
	 */
	public static void JFaceBookReauthorizeDataAcess() {
		final AccessToken currentToken = AccessToken.getCurrentAccessToken();
		if (currentToken != null && !AccessToken.isDataAccessActive()) {
			N2ZalvovanSCommon common = N2ZalvovanSCommon.getInstance();
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.reauthorizeDataAccess(common.getActivity());
		}
	}

	/**
	 * Converts the /me reply into FacebookInfo JSON with keys facebookID, name and url.
	 */
	public static GraphRequest.GraphJSONObjectCallback mFacebookRequestMyProfileListener = new GraphRequest.GraphJSONObjectCallback(){
		@Override
		public void onCompleted(final JSONObject object, GraphResponse response) {
			// With a null object, a failure reply is sent on the rendering thread like the other
			// paths.
			if(object==null)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookMyInfo(false, "", 0);
						}
					}
				);
				return;
			}
			
			String url = "";

			FacebookInfo info = new FacebookInfo();
			
			boolean bSuccess = false;
			String strProfile = "";
			try{
				info.facebookID = object.optString("id");
				info.name = object.optString("name");
				info.url = "";
				
				// optString gives an empty string for a missing id or name, but this chain throws
				// if picture, data or url is absent. bSuccess is set only after it, so a missing
				// picture reports false with an empty payload.
				url = object.getJSONObject("picture").getJSONObject("data").getString("url");
				info.url = url;
				bSuccess = true;

				strProfile = new Gson().toJson(info);
			}
			catch(JSONException e){
				e.printStackTrace();
			}
			
			final boolean success = bSuccess; 
			final String value = strProfile;
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(
				new Runnable() {
					@Override
					public void run() {
						nativeFacebookMyInfo(success, value.toString(),value.toString().length());
					}
				}
			);
		}
	};

	/**
	 * A null array reports failure. An empty array reports success with JSON
	 * {"friends":[],"nonAppfriends":[]} and skips the player-ID lookup.
	 */
	public static GraphRequest.GraphJSONArrayCallback mFacebookRequestFriendsListener = new GraphRequest.GraphJSONArrayCallback(){
		@Override
		public void onCompleted(JSONArray objects, GraphResponse response) {
			// A null array (the request failed) is answered with a failure, as the profile request is.
			if(objects==null)
			{
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookFriendList(false, "", 0);
						}
					}
				);
				return;
			}
			
			FriendsInfo friendInfo = new FriendsInfo();
			if(objects.length()==0)
			{
				final String json = new Gson().toJson(friendInfo);
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookFriendList(true, json.toString(), json.toString().length());
						}
					}
				);
				
				return;
			}
			
			JSONObject object = null;
			for (int i = 0; i < objects.length(); i++) {
				try {
					// An entry whose picture URL is missing throws before add, so that friend is
					// left out while the loop continues with the rest.
					object = objects.optJSONObject(i);
					FriendInfo friend = new FriendInfo();
					friend.playerID = "";
					friend.facebookID = object.optString("id");
					friend.name = object.optString("name");
					friend.url = object.getJSONObject("picture").getJSONObject("data").getString("url");
					friendInfo.friends.add(friend);
				}
				catch(JSONException e){
					e.printStackTrace();
				}
			}

			// The native reply for non-empty lists is sent from requestFriendsPlayerID once
			// profiles come back.
			requestFriendsPlayerID(friendInfo);
		}
	};

	/**
	 * Listener for app invite dialogs.
	 */
	public static FacebookCallback<AppInviteDialog.Result> mFacebookInviteFriendsListener = new FacebookCallback<AppInviteDialog.Result>() {
		@Override
		public void onSuccess(AppInviteDialog.Result result) {
			Bundle data = result.getData();
			boolean bSuccess = false;
			if(data!=null)
			{
				// Success needs didComplete true and a completionGesture other than "cancel". For
				// example, didComplete=true with gesture "cancel" gives false, and a null bundle
				// gives false.
				boolean didComplete = data.getBoolean("didComplete", false);
				String completionGesture = data.getString("completionGesture", "");
				if(completionGesture.equalsIgnoreCase("cancel"))
					bSuccess = false;
				else
					bSuccess = didComplete;
			}

			if(bSuccess)
			{
				nativeFacebookInvite(true, "", 0);
			}
			else
			{
				nativeFacebookInvite(false, "", 0);
			}
			
			final boolean success = bSuccess;
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(success, "", 0);
						}
					}
			);
		}

		@Override
		public void onCancel() {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(false, "", 0);
						}
					}
			);
		}

		@Override
		public void onError(FacebookException e) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookInvite(false, "", 0);
						}
					}
			);
		}
	};

	/**
	 * Parses /me/apprequests into (request ID, sender ID) pairs. A null response or JSON body
	 * returns with no native reply.
	 */
	public static GraphRequest.Callback mFacebookRequestInvitersListener = new GraphRequest.Callback() {
		@Override
		public void onCompleted(GraphResponse response) {

			if(response==null)
				return;
			JSONObject object = response.getJSONObject();
			if(object==null)
				return;

			ArrayList<FacebookInviters> inviters = new ArrayList<FacebookInviters>();
			// One try wraps the whole loop, so a malformed entry stops parsing. For example, with
			// three entries where the second lacks "from", only the first is kept and then passed
			// on.
			try {

				JSONArray datas = object.getJSONArray("data");
				for (int i = 0; i < datas.length(); i++) {
					JSONObject data = datas.getJSONObject(i);
					String id = data.getString("id");
					JSONObject from = data.getJSONObject("from");
					String facebookID = from.getString("id");

					FacebookInviters inviter = new FacebookInviters();
					inviter.facebookID = facebookID;
					inviter.dataID = id;
					inviters.add(inviter);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Continues even when parsing stopped early, so a partial list is still resolved and
			// reported.
			requestInvitersPlayerID(inviters);
		}
	};

	/**
	 * Serializes the whole Result with Gson and reports it through nativeFacebookPostFeed with
	 * result.isSuccess() as the flag.
	 */
	public static Facebook.PostStatusUpdateListener mFacebookPostStatusUpdateListener = new Facebook.PostStatusUpdateListener() {
		@Override
		public void onPost(final Result result) {
			N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							String strResult = new Gson().toJson(result);
							nativeFacebookPostFeed(result.isSuccess(), strResult.toString(), strResult.toString().length());
						}
					}
			);
		}
	};
	
	/**
	 * Gson shapes for the JSON sent to native code. Subclasses inherit facebookID, and every field
	 * defaults to "" so it is never serialized as missing.
	 */
	static class FacebookID {
		public String facebookID = "";	
	}
	
	static class FacebookInfo extends FacebookID{
        public String name = "";
        public String url = "";	
	}
	
	static class FriendInfo extends FacebookInfo {
		public String playerID = "";
	}
	
	/**
	 * After requestFriendsPlayerID succeeds, friends holds entries matched to a player ID and
	 * nonAppfriends holds those with no match.
	 */
	static class FriendsInfo {
		public Vector<FriendInfo> friends = new Vector<FriendInfo>();
		public Vector<FriendInfo> nonAppfriends = new Vector<FriendInfo>();
	}
	
	/**
	 * dataID is the app request's own ID, the value JfacebookDeleteInviters expects back.
	 */
	static class FacebookInviters extends FacebookID{
		public String playerID = "";
		public String dataID = "";
	}

	/**
	 * Collects sender IDs and asks Facebook.requestProfiles for a map from Facebook ID to player
	 * ID. On success each matched inviter gets its playerID. On failure the list is still sent,
	 * with empty playerIDs and a false flag.
	 */
	private static void requestInvitersPlayerID(final ArrayList<FacebookInviters> inviters) {
		List<String> facebookIDList = new ArrayList<String>();
		for (int i=0; i<inviters.size(); i++) {
			FacebookInviters inviter = inviters.get(i);
			if (inviter == null)
				continue;
			facebookIDList.add(inviter.facebookID);
		}
		
		Facebook.requestProfiles(facebookIDList, new Facebook.RequestProfilesListener() {
			@Override
			public void onReceived(Result result, Map<String, String> profiles) {
				// Unmatched inviters stay in the list with playerID "", unlike friends, which are
				// moved to another list.
				if(result.isSuccess()) {
					for(int i=0; i<inviters.size(); i++) {
						FacebookInviters inviter = inviters.get(i);
						if (profiles.containsKey(inviter.facebookID)) {
							inviter.playerID = profiles.get(inviter.facebookID);
						}
					}
				}
				
				final String json = new Gson().toJson(inviters);
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
					new Runnable() {
						@Override
						public void run() {
							nativeFacebookInviters(result.isSuccess(), json.toString(), json.toString().length());
						}
					}
				);

			}
		});
	}

	/**
	 * Resolves player IDs for parsed friends, then sends the whole FriendsInfo as JSON through
	 * nativeFacebookFriendList with the lookup's success flag.
	 */
	private static void requestFriendsPlayerID(final FriendsInfo friendsInfo) {
		List<String> facebookIDList = new ArrayList<String>();
		for (int i=0; i<friendsInfo.friends.size(); i++) {
			FriendInfo friend = friendsInfo.friends.elementAt(i);
			if (friend == null)
				continue;
			facebookIDList.add(friend.facebookID);
		}
		
		Facebook.requestProfiles(facebookIDList, new Facebook.RequestProfilesListener() {
			@Override
			public void onReceived(Result result, Map<String, String> profiles) {
				if(result.isSuccess()) {
					int index = 0;
					// The index advances only when a friend is kept, because remove shifts later
					// entries down. For example, with [A,B,C] and only B matched: A moves out, B
					// stays at 0 so index becomes 1, then C moves out, giving friends [B] and
					// nonAppfriends [A,C].
					while(index < friendsInfo.friends.size()) {
						FriendInfo friend = friendsInfo.friends.elementAt(index);
						if (profiles.containsKey(friend.facebookID)) {
							friend.playerID = profiles.get(friend.facebookID);
							++index;
						} else {
							friendsInfo.nonAppfriends.add(friend);
							friendsInfo.friends.remove(index);
						}
					}
				}

				final String json = new Gson().toJson(friendsInfo);
				N2ZalvovanSCommon.getInstance().runOnRenderingThread(
						new Runnable() {
							@Override
							public void run() {
								nativeFacebookFriendList(result.isSuccess(), json.toString(), json.toString().length());
							}
						}
				);

			}
		});
	}

	/**
	 * A null input gives an empty list, and null entries are skipped, so the result never contains
	 * nulls.
	 */
	private static List<N2FacebookProfile> makeN2FacebookProfileList (List<Facebook.FacebookProfile> facebookProfileList) {
		List<N2FacebookProfile> n2FacebookProfileList = new ArrayList<N2FacebookProfile>();
		if (facebookProfileList == null)
		{
			return n2FacebookProfileList;
		}

		for (Facebook.FacebookProfile facebookProfile : facebookProfileList) {
			if (facebookProfile == null)
			{
				continue;
			}
			n2FacebookProfileList.add(new N2FacebookProfile(facebookProfile));
		}
		return n2FacebookProfileList;
	}

    /**
     * facebook요청 정보 처리 함수들............................................................................
     */
	public static native void nativeFacebookInvite(boolean isSuccess, String jsonResult, int JsonStringLength);
	/**
	 * These methods are implemented in native code. Each takes a success flag, a string payload
	 * and the payload's length, and the callers above post them through runOnRenderingThread.
	 */
	public static native void nativeFacebookInviters(boolean isSuccess, String jsonResult, int JsonStringLength);
	public static native void nativeFacebookDeleteInviters(boolean isSuccess, String jsonResult, int JsonStringLength);
	public static native void nativeCustomFacebookRequestDialog(boolean isSuccess, String jsonResult, int JsonStringLength);	
	
	public static native void nativeFacebookMyInfo(boolean isSuccess, String jsonResult, int JsonStringLength);
	public static native void nativeFacebookFriendList(boolean isSuccess, String jsonResult, int JsonStringLength);
	public static native void nativeFacebookPostImage(boolean isSuccess, String jsonResult, int JsonStringLength);
	public static native void nativeFacebookPostFeed(boolean isSuccess, String jsonResult, int JsonStringLength);
}
