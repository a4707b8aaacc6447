package com.igexin.getuiext.view;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** One recommended app's row. */
class j {
	int a; // state: 0 new, 1 downloading, 2 paused, 3 downloaded, 4 installed
	com.igexin.getuiext.data.b b; // its info
	ImageView c; // logo
	TextView d; // install label
	TextView e; // status label
	ProgressBar f; // progress bar
	int g; // download id
	String h; // downloaded file
}
