/*
 * Which field it fills is decided by DATA.isToDate, which must be set before the dialog is shown.
 * The matching selected flag is raised as well. The host activity must be NewEvent, whose
 * setFromTo is called after each choice.
 */
package com.miverix.chat.datetimepickers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.miverix.chat.DATA;
import com.miverix.chat.NewEvent;

import java.util.Calendar;
import java.util.Locale;

/**
 * Opens on today. The chosen day goes to DATA.toDate or DATA.fromDate, by DATA.isToDate, as
 * yyyy-MM-dd.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// Calendar months and DatePicker months both count from 0, so they pass through unchanged
		// here.
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		// Months arrive counting from 0, hence the +1: month 0 with day 9 formats as -01-09.
		// Locale.US keeps ASCII digits in any device locale.
		String date = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
		if (DATA.isToDate) {
			DATA.toDate = date;
			DATA.isToDateSelected = true;
		} else {
			DATA.fromDate = date;
			DATA.isFromDateSelected = true;
		}
		((NewEvent) getActivity()).setFromTo();
	}
}
