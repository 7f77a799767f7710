/*
 * Reads and writes one cached image row per key through the DbOpenHelper singleton built on
 * Gateway's activity. Each call opens the helper, runs one query and closes it again. Each getter
 * returns one column of the matching Content, or 0 when the key has no row (null for the image).
 */
package kr.co.seltetro.utils;

import android.util.Log;

import kr.co.seltetro.utils.DbOpenHelper.Content;

public class MyDB {
	private static String LOG_TAG = "MyDB";
	
	/**
	 * Returns the stored time for key, or 0 when there is no row, so a stored 0 and a missing row
	 * look the same.
	 */
	public static int getTimetoDB(String key){
		
		int myret = 0;
		Log.d(LOG_TAG,"getTimetoDB key "+key);
		DbOpenHelper mDbOpenHelper = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
		mDbOpenHelper.open();
		Content mCon = mDbOpenHelper.SelectData(key);
		if(mCon != null){
			myret = mCon.time;
			mDbOpenHelper.close();
			Log.d(LOG_TAG,"getTimetoDB succes");
			return myret;
		}
		mDbOpenHelper.close();
		Log.d(LOG_TAG,"getTimetoDB fail");
		return 0;
	}
	public static int getImgSizetoDB(String key){
		
		int myret = 0;
		Log.d(LOG_TAG,"getImgSizetoDB key = "+key);
		DbOpenHelper mDbOpenHelper = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
		
		mDbOpenHelper.open();
		Content mCon = mDbOpenHelper.SelectData(key);
		if(mCon != null){
			myret = mCon.imgsize;
			mDbOpenHelper.close();
			Log.d(LOG_TAG,"getImgSizetoDB succes");
			return myret;
		}
		mDbOpenHelper.close();
		Log.d(LOG_TAG,"getImgSizetoDB fail");
		return 0;
	}
	public static int getImgtypetoDB(String key){
		
		int myret = 0;
		Log.d(LOG_TAG,"getImgtypetoDB key = "+key);
		DbOpenHelper mDbOpenHelper = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
		mDbOpenHelper.open();
		Content mCon = mDbOpenHelper.SelectData(key);
		if(mCon != null){
			myret = mCon.imgtype;
			mDbOpenHelper.close();
			Log.d(LOG_TAG,"getImgtypetoDB succes");
			return myret;
		}
		else {
			mDbOpenHelper.close();
			Log.d(LOG_TAG,"getImgtypetoDB fail");
			return 0;
		}
		
	}
	
	public static byte[] getImagetoDB(String key) {
		byte[] mret = null;
		Log.d(LOG_TAG,"getImagetoDB key = "+key);
		DbOpenHelper mDbOpenHelper = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
		mDbOpenHelper.open();
		Content mCon = mDbOpenHelper.SelectData(key);
		if(mCon != null){
			mret = mCon.image;
			mDbOpenHelper.close();
			Log.d(LOG_TAG,"getImagetoDB succes");
			return mret;
		}
		mDbOpenHelper.close();
		Log.d(LOG_TAG,"getImagetoDB fail");
		return mret;
	}
	
	/**
	 * Tries an update first and inserts only when UpdateData returns false, so one call either
	 * replaces or creates the row. The arguments are reordered for the helper, which takes size,
	 * type and then time.
	 */
	public static void myDb_UpdateDb_Excute(String strUrl, byte[] Image, int iTime,int imgSize, int imgType) {
		DbOpenHelper mDbOpenHelper = DbOpenHelper.GetInstance(Gateway.GetMainActivity());
		mDbOpenHelper.open();
		Log.d(LOG_TAG,"myDb_UpdateDb_Excute start");
		boolean bupdate = mDbOpenHelper.UpdateData(strUrl, Image, imgSize, imgType, iTime);
		if(!bupdate){
			mDbOpenHelper.InsertData(strUrl, Image, imgSize, imgType, iTime);
		}
		
		mDbOpenHelper.close();
	}
}
