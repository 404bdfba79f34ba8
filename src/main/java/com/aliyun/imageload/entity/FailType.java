/*
 * Five failure kinds, from unknown to decode_error, as plain constants.
 */
package com.aliyun.imageload.entity;

/**
 * ImageLoader定制
 *
 */
public enum FailType {
    unknown,
    filetype,
    file_not_exist,
    network,
    decode_error;
}
