package com.igexin.getuiext.util;

public class NotifyUtil {

	/** The id of a download's notification: the download id itself. */
	public static int getNotifyId(int downloadId) {
		return downloadId;
	}
}
