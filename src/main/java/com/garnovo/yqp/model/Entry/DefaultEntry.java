/*
 * Keeps the raw response string in data exactly as given, without parsing.
 */
package com.garnovo.yqp.model.Entry;

import com.garnovo.yqp.base.BaseEntry;

public class DefaultEntry extends BaseEntry {

	public String data;

	@Override
	public void paser(String t) throws Exception {
		data = t;
	}
}
