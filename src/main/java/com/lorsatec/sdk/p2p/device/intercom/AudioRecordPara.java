/*
 * Chooses per-handset audio mode and gain settings. getAudioRecordPara reads the Android Build
 * brand and model, tries the subclasses' isMe checks in a fixed order and returns the first match,
 * or Default when none match. While enabled is true, each subclass returns its own values. After
 * setEnabled(false), each returns the shared disable constants declared here.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

public abstract class AudioRecordPara implements Parameter {
    /**
     * Starts true, so a new instance returns its handset values until setEnabled(false) is called.
     */
    protected boolean enabled = true;

    /**
     * Every subclass returns these when disabled, so a disabled instance gives the same values on
     * any handset.
     */
    protected static final int AUDIO_MODE_DISABLE = 3;
    protected static final int RECORD_MODE_DISABLE = 1;

    protected static final float AMP_D_TO_A_DISABLE = 1.0f;
    protected static final float AMP_D_TO_A_ONE_WAY_DISABLE = 2.25f;
    protected static final float AMP_A_TO_D_DISABLE = 3.0f;

    protected AudioRecordPara() {
    }

    public static AudioRecordPara getAudioRecordPara() {
        final String deviceName = getDeviceName();
        final String brandName = getBrandName();
        Log.v("JSW", "Device Name = " + deviceName);
        Log.v("JSW", "Brand Name = " + brandName);

        // Model checks run before brand checks, so a Galaxy S6 or S5 gets its own values and not
        // the generic Samsung ones.
        if (SamsungGalaxyS6.isMe(deviceName)) {
            Log.i("JSW", "I'm Samsung Galaxy S6");
            return new SamsungGalaxyS6();
        }

        if (SamsungGalaxyS5.isMe(deviceName)) {
            Log.i("JSW", "I'm Samsung Galaxy S5");
            return new SamsungGalaxyS5();
        }

        if (SamsungBrand.isMe(brandName)) {
            Log.i("JSW", "I'm Samsung brand");
            return new SamsungBrand();
        }

        if (SonyBrand.isMe(brandName)) {
            Log.i("JSW", "I'm Sony brand");
            return new SonyBrand();
        }

        Log.i("JSW", "I'm other brand");
        return new Default();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    private static String getBrandName() {
        return android.os.Build.BRAND;
    }

    /**
     * The prefix test is case-sensitive: manufacturer "samsung" with model "SM-G900F" returns
     * "SM-G900F" unchanged, which keeps the isMe prefix tests working.
     */
    private static String getDeviceName() {
        final String manufacturer = android.os.Build.MANUFACTURER;
        final String model = android.os.Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model.substring(manufacturer.length(), model.length()));
        } else {
            return model;
        }
    }

    /**
     * Null or empty input comes back as is. Only letters are uppercased, so "ab 1c" becomes "Ab
     * 1C".
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();

        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                // Skipping the append below keeps the uppercased letter from being added twice.
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }
}
