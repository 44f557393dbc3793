/*
 * One account-flow entry holding type, title, keyword, amount and time, all read-only.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 账户流水
 */
public class JournalAccount extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer type; // 2收入 3提现
	private String title;
	private String keyword;
	/**
	 * The amount is kept as text, not as a number.
	 */
	private String money;
	private Integer work_time;

	public Integer getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getMoney() {
		return money;
	}

	public Integer getWork_time() {
		return work_time;
	}
}
