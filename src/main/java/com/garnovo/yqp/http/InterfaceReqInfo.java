/*
 * Holds one request's action name, string parameter map and int key in public, mutable fields.
 */
package com.garnovo.yqp.http;

import java.util.HashMap;

public class InterfaceReqInfo {
	public String action;
	public HashMap<String, String> params;
	public int key;

	public InterfaceReqInfo(String action, HashMap<String, String> params, int key) {
		this.action = action;
		this.params = params;
		this.key = key;
	}
}
