/*
 * Checks how PhoneReceiverManager routes call audio and uses the proximity sensor. Starting on the
 * speaker sets communication mode and the speakerphone, proximity readings drive a screen-off
 * flag, and headset plug broadcasts switch the output. Stopping restores the audio mode and
 * speaker state and unregisters the sensor listener. The outputs passed to the start callback are
 * collected in outputs for comparison.
 */
package com.lorsatec.sdk.general;

import static com.lorsatec.sdk.general.PhoneReceiverManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class PhoneReceiverManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = app.getSystemService(AudioManager.class);
    private final SensorManager sensors = app.getSystemService(SensorManager.class);
    private final List<Integer> outputs = new ArrayList<>();
    private final Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);

    /**
     * The proximity sensor gets a 5 cm range and is registered before the manager is built. In
     * these tests a reading of 0 blanks the screen and the full-range reading of 5 does not.
     */
    private PhoneReceiverManager manager() {
        shadowOf(proximity).setMaximumRange(5f);
        shadowOf(sensors).addSensor(proximity);
        return new PhoneReceiverManager(app);
    }

    private void distance(float cm) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {cm}).build());
    }

    /**
     * Broadcasts a headset plug with the given state, then drains the main looper so the receiver
     * runs before the next assertion.
     */
    private void plug(int state) {
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void callUsesSpeakerBlanksScreenWhenNear() {
        PhoneReceiverManager call = manager();
        call.start(true, outputs::add);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        assertTrue(audio.isSpeakerphoneOn());
        distance(0f);
        assertTrue(call.isScreenOffViaProximity());
        distance(5f);
        assertFalse(call.isScreenOffViaProximity());
        // The unplug reports nothing; only the plug-in reports the headset output and turns the
        // speaker off.
        plug(0);
        plug(1);
        assertEquals(List.of(AUDIO_OUTPUT_HEADSET), outputs);
        assertFalse(audio.isSpeakerphoneOn());
        // A near reading just before stop must not leave the screen flagged off.
        distance(0f);
        call.stop();
        assertFalse(call.isScreenOffViaProximity());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void receiverRunsProximityUnlessHeadsetOn() {
        // The speaker is on before the manager is made, and stop is expected to turn it back on.
        audio.setSpeakerphoneOn(true);
        PhoneReceiverManager call = manager();
        call.start(false, outputs::add);
        // start(false) registers no proximity listener; one appears only once the receiver output
        // is chosen.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        call.setAudioOutputState(AUDIO_OUTPUT_HEADSET); // any output but the speaker means the receiver
        assertFalse(audio.isSpeakerphoneOn());
        assertEquals(1, shadowOf(sensors).getListeners().size());
        // With a headset plugged in and reported on, a near reading does not blank the screen.
        plug(1);
        audio.setWiredHeadsetOn(true);
        distance(0f);
        assertFalse(call.isScreenOffViaProximity());
        call.setAudioOutputState(AUDIO_OUTPUT_SPEAKER);
        // Choosing HEADSET was reported as RECEIVER, and the plug-in while on the receiver
        // reported nothing.
        assertEquals(List.of(AUDIO_OUTPUT_RECEIVER, AUDIO_OUTPUT_SPEAKER), outputs);
        // Moving to the speaker unregisters the proximity listener.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        call.setAudioOutputState(AUDIO_OUTPUT_RECEIVER);
        call.stop();
        assertTrue(audio.isSpeakerphoneOn()); // as when made
    }
}
