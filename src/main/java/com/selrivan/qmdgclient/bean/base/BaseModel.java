/*
 * Common base that makes every bean Java-Serializable, so a bean can be put into a Bundle or an
 * Intent extra.
 */
package com.selrivan.qmdgclient.bean.base;

import java.io.Serializable;

/**
 * 实体基类
 */
public class BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
