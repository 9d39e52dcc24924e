/*
 * Inflates and returns the fragment_customer_new layout, with no data loading or listeners.
 */
package com.mibezo.app4w.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibezo.app4w.R;

public class CustomerNewFragment extends Fragment {
    private Context context;
    private SharedPreferences mSharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // Opens the same "mibezo" preferences file as the customer and fans fragments, though this
        // class reads nothing from it.
        mSharedPreferences = context.getSharedPreferences("mibezo", Context.MODE_PRIVATE);

        View view = inflater.inflate(R.layout.fragment_customer_new, container, false);

        return view;
    }
}
