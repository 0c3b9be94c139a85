/*
 * Adds a conversation id, a message count and the text sum to a contact's id, name and number to
 * make one SMS log entry.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

public class SMSLogDTO extends PhoneContactDTO implements Serializable{

	private static final long serialVersionUID = 2753218005889553557L;
	
	private int count;
	private String sum;
	private long convId;
	
	/**
	 * The conversation id comes first, then the contact id. The three-argument super constructor
	 * leaves type at 0 and normalizedName null.
	 */
	public SMSLogDTO(long convId, long id, String name, String num, int count, String sum) {
		super(id, name, num);
		this.convId = convId;
		this.count = count;
		this.sum = sum;
	}
	
	/**
	 * The conversation id is stored apart from the inherited contact id, and the two may differ.
	 */
	public long getConvId() {
		return convId;
	}
	public int getCount() {
		return count;
	}

	public String getSum() {
		return sum;
	}

	public void setConvId(long convId) {
		this.convId = convId;
	}
	public void setCount(int count) {
		this.count = count;
	}
	
	public void setSum(String sum) {
		this.sum = sum;
	}

}
