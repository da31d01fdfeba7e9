/*
 * Inflates a new item_sound_effect row or reuses one, and fills it from the SoundEffectItem at
 * that position, so a selection change shows once notifyDataSetChanged redraws.
 */
package com.pellevik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevik.R;
import com.pellevik.models.SoundEffectItem;

import java.util.ArrayList;

/** A row per voice effect: its image and title; the selected row stands out. */
public class SoundEffectsArrayAdapter extends ArrayAdapter<SoundEffectItem> {

	public SoundEffectsArrayAdapter(Context context, ArrayList<SoundEffectItem> effects) {
		super(context, R.layout.item_sound_effect, effects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.item_sound_effect, parent, false);
		SoundEffectItem effect = getItem(position);
		((ImageView) row.findViewById(R.id.effectImageI)).setImageResource(effect.getImageResId());
		((TextView) row.findViewById(R.id.effectTitleT)).setText(effect.getTitle());
		// The background is set for both states because a recycled row may still carry the
		// selected colour of another item.
		row.setBackgroundResource(effect.isSelected() ? R.color.selected : R.color.unselected);
		return row;
	}
}
