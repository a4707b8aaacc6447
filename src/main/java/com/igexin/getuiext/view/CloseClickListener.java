/*
 * Click handler for the popup's close control; it finishes the activity held by
 * GetuiExtDialogView.
 */
package com.igexin.getuiext.view;

import android.view.View;

/** Close: finishes the popup. */
class CloseClickListener implements View.OnClickListener {

	CloseClickListener(com.igexin.getuiext.data.b info) {
	}

	@Override
	public void onClick(View v) {
		GetuiExtDialogView.activity.finish();
	}
}
