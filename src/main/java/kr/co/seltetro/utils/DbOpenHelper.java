/*
 * Caches images by URL in table ImageTb of profileimage.db, with an in-memory map in front of it.
 * GetInstance returns one lazily created helper. open must be called before InsertData, SelectData
 * or UpdateData, because they all use the static mDB that open sets. Writes go to both the table
 * and the map. Reads check the map first and copy database hits into it, so after the first read a
 * URL is served from memory. Raising DATABASE_VERSION drops and recreates the table, discarding
 * every cached row.
 */
package kr.co.seltetro.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DbOpenHelper{
	private static final int DATABASE_VERSION = 2;
	/**
	 * Static handle set by open and shared by every caller. After close, queries need another open
	 * call.
	 */
	public static SQLiteDatabase mDB;  // 데이터베이스 구현
	private DatabaseHelper mDBHelper;  // 데이터베이스 소스코드에서 다루기위한 클래스 생성
	private String LOG_TAG = "DbOpenHelper";
	private Context mCtx = null;
	private static DbOpenHelper mHelper = null;

	/**
	 * In-memory copy of rows keyed by URL. Entries are never removed, so the map grows with each
	 * distinct URL inserted or read.
	 */
	private Map<String,Content> mContentMap = null;

	private static final String DATABASE_NAME = "profileimage.db";

	private DbOpenHelper(Context context){
		mCtx = context;
		mContentMap = new HashMap<String, Content>();
	}

	/**
	 * The context from the first call is kept for the life of the process; contexts passed on
	 * later calls are ignored.
	 */
	public static DbOpenHelper GetInstance(Context context){
		if(mHelper == null)
			mHelper = new DbOpenHelper(context);
		return mHelper;
	}

	public DbOpenHelper open() throws SQLException{
		Log.d(LOG_TAG, "DbOpenHelper open start");
		// Builds a new SQLiteOpenHelper on each open. getWritableDatabase runs onCreate when the
		// file is new and onUpgrade when its version is below DATABASE_VERSION.
		mDBHelper = new DatabaseHelper(mCtx, DATABASE_NAME, null, DATABASE_VERSION);
		Log.d(LOG_TAG, "DbOpenHelper open 1 - 1");
		mDB = mDBHelper.getWritableDatabase();
		Log.d(LOG_TAG, "DbOpenHelper open end");
		return this;
	}

	public void close(){
		mDB.close();
	}

	public long InsertData(String url, byte[] buffer 
			, int imgsize, int imgtype, int time){
		Log.d(LOG_TAG, "DbOpenHelper InsertData start");
		ContentValues values = new ContentValues();
		values.put(DataBases.CreateDB.URL, url);
		values.put(DataBases.CreateDB.IMAGE, buffer);
		values.put(DataBases.CreateDB.IMAGESIZE, imgsize);
		values.put(DataBases.CreateDB.IMGTYPE,imgtype);
		values.put(DataBases.CreateDB.TIME, time);
		// insert returns the new row id, or -1 if the insert fails, e.g. because the URL already
		// exists as a primary key. The map is updated in either case.
		long l = mDB.insert(DataBases.CreateDB._TABLENAME, null, values);
		Log.d(LOG_TAG, "DbOpenHelper InsertData result = " + l);
		Content data = new Content();
		data.URL = url; data.image = buffer; data.imgsize = imgsize;
		data.imgtype = imgtype; data.time = time;
		mContentMap.put(url, data);
		return l;
	}

	public Content SelectData(String url){
		Content result = null;
		// A map hit returns the same Content object handed out earlier, so any changes a caller
		// makes to it are seen by later readers.
		if(mContentMap.containsKey(url)){
			Log.d(LOG_TAG, "is Map existence result = " + url);
			return mContentMap.get(url);
		}else{
			Log.d(LOG_TAG, "DbOpenHelper SelectData result = " + url);
			String sql = "select url,image,imagesize,imgtype,time from " + DataBases.CreateDB._TABLENAME + " where " + DataBases.CreateDB.URL + " = ?;";
			Log.d(LOG_TAG, "DbOpenHelper SelectData query = " + sql);
			Cursor cur = mDB.rawQuery(sql, new String[] { url });
			Log.d(LOG_TAG, "DbOpenHelper SelectData count = " + cur.getCount());
			// Returns null when no row matches. Misses are not stored in the map, so every lookup
			// of an absent URL queries the database again.
			if(cur.getCount() > 0){
				if(cur.moveToFirst()){
					result = new Content();
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 1");
					// Column indices follow the select list: 0 url, 1 image, 2 imagesize, 3
					// imgtype, 4 time.
					result.URL = cur.getString(0); 
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 1 _ 1 " + cur.getString(0));
					result.imgsize = cur.getInt(2);
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 1 _ 3 " + cur.getInt(2) );
					result.imgtype = cur.getInt(3);
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 1 _ 4 " + cur.getInt(3));
					result.time = cur.getInt(4);
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 2 " + cur.getInt(4));
					result.image = cur.getBlob(1);
					Log.d(LOG_TAG, "DbOpenHelper SelectData succes _ 1 _ 2");
					mContentMap.put(url, result);
				}
				cur.close();
			}else{
				Log.d(LOG_TAG, "DbOpenHelper SelectData fail");
			}
		}
		return result;
	}

	/**
	 * The map is updated before the database, so memory holds the new values even when no row
	 * matches the URL. The method returns true only when at least one row changed.
	 */
	public boolean UpdateData(String url,byte[] buffer,
			int imagesize, int imgtype,int time){
		int result = 0;
		Log.d(LOG_TAG, "DbOpenHelper UpdateData URL =" + url);
		// buffer must be non-null, because its length is read here.
		Log.d(LOG_TAG, "DbOpenHelper  size = " + buffer.length +"  " +imagesize);
		ContentValues values = new ContentValues();
		values.put(DataBases.CreateDB.IMAGESIZE, imagesize);
		values.put(DataBases.CreateDB.IMAGE, buffer);
		values.put(DataBases.CreateDB.TIME, time);
		values.put(DataBases.CreateDB.IMGTYPE, imgtype);
		Content c = new Content();
		c.URL = url; c.image = buffer; c.imgsize = imagesize;
		c.imgtype = imgtype; c.time = time;
		mContentMap.put(url, c);
		result = this.mDB.update(DataBases.CreateDB._TABLENAME, values, DataBases.CreateDB.URL +"= ?", new String[] { url });
		return result > 0;
	}

	public final class DataBases{
		public final class CreateDB implements BaseColumns{
			public static final String URL = "url";
			public static final String IMAGE = "image";
			public static final String IMAGESIZE = "imagesize";
			public static final String IMGTYPE = "imgtype";
			public static final String TIME = "time";
			public static final String _TABLENAME = "ImageTb";
			/**
			 * url is the primary key, so each URL has at most one row. image may be null, but the
			 * three integer columns may not.
			 */
			public static final String _CREATE = "create table "+_TABLENAME+"("+
					URL + " text primary key ,"+
					IMAGE +" blob , "+ 
					IMAGESIZE + " integer not null ,"+
					IMGTYPE + " integer not null ,"+
					TIME + " integer not null "+
					");";
		}
	}

	private class DatabaseHelper extends SQLiteOpenHelper{
		public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase _db) {
			Log.d(LOG_TAG, "DatabaseHelper onCreate ");
			_db.execSQL(DataBases.CreateDB._CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(LOG_TAG, "DatabaseHelper onUpgrade");
			db.execSQL("DROP TABLE IF EXISTS " + DataBases.CreateDB._TABLENAME);
			Log.d(LOG_TAG, "DatabaseHelper onUpgrade table created!");
			onCreate(db);
		}
	}
	
	/**
	 * Plain row copy, stored in the map and returned by SelectData.
	 */
	public class Content{
		public String URL;
		public byte[] image;
		public int imgsize;
		public int imgtype;
		public int time;
	}
}
