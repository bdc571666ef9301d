/*
 * Serves the records, tags and records_tags tables of one SQLite database through content URIs.
 * Each call resolves its URI with MATCHER to a code, turns the code into a table with match %
 * ITEM, and for an item code adds an _id=? condition whose argument is the URI's last segment.
 * Unknown URIs throw IllegalArgumentException before the database is touched. DatabaseHelper opens
 * the database on the first read or write and creates all three tables on a fresh install.
 */
package com.belsatec.repository.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.belsatec.repository.db.TCContentProviderHelper.Records;
import com.belsatec.repository.db.TCContentProviderHelper.RecordsTags;
import com.belsatec.repository.db.TCContentProviderHelper.Tags;

/**
 * Records, tags and their links in an SQLite database. Each table answers on its URI with the
 * caller's selection and on its /# item URI; records/distinct gives each record_date once.
 */
public class TCContentProvider extends ContentProvider {

	/**
	 * The array index is the match code of each table's plain URI, so this order must stay aligned
	 * with the codes derived from it below.
	 */
	private static final String[] TABLES = { Records.TABLE, Tags.TABLE, RecordsTags.TABLE };
	/**
	 * A match is the table's index, plus ITEM for its /# URI; DISTINCT is on the records table.
	 */
	private static final int ITEM = 10;
	/**
	 * Because DISTINCT % ITEM is 0, it resolves to TABLES[0], the records table.
	 */
	private static final int DISTINCT = 20;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		// Codes come out as 0, 1, 2 for the tables and 10, 11, 12 for their item URIs, so a
		// table's codes stay below ITEM and its item codes stay below DISTINCT.
		for (int i = 0; i < TABLES.length; i++) {
			MATCHER.addURI(TCContentProviderHelper.AUTHORITY, TABLES[i], i);
			MATCHER.addURI(TCContentProviderHelper.AUTHORITY, TABLES[i] + "/#", ITEM + i);
		}
		// The # wildcard only matches digits, so records/distinct cannot be taken for a records
		// item.
		MATCHER.addURI(TCContentProviderHelper.AUTHORITY, Records.TABLE + "/distinct", DISTINCT);
	}

	private DatabaseHelper databaseHelper;

	@Override
	public boolean onCreate() {
		databaseHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		final int match = match(uri);
		// Only the DISTINCT code sets the distinct flag, so records/distinct returns each
		// projected row once.
		return databaseHelper.getReadableDatabase().query(match == DISTINCT, TABLES[match % ITEM], projection,
				where(match, selection), whereArgs(uri, match, selectionArgs), null, null, sortOrder, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int match = match(uri);
		// Item URIs (10 to 12) and records/distinct (20) are all at least ITEM, so inserts are
		// only accepted on the three plain table URIs.
		if (match >= ITEM) {
			throw new IllegalArgumentException("Could not insert into URI " + uri);
		}
		final long id = databaseHelper.getWritableDatabase().insert(TABLES[match], null, values);
		// SQLiteDatabase.insert returns -1 on failure; the caller then gets null instead of an
		// item URI.
		return id == -1 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		final int match = match(uri);
		return databaseHelper.getWritableDatabase().update(TABLES[match % ITEM], values, where(match, selection),
				whereArgs(uri, match, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final int match = match(uri);
		return databaseHelper.getWritableDatabase().delete(TABLES[match % ITEM], where(match, selection),
				whereArgs(uri, match, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Shared by every operation, so a bad URI fails the same way for query, insert, update and
	 * delete.
	 */
	private static int match(Uri uri) {
		final int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/**
	 * DISTINCT is the one code at or above ITEM that is not an item URI, so it must be excluded
	 * explicitly.
	 */
	private static boolean isItem(int match) {
		return match >= ITEM && match != DISTINCT;
	}

	private static String where(int match, String selection) {
		// The id condition is ANDed onto the caller's selection, which keeps a caller's extra
		// filter on an item URI.
		return isItem(match) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(Uri uri, int match, String[] selectionArgs) {
		// The id goes last in the argument list because concatenateWhere places _id=? after the
		// caller's placeholders.
		return isItem(match) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	private static final class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			// Version 1 with the file records.db; onCreate runs only when that file does not exist
			// yet.
			super(context, "records.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + Records.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "record_date INTEGER, start_date INTEGER, end_date INTEGER, note TEXT)");
			db.execSQL("CREATE TABLE " + Tags.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT, weekWeights TEXT)");
			db.execSQL("CREATE TABLE " + RecordsTags.TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "recordId INTEGER, tagId INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
