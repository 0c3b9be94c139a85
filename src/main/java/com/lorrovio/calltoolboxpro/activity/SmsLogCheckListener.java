package com.lorrovio.calltoolboxpro.activity;

import android.widget.CompoundButton;

import com.lorrovio.calltoolboxpro.dto.SMSLogDTO;

class SmsLogCheckListener implements CompoundButton.OnCheckedChangeListener {
	final SmsLogAdapter adapter;
	private final SMSLogDTO dto;

	SmsLogCheckListener(SmsLogAdapter smsLogAdapter, SMSLogDTO dto) {
		adapter = smsLogAdapter;
		this.dto = dto;
	}

	/**
	 * Checking adds the conversation id to selectedConvs and unchecking removes it. The map's keys
	 * are the current selection.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked)
			adapter.activity.selectedConvs.put(dto.getConvId(), Boolean.TRUE);
		else
			adapter.activity.selectedConvs.remove(dto.getConvId());
	}
}
