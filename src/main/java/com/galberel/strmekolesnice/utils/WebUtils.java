package com.galberel.strmekolesnice.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebUtils {

	/**
	 * The body of an HTTP GET as UTF-8 text. A failed request gives the literal "", which callers
	 * compare by reference too.
	 */
	public static String readStringFromNetwork(String url) {
		try {
			return new String(get(url), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The decoded image, or null when the download fails.
	 */
	public static Bitmap DownloadImage(String url) {
		try {
			return BitmapFactory.decodeStream(new ByteArrayInputStream(get(url)));
		} catch (Exception e) {
			return null;
		}
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception("HTTP " + connection.getResponseCode());
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
			in.close();
			return out.toByteArray();
		} finally {
			connection.disconnect();
		}
	}
}
