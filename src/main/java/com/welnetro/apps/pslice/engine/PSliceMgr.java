/*
 * Keeps one process-wide CurrentConfig in a static field that the slicing code reads through
 * getCurrentConfig; loadOptions fills that object from stored preferences, and setCurrentConfig
 * replaces it for all later callers.
 */
package com.welnetro.apps.pslice.engine;

import android.app.Activity;
import android.content.SharedPreferences;

import com.welnetro.apps.pslice.common.CurrentConfig;

/**
 * Holds current state and configuration
 */

public class PSliceMgr {

	public static CurrentConfig currentConfig = new CurrentConfig();

	
	public static CurrentConfig getCurrentConfig() {
		return currentConfig;
	}

	public static void setCurrentConfig(CurrentConfig cc) {
		currentConfig = cc;
	}

	public static void loadOptions(SharedPreferences ops, Activity context) {

		// Grid, border width and preview size are stored as strings and parsed here, so a
		// non-numeric stored value makes Integer.parseInt throw.
		currentConfig.setGrid(	Integer.parseInt(ops.getString("grid", "4")));
		currentConfig.setBorderPix(Integer.parseInt(ops.getString("borderPix", "10")));
		currentConfig.setBorderFill(ops.getBoolean("borderFill", false));
		currentConfig.setPreviewImgSize(Integer.parseInt(ops.getString("previewSize", "600")));
		currentConfig.setEmail(ops.getString("email", "please provide email"));
		currentConfig.clearCache();
		
	}

}
