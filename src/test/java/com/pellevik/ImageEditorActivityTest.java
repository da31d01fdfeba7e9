package com.pellevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageEditorActivityTest {

	@Test
	public void startOpensThePicker() {
		ImageEditorActivity activity = Robolectric.buildActivity(ImageEditorActivity.class).setup().get();
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("imageAndSound.ACTION_MULTIPLE_PICK", picker.getAction());
	}
}
