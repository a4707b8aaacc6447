/*
 * Click handler for "next time": it dismisses the popup by finishing its activity without starting
 * a download.
 */
package com.igexin.getuiext.view;

import android.view.View;

/** Next time: finishes the popup. */
class NextTimeClickListener implements View.OnClickListener {

	NextTimeClickListener(com.igexin.getuiext.data.b info) {
	}

	@Override
	public void onClick(View v) {
		GetuiExtDialogView.activity.finish();
	}
}
