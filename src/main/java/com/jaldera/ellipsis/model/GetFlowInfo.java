/*
 * Result of GetFlowService, filled into private fields: an int code and a boolean message.
 */
package com.jaldera.ellipsis.model;

public class GetFlowInfo {
	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(boolean message) {
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public boolean isMessage() {
		return message;
	}

	private int code;
	private boolean message;
}
