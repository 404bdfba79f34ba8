/*
 * Callback receiving the index of a selected list item.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

public interface IListSelectListener {
	public void onListSelect(int index);
}
