/*
 * Holds one user's login details (credentials, server, restore and secure flags, password hash
 * type) plus lists of past logins and servers, and can be stored through Java serialization or
 * turned into JSON with Gson. The history getters recreate a missing list, so callers can always
 * append to what they get back.
 */
package com.galmefen.docnet.models;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginInfo implements Serializable {
	

	private static final long serialVersionUID = 464897646L;
	private String username;
	private String password;
	private String server;
	/**
	 * Set only by the four-argument constructor or setIsRestore; the no-argument constructor
	 * leaves it false, as it does isSecure.
	 */
	private boolean isRestore;
	private boolean isSecure;

	public enum PasswordHashType {
		Base64,
		SHA256
	};
	/**
	 * Null until setPasswordHashType is called, since neither constructor sets it.
	 */
	private PasswordHashType passwordHashType;
	private ArrayList<String> loginHistoryList = new ArrayList<String>();
	private ArrayList<String> serverHistoryList = new ArrayList<String>();
	
	
	public LoginInfo(){

	}
	
	public LoginInfo(String username, String password, String server, boolean isRestore){
		this.username = username;
		this.password = password;
		this.server = server;
		this.isRestore = isRestore;
	}


	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getServer() {
		return server;
	}
	public void setServer(String server) {
		this.server = server;
	}
	public boolean getIsRestore() {
		return isRestore;
	}
	public void setIsSecure(boolean isSecure) {
		this.isSecure = isSecure;
	}
	public boolean getIsSecure() {
		return this.isSecure;
	}
	public void setPasswordHashType(PasswordHashType passwordHashType) {
		this.passwordHashType = passwordHashType;
	}
	public PasswordHashType getPasswordHashType() {
		return this.passwordHashType;
	}

	
	public void setIsRestore(boolean isRestore) {
		this.isRestore = isRestore;
	}
	public ArrayList<String> getLoginHistory() {
		// A list set to null through setLoginHistory is replaced here by an empty one, so this
		// never returns null and appends reach the stored list.
		if(loginHistoryList == null) {
			loginHistoryList = new ArrayList<>();
		}
		return loginHistoryList;
	}
	public void setLoginHistory(ArrayList<String> loginHistoryList) {
		this.loginHistoryList = loginHistoryList;
	}

	public ArrayList<String> getServerHistory() {
		if(serverHistoryList == null) {
			serverHistoryList = new ArrayList<>();
		}
		return serverHistoryList;
	}
	public void setServerHistory(ArrayList<String> serverHistoryList) {
		this.serverHistoryList = serverHistoryList;
	}

	/**
	 * Gson writes every non-static, non-transient field, so the password and both history lists
	 * appear in the output, while serialVersionUID does not.
	 */
	public String toJSON() {
		return new Gson().toJson(this);
	}
}
