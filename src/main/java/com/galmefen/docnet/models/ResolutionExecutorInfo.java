package com.galmefen.docnet.models;

import java.io.Serializable;

/**
 * One executor of a resolution: the staff unit and its role code.
 */
public class ResolutionExecutorInfo implements Serializable {
	private static final long serialVersionUID = 464897705L;
	private Long executorId;
	private String roleCode = "";
	private String executorName;

	public String getRoleCode() {
		return roleCode;
	}
	public void setRoleCode(String roleCode) {
		this.roleCode = roleCode;
	}
	public Long getExecutorId() {
		return executorId;
	}
	public void setExecutorId(long executorId) {
		this.executorId = executorId;
	}
	public String getExecutorName() {
		return executorName;
	}
	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	/**
	 * Filled when both a role and an executor are chosen.
	 */
	public boolean isFilled() {
		return roleCode != null && !roleCode.isEmpty() && executorId != null;
	}
}
