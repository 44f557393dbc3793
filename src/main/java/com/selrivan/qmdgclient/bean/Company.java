/*
 * Company profile with name, logo, business scope, address, phone, intro and a follow flag.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 公司
 */
public class Company extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String cname;
	private String logo;
	private String scope; // 业务范围
	private String address;
	private String phone;
	private String intro;
	private Integer focus; // 1已关注 0未关注

	public Integer getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}

	public String getLogo() {
		return logo;
	}

	public String getScope() {
		return scope;
	}

	public String getAddress() {
		return address;
	}

	public String getPhone() {
		return phone;
	}

	public String getIntro() {
		return intro;
	}

	public Integer getFocus() {
		return focus;
	}

	/**
	 * The follow flag is the only writable field, so the held object can show a changed follow
	 * state (1 or 0) without being rebuilt.
	 */
	public void setFocus(Integer focus) {
		this.focus = focus;
	}
}
