/*
 * Shows the signed-in user's favorites, fetched from a WSDL web service as signed XML, and opens
 * the matching detail screen when one is tapped. Each request builds a header with a timestamp and
 * a sign over fixed strings plus its own fields, then starts a call tagged with a request code.
 * The two callbacks switch on that code to parse the reply. Tickets (category 1) and routes
 * (category 2) go through the XML service, and other categories go through a plain HTTP GET whose
 * reply opens the scenic-spot screen. Deleting runs from a slide-left gesture on a row through a
 * confirm dialog and a delete call, and on success the list is reloaded. The account name and id
 * are reread from the "account" preferences before each list or delete call.
 */
package cn.solderix.android.bjly.activity.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.route.RouteDetailActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketDetailActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.model.xml.RemoteFavorite;
import cn.solderix.android.bjly.model.xml.ResourceInfo;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.RemoteFavoriteXmlParser;
import cn.solderix.android.bjly.protocol.xml.ResourceInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.SlideLeftableView;
import cn.solderix.android.bjly.widget.SlideLeftableView.ExtraData;
import cn.solderix.android.bjly.widget.SlideLeftableView.OnPreAndPostListener;
import cn.solderix.android.bjly.widget.SlideLeftableView.OnTapUpListener;

import java.util.ArrayList;
import java.util.List;

public class FavoriteListActivity extends BaseListActivity implements OnClickListener {

	private static final String TAG = "FavoriteListActivity";
	
	/**
	 * Request codes tag each async call so the callbacks can tell replies apart; code 4 arrives
	 * through onCallbackFromThread, the rest through onWebServiceCallback.
	 */
	private static final int REQUEST_USER_FAVORITE_LIST = 1;
	private static final int REQUEST_RESOURCE_INFO = 2;
	private static final int REQUEST_PRODUCT_INFO = 3;
	private static final int REQUEST_SCENIC_DETAIL = 4;
	private static final int REQUEST_DELETE_FAVORIT = 5;

	private LinearLayout mEmptyView;
	private ListView mListView;
	private Button btnClear;
	private FavoriteListAdapter mAdapter;
	/**
	 * Account name and id as strings, overwritten from preferences before each list or delete
	 * request; ID is parsed to an int at each use.
	 */
	String name;
	String ID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_layout);
		
		// Missing keys yield empty strings, so name and ID are never null here.
		SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
		name = preference.getString("name", "");
		ID = preference.getString("userID", "");
		int userId = 0;
		// An empty or non-numeric id makes Integer.valueOf throw NumberFormatException, which is
		// caught, so userId stays 0 and the request still goes out; "42" gives 42.
		try {
			userId = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The list request is started before initViews has bound the views; it shows a progress
		// dialog.
		getUserFavoriteListFromServer(name, userId, true);
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// onResume also runs right after onCreate, so this reload covers both the first display
		// and a return from a detail screen or a changed account.
		SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
		name = preference.getString("name", "");
		ID = preference.getString("userID", "");
		int userId = 0;
		try {
			userId = Integer.valueOf(ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		getUserFavoriteListFromServer(name, userId, true);
	}

	private void initViews() {
		mEmptyView = (LinearLayout) findViewById(R.id.favorite_empty_view);

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(getResources().getString(R.string.favorite_title));

		ImageView right = (ImageView) findViewById(R.id.action_bar_right_image);
		// The right action-bar image is not used on this screen.
		right.setVisibility(View.GONE);

		LinearLayout leftLayout = (LinearLayout) findViewById(R.id.action_bar_left);
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView = getListView();
		mAdapter = new FavoriteListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The row at position is a RemoteFavorite, and categoryId picks the service: 1
				// needs a numeric productId for Integer.valueOf, 2 passes it as text, and any
				// other value is treated as a scenic spot.
				RemoteFavorite favorite = (RemoteFavorite) mAdapter.getItem(position);
				if (favorite.categoryId == 1) {//门票
					getResourceInfoFromServer(Integer.valueOf(favorite.productId), true);
				} else if (favorite.categoryId == 2) {//线路
					getProductInfoFromServer(favorite.productId, true);
				} else {//景点
					getScenicDetailFromServer(favorite.productId);
				}
			}
		});
	}
	
	public void getUserFavoriteListFromServer(String userName, int userId, boolean isShowDialog) {
		// Seconds since the epoch, e.g. 12345678 ms becomes "12345"; the same string goes into
		// both the header and the sign.
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		// The sign covers fixed strings, the timestamp, then userId and userName joined with no
		// separators, e.g. userId 7 and name "ann" append "7ann"; this order must match what the
		// server checks.
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct" + "201205251650496659000"
				+ timeStamp + userId + userName);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetUserFavoriteListXml(userName, userId);
		String request = XmlRequestUtil.buildRequestXml(header, body);
		// The last argument is the request code the reply is delivered with.
		startWebServiceRequest("http://api.travelguide.example/api/", "userFavoriteList", "http://api.travelguide.example/api/server.php?wsdl", request,
				isShowDialog, REQUEST_USER_FAVORITE_LIST);
	}
	
	private void getResourceInfoFromServer(int id, boolean isShowDialog) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		// Only the timestamp and the numeric id are signed here.
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct" + "201205251650496659000"
				+ timeStamp + id);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetResourceInfoXml(id, 1);
		String request = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.travelguide.example/api/", "resourceInfo", "http://api.travelguide.example/api/server.php?wsdl", request,
				isShowDialog, REQUEST_RESOURCE_INFO);
	}

	/**
	 * The product id stays a string both in the sign and in the body.
	 */
	private void getProductInfoFromServer(String id, boolean isShowDialog) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct" + "201205251650496659000"
				+ timeStamp + id);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetProductInfoXml(id);
		String request = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.travelguide.example/api/", "productInfo", "http://api.travelguide.example/api/server.php?wsdl", request,
				isShowDialog, REQUEST_PRODUCT_INFO);
	}

	/**
	 * A plain HTTP GET with query parameters rather than a signed XML call; the reply is handled
	 * in onCallbackFromThread under REQUEST_SCENIC_DETAIL, always with a dialog.
	 */
	public void getScenicDetailFromServer(String sId) {
		List<RequestParameter> parameters = new ArrayList<RequestParameter>();
		parameters.add(new RequestParameter("requset", "resource"));
		parameters.add(new RequestParameter("act", "resource_info"));
		parameters.add(new RequestParameter("sId", sId));
		parameters.add(new RequestParameter("stype", "1"));
		startHttpRequst("GET", "http://sights.travelguide.example/app/resource.php", parameters, true, REQUEST_SCENIC_DETAIL);
	}
	
	public void deleteFavorite(String userName, int userId, int favoriteId, boolean isShowDialog) {
		String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timeStamp);
		// Signs userId then favoriteId, without userName, though the body carries all three.
		String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct" + "201205251650496659000"
				+ timeStamp + userId + favoriteId);
		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildRequetDeleteResourceFavoriteXml(userName, userId, favoriteId);
		String request = XmlRequestUtil.buildRequestXml(header, body);
		startWebServiceRequest("http://api.travelguide.example/api/", "deleteFavorite", "http://api.travelguide.example/api/server.php?wsdl", request,
				isShowDialog, REQUEST_DELETE_FAVORIT);
	}

	/**
	 * Returns null for an empty reply, or when the parsed message is non-empty, in which case the
	 * message is shown as a toast; only an empty message counts as success.
	 */
	private SightDetail parseSightDetail(String response) {
		SightDetail sightDetail = null;
		if (!response.isEmpty()) {
			SightDetailResponseMessage responseMessage = new SightDetailResponseMessage();
			responseMessage.parseResponse(response);
			String message = responseMessage.getMessage();
			if (message.isEmpty()) {
				sightDetail = responseMessage.getSightDetail();
			} else {
				Toast.makeText(FavoriteListActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		}
		return sightDetail;
	}

	@Override
	public void onCallbackFromThread(String result, int requestCode) {
		switch (requestCode) {
		case REQUEST_SCENIC_DETAIL:
			SightDetail sightDetail = parseSightDetail(result);
			// Only a non-null detail opens the screen; it travels as a Serializable under
			// "SIGHT_DETAIL".
			if (sightDetail != null) {
				Intent intent = new Intent(FavoriteListActivity.this, ScenicSpotsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SIGHT_DETAIL", sightDetail);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		}
	}
	
	@Override
	public void onWebServiceCallback(String result, int requestCode) {
		switch (requestCode) {
		case REQUEST_USER_FAVORITE_LIST:
			XmlParser xmlParser = new RemoteFavoriteXmlParser();
			xmlParser.parse(result);

			XmlResult xmlResult = xmlParser.getResult();
			if (xmlResult.isSuccess) {
				ArrayList<Object> datas = xmlParser.getData();
				// A successful reply with no rows leaves the list, the empty view and the adapter
				// as they were.
				if ((datas != null) && (datas.size() > 0)) {
					mListView.setVisibility(View.VISIBLE);
					mEmptyView.setVisibility(View.GONE);
					mAdapter.setData(datas);
				}
			} else {
				// On failure only error code "235" switches to the empty view; any other error
				// changes nothing on screen.
				if(xmlResult.errCode.equals("235")){
					mListView.setVisibility(View.GONE);
					mEmptyView.setVisibility(View.VISIBLE);
				}
			}
			break;
		case REQUEST_RESOURCE_INFO:
			xmlParser = new ResourceInfoXmlParser();
			xmlParser.parse(result);

			xmlResult = xmlParser.getResult();
			if (xmlResult.isSuccess) {
				ArrayList<Object> datas = xmlParser.getData();
				if ((datas != null) && (datas.size() > 0)) {
					// Only the first parsed item is used; it is passed as an extra keyed
					// "ResourceInfo".
					ResourceInfo bean = (ResourceInfo) datas.get(0);
					Intent toTicketDetailIntent = new Intent(FavoriteListActivity.this, TicketDetailActivity.class);
					toTicketDetailIntent.putExtra("ResourceInfo", bean);
					startActivity(toTicketDetailIntent);
				}
			} else {
				// Any unsuccessful parse result shows the generic network message.
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case REQUEST_PRODUCT_INFO:
			xmlParser = new ProductInfoXmlParser();
			xmlParser.parse(result);

			xmlResult = xmlParser.getResult();
			if (xmlResult.isSuccess) {
				ArrayList<Object> datas = xmlParser.getData();
				if ((datas != null) && (datas.size() > 0)) {
					// As with tickets, only the first item is used, passed under "ProductInfo".
					ProductInfo bean = (ProductInfo) datas.get(0);
					Intent toRouteDetailIntent = new Intent(FavoriteListActivity.this, RouteDetailActivity.class);
					toRouteDetailIntent.putExtra("ProductInfo", bean);
					startActivity(toRouteDetailIntent);
				}
			} else {
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.network_exception), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case REQUEST_DELETE_FAVORIT:
			// Reads the isSuccess field straight from the reply text; only the exact string "true"
			// counts as success.
			String value = XmlRequestUtil.getFieldValue(result, "isSuccess");
			
			if(value.equals("true")){
				SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
				name = preference.getString("name", "");
				ID = preference.getString("userID", "");
				int userId = 0;
				try {
					userId = Integer.valueOf(ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reloading the list after a successful delete is what removes the deleted row
				// from view.
				getUserFavoriteListFromServer(name, userId, true);
			}else{
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.favorite_delete_failed), Toast.LENGTH_SHORT)
				.show();
			}
			break;
		}
	}
	
	/**
	 * Row callbacks from SlideLeftableView: a tap on the content opens the detail with the same
	 * category routing as the list's item click, and a tap on the revealed tail asks before
	 * deleting.
	 */
	private final OnTapUpListener mOnTapUpListener = new OnTapUpListener() {
		
		@Override
		public void OnContentClick(int categoryId, String productId) {
			if (categoryId == 1) {
				getResourceInfoFromServer(Integer.valueOf(productId), true);
			} else if (categoryId == 2) {
				getProductInfoFromServer(productId, true);
			} else {
				getScenicDetailFromServer(productId);
			}
		}

		@Override
		public void OnRightTailClick(int categoryId, int favoriteId, int position) {
			// The delete runs only from the positive button, and the negative one just closes the
			// dialog; favoriteId, not productId, identifies what to delete.
			new AlertDialog.Builder(FavoriteListActivity.this)
			.setTitle(getResources().getString(R.string.favorite_delete))
			.setPositiveButton(getResources().getString(R.string.favorite_ok),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The account is reread at confirm time, so the delete uses whatever
							// name and id are stored then.
							SharedPreferences preference = getSharedPreferences("account", Context.MODE_PRIVATE);
							name = preference.getString("name", "");
							ID = preference.getString("userID", "");
							int userId = 0;
							try {
								userId = Integer.valueOf(ID);
							} catch (Exception e) {
								e.printStackTrace();
							}
							deleteFavorite(name,userId,favoriteId,true);
						}
					})
			.setNegativeButton(getResources().getString(R.string.favorite_cancel),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	};
	
	/**
	 * Keeps the row slid last, so that row is slid back before another one starts sliding.
	 */
	private final OnPreAndPostListener mPreAndPostListener = new OnPreAndPostListener() {
		private SlideLeftableView mLastScrolledView;
		
		@Override
		public void OnPreScroll() {
			if (mLastScrolledView != null) {
				mLastScrolledView.restoreScroll();
			}
		}
		
		@Override
		public void OnAfterScroll(SlideLeftableView view) {
			mLastScrolledView = view;
		}
	};
	
	@Override
	public void onClick(View v) {
		// Handles only title_left_button by closing the screen; other ids fall through.
		switch (v.getId()) {
		case R.id.title_left_button:
			finish();
			break;
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		ImageView mFavoriteImage;
		ImageView mFavoriteType;
		TextView mFavoriteName;
	}

	public class FavoriteListAdapter extends BaseListAdapter {
		private Context mContext;

		public FavoriteListAdapter(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row is inflated only when there is no view to recycle; otherwise the holder
			// comes from the tag set here.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.slide_left_layout,
						null);
				holder.mFavoriteImage = (ImageView) convertView.findViewById(R.id.favorite_pic);
				holder.mFavoriteType = (ImageView) convertView.findViewById(R.id.favorite_type_pic);
				holder.mFavoriteName = (TextView) convertView.findViewById(R.id.favorite_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			RemoteFavorite bean = (RemoteFavorite) getItem(position);

			holder.mFavoriteName.setText(bean.title);
			// The category picks the small type icon: 1 ticket, 2 line, 3 scenic.
			if (bean.categoryId == 1) {
				holder.mFavoriteType.setImageResource(R.drawable.my_icon_ticket);
			} else if (bean.categoryId == 2) {
				holder.mFavoriteType.setImageResource(R.drawable.my_icon_line);
			} else if (bean.categoryId == 3) {
				holder.mFavoriteType.setImageResource(R.drawable.my_icon_scenic);
			}
			
			final int category = bean.categoryId;
			
			// The cast needs the root of slide_left_layout to be a SlideLeftableView.
			final SlideLeftableView slideLeftableView = (SlideLeftableView) convertView;
			
			// A recycled row may still be slid open from its previous item, so it is reset before
			// reuse.
			slideLeftableView.restoreScroll();
			
			// ExtraData carries the values the tap listener takes (category, product and favorite
			// id, position), so each row reports its own item even after recycling.
			ExtraData extraData = new ExtraData();
			extraData.categoryId = category;
			extraData.favoriteId = bean.favoriteId;
			extraData.productId = bean.productId;
			extraData.position = position;
			slideLeftableView.setExtraData(extraData);
			slideLeftableView.setOnTapUpListener(mOnTapUpListener);
			slideLeftableView.setOnPreAndPostListener(mPreAndPostListener);
			
			String imgUrl = bean.iconUrl;
			if (StringUtil.isNotEmpty(imgUrl)) {
				// The URL tag lets the late callback find the row still showing this URL; if the
				// row has been recycled to another URL, findViewWithTag finds no match for the old
				// one and that image is dropped.
				holder.mFavoriteImage.setTag(imgUrl);
				Bitmap preBitmap = AsyncImageLoader.loadDrawable(imgUrl, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) mListView.findViewWithTag(imageUrl);
						if (imageDrawable != null && imageViewByTag != null) {
							imageViewByTag.setImageBitmap(imageDrawable);
						}
					}
				});

				// A non-null return is shown at once; otherwise the placeholder stays until
				// imageLoaded finds the row.
				if (preBitmap != null) {
					holder.mFavoriteImage.setImageBitmap(preBitmap);
				} else {
					holder.mFavoriteImage.setImageResource(R.drawable.default_image_min);
				}
			} else {
				// Clearing the tag keeps a pending load for an earlier URL from matching this
				// recycled row.
				holder.mFavoriteImage.setTag(null);
				holder.mFavoriteImage.setImageResource(R.drawable.default_image_min);
			}
			return convertView;
		}
	}
}
