/*
 * Holds the outcome of a login attempt. loginState starts false, so a fresh object reads as not
 * logged in, while onlineCode and errorMessage stay null until set.
 */
package com.selritia.oa.client.datamodel.system;

/**
 * 登录结果: 状态、会话编码、错误信息
 */
public class OnlineInfo {

	private boolean loginState;
	private String onlineCode;
	private String errorMessage;

	public boolean isLoginState() {
		return loginState;
	}

	public void setLoginState(boolean loginState) {
		this.loginState = loginState;
	}

	public String getOnlineCode() {
		return onlineCode;
	}

	public void setOnlineCode(String onlineCode) {
		this.onlineCode = onlineCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
