/*
 * Gates ads behind the consent flow for MainActivity. When Play services are available, the
 * constructor asks for consent info; once any required form is done, initializeAds starts the SDK,
 * sets ready and may show an app-open ad. addBanner then places a banner only while ready is set
 * and consent allows it. launchPending opens a four-second window for the app-open ad and is
 * cleared on every failure, and destroy clears active so late callbacks show nothing.
 */
package cn.welbevo.icurrency;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

final class Commerce {
    final MainActivity activity;
    ConsentInformation consent;
    AdView banner;
    boolean active = true, ready, launchPending = true;

    Commerce(MainActivity activity) {
        this.activity = activity;
        // After four seconds, an app-open ad that finishes loading is no longer shown.
        new Handler(Looper.getMainLooper()).postDelayed(() -> launchPending = false, 4000);
        try {
            if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) != ConnectionResult.SUCCESS) return;
            consent = UserMessagingPlatform.getConsentInformation(activity);
            consent.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                    () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, error -> initializeAds()),
                    error -> launchPending = false);
        } catch (RuntimeException | LinkageError exception) { launchPending = false; }
    }

    void initializeAds() {
        try {
            if (consent == null || !consent.canRequestAds() || !active) { launchPending = false; return; }
            MobileAds.initialize(activity);
            ready = true;
            // Re-renders with ready now set, so banner placement can succeed.
            activity.render();
            if (launchPending && !BuildConfig.OPEN_ID.isEmpty()) {
                AppOpenAd.load(activity, BuildConfig.OPEN_ID, new AdRequest.Builder().build(),
                        new AppOpenAd.AppOpenAdLoadCallback() {
                            @Override public void onAdLoaded(AppOpenAd ad) {
                                // Clearing launchPending before show means a single load shows at
                                // most once, and only while the window is open and the activity
                                // alive.
                                if (launchPending && active && !activity.isFinishing()) { launchPending = false; try { ad.show(activity); } catch (RuntimeException | LinkageError ignored) { } }
                            }
                            @Override public void onAdFailedToLoad(LoadAdError error) { launchPending = false; }
                        });
            }
        } catch (RuntimeException | LinkageError exception) { launchPending = false; ready = false; }
    }

    void addBanner(FrameLayout container) {
        // Any previous banner is detached and destroyed first, so repeated calls leave at most one
        // banner, and none once ads are disallowed.
        if (banner != null) { if (banner.getParent() instanceof ViewGroup) ((ViewGroup) banner.getParent()).removeView(banner); banner.destroy(); banner = null; }
        if (!ready || consent == null || !consent.canRequestAds() || BuildConfig.BANNER_ID.isEmpty()) return;
        try {
            banner = new AdView(activity);
            banner.setAdSize(AdSize.BANNER);
            banner.setAdUnitId(BuildConfig.BANNER_ID);
            container.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            banner.loadAd(new AdRequest.Builder().build());
        } catch (RuntimeException | LinkageError exception) { container.removeAllViews(); banner = null; }
    }

    void connect(boolean enabled) {}

    /**
     * The settings row appears only when privacy options are required; the form's callback reports
     * an error by toast and re-renders either way.
     */
    void addSettings() { if (consent != null && consent.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) activity.setting("广告隐私选项", "", () -> {
        try {
            UserMessagingPlatform.showPrivacyOptionsForm(activity, error -> { if (error != null) Toast.makeText(activity, "隐私选项暂不可用，请稍后重试。", Toast.LENGTH_LONG).show(); activity.render(); });
        } catch (RuntimeException | LinkageError exception) { Toast.makeText(activity, "隐私选项暂不可用，请稍后重试。", Toast.LENGTH_LONG).show(); }
    }); }

    void destroy() {
        // Stops initializeAds and a pending app-open ad from acting after teardown.
        active = false;
        if (banner != null) banner.destroy();
    }
}
