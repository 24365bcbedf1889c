/*
 * Shows a guide/navigation list fetched from a server, with a title bar whose left area opens the
 * slide-out menu. When the view is created it wires up the widgets, shows a loading dialog and
 * issues a GET for the first page of entries through the base list fragment's startHttpRequst.
 * onCallbackFromThread parses the reply JSON, hides the dialog and, when parsing succeeds,
 * installs a new NavigationAdapter. Tapping an entry opens LoadUrlActivity with that entry's title
 * and URL.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.main.LoadUrlActivity;
import cn.solderix.android.bjly.adapter.NavigationAdapter;
import cn.solderix.android.bjly.model.Navigation;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.NavigationResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航界面
 */
public class NavigationFragment extends BaseListFragment {
    
    private static final String TAG = "NavigationFragment";
    // 每页记录数
    private static final int PAGE_SIZE = 30;
    /**
     * The page number is never advanced here, so each request asks for page 1.
     */
    private int currPage = 1;
    // Home父容器
    private HomeActivity mActivity;
    // 根View
    private View rootView;
    
    private TextView actionBarTitleView;
    
    private LinearLayout mActionBarLeftLayout;
    
    private ImageView mActionbarRightImage;
    
    private TextView actionBarButton;
    
    // 导航栏列表
    private ListView listView;
    
    // 列表空View
    private View mEmptyView;
    
    // 导航适配器
    private NavigationAdapter navigationAdapter;
    
    private CustomLoadingDialog mLoadingDialog;
    
    private ArrayList<Navigation> navigationList = new ArrayList<Navigation>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here with an empty message and passed false; it is shown in onViewCreated and
        // dismissed on callback or in onDestroy.
        mLoadingDialog = new CustomLoadingDialog(getActivity(), "", false);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.navigation_list_layout, null);
        
        return rootView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // The views must be looked up before the request starts, because the callback writes into
        // listView.
        initView();
        
        if (mLoadingDialog!= null ){
            mLoadingDialog.show();
        }
        
        // 获取导航信息
        getNavigationFromServer(false);
    }
    
    private void initView() {
        // 标题栏
        actionBarTitleView = (TextView)rootView.findViewById(R.id.action_bar_title);
        actionBarTitleView.setText(getResources().getString(R.string.navigation_fragment_title));
        
        mActionBarLeftLayout = (LinearLayout)rootView.findViewById(R.id.action_bar_left);
        mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity was set in onAttach; showMenu is left to the host activity.
                mActivity.showMenu();
            }
        });
        
        mActionbarRightImage = (ImageView)rootView.findViewById(R.id.action_bar_right_image);
        mActionbarRightImage.setVisibility(View.INVISIBLE);
        
        actionBarButton = (TextView)rootView.findViewById(R.id.action_bar_button);
        actionBarButton.setVisibility(View.GONE);
        
        // 导览列表
        listView = (ListView)rootView.findViewById(android.R.id.list);
        listView.setVerticalScrollBarEnabled(false);
        
        // 列表事件监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),LoadUrlActivity.class);
                // navigationAdapter exists only after a successful callback, and list rows, and so
                // clicks, exist only once it is set.
                Navigation navigation = (Navigation)navigationAdapter.getItem(position);
                intent.putExtra("title", navigation.getTitle());
                intent.putExtra("url", navigation.getURL());
                startActivity(intent);
            }
        });
        
        // 空列表时显示
        mEmptyView = rootView.findViewById(R.id.empty_view);
        // The empty view is shown while the list has no adapter or an empty one, which covers the
        // time before the reply arrives and a failed parse.
        listView.setEmptyView(mEmptyView);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        // Dismisses a dialog still showing when the fragment is destroyed, such as when leaving
        // before the reply arrives, so it does not outlive the screen.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        super.onDestroy();
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a HomeActivity host; any other host throws ClassCastException here.
        mActivity = (HomeActivity)activity;
    }
    
    /**
     * 获取导航信息
     */
    private void getNavigationFromServer(boolean isLoading) {
        // Sends pagerecords=30 and pageno=currPage, so the first request reads pagerecords=30 and
        // pageno=1.
        List<RequestParameter> parameter = new ArrayList<RequestParameter>();
        parameter.add(new RequestParameter("pagerecords", String.valueOf(PAGE_SIZE)));
        parameter.add(new RequestParameter("pageno", String.valueOf(currPage)));
        startHttpRequst("GET", "http://navigation.example/listsites", parameter, isLoading);
    }
    
    @Override
    public void onCallbackFromThread(String resultJson) {
        // Parsing runs first, then the dialog is hidden whether or not parsing succeeded.
        ArrayList<Navigation> naviList = parseNavigationList(resultJson);
        if( mLoadingDialog.isShowing() && mLoadingDialog !=null ){
            mLoadingDialog.dismiss();
        }
        // A null result leaves the current adapter in place, so an earlier list or the empty view
        // stays on screen.
        if (naviList!=null){
            navigationAdapter = new NavigationAdapter(getActivity(), naviList);
            listView.setAdapter(navigationAdapter);
        }
        
    }
    
    /**
     * 解析导航数据
     * 
     * @param resultJson
     */
    private ArrayList<Navigation> parseNavigationList(String resultJson) {
        // Returns null when the reply is empty or the parsed message is non-empty, and otherwise
        // the list taken from the response object.
        ArrayList<Navigation> naviList = null;
        if (StringUtil.isNotEmpty(resultJson)) {
            NavigationResponseMessage navigationResponseMessage = new NavigationResponseMessage();
            navigationResponseMessage.parseResponse(resultJson);
            String errMsg = navigationResponseMessage.getMessage();
            if (TextUtils.isEmpty(errMsg)) {
                naviList = navigationResponseMessage.getNavigationList();
            }
        }
        return naviList;
    }
}
