package com.igexin.getuiext.view;

import android.view.View;

/** More operations: shows or hides the operations list. */
class MoreClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		View list = GetuiExtDialogView.clickListLinearLayout;
		list.setVisibility(list.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
