/*
 * Provides one shared progress dialog behind the OnProgressListener interface. showProgress
 * creates and shows a new dialog only when none is already visible. hideProgress cancels it unless
 * setHideable(false) has been called, which keeps the dialog up until hiding is allowed again.
 * Exceptions from showing or cancelling are swallowed.
 */
package com.mibezo.app4w.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.mibezo.app4w.R;
import com.mibezo.app4w.lib.OnProgressListener;

public class CustomProgress implements OnProgressListener {
    private CustomProgressDialog dialog;
    private boolean hideable = true;

    private CustomProgress() {
    }

    public static CustomProgress getInstance() {
        return CustomProgressFactory.instance;
    }

    @Override
    public void hideProgress() {
        // Skips quietly when nothing is showing or hiding is currently blocked.
        if (dialog != null && dialog.isShowing() && hideable) {
            try {
                dialog.cancel();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void showProgress(Context context) {
        // Repeated show calls while a dialog is visible reuse it instead of stacking dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new CustomProgressDialog(context);
            dialog.setCancelable(true);
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The holder class is initialised on the first getInstance call, and JVM class initialisation
     * makes that creation happen once even across threads.
     */
    private static class CustomProgressFactory {
        private static CustomProgress instance = new CustomProgress();
    }

    public void setHideable(boolean hideable) {
        this.hideable = hideable;
    }

    private class CustomProgressDialog extends ProgressDialog {

        public CustomProgressDialog(Context context) {
            super(context);
        }

        public CustomProgressDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Replaces the default progress content with the app's own layout.
            setContentView(R.layout.widget_dialog_progress);
        }
    }
}
