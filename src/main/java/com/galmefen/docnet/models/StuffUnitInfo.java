package com.galmefen.docnet.models;

import java.io.Serializable;

/**
 * A staff unit as the staff list returns it; the caption "Name (Position)" is also kept split.
 */
public class StuffUnitInfo implements Serializable {
	private static final long serialVersionUID = 464897704L;
	private long ID;
	private long parentID;
	private String caption;
	private String name;
	private String position;

	public long getID() {
		return ID;
	}
	public void setID(long ID) {
		this.ID = ID;
	}
	public long getParentID() {
		return parentID;
	}
	public void setParentID(long parentID) {
		this.parentID = parentID;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPosition(String position) {
		this.position = position;
	}
}
