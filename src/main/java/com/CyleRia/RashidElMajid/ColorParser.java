/*
 * A thin wrapper over Color.parseColor, which also takes "#AARRGGBB" and colour names such as
 * "red".
 */
package com.CyleRia.RashidElMajid;

import android.graphics.Color;

/**
 * Colours given as text in the screens, e.g. "#bebebe".
 */
final class ColorParser {
	private ColorParser() {
	}

	/** Throws IllegalArgumentException for text that is not a colour. */
	static int parseColor(final String color) {
		return Color.parseColor(color);
	}
}
