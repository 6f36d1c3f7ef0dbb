/*
 * Opens the platform date picker at the date already typed in an EditText and writes the chosen
 * date back into the same field, both in yyyy-MM-dd form.
 */
package com.quadenix.c85.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择: starts at the EditText's date (yyyy-MM-dd) or today and writes the chosen date back
 * as yyyy-MM-dd.
 */
public class MyDatePickerDialog {
	private Context context;
	private EditText editText;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	public MyDatePickerDialog(Context context, EditText editText) {
		this.context = context;
		this.editText = editText;
	}

	public void showdate() {
		Calendar calendar = Calendar.getInstance();
		try {
			// Surrounding spaces are trimmed first; if parsing fails, the calendar keeps today as
			// the starting date.
			calendar.setTime(format.parse(editText.getText().toString().trim()));
		} catch (ParseException e) {
			// 不是日期,从今天开始
		}
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar chosen = Calendar.getInstance();
				// monthOfYear is zero-based like Calendar's month, so it is passed through
				// unchanged; the time of day is kept but is not formatted.
				chosen.set(year, monthOfYear, dayOfMonth);
				editText.setText(format.format(chosen.getTime()));
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
