/*
 * Dispatches a click on a recommended-app logo. It finds the RecommendHolder that owns the clicked
 * view, then starts, pauses, resumes, installs or opens that app according to the holder's state.
 * It passes false where the main button passes true, so these actions are reported with upgrade
 * flag 0.
 */
package com.igexin.getuiext.view;

import android.view.View;

/** A recommended app's logo: acts by that app's state, as the main button does by the popup's. */
class RecommendClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		for (Object o : GetuiExtDialogView.recommendHolders) {
			RecommendHolder holder = (RecommendHolder) o;
			// Matches by view identity, so only the holder owning this exact ImageView acts.
			if (holder.logoImageView != v) {
				continue;
			}
			switch (holder.state) {
			case 0:
				holder.downloadId = GetuiExtDialogView.startDownloadService(holder.info, false);
				GetuiExtDialogView.refreshDownloadSatus(holder.downloadId, "run");
				break;
			case 1:
				GetuiExtDialogView.pauseDownloadService(holder.downloadId, holder.info, false);
				GetuiExtDialogView.refreshDownloadSatus(holder.downloadId, "pause");
				break;
			case 2:
				GetuiExtDialogView.continueDownloadService(holder.downloadId, holder.info, false);
				GetuiExtDialogView.refreshDownloadSatus(holder.downloadId, "run");
				break;
			case 3:
				GetuiExtDialogView.installWithCheck(GetuiExtDialogView.context, holder.downloadId, holder.filePath, holder.info, false);
				break;
			case 4:
				GetuiExtDialogView.startOpenApp(holder.info.k());
				break;
			}
			// Stops after the matching holder; a click on a view that no holder owns does nothing.
			return;
		}
	}
}
