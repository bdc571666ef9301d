/*
 * Abstract dialog that asks for a duration on a 24-hour time picker read as hours and minutes,
 * starting at 0:10. On Continue it converts the picked value to minutes, passes it to the subclass
 * through continueFor and then closes. The title and subtitle given to the constructor are applied
 * when the dialog is created.
 */
package com.belsatec.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belsatec.R;

public abstract class ContinueDialog extends Dialog {

	private final String title;
	private final String subTitle;

	public ContinueDialog(final Context context, final String title, final String subTitle) {
		super(context);
		
		this.title = title;
		this.subTitle = subTitle;	
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.continue_dialog);
		
		final TimePicker timePicker = (TimePicker) findViewById(R.id.TimePickerContinue);
		timePicker.setIs24HourView(true);
		// The picker starts at 0:10 and stands for a duration, not a clock time.
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(10);
		
		final Button buttonContinue = (Button) findViewById(R.id.ButtonContinue);
		buttonContinue.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				final TimePicker timePicker = (TimePicker) findViewById(R.id.TimePickerContinue);
				final Integer hour = timePicker.getCurrentHour();
				final Integer minute = timePicker.getCurrentMinute();
				// picked duration in minutes
				final int value = hour*60+minute;
				// For example, a picked 1:25 gives 85 minutes. The call happens before dismiss, so
				// the subclass acts while the dialog is still showing.
				continueFor(value);
				dismiss();
			}
		});
		
		final Button buttonCancel = (Button) findViewById(R.id.ButtonCancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(final View v) {
				dismiss();
			}
		});
		
		setTitle(title);
		
		final TextView subTitleView = (TextView) findViewById(R.id.TextViewContinue);
		subTitleView.setText(subTitle);
	}

	/**
	 * Receives the duration in minutes, in the range 0 to 1439 allowed by the picker.
	 */
	protected abstract void continueFor(int value);

}
