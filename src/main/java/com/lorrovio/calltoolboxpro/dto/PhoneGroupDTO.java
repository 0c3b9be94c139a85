/*
 * Holds one contact group as its id, title and account name, all stored as Strings.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

public class PhoneGroupDTO implements Serializable{

	private static final long serialVersionUID = -1287015893255522097L;
	private String accName;
	/**
	 * The id is kept as a String rather than a number, so callers compare it as text.
	 */
	private String id;
	private String title;
	
	/**
	 * The order is id, title, account name; all three are Strings, so a swap still compiles.
	 */
	public PhoneGroupDTO(String id, String title, String accName){
		this.id = id;
		this.title = title;
		this.accName = accName;
	}

	public String getAccName() {
		return accName;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setAccName(String accName) {
		this.accName = accName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
