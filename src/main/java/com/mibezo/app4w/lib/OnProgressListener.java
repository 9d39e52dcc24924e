/*
 * Shows and hides a progress indicator bound to a context.
 */
package com.mibezo.app4w.lib;

import android.content.Context;

public interface OnProgressListener {
	public void showProgress(Context context);

	public void hideProgress();
}
