/*
 * Shows the visitor-flow list from a local SQLite table through a cursor adapter, and lets the
 * user jump to a letter, open a spot's chart or share a row. Each resume starts a ScenicSpotQuery
 * thread that refills the table and then sends message 256 to uiHandler. That message starts a
 * MyCursorLoader thread, which queries on a background thread and hands the new cursor back to the
 * main thread for changeCursor. The destroyed flag, set in onDestroy before the adapter's cursor
 * is cleared, makes late cursor deliveries close themselves instead of reaching a finished
 * adapter.
 */
package cn.solderix.android.bjly.activity.flow;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.common.Constants;

public class FlowMainActivity extends Activity implements LetterView.OnTouchingLetterChangedListener {
	
	static final String DATABASE_TABLE = "Flow";
	static String DATABASE_PATH = "/data/data/cn.solderix.android.bjly/databases/";
	static String DATABASE_FILENAME = "tempflowdb";
	static String uri = "content://" + DATABASE_FILENAME + "/" + DATABASE_TABLE;

	DBAdapter db;
	private MyCursorLoader mCursorLoader;
	/**
	 * Static and replaced on each onCreate; ScenicSpotQuery keeps the instance it was given and
	 * posts messages 256 and 2 to it.
	 */
	private static Handler uiHandler;
	private ListView myListView;
	private LetterView myView;
	private TextView overlay;
	/**
	 * Reused for every letter touch, so removeCallbacks can cancel the pending hide before a new
	 * one is posted.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private ProgressBar mProgressbar;
	private ScenicSpotQuery thread = null;

	private View emptyView;
	private DataObserver dataObserver;
	/**
	 * Read by MyCursorLoader's handler on the main thread to drop cursors that arrive after
	 * onDestroy.
	 */
	private boolean destroyed;
	
	MyAdapter myapdater;

	SimpleCursorAdapter adapter;
	public Button btnSetting;
	private ImageView backHome;
	
	private FlowChart chart = new FlowChart();
	private String tag = "FlowMainActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_listview);

		backHome = (ImageView) findViewById(R.id.title_left_button);
		backHome.setImageResource(R.drawable.ic_back);

		backHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FlowMainActivity.this.finish();
			}
		});
		myListView = (ListView) findViewById(R.id.myListView);
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(this.getTitle());

		db = DBAdapter.getInstance(this);

		// The first load runs synchronously on the main thread; later loads go through
		// MyCursorLoader.
		Cursor cursor = db.select();
		
		myapdater = new MyAdapter(this, cursor);
		
		myListView.setAdapter(myapdater);
	
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The tag is the ViewHolder that newView attached to every row, already filled by
				// bindView.
				ViewHolder holder =  (ViewHolder) arg1.getTag();
				// bindView writes the numeric level as text, so level 0 shows as "0"; such rows
				// open nothing.
				if(holder.level.getText().toString().equals("0")){     //this is a area but not scenic
					 return;
				}
				String title = (String)holder.title.getText();
				int ID = holder.remoteID;
				Intent i = new Intent(FlowMainActivity.this, FlowChartActivity.class);
				i.putExtra("title", title);
				// The remote id comes from bindView's read of the remoteID column, not from the
				// adapter's row id.
				i.putExtra("ID",ID);
				startActivity(i);
			}

		});
		myListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Log.d(tag,"setOnItemSelectedListener:");
			}

			@Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});	
		myView = (LetterView) findViewById(R.id.myView);
		myView.setOnTouchingLetterChangedListener(this);

		overlay = (TextView) findViewById(R.id.tvLetter);
		overlay.setVisibility(View.INVISIBLE);


		// Message 256 asks for a reload and message 2 is only logged; any other code is ignored.
		uiHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 256:
					Log.d(tag,"Update listview >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> threadid="+Thread.currentThread().getId());
					if(mCursorLoader!=null){
						// Each 256 starts a fresh thread with the same loader, so several reloads
						// can overlap; mCursorLoader stays null if its constructor threw.
						new Thread(mCursorLoader).start();
					}
					// The count is still the old cursor's, since the new one arrives later; the
					// loader's handler checks again after the swap.
					if(myapdater.getCount()>0){
						emptyView.setVisibility(View.GONE);
					}
					break;
				case 2:
					Log.d(tag,"get message 0x2");
					break;
				default:
					break;
				}
			}
		};

		emptyView = (View) findViewById(R.id.empty_prompt);
		// The empty prompt is made visible only here; later code only hides it.
		if(myapdater.getCount()==0){
			emptyView.setVisibility(View.VISIBLE);
		}
		
		try {
			// Must run on the main thread because the loader's Handler binds to the calling
			// thread's looper; onCreate meets this.
			mCursorLoader = new MyCursorLoader(this, db);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dataObserver = new DataObserver(new Handler());
		// The second argument true also reports changes to addresses below uri.
		getContentResolver().registerContentObserver(
                Uri.parse(uri), true, dataObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// shouldUpdateLocalDB returns true, so every resume starts a new query thread.
		if (shouldUpdateLocalDB()) {
			thread = new ScenicSpotQuery(uiHandler, db, this);
			thread.start();
		}
	}

	/**
	 * Jumps the list to the first row whose alpha starts at or after the touched letter, assuming
	 * rows are sorted by alpha. With alpha values "A…", "B…", "C…" and s = "B", row 0 fails the
	 * test ("A" < "B"), the cursor moves to row 1, "B" is not less than "B", and row 1 is
	 * selected. If no row qualifies, the walk stops at the last row because of the count-1 bound.
	 * An empty cursor returns at once without showing the overlay.
	 */
	@Override
	public void onTouchingLetterChanged(String s) {
		Cursor myCursor = myapdater.getCursor();
		if (!myCursor.moveToFirst()) {
			return;
		}
		int alphaColumnIndex = myCursor.getColumnIndex("alpha");
		String currentAlpha = myCursor.getString(alphaColumnIndex);
		int currentPos = myCursor.getPosition();
		Log.d(this.tag,"currentAlpha:"+currentAlpha);
		Log.d(this.tag,"currentAlpha:"+currentAlpha+", currentPos: "+currentPos);
		// "#" skips the walk, so it always selects the first row.
		if (!s.equals("#")) {
			// compareTo is case-sensitive and compares only the first character of alpha with the
			// whole of s.
			while(currentAlpha.substring(0, 1).compareTo(s)<0&&currentPos<myCursor.getCount()-1){
				myCursor.moveToNext();
				currentPos = myCursor.getPosition();
				currentAlpha = myCursor.getString(alphaColumnIndex);
			}
		}
		myListView.setSelection(currentPos);
		myListView.invalidate();
		overlay.setText(s);
		
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the 1000 ms timer, so the overlay stays up
		// while the finger keeps moving.
		handler.removeCallbacks(overlayThread);
		handler.postDelayed(overlayThread, 1000);
	}

	/**
	 * Created on the main thread, so the delayed OverlayThread runs there and may touch the view.
	 */
	private Handler handler = new Handler() {
	};

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Gate for the network refresh in onResume; it currently returns true on every call.
	 */
	private boolean shouldUpdateLocalDB() {
		return true;
	}

	/**
	 * Runs db.select on whatever thread calls run and delivers the cursor through a Handler bound
	 * to the main thread.
	 */
	private final class MyCursorLoader implements Runnable {

		private final Handler handler;
		private final DBAdapter db;

		public MyCursorLoader(Context context, DBAdapter db) throws Exception {
			// Compares the caller's thread with the main looper's thread and throws otherwise.
			if (Thread.currentThread() != context.getApplicationContext().getMainLooper().getThread()) {
				throw new Exception("YOU should define this in UI thread!");
			}

			this.db = db;
			this.handler = new Handler() {
				public void handleMessage(Message msg) {
					Cursor cursor = (Cursor) msg.obj;
					// After onDestroy the adapter no longer owns cursors, so the new cursor is
					// closed here to avoid leaking it.
					if (destroyed) {
						if (cursor != null) {
							cursor.close();
						}
						return;
					}
					// CursorAdapter.changeCursor closes the cursor it replaces, so each reload
					// frees the previous query.
					FlowMainActivity.this.myapdater.changeCursor(cursor);
					if(FlowMainActivity.this.myapdater.getCount()>0){
						emptyView.setVisibility(View.GONE);
					}
				}
			};
		}

		@Override
		public void run() {
		
			Cursor cursor = db.select();
			Message msg = this.handler.obtainMessage();
			msg.obj = cursor;
			msg.sendToTarget();
		}
	}

	/**
	 * onChange takes no action; list reloads come only through message 256.
	 */
	private final class DataObserver extends ContentObserver {
		
		public DataObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
		}
	}

	/**
	 * newView builds each row and its ViewHolder once; bindView fills the recycled holders from
	 * the current cursor row.
	 */
	private final class MyAdapter extends CursorAdapter {

		private LayoutInflater mInflater = null;

		public MyAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View v, Context arg1, Cursor cursor) {
			ViewHolder holder = (ViewHolder) v.getTag();
			// Looked up by name on each bind; a missing column gives -1 and the getters below
			// would then fail.
			int titleColumnIndex = cursor
					.getColumnIndex("title");
			int linfoColumnIndex = cursor
					.getColumnIndex("linfo");
			int levelColumnIndex = cursor
					.getColumnIndex("level");
			int dateColumnIndex = cursor
					.getColumnIndex("date");
			int flowColumnIndex = cursor
					.getColumnIndex("flow");
			int jtColumnIndex = cursor.getColumnIndex("jt");
			cursor.getColumnIndex("icon");
			cursor.getColumnIndex("iconURL");
			int remoteIDIndex = cursor.getColumnIndex("remoteID");

			holder.title.setText(cursor.getString(titleColumnIndex));
			holder.info.setText(cursor.getString(linfoColumnIndex));
			// The level goes in as text and is read back as text by the click and share listeners.
			holder.level.setText(cursor.getInt(levelColumnIndex) + "");
			holder.date.setText(cursor.getString(dateColumnIndex));
			// The flow value has a fixed unit suffix appended, which the share text then carries
			// along.
			holder.flow.setText(cursor.getString(flowColumnIndex) + "万  ");
			holder.jt.setText(cursor.getString(jtColumnIndex));
			// Kept on the holder so the item click can pass it to FlowChartActivity.
			holder.remoteID = cursor.getInt(remoteIDIndex);

			// Levels 1 to 5 choose the colours and face. Any other level (0 marks an area) gets
			// the plain colour and no face, so a recycled row keeps nothing of the last one.
			switch (cursor.getInt(levelColumnIndex)) {
			case 1:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_1));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_1));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_1));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_1));
				holder.comfort_face.setBackgroundResource(R.drawable.flow_face2);
				break;
			case 2:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_2));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_2));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_2));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_2));
				holder.comfort_face.setBackgroundResource(R.drawable.flow_face1);
				break;
			case 3:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_3));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_3));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_3));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_3));
				holder.comfort_face.setBackgroundResource(R.drawable.flow_face1);
				break;
			case 4:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_4));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_4));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_4));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_4));
				holder.comfort_face.setBackgroundResource(R.drawable.flow_face0);
				break;
			case 5:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_5));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_5));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_5));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_5));
				holder.comfort_face.setBackgroundResource(R.drawable.flow_face0);
				break;
			default:
				holder.level.setTextColor(arg1.getResources().getColor(R.color.flow_level_0));
				holder.flow.setTextColor(arg1.getResources().getColor(R.color.flow_level_0));
				holder.jt.setTextColor(arg1.getResources().getColor(R.color.flow_level_0));
				holder.indicator_column.setBackgroundColor(arg1.getResources().getColor(R.color.flow_level_0));
				holder.comfort_face.setBackgroundResource(0);
				break;
			}
		}

		/**
		 * Inflates with a null parent and attaches the holder as the tag that bindView and the
		 * item click rely on.
		 */
		@Override
		public View newView(Context arg0, Cursor arg1, ViewGroup arg2) {

			View view = mInflater.inflate(R.layout.flow_item_layout, null);
			ViewHolder holder = new ViewHolder();
			holder.indicator_column = view.findViewById(R.id.indicator_column);
			holder.title = (TextView) view.findViewById(R.id.Title);
			holder.level = (TextView) view.findViewById(R.id.comfort_index);
			holder.comfort_face = (ImageView) view.findViewById(R.id.comfort_face);
			holder.info = (TextView) view.findViewById(R.id.LInfo);
			holder.date = (TextView) view.findViewById(R.id.date);
			holder.flow = (TextView) view.findViewById(R.id.visitor_flow);
			holder.jt = (TextView) view.findViewById(R.id.traffic_info);
			holder.share = (ImageView) view.findViewById(R.id.share);
			// Reads its data from the row's views at click time, so it shares whatever the row was
			// last bound to.
			holder.share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Assumes the share icon is a direct child of the row root; the views are
					// found again from there.
					View item = (View)v.getParent();
					ViewHolder holder = new ViewHolder();
					holder.indicator_column = item.findViewById(R.id.indicator_column);
					holder.title = (TextView) item.findViewById(R.id.Title);
					holder.level = (TextView) item.findViewById(R.id.comfort_index);
					holder.info = (TextView) item.findViewById(R.id.LInfo);
					holder.date = (TextView) item.findViewById(R.id.date);
					holder.flow = (TextView) item.findViewById(R.id.visitor_flow);
					holder.jt = (TextView) item.findViewById(R.id.traffic_info);
					
					String title = holder.title.getText().toString();
					String level = holder.level.getText().toString();
					String info = holder.info.getText().toString();
					String flow = holder.flow.getText().toString();
					String jt = holder.jt.getText().toString();
					intent.putExtra(Intent.EXTRA_SUBJECT, title);
					// The string resource takes six arguments in this order: title, level, info,
					// flow, traffic text and the download address constant.
					String cntStr = FlowMainActivity.this.getResources().getString(R.string.share_in_list, title, level, info, flow, jt, Constants.URL_SHARE_TO_DOWNLOAD);
					intent.putExtra(Intent.EXTRA_TEXT, cntStr);
					// Sets the new-task flag on the send intent before it is wrapped in the
					// chooser.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					FlowMainActivity.this.startActivity(Intent.createChooser(intent, "分享"));
				}
			});
			view.setTag(holder);

			return view;
		}

	}

	@Override
	protected void onDestroy() {
		// Set before the cursor is cleared so any loader message still queued closes its cursor
		// instead of swapping it in.
		destroyed = true;
		getContentResolver().unregisterContentObserver(dataObserver);
		myapdater.changeCursor(null);
		 super.onDestroy();
	}
	
	/**
	 * Holds the row's views plus the remote id, which bindView sets on every bind.
	 */
	static class ViewHolder {
		public int remoteID;
		public View  indicator_column;
		public TextView title;
		public TextView info;
		public TextView level;
		public ImageView comfort_face;
		public TextView flow;
		public TextView date;
		public TextView jt;
		public ImageView share;
	}
}
