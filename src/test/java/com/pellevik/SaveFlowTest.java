/*
 * Tests the way from choosing a sound effect to the finished video, and the effects themselves,
 * under Robolectric. Static helpers build a rising test tone, write and read mono 16-bit WAV files
 * and measure pitch by threshold crossings, and RecordingActivityTest uses them too. SaveActivity
 * is run until its sound thread joins, and finishTheVideo then drains the main looper and
 * AsyncTask's serial queue.
 */
package com.pellevik;

import static com.pellevik.ImageEditorActivityTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pellevik.helpers.FileHelper;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SaveFlowTest {

	/** A 440 Hz tone at 44100 Hz that grows louder, so that it differs backwards. */
	static short[] tone(int length) {
		short[] samples = new short[length];
		for (int i = 0; i < length; i++)
			samples[i] = (short) (2000 + 8000.0 * i / length * Math.sin(2 * Math.PI * 440 * i / 44100));
		return samples;
	}

	static void wav(String path, int rate, short[] samples) throws Exception {
		ByteBuffer wav = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		// The RIFF size counts all but the first 8 bytes, then come format 1, one channel, the
		// rate, a byte rate of twice the rate, block align 2 and 16 bits. For 44100 samples the
		// file is 88244 bytes.
		wav.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(samples.length * 2);
		wav.asShortBuffer().put(samples);
		Files.createDirectories(Paths.get(path).getParent());
		Files.write(Paths.get(path), wav.array());
	}

	/** The samples of a mono 16-bit WAV with a 44-byte header. */
	static short[] samples(String path) throws Exception {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN);
		short[] samples = new short[(wav.limit() - 44) / 2];
		wav.position(44);
		wav.asShortBuffer().get(samples);
		return samples;
	}

	static int rate(String path) throws Exception {
		return ByteBuffer.wrap(Files.readAllBytes(Paths.get(path))).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
	}

	/** Sign changes per sample: twice the pitch over the sample rate. */
	static double crossings(short[] samples) {
		int count = 0;
		for (int i = 1; i < samples.length; i++)
			if ((samples[i - 1] < 2000) != (samples[i] < 2000))
				count++;
		return (double) count / samples.length;
	}

	FileHelper files = new FileHelper(RuntimeEnvironment.getApplication());

	/** SaveActivity for effect 3 on a picture and a second of recording, run until its save has called back. */
	SaveActivity saveOnceTheSoundIsDone() throws Exception {
		File picture = files.returnImageFile();
		ImageEditorActivityTest.photo(picture.getParentFile(), picture.getName(), 320, 240, Color.RED);
		wav(files.returnSoundFilePath(), 44100, tone(44100));
		// Effect 3 is the echo, which turns one second of sound into two, and type 0 is what the
		// effects screen sends.
		Intent intent = new Intent().putExtra("currentEffectId", 3).putExtra("type", 0);
		SaveActivity save = Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
		// SaveActivity starts its save thread only after three seconds, so the looper is idled
		// that long before the thread is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		saveThread(save).join();
		return save;
	}

	static Thread saveThread(SaveActivity save) throws Exception {
		Field thread = SaveActivity.class.getDeclaredField("mThread");
		thread.setAccessible(true);
		// Reads the private mThread by reflection, and it is null while no save has started.
		return (Thread) thread.get(save);
	}

	/** Runs setStop's posted work, waits for the video task and runs what it posts back. */
	static void finishTheVideo() throws Exception {
		idle();
		// The serial executor runs tasks one after another, so this latch counts down only after
		// the video task queued before it has finished, and the test fails if that takes over 120
		// s.
		CountDownLatch tasksDone = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
		assertTrue(tasksDone.await(120, TimeUnit.SECONDS));
		// A second idle delivers what the finished task posted to the main thread, such as
		// starting the next screen.
		idle();
	}

	@Test
	public void theEffectsScreenSelectsOneAndOpensSave() {
		SoundEffectsActivity effects = Robolectric.buildActivity(SoundEffectsActivity.class).setup().get();
		TextView current = effects.findViewById(R.id.currentEffectT);
		assertEquals("Chipmunk", current.getText().toString());
		ListView list = effects.findViewById(R.id.effectLists);
		list.performItemClick(null, 2, 2);
		assertEquals("Robot", current.getText().toString());
		assertTrue(effects.effects.get(2).isSelected());
		assertFalse(effects.effects.get(0).isSelected());

		effects.getSupportFragmentManager().findFragmentById(R.id.next_button_fragment).getView().performClick();
		Intent save = shadowOf(effects).getNextStartedActivity();
		assertEquals(SaveActivity.class.getName(), save.getComponent().getClassName());
		assertEquals(2, save.getIntExtra("currentEffectId", -1));
		assertEquals(0, save.getIntExtra("type", -1));
		assertTrue(effects.isFinishing());
	}

	@Test
	public void saveJoinsPictureAndEffectSoundIntoTheVideo() throws Exception {
		SaveActivity save = saveOnceTheSoundIsDone();
		assertEquals(44100 * 2, samples(files.returnSoundEffectFilePath()).length);
		finishTheVideo();
		assertEquals(FinishActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());

		FFmpegFrameGrabber video = new FFmpegFrameGrabber(files.returnVideoFilePath());
		video.start();
		assertTrue(video.getFormat().contains("mp4"));
		assertEquals(320, video.getImageWidth());
		assertEquals(240, video.getImageHeight());
		assertTrue(video.getAudioChannels() > 0);
		assertEquals(2.0, video.getLengthInTime() / 1e6, 0.2);
		video.stop();
	}

	@Test
	public void backAndYesLeaveWithoutTheFinishScreen() throws Exception {
		SaveActivity save = saveOnceTheSoundIsDone();
		save.onBackPressed();
		// Yes is clicked while the video step is still pending, and the screen then finishes
		// without opening FinishActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.yesB).performClick();
		finishTheVideo();
		assertTrue(save.isFinishing());
		assertNull(shadowOf(save).getNextStartedActivity());
	}

	@Test
	public void aVideoThatCannotBeMadeIsReportedWithoutTheFinishScreen() throws Exception {
		SaveActivity save = saveOnceTheSoundIsDone();
		// The picture is deleted after the sound is done but before the video step runs, so the
		// video cannot be made.
		files.returnImageFile().delete();
		finishTheVideo();
		assertNull(shadowOf(save).getNextStartedActivity());
		assertEquals(save.getString(R.string.problem_saving), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void leavingWithinThreeSecondsStartsNoSave() throws Exception {
		ActivityController<SaveActivity> save = Robolectric.buildActivity(SaveActivity.class, new Intent().putExtra("type", 0)).setup();
		// Destroyed before three seconds pass, the activity must never create its save thread.
		save.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(saveThread(save.get()));
	}

	@Test
	public void finishPlaysTheVideo() {
		FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
		ShadowVideoView video = shadowOf((VideoView) finish.findViewById(R.id.videoV));
		assertEquals(files.returnVideoFilePath(), video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertTrue(((TextView) finish.findViewById(R.id.pathT)).getText().toString().contains(files.returnVideoFilePath()));
	}

	@Test
	public void eachEffectChangesTheSoundInItsOwnWay() throws Exception {
		final int[] callbacks = {0};
		// Built with new and without a lifecycle, and with setStop that only counts, so save can
		// be called directly and no video step follows.
		SaveActivity activity = new SaveActivity() {
			@Override
			public void setStop() {
				callbacks[0]++;
			}
		};
		Method save = SaveActivity.class.getDeclaredMethod("save", String.class, String.class, float.class, int.class);
		save.setAccessible(true);
		String in = files.returnSoundFilePath(), out = files.returnSoundEffectFilePath();
		short[] tone = tone(44100);
		wav(in, 44100, tone);
		short[][] effect = new short[5][];
		for (int id = 0; id < 5; id++) {
			// save takes the input path, the output path, the preferred rate and the effect id,
			// and ids 0 to 4 are Chipmunk, Monster, Robot, Echo and Reverse.
			save.invoke(activity, in, out, 44100f, id);
			effect[id] = samples(out);
		}
		assertEquals(5, callbacks[0]);

		// Chipmunk: shorter and higher; Monster: longer and lower
		assertEquals(44100 / 1.5, effect[0].length, 2);
		// 44100 / 1.5 is 29400 samples, and a pitch factor of 1.5 shows as 1.5 times the crossings
		// per sample.
		assertEquals(1.5, crossings(effect[0]) / crossings(tone), 0.05);
		assertEquals(44100 / 0.7, effect[1].length, 2);
		assertEquals(0.7, crossings(effect[1]) / crossings(tone), 0.05);
		// Robot: as long, never louder, but changed
		assertEquals(44100, effect[2].length);
		long changed = 0;
		for (int i = 0; i < 44100; i++) {
			// Each sample may be at most one step louder than the tone at the same index, which
			// allows for rounding.
			assertTrue(Math.abs(effect[2][i]) <= Math.abs(tone[i]) + 1);
			changed += Math.abs(effect[2][i] - tone[i]);
		}
		assertTrue(changed > 44100 * 1000L);
		// Echo: unchanged for its first 250 ms, then the repeats, and a second more
		assertEquals(44100 * 2, effect[3].length);
		assertEquals(tone[5000], effect[3][5000], 1);
		// 11025 samples are 250 ms at 44100 Hz, and the first repeat is added at half strength.
		assertEquals(tone[20000] + tone[20000 - 11025] / 2, effect[3][20000], 1);
		// Sample 44100 lies past the input's end, so it holds only repeats, each 11025 samples
		// further back and half as loud as the one before.
		assertEquals(tone[33075] / 2 + tone[22050] / 4 + tone[11025] / 8 + tone[0] / 16, effect[3][44100], 2);
		// Reverse: backwards
		for (int i = 0; i < 44100; i += 1000)
			assertEquals(tone[44099 - i], effect[4][i], 1);

		// the preferred sample rate is the output's
		save.invoke(activity, in, out, 22050f, 4);
		assertEquals(22050, rate(out));
		// At 22050 Hz the one-second input becomes 22050 samples, and the header carries that
		// rate.
		assertEquals(22050, samples(out).length);

		// once the screen is destroyed, a save gives up without calling back
		new File(out).delete();
		Method destroy = SaveActivity.class.getDeclaredMethod("setStateDestroy");
		destroy.setAccessible(true);
		destroy.invoke(activity);
		save.invoke(activity, in, out, 44100f, 4);
		assertEquals(6, callbacks[0]);
		assertFalse(new File(out).exists());
	}
}
