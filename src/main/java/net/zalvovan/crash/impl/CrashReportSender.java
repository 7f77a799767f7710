/*
 * Sends crash data out of the app: gzip-compressed crash reports and console logs as HTTP POSTs
 * through HttpClient, parameter-based GETs, and gzip-compressed JSON lines as single UDP
 * datagrams. The two private sendRequest overloads build the HttpClient from the method string:
 * POST passes headers, GET passes none, and any other method sends nothing. HTTP results reach
 * listener callbacks. The UDP paths send directly and log I/O errors instead of throwing.
 */
package net.zalvovan.crash.impl;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

class CrashReportSender {

  private static void sendRequest(String url, String method, byte[] body,
	  HashMap<String, String> headers, HttpClient.RequestType type,
	  HttpClient.ResponseListener listener) {

	HttpClient client = null;

	// The comparison is case-sensitive. "post" or any other value builds no client, and the
	// listener is never called.
	if(method.equals("POST")) {
	  client = new HttpClient(url, "POST", headers);
	}else if(method.equals("GET")) {
	  client = new HttpClient(url, "GET", null);
	}

	if(client != null)
	  client.requestWithBody(body, listener, type);
  }

  private static void sendRequest(String url, String method,
	  Map<String, String> param, HashMap<String, String> headers,
	  HttpClient.ResponseListener listener) {

	HttpClient client = null;

	if(method.equals("POST")) {
	  client = new HttpClient(url, "POST", headers);
	}else if(method.equals("GET")) {
	  client = new HttpClient(url, "GET", null);
	}

	if(client != null)
	  client.requestWithParams(param, listener);
  }

  /**
   * The response string is passed on only on success. On failure the callback still receives the
   * response but a null string.
   */
  static void sendGet(String url, Map<String, String> param, final HttpClient.GetCallback callback) {
	CrashLog.debug("params : " + param.toString() + "\nMethod : " + "GET" + "\nurl : " + url);
	sendRequest(url, "GET", param, null, new HttpClient.ResponseListener() {
	  @Override
	  public void onResponse(HttpResponse response, Map<String, List<String>> headerFields,
		  String responseString) {
		if(response.isSuccessful()) {
		  if(callback != null)
			callback.onResult(response, responseString);
		}else {
		  if(callback != null)
			callback.onResult(response, null);
		}
	  }
	});
  }

  /**
   * Unlike sendRequest, this uses whatever method is given. It skips the request entirely when
   * body is null or empty, in which case the listener gets nothing.
   */
  static void sendBody(String url, String method, byte[] body,
	  HashMap<String, String> headers, HttpClient.ResponseListener listener) {

	HttpClient client = new HttpClient(url, method, headers);

	if (null != body && 0 < body.length)
	  client.requestWithBody(body, listener, HttpClient.RequestType.TYPE_CRASH_REPORT);
  }

  /**
   * Both formats are gzip-compressed the same way; useFlatbuffer only changes the Content-Type
   * header.
   */
  static void reportCrash(String url, boolean useFlatbuffer, byte[] sendData, HttpClient.ResponseListener listener) {

	CrashLog.debug("report to url = " + url);

	HashMap<String, String> headers = new HashMap<String, String>();

	headers.put("Content-Encoding", "gzip");

	byte[] buffer;

	if (useFlatbuffer) {
	  headers.put("Content-Type", "application/flatbuffers; charset=utf-8");
	  buffer = CrashUtils.gzipCompressBytes(sendData);
	} else {
	  headers.put("Content-Type", "application/json; charset=utf-8");
	  buffer = CrashUtils.gzipCompressBytes(sendData);
	}

	sendRequest(url, "POST", buffer, headers, HttpClient.RequestType.TYPE_CRASH_REPORT, listener);
  }

  /**
   * Rejoins the lines with "\n", so the text always ends in a newline, then compresses and posts
   * it. The file goes to CrashFileUtils.deleteIfReadable after any response, success or not. If
   * reading fails, the file is left alone.
   */
  static void uploadConsoleLog(String url, final File file) {
	if (null == file)
	  return;

	StringBuilder sb = new StringBuilder();
	byte[] buffer;
	try {
	  BufferedReader bufr = new BufferedReader(new FileReader(file));
	  String line = "";

	  while ((line = bufr.readLine()) != null) {
		sb.append(line);
		sb.append("\n");
	  }

	  buffer = CrashUtils.gzipCompress((sb.toString()));
	  bufr.close();

	} catch (IOException e) {
	  return;
	}

	HashMap<String, String> headers = new HashMap<String, String>();
	headers.put("Content-Type", "application/json; charset=utf-8");
	headers.put("Content-Encoding", "gzip");

	sendRequest(url, "POST", buffer, headers, HttpClient.RequestType.TYPE_CONSOLE_LOG, new HttpClient.ResponseListener() {
	  @Override
	  public void onResponse(HttpResponse response, Map<String, List<String>> headerFields, String responseString) {
		CrashFileUtils.deleteIfReadable(file);
	  }
	});
  }

  /**
   * The payload is the gzip of the JSON array [clientId, "android", userName, line]. A new socket
   * is opened for each call and closed after sending.
   */
  static void sendUdpDatagram(String host, int port, String line, String clientId, String userName) {
	// Without a line nothing is sent, so the inner check below is always true.
	if (TextUtils.isEmpty(line))
	  return;

	try {
	  DatagramSocket clientSocket = new DatagramSocket();
	  JSONArray jsonArray = new JSONArray();
	  jsonArray.put(clientId);
	  jsonArray.put("android");
	  jsonArray.put(userName);
	  if (!TextUtils.isEmpty(line)) {
		jsonArray.put(line);
	  }

	  byte[] buffer = CrashUtils.gzipCompress(jsonArray.toString());
	  // The host name is resolved on every call. A lookup failure is an IOException, so it is only
	  // logged.
	  InetAddress IPAddress = InetAddress.getByName(host);
	  DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, IPAddress, port);

	  clientSocket.send(sendPacket);
	  clientSocket.close();

	} catch (IOException e) {
	  CrashLog.error("Exception occurrend during sendUdpDatagram(..). Error message : " + e.getMessage());
	}
  }

  /**
   * Sends only while the socket is open and closes it when close is true. This lets callers reuse
   * one socket for several packets and close it with the last one.
   */
  static void sendDatagram(DatagramSocket socket, DatagramPacket packet, boolean close) {
	try {
	  if(!socket.isClosed()) {
		socket.send(packet);
	  }

	  if(close)
		socket.close();

	} catch (IOException e) {
	  CrashLog.error("Exception occurrend during sendUdpDatagram(..). Error message : " + e.getMessage());
	}
  }
}
