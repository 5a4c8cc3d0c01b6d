/*
 * Encrypts strings with AES under a fixed key and carries the ciphertext as uppercase hex.
 * encryptToHex runs encrypt and then bytesToHex. decryptFromHex reverses this with hexToBytes and
 * then decrypt. Either path yields null if the cipher step fails.
 */
package org.peltevia.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
	final static String ALGORITHM = "AES/ECB/PKCS5Padding";
	private static final String DEFAULT_KEY = "REPLACE_WITH_KEY";

	/**
	 * Any cipher failure, such as a key whose byte length is not 16, 24 or 32, is printed and
	 * turned into a null result rather than thrown.
	 */
	private static byte[] encrypt(String content, String password) {
		byte[] result = null;
		try {
			byte[] key = keyBytes(password);
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			Cipher ci = Cipher.getInstance(ALGORITHM);
			byte[] in = content.getBytes("utf-8");
			ci.init(Cipher.ENCRYPT_MODE, spec);

			result = ci.doFinal(in);
		} catch (Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}

	private static byte[] decrypt(byte[] contentBytes, String password) {
		byte[] result = null;
		try {
			byte[] key = keyBytes(password);
			SecretKeySpec spec = new SecretKeySpec(key, "AES");
			Cipher ci = Cipher.getInstance(ALGORITHM);
			ci.init(Cipher.DECRYPT_MODE, spec);
			result = ci.doFinal(contentBytes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	private static byte[] keyBytes(String passwordOrNull) {
		byte[] result;
		if (passwordOrNull != null) {
			// The key is the password's bytes in the platform default charset, so the byte length
			// decides the AES key size.
			result = passwordOrNull.getBytes();
		} else {
			result = new byte[24];
		}
		return result;
	}

	public static String bytesToHex(byte[] bytes) {
		if (bytes == null)
			return null;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF removes sign extension, so byte -1 becomes "ff"; 0x0A gives "a",
			// which is padded to "0A".
			String tmp = Integer.toHexString(0xFF & bytes[i]);
			if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			buffer.append(tmp.toUpperCase());
		}
		return buffer.toString();
	}

	public static byte[] hexToBytes(String hexString) {
		if (hexString.length() < 1)
			return null;
		// An odd-length string drops its last character; non-hex characters make parseInt throw
		// NumberFormatException, which is not caught here.
		byte[] result = new byte[hexString.length() / 2];
		for (int i = 0; i < hexString.length() / 2; i++) {
			int high = Integer.parseInt(hexString.substring(i * 2, i * 2 + 1),
					16);
			int low = Integer.parseInt(
					hexString.substring(i * 2 + 1, i * 2 + 2), 16);
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	public static String encryptToHex(String content) {
		if(content==null){
			return null;
		}
		byte[] encryRes = encrypt(content, DEFAULT_KEY);
		String encry = bytesToHex(encryRes);
		return encry;
	}

	public static String decryptFromHex(String content) {
		String result = null;
		if (content != null) {
			byte[] res = decrypt(hexToBytes(content), DEFAULT_KEY);
			if (res != null) {
				result = new String(res);
			}
		}
		return result;
	}
}
