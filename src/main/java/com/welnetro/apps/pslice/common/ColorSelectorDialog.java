/*
 * Builds one horizontal row of square colour swatches in code, with no layout resource. The colour
 * passed in is only used to draw a frame around the matching swatch. A tap reports the swatch's
 * colour through the listener and then closes the dialog, so the caller never reads a result back
 * from the dialog itself.
 */
package com.welnetro.apps.pslice.common;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A dialog of colour swatches with the current colour marked. A tap on a swatch hands its colour
 * to the listener and closes the dialog.
 */
public class ColorSelectorDialog extends Dialog {

	public interface OnColorSelectListener {
		void colorChanged(int color);
	}

	/**
	 * The swatches appear left to right in this order, so a swatch's position in the row is its
	 * index here; for example, index 3 is red.
	 */
	static final int[] COLORS = { Color.WHITE, Color.BLACK, Color.GRAY, Color.RED,
			Color.GREEN, Color.BLUE, Color.YELLOW };

	private final OnColorSelectListener listener;
	private final int currentColor;

	public ColorSelectorDialog(Context context, OnColorSelectListener listener, int color) {
		super(context);
		this.listener = listener;
		this.currentColor = color;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Select Border Colour");
		LinearLayout row = new LinearLayout(getContext());
		// Converts 48 dp to pixels, so a screen with density 2 gets 96 px squares.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		for (final int color : COLORS) {
			View swatch = new View(getContext());
			GradientDrawable shape = new GradientDrawable();
			shape.setColor(color);
			// The current colour is marked with a thick frame in a contrasting colour.
			if (color == currentColor) {
				// A frame of one eighth of the swatch size, 12 px for 96 px squares, is white only
				// on the black swatch and black on every other.
				shape.setStroke(size / 8, color == Color.BLACK ? Color.WHITE : Color.BLACK);
			}
			swatch.setBackground(shape);
			swatch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The listener gets the colour before the dialog is dismissed, so it can act
					// on the choice while the dialog is still attached.
					listener.colorChanged(color);
					dismiss();
				}
			});
			row.addView(swatch, new LinearLayout.LayoutParams(size, size));
		}
		setContentView(row);
	}
}
