/*
 * prepare opens the file and writes a 44-byte WAV header that declares zero data. start launches a
 * thread that reads 16-bit samples, stores them little-endian after the header and counts the
 * bytes; stop ends that thread and rewrites the header with the count. Calls go prepare, start,
 * stop and then release, and start does nothing if prepare failed.
 */
package com.pellevik.helpers;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone as mono 16-bit PCM at 44100 Hz into a WAV file, reading on its own
 * thread. The app asks only for this uncompressed recording.
 */
public class ExtAudioRecorder {

	private static final int SAMPLE_RATE = 44100;

	private AudioRecord audioRecord;
	private int bufferSize;
	private String filePath;
	private RandomAccessFile file;
	private Thread thread;
	/**
	 * volatile, so the reading thread sees the false written by stop without any locking.
	 */
	private volatile boolean recording = false;
	/**
	 * Written only by the reading thread; stop reads it after join, which makes those writes
	 * visible.
	 */
	private int payloadSize;

	public static ExtAudioRecorder getInstance(Context context, boolean recordingCompressed) {
		return new ExtAudioRecorder();
	}

	private ExtAudioRecorder() {
		// At least 4096 bytes, so each read asks for at least 2048 samples.
		bufferSize = Math.max(4096, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
	}

	public void setOutputFile(String path) {
		filePath = path;
	}

	/** Opens the file, making its folder when missing, and writes a header for no samples yet. */
	public void prepare() {
		try {
			// getParentFile is null for a bare file name, so the path must include a folder.
			new File(filePath).getParentFile().mkdirs();
			file = new RandomAccessFile(filePath, "rw");
			// Truncation drops the tail of an earlier, longer recording that would otherwise
			// remain after the new data.
			file.setLength(0);
			writeHeader();
		} catch (IOException e) {
			e.printStackTrace();
			// A null file is how start learns that prepare failed.
			file = null;
		}
	}

	public void start() {
		if (file == null)
			return;
		payloadSize = 0;
		recording = true;
		audioRecord.startRecording();
		thread = new Thread(new Runnable() {
			public void run() {
				short[] samples = new short[bufferSize / 2];
				byte[] bytes = new byte[bufferSize];
				while (recording) {
					int read = audioRecord.read(samples, 0, samples.length);
					for (int i = 0; i < read; i++) {
						// Low byte first, as WAV stores samples little-endian: 0x1234 is written
						// as 34 12.
						bytes[i * 2] = (byte) samples[i];
						bytes[i * 2 + 1] = (byte) (samples[i] >> 8);
					}
					try {
						// read can return 0 or a negative error code; only positive counts are
						// written and counted.
						if (read > 0) {
							file.write(bytes, 0, read * 2);
							payloadSize += read * 2;
						}
					} catch (IOException e) {
						e.printStackTrace();
						// A failed write ends the loop; stop still rewrites the header with what
						// was written.
						recording = false;
					}
				}
			}
		}, "ExtAudioRecorder");
		thread.start();
	}

	/** Ends the reading thread and writes the real sizes into the header. */
	public void stop() {
		if (thread == null)
			return;
		recording = false;
		try {
			// join waits for the last buffer to be written, so the header's size covers it.
			thread.join();
		} catch (InterruptedException e) {
		}
		thread = null;
		audioRecord.stop();
		try {
			writeHeader();
			file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void release() {
		audioRecord.release();
	}

	private void writeHeader() throws IOException {
		file.seek(0);
		file.writeBytes("RIFF");
		// The RIFF size counts everything after its first 8 bytes, which is 36 header bytes plus
		// the data; one second of sound is 88200 data bytes, giving 88236.
		file.writeInt(Integer.reverseBytes(36 + payloadSize));
		file.writeBytes("WAVEfmt ");
		file.writeInt(Integer.reverseBytes(16));
		file.writeShort(Short.reverseBytes((short) 1)); // PCM
		file.writeShort(Short.reverseBytes((short) 1)); // mono
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
		// Byte rate and block align for mono 16-bit sound: 44100 * 2 bytes per second and 2 bytes
		// per frame.
		file.writeInt(Integer.reverseBytes(SAMPLE_RATE * 2));
		file.writeShort(Short.reverseBytes((short) 2));
		file.writeShort(Short.reverseBytes((short) 16));
		file.writeBytes("data");
		file.writeInt(Integer.reverseBytes(payloadSize));
		// Seeking back to the end makes further writes follow the samples rather than overwrite
		// them.
		file.seek(file.length());
	}
}
