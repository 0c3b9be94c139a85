/*
 * Serializable value holder for a contact picked by the user; all three fields are set once in the
 * constructor and have only getters.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

/**
 * A picked phone contact: its contact id, display name and number.
 */
public class SimplePhoneContactDTO implements Serializable{

	/**
	 * Explicit, so the serialized form does not rely on a computed id.
	 */
	private static final long serialVersionUID = -3308627194250416377L;
	
	private long phoneContactId;
	private String name;
	private String num;
	
	public SimplePhoneContactDTO(long phoneContactId, String name, String num){
		this.phoneContactId = phoneContactId;
		this.name = name;
		this.num = num;
	}

	public long getPhoneContactId() {
		return phoneContactId;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

}
