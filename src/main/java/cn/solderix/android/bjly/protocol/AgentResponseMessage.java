/*
 * Turns the body of a successful agency search reply into a list of Agent objects plus paging
 * counts. ResponseMessage.parseResponse calls parseBody only when status is "0". parseBody reads
 * the "result" object, takes RecordCount and Page when present, and builds one Agent for each
 * element of the "agency" array. Callers read the results through the getters after parsing.
 */
package cn.solderix.android.bjly.protocol;

import cn.solderix.android.bjly.model.Agent;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class AgentResponseMessage extends ResponseMessage {

	private int recordCount;	//记录总数
	private int pageSize;	//一页大小
	private ArrayList<Agent> agentList;	//旅行代理商
	
	public AgentResponseMessage(){
		// The list is created up front so getAgentList returns an empty list, not null, when the
		// reply has no "agency" array; parsing twice on the same object appends to it.
		agentList = new ArrayList<Agent>();
	}
	
	@Override
	protected void parseBody(JSONObject obj) throws ParseException {
		JSONObject resultObj = (JSONObject) obj.get("result");
		if(resultObj != null){
			if(resultObj.containsKey("RecordCount"))
				recordCount = Integer.parseInt(String.valueOf(resultObj.get("RecordCount")));
			if(resultObj.containsKey("Page"))
				pageSize = Integer.parseInt(String.valueOf(resultObj.get("Page")));
			if(resultObj.containsKey("agency")){
				JSONArray jsonArray = (JSONArray) resultObj.get("agency");
				int jsonSize = jsonArray.size();
				
				for(int i = 0; i < jsonSize; i++){
					Agent agent = new Agent();
					JSONObject agency = (JSONObject) jsonArray.get(i);
					// A missing key is stored as the text "null", since String.valueOf of a null
					// Object returns "null".
					agent.setAgencyName(String.valueOf(agency.get("Name")));	
					agent.setRegion(String.valueOf(agency.get("Region")));
					agent.setLicenseNumber(String.valueOf(agency.get("License_number")));
					agent.setAgencyTel(String.valueOf(agency.get("tel")));
					agent.setWebsite(String.valueOf(agency.get("Website")));
					
					agentList.add(agent);
				}
			}
		}		
	}

	public ArrayList<Agent> getAgentList() {
		return agentList;
	}

	public int getRecordCount() {
		return recordCount;
	}

	public int getPageSize() {
		return pageSize;
	}
	

}
