/*
 * getACache gives a handle on one folder under getCacheDir. The put overloads turn their value
 * into bytes and call save, which writes the deadline header and then the bytes. The getAs
 * overloads call read, which checks the deadline and strips the header before decoding. A handle
 * holds nothing but its folder, so two handles with the same name see the same files.
 */
package com.vallarix.assa.utils.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vallarix.assa.utils.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文件缓存：每个名称是应用缓存目录下的一个文件夹，每个键一个文件(文件名为键的MD5)。
 * 文件的第一行是过期时间(毫秒，-1为不过期)，其后是内容；取不到或已过期时返回null，过期的文件会被删除。
 */
public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache getACache(Context ctx, String cacheName) {
		return new ACache(new File(ctx.getCacheDir(), cacheName));
	}

	public void put(String key, String value) {
		// A saveTime of -1 means the entry never expires.
		put(key, value, -1);
	}

	/**
	 * @param saveTime 保存的秒数
	 */
	public void put(String key, String value, int saveTime) {
		save(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
	}

	/**
	 * @param saveTime 保存的秒数
	 */
	public void put(String key, JSONObject value, int saveTime) {
		put(key, value.toString(), saveTime);
	}

	/**
	 * 以PNG保存，不过期
	 */
	public void put(String key, Bitmap value) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		value.compress(Bitmap.CompressFormat.PNG, 100, out);
		save(key, out.toByteArray(), -1);
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	public JSONObject getAsJSONObject(String key) {
		String str = getAsString(key);
		if (str == null)
			return null;
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			return null;
		}
	}

	public Bitmap getAsBitmap(String key) {
		byte[] data = read(key);
		if (data == null)
			return null;
		// decodeByteArray returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private void save(String key, byte[] data, int saveTime) {
		// Example: saveTime 60 at time T gives a deadline of T + 60000. The 1000L multiplier keeps
		// large values in long arithmetic. A saveTime of 0 or less gives -1, which never expires.
		long deadline = saveTime > 0 ? System.currentTimeMillis() + saveTime * 1000L : -1;
		// Creates the folder if it does not exist yet.
		dir.mkdirs();
		try {
			// FileOutputStream truncates, so a new put replaces both the old content and its
			// deadline.
			FileOutputStream out = new FileOutputStream(file(key));
			try {
				// The header is the deadline in decimal followed by a newline, for example "-1\n".
				out.write((deadline + "\n").getBytes(StandardCharsets.UTF_8));
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 内容，不存在或已过期(并删除)时为null
	 */
	private byte[] read(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		try {
			// The whole file, header included, is read into memory at once.
			byte[] all = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			try {
				in.readFully(all);
			} finally {
				in.close();
			}
			int nl = 0;
			// Only the first newline matters; binary content such as PNG data after it may contain
			// newline bytes.
			while (nl < all.length && all[nl] != '\n')
				nl++;
			// A missing newline or a non-numeric header throws, and the catch returns null without
			// deleting the file.
			long deadline = Long.parseLong(new String(all, 0, nl, StandardCharsets.UTF_8));
			// Expired entries are deleted only when read; entries that are never read again stay
			// on disk.
			if (deadline != -1 && System.currentTimeMillis() > deadline) {
				f.delete();
				return null;
			}
			// The content length is the file length minus the header and its newline.
			byte[] data = new byte[all.length - nl - 1];
			System.arraycopy(all, nl + 1, data, 0, data.length);
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	private File file(String key) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
			// BigInteger with signum 1 treats the digest as positive, and %032x pads with leading
			// zeros that BigInteger would drop, so every name is 32 hex characters.
			return new File(dir, String.format("%032x", new BigInteger(1, md5)));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}
}
