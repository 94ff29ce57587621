/*
 * Holds a response envelope made of two boolean flags, a method name and result data, with plain
 * accessors and no logic.
 */
package com.galmefen.docnet.models;

public class DocumentEnvelopeInfo {
	private boolean entity;
	private String method;
	private boolean __nativeDatasetFormat;
	/**
	 * Kept as an unparsed string, so decoding it is up to the reader.
	 */
	private String resultData;

	public boolean getEntity() {
		return entity;
	}

	public String getMethod() {
		return method;
	}

	public boolean get__nativeDatasetFormat() {
		return __nativeDatasetFormat;
	}

	public String getResultData() {
		return resultData;
	}

	public void setEntity(boolean entity) {
		this.entity = entity;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public void set__nativeDatasetFormat(boolean __nativeDatasetFormat) {
		this.__nativeDatasetFormat = __nativeDatasetFormat;
	}

	public void setResultData(String resultData) {
		this.resultData = resultData;
	}

}
