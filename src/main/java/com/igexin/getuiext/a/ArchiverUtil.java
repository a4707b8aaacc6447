package com.igexin.getuiext.a;

import com.igexin.getuiext.service.GetuiExtService;

/** Keeps the downloads the popup starts. */
public class ArchiverUtil {

	private BasicDataHelper helper;

	public ArchiverUtil(BasicDataHelper helper) {
		this.helper = helper;
	}

	/** Stores the started download and lets its progress find the app's info by id. */
	public void saveDownload(int downloadId, com.igexin.getuiext.data.b info) {
		helper.getWritableDatabase().execSQL(
				"INSERT OR REPLACE INTO download (id, pkg, name, url, md5, sha1, type) VALUES (?, ?, ?, ?, ?, ?, ?)",
				new Object[] { downloadId, info.k(), info.a(), info.i(), info.h(), info.g(), info.j() });
		GetuiExtService.notificationInfoMap.put(downloadId, info);
	}
}
