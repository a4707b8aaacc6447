package com.igexin.getuiext.view;

import android.view.View;

import com.igexin.getuiext.service.GetuiExtService;

/** WiFi download: starts now on WiFi, else once WiFi connects; the popup finishes either way. */
class WifiClickListener implements View.OnClickListener {

	private com.igexin.getuiext.data.b info;

	WifiClickListener(com.igexin.getuiext.data.b info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (GetuiExtService.isWifi(GetuiExtDialogView.context)) {
			GetuiExtDialogView.downloadId = GetuiExtDialogView.startDownloadService(info, true);
			GetuiExtDialogView.refreshDownloadSatus(GetuiExtDialogView.downloadId, "run");
		} else {
			GetuiExtService.wifiList.add(info);
		}
		GetuiExtDialogView.activity.finish();
	}
}
