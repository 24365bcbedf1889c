/*
 * A ViewFlipper with one ImageView per URL that flips every 4 s when it holds more than one image.
 * A GestureDetector turns flings into next or previous, and single taps into the displayed child's
 * index for the listener.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.util.AsyncImageLoader;

/**
 * 首页轮播图：自动轮换，左右滑动切换，点击回调当前图片序号
 */
public class SlideView extends ViewFlipper {

	public interface onSlideClick {
		void onSlickClick(int id);
	}

	private onSlideClick mListener;
	private final GestureDetector mGesture;

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFlipInterval(4000);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down makes the detector receive the rest of the gesture, so
				// taps and flings can be recognized.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (mListener != null && getChildCount() > 0) {
					mListener.onSlickClick(getDisplayedChild());
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// A negative x velocity is leftward and shows the next image; any other velocity,
				// including zero, shows the previous one.
				if (velocityX < 0) {
					showNext();
				} else {
					showPrevious();
				}
				return true;
			}
		});
	}

	/** 显示 count 张图片 */
	public void setResources(int count, String[] urls) {
		// Old images are removed first, so repeated calls do not stack views.
		removeAllViews();
		// urls must hold at least count entries.
		for (int i = 0; i < count; i++) {
			final ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(R.drawable.default_image_min);
			// A non-null return is shown at once; otherwise the callback sets the bitmap when it
			// is delivered, replacing the placeholder.
			Bitmap bitmap = AsyncImageLoader.loadDrawable(urls[i], new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					image.setImageBitmap(imageDrawable);
				}
			});
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			}
			addView(image);
		}
		// With one image or none, flipping is not started.
		if (count > 1) {
			startFlipping();
		}
	}

	public void setOnSlideClickListener(onSlideClick listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event);
	}
}
