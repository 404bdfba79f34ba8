/*
 * Search kinds; code 1 is unused, so SEARCH_TYPE_NUM is 3.
 */
package com.zenratra.iot.utils;

public enum search_type_t {
	SEARCH_INVLID(-1),
	SEARCH_TYPE_AUDIO(0), 
	SEARCH_TYPE_APP(2), 
	SEARCH_TYPE_NUM(3);
	
	int code;
	search_type_t(int code){
		this.code = code;
	}
}
