// Stand-in for the xUtils library (not served): a failed DbUtils operation.
package com.lidroid.xutils.exception;

public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
