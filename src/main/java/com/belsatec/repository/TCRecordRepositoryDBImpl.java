/*
 * Maps records and tags onto three content-provider tables through the context's ContentResolver:
 * records, tags, and a link table of recordId/tagId pairs. Adding a record inserts its row first,
 * then finds or creates each tag by name, then writes one link row per tag. Reading reverses this
 * with one link query per record and one query per linked tag. Times are stored as epoch
 * milliseconds. record_date holds midnight of the start day and is the only key used for date
 * filtering. Every delete removes link rows before the rows they refer to.
 */
package com.belsatec.repository;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belsatec.TCErrorCodes;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;
import com.belsatec.domain.WeightedTag;
import com.belsatec.repository.db.TCContentProviderHelper.Records;
import com.belsatec.repository.db.TCContentProviderHelper.RecordsTags;
import com.belsatec.repository.db.TCContentProviderHelper.Tags;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class TCRecordRepositoryDBImpl implements TCRecordRepository {

	/**
	 * Used only to obtain a ContentResolver at the start of each public method.
	 */
	private final Context context;

	public TCRecordRepositoryDBImpl(Context ctx) {
		this.context = ctx;
	}

	@Override
	public void addRecord(TCRecord record) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		Uri uri = storeRecordInfo(record, resolver);
		if (uri == null) {
			throw new RepositoryException(
					"Failed to insert record [{0}] in URI [{1}].", "DB001",
					new Object[] { record, Records.CONTENT_URI });
		}
		List<TCTag> tags = record.getTags();
		List<Long> tagIds = collectTagIdsAndCreateTagsIfRequired(resolver, tags);
		long recordId = ContentUris.parseId(uri);
		// The generated id is written back into the caller's record, so later updateRecord or
		// deleteRecord calls can address the row.
		record.setRecordId(recordId);
		linkRecordAndTags(resolver, tagIds, recordId);
	}

	/**
	 * Inserts one link row per id in list order; repeated ids are not skipped, so a tag named
	 * twice in a record gives two link rows.
	 */
	private void linkRecordAndTags(ContentResolver resolver,
			List<Long> tagIds, long recordId) {
		for (Long tagId : tagIds) {
			ContentValues values = new ContentValues();
			values.put("recordId", recordId);
			values.put("tagId", tagId);
			resolver.insert(RecordsTags.CONTENT_URI, values);
		}
	}

	/**
	 * Resolves each tag by exact name match, returning ids in the same order as the tags. A name
	 * with no row is inserted with a zeroed weight array of WEEK_WEIGHTS bytes. This keeps getTags
	 * able to rebuild it.
	 */
	private List<Long> collectTagIdsAndCreateTagsIfRequired(
			ContentResolver resolver, List<TCTag> tags) {
		List<Long> tagIds = new ArrayList<Long>();
		for (TCTag tcTag : tags) {
			String name = tcTag.getName();
			Cursor query = null;
			try {
				query = resolver.query(Tags.CONTENT_URI,
						new String[] { "_id" }, "name=?",
						new String[] { name }, null);
				// No row with this name, so one is created with all week weights at zero.
				if (!query.moveToFirst()) {
					ContentValues values = new ContentValues();
					values.put("name", name);
					values.put("weekWeights", encodeWeights(new byte[WeightedTag.WEEK_WEIGHTS]));
					Uri uri = resolver.insert(Tags.CONTENT_URI, values);
					long tagId = ContentUris.parseId(uri);
					tagIds.add(tagId);
				} else {
					int columnIndex = query.getColumnIndex("_id");
					long id = query.getLong(columnIndex);
					tagIds.add(id);
				}
			} finally {
				if (query != null){
					query.close();
				}
			}
		}
		return tagIds;
	}

	/**
	 * Returns the new row's URI, or null when the provider reports a failed insert, which
	 * addRecord turns into an exception.
	 */
	private Uri storeRecordInfo(TCRecord record, ContentResolver resolver) {
		ContentValues values = composeContentValuesFromRecord(record);
		return resolver.insert(Records.CONTENT_URI, values);
	}

	/**
	 * No id column is written, so the provider assigns ids on insert and updates keep them.
	 * record_date keeps only the day, while start_date and end_date keep full instants.
	 */
	private ContentValues composeContentValuesFromRecord(TCRecord record) {
		ContentValues values = new ContentValues();
		TCDate startDate = record.getStartDate();
		Long recordDate = dateToNumber(startDate);
		values.put("record_date", recordDate);
		Long startTime = dateTimeToNumber(startDate);
		values.put("start_date", startTime);
		TCDate endDate = record.getEndDate();
		Long endTime = dateTimeToNumber(endDate);
		values.put("end_date", endTime);
		String note = record.getNote();
		values.put("note", note);
		return values;
	}

	/**
	 * Builds the instant at 00:00 of the date's day in the device's default time zone. Every
	 * record starting that day therefore shares one value, which getRecords and
	 * deleteRecords(filter) match exactly. The month goes straight to GregorianCalendar, which
	 * counts months from 0, so TCDate.getMonth must use the same base.
	 */
	private Long dateToNumber(TCDate date) {
		GregorianCalendar calendar = new GregorianCalendar(date.getYear(),
				date.getMonth(), date.getDayOfMonth());
		return calendar.getTimeInMillis();
	}

	/**
	 * Keeps the full instant, time of day included, from the TCDate's underlying Date.
	 */
	private Long dateTimeToNumber(TCDate date) {
		return date.getDate().getTime();
	}

	@Override
	public List<TCRecord> getRecords(TCFilter filter)
			throws RepositoryException {
		List<TCRecord> records = new ArrayList<TCRecord>();
		ContentResolver resolver = this.context.getContentResolver();
		String selection = "record_date=?";
		String[] selectionArgs = new String[] { String
				.valueOf(dateToNumber(filter.getDate())) };
		Cursor query = null;
		try {
			query = resolver.query(Records.CONTENT_URI, null, selection,
					selectionArgs, "start_date ASC");
			records = extractRecordsFromCursor(query);
			for (TCRecord tcRecord : records) {
				Long recordId = tcRecord.getRecordId();
				List<TCTag> tcTags = getTagsForRecordId(resolver, recordId);
				tcRecord.setTags(tcTags);
			}
		} finally {
			if (query != null){
				query.close();
			}
		}
		return records;
	}

	/**
	 * Works in two phases. First it collects every tagId linked to the record and closes that
	 * cursor. Then it fetches each tag by id. A link whose tag row no longer exists is skipped
	 * without error, and tag order follows the provider's unsorted link order.
	 */
	private List<TCTag> getTagsForRecordId(ContentResolver resolver, Long id) {
		List<Long> tagIds = null;
		String recordIdAsStr = String.valueOf(id);
		Cursor linkQuery = null;
		try {
			linkQuery = resolver.query(RecordsTags.CONTENT_URI, null,
					"recordId=?", new String[] { recordIdAsStr },
					null);
			tagIds = new ArrayList<Long>();
			if (linkQuery.moveToFirst()) {
				int columnIndex = linkQuery.getColumnIndex("tagId");
				do {
					long tagId = linkQuery.getLong(columnIndex);
					tagIds.add(tagId);
				} while (linkQuery.moveToNext());
			}
		} finally {
			if (linkQuery != null){
				linkQuery.close();
			}
		}

		List<TCTag> tcTags = new ArrayList<TCTag>();

		for (Long tcId : tagIds) {
			Uri tagUri = ContentUris.withAppendedId(Tags.CONTENT_URI, tcId);
			Cursor tagQuery = null;
			try {
				tagQuery = resolver.query(tagUri, null, null, null, null);
				if (tagQuery.moveToFirst()) {
					int columnIndex = tagQuery.getColumnIndex("name");
					String tagName = tagQuery.getString(columnIndex);
					TCTag tcTag = new TCTag(tagName);
					tcTags.add(tcTag);
				}
			} finally {
				if (tagQuery != null){
					tagQuery.close();
				}
			}
		}

		return tcTags;
	}

	/**
	 * Column indexes are looked up once before iterating. An empty cursor yields an empty list.
	 * Each record starts with an empty tag list that callers fill in. The cursor is not closed
	 * here; the caller owns it.
	 */
	private List<TCRecord> extractRecordsFromCursor(Cursor query) {
		List<TCRecord> records = new ArrayList<TCRecord>();
		int idIndex = query.getColumnIndex("_id");
		int startDateIndex = query.getColumnIndex("start_date");
		int endDateIndex = query.getColumnIndex("end_date");
		int noteIndex = query.getColumnIndex("note");
		if (query.moveToFirst()) {
			do {
				long recordId = query.getLong(idIndex);
				long startDate = query.getLong(startDateIndex);
				long endDate = query.getLong(endDateIndex);
				String note = query.getString(noteIndex);
				TCDate tcStartDate = numberToDateTime(startDate);
				TCDate tcEndDate = numberToDateTime(endDate);
				TCRecord tcRecord = new TCRecord(recordId, tcStartDate,
						tcEndDate);
				tcRecord.setNote(note);
				tcRecord.setTags(new ArrayList<TCTag>());
				records.add(tcRecord);
			} while (query.moveToNext());
		}
		return records;
	}

	/**
	 * Converts in the default time zone, the same one dateToNumber uses, so a stored record_date
	 * comes back as that day's midnight.
	 */
	private TCDate numberToDateTime(long millis) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(millis);
		return new TCDate(cal.getTime());
	}

	@Override
	public void updateRecord(TCRecord record) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		ContentValues values = composeContentValuesFromRecord(record);
		Uri uri = ContentUris.withAppendedId(Records.CONTENT_URI, record.getRecordId());
		resolver.update(uri, values, null, null);

	}

	@Override
	public TCRecord getRecord(Long recordId) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		TCRecord tcRecord;
		Cursor query = null;
		try {
			Uri uri = ContentUris.withAppendedId(Records.CONTENT_URI, recordId);
			query = resolver.query(uri, null, null, null, null);
			List<TCRecord> extracts = extractRecordsFromCursor(query);
			if (extracts.size() != 1) {
				throw new RecordNotFoundException(
						"Could not find record for id [{0}]", "TC100",
						new String[] { String.valueOf(recordId) });
			}
			List<TCTag> tags = getTagsForRecordId(resolver, recordId);
			tcRecord = extracts.get(0);
			tcRecord.setTags(tags);
		} finally {
			if (query != null){
				query.close();
			}
		}
		return tcRecord;
	}

	@Override
	public List<TCDate> getAvailableDates() throws RepositoryException {
		List<TCDate> dates = new ArrayList<TCDate>();
		ContentResolver resolver = this.context.getContentResolver();

		Cursor query = null;
		try {
			Uri uri = Records.CONTENT_URI;
			uri = Uri.withAppendedPath(uri, "distinct");
			String[] projection = new String[] { "record_date" };
			query = resolver.query(uri, projection, null, null,
					"record_date DESC");
			if (query.moveToFirst()) {
				int recordDateColumnIndex = query
						.getColumnIndex("record_date");
				do {
					long dateAsLong = query.getLong(recordDateColumnIndex);
					TCDate recordDate = numberToDateTime(dateAsLong);
					dates.add(recordDate);
				} while (query.moveToNext());
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return dates;
	}

	@Override
	public List<WeightedTag> getTags() throws RepositoryException {
		List<WeightedTag> tcTags = new ArrayList<WeightedTag>();
		ContentResolver resolver = this.context.getContentResolver();

		Cursor query = null;
		try {
			query = resolver.query(Tags.CONTENT_URI, null, null, null,
					null);
			if (query.moveToFirst()) {
				int idColumnIndex = query.getColumnIndex("_id");
				int nameColumnIndex = query.getColumnIndex("name");
				int weightsColumnIndex = query
						.getColumnIndex("weekWeights");
				do {
					long id = query.getLong(idColumnIndex);
					String name = query.getString(nameColumnIndex);
					String weightsAsStr = query.getString(weightsColumnIndex);
					// Weights are stored as text, one ISO-8859-1 character per byte, and turned
					// back into the same bytes; if the result is not WEEK_WEIGHTS bytes long, the
					// WeightedTag constructor throws.
					byte[] bytes = weightsAsStr.getBytes(StandardCharsets.ISO_8859_1);
					WeightedTag tag = new WeightedTag(name, bytes);
					tag.setId(id);
					tcTags.add(tag);
				} while (query.moveToNext());
			}
		} finally {
			if (query != null) {
				query.close();
			}
		}
		return tcTags;
	}

	/**
	 * One ISO-8859-1 character per byte, so that getTags turns the text back into the same bytes.
	 */
	private static String encodeWeights(byte[] weekWeights) {
		return new String(weekWeights, StandardCharsets.ISO_8859_1);
	}

	/**
	 * ByteBuffer writes the int as 4 big-endian bytes. A size below 4 throws
	 * BufferOverflowException, and a larger size leaves zeros after them. For example, value 1
	 * with size 4 gives {0, 0, 0, 1}.
	 */
	protected byte[] intToByteArray(int value, int aNumberOfBytes) {
		ByteBuffer buffer = ByteBuffer.allocate(aNumberOfBytes);
		buffer.putInt(value);
		return buffer.array();
	}

	@Override
	public void addTag(WeightedTag tag) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();

		String name = tag.getName();
		Cursor query = null;
		try {
			query = resolver.query(Tags.CONTENT_URI, new String[] { "_id" },
					"name=?", new String[] { name }, null);
			if (query.moveToFirst()) {
				// updating existing tag with new week weights
				int columnIndex = query.getColumnIndex("_id");
				long id = query.getLong(columnIndex);
				tag.setId(id);
				updateTag(tag);
			} else {
				// creating new tag
				ContentValues values = new ContentValues();
				values.put("name", name);
				byte[] weekWeights = tag.getWeekWeights();
				values.put("weekWeights", encodeWeights(weekWeights));
				Uri uri = resolver.insert(Tags.CONTENT_URI, values);
				long id = ContentUris.parseId(uri);
				tag.setId(id);
			}
		} finally {
			if (query != null){
				query.close();
			}
		}
	}

	@Override
	public void updateTag(WeightedTag tag) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		ContentValues values = new ContentValues();
		String name = tag.getName();
		values.put("name", name);
		byte[] weekWeights = tag.getWeekWeights();
		values.put("weekWeights", encodeWeights(weekWeights));
		Uri uri = ContentUris.withAppendedId(Tags.CONTENT_URI, tag.getId());
		resolver.update(uri, values, null, null);
	}

	@Override
	public void deleteTags() throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		List<WeightedTag> tags = getTags();
		for (WeightedTag weightedTag : tags) {
			boolean inUse = isTagInUse(weightedTag.getId(), resolver);
			if (inUse) {
				throw new RepositoryException(
						"Could not delete tag as it is in use", TCErrorCodes.REPOSITORY_COULD_NOT_DELETE_TAG_RECORDS_EXIST, new Object[0]);
			}
		}
		resolver.delete(RecordsTags.CONTENT_URI, null, null);
		resolver.delete(Tags.CONTENT_URI, null, null);
	}

	@Override
	public void deleteRecords() throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		resolver.delete(RecordsTags.CONTENT_URI, null, null);
		resolver.delete(Records.CONTENT_URI, null, null);
	}

	@Override
	public void deleteRecord(Long id) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		resolver.delete(RecordsTags.CONTENT_URI, "recordId=?",
				new String[] { String.valueOf(id) });
		Uri deleteUri = ContentUris.withAppendedId(Records.CONTENT_URI, id);
		resolver.delete(deleteUri, null, null);
	}

	@Override
	public void deleteTag(Long id) throws RepositoryException {
		ContentResolver resolver = this.context.getContentResolver();
		boolean inUse = isTagInUse(id, resolver);
		if (inUse) {
			throw new RepositoryException(
					"Could not delete tag as it is in use", TCErrorCodes.REPOSITORY_COULD_NOT_DELETE_TAG_RECORDS_EXIST, new Object[0]);
		}
		resolver.delete(RecordsTags.CONTENT_URI, "tagId=?",
				new String[] { String.valueOf(id) });
		Uri deleteUri = ContentUris.withAppendedId(Tags.CONTENT_URI, id);
		resolver.delete(deleteUri, null, null);
	}

	/**
	 * Any link row with this tagId counts as use. An exception during the query is printed and the
	 * method returns false, the same answer as "not in use".
	 */
	private boolean isTagInUse(Long id, ContentResolver resolver)
			throws RepositoryException {
		Cursor query = null;
		try {
			query = resolver.query(RecordsTags.CONTENT_URI,
					new String[] { "_id" }, "tagId=?",
					new String[] { String.valueOf(id) }, null);
			if (query.getCount() > 0) {
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (query != null){
				query.close();
			}
		}
		return false;
	}

	@Override
	public void deleteRecords(TCFilter filter) throws RepositoryException {
		TCDate date = filter.getDate();
		List<TCRecord> records = getRecords(filter);
		ContentResolver resolver = this.context.getContentResolver();
		for (TCRecord tcRecord : records) {
			Long id = tcRecord.getRecordId();
			resolver.delete(RecordsTags.CONTENT_URI,
					"recordId=?",
					new String[] { String.valueOf(id) });
		}
		String selection = "record_date=?";
		String[] selectionArgs = new String[] { String
				.valueOf(dateToNumber(date)) };
		resolver.delete(Records.CONTENT_URI, selection, selectionArgs);
	}
}
