/*
 * Lets the user pick a city from the list cached in Global.areaCitiesList and returns its id as a
 * string together with its name. If that cache is still null, it starts a city-list request, shows
 * a toast asking the user to retry, and closes itself instead of showing an empty list.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.CityDialogAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.AreaCities;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.util.Utils;

/**
 * 选择城市（服务器城市列表）
 */
public class CityFromNetDialog extends Dialog {

	private OnChooseListener listener;

	public CityFromNetDialog(Context context, OnChooseListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_city_from_net);
		if (Global.areaCitiesList == null) {
			// 城市列表未取到：重新获取，稍后再选
			HttpHelper.getCityList(getContext());
			Utils.showToast(getContext(), "正在获取城市列表，请稍后再试");
			// The dismissal is posted to the decor view rather than run inside onCreate, which
			// defers it until the current show has finished.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					dismiss();// 不留空列表的对话框
				}
			});
			return;
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new CityDialogAdapter(getContext(), Global.areaCitiesList));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AreaCities c = (AreaCities) parent.getItemAtPosition(position);
				dismiss();
				// String.valueOf turns the id into text, so an id of 12 reaches the listener as
				// "12".
				listener.onChoose(String.valueOf(c.city_id), c.city_name);
			}
		});
	}

	public interface OnChooseListener {
		void onChoose(String id, String name);
	}
}
