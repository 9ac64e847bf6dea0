package com.valdemex.android.record;

import com.valdemex.android.ValdemexApp;

import java.io.File;

/**
 * Recording format and file locations of the voice reminder. Files live in the app's own storage;
 * every recording overwrites the previous one.
 */
public class AudioFileFunc {

    /**
     * 16-bit PCM, mono, 8 kHz: about 16 KB per second over BLE.
     */
    static final int AUDIO_SAMPLE_RATE = 8000;

    private static final String AUDIO_RAW_FILENAME = "RawAudio.raw";
    private static final String AUDIO_WAV_FILENAME = "FinalAudio.wav";

    static String getRawFilePath() {
        return new File(ValdemexApp.getInstance().getFilesDir(), AUDIO_RAW_FILENAME).getAbsolutePath();
    }

    public static String getWavFilePath() {
        return new File(ValdemexApp.getInstance().getFilesDir(), AUDIO_WAV_FILENAME).getAbsolutePath();
    }
}
