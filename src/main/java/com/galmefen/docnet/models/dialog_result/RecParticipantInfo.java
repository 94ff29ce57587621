/*
 * Dialog result naming a staff unit, a comment and an optional execution term; it checks the term
 * against the current time, validates itself, and merges its values into a copy of an action's
 * execParams JSON.
 */
package com.galmefen.docnet.models.dialog_result;

import com.galmefen.docnet.models.ActionInfo;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class RecParticipantInfo extends DialogResultInfo implements Serializable {

	private static final long serialVersionUID = 464897609L;
	private long staffUnitID;
	private GregorianCalendar executionTerm;
	/**
	 * Starts empty rather than null so isValid can call isEmpty on a fresh object.
	 */
	private String comment = "";
	
	
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public long getStaffUnitID() {
		return staffUnitID;
	}
	public void setStaffUnitID(long staffUnitID) {
		this.staffUnitID = staffUnitID;
	}
	public GregorianCalendar getExecutionTerm() {
		return executionTerm;
	}
	public void setExecutionTerm(GregorianCalendar executionTerm) {
		this.executionTerm = executionTerm;
	}
	
	
	public String getActionRunparams(ActionInfo action){
		String result = "";
		String jsonString = action.getRunparams().get("execParams");
		try {
			JSONObject dataJson = new JSONObject(jsonString);
			dataJson.put("comment", this.getComment());
			dataJson.put("staffUnitID", this.getStaffUnitID());
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
	    	// Written only when set; the date is formatted in the default time zone and the text
	    	// T00:00:00Z is appended, so the time of day is dropped.
	    	if(this.getExecutionTerm() != null){
	    		dataJson.put("executionTerm", String.format("%sT00:00:00Z",format.format(this.getExecutionTerm().getTime())));
	    	}
			result = dataJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	public boolean isExecutionTermLessThanToday(){
		boolean result = false;
		
		if(executionTerm != null){
			GregorianCalendar today = new GregorianCalendar();
			// True when the term is at or before this moment one day ago: at 10:00 today, a term
			// at 09:00 yesterday counts, one at midnight today does not.
			today.add(GregorianCalendar.DAY_OF_MONTH, -1);		
			if(executionTerm.compareTo(today) <= 0){
				result = true;
			}else{
				result = false;
			}	
		}
		
		
		return result;
	}
	
	public boolean isValid(){
		return !this.getComment().isEmpty() && this.getStaffUnitID() > 0; 
	}
	
}
