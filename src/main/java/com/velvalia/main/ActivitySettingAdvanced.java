/*
 * Runs the firmware upgrade of one saved camera from its advanced settings screen. onCreate opens
 * a session to the camera, and when the listener reports state 5002, checkFirmware looks for a
 * newer image on disk, then on the firmware server, and loadFirmware reads it into firmwareData.
 * The upgrade button's FirmwareUpgradeClickListener needs that image and a version newer than the
 * camera's, runs a LAN search, and shows a dialog whose OK starts the upgrade. Model 3 cameras get
 * the image through OTAManager; other models get it through SettingAdvancedHelper, followed by a
 * reboot. onDestroy ends the session and clears device, which later callbacks test for null.
 */
package com.velvalia.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.activity.helper.MainHelper;
import com.lorsatec.sdk.activity.helper.SettingAdvancedHelper;
import com.lorsatec.sdk.p2p.device.IAVListener;
import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.P2PDev;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;
import com.lorsatec.sdk.p2p.device.ovseries.OTAManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;

/**
 * Advanced settings of one saved camera: its firmware upgrade. The camera's session lasts as long
 * as the screen. The firmware image is fetched by OTAManager when the screen opens.
 */
public class ActivitySettingAdvanced extends Activity {
    /** The firmware image, null until OTAManager has it on disk. */
    byte[] firmwareData;
    P2PDev device;
    MessageDialog messageDialog;
    private String did;
    private SettingAdvancedHelper settingAdvancedHelper;
    private OTAManager otaManager;
    private TextView textViewStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_advanced);
        textViewStatus = (TextView) findViewById(R.id.textViewStatus);
        findViewById(R.id.buttonUpgrade).setOnClickListener(new FirmwareUpgradeClickListener(this));

        // These are set before the device is loaded and connected; Integer.parseInt throws
        // NumberFormatException if the stored port is not a number.
        P2PDev.setServerAddress(ActivityMain.getSetting(this, "camera_host", R.string.camera_host),
                Integer.parseInt(ActivityMain.getSetting(this, "camera_port", R.string.camera_port)));
        P2PDev.setFirmwareServerUrl(ActivityMain.getSetting(this, "firmware_server_url", R.string.firmware_server_url));
        did = getIntent().getStringExtra(ActivityMain.EXTRA_DID);
        device = new MainHelper(this).getLastDeviceFromDatabase(did);
        settingAdvancedHelper = new SettingAdvancedHelper(device);

        // The firmware is checked once the session is up, when the camera's model and running
        // version are known (state 5002).
        otaManager = new OTAManager(this, device);
        // The listener is registered before connect, so an early state 5002 report is not missed.
        device.regAVListener(avListener);
        device.connect();
    }

    private final IAVListener avListener = new IAVListener() {
        @Override
        public void updateAVInfo(int state, Object param, int channel, int audioState) {
            // Other states and all frames are ignored; the check is posted with runOnUiThread, so
            // checkFirmware and the chain it starts begin on the UI thread.
            if (state == 5002) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkFirmware();
                    }
                });
            }
        }

        @Override
        public void updateAVInfo2(int state, Object param, int channel, int audioState) {
        }

        @Override
        public void updateVFrame(Bitmap bitmap, Object param) {
        }
    };

    /**
     * A newer image already on disk is used as it is; otherwise the server is asked and a newer
     * image downloaded.
     */
    private void checkFirmware() {
        // device is null once onDestroy has run, so a state report that arrives after it does
        // nothing.
        if (device == null) {
            return;
        }
        // A local hit skips the server; any other local result falls through to checkServer.
        otaManager.checkLocal(new OTAManager.OnCheckListener() {
            @Override
            public void onCheckResult(int result, String version) {
                if (result == OTAManager.HAS_NEW_VERSION) {
                    loadFirmware();
                } else {
                    checkServer();
                }
            }
        });
    }

    private void checkServer() {
        // Only HAS_NEW_VERSION starts a download, and only RESULT_SUCCESSFUL loads it; any other
        // outcome leaves firmwareData unset, so the button shows tips_fw_has_no_data.
        otaManager.checkServer(new OTAManager.OnCheckListener() {
            @Override
            public void onCheckResult(int result, String version) {
                if (result == OTAManager.HAS_NEW_VERSION) {
                    otaManager.startDownload(new OTAManager.OnOTAListener() {
                        @Override
                        public void onProgressUpdate(int progress) {
                        }

                        @Override
                        public void onResult(int result) {
                            if (result == OTAManager.RESULT_SUCCESSFUL) {
                                loadFirmware();
                            }
                        }
                    });
                }
            }
        });
    }

    private void loadFirmware() {
        // The buffer is sized from the file's length; a missing file gives length 0, and
        // FileInputStream then throws FileNotFoundException, which is caught below.
        File file = new File(device.getFirmwareFilePath());
        byte[] data = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            in.readFully(data);
            in.close();
            // firmwareData is set only after readFully has filled the whole buffer; any
            // IOException, including EOFException from a file shorter than its length, keeps the
            // previous value.
            firmwareData = data;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        otaManager.destroy();
        device.unregAVListener(avListener);
        device.disconnect();
        // This null is what checkFirmware and the dialog's OK button test for, so they do nothing
        // after the screen is gone.
        device = null;
        super.onDestroy();
    }

    /** tips_fw_is_new_already unless the downloaded version is newer than the camera's. */
    String getFirmwareTips() {
        File versionFile = new File(device.getFirmwareVersionFilePath());
        // onClick compares the returned text with tips_fw_is_new_already to decide whether to go
        // on, so this branch must return exactly that string.
        if (!device.isFileVersionGreater(versionFile)) {
            return getString(R.string.tips_fw_is_new_already);
        }
        return getString(R.string.tips_fw_new_version, device.getVersionCodeFromFile(versionFile));
    }

    /** True when the LAN search found this camera, so the phone is at home with it. */
    static boolean isCameraOnLan(ActivitySettingAdvanced activity, LinkedList<SearchLAN_Result> list) {
        for (SearchLAN_Result result : list) {
            // Ids are compared ignoring case; an empty search result gives false.
            if (activity.did.equalsIgnoreCase(result.getDevId())) {
                return true;
            }
        }
        return false;
    }

    /** Sends the image in chunks and closes it with its checksum, the sum of its bytes. */
    void startUpgrade() {
        textViewStatus.setText(getString(R.string.fw_upgrading, 0));
        settingAdvancedHelper.Send_Firmware_Image(firmwareData);
        // Each byte is added as unsigned: bytes 0xFF, 0x10, 0x01 give 255 + 16 + 1 = 272. The sum
        // is a 32-bit int and wraps past Integer.MAX_VALUE, which takes about 8.4 million bytes of
        // 0xFF to reach.
        int checksum = 0;
        for (byte b : firmwareData) {
            checksum += b & 0xFF;
        }
        // The image is sent before the finish message, and only the file's name, not its path,
        // goes with the checksum.
        settingAdvancedHelper.Send_Firmware_Finish(checksum, new File(device.getFirmwareFilePath()).getName());
    }

    /** Restarts the camera into the image just sent. */
    void afterUpgradeStarted() {
        // onClick calls this straight after startUpgrade, so the reboot request follows the finish
        // message.
        settingAdvancedHelper.rebootSystem_FWupgrad();
        textViewStatus.setText(R.string.fw_sent_rebooting);
    }

    /** Model 3 takes the image straight from OTAManager, which reports progress and result. */
    void startDirectUpgrade() {
        otaManager.startUpgrade(new OTAManager.OnOTAListener() {
            @Override
            public void onProgressUpdate(final int progress) {
                // Progress and result are posted with runOnUiThread, so textViewStatus is only
                // changed on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        textViewStatus.setText(getString(R.string.fw_upgrading, progress));
                    }
                });
            }

            @Override
            public void onResult(final int result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure shows the numeric result code in its text.
                        textViewStatus.setText(result == OTAManager.RESULT_SUCCESSFUL
                                ? getString(R.string.fw_upgrade_done) : getString(R.string.fw_upgrade_failed, result));
                    }
                });
            }
        });
    }

    /**
     * Each screen makes one listener, so each screen starts with searching false.
     */
    static class FirmwareUpgradeClickListener implements View.OnClickListener {
        final ActivitySettingAdvanced activity;
        // Set while a LAN search or the dialog it opens is active, cleared when the dialog is dismissed
        boolean searching;

        FirmwareUpgradeClickListener(ActivitySettingAdvanced activitySettingAdvanced) {
            this.activity = activitySettingAdvanced;
            this.searching = false;
        }

        @Override
        public void onClick(View view) {
            CharSequence firmwareTips;
            // The gates are checked in order: with no image, a toast is shown; an image that is
            // not newer, a null device or a search already running make the tap do nothing, with
            // no feedback.
            if (this.activity.firmwareData == null) {
                Toast.makeText(this.activity, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
            } else if (!(firmwareTips = this.activity.getFirmwareTips()).equals(this.activity.getResources().getString(R.string.tips_fw_is_new_already)) && this.activity.device != null && !this.searching) {
                this.searching = true;
                // tips is copied into a final local so the anonymous classes below can use it.
                final CharSequence tips = firmwareTips;
                LanSearchManager manager = new LanSearchManager();
                manager.setOnSearchListener(new LanSearchManager.OnSearchListener() {
                    @Override
                    public void onSearch(final LinkedList<SearchLAN_Result> linkedList) {
                        activity.runOnUiThread(new Runnable() {
                            @SuppressLint({"NewApi"})
                            @Override
                            public void run() {
                                // A camera not found on the LAN blocks the upgrade unless it is
                                // model 3, which goes on to the upgrade dialog whether or not the
                                // search found it.
                                if (!ActivitySettingAdvanced.isCameraOnLan(activity, linkedList) && activity.device.getParam().getModel() != 3) {
                                    activity.messageDialog = new MessageDialog(activity);
                                    // Neither button of this warning has an action, so it only
                                    // informs; dismissing it clears searching, and the user can
                                    // tap again.
                                    activity.messageDialog.setTitle(activity.getResources().getString(R.string.Stop)).setMessage(activity.getText(R.string.upgradeInHomeWarning) + "\n\n" + activity.getText(R.string.PressOKToContinue)).setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null).setPositiveButton(activity.getResources().getString(R.string.btn_ok), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            searching = false;
                                        }
                                    });
                                    activity.messageDialog.show();
                                } else {
                                    activity.messageDialog = new MessageDialog(activity);
                                    activity.messageDialog.setTitle(activity.getResources().getString(R.string.tips)).setMessage(tips).setNegativeButton(activity.getResources().getString(R.string.btn_cancel), null).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialogInterface) {
                                            searching = false;
                                        }
                                    });
                                    // The OK listener checks device again because onDestroy may
                                    // have cleared it while the dialog was open.
                                    activity.messageDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (activity.device != null) {
                                                // Model 3 is upgraded through OTAManager with
                                                // progress shown; other models are sent the image
                                                // held in memory and then rebooted.
                                                if (activity.device.getParam().getModel() == 3) {
                                                    activity.startDirectUpgrade();
                                                } else {
                                                    activity.startUpgrade();
                                                    activity.afterUpgradeStarted();
                                                }
                                            }
                                        }
                                    });
                                    activity.messageDialog.show();
                                }
                            }
                        });
                    }
                });
                // Results arrive through onSearch. Only a dialog's dismissal clears searching, so
                // no further upgrade tap is accepted until a dialog has been shown and dismissed.
                manager.startSearch();
            }
        }
    }
}
