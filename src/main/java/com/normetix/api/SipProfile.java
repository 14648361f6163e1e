/*
 * Maps one SIP account between its public fields and a row of DBProvider's accounts table.
 * getProfileFromDbId reads a row by id through the content resolver and fills the fields.
 * getDbContentValues turns the fields back into column values for an insert or update. The proxies
 * array lives in one column, joined with '|' on write and split on read, so an empty column reads
 * back as null.
 */
package com.normetix.api;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A SIP account as stored by DBProvider.
 */
public class SipProfile {

	/**
	 * Marks a profile that has no row: every new profile starts with it, and getProfileFromDbId
	 * leaves it there when no row matches.
	 */
	public static final long INVALID_ID = -1;

	public static final String AUTHORITY = "cn.garnolix.datastore.db";
	public static final Uri ACCOUNT_URI = Uri.parse("content://" + AUTHORITY + "/accounts");
	/**
	 * The trailing slash lets ContentUris.withAppendedId add an id, giving accounts/3 for id 3,
	 * which DBProvider routes as a single-row URI.
	 */
	public static final Uri ACCOUNT_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/accounts/");

	// 数据库列名
	public static final String FIELD_ID = "id";
	public static final String FIELD_WIZARD = "wizard";
	public static final String FIELD_DISPLAY_NAME = "display_name";
	public static final String FIELD_ACC_ID = "acc_id";
	public static final String FIELD_REG_URI = "reg_uri";
	public static final String FIELD_REALM = "realm";
	public static final String FIELD_USERNAME = "username";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_SCHEME = "scheme";
	public static final String FIELD_DATATYPE = "datatype";
	public static final String FIELD_TRANSPORT = "transport";
	public static final String FIELD_PROXY = "proxy";

	// 多个代理以此分隔存放
	private static final String PROXIES_SEPARATOR = "|";

	public long id = INVALID_ID;
	public String wizard;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public String[] proxies;

	/** The stored account with this id, or a new one (id INVALID_ID) when there is none. */
	public static SipProfile getProfileFromDbId(Context ctxt, long accountId, String[] projection) {
		SipProfile account = new SipProfile();
		// The id in the URI picks the row, and DBProvider replaces any selection with it. The
		// projection must name every column read below. Null does, because it returns all columns,
		// and so does DBProvider.ACCOUNT_FULL_PROJECTION. A missing column gives getColumnIndex
		// -1.
		Cursor c = ctxt.getContentResolver().query(
				ContentUris.withAppendedId(ACCOUNT_ID_URI_BASE, accountId), projection, null, null, null);
		// A null cursor, or one with no row, returns the fresh profile with id INVALID_ID, so
		// callers check the id rather than null.
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					account.id = c.getLong(c.getColumnIndex(FIELD_ID));
					account.wizard = c.getString(c.getColumnIndex(FIELD_WIZARD));
					account.display_name = c.getString(c.getColumnIndex(FIELD_DISPLAY_NAME));
					account.acc_id = c.getString(c.getColumnIndex(FIELD_ACC_ID));
					account.reg_uri = c.getString(c.getColumnIndex(FIELD_REG_URI));
					account.realm = c.getString(c.getColumnIndex(FIELD_REALM));
					account.username = c.getString(c.getColumnIndex(FIELD_USERNAME));
					account.data = c.getString(c.getColumnIndex(FIELD_DATA));
					account.scheme = c.getString(c.getColumnIndex(FIELD_SCHEME));
					account.datatype = c.getInt(c.getColumnIndex(FIELD_DATATYPE));
					account.transport = c.getInt(c.getColumnIndex(FIELD_TRANSPORT));
					String proxy = c.getString(c.getColumnIndex(FIELD_PROXY));
					// TextUtils.split takes a regular expression, so the '|' separator is escaped.
					// For example 'sip:a|sip:b' gives two proxies, while an empty or null column
					// gives null rather than an empty array.
					account.proxies = TextUtils.isEmpty(proxy) ? null : TextUtils.split(proxy, "\\" + PROXIES_SEPARATOR);
				}
			} finally {
				// Closing in finally releases the cursor even when a column read throws.
				c.close();
			}
		}
		return account;
	}

	/** The columns to store; the id is left to the database. */
	public ContentValues getDbContentValues() {
		// The id is not put, so an insert lets AUTOINCREMENT choose it and an update leaves the
		// row's id as it is.
		ContentValues args = new ContentValues();
		args.put(FIELD_WIZARD, wizard);
		args.put(FIELD_DISPLAY_NAME, display_name);
		args.put(FIELD_ACC_ID, acc_id);
		args.put(FIELD_REG_URI, reg_uri);
		args.put(FIELD_REALM, realm);
		args.put(FIELD_USERNAME, username);
		args.put(FIELD_DATA, data);
		args.put(FIELD_SCHEME, scheme);
		args.put(FIELD_DATATYPE, datatype);
		args.put(FIELD_TRANSPORT, transport);
		// Joined with the plain separator, the reverse of the escaped split on read. Null proxies
		// are stored as an empty string, which getProfileFromDbId turns back into null.
		args.put(FIELD_PROXY, proxies == null ? "" : TextUtils.join(PROXIES_SEPARATOR, proxies));
		return args;
	}
}
