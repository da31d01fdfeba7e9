/*
 * Keeps an ordered list of Items, each a bitmap with a centre and a scale; list order is draw
 * order, so the last item is on top and is the first one hit-testing finds. Images come in as file
 * paths through init and then loadImages, or as drawables through addImage. Between touch events
 * the view keeps the last finger position and the last two-finger distance: one finger moves the
 * selected item by the change in position, and two fingers multiply its scale by the ratio of
 * distances. selected is an index into items, or -1 for none.
 */
package com.pellevik.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pellevik.helpers.ImageHelper;

import java.util.ArrayList;

/**
 * The canvas of the editor: photos and pins drawn over the view's background. A tap selects the
 * topmost image under the finger, a drag moves it and two fingers scale it. The selected image is
 * framed, and each change of selection is reported with its index, or -1 for none.
 */
public class EditorImageView extends View {

	public interface OnSelectInterface {
		void onSelectImage(int currentImageId);
	}

	/** One image, drawn centred on x, y at the given scale. */
	private static class Item {
		Bitmap bitmap;
		float x, y, scale;
	}

	/**
	 * Read only by loadImages, so init must come first; a later init followed by loadImages draws
	 * those images on top of the current ones.
	 */
	private ArrayList<String> imagesPath = new ArrayList<String>();
	private ArrayList<Item> items = new ArrayList<Item>();
	private int selected = -1;
	private OnSelectInterface listener;
	private Paint framePaint = new Paint();
	/**
	 * State carried between touch events; a lastSpan of 0 means no distance is known yet, so the
	 * next two-finger move only records one.
	 */
	private float lastX, lastY, lastSpan;

	public EditorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.YELLOW);
	}

	public void setListener(OnSelectInterface listener) {
		this.listener = listener;
	}

	public void init(ArrayList<String> imagesPath) {
		this.imagesPath = imagesPath;
	}

	/** Decodes the paths given to init and adds them to the images already shown. */
	public void loadImages() {
		for (String path : imagesPath) {
			// Sampling aims at half the canvas; a bitmap that fails to decode is skipped rather
			// than added.
			Bitmap bitmap = ImageHelper.decodeSampledBitmapFromResource(path, canvasWidth() / 2, canvasHeight() / 2);
			if (bitmap != null)
				addBitmap(bitmap);
		}
		invalidate();
	}

	/** Adds a drawable, such as a pin, as a new image; select makes it the selected one. */
	public void addImage(int resId, boolean select) {
		addBitmap(BitmapFactory.decodeResource(getResources(), resId));
		if (select)
			select(items.size() - 1);
		invalidate();
	}

	private void addBitmap(Bitmap bitmap) {
		int width = canvasWidth(), height = canvasHeight();
		Item item = new Item();
		item.bitmap = bitmap;
		// Each image fits in half the view, a little further down and right than the one before.
		item.scale = Math.min(1f, Math.min(width, height) / 2f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		// With a 600x1000 view, a 2000x1000 bitmap gets scale 300 / 2000 = 0.15, and the offset
		// grows by 30 px per image, from 0 for the first image to 120 for the fifth, then back to
		// 0 for the sixth.
		int offset = (items.size() % 5) * Math.min(width, height) / 20;
		item.x = width / 2f + offset;
		item.y = height / 2f + offset;
		items.add(item);
	}

	/** The view's size, or the screen's before the view is laid out. */
	private int canvasWidth() {
		// Before layout getWidth is 0, so images added then are scaled and centred for the whole
		// screen.
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	private int canvasHeight() {
		return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Every change, including to -1, goes to the listener and redraws, so a listener sees
	 * deselection too.
	 */
	private void select(int index) {
		selected = index;
		if (listener != null)
			listener.onSelectImage(index);
		invalidate();
	}

	public void removeSelected() {
		// The removed bitmap is recycled, so no other code may still draw it; the selection then
		// drops to none.
		if (selected != -1)
			items.remove(selected).bitmap.recycle();
		select(-1);
	}

	public void nothingSelected() {
		select(-1);
	}

	/** Selects the next image in turn. */
	public void trackballClicked() {
		// Wraps around: from the last item, or from -1, it goes to 0.
		if (!items.isEmpty())
			select((selected + 1) % items.size());
	}

	/**
	 * Unlike removeSelected, this neither tells the listener nor redraws.
	 */
	public void unloadImages() {
		for (Item item : items)
			item.bitmap.recycle();
		items.clear();
		selected = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);
			canvas.save();
			canvas.translate(item.x, item.y);
			canvas.scale(item.scale, item.scale);
			// Drawing at minus half the size puts the bitmap's centre on the translated origin,
			// which matches the way itemAt tests hits.
			float left = -item.bitmap.getWidth() / 2f, top = -item.bitmap.getHeight() / 2f;
			canvas.drawBitmap(item.bitmap, left, top, null);
			if (i == selected) {
				// The canvas is scaled, so the width is divided by the scale to keep the frame 4
				// px wide on screen; at scale 0.5 it is drawn 8 units wide.
				framePaint.setStrokeWidth(4 / item.scale);
				canvas.drawRect(left, top, -left, -top, framePaint);
			}
			canvas.restore();
		}
	}

	private int itemAt(float x, float y) {
		// Walking from the end returns the topmost image where several overlap; the result is -1
		// when none contains the point.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (Math.abs(x - item.x) <= item.bitmap.getWidth() * item.scale / 2
					&& Math.abs(y - item.y) <= item.bitmap.getHeight() * item.scale / 2)
				return i;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A touch on empty space gives -1, which deselects.
				select(itemAt(event.getX(), event.getY()));
				lastX = event.getX();
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				// Only the distance is recorded; the scale changes on the next move.
				lastSpan = span(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger that stays goes on moving the image from where it is.
				int stays = event.getActionIndex() == 0 ? 1 : 0;
				lastX = event.getX(stays);
				lastY = event.getY(stays);
				// With 0, the next two-finger move only records a distance, so the scale does not
				// jump when the set of pointers changes.
				lastSpan = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				if (selected == -1)
					break;
				Item item = items.get(selected);
				if (event.getPointerCount() > 1) {
					float span = span(event);
					// Fingers moving from 40 px to 80 px apart give a ratio of 2 and double the
					// scale.
					if (lastSpan > 0)
						item.scale *= span / lastSpan;
					lastSpan = span;
				} else {
					// Only the first pointer's movement counts; applying changes in position keeps
					// the image's offset from the finger.
					item.x += event.getX() - lastX;
					item.y += event.getY() - lastY;
					lastX = event.getX();
					lastY = event.getY();
				}
				invalidate();
				break;
		}
		// Always consuming the event keeps the later moves and ups of the gesture coming to this
		// view.
		return true;
	}

	private static float span(MotionEvent event) {
		// Only pointers 0 and 1 are measured, even when more are down.
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}
}
