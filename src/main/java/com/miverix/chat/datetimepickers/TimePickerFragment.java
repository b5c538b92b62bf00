/*
 * Which field it fills is decided by DATA.isToTime, which must be set before the dialog is shown.
 * The matching selected flag is raised as well. The host activity must be NewEvent, whose
 * setFromTo is called after each choice.
 */
package com.miverix.chat.datetimepickers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.miverix.chat.DATA;
import com.miverix.chat.NewEvent;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opens on the current time. The choice goes to DATA.toTime or DATA.fromTime, by DATA.isToTime,
 * as HH:mm.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// The last argument asks for a 24-hour picker, matching the HH:mm output.
		return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	}

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Zero-padded: 9 hours and 5 minutes becomes 09:05. Locale.US keeps ASCII digits in any
		// device locale.
		String time = String.format(Locale.US, "%02d:%02d", hourOfDay, minute);
		if (DATA.isToTime) {
			DATA.toTime = time;
			DATA.isToTimeSelected = true;
		} else {
			DATA.fromTime = time;
			DATA.isFromTimeSelected = true;
		}
		((NewEvent) getActivity()).setFromTo();
	}
}
