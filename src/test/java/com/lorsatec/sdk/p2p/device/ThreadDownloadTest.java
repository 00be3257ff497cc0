/*
 * Has the StubCamera server stream a fixed 20000-byte recording and checks what ThreadDownload
 * leaves on external storage. The saved file appears under its final extension only when the
 * download ends whole; when the camera stops early, neither that file nor the .tmp file is left.
 * Progress arrives as IO control messages of type 8 with a code in the first byte. The tests
 * expect 17 at the start, then 18 and 20 for a whole download, and 21 when it is cut short. The
 * last test checks that cancelling right after 17 does not block.
 */
package com.lorsatec.sdk.p2p.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/** A recording that the stand-in camera streams, saved by ThreadDownload. */
@RunWith(RobolectricTestRunner.class)
public class ThreadDownloadTest extends StubCameraSession {
    private static final String OV_DID = "COAB000777";
    private static final long TIME = 1700000000000L;
    private final byte[] recording = new byte[20000];

    @Before
    public void giveRecording() throws Exception {
        // A fixed seed gives the same bytes on every run, so a failure repeats.
        new Random(7).nextBytes(recording);
        File file = File.createTempFile("recording", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), recording);
        camera.recording = file;
    }

    private File saved(String folder, long time, String extension) {
        // Builds the expected path from the folder under external storage, then video_, then the
        // start time as yyyyMMddHHmmss in the default time zone, then the extension.
        return new File(Environment.getExternalStorageDirectory(), folder + "/video_"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time)) + extension);
    }

    /** byte 0 of each type 8 message up to the result that ends the download. */
    private List<Integer> downloadMessages() throws InterruptedException {
        List<Integer> codes = new ArrayList<>();
        int code;
        // await drops messages of other types that arrive in between, and the loop ends at the
        // first 20 or 21.
        do {
            codes.add(code = await(8)[0]);
        } while (code != 20 && code != 21);
        return codes;
    }

    /** Waits for the camera's answer (17), which starts the download, then for the download to end. */
    private void awaitDownloads() throws InterruptedException {
        assertEquals(17, await(8)[0]);
        // Here the test waits for no final message, so it joins every live ThreadDownload for up
        // to 5 seconds each.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof ThreadDownload)
                thread.join(5000);
    }

    @Test
    public void ovSeriesRecordingIsSavedWhole() throws Exception {
        camera = server.addCamera(OV_DID, VIEW_PWD, ADMIN_PWD, "CO-HD", "1.0.0.3");
        // The OV camera serves the same file that the @Before step gave the default camera.
        camera.recording = server.getCamera(DID).recording;
        savedDevice(OV_DID, VIEW_PWD).connect();
        assertEquals(5001, nextState());
        assertEquals(5002, nextState());

        // Cut short by the camera: no file, and 21. This first, as a whole download's own stop
        // request may come late enough to stop the next one.
        camera.recordingStopsAt = 9000;
        device.startDownload(TIME + 1000);
        List<Integer> codes = downloadMessages();
        assertEquals(21, (int) codes.get(codes.size() - 1));
        assertFalse(saved("record", TIME + 1000, ".mp4").exists());
        assertFalse(saved("record", TIME + 1000, ".tmp").exists());

        // A limit no recording reaches, so the camera sends it whole.
        camera.recordingStopsAt = Long.MAX_VALUE;
        device.startDownload(TIME);
        codes = downloadMessages();
        assertEquals(17, (int) codes.get(0));
        // 18 comes right before the final 20.
        assertEquals(18, (int) codes.get(codes.size() - 2));
        assertEquals(20, (int) codes.get(codes.size() - 1));
        assertArrayEquals(recording, Files.readAllBytes(saved("record", TIME, ".mp4").toPath()));
    }

    @Test
    public void otherRecordingIsKeptOnlyWhenTheCameraMarkedItsEnd() throws Exception {
        camera.recordingStopsAt = 9000; // first, as above
        connected().startDownload(TIME + 1000);
        awaitDownloads();
        assertFalse(saved("record/HD-000123", TIME + 1000, ".avi").exists());
        assertFalse(saved("record/HD-000123", TIME + 1000, ".tmp").exists());

        camera.recordingStopsAt = Long.MAX_VALUE;
        device.startDownload(TIME);
        awaitDownloads();
        assertArrayEquals(recording, Files.readAllBytes(saved("record/HD-000123", TIME, ".avi").toPath()));
    }

    @Test
    public void cancelDuringTheFirstWaitReturns() throws Exception {
        connected().startDownload(TIME);
        assertEquals(17, await(8)[0]);
        // Cancelling runs on its own thread, so a block shows up as a thread still alive after 3
        // seconds rather than as a hung test.
        Thread cancel = new Thread(() -> device.manuel_stopDownload(true));
        cancel.start();
        cancel.join(3000);
        assertFalse(cancel.isAlive());
    }
}
