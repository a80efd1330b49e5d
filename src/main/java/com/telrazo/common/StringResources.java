/*
 * Holds the message shown when the server cannot be reached.
 */
package com.telrazo.common;

public class StringResources {
	public static final String 断网提示="无法连接到服务器，请检查你的网络或稍后重试";
}
