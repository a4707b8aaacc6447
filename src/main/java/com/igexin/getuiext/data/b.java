package com.igexin.getuiext.data;

/** One app's info: the popup's own app or a recommended one. */
public class b {

	private String pkg;
	private String name;
	private String url;
	private String icon;
	private String md5;
	private String sha1;
	private String type;
	private int position;

	public b(String pkg, String name, String url, String icon, String md5, String sha1) {
		this.pkg = pkg;
		this.name = name;
		this.url = url;
		this.icon = icon;
		this.md5 = md5;
		this.sha1 = sha1;
	}

	public String a() {
		return name;
	}

	public String d() {
		return icon;
	}

	public String g() {
		return sha1;
	}

	public String h() {
		return md5;
	}

	public String i() {
		return url;
	}

	public String k() {
		return pkg;
	}

	/** The update type ("full" unless set otherwise), null until set. */
	public String j() {
		return type;
	}

	public void g(String type) {
		this.type = type;
	}

	/** The position in the popup: 1..4 for a recommended app. */
	public void c(int position) {
		this.position = position;
	}

	public int c() {
		return position;
	}
}
