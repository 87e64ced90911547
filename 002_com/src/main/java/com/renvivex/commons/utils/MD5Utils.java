/*
 * Computes MD5 digests and renders them as hex text: uppercase from toMd5 for strings, lowercase
 * from calcMD5 for raw bytes. Both pad each byte to two digits and return an empty string when the
 * digest cannot be computed.
 */
package com.renvivex.commons.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
	private final static String TAG = "MD5Utils";

	private MD5Utils() {
	}

	/**
	 * MD5 encode
	 * 
	 * @param src
	 *            源字符串
	 * @return 大写十六进制的MD5字符串
	 */
	public static String toMd5(String src) {
		MessageDigest md5;
		try {
			// Encodes as UTF-8 so the digest does not depend on the platform charset.
			byte[] bytes = src.getBytes("UTF-8");
			md5 = MessageDigest.getInstance("MD5");
			md5.reset();
			md5.update(bytes);
			byte[] output = md5.digest();
			return toHexString(output);
		} catch (NoSuchAlgorithmException e) {
			RLog.e(TAG, e);
		} catch (UnsupportedEncodingException e) {
			RLog.e(TAG, e);
		}

		return "";
	}

	private static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking turns the signed byte into 0..255, so byte -1 becomes 255 and prints FF.
			// Values under 16 get a leading 0, so byte 10 prints 0A, and the 16-byte digest always
			// gives 32 characters.
			int intValue = b & 0xFF;
			if (intValue < 0x10) {
				sb.append("0");
			}
			sb.append(Integer.toHexString(intValue).toUpperCase());
		}
		return sb.toString();
	}

	/**
	 * 计算MD5,返回小写十六进制字符串
	 */
	public static String calcMD5(byte[] byteStr) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			RLog.e(TAG, e);
			return "";
		}

		messageDigest.update(byteStr);
		byte[] bt = messageDigest.digest();
		StringBuilder builder = new StringBuilder();
		for (byte msg : bt) {
			// Uses the same masking and padding as toHexString, but Integer.toString(b, 16) yields
			// lowercase digits.
			int b = (msg & 0xFF);
			if (b < 0x10) {
				builder.append("0");
			}
			builder.append(Integer.toString(b, 16));
		}
		return builder.toString();
	}
}
