/*
 * Shows an HTML body and a title passed in the intent. Inline images are loaded through a
 * URLImageGetter bound to the body's text view. The action bar's left area closes the screen.
 */
package cn.solderix.android.bjly.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.net.URLImageGetter;

public class HomeScrollImageContent extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_scroll_image_content);
		Intent intent = getIntent();
		String content = intent.getStringExtra("content");
		TextView contentTextView = (TextView)findViewById(R.id.content);
		findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		LinearLayout mActionbarLeftLayout = (LinearLayout)findViewById(R.id.action_bar_left);
		mActionbarLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		String title = intent.getStringExtra("title");
		TextView titleText = (TextView)findViewById(R.id.action_bar_title);
		URLImageGetter imageGetter = new URLImageGetter(this,contentTextView);
		// Html.fromHtml asks the image getter for every img tag after preHandleImage has rewritten
		// the markup. A missing "content" extra makes replace throw.
		contentTextView.setText(Html.fromHtml(preHandleImage(content), imageGetter, null));
		titleText.setText(title);
	}
	
	/**
	 * Inserts a line break before every image tag, so "a<img src=x>" becomes "a<br /> <img src=x>"
	 * and each image starts on its own line.
	 */
	private String preHandleImage(String desc){
		return desc.replace("<img", "<br /> <img");
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
