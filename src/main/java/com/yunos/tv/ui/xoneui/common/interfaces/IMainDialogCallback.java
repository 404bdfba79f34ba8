/*
 * Declares no methods, so it serves only as a type.
 */
package com.yunos.tv.ui.xoneui.common.interfaces;

public interface IMainDialogCallback {
}
