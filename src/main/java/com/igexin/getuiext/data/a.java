package com.igexin.getuiext.data;

/** One download as the downloader takes it: url, title and logo. */
public class a {

	private String url;
	private String title;
	private String logo;

	public a(String url, String title, String logo) {
		this.url = url;
		this.title = title;
		this.logo = logo;
	}

	public String a() {
		return url;
	}

	public String b() {
		return title;
	}

	public String c() {
		return logo;
	}
}
