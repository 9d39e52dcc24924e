/*
 * Lets the user pick a birth year and month with two number pickers. OK hands both values to the
 * listener as strings and leaves the dialog open, while the other button closes it.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.mibezo.app4w.R;

import java.util.Calendar;

/**
 * 选择出生年月（由调用者关闭）
 */
public class DateDialog extends Dialog implements View.OnClickListener {

	private OnSelectListener listener;
	private NumberPicker year;
	private NumberPicker month;

	public DateDialog(Context context, OnSelectListener listener, int theme) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_dialog);
		year = (NumberPicker) findViewById(R.id.wheel_year);
		month = (NumberPicker) findViewById(R.id.wheel_month);
		year.setMinValue(1950);
		// The upper bound is the calendar year read once when the dialog is created. With 1950 as
		// the minimum, years run from 1950 to now, with a default of 1990.
		year.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
		year.setValue(1990);
		month.setMinValue(1);
		month.setMaxValue(12);
		findViewById(R.id.ok).setOnClickListener(this);
		findViewById(R.id.date_exist).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ok) {
			// Values are unpadded decimal strings, so month 3 becomes "3", not "03". The caller is
			// responsible for dismissing the dialog.
			listener.selectDate("" + year.getValue(), "" + month.getValue());
		} else {
			dismiss();
		}
	}

	public interface OnSelectListener {
		void selectDate(String year, String month);
	}
}
