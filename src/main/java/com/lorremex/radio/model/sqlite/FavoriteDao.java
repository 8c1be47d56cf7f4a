/*
 * Keeps favorite stations in one SQLite table and treats the stream URL as the key: inserts skip
 * URLs already stored, and deletes match on URL. Callers construct it with a Context and call
 * open() before any other method, because that is what creates the helper, creates the table if
 * needed and sets mDb. They call close() when done. Reads return rows ordered by name as a raw
 * Cursor, a RadioStation array or a Vector. The two mapped reads rebuild each station and parse
 * the text bitrate column back to an int.
 */
package com.lorremex.radio.model.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lorremex.radio.model.RadioStation;

import java.util.Vector;

public class FavoriteDao {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME = "name";
	public static final String KEY_URL = "link";
	public static final String KEY_COUNTRY = "country";
	public static final String KEY_CATEGORY = "category";
	public static final String KEY_BITRATE = "bitrate";

	private static final String TAG = FavoriteDao.class.getSimpleName();

	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	/**
	 * Every column except _id is TEXT, including bitrate. No unique constraint exists, so
	 * uniqueness of link depends only on the lookup in insertStation.
	 */
	private static final String DATABASE_CREATE_TABLE_FAVORITES = "CREATE TABLE IF NOT EXISTS worldradiofavorites"
			+ " (_id integer primary key autoincrement,"
			+ KEY_NAME
			+ " TEXT,"
			+ KEY_URL
			+ " TEXT,"
			+ KEY_COUNTRY
			+ " TEXT,"
			+ KEY_CATEGORY + " TEXT," + KEY_BITRATE + " TEXT);";

	private static final String DATABASE_NAME = "WorldRadio";
	private static final String DATABASE_TABLE_FAVORITES = "worldradiofavorites";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, which loses every stored
	 * favorite.
	 */
	private static final int DATABASE_VERSION = 1;

	private Context mCtx = null;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE_TABLE_FAVORITES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS worldradiofavorites");
			onCreate(db);
		}
	}

	public FavoriteDao(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Every query goes through mDb, which stays null until this runs. Returning this lets new
	 * FavoriteDao(ctx).open() be chained.
	 */
	public FavoriteDao open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	/**
	 * Uses the helper created in open(), so open() must have run first.
	 */
	public void close() {
		mDbHelper.close();
	}

	/**
	 * Returns the new row id. It returns -1 when the URL is already stored or when any exception
	 * occurs; the exception is printed and not rethrown. The bitrate arrives as a String and is
	 * stored as text.
	 */
	public long insertStation(String name, String url, String country,
			String category, String bitrate) {
		long row = -1;
		Cursor cu=null;
		try {
			String s = "SELECT * FROM worldradiofavorites WHERE link=?";
			 cu = mDb.rawQuery(s, new String[] { String.valueOf(url) });
			cu.moveToFirst();
			// Returning from inside try still runs finally, so the cursor is closed on this path
			// too.
			if (cu.getCount() > 0) {
				return -1;
			}
			ContentValues initialValues = new ContentValues();
			initialValues.put(KEY_NAME, name);
			initialValues.put(KEY_URL, url);
			initialValues.put(KEY_COUNTRY, country);
			initialValues.put(KEY_CATEGORY, category);
			initialValues.put(KEY_BITRATE, bitrate);

			row = mDb.insert(DATABASE_TABLE_FAVORITES, null, initialValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally
		{
			if (cu != null) {
				cu.close();
			}
		}
		return row;

	}
	
	 
	/**
	 * The argument is matched against the link column; returns true if at least one row was
	 * removed.
	 */
	public boolean deleteStation(String args) {
		return mDb.delete(DATABASE_TABLE_FAVORITES,
				KEY_URL + "=?", new String[] { String.valueOf(args) }) > 0;
	}

	public boolean deleteAllStations() {
		return mDb.delete(DATABASE_TABLE_FAVORITES, null, null) > 0;
	}
	
	/**
	 * The caller receives an open Cursor and must close it.
	 */
	public Cursor getAllStationsCursor() {
		Cursor c = mDb.rawQuery("SELECT * FROM "
				+ DATABASE_TABLE_FAVORITES + " Order By name", null);
		return c;
	}
	

	/**
	 * Returns null, not an empty array, when the table is empty or the query fails. If an
	 * exception hits partway through the loop, the array already created is returned with its
	 * remaining slots null.
	 */
	public RadioStation[] getAllStations() {
		RadioStation[] res = null;

		Cursor c=null;
		try {
			String s = "SELECT * FROM " + "worldradiofavorites Order By name";
			c = mDb.rawQuery(s, null);

			// Starts at row 0; the loop then reads one row per pass and advances with moveToNext,
			// so array slots follow the name order.
			c.moveToFirst();
			if (c.getCount() > 0) {
				res = new RadioStation[c.getCount()];
				// Column indexes are looked up once, outside the loop, and reused for every row.
				int idurl = c.getColumnIndex(KEY_URL);
				int idname = c.getColumnIndex(KEY_NAME);
				int idcountry = c.getColumnIndex(KEY_COUNTRY);
				int idcategory = c.getColumnIndex(KEY_CATEGORY);
				int idbitrate = c.getColumnIndex(KEY_BITRATE);
				for (int i = 0; i < c.getCount(); i++) {
					RadioStation rs = new RadioStation();
					rs.setURL(c.getString(idurl));
					rs.setName(c.getString(idname));
					rs.setCountry(c.getString(idcountry));
					rs.setCategory(c.getString(idcategory));
					// Turns stored text such as "128" into 128. A null or non-numeric value
					// throws, which ends the loop.
					rs.setBitrate(Integer.parseInt(c.getString(idbitrate)));
					res[i] = rs;
					c.moveToNext();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}

		return res;
	}
	
	/**
	 * Uses the same query and mapping as getAllStations, but returns an empty Vector when there
	 * are no rows. After a failure partway through, it returns the stations read so far.
	 */
	public Vector<RadioStation> getAllStationsVector() {
		Vector<RadioStation> rsVector = new Vector<RadioStation>();
        
		Cursor c=null;
		try {
			String s = "SELECT * FROM " + "worldradiofavorites Order By name";
			c = mDb.rawQuery(s, null);

			c.moveToFirst();
			if (c.getCount() > 0) {
				
				int idurl = c.getColumnIndex(KEY_URL);
				int idname = c.getColumnIndex(KEY_NAME);
				int idcountry = c.getColumnIndex(KEY_COUNTRY);
				int idcategory = c.getColumnIndex(KEY_CATEGORY);
				int idbitrate = c.getColumnIndex(KEY_BITRATE);
				for (int i = 0; i < c.getCount(); i++) {
					RadioStation rs = new RadioStation();
					rs.setURL(c.getString(idurl));
					rs.setName(c.getString(idname));
					rs.setCountry(c.getString(idcountry));
					rs.setCategory(c.getString(idcategory));
					rs.setBitrate(Integer.parseInt(c.getString(idbitrate)));
					rsVector.add(rs);
					c.moveToNext();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (c != null) {
				c.close();
			}
		}

		return rsVector;
	}
}
