/*
 * Shows the hourly flow chart for one item, whose id and title come from the launching Intent.
 * When the network is available, a worker thread fetches the readings, parses them into dotList
 * and then posts message 2. The handler runs on the main thread, gives the list to FlowChart and
 * shows the resulting Intent as a tab. The share button sends a cached PNG with a text that
 * includes the item title.
 */
package cn.solderix.android.bjly.activity.flow;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.base.BaseTabActivity;
import cn.solderix.android.bjly.common.Constants;
import cn.solderix.android.bjly.common.MyApplication;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.CheckNetWorkUtil;
import cn.solderix.android.bjly.net.utils.RequestParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 时间/人流量图
 */
public class FlowChartActivity extends BaseTabActivity
{
	private static final String TAG = "FlowChartActivity";
	
	private LinearLayout btnBack;
	private ImageView btnShare;
	private LinearLayout rightLayout;

	private TabHost tabHost;
	private FlowChart chart = new FlowChart();
	
	/**
	 * Written only by the worker thread; the handler reads it after message 2, which the thread
	 * sends once it has finished adding dots.
	 */
	private List<Dot> dotList = new ArrayList<Dot>();
	
	/**
	 * Stays -1 when the Intent has no "ID" extra, and is sent as the sid request parameter.
	 */
	private int remoteID = -1;	//item ID
	private String strTitle = "";
	
	/**
	 * One reading: its hour, its level from 1 to 5, which picks the chart series, and its flow.
	 * FlowChart does not read time.
	 */
	public class Dot
	{
		int time;
		int level;
		double flow;
	}

	// Init result.
	private Handler handler = new Handler()
	{
		// Created on the main thread, so messages run there. Only what == 2 is handled; the 0 sent
		// after a parse error matches no case and is ignored.
		@Override
		public void handleMessage(Message msg) 
		{
			switch (msg.what)
			{
				case 2:	//Chart generate OK.
				{	
					// Builds the chart from whatever dots were parsed, possibly none, then adds a
					// tab with the chart Intent as its content and shows it.
					chart.setData(dotList);
					Intent intent = chart.execute(FlowChartActivity.this);
					tabHost.addTab(tabHost.newTabSpec("chart").setIndicator("").setContent(intent));
					tabHost.setCurrentTabByTag("chart");
					break;
				}
			}
		}

	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.flow_chart_hostmain);

		TextView title = (TextView) findViewById(R.id.action_bar_title);
		
		//ItemID
		Intent intent = getIntent();
		remoteID = intent.getIntExtra("ID", -1);
		strTitle = intent.getStringExtra("title");
		title.setText(getResources().getString(R.string.flow_main_title));

		tabHost = getTabHost(); 

		btnBack = (LinearLayout) findViewById(R.id.action_bar_left);
		btnShare = (ImageView) findViewById(R.id.action_bar_right_image);

		btnShare.setImageResource(R.drawable.flow_share);

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FlowChartActivity.this.finish();
			}
		});

		rightLayout = (LinearLayout) findViewById(R.id.action_bar_right);
		rightLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MyApplication app = (MyApplication) getApplication();
				// The SD card cache path is used when available and the internal cache otherwise;
				// the file name is appended as is, so the path must already end with a separator.
				String fullPath = app.getCacheDirPath(MyApplication.CACHE_SDCARD);
				String strInternalCachePath = app.getCacheDirPath(MyApplication.CACHE_INTERNAL);
				if (fullPath == null) {
					fullPath = strInternalCachePath;
				}
				fullPath += "home_view.png";
				// 通过Intent发送
				File picPath = new File(fullPath);
				Uri u = Uri.fromFile(picPath);
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("image/png"); // 设置分享内容的类型
				it.putExtra(Intent.EXTRA_STREAM, u);

				String appName = getResources().getText(R.string.app_name).toString(); // 应用名称
				it.putExtra(Intent.EXTRA_SUBJECT, appName); // 邮件标题
				// 正文
				SharedPreferences myPrefs = getSharedPreferences(getPackageName(), 0);
				String url = myPrefs.getString("key_apk_download_url", "");
				// The share text is filled from the string resource with the app name, the item
				// title and the download address constant.
				String cntStr = getResources().getString(R.string.share_in_chart, appName, strTitle, Constants.URL_SHARE_TO_DOWNLOAD);
				it.putExtra(Intent.EXTRA_TEXT, cntStr);

				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(it, "分享"));
			}
		});
		
		// Check network first.
		if(CheckNetWorkUtil.checkNetWork(FlowChartActivity.this))
		{
			new Thread() 
			{
				// Reused for each entry of the response instead of being declared inside the loop.
				int time;
				double flow;
				int level;

				@Override
				public void run()
				{
					List<RequestParameter> parameter = new ArrayList<RequestParameter>();
					parameter.clear();
					parameter.add(new RequestParameter("requset", "resource"));
					parameter.add(new RequestParameter("act", "resource_jqlist"));
					parameter.add(new RequestParameter("sTime", "8,18"));
					parameter.add(new RequestParameter("sType", "1"));
					parameter.add(new RequestParameter("sid", remoteID + ""));
					String resultJson = HttpManager.doGet("http://s.tourism-portal.example/app/resource.php", parameter, FlowChartActivity.this);
					// Strips a leading byte order mark (U+FEFF), which JSONObject cannot parse. A
					// null result becomes an empty string, which fails to parse.
					resultJson = (resultJson == null) ? "" : resultJson.startsWith("\ufeff") ? resultJson.substring(1) : resultJson;
					JSONObject jSonObject;
					try
					{
						// Expects result.flow[0].fs as an array of objects with sFlow, sTime and
						// sLevel. A missing key throws JSONException and keeps only the dots added
						// before it.
						jSonObject = new JSONObject(resultJson);
						jSonObject = jSonObject.getJSONObject("result");
						JSONArray jArray = jSonObject.getJSONArray("flow");
						JSONObject tObject = jArray.getJSONObject(0);
						
						JSONArray flowss = tObject.getJSONArray("fs");
						if(flowss != null)
						{
							int len = flowss.length();
							for(int i = 0; i < len; ++i)
							{
								jSonObject = (JSONObject) flowss.getJSONObject(i);
								flow = jSonObject.getDouble("sFlow");
								time = jSonObject.getInt("sTime");
								level = jSonObject.getInt("sLevel");
								Dot Dot = new Dot();
								Dot.flow = flow;
								Dot.level = level;
								Dot.time = time;
								dotList.add(Dot); 
							}
						}
					} 
					catch (JSONException e)
					{
						Message m = new Message();
						m.what = 0;
						handler.sendMessage(m);
						System.out.println("Json parse error");
						e.printStackTrace();
					} 
					finally
					{
						// Sent whether or not parsing succeeded, so the chart tab always appears
						// once the request returns.
						Message m = new Message();
						m.what = 2;
						handler.sendMessage(m);
					}
				}//~ run
			}.start();//~ Thread
			
			// This runs on the main thread during onCreate, and the handler's message cannot run
			// until onCreate returns, so the title is set before execute.
			chart.setTitle(strTitle); // 设置图表标题
		} 
	}//~ onCreate
}
