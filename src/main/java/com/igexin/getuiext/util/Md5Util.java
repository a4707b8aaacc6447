package com.igexin.getuiext.util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Md5Util {

	/** Lowercase hex MD5 of the downloaded file of package pkg; "" when it can't be read. */
	public static String getFileMd5(Context context, String pkg, String file) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				digest.update(buffer, 0, n);
			}
			is.close();
			StringBuilder hex = new StringBuilder();
			for (byte x : digest.digest()) {
				hex.append(String.format("%02x", x));
			}
			return hex.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
