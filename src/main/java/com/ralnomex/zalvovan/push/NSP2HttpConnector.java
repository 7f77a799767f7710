package com.ralnomex.zalvovan.push;

import android.content.Context;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;

import com.ralnomex.zalvovan.push.exception.InvalidParameterException;
import com.ralnomex.zalvovan.push.exception.NullPointerException;
import com.ralnomex.zalvovan.push.protocol.AllReadPushData_Req;
import com.ralnomex.zalvovan.push.protocol.MobileDeviceInfo;
import com.ralnomex.zalvovan.push.protocol.PushInfo;
import com.ralnomex.zalvovan.push.protocol.PushRequest_Msg;
import com.ralnomex.zalvovan.push.protocol.RegisterPushInfo_Req;
import com.ralnomex.zalvovan.push.protocol.UpdateMobileDeviceInfo_Req;
import com.ralnomex.zalvovan.push.protocol.UpdatePushInfo_Req;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

/**
 * Static entry points that validate input, build a protocol message and hand it to a background
 * PushConnectTask; results come back through the caller's Handler.
 */
public class NSP2HttpConnector {
	public static final String KEY_RESULT = "result";
	/**
	 * Loaded once per process and reused; a later change to push_config is not read until the
	 * process restarts.
	 */
	private static PushProperties properties;

	/**
	 * push_config파일에서 정보를 읽어온다. 파일이 없거나 항목에 오타가 있으면 {@code NullPointerException}을 발생한다. <BR>
	 * 읽혀진 데이터는 후속호출시 사용되기 위하여 static으로 저장된다. 
	 * 
	 * @param context Activity Context
	 * @return Push를 위한 정보
	 * @throws NullPointerException
	 */
	private static PushProperties getProperties(Context context)
			throws NullPointerException {
		// The check and assignment are not synchronized, so concurrent first calls may each parse
		// the file; the last one stored wins.
		if (properties == null) {
			Resources resources = context.getResources();
			final int resId = resources.getIdentifier("raw/push_config", null,
					context.getPackageName());
			// getIdentifier returns 0 when the raw resource is missing or the name is misspelled.
			if (resId == 0) {
				// 오타 또는 파일이 없으면 0을 리턴한다.
				throw new NullPointerException(
						"no 'push_config' file on res/raw. checking your directory.");
			}

			InputStream is = resources.openRawResource(resId);
			Properties configProp = new Properties();

			try {
				configProp.load(is);
			} catch (IOException e) {
				// Load failure is reported as this package's NullPointerException so callers
				// handle all config errors through one type.
				throw new NullPointerException(
						"properties file load error. checking your push_config file on res/raw.");
			}

			String serviceCode = configProp.getProperty("push_service_code",
					null);
			String frontEndHost = configProp.getProperty("push_front_end_host",
					null);
			String serverHost = configProp.getProperty("push_server_host",
					null);

			// All three keys are required; the first missing one in this order is the one
			// reported.
			if (serviceCode == null) {
				throw new NullPointerException(
						"'push_service_code' is null. checking your push_config file on res/raw.");
			} else if (frontEndHost == null) {
				throw new NullPointerException(
						"'push_front_end_host' is null. checking your push_config file on res/raw.");
			} else if (serverHost == null) {
				throw new NullPointerException(
						"'push_server_host' is null. checking your push_config file on res/raw.");
			}
			properties = new PushProperties(serviceCode, frontEndHost,
					serverHost);
		}
		return properties;
	}

	private static void sendData(String token, PushRequest_Msg msg,
			PushProperties propData, Handler handler) {
		// The request goes to the front-end host, and the server host travels inside the body as
		// the forward target.
		String url = propData.frontEndHost;
		String fowardUrl = propData.serverHost;

		PushRequestData data = new PushRequestData(url, msg.getMsgId());
		// token becomes the request's "token" parameter; PushRequestData URI-encodes it and turns
		// null into an empty string.
		data.setEntityData(token, fowardUrl, msg.toJsonQueryString());

		PushConnectTask task = new PushConnectTask();
		task.setResponseHandler(handler);
		task.execute(data);
	}

	// deviceKey ( StructMobileDeviceInfo )
	// 유효성 체크. 단순히 길이만 봄.
	private static boolean checkingDeviceKey(String deviceKey) {
		// Only null and empty are rejected; content and format are not checked.
		if (deviceKey == null) {
			return false;
		} else if (deviceKey.length() == 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * STR Push 등록 요청 Package SNo.hex : flag// NSP2::MS::RegisterPushInfo_Req
	 * 
	 * @param context  Activity Context
	 * @param token 인증 토큰
	 * @param deviceInfo 사용자가 등록을 요청하는 단말 정보
	 * @param regInfo 푸시 수신 등록 정보
	 * @param handler 전달된 값을 activity에서 사용하기 위하여 사용되는 Handler
	 * @throws NullPointerException push_config파일의 오류
	 * @throws InvalidParameterException 전달된 데이터(context 또는 deviceKey)가 유효하지 않음
	 */
	public static void sendPushRegistration(Context context, String token,
			MobileDeviceInfo deviceInfo, PushInfo regInfo, Handler handler)
			throws NullPointerException, InvalidParameterException {
		if (context == null) {
			throw new InvalidParameterException(
					"Context is null. checking your parameter.");
		}

		// deviceInfo itself is not null-checked, so a null deviceInfo throws
		// java.lang.NullPointerException here, not InvalidParameterException.
		if (checkingDeviceKey(deviceInfo.deviceKey) == false) {
			throw new InvalidParameterException(
					"'deviceKey' is invalid. checking your parameter.");
		}

		PushRequest_Msg msg = new RegisterPushInfo_Req(deviceInfo, regInfo);
		// Config is read only after parameter checks pass, so bad parameters are reported before
		// config errors.
		sendData(token, msg, getProperties(context), handler);
	}

	/**
	 * STR Push 단말정보 변경 요청
	 * <p>
	 * (ex.Resolution Change, MCC/MNC Change, Debug Level change, Device Key
	 * change...) Package SNo.hex : flag//
	 * NSP2::MS::UpdateMobileDeviceInfo_Req
	 * 
	 * @param context  Activity Context
	 * @param token 인증 토큰
	 * @param deviceInfo 사용자가 등록을 요청하는 단말 정보
	 * @param handler 전달된 값을 activity에서 사용하기 위하여 사용되는 Handler
	 * @throws NullPointerException push_config파일의 오류
	 * @throws InvalidParameterException 전달된 데이터(context 또는 deviceKey)가 유효하지 않음
	 */
	public static void sendUpdatePushDeviceInfo(Context context, String token,
			MobileDeviceInfo deviceInfo, Handler handler)
			throws NullPointerException, InvalidParameterException {

		if (context == null) {
			throw new InvalidParameterException(
					"Context is null. checking your parameter.");
		}

		if (checkingDeviceKey(deviceInfo.deviceKey) == false) {
			throw new InvalidParameterException(
					"'deviceKey' is invalid. checking your parameter.");
		}

		PushRequest_Msg msg = new UpdateMobileDeviceInfo_Req(deviceInfo);
		sendData(token, msg, getProperties(context), handler);
	}

	/**
	 * 푸시 수신 정보 변경 요청 (ex.수신여부, iDATA변경, 광고성정보, 야간수신여부 변경,...) Package SNo.hex :
	 * flag// NSP2::MS::UpdatePushInfo_Req
	 * 
	 * @param context  Activity Context
	 * @param token 인증 토큰
	 * @param deviceKey 단말 토큰
	 * @param regInfo 푸시 수신 등록 정보
	 * @param handler 전달된 값을 activity에서 사용하기 위하여 사용되는 Handler
	 * @throws NullPointerException push_config파일의 오류
	 * @throws InvalidParameterException 전달된 데이터(context 또는 deviceKey)가 유효하지 않음
	 */
	public static void sendUpdatePushInfo(Context context, String token,
			String deviceKey, PushInfo regInfo, Handler handler)
			throws NullPointerException, InvalidParameterException {

		if (context == null) {
			throw new InvalidParameterException(
					"Context is null. checking your parameter.");
		}

		if (checkingDeviceKey(deviceKey) == false) {
			throw new InvalidParameterException(
					"'deviceKey' is invalid. checking your parameter.");
		}

		PushRequest_Msg msg = new UpdatePushInfo_Req(deviceKey, regInfo);
		sendData(token, msg, getProperties(context), handler);
	}

	/**
	 * STR Push All Read 요청 (B타입(System Log) 푸시 데이터 읽음 처리) Package SNo.hex : flag//
	 * NSP2::MS::AllReadPushData_Req
	 * 
	 * 
	 * @param context  Activity Context
	 * @param token 인증 토큰
	 * @param accountNo 사용자의 계정 번호
	 * @param deviceKey 단말 토큰
	 * @param handler 전달된 값을 activity에서 사용하기 위하여 사용되는 Handler
	 * @throws NullPointerException push_config파일의 오류
	 * @throws InvalidParameterException 전달된 데이터(context 또는 deviceKey)가 유효하지 않음
	 */
	public static void sendAllReadPushData(Context context, String token,
			String accountNo, String deviceKey, Handler handler)
			throws NullPointerException, InvalidParameterException {

		if (context == null) {
			throw new InvalidParameterException(
					"Context is null. checking your parameter.");
		}

		if (checkingDeviceKey(deviceKey) == false) {
			throw new InvalidParameterException(
					"'deviceKey' is invalid. checking your parameter.");
		}

		// The service code comes from push_config; accountNo is the user's CN, passed through
		// unchecked, and may be null.
		PushProperties propData = getProperties(context);
		AllReadPushData_Req msg = new AllReadPushData_Req(propData.serviceCode, deviceKey);
		msg.CN = accountNo;
		sendData(token, msg, propData, handler);
	}

	/* 
	 * Mac Address 가져오기
	 * 
	 * @param context  Activity Context
	 * @return Mac주소
	 * 
	 * (주의: manifest에 다음과 같이 권한부여 필요)
	 * <uses-permission android:name="android.permission.ACCESS_WIFI_STATE" />
	 * <uses-permission android:name="android.permission.CHANGE_WIFI_STATE" />
	 */
	public static String getMacAddress(Context context) {
		if (context == null) {
			return null;
		}
		// Requires ACCESS_WIFI_STATE to read and CHANGE_WIFI_STATE to toggle Wi-Fi.
		WifiManager wif = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wif.getConnectionInfo();
		String macAddress = wifiInfo.getMacAddress();

		long startTime = System.currentTimeMillis();

		// The MAC may be unavailable while Wi-Fi is off, so Wi-Fi is switched on temporarily and
		// polled.
		if (macAddress == null || macAddress.length() == 0) {
			boolean originalWifiState = true;
			if (!wif.isWifiEnabled()) {
				originalWifiState = false;
				wif.setWifiEnabled(true);
			}
			// Polls every 100 ms for up to about 10 seconds, blocking the calling thread; do not
			// call on the UI thread.
			for (;;) {
				if (macAddress != null && macAddress.length() != 0) {
					break;
				}

				wifiInfo = wif.getConnectionInfo();
				macAddress = wifiInfo.getMacAddress();

				if (System.currentTimeMillis() - startTime > 10000) {
					break;
				}

				SystemClock.sleep(100);
			}

			// Wi-Fi is turned back off only if this method turned it on.
			if (originalWifiState == false) {
				wif.setWifiEnabled(false);
			}
		}

		// Empty and null are both reported as null so callers test a single value.
		if (macAddress == null) {
			return null;
		} else if (macAddress.length() == 0) {
			return null;
		}

		return macAddress;
	}

	/**
	 * DeviceKey 발급 방법<br> 
	 * 		디바이스키 = SHA256(MAC Address+"ZalvovanMobileHashKeyGenerate")
	 * @param context Activity Context
	 * @param macAddress : 단말기 MAC어드레스 
	 * @return 단말 토큰
	 * @throws InvalidParameterException context 또는 macAddress가 유효하지 않은 경우
	 */
	public static String generateDeviceKey(Context context, String macAddress) 
			throws InvalidParameterException 
	{
		if (context == null) {
			throw new InvalidParameterException(
					"Context is null. checking your parameter.");
		}
		
		if (macAddress == null || macAddress.length() == 0) {
			throw new InvalidParameterException(
					"'macAddress' is invalid. checking your parameter.");
		}
		
		// The fixed suffix is part of the key, so changing it changes every device key issued.
		String source = macAddress + "ZalvovanMobileHashKeyGenerate";
		byte[] data = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// Hashing UTF-8 bytes gives a 32-byte digest.
			data = md.digest(source.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// Returns null instead of throwing when SHA-256 or UTF-8 is unavailable.
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// Adding 0x100 forces three hex digits and substring(1) keeps the low two, e.g. 0x0a
			// gives "10a" then "0a"; the result is 64 lowercase hex characters.
			sb.append(Integer.toString((data[i] & 0xff) + 0x100, 16)
					.substring(1));
		}

		return sb.toString();
	}
}
