package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that asks the server to handle all push data of one device or user, identified by
 * MSG_ID; it travels as JSON via toJsonQueryString and between components as a Parcel.
 */
public class AllReadPushData_Req implements PushRequest_Msg, Parcelable {

	// =============================
	// Constants
	// =============================

	/**
	 * 요청 메세지 ID (Take from server NSP)<br>
	 */
	public static final String MSG_ID = "NSP2::MS::AllReadPushData_Req";

	// =============================
	// Variables 
	// =============================

	/** 요청 메세지 ID */
	public String msgId;
	public String serviceCode;
	public String deviceKey;
	public String CN;
	public String userKey;

	// =============================
	// Constructors 
	// =============================
	
	/**
	 * 생성자
	 * @param serviceCode 서비스 코드
	 */
	public AllReadPushData_Req(String serviceCode) {
		this.msgId = MSG_ID;
		// new String(serviceCode) throws NullPointerException on a null code, so this constructor
		// needs a non-null service code; the other key fields start as empty strings, not null.
		this.serviceCode = new String(serviceCode);
		this.deviceKey = new String();
		this.CN = new String();
		this.userKey = new String();
	}

	/**
	 * 생성자
	 * @param serviceCode 서비스 코드
	 * @param deviceKey 디바이스 키
	 */
	public AllReadPushData_Req(String serviceCode, String deviceKey) {
		this.msgId = MSG_ID;
		this.serviceCode = new String(serviceCode);
		// Both arguments must be non-null here for the same reason; CN and userKey stay empty
		// strings.
		this.deviceKey = new String(deviceKey);
		this.CN = new String();
		this.userKey = new String();
	}


	// =============================
	// Public Methods 
	// =============================

	/**
	 * 요청 메세지의 ID를 반환한다.<br>
	 * NSP Server가 요청에 대해 인식하는 ID를 반환한다.
	 * 
	 * @return 요청 메세지 ID
	 */
	@Override
	public String getMsgId() {
		return msgId;
	}

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("msgId: ").append(msgId);
		buf.append("\n").append("serviceCode: ").append(serviceCode);
		buf.append("\n").append("deviceKey: ").append(deviceKey);
		buf.append("\n").append("CN: ").append(CN);
		buf.append("\n").append("userKey: ").append(userKey);
		buf.append("\n").append("}");
		return buf.toString();
	}

	/**
	 * URL 통신에 사용될 JSON 형태로의 쿼리 문자열을 반환한다.<br>
	 * AllReadPushData_Req 클래스 정보를 서버가 요구하는 형태로 전환한다.<br>
	 *
	 * {"msgid":msgid, "query":{....} }<br>
	 * query 에 할당되는 정보는 {@link AllReadPushData_Req}의 멥버 필드들의 정보이다.<br><br>
	 * 
	 * @return JSON 형태의 쿼리 문자열
	 * @see "AllReadPushData_Req"
	 */
	public String toJsonQueryString() {

		JSONObject sqlObj = new JSONObject();

		// A JSONException is only printed, so on failure the returned string can lack "query" or
		// even "msgid" instead of the caller seeing an error.
		try {
			/* 요청 아이디 정보 기입 */
			sqlObj.put("msgid", msgId);

			/* 파라미터 정보 기입 */
			JSONObject queryObj = new JSONObject();
			// These keys are the server's field names and must match them exactly, including the
			// upper-case "CN".
			queryObj.put("serviceCode", serviceCode);
			queryObj.put("deviceKey", deviceKey);
			queryObj.put("CN", CN);
			queryObj.put("userKey", userKey);

			sqlObj.put("query", queryObj);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		return sqlObj.toString();
	}

	/////////////////////////////////////
	// Parcel interface 관련
	/////////////////////////////////////
	public static final Parcelable.Creator<AllReadPushData_Req> CREATOR = new Parcelable.Creator<AllReadPushData_Req>() {
		@Override
		public AllReadPushData_Req createFromParcel(Parcel source) {
			return new AllReadPushData_Req(source);
		}

		@Override
		public AllReadPushData_Req[] newArray(int size) {
			return new AllReadPushData_Req[size];
		}
	};

	// private constructor of Parcel Creator
	private AllReadPushData_Req(Parcel source) {
		// Fields are read in exactly the order writeToParcel writes them; changing either order
		// without the other mixes up the values.
		msgId = source.readString();
		serviceCode = source.readString();
		deviceKey = source.readString();
		CN = source.readString();
		userKey = source.readString();
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// This order is the Parcel layout read back by the private Parcel constructor.
		dest.writeString(msgId);
		dest.writeString(serviceCode);
		dest.writeString(deviceKey);
		dest.writeString(CN);
		dest.writeString(userKey);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
}
