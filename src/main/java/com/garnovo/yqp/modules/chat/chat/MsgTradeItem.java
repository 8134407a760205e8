/*
 * Serializable holder for a trade entry: icon, id, price, title, info and URL, all of which
 * toString prints on one line.
 */
package com.garnovo.yqp.modules.chat.chat;

import java.io.Serializable;

public class MsgTradeItem implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String tradeIcon;
	public int tradeId;
	public String tradePrice;
	public String tradeTitle;
	public String tradeInfo;
	public String tradeUrl;

	@Override
	public String toString() {
		return "tradeIcon=" + tradeIcon + " tradeId=" + tradeId
				+ " tradePrice=" + tradePrice + " tradeTitle=" + tradeTitle
				+ " tradeInfo=" + tradeInfo + " tradeUrl=" + tradeUrl;
	}

}
