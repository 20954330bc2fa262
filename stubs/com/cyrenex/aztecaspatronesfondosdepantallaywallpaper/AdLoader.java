package com.cyrenex.aztecaspatronesfondosdepantallaywallpaper;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this build: it shows no ad and leaves the
 * ad layout empty.
 */
public final class AdLoader
{
    public static void loadAd(Activity activity, LinearLayout adLayout)
    {
    }
}
