/*
 * Builds the progress dialogs that the activities show during deleting, exporting, updating,
 * loading and saving. Each activity's onCreateDialog forwards here, and the constants below are
 * the ids those activities pass to showDialog and dismissDialog.
 */
package com.belsatec.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogManager {
	
	/**
	 * The ids must stay distinct, because an activity keeps each managed dialog under its id and
	 * dismissDialog finds it by that id.
	 */
	public static final int DIALOG_PROGRESS_DELETING_ID = 1;
	public static final int DIALOG_PROGRESS_EXPORTING_ID = 2;
	public static final int DIALOG_PROGRESS_UPDATING_RECORDS_ID = 3;
	public static final int DIALOG_PROGRESS_LOADING_ID = 4;
	public static final int DIALOG_PROGRESS_SAVING_ID = 5;
	
	public static Dialog onCreateDialog(int id, Context context) {
	    Dialog dialog;
	    switch(id) {
	        case DIALOG_PROGRESS_DELETING_ID:
	        	dialog = new ProgressDialog(context);
	            ((ProgressDialog) dialog).setMessage("Deleting. Please wait...");
	            break;
	        case DIALOG_PROGRESS_EXPORTING_ID:
	        	dialog = new ProgressDialog(context);
	            ((ProgressDialog) dialog).setMessage("Exporting. Please wait...");
	            break;
	        case DIALOG_PROGRESS_UPDATING_RECORDS_ID:
	        	dialog = new ProgressDialog(context);
	            ((ProgressDialog) dialog).setMessage("Updating record(s). Please wait...");
	            break;
	        case DIALOG_PROGRESS_LOADING_ID:
	        	dialog = new ProgressDialog(context);
	            ((ProgressDialog) dialog).setMessage("Loading. Please wait...");
	            break;
	        case DIALOG_PROGRESS_SAVING_ID:
	        	dialog = new ProgressDialog(context);
	            ((ProgressDialog) dialog).setMessage("Saving. Please wait...");
	            break;
	        default:
	        	// Any other id yields null, so the activity gets no dialog for it.
	        	dialog = null;
	    }
	    return dialog;
	}
}
