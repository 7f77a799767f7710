/*
 * Builds the request that updates a device's push settings. Callers fill deviceKey and pushInfo
 * through the two-argument constructor or the setters, and toJsonQueryString then produces the
 * JSON text sent as the query. The Parcelable members copy msgId, deviceKey and pushInfo in a
 * fixed order so the request can be passed between Android components.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request Message  : 단말의 푸시 셋팅 정보를 갱신하기 위한 메시지
 */
public class UpdatePushInfo_Req implements PushRequest_Msg, Parcelable {
	/**
	 * 메시지
	 */
	public static final String MSG_ID = "NSP2::MS::UpdatePushInfo_Req";
	public String msgId;

	/**
	 * 단말 아이디값
	 */
	public String deviceKey;
	/**
	 * 푸시 셋팅 정보
	 */
	public PushInfo pushInfo;

	/**
	 * The default request has an empty device key and a fresh PushInfo, so toString and
	 * toJsonQueryString can run before the setters are called.
	 */
	public UpdatePushInfo_Req() {
		this.msgId = MSG_ID;
		this.deviceKey = "";
		this.pushInfo = new PushInfo ();
	}
	
	/**
	 * Keeps both references as given; the PushInfo object is shared with the caller, not copied.
	 */
	public UpdatePushInfo_Req(String deviceKey ,PushInfo pushInfo) {
		this.msgId = MSG_ID;
		this.deviceKey = deviceKey;
		this.pushInfo = pushInfo;
	}
	
	public void setDeviceKey(String deviceKey){
		this.deviceKey = deviceKey;
	}
	public String getMsgId(){
		return this.msgId;
	}
	public void setPushInfo(PushInfo pushInfo){
		this.pushInfo = pushInfo;
	}
	
	public String toString(){
		
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\nmsgId: " + msgId);
		buf.append("\ndeviceKey: " + deviceKey);
		buf.append("\npushInfo: " + pushInfo.toString());
		buf.append("\n}");
		
		return buf.toString();
	}
	@Override
	/**
	 * @return string of json 
	 */
	public String toJsonQueryString() {
		// Produces
		// {"msgid":"NSP2::MS::UpdatePushInfo_Req","query":{"deviceKey":"...","pushInfo":{...}}};
		// note that the outer key is spelled "msgid" in lower case.
		JSONObject jsonQueryString = new JSONObject();
		try {
			jsonQueryString.put("msgid", this.msgId);
	
			JSONObject query = new JSONObject();
			query.put("deviceKey", this.deviceKey);
			query.put("pushInfo", this.pushInfo.toJsonObject());
			
			jsonQueryString.put("query", query);
			
		} catch (JSONException e) {
			// A JSONException is only printed, so the method still returns the object as built up
			// to the put that failed, which may lack "query".
			e.printStackTrace();
		}
		return jsonQueryString.toString();
	}


	/******************************************parcelable implement*/
	private UpdatePushInfo_Req(Parcel in) {
		// The field order must match writeToParcel: msgId, deviceKey, then pushInfo.
		msgId = in.readString();
		deviceKey = in.readString();
		pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(msgId);
		dest.writeString(deviceKey);
		dest.writeParcelable(pushInfo, arg1);
	}
	public static final Parcelable.Creator<UpdatePushInfo_Req> CREATOR = new Parcelable.Creator<UpdatePushInfo_Req>() {
		public UpdatePushInfo_Req createFromParcel(Parcel in) {
			return new UpdatePushInfo_Req(in);
		}
		public UpdatePushInfo_Req[] newArray(int size) {
			return new UpdatePushInfo_Req[size];
		}
	};	
	
}
