/*
 * The user's profile: identity, login token, nickname, avatar, balance, level, points,
 * verification state and credit. Only avatar and account have setters, so a new avatar path or
 * balance can be stored on the held object. Every other field is read-only.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 用户
 */
public class User extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private String phone; // 手机号
	private String password; // MD5后的密码
	private String token; // 登录凭证
	private String nick; // 昵称
	private String avatar; // 头像路径
	/**
	 * The balance is a string, not a number.
	 */
	private String account; // 账户余额
	private Integer level; // 等级 1-6
	private Integer integral; // 积分
	private Integer verify; // 实名认证状态，见VerifyState
	private Integer credit; // 信誉值

	public Integer getId() {
		return id;
	}

	public String getPhone() {
		return phone;
	}

	public String getPassword() {
		return password;
	}

	public String getToken() {
		return token;
	}

	public String getNick() {
		return nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public Integer getLevel() {
		return level;
	}

	public Integer getIntegral() {
		return integral;
	}

	public Integer getVerify() {
		return verify;
	}

	public Integer getCredit() {
		return credit;
	}
}
