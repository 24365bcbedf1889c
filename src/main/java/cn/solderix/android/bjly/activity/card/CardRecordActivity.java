/*
 * Shows the signed-in user's card transaction records as a list. onCreate first builds the views,
 * then fills an AssetsInfo query from the saved account name and user ID and passes it to
 * getCardRecord. getCardRecord sends a signed XML web-service request tagged REQUEST_CARD_RECORD.
 * The reply comes back through onWebServiceCallback. On failure it shows the empty view and the
 * server's message; on success it hands the parsed detail list to CardRecordAdapter, which draws
 * each row through a recycled ViewHolder.
 */
package cn.solderix.android.bjly.activity.card;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseListActivity;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;
import cn.solderix.android.bjly.widget.FooterView;

import java.util.ArrayList;

public class CardRecordActivity extends BaseListActivity implements View.OnClickListener {
	
	private static final String TAG = "CardRecordActivity";
	/**
	 * Request code given to startWebServiceRequest and matched in onWebServiceCallback, so the
	 * reply is parsed with GetAssetsXmlParser.
	 */
	private static final int REQUEST_CARD_RECORD = 0;
	
	private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView mTitleView;
    private ListView mListView;
    private FooterView mFooterView;
    private TextView mEmptyView;
    private CardRecordAdapter mAdapter;
    private ArrayList<UserAssetsInfo.AssetsDetail> dataList;
    /**
     * Query object created with the activity and filled once in onCreate before it is sent.
     */
    private AssetsInfo assetsInfo = new AssetsInfo();
    private String name,ID;
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.card_record_layout);
        initViews();
        // If no account has been saved, name and ID stay empty strings and the request is still
        // sent with them.
        SharedPreferences preference = getSharedPreferences("account",MODE_PRIVATE);
        name = preference.getString("name", "");
        ID = preference.getString("userID", "");
        assetsInfo.setUserName(name);
        assetsInfo.setUserId(ID);
        // Info type 3 and page 1 are fixed, so only the first page of records is ever requested
        // here.
        assetsInfo.setInfoType(3);
        assetsInfo.setPageNo(1);
        // Runs after initViews because the reply handler uses mEmptyView, mListView and mAdapter.
        getCardRecord(assetsInfo);
    }
    
    private void initViews(){
    	leftIcon = (ImageView)findViewById(R.id.title_left_button);
    	leftIcon.setImageResource(R.drawable.ic_back);
    	leftIcon.setOnClickListener(this);
    	mTitleView = (TextView)findViewById(R.id.title_content);
    	mTitleView.setText(getTitle());
    	rightIcon = (ImageView)findViewById(R.id.title_right_button);
    	rightIcon.setVisibility(View.INVISIBLE);
    	
        mListView = getListView();
        mAdapter = new CardRecordAdapter(this);
        mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
        mListView.setAdapter(mAdapter);
        mEmptyView = (TextView) findViewById(R.id.empty_view);
    }    
    
    /**
     * The same millisecond timestamp goes into both the header and the signed string, so the two
     * must come from this one local variable.
     */
    public void getCardRecord(AssetsInfo assetsInfo) {
		String timestamp = String.valueOf(System.currentTimeMillis());

		XmlHeader xmlHeader = new XmlHeader();
		xmlHeader.setPartnerCode("9000");
		xmlHeader.setProxyId("android_sign");
		xmlHeader.setTimeStamp(timestamp);

		// The signature covers these fixed parts, the timestamp and the user name in this exact
		// order; changing the order or any part changes the sign.
		String orign = "YOUR_CARD_SIGN_KEY"
				+ "updateproduct" + "20120525165049" + "665" + "9000"
				+ timestamp + assetsInfo.getUserName();
		String sign = XmlRequestUtil.createSign(orign);

		String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
		String body = XmlRequestUtil.buildAssetsBody(assetsInfo);
		String requestContent = XmlRequestUtil.buildRequestXml(header, body);

		// The reply is delivered to onWebServiceCallback with code REQUEST_CARD_RECORD.
		startWebServiceRequest(
				"http://e.tourism.example/api/",
				"getAssetsInfo",
				"http://e.tourism.example/api/tourServer.php?wsdl",
				requestContent, false, REQUEST_CARD_RECORD);
	}
    
    /**
     * Codes other than REQUEST_CARD_RECORD are ignored.
     */
    public void onWebServiceCallback(String resultXml, int code) {
    	XmlParser parser;
    	XmlResult result;
    	switch (code) {
		case REQUEST_CARD_RECORD:
    		parser = new GetAssetsXmlParser();
    		parser.parse(resultXml);
    		result = parser.getResult();
    		// On failure the list is hidden, the empty view is shown and the server's errMsg
    		// appears in a short toast.
    		if(!result.isSuccess){
    			mEmptyView.setVisibility(View.VISIBLE);
    			mListView.setVisibility(View.GONE);
    			Toast.makeText(getApplicationContext(), result.errMsg, 0).show();
    			return;
    		}
    		
    		mEmptyView.setVisibility(View.GONE);
    		mListView.setVisibility(View.VISIBLE);
    		ArrayList<Object> data = parser.getData();
    		// The parsed data is expected to hold the UserAssetsInfo at index 0.
    		UserAssetsInfo userAssetsInfo = (UserAssetsInfo) data.get(0);
    		// The same list reference is kept in dataList and given to the adapter.
    		dataList = userAssetsInfo.mAssetsDetailList;
    		mAdapter.setData(dataList);
    		break;
		default:
			break;
		}
    }
    
    public void onClick(View v){
    	switch (v.getId()) {
    	case R.id.title_left_button:
    		finish();
    		break;
    	default:
    		break;
    	}
    }
    
    public class CardRecordAdapter extends BaseListAdapter{

    	private LayoutInflater mInflater;
    	
    	public CardRecordAdapter(Context context) {
        	super(context);
        	mInflater = LayoutInflater.from(context);
        }
    	
    	/**
    	 * Reuses convertView when Android passes one in, and looks its row views up from the
    	 * tagged ViewHolder instead of calling findViewById again.
    	 */
    	public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
               holder = new ViewHolder();
               convertView = mInflater.inflate(R.layout.card_record_item_layout, null);
               holder.card_date = (TextView) convertView.findViewById(R.id.date);
               holder.card_type = (TextView) convertView.findViewById(R.id.type);
               holder.card_change = (TextView) convertView.findViewById(R.id.changeMoney);
               holder.card_used = (TextView)convertView.findViewById(R.id.useMoney);
               holder.card_desc = (TextView)convertView.findViewById(R.id.desc);
               convertView.setTag(holder);
            } else {
               holder = (ViewHolder) convertView.getTag();
            }
            
            // Each item is cast to UserAssetsInfo.CYKDetail; an item of any other type throws
            // ClassCastException here.
            UserAssetsInfo.CYKDetail cardDetail = (UserAssetsInfo.CYKDetail)getItem(position);

            holder.card_date.setText(cardDetail.chgTime);
            holder.card_type.setText(cardDetail.chgType);
            // The money values are turned into text with String.valueOf before they are shown.
            holder.card_change.setText(String.valueOf(cardDetail.chgMoney));
            holder.card_used.setText(String.valueOf(cardDetail.useMoney));
            holder.card_desc.setText(cardDetail.desc);
            return convertView;
    	}
    }
    
    /**
     * Static holder caching the five row TextViews, stored as the row's tag.
     */
    private static class ViewHolder {
        TextView card_date;
        TextView card_type;
        TextView card_change;
        TextView card_used;
        TextView card_desc;
    }
}
