/*
 * Shows saved favorites in three tabs, each backed by a category cursor from FavoriteAdapter, and
 * opens the detail screen for a tapped row by fetching that record from a server. initView wires
 * the title bar, tabs and list, loads the left tab through selectTab, then registers a
 * ContentObserver on FavoriteAdapter.uri so that changes under that URI requery the current tab. A
 * tap reads remoteID from the row's ViewHolder, getDetailFromServer sends a GET tagged with a
 * request code chosen by the tab, and onCallbackFromThread parses the reply and starts the
 * matching activity. mSelectedTab is shared state: it picks the category for select, delete and
 * clear, and the endpoint for detail requests.
 */
package cn.solderix.android.bjly.activity.favorite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.solderix.android.bjly.R;
import cn.solderix.android.bjly.activity.scenicspots.ScenicSpotsDetailActivity;
import cn.solderix.android.bjly.activity.ticket.TicketIntroductionActivity;
import cn.solderix.android.bjly.adapter.FavoriteAdapter;
import cn.solderix.android.bjly.base.BaseActivity;
import cn.solderix.android.bjly.model.SightDetail;
import cn.solderix.android.bjly.model.TicketDetail;
import cn.solderix.android.bjly.net.utils.RequestParameter;
import cn.solderix.android.bjly.protocol.newbjly.SightDetailResponseMessage;
import cn.solderix.android.bjly.protocol.newbjly.TicketDetailResponseMessage;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTabs extends BaseActivity implements View.OnClickListener 
{
	/**
	 * Log tag, used by parseSightDetail.
	 */
	private static final String TAG = "FavoriteTabs";
	/**
	 * Tab indexes double as category keys passed to db.select, deleteRecord and clearCategory;
	 * selectTab treats any value other than 0 and 1 as the right tab.
	 */
	private static final int 	TAB_LEFT = 0;
	private static final int 	TAB_CENTER = 1;
	private static final int 	TAB_RIGHT = 2;
	
	private FavoriteAdapter db;
	private int 			mSelectedTab = TAB_LEFT;
	private ListView 		mListView;
	private MyAdapter 		myAdapter;
	private View 			tabLeft, tabCenter, tabRight;
	private Button 			btnClear;
	private Cursor 			cursor;
	private View 			mEmptyView;
	/**
	 * Set on each long press and read only when the dialog's positive button is pressed; -1 means
	 * no row has been chosen yet.
	 */
	private int 			itemIDToDelete=-1;
	/**
	 * Request codes passed to startHttpRequst and matched in onCallbackFromThread to decide how a
	 * reply is parsed and which screen opens.
	 */
	private final static int REQUEST_SCENIC_DETAIL = 100;
	private final static int REQUEST_TICKET_DETAIL = 101;
	private final static int REQUEST_ROUTE_DETAIL= 102;
	/**
	 * Registered at the end of initView and unregistered in onDestroy.
	 */
	private DataObserver mObserver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_tab);
		initView();
	}

	@Override
	protected void onDestroy() {
		// Unregister before dropping the cursor so that a late change cannot requery into an
		// adapter that is being torn down; changeCursor(null) also closes the current cursor.
		getContentResolver().unregisterContentObserver(mObserver);
		myAdapter.changeCursor(null);
		super.onDestroy();
	}
	
	private void initView() 
	{
		// Looked up first because the empty check below toggles it.
		mEmptyView = findViewById(R.id.empty_view);
		/* title bar */
		ImageView leftIcon = (ImageView) findViewById(R.id.title_left_button);
		leftIcon.setImageResource(R.drawable.ic_back);
		leftIcon.setOnClickListener(this);
		
		TextView title = (TextView) findViewById(R.id.title_content);
		title.setText(getResources().getString(R.string.favorite_title));
		ImageView rightImageIcon = (ImageView) findViewById(R.id.title_right_button);
		rightImageIcon.setVisibility(View.GONE);
		btnClear = (Button) findViewById(R.id.title_right_button1);
		btnClear.setText(R.string.favorite_clear);
		btnClear.setVisibility(View.VISIBLE);
		// Stays disabled until selectTab or the observer finds rows in the current tab.
		btnClear.setEnabled(false);
		btnClear.setOnClickListener(this);
		
		/* tabs */
		tabLeft = (View) findViewById(R.id.tab_left);
		tabCenter = (View) findViewById(R.id.tab_center);
		tabRight = (View) findViewById(R.id.tab_right);
		tabLeft.setOnClickListener(this);
		tabCenter.setOnClickListener(this);
		tabRight.setOnClickListener(this);
		
		/* content view */
		mListView = (ListView) findViewById(R.id.list_view);
		/* list and data */
		db = FavoriteAdapter.getInstance(this);
		// Initial cursor for the left tab; selectTab(TAB_LEFT) below queries again and
		// changeCursor closes this one.
		Cursor cursor = db.select(TAB_LEFT);
		if(cursor == null || cursor.getCount() == 0)
		{
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		myAdapter = new MyAdapter(this, cursor);
		mListView.setAdapter(myAdapter);		
		mListView.setDivider(getResources().getDrawable(R.drawable.line_seperator));
		
		// A tap fetches the full record from the server using the remoteID that bindView stored in
		// the row's holder.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
			{
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder != null) 
				{
					int remoteID = holder.remoteID;
					getDetailFromServer(remoteID);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) 
			{
				ViewHolder hd =  (ViewHolder) view.getTag();
				// Kept in a field so the confirm listener deletes the row that was long-pressed;
				// the delete uses mSelectedTab as it is when the user confirms, and the list is
				// refreshed only through the observer.
				itemIDToDelete = hd.remoteID;
				new AlertDialog.Builder(FavoriteTabs.this)
				.setTitle(FavoriteTabs.this.getResources().getString(R.string.favorite_delete))
				.setPositiveButton(FavoriteTabs.this.getResources().getString(R.string.favorite_ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						//加入dialog确认
						db.deleteRecord(mSelectedTab, itemIDToDelete);
					}
				})
				.setNegativeButton(FavoriteTabs.this.getResources().getString(R.string.favorite_cancel),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
					}
				}).show();
				return true;
			}
		});
		selectTab(TAB_LEFT);
		// The Handler is created on the thread running onCreate, so onChange runs there and may
		// touch views.
		mObserver = new DataObserver(new Handler());
		// Passing true also reports changes to URIs below the favorite URI.
		getContentResolver().registerContentObserver(Uri.parse(FavoriteAdapter.uri), true, mObserver);
	}	
	
	/**
	 * sId is the remoteID of the tapped row; each tab builds its own query string and request
	 * code, and a tab value matching none of the three sends nothing.
	 */
	private void getDetailFromServer(int sId) 
	{
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();		
		if(mSelectedTab == TAB_LEFT)//门票详情
		{
			parameter.add(new RequestParameter("requset","shopBusiness"));
			parameter.add(new RequestParameter("act","ticket_info"));
			parameter.add(new RequestParameter("ticket_id",String.valueOf(sId)));
			startHttpRequst("GET", "http://ticket.travel-portal.example/ticketapp/business.php", parameter, true, REQUEST_TICKET_DETAIL);
		}else if(mSelectedTab == TAB_CENTER)//景点详情
		{
			parameter.add(new RequestParameter("requset","resource"));
			parameter.add(new RequestParameter("act","resource_info"));
			parameter.add(new RequestParameter("sId",String.valueOf(sId)));
			// Sent as the literal "1" for every scenic request.
			parameter.add(new RequestParameter("stype","1"));
			startHttpRequst("GET", "http://s.travel-portal.example/app/resource.php", parameter, true, REQUEST_SCENIC_DETAIL);
		}else if(mSelectedTab == TAB_RIGHT) //线路详情
		{
			parameter.add(new RequestParameter("requset","shopBusiness"));
			parameter.add(new RequestParameter("act","ticket_info"));
			parameter.add(new RequestParameter("ticket_id",String.valueOf(sId)));
			// Routes use the same endpoint and parameters as tickets, and the reply is the same
			// TicketDetail, shown by the same screen.
			startHttpRequst("GET", "http://ticket.travel-portal.example/ticketapp/business.php", parameter, true, REQUEST_ROUTE_DETAIL);
		}
	}
	@Override
	public void onCallbackFromThread(String resultJson, int requestCode) {
		if(requestCode == REQUEST_TICKET_DETAIL){
			TicketDetail ticketDetail = parseTicketDetail(resultJson);
			if(ticketDetail!=null){//跳转门票详情
				Intent intent = new Intent(FavoriteTabs.this, TicketIntroductionActivity.class);
				Bundle bundle = new Bundle();
				// Ticket and route replies both travel to the same activity under this same key.
				bundle.putSerializable("tp_ticketDetial", ticketDetail);
				intent.putExtras(bundle);
				startActivity(intent);
	        }
		}else if(requestCode == REQUEST_SCENIC_DETAIL){
			SightDetail sightDetail = parseSightDetail(resultJson);
			if(sightDetail!=null){//跳转景点详情
				Intent intent = new Intent(FavoriteTabs.this,ScenicSpotsDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SIGHT_DETAIL", sightDetail);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}else if(requestCode == REQUEST_ROUTE_DETAIL){
			TicketDetail ticketDetail = parseRouteDetail(resultJson);
			if(ticketDetail!=null){//跳转线路详情
				Intent intent = new Intent(FavoriteTabs.this, TicketIntroductionActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("tp_ticketDetial", ticketDetail);
				intent.putExtras(bundle);
				startActivity(intent);
	        }
		}
	}
	
	/**
	 * Same parsing as parseTicketDetail but shows no toast on failure; an empty reply or a
	 * non-empty server message returns null.
	 */
	private TicketDetail parseRouteDetail(String resultJson) {
		TicketDetail ticketDetail =null;
		if(!resultJson.isEmpty()){
			TicketDetailResponseMessage  ticketDetailResponseMessage = new TicketDetailResponseMessage();
			ticketDetailResponseMessage.parseResponse(resultJson);
			String errMessage = ticketDetailResponseMessage.getMessage();
			// An empty message from the response object is taken as success.
			if(errMessage.isEmpty()){
				ticketDetail = ticketDetailResponseMessage.getTicketDetail();
			}
		}
		return ticketDetail;
	}

	/**
	 * 解析门票详情数据
	 * @param resultJson
	 */
	private TicketDetail parseTicketDetail(String resultJson) 
	{
		TicketDetail ticketDetail =null;
		if(!resultJson.isEmpty()){
			TicketDetailResponseMessage  ticketDetailResponseMessage = new TicketDetailResponseMessage();
			ticketDetailResponseMessage.parseResponse(resultJson);
			String errMessage = ticketDetailResponseMessage.getMessage();
			if(errMessage.isEmpty()){	
				ticketDetail = ticketDetailResponseMessage.getTicketDetail();
			}else{
				// Shows a fixed string resource rather than the server's message, unlike
				// parseSightDetail, which shows errMessage itself.
				Toast.makeText(this, getResources().getText(R.string.ticket_detail_error), Toast.LENGTH_SHORT).show();
			}
		}		
		return ticketDetail;
	}
	/**
	 * 解析景点详情数据
	 * @param resultJson
	 */
	private SightDetail parseSightDetail(String resultJson) 
	{
		SightDetail sightDetail =null;
		// Logs the whole raw reply before parsing.
		Log.i(TAG,"parseSightDetail resultJson="+resultJson);
		if(!resultJson.isEmpty()){
			SightDetailResponseMessage  sightDetailResponse = new SightDetailResponseMessage();
			sightDetailResponse.parseResponse(resultJson);
			String errMessage = sightDetailResponse.getMessage();
			if(errMessage.isEmpty()){
				sightDetail = sightDetailResponse.getSightDetail();	
			}else{
				Toast.makeText(this, errMessage, Toast.LENGTH_SHORT).show();
				sightDetail = null;					
			}
		}	
		return sightDetail;
	}

	/**
	 * Requeries the chosen category, swaps the cursor (the adapter closes the old one), toggles
	 * the list, the empty view and the clear button, then marks one tab view selected. Example:
	 * switching to TAB_CENTER with 3 rows shows the list, enables clear and selects only
	 * tabCenter.
	 */
	private void selectTab(int index) 
	{
		mSelectedTab = index;
		Cursor cursor = db.select(mSelectedTab);
		myAdapter.changeCursor(cursor);
		// Both checks are needed: a previous empty tab may have hidden the list, so a non-empty
		// result must show it again.
		if(cursor == null || cursor.getCount() == 0)
		{
			mListView.setVisibility(View.GONE);
			mEmptyView.setVisibility(View.VISIBLE);
		}
		if(cursor != null && cursor.getCount() > 0)
		{
			btnClear.setEnabled(true);
			mListView.setVisibility(View.VISIBLE);
			mEmptyView.setVisibility(View.GONE);
		}else {
			btnClear.setEnabled(false);
		}
		// Exactly one tab view ends up selected; any index other than 0 or 1 selects the right
		// tab.
		if (index == TAB_LEFT) {
			tabCenter.setSelected(false);
			tabRight.setSelected(false);
			tabLeft.setSelected(true);
		} else if (index == TAB_CENTER) {
			tabCenter.setSelected(true);
			tabRight.setSelected(false);
			tabLeft.setSelected(false);
		} else {
			tabCenter.setSelected(false);
			tabRight.setSelected(true);
			tabLeft.setSelected(false);
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_button:
			FavoriteTabs.this.finish();
			break;
		case R.id.tab_left:
			selectTab(TAB_LEFT);
			break;
		case R.id.tab_center:
			selectTab(TAB_CENTER);
			break;
		case R.id.tab_right:
			selectTab(TAB_RIGHT);
			break;
		case R.id.title_right_button1:
			// Confirmation before clearing every favorite in the current tab.
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.favorite_clear_all))
			.setPositiveButton(getResources().getString(R.string.favorite_ok),
			new android.content.DialogInterface.OnClickListener()  
            {  
                public void onClick(DialogInterface dialog, int whichButton)  
                {  
                    // Clears the category, requeries at once and disables the button; switching
                    // the list and empty view is left to the observer's onChange.
                    db.clearCategory(mSelectedTab);
                    Cursor cursor = db.select(mSelectedTab);
                    myAdapter.changeCursor(cursor);
                    btnClear.setEnabled(false);
                    dialog.dismiss();  
                }  
              
            })  
			.setNegativeButton(getResources().getString(R.string.favorite_cancel),  
            new android.content.DialogInterface.OnClickListener() {  
      
                public void onClick(DialogInterface dialog, int whichButton) {  
                    dialog.dismiss();  
                }  
            }) 
			.show();
			break;
		}
	}

	// 内部类
	private class ViewHolder {
		ImageView ticket_pic;
		TextView ticket_title;
		TextView shop_price;
		TextView marcket_price;
		int		 remoteID;
	}

	/**
	 * newView inflates a row and attaches a fresh ViewHolder; bindView fills it from the cursor's
	 * current row, and CursorAdapter reuses views, so bindView rebinds holders that previously
	 * showed other rows.
	 */
	private class MyAdapter extends CursorAdapter {
		private LayoutInflater mInflater = null;

		public MyAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			// Columns are looked up by name on every bind; the picture is stored as a blob in the
			// icon column.
			int title_num = cursor.getColumnIndex("title");
			int pic_num = cursor.getColumnIndex("icon");
			int shopprice_num = cursor.getColumnIndex("shopPrice");
			int marcketprice_num = cursor.getColumnIndex("marketPrice");
			int remoteID_num = cursor.getColumnIndex("remoteID");
			byte[] in = cursor.getBlob(pic_num);
			// decodeByteArray returns null for bytes it cannot decode; in that case the image view
			// keeps whatever it showed before.
			Bitmap bmp = BitmapFactory.decodeByteArray(in, 0, in.length);
			if(bmp != null)
				holder.ticket_pic.setImageBitmap(bmp);
			holder.ticket_title.setText(cursor.getString(title_num));
			// Prices are shown as stored, prefixed with a yen sign, e.g. "120" becomes "¥120".
			holder.shop_price.setText("¥" + cursor.getString(shopprice_num));
			holder.marcket_price.setText("¥" + cursor.getString(marcketprice_num));
			// OR-ing keeps the paint's other flags; binding the same view again leaves the
			// strike-through set once.
			holder.marcket_price.getPaint().setFlags(holder.marcket_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			holder.remoteID = cursor.getInt(remoteID_num);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Inflated without a parent, so the layout's root parameters are not applied against
			// the list.
			View view = mInflater.inflate(R.layout.favorite_ticket_list, null);
			ViewHolder holder = new ViewHolder();
			holder.ticket_title = (TextView) view.findViewById(R.id.ticket_title);
			holder.shop_price = (TextView) view.findViewById(R.id.shop_price);
			holder.marcket_price = (TextView) view.findViewById(R.id.marcket_price);
			holder.ticket_pic = (ImageView) view.findViewById(R.id.ticket_pic);
			// -1 until bindView copies the record's remoteID in.
			holder.remoteID = -1;
			view.setTag(holder);
			return view;
		}
	}
	
	/**
	 * Reacts to change notifications under the favorite URI; onChange runs on the Handler given to
	 * the constructor.
	 */
	private final class DataObserver extends ContentObserver{

		public DataObserver(Handler handler) {
			super(handler);
		}
		@Override
		public void onChange(boolean selfChange) {
			// Any change under the favorite URI requeries the current tab and switches views to
			// match the new rows.
			Cursor  cursor = db.select(mSelectedTab);
			myAdapter.changeCursor(cursor);
			// Mirrors selectTab's visibility switch; when rows exist, the clear button is enabled
			// as well.
			if(cursor == null || cursor.getCount() == 0)
			{
				mListView.setVisibility(View.GONE);
				mEmptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				btnClear.setEnabled(true);
				mListView.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
			}
		}
	}
}
