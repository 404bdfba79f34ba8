/*
 * Five bitmap-decoding scale modes, from NONE to EXACTLY_STRETCHED.
 */
package com.aliyun.imageload.entity;

/**
 * 当decode bitmap的时候可以支持不同类型的缩放
 *
 */
public enum  ImageScaleType {
	NONE,
	IN_SAMPLE_POWER_OF_2,
	IN_SAMPLE_INT,
	EXACTLY,
	EXACTLY_STRETCHED;

}
