package com.ralnomex.zalvovan.push;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/***
 * 
 * Http connect를 위하여 sender와 reciever의 동작을 정의한 클래스이다.
 *         
 */
public class HttpConnector {
	/**
	 * Anything other than exactly "POST" (case-sensitive) is sent as GET by execute, so a
	 * lowercase "post" silently becomes a GET request.
	 */
	public static final String METHOD_DEFAULT = "POST";								// 멤버 변수 method의 default 값
	public static final String ENCODING_DEFAULT = "UTF-8";							// 멤버 변수 encoding의 default 값
	public static final int SO_TIMEOUT_DEFAULT = 3000;								// 멤버 변수 soTimeout의 default 값
	public static final int CONNECTION_TIMEOUT_DEFAULT = 3000;						// 멤버 변수 connectionTimeout의 default 값
	
	/**
	 * HTTP 연결을 위한 URL
	 */
	protected String url;
	
	/**
	 * HTTP 메서드
	 */
	protected String method;
	
	/**
	 * 인코딩 방식
	 */
	protected String encoding;
	
	/**
	 *  Socket timeout 시간 (ms)
	 */
	protected int soTimeout;
	
	/**
	 * Connection timeout 시간 (ms)
	 */
	protected int connectionTimeout;
	
	/**
	 * 헤더
	 */
	protected Map<String, List<String>> headers;
	
	/** 
	 * URL에 대한 HTTP 클라이언트 객체를 생성한다. 
	 * @param url HTTP 연결을 위한 URL
	 */
	public HttpConnector(String url) {
		this.url = url;
		this.method = METHOD_DEFAULT;
		this.encoding = ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	}
	
	/**
	 * URL과 HTTP 메서드에 대한 HTTP 클라이언트 객체를 생성한다.
	 * @param url HTTP 연결을 위한 URL
	 * @param method HTTP 메서드
	 */
	public HttpConnector(String url, String method) {
		this.url = url;
		this.method = method;
		this.encoding = HttpConnector.ENCODING_DEFAULT;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	}
	
	/**
	 * URL, HTTP 메서드, 문자열 인코딩 방식에 대한 HTTP 클라이언트 객체를 생성한다.
	 * @param url HTTP 연결을 위한 URL
	 * @param method HTTP 메서드
	 * @param encoding 문자열 인코딩 방식
	 */
	public HttpConnector(String url, String method, String encoding) {
		this.url = url;
		this.method = method;
		this.encoding = encoding;
		this.soTimeout = SO_TIMEOUT_DEFAULT;
		this.connectionTimeout = HttpConnector.CONNECTION_TIMEOUT_DEFAULT;
		this.headers = new HashMap<String, List<String>>();
	}
	
	/** 
	 * URL을 지정한다.
	 * @param url 사용할 url 
	 */
	public void setUrl(String url) {
		this.url = url;
	}
	
	/**
	 * URL을 return한다.
	 * @return  지정된 URL 
	 */
	public String getUrl() {
		return this.url;
	}
	
	/** 
	 * HTTP 메서드를 지정한다.
	 * @param method 사용할 HTTP 메서드 
	 */
	public void setMethod(String method) {
		this.method = method;
	}
	
	/**
	 * HTTP 메서드를 return한다.
	 * @return  지정된 HTTP 메서드 
	 */
	public String getMethod() {
		return this.method;
	}
	
	/** 
	 * 문자열 인코딩 방식을 지정한다.
	 * @param encoding 사용할 문자열 인코딩 방식 
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}
	
	/**
	 * 문자열 인코딩 방식을 return한다.
	 * @return  지정된 문자열 인코딩 방식
	 */
	public String getEncoding() {
		return this.encoding;
	}
			
	/** 
	 * Socket timeout 값을 지정한다. 
	 * @param soTimeout Socket timeout 시간 (ms)
	 */
	public void setSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}
	
	/**
	 * Socket timeout 값을 return한다.
	 * @return  지정된 Socket timeout 시간 (ms)
	 */
	public int getSoTimeout() {
		return this.soTimeout;
	}	
		
	/** 
	 * Connection timeout 값을 지정한다. 
	 * @param connectionTimeout Connection timeout 시간 (ms)
	 */
	public void setconnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	
	/**
	 * Connection timeout 값을 return한다.
	 * @return 지정된 Connection timeout 시간 (ms)
	 */
	public int getconnectionTimeout() {
		return this.connectionTimeout;
	}
	
	/**
	 * 지정한 이름의 헤더 필드 값을 추가한다.
	 * @param name : 값을 추가할 필드명
	 * @param value : 값
	 */
	public void addHeader(String name, String value) {
		// Values for a name accumulate in insertion order, and each value is sent as its own
		// header line with the same name; repeated calls never replace an earlier value.
		List<String> list = this.headers.get(name);
		if(list == null) {
			list = new ArrayList<String>();
		}
		list.add(value);
		
		this.headers.put(name, list);
	}
	
	/**
	 * 이름에 대한 헤더 필드 값을 제거한다.
	 * @param name : 값을 삭제할 필드명	 
	 */
	public void removeHeaders(String name) {
		// Drops every value for the name at once; removing a name that was never added does
		// nothing.
		this.headers.remove(name);
	}
	
	/**
	 * 지정한 헤더 필드에 대한 값을 string 형태로 반환한다. 
	 * @param name : 헤더 필드명
	 * @return String[] : 지정한 헤더 필드에 대한 값들
	 */
	public String[] getHeaders(String name) {
		// A name with no values returns null from the map, so size() throws NullPointerException;
		// callers must add the header first.
		List<String> values = this.headers.get(name);
		String[] array = new String[values.size()];
		return values.toArray(array);
	}
	
	/**
	 * 지정된 URL에 지정된 파라미터를 가지고 GET 또는 POST 방식으로 요청 한다.
	 * 
	 * @param params 전송할 파라미터
	 * @param responseHandler 응답 처리 Handler
	 * 
	 * @return 응답 결과
	 * 
	 * @throws ClientProtocolException HTTP 전송 프로토콜에 맞지 않는 경우
	 * @throws IOException IO 에러인 경우 
	 */
	public String execute(Map<String, String> params, ResponseHandler<String> responseHandler) 
			throws ClientProtocolException, IOException {		
		// A new client is built per call, so timeout changes made after construction take effect
		// on the next execute.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams httpParameters = httpClient.getParams();
		
		// Both timeouts are in milliseconds and default to 3000; 0 means wait without limit in the
		// Apache client.
		HttpConnectionParams.setConnectionTimeout(httpParameters, this.connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParameters, this.soTimeout);
		
		// method is compared directly, so a null method throws NullPointerException here rather
		// than falling back to POST.
		if (this.method.equals("POST")) {
			return httpClient.execute(makeHttpPostRequest(params), responseHandler);
		} else {
			return httpClient.execute(makeHttpGetRequest(params), responseHandler);
		}
	}
	
	/**
	 * POST 방식의 HttpRequest 객체를 생성한다.
	 * @param params 전송할 파라미터
	 * @return httpPost
	 * @throws UnsupportedEncodingException
	 */
	protected HttpPost makeHttpPostRequest(Map<String, String> params) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(this.url);
		
		// Headers are copied before the body is set, so every value added through addHeader
		// reaches the request.
		for(String key : this.headers.keySet()) {
			List<String> headerValues = this.headers.get(key);
			for(String value : headerValues){
				httpPost.addHeader(key, value);
			}
		}
		// The body is form-encoded with this.encoding; an unknown charset name fails here with
		// UnsupportedEncodingException.
		httpPost.setEntity(new UrlEncodedFormEntity(makeEntity(params), this.encoding));
		
		return httpPost;
	}
	
	/**
	 * GET 방식의 HttpRequest 객체를 생성한다.
	 * @param params 전송할 파라미터
	 * @return httpGet
	 * @throws MalformedURLException
	 */
	protected HttpGet makeHttpGetRequest(Map<String, String> params) throws MalformedURLException {
		String appuedUrl = this.appendQueryToUrl(	// URL에 엔터티를 추가 
				makeEntity(params));
		HttpGet httpGet = new HttpGet(appuedUrl);
		
		for(String key : this.headers.keySet()) {
			List<String> headerValues = this.headers.get(key);
			for(String value : headerValues){
				httpGet.addHeader(key, value);
			}
		}
		
		return httpGet;
	}
	
	/**
	 * Map형태로 넘어온 파라미터 값을 List<BasicNameValuePair>형태로 변환
	 * Request Entity생성.
	 * @param params 전송할 파라미터
	 * @return 생성된 엔터티를 반환
	 */	
	protected List<BasicNameValuePair> makeEntity(Map<String, String> params){
		List<BasicNameValuePair> newValues = new ArrayList<BasicNameValuePair>();
		
		// Null params yields an empty list rather than null, which both request builders rely on.
		if(params == null) {
			return newValues;
		}
		
		// Order follows the map's key order, so a HashMap gives no fixed parameter order on the
		// wire.
		for( String key : params.keySet()) {
			newValues.add(new BasicNameValuePair(key, params.get(key)));
		}
		
		return newValues;
	}
	
	/**
	 * 파라미터를 query string으로 URL에 추가.
	 * @param params 추가할 파라미터
	 * @return query string이 추가된 URL
	 */
	private String appendQueryToUrl(List<BasicNameValuePair> params) 
			throws MalformedURLException 
	{
		String resultUrl = this.url;
		
		if (params != null) {
			// Parsing here means a malformed url throws MalformedURLException only for GET; POST
			// passes the string straight to HttpPost.
			URL url = new URL(this.url);
			if(url.getQuery() != null) {
				resultUrl += "&" + URLEncodedUtils.format(params, this.encoding);
			} else {
				resultUrl += "?" + URLEncodedUtils.format(params, this.encoding);
			}
		} 
		
		return resultUrl;
	}
}
