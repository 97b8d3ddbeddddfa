/*
 * Builds a new Typeface from the asset fonts/DIN Alternate Bold.ttf on every call, with no
 * caching.
 */
package com.gallerex.control.ButtonStyle;

import android.content.Context;
import android.graphics.Typeface;

public class FDTButtonStyle {

	private static String ASSET_FONT_PATH = "fonts/";

	public static Typeface getDefaultButtonFontType(Context c) {
		Typeface tf = Typeface.createFromAsset(c.getAssets(),
				ASSET_FONT_PATH + "DIN Alternate Bold.ttf");
		return tf;
	}
}
