/*
 * Click handler for the popup's main button. It reads the shared GetuiExtDialogView.status and
 * starts, pauses, resumes, installs or opens the upgrade, refreshing the label after each download
 * step. The download id is kept in GetuiExtDialogView, so all five cases act on the same download.
 */
package com.igexin.getuiext.view;

import android.view.View;

/** The main button: acts by the popup's status (0 new, 1 downloading, 2 paused, 3 downloaded, 4 installed). */
class UpgradeClickListener implements View.OnClickListener {

	private com.igexin.getuiext.data.b info;

	UpgradeClickListener(boolean iscontinue, com.igexin.getuiext.data.b info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		switch (GetuiExtDialogView.status) {
		case 0:
			// The returned id is stored so that later pause, continue and install clicks target
			// this download.
			GetuiExtDialogView.downloadId = GetuiExtDialogView.startDownloadService(info, true);
			GetuiExtDialogView.refreshDownloadSatus(GetuiExtDialogView.downloadId, "run");
			break;
		case 1:
			GetuiExtDialogView.pauseDownloadService(GetuiExtDialogView.downloadId, info, true);
			GetuiExtDialogView.refreshDownloadSatus(GetuiExtDialogView.downloadId, "pause");
			break;
		case 2:
			GetuiExtDialogView.continueDownloadService(GetuiExtDialogView.downloadId, info, true);
			GetuiExtDialogView.refreshDownloadSatus(GetuiExtDialogView.downloadId, "run");
			break;
		case 3:
			GetuiExtDialogView.installWithCheck(GetuiExtDialogView.context, GetuiExtDialogView.downloadId,
					GetuiExtDialogView.filePath, info, true);
			break;
		case 4:
			GetuiExtDialogView.startOpenApp(GetuiExtDialogView.pkgName);
			break;
		}
	}
}
