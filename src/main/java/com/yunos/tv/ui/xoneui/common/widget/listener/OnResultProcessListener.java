/*
 * Callback contract with one method to report an error and one to report completion with an
 * integer code.
 */
package com.yunos.tv.ui.xoneui.common.widget.listener;

public interface OnResultProcessListener {

    public void onResultProcessError();

    public void onResultProcessEnd(int code);
}
