/*
 * Pairs a command type with its text; the one-argument constructor leaves the text null, and
 * toString then prints "null".
 */
package com.zenratra.iot.utils;

public class command_t {
	public command_type_t type;
	public String cmd;
	
	public command_t(command_type_t aType){
		type = aType;
		cmd = null;
	}
	
	public command_t(command_type_t aType, String aCmd){
		type = aType;
		cmd = aCmd;
	}
	
	@Override
	public String toString() {
		String tmp = "type: " + type + " cmd: " + cmd;
		return tmp;
	}
	
	
}
