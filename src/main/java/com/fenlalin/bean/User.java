/*
 * Serializable user record holding an id, phone, name, account, integer role and password, each
 * with a plain getter and setter. Besides normal construction, getInstance hands out one instance
 * kept in a static field, so every caller that goes through it reads and fills the same object.
 */
package com.fenlalin.bean;

import com.fenlalin.base.BaseModel;

import java.io.Serializable;

/**
 * 用户的bean
 *
 */
public class User extends BaseModel implements Serializable{
	
	private static final long serialVersionUID = -7060210544600464461L;
	
	private static User user = null;
	// 用户id
	private String userId;
	// 用户电话
	private String userPhone;
	// 用户名
	private String userName;
	// 账号
	private String account;
	// 用户角色
	private int actor;
	// 密码
	private String userPassword;
	
	/**
	 * Creates the shared instance on the first call with all fields unset and the role at 0. Later
	 * calls return that same object, including any values set on it since.
	 */
	public static User getInstance() {
		if (user == null) {
			user = new User();
		}
		return user;
	}
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getUserPhone() {
		return userPhone;
	}
	public void setUserPhone(String userPhone) {
		this.userPhone = userPhone;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}
	public int getActor() {
		return actor;
	}
	public void setActor(int actor) {
		this.actor = actor;
	}
	public String getUserPassword() {
		return userPassword;
	}
	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}
}
