/*
 * Callbacks that schedule or cancel delayed disappear messages and delayed tip messages.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

public interface IResultPropertyListener {

	public void sendDisappearMessageDelay();

	public	void removeDisappearMessage();

	public void sendTipsMessageDelay(int tip, int timestamp);

	public void removeTipMessage();
}
