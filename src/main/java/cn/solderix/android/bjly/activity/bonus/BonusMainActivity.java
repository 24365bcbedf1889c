/*
 * Lists the signed-in user's bonuses and opens the detail screen for one of them, both through the
 * same getAssetsInfo request. onCreate sets up the views and adapter, takes any list from the
 * "DATA" extra, loads the account name and id, and requests info type 4, the bonus list.
 * Pull-to-refresh repeats that request. A row click or a detail-button click asks for type 5 with
 * that row's bonus id. Both kinds of reply arrive in onWebServiceCallback under one request code
 * and are told apart by the infoType in the parsed base info. Type 4 fills the list, and type 5
 * starts BonusDetailActivity with the parsed data.
 */
package cn.solderix.android.bjly.activity.bonus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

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
import cn.solderix.android.bjly.widget.PullToRefreshListView;

import java.util.ArrayList;

public class BonusMainActivity extends BaseListActivity{
    
    public static final String TAG = "BonusMainActivity";
    /**
     * One request code serves both the list and the detail requests, so the reply's infoType
     * decides what happens, not this code.
     */
    private static final int REQUEST_GET_ASSETS_INFO = 100;
    private View mEmptyView;
    private PullToRefreshListView mListView;
    private String userName;
    private String userId;
    private MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_main_layout);
        // initViews has to run first. It creates mAdapter, which getDataFromIntent fills, and the
        // list view that the callback later shows or hides.
        initViews();
        getDataFromIntent();
        // The name and id have to be loaded before the first request, because the signature and
        // the body both use them.
        getLogedUserInfo();
        buildGetAssetsInfo(4,"");
    }
    
    @Override
    public void onWebServiceCallback(String resultJson, int requestCode) {
        XmlParser parser;
        XmlResult xmlResult;
        
        switch (requestCode) {
        case REQUEST_GET_ASSETS_INFO:
            // 解析服务器返回信息
            parser = new GetAssetsXmlParser();
            parser.parse(resultJson);
            // 判断request结果
            xmlResult = parser.getResult();
            if (xmlResult.isSuccess) {
                // 如果成功，获取服务器返回数据
                ArrayList<Object> results = parser.getData();
                
                // An empty result list changes nothing on screen, except that a running refresh is
                // ended.
                if (results.size() > 0) {
                    UserAssetsInfo assets = (UserAssetsInfo) results
                            .get(0);
                    
                    UserAssetsInfo.BaseInfo baseInfo = assets.mBaseInfo;
                    
                    // infoType selects the branch: 4 is the list reply and 5 is one bonus's
                    // detail. Any other value is ignored and does not end a running refresh.
                    switch (baseInfo.infoType) {
                    case 4:

                        if (assets != null
                                && assets.mAssetsDetailList.size() > 0) {
                            // A non-empty list hides the empty view and shows the list. An empty
                            // list, or one that is missing, does the reverse.
                            mEmptyView.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            mAdapter.setData(assets.mAssetsDetailList);
                        }else{
                            mEmptyView.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                        }
                        // Each handled path ends the pull refresh, but only when one is running.
                        if(mListView.isRefreshing())
                            mListView.onRefreshComplete();
                        break;
                    case 5:
                        Intent intent = new Intent(this,
                                BonusDetailActivity.class);
                        // The whole UserAssetsInfo goes over as a Serializable extra.
                        // BonusDetailActivity reads its mAssetsDetailList under the same "DATA"
                        // key.
                        intent.putExtra("DATA", assets);
                        startActivity(intent);
                        break;
                    default:
                        break;
                    }
                } else if(mListView.isRefreshing()) {
                    mListView.onRefreshComplete();
                }

            } else {
                // 显示错误信息
                showToast(getString(R.string.event_get_detail_error));
                if(mListView.isRefreshing())
                    mListView.onRefreshComplete();
            }
            break;
        }
    }

    /**
     * Fills the adapter from an optional "DATA" extra before any network reply arrives. A later
     * type-4 reply passes its own list to setData.
     */
    private void getDataFromIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            UserAssetsInfo packageList = (UserAssetsInfo)intent.getSerializableExtra("DATA");
            if(packageList!=null){
                if(packageList.mAssetsDetailList.size()>0){
                    mAdapter.setData(packageList.mAssetsDetailList);
                }
            }
        }
    }
    
    private void getLogedUserInfo(){
        SharedPreferences preference = getSharedPreferences("account",
                Context.MODE_PRIVATE);
        
        // Missing keys give empty strings, not null, so the signed text and the body never receive
        // null here.
        userName = preference.getString("name", "");
        userId = preference.getString("userID", "");
    }
    
    private void initViews(){
        ((TextView) findViewById(R.id.action_bar_title)).setText(this.getTitle());
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
        findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BonusMainActivity.this.finish();
            }
        });
        mAdapter = new MyAdapter(this);
        mListView = (PullToRefreshListView) findViewById(android.R.id.list);
        // A pull sends a new type-4 request, and the callback ends the refresh once the reply is
        // handled.
        mListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            
            @Override
            public void onRefresh() {
                buildGetAssetsInfo(4,"");
            }

            
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> l, View v, int position,
                    long id){
                // The clicked row's item is cast to BonusListDetail, and its bonusID is sent with
                // type 5.
                UserAssetsInfo.BonusListDetail briefInfo = (UserAssetsInfo.BonusListDetail) mAdapter.getItem(position);
                buildGetAssetsInfo( 5, briefInfo.bonusID);
            }
        });
        mListView.setAdapter(mAdapter);
        mEmptyView = (View) findViewById(R.id.empty_view);
    }
    
    private String buildGetAssetsInfoHeader(){
        XmlHeader xmlHeader = new XmlHeader();
        
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");
        // This time is in milliseconds. It goes into the header and into the signed text.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // The signed text is a fixed prefix, then this timestamp, then userName. No page number or
        // info type is included, so only the time and the user name change it between requests.
        xmlHeader.setTimeStamp(timestamp);
        
        //生成签名
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEYupdateproduct201205251650496659000"+timestamp+userName);
        

        String header = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return header;
    }
    
    /**
     * The request always asks for page 1. The bonus id is set only for type 5, so the empty string
     * passed for type 4 is never used.
     */
    private String buildGetAssetsInfoBody(int type,String bonusId){
        AssetsInfo assets = new AssetsInfo();
        assets.setUserName(userName);
        assets.setUserId(userId);
        assets.setPageNo(1);
        assets.setInfoType(type);
        if(type == 5){
            assets.setBonusId(bonusId);
        }
        String body = XmlRequestUtil.buildAssetsBody(assets);
        
        return body;
    }
    
    /**
     * Shared by onCreate, pull refresh, row clicks and detail buttons. Type 4 asks for the list
     * and type 5 for one bonus. The header, body and request are rebuilt on each call.
     */
    public void buildGetAssetsInfo(int type,String bonusId){
        Log.d(TAG, "[testGetAssetsInfo]");
        
        String header = buildGetAssetsInfoHeader();
        String body = buildGetAssetsInfoBody(type,bonusId);
        
        String soapXml = XmlRequestUtil.buildRequestXml(header, body);

        // 发送Request
        startWebServiceRequest("http://service.example/api/", "getAssetsInfo",
                "http://service.example/api/server.php?wsdl", soapXml, true,
                REQUEST_GET_ASSETS_INFO);
    }
    
    /**
     * Reads the row position that getView stored in the button's tag and requests that bonus's
     * details. A view with no tag does nothing.
     */
    public void onDetailClicked(View view) {
        Integer tag = (Integer)view.getTag();
        if(tag != null){
            int position = tag.intValue();
            UserAssetsInfo.BonusListDetail briefInfo = (UserAssetsInfo.BonusListDetail) mAdapter.getItem(position);
            buildGetAssetsInfo( 5, briefInfo.bonusID);
        }
        
    }
    
    private class MyAdapter extends BaseListAdapter {

        public MyAdapter(Context context) {
            super(context);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;
            // This reads through the outer mAdapter, which is this same adapter instance.
            Object itemObject = mAdapter.getItem(position);
            if(itemObject instanceof UserAssetsInfo.BonusListDetail){
                
                UserAssetsInfo.BonusListDetail bonusListDetail = (UserAssetsInfo.BonusListDetail)itemObject;
                retView = convertView;
                ViewHolder viewHolder;
                
                if (convertView == null) {
                    retView = LayoutInflater.from(mContext).inflate(R.layout.bonus_list_item_layout, null);
                    viewHolder = new ViewHolder();
                    retView.setTag(viewHolder);
                    viewHolder.begintimeView =(TextView) retView.findViewById(R.id.begintime);
                    viewHolder.endtimeView =(TextView) retView.findViewById(R.id.endtime);
                    viewHolder.orimoneyView =(TextView) retView.findViewById(R.id.orimoney);
                    viewHolder.remmoneyView =(TextView) retView.findViewById(R.id.remmoney);
                    viewHolder.statusView =(TextView) retView.findViewById(R.id.status);
                    viewHolder.detailButtonView = retView.findViewById(R.id.detail_button);
                } else {
                    viewHolder = (ViewHolder) retView.getTag();
                }
                viewHolder.begintimeView.setText(bonusListDetail.sendTime);
                viewHolder.endtimeView.setText(bonusListDetail.endTime);
                viewHolder.orimoneyView.setText(String.valueOf(bonusListDetail.oriMoney));
                viewHolder.remmoneyView.setText(String.valueOf(bonusListDetail.remMoney));
                // The status is cleared before parsing, so a recycled row whose status is not 0 or
                // 1 does not keep the previous row's label.
                viewHolder.statusView.setText("");
                
                // An unparsable status falls into the empty catch and leaves the label blank.
                // Status 0 gets the unused label and status 1 the used label.
                try{
                    int status = Integer.valueOf(bonusListDetail.status);
                    if(status == 0){
                        viewHolder.statusView.setText("未使用");
                    }else if(status == 1){
                        viewHolder.statusView.setText("已使用");
                    }
                }catch(Exception e){
                    
                }
                // The position is stored again on every bind, because a recycled row can move to a
                // new position, and onDetailClicked relies on that number.
                viewHolder.detailButtonView.setTag(new Integer(position));
            }
            
            return retView;
        }
    }
    
    private class ViewHolder {
        public TextView titleView;
        public TextView begintimeView;
        public TextView endtimeView;
        public TextView orimoneyView;
        public TextView remmoneyView;
        public TextView statusView;
        public View detailButtonView;
    }

}
