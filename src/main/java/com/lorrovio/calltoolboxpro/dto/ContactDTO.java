/*
 * Holds one blocker rule: number, name, match criterion, block and reply types, whether to log,
 * and the two reply texts. It is Serializable so it can travel in an Intent extra, as
 * SaveBlockerContactListener does. The three constructors fill more or fewer fields; fields left
 * out stay 0 or null.
 */
package com.lorrovio.calltoolboxpro.dto;

import java.io.Serializable;

public class ContactDTO implements Serializable{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = -4434869708390652587L;
	
	private int blockType;
	private String blockedCallReplyMsg;
	private String blockedSMSReplyMsg;
	private int checked;
	private long id;
	private int matchCriteria;
	private String name;
	private String num;
	private int replyType;
	
	/**
	 * No constructor sets the section type; only setSectType does, so otherwise it stays 0.
	 */
	private int sectType;
	
	private int showLog;

	/**
	 * Every int starts at 0 and every String at null; fill them with the setters.
	 */
	public ContactDTO(){}

	/**
	 * Leaves blockType, replyType and showLog at 0 and both reply messages null.
	 */
	public ContactDTO(long id, String name, String num, int matchCriteria, int checked) {
		this.id = id;
		this.name = name;
		this.num = num;
		this.matchCriteria = matchCriteria;
		this.checked = checked;
	}
	
	/**
	 * Adds the block and reply types but leaves showLog at 0 and the messages null.
	 */
	public ContactDTO(long id, String name, String num, int matchCriteria, int checked, int blockType, int replyType) {
		this.id = id;
		this.name = name;
		this.num = num;
		this.matchCriteria = matchCriteria;
		this.checked = checked;
		this.blockType = blockType;
		this.replyType = replyType;
	}
	
	/**
	 * The save listener passes showLog as 1 or 0, and builds blockType and replyType with
	 * replyTypeOf from paired checkboxes.
	 */
	public ContactDTO(long id, String name, String num, int matchCriteria
			, int checked, int blockType, int showLog, int replyType, String blockedCallReplyMsg
			, String blockedSMSReplyMsg) {
		this.id = id;
		this.name = name;
		this.num = num;
		this.matchCriteria = matchCriteria;
		this.checked = checked;
		this.blockType = blockType;
		this.showLog = showLog;
		this.replyType = replyType;
		this.blockedCallReplyMsg = blockedCallReplyMsg;
		this.blockedSMSReplyMsg = blockedSMSReplyMsg;
	}

	public int getBlockType() {
		return blockType;
	}

	public String getBlockedCallReplyMsg() {
		return blockedCallReplyMsg;
	}

	public String getBlockedSMSReplyMsg() {
		return blockedSMSReplyMsg;
	}

	public int getChecked() {
		return checked;
	}

	public long getId() {
		return id;
	}

	public int getMatchCriteria() {
		return matchCriteria;
	}

	public String getName() {
		return name;
	}

	public String getNum() {
		return num;
	}

	public int getReplyType() {
		return replyType;
	}

	public int getSectType() {
		return sectType;
	}

	public int getShowLog() {
		return showLog;
	}

	public void setBlockType(int blockType) {
		this.blockType = blockType;
	}

	public void setBlockedCallReplyMsg(String blockedCallReplyMsg) {
		this.blockedCallReplyMsg = blockedCallReplyMsg;
	}

	public void setBlockedSMSReplyMsg(String blockedSMSReplyMsg) {
		this.blockedSMSReplyMsg = blockedSMSReplyMsg;
	}

	public void setChecked(int checked) {
		this.checked = checked;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMatchCriteria(int matchCriteria) {
		this.matchCriteria = matchCriteria;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public void setReplyType(int replyType) {
		this.replyType = replyType;
	}

	public void setSectType(int sectType) {
		this.sectType = sectType;
	}

	public void setShowLog(int showLog) {
		this.showLog = showLog;
	}


}
