package com.ralnomex.zalvovan.push.protocol;

/**
 * Common contract of requests sent to the server: an ID plus a JSON body of the form {"msgid":...,
 * "query":{...}}.
 */
public interface PushRequest_Msg {
	
	
	/**
	 * 요청 메세지의 ID를 반환한다.<br>
	 * NSP Server가 요청에 대해 인식하는 ID를 반환한다.
	 * @return 요청 ID
	 */
	public String getMsgId();

	
	/**
	 * URL 통신에 사용될 JSON 형태로의 쿼리 문자열을 반환한다.<br>
	 * 클래스 정보를 서버가 요구하는 형태로 전환한다.<br>
	 * 멤버 변수의 정보를 query 에 할당한 데이터를 반환한다.
	 *
	 * @return JSON 형태의 쿼리 문자열
	 */
	public String toJsonQueryString();

	
}
