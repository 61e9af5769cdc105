/*
 * Loads list thumbnails off the UI thread and keeps them in memory by URL. DisplayImage shows a
 * cached bitmap at once. Otherwise it blanks the image, shows the spinner and queues getBitmap on
 * a pool of five threads. The pool caches any result and hands it through a main-looper Handler to
 * showImage, which sets the bitmap, hides the spinner and shows the play icon.
 */
package com.zalbelio.lazyloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {

	/**
	 * Synchronized because pool threads write to it while the UI thread reads. Nothing removes
	 * entries, so the map grows with each distinct URL.
	 */
	private final Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	private final ExecutorService executorService = Executors
			.newFixedThreadPool(5);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView,
			final ProgressBar progressBar, final ImageView playIcon) {
		// a recycled row shows only the image it asked for last
		imageView.setTag(url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			showImage(bitmap, imageView, progressBar, playIcon);
			return;
		}
		imageView.setImageBitmap(null);
		progressBar.setVisibility(View.VISIBLE);
		playIcon.setVisibility(View.INVISIBLE);
		executorService.submit(new Runnable() {

			@Override
			public void run() {
				final Bitmap loaded = getBitmap(url);
				// A failed load is not cached, so the next DisplayImage for that URL tries again.
				// The null still reaches showImage, which leaves the image empty but stops the
				// spinner.
				if (loaded != null) {
					memoryCache.put(url, loaded);
				}
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							showImage(loaded, imageView, progressBar, playIcon);
						}
					}
				});
			}
		});
	}

	private void showImage(Bitmap bitmap, ImageView imageView,
			ProgressBar progressBar, ImageView playIcon) {
		imageView.setImageBitmap(bitmap);
		progressBar.setVisibility(View.INVISIBLE);
		playIcon.setVisibility(View.VISIBLE);
	}

	private Bitmap getBitmap(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				// decodeStream returns null for data it cannot decode, and an IOException is
				// logged and also yields null.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e("ImageLoader", e.toString());
			return null;
		}
	}
}
