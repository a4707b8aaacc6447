package com.igexin.getuiext.view;

import android.view.View;

/** A recommended app's logo: acts by that app's state, as the main button does by the popup's. */
class RecommendClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		for (Object o : GetuiExtDialogView.recommendHolders) {
			j ri = (j) o;
			if (ri.c != v) {
				continue;
			}
			switch (ri.a) {
			case 0:
				ri.g = GetuiExtDialogView.startDownloadService(ri.b, false);
				GetuiExtDialogView.refreshDownloadSatus(ri.g, "run");
				break;
			case 1:
				GetuiExtDialogView.pauseDownloadService(ri.g, ri.b, false);
				GetuiExtDialogView.refreshDownloadSatus(ri.g, "pause");
				break;
			case 2:
				GetuiExtDialogView.continueDownloadService(ri.g, ri.b, false);
				GetuiExtDialogView.refreshDownloadSatus(ri.g, "run");
				break;
			case 3:
				GetuiExtDialogView.installWithCheck(GetuiExtDialogView.context, ri.g, ri.h, ri.b, false);
				break;
			case 4:
				GetuiExtDialogView.startOpenApp(ri.b.k());
				break;
			}
			return;
		}
	}
}
