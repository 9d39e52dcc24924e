/*
 * Lists blocked users in a list that supports pull-to-refresh and load-more, backed by blackList.
 * load records the requested page and sends the request. When the reply comes back, the handler
 * clears the list if it is page 1 and appends otherwise. If a later page comes back empty, it
 * steps page back so that the next load-more asks for the same page again. Each row's delete
 * button removes that user, and the list then reloads from page 1. The empty-state text and the
 * list swap visibility depending on whether blackList has entries.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.data.BlackListInfoData;
import com.mibezo.app4w.lib.BaseActivity;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.BlackListItemInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列表（分页加载），移出后重新加载
 */
public class BlackListActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView mListView;
	private TextView tvNothing;
	private List<BlackListItemInfo> blackList = new ArrayList<BlackListItemInfo>();
	private BlackAdapter mAdapter = new BlackAdapter();
	/**
	 * 1-based number of the last requested page; the handler reads it to decide between replacing
	 * and appending.
	 */
	private int page = 1;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Uses the same placeholder image for loading, an empty URL and a failure, and caches results
	 * both in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img)
			.showImageForEmptyUri(R.drawable.default_img)
			.showImageOnFail(R.drawable.default_img)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HttpHelper.GET_BLACK_LIST_DATA:
				// Both indicators are stopped, whichever gesture started the request.
				mListView.stopRefresh();
				mListView.stopLoadMore();
				BlackListInfoData data = (BlackListInfoData) msg.obj;
				if (page == 1) {
					blackList.clear();
				}
				if (data.data != null && data.data.list != null && data.data.list.size() > 0) {
					blackList.addAll(data.data.list);
				} else if (page > 1) {
					page--;
					JcUtil.showToast(BlackListActivity.this, "没有更多数据");
				}
				mAdapter.notifyDataSetChanged();
				tvNothing.setVisibility(blackList.isEmpty() ? View.VISIBLE : View.GONE);
				mListView.setVisibility(blackList.isEmpty() ? View.GONE : View.VISIBLE);
				break;
			case HttpHelper.DEL_BLACK_MAN:
				JcUtil.showToast(BlackListActivity.this, "已移出黑名单");
				load(1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		tvNothing = (TextView) findViewById(R.id.tv_nothing);
		mListView = (XListView) findViewById(R.id.lv_balck_list);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setAdapter(mAdapter);
		load(1);
	}

	private void load(int p) {
		page = p;
		// The waiter_id placeholder in the URL template is filled with the logged-in user's id
		// from the cached token.
		String url = Urls.get_BlackList.replace("{waiter_id}", GlobalCacheUtils.getGlobalToken().mid);
		HttpHelper.getBlackListData(this, url, mHandler, page);
	}

	@Override
	public void onRefresh() {
		load(1);
	}

	@Override
	public void onLoadMore() {
		load(page + 1);
	}

	private class BlackAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return blackList.size();
		}

		@Override
		public Object getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.black_listview_item, parent, false);
			}
			final BlackListItemInfo item = blackList.get(position);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(item.nickname);
			// A missing avatar passes a null URL, which the options show as the default image.
			imageLoader.displayImage(item.avatar == null ? null : item.avatar.small_image_url,
					(ImageView) convertView.findViewById(R.id.avatar), options);
			// The listener is reattached on every bind, so a recycled row always deletes the user
			// it currently shows.
			convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HttpHelper.delBlackListMan(BlackListActivity.this, item.mid, mHandler);
				}
			});
			return convertView;
		}
	}
}
