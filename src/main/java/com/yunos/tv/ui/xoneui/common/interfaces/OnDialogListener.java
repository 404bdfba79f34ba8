/*
 * Listener told when a dialog is shown, hidden or closed.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

public interface OnDialogListener {
	public enum DialogState {
		DIALOG_SHOW, DIALOG_HIDE, DIALOG_CLOSE
	}

	public void onDialogStateUpdate(DialogState state);
}
