/*
 * Records mono 16-bit microphone audio at 44.1 kHz and reduces each frame to a loudness level. The
 * constructor starts recording and asks AudioRecord to notify the given listener once per frame.
 * The listener is expected to call getLevel, which reads a frame and returns its mean absolute
 * amplitude. stop and start pause and resume recording, and destroy releases the recorder, after
 * which both do nothing.
 */
package com.meltero.nosnow;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public class Mic {
    private static final int AUDIO_SAMPLE_FREQ = 44100;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_SOURCE = MediaRecorder.AudioSource.MIC;
    /**
     * Minimum buffer size in bytes that the device reports for this rate, channel and encoding.
     */
    private static final int AUDIO_BUFFER_SIZE =
            AudioRecord.getMinBufferSize(AUDIO_SAMPLE_FREQ, AUDIO_CHANNEL, AUDIO_FORMAT);
    /**
     * Each sample takes two bytes, so half the byte count gives the frame length in samples. For
     * example, a 3528-byte minimum gives 1764-sample frames, about 40 ms at 44.1 kHz.
     */
    private static final int FRAME_BUFFER_SIZE = AUDIO_BUFFER_SIZE / 2;

    private AudioRecord record;
    private short[] buffer = new short[FRAME_BUFFER_SIZE];

    Mic(AudioRecord.OnRecordPositionUpdateListener listener){
        record = new AudioRecord(AUDIO_SOURCE, AUDIO_SAMPLE_FREQ, AUDIO_CHANNEL,
                AUDIO_FORMAT, AUDIO_BUFFER_SIZE);
        record.setRecordPositionUpdateListener(listener);
        // The period is counted in frames, which for mono are single samples, so the listener
        // fires once per buffer length.
        record.setPositionNotificationPeriod(FRAME_BUFFER_SIZE);
        record.startRecording();
        record.read(buffer, 0, FRAME_BUFFER_SIZE);
    }

    public void start(){
        if (record != null) record.startRecording();
    }

    public void stop(){
        if (record != null) record.stop();
    }

    /**
     * Blocks until a full frame has been read from the recorder passed in, then averages it. The
     * same buffer is reused on every call.
     */
    public short getLevel(AudioRecord record) {
        record.read(buffer, 0, FRAME_BUFFER_SIZE);
        return calcVuData(buffer);
    }

    // Mean absolute amplitude of the samples; 0 for an empty buffer.
    private short calcVuData(short[] data) {
        try{

            // The int sum stays far below its limit for frames of this size: 1764 samples at the
            // 32768 maximum total about 57.8 million.
            int average = 0;
            for (int i = 0; i < data.length; i++) {
                average += Math.abs(data[i]);
            }
            average /= data.length;

            return (short)average;
        }catch(Exception e){
            return 0;
        }
    }

    /**
     * Stops and releases the recorder, then clears the field so later start and stop calls and a
     * second destroy do nothing.
     */
    void destroy(){
        if (record != null){
            record.stop();
            record.release();
            record = null;
        }
    }
}
