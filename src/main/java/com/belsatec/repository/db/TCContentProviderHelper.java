/*
 * Holds the authority and per-table names that TCContentProvider matches URIs against, and the
 * content URIs that callers pass to it.
 */
package com.belsatec.repository.db;

import android.net.Uri;

/**
 * The content URIs of the tables behind {@link TCContentProvider}.
 */
public class TCContentProviderHelper {

	public static final String AUTHORITY = "com.belsatec.provider";

	/**
	 * Each TABLE string is both the SQL table name and the URI path segment, so renaming one
	 * changes both.
	 */
	public static final class Records {
		public static final String TABLE = "records";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	}

	public static final class Tags {
		public static final String TABLE = "tags";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	}

	public static final class RecordsTags {
		public static final String TABLE = "records_tags";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE);
	}

}
