/*
 * Shows the product description passed as the "DESCRIPTION" intent extra as HTML, with images
 * fetched through URLImageGetter. onCreate reads the extra and binds the views first, because the
 * getter needs introductView. It then removes a link phrase and one fixed image tag, inserts a
 * line break before each remaining image, and renders the result.
 */
package cn.solderix.android.bjly.activity.ticket;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.net.URLImageGetter;

public class ProductIntroductionActivity extends BaseActivity {
	private static final String TAG = "ProductIntroductionActivity";
	private TextView titleView;
	private TextView introductView;
	private String description;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_introduction_layout);
		
		getIntentData();
		initView();
		
		URLImageGetter imageGetter = new URLImageGetter(this, introductView);
		// The extra must be present, since each helper calls replace on it.
		description = deleteLink(description);
		description = deleteExtraImage(description);
		
		introductView.setText(Html.fromHtml(preHandleImage(description), imageGetter, null));
		
		
	}

	private void getIntentData() {
		description = getIntent().getStringExtra("DESCRIPTION");
	}

	private void initView() {
		titleView = (TextView) findViewById(R.id.action_bar_title);
		titleView.setText("产品介绍");
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		findViewById(R.id.action_bar_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		introductView = (TextView)findViewById(R.id.productIntroductView);
		
	}
	//在每张图片前插入换行
	private String preHandleImage(String desc) {
		// Example: "a<img src=x>" becomes "a<br /> <img src=x>".
		desc = desc.replace("<img", "<br /> <img");
		return desc;
	}
	//删除“景点详情请点击>>>”
	private String deleteLink(String desc) {
		// Matches the HTML-escaped "&gt;" form because it runs on the markup before Html.fromHtml.
		desc = desc.replace("景点详情请点击&gt;&gt;&gt;", "");
		return desc;
	}
	//删除多余的那张图片
	private String deleteExtraImage(String desc) {
		// Removed only on an exact text match, including spacing and attribute order.
		String url = "<img alt=\"\" src=\"http://images.travel.example/20130402/Img214820983.jpg  \" style=\"height:28px; width:24px\" />";
		desc = desc.replace(url, "");
		return desc;
	}
}
