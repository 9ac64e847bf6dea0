/*
 * One shared recorder. startRecordAndFile opens the microphone and starts a RecordTask thread.
 * That thread copies PCM into the raw file until mIsRecord is cleared or 10 seconds are stored,
 * then frees the microphone, writes the WAV file through writeWavFile and deletes the raw file.
 * The volatile mIsRecord flag is the only link between caller and worker, and stopRecordAndFile
 * clears it and joins. The flag stays set when the worker stops on its own at the cap. So
 * stopRecordAndFile must come before the next start, and before getRecordFileSize if the size
 * should be final.
 */
package com.valdemex.android.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Records the microphone to AudioFileFunc.getWavFilePath(): PCM is read on a worker thread into a
 * raw file, which is turned into a WAV file when recording stops. stopRecordAndFile returns once
 * the WAV file is complete.
 */
public class AudioRecordFunc {

    private static final String TAG = "AudioRecordFunc";
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * A reminder holds at most 10 s of sound (the record screen stops at 600 ticks of 16 ms).
     */
    private static final long MAX_PCM_BYTES = AudioFileFunc.AUDIO_SAMPLE_RATE * 2L * 10;

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from making
     * two instances.
     */
    private static AudioRecordFunc sInstance;

    /**
     * Volatile so the worker's loop sees the false written by stopRecordAndFile on another thread.
     * It is set only after the microphone has started.
     */
    private volatile boolean mIsRecord;
    /**
     * The worker of the latest start; null before any start and after stopRecordAndFile.
     */
    private Thread mRecordThread;

    private AudioRecordFunc() {
    }

    public static synchronized AudioRecordFunc getInstance() {
        if (sInstance == null) {
            sInstance = new AudioRecordFunc();
        }
        return sInstance;
    }

    /**
     * @return ErrorCode.SUCCESS when recording started, otherwise an ErrorCode value
     */
    public int startRecordAndFile() {
        // A second start while the flag is set would run two tasks on the same raw file, so it is
        // refused.
        if (mIsRecord) {
            return ErrorCode.E_STATE_RECODING;
        }
        // A value of zero or below means the device rejects this rate, channel or encoding. The
        // size also caps how many bytes each read asks for.
        int bufferSize = AudioRecord.getMinBufferSize(AudioFileFunc.AUDIO_SAMPLE_RATE, CHANNEL, ENCODING);
        if (bufferSize <= 0) {
            return ErrorCode.E_UNKOWN;
        }
        AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, AudioFileFunc.AUDIO_SAMPLE_RATE,
                    CHANNEL, ENCODING, bufferSize);
            // An AudioRecord that could not open the microphone comes back uninitialized rather
            // than throwing, so it is released before returning.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                return ErrorCode.E_UNKOWN;
            }
            audioRecord.startRecording();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            Log.e(TAG, "startRecordAndFile", e);
            return ErrorCode.E_UNKOWN;
        }
        mIsRecord = true;
        mRecordThread = new Thread(new RecordTask(audioRecord, bufferSize), TAG);
        mRecordThread.start();
        return ErrorCode.SUCCESS;
    }

    public void stopRecordAndFile() {
        mIsRecord = false;
        if (mRecordThread != null) {
            try {
                // Blocks until the worker has written the WAV file. If this thread is interrupted,
                // the interrupt flag is restored and the method returns without waiting.
                mRecordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mRecordThread = null;
        }
    }

    public long getRecordFileSize() {
        // File.length() gives 0 when no WAV file exists yet. A full 10-second recording gives 44 +
        // 160000 = 160044 bytes.
        return new File(AudioFileFunc.getWavFilePath()).length();
    }

    private class RecordTask implements Runnable {
        private final AudioRecord mAudioRecord;
        private final int mBufferSize;

        RecordTask(AudioRecord audioRecord, int bufferSize) {
            mAudioRecord = audioRecord;
            mBufferSize = bufferSize;
        }

        @Override
        public void run() {
            File raw = new File(AudioFileFunc.getRawFilePath());
            byte[] buffer = new byte[mBufferSize];
            long total = 0;
            try (FileOutputStream out = new FileOutputStream(raw)) {
                while (mIsRecord && total < MAX_PCM_BYTES) {
                    // Each read asks for no more than what is left under MAX_PCM_BYTES, which is
                    // 8000 × 2 × 10 = 160000 bytes. For example, with a 1280-byte buffer and
                    // 159500 bytes stored, the last read asks for 500.
                    int read = mAudioRecord.read(buffer, 0, (int) Math.min(buffer.length, MAX_PCM_BYTES - total));
                    // A negative count is an AudioRecord error; the loop ends and the bytes
                    // already written are kept.
                    if (read < 0) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                }
            } catch (IOException e) {
                Log.e(TAG, "record", e);
            } finally {
                // Runs even when writing fails, so the microphone is freed before the WAV step.
                mAudioRecord.stop();
                mAudioRecord.release();
            }
            try {
                // The raw stream is closed by now, so raw.length() in writeWavFile counts every
                // byte written.
                writeWavFile(raw, new File(AudioFileFunc.getWavFilePath()));
            } catch (IOException e) {
                Log.e(TAG, "wav", e);
            }
            // The raw file is deleted whether or not the WAV step succeeded.
            raw.delete();
        }
    }

    /**
     * Writes the 44-byte RIFF/WAVE header followed by the raw PCM data.
     */
    private static void writeWavFile(File raw, File wav) throws IOException {
        int dataLength = (int) raw.length();
        int rate = AudioFileFunc.AUDIO_SAMPLE_RATE;
        try (InputStream in = new FileInputStream(raw);
             DataOutputStream out = new DataOutputStream(new FileOutputStream(wav))) {
            out.writeBytes("RIFF");
            // WAV fields are little-endian but DataOutputStream writes big-endian, hence every
            // reverseBytes. The RIFF size counts the bytes after this field: 36 header bytes plus
            // the data, e.g. 160036 for 160000 bytes of PCM.
            out.writeInt(Integer.reverseBytes(36 + dataLength));
            out.writeBytes("WAVEfmt ");
            // A 16-byte fmt chunk, format 1 (PCM), 1 channel.
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // Byte rate 8000 × 2 = 16000, block align 2 bytes per mono 16-bit frame, then 16 bits
            // per sample.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            // Data chunk size, then the PCM is copied unchanged in 4096-byte pieces.
            out.writeInt(Integer.reverseBytes(dataLength));
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
