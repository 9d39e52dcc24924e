/*
 * Fetches one customer's profile by the id passed in the intent and fills in the avatar, name,
 * age, gender icon and booking and no-show counts. init sends the request and then looks up the
 * header views. The request runs asynchronously, so the views are already bound when a successful
 * reply reaches fillData. fillData then requests the first page of that customer's orders and sets
 * the list up for pull-to-refresh and load-more. When the avatar bitmap arrives, it is shown as is
 * and also shrunk and blurred to fill the header background.
 */
package com.mibezo.app4w.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mibezo.app4w.JcjApp;
import com.mibezo.app4w.R;
import com.mibezo.app4w.data.CustomerInfoData;
import com.mibezo.app4w.lib.HttpHelper;
import com.mibezo.app4w.lib.globalcachelib.GlobalCacheUtils;
import com.mibezo.app4w.model.CustomerInfo;
import com.mibezo.app4w.util.JcUtil;
import com.mibezo.app4w.util.Logger;
import com.mibezo.app4w.util.Tools;
import com.mibezo.app4w.util.Urls;
import com.mibezo.app4w.widget.xlistview.XListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class CustomerBrowseActivity extends Activity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {


    private ImageView pic,msg;
	private TextView name,break_order_time,order_times,age;
	private RelativeLayout ll_top_bg;
    private XListView mListView;
	private String customerId = "000";
    private CustomerInfo customerInfo;
	/**
	 * One-based page number sent with the order request; questOrderList advances it before each
	 * request.
	 */
	int start = 0;
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_browse);
		customerId = getIntent().getStringExtra("CustomerId");
		init();
	}
	
	
	private void init(){
		String url = Urls.get_customerInfo.replace("{customer_id}", customerId);
		HttpUtils httpUtils = new HttpUtils(Tools.getUserAgentString());
		RequestParams requestParams = HttpHelper.getTokenParams(true);
        // viewer_mid is added only when a global token exists; otherwise the profile is requested
        // without it.
        if (GlobalCacheUtils.getGlobalToken() != null) {
        	requestParams.addQueryStringParameter("viewer_mid",GlobalCacheUtils.getGlobalToken().mid);
        }

        httpUtils.send(HttpRequest.HttpMethod.GET, url, requestParams,new RequestCallBack<Object>() {
			
			@Override
			public void onSuccess(ResponseInfo<Object> objectResponseInfo) {
                // Replies with another status code, or with a non-zero code in the body, are
                // dropped without any message.
                if (objectResponseInfo.statusCode == 200) {
                	 CustomerInfoData customerInfoData = HttpHelper.changeGsonToBean(objectResponseInfo.result.toString(), CustomerInfoData.class);
					 if(customerInfoData.code == 0){   					
					  Logger.i("-------------", "信息获取成功！！！");
					  customerInfo = customerInfoData.data;
                      fillData();
					 }
				}
			
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				JcUtil.showToast(JcjApp.getInstance(), "网络错误，请重试！");
			}
		});
		
		pic = (ImageView) findViewById(R.id.pic);
		name = (TextView) findViewById(R.id.name);
		break_order_time = (TextView) findViewById(R.id.break_order_time);
		order_times = (TextView) findViewById(R.id.order_times);		
		ll_top_bg = (RelativeLayout) findViewById(R.id.ll_top_bg);
		age = (TextView) findViewById(R.id.age);
		
	}
	

    public void fillData(){
        if(customerInfo != null) {
            // The avatar is loaded only when its URL is non-null and non-empty; otherwise pic and
            // the header keep their layout defaults.
            if (customerInfo.avatar.small_image_url != null && !"".equals(customerInfo.avatar.small_image_url)) {
                ImageLoader.getInstance().loadImage(customerInfo.avatar.small_image_url, new MyImageLoadingListener());
            }
            name.setText(customerInfo.nickname);
            // A year of "0" leaves the age text unset.
            if (!"0".equals(customerInfo.year)) {
                age.setText(JcUtil.ageFormat(customerInfo.year));
            }
            // Any gender value other than exactly "male" gets the female icon.
            if ("male".equals(customerInfo.gender)){
                age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_male, 0, 0, 0);
            } else {
                age.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_user_famale, 0, 0, 0);
            }
            break_order_time.setText(customerInfo.absence_times);
            order_times.setText(customerInfo.book_times);
            questOrderList(true);
            initList();

        }




    }
    private void questOrderList(boolean isNewRequest) {
        // A new request resets start to 0 so the increment gives page 1; each later call without a
        // reset asks for the next page, for example 2 and then 3.
        if (isNewRequest) {
            start = 0;
        }
        start+=1;
        HttpHelper.getOrderByCustomerId(customerId, start);
    }

    private void initList(){
        mListView= (XListView) findViewById(R.id.listView);
        mListView.setPullLoadEnable(true);
        mListView.setPullRefreshEnable(true);
        mListView.setOnItemClickListener(this);
        mListView.setXListViewListener(this);
    }

    public void fillListData(){

    }

	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		
	}

	@Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    class MyImageLoadingListener implements ImageLoadingListener{

		@Override
		public void onLoadingStarted(String s, View view) {

        }

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            pic.setImageBitmap(bitmap);
            // Scales the avatar to a tenth of the screen width and height before blurring with
            // radius 20, which keeps the blur work small; the result becomes the header
            // background.
            Bitmap bitmap1 = Tools.zoomImage(bitmap, Tools.getScreenW(JcjApp.getInstance()) / 10, Tools.getScreenH(JcjApp.getInstance()) / 10);
            Bitmap image_bg = Tools.fastblur(JcjApp.getInstance(), bitmap1, 20);
            ll_top_bg.setBackgroundDrawable(new BitmapDrawable(image_bg));

        }

		@Override
		public void onLoadingCancelled(String s, View view) {

		}
	}
}
