/*
 * Serializable node of a folder tree. It holds display fields, a count, a level, two runparams
 * strings, optional sub-folders of the same type, and optional tabs with a selected index.
 * hasSubFolders and hasTabs treat null and empty lists alike. getActiveTab relies on hasTabs and
 * the selected index to pick the current tab.
 */
package com.galmefen.docnet.models;

import java.io.Serializable;
import java.util.ArrayList;

public class FolderInfo implements Serializable {
	private static final long serialVersionUID = 464897647L;
	private String name;
	private String title;
	private int count;
	private int level;
	private String runparamsRegister;
	private String icon;
	private String backgroundColor;
	private String countBackgroundColor;
	/**
	 * Both lists stay null until set; use hasSubFolders or hasTabs instead of calling size
	 * directly.
	 */
	private ArrayList<FolderInfo> subFolders;
	private ArrayList<FolderTabInfo> tabs;
	/**
	 * -1 means no tab is selected; getActiveTab then throws IndexOutOfBoundsException if tabs
	 * exist, so setSelectedTab must come first.
	 */
	private int selectedTab = -1;
	private String runparamsCard;
	private boolean isForceRefresh;

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public int getCount() {
		return count;
	}

	public int getLevel() {
		return level;
	}

	public String getRunparamsRegister() {
		return runparamsRegister;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public String getCountBackgroundColor() {
		return countBackgroundColor;
	}

	public String getIcon() {
		return icon;
	}

	public ArrayList<FolderInfo> getSubFolders() {
		return subFolders;
	}

	public ArrayList<FolderTabInfo> getTabs() {
		return tabs;
	}

	public int getSelectedTab() {
		return selectedTab;
	}

	public String getRunparamsCard() {
		return runparamsCard;
	}

	/**
	 * Reads the same field as getIsForceRefresh, so the two always agree.
	 */
	public boolean isForceRefresh() { return isForceRefresh; }

	public boolean getIsForceRefresh() { return isForceRefresh; }

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setRunparamsRegister(String runparamsRegister) {
		this.runparamsRegister = runparamsRegister;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setCountBackgroundColor(String countBackgroundColor) {
		this.countBackgroundColor = countBackgroundColor;
	}

	public void setSubFolders(ArrayList<FolderInfo> subFolders) {
		this.subFolders = subFolders;
	}

	public void setTabs(ArrayList<FolderTabInfo> tabs) {
		this.tabs = tabs;
	}

	public void setSelectedTab(int selectedTab) {
		this.selectedTab = selectedTab;
	}

	public void setRunparamsCard(String runparamsCard) {
		this.runparamsCard = runparamsCard;
	}

	public void setIsForceRefresh(boolean isForceRefresh) {
		this.isForceRefresh = isForceRefresh;
	}

	/**
	 * For example, null gives false, an empty list gives false, and one sub-folder gives true.
	 */
	public boolean hasSubFolders() {
		return (subFolders != null && subFolders.size()>0);
	}

	public boolean hasTabs() {
		return (tabs != null && tabs.size()>0);
	}

	/**
	 * Returns null when there are no tabs. Otherwise selectedTab must be in 0..size-1: with 3
	 * tabs, index 2 returns the third tab, while -1 or 3 throws.
	 */
	public FolderTabInfo getActiveTab() {
		FolderTabInfo result = null;
		if (hasTabs()) {
			result = getTabs().get(getSelectedTab());
		}
		return result;
	}
}
