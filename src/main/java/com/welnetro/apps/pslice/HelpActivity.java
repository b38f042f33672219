/*
 * Shows the help layout as a screen of its own; it does nothing beyond inflating that layout when
 * created.
 */
package com.welnetro.apps.pslice;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows how to use the main screen.
 */
public class HelpActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
