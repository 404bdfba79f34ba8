/*
 * Service kinds numbered 0 to 2; SERVICE_TYPE_INVLID and SERVICE_TYPE_NUM bound the range.
 */
package com.zenratra.iot.utils;

public enum service_type_t {
	SERVICE_TYPE_INVLID(-1),
	SERVICE_TYPE_TELINK(0), 
	SERVICE_TYPE_PHILIPS(1), 
	SERVICE_TYPE_HILINK(2), 
	SERVICE_TYPE_NUM(3);
	
	public int code;
	service_type_t(int code){
		this.code = code;
	}
}
