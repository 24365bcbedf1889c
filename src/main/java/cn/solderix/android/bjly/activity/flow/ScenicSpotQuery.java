/*
 * Background thread that fetches the scenic spot list as JSON over HTTP and rewrites the local
 * table through DBAdapter. The first item's date is compared with the stored date; when they
 * match, the thread stops without writing, otherwise the table and FlowItemCache are cleared once
 * before the rows are inserted. Whatever the outcome, the finally block sends message 256 and then
 * message 2 to the UI handler, so the list reloads even after a parse error or an early return.
 * The inner LoadIconRunnable downloads one icon, writes it to a cache file and the database, and
 * also sends 256.
 */
package cn.solderix.android.bjly.activity.flow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.solderix.android.bjly.activity.push.Utils;
import cn.solderix.android.bjly.net.HttpManager;
import cn.solderix.android.bjly.net.utils.RequestParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScenicSpotQuery extends Thread {

	private static final String TAG = "ScenicSpotQuery";

	DBAdapter db;
	String keyword;
	private List<Map<String, Object>> mList;
	private Boolean runFlag = false;
	/**
	 * Volatile so a cancel from another thread is seen by the insert loop, which checks it before
	 * each item.
	 */
	private volatile boolean canceled = false;

	private Handler uiHandler;

	Context context;

	public ScenicSpotQuery(Handler mHandler, DBAdapter mdb, Context context) {
		uiHandler = mHandler;
		db = mdb;
		this.context = context;
	}

	public synchronized void cancel() {
		this.canceled = true;
	}
	
	private Handler handler;

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * A null response becomes an empty string, which JSONObject rejects, so that case takes the
	 * JSONException path.
	 */
	@Override
	public void run() {
		super.run();
		List<RequestParameter> parameter = new ArrayList<RequestParameter>();
		parameter.clear();
		parameter.add(new RequestParameter("requset", "resource"));
		parameter.add(new RequestParameter("act", "resource_jqlist"));
		parameter.add(new RequestParameter("sTime", "8,18"));
		parameter.add(new RequestParameter("sType", "0"));

		String resultJson = HttpManager.doGet("http://api.scenic.example/app/resource.php", parameter, this.context);

		// Drops a leading byte order mark, which the JSON parser would not accept as the start of
		// an object.
		if (resultJson != null && resultJson.startsWith("\ufeff")) {
			resultJson = resultJson.substring(1);
		} 
		
	    try {
		    JSONObject jsonObject = new JSONObject(resultJson == null ? "" : resultJson);
		    
		    JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("flow");
		    if(jsonArray!=null){
		    	int itemCount = jsonArray.length();
		    	boolean tableCleared = false;
		    	for (int i = 0; i < itemCount; i++) {
		    		// Cancelling mid-loop keeps the rows inserted so far; a cleared table is not
		    		// restored.
		    		if(this.canceled){
		    			break;
		    		}
		    		JSONObject jsonObj = jsonArray.getJSONObject(i);
					int remoteID = jsonObj.getInt("sId");//id
					final String title = jsonObj.getString("sTitle");//景点名称
					int comfortLevel = jsonObj.getInt("sLevel");//评分
					double flow = jsonObj.getDouble("sFlow"); //客流量
					String lInfo = jsonObj.getString("sLinfo");
					String jt = jsonObj.getString("sJt");//交通条件
					String date = jsonObj.getString("sDate");//统计数据的日期
					String iconURL = jsonObj.getString("sThumb");//缩略图
					String acronym = jsonObj.getString("sAcronym");
					jsonObj.getInt("sUpdatetime");
					// Only the first item's date is checked; an empty array neither clears the
					// table nor inserts rows.
					if(!tableCleared){
						//judge whether to cleared the DB
						if(date.equals(db.getDate())){
							return;
						}
						
						// The cache is cleared together with the table so that cached items do not
						// outlive their rows.
						db.clearTable();
						FlowItemCache.getInstance().clear();
						tableCleared = true;
					}
					// Rows are inserted with icon timestamp 0.
					db.insertRecord(remoteID, title, acronym, iconURL, 0, comfortLevel, flow, lInfo, jt, date);
				}
		    }
		} catch (JSONException e) {
			
			// A parse failure sends message 2 here, and the finally block sends 256 and another 2.
			Message m = new Message();
			m.what = 2;
			uiHandler.sendMessage(m);
			System.out.println("Json parse error");
			e.printStackTrace();
		}finally{
			// Also runs after the early return on a matching date, so the UI reloads the unchanged
			// table.
			uiHandler.obtainMessage(256).sendToTarget();
			
			Message m = new Message();
			m.what = 2;
			uiHandler.sendMessage(m);
		}
	}
	
	/**
	 * Downloads one icon, re-encodes it as PNG and stores it both in a cache file and in the
	 * database row for remoteId.
	 */
	private class LoadIconRunnable implements Runnable{

		private String iconUrl;
		private int remoteId;
		private int iconTimeStamp;
		
		LoadIconRunnable(String url, int id, int time){
			this.iconUrl = url;
			this.remoteId = id;
			this.iconTimeStamp = time;
		}

		@Override
		public void run() {
			
			Log.d("TAG", "icon of "+this.iconUrl+" will be updated");
			HttpURLConnection conn = null;
			InputStream is = null;
			try {
				URL myFileUrl = new URL(this.iconUrl);
				conn = (HttpURLConnection) myFileUrl
						.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				// A stream that does not decode returns early, leaving the file and the row
				// untouched; the finally block still closes the connection.
				Bitmap bmp = BitmapFactory.decodeStream(is);
				if (bmp == null) {
					Log.d("TAG", "icon could not be decoded."+iconUrl);
					return;
				}
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// Re-encodes as PNG at quality 100 into memory, so the file and the database get
				// the same bytes, then frees the bitmap.
				bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
				bmp.recycle();
				
				FlowItem item = FlowItemCache.getInstance().getByRemoteId(remoteId);
				if(item!=null){
					// With a cached file already recorded, it is overwritten in place at
					// cacheIconURI.
					if(item.cacheIconFile!=null){
						File iconFile = new File(item.cacheIconURI);
						if(iconFile.exists()){
							iconFile.delete();
						}
						FileOutputStream fos = new FileOutputStream(iconFile);
						try {
							os.writeTo(fos);
						} finally {
							fos.close();
						}
					}else{
						// A new file is named by the md5 of the item's icon URL under the app's
						// external files directory, and its Uri and URI are saved on the item.
						String fileName = context.getExternalFilesDir(null)+"/"+Utils.md5(item.iconUrl);
						Log.d("TAG", "fileName="+fileName);
						try {
							FileOutputStream fos = new FileOutputStream(fileName);
							try {
								os.writeTo(fos);
							} finally {
								fos.close();
							}
							File file = new File(fileName); 
							item.cacheIconFile = Uri.fromFile(file);
							item.cacheIconURI =  file.toURI();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				}
				
				// Runs even when the item is not in the cache, so the database still gets the icon
				// bytes and timestamp.
				ScenicSpotQuery.this.db.updateRecordIcon(remoteId, iconTimeStamp, os);
				os.close();
				is.close();
				// Asks the activity to reload its cursor so the new icon can show.
				uiHandler.obtainMessage(256).sendToTarget();
				Log.d("TAG", "image download finished."+iconUrl);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
