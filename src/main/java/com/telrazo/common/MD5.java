/*
 * Hashes text to a fixed-length hex string that serves as a file name.
 */
package com.telrazo.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/**
	 * 文本(utf-8)的MD5, 32位小写十六进制; 用作缓存和图片的文件名
	 */
	public static String getMD5(String 内容) {
		try {
			byte[] 摘要 = MessageDigest.getInstance("MD5").digest(内容.getBytes(StandardCharsets.UTF_8));
			StringBuilder 结果 = new StringBuilder();
			for (byte b : 摘要) {
				// Adding 0x100 forces three hex digits, and dropping the first keeps two with a
				// leading zero. Example: byte 0x0a gives "10a", then "0a".
				结果.append(Integer.toHexString((b & 0xff) + 0x100).substring(1));
			}
			return 结果.toString();
		} catch (NoSuchAlgorithmException e) {
			// The Java platform must provide MD5, so this path is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
