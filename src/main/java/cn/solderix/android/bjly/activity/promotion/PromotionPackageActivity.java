/*
 * Shows the details of one promotion package that arrives in the launching intent under "DATA":
 * its title, description, price, sale period, purchase limit and the products it contains.
 * onCreate reads the intent before building the views, because initViews reads mPackageInfo's
 * fields. The package's status field sets the buy button's look when the screen is built and also
 * decides what a tap does. Only status 2 leads on from this screen: to the login screen when no
 * stored account name or user ID exists, and otherwise to the order screen with the package and a
 * ticket count of one.
 */
package cn.solderix.android.bjly.activity.promotion;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.account.StartAccountActivity;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.xml.PromotionPackageInfo;

/**
 * 类说明：礼包促销活动详情
*/
public class PromotionPackageActivity extends BaseActivity{

	public static final String TAG = "PromotionPackageActivity";
	
	private TextView travelBagTitleView;
	/**
	 * Purchase-limit label; it is hidden when the package has no positive limit.
	 */
	private TextView limitedNumberView;			//限购数量
	private TextView buyBUtton;
	private LinearLayout mActionBarLeftLayout;
	private ImageView mActionBarRightImageView;
	private LayoutInflater mInflater;
	private PromotionPackageInfo mPackageInfo;
	
	private static final int REQUEST_GET_COMMENT_LIST = 5;
	/**
	 * Request code passed to startActivityForResult when the user is sent to log in before buying.
	 */
	private static  final int REQUEST_CODE_LOGIN = 100;
	
	/**
	 * Copied from the package info in initViews; the buy button's click handler switches on this
	 * field when the tap happens.
	 */
	int status  = 0;
	//*********************************************Override methods start****************************************************** 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.travel_bag_detail_layout);

		mInflater = LayoutInflater.from(this);
		
		// Must run before initViews, which reads the package fields this call loads.
		getDataFromIntent();
		initViews();
	}
	//*********************************************Override methods end********************************************************
	private void initViews() {
		TextView titleView = (TextView)findViewById(R.id.action_bar_title);
		travelBagTitleView = (TextView)findViewById(R.id.travelBagTitleView);
		
		travelBagTitleView.setText(mPackageInfo.mPacakgeInfo.packageName);
		
		titleView.setText("礼包详情");
		mActionBarLeftLayout = (LinearLayout)findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		
		mActionBarRightImageView = (ImageView)findViewById(R.id.action_bar_right_image);
		mActionBarRightImageView.setVisibility(View.INVISIBLE);
		buyBUtton = (TextView) findViewById(R.id.bugBagNowView);
	
		TextView priceView = (TextView)findViewById(R.id.bagPriceView);
		TextView timeView = (TextView)findViewById(R.id.bagTimeView);
		TextView introductionView = (TextView)findViewById(R.id.bagIntroView);
		introductionView.setText(mPackageInfo.mPacakgeInfo.packageDesc);
		limitedNumberView = (TextView)findViewById(R.id.limitedNumberView);
		LinearLayout productContainer = (LinearLayout)findViewById(R.id.bagProductsList);
		status = mPackageInfo.mPacakgeInfo.status;
		if(mPackageInfo != null){
			
			// Statuses 0, 1, 3 and 4 grey the button, and 2 gives it the purchase background;
			// values outside 0–4 keep the look from the layout.
			switch (status) {
				case 0:
				case 1:
					buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
					buyBUtton.setClickable(false);
					break;
				case 2:
					buyBUtton.setBackgroundResource(R.drawable.buy_ticket_rectangle_background);
					buyBUtton.setClickable(true);
					break;
				case 3:
				case 4:
					buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
					buyBUtton.setClickable(false);
					break;
	
				default:
					break;
				}
				// View.setOnClickListener makes a view clickable again, so taps reach this handler
				// in every status; statuses 1, 3 and 4 answer with a toast, and 0 only keeps the
				// button grey.
				buyBUtton.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						switch (status) {
						case 0:
							buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
							break;
						case 1:
							buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
							showToast("活动未开始");
							break;
						case 2:
							buyBUtton.setBackgroundResource(R.drawable.buy_ticket_rectangle_background);
							buyBUtton.setClickable(true);
							// Mode 0 is Context.MODE_PRIVATE; a missing name or user ID falls back
							// to the empty default.
							SharedPreferences preference =  getSharedPreferences("account", 0);//获取用户登录后的信息
							String name = preference.getString("name", "");//获取登录名称
							String ID =  preference.getString("userID", "");//获取登录ID
							// If either value is empty the user counts as logged out and is sent
							// to the login screen.
							if(name.equals("")||ID.equals("")){//用户登录状态
								Toast.makeText(getApplicationContext(), getResources().getString(R.string.login_please),Toast.LENGTH_SHORT).show();
								Intent i = new Intent(PromotionPackageActivity.this,StartAccountActivity.class);
								// Tells the login screen which screen opened it.
								i.putExtra("FROM", "PromotionPackageActivity");
								startActivityForResult(i,REQUEST_CODE_LOGIN);
								
					 		}else{
					 			// Passes the whole serializable package to the order screen, with
					 			// a fixed ticket count of one.
					 			Intent intent = new Intent(PromotionPackageActivity.this,PackageOrderActivity.class);
								intent.putExtra("PromotionPackageInfo", mPackageInfo);
								intent.putExtra("FROM","PromotionPackageActivity");
								intent.putExtra("ticketCount",1);
								startActivity(intent);
					 		}
							break;
						case 3:
							buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
							showToast("已兑罄");
							break;
						case 4:
							buyBUtton.setBackgroundColor(getResources().getColor(R.color.grey));
							showToast("已结束");
							break;
			
						default:
							break;
						}
					}
				});
				
				
				// The price is prefixed with the currency-unit string resource.
				priceView.setText(getString(R.string.unit_RMB) + String.valueOf(mPackageInfo.mPacakgeInfo.packagePrice));
				
				// The sale period is stored as "start|end"; each bar becomes " 至 ", so "start|end"
				// is shown as "start 至 end".
				String time = mPackageInfo.mPacakgeInfo.onSaleTime.replace("|", " 至 ");
				timeView.setText(time);
				// For example, a limit of 2 shows "每个用户限购2个"; zero or a negative value hides the
				// label.
				if(mPackageInfo.mPacakgeInfo.limitNumber > 0){
					limitedNumberView.setText("每个用户限购"+mPackageInfo.mPacakgeInfo.limitNumber+"个");
				}else {
					limitedNumberView.setVisibility(View.GONE);
				}
				
				introductionView.setText(mPackageInfo.mPacakgeInfo.packageDesc);
		   
				// bFirst keeps dividers between rows only, so three products give product,
				// divider, product, divider, product.
				boolean bFirst = true;
		        for(PromotionPackageInfo.ProductInfo product : mPackageInfo.mProductInfoList){
		        	
		        	if(!bFirst){
		        		View divider = mInflater.inflate(R.layout.travel_bag_detail_product_divider, null);
		        		productContainer.addView(divider);
		        	}else{
		        		bFirst = false;
		        	}
		        	
		        	// Inflated without a parent and then added to the container; one row per
		        	// product.
		        	View view = mInflater.inflate(R.layout.travel_bag_detail_product_layout, null);
		        	TextView productNameView = (TextView)view.findViewById(R.id.productName);
		        	TextView productPriceView = (TextView)view.findViewById(R.id.productPrice);
		        	TextView productCountView = (TextView)view.findViewById(R.id.productCount);
		        	TextView productOnsaleView = (TextView)view.findViewById(R.id.productTime);
		        	
		        	productNameView.setText(product.productName);
		        	productPriceView.setText(getString(R.string.unit_RMB) + product.salesPrice);
		        	// The product count is followed by the unit 张.
		        	productCountView.setText(String.valueOf(product.productNumber) + "张");
		        	productOnsaleView.setText(product.ticketTime);
		        	
		        	productContainer.addView(view);
		        }
			}
}
		
	

	/**
	 * Loads the serializable "DATA" extra; if it is absent, mPackageInfo stays null.
	 */
	private void getDataFromIntent() {
		Intent intent = getIntent();
		if(intent != null){
			mPackageInfo = (PromotionPackageInfo)intent.getSerializableExtra("DATA");
		}
		
	}
}
