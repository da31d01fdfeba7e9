// Stand-in for the FMOD audio engine's Java side: the app's own native library does the sound work.
package org.fmod;

import android.content.Context;

public class FMOD {

	/**
	 * Empty here, unlike FMOD's own init, which sets up its Java side with the context.
	 */
	public static void init(Context context) {
	}

	public static void close() {
	}
}
