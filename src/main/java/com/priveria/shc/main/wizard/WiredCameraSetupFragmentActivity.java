/*
 * Runs the wired camera setup wizard as a ViewPager of step fragments, with swiping turned off and
 * a title strip and progress image above it. onCreate reads the intent extras to choose three
 * steps or four; the extra Google Drive step appears for a legacy model whose firmware passes
 * isGoogleDriveFirmwareNewer. It then binds the title views, builds and configures the steps and
 * attaches the adapter. Steps advance through closeView, which moves the pager forward or, on the
 * last page, shows a completion dialog that can start a live check and open MediaLive.
 */
package com.priveria.shc.main.wizard;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priveria.shc.R;
import com.priveria.shc.common.BaseActivity;
import com.priveria.shc.common.CustomViewPager;
import com.priveria.shc.common.ViewEventListener;
import com.priveria.shc.data.config.Packet;
import com.priveria.shc.main.live.LiveCertificateCallback;
import com.priveria.shc.main.live.MediaLive;
import com.priveria.shc.main.tab.MainTab;
import com.priveria.shc.util.AppLog;
import com.priveria.shc.util.AppUtils;

public class WiredCameraSetupFragmentActivity extends BaseActivity implements WizardHost {

    private static final String TAG = WiredCameraSetupFragmentActivity.class.getSimpleName();

    private CustomViewPager pager;
    /**
     * Starts as the four-step count; onSetFailed sets it to three or four once the extras are
     * read, and the adapter's page count comes from it.
     */
    private int tabCount = LanStep.values().length;
    private StepPagerAdapter pagerAdapter;
    /**
     * Indexed by step ordinal, so steps[i] is the fragment shown on page i; filled by
     * onZoneLoaded.
     */
    private WizardStep[] steps = null;
    private LinearLayout moveArea;
    private TextView[] titleViews = null;
    private String jid = null;
    private String privateKey = null;
    private String modelName = null;
    private String firmwareVersion = "";
    private int wizardType;

    private int currentPage = 0;
    private boolean hasYoutube = false;
    /**
     * loaded limits the delayed first onShowView2 in onStart to one run until onLoaded or
     * onSetFailed clears it; finished tells the completion dialog's onHide whether the user
     * already confirmed.
     */
    private boolean loaded = false, finished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.debug2(TAG, "onCreate()");

        setContentView(R.layout.fragment_lan_camera_setup);

        // Order matters: onSetFailed sets hasYoutube and tabCount, onSkipped sizes titleViews from
        // tabCount, updateTabs colours those titles, and onZoneLoaded needs both titleViews and
        // pager.
        onSetFailed();

        onSkipped();

        updateTabs(currentPage);
        onZoneLoaded();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug2(TAG, "onStart()");

        // Show the current page once, after a short delay
        try {
            // The 500 ms wait runs on a new thread and the page work is posted back with
            // runOnUiThread, so the UI thread is not blocked. getItem returns the prebuilt steps
            // entry, so onShowView2 reaches the existing fragment.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(500);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (loaded) return;

                                    BaseStepFragment fragment = (BaseStepFragment) pagerAdapter.getItem(currentPage);
                                    fragment.onShowView2();
                                    loaded = true;
                                } catch (Exception e) {
                                    AppLog.logException(TAG, e);
                                }
                            }
                        });
                    } catch (InterruptedException e) {
                        AppLog.logException(TAG, e);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            AppLog.logException(TAG, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug2(TAG, "onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.debug2(TAG, "onPause()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug2(TAG, "onStop()");
    }

    /**
     * Pages change through setCurrentItem from closeView; each selection makes the new step
     * current and restyles the tabs.
     */
    private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            AppLog.debug2("fragment", "onPageSelected position = " + position);
            onPageChanged(position);
            updateTabs(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            AppLog.debug2("fragment", "onPageScrolled position = " + arg0);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            AppLog.debug2("fragment", "onPageScrollStateChanged state = " + arg0);
        }
    };

    private void onSkipped() {
        moveArea = (LinearLayout) findViewById(R.id.lnMoveArea);
        pager = (CustomViewPager) findViewById(R.id.pager);

        titleViews = new TextView[tabCount];

        if (!hasYoutube) {
            titleViews[WifiDirectStep.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
            titleViews[WifiDirectStep.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);
            titleViews[WifiDirectStep.NETWORK.ordinal()] = (TextView) findViewById(R.id.tvNetworkTitle);
        } else {
            titleViews[LanStep.TIME.ordinal()] = (TextView) findViewById(R.id.tvTimeTitle);
            titleViews[LanStep.EVENT.ordinal()] = (TextView) findViewById(R.id.tvEventTitle);
            titleViews[LanStep.YOUTUBE.ordinal()] = (TextView) findViewById(R.id.tvYoutubeTitle);
            titleViews[LanStep.NETWORK.ordinal()] = (TextView) findViewById(R.id.tvNetworkTitle);
        }

        if (!hasYoutube) {
            ViewGroup tab = (ViewGroup) findViewById(R.id.youtubeTitleRelativeLayout);
            tab.setVisibility(View.GONE);
        }

        // currentPage is 0 here, and a resource id of 0 clears the background; updateTabs sets the
        // real progress image right after.
        moveArea.setBackgroundResource(currentPage);
        // With swiping off, pages change only from code.
        pager.setPagingEnabled(false);
        pager.setOnPageChangeListener(pageListener);
    }

    @Override
    public boolean isAuthenticated() {
        // Asks the current step whether it is ready; BaseStepFragment answers true unless a step
        // overrides onRosterUpdated.
        if (tabCount < this.currentPage) {
            return false;
        }

        return steps[currentPage].onRosterUpdated();
    }

    @Override
    public boolean isConnected() {
        // If the base class reports a connection this returns true at once. Otherwise the current
        // step gets onLoginSuccess, letting it resolve its model name, and the result is false.
        if (super.isConnected()) {
            return true;
        }

        if (tabCount < this.currentPage) {
            return true;
        }

        steps[currentPage].onLoginSuccess();

        return false;
    }

    private void onSetFailed() {
        loaded = false;

        // Extras may be absent, in which case hasYoutube stays false and tabCount keeps its
        // four-step starting value.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.jid = bundle.getString("JID");
            this.privateKey = bundle.getString("privateKey");
            this.wizardType = bundle.getInt("wizardType");
            this.modelName = bundle.getString("modelName");
            this.firmwareVersion = bundle.getString("extrasFirmwareVersion");

            hasYoutube = false;
            // Example: a legacy model whose firmware version isGoogleDriveFirmwareNewer accepts
            // gets hasYoutube true and four pages (time, event, Google Drive, network); any other
            // model gets the three WifiDirectStep pages.
            if (AppUtils.isLegacyModel(modelName)) {
                if (AppUtils.isGoogleDriveFirmwareNewer(this.firmwareVersion, this.modelName)) {
                    hasYoutube = true;
                }
            }

            if (!hasYoutube) {
                this.tabCount = WifiDirectStep.values().length;
            } else {
                this.tabCount = LanStep.values().length;
            }
        }
    }

    private void onZoneLoaded() {
        if (this.pagerAdapter != null) {
            this.pagerAdapter = null;
        }

        steps = new WizardStep[tabCount];
        if (!hasYoutube) {
            steps[WifiDirectStep.TIME.ordinal()] = new TimeSetupFragment();
            steps[WifiDirectStep.EVENT.ordinal()] = new WifiDirectEventFragment();
            steps[WifiDirectStep.NETWORK.ordinal()] = new NetworkSetupFragment();
        } else {
            steps[LanStep.TIME.ordinal()] = new TimeSetupFragment();
            steps[LanStep.EVENT.ordinal()] = new WifiDirectEventFragment();
            // These checks repeat the ones that set hasYoutube in onSetFailed, so in this branch
            // they pass and the YOUTUBE slot is filled.
            if (AppUtils.isLegacyModel(modelName)) {
                if (AppUtils.isGoogleDriveFirmwareNewer(firmwareVersion, modelName)) {
                    steps[LanStep.YOUTUBE.ordinal()] = new GoogleDriveFragment();

                    // Spaces become line breaks so each word of the Google Drive title sits on its
                    // own line.
                    String displayText = getString(R.string.google_drive_wordwrap).replace(" ", "\n");
                    titleViews[LanStep.YOUTUBE.ordinal()].setText(displayText);
                }
            }

            steps[LanStep.NETWORK.ordinal()] = new NetworkSetupFragment();
        }

        // Each step receives the shared values before the adapter exists: jid via showMessage,
        // modelName via onAuthUrlReady, wizardType via setPage, privateKey via setTitleText, and
        // this activity as host.
        for (WizardStep step : this.steps) {
            step.showMessage(jid);
            step.onAuthUrlReady(modelName);
            step.setPage(this.wizardType);
            step.setTitleText(this.privateKey);
            step.attachHost(this);
        }

        this.pagerAdapter = new StepPagerAdapter(getSupportFragmentManager());
        this.pager.setAdapter(this.pagerAdapter);
    }

    /**
     * Maps a page index to the drawable for the progress image, using the enum that matches
     * hasYoutube. Any index not matched by the earlier steps falls through to the NETWORK image.
     */
    private int createProgressDialog(int tempPage) {

        if (!hasYoutube) {
            if (tempPage == WifiDirectStep.TIME.ordinal()) {
                return WifiDirectStep.TIME.getIconRes();
            } else if (tempPage == WifiDirectStep.EVENT.ordinal()) {
                return WifiDirectStep.EVENT.getIconRes();
            } else {
                return WifiDirectStep.NETWORK.getIconRes();
            }
        } else {
            if (tempPage == LanStep.TIME.ordinal()) {
                return LanStep.TIME.getIconRes();
            } else if (tempPage == LanStep.EVENT.ordinal()) {
                return LanStep.EVENT.getIconRes();
            } else if (tempPage == LanStep.YOUTUBE.ordinal()) {
                return LanStep.YOUTUBE.getIconRes();
            } else {
                return LanStep.NETWORK.getIconRes();
            }
        }
    }

    /**
     * Super is not called, so back opens MainTab instead of returning to the previous step.
     */
    public void onBackPressed() {
        navigateTo(MainTab.class, null);
    }

    @Override
    public void closeView() {
        // Resyncs currentPage from the pager before deciding. Example without Google Drive:
        // lastPosition is 2, so from page 1 the pager moves to 2, which fires onPageSelected and
        // shows the network step; on page 2 the completion dialog appears instead. With Google
        // Drive lastPosition is 3.
        currentPage = pager.getCurrentItem();
        int lastPosition = WifiDirectStep.NETWORK.ordinal();
        if (hasYoutube) {
            lastPosition = LanStep.NETWORK.ordinal();
        }

        if (currentPage == lastPosition) {
            // Reset each time the dialog is shown, so onHide sends the user to MainTab unless
            // onClick has already run.
            finished = false;

            String newDescription = getString(R.string.add_camera_setting_complete_text);
            // For models isV6410PnModel accepts, a second success line is appended to the
            // completion text.
            if (AppUtils.isV6410PnModel(modelName)) {
                newDescription += "\n" + getString(R.string.pt_model_success_description);
            }

            ViewEventListener callback = new ViewEventListener() {
                @Override
                public void onDismiss() {
                }

                @Override
                public void onHide() {
                    if (!finished) {
                        navigateTo(MainTab.class, null);
                    }
                }

                @Override
                public void onClick() {
                    AppLog.debug2(TAG, "mJid = " + jid);
                    // Logs only whether privateKey is null, not its value.
                    AppLog.debug2(TAG, "mPrivateKey = " + (privateKey == null ? "null" : "****"));

                    finished = true;

                    // Registered before the check starts; its outcomes lead to MediaLive, a
                    // reconnect dialog, or MainTab on timeout.
                    liveManager.setCallback(new LiveCertificateCallback() {
                        @Override
                        public void onCameraUpdate(int i, String s, String s1, byte[] bytes) {
                            AppLog.debug2(TAG, TAG + " ====== onSuccess");

                            // Adds the received bytes to the launching intent's extras under
                            // systemData; only a status of 0 opens MediaLive with them, and other
                            // values leave the screen as it is.
                            Bundle button = getIntent().getExtras();
                            button.putByteArray("systemData", bytes);
                            if (i == 0) {
                                navigateTo(MediaLive.class, button);
                            }
                        }

                        @Override
                        public void onNextActivity(int type, int i1, String s, Packet packet) {
                            showReconnectDialog();
                        }

                        @Override
                        public void onTimeout() {
                            navigateTo(MainTab.class, null);
                        }

                        @Override
                        public void onRetry() {
                            showReconnectDialog();
                        }
                    });

                    liveManager.startNextActivityCheck(0, jid, privateKey, false, false, false);
                }

                @Override
                public void onShow() {
                }

                @Override
                public void onRetry() {
                }
            };

            showDefaultDialog(newDescription, callback);
        } else {
            // The pre-increment makes currentPage the target page before setCurrentItem fires
            // onPageSelected.
            pager.setCurrentItem(++currentPage);
        }
    }

    private void updateTabs(int position) {
        // Example: position 1 shows the EVENT image and turns only the event title white, every
        // other title taking the normal colour.
        moveArea.setBackgroundResource(createProgressDialog(position));

        int colorFrom = getResources().getColor(R.color.add_camera_setup_normal_color);
        for (TextView tv : titleViews) {
            tv.setTextColor(colorFrom);
        }
        titleViews[position].setTextColor(Color.WHITE);
    }

    private void onPageChanged(int position) {
        // Positions above tabCount are ignored; otherwise the selected step becomes current and is
        // told it is visible.
        if (tabCount < position) {
            return;
        }

        currentPage = position;
        steps[currentPage].onShowView2();
    }

    /**
     * Clearing loaded lets the delayed onShowView2 run again on the next onStart.
     */
    public void onLoaded() {
        AppLog.debug2(TAG, "initRunActivity()");

        loaded = false;
    }

    private class StepPagerAdapter extends FragmentPagerAdapter {

        public StepPagerAdapter(FragmentManager fm) {
            super(fm);
            AppLog.debug2("NetworkFragment", "new CameraSetupFragmentAdapter");
        }

        @Override
        public Fragment getItem(int position) {
            AppLog.debug2(TAG, "mPager.getCurrentItem() = " + pager.getCurrentItem());
            try {
                // Returns the step built in onZoneLoaded rather than a new fragment.
                // FragmentPagerAdapter calls getItem only for pages not yet in the
                // FragmentManager, and any exception here is logged and null returned.
                return (Fragment) steps[position];
            } catch (Exception e) {
                AppLog.logException(TAG, e);
                return null;
            }
        }

        @Override
        public int getCount() {
            // Three or four pages depending on hasYoutube, fixed before the adapter is created.
            return tabCount;
        }
    }

    /**
     * Page order without Google Drive; ordinals double as indexes into steps and titleViews.
     */
    private enum WifiDirectStep {
        TIME(R.drawable.setup_time_wifi_direct),
        EVENT(R.drawable.setup_event_wifi_direct),
        NETWORK(R.drawable.setup_youtube_wifi_direct);

        private int iconRes;

        WifiDirectStep(int iconRes) {
            this.iconRes = iconRes;
        }

        int getIconRes() {
            return this.iconRes;
        }
    }

    /**
     * Page order with the Google Drive page at index 2; ordinals double as indexes into steps and
     * titleViews.
     */
    private enum LanStep {
        TIME(R.drawable.setup_time_lan),
        EVENT(R.drawable.setup_event_lan),
        YOUTUBE(R.drawable.setup_youtube_lan),
        NETWORK(R.drawable.setup_network_lan);

        private int iconRes;

        LanStep(int iconRes) {
            this.iconRes = iconRes;
        }

        int getIconRes() {
            return this.iconRes;
        }
    }

}
