/*
 * Enumerates the error codes and messages this gateway reports. Each constant pairs a string code
 * with a Chinese message and exposes both through the framework's IError accessors, so responses
 * carry both values.
 */
package com.eltavel.zuul.enums;

import com.ebaiyihui.framework.response.IError;

public enum ErrorEnum implements IError {
	/**
	 * 通用错误
	 */
	GENERAL_ERROR("-1","通用错误"),
	/**
	 * 系统未知错误
	 */
	SYSYTEM_UNKNOW("900000","系统未知错误"),
	/**
	 * 参数校验失败
	 */
	PARAM_CHECK_FAILD("900101", "参数校验失败"),

	/**
	 * 数据不存在
	 */
	DATA_NOT_EXIST("900200","数据不存在"),

	DATA_ERROR("900201", "数据异常"),

	FEIGN_FAIL("900102","Feign服务调用异常"),

	NO_PERMISSION("1110001","登录权限校验未通过"),

	;


	private String errCode;
	private String msg;
	
	private ErrorEnum(String errCode, String msg) {
		this.errCode = errCode;
		this.msg = msg;
	}

	@Override
	public String getMsg() {
		return msg;
	}

	@Override
	public String getErrCode() {
		return errCode;
	}
}
