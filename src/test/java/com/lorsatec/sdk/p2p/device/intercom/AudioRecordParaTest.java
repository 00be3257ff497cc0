/*
 * Sets the manufacturer, brand and model through ShadowBuild, then checks which AudioRecordPara
 * class the factory picks and the five values it gives. A model match wins over a brand, a
 * mixed-case brand still matches, an unknown phone gets the default values, and a disabled object
 * falls back to the same values the Galaxy S5 gives.
 */
package com.lorsatec.sdk.p2p.device.intercom;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordParaTest {
    private static AudioRecordPara phone(String manufacturer, String brand, String model) {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setBrand(brand);
        ShadowBuild.setModel(model);
        return AudioRecordPara.getAudioRecordPara();
    }

    private static String values(Parameter p) {
        return p.getAudioMode() + " " + p.getAmpDtoA() + " " + p.getAmpDtoAOneWay() + " " + p.getRecordMode() + " "
                + p.getAmpAtoD();
    }

    @Test
    public void galaxyS5GetsItsOwnIntercomParameters() {
        AudioRecordPara para = phone("samsung", "samsung", "SM-G900F");
        assertTrue(para instanceof SamsungGalaxyS5);
        assertEquals("3 1.0 2.25 1 3.0", values(para));
    }

    @Test
    public void modelsBeforeBrandsThenDefault() {
        assertTrue(phone("samsung", "samsung", "SM-G920F") instanceof SamsungGalaxyS6);
        assertTrue(phone("samsung", "samsung", "SAMSUNG-SM-G900A") instanceof SamsungGalaxyS5);
        // The brand written Samsung in mixed case still gets values that differ from the default
        // below.
        assertEquals("3 2.5 2.5 7 3.5", values(phone("samsung", "Samsung", "SM-A520F")));
        AudioRecordPara sony = phone("Sony", "SONY", "E6653");
        assertEquals("3 3.0 3.0 7 4.0", values(sony));
        AudioRecordPara other = phone("Google", "google", "Pixel 8");
        assertEquals("3 3.25 3.25 7 4.25", values(other));
        // Disabled, every class gives the shared values.
        other.setEnabled(false);
        sony.setEnabled(false);
        // The disabled values equal the S5's own values from the first test.
        assertEquals("3 1.0 2.25 1 3.0", values(other));
        assertEquals(values(other), values(sony));
    }
}
