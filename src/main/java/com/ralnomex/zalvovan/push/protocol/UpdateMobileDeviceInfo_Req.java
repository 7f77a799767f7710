package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that sends only the device information under the "mobileDeviceInfo" key.
 */
public class UpdateMobileDeviceInfo_Req implements PushRequest_Msg, Parcelable {
	
	// =============================
	// Constants
	// =============================
	
	/**
	 * 요청 메세지 ID (Take from server NSP)<br>
	 * NSP2::MS::UpdateMobileDeviceInfo_Req<br>
	 */
	public static final String MSG_ID = "NSP2::MS::UpdateMobileDeviceInfo_Req";

	// =============================
	// Variables 
	// =============================

	public String msgId;
	public MobileDeviceInfo mobileInfo;
	
	// =============================
	// Constructors 
	// =============================

	public UpdateMobileDeviceInfo_Req() {
		this.msgId = MSG_ID;
		this.mobileInfo = new MobileDeviceInfo();
	}

	/**
	 *
	 * @param mobileInfo	MobileDevive 정보
	 */
	public UpdateMobileDeviceInfo_Req(MobileDeviceInfo mobileInfo) {
		// The argument is stored as given; a null makes toString and toJsonQueryString throw
		// NullPointerException.
		this.msgId = MSG_ID;
		this.mobileInfo = mobileInfo;
	}

	// =============================
	// Public Methods 
	// =============================
	

	/**
	 * MobileDeviceInfo 객체를 할당한다.
	 * @param info
	 */
	public void setMobileDeviceInfo(MobileDeviceInfo info) {
		this.mobileInfo = info;
	}
	
	/**
	 * 요청 메세지의 ID를 반환한다.<br>
	 * NSP Server가 요청에 대해 인식하는 ID를 반환한다.
	 * 
	 * @return 요청 메세지 ID
	 */
	public String getMsgId() {
		return msgId;
	}


	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("msgId: ").append(msgId);
		buf.append("\n").append("mobileInfo: ").append(mobileInfo.toString());
		buf.append("\n").append("}");
		return buf.toString();
	}
	

	/**
	 * URL 통신에 사용될 JSON 형태로의 쿼리 문자열을 반환한다.<br>
	 * UpdateMobileDeviceInfo_Req 클래스 정보를 서버가 요구하는 형태로 전환한다.<br>
	 *
	 * {"msgid":msgid, "query":{....} }<br>
	 * query 에 할당되는 정보는 {@link UpdateMobileDeviceInfo_Req}의 멥버 필드들의 정보이다.<br><br>
	 * 
	 * @return JSON 형태의 쿼리 문자열
	 * @see "UpdateMobileDeviceInfo_Req"
	 */
	public String toJsonQueryString() {
		JSONObject sqlObj = new JSONObject();

		try {
			// 요청 아이디 정보 기입
			sqlObj.put("msgid", msgId);

			// 파라미터 정보 기입
			JSONObject queryObj = new JSONObject();
			// toJsonObject swallows its own errors, so a partly filled device object is still
			// sent.
			queryObj.put("mobileDeviceInfo", mobileInfo.toJsonObject());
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
	public static final Parcelable.Creator<UpdateMobileDeviceInfo_Req> CREATOR = new Parcelable.Creator<UpdateMobileDeviceInfo_Req>() {
		@Override
		public UpdateMobileDeviceInfo_Req createFromParcel(Parcel source) {
			return new UpdateMobileDeviceInfo_Req(source);
		}

		@Override
		public UpdateMobileDeviceInfo_Req[] newArray(int size) {
			return new UpdateMobileDeviceInfo_Req[size];
		}
	};

	// private constructor of Parcel Creator
	private UpdateMobileDeviceInfo_Req(Parcel source) {
		msgId = source.readString();
		// The class loader of MobileDeviceInfo is passed so the nested object can be rebuilt from
		// its stored class name.
		mobileInfo = source.readParcelable(MobileDeviceInfo.class.getClassLoader());
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeParcelable(mobileInfo, flags);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
}
