/*
 * String helpers shared by the SDK: an MD5 hex digest, a Base64 round trip between de and dd, and
 * UTF-8 text files written and read whole. Failures come back as return values and log lines, not
 * exceptions: md5 gives an empty string, readFile gives null, and saveFile only logs.
 */
package com.lanvelor.fnsdk.core;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SsjjFNUtility {

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns a signed byte into 0..255, so -1 prints as "ff"; two digits per
				// byte give a 32-character result.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Also reached for a null str, since its NullPointerException is caught here.
			return "";
		}
	}

	/** Encodes data for a local file; dd undoes it. */
	public static String de(String data) {
		// NO_WRAP leaves out line breaks, and dd decodes with the same flag to give the text back.
		return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String dd(String data) {
		return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	public static void saveFile(String path, String data) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			// Creates any missing parent directories so a write into a new folder succeeds; an
			// existing file is overwritten.
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			LogUtil.e("saveFile " + path + ": " + e);
		}
	}

	/** The file's text, or null where there is no file. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked, so the loop runs until the buffer is full or
			// the stream ends early, and only the bytes read are decoded.
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return new String(data, 0, read, StandardCharsets.UTF_8);
		} catch (IOException e) {
			LogUtil.e("readFile " + path + ": " + e);
			return null;
		}
	}
}
