package com.raldazo.freemaker.enums;

public enum EntityColumTypeEnum {
	/**
	 * 普通
	 */
	COMMON,
	/**
	 * 主鍵
	 */
	PRIMARY,
	/**
	 * 外键
	 */
	FOREIGNKEY,
	/**
	 * 一对多
	 */
	ONETOMANY,
	/**
	 * 一对一
	 */
	ONETOONE,
	/**
	 * 二进制对象
	 */
	BLOB, CLOB, TRANSIENT,
	/**
	 * 枚举
	 */
	ENUM
}
