/*
 * Shows a single image whose URL arrives as the IMG_URL extra. onCreate reads it, then initView
 * shows a bitmap returned at once or waits for the loader's callback. onDownload saves the image
 * to the public Pictures directory when external storage is available.
 */
package cn.solderix.android.bjly.activity.ramble;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.util.AsyncImageLoader;

public class ViewPicture extends BaseActivity{
	private static final String TAG = ViewPicture.class.getSimpleName();
	private String mUrl;
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_picture_layout);
		getDataFromIntent();
		initView();
	}

	private void getDataFromIntent() {
		mUrl = getIntent().getStringExtra("IMG_URL");
	}

	private void initView() {
		mImageView = (ImageView)findViewById(R.id.picture);
		if(!TextUtils.isEmpty(mUrl)){
			// loadDrawable may return a bitmap right away; otherwise the callback sets it later,
			// skipping a null bitmap.
			Bitmap bitmap = AsyncImageLoader.loadDrawable(mUrl, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
					if(imageDrawable != null && mImageView != null){
						mImageView.setImageBitmap(imageDrawable);
					}
				}
			});
			if(bitmap!=null){
				mImageView.setImageBitmap(bitmap);
			}
		}
	}

	/**
	 * Does nothing without a URL; without external storage it shows a toast instead of saving.
	 */
	public void onDownload(View view){
		String url = mUrl;
		if(!TextUtils.isEmpty(url)){
			boolean flag = AsyncImageLoader.avaiableSdcard();
			if(!flag){
				showToast(getString(R.string.download_fail_with_no_sdcard));
			}else{
				String dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
				AsyncImageLoader.loadAndSaveFile(this,url,dirPath);
			}
		}
	}
}
