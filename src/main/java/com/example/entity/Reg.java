/*
 * A plain user record with partial accessors: id, phone, logintime, deadlin and pageVal can only
 * be written, password can only be read, and username and jgStr can be both read and written.
 */
package com.example.entity;

/**
 * 用户实体类
 */
public class Reg {

	private int id;
	private String username;
	private String password;
	private String phone;
	private String logintime;
	private String deadlin;
	private int pageVal;
	/**
	 * Carries the same name as the preference key written by DbAndroidTool.saveLoginInfo.
	 */
	private String jgStr;

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public void setDeadlin(String deadlin) {
		this.deadlin = deadlin;
	}

	public void setPageVal(int pageVal) {
		this.pageVal = pageVal;
	}

	public String getJgStr() {
		return jgStr;
	}

	public void setJgStr(String jgStr) {
		this.jgStr = jgStr;
	}

}
