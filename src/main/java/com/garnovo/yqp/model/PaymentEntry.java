/*
 * Parses a payment reply's JSON with Gson into paymentModel, replacing the empty model it starts
 * with.
 */
package com.garnovo.yqp.model;

import com.google.gson.Gson;
import com.garnovo.yqp.base.BaseEntry;

public class PaymentEntry extends BaseEntry {

	public PaymentModel paymentModel = new PaymentModel();

	@Override
	public void paser(String t) throws Exception {
		Gson gson = new Gson();
		paymentModel = gson.fromJson(t, PaymentModel.class);
	}
}
