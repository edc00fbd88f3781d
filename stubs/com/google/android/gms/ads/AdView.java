// Stand-in for Google Mobile Ads (not served here): a plain placeholder of the banner's size with
// a word on it; it loads nothing from the network.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context) {
        super(context);
        setText("广告");
        setGravity(Gravity.CENTER);
        setTextColor(0xFF192333);
        setBackgroundColor(0xFFD8DEE6);
    }

    public void setAdSize(AdSize size) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (size.width * density + 0.5f));
        setMinimumHeight((int) (size.height * density + 0.5f));
    }

    public void setAdUnitId(String adUnitId) { }

    public void loadAd(AdRequest request) { }

    public void destroy() { }
}
