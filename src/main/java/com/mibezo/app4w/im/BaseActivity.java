package com.mibezo.app4w.im;

import android.support.v4.app.FragmentActivity;

/**
 * 聊天界面基类
 */
public class BaseActivity extends FragmentActivity {
}
