/*
 * Lists service types and reports the one tapped. The list comes from the shared Global.genresList
 * when it is already loaded; otherwise HttpHelper fetches it, and the GENRE message on mHandler
 * fills the list.
 */
package com.mibezo.app4w.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.GenreDialogAdapter;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.model.Genre;
import com.mibezo.app4w.util.Global;
import com.mibezo.app4w.lib.HttpConstantsID;

/**
 * 选择服务类型（技能）
 */
public class TypeDialog extends Dialog {

	private OnChooseTypeListener listener;
	private ListView list;

	public TypeDialog(Context context, OnChooseTypeListener listener) {
		super(context, R.style.DialogTheme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type);
		list = (ListView) findViewById(R.id.list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Genre g = (Genre) parent.getItemAtPosition(position);
				dismiss();
				listener.onChoose(g.id);
				// Both overloads run on every tap, the string one first, and the listener
				// overrides whichever it needs. A non-numeric id makes parseInt throw
				// NumberFormatException after the string callback has already run.
				listener.onChoose(Integer.parseInt(g.id));
			}
		});
		if (Global.genresList != null) {
			list.setAdapter(new GenreDialogAdapter(getContext(), Global.genresList));
		} else {
			HttpHelper.getGenreList(getContext(), mHandler);
		}
	}

	/**
	 * Reads Global.genresList rather than msg.obj, so that list must be filled by the time GENRE
	 * arrives. Other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HttpConstantsID.GENRE) {
				list.setAdapter(new GenreDialogAdapter(getContext(), Global.genresList));
			}
		}
	};

	/** 调用者只实现其中一个：服务类型id（字符串或整数） */
	public static abstract class OnChooseTypeListener {
		public void onChoose(String type) {
		}

		public void onChoose(int type) {
		}
	}
}
