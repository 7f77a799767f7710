package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push registration state for one service; CN and userKey are not constructor arguments and start
 * empty.
 */
public class PushInfo  implements Parcelable {
	
	// ==================================
	// Variables
	// ==================================

	public String CN;
	public int pushAllowFlag;
	public String pushRegistrationID;
	public int pushServiceType;
	public String serviceCode;
	public String userKey;
	public String version;
	
	
	// ==================================
	// Constructors
	// ==================================

	public PushInfo() {
		this.CN						= "";
		this.pushAllowFlag			= 0;			/** 푸시 수신 상태 */
		this.pushRegistrationID		= "";			/** 디바이스 푸시토큰 */
		this.pushServiceType		= 0;			/** 푸시 서비스 타입 */
		this.serviceCode			= "";			/** 서비스 코드 */
		this.userKey				= "";			/** 유저 키 */
		this.version				= "";			/** 서비스 버전 */
	}
	/**
	 * The argument order differs from the field order; pushServiceType is fixed at 0 and CN and
	 * userKey are empty strings.
	 */
	public PushInfo(String pushRegistrationID, int pushAllowFlag, String serviceCode, String version) {
		this.CN						= "";
		this.pushAllowFlag			= pushAllowFlag;					/** 푸시 수신 상태 */
		this.pushRegistrationID		= pushRegistrationID;				/** 디바이스 푸시토큰 */
		this.pushServiceType		= 0;								/** 푸시 서비스 타입 */
		this.serviceCode			= serviceCode;						/** 서비스 코드 */
		this.userKey				= "";								/** 유저 키 */
		this.version				= version;			/** 서비스 버전 */
	}

	/**
	 * JSON 데이터를 파싱해 멤버 필드에 할당한다.
	 * @param jsonData
	 */
	private void parsedJsonData(JSONObject jsonData) throws Exception {
		
		// JSON object 로 전환해서 데이터 파싱 작업, json으로 내려오는 것에서 정해진 동일한 변수명
		this.CN 					= jsonData.getString("CN");
		// pushAllowFlag and pushServiceType must be JSON numbers or numeric strings, otherwise
		// JSONException is thrown.
		this.pushAllowFlag 			= jsonData.getInt("pushAllowFlag");				/** 푸시 수신 상태 */
		this.pushRegistrationID 	= jsonData.getString("pushRegistrationID");		/** 디바이스 푸시토큰 */
		this.pushServiceType 		= jsonData.getInt("pushServiceType");			/** 푸시 서비스 타입 */
		this.serviceCode 			= jsonData.getString("serviceCode");			/** 서비스 코드 */
		this.userKey 				= jsonData.getString("userKey");				/** 유저 키 */
		this.version 				= jsonData.getString("version");				/** 서비스 버전 */
	}

	/**
	 * 생성자
	 * @param jsonData	JSON 형태의 스트링
	 * @throws Exception
	 */
	public PushInfo(String jsonData) throws Exception {
		parsedJsonData(new JSONObject(jsonData));
	}

	/**
	 * Takes an already parsed object, as used for the nested "pushInfo" in RegisterPushInfo_Res.
	 */
	public PushInfo(JSONObject jsonData) throws Exception {
		parsedJsonData(jsonData);
	}



	// ==================================
	// Public Methods
	// ==================================

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("CN: ").append(CN);
		buf.append("\n").append("pushAllowFlag: ").append(pushAllowFlag);
		buf.append("\n").append("pushRegistrationID: ").append(pushRegistrationID);
		buf.append("\n").append("pushServiceType: ").append(pushServiceType);
		buf.append("\n").append("serviceCode: ").append(serviceCode);
		buf.append("\n").append("userKey: ").append(userKey);
		buf.append("\n").append("version: ").append(version);
		buf.append("\n").append("}");
		return buf.toString();
	}


	/**
	 * 해당 클래스의 멤버 필드들을 JSONObject 형태로 전환한 객체를 반환한다.
	 * @return JSONObject
	 */
	public JSONObject toJsonObject() {

		JSONObject jsonObj = new JSONObject();
		
		// Failures are only printed, so the caller can get an object missing some keys.
		try {
			jsonObj.put("CN", CN);
			jsonObj.put("pushAllowFlag", pushAllowFlag);
			jsonObj.put("pushRegistrationID", pushRegistrationID);
			jsonObj.put("pushServiceType", pushServiceType);
			jsonObj.put("serviceCode", serviceCode);
			jsonObj.put("userKey", userKey);
			jsonObj.put("version", version);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	


	/////////////////////////////////////
	// Parcel interface 관련
	/////////////////////////////////////
	public static final Parcelable.Creator<PushInfo> CREATOR = new Parcelable.Creator<PushInfo>() {
		@Override
		public PushInfo createFromParcel(Parcel source) {
			return new PushInfo(source);
		}

		@Override
		public PushInfo[] newArray(int size) {
			return new PushInfo[size];
		}
	};

	// private constructor of Parcel Creator
	private PushInfo(Parcel source) {
		// Same order and types as writeToParcel: string, int, string, int, then three strings.
		CN						= source.readString();
		pushAllowFlag 			= source.readInt();
		pushRegistrationID 		= source.readString();
		pushServiceType			= source.readInt();
		serviceCode 			= source.readString();
		userKey 				= source.readString();
		version 				= source.readString();
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(CN);
		dest.writeInt(pushAllowFlag);
		dest.writeString(pushRegistrationID);
		dest.writeInt(pushServiceType);
		dest.writeString(serviceCode);
		dest.writeString(userKey);
		dest.writeString(version);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
