package com.igexin.getuiext.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/** Shows a loaded logo: what = 0 the popup's own, 1..4 a recommended app's; obj = the Bitmap. */
class LogoHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		ImageView[] logos = { GetuiExtDialogView.logoImageView, GetuiExtDialogView.recommendImageView1,
				GetuiExtDialogView.recommendImageView2, GetuiExtDialogView.recommendImageView3,
				GetuiExtDialogView.recommendImageView4 };
		logos[msg.what].setImageBitmap((Bitmap) msg.obj);
	}
}
