/*
 * Keeps one process-wide list of FlowItems in insertion order with a lookup by remote id. Capacity
 * starts at 40, grows by 40 on each enLarge and returns to 40 on clear; add refuses items once the
 * list is full.
 */
package cn.solderix.android.bjly.activity.flow;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class FlowItemCache {
	private static FlowItemCache mInstance = new FlowItemCache();
	
	private ArrayList<FlowItem> cacheList;
	private HashMap<String, String> remote2Index;

	private int capability = 40;	//当前Max值
	private int stepSize = 40;	//每次扩充的Item数
	
	private FlowItemCache(){
		cacheList = new ArrayList<FlowItem>();
		remote2Index = new HashMap<String, String>();
	}
	
	public static FlowItemCache getInstance() {
		return mInstance;
	}
	
	public void enLarge() {
		synchronized (this) {
			this.capability += stepSize;
		}
	}
	
	public boolean add(FlowItem item) {
		boolean rst;
		synchronized (this) {
			if (cacheList.size() >= capability) {
				rst = false;
			} else {
				// The current size is the new item's index. A repeated remote id points the lookup
				// at the newest item, and the older item stays in the list.
				remote2Index.put(String.valueOf(item.remoteId), String.valueOf(cacheList.size()));
				cacheList.add(item);
				rst = true;
			}
		}
		return rst;
	}
	
	/**
	 * Takes no lock and throws for an index outside the list.
	 */
	public FlowItem get(int index) {
		return cacheList.get(index);
	}
	
	public FlowItem getByRemoteId(int id) {
		synchronized (this) {
		try {
			String indexStr = remote2Index.get(String.valueOf(id));
			if (null != indexStr) {
				final int index = Integer.parseInt(indexStr);
				return cacheList.get(index);
			}
		}catch(Exception e) {
			e.printStackTrace();
			Log.d("FlowItemCache", "(cacheList size) = " + cacheList.size() + "; (remote2Index size) = " + remote2Index.size());
		}
		return null;
		}
	}
	
	public int getSize() {
		synchronized (this) {
			return cacheList.size();
		}
	}
	
	public void clear() {
		synchronized(this) {
			cacheList.clear();
			remote2Index.clear();
			capability = 40;
		}
	}
}
