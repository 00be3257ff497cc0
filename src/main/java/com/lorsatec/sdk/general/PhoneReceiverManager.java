/*
 * Routes call audio between speaker, receiver and headset, and blanks the screen while the
 * proximity sensor reads near. Construction captures the audio mode and speakerphone state once.
 * start switches to communication mode, routes by currentAudioOutput, listens for headset plugs
 * and can start the proximity sensor. stop undoes these steps and restores the captured audio
 * state. Every route change passes through changeAudioOutput, which records the route and notifies
 * the listener. Because start assigns the listener only after routing, its initial route is not
 * reported.
 */
package com.lorsatec.sdk.general;

import kotlin.jvm.internal.Intrinsics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.PowerManager;

public final class PhoneReceiverManager {

    public static final Companion Companion = new Companion();
    public static final int AUDIO_OUTPUT_SPEAKER = 0;
    public static final int AUDIO_OUTPUT_RECEIVER = 1;
    public static final int AUDIO_OUTPUT_HEADSET = 2;
    private Context context;
    private AudioManager audioManager;
    private boolean originalSpeakerphoneOn;
    private Integer originalAudioMode;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private Sensor proximitySensor;
    private SensorManager sensorManager;
    /**
     * Defaults to 0, the speaker, so the first start routes to the speaker. stop does not reset
     * it, so a later start reuses the last route.
     */
    private int currentAudioOutput;
    private OnAudioOutputChangeListener onAudioOutputChangeListener;
    private final BroadcastReceiver headsetConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            // Switches to the headset only on plug-in (state 1) while the route is the speaker.
            // Unplugging, or plugging in while on the receiver, changes nothing.
            if (intent.getIntExtra("state", 0) == 1 && currentAudioOutput == 0)
                changeAudioOutput(AUDIO_OUTPUT_HEADSET);
        }
    };

    private final SensorEventListener proximitySensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent event) {
            Intrinsics.checkParameterIsNotNull(event, "event");
            if (event.sensor.getType() == Sensor.TYPE_PROXIMITY)
                if (event.values[0] == proximitySensor.getMaximumRange())
                    PhoneReceiverManager.this.setScreenOn();
                else {
                    if (!PhoneReceiverManager.this.audioManager.isWiredHeadsetOn())
                        PhoneReceiverManager.this.setScreenOff();
                }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Intrinsics.checkParameterIsNotNull(sensor, "sensor");
        }
    };

    public PhoneReceiverManager(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;


        this.init();
    }

    private void init() {
        this.initAudioManagerAndHeadsetConnection();
        this.initPowerManagerAndProximitySensor();

    }

    private void initAudioManagerAndHeadsetConnection() {
        this.audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // Captured once at construction, so stop restores the state from when the object was
        // created, not from when start was called.
        this.originalAudioMode = this.audioManager.getMode();
        this.originalSpeakerphoneOn = audioManager.isSpeakerphoneOn();
    }

    private void initPowerManagerAndProximitySensor() {
        this.powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        // While held, this wake lock turns the screen off whenever the proximity sensor reports
        // near.
        this.wakeLock = this.powerManager.newWakeLock(
                PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "JSW");
        this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // May be null on devices without a proximity sensor, and registering and unregistering
        // skip in that case.
        this.proximitySensor = this.sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public final void start(boolean startProximitySensor, OnAudioOutputChangeListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.registerAudioManagerAndHeadsetConnection();
        if (startProximitySensor)
            this.registerProximitySensor();

        this.onAudioOutputChangeListener = listener;
    }

    private void registerAudioManagerAndHeadsetConnection() {
        this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        if (this.currentAudioOutput == AUDIO_OUTPUT_SPEAKER)
            this.changeAudioOutput(AUDIO_OUTPUT_SPEAKER);
        else
            this.changeAudioOutput(AUDIO_OUTPUT_RECEIVER);

        this.context.registerReceiver(
                this.headsetConnectionReceiver,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    private void changeAudioOutput(int audioOutput) {
        switch (audioOutput) {
            case AUDIO_OUTPUT_SPEAKER:
                changeToSpeaker();
                break;
            case AUDIO_OUTPUT_RECEIVER:
                changeToReceiver();
                break;
            case AUDIO_OUTPUT_HEADSET:
                changeToHeadset();
                break;
            default:
                // Unknown values return early, leaving the route and the listener untouched.
                return;
        }

        this.currentAudioOutput = audioOutput;
        if (this.onAudioOutputChangeListener != null) {
            onAudioOutputChangeListener.onChange(
                    audioOutput);
        }
    }

    private void changeToSpeaker() {
        this.audioManager.setSpeakerphoneOn(true);
    }

    private void changeToReceiver() {
        this.audioManager.setSpeakerphoneOn(false);
    }

    private void changeToHeadset() {
        this.audioManager.setSpeakerphoneOn(false);
    }

    private void registerProximitySensor() {
        if (this.proximitySensor != null) {
            try {
                // Unregisters first so repeated calls from start and setAudioOutputState leave a
                // single registration.
                this.sensorManager.unregisterListener(this.proximitySensorEventListener,
                        this.proximitySensor);
            } catch (Exception e) {
            }

            this.sensorManager.registerListener(
                    this.proximitySensorEventListener,
                    this.proximitySensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    private void setScreenOn() {
        if (this.wakeLock != null) {
            // With reference counting off, a single release drops the lock however many acquires
            // the near readings made.
            this.wakeLock.setReferenceCounted(false);
            this.wakeLock.release();
        }

    }

    private void setScreenOff() {
        if (this.wakeLock != null) this.wakeLock.acquire();

    }

    public final void stop() {
        this.onAudioOutputChangeListener = (OnAudioOutputChangeListener) null;
        this.unregisterProximitySensor();
        this.unregisterAudioManagerAndHeadsetConnection();
    }

    private void unregisterAudioManagerAndHeadsetConnection() {
        try {
            // Unregistering a receiver that is not registered throws, and that is caught so the
            // audio state is still restored.
            this.context.unregisterReceiver(this.headsetConnectionReceiver);
        } catch (Exception e) {
        }

        this.audioManager.setMode(originalAudioMode);
        this.audioManager.setSpeakerphoneOn(originalSpeakerphoneOn);
    }

    private void unregisterProximitySensor() {
        if (this.proximitySensor != null) this.sensorManager.unregisterListener(
                this.proximitySensorEventListener,
                this.proximitySensor);
        // No far reading will come now, so a screen blanked by a near one is turned back on.
        this.setScreenOn();

    }


    /**
     * Receives the AUDIO_OUTPUT_ value after each completed route change.
     */
    public interface OnAudioOutputChangeListener {
        void onChange(int audioOutput);
    }

    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * The speaker route stops proximity blanking. Any other value, headset included, routes to the
     * receiver and starts the sensor, even if start was called without it.
     */
    public final void setAudioOutputState(int audioOutput) {
        if (audioOutput == AUDIO_OUTPUT_SPEAKER) {
            this.changeAudioOutput(AUDIO_OUTPUT_SPEAKER);
            this.unregisterProximitySensor();
        } else {
            this.changeAudioOutput(AUDIO_OUTPUT_RECEIVER);
            this.registerProximitySensor();
        }

    }

    public final boolean isScreenOffViaProximity() {
        // True while the proximity wake lock is held, that is, after a near reading has acquired
        // it and no far reading or stop has released it.
        if (this.wakeLock != null && this.wakeLock.isHeld()) {
            return true;
        } else {
            return false;
        }
    }


}
