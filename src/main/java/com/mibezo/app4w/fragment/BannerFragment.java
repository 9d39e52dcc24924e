/*
 * Shows one banner image; a tap opens BannerBrowseActivity with the banner's link and title. The
 * fragment arguments must hold the image_url, link_url and title keys before the view is created.
 */
package com.mibezo.app4w.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.activity.BannerBrowseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 首页轮播图的一页
 */
public class BannerFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.banner_item, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.image_view);
        ImageLoader.getInstance().displayImage(getArguments().getString("image_url"), image);
        image.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(getActivity(), BannerBrowseActivity.class);
        // link_url is passed on under the extra name bannerUri, so the receiving activity reads it
        // by that key.
        intent.putExtra("bannerUri", getArguments().getString("link_url"));
        intent.putExtra("title", getArguments().getString("title"));
        startActivity(intent);
    }
}
