package com.veltarex.scrm.Protocol;

/**
 * Codes are listed out of numeric order. Compare response.error with value(), where 0 is OK and
 * failures are negative.
 */
public enum ENUM_ERROR_CODE {
	// SMS code 错误
	SMS_CODE_ERROR(-5),

	// 用户不存在
	USER_NOT_EXIST(-6),

	// 参数错误(format, 无法匹配)
	PARAM_ERROR(-4),

	// server本身错误
	SERVER_ERROR(-3),

	// 用户名或密码错误
	USER_OR_PASS_ERROR(-7),

	// 用戶不可用
	USER_DISABLE(-8),

	// 参数默認的错误code
	PARAM_DEFAULT(-2),

	// OK
	OK(0),

	// 操作错误
	OPER_ERROR(-1),

	// 修改密码错误
	CHANGE_PASS_ERROR(-10),
	
	//登录已过期，请重新登录
	LOGIN_EXPIRED(-9);

	ENUM_ERROR_CODE(int val) {
		this.value = val;
	}

	public int value() {
		return this.value;
	}

	private int value = 0;
}; // ERROR CODE
