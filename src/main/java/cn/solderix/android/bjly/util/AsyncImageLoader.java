/*
 * Downloads images on a three-thread pool, decodes and optionally scales them, and caches the
 * bitmaps in a static map keyed by URL and target size. loadDrawable returns a cached bitmap at
 * once or null, in which case the callback later fires on the main looper only if the download
 * succeeded. loadAndSaveFile shares the pool and the read helper but writes raw bytes to a file
 * and reports through a toast.
 */
package cn.solderix.android.bjly.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：有缓存时直接返回，否则在后台下载，完成后在主线程回调
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";
	/**
	 * Guarded by synchronizing on itself; nothing in this class removes entries, so bitmaps stay
	 * for the life of the process.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	public static Bitmap loadDrawable(String imageUrl, ImageCallback callback) {
		return loadDrawable(imageUrl, 0, 0, false, callback);
	}

	public static Bitmap loadDrawable(String imageUrl, int width, int height, ImageCallback callback) {
		return loadDrawable(imageUrl, width, height, false, callback);
	}

	/**
	 * @param width 宽、高大于0时按其缩放
	 * @param keepRatio 缩放时保持宽高比
	 */
	public static Bitmap loadDrawable(final String imageUrl, final int width, final int height,
			final boolean keepRatio, final ImageCallback callback) {
		synchronized (cache) {
			// A cache hit returns the bitmap without calling the callback, so callers must handle
			// both the return value and the callback, as AsyncSetImage does.
			Bitmap cached = cache.get(key(imageUrl, width, height));
			if (cached != null) {
				return cached;
			}
		}
		// Nothing tracks downloads in progress, so two misses for the same key before the first
		// finishes each download.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = scale(download(imageUrl), width, height, keepRatio);
				if (bitmap != null) {
					synchronized (cache) {
						cache.put(key(imageUrl, width, height), bitmap);
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// On a failed download or decode the callback is never called.
						if (callback != null && bitmap != null) {
							callback.imageLoaded(bitmap, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	/** 异步把图片设置到 ImageView 上 */
	public static void AsyncSetImage(final ImageView imageView, String imageUrl, int width, int height) {
		Bitmap bitmap = loadDrawable(imageUrl, width, height, new ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String url) {
				imageView.setImageBitmap(imageDrawable);
			}
		});
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public static boolean avaiableSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 下载图片保存到 dirPath 目录，完成后提示 */
	public static void loadAndSaveFile(final Context context, final String imageUrl, final String dirPath) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean saved = false;
				try {
					byte[] data = read(imageUrl);
					if (data != null) {
						File dir = new File(dirPath);
						dir.mkdirs();
						// The file name is the URL text after the last slash, e.g. ".../p/x.jpg"
						// saves x.jpg; an existing file of that name is overwritten.
						String name = imageUrl.substring(imageUrl.lastIndexOf('/') + 1);
						File file = new File(dir, name);
						FileOutputStream out = new FileOutputStream(file);
						try {
							out.write(data);
							out.close();
							saved = true;
						} finally {
							// If writing fails, the partial file is removed and the stream closed
							// before the exception reaches the catch below.
							if (!saved) {
								file.delete();
								out.close();
							}
						}
					}
				} catch (Exception e) {
					LogUtil.e(TAG, e.toString());
				}
				final String text = saved ? "图片已保存到 " + dirPath : "图片保存失败";
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	private static String key(String url, int width, int height) {
		return url + "#" + width + "x" + height;
	}

	private static Bitmap download(String imageUrl) {
		byte[] data = read(imageUrl);
		// decodeByteArray returns null for data that is not a decodable image.
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	private static byte[] read(String imageUrl) {
		// An empty URL, as judged by StringUtil.isEmpty, returns null without opening a
		// connection.
		if (StringUtil.isEmpty(imageUrl)) {
			return null;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(imageUrl.trim()).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			LogUtil.e(TAG, imageUrl + " : " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static Bitmap scale(Bitmap bitmap, int width, int height, boolean keepRatio) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		if (keepRatio) {
			// With keepRatio the height argument is replaced: a 400x300 bitmap at width 200 gets
			// height 150, and max(1, …) keeps it at least 1.
			height = Math.max(1, width * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
