package com.igexin.getuiext.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;

/** Loads one logo from the network and hands it to GetuiExtDialogView.handler. */
class LogoLoadTask extends AsyncTask {

	private String url;
	private int position;

	LogoLoadTask(String url, int position) {
		this.url = url;
		this.position = position;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		Bitmap bitmap = GetuiExtDialogView.getHttpBitmap(url);
		if (bitmap != null) {
			GetuiExtDialogView.handler.obtainMessage(position, bitmap).sendToTarget();
		}
		return null;
	}
}
