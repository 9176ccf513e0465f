/*
 * Exposes one SQLite table of shop records through the ContentProvider interface. onCreate only
 * builds the DatabaseHelper, and the database file is opened by the first query, insert, update or
 * delete. The helper creates the table on that first open. Each of those four operations first
 * passes its URI through resolveTable, which accepts only URIs ending in the shop table name. It
 * then forwards the caller's projection, selection and values unchanged to SQLite.
 */
package com.sytalix.android.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class DataProvider extends ContentProvider{

	public static final String URI_CONTENT = "content://com.sytalix.android.ta00003.db.dataprovider";
	
	public static final String DB_NAME = "db_sytalix";
	public static final String TABLE_M_SHOP = "t_shop";
	public static final String TABLE_COLUMN_M_SHOP_ID = "id";
	public static final String TABLE_COLUMN_M_SHOP_NAME = "name";
	public static final String TABLE_COLUMN_M_SHOP_DESCRIPTION = "description";
	public static final String TABLE_COLUMN_M_SHOP_ADDRESS1 = "address1";
	public static final String TABLE_COLUMN_M_SHOP_ADDRESS2 = "address2";
	public static final String TABLE_COLUMN_M_SHOP_LAT = "lat";
	public static final String TABLE_COLUMN_M_SHOP_LNG = "lng";
	public static final String TABLE_COLUMN_M_SHOP_APP_VERSION = "app_version";
	public static final String TABLE_COLUMN_M_SHOP_DOWNLOAD_URL = "download_url";
	public static final String TABLE_COLUMN_M_SHOP_RESERVE_URL = "reserve_url";
	public static final String TABLE_COLUMN_M_SHOP_TRACKING_ID = "tracking_id";
	
	/**
	 * Clients address the table with this URI; its last path segment is what resolveTable checks.
	 */
	public static final Uri URI_M_SHOP = Uri.parse(URI_CONTENT + "/" + TABLE_M_SHOP);
	
	private static final int DB_VERSION = 1;
	
	/**
	 * Set once in onCreate, which the platform calls before any query or change reaches this
	 * provider.
	 */
	private DatabaseHelper dh = null; 
	
	@Override
	public boolean onCreate() {
		dh = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dh.getReadableDatabase();
		
		String table = resolveTable(uri);
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table);
		// Strict mode has the builder check the selection before running it, so a selection that
		// reaches outside the WHERE clause is rejected.
		qb.setStrict(true);
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dh.getWritableDatabase();
		
		String targetTable = resolveTable(uri);
		
		return db.update(targetTable, values, selection, selectionArgs);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = dh.getWritableDatabase();
		
		String table = resolveTable(uri);
		// SQLiteDatabase.insert returns -1 when the row is rejected, for example a second row with
		// an existing id, since id is the TEXT primary key; the returned URI then ends in /-1.
		long id = db.insert(table, null, values);
		
		return Uri.parse(uri + "/" + id);
		
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		SQLiteDatabase db = dh.getWritableDatabase();
		
		String table = resolveTable(uri);
		
		return db.delete(table, where, selectionArgs);
	}

	/**
	 * Maps a content URI to a table by its last path segment: a URI ending in t_shop resolves to
	 * t_shop, while any other ending, an appended row id included, throws
	 * IllegalArgumentException.
	 */
	private static String resolveTable(Uri uri) {
		String table = uri.getLastPathSegment();
		if (!TABLE_M_SHOP.equals(table)) {
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return table;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
	
	public class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			// The file name is DB_NAME plus ".db"; raising DB_VERSION makes the helper call
			// onUpgrade on the next open.
			super(context, DB_NAME + ".db", null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS keeps this harmless when onUpgrade calls it after its drop; every
			// column, the id key included, is stored as TEXT.
			db.execSQL("CREATE TABLE IF NOT EXISTS " +
					TABLE_M_SHOP + "(" +
					TABLE_COLUMN_M_SHOP_ID + " TEXT PRIMARY KEY," +
					TABLE_COLUMN_M_SHOP_NAME + " TEXT," +
					TABLE_COLUMN_M_SHOP_DESCRIPTION + " TEXT," +
					TABLE_COLUMN_M_SHOP_ADDRESS1 + " TEXT," +
					TABLE_COLUMN_M_SHOP_ADDRESS2 + " TEXT," +
					TABLE_COLUMN_M_SHOP_LAT + " TEXT," +
					TABLE_COLUMN_M_SHOP_LNG + " TEXT," +
					TABLE_COLUMN_M_SHOP_APP_VERSION + " TEXT," +
					TABLE_COLUMN_M_SHOP_DOWNLOAD_URL + " TEXT," +
					TABLE_COLUMN_M_SHOP_RESERVE_URL + " TEXT," +
					TABLE_COLUMN_M_SHOP_TRACKING_ID + " TEXT" +
					");");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change discards all stored shop rows and rebuilds an empty table, so no
			// data is carried across versions.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_M_SHOP);
			
			onCreate(db);
		}
	}
}
