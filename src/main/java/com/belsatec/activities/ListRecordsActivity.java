/*
 * Shows today's time records in a list and lets the user add a record through the tags selection
 * dialog, extend the current or a chosen record by some minutes, delete records or tags, export
 * today's records and open info dialogs. Each slow operation follows one pattern: show a managed
 * progress dialog, run facade work on a new Thread, then post a UI updater through handler. That
 * updater dismisses the same progress dialog id and then updates the list or shows a toast. The
 * list is rebuilt on every onResume by updateForm, which loads records on a worker thread and
 * installs a fresh RecordArrayAdapter. The adapter holds records in the reverse of the facade's
 * order, and index 0 is treated as the current record.
 */
package com.belsatec.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belsatec.R;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.WeightedTag;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;
import com.belsatec.service.TCRecordExportService;
import com.belsatec.service.TCTagManager;
import com.belsatec.service.TCTimerManager;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ListRecordsActivity extends Activity {

	/**
	 * Preference key that is absent on a fresh install, so it reads as true once and is then
	 * stored as false.
	 */
	private static final String SETTINGS_FIRST_START = "firstStart";
	public static final String BELSATEC_SETTINGS = "BelsatecSettings";

	public static final String TAG = ListRecordsActivity.class.getName();

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread, where views and dialogs may be touched.
	 */
	protected Handler handler = new Handler();

	/**
	 * Replaced on each load by RecordsLoadingUIUpdater and null until the first load posts its
	 * adapter; the context menu and the continue actions read records from it.
	 */
	private RecordArrayAdapter listAdapter;

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_form);

		listView = (ListView) findViewById(R.id.ListViewContent);

		// The parent layout carries the background, and a cache color hint of 0 (transparent)
		// stops the list from painting a solid color over it while scrolling.
		final LinearLayout parent = (LinearLayout) listView.getParent();
		parent.setBackgroundResource(R.drawable.background);
		listView.setCacheColorHint(0);

		// Records are read synchronously here only to decide whether the continue buttons start
		// enabled; the list contents come later from onResume.
		List<TCRecord> records = getTodayRecords();
		int recordCount = records.size();

		boolean hasRecords = recordCount > 0;

		final Button buttonAddRecord = (Button) findViewById(R.id.ButtonAddRecord);
		buttonAddRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddRecordForm();
			}
		});

		final Button buttonContinueCurrent = (Button) findViewById(R.id.ButtonContinueCurrent);
		buttonContinueCurrent.setEnabled(hasRecords);
		buttonContinueCurrent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The plain continue button extends the current record by a fixed 10 minutes.
				continueCurrentRecord(10);
			}
		});
		buttonContinueCurrent.setSelected(true);

		final Button buttonContinueCurrentForMinutes = (Button) findViewById(R.id.ButtonContinueCurrentForMinutes);
		buttonContinueCurrentForMinutes.setEnabled(hasRecords);
		buttonContinueCurrentForMinutes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog subclass supplies continueFor, which the dialog calls with the
				// minutes the user enters.
				ContinueDialog dialog = new ContinueDialog(ListRecordsActivity.this, "Continue current for...",
						"Continue current activity for entered time:") {
					protected void continueFor(int minutes) {
						continueCurrentRecord(minutes);
					}
				};
				dialog.setOwnerActivity(ListRecordsActivity.this);
				dialog.show();
			}
		});
		buttonContinueCurrentForMinutes.setSelected(true);

		listView.setTextFilterEnabled(true);
		registerForContextMenu(listView);

		// Tapping a row opens the same context menu as a long press, built in onCreateContextMenu.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
				openContextMenu(v);
			}
		});

		SharedPreferences settings = getSharedPreferences(BELSATEC_SETTINGS, MODE_PRIVATE);
		boolean firstStart = settings.getBoolean(SETTINGS_FIRST_START, true);
		// The flag is written as false before the welcome dialog is shown, so the dialog appears
		// only on the first launch even if it is never confirmed; commit writes synchronously.
		if (firstStart) {
			SharedPreferences.Editor edit = settings.edit();
			edit.putBoolean(SETTINGS_FIRST_START, false);
			edit.commit();
			showInfoDialog(R.string.welcome_form_text, "Welcome!", Gravity.CENTER, 0, null);
		}
	}

	/**
	 * Managed dialogs: the system calls this once per id and keeps the result, so the tags dialog
	 * is built with the tag list as it stood at first use. Every other id is delegated to
	 * ProgressDialogManager.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case AddRecordActivity.DIALOG_TAGS_SELECTION_ID:
			TCFacade facade = TCFacadeImpl.getInstance(this);
			TCTagManager tagManager = facade.getTagManager();
			List<WeightedTag> tags = tagManager.getTagsObj();
			dialog = new TagsSelectionDialog(this, handler, new HashSet<String>(), tags, true);
			// Created now, so that onPrepareDialog finds its views on every host.
			dialog.create();
			break;
		default:
			dialog = ProgressDialogManager.onCreateDialog(id, this);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every showDialog of a managed dialog. The reused tags dialog is cleared of its
	 * previous selection before addTags runs, so each add starts with no tags selected.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case AddRecordActivity.DIALOG_TAGS_SELECTION_ID:
			TagsSelectionDialog tagsSelectionDialog = (TagsSelectionDialog) dialog;
			tagsSelectionDialog.clearSelectedTags();
			tagsSelectionDialog.addTags();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the field and the ListView on the same adapter, because context menu positions and
	 * index 0 lookups are resolved through the field.
	 */
	protected void setListAdapter(RecordArrayAdapter adapter) {
		this.listAdapter = adapter;
		listView.setAdapter(adapter);
	}

	/******************************** Context menu *********************************/
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The position comes from the pressed row and indexes the current adapter; the record is
		// captured here, before any dialog opens.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final TCRecord record = this.listAdapter.getItem(info.position);
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.itemContinuePrevious:
			continueSelectedRecord(record, 10);
			break;
		case R.id.itemContinuePreviousForMinutes:
			ContinueDialog dialog = new ContinueDialog(ListRecordsActivity.this, "Continue selected for...",
					"Continue selected activity for entered time:") {
				protected void continueFor(int minutes) {
					continueSelectedRecord(record, minutes);
				}
			};
			dialog.setOwnerActivity(ListRecordsActivity.this);
			dialog.show();
			break;
		case R.id.itemDeleteRecord:
			// The delete runs only after the user confirms. The worker deletes through the facade
			// and then posts RecordDeletingUIUpdater, which removes the row and dismisses this
			// same progress id.
			final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
					Runnable recordDeletingRunnable = new RecordDeletingRunnable(record, ListRecordsActivity.this,
							handler, listAdapter);
					new Thread(recordDeletingRunnable).start();
				}
			};
			UIHelper.getInstance(this, handler).showYesNoDialog("Are you sure you want to delete selected record?",
					onClickListener);
			break;
		default:
			// Items not handled here fall back to the base class, and the method reports false.
			super.onContextItemSelected(item);
			result = false;
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		Log.i(TAG, "Menu is registered");
		super.onCreateContextMenu(menu, v, menuInfo);
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.list_records_context_menu, menu);
	}

	/******************************** UI loading *********************************/
	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the newer intent so that getIntent returns it; the refresh itself happens in
		// onResume, which follows.
		super.onNewIntent(intent);
		setIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Refreshing here rather than in onCreate reloads the list each time the activity comes
		// back to the foreground, including after ActionsUIUpdater starts it again.
		updateForm();
	}

	public void updateForm() {
		Log.d(TAG, "updateForm invoked");

		// The record count decides both the enabled state and the icons: with records the colored
		// variants are used, and with none both buttons are disabled and show the plain icons.
		List<TCRecord> records = getTodayRecords();
		int recordCount = records.size();

		boolean hasRecords = recordCount > 0;

		Button buttonContinueCurrent = (Button) findViewById(R.id.ButtonContinueCurrent);
		buttonContinueCurrent.setEnabled(hasRecords);

		Button buttonContinueCurrentForMinutes = (Button) findViewById(R.id.ButtonContinueCurrentForMinutes);
		buttonContinueCurrentForMinutes.setEnabled(hasRecords);

		if (hasRecords) {
			buttonContinueCurrent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_rotate_colored, 0, 0);

			buttonContinueCurrentForMinutes
					.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_clock_colored, 0, 0);
		} else {
			buttonContinueCurrent.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_menu_rotate, 0, 0);
			buttonContinueCurrentForMinutes.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_clock, 0, 0);
		}

		// The adapter reload runs last, after the buttons reflect the count.
		prepareListAdapter();
	}

	private void prepareListAdapter() {
		// Shown before the worker starts, so RecordsLoadingUIUpdater always has this id to
		// dismiss.
		showDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);

		final TCDate selectedDate = new TCDate();
		this.setTitle("Activities List (" + selectedDate.getFormattedDate(TCDate.DATE_FORMAT) + ")");

		final TCDate todayDate = new TCDate();
		// Both dates come from the current time, so the actions row is hidden only when
		// areDatesEqual reports them unequal; nothing in this class sets it visible again.
		if (!todayDate.areDatesEqual(selectedDate)) {
			final View view = findViewById(R.id.LinearLayoutActions);
			view.setVisibility(View.INVISIBLE);
		}

		Runnable recordsLoadingRunnable = new RecordsLoadingRunnable();
		new Thread(recordsLoadingRunnable).start();
	}

	/******************************** Options menu *********************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Log.i(TAG, "Menu is registered");
		final MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.list_records_menu, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case R.id.itemExport:
			// Export covers today only. The worker writes a CSV file named from the short date
			// format and posts ExportRecordsUIUpdater, which dismisses the exporting progress
			// dialog.
			showDialog(ProgressDialogManager.DIALOG_PROGRESS_EXPORTING_ID);
			Runnable exportRunnable = new ExportRecordsRunnable(this, new TCDate(), handler);
			new Thread(exportRunnable).start();
			break;
		case R.id.itemDates:
			showListLoggedDatesActivity();
			break;
		case R.id.itemClearRecords:
			// Clearing records and clearing tags both use the deleting progress id, and each of
			// their updaters dismisses it.
			final DialogInterface.OnClickListener deleteRecordsListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
					Runnable recordsRemovingRunnable = new RecordsDeletingRunnable();
					new Thread(recordsRemovingRunnable).start();
				}
			};
			UIHelper.getInstance(this, handler).showYesNoDialog("Are you sure you want to delete ALL records?",
					deleteRecordsListener);
			break;
		case R.id.itemClearTags:
			DialogInterface.OnClickListener deleteTagsListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
					Runnable tagsRemovingRunnable = new TagsRemovingRunnable();
					new Thread(tagsRemovingRunnable).start();
				}
			};
			UIHelper.getInstance(this, handler).showYesNoDialog("Are you sure you want to delete ALL tags?",
					deleteTagsListener);
			break;
		case R.id.itemInfoHelp:
			showInfoDialog(R.string.help_form_text, "Help", Gravity.LEFT, 0, null);
			break;
		case R.id.itemInfoFAQ:
			showInfoDialog(R.string.faq_form_text, "FAQ", Gravity.LEFT, 0, null);
			break;
		case R.id.itemInfoReleaseNotes:
			showInfoDialog(R.string.release_notes_form_text, "Release Notes", Gravity.LEFT, 0, null);
			break;
		case R.id.itemInfoAbout:
			final PackageManager packageManager = getPackageManager();
			String applicationVersion;
			// If the package lookup fails, result becomes false and break leaves the switch before
			// the About dialog is built.
			try {
				final String packageName = getPackageName();
				PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
				applicationVersion = packageInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
				break;
			}
			// The version name becomes argument {0} for MessageFormat, and Linkify.ALL turns
			// addresses found in the text into links.
			showInfoDialog(R.string.about_form_text, "About", Gravity.CENTER_HORIZONTAL, Linkify.ALL,
					new Object[] { applicationVersion });
			break;

		default:
			result = false;
		}
		return result;
	}

	/**
	 * Builds a scrollable info dialog with a single OK button from a string resource. When
	 * replacements are given, the raw text first goes through MessageFormat, which fills {0}, {1}
	 * and so on in order and treats single quotes as quoting characters. Without replacements the
	 * text is used unchanged. The text is then parsed as HTML, and only a nonzero linksMask adds
	 * links together with the movement method that makes them respond to taps.
	 */
	protected void showInfoDialog(int formIdResource, String title, int textAlignment, int linksMask, Object[] replacements) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final TextView message = new TextView(this);

		final CharSequence originalText = getText(formIdResource);
		// toString drops any styling the resource carried, so only HTML markup written in the text
		// survives the fromHtml step.
		String originalTextStr = originalText.toString();
		if (replacements != null && replacements.length > 0) {
			originalTextStr = MessageFormat.format(originalTextStr, replacements);
		}
		final Spanned formattedText = Html.fromHtml(originalTextStr);
		final SpannableString spannable = new SpannableString(formattedText);
		if (linksMask != 0) {
			Linkify.addLinks(spannable, linksMask);
			message.setMovementMethod(LinkMovementMethod.getInstance());
		}

		message.setText(spannable);
		message.setGravity(textAlignment);

		ScrollView scrollView = new ScrollView(this);
		// setPadding takes raw pixels, so this padding does not scale with screen density.
		scrollView.setPadding(14, 2, 10, 12);
		scrollView.addView(message);

		builder.setView(scrollView);
		builder.setTitle(title);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}

	private void showListLoggedDatesActivity() {
		Intent intent = new Intent(this, ListLoggedDatesActivity.class);
		startActivity(intent);
	}

	/******************************** Form actions **************************************/
	private void showAddRecordForm() {
		// Adding a record means showing the tags selection dialog; onPrepareDialog resets its
		// selection first.
		showDialog(AddRecordActivity.DIALOG_TAGS_SELECTION_ID);
	}

	private TCRecord getLastRecord() {
		// Index 0 is the current record because RecordsLoadingRunnable reverses the loaded list.
		return getRecordByIndex(0);
	}

	private TCRecord getRecordByIndex(int recordIndex) {
		TCRecord previousRecord;
		// A negative index yields null. A non-negative index goes straight to the adapter, so an
		// index at or past getCount is not checked here.
		if (recordIndex >= 0) {
			previousRecord = this.listAdapter.getItem(recordIndex);
		} else {
			previousRecord = null;
		}
		return previousRecord;
	}

	private void continueCurrentRecord(int duration) {
		// With at least one record the worker extends the one at index 0; with none, the user is
		// sent to add a record instead.
		if (this.listAdapter.getCount() > 0) {
			showDialog(ProgressDialogManager.DIALOG_PROGRESS_UPDATING_RECORDS_ID);
			ContinueCurrentRecordRunnable runnable = new ContinueCurrentRecordRunnable(duration);
			new Thread(runnable).start();
		} else {
			showAddRecordForm();
		}
	}

	public void continueSelectedRecord(final TCRecord selectedRecord, int duration) {
		// Needs two or more records; with one or none the tags dialog opens instead. If the
		// selected record equals the one at index 0, that record is simply extended. Otherwise the
		// record at index 0 is closed and a copy of the selected record is added after it.
		if (this.listAdapter.getCount() > 1) {
			final TCRecord recordThatInterrupted = getRecordByIndex(0);
			if (recordThatInterrupted.equals(selectedRecord)) {
				continueCurrentRecord(duration);
			} else {
				showDialog(ProgressDialogManager.DIALOG_PROGRESS_UPDATING_RECORDS_ID);
				Runnable runnable = new ContinueSelectedRunnable(selectedRecord, recordThatInterrupted, duration);
				new Thread(runnable).start();
			}
		} else {
			showAddRecordForm();
		}
	}

	/******************************** Records processing *********************************/
	private List<TCRecord> getTodayRecords() {
		// Filters the facade's records by a TCDate built from the current time, so the result is
		// the records TCFilter matches for today.
		TCFilter filter = new TCFilter();
		final Date currentDate = new Date(System.currentTimeMillis());
		filter.setDate(new TCDate(currentDate));

		final TCFacade facade = TCFacadeImpl.getInstance(this);
		return facade.getRecords(filter);
	}

	/********************************** Navigation ***************************************/
	protected void showListRecordsActivity(TCDate newDate) {
		// Starts this same activity class again. The list shown afterwards comes from onResume,
		// which loads today's records.
		Intent intent = new Intent(this, ListRecordsActivity.class);
		startActivity(intent);
	}

	/*********************** Records processing: export, deletion **************************/
	static class RecordDeletingRunnable implements Runnable {

		private TCRecord recordToDelete;
		private final Activity activity;
		private final Handler handler;
		private final RecordArrayAdapter listAdapter;

		public RecordDeletingRunnable(TCRecord recordToDelete, Activity activity, Handler handler,
				RecordArrayAdapter listAdapter) {
			this.recordToDelete = recordToDelete;
			this.activity = activity;
			this.handler = handler;
			this.listAdapter = listAdapter;
		}

		/**
		 * Runs on a worker thread. The class is static, so it holds the activity, handler and
		 * adapter it is given; the delete goes to the store here, and the in-memory removal is
		 * handed to the UI thread.
		 */
		public void run() {
			final TCFacade facade = TCFacadeImpl.getInstance(activity);
			facade.deleteRecord(recordToDelete);

			handler.post(new RecordDeletingUIUpdater(recordToDelete, activity, listAdapter));
		}

	}

	static class RecordDeletingUIUpdater implements Runnable {

		private TCRecord recordToRemove;
		private final Activity activity;
		private final RecordArrayAdapter listAdapter;

		public RecordDeletingUIUpdater(TCRecord recordToRemove, Activity activity, RecordArrayAdapter listAdapter) {
			this.recordToRemove = recordToRemove;
			this.activity = activity;
			this.listAdapter = listAdapter;
		}

		/**
		 * Runs on the UI thread. Removing the row may notify the observer installed by
		 * RecordsLoadingUIUpdater, which calls updateForm once the list is empty; the deleting
		 * progress dialog is dismissed afterwards.
		 */
		public void run() {
			this.listAdapter.remove(recordToRemove);
			activity.dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);

			final String msg = "Record deleted";
			final Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	static class ExportRecordsRunnable implements Runnable {

		private final Activity activity;
		private final Handler handler;
		private final TCDate exportDate;

		public ExportRecordsRunnable(Activity activity, TCDate exportDate, Handler handler) {
			this.activity = activity;
			this.exportDate = exportDate;
			this.handler = handler;
		}

		public void run() {
			final TCFacade facade = TCFacadeImpl.getInstance(activity);

			final TCRecordExportService exportService = facade.getExportService();
			final TCFilter filter = new TCFilter(exportDate);
			final List<TCRecord> recordsToExport = facade.getRecords(filter);

			// The name is "tc_", then the export date in the short format, then ".csv"; the toast
			// later reports the same name.
			final String exportFileName = "tc_" + exportDate.getFormattedDate(TCDate.DATE_FORMAT_SHORT) + ".csv";
			exportService.exportRecordsToFile(recordsToExport, exportFileName);

			final ExportRecordsUIUpdater uiUpdater = new ExportRecordsUIUpdater(activity, exportDate, exportFileName);
			handler.post(uiUpdater);
		}
	}

	static class ExportRecordsUIUpdater implements Runnable {

		private final Activity activity;
		private final String exportFileName;
		private TCDate exportDate;

		public ExportRecordsUIUpdater(Activity activity, TCDate exportDate, String exportFileName) {
			this.activity = activity;
			this.exportDate = exportDate;

			this.exportFileName = exportFileName;
		}

		public void run() {
			// Dismisses the id that onOptionsItemSelected showed before starting the export
			// worker.
			activity.dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_EXPORTING_ID);

			final String exportDateStr = exportDate.getFormattedDate(TCDate.DATE_FORMAT);
			String msg = "Records of " + exportDateStr + " were exported to " + exportFileName;
			final Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/*********************** Records processing: runnable and UI updates **************************/
	private class ActionsUIUpdater implements Runnable {

		public ActionsUIUpdater() {
		}

		/**
		 * Dismisses the updating progress dialog, then starts this activity class again, which
		 * leads to onResume and a fresh load that shows the changed records.
		 */
		public void run() {
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_UPDATING_RECORDS_ID);
			showListRecordsActivity(new TCDate());
		}
	}

	private class ContinueCurrentRecordRunnable implements Runnable {

		private int duration;

		public ContinueCurrentRecordRunnable(int duration) {
			this.duration = duration;
		}

		/**
		 * Runs on a worker thread and takes the record at index 0. For example, at 09:30 with
		 * duration 10 the record's end becomes 09:40, the record is saved, and the timer is
		 * snoozed until 09:40.
		 */
		public void run() {
			TCRecord previousRecord = getLastRecord();

			final TCDate newEndDate = new TCDate().plusMinutes(duration);
			previousRecord.setEndDate(newEndDate);

			final TCFacade facade = TCFacadeImpl.getInstance(ListRecordsActivity.this);
			facade.updateRecord(previousRecord);
			final TCTimerManager timerManager = facade.getTimerManager();
			timerManager.snooze(newEndDate.getDate());

			Runnable uiUpdateRunnable = new ActionsUIUpdater();
			handler.post(uiUpdateRunnable);
		}
	}

	private final class RecordsLoadingRunnable implements Runnable {

		public RecordsLoadingRunnable() {
		}

		public void run() {
			final TCFacade facade = TCFacadeImpl.getInstance(ListRecordsActivity.this);
			List<TCRecord> records = facade.getRecords(new TCFilter(new TCDate()));
			// Reversing puts the facade's last record at index 0, which getLastRecord and
			// continueSelectedRecord treat as the current one; for example, facade order A, B, C
			// becomes C, B, A.
			Collections.reverse(records);

			handler.post(new RecordsLoadingUIUpdater(records));
		}
	}

	private class RecordsLoadingUIUpdater implements Runnable {

		private final List<TCRecord> records;

		public RecordsLoadingUIUpdater(List<TCRecord> records) {
			this.records = records;
		}

		@Override
		public void run() {
			// Each load builds a new adapter rather than refilling the old one, so the listAdapter
			// field always points at the most recently loaded list.
			final RecordArrayAdapter adapter = new RecordArrayAdapter(ListRecordsActivity.this, records);
			// Reruns updateForm whenever a change leaves the adapter empty. After the last record
			// is removed or the list is cleared, the continue buttons are disabled and a new load
			// starts.
			adapter.registerDataSetObserver(new DataSetObserver() {
				public void onChanged() {
					if (adapter.getCount() == 0) {
						updateForm();
					}
				}
			});
			ListRecordsActivity.this.setListAdapter(adapter);

			// Dismisses the loading id that prepareListAdapter showed.
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);
		}
	}

	private final class RecordsDeletingRunnable implements Runnable {

		public void run() {
			final TCFacade facade = TCFacadeImpl.getInstance(ListRecordsActivity.this);
			// The store is cleared here on the worker thread; the in-memory list is cleared
			// afterwards on the UI thread by the posted updater.
			facade.deleteRecords();

			final RecordsDeletingUIUpdater uiUpdater = new RecordsDeletingUIUpdater();
			handler.post(uiUpdater);
		}

	}

	private final class RecordsDeletingUIUpdater implements Runnable {

		public void run() {
			listAdapter.clear();

			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);

			final String msg = "All records deleted";
			final Toast toast = Toast.makeText(ListRecordsActivity.this, msg, Toast.LENGTH_LONG);
			toast.show();
		}

	}

	private final class TagsRemovingRunnable implements Runnable {

		public void run() {
			final TCFacade facade = TCFacadeImpl.getInstance(ListRecordsActivity.this);
			TCTagManager tagManager = facade.getTagManager();
			// The result is carried to the UI thread: when it is false, the updater shows a
			// warning instead of the success toast.
			final boolean deleted = tagManager.deleteTags();

			final TagsRemovingUIUpdater uiUpdater = new TagsRemovingUIUpdater(deleted);
			handler.post(uiUpdater);
		}
	}

	private final class TagsRemovingUIUpdater implements Runnable {

		private final boolean deleted;

		public TagsRemovingUIUpdater(boolean deleted) {
			this.deleted = deleted;
		}

		public void run() {
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);

			if (deleted) {
				final String msg = "All tags deleted";
				final Toast toast = Toast.makeText(ListRecordsActivity.this, msg, Toast.LENGTH_LONG);
				toast.show();
			} else {
				UIHelper.getInstance(ListRecordsActivity.this, handler)
						.showWarningMessage(
								"Could not delete tags, because they are used. Delete respective records first.");
			}
		}
	}

	private class ContinueSelectedRunnable implements Runnable {

		private final TCRecord recordToContinue;
		private final TCRecord recordThatInterrupted;
		private final int duration;

		public ContinueSelectedRunnable(TCRecord recordToContinue, TCRecord recordThatInterrupted, int duration) {
			this.recordToContinue = recordToContinue;
			this.recordThatInterrupted = recordThatInterrupted;
			this.duration = duration;
		}

		/**
		 * Order matters: the record at index 0 is closed first, its returned end date is the base
		 * for the new record's start, and the timer is snoozed to the new record's end.
		 */
		public void run() {
			TCFacade facade = TCFacadeImpl.getInstance(ListRecordsActivity.this);

			final TCDate rtiNewEndDate = finishInterruption(facade, recordThatInterrupted);
			final TCDate rtcNewEndDate = addRecordToContinue(facade, rtiNewEndDate, recordToContinue, duration);
			final TCTimerManager timerManager = facade.getTimerManager();
			timerManager.snooze(rtcNewEndDate.getDate());

			handler.post(new ActionsUIUpdater());
		}

		/**
		 * The returned date is always the current time. When deviationWith of the start date
		 * against now is positive, the record's end is set to its own start instead, so the saved
		 * record has equal start and end.
		 */
		private TCDate finishInterruption(TCFacade facade, final TCRecord recordThatInterrupted) {
			final TCDate rtiNewEndDate = new TCDate();

			TCDate startDate = recordThatInterrupted.getStartDate();
			if (startDate.deviationWith(rtiNewEndDate) > 0) {
				recordThatInterrupted.setEndDate(startDate);
			} else {
				recordThatInterrupted.setEndDate(rtiNewEndDate);
			}
			facade.updateRecord(recordThatInterrupted);

			return rtiNewEndDate;
		}

		/**
		 * Adds a clone of the selected record rather than changing it, so the earlier entry keeps
		 * its times. For example, an end date of 10:00 and a duration of 15 give a start of 10:01
		 * and an end of 10:16, and 10:16 is returned for the snooze.
		 */
		private TCDate addRecordToContinue(TCFacade facade, final TCDate rtiNewEndDate,
				final TCRecord recordToContinue, int duration) {
			TCRecord recordToContinueNew = recordToContinue.clone();
			final TCDate rtcNewStartDate = rtiNewEndDate.plusMinutes(1);
			recordToContinueNew.setStartDate(rtcNewStartDate);
			final TCDate rtcNewEndDate = rtcNewStartDate.plusMinutes(duration);
			recordToContinueNew.setEndDate(rtcNewEndDate);
			facade.addRecord(recordToContinueNew);
			return rtcNewEndDate;
		}
	}

}
