/*
 * Drives the app through one start-up under Robolectric and prints what each screen shows. main
 * runs the nested Host class through JUnit so that the Robolectric runner builds the Android
 * environment. Host starts the local push, camera and firmware servers, writes their addresses
 * into the app's settings and seeds two saved cameras. It then steps the splash screen, the main
 * screen and the first camera's advanced settings in order, idling the main looper wherever work
 * is posted or delayed. The finally block stops all three servers even when a step throws.
 */
package com.velvalia.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.database.DatabaseHelper;
import com.lorsatec.sdk.p2p.device.StubCameraSession;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import standin.FirmwareServer;
import standin.PushServer;
import standin.StubCamera;

/**
 * The start: Robolectric is the app's host here. Starts the stand-ins (two cameras, the push and
 * the firmware server), runs the launcher activity, grants its permission request as a user
 * would, lets the splash time run out, prints what the splash and the main screen show, then taps
 * the first camera and prints what its advanced settings show. Not a test: `mvn -B -q
 * test-compile exec:exec@start` runs it.
 */
public class AppStart {
    /**
     * Prints each failure's stack trace and exits with 1 if any failure occurred, otherwise 0, so
     * the exit code reports the outcome.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The Robolectric runner is needed because RuntimeEnvironment, the shadows and buildActivity
     * only work inside it.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        @Test
        public void run() throws Exception {
            PushServer pushServer = new PushServer();
            pushServer.start();
            StubCamera cameras = new StubCamera();
            cameras.addCamera("CGSN-000001-ABCDE", "view1234", "admin99", "CGSN-HD", "1.0.0.3");
            cameras.addCamera("CGSN-000002-FGHIJ", "view5678", "admin99", "CGSN-HD", "1.0.0.4");
            File firmware = Files.createTempDirectory("firmware").toFile();
            FirmwareServer.writeFirmware(firmware, "CGSN-HD", "1.0.0.4", 1 << 20);
            FirmwareServer firmwareServer = new FirmwareServer(firmware);
            firmwareServer.start();
            try {
                Application app = RuntimeEnvironment.getApplication();
                // commit writes synchronously, so the settings are stored before any activity is
                // built; the camera port is the ephemeral port from cameras.start(), stored as a
                // string.
                app.getSharedPreferences(ActivityMain.SETTINGS, Context.MODE_PRIVATE).edit()
                        .putString("push_server_url", pushServer.url())
                        .putString("camera_port", "" + cameras.start())
                        .putString("firmware_server_url", firmwareServer.url()).commit();
                // The cameras a user saved on an earlier run.
                saveCamera(app, "Front door", "CGSN-000001-ABCDE", "view1234");
                saveCamera(app, "Garden", "CGSN-000002-FGHIJ", "view5678");

                // setup() takes the activity through create, start and resume before its views are
                // read.
                ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
                TextView version = (TextView) splash.findViewById(R.id.textViewVersion);
                boolean logo = splash.findViewById(R.id.imageViewScreen).getVisibility() == View.VISIBLE;
                System.out.println("Splash: logo " + (logo ? "shown" : "hidden") + ", version " + version.getText());

                ShadowActivity shadow = shadowOf(splash);
                // If the splash requested no permission this is null, and the next line throws,
                // which fails the run.
                ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
                System.out.println("Splash asks for " + Arrays.toString(request.requestedPermissions));
                // Grants in the shadow application so later permission checks pass, then hands the
                // splash a result with every code set to PERMISSION_GRANTED.
                shadowOf(app).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

                // Advances the main looper's clock by 4 seconds, running every delayed task due in
                // that span, such as the splash timer.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
                Intent next = shadow.getNextStartedActivity();
                // Built from the splash's own intent so any extras it set reach the main screen.
                ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
                ListView list = (ListView) main.findViewById(R.id.listViewCameras);
                System.out.println("Main screen (" + next.getComponent().getShortClassName() + "), saved cameras:");
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    System.out.println("  " + list.getAdapter().getItem(i));
                }
                // Push registration runs in the background: wait for the mapping to reach the server.
                for (int i = 0; i < 100 && !mapped(pushServer); i++) {
                    Thread.sleep(100);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                for (String token : pushServer.getRegisteredTokens()) {
                    System.out.println("Push server: phone registered, cameras mapped " + pushServer.getMapping(token));
                }

                // Clicks position 0 with no view and id 0; the intent this starts is read back
                // from main's shadow.
                list.performItemClick(null, 0, 0);
                ActivitySettingAdvanced settings = Robolectric.buildActivity(ActivitySettingAdvanced.class,
                        shadowOf(main).getNextStartedActivity()).setup().get();
                // The screen logs in to the camera and fetches the firmware that the server offers.
                for (int i = 0; i < 200 && settings.firmwareData == null; i++) {
                    Thread.sleep(50);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                TextView status = (TextView) settings.findViewById(R.id.textViewStatus);
                System.out.println("Advanced settings of " + list.getAdapter().getItem(0) + ": "
                        + (settings.firmwareData == null ? "no firmware data" : settings.getFirmwareTips())
                        + (status.length() > 0 ? " (" + status.getText() + ")" : ""));
            } finally {
                pushServer.stop();
                cameras.stop();
                firmwareServer.stop();
            }
        }

        /**
         * True as soon as any registered token has a mapping; getMapping returns null for a token
         * that never sent reg_mapping.
         */
        private static boolean mapped(PushServer pushServer) {
            for (String token : pushServer.getRegisteredTokens()) {
                if (pushServer.getMapping(token) != null) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The view password is stored in its DatabaseHelper.encodeString form, and every camera is
         * saved under the model CGSN-HD.
         */
        private static void saveCamera(Context context, String name, String did, String viewPwd) {
            StubCameraSession.saveCamera(context, name, did, "view_pwd", DatabaseHelper.encodeString(viewPwd),
                    "reserv1", "CGSN-HD");
        }
    }
}
