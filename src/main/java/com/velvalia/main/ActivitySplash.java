/*
 * Shows a splash screen, requests a fixed set of runtime permissions, then opens ActivityMain
 * after a delay. onCreate lays out the views and starts the permission check, and each permission
 * result or return from app settings runs that check again until every permission is held. The
 * static firstLaunch flag is shared by every instance in the process and decides whether the image
 * and version appear and how long the delay is. Runnables queued on the handler are cleared on
 * finish and on destroy.
 */
package com.velvalia.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.hogarcontrols.hogarcamhd2.gcm.R;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class ActivitySplash extends Activity implements EasyPermissions.PermissionCallbacks {
    private static final int REQUEST_CODE = 100;
    /**
     * Static, so it outlives a recreated splash; it becomes false once a launch is scheduled or a
     * permission result arrives.
     */
    private static boolean firstLaunch = true;

    private String[] requiredPermissions = new String[]{
            "android.permission.READ_PHONE_STATE",
            "android.permission.CAMERA",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.RECORD_AUDIO"};

    /**
     * Created during construction on the main thread, so queued runnables run there; it holds both
     * the delayed launch and the permission retry.
     */
    private Handler handler = new Handler() {};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing FLAG_FORCE_NOT_FULLSCREEN keeps it from overriding full screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setupViews();
        checkPermissions();
    }

    private void setupViews() {
        setContentView(R.layout.activity_splash);

        // A recreated splash with firstLaunch already false hides both the image and the version
        // label.
        int visibility = firstLaunch ? View.VISIBLE : View.GONE;

        ImageView imageViewScreen = (ImageView) findViewById(R.id.imageViewScreen);
        imageViewScreen.setVisibility(visibility);

        showVersion(visibility);
    }

    private void showVersion(int visibility) {
        TextView tvVersion = (TextView) findViewById(R.id.textViewVersion);
        tvVersion.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            tvVersion.setText(getVersionName());
        }
    }

    private String getVersionName() {
        // Stays empty if the package lookup fails, leaving the label blank.
        String versionName = "";
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }

        return versionName;
    }

    private void checkPermissions() {
        // Below M, permissions are granted at install, so the splash goes straight on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !EasyPermissions.hasPermissions(this, requiredPermissions)) {
            EasyPermissions.requestPermissions(
                    this,
                    "This app may not work correctly with out the requested permissions.",
                    REQUEST_CODE,
                    requiredPermissions);
        } else {
            proceedToMain();
        }
    }

    private void proceedToMain() {
        // A first pass waits 3000 ms so the splash is seen; a pass after any permission result
        // waits 500 ms, for example 500 ms right after the user grants everything.
        long delayTime = firstLaunch ? 3000 : 500;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivitySplash.this, ActivityMain.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            }
        }, delayTime);

        // Cleared only after the delay was read, so this pass keeps its longer wait.
        firstLaunch = false;
    }

    @Override
    public void finish() {
        // finish is called from the launch runnable itself, and clearing here stops a queued retry
        // from requesting permissions on a finished screen.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // A splash destroyed without finishing, as on rotation, leaves its runnables to the new one.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The settings dialog reports back here, so the full set is checked again and
            // requested if anything is still missing.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                firstLaunch = false;
                checkPermissions();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, ActivitySplash.this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        firstLaunch = false;
        // A grant can cover only some of the permissions; the recheck proceeds only when all of
        // them are held.
        checkPermissions();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Permanently denied permissions can no longer be requested, so only the app settings
        // screen can grant them.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Some permissions permanently denied, show app settings dialog
            new AppSettingsDialog.Builder(this).build().show();
        } else {
            // Otherwise it asks again after 3000 ms, repeating until every permission is granted
            // or one is permanently denied.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkPermissions();
                }
            }, 3000);
        }
    }
}
