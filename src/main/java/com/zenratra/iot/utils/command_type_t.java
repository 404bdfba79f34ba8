/*
 * Command kinds with integer codes; code 1 is unused, and CMD_INVLID and CMD_NUM bound the valid
 * range.
 */
package com.zenratra.iot.utils;

public enum command_type_t {
	CMD_INVLID(-1),
	CMD_CONTROL(0),
	CMD_SEARCH(2),
	CMD_BIND(3),
	CMD_UNBIND(4),
	CMD_BIND_LIST_INFO(5),
	CMD_NUM(6);
	
	public int code;
    command_type_t(int code){
        this.code = code;
    }
    
    
}
