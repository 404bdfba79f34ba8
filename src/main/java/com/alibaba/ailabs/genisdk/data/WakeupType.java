package com.alibaba.ailabs.genisdk.data;

/**
 * How a speech request was started, as textRecognize reports it.
 */
public enum WakeupType {
    active
}
