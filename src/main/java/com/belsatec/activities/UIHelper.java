/*
 * Saves a record entered in an activity and manages the dialogs around that save.
 * addRecordActionHandling validates the record, fetches the last record the facade returns for
 * today, and picks one of three save paths. With no previous record it does a plain add. When the
 * gap is five minutes or less, or the call is quiet, it merges by changing the previous record
 * without asking. Otherwise it shows a merge-choice dialog while the check-action timer runs. Each
 * path shows the saving progress dialog and runs one inner Runnable on a new thread that calls the
 * facade. That Runnable then posts a RecordSavingUIUpdater to the handler, which closes the
 * progress dialog and refreshes or finishes the activity.
 */
package com.belsatec.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.belsatec.domain.TCDate;
import com.belsatec.domain.TCFilter;
import com.belsatec.domain.TCRecord;
import com.belsatec.domain.TCTag;
import com.belsatec.service.CheckActionListener;
import com.belsatec.service.TCFacade;
import com.belsatec.service.TCFacadeImpl;

import java.util.Date;
import java.util.List;

/**
 * Bunch of methods for UI needs
 */
public class UIHelper {

	/**
	 * Used to build every dialog and toast, to show and dismiss the saving progress dialog, and as
	 * the context passed to TCFacadeImpl.getInstance.
	 */
	private final Activity activity;
	/**
	 * The background Runnables post RecordSavingUIUpdater here, so dialog and activity changes run
	 * on the handler's thread rather than on the worker thread.
	 */
	private final Handler handler;
	/**
	 * Holds the merge-choice dialog so the check-action callback can dismiss it;
	 * showShouldMergeAlert reassigns it each time it runs.
	 */
	private AlertDialog mergeAlert;

	public UIHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

//CHECKSTYLE:OFF
	public static UIHelper getInstance(final Activity activity, Handler handler) {
//CHECKSTYLE:ON
		return new UIHelper(activity, handler);
	}

	/**
	 * Does nothing beyond showing a warning when validate fails. The startDate parameter, not the
	 * record's own start, is compared with the previous record's end, and on the change-previous
	 * path it also sets that end. The endDate parameter is where the timer is snoozed after
	 * saving.
	 */
	public void addRecordActionHandling(TCRecord record, Date startDate, Date endDate, boolean quiet) {
		if(validate(record)) {
			// Null when the facade returns no records for today; the plain-add branch below
			// handles that case.
			TCRecord previousRecord = getPreviousRecord();

			if(previousRecord != null) {

				TCDate previousRecordEndTCDate = previousRecord.getEndDate();
				Date previousRecordEndDate = previousRecordEndTCDate.getDate();
				// ask about merging only when the gap to the previous record exceeds 5 minutes
				if(datesDeviationMoreThan(startDate, previousRecordEndDate, 5) && !quiet) {
					// The check timer runs alongside the alert. If it reports no actions, the
					// alert is closed and the record is saved as "change previous" without an
					// answer, and every save runnable cancels the timer.
					startCheckActionTimer(startDate, endDate, record, previousRecord);
					showShouldMergeAlert(startDate, endDate, record, previousRecord, previousRecordEndTCDate);
				} else {
					// Reached for a gap of five minutes or less, or for any gap when quiet is
					// true. The previous record is adjusted without asking: a previous end of
					// 10:27 and a start of 10:30 move that end to 10:29.
					activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
					
					Runnable runnable = new MergeYesChangePreviousRunnable(startDate, endDate, record, previousRecord);
					new Thread(runnable).start();
				}
			} else {
				// There is no previous record, so there is nothing to merge and no check timer was
				// started.
				activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
				
				Runnable addRecordRunnable = new AddRecordRunnable(endDate, record);
				new Thread(addRecordRunnable).start();
			}
		}
	}

	/**
	 * Shows a warning and returns false for a null or empty tag list, or when the start is after
	 * the end; equal start and end pass.
	 */
	private boolean validate(TCRecord record) {
		boolean valid;
		List<TCTag> tags = record.getTags();
		if(tags == null || tags.size() == 0) {
			showWarningMessage("Could not save record without any tag");
			valid = false;
		} else {
			TCDate startDate = record.getStartDate();
			TCDate endDate = record.getEndDate();
			if(startDate.compareTo(endDate) > 0) {
				showWarningMessage("Start date could not be later than end date.");
				valid = false;
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Not cancelable, so only the buttons close it; No just cancels, and the caller's listener
	 * runs only for Yes.
	 */
	public void showYesNoDialog(String msg, DialogInterface.OnClickListener onYesClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Yes", onYesClickListener)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Shows a single OK button that closes the dialog; setCancelable(false) keeps the back key
	 * from dismissing it.
	 */
	public void showWarningMessage(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Warning").setMessage(msg)
				.setCancelable(false)
				.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Builds a filter on the current moment and returns the last element of the facade's list for
	 * it, or null when the list is empty. Which record is last depends on the order the facade
	 * returns.
	 */
	private TCRecord getPreviousRecord() {
		TCFilter filter = new TCFilter();
		Date currentDate = new Date(System.currentTimeMillis());
		filter.setDate(new TCDate(currentDate));

		TCFacade facade = TCFacadeImpl.getInstance(activity);
		List<TCRecord> records = facade.getRecords(filter);
		TCRecord previousRecord;
		int index = records.size() - 1;
		if(index >= 0) {
			previousRecord = records.get(index);
		} else {
			previousRecord = null;
		}
		return previousRecord;
	}

	/**
	 * Compares the absolute gap in milliseconds with a limit given in minutes. With 5 the limit is
	 * 300000 ms, so a gap of exactly five minutes returns false and one of 5:01 returns true. The
	 * order of the two dates does not matter.
	 */
	private boolean datesDeviationMoreThan(Date date1, Date date2, int deviation) {
		long timeDifference = date1.getTime() - date2.getTime();
		if(timeDifference < 0) {
			timeDifference *= -1;
		}
		int deviationInMillis = deviation * 1000 * 60;
		return timeDifference > deviationInMillis;
	}

	/**
	 * The listener captures the final parameters. Its callback dismisses mergeAlert, which
	 * showShouldMergeAlert assigns right after this call, then shows progress and saves as change
	 * previous on a new thread.
	 */
	private void startCheckActionTimer(final Date recordStartDate, final Date endDate, final TCRecord record, final TCRecord previousRecord) {
		TCFacade facade = TCFacadeImpl.getInstance(activity);
		facade.getTimerManager().checkActions(new CheckActionListener() {
			public void onNoActions() {
				mergeAlert.dismiss();
				activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
				
				Runnable runnable = new MergeYesChangePreviousRunnable(recordStartDate, endDate, record, previousRecord);
				new Thread(runnable).start();
			}
		});
	}

	/**
	 * Item indices map to the switch: 0 moves the previous end, 1 moves the new start, 2 saves
	 * with the gap kept, and 3 cancels. Choices 0 to 2 show the progress dialog and leave
	 * cancelling the check timer to their Runnable.
	 */
	private void showShouldMergeAlert(final Date startDate, final Date endDate, final TCRecord record, final TCRecord previousRecord, final TCDate previousRecordEndDate) {
		final CharSequence[] items = {"Yes, change previous", "Yes, change new", "No", "Cancel"};

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Records gap found\nShould records be merged?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item) {
					case 0:
						activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
						
						MergeYesChangePreviousRunnable mergeYesChangePreviousRunnable = new MergeYesChangePreviousRunnable(startDate, endDate, record, previousRecord);
						new Thread(mergeYesChangePreviousRunnable).start();
						break;
					case 1:
						activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
						
						MergeYesChangeNewRunnable mergeYesChangeNewRunnable = new MergeYesChangeNewRunnable(endDate, record, previousRecordEndDate);
						new Thread(mergeYesChangeNewRunnable).start();
						break;
					case 2:
						activity.showDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
						
						MergeNoRunnable mergeNoRunnable = new MergeNoRunnable(endDate, record);
						new Thread(mergeNoRunnable).start();
						break;
					// Cancel only stops the check timer; the record is not saved and no progress
					// dialog is shown.
					case 3:
						TCFacade facade = TCFacadeImpl.getInstance(activity);
						facade.getTimerManager().cancelCheckAction();
						break;
				}
			}
		});
		mergeAlert = builder.create();
		mergeAlert.show();
	}

	/**
	 * A ListRecordsActivity refreshes its form in place and an AddRecordActivity closes; any other
	 * activity is left as it is.
	 */
	private void showListRecordsActivity(TCRecord record) {
		if(activity instanceof ListRecordsActivity) {
			((ListRecordsActivity)activity).updateForm();
		} else if(activity instanceof AddRecordActivity) {
			activity.finish();
		}
	}

	/**
	 * Closes the gap from the previous side: the previous record is updated first, then the new
	 * record is added with its dates unchanged.
	 */
	private class MergeYesChangePreviousRunnable implements Runnable {
		private final Date recordStartDate;
		private final Date endDate;
		private final TCRecord record;
		private final TCRecord previousRecord;

		public MergeYesChangePreviousRunnable(Date recordStartDate, Date endDate, TCRecord record,
											  TCRecord previousRecord) {
			this.recordStartDate = recordStartDate;
			this.endDate = endDate;
			this.record = record;
			this.previousRecord = previousRecord;
		}

		public void run() {
			TCFacade facade = TCFacadeImpl.getInstance(activity);
			// The previous end becomes one minute before the new start, so a start of 10:30 gives
			// 10:29 and the two records do not share a minute.
			previousRecord.setEndDate(new TCDate(new Date(recordStartDate.getTime() - 60 * 1000)));
			facade.updateRecord(previousRecord);
			facade.getTimerManager().cancelCheckAction();
			facade.addRecord(record);
			facade.getTimerManager().snooze(endDate);

			RecordSavingUIUpdater uiUpdater = new RecordSavingUIUpdater(record);
			handler.post(uiUpdater);
		}
	}

	/**
	 * Closes the gap from the new side: only the new record changes, and the previous record is
	 * not updated.
	 */
	private class MergeYesChangeNewRunnable implements Runnable {
		private final Date endDate;
		private final TCRecord record;
		private final TCDate previousRecordEndDate;

		public MergeYesChangeNewRunnable(Date endDate, TCRecord record, TCDate previousRecordEndDate) {
			this.endDate = endDate;
			this.record = record;
			this.previousRecordEndDate = previousRecordEndDate;
		}

		public void run() {
			Date date = previousRecordEndDate.getDate();
			// The new start becomes one minute after the previous end, so 09:50 gives 09:51. The
			// record object passed in is changed before it is added.
			record.setStartDate(new TCDate(new Date(date.getTime() + 1000 * 60)));
			TCFacade facade = TCFacadeImpl.getInstance(activity);
			facade.getTimerManager().cancelCheckAction();
			facade.addRecord(record);
			facade.getTimerManager().snooze(endDate);

			RecordSavingUIUpdater uiUpdater = new RecordSavingUIUpdater(record);
			handler.post(uiUpdater);
		}
	}

	/**
	 * Keeps the gap: the record is added with its dates as entered.
	 */
	private class MergeNoRunnable implements Runnable {
		private final Date endDate;
		private final TCRecord record;

		public MergeNoRunnable(Date endDate, TCRecord record) {
			this.endDate = endDate;
			this.record = record;
		}

		public void run() {
			TCFacade facade = TCFacadeImpl.getInstance(activity);
			facade.getTimerManager().cancelCheckAction();
			facade.addRecord(record);
			facade.getTimerManager().snooze(endDate);

			RecordSavingUIUpdater uiUpdater = new RecordSavingUIUpdater(record);
			handler.post(uiUpdater);
		}
	}

	private class AddRecordRunnable implements Runnable {

		private final TCRecord record;
		private final Date endDate;

		public AddRecordRunnable(Date endDate, TCRecord record) {
			this.record = record;
			this.endDate = endDate;
		}

		/**
		 * No cancelCheckAction here, because this path runs only when there is no previous record,
		 * and this class starts the check timer only when one exists.
		 */
		public void run() {
			TCFacade facade = TCFacadeImpl.getInstance(activity);
			facade.addRecord(record);
			facade.getTimerManager().snooze(endDate);

			RecordSavingUIUpdater uiUpdater = new RecordSavingUIUpdater(record);
			handler.post(uiUpdater);
		}

	}

	/**
	 * Updates the UI after a record has been saved; posted to the handler
	 */
	private class RecordSavingUIUpdater implements Runnable {

		private TCRecord record;

		public RecordSavingUIUpdater(TCRecord record) {
			this.record = record;
		}

		/**
		 * Dismisses the progress dialog that every save path showed before starting its thread,
		 * then confirms with a toast and refreshes or leaves the activity.
		 */
		public void run() {
			activity.dismissDialog(ProgressDialogManager.DIALOG_PROGRESS_SAVING_ID);
			Toast toast = Toast.makeText(activity, "Record saved", Toast.LENGTH_SHORT);
			toast.show();
			showListRecordsActivity(record);
		}
	}
}
