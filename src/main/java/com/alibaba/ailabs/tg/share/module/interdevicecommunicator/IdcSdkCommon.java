/*
 * Holds string constants naming the module full-name properties (category, name) and the extended
 * properties (pid, package).
 */
package com.alibaba.ailabs.tg.share.module.interdevicecommunicator;

public class IdcSdkCommon {

	/* module full-name property names */
	public static final String IDC_MODULE_FULLNAME_category = "category";
	public static final String IDC_MODULE_FULLNAME_name = "name";

	/* ext-property names */
	public static final String IDC_MODULE_EXTPROP_pid = "pid";
	public static final String IDC_MODULE_EXTPROP_package = "package";

}
