/*
 * Shows a game notice web dialog from one lazily created instance, driven by the show API, deep
 * links and session lifecycle callbacks. Session callbacks cache a server notice count and keep a
 * per-player skip counter that the intro location checks before showing. Before opening,
 * requestLastSequence asks the notification kit over Transfer for unread service data keys. The
 * reply arrives in onReceived, or if sending fails the dialog opens at once; either way the
 * two-argument showNotice builds the list URL with those keys and opens the dialog on the main
 * thread. On dismiss the keys are reported as read and the saved orientation is restored, while
 * isCalledNotice guards against overlapping show calls.
 */
package com.zalvovan.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.UIView.UIViewListener;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.core.SessionStatus;
import com.zalvovan.network.HttpAsyncTask.HttpAsyncTaskListener;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.plugin.IUIView;
import com.zalvovan.plugin.Transfer;
import com.zalvovan.plugin.Transfer.TransferMessage;
import com.zalvovan.uiview.notice.NoticeDataManager;
import com.zalvovan.uiview.notice.NoticeDeepLinkManager;
import com.zalvovan.uiview.notice.NoticeDialog;
import com.zalvovan.uiview.notice.NoticeLog;
import com.zalvovan.uiview.notice.NoticeNetwork;
import com.zalvovan.util.CookieHelper;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 공지 노출
 */
public class Notice implements IUIView, ITransfer, IDeepLink {
	/**
	 * Compared with the version stored by NoticeDataManager in isNewVersion, so the new-version
	 * log is sent once each time this value changes.
	 */
	public static final String VERSION = "1.4.0.4100.9";

	/**
	 * Used as KIT_NAME: the sender and serviceCode of outgoing Transfer messages, and the receiver
	 * name that incoming messages must match, ignoring case.
	 */
	public static final String NOTIFICATION_NAME = "notice";

	private static String TAG = Notice.class.getCanonicalName();
	/**
	 * The dialog currently or last shown; replaced on each open in the two-argument showNotice and
	 * kept after dismissal, so close and onDestroy act on whatever instance is held.
	 */
	private NoticeDialog noticeDialog;
	/**
	 * Base offsets added to the caller's value in setLocation.
	 */
	private static final int LOC_NOTICE_INTRO = 0;
	private static final int LOC_NOTICE_INGAME = 1;
	/**
	 * Set while a show request is in progress so a second direct show call is rejected; volatile
	 * so writes made inside callbacks are seen by later calls on any thread.
	 */
	private volatile boolean isCalledNotice = false;
	/**
	 * Static orientation captured in onCreatedSession; applied when rotation is disabled and
	 * restored when the dialog is dismissed.
	 */
	private static int savedOrientation;
	/**
	 * Location values computed by setLocation; both stay 0 until it runs, so location 0 then takes
	 * the intro branch.
	 */
	public static int INTRO;
	public static int INGAME;
	/**
	 * True only after a notice count reply parsed successfully; reset by onInitializedSession and
	 * on channel connect or disconnect.
	 */
	boolean isInit = false;
	private String KIT_NAME = NOTIFICATION_NAME;
	/**
	 * Cached count reply: totalCount is the number of notices and rtnCode the server code, with
	 * -99 meaning missing or not fetched yet. The show paths accept only 0 and -1 as success.
	 */
	int totalCount, rtnCode;
	/**
	 * savedListener is the wrapper listener of the current show call, notified by the /callback
	 * deep link; savedUiViewListener, with savedNoticeViewConfiguration, holds the arguments of a
	 * pending open while the Transfer reply is awaited.
	 */
	private UIView.UIViewListener savedListener, savedUiViewListener;
	/**
	 * configuration is the shared setting from setViewConfiguration; show and showDeepLink build a
	 * default one when they find it null.
	 */
	private NoticeViewConfiguration configuration, savedNoticeViewConfiguration;
	/**
	 * Callback query value of the last /show deep link, returned by getCallback and cleared when
	 * the notice closes.
	 */
	private String callbackKit;
	/**
	 * Unread keys from the notification kit; appended to the list URL as newSeqs, sent back as
	 * read on dismiss, and cleared when the read reply succeeds.
	 */
	private ArrayList<String> serviceDataKeyList;

	/**
	 * 생성자
	 */
	private Notice() {
		// Private so the only instance is the one held by NoticeHolder.
		Log.i(TAG, "[Plug-in Version] Notice : " + VERSION);
	}

	/**
	 * 사용하는 위치값 설정
	 * @param loc_intro 메인화면 사용하는 위치값
	 * @param loc_ingame 인게임 사용하는 위치값
	 */
	@Override
	public void setLocation(int loc_intro, int loc_ingame) {
		// Both values are offsets of loc_intro; for example loc_intro 100 gives INTRO 100 and
		// INGAME 101.
		INTRO = LOC_NOTICE_INTRO + loc_intro;
		INGAME = LOC_NOTICE_INGAME + loc_intro;

		com.zalvovan.Log.i(TAG, "Notice Intro: " + INTRO);
		com.zalvovan.Log.i(TAG, "Notice InGame: " + INGAME);
	}

	/**
	 * 공지 UI 노출
	 * @param location 노출할 위치값
	 * @param listener 노출 결과 리스너
	 */
	public void show(int location, UIViewListener listener) {
		// Builds a default configuration on first use so the show flow is never handed null from
		// here.
		if(configuration == null) {
			configuration = new NoticeViewConfiguration.Builder().build();
		}

		// false marks a direct call, so the duplicate-call guard applies instead of the
		// session-initialized check.
		showNotice(location, configuration, listener, false);
	}

	/**
	 * 공지 UI 설정을 변경 합니다.
	 * @param configuration 변경할 설정
	 */
	public static void setViewConfiguration(NoticeViewConfiguration configuration) {
		String parameter = "Parameters\n"
				+ "configuration : " + configuration;

		com.zalvovan.Log.APICalled("void Notice.setViewConfiguration()", parameter);
		com.zalvovan.Log.d(TAG, parameter);

		// Writes through the singleton; it takes effect on the next show or deep link, not on a
		// dialog already open.
		getInstance().configuration = configuration;
	}

	/**
	 * 현재 공지 UI를 닫습니다.
	 */
	@Override
	public void close() {
		// Closes only a dialog that is on screen, unlike onDestroy, which closes any existing
		// dialog.
		if(noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.close();
		}
	}

	/**
	 * 공지 UI에 따른 종료시 호출
	 */
	@Override
	public void onDestroy() {
		if(noticeDialog != null) {
			noticeDialog.close();
		}
	}

	/**
	 * 화면 구성 변경을 공지 UI에 전달
	 * @param newConfig 변경된 화면 구성
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Forwarded only while the dialog is visible.
		if(noticeDialog != null && noticeDialog.isShowing()) {
			noticeDialog.onConfigurationChanged();
		}
	}

	/**
	 * 세션 생성이 호출 되었을때
	 */
	@Override
	public void onCreatedSession() {
		// isNewVersion also stores the current version, so this log is sent only on the first
		// session creation after the value changes.
		if (isNewVersion(ActivityManager.getInstance().getApplicationContext())) {
			NoticeLog.sendNewVersion("Notice", VERSION, ConfigurationImpl.getInstance().getGameCode());
		}
		// Captured here because opening the dialog may switch to sensor orientation; this is the
		// value restored afterwards. It needs an activity to be present at this point.
		savedOrientation = ActivityManager.getInstance().getActivity().getRequestedOrientation();
	}

	/**
	 * 세션 초기화가 호출되었을때
	 */
	@Override
	public void onInitializedSession() {
		// Clears the cached count so the show paths fetch it again until a new reply arrives.
		isInit = false;
		totalCount = 0;
		rtnCode = -99;
	}

	/**
	 * 세션 로그인이 호출되었을때 공지 데이터를 미리 확인
	 */
	@Override
	public void onSignedSession() {
		Context context = ActivityManager.getInstance().getApplicationContext();
		// Counts sign-ins per player: each login adds one, and intro shows are skipped while the
		// stored count is at or below the limit.
		long skipCount = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());
		NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), skipCount + 1);
		// Prefetches the count so an intro show can decide without waiting; on failure or bad JSON
		// isInit stays unchanged and the show path requests the count itself.
		requestNoticeCount(new HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String message) {
				if (result.isSuccess()) {
					try {
						JSONObject jsonObject = new JSONObject(message);
						totalCount = jsonObject.optInt("totalCount");
						rtnCode = jsonObject.optInt("rtnCode", -99);
						isInit = true;
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					return;
				}
			}
		});
	}

	/**
	 * 세션 계정 갱신이 호출 되었을때
	 * @param reason 세션 갱신 사유 (SessionImpl.UPDATE_*)
	 */
	@Override
	public void onUpdatedSession(int reason) {
		// For reasons 3 and 4 the skip counter is forced past the limit. For reasons 1 and 2 the
		// cached notice count is fetched again instead.
		if(reason == SessionImpl.UPDATE_COPIED_PLAYER || reason == SessionImpl.UPDATE_LOADED_CHANNEL_PLAYER) {
			// The limit comes from the session URL entry "skipCount" and defaults to 3; an
			// unparsable value keeps 3 and a negative one is reset to 3.
			String skipCount = SessionImpl.getInstance().getUrl("skipCount");
			int limitCount = 3;

			if(!TextUtils.isEmpty(skipCount)) {
				try {
					limitCount = Integer.parseInt(skipCount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if(limitCount < 0) limitCount = 3;
			}

			Context context = ActivityManager.getInstance().getApplicationContext();
			long count = NoticeDataManager.getSkipCount(context, SessionImpl.getInstance().getPlayerID());

			// Pushes the counter past the limit so the next intro show is not skipped: with limit
			// 3, a stored 1 becomes 4 and a stored 5 becomes 6.
			if(count <= limitCount) {
				count = limitCount + 1;
			} else {
 				count += 1;
			}

			NoticeDataManager.setSkipCount(context, SessionImpl.getInstance().getPlayerID(), count);
		} else if(reason == SessionImpl.UPDATE_CONNECTED_CHANNEL || reason == SessionImpl.UPDATE_DISCONNECTED_CHANNEL){
			// Marks the cache stale before refetching, so a show that arrives before the reply
			// requests the count itself.
			isInit = false;
			requestNoticeCount(new HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String message) {
					if (result.isSuccess()) {
						try {
							JSONObject jsonObject = new JSONObject(message);
							totalCount = jsonObject.optInt("totalCount");
							rtnCode = jsonObject.optInt("rtnCode", -99);
							isInit = true;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						return;
					}
				}
			});
		}
	}

	/**
	 * 딥링크 처리
	 * @param uri 전달된 딥링크
	 */
	@Override
	public void onDeepLink(Uri uri) {
		com.zalvovan.Log.d(TAG, "onDeepLink: " + uri);
		// /close : 공지를 닫음
		// /callback : 저장된 리스너에 닫힘을 알림
		// /show?location=&callback=&close= : 공지 노출

		final Activity activity = ActivityManager.getInstance().getActivity();
		// Deep links can arrive without a current activity; nothing can be shown then.
		if (activity == null) {
			com.zalvovan.Log.w(TAG, "activity is null");
			return;
		}

		// Each error below shows a localized unexpected-error alert with a bracketed numeric code
		// appended and only a confirm button.
		if (uri == null) {
			com.zalvovan.Log.w(TAG, "onDeepLink: uri is null");
			String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
			String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
			android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
			model.setMessage(noticeUnknownErrorStr + " [-5310100]");
			model.setNegativeButton(closeStr, null);
			model.create().show();
			return;
		}

		String path = uri.getPath();
		if (TextUtils.isEmpty(path)) {
			com.zalvovan.Log.w(TAG, "path is null or empty.");
			String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
			String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
			android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
			model.setMessage(noticeUnknownErrorStr + " [-5310101]");
			model.setNegativeButton(closeStr, null);
			model.create().show();
			return;
		}

		// Matches the exact path string; any other path, including one with a trailing slash,
		// falls to the default error.
		switch (path) {
			// 공지를 닫음
			case "/close": {
				if (noticeDialog != null) {
					// dismiss runs the dismiss listener set in the two-argument showNotice, which
					// reports the read keys and restores orientation.
					noticeDialog.dismiss();
				}

				isCalledNotice = false;
				callbackKit = null;
				break;
			}
			// 저장된 리스너에 닫힘을 알림
			case "/callback": {
				// Notifies the listener of the show call in progress; does nothing once that call
				// has closed, because the wrapper clears savedListener.
				if (savedListener != null) {
					savedListener.onClosed();
				}
				break;
			}
			// 공지 노출
			case "/show": {
				String locationStr = uri.getQueryParameter("location");
				final String callback = uri.getQueryParameter("callback");
				final String close = uri.getQueryParameter("close");
				com.zalvovan.Log.d(TAG, "/show location: " + locationStr + ", callback: " + callback + ", close: " + close);
				try {
					// A missing or non-numeric location throws NumberFormatException, handled
					// below with the same code as an unknown location.
					int location = Integer.parseInt(locationStr);
					if (location == INTRO || location == INGAME) {
						if (location == INTRO) {
							// Intro uses the same count check as the show API but not the skip
							// counter or the daily check; in-game opens directly.
							if(isInit){
								if (rtnCode == 0 || -1 == rtnCode) {
									if (totalCount == 0) {
										// 공지 데이터가 하나도 없으면 에러 메시지 출력
										com.zalvovan.Log.w(TAG, "notice count is 0");
										String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
										String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
										android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
										model.setMessage(noticeUnknownErrorStr + " [-5311103]");
										model.setNegativeButton(closeStr, null);
										model.create().show();
										break;
									}else {
										// Set before opening so getCallback reports the value
										// while the notice is visible.
										callbackKit = callback;
										showDeepLink(close,callback);
									}
								}else{
									com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
									String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
									String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
									android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
									model.setMessage(noticeUnknownErrorStr + " [-5311103]");
									model.setNegativeButton(closeStr, null);
									model.create().show();
									break;
								}
							} else {
								// 공지 카운트를 아직 받지 못했으면 요청
								requestNoticeCount(new HttpAsyncTaskListener() {
									@Override
									public void onReceive(Result result, String message) {
										if (result.isSuccess()) {
											try {
												JSONObject jsonObject = new JSONObject(message);
												// Same decision as the cached branch above, made on
												// the fetched values; they are not stored into the
												// cache fields.
												int count = jsonObject.optInt("totalCount");
												int code = jsonObject.optInt("rtnCode", -99);
												if (code == 0 || -1 == code)	{
													if (count == 0) {
														// 공지 데이터가 하나도 없으면 에러 메시지 출력
														com.zalvovan.Log.w(TAG, "notice count is 0");
														String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
														String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
														android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
														model.setMessage(noticeUnknownErrorStr + " [-5311103]");
														model.setNegativeButton(closeStr, null);
														model.create().show();
													}else {
														callbackKit = callback;
														showDeepLink(close, callback);
													}}else{
													com.zalvovan.Log.w(TAG, "rtnCode is invalid.");
													String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
													String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
													android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
													model.setMessage(noticeUnknownErrorStr + " [-5311103]");
													model.setNegativeButton(closeStr, null);
													model.create().show();
												}
											} catch (JSONException e) {
												// 공지 json파싱이 깨졌을 때
												com.zalvovan.Log.w(TAG, "Json parsing fail");
												String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
												String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
												android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
												model.setMessage(noticeUnknownErrorStr + " [-5311004]");
												model.setNegativeButton(closeStr, null);
												model.create().show();
											}
										} else {
											// 공지 카운트 요청 실패시
											com.zalvovan.Log.w(TAG, "Fail to get notice data.");
											String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
											String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
											android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
											model.setMessage(noticeUnknownErrorStr + " [-5311102]");
											model.setNegativeButton(closeStr, null);
											model.create().show();
										}
									}
								});
							}
						} else {
							// The in-game location opens without any count check.
							callbackKit = callback;
							showDeepLink(close, callback);
						}
					} else {
						com.zalvovan.Log.w(TAG, "not defined location.");
						String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
						String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
						android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
						model.setMessage(noticeUnknownErrorStr + " [-5311101]");
						model.setNegativeButton(closeStr, null);
						model.create().show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					com.zalvovan.Log.w(TAG, "wrong location.");
					String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
					String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
					android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
					model.setMessage(noticeUnknownErrorStr + " [-5311101]");
					model.setNegativeButton(closeStr, null);
					model.create().show();
				}
				break;
			}
			default:
				com.zalvovan.Log.w(TAG, "undefined path.");
				String noticeUnknownErrorStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_unexpected_error"));
				String closeStr = activity.getString(Utils.getStringId(activity.getApplicationContext(), "nm_notice_confirm"));
				android.app.AlertDialog.Builder model = new android.app.AlertDialog.Builder(activity);
				model.setMessage(noticeUnknownErrorStr + " [-5310102]");
				model.setNegativeButton(closeStr, null);
				model.create().show();
				break;
		}
	}

	public void showDeepLink(final String close, final String callback){
		// The close deep link fires before the notice is requested, whether or not the notice then
		// opens.
		if (!TextUtils.isEmpty(close)) {
			com.zalvovan.Log.d(TAG, "start close deeplink.");
			NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCloseUri(close));
		}
		if (configuration == null) {
			configuration = new NoticeViewConfiguration.Builder().build();
		}
		// Goes through the Transfer key lookup like the show API, but neither checks nor sets
		// isCalledNotice.
		requestLastSequence(configuration, new UIViewListener() {
			@Override
			public void onOpened() {
				com.zalvovan.Log.d(TAG, "onDeepLink Notice Opened");
			}

			@Override
			public void onClosed() {
				com.zalvovan.Log.d(TAG, "onDeepLink Notice Closed");
				// The callback deep link fires only on close, carrying the callback value from the
				// /show query.
				if (!TextUtils.isEmpty(callback)) {
					com.zalvovan.Log.d(TAG, "start callback deeplink.");
					NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getCallbackUri(callback));
				}
				isCalledNotice = false;
				callbackKit = null;
			}

			@Override
			public void onFailed() {
				com.zalvovan.Log.d(TAG, "onDeepLink Notice Failed");
			}

			@Override
			public void onRewarded() {
				com.zalvovan.Log.d(TAG, "onDeepLink Notice Rewarded");
				// Reward events are forwarded as a deep link, not to an API listener.
				NoticeDeepLinkManager.startDeepLink(NoticeDeepLinkManager.getRewardedUri());
			}
		});
	}

	/**
	 * Value set by the most recent /show deep link; null when no deep-link notice is active.
	 */
	public String getCallback(){
		return callbackKit;
	}

	/**
	 * Lets other code set or release the duplicate-call guard directly.
	 */
	public void setIsCalledNotice(boolean bool){
		isCalledNotice = bool;
	}
	/**
	 * 버전 비교
	 */
	boolean isNewVersion(Context context) {
		// Returns true on the first call after VERSION differs from the stored value and stores
		// it, so later calls return false.
		String version = NoticeDataManager.getVersion(context);
		if (!version.equals(VERSION)) {
			NoticeDataManager.setVersion(context, VERSION);
			return true;
		}
		return false;
	}

	/**
	 * isSessionInit is true only for the retry queued while the session initializes; it replaces
	 * the duplicate-call check with a session-status check.
	 */
	private void showNotice(final int noticeLocation, final NoticeViewConfiguration configuration, final UIViewListener uiViewListener, boolean isSessionInit) {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		SessionStatus status = sessionImpl.getStatus();
		final Activity mActivity = ActivityManager.getInstance().getActivity();

		// The wrapper resets shared state on close before forwarding, so the next show call passes
		// the guard; other events are forwarded unchanged.
		final UIViewListener listener = new UIViewListener() {
			@Override
			public void onOpened() {
				if (uiViewListener != null) {
					uiViewListener.onOpened();
				}
			}

			@Override
			public void onClosed() {
				savedListener = null;
				callbackKit = null;

				isCalledNotice = false;
				if (uiViewListener != null) {
					uiViewListener.onClosed();
				}
			}

			@Override
			public void onFailed() {
				if (uiViewListener != null) {
					uiViewListener.onFailed();
				}
			}

			@Override
			public void onRewarded() {
				if (uiViewListener != null) {
					uiViewListener.onRewarded();
				}
			}
		};
		// A queued retry fails if, when it runs, the session still has not reached INITIALIZED.
		if (isSessionInit && status.compare(SessionStatus.INITIALIZED) < 0) {
			com.zalvovan.Log.e(TAG, "Fail to get zalvovanS constants");
			mActivity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (uiViewListener != null) {
						uiViewListener.onFailed();
					}
				}
			});
			isCalledNotice = false;
			return;
		}

		// Rejects a second direct call while one is in progress.
		if (!isSessionInit && isCalledNotice) {
			com.zalvovan.Log.e(TAG, "Already API called : " + "showNotice");
			mActivity.runOnUiThread(new Runnable() {
				@Override public void run() {
					if (uiViewListener != null) {
						uiViewListener.onFailed();
					}
				}
			});
			isCalledNotice = false;
			return;
		}

		// Set before the queueing below, which is why the retry must pass isSessionInit as true to
		// get past the guard.
		isCalledNotice = true;

		// NONE starts initialization and queues a retry; INITIALIZING only queues, since
		// initialization is already running.
		if (SessionStatus.NONE == status) {
			com.zalvovan.Log.d(TAG, "session not initialized. waiting...");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showNotice(noticeLocation, configuration, uiViewListener, true);
				}
			};
			sessionImpl.getQueue().add(runnable);
			sessionImpl.initialize();
			return;
		} else if (SessionStatus.INITIALIZING == status) {
			com.zalvovan.Log.d(TAG, "session initialing.. waiting...");
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					showNotice(noticeLocation, configuration, uiViewListener, true);
				}
			};
			sessionImpl.getQueue().add(runnable);
			return;
		}

		// Only the intro location applies the skip, daily and count checks; any other location
		// opens directly.
		if (noticeLocation == INTRO) {
			String skipCount = SessionImpl.getInstance().getUrl("skipCount");
			int limitCount = 3;

			if(!TextUtils.isEmpty(skipCount)) {
				try {
					limitCount = Integer.parseInt(skipCount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				if(limitCount < 0) limitCount = 3;
			}

			long count = NoticeDataManager.getSkipCount(ActivityManager.getInstance().getApplicationContext(), SessionImpl.getInstance().getPlayerID());
			// Skipping reports onClosed, not onFailed. With limit 3, stored counts up to 3 are
			// skipped and 4 or more continue.
			if (count <= limitCount) {
				com.zalvovan.Log.i(TAG, "skipped Notice. (" + count + ")");
				if (uiViewListener != null) {
					uiViewListener.onClosed();
				}
				isCalledNotice = false;
				return;
			}

			final String noticeUrl = sessionImpl.getUrl("noticeUrl");
			// Last date the user hid notices for this notice URL, compared as yyyyMMdd with today
			// in the device's default locale and time zone.
			String lastTime = NoticeDataManager.loadTransactions(mActivity.getApplicationContext(), noticeUrl);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
			String curTime = sdf.format(new Date());

			// Same date means hidden for today, so the call closes without showing.
			if (lastTime.equals(curTime)) {
				com.zalvovan.Log.i(TAG, "Not Show Today");
				if (uiViewListener != null) {
					uiViewListener.onClosed();
				}
				isCalledNotice = false;
				return;
			}

			// Uses the cached count when available, otherwise fetches it; zero notices closes
			// quietly and an rtnCode other than 0 or -1 fails.
			if(isInit){
				if (rtnCode == 0 || -1 == rtnCode)	{
					if (totalCount == 0) {
						if (uiViewListener != null) {
							uiViewListener.onClosed();
						}
						isCalledNotice = false;
					}else {
						// Stored for the /callback deep link before the open request is made.
						savedListener = listener;
						requestLastSequence(configuration, listener);
					}
				}else{
					if (uiViewListener != null) {
						uiViewListener.onFailed();
					}
					isCalledNotice = false;
					return;
				}
			} else {
				// Fetched values serve only this call and are not cached.
				requestNoticeCount(new HttpAsyncTaskListener() {
					@Override
					public void onReceive(Result result, String message) {
						if (result.isSuccess()) {
							try {
								JSONObject jsonObject = new JSONObject(message);
								int count = jsonObject.optInt("totalCount");
								int code = jsonObject.optInt("rtnCode", -99);
								if (code == 0 || -1 == code)	{
									if (count == 0) {
										if (uiViewListener != null) {
											uiViewListener.onClosed();
										}
										isCalledNotice = false;
									}else {
										savedListener = listener;
										requestLastSequence(configuration, listener);
									}}else{
									if (uiViewListener != null) {
										uiViewListener.onFailed();
									}
									isCalledNotice = false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								if (uiViewListener != null) {
									uiViewListener.onFailed();
								}
								isCalledNotice = false;
							}
						} else {
							com.zalvovan.Log.w(TAG, "Fail to get notice count : " + result.getMessage());
							if (uiViewListener != null) {
								uiViewListener.onFailed();
							}
							isCalledNotice = false;
						}
					}
				});
			}
		} else {
			savedListener = listener;
			requestLastSequence(configuration, listener);
		}
	}

	/**
	 * noticeUrl에 newSeqs 파라미터 붙이는 메서드
	 *
	 * @param noticeUrl
	 * @return ex) "http://203.0.113.10/{gameCode}/list?newSeqs=1,2"
	 */
	private String setNewSequences(String noticeUrl) {
		// Returns the URL unchanged when it is empty, has no host, or there are no keys.
		if (TextUtils.isEmpty(noticeUrl)) {
			return noticeUrl;
		}

		Uri uri = Uri.parse(noticeUrl);
		String host = uri.getHost();
		if (TextUtils.isEmpty(host)) {
			return noticeUrl;
		}

		if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
			return noticeUrl;
		}

		// Joins keys with commas after "?newSeqs="; for example keys ["1","2"] give
		// "...?newSeqs=1,2", and a leading empty key is dropped without a comma.
		boolean containKey = false;
		StringBuilder builder = new StringBuilder();
		builder.append(noticeUrl);
		builder.append("?newSeqs=");
		for (String serviceDataKey : serviceDataKeyList) {
			if (containKey) {
				builder.append(",");
			}

			if (!TextUtils.isEmpty(serviceDataKey)) {
				builder.append(serviceDataKey);
				containKey = true;
			}
		}

		return builder.toString();
	}

	/**
	 * 공지 다이얼로그를 메인 스레드에서 노출
	 * @param noticeViewConfiguration 공지 설정
	 * @param uiViewListener 공지 결과
	 */
	private void showNotice(final NoticeViewConfiguration noticeViewConfiguration, final UIViewListener uiViewListener) {
		final SessionImpl sessionImpl = SessionImpl.getInstance();
		final Activity activity = ActivityManager.getInstance().getActivity();

		// The URL becomes noticeUrl + "/" + game code + "/list" before the unread keys are added.
		String noticeUrl = sessionImpl.getUrl("noticeUrl");
		noticeUrl = noticeUrl + "/" + com.zalvovan.Configuration.getGameCode() + "/list";

		noticeUrl = setNewSequences(noticeUrl);
		final String url = noticeUrl;

		com.zalvovan.Log.v(TAG, "url :" + url);

		// Posted to the main looper so dialog creation and orientation changes run on the UI
		// thread, whichever thread reached this method.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				final int theme = com.zalvovan.Configuration.UIVIEW_DEFAULT_THEME;
				final String gameInfoUrl = sessionImpl.getUrl("gameInfoUrl");

				// With rotation enabled the activity follows the sensor; otherwise the orientation
				// saved at session creation is forced.
				if(noticeViewConfiguration.isUseRotation()) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				} else {
					activity.setRequestedOrientation(savedOrientation);
				}

				noticeDialog = new NoticeDialog(activity, theme, url, gameInfoUrl, noticeViewConfiguration, uiViewListener);

				// Cookies are set after the dialog is built but before show is called.
				Map<String, String> cookies = SessionImpl.getInstance().getCookieForPromotionView();
				CookieHelper.setZalvovanCookies(activity, cookies);

				Map<String, String> commonCookies = SessionImpl.getInstance().getCommonCookies();
				CookieHelper.setZalvovanCookies(activity, commonCookies);

				noticeDialog.setOnDismissListener(new OnDismissListener() {
					@Override public void onDismiss(DialogInterface dialog) {
						// Reports the keys shown in this dialog as read; they are cleared only
						// when the read reply succeeds.
						requestReadNotification();

						// 공지 종료시 저장해 둔 화면 방향으로 되돌림
						ActivityManager.getInstance().getActivity().setRequestedOrientation(savedOrientation);
						// Clears the saved open arguments once this dialog is gone.
						if (uiViewListener != null) {
							savedUiViewListener = null;
							savedNoticeViewConfiguration = null;
						}

					}
				});
				noticeDialog.show();
			}
		});
	}

	/**
	 * 공지 카운트 요청
	 * @param httpAsyncTaskListener
	 */
	private void requestNoticeCount(HttpAsyncTaskListener httpAsyncTaskListener) {
		// Uses the webviewUrl entry as the base, with game code and market; the listener receives
		// success or failure and the raw JSON.
		String urlPrefix = SessionImpl.getInstance().getUrl("webviewUrl");
		NoticeNetwork.getNoticeCount(urlPrefix, com.zalvovan.Configuration.getGameCode(), com.zalvovan.Configuration.getMarket(), httpAsyncTaskListener);
	}

	/**
	 * Created on first access through the holder class.
	 */
	public static Notice getInstance() {
		return NoticeHolder.instance;
	}

	/**
	 * 싱글톤 인스턴스 보관
	 */
	private static class NoticeHolder {
		static final Notice instance = new Notice();
	}

	/**
	 * 알림 센터 메세지 통신용
	 */
	private final int LAST_SEQUENCE = 20161219;
	/**
	 * Like LAST_SEQUENCE, a request code that replies must carry; replies with another code are
	 * ignored.
	 */
	private final int READ_NOTIFICATION = 20161220;

	/**
	 * Transfer action names; the same string is sent as the action and expected back on the reply.
	 */
	private final String NOTIFICATION_READ = "notification/read";
	private final String NOTIFICATION_SERVICE_DATA_KEY_DETAILS = "notification/serviceDataKey/details";

	private final String SERVICE_DATA_KEYS = "serviceDataKeys";

	@Override
	public String getKitName() {
		return KIT_NAME;
	}

	@Override
	public void onReceived(Transfer.TransferMessage message) {
		com.zalvovan.Log.v(TAG, "onReceived : " + message);
		if (message == null) {
			com.zalvovan.Log.e(TAG, "message is null");
			return;
		}

		// Replies are checked in order: not null, sender present, receiver is this kit ignoring
		// case, action present; any failure only logs.
		if (TextUtils.isEmpty(message.sender)) {
			com.zalvovan.Log.e(TAG, "sender is null or empty");
			return;
		}

		String receiver = message.receiver;
		if (TextUtils.isEmpty(receiver)) {
			com.zalvovan.Log.e(TAG, "receiver is null or empty");
			return;
		}

		if (!receiver.equalsIgnoreCase(KIT_NAME)) {
			com.zalvovan.Log.e(TAG, "receiver is not " + KIT_NAME);
			return;
		}

		if (TextUtils.isEmpty(message.action)) {
			com.zalvovan.Log.e(TAG, "action is null or empty");
			return;
		}

		// Dispatches on action to the key-details reply or the read reply; other actions are only
		// logged.
		switch (message.action) {
			case NOTIFICATION_SERVICE_DATA_KEY_DETAILS:
				com.zalvovan.Log.v(TAG, NOTIFICATION_SERVICE_DATA_KEY_DETAILS);
				parseNotificationServiceDataKeyDetails(message);
				break;
			case NOTIFICATION_READ:
				com.zalvovan.Log.v(TAG, NOTIFICATION_READ);
				parseNewNotificationRead(message);
				break;
			default:
				com.zalvovan.Log.e(TAG, "not impl");
				break;
		}
	}

	private void parseNotificationServiceDataKeyDetails(Transfer.TransferMessage message) {
		if (message == null) {
			com.zalvovan.Log.e(TAG, "message is null");
			return;
		}

		// Only a reply to requestLastSequence with result 0 and data goes on; otherwise no dialog
		// opens for the pending request.
		if (LAST_SEQUENCE != message.requestCode) {
			com.zalvovan.Log.e(TAG, "requestCode not match");
			return;
		}

		int result = message.resultCode;
		if (result != 0) {
			com.zalvovan.Log.e(TAG, "result is not success " + result);
			return;
		}

		Bundle bundle = message.resultData;
		if (bundle == null) {
			com.zalvovan.Log.e(TAG, "extraData is null");
			return;
		}

		// The list is null if the bundle lacks the entry; setNewSequences then leaves the URL
		// without newSeqs.
		serviceDataKeyList = bundle.getStringArrayList(SERVICE_DATA_KEYS);
		com.zalvovan.Log.d(TAG, "serviceDataKeyList : " + serviceDataKeyList);

		// Completes the open that requestLastSequence started, using the arguments it saved.
		showNotice(savedNoticeViewConfiguration, savedUiViewListener);
	}

	private void parseNewNotificationRead(Transfer.TransferMessage message) {
		if (message == null) {
			com.zalvovan.Log.e(TAG, "message is null");
			return;
		}

		if (READ_NOTIFICATION != message.requestCode) {
			com.zalvovan.Log.e(TAG, "requestCode not match");
			return;
		}

		int result = message.resultCode;
		if (result != 0) {
			com.zalvovan.Log.e(TAG, "result is not success " + result);
			return;
		}

		// Success clears the keys so the next dialog does not send them again.
		serviceDataKeyList = null;

		com.zalvovan.Log.d(TAG, "success read");
	}

	private void requestLastSequence(NoticeViewConfiguration noticeViewConfiguration, UIViewListener uiViewListener) {
		// Saved first because the reply arrives later through onReceived, which needs these to
		// open the dialog.
		savedNoticeViewConfiguration = noticeViewConfiguration;
		savedUiViewListener = uiViewListener;
		TransferMessage transferMessage = new TransferMessage();
		transferMessage.sender = KIT_NAME;
		transferMessage.receiver = "notification";
		transferMessage.action = NOTIFICATION_SERVICE_DATA_KEY_DETAILS;
		transferMessage.requestCode = LAST_SEQUENCE;
		Bundle data = new Bundle();
		data.putString("serviceCode", KIT_NAME);
		transferMessage.requestParams = data;
		// 0 means the message went out and the open waits for the reply; 1 to 3 log a missing kit
		// and fall through, so any non-zero result opens the dialog at once without keys.
		int sendResult = Transfer.send(transferMessage);
		switch (sendResult) {
			case 0: {
				break;
			}
			case 1:
			case 2:
			case 3:
				com.zalvovan.Log.w(TAG, "notificationKit not exist");
			default: {
				showNotice(noticeViewConfiguration, uiViewListener);
				break;
			}
		}
	}

	private void requestReadNotification() {
		// Nothing to report when no keys were received.
		if (serviceDataKeyList == null || serviceDataKeyList.size() == 0) {
			com.zalvovan.Log.v(TAG, "serviceDataKeyList is null or empty");
			return;
		}
		TransferMessage transferMessage = new TransferMessage();
		transferMessage.sender = KIT_NAME;
		transferMessage.receiver = "notification";
		transferMessage.action = NOTIFICATION_READ;
		transferMessage.requestCode = READ_NOTIFICATION;
		Bundle data = new Bundle();
		data.putString("serviceCode", KIT_NAME);
		data.putStringArrayList("serviceDataKeys", serviceDataKeyList);
		transferMessage.requestParams = data;
		// The return value is ignored; the reply is handled by parseNewNotificationRead.
		Transfer.send(transferMessage);
	}

	/**
	 * 액티비티 결과 콜백
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * These lifecycle callbacks, like onActivityResult, have no work to do for the notice.
	 */
	@Override
	public void onPause() {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onStop() {

	}
}
