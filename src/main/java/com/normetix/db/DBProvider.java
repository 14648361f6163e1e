/*
 * Serves one SQLite table of SIP accounts as a content provider. URI_MATCHER sorts URIs into the
 * whole table or a single row. where and whereArgs turn a single-row URI into an id condition
 * whose argument is the last path segment, and query, update and delete all run through them.
 * insert accepts only the table URI and answers with the new row's URI. The open helper creates
 * the database on first use.
 */
package com.normetix.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.normetix.api.SipProfile;

/**
 * Keeps the SIP accounts in SQLite: content://AUTHORITY/accounts for all of them,
 * content://AUTHORITY/accounts/ID for one.
 */
public class DBProvider extends ContentProvider {

	/**
	 * Lists every column of the table in creation order, so index 0 is the id; cp_DefaultTest
	 * reads ids by that position.
	 */
	public static final String[] ACCOUNT_FULL_PROJECTION = {
		SipProfile.FIELD_ID, SipProfile.FIELD_WIZARD, SipProfile.FIELD_DISPLAY_NAME,
		SipProfile.FIELD_ACC_ID, SipProfile.FIELD_REG_URI, SipProfile.FIELD_REALM,
		SipProfile.FIELD_USERNAME, SipProfile.FIELD_DATA, SipProfile.FIELD_SCHEME,
		SipProfile.FIELD_DATATYPE, SipProfile.FIELD_TRANSPORT, SipProfile.FIELD_PROXY
	};

	private static final String TABLE = "accounts";
	private static final int ACCOUNTS = 1, ACCOUNTS_ID = 2;
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		URI_MATCHER.addURI(SipProfile.AUTHORITY, TABLE, ACCOUNTS);
		// '*' matches any single segment, not only digits, so accounts/abc is also routed as a row
		// URI and then finds no row.
		URI_MATCHER.addURI(SipProfile.AUTHORITY, TABLE + "/*", ACCOUNTS_ID);
	}

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		// Version 1 of the database file named here. The helper opens or creates it on the first
		// getReadableDatabase or getWritableDatabase call, not in this onCreate.
		mOpenHelper = new SQLiteOpenHelper(getContext(), "normetix.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// Column names come from SipProfile's FIELD_ constants. With AUTOINCREMENT on the
				// id, ids of deleted rows are not handed out again.
				db.execSQL("CREATE TABLE " + TABLE + " (" + SipProfile.FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ SipProfile.FIELD_WIZARD + " TEXT, " + SipProfile.FIELD_DISPLAY_NAME + " TEXT, "
						+ SipProfile.FIELD_ACC_ID + " TEXT, " + SipProfile.FIELD_REG_URI + " TEXT, "
						+ SipProfile.FIELD_REALM + " TEXT, " + SipProfile.FIELD_USERNAME + " TEXT, "
						+ SipProfile.FIELD_DATA + " TEXT, " + SipProfile.FIELD_SCHEME + " TEXT, "
						+ SipProfile.FIELD_DATATYPE + " INTEGER, " + SipProfile.FIELD_TRANSPORT + " INTEGER, "
						+ SipProfile.FIELD_PROXY + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		// Returning true reports the provider as loaded; problems opening the database surface
		// later, in the first query or write.
		return true;
	}

	// 按URI得出条件：整表，或某一id
	private String where(Uri uri, String selection) {
		// For a row URI the caller's selection is dropped and replaced by the id condition. An
		// unknown URI throws here, and so in query, update and delete alike.
		switch (URI_MATCHER.match(uri)) {
		case ACCOUNTS:
			return selection;
		case ACCOUNTS_ID:
			return SipProfile.FIELD_ID + "=?";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	private String[] whereArgs(Uri uri, String[] selectionArgs) {
		// Paired with where: for accounts/7 the arguments become {"7"}, filling the id=?
		// placeholder. For the table URI the caller's arguments pass through unchanged.
		return URI_MATCHER.match(uri) == ACCOUNTS_ID ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return mOpenHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection),
				whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserting at a row URI is refused, because the database assigns the id.
		if (URI_MATCHER.match(uri) != ACCOUNTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		long rowId = mOpenHelper.getWritableDatabase().insert(TABLE, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which becomes a null URI. Otherwise row 5
		// yields the accounts/5 URI.
		return rowId < 0 ? null : ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Returns the number of rows changed. On the table URI a null selection updates every row.
		return mOpenHelper.getWritableDatabase().update(TABLE, values, where(uri, selection),
				whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Uses the same routing as update. On the table URI a null selection deletes every
		// account.
		return mOpenHelper.getWritableDatabase().delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
