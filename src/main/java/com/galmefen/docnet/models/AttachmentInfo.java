/*
 * Serializable record of one attachment: its id, caption, the entity and attribute naming its
 * content, a loaded flag and the downloaded bytes, all set by callers.
 */
package com.galmefen.docnet.models;

import java.io.Serializable;

/**
 * A card attachment: the caption is its file name, entity and attribute address its content on
 * the server.
 */
public class AttachmentInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored copies readable across builds while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 464897703L;
	/**
	 * A boxed Long that is null until setID is called, even though setID takes a primitive.
	 */
	private Long ID;
	private String caption;
	private String entity;
	private String attribute;
	private boolean loaded;
	/**
	 * Not transient, so the file's bytes are serialized with the object.
	 */
	private byte[] fileData;

	public Long getID() {
		return ID;
	}
	public void setID(long ID) {
		this.ID = ID;
	}
	public String getCaption() {
		return caption;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public String getEntity() {
		return entity;
	}
	public void setEntity(String entity) {
		this.entity = entity;
	}
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}
}
