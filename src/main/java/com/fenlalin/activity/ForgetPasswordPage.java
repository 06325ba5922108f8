/*
 * Reuses the whole SMS verification flow and changes only the header title.
 */
package com.fenlalin.activity;

/**
 * 找回密码的短信验证页面，与注册页面只有标题不同
 */
public class ForgetPasswordPage extends RegisterPage {

	public ForgetPasswordPage() {
		super("找回密码");
	}
}
