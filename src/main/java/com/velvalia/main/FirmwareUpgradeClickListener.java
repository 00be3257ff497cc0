package com.velvalia.main;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.hogarcontrols.hogarcamhd2.gcm.R;
import com.lorsatec.sdk.p2p.device.LanSearchManager;
import com.lorsatec.sdk.p2p.device.extend.SearchLAN_Result;

import java.util.LinkedList;

/**
 * Click handler for the firmware upgrade button. It runs a LAN search first, then shows either a
 * warning dialog whose OK does nothing or a dialog whose OK starts the upgrade.
 */
class FirmwareUpgradeClickListener implements View.OnClickListener {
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
        if (this.activity.firmwareData == null) {
            Toast.makeText(this.activity, R.string.tips_fw_has_no_data, Toast.LENGTH_LONG).show();
        } else if (!(firmwareTips = this.activity.getFirmwareTips()).equals(this.activity.getResources().getString(R.string.tips_fw_is_new_already)) && this.activity.device != null && !this.searching) {
            // Only dismissing one of the dialogs below clears this, and until then further clicks
            // are ignored.
            this.searching = true;
            final CharSequence tips = firmwareTips;
            LanSearchManager manager = new LanSearchManager();
            manager.setOnSearchListener(new LanSearchManager.OnSearchListener() {
                @Override
                public void onSearch(final LinkedList<SearchLAN_Result> linkedList) {
                    // Dialogs are built and shown on the UI thread, so the search result is handed
                    // over with runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @SuppressLint({"NewApi"})
                        @Override
                        public void run() {
                            // Model 3 always reaches the upgrade dialog, whatever the search
                            // returned.
                            if (!ActivitySettingAdvanced.isCameraOnLan(activity, linkedList) && activity.device.getParam().getModel() != 3) {
                                activity.messageDialog = new MessageDialog(activity);
                                // OK has no listener here, so this dialog only warns and never
                                // starts an upgrade.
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
                                activity.messageDialog.setPositiveButton(activity.getResources().getString(R.string.btn_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The device is read again when OK is pressed, and a null
                                        // device makes OK do nothing.
                                        if (activity.device != null) {
                                            if (activity.device.getParam().getModel() == 3) {
                                                activity.startDirectUpgrade();
                                            } else {
                                                // startUpgrade runs before afterUpgradeStarted.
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
            manager.startSearch();
        }
    }
}
