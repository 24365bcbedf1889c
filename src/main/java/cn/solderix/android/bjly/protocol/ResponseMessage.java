/*
 * Base for all reply types. parseResponse trims the raw text to its outermost braces, parses it
 * with json-simple and records the status. It hands the object to the subclass's parseBody only
 * when the status is "0"; otherwise it keeps the server's message. Any failure sets a fixed error
 * message instead of propagating.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.util.LogUtil;
import cn.solderix.android.bjly.util.StringUtil;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 
* @Description: 接口返回数据父类
*
 */
public abstract class ResponseMessage {
	
	private String status;			//状态
	private String message;		//消息信息
	private JSONParser parser;
	
	public ResponseMessage(){
		// Empty strings rather than null, so the getters return text even before a parse.
		status = "";
		message = "";
		parser = new JSONParser();
	}
	
	public void parseResponse(String jsonStr){
		if(StringUtil.isEmpty(jsonStr)){
			LogUtil.e("parseResponse", "数据为空");
			message = "返回数据为空";
			return;
		}
		
		try {
			// Keeps text from the first "{" to the last "}", so "cb({\"status\":0})" becomes
			// "{\"status\":0}". With no brace, indexOf returns -1 and substring throws, which is
			// caught below.
			String resultjson = jsonStr.substring(jsonStr.indexOf("{"), jsonStr.lastIndexOf("}") + 1);
			JSONObject obj = (JSONObject)parser.parse(resultjson);
			
			if(obj.containsKey("status")){
				status = String.valueOf(obj.get("status"));		//获取返回结果的状态码
				// A numeric 0 also matches, since String.valueOf of a Long 0 is "0".
				if("0".equals(status))
					parseBody(obj);
				else{
					if(obj.containsKey("message"))
						message = String.valueOf(obj.get("message"));
				}
			}else{
				// Without a status key, the error text may sit in result.message; status then
				// stays "".
				if(obj.containsKey("result")){
					JSONObject resultObj = (JSONObject) obj.get("result");
					if(resultObj != null)
						if(resultObj.containsKey("message"))
							message = String.valueOf(resultObj.get("message"));				
				}
			}
			
		} catch (Exception pe) {
			pe.printStackTrace();
			LogUtil.e("parseResponse", pe.getMessage());
			message = "数据解析异常";
		}
	}

	public String getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
	
	protected abstract void parseBody(JSONObject obj) throws ParseException;
	

}
