package com.galmefen.docnet.models.dialog_result;

import java.io.Serializable;

/**
 * What an action form returns: whether it was approved and the code of the button pressed.
 */
public class DialogResultInfo implements Serializable {
	private static final long serialVersionUID = 464897707L;
	private boolean result;
	private int resultCode;

	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
}
