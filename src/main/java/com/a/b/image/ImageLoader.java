/*
 * Shows images from URLs in ImageViews, looking first in the memory cache, then in a disk folder,
 * and otherwise downloading on a shared pool of four threads. display names each image by the MD5
 * hex of its URL, and that name serves as both the cache key and the file name under cachePath. A
 * DownloadTask fetches the URL through openImageStream, saves it with StreamSaver, decodes the
 * file and posts the bitmap to a Handler. The Handler's callback sets the bitmap on the view only
 * if the view's tag still allows it.
 */
package com.a.b.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

import com.a.b.hash.Md5Util;
import com.a.b.io.StreamSaver;
import com.a.b.log.Logger;
import com.a.b.net.ProxyHelper;
import com.a.b.text.TextUtil;

public class ImageLoader {
	private static final String TAG = ImageLoader.class.getName();
	
	private String cachePath = null;
	private static ImageLoader instance = null;
	
	public static final ExecutorService executor = Executors.newFixedThreadPool(4);
	
	private ImageLoader(String path) {
		this.cachePath = path;
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
	
	/**
	 * Only the first call's path is used; later calls get the existing loader whatever path they
	 * pass.
	 */
	public static ImageLoader getInstance(String path) {
		if (instance == null) {
			instance = new ImageLoader(path);
		}
		
		return instance;
	}
	
	/**
	 * Returns the open response body only for a 200 status; an empty or blank URL, a failed
	 * request or any other status gives null. The caller must close the stream, which
	 * StreamSaver.copyStream does on the download path.
	 */
	public InputStream openImageStream(Context context, String url) throws IllegalStateException, IOException {
		InputStream in = null;
		
        if (!TextUtil.isEmpty(url)) {
        	DefaultHttpClient httpClient = new DefaultHttpClient();
            // Sets a proxy on the client before the request when the active network calls for one.
            ProxyHelper.applyProxyForNetwork(context, httpClient);
            
            HttpGet request = new HttpGet(url);
            // The connect and read timeouts are both 30000 ms, that is 30 seconds.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
            
            HttpResponse response = null;
            try {
            	response = httpClient.execute(request);
            } catch (ClientProtocolException e) {
            	response = null;
            	e.printStackTrace();
            } catch (IOException e) {
            	response = null;
            	e.printStackTrace();
            }
            
            // Only a 200 answer is an image; an error page is treated as a failed request.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				Logger.info(TAG, "getInputStreamFromUrl: Content Type = " + response.getEntity().getContentType() + " for url = " + url);

				try {
					HttpEntity entity = response.getEntity();
					in = entity.getContent();
				} catch (IllegalStateException e) {
					throw new IllegalStateException();
				} catch (IOException e) {
					throw new IOException();
				}
			}
		}
        
        return in;
	}

	private Bitmap getCachedBitmap(String name) {
		return ImageCache.getInstance().get(name);
	}

	/**
	 * If decoding fails, bitmap is null, and with cache true the stored entry then yields null on
	 * get, so the file is read again on the next lookup.
	 */
	private Bitmap loadFromDisk(String name, boolean cache) {
		Bitmap bitmap = null;

		File file = new File(cachePath + "/" + name);
		if (file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());

			if (cache)
				ImageCache.getInstance().put(name, bitmap);
		}
		return bitmap;
	}
	
	/**
	 * Memory comes first and disk second; a disk hit goes into the memory cache only when cache is
	 * true.
	 */
	private Bitmap getBitmap(String name, boolean cache) {
		Bitmap bitmap = getCachedBitmap(name);
		if (bitmap == null) {
			bitmap = loadFromDisk(name, cache);
		}

		return bitmap;
	}

	public Bitmap getBitmap(String name) {
		return getBitmap(name, true);
	}

	class DownloadTask implements Runnable {
		Context context;
		String url;
		String path;
		Handler handler;

		public DownloadTask(Context context, String url, String path,
				Handler handler) {
			this.context = context;
			this.url = url;
			this.path = path;
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				boolean isDownloaded = downloadImage(context, url, path);
				
				if (isDownloaded) {
					// Decodes from the saved file rather than from the stream and does not touch
					// the memory cache, so the next display call finds the image on disk and
					// caches it then.
					Bitmap bitmap = BitmapFactory.decodeFile(path);
					// The message has what 0 and carries the bitmap as obj; it is handled on the
					// thread that created the Handler in display.
					handler.sendMessage(handler.obtainMessage(0, bitmap));
				} else {
					Log.w(TAG, "getBitmapByUrl: fail download image, url = " + url);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean downloadImage(Context context, String url, String path) throws IllegalStateException, IOException {
		boolean isOK = false;
		File imageFile = new File(path);
		
		Log.i(TAG, "downloadImage: url = " + url);
		
	    InputStream in = null;
	    
		try {
			in = openImageStream(context, url);
		} catch (IllegalStateException e) {
			throw new IllegalStateException();
		} catch (IOException e) {
			throw new IOException();
		}

		// A null stream from openImageStream is a failed download, and no file is written for it.
		if (in == null) {
			return false;
		}
		StreamSaver.copyStream(in, imageFile);
		// A missing or empty file counts as failure; no file is deleted in either case.
		if (imageFile.exists() && imageFile.length() > 0) {
			Log.i(TAG, "downloadImage: Success save picture, path = " + imageFile);
			isOK = true;
		} else {
			Log.w(TAG, "downloadImage: fail download picture, url = " + url);
			isOK = false;
		}
		
		return isOK;
	}
	
	/**
	 * An untagged view always takes the bitmap; a tagged view takes it only when its tag equals
	 * this url, so a view since tagged with another URL keeps its newer image.
	 */
	private void setBitmapIfTagMatches(Bitmap bitmap, ImageView view, String url) {
		Object oldTag = view.getTag();
		if (oldTag == null || url.equals(oldTag)) {
			view.setImageBitmap(bitmap);
		}
	}

	public void display(final Context context, final String url, final ImageView view) throws IllegalStateException, IOException {
		if (url == null) return;
		
		String name = Md5Util.md5(url);
		Bitmap bitmap = getBitmap(name);
		if (bitmap != null) {
			setBitmapIfTagMatches(bitmap, view, url);
		} else {
			// The Handler is created on the calling thread, so display must run on a thread with a
			// Looper, normally the UI thread, which is where the view gets updated.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					setBitmapIfTagMatches((Bitmap)msg.obj, view, url);
				}
			};

			// A null name means hashing failed, and then no download starts.
			if (name == null) {
				Log.w(TAG, "getBitmapByUrl: wrong url");
			} else {
				DownloadTask downloadTask = new DownloadTask(context, 
						url,
						cachePath + "/" + name, 
						handler);
				executor.submit(downloadTask);
			}
		}
	}
}
