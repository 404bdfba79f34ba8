/*
 * Three plain constants: VIEW, LINSTNER and BACKSTAGE, with no behavior.
 */
package com.aliyun.imageload.entity;

public enum ControllerType {
	VIEW,
	LINSTNER,
	BACKSTAGE;
}
