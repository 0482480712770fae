/*
 * Wraps another exception so that printing its stack trace or string form prints the wrapped
 * exception's stack trace instead.
 */
package com.melsaria.hybirdLibrary.http;

public class HttpOperateException extends Exception {
	private Exception mException;

	public HttpOperateException(Exception e) {
		this.mException = e;
	}

	@Override
	public String toString() {
		// toString prints the wrapped exception's stack trace as a side effect and returns a fixed
		// message.
		mException.printStackTrace();
		return "您的程序崩溃了!请注意检查代码  onHttpFinish";
	}

	@Override
	public void printStackTrace() {
		mException.printStackTrace();
	}
}
