/*
 * Builds a vertical block that shows one book detail entry. It inflates an item layout with an
 * HTML-rendered title and summary, then adds a column of images and a list of titled HTML text
 * sections. All views are created once, in the constructor, from the BookDetailViewData passed in.
 * Calling initViews again appends a second block instead of replacing the first. Image taps are
 * forwarded to an optional onPictureClick listener.
 */
package cn.solderix.android.bjly.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.model.BookDetail;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.SystemInfoUtils;

import java.util.HashMap;

public class BookDetailView extends LinearLayout {
	
	private final static String TAG = "BookDetailView";
    public BookDetail.BookDetailViewData detailViewData;
	private Context mContext;

	/**
	 * Receives the URL of the tapped image; the URL is null when the data array held a null entry
	 * at that position.
	 */
	public interface onPictureClick{
		void onPictureClick(String url);
	}
	
	// 图片点击回调函数
	private onPictureClick mOnPictureClick;

	public BookDetailView(Context context, BookDetail.BookDetailViewData detailData) {
		super(context);
		
		this.detailViewData = detailData;
		
		mContext = context;
		
		initViews();
	}
	
	public void initViews()
	{
		setOrientation(LinearLayout.VERTICAL);
		
		// With null data nothing is inflated or added, so the view stays an empty LinearLayout.
		if(detailViewData != null){
			View bookDetailView = LayoutInflater.from(mContext).inflate(R.layout.ramble_book_detail_item_layout, null);
			TextView mTitle = (TextView)bookDetailView.findViewById(R.id.title);
			if(detailViewData != null && detailViewData.title != null)
			{
				mTitle.setText(Html.fromHtml(detailViewData.title));
			}
			
			TextView mSummary = (TextView)bookDetailView.findViewById(R.id.summary);
			if(detailViewData != null && detailViewData.summary != null)
			{
				mSummary.setText(Html.fromHtml(detailViewData.summary));
			}
			
			// Images and text sections are built only when both urlArray and infoList are
			// non-null. If either is null, neither part appears, although the title and summary
			// still do.
			if(detailViewData.urlArray != null && detailViewData.infoList != null){
				// 第一模块：信息流图片部分展示
				final int infoImageLen = detailViewData.urlArray.length;
				// 第二模块内容添加(添加多个内容模块)
				final int infoContentLen = detailViewData.infoList.size();
				
				LinearLayout mInfoContainer = (LinearLayout)bookDetailView.findViewById(R.id.infomation_container);

	            // One bounds rectangle is fetched before the loop and sizes the requested bitmap
	            // for every image.
	            Rect iamgeRect = SystemInfoUtils.getDefaultImageBounds(mContext);
				for(int i = 0; i < infoImageLen; i++)
				{
					final String imageUrl = detailViewData.urlArray[i];
					
					// 添加信息流图片部分
					final ImageView infoImageView = new ImageView(mContext);
					LinearLayout.LayoutParams infoImageParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					infoImageView.setLayoutParams(infoImageParams);

                    // A null URL skips loading entirely, so that ImageView stays blank but is
                    // still added and still clickable.
                    if (imageUrl != null) {
                        //异步加载图片
                        Bitmap imageDrawable = AsyncImageLoader.loadDrawable(imageUrl, iamgeRect.width(), iamgeRect.height(), true, new AsyncImageLoader.ImageCallback() {

                            @Override
                            public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
                                infoImageView.setImageBitmap(imageDrawable);
                            }
                        });
                        // When loadDrawable returns a bitmap straight away, it is shown now.
                        // Otherwise a placeholder is shown until the callback sets the bitmap it
                        // is handed.
                        if (imageDrawable != null) {
                            infoImageView.setImageBitmap(imageDrawable);
                        } else {
                            infoImageView.setImageResource(R.drawable.default_image_min);
                        }
                    }

					
					infoImageView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The listener field is read at click time rather than captured. The
							// constructor has already run initViews before any caller can reach
							// setOnPictureClick, yet a listener set afterwards still works.
							if(mOnPictureClick != null)
							{
								mOnPictureClick.onPictureClick(imageUrl);
							}
						}
					});
					mInfoContainer.addView(infoImageView);
				}
				
				for(int j = 0; j < infoContentLen; j++)
				{
					// Each map is read by the keys "title" and "content" and becomes its own
					// inflated row, appended after all the images.
					HashMap<String,String> infoMap = detailViewData.infoList.get(j);
					final String infoTitle = infoMap.get("title");
					final String infoContent = infoMap.get("content");
					View infoContentView = LayoutInflater.from(mContext).inflate(R.layout.ramble_book_detail_item_info_layout, null);
					
					TextView mInfoTitle = (TextView)infoContentView.findViewById(R.id.info_title);
					mInfoTitle.setText(Html.fromHtml(infoTitle));
					
					TextView mInfoContent = (TextView)infoContentView.findViewById(R.id.info_content);
					mInfoContent.setText(Html.fromHtml(infoContent));
					
					mInfoContainer.addView(infoContentView);

				}
			}
			addView(bookDetailView);
		}
		
	}

	public void setOnPictureClick(onPictureClick listener) {
		mOnPictureClick = listener;
	}
}
