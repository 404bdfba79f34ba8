/*
 * Single callback telling a listener whether the UI was shown or hidden.
 */
package com.yunos.tv.kernel.ui;

public interface IUIListener {

    public abstract void onShow(boolean isShow);
}
