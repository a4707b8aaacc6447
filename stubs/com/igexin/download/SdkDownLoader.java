/*
 * Stand-in for the download SDK's downloader, which is outside code and not to be had here.
 * Only the members the popup calls: each task downloads its URL into the download folder
 * on a background thread. Progress, pause and continue belong to the host's download service.
 */
package com.igexin.download;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SdkDownLoader {

	private static SdkDownLoader instance;
	private File dir;
	private int lastId;

	public static synchronized SdkDownLoader getInstantiate(Context context) {
		if (instance == null) {
			instance = new SdkDownLoader();
		}
		return instance;
	}

	/** A folder under external storage. */
	public void setDownloadDir(String dir) {
		this.dir = new File(Environment.getExternalStorageDirectory(), dir);
	}

	/** Starts downloading url into the download folder; returns the new task's id. */
	public synchronized int newTask(final String url, String title, String logo, boolean isUpdate, String tag) {
		final File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		new Thread() {
			public void run() {
				try {
					file.getParentFile().mkdirs();
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return ++lastId;
	}
}
