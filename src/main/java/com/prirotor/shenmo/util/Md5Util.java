/*
 * Computes MD5 digests of strings or bytes and returns them as raw bytes or lowercase hex in
 * several equivalent ways. Strings are converted with getBytes(), which uses the platform default
 * charset, so the same text can hash differently where that charset differs.
 */
package com.prirotor.shenmo.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
	/**
	 * Returns the 16-byte digest, or null if MD5 is unavailable.
	 */
	public static byte[] encrypt(String content) {
		byte[] digesta = null;
		try {
			MessageDigest alga = MessageDigest.getInstance("MD5");
			alga.update(content.getBytes());
			digesta = alga.digest();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return digesta;
	}

	public static String getMD5s32(String plainText) {
		String re_md5 = "";
		// Null or empty input returns the four-letter text null rather than a digest.
		if (plainText == null || plainText.equals("")) {
			re_md5 = "null";
		} else {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(plainText.getBytes());
				byte b[] = md.digest();

				int i;

				StringBuffer buf = new StringBuffer("");
				for (int offset = 0; offset < b.length; offset++) {
					// Java bytes are signed, so negatives are shifted into 0..255 and values below
					// 16 get a leading zero: byte -1 gives 255 and ff, and byte 10 gives 0a,
					// keeping 32 hex characters.
					i = b[offset];
					if (i < 0)
						i += 256;
					if (i < 16)
						buf.append("0");
					buf.append(Integer.toHexString(i));
				}
				re_md5 = buf.toString();
				LogUtil.LogDebug("32位的加密= " + re_md5);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return re_md5;
	}

	// 此方法的加密，结果为16位的加密
	public static String getMD5s16(String plainText) {
		String re_md5 = "";
		if (plainText == null || plainText.equals("")) {
			re_md5 = "null";
		} else {
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				md.update(plainText.getBytes());
				byte b[] = md.digest();

				int i;

				StringBuffer buf = new StringBuffer("");
				for (int offset = 0; offset < b.length; offset++) {
					i = b[offset];
					if (i < 0)
						i += 256;
					if (i < 16)
						buf.append("0");
					buf.append(Integer.toHexString(i));
				}
				// Keeps hex characters 8 to 23, the middle 8 digest bytes, as a 16-character
				// string.
				re_md5 = buf.toString().substring(8, 24);
				LogUtil.LogDebug("16位的加密= " + re_md5);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
		}
		return re_md5;
	}

	public static String md5(String info) {
		String resultString = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(info.getBytes());
			byte[] bytes = md.digest();
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < bytes.length; ++i) {
				// Masking with 0xFF gives the unsigned value and %02x pads it, matching getMD5s32
				// for non-empty input.
				buffer.append(String.format("%02x", 0xFF & bytes[i]));
			}
			resultString = buffer.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	static public String MD5_Hash(String s) {
		MessageDigest m = null;
		try {
			m = MessageDigest.getInstance("MD5");
		} catch (java.security.NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		m.update(s.getBytes());
		byte digest[] = m.digest();
		// Signum 1 reads the digest as a positive number, and %032x restores the leading zeros
		// that BigInteger drops.
		BigInteger bi = new BigInteger(1, digest);
		String hex = String.format("%032x", bi);
		return hex;
	}

	/**
	 * 使用md5的算法进行加密
	 */
	public static byte[] encryptMD5(byte[] data) throws Exception {
		// Hashes the given bytes directly with no charset step. A missing MD5 algorithm is thrown
		// to the caller.
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		md5.update(data);
		return md5.digest();
	}
}
