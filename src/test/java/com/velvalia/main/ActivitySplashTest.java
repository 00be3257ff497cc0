/*
 * Walks ActivitySplash through its permission flow on Robolectric's paused main looper, whose
 * clock idle(millis) advances exactly, so each delay is checked just before its end and at its
 * end. The first request asks for the six permissions with code 100. A denial with rationale asks
 * again through EasyPermissions' dialog; a denial without it opens the app settings dialog. On
 * return with all permissions granted, ActivityMain opens. newProcess resets the static
 * firstLaunch flag, which decides between the 3 s wait and the 0.5 s wait once the permissions are
 * held.
 */
package com.velvalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.hogarcontrols.hogarcamhd2.gcm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    /**
     * The six permissions the splash asks for; results() answers all of them alike.
     */
    private static final String[] PERMISSIONS = {
            "android.permission.READ_PHONE_STATE", "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashAsksForThePermissionsUntilHeldThenOpensMain() throws Exception {
        newProcess();
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.imageViewScreen).getVisibility());
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.textViewVersion)).getText().toString());
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertEquals(100, first.requestCode);
        // The request holds as many permissions as PERMISSIONS lists.
        assertEquals(6, first.requestedPermissions.length);

        // Denied: asked again after 3 s, with EasyPermissions' rationale first.
        setRationale(true);
        splash.onRequestPermissionsResult(100, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        // Nothing is shown at 2.9 s; by 3 s the rationale is showing.
        idle(2900);
        assertNull(ShadowDialog.getLatestDialog());
        idle(100);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Pressing OK on the rationale made a new request rather than leaving the first one.
        assertNotSame(first, shadow.getLastRequestedPermission());

        // Permanently denied: the app settings dialog.
        setRationale(false);
        splash.onRequestPermissionsResult(100, PERMISSIONS, results(PackageManager.PERMISSION_DENIED));
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        // Building the holder activity shows the settings dialog; clearing the queue lets
        // assertMainOpened see only ActivityMain's intent.
        Robolectric.buildActivity(AppSettingsDialogHolderActivity.class, settings.intent).setup();
        shadow.clearNextStartedActivities();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back from the settings with all granted: checked again, main after 0.5 s.
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Returns from the settings with result code 0, RESULT_CANCELED, and no data.
        shadow.receiveResult(settings.intent, 0, null);
        idle(400);
        // Nothing has opened 400 ms later; by 500 ms main has opened.
        assertNull(shadow.getNextStartedActivity());
        idle(100);
        assertMainOpened(splash);

        // Granted on the first launch of a process: main after 3 s; later launches hide the logo
        // and wait 0.5 s.
        newProcess();
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        // 2.9 s and then 3 s bound the first-launch wait from both sides.
        idle(2900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        idle(100);
        assertMainOpened(splash);
        splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertEquals(View.GONE, splash.findViewById(R.id.imageViewScreen).getVisibility());
        idle(500);
        assertMainOpened(splash);
    }

    /** firstLaunch lasts as long as the process; a new process starts with it set. */
    private static void newProcess() throws Exception {
        Field firstLaunch = ActivitySplash.class.getDeclaredField("firstLaunch");
        firstLaunch.setAccessible(true);
        // The target is null because the field is static.
        firstLaunch.setBoolean(null, true);
    }

    private void setRationale(boolean show) {
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, show);
        }
    }

    private static int[] results(int result) {
        int[] results = new int[PERMISSIONS.length];
        java.util.Arrays.fill(results, result);
        return results;
    }

    private static void idle(long millis) {
        // Runs every main-looper task that falls due within that many virtual milliseconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertMainOpened(ActivitySplash splash) {
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once main is started.
        assertTrue(splash.isFinishing());
    }
}
