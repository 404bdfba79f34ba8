/*
 * Request kinds with codes 0 to 3; REQ_INVLID and REQ_NUM mark the bounds.
 */
package com.zenratra.iot.utils;

public enum request_type_t {
	REQ_INVLID(-1),
	REQ_DISCOVERY_INFO(0),
	REQ_BIND_INFO(1),
	REQ_STATUS_CHANGE(2),
	REQ_CMD_RESPONSE(3),
	REQ_NUM(4);
	
	public int code;
    request_type_t(int code){
        this.code = code;
    }
    
    
}
