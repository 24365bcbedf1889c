/*
 * Shows a pull-to-refresh list of exchangeable products and lets a signed-in user start an order
 * for one. On resume it sends a signed "activityList" web-service request, and the two-argument
 * callback fills the adapter or shows the empty view. In each row, the button first expands the
 * HTML description, then becomes a join action. Joining requests "activityInfo" for the row's
 * activity and matches the reply by productSn. Coin-category products go straight to
 * EventOrderActivity; others first fetch "productInfo", and the three-argument callback opens the
 * order screen.
 */
package cn.solderix.android.bjly.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.activity.event.EventOrderActivity;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.model.ActivityInfoRequest;
import cn.solderix.android.bjly.model.Event;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.Events;
import cn.solderix.android.bjly.model.xml.ProductInfo;
import cn.solderix.android.bjly.net.URLImageGetter;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.protocol.xml.ActivityDetailXmlParser;
import cn.solderix.android.bjly.protocol.xml.ActivitysXmlParser;
import cn.solderix.android.bjly.protocol.xml.ProductInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.AsyncImageLoader;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.PullToRefreshListView;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;

/**
 * 纪念币兑换页面
 *
 */
public class ExchangeIconFragment extends BaseListFragment {
	
	/**
	 * Used only as the request code when a row sends a signed-out user to StartAccountActivity.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;
	public static final String TAG = "ExchangeIconFragment";
    
    private CustomLoadingDialog mLoadingDialog;
    /**
     * Opcodes passed to startWebServiceRequest and switched on in the callbacks. The list request
     * carries no extra object and is handled in the two-argument callback. Detail and product-info
     * requests carry a Product and are handled in the three-argument one.
     */
    private static final int OP_GET_EVENTLIST = 100;
    private static final int OP_GET_EVENTDETAIL = 101;

    private static final int REQUEST_PRODUCT_INFO = 102;

    
    
    private PullToRefreshListView mListView;
    private EventAdapter mAdapter;
    private View mEmptyView;
	private TextView titleContentView;
	private LinearLayout titleLayout;
	private boolean isShowTitle = false;
	

	/**
	 * Kept from onCreateView so initViews, called later from onResume, can look up the list and
	 * empty view.
	 */
	private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	rootView = inflater.inflate(R.layout.exchange_icon_fragment_layout, container, false);
        return rootView;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Views and a fresh adapter are rebuilt on every resume, so the list always starts empty.
        // It is filled only if the network check passes and the request succeeds.
        initViews();
        if (CheckNetWorkUtil.checkNetWork(getActivity())) {
			submitEvent();
		}
    }
    
    
    private void initViews() {
        mListView = (PullToRefreshListView) rootView.findViewById(android.R.id.list);
        mAdapter = new EventAdapter(getActivity());
        // A pull gesture resends the same list request; the callback ends the refreshing state.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                	submitEvent();
            }
        });
        mListView.setAdapter(mAdapter);
        mEmptyView = rootView.findViewById(R.id.empty_view);
       
    }
    

    /**
     * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public TextView descripView;
        public TextView openTimeView;
        public TextView endTimeView;
        public TextView statusView;
        public Button btnView;
        public TextView expandView;
    }

    /**
     * Only status "2" goes on to the detail request; any other status does nothing here. Unlike
     * getView, the string is compared without trimming.
     */
    private void joinEvent(final Events.Product event) {
        // 检查活动状态
        if (event.mActivity.status.equals(String.valueOf(2))) {
            getActivityInfo(event.mActivity.activityId,event);
        }
        
    }

    /**
     * The timestamp is computed once in seconds and used in both the header and the signed string,
     * so the two always agree. For example, 1234567890123 ms becomes "1234567890".
     */
    private String buildEventHeader() {
    	String partnerCode = "9000";
    	
    	XmlHeader header = new XmlHeader();
    	header.setPartnerCode(partnerCode);
    	header.setProxyId("android_sign");
    	
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
    	header.setTimeStamp(timeStamp);
    	
    	
    	String key = "YOUR_API_KEY";
    	String tos = "updateproduct";
    	String orderSn = "20120525165049665";
    	String productSn =  "1";
    	
    	// The signature covers the fields in this exact order, ending with productSn "1";
    	// reordering the concatenation changes the sign.
    	String nouce = key+tos+orderSn+partnerCode+timeStamp+productSn;
    	
    	String sign = XmlRequestUtil.createSign(nouce);
    	
    	String headerXml = XmlRequestUtil.buildXmlHeader(header, sign);
    	
	    return headerXml;
    }
    
    private String buildEventBody() {
    	Event event = new Event();
    	// The list body carries only isActivity set to "1"; the other Event fields keep their
    	// defaults.
    	event.isActivity = "1";
    	
    	String body = XmlRequestUtil.buildEventBody(event);
    	return body;
    }
    
    /**
     * buildRequestXml wraps header and body into one request, which is sent as "activityList"
     * without a loading dialog and answered with OP_GET_EVENTLIST.
     */
    private void submitEvent() {
        String xmlHeader = buildEventHeader();
        String xmlBody = buildEventBody();
        String requestString = XmlRequestUtil.buildRequestXml(xmlHeader, xmlBody);
        
        startWebServiceRequest("http://travel-service.example/api/",
        		"activityList",
        		"http://travel-service.example/api/server.php?wsdl",
        		requestString, false, OP_GET_EVENTLIST);
    }
    
    
    
    
    
    
    //根据活动的Id查询活动
    private String buildActivityInfoRequestHeader(String activityId) {
    	String partnerCode = "9000";
    	
    	XmlHeader xmlHeader = new XmlHeader();
    	xmlHeader.setPartnerCode(partnerCode);
    	xmlHeader.setProxyId("android_sign");
    	
        String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timeStamp);
    	
    	
        
    	String key = "YOUR_API_KEY";
    	String tos = "updateproduct";
    	String orderSn = "20120525165049665";
  
    	
    	// This signed string matches the list header's, except the last element is the queried
    	// activityId rather than "1", so each signature is tied to one activity.
    	String nouce = key+tos+orderSn+partnerCode+timeStamp+activityId;
    	
    	String sign = XmlRequestUtil.createSign(nouce);
    	
  
    	String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
    	
	    return headerXml;
    }
    
    private String buildActivityInfoRequestBody(String activityId) {
    	ActivityInfoRequest req = new ActivityInfoRequest();
    	req.activityId = activityId;
    	
    	String body = XmlRequestUtil.buildActivityInfoReqBody(req);
    	return body;
    }
    
    /**
     * The row's Product rides along with the request so the detail callback can pick out the
     * matching product by productSn.
     */
    private void getActivityInfo(String activityId,Events.Product event) {

        String xmlHeader = buildActivityInfoRequestHeader(activityId);
        String xmlBody = buildActivityInfoRequestBody(activityId);
        String requestString = XmlRequestUtil.buildRequestXml(xmlHeader, xmlBody);
        
        startWebServiceRequest("http://travel-service.example/api/",
        		"activityInfo",
        		"http://travel-service.example/api/server.php?wsdl",
        		requestString, false, OP_GET_EVENTDETAIL, event);
          
    }

    /**
     * Handles only the list opcode. A failed parse or an empty result shows the empty view and
     * hides the list. Otherwise the raw parsed objects go to the adapter, and getView casts each
     * one to Events.Product.
     */
    @Override
    public void onWebServiceCallback(final String result, int opcode) {
        switch (opcode) {
            case OP_GET_EVENTLIST: {
            	XmlParser parser = new ActivitysXmlParser();
				parser.parse(result);
				XmlResult res = parser.getResult();
				
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }
                if(!res.isSuccess) {
                	mEmptyView.setVisibility(View.VISIBLE);
                	mListView.setVisibility(View.GONE);
                }else {
                	ArrayList<Object> dataList = parser.getData();
                	int size = dataList.size();
                	if(size > 0) {
                		mEmptyView.setVisibility(View.GONE);
                		mListView.setVisibility(View.VISIBLE);
                		mAdapter.setData(dataList);
                	}else {
                		mEmptyView.setVisibility(View.VISIBLE);
                    	mListView.setVisibility(View.GONE);
                	}
                	
                }
                // Runs after every outcome above, so a pull-to-refresh gesture is always
                // completed.
                if (mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }
                break;
            }
        }
    }
	
    /**
     * Binds Events.Product items. Items are read through the outer mAdapter field, which refers to
     * this instance once initViews has run.
     */
    private class EventAdapter extends BaseListAdapter {
        
        public EventAdapter(Context mContext) {
			super(mContext);
		}

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
	      
        final ExchangeIconFragment.ViewHolder holder;
		// Each item must be an Events.Product; any other type in the data list fails this cast.
		final Events.Product product = (Events.Product) mAdapter.getItem(position);
		final Events.Activity activity = product.mActivity;
	    final String thumbUrl = product.iconUrl;
	    final String productDesc = product.productDescription;
	    
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.event_list_item_layout, null);
			holder = new ExchangeIconFragment.ViewHolder();
			convertView.setTag(holder);
			holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.descripView = (TextView) convertView
					.findViewById(R.id.description);
			holder.openTimeView = (TextView) convertView
					.findViewById(R.id.open_time);
			holder.endTimeView = (TextView) convertView
					.findViewById(R.id.end_time);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			holder.btnView = (Button) convertView.findViewById(R.id.btn_detail);
			holder.expandView = (TextView) convertView
					.findViewById(R.id.expand);
			
			// The tag records whether the thumbnail has been laid out. It starts false, and the
			// one-shot layout listener sets it true, removes itself, then loads the image at the
			// measured width and height.
			holder.thumbView.setTag(false);
			
			holder.thumbView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					holder.thumbView.setTag(true);
					holder.thumbView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					
					int width = holder.thumbView.getWidth();
					int height = holder.thumbView.getHeight();
					
					AsyncImageLoader.AsyncSetImage(holder.thumbView,
							thumbUrl,
							width,
							height);
				}
			});
		} else {
			holder = (ExchangeIconFragment.ViewHolder) convertView.getTag();
			// A recycled row first shows the default image, so the previous item's picture is not
			// left visible while the new one loads.
			holder.thumbView.setImageResource(R.drawable.default_image_min);
		}
		
		// For a new row the tag is still false, so loading waits for the layout listener. A
		// recycled row already has its size and loads at once.
		Boolean loadImage = (Boolean)holder.thumbView.getTag();
		if(loadImage) {
			AsyncImageLoader.AsyncSetImage(holder.thumbView,
					thumbUrl,
					holder.thumbView.getWidth(),
					holder.thumbView.getHeight());
		}
		
		holder.titleView.setText(product.productTitle);
		
		holder.descripView.setText(activity.activityName);
		
		if (!TextUtils.isEmpty(activity.beginTime)) {
			holder.openTimeView.setText("开始时间:" + activity.beginTime);
		} else {
			holder.openTimeView.setText("");
		}
		if (!TextUtils.isEmpty(activity.endTime)) {
			holder.endTimeView.setText("结束时间:" + activity.endTime);
		} else {
			holder.endTimeView.setText("");
		}
		
		holder.statusView.setText("");
		// The status is trimmed and parsed as an index into Events.STATUS. For example, " 2 "
		// becomes 2 and shows STATUS[2]. A non-numeric value is swallowed, leaving -1 and an empty
		// label. An in-range-failing number keeps its parsed value but shows no label.
		int statusIdx = -1;
		try {
			statusIdx = Integer.valueOf(activity.status.trim()).intValue();
			if( statusIdx >= 0 && statusIdx < Events.STATUS.length) {
				holder.statusView.setText(Events.STATUS[statusIdx]);
			}
		}catch (Exception e) {		
		}
		final int eventStatus = statusIdx;
		
		
		// Each bind resets the row to its collapsed state, because a recycled view may still show
		// a previous item's expanded description or disabled button.
		holder.expandView.setVisibility(View.GONE);
		holder.btnView.setText(R.string.event_description);
		holder.btnView.setEnabled(true);
		// The click has two stages. With the description hidden, it renders the HTML
		// (URLImageGetter fetches inline images) and relabels the button as join, disabled unless
		// status is 2. With the description shown, it attempts the join.
		holder.btnView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(holder.expandView.getVisibility() == View.GONE) {
					
					holder.expandView.setVisibility(View.VISIBLE);
					if(productDesc != null) {
						URLImageGetter getter = new URLImageGetter(getActivity(), holder.expandView);
						holder.expandView.setText(Html.fromHtml(productDesc, getter, null));
					}
					
					
					
					holder.btnView.setText(R.string.event_join);
					// 禁用该操作
					if (eventStatus != 2) {
						holder.btnView.setEnabled(false);
					}
					
					
				}else {
					
					// A user counts as signed in only if both "name" and "userID" are non-empty in
					// the "account" preferences; otherwise the sign-in screen opens for a result.
					SharedPreferences preference = getActivity().getSharedPreferences("account",getActivity().MODE_PRIVATE);
					String userName = preference.getString("name", "");
					String userID  = preference.getString("userID", "");

					
					if (!userName.equals("") && !userID.equals("")) {
						joinEvent(product);
					}else {
						
						Intent i = new Intent(getActivity(),StartAccountActivity.class);
						i.putExtra("FROM", "EventOrderActivity");
						
						
						
						startActivityForResult(i, REQUEST_CODE_LOGIN);
						
					}
				}
								
			}
		});
		
		// Tapping the expanded text collapses the row and restores the button to its first stage.
		holder.expandView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.expandView.setVisibility(View.GONE);
				holder.btnView.setEnabled(true);
				holder.btnView.setText(R.string.event_description);
			}
		});
		
        return convertView;
      }
    }
    
    
    /**
     * productSn is read before the switch, so both opcodes need obj to be an Events.Product.
     */
    @Override
    public void onWebServiceCallback(final String result, int opcode, Object obj) {
    	
    	Events.Product event = null;
    	String productSn = ((Events.Product)obj).productSn;
    	
    	switch (opcode) {
        case OP_GET_EVENTDETAIL: {
        	
        	XmlParser parser = new ActivityDetailXmlParser();
			parser.parse(result);
			XmlResult res = parser.getResult();
        	
        	if(!res.isSuccess) {
        		Toast.makeText(getActivity(), getString(R.string.event_get_detail_error), Toast.LENGTH_SHORT).show();
        		
        	}else {
            		ArrayList<Object> dataList = parser.getData();
                	int size = dataList.size();
                	Events.Product product = null;
                	// Finds the first parsed product whose productSn equals the tapped row's. If
                	// none matches, nothing further happens and no message is shown.
                	for(int i=0; i<size; i++) {
                		Events.Product candidate = (Events.Product)dataList.get(i);
                		if(candidate.productSn.equals(productSn)) {
                			product = candidate;
                			break;
                		}
                	}
                	
            		
            		if(product != null) {
            			
            			// Categories other than Events.CATEGORY_COIN need a productInfo round trip
            			// before ordering. Coin products open EventOrderActivity directly with one
            			// ticket and no ProductInfo extra.
            			if(!product.mActivity.categoryId.equals(String.valueOf(Events.CATEGORY_COIN))) {
	            			getProductInfoFromServer(product.productSn, false, product);
            				
            			}else {
            				Intent i = new Intent(getActivity(), EventOrderActivity.class);
            				i.putExtra("Events", product);
            				i.putExtra("ticketCount", 1);
                            i.putExtra("FROM", "ExchangeIconFragment");
                            i.putExtra("CATEGORY", product.mActivity.categoryId);
            				startActivity(i);
            			}
            		}    	
        	}
            break;
        }
        
        case REQUEST_PRODUCT_INFO: {
        	
        	// This is the detail product passed through getProductInfoFromServer, not the original
        	// list row.
        	event  = (Events.Product)obj;
        	
        	XmlParser parser = new ProductInfoXmlParser();
        	parser.parse(result);
        	XmlResult res = parser.getResult();
        	
        	if(res.isSuccess) {
        		ArrayList<Object> dataList = parser.getData();
        		// Assumes at least one parsed entry and uses only the first. When res.isSuccess is
        		// false, no message is shown.
        		ProductInfo productInfo = (ProductInfo)dataList.get(0);
	        	if (productInfo != null) {
		            Intent i = new Intent(getActivity(), EventOrderActivity.class);
		            i.putExtra("ProductInfo", productInfo);
		            i.putExtra("Events", event);
		            i.putExtra("ticketCount", 1);
		            i.putExtra("FROM", "ExchangeIconFragment");
		            i.putExtra("CATEGORY", event.mActivity.categoryId);
		            startActivity(i);
	            }
        	}
        break;
        }
        
		}
    
}
    
    /**
     * Uses the same signing scheme as the other headers, written inline with the product serial
     * number as the last signed element. nouce is overwritten with the resulting signature, and
     * showLoading is passed through to the request.
     */
    private void getProductInfoFromServer(String sn, boolean showLoading, Events.Product data) {
    	String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
    	
    	XmlHeader xmlHeader = new XmlHeader();
    	xmlHeader.setPartnerCode("9000");
    	xmlHeader.setProxyId("android_sign");
    	xmlHeader.setTimeStamp(timestamp);
    	
    	String nouce = "YOUR_API_KEY"
    			+ "updateproduct"
    			+ "20120525165049665"
    			+ "9000"
    			+ timestamp
    			+ sn;
    	
    	nouce = XmlRequestUtil.createSign(nouce);

    	String xmlHead = XmlRequestUtil.buildXmlHeader(xmlHeader, nouce);
    	
    	String xmlBody = XmlRequestUtil.buildRequetProductInfoXml(sn);
    	
        String requestString = XmlRequestUtil.buildRequestXml(xmlHead, xmlBody);
        
        startWebServiceRequest("http://travel-service.example/api/",
        		"productInfo",
        		"http://travel-service.example/api/server.php?wsdl",
        		requestString,
        		showLoading,
        		REQUEST_PRODUCT_INFO,
        		data);
	}
    
}
