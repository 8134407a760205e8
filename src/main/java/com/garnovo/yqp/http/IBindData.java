/*
 * Callback that delivers a result object tagged with an int code.
 */
package com.garnovo.yqp.http;

public interface IBindData {
	public void bindData(int code, Object object);
}
