/*
 * Shows a paged list of accommodation resources fetched as XML from a web service, and opens a
 * detail screen when an entry is tapped. onCreate requests page 1, and loadMoreDate, an override
 * from BaseListActivity, asks for the next page only while the last list reply reported more
 * pages. Each request builds a signed XML header and body through XmlRequestUtil and carries a
 * request code. onWebServiceCallback switches on that code to fill or extend the adapter, or to
 * parse a hotel record and start AccommodationDetailActivity. pageNumber and isHasNextPage are the
 * state shared between the loading path and the callback.
 */
package cn.solderix.android.bjly.activity.accommodation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.AccommodationInfo;
import cn.solderix.android.bjly.model.Resource;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.AccommodationInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourcesXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.util.ArrayList;

public class AccommodationListActivity extends BaseListActivity {
	private static final String TAG = "AccommodationListActivity";
	private TextView mTitleContent;
	private ImageView mTitleLeftView;
	private ImageView mTitleRightView;
	
	private ListView mListView;
	/**
	 * Shown instead of the list only when the first-page request comes back unsuccessful.
	 */
	private View mEmptyView;
	/**
	 * Taken from the parser on every list reply, failed or not, so a failed reply can also switch
	 * paging off.
	 */
	private boolean isHasNextPage = false;
	/**
	 * The last page actually appended, starting at 1. It advances only after a later page arrives
	 * with items, so a failed or empty page is asked for again on the next load.
	 */
	private int pageNumber = 1;
	private AccommodationAdapter mAdapter;
	
	/**
	 * The request codes tag each web service call so the callback can tell an initial list load, a
	 * hotel detail lookup and an appended page apart.
	 */
	private static final int REQUEST_RESOURCE_LIST = 10;
	private static final int REQUEST_RESOURCE_INFO = 11;

	private static final int REQUEST_RESOURCE_LIST_NEW = 12;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accommodation_list_layout);
		initViews();
		// The first page shows a progress dialog and uses the initial-load code, so its rows
		// replace the adapter's data instead of being appended.
		this.getResourceFromServer(1, true, REQUEST_RESOURCE_LIST);
	}
	
	private void initViews(){
		mTitleContent = (TextView)findViewById(R.id.title_content);
		mTitleContent.setText("住宿预订");
		
		mTitleLeftView = (ImageView)findViewById(R.id.title_left_button);
		mTitleLeftView.setVisibility(View.INVISIBLE);
		
		mTitleRightView = (ImageView)findViewById(R.id.title_right_button);
		mTitleRightView.setVisibility(View.INVISIBLE);
		
		mListView = (ListView)findViewById(android.R.id.list);
		mAdapter = new AccommodationAdapter(this);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The adapter's items are Resource objects from ResourcesXmlParser. The tapped
					// row's resourceId drives the detail lookup.
					Resource r = (Resource) mAdapter.getItem(position);
					int resourceId = r.resourceId;
					getResourceInfoFromServer(resourceId, true);
			}
		});
		
		mEmptyView = this.findViewById(R.id.empty_view);
	}
	
	/**
	 * Sends nothing when CheckNetWorkUtil reports no network, and then no callback follows.
	 */
	private void getResourceFromServer(int pageNumber,boolean isShowDialog,int requestCode){
		if(CheckNetWorkUtil.checkNetWork(this)){
			// The timestamp is in whole seconds, for example 5,500 ms gives "5". The same string
			// goes into the header and into the signed text, so both must come from this one
			// value.
			String timestamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timestamp);
			// The signature is computed over the fixed prefix, the timestamp and the page number,
			// in that order. Changing the page number or the timestamp format changes the
			// signature.
			String sign = XmlRequestUtil.createSign("YOUR_API_SECRET"+
					"updateproduct201205251650496659000"+timestamp+pageNumber);
			String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String xmlRequetBody = XmlRequestUtil.buildRequetResourceListXml(pageNumber,2);
			String xmlRequest = XmlRequestUtil.buildRequestXml(xmlHeaderStr,xmlRequetBody);
			this.startWebServiceRequest(
					"http://travel-api.example/api/","resourceList", 
					"http://travel-api.example/api/server.php?wsdl",
					xmlRequest,isShowDialog, requestCode);
		}
	}

	/**
	 * Builds the same kind of signed request as the list call, but signs the resource id instead
	 * of a page number, calls the hotelInfo operation, and always uses the detail request code.
	 */
	private void getResourceInfoFromServer(int resourceId,boolean isShowDialog){
		if(CheckNetWorkUtil.checkNetWork(this)){
			String timestamp = String.valueOf(System.currentTimeMillis()/1000);
			XmlHeader xmlHeader = new XmlHeader();
			xmlHeader.setPartnerCode("9000");
			xmlHeader.setProxyId("android_sign");
			xmlHeader.setTimeStamp(timestamp);
			String sign = XmlRequestUtil.createSign("YOUR_API_SECRET"+
					"updateproduct201205251650496659000"+timestamp+resourceId);
			String xmlHeaderStr = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
			String xmlRequetBody = XmlRequestUtil.buildRequetHotelInfoXml(resourceId);
			String xmlRequest = XmlRequestUtil.buildRequestXml(xmlHeaderStr,xmlRequetBody);
			this.startWebServiceRequest(
					"http://travel-api.example/api/","hotelInfo", 
					"http://travel-api.example/api/server.php?wsdl",
					xmlRequest,isShowDialog, REQUEST_RESOURCE_INFO);
		}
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

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void loadMoreDate() {
		super.loadMoreDate();
		if(isHasNextPage){
			this.getResourceFromServer(pageNumber + 1, false, REQUEST_RESOURCE_LIST_NEW);
		}
	}
	
	@Override
	public void onWebServiceCallback(String resultXml, int requestCode) {
		switch(requestCode){
			case REQUEST_RESOURCE_LIST:
			case REQUEST_RESOURCE_LIST_NEW:
				XmlParser mParser = new ResourcesXmlParser();
				mParser.parse(resultXml);
				XmlResult xmlResult = mParser.getResult();
				// Read before the success check, so a failed reply also updates the paging flag.
				isHasNextPage = mParser.getIsPage();
				// On a failed first page the empty view replaces the list. A successful reply with
				// null or no items leaves both views and the adapter's rows as they were; a later
				// page is appended.
				if(!xmlResult.isSuccess){
					// A failed later page leaves the rows already shown in place and does not move
					// pageNumber.
					if(requestCode == REQUEST_RESOURCE_LIST_NEW){
						break;
					}
					mEmptyView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}else{
					ArrayList<Object> list = mParser.getData();
					if(list!=null&&list.size()>0){
						mEmptyView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if(requestCode == REQUEST_RESOURCE_LIST_NEW){
							mAdapter.addData(list);
							pageNumber++;
						}else{
							mAdapter.setData(list);
						}
					}
				}
				break;
			case REQUEST_RESOURCE_INFO:
				// A detail reply that fails shows a network error toast. A successful one with no
				// items does nothing, and otherwise only the first parsed AccommodationInfo is
				// sent to the detail screen under the "AI" extra.
				XmlParser infoParser = new AccommodationInfoXmlParser();
				infoParser.parse(resultXml);
				xmlResult = infoParser.getResult();
				if(!xmlResult.isSuccess){
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), 
							Toast.LENGTH_SHORT).show();
				}else{
					ArrayList<Object> list = infoParser.getData();
					if(list!=null&&list.size()>0){
						AccommodationInfo aI = (AccommodationInfo)list.get(0);
						Intent intent = new Intent(this,AccommodationDetailActivity.class);
						intent.putExtra("AI", aI);
						startActivity(intent);
					}
				}
				break;
		}
	}
	
	/**
	 * Binds Resource rows. Each row shows the address, the name, and an image loaded from the
	 * resource URL, or a default image when the URL is empty.
	 */
	private class AccommodationAdapter extends BaseListAdapter{
		private Context context;
		public AccommodationAdapter(Context context){
			super(context);
			this.context = context;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row and its ViewHolder when one is given, and inflates and tags a
			// new one only when none is.
			if(null == view){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(this.context).inflate(R.layout.accommodation_list_item_layout, null);
				viewHolder.image = (ImageView)view.findViewById(R.id.image);
				viewHolder.area = (TextView)view.findViewById(R.id.area);
				viewHolder.title = (TextView)view.findViewById(R.id.title);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			Resource r = (Resource)this.getItem(position);
			viewHolder.area.setText(r.address);  
			viewHolder.title.setText(r.resourceName);
			
			final String url = r.url;
			final ViewHolder capturedHolder = viewHolder;
			if(StringUtil.isNotEmpty(r.url)){
				// the image size is only known after layout, so loading waits for it
				capturedHolder.image.setTag(false);
			    capturedHolder.image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			        @Override
			        public void onGlobalLayout() {	
			        	// The listener removes itself on its first layout pass, so each
			        	// registration loads the image once, using the width and height that
			        	// layout measured.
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
				// Rows without an image URL get the placeholder, which also replaces any image a
				// recycled row was still showing.
				viewHolder.image.setImageResource(R.drawable.default_image_min);
			}
			return view;
		}	
	}

	/**
	 * Caches the row's child views in the row's tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder{
		ImageView image;
		TextView title;
		TextView area;
	}
}
