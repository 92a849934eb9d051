package com.quasator.icc.download.bean;

/**
 * 上传者: the user or one of its sub-accounts; id "-1" stands for all.
 */
public class SubUser {

	private String id;

	private String email;

	public SubUser(String id, String email) {
		this.id = id;
		this.email = email;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}
}
