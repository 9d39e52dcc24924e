/*
 * Android view helpers: date and time picker dialogs that start from a TextView's current text and
 * write the chosen value back to it, screen size lookup from the default display, and moving an
 * EditText's cursor to the end.
 */
package com.mibezo.app4w.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UIUtils {

	public  static void chooseDate(Context context,final TextView textView ,String format) {

		final SimpleDateFormat dateFormat = new SimpleDateFormat(format);

		Calendar calendar = Calendar.getInstance();

		String str = textView.getText().toString();

		// If the text parses with the given format, the dialog opens on that date; otherwise it
		// opens on today, and a parse error is only printed.
		if (!TextUtils.isEmpty(str)) {
			try {
				calendar.setTime(dateFormat.parse(str));
			} catch (ParseException e) {

				e.printStackTrace();
			}

		}


		DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				Calendar calendar = Calendar.getInstance();

				// monthOfYear is zero-based, as Calendar.set expects, so no adjustment is needed;
				// the time fields keep the current time.
				calendar.set(year, monthOfYear, dayOfMonth);

				textView.setText(dateFormat.format(calendar.getTime()));


			}
		};


		new DatePickerDialog(context, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

	public  static void chooseTime(Context context, final TextView textView) {

		String str = textView.getText().toString();

		if (TextUtils.isEmpty(str)) {
			str = "00:00";

		}


		// The text must contain a colon with an integer on each side, or these parses throw; empty
		// text becomes 00:00 above.
		int hour = Integer.parseInt(str.substring(0, str.indexOf(":")));
		int minute = Integer.parseInt(str.substring(str.indexOf(":") + 1));

		TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Pads each part to two digits, e.g. 9 and 5 become "09:05", so chooseTime can
				// parse the result again.
				textView.setText((hourOfDay < 10 ? "0" : "") + hourOfDay + ":" + (minute < 10 ? "0" : "") + minute);
			}
		};


		// true selects the 24-hour clock, matching the hour range written back above.
		new TimePickerDialog(context, onTimeSetListener, hour, minute, true).show();

	}
	//获取屏幕宽
	public static int getScreenW(Context context){
		return  getScreenSize(context).widthPixels;
	}
	//获取屏幕高
	public static int getScreenH(Context context) {
		return getScreenSize(context).heightPixels;
	}
	/**
	 * Values are in pixels for the default display and come from a fresh DisplayMetrics on each
	 * call.
	 */
	public static DisplayMetrics getScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(outMetrics);
		return outMetrics;
	}
	public static void setCursorEnd(EditText et) {
		Editable etext = et.getText();
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			// Puts the caret after the last character, e.g. at position 5 for five characters of
			// text.
			Selection.setSelection(spanText, spanText.length());
		}
	}
}
