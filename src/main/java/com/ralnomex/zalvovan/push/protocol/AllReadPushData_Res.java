/*
 * Holds the server's reply to the read-all push request: an error code, the service, device, CN
 * and user keys, and a request key. It is built empty, from explicit values, or by parsing a JSON
 * reply whose fields sit under a "msginfo" object. It can travel between Android components as a
 * Parcelable. The Parcel constructor reads fields in exactly the order writeToParcel writes them,
 * so the two must change together.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AllReadPushData_Res implements Parcelable {

	// ==================================
	// Constants
	// ==================================

	static final String MSG_ID = "NSP2::MS::AllReadPushData_Res";


	// ==================================
	// Variables 
	// ==================================

	public String msgId;
	public int errorCode;
	public String serviceCode;
	public String deviceKey;
	public String CN;
	public String userKey;
	public int requestKey;
	

	// =============================
	// Constructors 
	// =============================

	public AllReadPushData_Res() {
		this.msgId = MSG_ID;
		this.errorCode = 0;
		this.serviceCode = new String();
		this.deviceKey = new String();
		this.CN = new String();
		this.userKey = new String();
		this.requestKey = 0;
	}
	
	/**
	 * Stores the given strings as they are, so null arguments stay null in the fields and later
	 * print as "null" in toString.
	 */
	public AllReadPushData_Res(int errorCode, String serviceCode, String deviceKey, String CN, String userKey, int requestKey) {
		this.msgId = MSG_ID;
		this.errorCode = errorCode;
		this.serviceCode = serviceCode;
		this.deviceKey = deviceKey;
		this.CN = CN;
		this.userKey = userKey;
		this.requestKey = requestKey;
	}

	/**
	 * Parses a reply such as {"msginfo":{"errorCode":0,"serviceCode":"s",...,"requestKey":7}}; a
	 * missing key or a value of the wrong type throws JSONException, so a partial reply produces
	 * no object.
	 */
	public AllReadPushData_Res(String jsonData) throws Exception {

		this.msgId = MSG_ID;
		
		// JSON object 로 전환해서 데이터 파싱 작업, json으로 내려오는 것에서 정해진 동일한 변수명
		JSONObject msginfoObj = (new JSONObject(jsonData)).getJSONObject("msginfo");
		
		// getInt also accepts a numeric string, so "errorCode":"3" yields 3.
		this.errorCode = msginfoObj.getInt("errorCode");
		this.serviceCode = msginfoObj.getString("serviceCode");
		this.deviceKey = msginfoObj.getString("deviceKey");
		this.CN = msginfoObj.getString("CN");
		this.userKey = msginfoObj.getString("userKey");
		this.requestKey = msginfoObj.getInt("requestKey");
	}


	// ====================================
	// Public Methods 
	// ====================================


	@Override
	public String toString() {
		
		// Output is multi-line, with one "name: value" per field, and is meant for logging, not
		// JSON.
		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("msgId: ").append(msgId);
		buf.append("\n").append("errorCode: ").append(errorCode);
		buf.append("\n").append("serviceCode: ").append(serviceCode);
		buf.append("\n").append("deviceKey: ").append(deviceKey);
		buf.append("\n").append("CN: ").append(CN);
		buf.append("\n").append("userKey: ").append(userKey);
		buf.append("\n").append("requestKey: ").append(requestKey);
		buf.append("\n").append("}");
		return buf.toString();
	}
	

	/////////////////////////////////////
	// Parcel interface 관련
	/////////////////////////////////////
	public static final Parcelable.Creator<AllReadPushData_Res> CREATOR = new Parcelable.Creator<AllReadPushData_Res>() {
		@Override
		public AllReadPushData_Res createFromParcel(Parcel source) {
			return new AllReadPushData_Res(source);
		}

		@Override
		public AllReadPushData_Res[] newArray(int size) {
			return new AllReadPushData_Res[size];
		}
	};

	// private constructor of Parcel Creator
	private AllReadPushData_Res(Parcel source) {
		// Order must mirror writeToParcel: string, int, four strings, int; a mismatch shifts every
		// later field and misreads ints as strings.
		msgId 			= source.readString();
		errorCode 		= source.readInt();
		serviceCode 	= source.readString();
		deviceKey 		= source.readString();
		CN 				= source.readString();
		userKey			= source.readString();
		requestKey 		= source.readInt();
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeInt(errorCode);
		dest.writeString(serviceCode);
		dest.writeString(deviceKey);
		dest.writeString(CN);
		dest.writeString(userKey);
		dest.writeInt(requestKey);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		// No file descriptors are written, so no special content flags are reported.
		return 0;
	}
}
