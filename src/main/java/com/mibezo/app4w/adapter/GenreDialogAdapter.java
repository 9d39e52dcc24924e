/*
 * Supplies Genre entries to a list-type view, one genre_item row per genre, showing its name.
 * getItem returns the entry at the given index, and the item id is the position itself. getView
 * inflates a new row on every call and ignores convertView, so rows are never reused.
 */
package com.mibezo.app4w.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mibezo.app4w.R;
import com.mibezo.app4w.model.Genre;

import java.util.List;

/**
 * 服务分类selectdialog
 *
 */
public class GenreDialogAdapter extends BaseAdapter {
    private Context context;
    /**
     * The list is held by reference, so edits made by the caller appear on the next redraw.
     */
    private List<Genre> genreList;

    public GenreDialogAdapter(Context context, List<Genre> genreList) {
        this.context=context;
        this.genreList=genreList;
    }

    @Override
    public int getCount() {
        return genreList.size();
    }

    @Override
    public Object getItem(int position) {
        return genreList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.genre_item, null);
        TextView textView= (TextView) view.findViewById(R.id.name);
        textView.setText(genreList.get(position).name);
        return view;
    }
}
