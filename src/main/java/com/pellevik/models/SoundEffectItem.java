/*
 * Plain holder in which only the selected flag changes after construction; SoundEffectsActivity
 * keeps one item flagged and the adapter reads the flag to colour the row.
 */
package com.pellevik.models;

/**
 * One voice effect of the list: its image, its title and whether it is the chosen one.
 */
public class SoundEffectItem {

	private int imageResId;
	private String title;
	private boolean selected = false;

	public SoundEffectItem(int imageResId, String title) {
		this.imageResId = imageResId;
		this.title = title;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
