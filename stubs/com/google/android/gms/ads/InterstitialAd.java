// Stand-in for the ad SDK's interstitial, not the real SDK: no network. An ad is ready some
// seconds after loadAd, as a real load comes back later; show() shows a plain placeholder once
// and uses the ad up.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class InterstitialAd {
    private static final long LOAD_DELAY_MS = 3000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        // nothing to reach: the stand-in serves every unit alike
    }

    public void loadAd(AdRequest request) {
        if (loading || loaded) {
            return;
        }
        loading = true;
        // Always ready after a fixed delay and never fails, unlike the SDK, whose load can fail.
        handler.postDelayed(new Runnable() {
            public void run() {
                loading = false;
                loaded = true;
            }
        }, LOAD_DELAY_MS);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        TextView placeholder = new TextView(context);
        placeholder.setText("Ad");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.DKGRAY);
        placeholder.setMinimumHeight(400);
        // Shows a dialog, where the SDK shows a full-screen ad.
        Dialog dialog = new Dialog(context);
        dialog.setContentView(placeholder);
        dialog.show();
    }
}
