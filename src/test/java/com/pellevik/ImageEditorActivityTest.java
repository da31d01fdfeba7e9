/*
 * Robolectric tests that drive the launcher activity, cast to ImageEditorActivity, through the
 * photo picker, the canvas, the item lists, the back dialog and saving. Photos are written as
 * one-colour JPEGs, and the checks read pixel colours back from the canvas with a tolerance of 40
 * per channel, since JPEG shifts colours slightly. Touches are built as raw MotionEvents and sent
 * straight to photoSorter, and the main looper is idled after each result so that posted work has
 * run before anything is asserted.
 */
package com.pellevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.pellevik.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

	ImageEditorActivity editor;
	/**
	 * Centre of the canvas, where added photos are placed before their offsets.
	 */
	int cx, cy;

	/** Writes a JPEG of one colour into the folder and returns its path. */
	static String photo(File folder, String name, int width, int height, int color) throws Exception {
		// mkdirs lets callers name folders, such as DCIM/Camera, that do not exist yet.
		folder.mkdirs();
		File file = new File(folder, name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file.getAbsolutePath();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the manifest's launcher activity. */
	void launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.pellevik");
		// Takes the first activity that matches MAIN and LAUNCHER in the package; the cast fails
		// unless that activity is ImageEditorActivity.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		editor = (ImageEditorActivity) Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class)).setup().get();
	}

	/** Answers the editor's picker request with these paths. */
	void pick(String... paths) {
		// Takes the editor's pending start-for-result request, checks that it carries the picker
		// action, and feeds the paths back as all_path with RESULT_OK.
		Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
		assertEquals("imageAndSound.ACTION_MULTIPLE_PICK", picker.getAction());
		shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("all_path", paths));
		idle();
	}

	/** The launcher with a red 200x150 photo and a blue 100x100 one above it, centred on the canvas. */
	void launchWithPhotos() throws Exception {
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		launch();
		pick(photo(pictures, "red.jpg", 200, 150, Color.RED), photo(pictures, "blue.jpg", 100, 100, Color.BLUE));
		// Read after the pick, once layout has given the canvas its size.
		cx = editor.photoSorter.getWidth() / 2;
		cy = editor.photoSorter.getHeight() / 2;
	}

	int colorAt(int x, int y) {
		View canvas = editor.photoSorter;
		Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		// Renders the whole view, background and any selection frame included, into an off-screen
		// bitmap.
		canvas.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	static boolean near(int color, int expected) {
		return Math.abs(Color.red(color) - Color.red(expected)) < 40 && Math.abs(Color.green(color) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(color) - Color.blue(expected)) < 40;
	}

	/** Sends a touch event with one pointer per x, y pair. */
	void touch(int action, float... xy) {
		// Values are read in x, y pairs.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids 0 to count-1 match the indices, so getX(i) in the view returns the i-th
			// pair.
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		// Each call sends one event on its own, so a gesture is a series of calls.
		editor.photoSorter.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	int removeIcon() {
		// The remove button's icon shows whether an image is selected: remove_image when one is,
		// remove_image_disabled when none is.
		return shadowOf(editor.removeI.getDrawable()).getCreatedFromResId();
	}

	/** The views of the open list's row. */
	ViewGroup listRow() {
		// The horizontal list's only child is its LinearLayout row.
		return (ViewGroup) editor.bgsListview.getChildAt(0);
	}

	@Test
	public void startOpensThePickerAndLoadsThePhotos() throws Exception {
		launchWithPhotos();
		assertFalse(editor.isFinishing());
		// The blue photo, added second, is on top near the centre; 70 px to the left lies beyond
		// the blue photo's half width but inside the red one's.
		assertTrue(near(colorAt(cx + 16, cy + 16), Color.BLUE));
		assertTrue(near(colorAt(cx - 70, cy), Color.RED));
	}

	@Test
	public void anEmptyOrCancelledPickClosesTheEditor() throws Exception {
		launch();
		// An empty path array finishes the editor, and so does a cancel with no data.
		pick();
		assertTrue(editor.isFinishing());

		launch();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(editor.isFinishing());
	}

	@Test
	public void thePickerReturnsTheCheckedPhotos() throws Exception {
		String camera = photo(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera"), "a.jpg", 40, 40, Color.RED);
		String picture = photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "b.jpg", 40, 40, Color.BLUE);
		// A non-image file beside the photo, which the picker must skip, so the grid holds only
		// two photos.
		new File(camera + ".txt").createNewFile();
		MultiplePickActivity picker = Robolectric.buildActivity(MultiplePickActivity.class, new Intent("imageAndSound.ACTION_MULTIPLE_PICK")).setup().get();
		GridView grid = picker.findViewById(R.id.gridGallery);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 0 is ticked once and position 1 twice, so only the camera photo stays checked;
		// sorting puts DCIM before Pictures, making the camera photo position 0.
		for (int position : new int[] {0, 1, 1})
			grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		picker.findViewById(R.id.doneB).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertArrayEquals(new String[] {camera}, shadowOf(picker).getResultIntent().getStringArrayExtra("all_path"));
	}

	@Test
	public void addJoinsNewPhotosToTheCanvas() throws Exception {
		launchWithPhotos();
		editor.addI.performClick();
		pick(photo(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "green.jpg", 60, 60, Color.GREEN));
		// The new photo lands on top near the centre, while the older photos still show where it
		// does not cover them.
		assertTrue(near(colorAt(cx + 16, cy + 16), Color.GREEN));
		assertTrue(near(colorAt(cx - 30, cy - 30), Color.BLUE));
		assertTrue(near(colorAt(cx - 70, cy), Color.RED));
	}

	@Test
	public void theCanvasSelectsMovesAndScalesTheTopmostImage() throws Exception {
		launchWithPhotos();
		tap(cx, cy);
		// A tap at the centre selects the blue photo, which enables the remove icon.
		assertEquals(R.drawable.remove_image, removeIcon());

		// the blue photo, on top, follows the finger and uncovers the red one
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_MOVE, cx, cy + 100);
		touch(MotionEvent.ACTION_UP, cx, cy + 100);
		// After a 100 px drag down, the blue photo is there and red shows where it was.
		assertTrue(near(colorAt(cx + 16, cy + 116), Color.BLUE));
		assertTrue(near(colorAt(cx + 16, cy + 16), Color.RED));

		// A tap in the corner hits no image and deselects.
		tap(2, 2);
		assertEquals(R.drawable.remove_image_disabled, removeIcon());

		// two fingers spread twice as far: the red photo (160x120 on screen) doubles
		assertFalse(near(colorAt(cx, cy - 90), Color.RED));
		// The fingers start 40 px apart (cx-70 to cx-30) and move to 80 px apart (cx-70 to cx+10);
		// the ratio of 2 makes the red photo 240 px tall, so it reaches 90 px above its centre.
		touch(MotionEvent.ACTION_DOWN, cx - 70, cy);
		// The action carries pointer index 1 in its index bits, marking the second finger going
		// down.
		touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, cx - 70, cy, cx - 30, cy);
		touch(MotionEvent.ACTION_MOVE, cx - 70, cy, cx + 10, cy);
		assertTrue(near(colorAt(cx, cy - 90), Color.RED));

		tap(2, 2);
		// From no selection, the D-pad centre key selects an image, which the icon shows.
		editor.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		assertEquals(R.drawable.remove_image, removeIcon());
	}

	@Test
	public void removeDeletesTheSelectedImage() throws Exception {
		launchWithPhotos();
		// This point is on the blue photo, so removing it uncovers the red one there.
		tap(cx + 40, cy + 40);
		editor.removeI.performClick();
		assertEquals(R.drawable.remove_image_disabled, removeIcon());
		assertTrue(near(colorAt(cx + 40, cy + 40), Color.RED));
	}

	@Test
	public void theListsSetTheBackgroundOrItsColourOrAddAPin() throws Exception {
		launchWithPhotos();
		editor.bgI.performClick();
		assertEquals(View.VISIBLE, editor.bgsContainerR.getVisibility());
		// Three background items: bg, bg1 and bg2; item 1 is bg1, which becomes the canvas
		// background.
		assertEquals(3, listRow().getChildCount());
		listRow().getChildAt(1).performClick();
		assertEquals(R.drawable.bg1, shadowOf(editor.photoSorter.getBackground()).getCreatedFromResId());

		editor.bgColorI.performClick();
		String[] colors = editor.getResources().getStringArray(R.array.colors);
		assertEquals(colors.length, listRow().getChildCount());
		listRow().getChildAt(2).performClick();
		// A colour item sets a ColorDrawable of that array entry as the background.
		assertEquals(Color.parseColor(colors[2]), ((ColorDrawable) editor.photoSorter.getBackground()).getColor());

		editor.pinsI.performClick();
		// Three pins; tapping the first adds it already selected, so the remove icon is enabled
		// and the pin is drawn near the centre.
		assertEquals(3, listRow().getChildCount());
		listRow().getChildAt(0).performClick();
		assertEquals(R.drawable.remove_image, removeIcon());
		assertTrue(near(colorAt(cx + 32, cy + 32), 0xFFD32F2F));
	}

	@Test
	public void closeAndBackCloseTheListAndBackAsksBeforeLeaving() throws Exception {
		launchWithPhotos();
		editor.pinsI.performClick();
		editor.closeI.performClick();
		assertEquals(View.GONE, editor.bgsContainerR.getVisibility());
		editor.bgI.performClick();
		// Back with a list open only closes the list; no dialog appears.
		editor.onBackPressed();
		assertEquals(View.GONE, editor.bgsContainerR.getVisibility());
		assertNull(ShadowDialog.getLatestDialog());

		editor.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// No dismisses the dialog and keeps the editor; Yes on a fresh dialog finishes it.
		dialog.findViewById(R.id.noB).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());
		editor.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.yesB).performClick();
		assertTrue(editor.isFinishing());
	}

	@Test
	public void nextSavesThePictureAndOpensRecording() throws Exception {
		launchWithPhotos();
		// Selecting first lets the test show that the frame is left out of the saved picture.
		tap(cx, cy);
		editor.mNextButtonFragment.getView().performClick();

		File picture = new FileHelper(editor).returnImageFile();
		Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
		// At the default screen size, the picture is saved at the canvas's own width.
		assertEquals(editor.photoSorter.getWidth(), saved.getWidth());
		assertTrue(near(saved.getPixel(cx + 16, cy + 16), Color.BLUE));
		// The corner shows the background colour, not a photo.
		assertTrue(near(saved.getPixel(2, 2), 0xFFECEFF1));
		// the selection frame is not saved
		assertTrue(near(saved.getPixel(cx + 16, cy - 33), Color.BLUE));
		assertEquals(RecordingActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
	}

	@Test
	public void savingScalesThePictureByItsLargerSide() throws Exception {
		// a tablet's screen, so that the canvas' drawing cache may be that large
		RuntimeEnvironment.setQualifiers("w2400dp-h2400dp-mdpi");
		launchWithPhotos();
		// Each row is the width and height the canvas is laid out at, then the width and height
		// the saved JPEG must have.
		int[][] sizes = {{2400, 1600, 960, 640}, {1000, 1900, 500, 950}, {1600, 100, 960, 60}, {1300, 100, 909, 70},
				{900, 100, 810, 90}, {800, 800, 800, 800}};
		for (int[] size : sizes) {
			editor.photoSorter.layout(0, 0, size[0], size[1]);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			// Only the bounds are decoded, so the size is checked without loading any pixels.
			BitmapFactory.decodeFile(editor.saveImage().getPath(), bounds);
			assertEquals(size[2], bounds.outWidth);
			assertEquals(size[3], bounds.outHeight);
		}
	}
}
