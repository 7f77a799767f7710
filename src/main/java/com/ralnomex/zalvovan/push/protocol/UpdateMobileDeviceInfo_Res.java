/*
 * Holds the server's reply to a mobile-device-info update. The String constructor parses the reply
 * JSON into the public fields, and toString formats them for logs. The Parcelable members carry
 * the same four fields between Android components, and the write and read sides must use one fixed
 * field order.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdateMobileDeviceInfo_Res implements Parcelable {
	
	static final String MSG_ID = "NSP2::MS::UpdateMobileDeviceInfo_Res";
	

	public String msgId;
	/**
	 * 결과 코드
	 */
	public int errorCode;
	/**
	 * 갱신된 디바이스 정보
	 */
	public MobileDeviceInfo mobileInfo;

	public int requestKey;

	/**
	 * Builds an empty reply with errorCode and requestKey at 0 and a fresh MobileDeviceInfo, so
	 * toString does not meet a null mobileInfo on an object made here.
	 */
	public UpdateMobileDeviceInfo_Res() {
		this.msgId = MSG_ID;
		this.errorCode = 0;
		this.mobileInfo = new MobileDeviceInfo ();
		this.requestKey = 0;
	}
	
	/**
	 * Expects text shaped like
	 * {"msginfo":{"errorCode":..,"mobileDeviceInfo":{..},"requestKey":..}}; malformed text or any
	 * missing key makes the org.json getters throw, and that exception leaves this constructor.
	 */
	public UpdateMobileDeviceInfo_Res(String res_str) throws Exception{
		this.msgId = MSG_ID;
		JSONObject obj = new JSONObject(res_str);
		JSONObject requestInfo = obj.getJSONObject("msginfo");
		this.errorCode = requestInfo.getInt("errorCode");
		this.mobileInfo =  new MobileDeviceInfo(requestInfo.getJSONObject("mobileDeviceInfo"));
		this.requestKey = requestInfo.getInt("requestKey");
	}
	
	public String toString(){
		
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\nmsgId: " + msgId);
		buf.append("\nerrorCode: " + errorCode);
		buf.append("\nmobileInfo: " + mobileInfo.toString());
		buf.append("\nrequestKey: " + requestKey);
		buf.append("\n}");
		
		return buf.toString();
	
	}



















	/******************************************parcelable implement*/
	private UpdateMobileDeviceInfo_Res(Parcel in) {
		// Reads in exactly the order writeToParcel writes: msgId, errorCode, mobileInfo,
		// requestKey. A Parcel holds no field names, so reordering either side shifts every later
		// value.
		msgId = in.readString();
		errorCode = in.readInt();
		mobileInfo = in.readParcelable(MobileDeviceInfo.class.getClassLoader());
		requestKey = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(msgId);
		dest.writeInt(errorCode);
		// writeParcelable also records the nested object's class name, which lets readParcelable
		// rebuild it with MobileDeviceInfo's class loader.
		dest.writeParcelable(mobileInfo, arg1);
		dest.writeInt(requestKey);
	}
	public static final Parcelable.Creator<UpdateMobileDeviceInfo_Res> CREATOR = new Parcelable.Creator<UpdateMobileDeviceInfo_Res>() {
		public UpdateMobileDeviceInfo_Res createFromParcel(Parcel in) {
			return new UpdateMobileDeviceInfo_Res(in);
		}
		public UpdateMobileDeviceInfo_Res[] newArray(int size) {
			return new UpdateMobileDeviceInfo_Res[size];
		}
	};
}
