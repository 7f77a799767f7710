package com.ralnomex.zalvovan.push.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device description sent inside registration and update requests and read back from the register
 * reply under "mobileDeviceInfo".
 */
public class MobileDeviceInfo implements Parcelable {

	// =============================
	// Variables
	// =============================

	public String deviceFirmwareVersion;
	public String deviceKey;
	public String deviceModelName;
	public String deviceOSVersion;
	public int deviceType;
	public String macAddress;
	public String simOperatorName;


	// =============================
	// Constructors
	// =============================

	public MobileDeviceInfo() {
		this.deviceFirmwareVersion		= new String();
		this.deviceKey					= new String();
		this.deviceModelName			= new String();
		this.deviceOSVersion			= new String();
		this.deviceType					= 0;
		this.macAddress					= new String();
		this.simOperatorName			= new String();
	}
	
	/**
	 * deviceType is not taken as an argument and always starts at 0 here; the string arguments are
	 * stored as given, null included.
	 */
	public MobileDeviceInfo(String deviceFirmwareVersion, String deviceKey, String deviceModelName, String deviceOSVersion, String macAddress, String simOperatorName) {
		this.deviceFirmwareVersion 		= deviceFirmwareVersion;		/** 단말기 펌웨어 버전 */
		this.deviceKey					= deviceKey;					/** 디바이스 키 */
		this.deviceModelName			= deviceModelName;				/** 단말기 모델명 */
		this.deviceOSVersion			= deviceOSVersion;				/** OS 버전 */
		this.deviceType					= 0;							/** 디바이스 타입 */
		this.macAddress					= macAddress;					/** 맥어드레스 */
		this.simOperatorName			= simOperatorName;				/** 통신사 사업자 명 */
	}
	
	/**
	 * JSON 데이터를 파싱해 멤버 필드에 할당한다.
	 * @param jsonData
	 */
	private void parsedJsonData(JSONObject jsonData) throws Exception {
		
		// JSON object 로 전환해서 데이터 파싱 작업, json으로 내려오는 것에서 정해진 동일한 변수명
		this.deviceFirmwareVersion 		= jsonData.getString("deviceFirmwareVersion");	/** 단말기 펌웨어 버전 */
		// Every key is required: getString and getInt throw on a missing key, so a partial object
		// leaves the constructor unfinished with an exception.
		this.deviceKey 					= jsonData.getString("deviceKey");				/** 디바이스 키 */
		this.deviceModelName 			= jsonData.getString("deviceModelName");		/** 단말기 모델명 */
		this.deviceOSVersion 			= jsonData.getString("deviceOSVersion");		/** OS 버전 */
		// deviceType is the only numeric field, so it is written and read with the int methods
		// everywhere.
		this.deviceType 				= jsonData.getInt("deviceType");				/** 디바이스 타입 */
		this.macAddress 				= jsonData.getString("macAddress");				/** 맥어드레스 */
		this.simOperatorName 			= jsonData.getString("simOperatorName");		/** 통신사 사업자 명 */
	}

	/**
	 * 생성자
	 * @param jsonData	JSON 형태의 스트링
	 * @throws Exception
	 */
	public MobileDeviceInfo(String jsonData) throws Exception {
		// Malformed JSON text throws here before any field is assigned.
		parsedJsonData(new JSONObject(jsonData));
	}
	
	/**
	 * 생성자
	 * @param jsonData	JSONObject 형태의 객체
	 * @throws Exception
	 */
	public MobileDeviceInfo(JSONObject jsonData) throws Exception {
		parsedJsonData(jsonData);
	}
	
	
	// =============================
	// Public Methods
	// =============================

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer("{");
		buf.append("\n").append("deviceFirmwareVersion: ").append(deviceFirmwareVersion);
		buf.append("\n").append("deviceKey: ").append(deviceKey);
		buf.append("\n").append("deviceModelName: ").append(deviceModelName);
		buf.append("\n").append("deviceOSVersion: ").append(deviceOSVersion);
		buf.append("\n").append("deviceType: ").append(deviceType);
		buf.append("\n").append("macAddress: ").append(macAddress);
		buf.append("\n").append("simOperatorName: ").append(simOperatorName);
		buf.append("\n").append("}");
		return buf.toString();
	}
	
	
	/**
	 * 해당 클래스의 멤버 필드들을 JSONObject 형태로 전환한 객체를 반환한다.
	 * @return JSONObject
	 */
	public JSONObject toJsonObject() {

		JSONObject jsonObj = new JSONObject();
		
		// A JSONException is printed and the partly filled object is still returned.
		try {
			jsonObj.put("deviceFirmwareVersion", deviceFirmwareVersion);
			jsonObj.put("deviceKey", deviceKey);
			jsonObj.put("deviceModelName", deviceModelName);
			jsonObj.put("deviceOSVersion", deviceOSVersion);
			// Null string fields are left out by JSONObject.put, so the key goes missing from the
			// output rather than being sent as null.
			jsonObj.put("deviceType", deviceType);
			jsonObj.put("macAddress", macAddress);
			jsonObj.put("simOperatorName", simOperatorName);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jsonObj;
	}
	

	/////////////////////////////////////
	// Parcel interface 관련
	/////////////////////////////////////
	public static final Parcelable.Creator<MobileDeviceInfo> CREATOR = new Parcelable.Creator<MobileDeviceInfo>() {
		@Override
		public MobileDeviceInfo createFromParcel(Parcel source) {
			return new MobileDeviceInfo(source);
		}

		@Override
		public MobileDeviceInfo[] newArray(int size) {
			return new MobileDeviceInfo[size];
		}
	};

	// private constructor of Parcel Creator
	private MobileDeviceInfo(Parcel source) {
		// Read order and types must match writeToParcel exactly, with deviceType the one int
		// between the strings.
		deviceFirmwareVersion 			= source.readString();
		deviceKey 						= source.readString();
		deviceModelName				 	= source.readString();
		deviceOSVersion 				= source.readString();
		deviceType				 		= source.readInt();
		macAddress 						= source.readString();
		simOperatorName 				= source.readString();
	}

	/**
	 * Write to Parcel(내부적으로 사용된다)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(deviceFirmwareVersion);
		dest.writeString(deviceKey);
		dest.writeString(deviceModelName);
		dest.writeString(deviceOSVersion);
		dest.writeInt(deviceType);
		dest.writeString(macAddress);
		dest.writeString(simOperatorName);
	}

	/**
	 * 객체의 특이한 내용 기술 여부를 반환한다. (현재는 무조건 0)
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}
