package com.igexin.getuiext.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/** The start: the host launches it with the popup's extras to show the upgrade popup. */
public class GetuiExtActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		View view = GetuiExtDialogView.ShowDialogView(intent, intent.getBooleanExtra("iscontinue", false), this,
				intent.getIntExtra("downloadId", -1));
		if (view == null) {
			finish();
			return;
		}
		setContentView(view);
	}
}
