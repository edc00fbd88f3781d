// Stand-in for the User Messaging Platform (not served here): one consent information for the
// app; each form is dismissed on the main looper with no error and leaves consent given.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    public interface OnConsentFormDismissedListener { void onConsentFormDismissed(FormError error); }

    static final ConsentInformation INFORMATION = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) { return INFORMATION; }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) { dismiss(listener); }

    public static void showPrivacyOptionsForm(Activity activity, OnConsentFormDismissedListener listener) { dismiss(listener); }

    static void dismiss(OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> { INFORMATION.consented = true; listener.onConsentFormDismissed(null); });
    }
}
