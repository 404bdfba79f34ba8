/*
 * Callback to show a typed tips dialog and report grant status.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

import java.util.List;

public interface  IX1ManagerCallBack{
	public void showTipsDialog(String dialogType, List<String> tips);
	public void grantStatus(boolean isGranted);
}
