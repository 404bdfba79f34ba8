/*
 * Package-wide static slots; raWindowManager sets the overlay label that raNetWorkReceiver reads.
 */
package com.jalroria.info;

import android.widget.TextView;

import java.io.PrintWriter;

public abstract class Config {
	static PrintWriter out = null;
	static TextView mTextView = null;
}
