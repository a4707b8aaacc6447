/*
 * Click handler for "manage this app": it opens the system application-details settings screen for
 * info's package, addressed as a package URI such as package:com.foo.
 */
package com.igexin.getuiext.view;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

/** Manage this app: the system's app-details screen for its package. */
class ManageClickListener implements View.OnClickListener {

	private com.igexin.getuiext.data.b info;

	ManageClickListener(com.igexin.getuiext.data.b info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		GetuiExtDialogView.context.startActivity(
				new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", info.k(), null)));
	}
}
