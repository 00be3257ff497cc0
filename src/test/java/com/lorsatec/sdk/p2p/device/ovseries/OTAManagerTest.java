package com.lorsatec.sdk.p2p.device.ovseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.FirmwareServer;

/** Firmware over the air from the stand-in firmware server to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class OTAManagerTest extends StubCameraSession {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private FirmwareServer firmwareServer;
    /**
     * Check results and OTA results share this queue, so each assertion compares with the type its
     * listener adds: a String or an Integer.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    /**
     * A list that accepts adds from any thread while the test reads its last entry.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    /**
     * An empty version leaves a trailing space, as in "2 ".
     */
    private final OTAManager.OnCheckListener onCheck = (result, version) -> results.add(result + " " + version);
    private final OTAManager.OnOTAListener onOTA = new OTAManager.OnOTAListener() {
        public void onProgressUpdate(int percent) {
            progress.add(percent);
        }

        public void onResult(int result) {
            results.add(result);
        }
    };

    @Before
    public void startFirmwareServer() throws Exception {
        // The md5 test overwrites CGSN-HD/1.0.0.4.md5 in this same tree after it is written.
        FirmwareServer.writeFirmware(folder.getRoot(), "CGSN-HD", "1.0.0.4", 5000);
        firmwareServer = new FirmwareServer(folder.getRoot());
        firmwareServer.start();
        // The URL is set on P2PDev before each test, so OTAManager reaches the port of this run's
        // server.
        P2PDev.setFirmwareServerUrl(firmwareServer.url());
    }

    @After
    public void stopFirmwareServer() {
        firmwareServer.stop();
    }

    /** The next result; those of AsyncTasks come through the main looper. */
    private Object result() throws InterruptedException {
        // Up to 400 polls of 25 ms, about 10 s, then null, which fails the caller's assertEquals
        // instead of hanging.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(25, TimeUnit.MILLISECONDS);
            if (result != null)
                return result;
        }
        return null;
    }

    /** Asks the camera for what it runs now. */
    private void refresh() throws InterruptedException {
        new SettingAdvancedHelper(device).getDeviceInfoFromRemoteSite();
        // Waits for the camera's reply, so the next check reads the refreshed version.
        await(6);
    }

    @Test
    public void checkServerComparesWithTheRunningVersion() throws Exception {
        OTAManager ota = new OTAManager(context, connected());
        ota.checkServer(onCheck);
        // Code 1 with the server's version: the image differs from what the camera runs.
        assertEquals("1 1.0.0.4", result());
        // Only the version file is on the phone: nothing to upgrade from, and it is removed.
        ota.checkLocal(onCheck);
        assertEquals("2 ", result());
        assertFalse(new File(device.getFirmwareVersionFilePath()).exists());

        // With the camera on the server's version, the check answers 2 and gives no version.
        camera.firmware = "1.0.0.4";
        refresh();
        ota.checkServer(onCheck);
        assertEquals("2 ", result());

        // The server has no image for this model, so the check answers FAIL_404 with an empty
        // version.
        camera.modelName = "CGXX-HD";
        refresh();
        ota.checkServer(onCheck);
        assertEquals(OTAManager.FAIL_404 + " ", result());
    }

    @Test
    public void imageWithWrongMd5IsRefused() throws Exception {
        Files.write(new File(folder.getRoot(), "CGSN-HD/1.0.0.4.md5").toPath(),
                "0123456789abcdef0123456789abcdef\n".getBytes());
        OTAManager ota = new OTAManager(context, connected());
        ota.checkServer(onCheck);
        assertEquals("1 1.0.0.4", result());
        ota.startDownload(onOTA);
        assertEquals(OTAManager.FAIL_DOWNLOAD_IMAGE, result());
    }

    @Test
    public void downloadsAndUpgradesOnceTheCameraHoldsTheImage() throws Exception {
        downloadAndUpgrade(DID);
    }

    @Test
    public void upgradesADdvCameraAfterF4() throws Exception {
        downloadAndUpgrade("DGSN-000456-ABCDE");
    }

    private void downloadAndUpgrade(String did) throws Exception {
        // The camera is one version behind the server, so the check offers 1.0.0.4.
        camera = server.addCamera(did, VIEW_PWD, ADMIN_PWD, "CGSN-HD", "1.0.0.3");
        savedDevice(did, VIEW_PWD).connect();
        // The connection reports 5001 then 5002 before OTAManager gets the device.
        assertEquals(5001, nextState());
        assertEquals(5002, nextState());
        OTAManager ota = new OTAManager(context, device);
        ota.checkServer(onCheck);
        assertEquals("1 1.0.0.4", result());
        ota.startDownload(onOTA);
        assertEquals(OTAManager.RESULT_SUCCESSFUL, result());
        // The last progress the download reports is 100.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        ota.checkLocal(onCheck);
        // With the image now on the phone, the local check answers 1 and gives no version.
        assertEquals("1 ", result());

        // Cleared so that the 100 checked after the upgrade comes from the upgrade alone.
        progress.clear();
        ota.startUpgrade(onOTA);
        assertEquals(OTAManager.RESULT_SUCCESSFUL, result());
        refresh();
        // The upgrade changed what the camera itself reports, not only the result code.
        assertEquals("1.0.0.4", camera.firmware);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        ota.checkLocal(onCheck);
        // The local check is back to 2, as when there is no image to upgrade from.
        assertEquals("2 ", result());
        ota.destroy();
    }
}
