/*
 * A background task that downloads promo.properties from the promo server. When that file names a
 * url, the task downloads the named image into the app's files and only then saves the url under
 * urlKey. A server with no url stores "empty". Any network or file error is logged, and urlKey
 * keeps its earlier value.
 */
package com.garlevan.teendopaanch.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.garlevan.teendopaanch.PrefsUtil;
import com.garlevan.teendopaanch.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.Properties;

/**
 * Fetches the promo from the promo server (the promo_server setting): its promo.properties names
 * the promo's link (url) and image file (image). The link is stored under "urlKey", or "empty"
 * when the server offers none, and the image where loadPromoBitmap reads it back.
 */
public class PromoLoader extends AsyncTask<Void, Void, Void> {

	private static final String IMAGE_FILE = "promo.png";
	private Context context;

	public PromoLoader(Context context) {
		// Only the application context is kept, so the task holds no activity while it runs.
		this.context = context.getApplicationContext();
	}

	@Override
	protected Void doInBackground(Void... params) {
		String server = context.getString(R.string.promo_server);
		try {
			Properties promo = new Properties();
			// The whole file is fetched first and parsed as UTF-8 properties; a missing url
			// defaults to empty, which counts as no promo.
			promo.load(new StringReader(new String(fetch(server + "promo.properties"), "UTF-8")));
			String url = promo.getProperty("url", "");
			if (url.isEmpty()) {
				PrefsUtil.setString(context, "urlKey", "empty");
				return null;
			}
			// Overwrites any earlier promo image.
			FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), IMAGE_FILE));
			try {
				out.write(fetch(server + promo.getProperty("image")));
			} finally {
				out.close();
			}
			// Saved last, so urlKey names a link only once its image has been written.
			PrefsUtil.setString(context, "urlKey", url);
		} catch (IOException e) {
			Log.w("PromoLoader", "no promo from " + server + ": " + e);
		}
		return null;
	}

	private static byte[] fetch(String url) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * The last fetched promo image, or null when there is none.
	 */
	public static Bitmap loadPromoBitmap(Context context) {
		// decodeFile gives null when the file is missing or cannot be decoded.
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), IMAGE_FILE).getPath());
	}
}
