/*
 * Shows the records logged for one date, taken from the launching intent's "selectedDate" extra
 * or, when that extra is absent, from a freshly constructed TCDate. On each resume a loading
 * dialog is shown and RecordsLoadingRunnable fetches the records through TCFacade on a worker
 * thread. It reverses them and posts a RecordsLoadingUIUpdater to the handler, which installs a
 * RecordArrayAdapter and dismisses the dialog on the UI thread. The context-menu delete asks for
 * confirmation first, then runs ListRecordsActivity's RecordDeletingRunnable on its own thread
 * with the record, the handler and the adapter.
 */
package com.belsatec.activities;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsatec.R;
import com.belsatec.activities.ListRecordsActivity.RecordDeletingRunnable;
import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;

import java.util.Collections;
import java.util.List;

public class ListHistoricalRecordsActivity extends ListActivity {
	
	/**
	 * Created when the activity is constructed, so it is bound to the UI thread's looper; worker
	 * threads post their UI work through it.
	 */
	protected Handler handler = new Handler();
	/**
	 * Set by prepareListAdapter before the loading thread starts, and read from that thread to
	 * build the TCFilter.
	 */
	private TCDate selectedDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ListView listView = this.getListView();
		FrameLayout parent = (FrameLayout)listView.getParent();
		parent.setBackgroundResource(R.drawable.background);
		// A transparent (0) cache color hint stops the list from painting a solid color over the
		// parent's background drawable while scrolling.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		// Without this registration, long-pressing a row would not open the menu built in
		// onCreateContextMenu.
		registerForContextMenu(listView);
	}	
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.list_historical_records_context_menu, menu);

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		// The row's record is resolved now and captured as final because the confirmation listener
		// runs later, after the menu is gone.
		final TCRecord record = (TCRecord) getListAdapter().getItem(info.position);
		
		boolean isConsumed;
		switch (item.getItemId()) {
			case R.id.itemDeleteHistoricalRecord:
				OnClickListener onYesDeleteRecord = new OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The deleting dialog is shown on the UI thread before the work thread
						// starts; the runnable gets the handler and adapter to reach the list from
						// its thread.
						showDialog(ProgressDialogManager.DIALOG_PROGRESS_DELETING_ID);
						
						RecordArrayAdapter listAdapter = (RecordArrayAdapter) getListAdapter();
						Runnable updater = new RecordDeletingRunnable(record, 
								ListHistoricalRecordsActivity.this, handler, listAdapter);
						
						Thread workThread = new Thread(updater);
						workThread.start();
					}
				}; 					
				UIHelper.getInstance(this, handler).showYesNoDialog("Are you sure you want to delete selected record?", 
						onYesDeleteRecord);
				isConsumed = true;
				break;
			default:
				// Unhandled items are passed to the superclass, but false is returned whatever it
				// answers.
				super.onContextItemSelected(item);
				isConsumed = false;
		}
		return isConsumed;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume runs after onNewIntent and prepareListAdapter reads getIntent(), so without
		// replacing the intent a reused instance would keep showing the old date.
		this.setIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after a new intent and after returning from
		// other screens.
		prepareListAdapter();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return ProgressDialogManager.onCreateDialog(id, this);
	}
	
	private void prepareListAdapter() {
		// Dismissed by RecordsLoadingUIUpdater once the adapter has been set.
		showDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);
		Bundle extras = this.getIntent().getExtras();
		boolean hasSelectedDate = false;
		// getExtras() is null when the intent carries no extras, so the key check is guarded.
		if (extras != null) {
			hasSelectedDate = extras.containsKey("selectedDate");
		}
		if (hasSelectedDate) {
			selectedDate = (TCDate) extras.get("selectedDate");
		}
		else {
			selectedDate = new TCDate();
		}
		this.setTitle("Activities List (" + selectedDate.getFormattedDate(TCDate.DATE_FORMAT) + ")");
		Runnable runnable = new RecordsLoadingRunnable();
		Thread thread = new Thread(runnable);
		
		thread.start();
	}
	
	/**
	 * Threaded work to load records data.
	 */
	private final class RecordsLoadingRunnable implements Runnable {

		@Override
		public void run() {
			TCFacade tcFacade = TCFacadeImpl.getInstance(ListHistoricalRecordsActivity.this);
			List<TCRecord> records = tcFacade.getRecords(
					new TCFilter(selectedDate));
			// Reverses the list in place, so rows appear in the opposite order to the one
			// getRecords returned.
			Collections.reverse(records);
			final RecordsLoadingUIUpdater uiUpdater = new RecordsLoadingUIUpdater(records);
			// Views may only be touched on the UI thread, so the result is posted through the
			// handler instead of being applied here.
			handler.post(uiUpdater);
		}
	
	}
	
	private class RecordsLoadingUIUpdater implements Runnable {
		
		private final List<TCRecord> records;

		public RecordsLoadingUIUpdater(List<TCRecord> records) {
			this.records = records;
		}
		
		@Override
		public void run() {
			ListAdapter recordAdapter = new RecordArrayAdapter(
					ListHistoricalRecordsActivity.this, records);
			setListAdapter(recordAdapter);	
			dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_LOADING_ID);			
		}
	}	
}
