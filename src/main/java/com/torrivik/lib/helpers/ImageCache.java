/*
 * Stores downloaded images in an "images" folder under the app cache directory, keyed by the last
 * path segment of their URL. preCache and setImage check the cache, download missing files on a
 * new thread through grabFile, and setImage posts the decoded bitmap to the given handler. flush
 * empties the folder.
 */
package com.torrivik.lib.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageCache {
	static public final String TAG = "ImageCache";
	
	/**
	 * Creates only the final "images" folder; the cache directory itself is expected to exist.
	 */
	public static String getCacheFolder(Context c) {
		File cacheFolder = new File(c.getCacheDir().getAbsolutePath() + File.separator + "images" + File.separator);
		
		if (!cacheFolder.exists()) {
			cacheFolder.mkdir();
		}
		
		return cacheFolder.getAbsolutePath();
	}
	
	/**
	 * Deletes each entry in the folder; a null listing is logged as an error.
	 */
	public static void flush(Context c) {
		File cacheFolder = new File(getCacheFolder(c));

		Log.d(TAG, "Deleting files in " + cacheFolder.getAbsolutePath());
		
		File[] files = cacheFolder.listFiles();
		
		if (files != null) {
			Log.d(TAG, files.length + " files in cache.");
			
			for (File f : files) {
				Log.d(TAG, "Deleting " + f.getName());
				f.delete();
			}
		} else {
			Log.e(TAG, "Cache folder doesn't exist.");
		}
	}
	
	private static String getCachedLocation(Context c, String imageName) {
		return getCacheFolder(c) + File.separator + imageName;
	}
	
	/**
	 * Keeps the text after the last separator, e.g. "a/b/c.png" gives "c.png", so URLs ending in
	 * the same name share one cache entry.
	 */
	private static String filenameFromUrl(String URL) {
		return URL.substring(URL.lastIndexOf(File.separatorChar) + 1);
	}
	
	public static boolean isCached(Context c, String imageName) {
		File image = new File(getCachedLocation(c, imageName));
		return image.exists();
	}

	/**
	 * Returns false on a malformed URL or any I/O error, true otherwise.
	 */
	private static boolean grabFile(String Url, String path) {
		URL url;
		try {
			url = new URL(Url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		
		try {
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();

			try {
				InputStream input = conn.getInputStream();
				// Written under a temporary name and renamed once whole, so no partial image is ever cached
				File outputFile = File.createTempFile("download", null, new File(path).getParentFile());
				OutputStream output = new FileOutputStream(outputFile);
			
				byte data[] = new byte[1024];
		        int count;
			
				try {
			        while ((count = input.read(data)) != -1) {
			            output.write(data, 0, count);
			        }
			        outputFile.renameTo(new File(path));
				} finally {
			        input.close();
			        output.close();
			        // After a successful rename the temporary name no longer exists; after a
			        // failure this removes the partial download.
			        outputFile.delete();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	/**
	 * Downloads in the background by default.
	 */
	public static void preCache(final Context c, final String Url) {
		preCache(c, Url, true);
	}
	
	/**
	 * Does nothing when the file is already cached; otherwise it downloads either on a new thread
	 * or on the caller's thread.
	 */
	public static void preCache(final Context c, final String Url, boolean inNewThread) {
		final String filename = filenameFromUrl(Url);
		
		if (!isCached(c, filename)) {
			if (inNewThread) {
				Thread t = new Thread(new Runnable() {
					public void run() {
						grabFile(Url, getCachedLocation(c, filename));
					}
				});
			
				t.start();
			} else {
				grabFile(Url, getCachedLocation(c, filename));
			}
		}
	}

	/**
	 * The view is only touched inside runnables posted to handler, which must run on the thread
	 * that owns iv.
	 */
	public static void setImage(final Context c, final String Url, final ImageView iv, final Handler handler) {
		final String filename = filenameFromUrl(Url);
		
		if (isCached(c, filename)) {
			// For a cached file, decoding happens on the calling thread and only the assignment is
			// posted.
			final Bitmap bm = BitmapFactory.decodeFile(getCachedLocation(c, filename));
			
			handler.post(new Runnable() {
				public void run() {
					iv.setImageBitmap(bm);
				}
			});
		} else {
			Thread t = new Thread(new Runnable() {
				public void run() {
					boolean success = grabFile(Url, getCachedLocation(c, filename));
					
					// A failed download posts nothing, so iv keeps its current image.
					if (success) {
						final Bitmap bm = BitmapFactory.decodeFile(getCachedLocation(c, filename));
						
						handler.post(new Runnable() {
							public void run() {
								iv.setImageBitmap(bm);
							}
						});
					}
				}
			});
		
			t.start();
		}
	}
}
