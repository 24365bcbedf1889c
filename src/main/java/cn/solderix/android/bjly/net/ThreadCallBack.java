/*
 * Contract for receiving string results from background work; WebServiceRequest's handler calls
 * the two onWebServiceCallback forms, echoing the caller's request code.
 */
package cn.solderix.android.bjly.net;

import java.io.Serializable;

public interface ThreadCallBack extends Serializable{
	public void onCallbackFromThread(String result);
	public void onCallbackFromThread(String result, int requestCode);
	public void onWebServiceCallback(String result, int requestCode);
	public void onWebServiceCallback(String result, int requestCode, Object object);
}
