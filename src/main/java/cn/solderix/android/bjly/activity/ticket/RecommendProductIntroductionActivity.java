/*
 * Shows an HTML product description handed in through the launching intent, under an action bar
 * whose right image is hidden and whose left button closes the screen. onCreate must run
 * getIntentData and initView first, because the text build needs both the description and the
 * target TextView. URLImageGetter gets that same TextView so it can supply images for the HTML.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.net.URLImageGetter;

public class RecommendProductIntroductionActivity extends BaseActivity{
 private TextView titleView;
 private TextView introductView;
 
 private final static String TAG = RecommendProductIntroductionActivity.class.getSimpleName();
 private String description;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_introduction_layout);
		getIntentData();
		initView();
		URLImageGetter imageGetter = new URLImageGetter(this, introductView);
		introductView.setText(Html.fromHtml(description, imageGetter, null));
		
	}
 
	private void getIntentData(){
		// Yields null when the extra is absent; the value goes straight to Html.fromHtml in
		// onCreate.
		description = getIntent().getStringExtra("DESCRIPTION");
	}
	
 private void initView() {
  titleView = (TextView) findViewById(R.id.action_bar_title);
  titleView.setText("产品介绍");
  findViewById(R.id.action_bar_right_image).setVisibility(
    View.INVISIBLE);
  findViewById(R.id.action_bar_left).setOnClickListener(
    new View.OnClickListener() {
     public void onClick(View v) {
      finish();
     }
    });
  introductView = (TextView)findViewById(R.id.productIntroductView);
 }
}
