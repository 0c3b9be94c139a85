/*
 * Carries a phone contact's id, name and number, with an optional number type, normalized name,
 * formatted number and type label. It is Serializable, and SMSLogDTO extends it.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

public class PhoneContactDTO implements Serializable{

	private static final long serialVersionUID = -6217111375541452219L;
	
	/**
	 * formatedNum and sType are never set by a constructor; they stay null until their setters are
	 * called.
	 */
	private String formatedNum;
	private long id;
	private String name;
	private String normalizedName;
	private String num;
	private int type;
	
	private String sType;
	
	/**
	 * Leaves type at 0 and normalizedName null.
	 */
	public PhoneContactDTO(long id, String name, String num){
		this.id = id;
		this.num = num;
		this.name = name;
	}
	
	/**
	 * Leaves normalizedName null.
	 */
	public PhoneContactDTO(long id, String name, String num, int type){
		this.id = id;
		this.num = num;
		this.name = name;
		this.type = type;
	}
	
	/**
	 * The argument order is name, then normalizedName, then number; all three are Strings, so a
	 * swap still compiles.
	 */
	public PhoneContactDTO(long id, String name, String normalizedName, String num){
		this.id = id;
		this.num = num;
		this.name = name;
		this.normalizedName = normalizedName;
	}

	public String getFormatedNum() {
		return formatedNum;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNormalizedName() {
		return normalizedName;
	}

	public String getNum() {
		return num;
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns the type label, which is separate from the int type and stays null unless setsType
	 * is called.
	 */
	public String getsType() {
		return sType;
	}

	public void setFormatedNum(String formatedNum) {
		this.formatedNum = formatedNum;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNormalizedName(String normalizedName) {
		this.normalizedName = normalizedName;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setsType(String sType) {
		this.sType = sType;
	}

	
}
