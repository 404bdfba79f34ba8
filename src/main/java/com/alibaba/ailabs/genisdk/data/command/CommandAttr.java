/*
 * JSON key names for command objects; each constant's name() is the exact key read.
 */
package com.alibaba.ailabs.genisdk.data.command;

/****
 * Command的属性名
 * ****/
public enum CommandAttr {

    commandDomain,
    commandName,
    commandId,
    commandType,
    payload,
    attachmentCount,
    isLast,
    requestId
}
