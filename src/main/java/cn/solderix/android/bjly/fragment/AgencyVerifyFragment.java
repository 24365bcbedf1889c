/*
 * Lets the user search travel agencies by keyword and opens AgencyResultActivity with the matches.
 * A tap on the search button trims the typed text and rejects it if empty. It then checks the
 * network, Base64-encodes the text and passes it to getAgency, which shows the loading dialog and
 * runs the HTTP GET on a new thread. That thread parses the reply, stores the list, record count
 * and page count in fields, and posts a code to handler: 0 for a non-empty list, 2 for an empty
 * one, 1 for any other failure. handler dismisses the dialog and either starts the result screen
 * or shows a toast.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.tools.AgencyResultActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Agent;
import cn.solderix.android.bjly.model.Guide;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.AgentResponseMessage;
import cn.solderix.android.bjly.util.StringUtil;
import cn.solderix.android.bjly.widget.dialog.CustomLoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

/**
 * 实现查询旅行社的片段
 */
public class AgencyVerifyFragment extends BaseFragment implements
        View.OnClickListener {
    public static final String TRAVEL_GUIDE_FLAG = "agent";// 导游类型
    /**
     * Intent extra key under which handler passes searchFlag to the result screen.
     */
    public static final String SEARCH_FLAG = "searchFlag";// 搜索类型
    /**
     * Search type sent along with the results; nothing in this class changes it from "agency".
     */
    private String searchFlag = "agency";
    private TextView tour_travel_agency_title = null;// 查询旅行社还是导游的类别
    private TextView tour_travel_searchTitle = null;
    private EditText tour_travel_agency_searchEdit = null;// 搜索内容的编辑框
    private Button tour_travel_agency_search = null;// 搜索按钮

    private LinearLayout mActionBarLeftLayout;
    private TextView actionBarTitleView;
    private View rootView;
    private ArrayList<Agent> agencyList;
    /**
     * Written by the worker thread before it posts message 0, so handler forwards the count from
     * the same search.
     */
    private int recordCount;// 返回多少条记录
    private int pages;// 多少页
    private HomeActivity mActivity;
    private String TAG = "AgencyVerifyFragment";
    /**
     * Page number sent as Pagenum; nothing in this class changes it, so each search asks for page
     * "1".
     */
    private String number = "1";
    /**
     * Created in initGuide and shown by getAgency; handleMessage dismisses it for every result
     * code, so it closes on success and failure alike.
     */
    private CustomLoadingDialog customLoadingDialog;// 程序运行加载等待框
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; the worker thread in getAgency only posts codes here, and all view, toast and
     * activity work happens in handleMessage.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // The dialog is dismissed before the isAdded check, so it closes even when the
            // fragment has already been detached.
            if (customLoadingDialog != null && customLoadingDialog.isShowing()) {
                customLoadingDialog.dismiss();
            }
            // 用户已离开该页面，不再打开结果页或提示
            if (!isAdded()) {
                return;
            }
            if (msg.what == 0) {
                ArrayList<Guide> guideList = (ArrayList<Guide>) msg.obj;// 这里其实是旅行社的列表信息可是搜索的结果是一致的

                // The list goes in as a Serializable under "agencyList"; searchKey is read again
                // from the edit box, so the result screen gets the plain trimmed text, not the
                // Base64 form sent to the server.
                Bundle bundle = new Bundle();
                bundle.putSerializable("agencyList", guideList);
                Intent intent = new Intent(getActivity(),
                        AgencyResultActivity.class);
                intent.putExtras(bundle);
                // 用flag标识搜索类型
                intent.putExtra(SEARCH_FLAG, searchFlag);
                intent.putExtra("recordCount", recordCount);
                intent.putExtra("pages", pages);
                intent.putExtra("searchKey", tour_travel_agency_searchEdit
                        .getText().toString().trim());
                startActivity(intent);

            } else if (1 == msg.what) {// 没找到值或者解析不正常传过来的1
                showToast("没有找到与您搜索内容相关的信息，请重试");
            } else if (2 == msg.what) {// 结果列表为空时传过来的2
                showToast(getString(R.string.search_result_empty));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent view.
        rootView = inflater.inflate(R.layout.verify_agency_query, null);
        initGuide();// 如果多种界面可以根据参数传过来的初始化
        // Must follow initGuide, which looks up the title, label and edit views that this call
        // fills.
        setTourOrTravel(R.string.tool_agent, R.string.tour_agencies,
                R.string.query_agency_hint);
        return rootView;
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a HomeActivity or the cast throws ClassCastException; mActivity is
        // later used by onClick to open the menu.
        mActivity = (HomeActivity) activity;
    }

    /**
     * 查询导游
     */
    private void initGuide() {
        // getActivity() is available here because onCreateView runs after onAttach.
        customLoadingDialog = new CustomLoadingDialog(getActivity(), Constants.LOADING_CONTENTS, false);
        rootView.findViewById(R.id.action_bar_right_image).setVisibility(
                View.INVISIBLE);
        mActionBarLeftLayout = (LinearLayout) rootView
                .findViewById(R.id.action_bar_left);
        mActionBarLeftLayout.setOnClickListener(this);
        actionBarTitleView = (TextView) rootView
                .findViewById(R.id.action_bar_title);
        actionBarTitleView.setText(getResources().getString(
                R.string.tool_agent));
        rootView.findViewById(R.id.action_bar_button).setVisibility(View.GONE);

        tour_travel_agency_title = (TextView) rootView
                .findViewById(R.id.title_content);

        tour_travel_searchTitle = (TextView) rootView
                .findViewById(R.id.tour_travel_searchTitle);

        tour_travel_agency_searchEdit = (EditText) rootView
                .findViewById(R.id.tour_travel_agency_searchEdit);

        // Clears the hint while the box has focus and keeps the old hint in the view's tag; losing
        // focus puts that tag text back as the hint.
        tour_travel_agency_searchEdit
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        EditText textView = (EditText) v;

                        if (hasFocus) {
                            String hint = textView.getHint().toString();
                            textView.setTag(hint);
                            textView.setHint("");
                        } else {
                            textView.setHint((String) textView.getTag());
                        }

                    }
                });

        tour_travel_agency_search = (Button) rootView
                .findViewById(R.id.tour_travel_agency_search);

        tour_travel_agency_search.setOnClickListener(this);
    }

    /**
     * 设置标题相关信息
     *
     * @param guideTitle
     * @param searchTitle
     * @param editHint
     */
    private void setTourOrTravel(int guideTitle, int searchTitle, int editHint) {
        // Each view is null-checked, so a call made before initGuide changes nothing instead of
        // throwing.
        if (tour_travel_agency_title != null) {
            tour_travel_agency_title.setText(guideTitle);
        }

        if (tour_travel_searchTitle != null) {
            tour_travel_searchTitle.setText(searchTitle);
        }

        if (tour_travel_agency_searchEdit != null) {
            tour_travel_agency_searchEdit.setHint(editHint);
        }

    }

    /**
     * 从网络获取数据，
     */
    private void getAgency(final String searchKey) {
        // Shown on the calling thread before the worker starts, so it is visible for the whole
        // request.
        customLoadingDialog.show();// 开启等待对话框
        new Thread() {
            public void run() {
                // Runs on a separate thread because HttpManager.doGet returns only once it has the
                // reply string.
                List<RequestParameter> parameter = new ArrayList<RequestParameter>();
                parameter
                        .add(new RequestParameter("requset", "resource"));
                parameter.add(new RequestParameter("act", "travel_agency"));
                parameter.add(new RequestParameter("keyword", searchKey));
                parameter.add(new RequestParameter("Pagenum", number));
                String resultJson = HttpManager.doGet("http://s.city-guide.example/app/resource.php",
                        parameter, getActivity());
                // An empty reply gives code 1, the same as a reply carrying an error message or
                // one whose parsing throws.
                if (StringUtil.isNotEmpty(resultJson)) {
                    AgentResponseMessage agencyResponseMessage = new AgentResponseMessage();
                    try {
                        agencyResponseMessage.parseResponse(resultJson);
                        String errMsg = agencyResponseMessage.getMessage();
                        // A non-empty message from the server means an error; only an empty
                        // message lets the list be read.
                        if (StringUtil.isEmpty(errMsg)) {
                            agencyList = agencyResponseMessage.getAgentList();
                            if (agencyList != null && agencyList.size() > 0) {
                                // recordCount and pages are stored before sendMessage, so they are
                                // already set when handler reads them.
                                recordCount = agencyResponseMessage
                                        .getRecordCount();
                                pages = agencyResponseMessage.getPageSize();
                                Message message = handler.obtainMessage();
                                message.what = 0;
                                message.obj = agencyList;
                                handler.sendMessage(message);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        } else {
                            handler.sendEmptyMessage(1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(1);
                    }
                } else {
                    handler.sendEmptyMessage(1);
                }

            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        // The action-bar left area opens the HomeActivity menu; the search button starts a query.
        switch (v.getId()) {
            case R.id.action_bar_left:
                mActivity.showMenu();
                break;
            case R.id.tour_travel_agency_search:
                String searchNewKey = tour_travel_agency_searchEdit.getText()
                        .toString().trim();
                // An empty trimmed key shows a prompt and sends no request; for example, input of
                // two spaces trims to nothing and stops here.
                if (StringUtil.isEmpty(searchNewKey)) {
                    showToast(getString(R.string.tour_travel_ts));
                    return;
                } else {
                    // When checkNetWork returns false, nothing is sent and no dialog is shown.
                    if (CheckNetWorkUtil.checkNetWork(getActivity())) {
                        // The key is Base64-encoded from its bytes in the platform default
                        // charset; getAgency adds it unchanged as the keyword parameter.
                        getAgency(Base64.encode(searchNewKey.getBytes()));
                    }
                }

                break;

        }

    }

}
