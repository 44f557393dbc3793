/*
 * Sign-up record for a part-time job: who signed up (uid, nick) and when (ctime). It declares no
 * accessors.
 */
package com.selrivan.qmdgclient.bean;

import com.selrivan.qmdgclient.bean.base.BaseModel;

/**
 * 兼职的报名记录
 */
public class ActiveSign extends BaseModel {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer uid;
	private String nick;
	private Integer ctime;
}
