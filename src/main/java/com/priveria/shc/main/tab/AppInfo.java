/*
 * Shows the app's version and build date, and lets the user download a help guide PDF through the
 * system DownloadManager or open help and notification pages in WebViewActivity. Tapping the guide
 * entry first checks that the download provider is enabled and that a downloads viewer exists,
 * then checks storage permission, and only then opens a dialog whose radio choice picks the URL
 * handed to downloadGuide. The completion receiver is registered in onResume and unregistered in
 * onPause, so it only reacts while this screen is in front. The indicator image fields are bound
 * in onCreate and must be set before setNewIndicators is called.
 */
package com.priveria.shc.main.tab;

import android.app.Dialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.PermissionChecker;

import java.io.File;
import java.util.List;

public class AppInfo extends BaseActivity {

    private static final String TAG = "AppInfo";

    /**
     * Written as-is into the build version label by onDismissed.
     */
    private final String version = "v2.90";

    /**
     * Result of the check in onSkipped. Only AVAILABLE lets the guide dialog open; each error
     * picks which package's settings page the error dialog leads to.
     */
    private enum DownloadStatus {
        AVAILABLE,
        ERROR_NEED_DOWNLOADS,
        ERROR_NEED_DOWNLOAD_MANAGER
    }

    /**
     * Kept so that a repeated tap can cancel the earlier dialog before a new one is built, instead
     * of stacking dialogs.
     */
    private Dialog guideDialog = null;

    private DownloadManager downloadManager;
    private DownloadManager.Request downloadRequest;
    /**
     * Reacts to every download-complete broadcast it receives while registered by opening the
     * system downloads list; it does not check which download finished.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intent openFileIntent = new Intent();
            openFileIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            startActivity(openFileIntent);
        }
    };
    private ImageView userManualNewImage;
    private ImageView helpNewImage;
    private ImageView notificationNewImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        // initDownloadManager has to run before any downloadGuide call, because downloadGuide
        // enqueues on the downloadManager field it sets.
        cancelNotification();
        initDownloadManager();
        onDismissed();
    }

    @Override
    public void onBackPressed() {
        forceExit();
    }

    /**
     * Fills the version and date labels and binds the three indicator images that setNewIndicators
     * later toggles.
     */
    private void onDismissed() {
        ((TextView) findViewById(R.id.buildVersionTextView)).setText(version);
        ((TextView) findViewById(R.id.buildDateTextView)).setText(getBuildDate());
        this.userManualNewImage = (ImageView) findViewById(R.id.userManualNewImageView);
        this.helpNewImage = (ImageView) findViewById(R.id.helpNewImageView);
        this.notificationNewImage = (ImageView) findViewById(R.id.notificationNewImageView);
    }

    /**
     * Starts from AVAILABLE and runs two independent checks, so the later one wins. If the
     * provider is disabled and no activity handles ACTION_VIEW_DOWNLOADS, the result is
     * ERROR_NEED_DOWNLOADS, not ERROR_NEED_DOWNLOAD_MANAGER.
     */
    private DownloadStatus onSkipped() {
        DownloadStatus result = DownloadStatus.AVAILABLE;

        int downloadManagerState = getPackageManager()
                .getApplicationEnabledSetting("com.android.providers.downloads");

        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
        int infoSize = infos.size();

        // Any of the three disabled states counts; DEFAULT and ENABLED both pass.
        if (downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || downloadManagerState == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            result = DownloadStatus.ERROR_NEED_DOWNLOAD_MANAGER;
        }

        if (infoSize <= 0) {
            result = DownloadStatus.ERROR_NEED_DOWNLOADS;
        }

        return result;
    }

    /**
     * Called from the layout. The order is check downloads, then storage permission, then show the
     * chooser, so the dialog never opens when the download cannot be carried out.
     */
    public void onClickHelpGuide(View view) {
        final DownloadStatus status = onSkipped();

        if (status == DownloadStatus.AVAILABLE) {
            if (!PermissionChecker.isStoragePermitted(this)) {
                onSetFailed();
            }
            else {
                onZoneLoaded();
            }
        } else {
            // The dialog's click opens the application details settings for the package the check
            // blamed, where the user can re-enable it.
            showMessageDialog(getString(R.string.app_info_user_manual_error_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (status == DownloadStatus.ERROR_NEED_DOWNLOAD_MANAGER) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "com.android.providers.downloads", null));
                        startActivity(intent);
                    } else if (status == DownloadStatus.ERROR_NEED_DOWNLOADS) {
                        Intent intent = new Intent();
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", "com.android.providers.downloads.ui", null));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Help and notification differ only in the fromType value, 0 or 1, passed to WebViewActivity.
     */
    public void onClickHelp(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", 0);
        navigateTo(WebViewActivity.class, bundle);
    }

    public void onClickNotification(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("fromType", 1);
        navigateTo(WebViewActivity.class, bundle);
    }

    private void onSetFailed() {
        showDefaultDialog(getString(R.string.need_storage_permission), (ViewEventListener) null);
    }

    /**
     * Builds a fresh chooser dialog each time. Its OK button stays disabled until a radio button
     * is checked, and OK then starts the download of the chosen guide.
     */
    private void onZoneLoaded() {
        if (guideDialog != null) {
            try {
                guideDialog.cancel();
            } catch (Exception e) {
                AppLog.logException(TAG, e);
            }
        }

        guideDialog = new Dialog(this);
        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        guideDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater lf = LayoutInflater.from(this);
        View layout = lf.inflate(R.layout.dialog_app_info_guide_select, null);
        guideDialog.setContentView(layout);
        guideDialog.setCancelable(true);
        // The back key can close the dialog, but a touch outside it cannot.
        guideDialog.setCanceledOnTouchOutside(false);

        final Button okButton = (Button) layout.findViewById(R.id.popupOKButton);
        Button cancelButton = (Button) layout.findViewById(R.id.popupCancelButton);
        final RadioGroup group = (RadioGroup) layout.findViewById(R.id.popupRadioGroup);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A negative id means the selection was cleared, so the OK button is left as it
                // is.
                if (checkedId < 0) return;

                try {
                    okButton.setEnabled(true);
                } catch (Exception e) {
                    AppLog.logException(AppInfo.TAG, e);
                }
            }
        });

        // Starts disabled so OK cannot be pressed before any choice exists.
        okButton.setEnabled(false);Button.OnClickListener addListener = new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int checkedId = group.getCheckedRadioButtonId();

                    // Fallback for a missing selection: the dialog closes without downloading.
                    if (checkedId <= 0) {
                        guideDialog.dismiss();
                        return;
                    }

                    // popupRadioFirst selects download_help_guide_url_pt; any other checked button
                    // selects download_help_guide_url.
                    Uri downloadUri = Uri.parse(
                            (checkedId != R.id.popupRadioFirst)?
                            getString(R.string.download_help_guide_url)
                            :
                            getString(R.string.download_help_guide_url_pt)
                    );

                    downloadGuide(downloadUri, "SmartCam Help_Guide");

                    guideDialog.dismiss();
                } catch (Exception e) {
                    AppLog.logException(AppInfo.TAG, e);
                }
            }
        };
        okButton.setOnClickListener(addListener);

        Button.OnClickListener cancelListener = new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                      guideDialog.cancel();
                } catch (Exception e) {
                    AppLog.logException(AppInfo.TAG, e);
                }
            }
        };
        cancelButton.setOnClickListener(cancelListener);

        guideDialog.show();
    }

    private void cancelNotification()
    {
        // Notificationバーにアイコン表示あれば、消す
        NotificationManager nManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Only the notification posted under id 5222 is removed; other notifications stay.
        nManager.cancel(5222);
    }

    private void initDownloadManager() {
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Joins the three build resource strings with ". " between them, in year, month, day order.
     */
    private String getBuildDate(){
        return String.format(
                "%s. %s. %s",
                getString(R.string.Build_year),
                getString(R.string.Build_month),
                getString(R.string.Build_day)
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        setTabChangedListener("info");

        // Paired with unregisterReceiver in onPause; a failed registration is only logged.
        try {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            registerReceiver(downloadCompleteReceiver, filter);
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Puts the file into the public Downloads directory, named after the title. With title
     * "SmartCam Help_Guide" the file is "SmartCam Help_Guide.pdf". The completion broadcast then
     * triggers downloadCompleteReceiver.
     */
    private void downloadGuide(Uri uri, String title) {
        File publicPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Creates the directory if it is missing; the boolean result is ignored.
        publicPath.mkdirs();

        this.downloadRequest = new DownloadManager.Request(uri);
        this.downloadRequest.setTitle(title);
        // The subdirectory argument is the last path component of the public Downloads directory,
        // so the file lands in that same directory.
        this.downloadRequest.setDestinationInExternalPublicDir(publicPath.getName(), title + ".pdf");
        this.downloadManager.enqueue(this.downloadRequest);
    }

    /**
     * Requires onCreate to have run, since it uses the bound image fields. The user manual
     * indicator is hidden on every call, whatever the flags.
     */
    public void setNewIndicators(boolean helpFlag, boolean notificationFlag) {
        this.userManualNewImage.setVisibility(View.GONE);
        this.helpNewImage.setVisibility(helpFlag? View.VISIBLE : View.GONE);
        this.notificationNewImage.setVisibility(notificationFlag? View.VISIBLE : View.GONE);
    }

}
