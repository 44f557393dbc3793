/*
 * Lists verification states, with ids 0 to 3, each paired with display text.
 */
package com.selrivan.qmdgclient.bean;

/**
 * 认证状态
 */
public enum VerifyState {

	/**
	 * 未认证
	 */
	NOVERIFY(0, "未认证"),
	/**
	 * 审核中
	 */
	VERFITING(1, "审核中"),
	/**
	 * 认证失败
	 */
	VERIFYREFUSE(2, "认证失败"),
	/**
	 * 已认证
	 */
	VERIFYSUCCESS(3, "已认证");

	
	private String name;

	private Integer id;

	
	VerifyState(Integer id, String name) {
		this.name = name;
		this.id = id;
	}
	
	/**
	 * Ids 0 to 3 map to their constants. Any other id, null included, yields NOVERIFY.
	 */
	public static VerifyState getStateById(Integer id) {
		VerifyState state = id == NOVERIFY.getId() ? NOVERIFY : id == VERFITING.getId() ? VERFITING
				: id == VERIFYREFUSE.getId() ? VERIFYREFUSE : id == VERIFYSUCCESS
						.getId() ? VERIFYSUCCESS : NOVERIFY;

		return state;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


}
