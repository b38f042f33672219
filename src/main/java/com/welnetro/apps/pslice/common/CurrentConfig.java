/*
 * Holds the slicing options and the chosen image path as plain mutable fields with getters and
 * setters. The image name is computed lazily from the path and cached. Every path change goes
 * through setImgPath, which drops that cache so the name cannot go stale.
 */
package com.welnetro.apps.pslice.common;

import android.graphics.Color;

import java.io.File;

/**
 * The current slicing options and the chosen image. A new one starts from the values that
 * PSliceMgr.loadOptions falls back to.
 */
public class CurrentConfig {

	private int grid = 4;
	private int borderPix = 10;
	private boolean borderFill = false;
	private int color = Color.WHITE;
	private int previewImgSize = 600;
	private String email;
	private String imgPath;
	// Derived from imgPath; clearCache drops it so it is derived again.
	private String imgName;

	public int getGrid() {
		return grid;
	}

	public void setGrid(int grid) {
		this.grid = grid;
	}

	public int getBorderPix() {
		return borderPix;
	}

	public void setBorderPix(int borderPix) {
		this.borderPix = borderPix;
	}

	public boolean isBorderFill() {
		return borderFill;
	}

	public void setBorderFill(boolean borderFill) {
		this.borderFill = borderFill;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getPreviewImgSize() {
		return previewImgSize;
	}

	public void setPreviewImgSize(int previewImgSize) {
		this.previewImgSize = previewImgSize;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
		// Without this, getImgName would keep returning the name derived from the previous path.
		clearCache();
	}

	/**
	 * The image file's name without its extension: ".../photo.jpg" gives "photo".
	 */
	public String getImgName() {
		// With no path set, this returns null and caches nothing, so a later setImgPath still
		// works.
		if (imgName == null && imgPath != null) {
			String name = new File(imgPath).getName();
			int dot = name.lastIndexOf('.');
			// The test dot > 0 keeps a leading-dot name such as ".jpg" whole. A name with no dot
			// at all is also kept as it is.
			imgName = dot > 0 ? name.substring(0, dot) : name;
		}
		return imgName;
	}

	public void clearCache() {
		imgName = null;
	}
}
