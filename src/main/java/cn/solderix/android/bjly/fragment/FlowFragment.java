/*
 * Shows a list of rows read from a local database through a cursor adapter. Each row shows a
 * title, info text, a comfort level with a matching colour and face, a date, a visitor count and
 * traffic text, and tapping a row with a non-zero level opens a chart screen for that row's remote
 * ID. A side letter strip jumps the list to the first row whose "alpha" value starts at or after
 * the touched letter, and shows that letter briefly in an overlay. On each resume a
 * ScenicSpotQuery thread is started with the UI handler. When that handler gets message 0x100,
 * MyCursorLoader re-runs the select on a worker thread and hands the new cursor back to the main
 * thread, which swaps it into the adapter and hides the empty prompt once rows exist.
 */
package cn.solderix.android.bjly.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.flow.DBAdapter;
import cn.solderix.android.bjly.activity.flow.FlowChart;
import cn.solderix.android.bjly.activity.flow.FlowChartActivity;
import cn.solderix.android.bjly.activity.flow.LetterView;
import cn.solderix.android.bjly.activity.flow.ScenicSpotQuery;
import cn.solderix.android.bjly.activity.main.HomeActivity;
import cn.solderix.android.bjly.common.Constants;

public class FlowFragment extends BaseFragment implements LetterView.OnTouchingLetterChangedListener{
	
	/**************************************************
	 *  database define
	 **************************************************/
	static String DATABASE_PATH = "/data/data/" + "cn.solderix.android.bjly" + "/databases/";
	static String DATABASE_FILENAME = "tempflowdb";
	static final String DATABASE_TABLE = "Flow";
	static String uri = "content://" + DATABASE_FILENAME + "/" + DATABASE_TABLE;
	
	/*************************************************
	 * UI defines
	 *************************************************/
	private View rootView;
	private LinearLayout mActionBarLeftLayout;
	private View emptyView;
	private TextView actionBarTitleView;
	private ListView myListView;
	private LetterView myView;
	private TextView overlay;
	private ProgressBar mProgressbar;
	public Button btnSetting;
	/**
	 * Static, so it is replaced each time a view is created, and each query thread gets whichever
	 * handler is current when onResume runs.
	 */
	private static Handler uiHandler = null;
	
	/*************************************************
	 * variable defines
	 *************************************************/
	SimpleCursorAdapter adapter;
	/**
	 * Backs the list; its cursor is swapped by MyCursorLoader and set to null in onDestroyView.
	 */
	MyAdapter myapdater;
	/**
	 * Stays null if the constructor throws, and then 0x100 messages no longer reload the list.
	 */
	private MyCursorLoader mCursorLoader;
	private HomeActivity mActivity;
	
	/**
	 * A new query thread is made on every resume that passes shouldUpdateLocalDB.
	 */
	private ScenicSpotQuery thread = null;
    /**
     * Hides the letter overlay; it is posted with a one-second delay through handler.
     */
    private OverlayThread overlayThread = new OverlayThread();
    DBAdapter db;
    private ContentObserver observer;
    private FlowChart chart = new FlowChart();
    
    private String tag = "FlowFragment";
    
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// mActivity is set in onAttach, which runs before this method, so the menu click below can
		// use it.
		rootView = inflater.inflate(R.layout.flow_listview, null);
		rootView.findViewById(R.id.action_bar_right_image).setVisibility(View.INVISIBLE);
		mActionBarLeftLayout = (LinearLayout) rootView.findViewById(R.id.action_bar_left);
		mActionBarLeftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.showMenu();
			}
		});
		actionBarTitleView = (TextView)rootView.findViewById(R.id.action_bar_title);
		actionBarTitleView.setText(getResources().getString(R.string.flow_main_title));
		rootView.findViewById(R.id.action_bar_button).setVisibility(View.GONE);
		
		
		// listview defines
		myListView = (ListView)rootView.findViewById(R.id.myListView);
		db = DBAdapter.getInstance(getActivity());
		// The first cursor is read on the main thread, so the list has rows before any background
		// reload.
		Cursor cursor = db.select();
		myapdater = new MyAdapter(getActivity(), cursor);
		myListView.setAdapter(myapdater);		
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the ViewHolder that newView attached to each row.
				ViewHolder tag = (ViewHolder)view.getTag();
				// The level text is the integer written by bindView, so rows with level 0 do
				// nothing on tap.
				if (!tag.level.getText().toString().equals("0")) {
					String title = (String)tag.title.getText();
					int ID = (int)tag.remoteID;
					Intent i = new Intent(getActivity(),FlowChartActivity.class);
					i.putExtra("title", title);
					i.putExtra("ID", ID);
					startActivity(i);
				}

			}
		});
		myListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(tag, "setOnItemSelectedListener:");
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		
		// letterView defines
		myView = (LetterView)rootView.findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);
		overlay = (TextView)rootView.findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);	
		
        // Handles messages from the query thread: 0x100 starts a reload, and 0x002 is only logged.
        uiHandler = new Handler(){
    		@Override
	    	public void handleMessage(Message msg){
	    		switch (msg.what) {
	    		case 0x100:	    	
	    			Log.d(tag, "Update listview >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> threadid="+Thread.currentThread().getId());
	    			if (mCursorLoader != null)
	    				new Thread(mCursorLoader).start(); 
	    			// This count is taken before the reload finishes; the loader's handler checks
	    			// again after the swap.
	    			if (((MyAdapter)myapdater).getCount() > 0 )
	    				emptyView.setVisibility(View.GONE);
	                break;
	    		case 0x002:
	    			Log.d(tag, "get message 0x2");
	              break;
	    		default:
		             break;
	    		
	    		}
	    	}	    	
	    };	
		
		// Assigned before any message is handled, because the handler runs on the main thread only
		// after this method returns.
		emptyView = rootView.findViewById(R.id.empty_prompt);
		if (((MyAdapter)myapdater).getCount() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}		
		
		
		try {
			// The constructor throws unless it is called on the main thread; the error is printed
			// and mCursorLoader stays null.
			mCursorLoader = new MyCursorLoader(getActivity(), db);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    	// onChange is empty, so changes signalled on uri leave the list as it is; refreshes come
    	// only through message 0x100.
    	observer = new DataObserver(new Handler());
    	getActivity().getContentResolver().
    	registerContentObserver(Uri.parse(uri), true, observer);		

		return rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity is not a HomeActivity.
		mActivity = (HomeActivity) activity;
	}
	
    
    @Override
    public void onResume(){
    	super.onResume();
    	// shouldUpdateLocalDB returns true, so every resume starts a new query thread.
    	if (shouldUpdateLocalDB()) {
	    	thread = new ScenicSpotQuery(uiHandler, db, getActivity());
	    	thread.start();
    	}
    }	
    

 
    private boolean shouldUpdateLocalDB() {
    	return true;
    }
    
    
    @Override
    public void onDestroyView(){
    	super.onDestroyView();
    	// Pairs with the registration in onCreateView, so the observer is not left registered
    	// after the view is gone.
    	getActivity().getContentResolver().unregisterContentObserver(observer);
    	// CursorAdapter.changeCursor closes the old cursor, so the last loaded cursor is released
    	// here.
    	myapdater.changeCursor(null);
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * The run method goes on a worker thread, and the handler made in the constructor brings the
     * cursor back to the main thread.
     */
    private final class MyCursorLoader implements Runnable {
    	private final DBAdapter db;
    	private final Handler handler;    	

    	public MyCursorLoader(Context context, DBAdapter db) throws Exception {
			// A plain Handler binds to the looper of the thread that creates it, so this must be
			// the main thread for handleMessage to touch views.
			if (Thread.currentThread() != context.getApplicationContext().getMainLooper().getThread()) {
				throw new Exception("YOU should define this in UI thread!");
			}
			this.db = db;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// changeCursor also closes the cursor this one replaces.
					Cursor cursor = (Cursor) msg.obj;
					((MyAdapter)myapdater).changeCursor(cursor);
					if (((MyAdapter)myapdater).getCount() > 0 )
						emptyView.setVisibility(View.GONE);
				}

			};
    		
    	}
    	
		@Override
		public void run() {
			// The query runs on the calling worker thread.
			Cursor cursor = db.select();
			Message msg = handler.obtainMessage();
			msg.obj = cursor;
			// Delivers the cursor to the handler's main-thread looper.
			msg.sendToTarget();			
		}  	
    	
    }
    
	private final class DataObserver extends ContentObserver{
		
		public DataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}
	
	
	@Override
	public void onTouchingLetterChanged(String s) {

		 // Scans from the first row. With alpha values starting "A", "B", "D" and the letter "C",
		 // the scan moves past A and B and stops at D, at position 2; "#" stays at position 0.
		 Cursor myCursor = ((MyAdapter)myapdater).getCursor();
		 // An empty cursor returns early, so the list does not move and no overlay is shown.
		 if (!myCursor.moveToFirst())
			 return;
		 int alphaColumnIndex = myCursor.getColumnIndex("alpha");
		 String currentAlpha = myCursor.getString(alphaColumnIndex);
		 int currentPos = myCursor.getPosition();
		 
		 Log.d(tag, "currentAlpha:"+currentAlpha);

		 Log.d(tag, "currentAlpha:"+currentAlpha +", currentPos: "+currentPos);
		 if (!s.equals("#")) {
			 // The first character of alpha is compared with the letter by String.compareTo, so
			 // rows must be in ascending alpha order for the jump to land on the first match.
			 // Alpha must not be empty, because substring(0, 1) would throw.
			 while ( currentAlpha.substring(0, 1).compareTo(s) < 0  ) {
				 // At the last row the scan stops, so a letter past every row selects the last
				 // row.
				 if (currentPos < (myCursor.getCount() - 1)) {				 
					 myCursor.moveToNext();
					 currentPos = myCursor.getPosition();
					 currentAlpha = myCursor.getString(alphaColumnIndex);
				 }
				 else break;
			 }
		 }
    				 

		myListView.setSelection(currentPos);
		myListView.invalidate();
		
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the one-second timer, so quick touches keep the
		// overlay shown until one second after the last touch.
		handler.removeCallbacks(overlayThread);
        //延迟一秒后执行，让overlay为不可见
		handler.postDelayed(overlayThread, 1000);		
	}	
	
	
	private class OverlayThread implements Runnable {
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Made on the main thread; it only posts the overlay hide.
	 */
	private Handler handler = new Handler() {
		
	};
	
	private final class MyAdapter extends CursorAdapter { 
		
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// set contents
			ViewHolder holder = (ViewHolder) view.getTag();
			 
		     // Column indices are looked up again on every bind.
		     int titleColumnIndex = cursor.getColumnIndex("title");
		     int linfoColumnIndex = cursor.getColumnIndex("linfo");		     
		     int levelColumnIndex = cursor.getColumnIndex("level");
		     int dateColumnIndex = cursor.getColumnIndex("date");
		     int flowColumnIndex = cursor.getColumnIndex("flow");
		     int jtColumnIndex = cursor.getColumnIndex("jt");
		     int iconColumnIndex = cursor.getColumnIndex("icon");
		     int iconURLColumnIndex = cursor.getColumnIndex("iconURL");
		     int remoteIDIndex = cursor.getColumnIndex("remoteID");
		     
		    holder.title.setText(cursor.getString(titleColumnIndex));
		    holder.info.setText(cursor.getString(linfoColumnIndex));
		    // The level is written as text; onItemClick compares this text with "0".
		    holder.level.setText(cursor.getInt(levelColumnIndex) + "");
		    holder.date.setText(cursor.getString(dateColumnIndex));
		    // The unit suffix becomes part of the shown text, and the share action copies it as it
		    // is.
		    holder.flow.setText(cursor.getString(flowColumnIndex) + "万  ");
		    holder.jt.setText(cursor.getString(jtColumnIndex));
		    // Kept in the holder so the item click can pass it on as "ID".
		    holder.remoteID = cursor.getInt(remoteIDIndex);
		     
	        // Levels 1–5 choose a colour and a face: 1 uses face2, 2–3 use face1, and 4–5 use
	        // face0. Any other level (0 marks an area) gets the plain colour and no face, so a
	        // recycled view keeps nothing of the row it showed last.
	        switch (cursor.getInt(levelColumnIndex)) {
	 	    case 1:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_1));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_1));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_1));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_1));
	 	    	holder.comfort_face.setBackgroundResource(R.drawable.flow_face2);
	 	    	break;
	 	    case 2:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_2));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_2));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_2));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_2));
	 	    	holder.comfort_face.setBackgroundResource(R.drawable.flow_face1);
	 	    	break;
	 	    case 3:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_3));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_3));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_3));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_3));
	 	    	holder.comfort_face.setBackgroundResource(R.drawable.flow_face1);
	 	    	break;
	 	    case 4:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_4));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_4));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_4));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_4));
	 	    	holder.comfort_face.setBackgroundResource(R.drawable.flow_face0);
	 	    	break;
	 	    case 5:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_5));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_5));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_5));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_5));
	 	    	holder.comfort_face.setBackgroundResource(R.drawable.flow_face0);
	 	    	break;	 	    
	 	    default:
	 	    	holder.level.setTextColor(context.getResources().getColor(R.color.flow_level_0));
	 	    	holder.flow.setTextColor(context.getResources().getColor(R.color.flow_level_0));
	 	    	holder.jt.setTextColor(context.getResources().getColor(R.color.flow_level_0));
	 	    	holder.indicator_column.setBackgroundColor(context.getResources().getColor(R.color.flow_level_0));
	 	    	holder.comfort_face.setBackgroundResource(0);
	 	    	break;
	     }
		}
		
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated with no parent; the ViewHolder built below caches its child views.
			View view = mInflater.inflate(R.layout.flow_item_layout, null);
			ViewHolder tag = new ViewHolder();
			
			tag.indicator_column = (View)view.findViewById(R.id.indicator_column);
			tag.title = (TextView)view.findViewById(R.id.Title);
			tag.level = (TextView)view.findViewById(R.id.comfort_index);
			tag.comfort_face = (ImageView)view.findViewById(R.id.comfort_face);
			tag.info = (TextView)view.findViewById(R.id.LInfo);
			tag.date = (TextView)view.findViewById(R.id.date);
			tag.flow = (TextView)view.findViewById(R.id.visitor_flow);
			tag.jt = (TextView)view.findViewById(R.id.traffic_info);
			tag.share = (ImageView)view.findViewById(R.id.share);
			// Reads the texts shown in the row at the time of the tap, so a recycled row shares
			// its current data.
			tag.share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.content.Intent.ACTION_SEND); 
					intent.setType("text/plain");
					// The share icon's direct parent must contain all of the ids looked up below.
					View item = (View)(v.getParent());
					ViewHolder tag = new ViewHolder();
					tag.indicator_column = (View)item.findViewById(R.id.indicator_column);
					tag.title = (TextView)item.findViewById(R.id.Title);
					tag.level = (TextView)item.findViewById(R.id.comfort_index);
					tag.info = (TextView)item.findViewById(R.id.LInfo);
					tag.date = (TextView)item.findViewById(R.id.date);
					tag.flow = (TextView)item.findViewById(R.id.visitor_flow);
					tag.jt = (TextView)item.findViewById(R.id.traffic_info);					
					String title = tag.title.getText().toString();
					String level = tag.level.getText().toString();
					String info = tag.info.getText().toString();
					String flow = tag.flow.getText().toString();
					String jt = tag.jt.getText().toString();
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					// Fills the share template with title, level, info, flow, traffic text and the
					// download link constant.
					String cntStr =  getResources().getString(R.string.share_in_list, title, level, info, flow, jt, Constants.URL_SHARE_TO_DOWNLOAD);
					intent.putExtra(Intent.EXTRA_TEXT, cntStr);
					// NEW_TASK is set on the send intent, which the chooser then wraps.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(Intent.createChooser(intent, "分享")); 
				}
				
			});
			// The tag lets bindView and the item click reach the cached views.
			view.setTag(tag);
			return view;
		}

	
	}
	
	/**
	 * Caches a row's child views and the remote ID of the row last bound to it.
	 */
	static class ViewHolder {
		public View indicator_column;
		public TextView title;
		public TextView date;
		public TextView info;
		public TextView jt;
		public TextView flow;
		public ImageView comfort_face;
		public TextView level;
		public ImageView share;
		public int remoteID;
	}	
  

}
