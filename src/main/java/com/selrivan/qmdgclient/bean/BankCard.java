/*
 * Bank card entry with an id, bank name, card number and default flag. Only getters are declared,
 * so the object is read-only here.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 银行卡
 */
public class BankCard extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String bank_name; // 开户行
	private String bank_no; // 卡号
	private Integer tacitly; // 1为默认卡

	public Integer getId() {
		return id;
	}

	public String getBank_name() {
		return bank_name;
	}

	public String getBank_no() {
		return bank_no;
	}

	public Integer getTacitly() {
		return tacitly;
	}
}
