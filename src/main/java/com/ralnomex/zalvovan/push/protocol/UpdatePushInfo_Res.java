/*
 * Holds the server's reply to a push-settings update. The String constructor reads the reply JSON
 * and tolerates an absent "msginfo" block or an absent "pushInfo" entry. toString formats the
 * fields for logs. The Parcelable members copy all five fields in one fixed order between Android
 * components.
 */
package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class UpdatePushInfo_Res implements Parcelable {
	
	static final String MSG_ID = "NSP2::MS::UpdatePushInfo_Res";
	

	public String msgId;
	/**
	 * 결과 코드
	 */
	public int errorCode;

	public String deviceKey;
	/**
	 * 갱신된 Push 셋팅 정보
	 */
	public PushInfo pushInfo;
	
	public int requestKey;

	
	/**
	 * deviceKey is not assigned here, so it stays null until it is set directly.
	 */
	public UpdatePushInfo_Res() {
		this.msgId = MSG_ID;
		this.errorCode = 0;
		this.pushInfo = new PushInfo();
		this.requestKey = 0;
	}
	
	/**
	 * The JSON text is parsed before msgId is assigned, so malformed input throws before any field
	 * is filled.
	 */
	public UpdatePushInfo_Res(String res_str) throws Exception{
		
		JSONObject obj = new JSONObject(res_str);
		this.msgId = MSG_ID;
		
		// Without "msginfo", every field other than msgId keeps its Java default, either 0 or
		// null.
		if(obj.has("msginfo")){
			JSONObject requestInfo = obj.getJSONObject("msginfo");
			this.errorCode = requestInfo.getInt("errorCode");
			this.deviceKey = requestInfo.getString("deviceKey");
			// A missing "pushInfo" gives an empty PushInfo instead of an exception. This differs
			// from errorCode, deviceKey and requestKey, whose getters throw when the key is
			// absent.
			if(requestInfo.has("pushInfo"))
				this.pushInfo =  new PushInfo(requestInfo.getJSONObject("pushInfo"));
			else
				this.pushInfo = new PushInfo();
			this.requestKey = requestInfo.getInt("requestKey");
		}
	}
	
	public String toString(){
		
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append("\nmsgId: " + msgId);
		buf.append("\nerrorCode: " + errorCode);
		buf.append("\ndeviceKey: " + deviceKey);
		buf.append("\npushInfo: " + pushInfo.toString());
		buf.append("\nrequestKey: " + requestKey);
		buf.append("\n}");
		
		return buf.toString();
	
	}



	/******************************************parcelable implement*/
	private UpdatePushInfo_Res(Parcel in) {
		// The read order msgId, deviceKey, errorCode, pushInfo, requestKey mirrors writeToParcel
		// exactly, even though it differs from the order the fields are declared in.
		msgId = in.readString();
		deviceKey = in.readString();
		errorCode = in.readInt();
		pushInfo = in.readParcelable(PushInfo.class.getClassLoader());
		requestKey = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeString(msgId);
		dest.writeString(deviceKey);
		dest.writeInt(errorCode);
		dest.writeParcelable(pushInfo, arg1);
		dest.writeInt(requestKey);
	}

	public static final Parcelable.Creator<UpdatePushInfo_Res> CREATOR = new Parcelable.Creator<UpdatePushInfo_Res>() {
		public UpdatePushInfo_Res createFromParcel(Parcel in) {
			return new UpdatePushInfo_Res(in);
		}
		public UpdatePushInfo_Res[] newArray(int size) {
			return new UpdatePushInfo_Res[size];
		}
	};
}
