package com.yunos.tv.kernel.protocol;

/**
 * Result of handling a tip; decides whether the following tips run.
 */
public enum ReturnCode {
    CONTINUE, //表示继续执行下面tip
    STOP, //停止执行下面tip
    STOP_NO_HIDE, //停止执行下面tip，不隐藏tip
    PAUSE
}
