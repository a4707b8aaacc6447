package com.igexin.getuiext.util;

public class b {

	/** The id of a download's notification: the download id itself. */
	public static int a(int downloadId) {
		return downloadId;
	}
}
