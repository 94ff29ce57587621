/*
 * Holds a response that wraps a list of folders: a success flag, an error message and code as
 * strings, and the result list. The result is null until it is set, and nothing here ties success
 * to whether a result exists.
 */
package com.galmefen.docnet.models;

import java.util.ArrayList;

public class FolderEnvelopeInfo {
	private boolean success;
	private String errMsg;
	private String errcode;
	private ArrayList<FolderInfo> result;

	public boolean getSuccess() {
		return success;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getErrcode() {
		return errcode;
	}

	public ArrayList<FolderInfo> getResult() {return result;}

	public void setSuccess(boolean success) {this.success  = success;}

	public void setErrMsg(String errMsg) {this.errMsg  = errMsg;}

	public void setErrcode(String errcode) {this.errcode  = errcode;}

	public void setResult(ArrayList<FolderInfo> result) {this.result  = result;}
}
