/*
 * Lists the room types of one accommodation with title, starting price and image. The list comes
 * in the "RT" Intent extra as a serializable ArrayList of AccommodationInfo.RoomType and is shown
 * without any network request. onCreate must read the extra before initViews, because initViews
 * passes roomList straight to the adapter. The row binding follows the same view-holder and
 * deferred image loading pattern as the accommodation list.
 */
package cn.solderix.android.bjly.activity.accommodation;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.FooterView;

import java.util.ArrayList;

public class AccommodationRoomTypeActivity extends BaseListActivity {
	private static final String TAG = "AccommodationListActivity";
	private TextView mTitleContent;
	private ImageView mTitleLeftView;
	private ImageView mTitleRightView;
	
	private ListView mListView;
	private TextView mEmptyView;
	private RoomTypeAdapter mAdapter;
	private FooterView mFooterView;
	
	private ArrayList<AccommodationInfo.RoomType> roomList;
	
	private TextView titleContentView;
	
	private static final int REQUEST_RESOURCE_LIST = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accommodation_room_type_layout);
		// Must run before initViews, otherwise the adapter would receive a null list.
		getIntentData();
		initViews();
	}
	
	private void getIntentData(){
		roomList = (ArrayList<AccommodationInfo.RoomType>) getIntent().getSerializableExtra("RT");
	}
	
	private void initViews(){
		titleContentView = (TextView)findViewById(R.id.title_content);
		// The header text comes from the activity's own title, not from the room data.
		titleContentView.setText(this.getTitle());
		
		// The list comes from ListActivity's getListView, so the layout has to provide a ListView
		// with the standard list id.
		mListView = this.getListView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mAdapter = new RoomTypeAdapter(this);
		mListView.setAdapter(mAdapter);
		mAdapter.setData(roomList);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds each RoomType to a row: the title, a price line, and an image from the room's URL or a
	 * default image when the URL is empty.
	 */
	private class RoomTypeAdapter extends BaseListAdapter{
		public RoomTypeAdapter(Context context){
			super(context);
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(null == view){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.accommodation_room_type_item_layout, null);
				viewHolder.image = (ImageView)view.findViewById(R.id.image);
				viewHolder.title = (TextView)view.findViewById(R.id.title);
				viewHolder.price = (TextView)view.findViewById(R.id.price);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			AccommodationInfo.RoomType r = (AccommodationInfo.RoomType)this.getItem(position);  
			viewHolder.title.setText(r.title);
			// The price is framed as a starting price, so a price of 288 shows as "￥288起".
			viewHolder.price.setText("￥"+String.valueOf(r.price)+"起");
			
			final String url = r.url;
			final ViewHolder capturedHolder = viewHolder;
			if(StringUtil.isNotEmpty(r.url)){
				// the image size is only known after layout, so loading waits for it
				capturedHolder.image.setTag(false);
			    capturedHolder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {	
			        	// The listener removes itself after the first layout pass, so it loads the
			        	// image once, at the size the ImageView was measured to.
			        	capturedHolder.image.setTag(true);
			            capturedHolder.image.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			            int width = capturedHolder.image.getWidth();
			            int height = capturedHolder.image.getHeight();
			            AsyncImageLoader.AsyncSetImage(capturedHolder.image, url, width, height);
			        }
			    });
			    boolean finishedLayout = (Boolean) viewHolder.image.getTag();
			    if(finishedLayout){
			    	AsyncImageLoader.AsyncSetImage(viewHolder.image, url, viewHolder.image.getWidth(), viewHolder.image.getHeight());
			    }
			}else{
				// Also clears the image a recycled row may still be showing from another room
				// type.
				viewHolder.image.setImageResource(R.drawable.default_image_min);
			}
			return view;
		}	
	}

	/**
	 * Caches a row's image, title and price views in the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	public static class ViewHolder{
		ImageView image;
		TextView title;
		TextView price;
	}
}
