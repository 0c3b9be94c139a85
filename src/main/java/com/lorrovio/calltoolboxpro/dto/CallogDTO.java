/*
 * Serializable call-log row for the picker. It reuses PhoneContactDTO for name, number and type,
 * and adds two display strings that are only read, never parsed.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

/**
 * One call-log entry for the picker: the contact name, number and call type from its parent, plus
 * the day label and the time of the call, both already formatted.
 */
public class CallogDTO extends PhoneContactDTO implements Serializable{

	/**
	 * Fixed, so serialized entries do not depend on a computed version id.
	 */
	private static final long serialVersionUID = 4417952230964386021L;
	
	private String date;
	private String time;
	
	/**
	 * The id stays 0: a call-log entry has no phone contact row.
	 */
	public CallogDTO(String name, String num, int type, String date, String time) {
		super(0, name, num, type);
		this.date = date;
		this.time = time;
	}
	
	public String getDate() {
		return date;
	}

	public String getTime() {
		return time;
	}

}
