/*
 * Stand-in for Facebook Audience Network's AdView: a load shows a plain placeholder box with the
 * word "Ad" and reports it loaded, on the main thread. A test sets failLoads to make loads fail.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    public static boolean failLoads;
    private final String _placementId;
    private final AdSize _size;
    private AdListener _listener;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        _placementId = placementId;
        _size = size;
    }

    public String getPlacementId() {
        return _placementId;
    }

    public void setAdListener(AdListener listener) {
        _listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (_listener == null) return;
            if (failLoads) {
                _listener.onError(this, new AdError("No fill"));
                return;
            }
            setText("Ad");
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
            setBackgroundColor(Color.rgb(66, 103, 178));
            setMinHeight((int) (_size.height * getResources().getDisplayMetrics().density));
            _listener.onAdLoaded(this);
        });
    }

    public void destroy() {
        _listener = null;
    }
}
