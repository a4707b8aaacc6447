package com.igexin.getuiext.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** One recommended app's row. */
class RecommendHolder {
	int state; // 0 new, 1 downloading, 2 paused, 3 downloaded, 4 installed
	com.igexin.getuiext.data.b info;
	ImageView logoImageView;
	TextView installTextView;
	TextView statusTextView;
	ProgressBar progressBar;
	int downloadId;
	String filePath; // the downloaded file
}
