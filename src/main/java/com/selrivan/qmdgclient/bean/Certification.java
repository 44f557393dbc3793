/*
 * Real-name verification data: the name and ID number, front and back ID card images, a handheld
 * photo, the reviewer's remark and a status code. Every field has a getter and none has a setter.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 实名认证资料
 */
public class Certification extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String real_name;
	private String idcard_number;
	private String idcard_front;
	private String idcard_behind;
	private String pic; // 手持身份证照片
	private String cause; // 审核意见
	private Integer status; // 0未提交 1审核中 2未通过 3已通过

	public String getReal_name() {
		return real_name;
	}

	public String getIdcard_number() {
		return idcard_number;
	}

	public String getIdcard_front() {
		return idcard_front;
	}

	public String getIdcard_behind() {
		return idcard_behind;
	}

	public String getPic() {
		return pic;
	}

	public String getCause() {
		return cause;
	}

	public Integer getStatus() {
		return status;
	}
}
