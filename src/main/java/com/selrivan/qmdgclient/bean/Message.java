/*
 * A pushed message with id, category, title, content, time and read status.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 消息
 */
public class Message extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer push_type; // 1任务 2账户 3系统
	private String title;
	private String content;
	private Integer ctime;
	private Integer status; // 0未读 1已读

	public Integer getId() {
		return id;
	}

	public Integer getPush_type() {
		return push_type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Integer getCtime() {
		return ctime;
	}

	public Integer getStatus() {
		return status;
	}

	/**
	 * This is the only setter, so a message can be marked read (0 to 1) on the held object.
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}
}
