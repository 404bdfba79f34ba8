/*
 * Holds a method tag together with its payload as raw bytes.
 */
package com.zenratra.iot.utils;

public class Request
{
	public Method method;
	public byte[] data;
	
}
