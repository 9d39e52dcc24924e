/*
 * Supplies AreaCities entries to a list-type view, one row per city, showing each entry's
 * city_name. Positions map straight onto the list: getItem returns the entry at that index, and
 * getItemId reuses the index as the id. Each getView call inflates a fresh adapter_dialog_city row
 * and ignores convertView, so no row is recycled.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.AreaCities;

import java.util.List;

/**
 * 城市selectdialog
 *
 */
public class CityDialogAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so changes the caller makes to it appear the next time the
     * view redraws.
     */
    private List<AreaCities> areaCitiesList;

    public CityDialogAdapter(Context context, List<AreaCities> areaCitiesList) {
        this.context=context;
        this.areaCitiesList=areaCitiesList;
    }

    @Override
    public int getCount() {
        return areaCitiesList.size();
    }

    @Override
    public Object getItem(int position) {
        return areaCitiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_city, null);
        TextView textView= (TextView) view.findViewById(R.id.city_name);
        textView.setText(areaCitiesList.get(position).city_name);
        return view;
    }
}
