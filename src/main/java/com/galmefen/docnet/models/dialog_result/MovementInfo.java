/*
 * Dialog result for moving an item: it keeps a comment, target and recipient IDs and a performer,
 * and writes the first three into a copy of an action's execParams JSON.
 */
package com.galmefen.docnet.models.dialog_result;

import com.galmefen.docnet.models.ActionInfo;
import com.galmefen.docnet.models.StuffUnitInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class MovementInfo extends DialogResultInfo implements Serializable {

	private static final long serialVersionUID = 464897669L;
	private String comment;
	private long toID;
	private long whomID;
	/**
	 * Kept for the caller only; getActionRunparams does not write it.
	 */
	private StuffUnitInfo performer;
	
	
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public long getToID() {
		return toID;
	}
	public void setToID(long toID) {
		this.toID = toID;
	}
	public long getWhomID() {
		return whomID;
	}
	public void setWhomID(long whomID) {
		this.whomID = whomID;
	}
	public StuffUnitInfo getPerformer() {
		return performer;
	}
	public void setPerformer(StuffUnitInfo performer) {
		this.performer = performer;
	}
	
	
	public String getActionRunparams(ActionInfo action){
		String result = "";
		String jsonString = action.getRunparams().get("execParams");
		try {
			JSONObject dataJson = new JSONObject(jsonString);
			// The comment goes out under the key notes; a null comment leaves that key out, since
			// org.json's put removes a key mapped to null.
			dataJson.put("notes", this.getComment());
			dataJson.put("toID", this.getToID());
			dataJson.put("whomID", this.getWhomID());
			result = dataJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
	
	
}
