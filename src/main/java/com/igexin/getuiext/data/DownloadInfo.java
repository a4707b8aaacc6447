package com.igexin.getuiext.data;

/** One download as the downloader takes it: url, title and logo. */
public class DownloadInfo {

	private String url;
	private String title;
	private String logo;

	public DownloadInfo(String url, String title, String logo) {
		this.url = url;
		this.title = title;
		this.logo = logo;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getLogo() {
		return logo;
	}
}
