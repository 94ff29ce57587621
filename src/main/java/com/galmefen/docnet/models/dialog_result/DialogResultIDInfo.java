/*
 * Dialog result carrying a single numeric ID, which it can merge into an action's execution
 * parameters under a key the caller chooses.
 */
package com.galmefen.docnet.models.dialog_result;

import com.galmefen.docnet.models.ActionInfo;

import java.io.Serializable;

import org.json.JSONObject;

public class DialogResultIDInfo extends DialogResultInfo implements Serializable {

	private static final long serialVersionUID = 464897689L;
	private long resultID;

	public long getResultID() {
		return resultID;
	}
	public void setResultID(long resultID) {
		this.resultID = resultID;
	}


	/**
	 * Copies the action's "execParams" JSON and sets field to resultID. Any parse failure returns
	 * "".
	 */
	public String getActionRunparams(ActionInfo action, String field){
		String result = "";
		String jsonString = action.getRunparams().get("execParams");
		try {
			JSONObject dataJson = new JSONObject(jsonString);
			// An existing key of that name is overwritten; e.g. field docID with resultID 42 turns
			// {"a":1} into an object holding a:1 and docID:42.
			dataJson.put(field, this.getResultID());
			result = dataJson.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
