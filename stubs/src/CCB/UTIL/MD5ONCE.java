// Stand-in for the bank's MD5 helper: the real MD5 of the input (java.security), as lower-case hex.
package CCB.UTIL;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5ONCE {
	private String input;
	private String mac;

	public MD5ONCE(String input) {
		this.input = input;
	}

	/**
	 * 计算输入串(UTF-8)的MD5，结果由toString()取得。
	 */
	public void calc() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(input.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			mac = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return calc()算出的32位小写十六进制MD5
	 */
	@Override
	public String toString() {
		return mac;
	}
}
