/*
 * Pairs a request type with its text; toString prints the numeric type code.
 */
package com.zenratra.iot.utils;

public class request_t {
	
	public request_type_t type;
	public String request;
	
	@Override
	public String toString() {
		return "request_t(type:" + type.code + ", cmd:" + request +")";
	}
}
