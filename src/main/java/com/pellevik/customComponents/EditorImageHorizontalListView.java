/*
 * At setAdapter time, lays every view of the adapter into one horizontal LinearLayout inside the
 * scroll view, with no recycling, and wires each view to the stored item listener.
 */
package com.pellevik.customComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontal row of an adapter's views; a tap on one reports its position.
 */
public class EditorImageHorizontalListView extends HorizontalScrollView {

	private LinearLayout row;
	private AdapterView.OnItemClickListener listener;

	public EditorImageHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(final ListAdapter adapter) {
		// Old views are cleared, so a new adapter replaces the row rather than adding to it.
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onItemClick(null, v, position, adapter.getItemId(position));
				}
			});
			row.addView(item);
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.listener = listener;
	}

	public void scrollTo(int x) {
		scrollTo(x, 0);
	}
}
