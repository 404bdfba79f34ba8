/*
 * Method kinds with codes; the inner and full variants sit from 10000 upward.
 */
package com.zenratra.iot.utils;

public enum Method
{
	METHOD_COMMAND(0), 
	METHOD_STATUS_UPDATE(1),
	METHOD_BIND(2),
	METHOD_CUSTOM_INNER(10000),
	METHOD_STATUS_UPDATE_FULL(10001),
	METHOD_BIND_FULL(10002);
	
	int code;
	 Method(int code){
		this.code = code;
	}

}
