/*
 * Shows the finished video from FileHelper's fixed Video.mp4 path, naming that path on screen and
 * starting playback at once.
 */
package com.pellevik;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.pellevik.helpers.FileHelper;

/** Plays the finished video and tells where it was saved. */
public class FinishActivity extends Activity {

	VideoView videoV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finish);

		// One path value feeds both the label and the player, so the text always names the file
		// being played.
		String path = new FileHelper(this).returnVideoFilePath();
		((TextView) findViewById(R.id.pathT)).setText(getString(R.string.saved_to, path));
		videoV = (VideoView) findViewById(R.id.videoV);
		videoV.setVideoPath(path);
		videoV.start();
	}
}
