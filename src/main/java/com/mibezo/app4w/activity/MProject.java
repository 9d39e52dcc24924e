package com.mibezo.app4w.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.mibezo.app4w.R;
import com.mibezo.app4w.adapter.StoreOtherItemAdapter;
import com.mibezo.app4w.model.Price;
import com.mibezo.app4w.widget.NoScrollListView;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.List;

/**
 * Lists prices decoded from the JSON string in the "JS_PROJECT_PRICE" extra.
 */
public class MProject extends Activity {
    private NoScrollListView other_items_listView;
    private StoreOtherItemAdapter otherItemAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mproject);
        String js_project_price = getIntent().getStringExtra("JS_PROJECT_PRICE");
        Price[] prices = null;
        // Any parse error is swallowed and prices stays null.
        try{
            Gson gson = new Gson();
            prices = gson.fromJson(js_project_price,Price[].class);
        }catch(Exception e){

        }
        // list stays null when the extra is absent or unparsable, and the adapter is given null.
        // Arrays.asList returns a fixed-size view backed by the array.
        List<Price> list = null;
        if(prices!=null)
            list = Arrays.asList(prices);

        other_items_listView = (NoScrollListView)findViewById(R.id.store_other_list);
        otherItemAdapter=new StoreOtherItemAdapter(MProject.this,list);

        other_items_listView.setAdapter(otherItemAdapter);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_mproject, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
