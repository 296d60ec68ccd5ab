/*
 * Login response model: code, message, and data holding the access id, token and ad id.
 */
package com.jaldera.ellipsis.model;

/**
 * @decription 登陆成功后的Token
 * 
 */
public class Accesstoken {
	public int code;
	public item data;
	public String message;

	public class item {
		public int accessId;
		public String accesstoken;
		public int adid;
	}

}
