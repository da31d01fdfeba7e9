/*
 * Builds SoundEffectItem objects from two parallel string arrays and renders them through
 * SoundEffectsArrayAdapter. The selection is kept twice: as currentEffectId and as each item's
 * flag, which the row backgrounds read, so both must change together. The Next fragment's view
 * then passes the chosen index to SaveActivity with type 0, and this screen finishes so that Back
 * does not return to it.
 */
package com.pellevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevik.adapters.SoundEffectsArrayAdapter;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.models.SoundEffectItem;

import java.util.ArrayList;

/**
 * Lists the voice effects; a tap selects one and Next saves the video with it in SaveActivity.
 */
public class SoundEffectsActivity extends FragmentActivity {

	ListView effectLists;
	SoundEffectsArrayAdapter adapter;
	TextView currentEffectT;
	ArrayList<SoundEffectItem> effects = new ArrayList<SoundEffectItem>();
	/**
	 * Index into effects; it starts at 0, so the first effect is preselected and the effectsName
	 * array must not be empty.
	 */
	int currentEffectId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sound_effects);

		currentEffectT = (TextView) findViewById(R.id.currentEffectT);
		currentEffectT.setTypeface(new FontsHelper(this).font);

		String[] effectsName = getResources().getStringArray(R.array.effectsName);
		String[] effectsImage = getResources().getStringArray(R.array.effectsImage);
		// effectsImage is read at the same index, so it needs at least as many entries as
		// effectsName; each entry is a drawable name turned into its id, which is 0 when no such
		// drawable exists.
		for (int i = 0; i < effectsName.length; i++) {
			effects.add(new SoundEffectItem(getResources().getIdentifier(effectsImage[i], "drawable", getPackageName()), effectsName[i]));
		}
		effects.get(currentEffectId).setSelected(true);
		currentEffectT.setText(effects.get(currentEffectId).getTitle());

		adapter = new SoundEffectsArrayAdapter(this, effects);
		effectLists = (ListView) findViewById(R.id.effectLists);
		effectLists.setAdapter(adapter);
		effectLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clearing the old flag before setting the new one keeps exactly one item
				// selected; notifyDataSetChanged then redraws every row background.
				effects.get(currentEffectId).setSelected(false);
				currentEffectId = position;
				effects.get(position).setSelected(true);
				currentEffectT.setText(effects.get(position).getTitle());
				adapter.notifyDataSetChanged();
			}
		});

		NextButtonFragment nextButtonFragment = (NextButtonFragment) getSupportFragmentManager().findFragmentById(R.id.next_button_fragment);
		// The click is taken on the fragment's root view, so it must already exist once
		// setContentView has inflated the fragment.
		nextButtonFragment.getView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SoundEffectsActivity.this, SaveActivity.class);
				intent.putExtra("currentEffectId", currentEffectId);
				intent.putExtra("type", 0);
				startActivity(intent);
				finish();
			}
		});
	}
}
