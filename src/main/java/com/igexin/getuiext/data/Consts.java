package com.igexin.getuiext.data;

public class Consts {

	// handed in by the host SDK when it starts GetuiExtService; sent back with every broadcast to it
	public static String verifyCode;
}
