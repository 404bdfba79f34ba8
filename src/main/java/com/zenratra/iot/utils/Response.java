/*
 * Carries a single integer result code and nothing else.
 */
package com.zenratra.iot.utils;

public class Response
{
	public int ret;
}
