/*
 * Shows a small popup with accept and refuse buttons anchored below a given view. show stores the
 * callback and displays the popup. A tap on either button reports true or false to that callback
 * and then dismisses the popup.
 */
package com.mibezo.app4w.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.mibezo.app4w.R;

public class OrderPopMenu implements View.OnClickListener {
    private PopupWindow popupWindow;
    private OnHandlerListener listener;

    public OrderPopMenu(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popwindow_order, null);
        view.findViewById(R.id.accept).setOnClickListener(this);
        view.findViewById(R.id.refuse).setOnClickListener(this);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, here fully transparent, lets PopupWindow dismiss on outside
        // touches and back presses.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.accept:
                if (listener != null) listener.onHandler(true);
                break;
            case R.id.refuse:
                if (listener != null) listener.onHandler(false);
                break;
        }
        // Dismisses after any handled click, whether or not a listener was set.
        popupWindow.dismiss();
    }

    public void show(View view, OnHandlerListener listener) {
        // Each show replaces the previous callback, so only the latest caller is notified.
        this.listener = listener;
        // Offset 100 px right and 60 px up from the anchor's bottom-left corner.
        popupWindow.showAsDropDown(view, 100, -60);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Focus and outside-touch changes made after showing take effect only after update.
        popupWindow.update();
    }

    public interface OnHandlerListener {
        void onHandler(boolean isAccept);
    }

}
