/*
 * Builds the slide-out navigation menu: a two-level expandable list whose rows come from parallel
 * title and icon arrays, plus a header icon that returns to the home screen. Group clicks and
 * child clicks are turned by position into a new content fragment, which is handed to the hosting
 * HomeActivity through switchContent. The adapter is created in onCreate from the fragment's
 * arrays and attached to the list in onCreateView. The "客服" group shows a dialog that can place a
 * phone call instead of switching content.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;

/**
 * 侧滑导航菜单界面
 */
public class MenuFragment extends Fragment {
    
    private static final String TAG = "MenuFragment";
    
    // 自定义分类导航Adapter
    private GroupMenuListAdapter mAdapter;
    
    // 根View
    private View rootView;
    
    // Home父容器
    private HomeActivity mActivity;
    private ExpandableListView listView;
    
    /**
     * Indexed by group position and must keep the same length and order as groupTitles (7
     * entries), since getGroupView reads both with the same index.
     */
    private int[] groupImages = {R.drawable.nav_icon1_shangchang, R.drawable.nav_icon2_0zixun,
            R.drawable.nav_icon3_zhoubian, R.drawable.nav_icon4_wo, R.drawable.nav_icon5_0gonggong,
            R.drawable.nav_icon6_shezhi, R.drawable.nav_icon8_kehu};
    /**
     * Must match itemTitles row for row and entry for entry: getChildView reads both with the same
     * (group, child) pair, and the empty rows belong to groups 2, 3, 5 and 6, which have no
     * children.
     */
    private int[][] itemImages = {
            {R.drawable.nav_icon1_2menpiao, R.drawable.nav_icon1_3yiriyou,
                    R.drawable.nav_icon1_4yaoyiyoao, R.drawable.nav_icon1_5huodong,
                    R.drawable.nav_icon1_6libao},
            {R.drawable.nav_icon2_1jingqu, R.drawable.nav_icon2_2jiudian,
                    R.drawable.nav_icon2_5zhoumo}, {}, {},
            {R.drawable.nav_icon5_1daolan, R.drawable.nav_icon5_2daoyou,
                    R.drawable.nav_icon5_3lvxingshe, R.drawable.nav_icon5_4liuliang}, {}, {}};
    
    // 导航名称描述
    private String[] groupTitles = {"商城", "资讯", "周边", "我的", "小助手", "设置", "客服"};
    
    /**
     * Row lengths set each group's child count through getChildrenCount, so group 0 shows 5
     * children, group 1 shows 3, group 4 shows 4 and the rest show none.
     */
    private String[][] itemTitles = {
            {"门票", "一日游", "摇一摇", "快乐活动", "旅行礼包"},
            {"景区大全", "酒店大全", "周末去哪玩"},
            {},
            {},
            {"导游导览", "导游验证", "旅行社验证", "景区流量"},
            {},
            {},
            
    };
    
    // 标题栏左侧图标区域
    private RelativeLayout appIconLayout;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity; any other activity makes this cast throw
        // ClassCastException.
        mActivity = (HomeActivity)activity;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menu_fragment_layout, null);
        
        // 回到主界面
        appIconLayout = (RelativeLayout)rootView.findViewById(R.id.appIconLayout);
        // Tapping the header icon replaces the content with a fresh HomeFragment through the same
        // path the menu entries use.
        appIconLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Fragment newContent = new HomeFragment();
                switchFragment(newContent);
            }
        });
        
        listView = (ExpandableListView)rootView.findViewById(R.id.menuListview);
        // Turns off the list's built-in arrow, because getGroupView draws its own expand/collapse
        // indicator.
        listView.setGroupIndicator(null);
        // mAdapter is already set here, because onCreate runs before onCreateView in the fragment
        // lifecycle.
        listView.setAdapter(mAdapter);
        
        // 导航项点击事件
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {
                handleGroupClick(groupPosition);
                // Returning false lets the list still expand or collapse the group after the
                // content switch; childless groups simply have nothing to expand.
                return false;
            }
        });
        
        // 二级导航项点击事件
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                handleItemClick(groupPosition, childPosition);
                // Returning false leaves the click unconsumed, so the list's default child-click
                // handling still runs.
                return false;
            }
        });
        
        return rootView;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is usable here because onAttach has already run; the adapter keeps
        // references to the same title arrays the fragment owns.
        mAdapter = new GroupMenuListAdapter(getActivity(), groupTitles, itemTitles);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    /**
     * Maps a group position to a content fragment: 2, 3 and 5 open screens, 6 opens the phone
     * dialog, and 0, 1 and 4 only expand to reveal their children.
     */
    private void handleGroupClick(int groupPosition) {
        Fragment newContent = null;
        switch (groupPosition) {
        // 周边
            case 2:
                newContent = new AroundFragment();
                break;
            // 我的
            case 3:
                newContent = new AccountFragment();
                break;
            // 设置
            case 5:
                newContent = new SettingsFragment();
                break;
            // 客服
            case 6:
                // The dialog shows this text as the number, while the call button dials the
                // separately written tel: URI below.
                String phoneString = "010-12345678";
                new AlertDialog.Builder(this.getActivity())
                        .setTitle("客服电话")
                        .setMessage(phoneString)
                        .setPositiveButton(getResources().getString(R.string.call_cs),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent();
                                        // ACTION_CALL starts the call straight away without
                                        // opening the dialer, and Android requires the CALL_PHONE
                                        // permission for it.
                                        intent.setAction("android.intent.action.CALL");
                                        intent.setData(Uri.parse("tel:01012345678"));
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.favorite_cancel), new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
            default:
                break;
        }
        
        // newContent stays null for groups 0, 1, 4 and 6, so those never switch content here.
        if (newContent != null)
            switchFragment(newContent);
    }
    
    /**
     * Only groups 0, 1 and 4 have children; for example (1, 2) opens PlayFragment, and any other
     * group or an out-of-range child leaves newContent null, so nothing happens.
     */
    private void handleItemClick(int groupPosition, int itemPosition) {
        
        Fragment newContent = null;
        if (groupPosition == 0) {
            switch (itemPosition) {

            // 门票
                case 0:
                    newContent = new TicketFragment();
                    break;
                // 一日游
                case 1:
                    newContent = new OneDayFragment();
                    break;
                // 摇一摇
                case 2:
                    newContent = new ShakeFragment();
                    break;
                // 快乐活动
                case 3:
                    newContent = new ExchangeIconFragment();
                    break;
                // 旅行礼包
                case 4:
                    newContent = new TravelBagFragment();
                    break;
                default:
                    break;
            }
        }
        
        if (groupPosition == 1) {
            switch (itemPosition) {
            // 景区大全
                case 0:
                    newContent = new ScenicFragment();
                    break;
                // 酒店大全
                case 1:
                    newContent = new HotelFragment();
                    break;
                // 周末去哪玩
                case 2:
                    newContent = new PlayFragment();
                    break;
                default:
                    break;
            }
        }
        
        if (groupPosition == 4) {
            switch (itemPosition) {
                // 导游导览
                case 0:
                    newContent = new NavigationFragment();
                    break;
                // 导游验证
                case 1:
                    newContent = new GuideVerifyFragment();
                    break;
                // 旅行社验证
                case 2:
                    newContent = new AgencyVerifyFragment();
                    break;
                // 景区流量
                case 3:
                    newContent = new FlowFragment();
                    break;
                default:
                    break;
            }
        }
        
        if (newContent != null) {
            switchFragment(newContent);
        }
    }
    
    private void switchFragment(Fragment fragment) {
        // Clicks that arrive after the fragment has been detached are dropped instead of failing
        // on a null activity.
        if (getActivity() == null) {
            return;
        }
        // Content switching is delegated to HomeActivity; under any other host the request is
        // quietly ignored.
        if (getActivity() instanceof HomeActivity) {
            HomeActivity fca = (HomeActivity)getActivity();
            fca.switchContent(fragment);
        }
    }
    
    /**
     * 自定义导航项Adapter
     * 
     */
    private class GroupMenuListAdapter extends BaseExpandableListAdapter {
        /**
         * Inflates rows for the layout inflater and keeps the group and child title arrays that
         * decide counts and labels.
         */
        private Context context;
        private String[] groupTitles;
        private String[][] itemTitles;
        
        public GroupMenuListAdapter(Context context, String[] groupTitles, String[][] itemTitles) {
            this.context = context;
            this.groupTitles = groupTitles;
            this.itemTitles = itemTitles;
        }
        
        @Override
        public int getGroupCount() {
            return groupTitles.length;
        }
        
        @Override
        public int getChildrenCount(int groupPosition) {
            // groupPosition must be 0 to 6; a group whose row is empty reports zero children.
            return itemTitles[groupPosition].length;
        }
        
        @Override
        public Object getGroup(int groupPosition) {
            return groupTitles[groupPosition];
        }
        
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return itemTitles[groupPosition][childPosition];
        }
        
        @Override
        public long getGroupId(int groupPosition) {
            // Ids are the raw positions: group ids are unique across the list, while child ids are
            // unique only inside one group.
            return groupPosition;
        }
        
        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }
        
        @Override
        public boolean hasStableIds() {
            return true;
        }
        
        // 导航分组
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            // A new row layout is inflated on every call, and convertView is not reused.
            LinearLayout groupLayout = (LinearLayout)LayoutInflater.from(context).inflate(
                    R.layout.menu_group_layout, null);
            
            ImageView groupIcon = (ImageView)groupLayout.findViewById(R.id.menu_group_icon);
            groupIcon.setImageResource(groupImages[groupPosition]);
            
            TextView groupTitle = (TextView)groupLayout.findViewById(R.id.menu_group_title);
            
            ImageView groupIndicator = (ImageView)groupLayout
                    .findViewById(R.id.menu_group_indicator);
            // Picks the collapse icon when the group is open and the expand icon when it is
            // closed.
            if (isExpanded)
                groupIndicator.setImageResource(R.drawable.nav_icon_sq);
            else
                groupIndicator.setImageResource(R.drawable.nav_icon_zk);
            
            // Groups without children (2, 3, 5, 6) hide the indicator but keep its space, so
            // titles stay aligned.
            if (groupPosition == 2 || groupPosition == 3 || groupPosition == 5 || groupPosition == 6)
                groupIndicator.setVisibility(View.INVISIBLE);
            
            groupTitle.setText(groupTitles[groupPosition]);
            
            return groupLayout;
        }
        
        // 导航项
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            LinearLayout itemLayout = (LinearLayout)LayoutInflater.from(context).inflate(
                    R.layout.menu_item_layout, null);
            
            ImageView itemIcon = (ImageView)itemLayout.findViewById(R.id.menu_item_icon);
            // The icon is looked up with the same indices as the title, which is why itemImages
            // and itemTitles must have the same shape.
            itemIcon.setImageResource(itemImages[groupPosition][childPosition]);
            TextView itemTitle = (TextView)itemLayout.findViewById(R.id.menu_item_title);
            itemTitle.setText(itemTitles[groupPosition][childPosition]);
            
            return itemLayout;
        }
        
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
