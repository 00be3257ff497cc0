package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.hogarcontrols.hogarcamhd2.gcm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAdvancedTest {

    @Test
    public void upgradeButtonWithoutFirmwareDataToastsAndWithTheNewestDoesNothing() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityMainTest.saveCamera(app, "Door", "ABCD-123456-EFGHI", "OV1");
        ActivityController<ActivitySettingAdvanced> controller = Robolectric.buildActivity(ActivitySettingAdvanced.class,
                new Intent(app, ActivitySettingAdvanced.class).putExtra(ActivityMain.EXTRA_DID, "ABCD-123456-EFGHI")).setup();
        ActivitySettingAdvanced activity = controller.get();
        Button button = (Button) activity.findViewById(R.id.buttonUpgrade);
        ActivitySettingAdvanced$21 upgrade = (ActivitySettingAdvanced$21) shadowOf(button).getOnClickListener();

        button.performClick();
        assertEquals(activity.getString(R.string.tips_fw_has_no_data), ShadowToast.getTextOfLatestToast());

        // An image is there, but no version newer than the camera's: no search, no dialog.
        activity.firmwareData = new byte[1024];
        button.performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(upgrade.searching);
        assertNull(ShadowDialog.getLatestDialog());
        controller.destroy();
    }
}
