/*
 * Gives Html.fromHtml a URLDrawable per img tag; it draws nothing until AsyncImageLoader supplies
 * a bitmap, either at once from its cache or later through the callback on the main thread.
 * setImage sizes the drawable to the TextView width, falling back to the default image bounds
 * before layout.
 */
package cn.solderix.android.bjly.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.SystemInfoUtils;

/**
 * Html.fromHtml 的图片加载：先占位，图片下载后按文本宽度显示并刷新 TextView
 */
public class URLImageGetter implements Html.ImageGetter {
	private final Context mContext;
	private final TextView mTextView;

	public URLImageGetter(Context context, TextView textView) {
		mContext = context;
		mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		final URLDrawable urlDrawable = new URLDrawable();
		Bitmap bitmap = AsyncImageLoader.loadDrawable(source.trim(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				urlDrawable.setImage(imageDrawable);
				// Re-setting the same text makes the view lay out again with the drawable's new
				// bounds.
				mTextView.setText(mTextView.getText());
			}
		});
		if (bitmap != null) {
			urlDrawable.setImage(bitmap);
		}
		return urlDrawable;
	}

	private class URLDrawable extends BitmapDrawable {
		private Drawable drawable;

		void setImage(Bitmap bitmap) {
			drawable = new BitmapDrawable(mContext.getResources(), bitmap);
			int width = SystemInfoUtils.getDefaultImageBounds(mContext).width();
			if (mTextView.getWidth() > 0) {
				width = mTextView.getWidth();
			}
			// Height keeps the aspect ratio, e.g. an 800x400 bitmap at width 480 gives 240; max(1,
			// …) avoids dividing by zero.
			int height = width * bitmap.getHeight() / Math.max(1, bitmap.getWidth());
			drawable.setBounds(0, 0, width, height);
			setBounds(0, 0, width, height);
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}
	}
}
