/*
 * Counts its items once in the constructor: colour mode takes the length of the colors array, and
 * the drawable modes probe resource names upward until one is missing. getView then builds a 64dp
 * square ImageView for each position, painting the colour as its background or loading the
 * drawable found by the same naming rule.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellevik.R;

/**
 * The items of the editor's list. Mode 0: the backgrounds bg, bg1, bg2…; 1: one swatch per entry
 * of R.array.colors; 2: the pins pin1, pin2…
 */
public class EditorImageItemsAdapter extends BaseAdapter {

	private Context context;
	private int mode;
	private String[] colors;
	private int count;

	public EditorImageItemsAdapter(Context context, int mode) {
		this.context = context;
		this.mode = mode;
		colors = context.getResources().getStringArray(R.array.colors);
		if (mode == 1) {
			count = colors.length;
		} else {
			// In mode 0, position 0 is the fixed bg drawable, so probing starts at 1; with bg1 and
			// bg2 present and bg3 absent, the loop stops at count 3. Mode 2 starts at 0, which
			// maps to pin1.
			count = mode == 0 ? 1 : 0;
			while (drawableId(count) != 0)
				count++;
		}
	}

	/** The drawable shown at a position of mode 0 or 2, or 0 when there is none. */
	private int drawableId(int position) {
		if (mode == 0 && position == 0)
			return R.drawable.bg;
		// The two modes shift positions differently: background position n is bgn, while pin
		// position n is pin(n+1).
		String name = mode == 0 ? "bg" + position : "pin" + (position + 1);
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		// 64dp in pixels, with an eighth of it as margin on each side; at density 2 that is 128 px
		// with 16 px margins.
		int size = (int) (64 * context.getResources().getDisplayMetrics().density);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.setMargins(size / 8, size / 8, size / 8, size / 8);
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		if (mode == 1)
			image.setBackgroundColor(Color.parseColor(colors[position]));
		else
			image.setImageResource(drawableId(position));
		return image;
	}
}
