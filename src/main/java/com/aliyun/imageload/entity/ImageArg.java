/*
 * Eight plain constants: normal, thumbnail, middle, then arg1 through arg5.
 */
package com.aliyun.imageload.entity;

/**
 * ImageLoader定制
 *
 */
public enum ImageArg {
    normal,
    thumbnail,
    middle,
    arg1,
    arg2,
    arg3,
    arg4,
    arg5;
}
