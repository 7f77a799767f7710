package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registration request made of one PushInfo and one MobileDeviceInfo, sent together in one query.
 */
public class RegisterPushInfo_Req implements PushRequest_Msg, Parcelable {

	// =============================
	// Constants
	// =============================

	/**
	 * 요청 메세지 ID (Take from server NSP)<br>
	 * NSP2::MS::RegisterPushInfo_Req<br>
	 */
	public static final String MSG_ID = "NSP2::MS::RegisterPushInfo_Req";

	// =============================
	// Variables 
	// =============================

	/** 요청 메세지 ID */
	public String msgId;
	public PushInfo pushInfo;
	public MobileDeviceInfo mobileInfo;


	// =============================
	// Constructors 
	// =============================
	public RegisterPushInfo_Req() {
		this.msgId = MSG_ID;
		this.pushInfo = new PushInfo();
		this.mobileInfo = new MobileDeviceInfo();
	}

	/**
	 *
	 * @param mobileInfo		MobileDevive 정보
	 * @param pushInfo			PushInfo 정보
	 */
	public RegisterPushInfo_Req(MobileDeviceInfo mobileInfo, PushInfo pushInfo) {
		// The objects are stored as given, not copied; later changes made through the caller's
		// references appear in the request.
		this.msgId = MSG_ID;
		this.mobileInfo = mobileInfo;
		this.pushInfo = pushInfo;
	}

	
	
	// =============================
	// Public Methods 
	// =============================
	

	/**
	 * MobileDeviceInfo 객체를 할당한다.
	 * @param info
	 */
	public void setMobileDeviceInfo(MobileDeviceInfo info) {
		// A null here makes toString and toJsonQueryString throw NullPointerException.
		this.mobileInfo = info;
	}
	
	
	/**
	 * PushInfo 객체를 할당한다.
	 * @param info	PushInfo 객체
	 */
	public void setPushInfo(PushInfo info) {
		this.pushInfo = info;
	}
	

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
		buf.append("\n").append("mobileInfo: ").append(mobileInfo.toString());
		buf.append("\n").append("pushInfo: ").append(pushInfo.toString());
		buf.append("\n").append("}");
		return buf.toString();
	}

	/**
	 * URL 통신에 사용될 JSON 형태로의 쿼리 문자열을 반환한다.<br>
	 * RegisterPushInfo_Req 클래스 정보를 서버가 요구하는 형태로 전환한다.<br>
	 *
	 * {"msgid":msgid, "query":{....} }<br>
	 * query 에 할당되는 정보는 {@link RegisterPushInfo_Req}의 멥버 필드들의 정보이다.<br><br>
	 * 
	 * @return JSON 형태의 쿼리 문자열
	 * @see "RegisterPushInfo_Req"
	 */
	public String toJsonQueryString() {
		JSONObject sqlObj = new JSONObject();

		try {
			// 요청 아이디 정보 기입
			sqlObj.put("msgid", msgId);

			// 파라미터 정보 기입
			JSONObject queryObj = new JSONObject();
			// The key is "mobileDeviceInfo" though the field is named mobileInfo; the server name
			// is what counts.
			queryObj.put("pushInfo", pushInfo.toJsonObject());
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
	public static final Parcelable.Creator<RegisterPushInfo_Req> CREATOR = new Parcelable.Creator<RegisterPushInfo_Req>() {
		@Override
		public RegisterPushInfo_Req createFromParcel(Parcel source) {
			return new RegisterPushInfo_Req(source);
		}

		@Override
		public RegisterPushInfo_Req[] newArray(int size) {
			return new RegisterPushInfo_Req[size];
		}
	};

	// private constructor of Parcel Creator
	private RegisterPushInfo_Req(Parcel source) {
		msgId 						= source.readString();
		// mobileInfo is read before pushInfo, matching writeToParcel, even though the fields are
		// declared in the other order.
		mobileInfo 					= source.readParcelable(MobileDeviceInfo.class.getClassLoader());
		pushInfo 					= source.readParcelable(PushInfo.class.getClassLoader());
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		// Nested objects are written with writeParcelable, so each object's class name is stored
		// in front of its data.
		dest.writeParcelable(mobileInfo, flags);
		dest.writeParcelable(pushInfo, flags);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
}
