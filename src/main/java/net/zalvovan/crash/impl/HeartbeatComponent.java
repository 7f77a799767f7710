/*
 * Sends a fixed UDP datagram on a timer while the app has a resumed activity, using host, port and
 * interval from the "heartbeat_url" config param. start() parses that param and calls
 * startHeartbeat, which resolves the host, builds socket and packet through openSocket and
 * schedules a Timer. Only after that succeeds does it register lifecycle callbacks and set the
 * started flag. The callbacks share resumedActivity, timer, socket and packet: resume restarts
 * with the stored values, while pause, and stop or destroy with no activity resumed, call
 * cancelHeartbeat.
 */
package net.zalvovan.crash.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * Sends a UDP heartbeat datagram on a timer while the app is in the foreground. Config
 * "heartbeat_url" supplies host, port and interval; activity pause, and stop or destroy while no
 * activity is resumed, cancel the timer and resume restarts it.
 */
class HeartbeatComponent extends ComponentBase
		implements Application.ActivityLifecycleCallbacks {

	/**
	 * Created up front so the first startHeartbeat can schedule on it; cancelHeartbeat nulls it
	 * and startHeartbeat then makes a new one, since a cancelled java.util.Timer rejects new
	 * tasks.
	 */
	private Timer timer = new Timer();
	private DatagramSocket socket;
	private String host;
	/**
	 * Stays -1 until openSocket stores a configured port; openSocket rejects negative ports.
	 */
	private int port = -1;
	/**
	 * Period between datagrams in milliseconds; openSocket replaces it with the configured
	 * interval, which is then reused on every resume.
	 */
	private long intervalMillis = 5 * 1000;
	private String clientId;
	private String osName;
	private String countryCode;
	private String appVersion;
	private String isoCity;
	private String payloadJson = "[]";
	private InetAddress address = null;
	/**
	 * Built once per openSocket and sent unchanged on every tick, so config values read there are
	 * not refreshed until the next restart.
	 */
	private DatagramPacket packet = null;
	/**
	 * The activity last resumed and not yet paused; stop and destroy only cancel when this is
	 * null, so switching activities keeps the heartbeat when the new one resumes before the old
	 * one stops.
	 */
	private Activity resumedActivity = null;

	private CrashReportComponent config;

	HeartbeatComponent(Context context, CrashReportComponent config) throws Exception {
		if (context == null || !ArgumentValidator.isValid(config)) {
			throw new Exception("Invalid construct arguments.");
		}

		this.context = context;
		this.config = config;
	}

	@Override
	public void start() {
		try {
			// A second start on an already started component logs an error and calls stop().
			if (isStarted()) {
				CrashLog.error("Exception occurred during HeartbeatComponent initializing."
						+ " Exception Message : Already enabled component.");
				stop();
				return;
			}

			// heartbeat_url holds "host,port,interval"
			String[] heartbeatInfos = config.getParam("heartbeat_url", "").split(",");
			if (heartbeatInfos.length > 2) {
				String ip = heartbeatInfos[0];
				int port = Integer.parseInt(heartbeatInfos[1]);
				long interval = Long.parseLong(heartbeatInfos[2]);

				if (interval > 0) {
					boolean isStarted = startHeartbeat(ip, port, interval);

					if (isStarted) {
						// Callbacks are registered only after a successful first start, so a
						// resume cannot restart a heartbeat that never began.
						registerLifecycleCallbacks();
						started.set(true);
						CrashLog.info(HeartbeatComponent.class.getSimpleName() + " :::: Initializing"
								+ " Successfully Completed :::: Is heartbeating : " + isRunning());
						return;
					} else {
						CrashLog.error("Exception occurred during HeartbeatComponent initializing."
								+ " Exception Message : Cannot start Heartbeat because of invalid data.");
						stop();
						return;
					}
				}
			}

			CrashLog.error("Exception occurred during HeartbeatComponent initializing."
					+ " Exception Message : Cannot start Heartbeat because that function OFF or"
					+ " invalid data from gmc2");
			stop();
		} catch (Exception e) {
			CrashLog.error("Exception occurred during HeartbeatComponent initializing."
					+ " Exception Message : " + e.getMessage());
			stop();
		}
	}

	@Override
	public void stop() {
		cancelHeartbeat();
		started.set(false);
	}

	boolean isRunning() {
		// Running means started and holding a timer; after a pause the timer is null while the
		// started flag stays true.
		return isStarted() && timer != null;
	}

	private void registerLifecycleCallbacks() {
		// Lifecycle callbacks need API 14; on older versions, or with a context that is neither an
		// Activity nor an Application, none are registered and the heartbeat runs until stop().
		if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT) {
			if (context instanceof Activity) {
				((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
			} else if (context instanceof Application) {
				((Application) context).registerActivityLifecycleCallbacks(this);
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (!isStarted()) return;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (!isStarted()) return;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		// Recorded before the started check so the pause, stop and destroy callbacks compare
		// against the right activity.
		resumedActivity = activity;
		if (!isStarted()) return;
		// Reuses the host already resolved by the first start; the config param is not read again.
		startHeartbeat(host, port, intervalMillis);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (resumedActivity == activity) resumedActivity = null;
		if (!isStarted()) return;
		cancelHeartbeat();
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (!isStarted() || resumedActivity != null) return;
		cancelHeartbeat();
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if (!isStarted()) return;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (!isStarted() || resumedActivity != null) return;
		cancelHeartbeat();
	}

	private boolean openSocket(String ip, int port, long intervalMillis, String userName) {
		try {
			// An empty user name also blocks the heartbeat, since it is part of the payload.
			if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(userName) || port < 0) {
				return false;
			}

			this.host = ip;
			this.port = port;
			this.intervalMillis = intervalMillis;

			clientId = config.getClientId();
			osName = "android";
			isoCity = config.getIsoCity();
			countryCode = config.getCountryCode();
			appVersion = config.getAppVersionName();

			JSONArray jsonArray = new JSONArray();
			// Payload is a JSON array in the order client id, "android", user name, country code,
			// city, app version.
			jsonArray.put(clientId).put(osName).put(userName).put(countryCode).put(isoCity).put(appVersion);
			payloadJson = jsonArray.toString();

			address = InetAddress.getByName(host);
			socket = new DatagramSocket();

			// getBytes encodes with the platform default charset.
			byte[] payload = payloadJson.toString().getBytes();

			packet = new DatagramPacket(payload, payload.length, address, this.port);

			return true;
		} catch (UnknownHostException e) {
			CrashLog.error("Socket error occurred. Failed to create socket. Exception message : " + e.getMessage());
		} catch (SocketException e) {
			CrashLog.error("Socket error occurred. Failed to create socket. Exception message : " + e.getMessage());
		}
		return false;
	}

	private boolean startHeartbeat(String ip, int port, long intervalMillis) {
		try {
			// Only the first resolved address is used; if resolution fails nothing is started or
			// restarted.
			host = CrashUtils.resolveAddresses(ip)[0];
		} catch (UnknownHostException e) {
			CrashLog.error("UnknownHostException occurred");
			return false;
		}

		// Cancel if running timer
		if (isRunning()) {
			cancelHeartbeat();
		}

		String userName = config.getUserName();
		// openSocket replaces socket and packet; the previous socket was closed by
		// cancelHeartbeat, either just above or on the earlier pause.
		if (!openSocket(host, port, intervalMillis, userName)) {
			return false;
		}

		if (null == timer) {
			timer = new Timer();
		}

		// Delay 0 sends the first datagram at once, then one every intervalMillis; the task reads
		// the socket and packet fields at each tick.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				CrashReportSender.sendDatagram(socket, packet, false);
			}
		}, 0, HeartbeatComponent.this.intervalMillis);

		return true;
	}

	private boolean cancelHeartbeat() {
		// Returns early once started is cleared, which is why stop() cancels before clearing the
		// flag.
		if (!started.get()) {
			return false;
		}

		if (!isRunning()) {
			return false;
		}

		if (timer != null) {
			timer.cancel();
		}
		timer = null;
		if (socket != null) {
			// Both checks let cleanup run on a socket that was never connected or is already
			// closed.
			if (socket.isConnected()) {
				socket.disconnect();
			}

			if (!socket.isClosed()) {
				socket.close();
			}
		}

		return true;
	}
}
