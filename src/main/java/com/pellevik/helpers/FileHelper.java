/*
 * Derives fixed file names inside one folder on external storage, so every screen that builds a
 * FileHelper gets the same paths; only writeImageFile creates the folder. checkIfSoundRecordIsOk
 * walks the WAV chunks of the recording to judge whether it can be used.
 */
package com.pellevik.helpers;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The app's folder on external storage (named after the package) with the picture, the recording,
 * the effect sound and the video.
 */
public class FileHelper {

	private File folder;

	public FileHelper(Context context) {
		folder = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
	}

	public OutputStream writeImageFile() throws FileNotFoundException {
		// The folder is made first, since FileOutputStream fails when the folder is missing.
		folder.mkdirs();
		return new FileOutputStream(returnImageFile());
	}

	public File returnImageFile() {
		return new File(folder, "Image.jpg");
	}

	public String returnImageFilePath() {
		return returnImageFile().getAbsolutePath();
	}

	public String returnSoundFilePath() {
		return new File(folder, "Sound.wav").getAbsolutePath();
	}

	public String returnSoundEffectFilePath() {
		return new File(folder, "SoundEffect.wav").getAbsolutePath();
	}

	public String returnVideoFilePath() {
		return new File(folder, "Video.mp4").getAbsolutePath();
	}

	public boolean checkIfSoundRecordExists() {
		return new File(returnSoundFilePath()).exists();
	}

	/**
	 * True for a 16-bit PCM WAV whose header is whole and that holds at least one sample.
	 */
	public boolean checkIfSoundRecordIsOk() {
		File sound = new File(returnSoundFilePath());
		try (DataInputStream in = new DataInputStream(new FileInputStream(sound))) {
			byte[] tag = new byte[4];
			in.readFully(tag);
			if (!new String(tag, "US-ASCII").equals("RIFF"))
				return false;
			in.skipBytes(4);
			in.readFully(tag);
			if (!new String(tag, "US-ASCII").equals("WAVE"))
				return false;
			// Offset of the first chunk after the 12-byte RIFF/WAVE header; it is kept in step so
			// the data check knows how many bytes really follow.
			long position = 12;
			int blockAlign = 0;
			while (true) {
				in.readFully(tag);
				int size = Integer.reverseBytes(in.readInt());
				position += 8;
				String id = new String(tag, "US-ASCII");
				if (id.equals("fmt ")) {
					int format = Short.reverseBytes(in.readShort());
					// Skips channels, sample rate and byte rate (2 + 4 + 4 bytes) to reach block
					// align and bit depth.
					in.skipBytes(10);
					blockAlign = Short.reverseBytes(in.readShort());
					int bits = Short.reverseBytes(in.readShort());
					if (format != 1 || bits != 16)
						return false;
					// Any fmt bytes beyond the basic 16 are skipped.
					in.skipBytes(size - 16);
				} else if (id.equals("data")) {
					// Both the declared size and the real file must hold at least one frame; a
					// header written before any samples has size 0 and fails. A data chunk met
					// before fmt leaves blockAlign at 0 and also fails.
					return blockAlign > 0 && size >= blockAlign && sound.length() - position >= blockAlign;
				} else {
					in.skipBytes(size);
				}
				position += size;
			}
		} catch (IOException e) {
			// The loop only ends by returning or by an exception; a missing file or a partial
			// header makes readFully or the open throw, which counts as not usable.
			return false;
		}
	}
}
