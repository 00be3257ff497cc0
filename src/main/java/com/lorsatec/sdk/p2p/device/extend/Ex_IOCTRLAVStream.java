/*
 * Builds the 8-byte payload of an audio/video stream request: byte 0 holds the channel, byte 4 the
 * quality code and byte 5 the audio notify flag, with zeros elsewhere.
 */
package com.lorsatec.sdk.p2p.device.extend;

import android.util.Log;

import java.util.Arrays;

public class Ex_IOCTRLAVStream {
    int channel = 0;
    int resolution = 0;
    int audioNotify = 0;

    /**
     * Fields that a shorter constructor leaves out stay 0, which equals QualityBySetting and
     * AUDIO_NOTIFY_NOT_CONSUME.
     */
    public Ex_IOCTRLAVStream() {
    }

    public Ex_IOCTRLAVStream(int channel) {
        this.channel = channel;
    }

    public Ex_IOCTRLAVStream(int channel, int resolution) {
        this.channel = channel;
        this.resolution = resolution;
    }

    public Ex_IOCTRLAVStream(int channel, int resolution, int audioNotify) {
        this.channel = channel;
        this.resolution = resolution;
        this.audioNotify = audioNotify;
        Log.i("Ex_IOCTRLAVStream", "index:" + channel + " quality:" + resolution + " call answer:" + audioNotify);
    }

    public byte[] getBytes() {
        byte[] byAVStream = new byte[8];
        Arrays.fill(byAVStream, (byte) 0);
        // Each value is cut to its low 8 bits, so channel 256 is sent as 0.
        byAVStream[0] = (byte) channel;
        byAVStream[4] = (byte) resolution;
        byAVStream[5] = (byte) audioNotify;
        Log.i("Ex_IOCTRLAVStream", "getBytes(), index:" + channel + " quality:" + resolution + " call answer:" + audioNotify);

        return byAVStream;
    }

    // Quality from setting
    public static final int QualityBySetting = 0;
    public static final int QualityFullHd = 1;
    public static final int QualityHd = 2;
    public static final int QualitySd = 3;
    // Auto
    public static final int QualityAutomatic = 4;

    /**
     * Values for byte 5 of the payload.
     */
    public static final int AUDIO_NOTIFY_NOT_CONSUME = 0;
    public static final int AUDIO_NOTIFY_CONSUMED = 1;
}
