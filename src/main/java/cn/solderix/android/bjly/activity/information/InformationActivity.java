/*
 * Hosts three tabs on one screen, and each tab runs its own child activity inside this group:
 * scenic spots, hotels, and a weekend outing list. The layout must be set before the tab host can
 * be found. Then the tabs are built, and the first one is shown.
 */
package cn.solderix.android.bjly.activity.information;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.hotel.HotelMainActivity;
import cn.solderix.android.bjly.activity.ramble.RambleActivity;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsMainActivity;

public class InformationActivity extends ActivityGroup {
	private static final String TAG = "InformationActivity";
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_layout);

		initView();
	}

	private void initView() {
		tabHost = (TabHost) findViewById(R.id.malltabhost);
		// setup must receive this group's local activity manager before any tab is added, because
		// Intent-based tab content is launched through it.
		tabHost.setup(this.getLocalActivityManager());
		tabHost.addTab(tabHost.newTabSpec("SCENIC")
				.setIndicator(LayoutInflater.from(this).inflate(R.layout.information_tab_indicator_scenic, null))
				.setContent(new Intent(this, ScenicSpotsMainActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("HOTEL")
				.setIndicator(LayoutInflater.from(this).inflate(R.layout.information_tab_indicator_hotel, null))
				.setContent(new Intent(this, HotelMainActivity.class)));

		tabHost.addTab(tabHost.newTabSpec("WEEKEND")
				.setIndicator(LayoutInflater.from(this).inflate(R.layout.information_tab_indicator_weekend, null))
				.setContent(new Intent(this, RambleActivity.class)));
		// Index 0 is the first tab added, so the scenic spots tab is shown on entry.
		tabHost.setCurrentTab(0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public static void main(String[] args) {
	}

}
