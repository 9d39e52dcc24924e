/*
 * When OK is tapped, reads the three radio selections, closes, and passes the gender, genre and
 * distance strings to the listener. If nothing is checked, the values are "all", "0" and an empty
 * distance.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.mibezo.app4w.R;

/**
 * 附近同行筛选：性别、服务类型、距离
 */
public class FilterDialog extends Dialog {

	/**
	 * The position in this array sets the genre sent: index i gives i+1, so type2 sends "1" and
	 * type6 sends "5".
	 */
	private static final int[] TYPES = { R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6 };
	private static final int[] DISTANCES = { R.id.distance1, R.id.distance2, R.id.distance3 };
	/**
	 * This array is matched to DISTANCES by index, so distance1 sends "1" and distance3 sends "5".
	 */
	private static final String[] DISTANCE_VALUES = { "1", "3", "5" };

	private OnChooseListener listener;

	public FilterDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_filter);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String gender = "all";
				if (checked(R.id.male)) {
					gender = "male";
				} else if (checked(R.id.female)) {
					gender = "female";
				}
				String genre = "0";
				// The loop does not stop at the first match; if several buttons were checked, the
				// last one in array order wins.
				for (int i = 0; i < TYPES.length; i++) {
					if (checked(TYPES[i])) {
						genre = "" + (i + 1);
					}
				}
				String dis = "";
				for (int i = 0; i < DISTANCES.length; i++) {
					if (checked(DISTANCES[i])) {
						dis = DISTANCE_VALUES[i];
					}
				}
				dismiss();
				listener.onChoose(gender, genre, dis);
			}
		});
	}

	/**
	 * Every id passed here must belong to a RadioButton in the dialog layout, or the cast fails.
	 */
	private boolean checked(int id) {
		return ((RadioButton) findViewById(id)).isChecked();
	}

	public interface OnChooseListener {
		void onChoose(String gender, String genreId, String distance);
	}
}
