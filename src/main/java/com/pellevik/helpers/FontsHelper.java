/*
 * Loads the DejaVuSans asset into a new Typeface on each construction; callers read the public
 * font field.
 */
package com.pellevik.helpers;

import android.content.Context;
import android.graphics.Typeface;

/** The app's font, from its assets. */
public class FontsHelper {

	public Typeface font;

	public FontsHelper(Context context) {
		font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
	}
}
