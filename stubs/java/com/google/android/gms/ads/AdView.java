/*
 * Stand-in for Google Mobile Ads' AdView: a load shows a plain placeholder box with the word "Ad"
 * and reports it loaded, on the main thread. A test sets failLoads to make loads fail.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public static boolean failLoads;
    private AdSize _size;
    private String _adUnitId;
    private AdListener _listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
        _size = size;
    }

    public void setAdUnitId(String adUnitId) {
        _adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return _adUnitId;
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_listener == null) return;
            if (failLoads) {
                _listener.onAdFailedToLoad(3);
                return;
            }
            setText("Ad");
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(96, 125, 139));
            float density = getResources().getDisplayMetrics().density;
            setMinHeight((int) (_size.height * density));
            _listener.onAdLoaded();
        });
    }

    public void destroy() {
        _listener = null;
    }
}
