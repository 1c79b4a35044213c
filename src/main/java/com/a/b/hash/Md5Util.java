/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its UTF-8 bytes: md5 is the public
 * entry point, and digest does the hashing and the hex formatting.
 */
package com.a.b.hash;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * Returns null instead of throwing when the algorithm or the encoding is unavailable; a null
	 * str still throws NullPointerException from getBytes inside digest.
	 */
	public static String md5(String str) {
		String ret = null;

		try {
			ret = digest("MD5", str);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return ret;
	}

	private static String digest(String algorithm, String str)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new NoSuchAlgorithmException();
		} catch (UnsupportedEncodingException e) {
			throw new UnsupportedEncodingException();
		}

		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {

			// Masking with 0xFF makes the byte unsigned, and values below 16 print as one hex
			// digit, so a leading zero keeps every byte at two characters: 0x0a gives "0a", not
			// "a", and the 16-byte digest gives 32 characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}
		return md5StrBuff.toString();
	}

}
