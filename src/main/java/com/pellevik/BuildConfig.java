package com.pellevik;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.monte.video.editor.voice.changer";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "comMonteVideoEditorVoiceChanger";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.4";
}
