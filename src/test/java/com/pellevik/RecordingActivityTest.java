/*
 * Drives the recording screen under Robolectric with a fake microphone that returns a rising tone
 * in real time, so the test's sleeps decide how long a recording is. Touches go straight to the
 * record button, and the tests read the button icon, the progress text, the dialogs and the WAV
 * file that FileHelper names.
 */
package com.pellevik;

import static com.pellevik.ImageEditorActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pellevik.helpers.FileHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class RecordingActivityTest {

	ActivityController<RecordingActivity> controller;
	RecordingActivity recording;
	FileHelper files;

	@Before
	public void start() throws Exception {
		// the microphone hears a tone, in real time as on a device
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(size * 1000L / 44100);
				} catch (InterruptedException e) {
				}
				// Each read gets a fresh tone of its own size, whose samples are rarely exactly
				// zero, so the silence check below sees real data.
				System.arraycopy(SaveFlowTest.tone(size), 0, data, offset, size);
				return size;
			}
		});
		files = new FileHelper(RuntimeEnvironment.getApplication());
		File picture = files.returnImageFile();
		// The red picture is written before the activity is built, so its setup finds a saved
		// photo to preview.
		ImageEditorActivityTest.photo(picture.getParentFile(), picture.getName(), 400, 300, Color.RED);
		controller = Robolectric.buildActivity(RecordingActivity.class).setup();
		recording = controller.get();
	}

	void press(int action) {
		recording.recordingButtonR.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	void record(long millis) throws InterruptedException {
		// The activity acts on lifting the finger, so one release starts recording and the next,
		// after the sleep, stops it.
		press(MotionEvent.ACTION_UP);
		Thread.sleep(millis);
		press(MotionEvent.ACTION_UP);
	}

	int micIcon() {
		return shadowOf(recording.micI.getDrawable()).getCreatedFromResId();
	}

	String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	void assertThePreviewIsRed() {
		// Fires window focus by hand before the center pixel is read, and that pixel must then be
		// near the photo's red.
		recording.onWindowFocusChanged(true);
		Bitmap preview = ((BitmapDrawable) ((ImageView) recording.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertTrue(ImageEditorActivityTest.near(preview.getPixel(preview.getWidth() / 2, preview.getHeight() / 2), Color.RED));
	}

	@Test
	public void thePreviewShowsTheSavedPictureAlsoAfterHomeAndBack() {
		assertThePreviewIsRed();
		controller.pause().stop().restart().start().resume();
		assertThePreviewIsRed();
	}

	@Test
	public void touchingRecordsAndTouchingAgainStops() throws Exception {
		// Pressing down only marks the icon as selected, and the release is what starts recording.
		press(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.record_btn_sel, micIcon());
		press(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.stop_btn, micIcon());
		assertEquals(View.VISIBLE, recording.loadingAnimationI.getVisibility());
		Thread.sleep(1500);
		// Runs the main looper's posted work, so the progress text catches up with the 1.5 s of
		// sleep.
		idle();
		assertEquals("2/60sec", recording.progressT.getText().toString());
		press(MotionEvent.ACTION_DOWN);
		assertEquals(R.drawable.stop_btn_sel, micIcon());
		press(MotionEvent.ACTION_UP);
		assertEquals(R.drawable.record_btn, micIcon());
		assertEquals(View.GONE, recording.loadingAnimationI.getVisibility());

		assertTrue(files.checkIfSoundRecordIsOk());
		short[] samples = SaveFlowTest.samples(files.returnSoundFilePath());
		assertEquals(44100, SaveFlowTest.rate(files.returnSoundFilePath()));
		// About 66150 samples are expected, with 0.4 s of slack for thread timing.
		assertEquals(1.5, samples.length / 44100.0, 0.4);
		int silent = 0;
		for (short sample : samples)
			if (sample == 0)
				silent++;
		// Fewer than a tenth of the samples may be zero, so the file must hold what the fake
		// microphone heard.
		assertTrue(silent < samples.length / 10);
	}

	@Test
	public void recordingStopsByItselfAfter60Seconds() throws Exception {
		press(MotionEvent.ACTION_UP);
		Thread.sleep(200);
		// Setting the counter to its limit from the test thread lets the next tick end the
		// recording, instead of waiting a minute.
		recording.recordingTime = 60;
		Thread.sleep(1500);
		idle();
		assertFalse(recording.isRecordingInProgress);
		assertEquals(R.drawable.record_btn, micIcon());
		assertTrue(files.checkIfSoundRecordIsOk());
	}

	@Test
	public void nextWantsAGoodRecordingMadeHere() throws Exception {
		// A good WAV that was not recorded on this screen still gets the record-first alert.
		SaveFlowTest.wav(files.returnSoundFilePath(), 44100, SaveFlowTest.tone(100));
		recording.mNextButtonFragment.getView().performClick();
		assertEquals(recording.getString(R.string.record_first), alert());

		record(100);
		// Cut to 30 bytes, shorter than a 44-byte header, the recording is refused as a problem.
		new RandomAccessFile(files.returnSoundFilePath(), "rw").setLength(30);
		recording.mNextButtonFragment.getView().performClick();
		assertEquals(recording.getString(R.string.problem_recording), alert());

		record(300);
		recording.mNextButtonFragment.getView().performClick();
		assertEquals(SoundEffectsActivity.class.getName(), shadowOf(recording).getNextStartedActivity().getComponent().getClassName());
		assertTrue(recording.isFinishing());
	}

	@Test
	public void backStopsRecordingAndAsks() throws Exception {
		press(MotionEvent.ACTION_UP);
		// Back during a recording stops it at once and opens a dialog whose yes button closes the
		// screen.
		recording.onBackPressed();
		assertFalse(recording.isRecordingInProgress);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesB).performClick();
		assertTrue(recording.isFinishing());
	}

	@Test
	public void theSoundCheckWantsAWholeWavWithSamples() throws Exception {
		String sound = files.returnSoundFilePath();
		assertFalse(files.checkIfSoundRecordExists());
		SaveFlowTest.wav(sound, 44100, new short[] {1});
		assertTrue(files.checkIfSoundRecordIsOk());
		SaveFlowTest.wav(sound, 44100, new short[0]);
		assertFalse(files.checkIfSoundRecordIsOk());
		// An empty file still counts as existing, but not as a usable recording.
		new RandomAccessFile(sound, "rw").setLength(0);
		assertTrue(files.checkIfSoundRecordExists());
		assertFalse(files.checkIfSoundRecordIsOk());

		SaveFlowTest.wav(sound, 44100, new short[] {1, 2});
		try (RandomAccessFile eightBit = new RandomAccessFile(sound, "rw")) {
			// Byte 34 is the low byte of the WAV header's bits-per-sample field, so this marks the
			// file as 8-bit, which the check refuses.
			eightBit.seek(34);
			eightBit.write(8);
		}
		assertFalse(files.checkIfSoundRecordIsOk());
	}
}
