/*
 * Shows a four-tab list screen on top of JsTabPagerActivity and records a "view_peers" usage stat
 * when it opens. Each tab key is used twice: as the view id name of that tab's header, and as the
 * "args" argument passed to that tab's JsFragment. When the screen is destroyed it clears
 * JsFragment's static lists.
 */
package com.mibezo.app4w.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.fragment.JsFragment;
import com.mibezo.app4w.lib.HttpHelper;

public class JListActivity extends JsTabPagerActivity {

    /**
     * The order sets the tab index. Each name must match a view id in the jlist layout, and the
     * first name plus "_line" must match the underline view.
     */
    private String[] tab = { "liveness", "hot", "good_rate", "distance" };
    TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jlist);
        findViewById(R.id.back).setVisibility(View.VISIBLE);
        HttpHelper.postUsageStat("view_peers");
        title = (TextView) findViewById(R.id.title);
        // setArgs looks views up by id, so it must run after setContentView.
        setArgs(tab);
    }

    @Override
    protected void onTabShow(int index) {
    }

    @Override
    protected Fragment onNewFragment(int index) {
        JsFragment f = new JsFragment();
        Bundle b = new Bundle();
        b.putString("args", tab[index]);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These lists are static fields, so they would keep their contents after this screen
        // closes unless they are cleared here.
        JsFragment.listData_distance.clear();
        JsFragment.listData_liveness.clear();
        JsFragment.listData_good.clear();
        JsFragment.listData_hot.clear();
    }

}
