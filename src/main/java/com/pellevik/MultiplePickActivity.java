/*
 * Builds a sorted list of image paths by walking DCIM and Pictures recursively, and shows it as a
 * grid of thumbnails sampled for 100x100. A second list holds the checked paths, and the grid's
 * check boxes only mirror it. Taps toggle a path in that list, and Done returns it in the order
 * the paths were ticked, not in grid order, then finishes.
 */
package com.pellevik;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellevik.helpers.ImageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Answers "imageAndSound.ACTION_MULTIPLE_PICK": shows the photos under DCIM and Pictures, several
 * can be checked, and Done returns their paths as "all_path".
 */
public class MultiplePickActivity extends Activity {

	/**
	 * paths is filled once in onCreate and indexed by grid position; checked holds paths rather
	 * than positions, so it stays valid whatever the grid shows.
	 */
	ArrayList<String> paths = new ArrayList<String>();
	ArrayList<String> checked = new ArrayList<String>();
	GridView gridGallery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multiple_pick);

		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		addImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		// Sorting after both folders are scanned fixes the grid order; absolute paths compare as
		// strings, so under one storage root the DCIM photos come before the Pictures ones.
		Collections.sort(paths);

		gridGallery = (GridView) findViewById(R.id.gridGallery);
		gridGallery.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return paths.size();
			}

			@Override
			public Object getItem(int position) {
				return paths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A reused row still gets its thumbnail and check box reset, since it may have
				// shown another path before.
				View item = convertView != null ? convertView
						: LayoutInflater.from(MultiplePickActivity.this).inflate(R.layout.item_gallery, parent, false);
				((ImageView) item.findViewById(R.id.imgThumb)).setImageBitmap(
						ImageHelper.decodeSampledBitmapFromResource(paths.get(position), 100, 100));
				((CheckBox) item.findViewById(R.id.checkI)).setChecked(checked.contains(paths.get(position)));
				return item;
			}
		});
		gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = paths.get(position);
				// List.remove returns false when the path was not checked, so one call both
				// unticks and detects the add case; a path tapped twice ends unchecked.
				if (!checked.remove(path))
					checked.add(path);
				((CheckBox) view.findViewById(R.id.checkI)).setChecked(checked.contains(path));
			}
		});

		findViewById(R.id.doneB).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent().putExtra("all_path", checked.toArray(new String[0]));
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}

	private void addImages(File folder) {
		// listFiles gives null for a missing or unreadable folder, which ends that branch instead
		// of throwing.
		File[] files = folder.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			// Lower-casing lets .JPG or .Png match as well; other files, such as a.jpg.txt, are
			// skipped, while subfolders are scanned whatever their name.
			String name = file.getName().toLowerCase();
			if (file.isDirectory())
				addImages(file);
			else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
				paths.add(file.getAbsolutePath());
		}
	}
}
