/*
 * Records a voice clip while showing a square preview of the saved image, then moves on to
 * SoundEffectsActivity. Touches on the record area switch between startRecording and
 * stopRecording, and isRecordingInProgress decides which one runs and which icon shows.
 * startRecording runs a one-second Timer whose ticks update the progress label on the UI thread
 * and post a stop after a minute. The Next button stops any active recording, checks the sound
 * file through FileHelper, and then either finishes at once or leaves finishing to
 * onInterstitialClose. The preview is decoded on the first window focus and recycled in onStop.
 */
package com.pellevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pellevik.customComponents.AutoResizeTextView;
import com.pellevik.customComponents.CustomDialog;
import com.pellevik.helpers.ExtAudioRecorder;
import com.pellevik.helpers.FileHelper;
import com.pellevik.helpers.FontsHelper;
import com.pellevik.helpers.ImageHelper;
import com.kovacnicaCmsLibrary.CMSMain;

import java.util.Timer;
import java.util.TimerTask;

public class RecordingActivity extends CMSFragmentActivity implements CustomDialog.CustomDialogInterface {

	DisplayMetrics metrics;
	boolean isRecordingInProgress = false;
	/**
	 * Set on every release of the record button and cleared only when the saved file fails its
	 * check. Next accepts an existing sound file only while this is true, so a file left from an
	 * earlier session is refused until the user records on this screen.
	 */
	boolean clickOnRecord = false;
	/**
	 * True once the preview has been decoded. It stops onWindowFocusChanged from decoding again on
	 * every focus gain until onStop clears it.
	 */
	boolean imagePreviewCreate = false;
	AutoResizeTextView progressT;
	FontsHelper mFontsHelper;
	Timer recordingTimer;
	TimerTask recordingTimerTask;

	Animation recordingAnimation;

	FileHelper files;
	ExtAudioRecorder extAudioRecorder;

	ImageView loadingAnimationI;
	ImageView micI;

	RelativeLayout recordingButtonR;
	NextButtonFragment mNextButtonFragment;

	/**
	 * Seconds counted by the timer task; it is incremented on the timer's thread and read on the
	 * UI thread to draw the label.
	 */
	int recordingTime;

	Bitmap previewBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recording);

		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		files = new FileHelper(this);

		mFontsHelper = new FontsHelper(this);

		progressT = (AutoResizeTextView) findViewById(R.id.progressT);
		progressT.setTypeface(mFontsHelper.font);

		recordingAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point);

		loadingAnimationI = (ImageView) findViewById(R.id.loadingAnimationI);
		micI = (ImageView) findViewById(R.id.micI);

		mNextButtonFragment = (NextButtonFragment) getSupportFragmentManager().findFragmentById(R.id.next_button_fragment);

		// The click listener is attached only if the fragment's view exists at this point;
		// otherwise Next does nothing.
		if (mNextButtonFragment.getView() != null) {

			mNextButtonFragment.getView().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isRecordingInProgress) // if the sound recording is in progress, stop it
						stopRecording();

					if (files.checkIfSoundRecordExists() && clickOnRecord) { // if the recording file exist check if it's ok
						if (files.checkIfSoundRecordIsOk()) {

							Intent intent = new Intent(RecordingActivity.this, SoundEffectsActivity.class);
							startActivity(intent);
							
							// The effects screen has already started. If no interstitial is shown,
							// this screen finishes now; otherwise onInterstitialClose finishes it
							// when the interstitial for this same action closes.
							if (!CMSMain.showInterstitial(RecordingActivity.this, getString(R.string.nextAfterSoundRecordedFire_cms_action))) {

								finish();
							}
								
						}
						else
						{	
							// Cleared so the bad file is refused until the record button is used
							// again.
							clickOnRecord = false;
							
							new AlertDialog.Builder(RecordingActivity.this).setTitle(getString(R.string.app_name)).setMessage(R.string.problem_recording).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					             public void onClick(DialogInterface dialog, int which) { 
					            	 // to nothing
					             }
					        }).setIcon(android.R.drawable.ic_dialog_alert).show();
						}
					}
					else
					{
						new AlertDialog.Builder(RecordingActivity.this).setTitle(getString(R.string.app_name)).setMessage(R.string.record_first).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				             public void onClick(DialogInterface dialog, int which) {
				            	 // to nothing
				             }
				        }).setIcon(android.R.drawable.ic_dialog_alert).show();
					}	

				}
			});
		}

		loadingAnimationI.setVisibility(View.GONE);
		recordingButtonR = (RelativeLayout) findViewById(R.id.recordingButtonR);
		// Returning true consumes every event on the record area. ACTION_DOWN only shows the
		// pressed icon and ACTION_UP does the switch, so any other action leaves the state
		// unchanged.
		recordingButtonR.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						// click on the recording button (make icon selected) if recording is not started
						if (!isRecordingInProgress)
						{
							micI.setImageResource(R.drawable.record_btn_sel);
						}
						else {
							micI.setImageResource(R.drawable.stop_btn_sel);
						}
						break;

					case MotionEvent.ACTION_UP:
						// click on the recording button (start the recording)
						clickOnRecord = true;
						if (!isRecordingInProgress)
						{
							startRecording();
						}
						else {
							stopRecording();
						}
						break;
				}
				return true;
			}
		});
	}

	@Override
	public void onInterstitialClose(String action, boolean completed) {

		super.onInterstitialClose(action, completed);

		// Only the action used by the Next button finishes the screen; other interstitial closes
		// are ignored.
		if (action.equalsIgnoreCase(getString(R.string.nextAfterSoundRecordedFire_cms_action))) {

			finish();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

		// Decoding waits for focus because view heights are known only after layout. The bitmap is
		// requested square, at the smaller of the image view height and the screen width: on a
		// 1080-pixel-wide screen, a 1200-pixel view gives 1080x1080 and an 800-pixel view gives
		// 800x800.
		if (hasFocus && !imagePreviewCreate) {

			ImageView imageView = (ImageView) findViewById(R.id.imageView);

			if (imageView.getHeight() > metrics.widthPixels)
				previewBitmap = ImageHelper.decodeSampledBitmapFromResource(files.returnImageFilePath(), metrics.widthPixels, metrics.widthPixels);
			else
				previewBitmap = ImageHelper.decodeSampledBitmapFromResource(files.returnImageFilePath(), imageView.getHeight(), imageView.getHeight());

			imageView.setImageBitmap(previewBitmap);

			imagePreviewCreate = true;
		}
	}

	/**
	 * The timer is cancelled first so no further tick can update the label or post another stop.
	 * The UI reset and the flag change happen only once a recorder has been created.
	 */
	private void stopRecording()
	{			
		if (recordingTimer != null) { 
			recordingTimer.cancel();
			recordingTimer = null;
		}

		if (extAudioRecorder != null) {

			// stop recording if is active
			loadingAnimationI.clearAnimation();
			loadingAnimationI.setVisibility(View.GONE);
			micI.setImageResource(R.drawable.record_btn);
			isRecordingInProgress = false;
			extAudioRecorder.stop();
			extAudioRecorder.release();
		}
	}

	private void startRecording() {

		recordingTime = 0;
		recordingTimer = new Timer();
		recordingTimerTask = new TimerTask() {

			@Override
			public void run() {

				recordingTime++; // increase for 1s
				runOnUiThread(new Runnable() {

					public void run() {

						// update recording time on every 1s on screen
						progressT.setText(String.valueOf(recordingTime) + "/60sec");
					}
				});

				// 61 is reached on the tick 60 seconds after start. The task cancels itself on the
				// timer's thread, and the stop, which ends the timer, is posted to the UI thread.
				if (recordingTime >= 61) { // stop recording if effect is one minute

					cancel();

					// views may only be touched on the UI thread
					runOnUiThread(new Runnable() {

						public void run() {

							stopRecording(); // stop recording
						}
					});
				}
			}
		};
		// With no initial delay the first tick runs at once, so the label shows 1/60sec as
		// recording begins.
		recordingTimer.schedule(recordingTimerTask, 0, 1000);

		// start recording
		loadingAnimationI.setVisibility(View.VISIBLE);
		loadingAnimationI.startAnimation(recordingAnimation);
		micI.setImageResource(R.drawable.stop_btn);
		isRecordingInProgress = true;
		extAudioRecorder = ExtAudioRecorder.getInstance(this, false);
		// The recorder writes to the sound file path that the Next button later checks through
		// FileHelper.
		extAudioRecorder.setOutputFile(files.returnSoundFilePath());
		extAudioRecorder.prepare();
		extAudioRecorder.start();
	}

	@Override
	public void onBackPressed() {

		// Recording stops before the confirmation dialog so it does not keep running behind it.
		// Yes finishes the screen, and No leaves it open with the recording already stopped.
		if (isRecordingInProgress)
			stopRecording();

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
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// The preview bitmap is released when the activity stops, and the field is cleared so it
		// is not recycled twice. The view lets go of it, and the preview is decoded again when
		// the window regains focus.
		if (previewBitmap != null)
		{
			((ImageView) findViewById(R.id.imageView)).setImageBitmap(null);
			previewBitmap.recycle();
			previewBitmap = null;
			imagePreviewCreate = false;
		}
		
	}

}
