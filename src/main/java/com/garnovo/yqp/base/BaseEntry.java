/*
 * Base type for parsed replies: paser(data, key) stores the raw text and key, then calls the
 * subclass's paser(data) to fill its own fields.
 */
package com.garnovo.yqp.base;

public abstract class BaseEntry {
	public String data;
	public int key;
	public String version="";
	
    public String object="";
    
    public String message="";// 提示信息
    
    public boolean status=false;// 返回结果
    
    public int number=200;//-1令牌失效
    
	public void paser(String data,int key) throws Exception{
		this.key=key;
		this.data=data;
		paser(data);
	}
	public abstract void paser(String data)throws Exception;
}
