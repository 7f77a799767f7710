/*
 * Holds the server's reply to push-info registration: an error code, the device and push details
 * sent back, and a request key. The JSON constructor unwraps "msginfo" and hands the nested
 * "mobileDeviceInfo" and "pushInfo" objects to those classes' own parsers. writeToParcel nests
 * both objects through writeParcelable, and the Parcel constructor reads them back in the same
 * order.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class RegisterPushInfo_Res implements Parcelable {

	// ==================================
	// Constants
	// ==================================

	static final String MSG_ID = "NSP2::MS::RegisterPushInfo_Res";


	// ==================================
	// Variables 
	// ==================================

	public String msgId;
	public int errorCode;
	public MobileDeviceInfo mobileInfo;
	public PushInfo pushInfo;
	public int requestKey;
	

	// =============================
	// Constructors 
	// =============================

	public RegisterPushInfo_Res() {
		this.msgId = MSG_ID;
		this.errorCode = 0;
		this.requestKey = 0;
		// Fills both nested objects with empty instances so toString can call into them.
		this.pushInfo = new PushInfo();
		this.mobileInfo = new MobileDeviceInfo();
	}

	public RegisterPushInfo_Res(String jsonData) throws Exception {

		this.msgId = MSG_ID;
		
		// JSON object 로 전환해서 데이터 파싱 작업, json으로 내려오는 것에서 정해진 동일한 변수명
		JSONObject msginfoObj = (new JSONObject(jsonData)).getJSONObject("msginfo");
		
		this.errorCode = msginfoObj.getInt("errorCode");
		// Each nested parser requires all seven of its keys; one missing key throws and aborts
		// this constructor too.
		this.mobileInfo = new MobileDeviceInfo(msginfoObj.getJSONObject("mobileDeviceInfo"));
		this.pushInfo = new PushInfo(msginfoObj.getJSONObject("pushInfo"));
		this.requestKey = msginfoObj.getInt("requestKey");
	}


	// ====================================
	// Public Methods 
	// ====================================


	@Override
	public String toString() {
		
		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("msgId: ").append(msgId);
		buf.append("\n").append("errorCode: ").append(errorCode);
		// Throws NullPointerException if mobileInfo or pushInfo is null, as after reading a parcel
		// where null was written.
		buf.append("\n").append("mobileInfo: ").append(mobileInfo.toString());
		buf.append("\n").append("pushInfo: ").append(pushInfo.toString());
		buf.append("\n").append("requestKey: ").append(requestKey);
		buf.append("\n").append("}");
		return buf.toString();
	}
	



	/////////////////////////////////////
	// Parcel interface 관련
	/////////////////////////////////////
	public static final Parcelable.Creator<RegisterPushInfo_Res> CREATOR = new Parcelable.Creator<RegisterPushInfo_Res>() {
		@Override
		public RegisterPushInfo_Res createFromParcel(Parcel source) {
			return new RegisterPushInfo_Res(source);
		}

		@Override
		public RegisterPushInfo_Res[] newArray(int size) {
			return new RegisterPushInfo_Res[size];
		}
	};

	// private constructor of Parcel Creator
	private RegisterPushInfo_Res(Parcel source) {
		msgId 						= source.readString();
		errorCode 					= source.readInt();
		// Each nested object is read with its own class loader, in the same order writeToParcel
		// writes them, mobileInfo before pushInfo.
		mobileInfo 					= source.readParcelable(MobileDeviceInfo.class.getClassLoader());
		pushInfo 					= source.readParcelable(PushInfo.class.getClassLoader());
		requestKey 					= source.readInt();
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeInt(errorCode);
		dest.writeParcelable(mobileInfo, flags);
		dest.writeParcelable(pushInfo, flags);
		dest.writeInt(requestKey);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
