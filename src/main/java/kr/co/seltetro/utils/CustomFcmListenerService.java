/*
 * Turns incoming Firebase push messages into a local notification. onMessageReceived first reports
 * receipt through sendReceiveLog and makes sure the "default" channel exists. It stops if
 * notifications are disabled. Otherwise it strips HTML from the title and alert, URL-decodes them,
 * and shows them under an integer id taken from pushId. The m_bSuccess field is reset at the start
 * of each message and cleared by decodeString on any decoding failure, and a cleared flag
 * suppresses the notification.
 */
package kr.co.seltetro.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.log.ZalvovanLog;
import com.zalvovan.push.FcmListenerService;
import com.zalvovan.push.impl.PushImpl;

import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFcmListenerService extends FcmListenerService {
	private static final String NOTIFICATION_DEFAULT_CHANNEL_ID = "default";
	private static final String NOTIFICATION_DEFAULT_CHANNEL_NAME = "Default channel";
	private static final String NOTIFICATION_DEFAULT_CHANNEL_DESCRIPTION = "this is default channel.";

	private static final String FCM_PushId = "20181114";
	int notificationID = 0;

	/// 디코딩 성공 여부. 실패한 경우 LocalNotification을 띄우지 않음.
	private boolean m_bSuccess = true;
	private static final String TAG = "CustomFCM";
	public static final String VERSION = "1.0.1.190107.1";

	@Override
	public void onMessageReceived(RemoteMessage message) {

		if (message == null) {
			return;
		}

		Map<String, String> data = message.getData();
		String from = message.getFrom();

		Log.d(TAG, "onMessageReceived");
		Log.d(TAG, "From: " + from);
		Log.d(TAG, "Data: " + data);

		// Reset for each message because decodeString writes this same instance field.
		m_bSuccess = true;
		/// 푸시 수신 로그 전송.
		sendReceiveLog(data);
		ActivityManager.getInstance().setApplicationContext(getApplicationContext());
		com.zalvovan.Log.d(TAG, "Push received");
		/// Noti Channel 생성. 8이하는 있으나 없으나 상관이 없지만, 오레오 이상부터는 무조건 필요.
		notificationChannelInit();
		/// 알림 사용 설정이 꺼져 있는 경우, 리턴.
		if (false == PushImpl.isCanUseNotification(getApplicationContext())) {
			com.zalvovan.Log.d(TAG, "Can not excute setLocalNotification. cause of setting. notificationId=" + 0 + ", isUse=" + false);
			return;
		}

		/// 푸시 데이터에서 PushID값, title, alert문을 참조함.
		String pushID = data.get("pushId");
		String title = data.get("title");
		String content = data.get("alert");

		/// title이 있는 경우, html 해독 후 URL 디코딩.
		if (null != title) {

			/// html 해독.
			try {
				// Html.fromHtml flattens markup to plain text; newlines are then removed and the
				// result trimmed before URL decoding. A decode failure here also clears
				// m_bSuccess, because decodeString sets it.
				title = Html.fromHtml(title).toString().replaceAll("\n", "").trim();
			} catch (Exception e) {
				e.printStackTrace();
			}

			/// URL 디코딩.
			try {
				title = decodeString(title);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/// alert문 모두 해독하고, trim처리.
		try {
			// Unlike the title, the alert gets no null check; any exception in this step is only
			// logged.
			content = Html.fromHtml(content).toString().replaceAll("\n", "").trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		int count = 0;
		/// alert문은 URL 디코딩을 2번 수행.
		while (count < 2) {
			try {
				content = decodeString(content);
			} catch (Exception e) {
				m_bSuccess = false;
				e.printStackTrace();
			}
			count++;
		}

		// A missing pushId falls back to FCM_PushId, and a non-numeric one leaves the id at 0.
		int pushID_int = 0;
		if (pushID == null)
			pushID = FCM_PushId;
		try {
			pushID_int = Integer.valueOf(pushID);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (true == m_bSuccess)
			LocalNotification.generateLocalNotification(getApplicationContext(), pushID_int, title, content);

	}

	/**
	 * Returns the UTF-8 URL-decoded text. If decoding throws, e.g. on a malformed escape like
	 * "%G1", it returns the input unchanged and clears m_bSuccess.
	 */
	private String decodeString(String content) {
		String ret = new String();
		try {
			ret = URLDecoder.decode(content, "UTF-8");
		} catch (Exception e) {
			m_bSuccess = false;
			return content;
		}

		return ret;
	}

	/**
	 * Runs only on API 26 and above, where notifications need a channel. It creates the
	 * high-importance "default" channel with private lock-screen visibility, a green light and
	 * vibration.
	 */
	private void notificationChannelInit() {
		// SDK 26 이상 ChannelId 설정
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				NotificationChannel channel = new NotificationChannel(NOTIFICATION_DEFAULT_CHANNEL_ID, NOTIFICATION_DEFAULT_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
				channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				channel.setLightColor(Color.GREEN);
				channel.enableLights(true);
				channel.enableVibration(true);
				notificationManager.createNotificationChannel(channel);
			} else {
				com.zalvovan.Log.e(TAG, "notificationManager is null");
			}
		}
	}

	/**
	 * Reports receipt with these values: pushId, defaulting to "0" when empty; csId, hId and sId
	 * from the segmentInfo JSON, each -1 when absent or unparsable; and 4 when pushImageFilePath
	 * is present, 3 otherwise.
	 */
	private void sendReceiveLog(Map<String, String> data) {
		ActivityManager.getInstance().setApplicationContext(getApplicationContext());
		String pushId1 = data.get("pushId");
		if (TextUtils.isEmpty(pushId1)) {
			pushId1 = "0";
		}
		long hId = -1;
		long sId = -1;
		int csId = -1;
		String segmentInfo = data.get("segmentInfo");
		if (!TextUtils.isEmpty(segmentInfo)) {
			try {
				JSONObject si = new JSONObject(segmentInfo);
				csId = si.optInt("csId", -1);
				hId = si.optLong("hId", -1);
				sId = si.optLong("sId", -1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String imagePath = data.get("pushImageFilePath");
		int imageAddred = (TextUtils.isEmpty(imagePath)) ? 3 : 4;
		Log.d(TAG, "receivePush : " + pushId1);
		ZalvovanLog.receivePush(pushId1, imageAddred, csId, hId, sId);
	}
}
