/*
 * Serializable model of a document card: header and status plus four lists that callers fill by
 * adding to the lists the getters return, as there are no setters for them.
 */
package com.galmefen.docnet.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A document card: its header, status and the blocks, actions, sub-actions and attachments that
 * the card parser fills.
 */
public class CardInfo implements Serializable {
	private static final long serialVersionUID = 464897701L;
	/**
	 * Starts empty rather than null.
	 */
	private String header = "";
	/**
	 * Zero until setStatus is called.
	 */
	private int status;
	/**
	 * All lists are created with the object and handed out live, so they are never null and
	 * changes to a returned list change the card.
	 */
	private ArrayList<CardBlockInfo> blocks = new ArrayList<>();
	private ArrayList<ActionInfo> actions = new ArrayList<>();
	private ArrayList<ActionInfo> subActions = new ArrayList<>();
	private ArrayList<AttachmentInfo> attachments = new ArrayList<>();

	public String getHeader() {
		return header;
	}
	public void setHeader(String header) {
		this.header = header;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public ArrayList<CardBlockInfo> getBlocks() {
		return blocks;
	}
	public ArrayList<ActionInfo> getActions() {
		return actions;
	}
	public ArrayList<ActionInfo> getSubActions() {
		return subActions;
	}
	public ArrayList<AttachmentInfo> getAttachments() {
		return attachments;
	}
}
