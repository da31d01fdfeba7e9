/*
 * Applies the chosen sound effect to the recorded sound through native code built on FMOD, then
 * combines the image and the processed sound into an MP4 and opens FinishActivity. onCreate builds
 * the effect list from two string arrays and marks the effect named in the intent. It also starts
 * a three-second countdown that runs mainRun, and with it the native save, on its own thread.
 * Lifecycle callbacks forward to the native state functions, and onDestroy waits for the save
 * thread before closing FMOD. When setStop is called with type 0, an AsyncTask builds the video
 * off the UI thread.
 */
package com.pellevik;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.pellevik.adapters.SoundEffectsArrayAdapter;
import com.pellevik.customComponents.CustomDialog;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.models.SoundEffectItem;

import java.util.ArrayList;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.fmod.FMOD;

public class SaveActivity extends FragmentActivity implements CustomDialog.CustomDialogInterface {

	ListView effectLists;
	SoundEffectsArrayAdapter adapter;
	FontsHelper fonts;
	TextView currentEffectT;

	FileHelper files;

	ArrayList<SoundEffectItem> effects = new ArrayList<SoundEffectItem>();

	/**
	 * Both default to 0 when the intent has no extras. The effect id indexes the name and image
	 * arrays and is passed to the native save; only type 0 runs the save and the video step.
	 */
	int currentEffectId = 0;
	int type = 0;
	
	String[] effectsName;
	String[] effectsImage;

	/** C++ interfaces **/
	private native void main(String filePath, float volume);
	private native void save(String infilePath, String outfilePath, float volume, int effectId);
	private native void setStateCreate();
	private native void setStateStart();
	private native void setStateStop();
	private native void setStateDestroy();
	private native String getButtonLabel(int effectId);
	private native void buttonDown(int effectId, int type);
	private native void buttonUp(int effectId);
	/** ---- **/

	/** Threads **/
	private Thread mThread;
	private CountDownTimer saveTimer;

	/** Preference settings **/
	private SharedPreferences mPrefs;

	/** Static library loading **/
	static {
		// Each variant pair is tried on its own and a missing one is ignored, so whichever variant
		// is packaged gets loaded. The two loads at the end are not guarded, and if either is
		// missing the UnsatisfiedLinkError fails class initialization.
		try {
			System.loadLibrary ("fmodD");
			System.loadLibrary ("fmodstudioD");
		}
		catch (UnsatisfiedLinkError e) {
		}

		try {
			System.loadLibrary ("fmodL");
			System.loadLibrary ("fmodstudioL");
		}
		catch (UnsatisfiedLinkError e) {
		}

		try {
			System.loadLibrary ("fmod");
			System.loadLibrary ("fmodstudio");
		}
		catch (UnsatisfiedLinkError e) {
		}

		System.loadLibrary ("stlport_shared");
		System.loadLibrary ("mylibrary");
	}

	/** Android activity stuff **/
	protected void onCreate (Bundle savedInstanceState) {

		super.onCreate (savedInstanceState);
		
		setContentView(R.layout.activity_sound_effects);

		files = new FileHelper(this);

		fonts = new FontsHelper(this);

		currentEffectT = (TextView) findViewById(R.id.currentEffectT);
		currentEffectT.setTypeface(fonts.font);

		FMOD.init (this);

		effectsName = getResources().getStringArray(R.array.effectsName);
		effectsImage = getResources().getStringArray(R.array.effectsImage);

		Bundle b = getIntent().getExtras();

		// Without extras no list or adapter is built and the effect label stays as laid out, but
		// the save still runs with the defaults.
		if (b != null) {

			if (b.containsKey("currentEffectId")) // if detected which effect should be opened and selected
				currentEffectId = b.getInt("currentEffectId");
			
			if (b.containsKey("type"))
				type = b.getInt("type");

			// The image array must be at least as long as the name array, and getIdentifier
			// returns 0 when no drawable has that name. If currentEffectId is outside the arrays,
			// no item is selected.
			for (int i = 0; i < effectsName.length; i++) {

				effects.add(new SoundEffectItem(getResources().getIdentifier(effectsImage[i], "drawable", getPackageName()), effectsName[i]));

				if (i == currentEffectId) {

					effects.get(i).setSelected(true);
					currentEffectT.setText(effects.get(i).getTitle());
				}
			}

			adapter = new SoundEffectsArrayAdapter(this, effects);

			effectLists = (ListView) findViewById(R.id.effectLists);
			effectLists.setAdapter(adapter);
			effectLists.setSelection(currentEffectId);
		}

		// Native setup and the save thread start only after 3 seconds, unless the screen is
		// destroyed first. onTick does nothing.
		saveTimer = new CountDownTimer(3000, 1000) { // wait 3 seconds before setup FMOD
			public void onTick(long millisUntilFinished) {

				//nothing to do
			}

			public void onFinish() {


				mThread = new Thread (mainRun, "Example Main");
				if (!mThread.isAlive ())
					mThread.start ();

				// These run on the UI thread right after the save thread starts. On first launch,
				// onStart has already called setStateStart about three seconds before
				// setStateCreate.
				setStateCreate ();
				setStateStart ();
			}
		}.start();
	}

	protected void onStart () {

		super.onStart ();
		setStateStart ();
	}

	@Override
	protected void onStop () {

		setStateStop ();
		super.onStop ();
	}

	protected void onDestroy () {

		// A save that has not started yet never starts. setStateDestroy comes first and FMOD.close
		// last. FMOD closes only after the save thread returns, and join blocks the UI thread until
		// then.
		saveTimer.cancel();
		setStateDestroy ();

		try {

			// mThread is still null when the screen is destroyed before the countdown ends.
			if (mThread != null)
				mThread.join ();
		} catch (InterruptedException e) {
		}

		FMOD.close ();

		super.onDestroy ();
	}

	/** FMOD interface stuff **/
	public void setStop () {

		// Nothing happens unless type is 0. The video work is handed to an AsyncTask created on
		// the UI thread, and its doInBackground runs on a worker thread.
		runOnUiThread(new Runnable() {

			public void run() {

				if(type == 0)
				{
					runOnUiThread(new Runnable(){

						@Override
						public void run() {

							new AsyncTask<Void, Void, Void>() {

								FFmpegFrameRecorder recorder;
								boolean failed = false;

								@Override
								protected void onPreExecute() {

								}

								@Override
								protected Void doInBackground(Void... arg0) {

									try {
										FrameGrabber soundGrabber = new FFmpegFrameGrabber(files.returnSoundEffectFilePath());
										FrameGrabber imageGrabber = new FFmpegFrameGrabber(files.returnImageFilePath());
										imageGrabber.start();
										soundGrabber.start();

										// The video takes the image's width and height and two
										// audio channels, and the audio sample rate is copied from
										// the processed sound.
										recorder = new FFmpegFrameRecorder(files.returnVideoFilePath(), imageGrabber.getImageWidth(), imageGrabber.getImageHeight(), 2);
										recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
										recorder.setFormat("mp4");
										recorder.setFrameRate(30);
										recorder.setSampleRate(soundGrabber.getSampleRate());
										recorder.setVideoBitrate(30);

										recorder.start();

										Frame imageFrame = null;
										Frame soundFrame = null;

										// The || short-circuits, so sound frames are grabbed only
										// once the image grabber returns null, and soundFrame
										// stays null until then. If the image yields one frame,
										// the first pass records it, and each later pass records
										// one sound frame until the sound grabber also returns
										// null.
										while ((imageFrame = imageGrabber.grabFrame()) != null || (soundFrame = soundGrabber.grabFrame()) != null) {

											if (imageFrame != null)
												recorder.record(imageFrame);
											if (soundFrame != null)
												recorder.record(soundFrame);
										}

										recorder.stop();

										imageGrabber.stop();
										soundGrabber.stop();

										System.out.println("Total Time:- " + recorder.getTimestamp());

									} catch (Exception e) {
										e.printStackTrace();
										failed = true;
									}

									return null;
								}

								@Override
								protected void onPostExecute(Void result) {

									// Skips navigation when the activity is already finishing, for
									// example after Yes on the back dialog. A video that failed is
									// reported instead of opening the finish screen.
									if (!isFinishing()) {

										if (failed) {

											// With no button listener the dialog only closes, and
											// this screen stays open.
											new AlertDialog.Builder(SaveActivity.this).setTitle(getString(R.string.app_name)).setMessage(R.string.problem_saving).setPositiveButton(android.R.string.yes, null).setIcon(android.R.drawable.ic_dialog_alert).show();
											return;
										}

										Intent s = new Intent(SaveActivity.this, FinishActivity.class);
										startActivity(s);
										finish();
									}
								}
							}.execute();
						}

					});
				}
			}
		});	
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {

		super.onActivityResult (requestCode, resultCode, data);

	}

	// runs the native save() off the UI thread
	Runnable mainRun = new Runnable () {

		public void run () {

			// Preferences are read on the save thread. The stored sampleRate, or 44100 if it is
			// unset, is passed as save's third argument.
			mPrefs = getSharedPreferences (getPackageName (), MODE_PRIVATE);
			if(type == 0)
			{
				// The processed sound is written to the effect file path that the video step reads
				// as its audio input.
				save (files.returnSoundFilePath(), files.returnSoundEffectFilePath(), mPrefs.getInt ("sampleRate", 44100), currentEffectId);
			}
		}
	};

	public void updateScreen (String timeInfo) {
	}

	@Override
	public void onBackPressed() {

		// Nothing is stopped here. Yes finishes the screen, onDestroy then waits for the save
		// thread, and onPostExecute skips navigation because the activity is finishing.
		CustomDialog customDialog = new CustomDialog(this, this, 1, getString(R.string.dialog_on_back));
		customDialog.show();
		customDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		customDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	}
	@Override
	public void clickOnNo(int dialogType) {}

	@Override
	public void clickOnYes(int dialogType, String nameT) {
		finish();
	}

}
