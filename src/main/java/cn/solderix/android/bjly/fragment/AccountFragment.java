/*
 * Shows the account screen inside HomeActivity: a login form when no account name is stored, or
 * account details with coin and balance figures and shortcuts to account pages when one is. Login
 * state lives in the private "account" SharedPreferences; isLogedIn reads it into the name and
 * userID fields, and login success and logout write it. Each server call builds a signed XML
 * header and an XML body, wraps them with XmlRequestUtil.buildRequestXml and hands them to
 * startWebServiceRequest with a request code. The reply comes back through onWebServiceCallback,
 * which switches on that code. A successful login saves the credentials, redraws the views and
 * then starts the user-info and first-order queries.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.AccountChangePasswordActivity;
import cn.solderix.android.bjly.activity.account.AccountGetbackPasswordActivity;
import cn.solderix.android.bjly.activity.account.AccountRegisterActivity;
import cn.solderix.android.bjly.activity.account.BalanceActivity;
import cn.solderix.android.bjly.activity.account.CarefreeCoin;
import cn.solderix.android.bjly.activity.account.UserPrizeListActivity;
import cn.solderix.android.bjly.activity.bonus.BonusMainActivity;
import cn.solderix.android.bjly.activity.favorite.FavoriteListActivity;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.activity.promotion.PromotionPackageMainActivity;
import cn.solderix.android.bjly.activity.remoteorder.RemoteTicketAndRouteOrderAcitivty;
import cn.solderix.android.bjly.activity.shoppingcart.ShoppingCartActivity;
import cn.solderix.android.bjly.common.Common;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.model.Account;
import cn.solderix.android.bjly.model.FirstOrderInfo;
import cn.solderix.android.bjly.model.PromotionPackageListRequest;
import cn.solderix.android.bjly.model.XmlHeader;
import cn.solderix.android.bjly.model.xml.AccountInfo;
import cn.solderix.android.bjly.model.xml.AssetsInfo;
import cn.solderix.android.bjly.model.xml.IsFirstOrderInfo;
import cn.solderix.android.bjly.model.xml.UserAssetsInfo;
import cn.solderix.android.bjly.protocol.xml.AccountInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.FirstOrderInfoXmlParser;
import cn.solderix.android.bjly.protocol.xml.GetAssetsXmlParser;
import cn.solderix.android.bjly.protocol.xml.PromotionPackageListXmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlParser;
import cn.solderix.android.bjly.protocol.xml.XmlResult;
import cn.solderix.android.bjly.util.XmlRequestUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Relies on the inherited startWebServiceRequest and showToast, and overrides the inherited
 * onWebServiceCallback to receive server replies.
 */
public class AccountFragment extends BaseFragment {
    private static final String TAG = "AccountFragment";
    private View rootView;
    private EditText nameEditor, passwordEditor;
    private TextView mAccountNameView, mChangyoubiView, mBalanceView;
    private TextView actionBarTitleView;
    private TextView actionBarButton;
    private ProgressBar mChangyoubiProgressView, mBalanceProgressView;
    private LinearLayout coinLayout, bonusLayout, balanceLayout, orderLayout, prizeLayout, shoppingCartLayout, favoriteLayout;
    private Button logOutButton;
    private Button btnLogIn;
    private LinearLayout mActionBarLeftLayout;
    private LinearLayout mActionBarRightLayout;
    private View verifiedAccountView, unverifiedAccountView;
    private View mRegister;
    /**
     * login copies name and password from the editors before building its request. Every isLogedIn
     * call reloads name and userID from preferences, and userID keeps its current value when the
     * key is absent.
     */
    private String name = "", password = "", userID = "";

    /**
     * Request codes passed to startWebServiceRequest and matched again in onWebServiceCallback.
     * They must stay distinct so each reply reaches its own branch.
     */
    private static final int REQUEST_LOGIN = 100;
    private static final int REQUEST_USER_INFO = 101;
    private static final int QUERY_FIRST_ORDER_INFO = 102;
    private static final int REQUEST_PROMOTION_PACKAGELIST = 103;
    private static final int REQUEST_GET_ASSETS_INFO = 104;

    /**
     * Set in onAttach and used to open the side menu from the action bar.
     */
    private HomeActivity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast ties this fragment to HomeActivity; attaching it to any other activity type
        // throws ClassCastException.
        mActivity = (HomeActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.account_fragment_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so all views and listeners are looked up again from rootView.
        // freshViews then picks the layout from preferences, so a login, logout or password change
        // made on another screen shows up on return.
        initViews();
        freshViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {

        mActionBarRightLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_right);
        // The right side of the action bar is hidden; only the left menu area and the text button
        // below are used.
        mActionBarRightLayout.setVisibility(View.GONE);

        mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
        mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showMenu();
            }
        });

        actionBarTitleView = (TextView) rootView.findViewById(R.id.action_bar_title);
        actionBarTitleView.setText(getResources().getString(R.string.account_fragment_title));

        verifiedAccountView = rootView.findViewById(R.id.account_verified_layout);
        unverifiedAccountView = rootView.findViewById(R.id.account_unverified_layout);

        actionBarButton = (TextView) rootView.findViewById(R.id.action_bar_button);
        // The target is chosen at click time from stored login state: change password when a name
        // is stored, otherwise password recovery. freshViews sets the matching label.
        actionBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (isLogedIn()) {
                    intent.setClass(getActivity(), AccountChangePasswordActivity.class);
                } else {
                    intent.setClass(getActivity(), AccountGetbackPasswordActivity.class);
                }
                startActivity(intent);
            }
        });

        nameEditor = (EditText) rootView.findViewById(R.id.name_editor);
        // Both editors share one focus listener from Common.
        nameEditor.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);

        passwordEditor = (EditText) rootView.findViewById(R.id.password_editor);
        passwordEditor.setOnFocusChangeListener(Common.ON_EDIT_FOCUS_CHANGE_LISTENER);

        mRegister = rootView.findViewById(R.id.register);
        mRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), AccountRegisterActivity.class);
                startActivity(intent);
            }
        });

        btnLogIn = (Button) rootView.findViewById(R.id.btn_login);
        // Starts the login request using whatever is typed in the editors.
        btnLogIn.setOnClickListener(mLogInClickListener);

        mAccountNameView = (TextView) rootView.findViewById(R.id.account_name);

        mChangyoubiView = (TextView) rootView.findViewById(R.id.account_changyoubi);
        // Each progress bar stays in place of its value until a successful REQUEST_USER_INFO reply
        // hides it and shows the number.
        mChangyoubiProgressView = (ProgressBar) rootView.findViewById(R.id.account_changyoubi_progress);
        mBalanceView = (TextView) rootView.findViewById(R.id.account_balance);
        mBalanceProgressView = (ProgressBar) rootView.findViewById(R.id.account_balance_progress);

        coinLayout = (LinearLayout) rootView.findViewById(R.id.coinLayout);
        coinLayout.setOnClickListener(mIconClickListener);
        bonusLayout = (LinearLayout) rootView.findViewById(R.id.bonusLayout);
        bonusLayout.setOnClickListener(mBonusClickListener);
        balanceLayout = (LinearLayout) rootView.findViewById(R.id.balanceLayout);
        balanceLayout.setOnClickListener(mBalanceClickListener);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.orderLayout);
        orderLayout.setOnClickListener(mOrderClickListener);
        prizeLayout = (LinearLayout) rootView.findViewById(R.id.prizeLayout);
        prizeLayout.setOnClickListener(mPrizeClickListener);
        shoppingCartLayout = (LinearLayout) rootView.findViewById(R.id.shoppingCartLayout);
        shoppingCartLayout.setOnClickListener(mShoppingCartClickListener);
        favoriteLayout = (LinearLayout) rootView.findViewById(R.id.favoriteLayout);
        favoriteLayout.setOnClickListener(mFavoriteClickListener);

        logOutButton = (Button) rootView.findViewById(R.id.logOutButton);
        logOutButton.setOnClickListener(mLogOutClickListener);
    }

    /**
     * Kept as a field so initViews can attach it again on each resume.
     */
    private View.OnClickListener mLogInClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            login();
        }
    };

    // 畅游币点击事件处理
    private View.OnClickListener mIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), CarefreeCoin.class);
            startActivity(intent);
        }
    };

    // 账户余额点击事件处理
    private View.OnClickListener mBalanceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BalanceActivity.class);
            startActivity(intent);
        }
    };

    // 优惠券点击事件处理
    private View.OnClickListener mBonusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), BonusMainActivity.class);
            startActivity(intent);
        }
    };

    // 订单处理点击事件处理
    private View.OnClickListener mOrderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), RemoteTicketAndRouteOrderAcitivty.class);
            startActivity(i);
        }
    };

    // 奖品点击事件处理
    private View.OnClickListener mPrizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), UserPrizeListActivity.class);
            startActivity(intent);
        }
    };

    // 购物车点击事件处理
    private View.OnClickListener mShoppingCartClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ShoppingCartActivity.class);
            startActivity(intent);
        }
    };

    // 我的收藏
    private View.OnClickListener mFavoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FavoriteListActivity.class);
            startActivity(intent);
        }
    };

    // 注销
    private View.OnClickListener mLogOutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logout blanks the three keys instead of removing them. This is enough, because
            // isLogedIn only checks name against the empty string, so freshViews switches to the
            // login layout.
            FragmentActivity activity = getActivity();
            getActivity();
            SharedPreferences sharedPreferences = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("name", "");
            editor.putString("userID", "");
            editor.putString("password", "");
            // commit writes synchronously, so the freshViews call right after already reads the
            // blanked name.
            editor.commit();
            freshViews();
        }
    };

    @Override
    public void onWebServiceCallback(String resultJson, int requestCode) {
        switch (requestCode) {
            case REQUEST_LOGIN:
                if (XmlRequestUtil.isSuccess(resultJson)) {// 登陆成功
                    // userID is read from the reply before saveUserInfo so the new ID is what gets
                    // persisted.
                    userID = XmlRequestUtil.getFieldValue(resultJson, "userId");
                    String give = XmlRequestUtil.getFieldValue(resultJson, "give");
                    // The "give" field, when present and non-empty, is shown as a toast; a missing
                    // or empty value shows nothing.
                    if (!TextUtils.isEmpty(give)) {
                        // 显示赠送信息
                        showToast(give);
                    }
                    // Order matters here. freshViews calls isLogedIn, which reloads name from
                    // preferences, so saving first lets the new name turn on the logged-in layout;
                    // otherwise the old, possibly empty, name would keep the login form.
                    saveUserInfo();
                    freshViews();
                    submitToGetUserInfo();
                    // Signed and sent with the userID field just set from the login reply.
                    submitToGetFirstOrderInfo();
                } else {
                    String errMsg = XmlRequestUtil.getFieldValue(resultJson, "errorMsg");
                    // On failure the server's errorMsg is shown under the login-failure title; the
                    // entered name stays in the fields, but nothing is saved.
                    Common.showSimpleAlert(getActivity(), errMsg, getString(R.string.account_login_fail));
                }
                break;
            case REQUEST_USER_INFO:
                XmlParser xmlParser = new AccountInfoXmlParser();
                xmlParser.parse(resultJson);
                XmlResult xmlResult = xmlParser.getResult();
                if (xmlResult.isSuccess) {
                    // On success the first parsed item is taken as the AccountInfo. An empty data
                    // list would make get(0) throw IndexOutOfBoundsException. A failed reply
                    // leaves the progress bars showing.
                    AccountInfo accountInfo = (AccountInfo) xmlParser.getData().get(0);
                    mChangyoubiView.setText(String.valueOf(accountInfo.coin));
                    mChangyoubiView.setVisibility(View.VISIBLE);
                    mChangyoubiProgressView.setVisibility(View.GONE);

                    mBalanceView.setVisibility(View.VISIBLE);
                    // The value is shown after the fullwidth yen sign, U+FFE5, for example "￥"
                    // followed by "12.5" when userMoney is 12.5.
                    mBalanceView.setText("\uffe5" + accountInfo.userMoney);
                    mBalanceProgressView.setVisibility(View.GONE);
                }
                break;
            case QUERY_FIRST_ORDER_INFO:
                // 解析返回的XML
                XmlParser userInfoParser = new FirstOrderInfoXmlParser();
                userInfoParser.parse(resultJson);

                // 处理结果
                XmlResult userInfoResult = userInfoParser.getResult();
                if (userInfoResult.isSuccess) {
                    IsFirstOrderInfo info = (IsFirstOrderInfo) userInfoParser.getData().get(0);
                    // Only the isFirstOrder flag is kept; saveFirstOrderInfo reduces it to 1 or 0.
                    saveFirstOrderInfo(info.isFirstOrder);
                }
                break;
            case REQUEST_PROMOTION_PACKAGELIST:
                // 解析返回的内容列表XML
                XmlParser eventListXmlParser = new PromotionPackageListXmlParser();
                eventListXmlParser.parse(resultJson);

                // 处理结果
                XmlResult adcontentListResult = eventListXmlParser.getResult();
                if (adcontentListResult.isSuccess) {
                    // 得到内容列表
                    ArrayList<Object> eventlist = eventListXmlParser.getData();
                    // Only the first package is opened; a successful but empty list does nothing,
                    // and no toast is shown.
                    if (eventlist.size() > 0) {
                        Intent intent = new Intent(getActivity(), PromotionPackageMainActivity.class);
                        // The parsed item is cast to Serializable to fit putExtra; an item of any
                        // other type throws ClassCastException here.
                        intent.putExtra("DATA", (Serializable) eventlist.get(0));
                        startActivity(intent);
                    }
                } else {
                    showToast(getString(R.string.event_get_detail_error));
                }
                break;
            case REQUEST_GET_ASSETS_INFO:
                // 解析返回的内容列表XML
                XmlParser assetsListXmlParser = new GetAssetsXmlParser();
                assetsListXmlParser.parse(resultJson);

                // 处理结果
                XmlResult assetsListResult = assetsListXmlParser.getResult();
                if (assetsListResult.isSuccess == true) {
                    // 得到优惠券信息
                    ArrayList<Object> assetsList = assetsListXmlParser.getData();
                    if (assetsList.size() > 0) {
                        UserAssetsInfo xassetsInfo = (UserAssetsInfo) assetsList.get(0);
                        UserAssetsInfo.BaseInfo assetsBaseInfo = xassetsInfo.mBaseInfo;

                        // 根据协议判断使用何种数据类型显示
                        switch (assetsBaseInfo.infoType) {
                            case 4:// 红包
                                Intent intent = new Intent(getActivity(), BonusMainActivity.class);
                                // The whole UserAssetsInfo is passed under "DATA", the same key
                                // the promotion branch uses.
                                intent.putExtra("DATA", xassetsInfo);
                                startActivity(intent);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    showToast(getString(R.string.event_get_detail_error));
                }
                break;
        }
    }

    /**
     * Persists the current name, userID and password fields under the "account" file, which
     * isLogedIn reads. It then clears the password editor so the typed password does not stay on
     * screen.
     */
    private void saveUserInfo() {
        FragmentActivity activity = getActivity();
        getActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.putString("userID", userID);
        editor.putString("password", password);
        editor.commit();
        passwordEditor.setText("");
    }

    /**
     * Writes to its own "prefFirstOrder" file. Only a value of exactly 1 is stored as 1; any other
     * value, for example 2 or -1, is stored as 0.
     */
    private void saveFirstOrderInfo(int firstOrder) {

        FragmentActivity activity = getActivity();
        getActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("prefFirstOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (firstOrder == 1) {
            editor.putInt("isFirstOrder", 1);
        } else {
            editor.putInt("isFirstOrder", 0);
        }
        editor.commit();
    }

    /**
     * Chooses between the two layouts from stored login state and sets the action bar label to
     * match the click target in initViews.
     */
    private void freshViews() {

        if (isLogedIn()) {
            verifiedAccountView.setVisibility(View.VISIBLE);
            unverifiedAccountView.setVisibility(View.GONE);
            actionBarButton.setText(R.string.account_change_password);
            mAccountNameView.setText(name);
            // Every refresh while logged in asks for user info again; coin and balance change only
            // when that reply arrives.
            submitToGetUserInfo();
        } else {
            verifiedAccountView.setVisibility(View.GONE);
            unverifiedAccountView.setVisibility(View.VISIBLE);
            actionBarButton.setText(R.string.account_forget_password);
        }
    }

    /**
     * Besides returning the state, this overwrites the name and userID fields from preferences,
     * and later requests are signed from those fields. Login counts only as a non-empty name;
     * userID and password are not checked.
     */
    private boolean isLogedIn() {
        boolean logedIn = false;
        FragmentActivity activity = getActivity();
        getActivity();
        SharedPreferences sharedPreferences = activity.getSharedPreferences("account", Context.MODE_PRIVATE);
        name = sharedPreferences.getString("name", "");
        userID = sharedPreferences.getString("userID", userID);// 获取userID
        if (!name.equals("")) {
            logedIn = true;
        }
        return logedIn;
    }

    /**
     * The signature input joins the key, message ID, partner code, timestamp and the typed user
     * name in that order, with no separators.
     */
    private String buildLoginHeader() {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");
        // Seconds, by integer division: a clock reading of 5999 ms gives "5".
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timestamp);
        // 签名: 密钥 + 消息ID + 合作方代码 + 时间戳 + 参数
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + nameEditor.getText().toString());
        String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return headerXml;
    }

    /**
     * Uses the name and password fields, so login must fill them before calling this. Type 1 is
     * also used by the user-info body.
     */
    private String buildLoginBody() {
        Account account = new Account();
        account.setName(name);
        account.setPassword(password);
        account.setType(1);
        String bodyXml = XmlRequestUtil.buildAccountBody(account);
        return bodyXml;
    }

    /**
     * Reads both editors, then builds the header and body and sends the request. The reply arrives
     * as REQUEST_LOGIN in onWebServiceCallback.
     */
    public void login() {
        name = nameEditor.getText().toString();
        password = passwordEditor.getText().toString();
        String header, body;
        header = buildLoginHeader();
        body = buildLoginBody();

        String param = XmlRequestUtil.buildRequestXml(header, body);
        // Sent with the flag set to false, as are the other requests except the promotion-package
        // list.
        startWebServiceRequest("http://service.example/api/", "userLogin", "http://service.example/api/server.php?wsdl", param, false, REQUEST_LOGIN);
    }

    private String buildUserInfoHeader() {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timestamp);
        // Signed over the stored name, which must match the name placed in the body.
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + name);
        String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return headerXml;
    }

    private String buildUserInfoBody() {
        Account account = new Account();
        account.setName(name);
        // A userID that is empty or not numeric makes Integer.valueOf throw NumberFormatException.
        // The exception is swallowed, so the request goes out without a user ID: "42" sets 42,
        // while "" after logout sets nothing.
        try {
            account.setUserID(Integer.valueOf(userID));// 设置userID
        } catch (Exception e) {
        }
        account.setType(1);
        String bodyXml = XmlRequestUtil.buildAccountBody(account);
        return bodyXml;
    }

    /**
     * Called after a login succeeds and again from freshViews while logged in; the reply fills the
     * coin and balance views.
     */
    public void submitToGetUserInfo() {
        String header, body;
        header = buildUserInfoHeader();
        body = buildUserInfoBody();

        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://service.example/api/", "getUserInfo", "http://service.example/api/server.php?wsdl", param, false, REQUEST_USER_INFO);
    }

    private String buildFirstOrderInfoHeader() {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        xmlHeader.setTimeStamp(timestamp);
        // Unlike the user-info header, this one signs the userID text rather than the name, so an
        // empty userID adds nothing to the signed string.
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + userID);
        String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return headerXml;
    }

    private String buildFirstOrderInfoBody() {
        FirstOrderInfo rOrderInfo = new FirstOrderInfo();
        rOrderInfo.setName(name);
        try {
            // Same parsing rule as the user-info body: a non-numeric userID leaves the ID unset
            // instead of failing the request.
            rOrderInfo.setUserID(Integer.valueOf(userID));// 设置userID
        } catch (Exception e) {
        }
        // Adds device details: OS type 0, the phone ID from Constants.HWID and the platform
        // release string from Build.VERSION.RELEASE.
        rOrderInfo.setOSType(0);
        rOrderInfo.setPhoneID(Constants.HWID);
        rOrderInfo.setOSVersion(Build.VERSION.RELEASE);
        String bodyXml = XmlRequestUtil.buildFirstOrderInfoBody(rOrderInfo);
        return bodyXml;
    }

    /**
     * Sent after a successful login; the reply is stored by saveFirstOrderInfo under
     * QUERY_FIRST_ORDER_INFO.
     */
    public void submitToGetFirstOrderInfo() {
        String header, body;
        header = buildFirstOrderInfoHeader();
        body = buildFirstOrderInfoBody();

        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://service.example/api/", "userIsFreshman", "http://service.example/api/server.php?wsdl", param, false, QUERY_FIRST_ORDER_INFO);
    }

    private String buildPromotionPackageListHeader(int pageNo) {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");
        // This timestamp stays in milliseconds, unlike the seconds used by the login, user-info
        // and first-order headers.
        String timestamp = String.valueOf(System.currentTimeMillis());
        xmlHeader.setTimeStamp(timestamp);
        // The page number becomes decimal text through string concatenation; page 2 appends "2" to
        // the signed string.
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + pageNo);
        String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return headerXml;
    }

    private String buildPromotionPackageListBody(int pageNo) {
        PromotionPackageListRequest promotionPackageListRequest = new PromotionPackageListRequest();
        // Only the page number goes into the body; the header signature and the body must carry
        // the same pageNo.
        promotionPackageListRequest.setPageNo(pageNo);

        String bodyXml = XmlRequestUtil.buildPromotionPackageList(promotionPackageListRequest);
        return bodyXml;
    }

    /**
     * Sends the list request with the flag set to true; a successful reply opens the first package
     * found.
     */
    private void buildPromotionPackageList(int pageNo) {
        String header, body;
        header = buildPromotionPackageListHeader(pageNo);
        body = buildPromotionPackageListBody(pageNo);

        String param = XmlRequestUtil.buildRequestXml(header, body);
        startWebServiceRequest("http://service.example/api/", "promotionPackageList", "http://service.example/api/server.php?wsdl", param, true,
                REQUEST_PROMOTION_PACKAGELIST);
    }

    private String buildGetAssetsInfoHeader() {
        XmlHeader xmlHeader = new XmlHeader();
        xmlHeader.setPartnerCode("9000");
        xmlHeader.setProxyId("android_sign");
        xmlHeader.setMessageId("updateproduct20120525165049665");

        // Milliseconds again, like the promotion header; the signature covers the stored name.
        String timestamp = String.valueOf(System.currentTimeMillis());
        xmlHeader.setTimeStamp(timestamp);
        String sign = XmlRequestUtil.createSign("YOUR_SIGN_KEY" + "updateproduct20120525165049665" + "9000" + timestamp + name);
        String headerXml = XmlRequestUtil.buildXmlHeader(xmlHeader, sign);
        return headerXml;
    }

    private String buildGetAssetsInfoBody(int infoType, String bonusID) {
        AssetsInfo assetsInfo = new AssetsInfo();
        assetsInfo.setUserName(name);
        assetsInfo.setUserId(userID);
        // Always asks for page 1. The bonus ID is set only when infoType is 5; for any other type
        // it is left out even though a value was passed.
        assetsInfo.setPageNo(1);
        assetsInfo.setInfoType(infoType);
        if (infoType == 5) {
            assetsInfo.setBonusId(bonusID);
        }
        String bodyXml = XmlRequestUtil.buildAssetsBody(assetsInfo);
        return bodyXml;
    }

    /**
     * The int bonusID is turned into text, for example 37 becomes "37", before the body is built.
     * Only replies of infoType 4 open the bonus screen in onWebServiceCallback.
     */
    public void buildGetAssetsInfo(int infoType, int bonusID) {
        Log.d(TAG, "[testGetAssetsInfo]");

        String header, body;
        header = buildGetAssetsInfoHeader();
        body = buildGetAssetsInfoBody(infoType, String.valueOf(bonusID));

        String param = XmlRequestUtil.buildRequestXml(header, body);
        // The reply is handled under REQUEST_GET_ASSETS_INFO; a failed result shows the same
        // detail-error toast as the promotion list.
        startWebServiceRequest("http://service.example/api/", "getAssetsInfo", "http://service.example/api/server.php?wsdl", param, false, REQUEST_GET_ASSETS_INFO);
    }

}
