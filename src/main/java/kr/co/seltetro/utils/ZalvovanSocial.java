/*
 * Connects native game code to the Zalvovan session for sign-in, profile and friend lookups,
 * Facebook and Google Plus linking, and in-game web views. Each call moves to the UI thread for
 * the SDK, and results for native code are posted back to the GL view thread. GetMyInfo is the
 * shared follow-up: a successful sign-in, link, unlink or option choice calls it, so native code
 * learns of every change through NativeMyInfo. A link attempt can instead return connect options,
 * which ConnectChannel stores in a static map for SelectConnectOption to read. The activity must
 * pass its results and lifecycle events through the On methods.
 */
package kr.co.seltetro.utils;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.zalvovan.Configuration;
import com.zalvovan.Facebook;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.UIView;
import com.zalvovan.uiview.Coupon;
import com.zalvovan.uiview.CustomerSupport;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.Notice;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the Zalvovan session for sign-in, channel linking and in-game web views. JSON results go
 * back to native code on the GL view thread.
 */
public class ZalvovanSocial extends Social {

	/**
	 * This is set once in the constructor from the session singleton, and every later call uses
	 * it.
	 */
	private Session mSession = null;
	/**
	 * Holds the connect options from the latest link attempt, keyed by each option's type value.
	 * It is static, so each new instance's constructor replaces it.
	 */
	private static HashMap<Integer, Session.ChannelConnectOption> mConnectOption;

	@SuppressLint("UseSparseArrays")
	ZalvovanSocial() {
		mConnectOption = new HashMap<Integer, Session.ChannelConnectOption>();
		// The session has to be created before getInstance can return it, so these two calls must
		// stay in this order.
		Session.createSession(Gateway.GetMainActivity());
		mSession = Session.getInstance();
	}
	
	@Override
	public void Login() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				mSession.signIn(new Session.SignInListener() {
					@Override
					public void onSignIn(Result result) {
						// A failed sign-in sends nothing to native code; only a success triggers
						// the profile fetch.
						if (result.isSuccess()) {
							GetMyInfo();
						}
					}
				});
			}
		});
	}

	@Override
	public void Logout() {
	}

	@Override
	public void Withdrawal() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// Withdrawal only resets the session and does not notify native code.
				mSession.resetSession();
			}
		});
	}
	
	/**
	 * These forwarding methods call the session on the caller's thread, with no UI thread hop.
	 */
	public void OnActivityResult(int requestCode, int resultCode, Intent data){
		mSession.onActivityResult(requestCode, resultCode, data);
	}
	
	public void OnResume() {
		mSession.onResume();
	}
	
	public void OnPause() {
		mSession.onPause();
	}
	
	public void OnStop() {
		mSession.onStop();
	}

	public void OnDestroy() {
		mSession.onDestroy();
	}
	
	/**
	 * This sets the zone for the social SDK only. The billing zone is set separately through
	 * ZalvovanIap.SetZone.
	 */
	public void SetZone(final String zone) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Configuration.setZone(zone);
			}
		});
	}

	@Override
	public void GetMyInfo() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Facebook.requestMyProfile(new Facebook.RequestMyProfileListener() {
					@Override
					public void onReceived(final Result result, final Facebook.FacebookProfile facebookProfile) {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonMyInfo = new JSONObject();
								try {
									jsonMyInfo.put("player", mSession.getPlayerID());
									
									jsonMyInfo.put("facebook", mSession.getChannelID("Facebook"));
									jsonMyInfo.put("googleplus", mSession.getChannelID("GooglePlus"));
									jsonMyInfo.put("token", mSession.getGameToken());
									
									// Player ID, channel IDs and token are added even when the
									// profile request fails. Only name and url depend on success.
									if (result.isSuccess()) {
										jsonMyInfo.put("name", facebookProfile.getName());
										jsonMyInfo.put("url", facebookProfile.getProfileThumbnailImageURL());
									}
								}
								catch (JSONException e) {
									e.printStackTrace();
								}

								// This is sent even if a put failed, so native code gets whatever
								// keys were set before the error.
								NativeMyInfo(jsonMyInfo.toString());
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void GetFriendsInfo() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				Facebook.requestFriends(new Facebook.RequestFriendsListener() {
					@Override
					public void onReceived(final Result result, final List<Facebook.FacebookProfile> profileList) {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								JSONObject jsonFriendsInfo = new JSONObject();
								try {
									JSONArray friends = new JSONArray();
									// On failure the array stays empty, so native code receives
									// {"friends": []} rather than an error.
									if (result.isSuccess()) {
										for (Facebook.FacebookProfile profile : profileList) {
											JSONObject friend = new JSONObject();
											friend.put("pid", profile.getPlayerID());
											friend.put("name", profile.getName());
											
											friend.put("url", profile.getProfileThumbnailImageURL());
											friends.put(friend);
										}
									}
									jsonFriendsInfo.put("friends", friends);
								}
								catch (JSONException e) {
									e.printStackTrace();
								}
								NativeFriendInfo(jsonFriendsInfo.toString());
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Links the current account to a channel. Success refreshes the profile, while two specific
	 * SDK error codes store the offered options and ask native code to choose one through
	 * SelectConnectOption. Any other failure ends with no native callback.
	 */
	public void ConnectChannel(final int type) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// channel type 1: Facebook, 5: Google Plus; others are ignored
				String channel;
				switch (type) {
				case 1:
					channel = "Facebook";
					break;
				case 5:
					channel = "GooglePlus";
					break;
				default:
					return;
				}
				mSession.connectToChannel(channel, new Session.ConnectToChannelListener() {
					@Override
					public void onConnect(Result result, List<Session.ChannelConnectOption> channelConnectOptionList) {
						final List<Session.ChannelConnectOption> tempList = channelConnectOptionList;
						final int errorCode = result.getCode();
						if (result.isSuccess()) {
							GetMyInfo();
						}
						//이 계정은 연동되어 있는 상황
						else if (errorCode == 327682) {
							Gateway.GLViewThread(new Runnable() {
								@Override
								public void run() {
									// The options are stored on the GL view thread before native
									// code is notified, so a SelectConnectOption made in response
									// can find them.
									mConnectOption.clear();
									for (Session.ChannelConnectOption channelConnectOption : tempList) {
										// The key is the option type's int value, which native
										// code passes back to SelectConnectOption. If two options
										// share a type, the last one is kept.
										mConnectOption.put(channelConnectOption.getType().getValue(), channelConnectOption);
									}
									NativeUsedChannelOption();
								}
							});
						}
						//이 계정은 연동되어 있지 않은 상황
						else if (errorCode == 327683) {
							Gateway.GLViewThread(new Runnable() {
								@Override
								public void run() {
									// This fills the map in the same way as the branch above; only
									// the native callback tells the two cases apart.
									mConnectOption.clear();
									for (Session.ChannelConnectOption channelConnectOption : tempList) {
										mConnectOption.put(channelConnectOption.getType().getValue(), channelConnectOption);
									}
									NativeNewChannelOption();
								}
							});
						}
					}
				});
			}
		});
	}
	
	/**
	 * Unlinks a channel using the same type numbers as ConnectChannel, and only a success
	 * refreshes the profile.
	 */
	public void DisconnectChannel(final int type) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// channel type 1: Facebook, 5: Google Plus; others are ignored
				String channel;
				switch (type) {
				case 1:
					channel = "Facebook";
					break;
				case 5:
					channel = "GooglePlus";
					break;
				default:
					return;
				}
				mSession.disconnectFromChannel(channel, new Session.DisconnectFromChannelListener() {
					@Override
					public void onDisconnect(Result result) {
						if (result.isSuccess()) {
							GetMyInfo();
						}
					}
				});
			}
		});
	}
	
	public void SelectConnectOption(final int type) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// Looks up the option native code chose by its type value. A type that the last
				// ConnectChannel did not store hands null to the SDK.
				mSession.selectChannelConnectOption(mConnectOption.get(type), new Session.SelectChannelConnectOptionListener() {
					@Override
					public void onSelect(Result result) {
						if (result.isSuccess()) {
							GetMyInfo();
						}
					}
				});
				// The map is cleared right after the request is issued, not in the callback, so
				// each stored option set serves a single selection.
				mConnectOption.clear();
			}
		});
	}
	
	public void ShowNoticeView(final int type) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// The view ID combines Notice.INTRO with type, whereas ShowPromotionView passes
				// type as it is.
				UIView.show(Notice.INTRO + type, new UIView.UIViewListener() {
					@Override
					public void onOpened() {
					}

					@Override
					public void onClosed() {
					}

					@Override
					public void onFailed() {
					}

					// Open, close and failure events are ignored. A reward reaches native code as
					// NativeReceiveReward on the GL view thread.
					@Override
					public void onRewarded() {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								NativeReceiveReward();
							}
						});
					}
				});
			}
		});
	}
	
	public void ShowPromotionView(final int type) {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// type is used unchanged as the view ID.
				UIView.show(type, new UIView.UIViewListener() {
					@Override
					public void onOpened() {
					}

					@Override
					public void onClosed() {
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onRewarded() {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								NativeReceiveReward();
							}
						});
					}
				});
			}
		});
	}
	
	public void ShowCouponView() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// This uses the same reward-only listener as the notice view, so redeeming a
				// coupon leads to NativeReceiveReward.
				UIView.show(Coupon.COUPON, new UIView.UIViewListener() {
					@Override
					public void onOpened() {
					}

					@Override
					public void onClosed() {
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onRewarded() {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								NativeReceiveReward();
							}
						});
					}
				});
			}
		});
	}
	
	public void ShowCustomerSupportView() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// The support view uses the same listener, so any reward it reports also reaches
				// NativeReceiveReward.
				UIView.show(CustomerSupport.HOME, new UIView.UIViewListener() {
					@Override
					public void onOpened() {
					}

					@Override
					public void onClosed() {
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onRewarded() {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								NativeReceiveReward();
							}
						});
					}
				});
			}
		});
	}
	
	public void ShowGameReviewView() {
		Gateway.UiThread(new Runnable() {
			@Override
			public void run() {
				// The review view also passes only its reward event back to native code.
				UIView.show(GameReview.GAME_REVIEW, new UIView.UIViewListener() {
					@Override
					public void onOpened() {
					}

					@Override
					public void onClosed() {
					}

					@Override
					public void onFailed() {
					}

					@Override
					public void onRewarded() {
						Gateway.GLViewThread(new Runnable() {
							@Override
							public void run() {
								NativeReceiveReward();
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * The first two callbacks ask native code to choose among the stored connect options, and
	 * NativeReceiveReward follows any rewarded web view.
	 */
	public static native void NativeUsedChannelOption();
	public static native void NativeNewChannelOption();
	public static native void NativeChannelModifiedOption();
	public static native void NativeReceiveReward();
}
