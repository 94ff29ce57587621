/*
 * Dialog result describing a resolution: task type, short text, optional execution term, a control
 * flag and a list of executor entries with roles. Callers build the list with addPerformer and
 * removePerformer, check the whole with isValid, and turn it into execParams JSON with
 * getActionRunparams. The task type FORINFORMATION changes both new entries, which get the role
 * INFO, and validation, which then needs no MAIN executor.
 */
package com.galmefen.docnet.models.dialog_result;

import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.ResolutionExecutorInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResolutionInfo extends DialogResultInfo implements Serializable {

	private static final long serialVersionUID = 464897671L;
	private Long ID;
	private Long resolutionID;
	private boolean forMyControl;
	private ArrayList<ResolutionExecutorInfo> performers = new ArrayList<ResolutionExecutorInfo>();
	private String shortText;
	private String taskType;
	private GregorianCalendar executionTerm;
	
	
	
	
	/**
	 * Text fields start as empty strings so isValid and the task type checks can call methods on
	 * them before any setter runs; ID and resolutionID stay null.
	 */
	public ResolutionInfo() {
		super();
		this.setResult(false);
		this.setResultCode(0);
		this.shortText = "";
		this.taskType = "";
		this.executionTerm = null;
		this.forMyControl = false;
	}
	
	
	
	public Long getID() {
		return ID;
	}
	public void setID(Long iD) {
		ID = iD;
	}
	public Long getResolutionID() {
		return resolutionID;
	}
	public void setResolutionID(Long resolutionID) {
		this.resolutionID = resolutionID;
	}
	public boolean isForMyControl() {
		return forMyControl;
	}
	public void setForMyControl(boolean forMyControl) {
		this.forMyControl = forMyControl;
	}
	public ArrayList<ResolutionExecutorInfo> getPerformers() {
		return performers;
	}
	public void setPerformers(ArrayList<ResolutionExecutorInfo> performers) {
		this.performers = performers;
	}
	public String getShortText() {
		return shortText;
	}
	public void setShortText(String shortText) {
		this.shortText = shortText;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public GregorianCalendar getExecutionTerm() {
		return executionTerm;
	}
	public void setExecutionTerm(GregorianCalendar executionTerm) {
		this.executionTerm = executionTerm;
	}
	
	
	/**
	 * Adds a blank entry the caller fills in later; set the task type first, because the INFO role
	 * is given only when the type is already FORINFORMATION.
	 */
	public void addPerformer() {
		ResolutionExecutorInfo resolutionExecutorInfo = new ResolutionExecutorInfo();
		if(this.isTaskTypeEqualsInformation()){
			resolutionExecutorInfo.setRoleCode("INFO");
		}
		this.performers.add(resolutionExecutorInfo);
	}
	
	public void removePerformer(ResolutionExecutorInfo performer) {
		// List removal drops the first entry equal to the argument and does nothing if none
		// matches.
		this.performers.remove(performer);
	}
	
	public boolean isExistsRoleCodeInPerformer(String code) {
		for (ResolutionExecutorInfo item : performers){	
			if(item.getRoleCode().equals(code))
				return true;
		}
		return false;
	}
	
	/**
	 * A set, so two entries with the same executor give one ID.
	 */
	public HashSet<Long> getPerformersIds(){	
		HashSet<Long> result = new HashSet<Long>();
		for (ResolutionExecutorInfo item : performers){
			result.add(item.getExecutorId());
		}
		return result;
	}
	
	/**
	 * Same rule as in RecParticipantInfo: true when the term is at or before this moment one day
	 * ago.
	 */
	public boolean isExecutionTermLessThanToday() {
		boolean result = false;
		
		if(executionTerm != null){
			GregorianCalendar today = new GregorianCalendar();
			today.add(GregorianCalendar.DAY_OF_MONTH, -1);		
			if(executionTerm.compareTo(today) <= 0){
				result = true;
			}else{
				result = false;
			}	
		}
		
		
		return result;
	}
	
	public boolean isTaskTypeEqualsInformation(){
		return this.taskType.equals("FORINFORMATION");
	}
	
	public boolean isTaskTypeEqualsOnDate(){
		return this.taskType.equals("ONDATE");
	}
	
	/**
	 * All must hold: non-empty short text, at least one entry, and unless the task is
	 * FORINFORMATION, a MAIN entry and every entry filled; once an entry is unfilled the flag
	 * stays false for the rest of the loop.
	 */
	public boolean isValid() {
		boolean isFilled = !this.shortText.isEmpty()	
				&& performers.size() > 0;
		
		boolean isMainExist = false;
		boolean isPerfListFilled = true;
		
		if(this.isTaskTypeEqualsInformation()){
			isMainExist = true;
		}else{
			for (ResolutionExecutorInfo item : performers){	
				if(item.getRoleCode().equals("MAIN"))
					isMainExist = true;
	
				if(isPerfListFilled)
					isPerfListFilled = item.isFilled();
					
			}
		}
		
		return (isFilled && isMainExist && isPerfListFilled) ;
	}
	
	
	public String getActionRunparams(ActionInfo action){
		
		String result = "";
		
		String jsonString = action.getRunparams().get("execParams");
		try {
			JSONObject dataJson = new JSONObject(jsonString);
			dataJson.put("taskType", this.getTaskType());
			
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    	if(this.getExecutionTerm() != null){
	    		dataJson.put("executionTerm", String.format("%sT00:00:00Z",format.format(this.getExecutionTerm().getTime())));
	    	}
			dataJson.put("shortText", this.getShortText());
			// Sent as 1 or 0 rather than a JSON boolean.
			dataJson.put("forMyControl", this.isForMyControl() ? 1 : 0);
			
			JSONArray arrPerf = new JSONArray();
			for (ResolutionExecutorInfo item : this.performers){
				JSONObject dataPerf = new JSONObject();
				dataPerf.put("ID", item.getExecutorId());
				dataPerf.put("role", item.getRoleCode());
				arrPerf.put(dataPerf);
			}
			// The array is stored as its JSON text, a string value, not a nested array; one MAIN
			// executor with ID 7 appears as a string holding [{"ID":7,"role":"MAIN"}].
			dataJson.put("executors", arrPerf.toString());
			
			result = dataJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
}
