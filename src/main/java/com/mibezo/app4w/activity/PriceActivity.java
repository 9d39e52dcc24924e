/*
 * Lets the user manage the list of service price entries stored as JSON in the cached user's
 * business record, and upload it. The list is read from business.price and shown by the inner
 * adapter. It is changed through EditPriceActivity and AddPriceActivity, which pass their result
 * back through the shared Session.mPrice. The ok button validates every entry and posts the whole
 * list as JSON. On a zero result code it writes the same JSON back to the cached user and returns
 * the list to the caller.
 */
package com.mibezo.app4w.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.Obj;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Session;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.util.Utils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 设置报价
 */
public class PriceActivity extends BaseActivity implements View.OnClickListener
{

	/**
	 * Backing list for the adapter; it stays this initial empty list when the cached user has no
	 * business record.
	 */
	private List<Price> items = new ArrayList<Price>();
	private PriceAdapter adapter;
	private ListView listView;
	/**
	 * Request codes that onActivityResult uses to tell an edit result from an add result.
	 */
	final int EDIT_PRICE = 1111;
	final int ADD_PRICE = 2222;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.price);
		if (GlobalCacheUtils.getGlobalUser().business != null) {
			Gson gson = new Gson();
			// Gson returns null when the stored string is null, and the branch below turns that
			// into an empty list.
			Price[] obj = gson.fromJson(GlobalCacheUtils.getGlobalUser().business.price, Price[].class);
			if (obj != null) {
				// Arrays.asList is fixed-size, so it is copied into an ArrayList so that add and
				// remove in onActivityResult work.
				items = new ArrayList<Price>(Arrays.asList(obj));
			} else if(obj==null){
				items = new ArrayList<Price>();
			}
		}
		init();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == EDIT_PRICE) {
				// Index of the row that was opened, echoed back from the extra set in onItemClick;
				// it falls back to 0 if absent.
				int item = data.getIntExtra("item", 0);
				// A non-null Session.mPrice means the entry was saved; null means the editor
				// removed it, so the row is dropped.
				if(Session.mPrice!=null){
					editPrice(item);
				}else{
					items.remove(item);
				}
				adapter.notifyDataSetChanged();
			} else if (requestCode == ADD_PRICE && Session.mPrice != null) {
				items.add(Session.mPrice);
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Copies time, name and price from Session.mPrice into the entry at that index, leaving its
	 * other fields such as type unchanged.
	 */
	private void editPrice(int item) {
		items.get(item).time=Session.mPrice.time;
		items.get(item).name=Session.mPrice.name;
		items.get(item).price=Session.mPrice.price;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			ok();
			break;
		default:
			break;
		}
	}

	public void add(View v) {
		// Caps the list at 30 entries: at 30 the toast is shown and the add screen is not opened.
		if (items.size()==30) {
			JcUtil.showToast(this, "服务项目不能超过30个");
		}else {
			Intent mIntent = new Intent(this, AddPriceActivity.class);
			startActivityForResult(mIntent, ADD_PRICE);
		}
	}

	private void init() {
		findViewById(R.id.ok).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new PriceAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped entry is handed to the editor through the shared Session field. Its
				// position goes in the intent so the result can be matched to the row.
				Session.mPrice=items.get(position);
				Intent mIntent=new Intent(PriceActivity.this,EditPriceActivity.class);
				mIntent.putExtra("item", position);
				startActivityForResult(mIntent, EDIT_PRICE);
			}
		});
	}

	/**
	 * Checks name, price and time of each entry in that order and stops at the first empty field
	 * with a toast; entries before the failing one have already been given type "1".
	 */
	private void ok() {
		for (Price p : items) {
			if (TextUtils.isEmpty(p.name)) {
				Utils.showToast(this, "未输入服务名称！");
				return;
			}
			if (TextUtils.isEmpty(p.price)) {
				Utils.showToast(this, "未输入服务价格！");
				return;
			}
			if (TextUtils.isEmpty(p.time)) {
				Utils.showToast(this, "未输入服务时长！");
				return;
			}
			p.type = "1";

		}
		// The endpoint's {waiter_id} placeholder is filled with the cached token's mid.
		String url = Urls.post_modify_info.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams params = HttpHelper.getTokenParams(true);

		// The full list is sent as one JSON string in the price body parameter.
		params.addBodyParameter("price", JcUtil.toJsonStr(items));

		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<Object>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utils.showToast(PriceActivity.this, "网络错误，请重试！");
			}

			@Override
			public void onSuccess(ResponseInfo<Object> info) {
				// Responses other than HTTP 200 are ignored without any message.
				if (info.statusCode == 200) {
					Obj obj = HttpHelper.changeGsonToBean(info.result.toString(), Obj.class);
					// Code 0 means success; any other code shows the server's error text and keeps
					// the screen open.
					if (obj.code == 0) {
						Utils.showToast(PriceActivity.this, "修改成功！");
						Price[] price = items.toArray(new Price[items.size()]);
						if (GlobalCacheUtils.getGlobalUser().business == null) {
							// Creates an empty business record on the cached user when none
							// exists, so the price JSON has somewhere to be stored.
							GlobalCacheUtils.getGlobalUser().business = GlobalCacheUtils.getGlobalUser().new Business();
						}
						GlobalCacheUtils.getGlobalUser().business.price = new Gson().toJson(price);
						Intent intent = new Intent();
						// Returns the edited list to the caller as a parcelable list extra.
						intent.putParcelableArrayListExtra("items", (ArrayList) items);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						Utils.showToast(PriceActivity.this, obj.error);
					}
				}
			}
		});
	}

	/**
	 * Writes the trimmed text of an EditText into the bound entry after each change: type 1 sets
	 * name, type 2 sets price, and any other type changes nothing.
	 */
	class SpecWatcher implements TextWatcher {
		private Price p;
		private EditText edit;
		private int type;

		public SpecWatcher(Price p, EditText edit, int type) {
			this.p = p;
			this.edit = edit;
			this.type = type;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String str = edit.getText().toString().trim();
			if (type == 1) {
				p.name = str;
			} else if (type == 2) {
				p.price = str;
			}

		}
	}

	class PriceAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Context ctx;

		public PriceAdapter(Context ctx) {
			this.ctx = ctx;
			inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row view on each call; convertView is not used.
			View view = inflater.inflate(R.layout.item_price_add, null);
			TextView count = (TextView) view.findViewById(R.id.count);
			TextView name = (TextView) view.findViewById(R.id.name);
			TextView time = (TextView) view.findViewById(R.id.time);
			TextView price = (TextView) view.findViewById(R.id.price);
			Price p = items.get(position);
			// Rows are numbered from 1, so position 0 shows as service item 1.
			count.setText("服务项目 " + (position + 1));
			name.setText(p.name);
			// Time is formatted only when present; otherwise the field keeps the layout's text.
			if (!TextUtils.isEmpty(p.time)) {
				time.setText(Tools.formatTime(p.time));
			}
			price.setText(p.price);
			return view;
		}
	}
}
