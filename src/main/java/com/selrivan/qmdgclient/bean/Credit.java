/*
 * One credit change: a title, the signed change in score and its time.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 信誉值记录
 */
public class Credit extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String title;
	private Integer score; // 变动分值
	private Integer ctime;

	public String getTitle() {
		return title;
	}

	/**
	 * May be negative. CreditAdapter adds a plus sign only to positive values.
	 */
	public Integer getScore() {
		return score;
	}

	public Integer getCtime() {
		return ctime;
	}
}
