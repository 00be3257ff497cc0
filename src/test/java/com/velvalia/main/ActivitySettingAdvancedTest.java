package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.LanTestNet;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import standin.FirmwareServer;

/** The upgrade button against the stand-in camera, firmware server and LAN. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAdvancedTest extends StubCameraSession {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FirmwareServer firmwareServer;
    private ActivityController<ActivitySettingAdvanced> controller;
    private ActivitySettingAdvanced activity;
    private Button button;

    @Before
    public void serveFirmware() throws Exception {
        LanSearchManager.GROUP_IP = "127.0.0.1"; // a search without LanTestNet stays on loopback
        FirmwareServer.writeFirmware(folder.getRoot(), "CGSN-HD", "1.0.0.4", 5000);
        firmwareServer = new FirmwareServer(folder.getRoot());
        firmwareServer.start();
        // Both values are committed before open builds the activity that reads them.
        context.getSharedPreferences(ActivityMain.SETTINGS, 0).edit().putString("camera_port", "" + server.getPort())
                .putString("firmware_server_url", firmwareServer.url()).commit();
    }

    @After
    public void close() {
        // controller stays null until open has run.
        if (controller != null)
            controller.destroy();
        firmwareServer.stop();
    }

    private void open(String did) {
        controller = Robolectric.buildActivity(ActivitySettingAdvanced.class,
                new Intent(context, ActivitySettingAdvanced.class).putExtra(ActivityMain.EXTRA_DID, did)).setup();
        activity = controller.get();
        button = (Button) activity.findViewById(R.id.buttonUpgrade);
    }

    /**
     * Opens the stand-in camera's screen and waits for its image.
     */
    private void openDownloaded() throws Exception {
        savedDevice(DID, VIEW_PWD);
        open(DID);
        // Up to 500 waits of 20 ms, about 10 s, for the activity to fetch the image.
        for (int i = 0; i < 500 && activity.firmwareData == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(activity.firmwareData);
        device = activity.device;
        // Registers the session for the IO control replies of the activity's own device, which
        // runsTheNewest then waits on.
        device.regRecvIOCtrlListener(this);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks upgrade and waits for the dialog that its LAN search (850 ms) opens. */
    private void click() throws Exception {
        MessageDialog shown = activity.messageDialog;
        button.performClick();
        // Ends once the activity holds a different dialog than before the click, or after about 10
        // s.
        for (int i = 0; i < 500 && activity.messageDialog == shown; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /** Presses the dialog's OK; its dismissal reaches the listener through the main looper. */
    private static void ok(MessageDialog dialog) {
        dialog.findViewById(R.id.buttonPositive).performClick();
        idle();
    }

    /** Asks the camera again what it runs: true when the screen finds the image no newer. */
    private boolean runsTheNewest() throws Exception {
        new SettingAdvancedHelper(device).getDeviceInfoFromRemoteSite();
        await(6);
        // True only when the tips text is exactly the already-newest message.
        return activity.getFirmwareTips().equals(activity.getString(R.string.tips_fw_is_new_already));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void upgradeButtonWithoutFirmwareDataToastsAndWithTheNewestDoesNothing() {
        saveCamera(context, "Door", "ABCD-123456-EFGHI");
        open("ABCD-123456-EFGHI");
        // The cast gives access to the listener's searching flag, read after the second click.
        ActivitySettingAdvanced.FirmwareUpgradeClickListener upgrade = (ActivitySettingAdvanced.FirmwareUpgradeClickListener) shadowOf(button).getOnClickListener();

        button.performClick();
        // Without an image, the click only shows a toast.
        assertEquals(activity.getString(R.string.tips_fw_has_no_data), ShadowToast.getTextOfLatestToast());

        // An image is there, but no version newer than the camera's: no search, no dialog.
        activity.firmwareData = new byte[1024];
        button.performClick();
        // Still one toast, so the second click showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(upgrade.searching);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void foundOnTheLanTheDialogsOkUpgradesByChunks() throws Exception {
        try (LanTestNet net = LanTestNet.start(DID)) {
            // The camera with DID is on the LAN, so the search finds it and the upgrade ends with
            // fw_sent_rebooting.
            upgradeThroughTheDialog(R.string.fw_sent_rebooting);
        }
    }

    @Test
    public void model3UpgradesDirectlyThoughNotFoundOnTheLan() throws Exception {
        // A model 3 camera is upgraded although the LAN has no camera on it, and the upgrade ends
        // with fw_upgrade_done.
        camera.model = 3;
        try (LanTestNet net = LanTestNet.start()) {
            upgradeThroughTheDialog(R.string.fw_upgrade_done);
        }
    }

    private void upgradeThroughTheDialog(int outcome) throws Exception {
        openDownloaded();
        click();
        assertTrue(activity.messageDialog.isShowing());
        // The dialog offers the server's version.
        assertEquals(activity.getString(R.string.tips_fw_new_version, "1.0.0.4"),
                text(activity.messageDialog.findViewById(R.id.textViewMessage)));
        ok(activity.messageDialog);
        String status = activity.getString(outcome);
        // Up to 400 waits of 25 ms for the status line to show the expected outcome.
        for (int i = 0; i < 400 && !status.equals(text(activity.findViewById(R.id.textViewStatus))); i++) {
            Thread.sleep(25);
            idle();
        }
        assertEquals(status, text(activity.findViewById(R.id.textViewStatus)));
        assertTrue(runsTheNewest());
        // The camera itself now runs the new image.
        assertEquals("1.0.0.4", camera.firmware);
    }

    @Test
    public void notFoundOnTheLanTheWarningsOkDoesNothingAndClicksWaitForItsDismissal() throws Exception {
        try (LanTestNet net = LanTestNet.start()) {
            openDownloaded();
            click();
            MessageDialog warning = activity.messageDialog;
            // startsWith is used because the message may go on after the warning.
            assertTrue(text(warning.findViewById(R.id.textViewMessage)).startsWith(activity.getString(R.string.upgradeInHomeWarning)));
            button.performClick(); // while it is open: no second search or dialog
            // Longer than the 850 ms search, so a second search would have had time to open its
            // dialog.
            Thread.sleep(1500);
            idle();
            assertEquals(1, ShadowDialog.getShownDialogs().size());

            ok(warning);
            assertFalse(warning.isShowing());
            // OK on the warning starts no upgrade, so the camera keeps 1.0.0.3.
            assertFalse(runsTheNewest());
            assertEquals("1.0.0.3", camera.firmware);

            click(); // dismissed: searches again
            // A different dialog, so the click after the dismissal ran a new search.
            assertNotSame(warning, activity.messageDialog);
            assertTrue(activity.messageDialog.isShowing());
        }
    }
}
