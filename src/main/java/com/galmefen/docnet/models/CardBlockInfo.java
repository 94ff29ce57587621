package com.galmefen.docnet.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One text block of a card with the actions shown under it.
 */
public class CardBlockInfo implements Serializable {
	private static final long serialVersionUID = 464897702L;
	private String text = "";
	private ArrayList<ActionInfo> actions = new ArrayList<>();

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public ArrayList<ActionInfo> getActions() {
		return actions;
	}
}
