/*
 * Shows one bonus in detail, with that bonus's usage records listed below it. All the data comes
 * from the serialized UserAssetsInfo in the "DATA" extra, which BonusMainActivity sends after a
 * type-5 reply. The extra's detail list feeds the adapter, and its first element fills the header
 * fields. The order of steps in onCreate matters: the adapter has to exist before the extra is
 * read, and the extra has to be read before initViews, which stops early when no first element was
 * found.
 */
package cn.solderix.android.bjly.activity.bonus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.adapter.BaseListAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;

public class BonusDetailActivity extends BaseActivity {
    
    private static final String TAG = "BonusDetailActivity";
    
    private View mEmptyView;
    private String userName;
    private String userId;
    private ListView mListView;
    private MyAdapter mAdapter;
    /**
     * The first entry of the passed detail list. It stays null if the extra is missing or its list
     * is empty.
     */
    private UserAssetsInfo.BonusDetail mBonusDetail;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bonus_detail_layout);
        // Created first because getDataFromIntent calls setData on it and initViews attaches it to
        // the list.
        mAdapter = new MyAdapter(this);
        getDataFromIntent();
        initViews();
        getLogedUserInfo();
    }
    
    private void getLogedUserInfo(){
        SharedPreferences preference = getSharedPreferences("account",
                Context.MODE_PRIVATE);
        
        // Missing keys give empty strings, not null.
        userName = preference.getString("name", "");
        userId = preference.getString("userID", "");
    }
    
    private void initViews(){
        ((TextView) findViewById(R.id.action_bar_title)).setText(this.getTitle());
        findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
        findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                BonusDetailActivity.this.finish();
            }
        });
        mListView = (ListView) findViewById(android.R.id.list);
        mListView.setAdapter(mAdapter);
        // The empty view is only looked up here and is not toggled anywhere in this class.
        mEmptyView = (View) findViewById(R.id.empty_view);
        
        TextView begintimeView = (TextView) findViewById(R.id.begintime);
        TextView endtimeView = (TextView) findViewById(R.id.endtime);
        TextView orimoneyView = (TextView) findViewById(R.id.orimoney);
        TextView remmoneyView = (TextView) findViewById(R.id.remmoney);
        TextView statusView = (TextView) findViewById(R.id.status);
        TextView ruleView = (TextView) findViewById(R.id.rule);
        
        // Without a "DATA" extra holding a non-empty list, mBonusDetail is null and the fields
        // stay blank.
        if (mBonusDetail == null) {
            return;
        }
        begintimeView.setText(mBonusDetail.sendTime);
        endtimeView.setText(mBonusDetail.endTime);
        // String.valueOf turns the amounts into text, so setText shows the number itself.
        orimoneyView.setText(String.valueOf(mBonusDetail.oriMoney));
        remmoneyView.setText(String.valueOf(mBonusDetail.remMoney));
        // The raw status text is shown first. A value other than 0 or 1, or one that is not a
        // number, stays on screen as it was sent.
        statusView.setText(mBonusDetail.status);
        ruleView.setText(mBonusDetail.useDesc);
        
        try{
            // Integer.valueOf throws on null or non-numeric text, and the empty catch then leaves
            // the raw status in place. Status 0 gets the unused label and status 1 the used label.
            int status = Integer.valueOf(mBonusDetail.status);
            if(status == 0){
                statusView.setText("未使用");
            }else if(status == 1){
                statusView.setText("已使用");
            }
        }catch(Exception e){
            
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
            // Only BonusDetail items are bound. Each row shows the order number, the use time, the
            // order total and the amount used.
            if(itemObject instanceof UserAssetsInfo.BonusDetail){
                
                UserAssetsInfo.BonusDetail bonusDetail = (UserAssetsInfo.BonusDetail)itemObject;
                retView = convertView;
                ViewHolder viewHolder;
                
                // A fresh row is inflated only when nothing is recycled. Its holder is stored as
                // the tag, so later binds read the TextViews from getTag.
                if (convertView == null) {
                    retView = LayoutInflater.from(mContext).inflate(R.layout.bonus_list_detail_item_layout, null);
                    viewHolder = new ViewHolder();
                    retView.setTag(viewHolder);
                    viewHolder.orderView =(TextView) retView.findViewById(R.id.order);
                    viewHolder.orderdateView =(TextView) retView.findViewById(R.id.orderdate);
                    viewHolder.ordertotalView =(TextView) retView.findViewById(R.id.ordertotal);
                    viewHolder.orderuseView =(TextView) retView.findViewById(R.id.orderuse);
                } else {
                    
                    viewHolder = (ViewHolder) retView.getTag();
                }
                viewHolder.orderView.setText(bonusDetail.useOrderSn);
                viewHolder.orderdateView.setText(bonusDetail.useTime);
                viewHolder.ordertotalView.setText(String.valueOf(bonusDetail.orderTotal));
                viewHolder.orderuseView.setText(String.valueOf(bonusDetail.useMoney));
            }
            
            return retView;
        }
    }
    
    private  void getDataFromIntent(){
        Intent intent = getIntent();
        if(intent!=null){
            // The extra is cast to UserAssetsInfo. If it is missing, the result is null and both
            // the list and the header stay empty.
            UserAssetsInfo packageList = (UserAssetsInfo)intent.getSerializableExtra("DATA");
            if(packageList!=null){
                if(packageList.mAssetsDetailList.size()>0){
                    mAdapter.setData(packageList.mAssetsDetailList);
                    // The first record also supplies the header. With three records, for example,
                    // the list shows all three and the header shows the first one's send time, end
                    // time, amounts, status and rule.
                    mBonusDetail = (UserAssetsInfo.BonusDetail)packageList.mAssetsDetailList.get(0);
                }
            }
        }
    }
    
    private class ViewHolder {
        public TextView orderView;
        public TextView orderdateView;
        public TextView ordertotalView;
        public TextView orderuseView;
    }
}
