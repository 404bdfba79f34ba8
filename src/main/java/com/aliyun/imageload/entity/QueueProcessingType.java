/*
 * Three queue orders: NONE, FIFO (first in first out), LIFO.
 */
package com.aliyun.imageload.entity;

public enum  QueueProcessingType {
	NONE,
	FIFO,
	LIFO;
}
