/*
 * Encrypts and decrypts strings with AES in CBC mode. Both the key and the IV are derived from the
 * SHA-256 of the key string: the first 16 bytes form the key and the last 16 the IV. encrypt turns
 * UTF-8 text into lowercase hex ciphertext and decrypt reverses it. Both return null rather than
 * throwing.
 */
package com.vallarix.assa.utils;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加解密。密钥和向量取自key的SHA-256，同样的输入总得到同样的密文，
 * 密文为小写十六进制(可用作文件名和键名)。
 */
public class AESEncryptor {

	/**
	 * 加密，text为null时返回null
	 */
	public static String encrypt(String key, String text) {
		if (text == null)
			return null;
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : data)
				sb.append(String.format("%02x", b & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 解密，text为null或不是本类加密的密文时返回null
	 */
	public static String decrypt(String key, String text) {
		// Hex ciphertext always has an even length, so odd-length input is rejected before
		// parsing.
		if (text == null || text.length() % 2 != 0)
			return null;
		try {
			byte[] data = new byte[text.length() / 2];
			for (int i = 0; i < data.length; i++)
				data[i] = (byte) Integer.parseInt(text.substring(i * 2, i * 2 + 2), 16);
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// A null key throws inside the callers' try blocks, so encrypt and decrypt return null.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
				new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
		return cipher;
	}
}
